package lanvivel.commons.model.server;

import java.io.Serializable;

/**
 * One network the user has joined, in the user record's organizationAccepted list.
 */
public class AngelNetworkAcceptedModel implements Serializable {

    private AngelNetwork network;

    public AngelNetwork getNetwork() {
        return network;
    }
}
