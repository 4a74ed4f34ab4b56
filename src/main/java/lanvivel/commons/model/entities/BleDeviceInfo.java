package lanvivel.commons.model.entities;

import android.content.Context;

import com.google.gson.Gson;

import unnamed.CloveCommonPreferenceKey;

/**
 * What the SS01, MM01 and MM02 watches report about themselves: model, versions, serial number and
 * battery. getInstance() is the copy of the running session; getSaved() is the one last stored
 * under BLE_DEVICE_INFO.
 */
public class BleDeviceInfo {

    private static BleDeviceInfo instance = new BleDeviceInfo();

    private String modelNumber;
    private String hardwareVersion;
    private int batteryLevel;
    private String firmwareVersion;
    private String serialNumber;

    public static BleDeviceInfo getInstance() {
        return instance;
    }

    /** The stored copy, or null when none was stored. */
    public static BleDeviceInfo getSaved(Context context) {
        CloveCommonPreferenceKey key = CloveCommonPreferenceKey.BLE_DEVICE_INFO;
        String json = context.getSharedPreferences(key.getPrefFile().getFileName(), Context.MODE_PRIVATE)
                .getString(key.getKey(), "");
        return json.isEmpty() ? null : new Gson().fromJson(json, BleDeviceInfo.class);
    }

    /** Stores this copy under BLE_DEVICE_INFO, where getSaved reads it. */
    public void save(Context context) {
        CloveCommonPreferenceKey key = CloveCommonPreferenceKey.BLE_DEVICE_INFO;
        context.getSharedPreferences(key.getPrefFile().getFileName(), Context.MODE_PRIVATE).edit()
                .putString(key.getKey(), new Gson().toJson(this)).apply();
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
