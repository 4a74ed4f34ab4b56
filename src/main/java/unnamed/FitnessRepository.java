/*
 * Static entry points that move fitness and sleep records from synced watches into storage and
 * read them back. Each method uses its Context to reach the shared SS01AppDatabase or
 * SleepRepository, and nothing is kept in this class. Sleep minutes and summaries go to
 * SleepRepository. Five-minute walk data, daily walk totals and sync counts go to watchSyncDao.
 * Per-watch last-sync times go to deviceInfoDao, sleep sessions held as DeviceInfo go to walkDao,
 * and stage totals come from sleepDao. Most methods make a single DAO call, while recordActivity
 * reads a last-sync row, edits it and writes it back.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FitnessRepository {


    public static void saveRecords(Context context, List<SleepMinuteData> records) {
        SleepRepository.getInstance(context).saveSleepMinutes(records);
    }

    public static void insertFiveMinuteData(Context context, List<FiveMinuteWData> records) {
        SS01AppDatabase.getInstance(context).watchSyncDao().insertFiveMinuteData(records);
    }

    public static void insertDailyWalk(Context context, DailyWalkData record) {
        SS01AppDatabase.getInstance(context).watchSyncDao().insertDailyWalk(record);
    }

    public static void saveRecord(Context context, DailySleepData record) {
        SleepRepository.getInstance(context).saveSleepSummary(record);
    }

    /**
     * Both the caller's address and the address saved in preferences are passed to countSynced;
     * the saved one is an empty string when none is stored. How the two are compared is decided by
     * countSynced.
     */
    public static int getSyncCount(Context context, String macAddress) {
        String strMac = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        return SS01AppDatabase.getInstance(context).watchSyncDao().countSynced(macAddress, strMac);
    }

    public static void recordActivity(Context context, ActivityType activityType, String macAddress) {
        // Reading the existing row first keeps the timestamp of the other activity. A newly built
        // row leaves that timestamp at 0.
        WatchLastSync lastSync = getWatchLastSync(context, macAddress);
        if (lastSync == null) {
             lastSync = new WatchLastSync();

        }
        lastSync.setMacAddress(macAddress);
        if (activityType == ActivityType.SLEEP) {

            // Sleep sync time is rounded down to the start of the current hour
            Calendar calendar = Calendar.getInstance();
            int minute = (calendar.get(Calendar.MINUTE));
            int sub = minute * 60 * 1000 + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND);
            // Example: at 10:37:15.250, sub is 37*60000 + 15*1000 + 250 = 2,235,250 ms, so
            // 10:00:00.000 is stored.
            lastSync.setSleepLastSyncAt(calendar.getTimeInMillis()-sub);
        } else if (activityType == ActivityType.WALK) {

            long startTimeStamp = System.currentTimeMillis();
            Date time = new Date(startTimeStamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            int minutes = calendar.get(Calendar.MINUTE);
            int remainingMinutes = (minutes) % 5;
            // Walk sync time is the current instant, with no rounding.
            lastSync.setWalkLastSyncAt(System.currentTimeMillis());
        }
        // The row is written back whether it was read or newly built. A null activityType runs
        // neither branch, so only the address is set.
        SS01AppDatabase.getInstance(context).deviceInfoDao().upsert(lastSync);
    }

    public static void saveWatchLastSync(Context context, WatchLastSync lastSync) {
        SS01AppDatabase.getInstance(context).deviceInfoDao().upsert(lastSync);
    }

    /**
     * Returns whatever findByMacAddress yields; recordActivity treats null as meaning no row
     * exists yet.
     */
    public static WatchLastSync getWatchLastSync(Context context, String macAddress) {
        return SS01AppDatabase.getInstance(context).deviceInfoDao().findByMacAddress(macAddress);
    }

    /**
     * When the database is open, this removes the rows of every table. Any exception is printed
     * and swallowed, so callers never see a failure.
     */
    public static void compactDatabase(Context context) {
        try {
            if (SS01AppDatabase.getInstance(context).isOpen()) {
                SS01AppDatabase.getInstance(context).clearAllTables();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sleepDao total for the given stage. Every SleepStage value has a branch, so -1
     * comes back only for a null stage.
     */
    public static int getSleepStageMinutes(Context context, String macAddres, SleepStage sleepStage) {
        if (sleepStage == SleepStage.TOTAL_SLEEP) {
            return SS01AppDatabase.getInstance(context).sleepDao().getTotalSleepValue(macAddres);
        } else if (sleepStage == SleepStage.DEEP_SLEEP) {
            return SS01AppDatabase.getInstance(context).sleepDao().getTotalDeepSleep(macAddres);
        } else if (sleepStage == SleepStage.LIGHT_SLEEP) {
            return SS01AppDatabase.getInstance(context).sleepDao().getTotalLightSleep(macAddres);
        } else if (sleepStage == SleepStage.AWAKE) {
            return SS01AppDatabase.getInstance(context).sleepDao().getTotalAwakeTime(macAddres);
        }

        return -1;
    }

    public static FiveMinuteWData getFiveMinuteData(Context context, String macAddress) {
        return SS01AppDatabase.getInstance(context).watchSyncDao().findFiveMinute(macAddress);
    }

    /**
     * Sleep sessions are stored as DeviceInfo objects through walkDao.
     */
    public static void saveSleepSession(Context context, DeviceInfo info) {
        SS01AppDatabase.getInstance(context).walkDao().insertSleepSession(info);
    }

    /**
     * These return LiveData, so the session lists reach observers instead of being returned at
     * once.
     */
    public static LiveData<List<DeviceInfo>> getAllSleepSessions(Context context) {
        return SS01AppDatabase.getInstance(context).walkDao().getAllSleepSessionsLive();
    }

    public static LiveData<List<DeviceInfo>> getPendingSleepSessions(Context context) {
        return SS01AppDatabase.getInstance(context).walkDao().getPendingSleepSessionsLive();
    }

    /**
     * Passes false to the walkDao flag setter; walkDao decides which sessions the change covers.
     */
    public static void resetPendingFlags(Context context) {
        SS01AppDatabase.getInstance(context).walkDao().setPendingFlags(false);
    }

    public static void resetUploadedFlags(Context context) {
        SS01AppDatabase.getInstance(context).walkDao().setUploadedFlags(false);
    }

    public static DeviceInfo getLatestSleepSession(Context context) {
        return SS01AppDatabase.getInstance(context).walkDao().getLatestSleepSession();
    }

    public static void updateSleepSession(Context context, DeviceInfo info) {
        SS01AppDatabase.getInstance(context).walkDao().updateSleepSession(info);
    }

    public static DeviceInfo getSleepSession(Context context, String macAddress) {
        return SS01AppDatabase.getInstance(context).walkDao().getSleepSession(macAddress);
    }

    public static void deleteAllSleepSessions(Context context) {
        SS01AppDatabase.getInstance(context).walkDao().deleteAllSleepSessions();
    }

}
