/*
 * Static helpers that write device commands to a GATT characteristic. Each method first builds a
 * byte payload, usually ASCII text such as ATBATT, ATMSG=1 or a string the caller supplies. It
 * then stores the payload with setValue and calls writeCharacteristic, but only when both gatt and
 * characteristic are non-null; if either is null, the command is dropped without notice. Time sync
 * is the one binary payload: it packs the local clock and UTC offset into a 20-byte frame. Each
 * call only starts the write and completion is reported to the gatt's callback, because Android
 * runs one GATT operation at a time, so a caller sending several commands must pace them.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BleCommandSender {

    public static void writeBatteryQuery(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = "ATBATT".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Frame layout: bytes 0 to 5 spell ATSTM=, bytes 6 to 12 hold century, two-digit year, month,
     * day, hour, minute and second, byte 13 is the offset sign, bytes 14 and 15 are offset hours
     * and minutes, and bytes 16 to 19 stay zero.
     */
    public static void writeTimeSync(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;  // Java Calendar object returns month in range 0-11
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        byte[] value = new byte[20];
        value[0] = 65; //A=65
        value[1] = 84; // T=84
        value[2] = 83; // S=83
        value[3] = 84; // T=84
        value[4] = 77; // M=77
        value[5] = 61; // =61

        // year
        final int hi = currentYear / 100;
        // Turning the number into hex text and parsing it back in base 16 gives the same number,
        // so each byte is the plain binary value: minute 45 is sent as 0x2D, not as the digits 4
        // and 5.
        value[6] = (byte) Integer.parseInt(Integer.toHexString(hi), 16);
        // year last part
        final int year = currentYear % 100;
        value[7] = (byte) Integer.parseInt(Integer.toHexString(year), 16);

        // month
        value[8] = (byte) Integer.parseInt(Integer.toHexString(currentMonth), 16);

        // day
        value[9] = (byte) Integer.parseInt(Integer.toHexString(currentDay), 16);

        // hour
        value[10] = (byte) Integer.parseInt(Integer.toHexString(hour), 16);

        // minute
        value[11] = (byte) Integer.parseInt(Integer.toHexString(minute), 16);

        // second
        value[12] = (byte) Integer.parseInt(Integer.toHexString(second), 16);

        // timezone
        String timeZone = BleCommandSender.getTimezoneOffset();
        // The sign byte is 43 for an offset that starts with + and 45 otherwise; a zero offset is
        // formatted as +0000 and so takes the first branch.
        if (timeZone.startsWith("+")) {
            value[13] = 43;
        } else {
            value[13] = 45;
        }

        // Drop the sign and any colon, then split by 100: +0530 gives 530, so hour 5 and minute
        // 30, while -0800 gives hour 8 and minute 0.
        String tzOffset = timeZone.substring(1, timeZone.length()).replace(":", "");
        int tzOffsetHour = Integer.parseInt(tzOffset) / 100;
        int tzOffsetMinute = Integer.parseInt(tzOffset) % 100;

        value[14] = (byte) Integer.parseInt(Integer.toHexString(tzOffsetHour), 16);
        // A whole-hour offset puts 0xAA in the minute byte instead of 0.
        if (tzOffsetMinute == 0) {
            value[15] = (byte) 0xAA;
        } else {
            value[15] = (byte) Integer.parseInt(Integer.toHexString(tzOffsetMinute), 16);
        }


        if (characteristic != null && gatt != null) {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * The caller's value is appended unchanged after ATFTARGET=, so its format is up to the
     * caller.
     */
    public static void writeTargetCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String value) {

        byte[] bytes = ("ATFTARGET=" + value).getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Returns the offset in the "Z" pattern form, a sign and four digits such as +0530. The
     * Calendar's GMT zone has no effect here: getTime yields a bare instant, and SimpleDateFormat
     * formats it in the default zone, so the result is the local offset at this moment, including
     * any daylight saving shift.
     */
    public static String getTimezoneOffset() {
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = utcCal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);

        return localTime;
    }

    /**
     * The ATMOVC1D, ATMOVC0D and ATMOVC2D writers append caller text unchanged, while ATMOVC=1,
     * ATMOVC=0 and ATMOV=STOP are fixed payloads.
     */
    public static void writeMoveC1D(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String value) {
        final byte[] bytes = ("ATMOVC1D=" + value).getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeMoveC0D(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String value) {
        final byte[] bytes = ("ATMOVC0D=" + value).getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeMoveC1(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATMOVC=1".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeMoveC0(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        final byte[] bytes = "ATMOVC=0".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeMoveC2D(String minutes, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        final byte[] bytes = ("ATMOVC2D=" + minutes).getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeDisconnect(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATBTDISCONNECT".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    public static void writeMoveStop(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATMOV=STOP".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Every colon in the whole string is removed, so a name such as GMT+05:30 goes out as
     * ATTZONE=GMT+0530. A null record throws before the gatt check is reached.
     */
    public static void writeZone(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, TimezoneRecord tzrecord2) {
        final byte[] bytes = ("ATTZONE=" + tzrecord2.getName()).replaceAll(":", "").getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Sends the command text exactly as given, encoded with the platform default charset;
     * writeRawStringE and writeRawStringF behave the same way.
     */
    public static void writeRawString(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final String command) {
        final byte[] bytes = command.getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeInCallOff(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATINCALL=0".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }


    public static void writeMissCallOn(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATMISSCALL=1".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Sends the same ATMISSCALL=1 bytes as writeMissCallOn.
     */
    public static void writeMissCallAlert(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATMISSCALL=1".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeVibrate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // The payload ends at the equals sign, with no value after it.
        final byte[] bytes = "ATVIB=".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeMsgOn(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATMSG=1".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeClearRecorder(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATCLNDR=1".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    public static void writeRawStringE(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String command) {
        final byte[] bytes = command.getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeGpedo(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATGPEDO".getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeRawStringF(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String command) {
        final byte[] bytes = command.getBytes();

        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * writeBytes and writeRawBytes pass the caller's array to setValue as it is, with no text
     * conversion.
     */
    public static void writeBytes(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] command) {
        if (gatt != null && characteristic != null) {
            characteristic.setValue(command);
            gatt.writeCharacteristic(characteristic);
        }

    }


    public static void writeRawBytes(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] command) {
        if (gatt != null && characteristic != null) {
            characteristic.setValue(command);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeDeviceOff(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] bytes = "ATDEVICE=0".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writeAlert(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] bytes = "ATALRT=242424242424".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    public static void writePowerOff(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] bytes = "ATPOWEROFF".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    public static void writeCharger(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] bytes = "ATCHARGER".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    public static void writeUnpair(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] bytes = "ATUNPAIR".getBytes();
        if (gatt != null && characteristic != null) {
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Performs the same guarded write as writeBytes, routed through the private writeBytesNow.
     */
    public static void sendRawBytes(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
        writeBytesNow(bytes, gatt, characteristic);
    }


    private static void writeBytesNow(byte[] value, BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic) {
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(value);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }
}
