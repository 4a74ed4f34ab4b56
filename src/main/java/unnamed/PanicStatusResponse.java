/*
 * Holds a panic status reply, made up of a NearbyDataModel status and a list of PanicContact
 * alerts.
 */
package unnamed;

import java.util.ArrayList;

public class PanicStatusResponse {

    NearbyDataModel status;
    ArrayList<PanicContact> alerts;

    public NearbyDataModel getStatus() {
        return status;
    }

    public ArrayList<PanicContact> getAlerts() {
        return alerts;
    }
}
