/*
 * Builds the text and byte commands for a Bluetooth LE wearable and sends each one by writing it
 * to a GATT characteristic that the caller passes in. Almost every public method encodes a fixed
 * "AT..." string, or that prefix plus caller text, with the platform default charset, then hands
 * the bytes to writeBytesInternal. writeBytesInternal is the single place where the write happens.
 * syncTime is the exception: it builds a fixed 20-byte frame from the local clock and from the
 * offset text that getTimeZoneOffset returns. No method keeps state, so the gatt and
 * characteristic must come from a device that is already connected.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BleCommands {

    /**
     * Sends the six ASCII bytes of ATBATT and returns before any answer arrives, with no sign of
     * whether the write was accepted.
     */
    public static void queryBattery(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATBATT".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    public static void syncTime(Context context, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic) {

        // Calendar.getInstance uses the device's default time zone, so these fields are local
        // wall-clock time and agree with the offset sent in bytes 13 to 15.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added and January is sent as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int sec = cal.get(Calendar.SECOND);
        int min = cal.get(Calendar.MINUTE);

        // The frame is always 20 bytes; bytes 16 to 19 are never assigned and stay zero.
        byte[] bytes = new byte[20];

        // "ATSTM=" header, followed by date, time and timezone offset bytes
        bytes[0] = 65;
        bytes[1] = 84;
        bytes[2] = 83;
        bytes[3] = 84;
        bytes[4] = 77;
        bytes[5] = 61;
        // Each field is turned into hex text and parsed back with radix 16, which gives the same
        // number, so every byte carries the plain binary value. The year is split in two, so 2024
        // becomes 20 and 24.
        String yearHex = Integer.toHexString(year / 100);
        String yearHex2 = Integer.toHexString(year % 100);
        String monHex = Integer.toHexString(month);
        String dateHex = Integer.toHexString(date);
        String hrHex = Integer.toHexString(hr);
        // secHex is filled from the minute and minHex from the second, so byte 11 carries minutes
        // and byte 12 seconds; 14:07:33 gives 14, 7 and 33 in bytes 10 to 12.
        String secHex = Integer.toHexString(min);
        String minHex = Integer.toHexString(sec);

        bytes[6] = (byte) Integer.parseInt(yearHex, 16);
        bytes[7] = (byte) Integer.parseInt(yearHex2, 16);
        bytes[8] = (byte) Integer.parseInt(monHex, 16);
        bytes[9] = (byte) Integer.parseInt(dateHex, 16);
        bytes[10] = (byte) Integer.parseInt(hrHex, 16);
        bytes[11] = (byte) Integer.parseInt(secHex, 16);
        bytes[12] = (byte) Integer.parseInt(minHex, 16);

        // The offset text looks like "+0530" or "-0800"; byte 13 receives its sign as the ASCII
        // plus or minus character.
        String sTimeZone = getTimeZoneOffset();
        String timeOnly = "";

        if (sTimeZone.startsWith("+"))
            bytes[13] = 43;
        else {
            bytes[13] = 45;
        }

        // Drops the sign, so "+0530" becomes "0530"; RFC 822 offsets contain no colon, so the
        // replace leaves them unchanged.
        timeOnly = sTimeZone.substring(1, sTimeZone.length()).replace(":", "");

        // Reading the digits as one number and dividing by 100 splits hours from minutes: 530
        // gives 5 and 30, and 800 gives 8 and 0.
        String hrs = String.valueOf(Integer.parseInt(timeOnly) / 100);
        String mins = String.valueOf(Integer.parseInt(timeOnly) % 100);

        String hrsHex = Integer.toHexString(Integer.parseInt(hrs));

        bytes[14] = (byte) Integer.parseInt(hrsHex, 16);

        // 0xAA is sent when the offset has no minutes part
        if (Integer.parseInt(mins) == 0) {
            bytes[15] = -86;
        } else {
            String minsHex = Integer.toHexString(Integer.parseInt(mins));
            bytes[15] = (byte) Integer.parseInt(minsHex, 16);
        }

        // Arrays.toString prints signed decimals, so 0xAA appears in the log as -86.
        Log.d("Time Sync Command", Arrays.toString(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    /**
     * target is appended exactly as given, with no check on its length or characters.
     */
    public static void setTarget(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic, String target) {
        byte[] bytes = ("ATFTARGET=" + target).getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    /**
     * SimpleDateFormat is created in the default time zone, so "Z" prints the device's local
     * offset at this instant, including daylight saving, in a form such as "+0530". The GMT
     * calendar only supplies the current instant and does not change the text.
     */
    public static String getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        return localTime;
    }

    /**
     * data follows the equals sign unchanged, and the full command text is logged before it is
     * sent.
     */
    public static void sendMoveC0D(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic, String data) {
        byte[] bytes = ("ATMOVC0D=" + data).getBytes();
        Log.d("Cmdd", new String(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void sendMoveC0DAgain(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic, String data) {
        byte[] bytes = ("ATMOVC0D=" + data).getBytes();
        Log.d("Cmdd", new String(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    public static void setMoveOn(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = ("ATMOVC=1").getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void setMoveOff(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = ("ATMOVC=0").getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    /**
     * Unlike most methods here, this one takes the timestamp before the gatt and characteristic.
     */
    public static void sendMoveC2D(String timestamp, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = ("ATMOVC2D=" + timestamp).getBytes();
        Log.d("Cmdd", new String(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void disconnectBluetooth(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = ("ATBTDISCONNECT").getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void stopMove(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = ("ATMOV=STOP").getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    /**
     * replaceAll strips every colon from the whole command, so a name such as "+05:30" would be
     * sent as "ATTZONE=+0530".
     */
    public static void setTimeZone(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic, IndexedTimeZone timezone) {
        byte[] bytes = ("ATTZONE=" + timezone.getName()).replaceAll(":", "").getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }



    /**
     * writeRawString, writeText and writeStringData add no prefix and encode the text with the
     * platform default charset.
     */
    public static void writeRawString(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic, String command) {
        byte[] bytes = command.getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void clearInCall(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATINCALL=0".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void setMissedCall(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATMISSCALL=1".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void setMissedCallFlag(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATMISSCALL=1".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void sendVibration(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATVIB=".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void enableMessage(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATMSG=1".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void enableCalendar(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic) {
        byte[] bytes = "ATCLNDR=1".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void writeText(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic, String text) {
        byte[] bytes = text.getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void queryPedometer(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATGPEDO".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void writeStringData(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic,String stringvalue) {
        byte[] bytes = stringvalue.getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }


    /**
     * writeBytes, writeBytesRaw and sendBytes pass the caller's array through unchanged.
     */
    public static void writeBytes(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic,byte[] bytes) {
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void writeBytesRaw(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic,byte[] bytes) {
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void clearDevice(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATDEVICE=0".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void setAlarm(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATALRT=242424242424".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void powerOff(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATPOWEROFF".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void queryCharger(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic){
        byte[] bytes = "ATCHARGER".getBytes();
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void sendMoveC1D(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic,String data) {
        byte[] bytes = ("ATMOVC1D="+data).getBytes();
        Log.d("Cmdd",new String(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void sendMoveC3D(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic,String data) {
        byte[] bytes = ("ATMOVC3D="+data).getBytes();
        Log.d("Cmdd",new String(bytes));
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    public static void sendBytes(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic writeCharacteristic, byte[] bytes) {
        writeBytesInternal(bytes, mBluetoothGatt, writeCharacteristic);
    }

    /**
     * If either gatt or characteristic is null, the command is dropped with no log and no error.
     * The boolean from writeCharacteristic is not passed back, so callers cannot tell whether a
     * write was accepted. Android's GATT client handles one outstanding operation at a time, so
     * two of these calls made back to back can have the second write refused.
     */
    private static void writeBytesInternal(byte[] bytes, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic writeCharacteristic) {
        if (mBluetoothGatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(bytes);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }
}
