package unnamed;

/**
 * A person on the panic map: the needy, or one of the otherUserData entries of getalllocation.
 * The type is the relation to the needy (NM, TN, NR), or the needy's own tag.
 */
public class CloveUser {

    private String userId;
    private String panicCode;
    private String latitude;
    private String longitude;
    private String id;
    private String type;
    private String name;

    public CloveUser(String userId, String panicCode, String latitude, String longitude, String id,
                     String type, String name) {
        this.userId = userId;
        this.panicCode = panicCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
