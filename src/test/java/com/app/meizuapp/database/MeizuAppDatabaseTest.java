/*
 * Checks meizu_database.db under Robolectric. It opens and passes the schema check of
 * RoomTestSupport, and steps, sleep and last-sync rows written through the app's view models read
 * back, through the view models and DataManager, for the watch saved as connected. The view-model
 * writes are made synchronous first, so each read sees the rows just written.
 */
package com.app.meizuapp.database;

import static org.junit.Assert.assertEquals;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.app.meizuapp.database.sleep.viewmodel.SleepViewModelMeizu;
import com.app.meizuapp.database.steps.viewmodel.StepsViewModelMeizu;
import com.app.meizuapp.database.synctime.viewmodel.WatchLastSyncViewModel;

import unnamed.DataManager;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.RoomTestSupport;
import unnamed.SleepDataEntity;
import unnamed.StepsData;
import unnamed.MeizuWatchLastSync;

/**
 * meizu_database.db: the Meizu watch's steps, sleep and last sync time, as the dashboard's sync
 * stores them and reads them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeizuAppDatabaseTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensCreatesItsTablesAndPassesItsValidation() {
        // Getting the writable database forces the file and its tables to be created before
        // validate inspects them.
        MeizuAppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        RoomTestSupport.validate(context, MeizuAppDatabase.class, "meizu_database.db");
    }

    @Test
    public void syncedStepsSleepAndLastSyncReadBackForTheConnectedWatch() {
        // The view models write through AsyncTasks; here they run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The reads below expect AA's rows only: three of the four step rows and one of the two
        // sleep rows.
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        Application app = RuntimeEnvironment.getApplication();

        // DashboardActivity.saveMeizuSteps stores a sync's minutes, SyncFragment tops the day up.
        // Months are zero-based, as Calendar gives them: 2 is March.
        StepsViewModelMeizu steps = new StepsViewModelMeizu(app);
        steps.insertSteps(new ArrayList<>(Arrays.asList(
                step(1000L, "AA", 5, 10, 5, 40),
                step(2000L, "AA", 5, 10, 10, 25),
                step(3000L, "BB", 6, 9, 0, 100))));
        steps.insertStep(step(4000L, "AA", 5, 11, 0, 10));
        // 75 = 40 + 25 + 10, the three AA rows of March 5; the row of day 6 is not counted.
        assertEquals(75, steps.getStepCount(2019, 2, 5));
        // Only the 10:10 row, with 25 steps, lies at that minute; 12:00 has no row and gives 0.
        assertEquals(25, steps.getStepCountInRange(2019, 2, 5, 10, 10));
        assertEquals(0, steps.getStepCountInRange(2019, 2, 5, 12, 0));
        List<StepsData> watchSteps = valueOf(DataManager.getInstance().getStepsLiveData(context));
        assertEquals(3, watchSteps.size());
        // The first row read back is the 10:05 one, with 40 steps.
        assertEquals(40, watchSteps.get(0).getSteps());

        new SleepViewModelMeizu(app).insertSleepData(new ArrayList<>(Arrays.asList(
                new SleepDataEntity(1000L, "d", "t", 2, 2, 0, 0, "deep", true, 2, 2019, 5, 23, 10, "AA"),
                new SleepDataEntity(1000L, "d", "t", 2, 0, 2, 0, "shallow", true, 2, 2019, 5, 23, 10, "BB"))));
        List<SleepDataEntity> sleep = valueOf(DataManager.getInstance().getSleepDataLiveData(context));
        // Both sleep rows share a time and differ only in watch and type, so one row with the deep
        // type proves the watch filter.
        assertEquals(1, sleep.size());
        assertEquals("deep", sleep.get(0).getSleepType());
        assertEquals(23, sleep.get(0).getHour());

        // The dashboard stores the sync's end time per watch and reads it back for the watch.
        WatchLastSyncViewModel lastSync = new WatchLastSyncViewModel(app);
        lastSync.insertLastSync(new MeizuWatchLastSync("AA", 100L));
        lastSync.insertLastSync(new MeizuWatchLastSync("AA", 200L));
        lastSync.insertLastSync(new MeizuWatchLastSync("BB", 300L));
        lastSync.fetchLastSync("AA");
        // AA was stored twice, and the later 200 is what reads back; BB's 300 is not returned.
        assertEquals(200L, valueOf(lastSync.getLastSync()).getLastSyncAt());
    }

    /**
     * Every step row is dated 2019, month 2, with the other fields fixed, so rows differ only in
     * time, watch, day, hour, minute and count.
     */
    private static StepsData step(long time, String mac, int day, int hour, int minute, int count) {
        return new StepsData(time, "device", mac, "band", 2019, 2, day, hour, minute, count, "walk", 0, 1, 10, true);
    }
}
