package lanvivel.commons.model.server;

import java.io.Serializable;

/**
 * A place of a network, kept in Prefs as part of a JSON list.
 */
public class AngelNetworkLocation implements Serializable {

    long networkId;
    String name;
    double latitude;
    double longitude;
}
