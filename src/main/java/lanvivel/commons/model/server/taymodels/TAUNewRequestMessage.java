/*
 * Gson model of a request message: connection id, sender id and name, status, title and message
 * text, all kept as strings. Only the sender name and message have getters; getSenderUserName sits
 * above its field, which Java permits.
 */
package lanvivel.commons.model.server.taymodels;

import com.google.gson.annotations.SerializedName;


public class TAUNewRequestMessage {

    @SerializedName("connectionId")
    private String connectionId;
    @SerializedName("message")
    private String message;
    @SerializedName("requestStatus")
    private String requestStatus;
    @SerializedName("senderUserId")
    private String senderUserId;

    public String getSenderUserName() {
        return senderUserName;
    }

    @SerializedName("senderUserName")
    private String senderUserName;
    @SerializedName("title")
    private String title;

    public String getMessage() {
        return message;
    }


}
