/*
 * Serializable record of one angel network as the server sends it, whose numeric restriction flag
 * is read back as a boolean.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;


public class AngelNetwork implements Serializable {
    long id;
    long status;
    String name;
    String logoUrl;
    String iconUrl;
    String dateCreated;
    String dateModified;
    @SerializedName("isRestricted")
    long restricted;

    private static final int NOT_RESTRICTED = 0;

    public long getId() {
        return id;
    }

    /**
     * Any value other than 0 counts as restricted, so 1 or 2 both return true.
     */
    public boolean isRestricted() {
        return restricted != NOT_RESTRICTED;
    }
}
