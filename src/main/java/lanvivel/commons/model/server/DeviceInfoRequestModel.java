/*
 * Holds the request body for the update check: the app's package and version, plus platform, phone
 * and safety-device sections that are attached through setters. Nothing here reads the values back
 * or checks them, and any field that is never set stays null.
 */
package lanvivel.commons.model.server;

/**
 * Body of software/update: this app, the phone's platform and the phone, for the update check.
 */
public class DeviceInfoRequestModel {

    private String packageName;
    private String appVersion;
    private PlatformBean platform;
    private DeviceBean device;
    /**
     * An instance of an empty class, so it carries no fields. Left unset, the field stays null.
     */
    private CloveDeviceBean cloveDevice;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(PlatformBean platform) {
        this.platform = platform;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setCloveDevice(CloveDeviceBean cloveDevice) {
        this.cloveDevice = cloveDevice;
    }

    public static class PlatformBean {

        private String name;
        /**
         * The SDK level and the release version are both kept as text, so callers convert any
         * number themselves.
         */
        private String sdkVersion;
        private String version;

        public void setName(String name) {
            this.name = name;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class DeviceBean {

        private String manufacturer;
        private String model;
        /** "latitude,longitude" of the last GPS fix, when one is known. */
        private String location;

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        /**
         * Any text is accepted here. The "latitude,longitude" form is up to the caller.
         */
        public void setLocation(String location) {
            this.location = location;
        }
    }

    /** The safety device; the app sends it empty. */
    public static class CloveDeviceBean {
    }
}
