/*
 * Holds one fitness notification's id, sender, type, text and date as a plain bean with getters,
 * setters and a toString.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessNotificationData {
    private int notificationId;
    private String senderUserId;
    private String senderUserName;
    private String type;
    /**
     * Fields mMessage and mDate are exposed as message and date through their accessors, so
     * mapping by property name sees message and date, while mapping by field sees mMessage and
     * mDate.
     */
    private String mMessage;
    private String mDate;

    /**
     * Leaves every string null and notificationId at 0 until the setters run.
     */
    public FitnessNotificationData() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    @Override
    public String toString() {
        // Prints the raw field names mMessage and mDate, not the accessor names.
        return "FitnessNotificationData{" +
                "notificationId=" + notificationId +
                ", senderUserId='" + senderUserId + '\'' +
                ", senderUserName='" + senderUserName + '\'' +
                ", type='" + type + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mDate='" + mDate + '\'' +
                '}';
    }
}
