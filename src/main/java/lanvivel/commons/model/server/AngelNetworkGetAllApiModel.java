package lanvivel.commons.model.server;

import java.util.List;

/**
 * Payload of getallorganization: every network and the networks' locations.
 */
public class AngelNetworkGetAllApiModel {

    private List<AngelNetwork> networks;
    private List<AngelNetworkLocation> locations;

    public List<AngelNetwork> getNetworks() {
        return networks;
    }

    public List<AngelNetworkLocation> getLocations() {
        return locations;
    }
}
