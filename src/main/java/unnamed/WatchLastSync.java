/*
 * Per-watch record of the latest walk and sleep sync times, keyed by device address and mapped to
 * rows of the watch_last_sync table.
 */
package unnamed;

public class WatchLastSync {

    String macAddress;

    /**
     * Epoch milliseconds; 0 until something sets it.
     */
    long walkLastSyncAt;

    long sleepLastSyncAt;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public long getWalkLastSyncAt() {
        return walkLastSyncAt;
    }

    public void setWalkLastSyncAt(long walkLastSyncAt) {
        this.walkLastSyncAt = walkLastSyncAt;
    }

    public long getSleepLastSyncAt() {
        return sleepLastSyncAt;
    }

    public void setSleepLastSyncAt(long sleepLastSyncAt) {
        this.sleepLastSyncAt = sleepLastSyncAt;
    }
}
