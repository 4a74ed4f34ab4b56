package lanvivel.commons.model.server;

import java.io.Serializable;

import unnamed.ApiField;

/**
 * Panic lookup reply wrapping a single data block.
 */
public class PanicDetailsModel implements Serializable {

    @ApiField("status")
    private String status;
    @ApiField("data")
    private DataBean data;

    public static class DataBean {

        @ApiField("id")
        private int id;
        @ApiField("userId")
        private int userId;
        @ApiField("panicCode")
        private String panicCode;
        @ApiField("dateCreated")
        private String dateCreated;
        @ApiField("dateModified")
        private String dateModified;
        /**
         * An int flag, not a boolean.
         */
        @ApiField("isActive")
        private int isActive;
        @ApiField("panicUser")
        private PanicUserBean panicUser;
        /**
         * Object-typed fields take whatever JSON shape arrives, so check the type before casting.
         */
        @ApiField("rescueStatus")
        private Object rescueStatus;
        /**
         * Coordinates are strings and must be parsed before any numeric use.
         */
        @ApiField("originLongitude")
        private String originLongitude;
        @ApiField("originLatitude")
        private String originLatitude;
        /**
         * This pair is kept apart from the origin pair; a change to one does not touch the other.
         */
        @ApiField("longitude")
        private String longitude;
        @ApiField("latitude")
        private String latitude;
        @ApiField("panicSeen")
        private Object panicSeen;
        @ApiField("rescuedBy")
        private Object rescuedBy;

        public static class PanicUserBean {

            @ApiField("id")
            private int id;
            @ApiField("dpUrl")
            private String dpUrl;
            @ApiField("name")
            private String name;
            @ApiField("isCloveUser")
            private int isCloveUser;
            @ApiField("socialMediaDetails")
            private String socialMediaDetails;
            @ApiField("cloveDeviceBleId")
            private String cloveDeviceBleId;
            @ApiField("birthDate")
            private Object birthDate;
            @ApiField("profilePictureName")
            private String profilePictureName;
            @ApiField("gender")
            private Object gender;
            @ApiField("status")
            private int status;
            @ApiField("emailId")
            private Object emailId;
            @ApiField("mobileNumber")
            private String mobileNumber;
        }
    }
}
