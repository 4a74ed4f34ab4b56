/*
 * Constant relative endpoint paths, grouped by feature under comment headings. Some end in a
 * slash, which expects more path to follow, and a few already contain query text, so adding
 * another query must use & rather than ?. Several names share one value; for example, setting and
 * getting nominees both use usernominees, so the path alone does not tell these calls apart.
 */
package lanvivel.commons.model.server;

/**
 * Interface fields are implicitly public static final, so each entry is a compile-time constant.
 */
public interface ServerApiNames {

    // General
    String API_RELATIONSHIP_BETWEEN_USERS = "relationship";
    String API_SHARE_URL = "getShareUrl";
    String ENABLE_TEST_MODE = "enableTestMode";
    String END_TEST_MODE = "endTestMode";
    String API_PHONE_CALL = "phoneCall";
    String API_RESCUE_URL = "";

    // Safety
    String API_SET_NOMINEES = "usernominees";
    /**
     * Same value as API_SET_NOMINEES; the two differ only in name.
     */
    String API_GET_NOMINEES = "usernominees";
    String API_GET_INVITEES = "userinvitee";
    String API_INVITATION_ACCEPT_REJECT = "userInvitationStatus";
    String API_NOMINATION_ACCEPT_REJECT = "userNominationStatus";
    String API_SET_USER_INVITE = "invitePeople";
    String API_UPDATE_LOCATION = "updatelocation";
    /**
     * The trailing slash means concatenation adds a segment; createPanic/ plus x gives
     * createPanic/x.
     */
    String API_CREATE_PANIC = "createPanic/";
    String API_DELETE_PANIC = "deletepanicscenario";
    String API_PANIC_TICKET_FORWARD = "forwardpanicticket";
    String API_PANIC_NEAR_BY_DEVICE = "panic/nearByDevice";
    String API_GET_ALL_LOCATION = "getalllocation";
    String API_FCM_ID_UPDATE = "usersgcmupdate/";
    String API_GET_NEARBY_USERS = "getNetworkPeople";
    String API_GET_GUARDIAN_ACTIONS = "getActionsByGuardians";
    String API_GET_ALL_ORGANIZATION_IMAGES = "organizationImage/";
    String PAIC_DETAILS_BY_USER_CODE = "panic/current";
    String API_REMOVE_CLOVER = "removeInvitee/";
    String API_UPDATE_PROFILE_PIC = "user/dp";
    String API_GET_USER_PHOTO = "user/";
    String EXISTING_USER_API = "userbymobile/";
    String REMOVE_SECOND_LEVEL = "safety/invitee/secondLevel/";
    String API_REMOVE_GUARDIAN = "removeNominee/";
    String API_GET_SECOND_LEVEL_NETWORK = "getMySecondLevelNetwork/";

    // Fitness
    String API_BUDDIES = "fitness/buddy";
    String API_BUDDIES_REQUEST = "fitness/buddy/request";
    String API_ACCEPT_REJECT_TO_HELP = "cloveUserAcceptsToHelp";
    String API_BUDDIES_GOAL = "fitness/buddy/goal";

    String API_USER = "user";
    String API_UPDATE_PHONE_NUMBER = "updateUserPhoneNo";
    String API_SET_CLOVE_FITNESS_HISTORY = "setOrUpdateHistoryData";


    String API_DELETE_FITNESS_MESSAGE = "fitness/buddy/message/";
    /**
     * Ends in ?, so callers append only key=value pairs joined with &.
     */
    String API_GET_BUDDIES_MESSAGES = "fitness/buddy/message?";
    String API_APP_UPGRADE = "software/update";

    // Home screen
    String API_GET_HOME_SCREEN_DATA = "homeScreen?contentType=html";

    // Angel List
    String API_GET_ALL_ANGEL_NETWORKS = "getallorganization";
    String API_ACCEPT_REJECT_ANGEL_NETWORK = "acceptRejectOrganization";

    String API_IOT_DEVICE_UPDATE = "iot/user/device";
    /**
     * Plural users/, distinct from user/ in API_GET_USER_PHOTO and user in API_USER.
     */
    String API_GET_USER_INFO = "users/";
    String APP_REFERRAL_LINK = "app/referral";
    String API_GET_ALL_WHO_INVITED_ME = "getWhoAllInvitedMe";
    String API_REMOVE_USER = "removeUser";
    String API_GUARDIAN_ACTION_DURING_PANIC = "guardianActionDuringPanic";

    // Tau
    String API_TAU = "thinkingAboutYou";
    String API_TAU_CONFIG = "thinkingAboutYou/config";
    String API_TAU_CONNECTION = "thinkingAboutYou/connection";
    String API_TAU_LOG = "thinkingAboutYou/log";
    /**
     * Same path as API_TAU.
     */
    String API_TAU_NOTIFY_THINKING_ABOUT_YOU = "thinkingAboutYou";
    String API_TAU_SMILE_BACK = "smileBack";


    // Settings
    String API_SAVE_APP_SETTINGS = "app/user/setting";


    String API_FITNESS_SUMMARY = "fitness/summary";
    String API_GET_ALL_DEPENDENT_USER = "getAllDependentCloveUser";
    String API_GET_ALL_DEPENDENT_USER_INVITEES = "getAllDependentCloveUserInvitees";
    String API_FITNESS_CONFIG = "fitness/config";
    /**
     * The fitness/summary path with the fitnessStats query fixed to MAX_DISTANCE_BY_DAY.
     */
    String API_PERSONAL_BEST = "fitness/summary?fitnessStats=MAX_DISTANCE_BY_DAY";
    String API_FITNESS_LOG = "fitness/log";
    String API_FITNESS_GOAL = "fitness/goal";
    /**
     * Same path as API_FITNESS_CONFIG.
     */
    String API_FITNESS_DEFAULT_DATA = "fitness/config";
    /**
     * Same value as API_GET_ALL_DEPENDENT_USER.
     */
    String API_GET_DEPENDENT_USER = "getAllDependentCloveUser";

}
