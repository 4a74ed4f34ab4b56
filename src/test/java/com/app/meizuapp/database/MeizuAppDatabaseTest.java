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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.RoomTestSupport;
import unnamed.SleepDataEntity;
import unnamed.StepsDao;
import unnamed.StepsData;
import unnamed.WatchLastSync2;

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
        MeizuAppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        RoomTestSupport.validate(context, MeizuAppDatabase.class, "meizu_database.db");
    }

    @Test
    public void syncedStepsSleepAndLastSyncReadBackPerWatch() {
        MeizuAppDatabase database = MeizuAppDatabase.getInstance(context);
        StepsDao steps = database.stepsDao();
        // Months are zero-based, as Calendar gives them: 2 is March.
        steps.insertAll(new ArrayList<>(Arrays.asList(
                step(1000L, "AA", 5, 10, 5, 40),
                step(2000L, "AA", 5, 10, 10, 25),
                step(3000L, "BB", 6, 9, 0, 100))));
        assertEquals(65, steps.getStepsForDay(2019, 2, 5));
        assertEquals(25, steps.getStepCountAt(2019, 2, 5, 10, 10));
        assertEquals(0, steps.getStepCountAt(2019, 2, 5, 11, 0));
        List<StepsData> watchSteps = valueOf(steps.findByMac("AA"));
        assertEquals(2, watchSteps.size());
        assertEquals(40, watchSteps.get(0).getSteps());

        database.sleepDao().insertAll(new ArrayList<>(Arrays.asList(
                new SleepDataEntity(1000L, "d", "t", 2, 2, 0, 0, "deep", true, 2, 2019, 5, 23, 10, "AA"),
                new SleepDataEntity(1000L, "d", "t", 2, 0, 2, 0, "shallow", true, 2, 2019, 5, 23, 10, "BB"))));
        List<SleepDataEntity> sleep = valueOf(database.sleepDao().findByMac("AA"));
        assertEquals(1, sleep.size());
        assertEquals("deep", sleep.get(0).getSleepType());
        assertEquals(23, sleep.get(0).getHour());

        database.watchLastSyncDao().insert(new WatchLastSync2("AA", 100L));
        database.watchLastSyncDao().insert(new WatchLastSync2("AA", 200L));
        assertEquals(200L, valueOf(database.watchLastSyncDao().getLastSync("AA")).getLastSyncAt());
    }

    private static StepsData step(long time, String mac, int day, int hour, int minute, int count) {
        return new StepsData(time, "device", mac, "band", 2019, 2, day, hour, minute, count, "walk", 0, 1, 10, true);
    }
}
