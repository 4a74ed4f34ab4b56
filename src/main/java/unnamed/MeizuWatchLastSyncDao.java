/*
 * Data access for a Meizu watch's last sync: insert stores a record, and getLastSync returns it
 * for a MAC address as observable LiveData.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

public interface MeizuWatchLastSyncDao {
    void insert(MeizuWatchLastSync watchLastSync);

    LiveData<MeizuWatchLastSync> getLastSync(String macAddress);
}
