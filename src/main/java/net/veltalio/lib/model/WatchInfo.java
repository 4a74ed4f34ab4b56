/*
 * Serializable mutable bean describing one watch: serial number, MAC, model, board serial, power,
 * ROM version and an active flag. String fields stay null until set, and power starts at 0.
 */
package net.veltalio.lib.model;

import java.io.Serializable;

public final class WatchInfo implements Serializable {
    private static final String TAG = "WatchInfo";


    /**
     * 设备SN
     */
    private String deviceSn;
    /**
     * 设备MAC
     */
    private String mac;
    /**
     * 设备型号
     */
    private String model;
    /**
     * PCBA SN
     */
    private String pcbaSn;
    /**
     * 电量
     */
    private int power;
    /**
     * 系统版本号
     */
    private String romVer;
    /**
     * 手表是否激活
     */
    private boolean isActive = true;

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getPcbaSn() {
        return pcbaSn;
    }

    public int getPower() {
        return power;
    }

    public String getRomVer() {
        return romVer;
    }

    /**
     * True for a new instance because the field is initialised to true; only setActive(false)
     * makes it false.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    /**
     * Stored as given, with no format check on the MAC string.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPcbaSn(String pcbaSn) {
        this.pcbaSn = pcbaSn;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public void setRomVer(String romVer) {
        this.romVer = romVer;
    }
}
