/*
 * Declares storage calls for sleep data: inserts for daily totals and per-minute details, and
 * LiveData queries filtered by mac address or by a start and end string. It also declares direct
 * lookups for the last sync date and summed totals per mac address.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface SleepDao {
    void insertDailySleep(DailySleepData dailySleepData);

    void insertDetails(List<SleepMinuteData> sleepMinuteData);

    void insertAllDailySleep(List<DailySleepData> dailySleepData);

    LiveData<List<FitnessSummaryItem>> getSleepRecords(String macAddress);

    LiveData<List<SleepMinuteData>> getSleepRecordsBetween(String startDate, String endDate);

    LiveData<List<SleepMinuteData>> getSleepDetails(String macAddress, String startDate, String endDate);

    LiveData<HeartRateRecord> getSleepSummary(String startTime, String endTime);

    String getLastSyncDate(String macAddress);

    LiveData<List<DailySleepData>> getDailySleepData(String macAddress);

    LiveData<List<DailySleepData>> getDailySleepDataBetween(String startDate, String endDate);

    /**
     * The int and String methods return their value directly, unlike the LiveData queries, so the
     * caller waits on its own thread for the result.
     */
    int getTotalDeepSleep(String macAddress);

    int getTotalLightSleep(String macAddress);

    int getTotalAwakeTime(String macAddress);

    int getTotalSleepValue(String macAddress);
}
