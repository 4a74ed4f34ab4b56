/*
 * Collects a location, a panic code and a list of scanned device details through setters, then
 * serializes itself to an org.json JSONObject through Gson. The @SerializedName values fix the
 * JSON keys, so renaming a Java field does not change the output. The setters only assign, with no
 * validation, and setDeviceDetails keeps the caller's list itself rather than a copy.
 */
package lanvivel.commons.nearbydevices;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;


public class NearByDevicesRequestBean {

    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("panicCode")
    private String panicCode;
    /**
     * Gson writes each element with the DeviceDetailsBean keys; under Gson's default settings a
     * null list is left out of the JSON.
     */
    @SerializedName("deviceDetails")
    private List<DeviceDetailsBean> deviceDetails;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPanicCode(String panicCode) {
        this.panicCode = panicCode;
    }

    public void setDeviceDetails(List<DeviceDetailsBean> deviceDetails) {
        this.deviceDetails = deviceDetails;
    }



    /**
     * One scanned device; every value is a string except the isUserDevice flag.
     */
    public static class DeviceDetailsBean {
        @SerializedName("macAddress")
        private String macAddress;
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("serviceUuids")
        private String serviceUuids;
        @SerializedName("manufactureInfo")
        private String manufactureInfo;
        /**
         * The field is named txPowerLevel but is written under the key "signalStrength";
         * setTxPowerLevel fills it.
         */
        @SerializedName("signalStrength")
        private String txPowerLevel;
        @SerializedName("deviceType")
        private String deviceType;
        @SerializedName("userDeviceType")
        private String userDeviceType;
        /**
         * Defaults to 0, so the key appears as 0 even when setIsUserDevice is never called.
         */
        @SerializedName("isUserDevice")
        private int isUserDevice = 0;

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }


        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setManufactureInfo(String manufactureInfo) {
            this.manufactureInfo = manufactureInfo;
        }

        public void setTxPowerLevel(String txPowerLevel) {
            this.txPowerLevel = txPowerLevel;
        }

        public void setServiceUuids(String serviceUuids) {
            this.serviceUuids = serviceUuids;
        }


        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setUserDeviceType(String userDeviceType) {
            this.userDeviceType = userDeviceType;
        }

        public void setIsUserDevice(int isUserDevice) {
            this.isUserDevice = isUserDevice;
        }
    }


    /**
     * Round-trips through a JSON string: Gson serializes this object, leaving out null fields
     * under its default settings, and JSONObject parses the text. If parsing fails the exception
     * is printed and null is returned, so callers must check for null.
     */
    public JSONObject toJsonObject() {
        final Gson jsonSerializer = new Gson();
        String json = jsonSerializer.toJson(this);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
