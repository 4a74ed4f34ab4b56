/*
 * Immutable result of an unpair attempt, holding one boolean outcome.
 */
package lanvivel.commons.model.entities;

public class WatchUnpair {
    boolean status;
    public WatchUnpair(boolean status){
        this.status=status;
    }

    public boolean getStatus() {
        return status;
    }
}
