package lanvivel.commons.model.server;

import java.io.Serializable;
import java.util.List;

import unnamed.chk;

/**
 * Outer response holds status, message and data. The nested beans are Serializable too, so the
 * whole tree serializes with the outer object.
 */
public class WhoInvitedMeModel implements Serializable{

    @chk(a = "status")
    private String status;
    @chk(a = "message")
    private String message;
    @chk(a = "data")
    private DataBean data;


    public static class DataBean implements Serializable{

        @chk(a = "userId")
        private int userId;
        @chk(a = "userName")
        private String userName;
        @chk(a = "fitness")
        private List<FitnessBean> fitness;
        /**
         * These field names differ from their chk strings: clovers goes with "invitees" and
         * guardians with "nominees".
         */
        @chk(a = "invitees")
        private List<CloverBean> clovers;
        @chk(a = "nominees")
        private List<GuardianBean> guardians;
        @chk(a = "thinkingAboutYou")
        private List<ThinkingAboutYouBean> thinkingAboutYou;


        public static class ThinkingAboutYouBean implements Serializable{

            @chk(a = "senderUserId")
            private int senderUserId;
            @chk(a = "senderName")
            private String senderName;
            @chk(a = "senderMobileNumber")
            private String senderMobileNumber;
        }

        public static class FitnessBean implements Serializable{

            @chk(a = "fromUserId")
            private int fromUserId;
            @chk(a = "fromUserMobileNumber")
            private String fromUserMobileNumber;
            @chk(a = "fromUserName")
            private String fromUserName;

        }

        public static class CloverBean implements Serializable{

            @chk(a = "creatorName")
            private String creatorName;
            /**
             * isGuardian is paired with "isNominee" and held as an int, not a boolean.
             * GuardianBean repeats this pairing.
             */
            @chk(a = "isNominee")
            private int isGuardian;
            @chk(a = "createdBy")
            private int createdBy;
            @chk(a = "mobileNumber")
            private String mobileNumber;
            @chk(a = "acceptStatus")
            private int acceptStatus;

        }


        public static class GuardianBean implements Serializable{

            /**
             * otherGuardians is paired with the chk string "otherNominees".
             */
            @chk(a = "otherNominees")
            private List<OtherGuardiansBean> otherGuardians;

            @chk(a = "creatorName")
            private String creatorName;
            @chk(a = "isNominee")
            private int isGuardian;
            @chk(a = "createdBy")
            private int createdBy;
            @chk(a = "mobileNumber")
            private String mobileNumber;
            @chk(a = "acceptStatus")
            private int acceptStatus;


            public static class OtherGuardiansBean implements Serializable {

                @chk(a = "nomineeCloveUserId")
                private int nomineeCloveUserId;
                @chk(a = "nomineeName")
                private String nomineeName;


            }
        }
    }
}
