package lanvivel.commons.model.server.taymodels;

import unnamed.JsonKey;

/**
 * IDs are Strings here, unlike the int IDs in TAUConnectionModel, so their values are never
 * checked as numbers.
 */
public class TAUNewRequestMessage {

    @JsonKey(name = "connectionId")
    private String connectionId;
    @JsonKey(name = "message")
    private String message;
    @JsonKey(name = "requestStatus")
    private String requestStatus;
    @JsonKey(name = "senderUserId")
    private String senderUserId;

    public String getSenderUserName() {
        return senderUserName;
    }

    @JsonKey(name = "senderUserName")
    private String senderUserName;
    @JsonKey(name = "title")
    private String title;

    public String getMessage() {
        return message;
    }


}
