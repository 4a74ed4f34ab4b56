package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;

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
 * The sleep tables as the sync threads fill them (hours, then the day's totals from the hours) and
 * as the dashboard reads them (a night's hours, days, a month's averages, the first day) for one
 * watch or all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepDaoImplTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private SleepDao dao() {
        return SS01AppDatabase.getInstance(RuntimeEnvironment.getApplication()).sleepDao();
    }

    @Test
    public void syncedHoursMakeTheDaysTotals() {
        SleepDao dao = dao();
        dao.insertDetails(Arrays.asList(
                hour("AA", "2019-03-05", "01:00:00", 20, 30, 10),
                hour("AA", "2019-03-05", "02:00:00", 40, 15, 5),
                hour("AA", "2019-03-06", "01:00:00", 1, 1, 1)));
        assertEquals(60, dao.getTotalDeepSleep("2019-03-05"));
        assertEquals(45, dao.getTotalLightSleep("2019-03-05"));
        assertEquals(15, dao.getTotalAwakeTime("2019-03-05"));
        assertEquals(105, dao.getTotalSleepValue("2019-03-05"));
        assertEquals(0, dao.getTotalSleepValue("2019-03-07"));

        // An hour synced again replaces the stored one instead of adding to the day.
        dao.insertDetails(Collections.singletonList(hour("AA", "2019-03-05", "02:00:00", 10, 15, 5)));
        assertEquals(30, dao.getTotalDeepSleep("2019-03-05"));
        List<SleepMinuteData> day = valueOf(dao.getSleepRecordsBetween("2019-03-05", "2019-03-05"));
        assertEquals(2, day.size());
        assertEquals(Arrays.asList(2, null, 1), day.get(0).getIntervals());
        assertEquals("AA", day.get(0).getTag());
    }

    @Test
    public void dashboardReadsANightFromNoonToElevenForTheChosenWatch() {
        SleepDao dao = dao();
        dao.insertDetails(Arrays.asList(
                hour("AA", "2019-03-04", "11:00:00", 1, 0, 0),
                hour("AA", "2019-03-04", "12:00:00", 2, 0, 0),
                hour("AA", "2019-03-04", "23:00:00", 3, 0, 0),
                hour("AA", "2019-03-05", "11:00:00", 4, 0, 0),
                hour("AA", "2019-03-05", "12:00:00", 5, 0, 0),
                hour("BB", "2019-03-04", "23:00:00", 6, 0, 0)));
        List<SleepMinuteData> night = valueOf(dao.getSleepDetails("AA", "2019-03-04 12:00:00", "2019-03-05 11:00:00"));
        assertEquals(3, night.size());
        assertEquals(2, night.get(0).getDeepMinutes());
        assertEquals(4, night.get(2).getDeepMinutes());
        assertEquals(4, valueOf(dao.getSleepDetails(null, "2019-03-04 12:00:00", "2019-03-05 11:00:00")).size());
    }

    @Test
    public void dashboardReadsDaysAndMonthAveragesForTheChosenWatch() {
        SleepDao dao = dao();
        dao.insertDailySleep(day("AA", "2019-02-27", 80, 0, 200));
        dao.insertDailySleep(day("AA", "2019-03-04", 100, 20, 400));
        dao.insertDailySleep(day("AA", "2019-03-05", 60, 40, 300));
        dao.insertDailySleep(day("BB", "2019-03-05", 10, 0, 50));

        List<FitnessSummaryItem> days = valueOf(dao.getSleepRecords("AA"));
        assertEquals(3, days.size());
        assertEquals("2019-02-27", days.get(0).getDate());
        assertEquals(300, days.get(2).getValue());
        assertEquals(350, valueOf(dao.getSleepRecords(null)).get(2).getValue());

        HeartRateRecord march = valueOf(dao.getSleepSummary("2019-03%", "AA"));
        assertEquals("2019-03-04", march.getCode());
        assertEquals(80f, march.getDeepMinutes(), 0f);
        assertEquals(30f, march.getAwakeMinutes(), 0f);
        assertNull(valueOf(dao.getSleepSummary("2019-04%", "AA")));

        assertEquals("2019-02-27", dao.getLastSyncDate("AA"));
        assertEquals("2019-03-05", dao.getLastSyncDate("BB"));
        assertEquals(4, valueOf(dao.getDailySleepData(null)).size());
        assertEquals(3, valueOf(dao.getDailySleepDataBetween("2019-03-01", "2019-03-05")).size());
    }

    private static SleepMinuteData hour(String mac, String date, String start, int deep, int light, int awake) {
        String end = String.format("%02d:00:00", Integer.parseInt(start.substring(0, 2)) + 1);
        SleepMinuteData data = new SleepMinuteData(date, start, end, new ArrayList<>(Arrays.asList(2, null, 1)));
        data.setDeepMinutes(deep);
        data.setShallowMinutes(light);
        data.setScore(awake);
        data.setTag(mac);
        return data;
    }

    private static DailySleepData day(String mac, String date, int deep, int awake, int sleep) {
        DailySleepData data = new DailySleepData();
        data.setMacAddress(mac);
        data.setDate(date);
        data.setDeepSleep(deep);
        data.setAwakeTime(awake);
        data.setSleepValue(sleep);
        return data;
    }
}
