/*
 * One status entry: the acting user's name and a code that is compared with the PanicStatus
 * labels.
 */
package unnamed;

public class PanicStatusItem {

    private static final String TAG = "tu";

    String userName;
    String statusCode;

    public String getUserName() {
        return userName;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
