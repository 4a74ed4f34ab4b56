/*
 * Writes or replaces a watch's last-sync row, and finds it by address.
 */
package unnamed;

public interface WatchLastSyncDao {
    void upsert(WatchLastSync watchLastSync);

    WatchLastSync findByMacAddress(String macAddress);
}
