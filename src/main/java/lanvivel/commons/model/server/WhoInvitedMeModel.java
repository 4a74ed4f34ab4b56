/*
 * Maps a server response of status, message and data onto nested Serializable classes that Gson
 * fills through SerializedName keys. DataBean carries the user's id and name plus lists of fitness
 * senders, invitees, nominees and thinking-about-you senders. Each nominee entry nests its own
 * list of other nominees. No class here has accessors, so code outside WhoInvitedMeModel can read
 * the private fields only by reflection.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.SerializedName;


public class WhoInvitedMeModel implements Serializable{

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;


    public static class DataBean implements Serializable{

        /**
         * Held as int, so a value that is not a whole number within int range makes Gson's parse
         * fail.
         */
        @SerializedName("userId")
        private int userId;
        @SerializedName("userName")
        private String userName;
        @SerializedName("fitness")
        private List<FitnessBean> fitness;
        /**
         * These field names differ from their SerializedName strings: clovers goes with "invitees" and
         * guardians with "nominees".
         */
        @SerializedName("invitees")
        private List<CloverBean> clovers;
        @SerializedName("nominees")
        private List<GuardianBean> guardians;
        @SerializedName("thinkingAboutYou")
        private List<ThinkingAboutYouBean> thinkingAboutYou;


        public static class ThinkingAboutYouBean implements Serializable{

            @SerializedName("senderUserId")
            private int senderUserId;
            @SerializedName("senderName")
            private String senderName;
            @SerializedName("senderMobileNumber")
            private String senderMobileNumber;
        }

        public static class FitnessBean implements Serializable{

            @SerializedName("fromUserId")
            private int fromUserId;
            @SerializedName("fromUserMobileNumber")
            private String fromUserMobileNumber;
            @SerializedName("fromUserName")
            private String fromUserName;

        }

        /**
         * CloverBean and GuardianBean read the same five keys; only GuardianBean adds the list of
         * other nominees.
         */
        public static class CloverBean implements Serializable{

            @SerializedName("creatorName")
            private String creatorName;
            /**
             * isGuardian reads the key "isNominee" and keeps it as an int, not a boolean, so any
             * number the server sends is stored unchanged.
             */
            @SerializedName("isNominee")
            private int isGuardian;
            @SerializedName("createdBy")
            private int createdBy;
            @SerializedName("mobileNumber")
            private String mobileNumber;
            /**
             * An int as well, so a JSON string or fraction here fails the parse.
             */
            @SerializedName("acceptStatus")
            private int acceptStatus;

        }


        public static class GuardianBean implements Serializable{

            /**
             * otherGuardians is paired with the SerializedName string "otherNominees".
             */
            @SerializedName("otherNominees")
            private List<OtherGuardiansBean> otherGuardians;

            @SerializedName("creatorName")
            private String creatorName;
            /**
             * Same "isNominee" to isGuardian pairing as in CloverBean.
             */
            @SerializedName("isNominee")
            private int isGuardian;
            @SerializedName("createdBy")
            private int createdBy;
            @SerializedName("mobileNumber")
            private String mobileNumber;
            @SerializedName("acceptStatus")
            private int acceptStatus;


            public static class OtherGuardiansBean implements Serializable {

                /**
                 * Like the other ids here, an int, with the same range limit on parsing.
                 */
                @SerializedName("nomineeCloveUserId")
                private int nomineeCloveUserId;
                @SerializedName("nomineeName")
                private String nomineeName;


            }
        }
    }
}
