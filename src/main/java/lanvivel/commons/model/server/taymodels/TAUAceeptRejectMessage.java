/*
 * Carries the recipient and status of a request reply; only the recipient name and message have
 * getters.
 */
package lanvivel.commons.model.server.taymodels;

public class TAUAceeptRejectMessage {

    private String recipientUserId;
    private String recipientUserName;
    private String requestStatus;
    private String recipientName;
    private String message;

    public String getRecipientName() {
        return recipientName;
    }

    public String getMessage() {
        return message;
    }


}
