package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A panic alert of a user in need: where he is, who he is and the panic's code. It comes as a
 * panic SMS or a push message, is posted on the bus, passed between the panic screens under
 * "panic-message-key" and kept in PanicMessageRepository as JSON.
 */
public class SharedLocation implements Serializable {

    private String latitude;
    private String longitude;
    private String panicCode;
    private String userId;
    private String name;
    private boolean mockMode;
    private long timestamp;
    private String photoUrl;
    private String notificationData;
    private boolean alreadyNotified;
    private boolean resolved;
    private boolean secondLevel;

    public SharedLocation(String latitude, String longitude, String panicCode, String userId, String name,
                          boolean mockMode, long timestamp, String photoUrl) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.panicCode = panicCode;
        this.userId = userId;
        this.name = name;
        this.mockMode = mockMode;
        this.timestamp = timestamp;
        this.photoUrl = photoUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPanicCode() {
        return panicCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /** A drill: no police call, and the screens show the session indicator. */
    public boolean isMockMode() {
        return mockMode;
    }

    /** The time the alert was received, as "hh:mm a" in the default locale and zone. */
    public String getDisplayTime() {
        return new SimpleDateFormat("hh:mm a").format(new Date(timestamp));
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public boolean isAlreadyNotified() {
        return alreadyNotified;
    }

    public boolean isResolved() {
        return resolved;
    }

    public boolean isSecondLevel() {
        return secondLevel;
    }
}
