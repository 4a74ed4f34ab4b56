/*
 * Wraps one SyncResult, set at construction and returned unchanged by getData.
 */
package unnamed;

public class DataHolder {

    private SyncResult data;

    public DataHolder(SyncResult data) {
        this.data = data;
    }

    public SyncResult getData() {
        return this.data;
    }
}
