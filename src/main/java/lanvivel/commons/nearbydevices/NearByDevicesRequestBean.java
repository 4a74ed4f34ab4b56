package lanvivel.commons.nearbydevices;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonKey;
import unnamed.JsonSerializer;

public class NearByDevicesRequestBean {

    @JsonKey(name = "latitude")
    private String latitude;
    @JsonKey(name = "longitude")
    private String longitude;
    @JsonKey(name = "panicCode")
    private String panicCode;
    @JsonKey(name = "deviceDetails")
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



    public static class DeviceDetailsBean {
        @JsonKey(name = "macAddress")
        private String macAddress;
        @JsonKey(name = "deviceName")
        private String deviceName;
        @JsonKey(name = "serviceUuids")
        private String serviceUuids;
        @JsonKey(name = "manufactureInfo")
        private String manufactureInfo;
        /**
         * Sent as "signalStrength" even though the field and its setter say txPowerLevel. Renaming
         * either one leaves the wire key unchanged.
         */
        @JsonKey(name = "signalStrength")
        private String txPowerLevel;
        @JsonKey(name = "deviceType")
        private String deviceType;
        @JsonKey(name = "userDeviceType")
        private String userDeviceType;
        /**
         * An int flag, 0 by default, so it serializes as a number rather than a boolean.
         */
        @JsonKey(name = "isUserDevice")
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
     * Returns null when the serializer output cannot be parsed as JSON, so callers must handle
     * null.
     */
    public JSONObject toJsonObject() {
        final JsonSerializer jsonSerializer = new JsonSerializer();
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
