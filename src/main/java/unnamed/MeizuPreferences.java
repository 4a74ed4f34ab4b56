/*
 * Keeps watch connection details in one private SharedPreferences file named after the app_name
 * string. A lazily created singleton wraps the file and a single shared editor. Each setter writes
 * one key and commits right away, and each getter reads the same key with a fallback. Keys are the
 * SettingKey constant names.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

public class MeizuPreferences {

    Gson gson = new Gson();
    private static MeizuPreferences instance;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private MeizuPreferences(Context context) {
        // The context given on the first getInstance call decides which file is opened; later
        // calls return the same instance and ignore their context.
        this.preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // One editor is reused by every setter, and each commit writes synchronously before
        // returning.
        this.editor = preferences.edit();
    }

    public static MeizuPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MeizuPreferences(context);
        }
        return instance;
    }

    public void setBleMacAddress(String macAddress) {
        // toString on an enum without an override yields the constant name, for example
        // BLE_MAC_ADDRESS.
        editor.putString(SettingKey.BLE_MAC_ADDRESS.toString(), macAddress);
        editor.commit();
    }

    public String getBleMacAddress() {
        // Returns an empty string when nothing has been saved.
        return preferences.getString(SettingKey.BLE_MAC_ADDRESS.toString(), "");
    }

    public void setMeizuSleepLastSyncTime(long timeStamp) {
        editor.putLong(SettingKey.MEIZU_SLEEP_LAST_SYNC_TIME.toString(), timeStamp);
        editor.commit();
    }

    public void setMeizuStepsLastSyncTime(long timeStamp) {
        editor.putLong(SettingKey.MEIZU_STEPS_LAST_SYNC_TIME.toString(), timeStamp);
        editor.commit();
    }

    public void setMeizuSleepActualSyncTime(long timeStamp) {
        editor.putLong(SettingKey.MEIZU_SLEEP_ACTUAL_SYNC_TIME.toString(), timeStamp);
        editor.commit();
    }

    public void setMeizuStepsActualSyncTime(long timeStamp) {
        editor.putLong(SettingKey.MEIZU_STEPS_ACTUAL_SYNC_TIME.toString(), timeStamp);
        editor.commit();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        editor.putString(SettingKey.FIRMWARE_VERSION.toString(), firmwareVersion);
        editor.commit();
    }

    public String getFirmwareVersion() {
        return preferences.getString(SettingKey.FIRMWARE_VERSION.toString(), "");
    }

    public void setWatchColor(String watchColor) {
        editor.putString(SettingKey.WATCH_COLOR.toString(), watchColor);
        editor.commit();
    }

    public String getWatchColor() {
        return preferences.getString(SettingKey.WATCH_COLOR.toString(), "");
    }

    public void setWatchSerialNumber(String watchSerialNumber) {
        editor.putString(SettingKey.WATCH_SERIAL_NUMBER.toString(), watchSerialNumber);
        editor.commit();
    }

    public String getWatchSerialNumber() {
        return preferences.getString(SettingKey.WATCH_SERIAL_NUMBER.toString(), "");
    }

    public void setManualDisconnectMeizuTriggered(boolean isTriggerd) {
        editor.putBoolean(SettingKey.MANUAL_DISCONNECT_MEIZU_TRIGGERED.toString(), isTriggerd);
        editor.commit();
    }

    public boolean isManualDisconnectMeizuTriggered() {
        // Defaults to false until a value is stored.
        return preferences.getBoolean(SettingKey.MANUAL_DISCONNECT_MEIZU_TRIGGERED.toString(), false);
    }

}
