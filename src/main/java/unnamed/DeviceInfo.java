/*
 * Describes one paired device as a row of device_info: its mac address, two flags, a last-active
 * time, and type and color strings. The fields are package-private. DeviceInfoDaoImpl reads and
 * writes the timestamp, type and color directly, and it stores both flags in the table as 1 or 0.
 */
package unnamed;

public class DeviceInfo {

    String macAddress;

    boolean active;

    /**
     * This has a setter but no getter. The DAO reads the field directly and sorts its full live
     * list by it, newest first.
     */
    long lastActiveTimestamp;

    String deviceType;

    String deviceColor;

    boolean choosenForSleep;

    public boolean isChoosenForSleep() {
        return choosenForSleep;
    }

    public void setChoosenForSleep(boolean choosenForSleep) {
        this.choosenForSleep = choosenForSleep;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Clears this copy's active and sleep-watch flags; the stored row keeps them until it is saved.
     */
    public void reset() {
        active = false;
        choosenForSleep = false;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastActiveTimestamp(long lastActiveTimestamp) {
        this.lastActiveTimestamp = lastActiveTimestamp;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceColor() {
        return deviceColor;
    }

    public void setDeviceColor(String deviceColor) {
        this.deviceColor = deviceColor;
    }
}
