package unnamed;

import lanvivel.commons.model.server.UserDataModel;

import java.util.List;

/**
 * Model for user and nearby device information
 */
public class NearbyDataModel 
{
    /**
     * Approximate coordinates are kept as text. The Double getters parse on every call and throw
     * on absent or malformed values; the Text getters return them unparsed.
     */
    @JsonName(value = "approxLatitude")
    private String approxLatitude;

    @JsonName(value = "approxLongitude")
    private String approxLongitude;

    String address;
    String latitude,longitude;
    String name;
    String deviceId;
    UserDataModel userData;

    public String getName(){return name;}
    public UserDataModel getUserData(){return userData;}
    /**
     * Each call parses again. A null or non-numeric latitude or longitude throws instead of
     * returning null.
     */
    public Double getLatitude(){return Double.parseDouble(latitude);}
    public Double getLongitude(){return Double.parseDouble(longitude);}
    public String getDeviceId(){return deviceId;}

    public Double getApproxLatitude() {
        return Double.parseDouble(approxLatitude);
    }

    public Double getApproxLongitude() {
        return Double.parseDouble(approxLongitude);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApproxLatitudeText() {
        return approxLatitude;
    }

    public String getApproxLongitudeText() {
        return approxLongitude;
    }

    public List<NearbyDevice> getNearbyDevices() {
        return nearbyDevices;
    }

    /**
     * Maps the "nearByDeviceDetails" key. The getter returns this list itself, so changes to it
     * change the model.
     */
    @JsonName(value = "nearByDeviceDetails")
    private List<NearbyDevice> nearbyDevices;

    public static class NearbyDevice {
        @JsonName(value = "userDetails")
        private DeviceLocation userDetails;

        public DeviceLocation getUserDetails() {
            return userDetails;
        }

        /**
         * All three fields, including priority, stay as unparsed strings. Callers convert them as
         * needed.
         */
        public static class DeviceLocation {
            @JsonName(value = "latitude")
            private String latitude;

            @JsonName(value = "longitude")
            private String longitude;

            @JsonName(value = "priority")
            private String priority;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getPriority() {
                return priority;
            }
        }
    }
}
