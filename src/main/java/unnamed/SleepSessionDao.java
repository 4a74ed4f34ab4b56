/*
 * Storage operations for sleep sessions held as DeviceInfo records: insert, update, lookup by
 * address or latest, live lists, bulk flag resets and delete-all.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface SleepSessionDao {
    void insertSleepSession(DeviceInfo sleepSession);

    void updateSleepSession(DeviceInfo sleepSession);

    DeviceInfo getSleepSession(String macAddress);

    LiveData<List<DeviceInfo>> getAllSleepSessionsLive();

    LiveData<List<DeviceInfo>> getPendingSleepSessionsLive();

    void setPendingFlags(boolean pending);

    void setUploadedFlags(boolean uploaded);

    DeviceInfo getLatestSleepSession();

    void deleteAllSleepSessions();

}
