/*
 * Holds one connection record: sender and recipient ids, names, numbers and DpUrl strings, status
 * strings and boolean flags. It implements Serializable, so instances can go through Java object
 * serialization; three getters expose the recipient's name, DpUrl and request status.
 */
package lanvivel.commons.model.server.taymodels;

import java.io.Serializable;

public class TAUConnectionModel implements Serializable {

    int connectionId;
    int senderUserId;
    String senderUserName;
    String senderUserMobileNumber;
    String senderUserDpUrl;
    String lastInvitedDate;
    int recipientUserId;
    String recipientMobileNumber;
    String recipientUserName;
    String connectionStatus;
    String requestStatus;
    String recipientName;
    String recipientUserDpUrl;
    boolean current;
    boolean accepted;
    boolean rejected;
    boolean deleted;
    boolean shareLocation;

    public String getRecipientUserDpUrl() {
        return recipientUserDpUrl;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRequestStatus() {
        return requestStatus;
    }
}
