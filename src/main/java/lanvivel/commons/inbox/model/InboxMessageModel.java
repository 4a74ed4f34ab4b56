package lanvivel.commons.inbox.model;

/**
 * One inbox entry, kept by InboxManager as part of a JSON list: the text, its kind, the people
 * it concerns, the app that sent it (its title) and when.
 */
public class InboxMessageModel {

    private String message;
    private CloveInboxMessageTypes type;
    private String sender;
    private String requester;
    private String reference;
    private String title;
    private long timestamp;

    public InboxMessageModel(String message, CloveInboxMessageTypes type, String sender, String requester,
                             String reference, String title, long timestamp) {
        this.message = message;
        this.type = type;
        this.sender = sender;
        this.requester = requester;
        this.reference = reference;
        this.title = title;
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CloveInboxMessageTypes getType() {
        return type;
    }

    public void setType(CloveInboxMessageTypes type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
