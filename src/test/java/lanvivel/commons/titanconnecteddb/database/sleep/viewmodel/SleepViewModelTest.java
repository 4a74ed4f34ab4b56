/*
 * Saves hourly and daily sleep rows for two watches, AA (the connected one) and BB. It then reads
 * them through SleepViewModel with the watch filter unset, set to "All" and set to "BB". Hourly
 * rows carry their watch in the tag field and daily rows in macAddress.
 */
package lanvivel.commons.titanconnecteddb.database.sleep.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DailySleepData;
import unnamed.FitnessSummaryItem;
import unnamed.HeartRateRecord;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.RoomTestSupport;
import unnamed.SleepMinuteData;

/**
 * The sleep days the dashboard pages through: stored as DashboardActivity saves them, read as
 * WalkDashboardFragment reads them (a night from noon of the day before to 11:00, the days, a
 * month's averages, the first day), for the watch of the watch filter or, with "All", every watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepViewModelTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dashboardReadsANightAndTheDaysOfTheFilteredWatch() {
        // With no watch filter saved yet, the reads below return only AA's rows, which is the
        // connected MAC.
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        SleepViewModel sleep = new SleepViewModel(app);
        sleep.saveSleeps(Arrays.asList(
                hour("AA", "2019-03-04", "11:00:00", 1),
                hour("AA", "2019-03-04", "12:00:00", 2),
                hour("AA", "2019-03-04", "23:00:00", 3),
                hour("AA", "2019-03-05", "11:00:00", 4),
                hour("AA", "2019-03-05", "12:00:00", 5),
                hour("BB", "2019-03-04", "23:00:00", 6)));
        sleep.saveSleep(day("AA", "2019-02-27", 80, 0, 200));
        sleep.saveSleep(day("AA", "2019-03-04", 100, 20, 400));
        sleep.saveSleep(day("AA", "2019-03-05", 60, 40, 300));
        sleep.saveSleep(day("BB", "2019-03-05", 10, 0, 50));

        // The range includes both ends. AA's rows at 03-04 12:00, 03-04 23:00 and 03-05 11:00 give
        // 3. AA's 03-04 11:00 and 03-05 12:00 fall outside, and BB's row is filtered out. Deep
        // minutes 2 first and 4 last show the rows come in time order.
        List<SleepMinuteData> night = valueOf(sleep.getSleepsBetween("2019-03-04 12:00:00", "2019-03-05 11:00:00"));
        assertEquals(3, night.size());
        assertEquals(2, night.get(0).getDeepMinutes());
        assertEquals(4, night.get(2).getDeepMinutes());
        // All three of AA's rows dated 2019-03-04 count, at 11:00, 12:00 and 23:00, whatever their
        // hour.
        assertEquals(3, valueOf(sleep.getSleepsForDate("2019-03-04")).size());
        List<FitnessSummaryItem> days = valueOf(sleep.getSleepRecords());
        // AA has three days in date order, and the last one, 2019-03-05, has a sleep value of 300.
        assertEquals(3, days.size());
        assertEquals(300, days.get(2).getValue());
        // The LIKE pattern "2019-03%" matches AA's 03-04 and 03-05 days. Deep minutes average
        // (100+60)/2 = 80, awake minutes average (20+40)/2 = 30, and the code is the first
        // matching date.
        HeartRateRecord march = valueOf(sleep.getSleepSummary("2019-03%"));
        assertEquals("2019-03-04", march.getCode());
        assertEquals(80f, march.getDeepMinutes(), 0f);
        assertEquals(30f, march.getAwakeMinutes(), 0f);
        // With no matching day, the summary is null, not a zeroed record.
        assertNull(valueOf(sleep.getSleepSummary("2019-04%")));
        // getSleepStatus("sleep") gives the filtered watch's first stored day, here AA's
        // 2019-02-27.
        assertEquals("2019-02-27", sleep.getSleepStatus("sleep"));

        Prefs.saveWatchFilterMacAddress(app, "All");
        // Under "All", BB's 03-04 23:00 row joins AA's three rows in the night.
        assertEquals(4, valueOf(sleep.getSleepsBetween("2019-03-04 12:00:00", "2019-03-05 11:00:00")).size());
        // Days are summed by date across watches. The third day, 2019-03-05, becomes 300 + 50 =
        // 350.
        assertEquals(350, valueOf(sleep.getSleepRecords()).get(2).getValue());

        Prefs.saveWatchFilterMacAddress(app, "BB");
        // BB's only, and so first, day is 2019-03-05.
        assertEquals("2019-03-05", sleep.getSleepStatus("sleep"));
    }

    private static SleepMinuteData hour(String mac, String date, String start, int deep) {
        // The start time doubles as the end time. The assertions read only deep minutes from these
        // rows.
        SleepMinuteData data = new SleepMinuteData(date, start, start, new ArrayList<>(Arrays.asList(2, null, 1)));
        data.setDeepMinutes(deep);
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
