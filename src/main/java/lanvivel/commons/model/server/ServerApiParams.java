/*
 * String keys and fixed values for requests and responses exchanged with the server, declared as
 * interface constants, which Java makes public, static and final. Code can implement or reference
 * the interface to use the names without a prefix. Status handling pairs RESPONSE_STATUS_KEY with
 * the OK and ERROR values below, while the x- prefixed group and CLOVE_SESSION_ID hold names
 * beside the body keys.
 */
package lanvivel.commons.model.server;

public interface ServerApiParams {

    String RESPONSE_STATUS_KEY = "status";
    String RESPONSE_MESSAGE_KEY = "message";
    String RESPONSE_DATA_KEY = "data";
    String CALLING_PERSON_ID_KEY = "callingUserId";
    String RECEIVING_PERSON_ID_KEY = "receivingUserId";
    String INVITER_USER_ID_KEY = "inviterUserId";
    String INVITEE_ID_KEY = "inviteeUserId";
    String NOMINEE_ID_KEY = "nomineeId";
    String PANIC_CODE_KEY = "panicCode";
    /**
     * USER_ID_KEY and USER_ID_KEY_LOWERCASE differ only in the case of the last letter, so a
     * case-sensitive lookup under one never finds a value stored under the other.
     */
    String USER_ID_KEY = "userID";
    String USER_ID_KEY_LOWERCASE = "userId";
    String CLOVE_USER_ID_KEY = "cloveUserId";
    String LATITUDE_KEY = "latitude";
    String LONGITUDE_KEY = "longitude";
    String GUARDIAN_USER_ID_KEY = "guardianUserID";
    String FWD_TICKET_FROM_USERID_KEY = "formUserID";
    String FWD_TICKET_TO_USERID_KEY = "toUserID";
    String RELATIONSHIP_FROM_KEY = "source";
    String RELATIONSHIP_TO_KEY = "destination";
    /**
     * These two values are the only status strings defined here to compare with what is found
     * under RESPONSE_STATUS_KEY.
     */
    String RESPONSE_STATUS_VALUE_OK = "OK";
    String RESPONSE_STATUS_VALUE_ERROR = "ERROR";
    String RESPONSE_PANIC_ACCESS_URL = "accessUrl";
    String RESPONSE_PANIC_ACCESS_KEY = "access_key";
    String USERCODE_KEY = "userCode";
    /**
     * The constant name and its string differ; only the string "gcmRegKey" reaches any map or
     * payload built with it.
     */
    String FCM_REGISTRATION_KEY = "gcmRegKey";
    String GET_ALL_DEPENDENT_USER_INPUT_PHONENUMBER_KEY = "phoneNo";
    String USER_HEIGHT="height";
    String USER_WEIGHT="weight";
    String FITNESS_CHEER_TYPE="type";
    /**
     * Same string as RESPONSE_MESSAGE_KEY, so both constants address one and the same key.
     */
    String FITNESS_CHEER_MESSAGE="message";
    String LOCATION="location";
    String RECIPENT_MOBILE_NUMBER="recipientMobileNumber";
    String RECIPIENTNAME="recipientName";
    String CLOVE_NET_USER_ID="cloveNetUserId";

    String X_CLOVENET_MOBILENUMBER="x-clovenet-mobileNumber";
    String X_CLOVE_MOBILENUMBER="x-clove-mobileNumber";
    String X_CLOVENET_ID="x-clovenet-id";
    String X_CLOVE_USER_ID = "x-clove-user-id";
    String MAKE_CURRENT_CONFIG = "makeCurrentConfig";
    String SHARE_LOCATION = "shareLocation";
    String ACTION_DURING_PANIC = "action";

    String ACCEPT_STATUS_KEY = "acceptStatus";
    String RESCUE_STATUS_KEY = "rescueStatus";
    String CLOVE_SESSION_ID="x-clove-session-id";

}
