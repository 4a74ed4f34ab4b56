/*
 * Holds a user id, panic code and coordinates as strings, with a toString listing them.
 */
package lanvivel.commons.model.server;

public class UpdateLocationApiRequest {
    private String userID;
    private String panicCode;
    private String latitude;
    private String longitude;

    @Override
    public String toString() {
        // Each value sits between single quotes, so a null field prints as 'null'.
        return "UpdateLocationApiRequest{" +
                "userID='" + userID + '\'' +
                ", panicCode='" + panicCode + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
