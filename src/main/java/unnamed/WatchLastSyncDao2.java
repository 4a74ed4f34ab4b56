package unnamed;

import android.arch.lifecycle.LiveData;

/**
 * Stores and observes the last sync time for each watch mac address.
 */
public interface WatchLastSyncDao2 {
    void insert(WatchLastSync2 watchLastSync);

    LiveData<WatchLastSync2> getLastSync(String macAddress);
}
