/*
 * Holds a sender's id and name, a type, a timestamp and a message, all as strings; timeStamp has
 * no getter, so only same-package code or reflection reads it.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessCMCheerCloverMessage {

    String senderUserId;
    String senderUserName;
    String type;
    String timeStamp;
    String message;


    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
