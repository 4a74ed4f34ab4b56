/*
 * Serializable request body describing the app and device for a support screen: app name and
 * version, a platform bean, a device bean and a tag query. The @SerializedName annotations fix
 * each field's JSON key, so renaming a Java field keeps the wire format. The query has no setter,
 * and its tags field has no annotation, so Gson writes tags under the field's own name.
 */
package com.renvaria.android.titanconnected.model;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;


public class SupportScreenRequest implements Serializable {

    @SerializedName(value = "appName")
    private String appName;
    @SerializedName(value = "appVersion")
    private String appVersion;
    @SerializedName(value = "platform")
    private PlatformBean platform;
    @SerializedName(value = "device")
    private DeviceBean device;
    @SerializedName(value = "query")
    private Query query;

    public void setAppName(String appName) {
        this.appName = appName;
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

    public static class Query{

        private String[] tags;

        @Override
        public String toString() {
            // Joining an array to a string prints its type and identity hash, not the tag values.
            return "ClassPojo [tags = " + tags + "]";
        }
    }
    /**
     * Nested device object; each value is set by its own setter, and any that is not set stays
     * null.
     */
    public static class DeviceBean {

        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "model")
        private String model;
        @SerializedName(value = "manufacturer")
        private String manufacturer;

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Nested platform object; apiLevel is a String, so a numeric API level must be turned into
     * text before it is set.
     */
    public static class PlatformBean {

        @SerializedName(value = "osName")
        private String osName;
        @SerializedName(value = "osVersion")
        private String osVersion;
        @SerializedName(value = "apiLevel")
        private String apiLevel;

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setApiLevel(String apiLevel) {
            this.apiLevel = apiLevel;
        }
    }
}
