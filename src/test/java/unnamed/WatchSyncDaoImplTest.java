package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;
import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The walk tables as the sync threads fill them (hours, then the day's total from the hours) and
 * as the dashboard reads them (days, months, best day, today, first day) for one watch or all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchSyncDaoImplTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private WatchSyncDao dao() {
        return SS01AppDatabase.getInstance(RuntimeEnvironment.getApplication()).watchSyncDao();
    }

    @Test
    public void syncedHoursMakeTheWatchsDayTotalAndAreFoundByTheirKey() {
        WatchSyncDao dao = dao();
        dao.insertFiveMinuteData(Arrays.asList(
                hour("AA", "10:00:00", 30, 30),
                hour("AA", "09:00:00", 120, 50, null, 70),
                hour("BB", "09:00:00", 999, 999)));
        assertEquals(150, dao.countSynced("2019-03-05", "AA"));
        assertEquals(0, dao.countSynced("2019-03-06", "AA"));

        FiveMinuteWData found = dao.findFiveMinute("AA 2019-03-05 09:00:00");
        assertEquals(Arrays.asList(50, null, 70), found.getCodevalue());
        assertEquals("10:00:00", found.getEndTime());
        List<FiveMinuteWData> day = valueOf(dao.getFiveMinuteData("2019-03-05", "AA"));
        assertEquals(2, day.size());
        assertEquals("09:00:00", day.get(0).getStartTime());

        // An hour synced again replaces the stored one instead of adding to the day.
        dao.insertFiveMinuteData(Collections.singletonList(hour("AA", "10:00:00", 45, 45)));
        assertEquals(165, dao.countSynced("2019-03-05", "AA"));
    }

    @Test
    public void dashboardReadsTheChosenWatchOrAllWatchesByDay() {
        WatchSyncDao dao = dao();
        dao.insertDailyWalk(day("AA", "2019-02-27", 4000));
        dao.insertDailyWalk(day("AA", "2019-03-05", 6000));
        dao.insertDailyWalk(day("BB", "2019-03-05", 1000));
        dao.insertDailyWalk(day("AA", "2019-03-05", 7000));

        List<DailyWalkData> watch = valueOf(dao.getDailyWalkData("AA"));
        assertEquals(2, watch.size());
        assertEquals("2019-02-27", watch.get(0).getDate());
        assertEquals(7000, watch.get(1).getValue());
        List<DailyWalkData> all = valueOf(dao.getDailyWalkData(null));
        assertEquals(2, all.size());
        assertEquals(8000, all.get(1).getValue());
        assertEquals(1, valueOf(dao.getDailyWalkDataSince("2019-03-05", "AA")).size());

        List<UnitValue> months = valueOf(dao.getMonthlySteps(null));
        assertEquals("2019-02", months.get(0).getLabel());
        assertEquals(8000, months.get(1).getPrecision());
        PersonalBest best = valueOf(dao.getBestDay("AA"));
        assertEquals("2019-03-05", best.getDate());
        assertEquals(7000, best.getValue());
        assertEquals(Integer.valueOf(8000), valueOf(dao.getStepsOn("2019-03-05", null)));
        assertNull(valueOf(dao.getStepsOn("2019-03-06", "AA")));
        assertEquals("2019-02-27", dao.getFirstWalkDate("AA"));
        assertEquals("2019-03-05", dao.getFirstWalkDate("BB"));
    }

    private static FiveMinuteWData hour(String mac, String start, int steps, Integer... slots) {
        String end = String.format("%02d:00:00", Integer.parseInt(start.substring(0, 2)) + 1);
        FiveMinuteWData data = new FiveMinuteWData("2019-03-05", start, end, new ArrayList<>(Arrays.asList(slots)), steps);
        data.setMacAddress(mac);
        return data;
    }

    private static DailyWalkData day(String mac, String date, int steps) {
        DailyWalkData data = new DailyWalkData();
        data.setMacAddress(mac);
        data.setDate(date);
        data.setValue(steps);
        return data;
    }
}
