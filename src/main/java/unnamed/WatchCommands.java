/*
 * Builds command payloads for the watch and writes them to a GATT characteristic supplied by the
 * caller. Most commands are fixed or parameterised text encoded with the platform default charset.
 * sendTimeSync instead fills a 20-byte binary frame from the phone's clock and the offset from
 * getGmtOffset, and the byte senders pass their input through unchanged. Every method sets the
 * characteristic's value and starts a write only when both gatt and characteristic are non-null,
 * otherwise it does nothing and reports nothing. The class keeps no state, and each write's
 * outcome arrives asynchronously through BluetoothGattCallback rather than from these methods.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WatchCommands {

    /**
     * The characteristic keeps this value after the call, so each later command must set its own
     * value, as every method here does.
     */
    public static void sendBatteryQuery(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){
        String batteryQuery= "ATBATT";
        byte[] cmd = batteryQuery.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendTimeSync(Context context, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        // Reads local wall-clock fields in the default time zone, the same zone whose offset
        // getGmtOffset reports below.
        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1; // Note: zero based!
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        byte[] cmd = null;
        cmd = new byte[20];

        // Bytes 0 to 5 are a fixed header; bytes 16 to 19 are never assigned and stay 0.
        cmd[0] = (byte) 65;
        cmd[1] = (byte) 84;
        cmd[2] = (byte) 83;
        cmd[3] = (byte) 84;
        cmd[4] = (byte) 77;
        cmd[5] = (byte) 61;

        // Each field goes through a hex-string round trip that yields the same number, so the byte
        // holds the plain binary value: hour 14 becomes "e" and parses back to 14. year / 100 and
        // year % 100 split a four-digit year across two bytes.
        cmd[6] = (byte) Integer.parseInt(Integer.toHexString(year / 100), 16);
        cmd[7] = (byte) Integer.parseInt(Integer.toHexString(year % 100), 16);
        cmd[8] = (byte) Integer.parseInt(Integer.toHexString(month), 16);
        cmd[9] = (byte) Integer.parseInt(Integer.toHexString(day), 16);
        cmd[10] = (byte) Integer.parseInt(Integer.toHexString(hour), 16);
        cmd[11] = (byte) Integer.parseInt(Integer.toHexString(minute), 16);
        cmd[12] = (byte) Integer.parseInt(Integer.toHexString(second), 16);


        // The offset looks like +0530 or -0800; byte 13 gets the sign byte chosen by the leading
        // character, and anything other than a plus is treated as negative.
        String gmtOffsetString = getGmtOffset();

        if(gmtOffsetString.startsWith("+")){
            cmd[13] = (byte) 43;
        }else{
            cmd[13] = (byte) 45;
        }


        // Dropping the sign and any colon leaves four digits, so 0530 gives hours 5 and minutes
        // 30.
        String finalOffest = gmtOffsetString.substring(1,gmtOffsetString.length());

        finalOffest = finalOffest.replace(":","");


        Integer hours = Integer.parseInt(finalOffest) / 100;

        Integer minutes = Integer.parseInt(finalOffest) % 100;


        cmd[14] = (byte) Integer.parseInt(Integer.toHexString(hours), 16);

        // A whole-hour offset such as -0800 sends minutes as the fixed value 170 instead of 0, so
        // byte 15 is never zero.
        if(minutes == 0){
            cmd[15] = (byte) 170;
        }else{
            cmd[15] = (byte) Integer.parseInt(Integer.toHexString(minutes), 16);
        }

        Log.d("Time Sync Command", Arrays.toString(cmd) );

        if (characteristic != null && mBluetoothGatt != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    /**
     * step is appended verbatim without any check, so 5000 gives ATFTARGET=5000.
     */
    public static void sendActivityTarget(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String step){

        String activityTargetCommand = "ATFTARGET="+step;

        byte[] cmd = activityTargetCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * The Z pattern prints the offset of the formatter's default time zone at the current instant,
     * daylight saving included; the GMT calendar only supplies that instant.
     */
    public static String getGmtOffset() {

        Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        SimpleDateFormat formatter = new SimpleDateFormat("Z");

        String offset = formatter.format(currentTime);

        return offset;
    }


    /**
     * degree is appended as given, so 90 gives ATMOVC0D=90; the command text is logged before the
     * write.
     */
    public static void sendMoveC0(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic,String degree){

        String moveC0Command = "ATMOVC0D="+ degree;

        byte[] cmd = moveC0Command.getBytes();

        Log.d("Cmdd",new String( cmd));
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    /**
     * Builds and sends exactly the same text as sendMoveC0.
     */
    public static void sendMoveC0Alt(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic,String degree){

        String moveC0Command = "ATMOVC0D="+degree;

        byte[] cmd = moveC0Command.getBytes();

        Log.d("Cmdd",new String( cmd) );

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Fixed switch-on text; sendMoveC1Off sends the same command with 0.
     */
    public static void sendMoveC1On(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String moveCommand = "ATMOVC=1";

        byte[] cmd = moveCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    public static void sendMoveC1Off(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String moveCommand = "ATMOVC=0";

        byte[] cmd = moveCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * steps is the first parameter here, unlike the other move commands, where the gatt comes
     * first.
     */
    public static void sendMoveC2(String steps, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String moveCommand = "ATMOVC2D="+steps;

        byte[] cmd = moveCommand.getBytes();

        Log.d("Cmdd",new String( cmd) );

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    /**
     * Requests disconnection by command only; the local gatt connection is not closed here.
     */
    public static void sendDisconnect(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String moveCommand = "ATBTDISCONNECT";

        byte[] cmd = moveCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendMoveStop(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String moveCommand = "ATMOV=STOP";

        byte[] cmd = moveCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    /**
     * Colons are stripped from the whole command after concatenation, so a name containing +05:30
     * would be sent as +0530.
     */
    public static void sendTimeZone(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, Mm02IndexedTimeZone timeZone) {

        String timeZoneCommand = "ATTZONE="+timeZone.getName();

        timeZoneCommand = timeZoneCommand.replaceAll(":","");

        byte[] cmd = timeZoneCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }


    /**
     * Sends the caller's text unchanged; sendRawStringAlt and sendRawStringAlt2 behave
     * identically.
     */
    public static void sendRawString(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String command) {

        byte[] cmd = command.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }

    public static void sendInCallOff(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOffCommand = "ATINCALL=0";

        byte[] cmd = autoLaunchOffCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * sendMissedCallAlt sends this identical command.
     */
    public static void sendMissedCallOn(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOffCommand = "ATMISSCALL=1";

        byte[] cmd = autoLaunchOffCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }

    public static void sendMissedCallAlt(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOffCommand = "ATMISSCALL=1";

        byte[] cmd = autoLaunchOffCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * The command ends at the equals sign with no argument after it.
     */
    public static void sendVibration(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOnCommand = "ATVIB=";
        byte[] cmd = autoLaunchOnCommand.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendMsgOn(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOnCommand = "ATMSG=1";

        byte[] cmd = autoLaunchOnCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendCalendarOn(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String autoLaunchOnCommand = "ATCLNDR=1";

        byte[] cmd = autoLaunchOnCommand.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    public static void sendRawStringAlt(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String command) {
        
        byte[] cmd = command.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }


    /**
     * Fixed query text; any reply comes back through the GATT callback, not through this method.
     */
    public static void sendPedoQuery(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic){

        String pedoQuery= "ATGPEDO";

        byte[] cmd = pedoQuery.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendRawStringAlt2(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String command) {

        byte[] cmd = command.getBytes();

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }


    /**
     * Sends the caller's bytes unchanged; sendBytesAlt and sendBytesRelay, through writeBytes,
     * have the same effect.
     */
    public static void sendBytes(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] cmd) {
        
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }


    public static void sendBytesAlt(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] cmd) {

        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }

    }

    public static void sendDeviceType(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String weMethod = "ATDEVICE=0";

        byte[] cmd = weMethod.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }



    /**
     * The alert pattern is fixed; no part of it comes from the caller.
     */
    public static void sendAlertPattern(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String command = "ATALRT=242424242424";

        byte[] cmd = command.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }


    }


    /**
     * This only starts the write; whether the watch actually powers off is not checked here.
     */
    public static void sendPowerOff(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String weMethod = "ATPOWEROFF";

        byte[] cmd = weMethod.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendChargerQuery(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        String weMethod = "ATCHARGER";

        byte[] cmd = weMethod.getBytes();
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }


    /**
     * Same shape as sendMoveC0 with the C3 prefix; degree is neither validated nor trimmed.
     */
    public  static void sendMoveC3(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String degree) {
        String moveC0Command = "ATMOVC3D="+degree;

        byte[] cmd = moveC0Command.getBytes();

        Log.d("Cmdd",new String( cmd) );
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public static void sendMoveC1(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, String degree) {

        String moveC0Command = "ATMOVC1D="+degree;

        byte[] cmd = moveC0Command.getBytes();

        Log.d("Cmdd",new String( cmd) );
        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Delegates to writeBytes, which applies the same null guard as every other sender.
     */
    public static void sendBytesRelay(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] cmd) {
        writeBytes(cmd,mBluetoothGatt,characteristic);
    }



    private static void writeBytes(byte[] cmd, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {



        if (mBluetoothGatt != null && characteristic != null) {
            characteristic.setValue(cmd);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }


    }
}
