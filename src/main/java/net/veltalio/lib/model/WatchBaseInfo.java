/*
 * Mutable holder for a watch's status values: ROM version string, power, active flag, hardware
 * version, ROM type, days of power left and target. Nothing is validated; every value is stored as
 * given.
 */
package net.veltalio.lib.model;

public class WatchBaseInfo {

    private static final String TAG = "WatchBaseInfo";

    private String romVer;
    private int power;
    private boolean isActive;
    private int hwVer;
    private int romType;
    private int powerLeftDay;
    private int target;

    /**
     * Leaves romVer null, the ints 0 and isActive false until the setters run.
     */
    public WatchBaseInfo() {
    }

    /**
     * Parameter order matches field order. Five of the seven are ints, so a swapped argument still
     * compiles.
     */
    public WatchBaseInfo(String romVer, int power, boolean isActive, int hwVer, int romType, int powerLeftDay,
                         int target) {
        this.romVer = romVer;
        this.power = power;
        this.isActive = isActive;
        this.hwVer = hwVer;
        this.romType = romType;
        this.powerLeftDay = powerLeftDay;
        this.target = target;
    }

    public int getHwVer() {
        return hwVer;
    }

    public int getPower() {
        return power;
    }

    public int getPowerLeftDay() {
        return powerLeftDay;
    }

    public int getRomType() {
        return romType;
    }

    public String getRomVer() {
        return romVer;
    }

    public int getTarget() {
        return target;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Unlike WatchInfo, a new instance here starts inactive.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setHwVer(int hwVer) {
        this.hwVer = hwVer;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPowerLeftDay(int powerLeftDay) {
        this.powerLeftDay = powerLeftDay;
    }

    public void setRomType(int romType) {
        this.romType = romType;
    }

    public void setRomVer(String romVer) {
        this.romVer = romVer;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
