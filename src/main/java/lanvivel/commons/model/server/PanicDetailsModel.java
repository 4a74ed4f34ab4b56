/*
 * Gson and Serializable model of a panic-detail response: a status string plus one DataBean
 * holding the panic's ids, code, timestamps, active flag, two coordinate pairs and a nested
 * PanicUserBean for the user who raised it. Loosely typed fields are declared as Object so that
 * any JSON shape is accepted. No logic runs here; all values are kept as parsed.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;


public class PanicDetailsModel implements Serializable {

    @SerializedName("status")
    private String status;
    /**
     * A single object here, unlike the list in CallSecurityResponse; it is null when the key is
     * absent.
     */
    @SerializedName("data")
    private DataBean data;

    public static class DataBean implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("userId")
        private int userId;
        @SerializedName("panicCode")
        private String panicCode;
        @SerializedName("dateCreated")
        private String dateCreated;
        @SerializedName("dateModified")
        private String dateModified;
        /**
         * Integer flag; 0 is also what Gson leaves when the key is missing.
         */
        @SerializedName("isActive")
        private int isActive;
        @SerializedName("panicUser")
        private PanicUserBean panicUser;
        /**
         * Typed Object, so Gson fills it with whatever JSON arrives, such as a String, Double,
         * Boolean, List, Map or null.
         */
        @SerializedName("rescueStatus")
        private Object rescueStatus;
        /**
         * Coordinates arrive as strings, with the origin pair kept apart from the plain longitude
         * and latitude pair; turning them into numbers is left to callers.
         */
        @SerializedName("originLongitude")
        private String originLongitude;
        @SerializedName("originLatitude")
        private String originLatitude;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("panicSeen")
        private Object panicSeen;
        @SerializedName("rescuedBy")
        private Object rescuedBy;

        /**
         * Profile of the panicking user; birthDate, gender and emailId are Object-typed, so null
         * or any JSON type is accepted.
         */
        public static class PanicUserBean implements Serializable {

            @SerializedName("id")
            private int id;
            @SerializedName("dpUrl")
            private String dpUrl;
            @SerializedName("name")
            private String name;
            /**
             * Integer flag stored as int, so an absent key gives 0.
             */
            @SerializedName("isCloveUser")
            private int isCloveUser;
            @SerializedName("socialMediaDetails")
            private String socialMediaDetails;
            @SerializedName("cloveDeviceBleId")
            private String cloveDeviceBleId;
            @SerializedName("birthDate")
            private Object birthDate;
            @SerializedName("profilePictureName")
            private String profilePictureName;
            @SerializedName("gender")
            private Object gender;
            @SerializedName("status")
            private int status;
            @SerializedName("emailId")
            private Object emailId;
            @SerializedName("mobileNumber")
            private String mobileNumber;
        }
    }
}
