package unnamed;

import android.arch.lifecycle.LiveData;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import java.util.List;

/**
 * The walk tables of SS01AppDatabase: fiveminutewalk (one row per hour of a watch, its twelve
 * five-minute step counts) and dailywalkdata (one total per day and watch). Where a query takes a
 * MAC address, null reads every watch and sums their days. Dates are yyyy-MM-dd.
 */
public interface WatchSyncDao {
    void insertFiveMinuteData(List<FiveMinuteWData> fiveMinuteData);

    void insertDailyWalk(DailyWalkData dailyWalkData);

    /**
     * The steps of the watch's stored hours of that day.
     */
    int countSynced(String date, String macAddress);

    /**
     * The hour stored under this id ("MAC date start"), or null.
     */
    FiveMinuteWData findFiveMinute(String id);

    LiveData<List<FiveMinuteWData>> getFiveMinuteData(String date, String macAddress);

    LiveData<List<DailyWalkData>> getDailyWalkData(String macAddress);

    LiveData<List<DailyWalkData>> getDailyWalkDataSince(String date, String macAddress);

    LiveData<List<UnitValue>> getMonthlySteps(String macAddress);

    LiveData<PersonalBest> getBestDay(String macAddress);

    LiveData<Integer> getStepsOn(String date, String macAddress);

    String getFirstWalkDate(String macAddress);
}
