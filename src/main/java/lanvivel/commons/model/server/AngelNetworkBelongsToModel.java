package lanvivel.commons.model.server;

import java.io.Serializable;

/**
 * One network the user belongs to, in the user record's organizationBelongsTo list; matched to
 * the stored networks by id.
 */
public class AngelNetworkBelongsToModel implements Serializable {

    private long id;

    public long getId() {
        return id;
    }
}
