/*
 * Pairs a watch MAC address with the time of its last sync; both are set in the constructor and
 * read through getters.
 */
package unnamed;

public class MeizuWatchLastSync {

    String macAddress;

    long lastSyncAt;

    public MeizuWatchLastSync(String macAddress, long lastSyncAt){
        this.macAddress = macAddress;
        this.lastSyncAt = lastSyncAt;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public long getLastSyncAt() {
        return lastSyncAt;
    }
}
