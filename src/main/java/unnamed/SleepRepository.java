package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import java.util.List;

/**
 * The sleep days and hours of SS01AppDatabase, as the dashboard, the sync threads and the server
 * sync read and write them. The dashboard reads the watch chosen in the watch filter (every watch
 * for "All"); the server sync reads every watch. Writes run on the calling thread.
 */
public class SleepRepository {

    private static SleepRepository instance;

    private final Context context;

    private final SleepDao dao;

    public SleepRepository(Context context) {
        this.context = context.getApplicationContext();
        dao = SS01AppDatabase.getInstance(context).sleepDao();
    }

    public static SleepRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SleepRepository(context);
        }
        return instance;
    }

    public void saveSleepMinutes(List<SleepMinuteData> sleepMinutes) {
        dao.insertDetails(sleepMinutes);
    }

    public void saveSleepSummary(DailySleepData dailySleepData) {
        dao.insertDailySleep(dailySleepData);
    }

    /**
     * One sleep total per day.
     */
    public LiveData<List<FitnessSummaryItem>> getSleepRecords() {
        return dao.getSleepRecords(WalkRepository.filterMacAddress(context));
    }

    /**
     * The hours dated on that day.
     */
    public LiveData<List<SleepMinuteData>> getSleepMinutes(String date, boolean allWatches) {
        if (allWatches) {
            return dao.getSleepRecordsBetween(date, date);
        }
        return dao.getSleepDetails(WalkRepository.filterMacAddress(context), date + " 00:00:00", date + " 23:59:59");
    }

    /**
     * The hours that start between two "yyyy-MM-dd HH:mm:ss" times, such as one night's window.
     */
    public LiveData<List<SleepMinuteData>> getSleepsBetween(String fromTime, String toTime) {
        return dao.getSleepDetails(WalkRepository.filterMacAddress(context), fromTime, toTime);
    }

    /**
     * The averages of the month matched by a pattern such as "2019-03%".
     */
    public LiveData<HeartRateRecord> getSleepSummary(String monthPattern) {
        return dao.getSleepSummary(monthPattern, WalkRepository.filterMacAddress(context));
    }

    /**
     * The first day with a sleep total (yyyy-MM-dd), or null.
     */
    public String getSleepStatus() {
        return dao.getLastSyncDate(WalkRepository.filterMacAddress(context));
    }

    public LiveData<List<DailySleepData>> getAllSleepData() {
        return dao.getDailySleepData(null);
    }

    /**
     * The days from that date to today, both included.
     */
    public LiveData<List<DailySleepData>> getSleepDataSince(String date) {
        return dao.getDailySleepDataBetween(date, WalkRepository.today());
    }
}
