/*
 * Holds a user's alert record as mapped by Gson: name, device, user data, address, panic time,
 * status text, exact and approximate coordinates, and a list of nearby devices, each with its own
 * location and priority. Coordinates arrive as strings. The Double getters parse them on every
 * call, while the Text getters hand back the raw strings.
 */
package unnamed;

import lanvivel.commons.model.server.UserDataModel;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * Model for user and nearby device information
 */
public class NearbyDataModel 
{
    @SerializedName(value = "approxLatitude")
    private String approxLatitude;

    @SerializedName(value = "approxLongitude")
    private String approxLongitude;

    String address;
    String latitude,longitude;
    String name;
    String deviceId;
    UserDataModel userData;

    public String getName(){return name;}
    public UserDataModel getUserData(){return userData;}
    /**
     * Parses on each call, and Double.parseDouble throws NullPointerException for a null field and
     * NumberFormatException for text that is not a number.
     */
    public Double getLatitude(){return Double.parseDouble(latitude);}
    public Double getLongitude(){return Double.parseDouble(longitude);}
    public String getDeviceId(){return deviceId;}
    String panicTime;
    String statusText;
    /** When the panic was raised (UTC, yyyy-MM-dd'T'HH:mm:ss.SSS'Z'). */
    public String getPanicTime(){return panicTime;}
    public void setStatusText(String statusText){this.statusText = statusText;}
    /** The user's picture name: the tag that ImageLoader keeps the loaded picture under. */
    public String getPhotoTag(){return userData == null ? null : userData.getProfilePictureName();}

    /**
     * Reads the approxLatitude JSON key with the same parsing rules as getLatitude, so callers
     * that need the raw, possibly missing value should use getApproxLatitudeText.
     */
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
     * Filled from the nearByDeviceDetails key, and stays null when that key is absent from the
     * JSON.
     */
    @SerializedName(value = "nearByDeviceDetails")
    private List<NearbyDevice> nearbyDevices;

    public static class NearbyDevice {
        @SerializedName(value = "userDetails")
        private DeviceLocation userDetails;

        public DeviceLocation getUserDetails() {
            return userDetails;
        }

        public static class DeviceLocation {
            @SerializedName(value = "latitude")
            private String latitude;

            @SerializedName(value = "longitude")
            private String longitude;

            /**
             * Kept as raw text, like the coordinates, with no parsing here.
             */
            @SerializedName(value = "priority")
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
