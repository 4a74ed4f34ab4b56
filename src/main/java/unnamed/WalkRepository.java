package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;
import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The walk days and hours of SS01AppDatabase, as the dashboard and the server sync read them.
 * The dashboard reads the watch chosen in the watch filter (every watch for "All"); the sync,
 * which passes allWatches, reads every watch. Writes run on the calling thread.
 */
public class WalkRepository {

    private static WalkRepository instance;

    private final Context context;

    private final WatchSyncDao dao;

    /**
     * The dashboard removes and adds its observers on what these return, so a watch's month list
     * and each of its days' hours are handed out as one LiveData each.
     */
    private final Map<String, LiveData<List<UnitValue>>> valueLists = new HashMap<>();

    private final Map<String, LiveData<List<FiveMinuteWData>>> fiveMinuteData = new HashMap<>();

    public WalkRepository(Context context) {
        this.context = context.getApplicationContext();
        dao = SS01AppDatabase.getInstance(context).watchSyncDao();
    }

    public static WalkRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WalkRepository(context);
        }
        return instance;
    }

    /**
     * The MAC of the watch filter, or null (every watch) when "All" is chosen.
     */
    static String filterMacAddress(Context context) {
        String macAddress = Prefs.getWatchFilterMacAddress(context);
        return "All".equalsIgnoreCase(macAddress) ? null : macAddress;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public void saveFiveMinuteData(List<FiveMinuteWData> fiveMinuteData) {
        dao.insertFiveMinuteData(fiveMinuteData);
    }

    public void saveDailyWalkData(DailyWalkData dailyWalkData) {
        dao.insertDailyWalk(dailyWalkData);
    }

    public LiveData<List<FiveMinuteWData>> getFiveMinuteData(String date, boolean allWatches) {
        String macAddress = allWatches ? null : filterMacAddress(context);
        String key = date + " " + macAddress;
        if (!fiveMinuteData.containsKey(key)) {
            fiveMinuteData.put(key, dao.getFiveMinuteData(date, macAddress));
        }
        return fiveMinuteData.get(key);
    }

    public LiveData<List<DailyWalkData>> getDailyWalkData(boolean allWatches) {
        return dao.getDailyWalkData(allWatches ? null : filterMacAddress(context));
    }

    /**
     * The connected watch's days from that date on, for the upload that resumes there.
     */
    public LiveData<List<DailyWalkData>> getDailyWalkDataByMac(String sinceDate) {
        String connectedMac = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        return dao.getDailyWalkDataSince(sinceDate, connectedMac);
    }

    public LiveData<List<UnitValue>> getValueList() {
        String macAddress = filterMacAddress(context);
        if (!valueLists.containsKey(macAddress)) {
            valueLists.put(macAddress, dao.getMonthlySteps(macAddress));
        }
        return valueLists.get(macAddress);
    }

    public LiveData<PersonalBest> getPersonalBest() {
        return dao.getBestDay(filterMacAddress(context));
    }

    /**
     * Today's steps.
     */
    public LiveData<Integer> getDailyTotal() {
        return dao.getStepsOn(today(), filterMacAddress(context));
    }

    /**
     * The first day with a walk total (yyyy-MM-dd), or null: the dashboard counts its walk pages
     * from that day to today.
     */
    public String getMacAddress() {
        return dao.getFirstWalkDate(filterMacAddress(context));
    }
}
