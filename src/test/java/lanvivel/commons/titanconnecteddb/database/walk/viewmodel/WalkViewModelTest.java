/*
 * Saves daily and five-minute walk rows for AA (connected) and BB, partly dated today. It checks
 * WalkViewModel's reads for the default filter, "All" and "BB". It also checks that getWalks and
 * getFiveMinuteWalks return the same object when called twice.
 */
package lanvivel.commons.titanconnecteddb.database.walk.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.RoomTestSupport;
import unnamed.UnitValue;

/**
 * The walk days the dashboard pages through: stored as DashboardActivity saves them, read as
 * WalkDashboardFragment and DashboardActivity read them, for the watch of the watch filter (the
 * connected one until another is chosen) or, with "All", every watch summed by day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalkViewModelTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the same yyyy-MM-dd form as the fixed dates, so today's rows sort after 2019-02-27 and
     * match queries keyed on today's date.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void dashboardReadsTheFilteredWatchOrEveryWatchByDay() {
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        WalkViewModel walks = new WalkViewModel(app);
        walks.saveDailyWalk(day("AA", "2019-02-27", 4000));
        walks.saveDailyWalk(day("AA", today, 6000));
        walks.saveDailyWalk(day("BB", today, 1000));
        // Every five-minute row is dated today, so AA has two rows for the day and BB has one.
        walks.saveFiveMinuteWalks(Arrays.asList(hour("AA", "09:00:00"), hour("AA", "10:00:00"), hour("BB", "09:00:00")));

        List<DailyWalkData> days = valueOf(walks.getDailyWalks());
        // AA has two days in ascending date order. Index 1 is today's 6000, and BB's day is
        // excluded.
        assertEquals(2, days.size());
        assertEquals(6000, days.get(1).getValue());
        // getWalkSummary("walk") gives the filtered watch's earliest date.
        assertEquals("2019-02-27", walks.getWalkSummary("walk"));
        // The count is 6000, not 6000 + 4000, so AA's 2019-02-27 day is not added in.
        assertEquals(Integer.valueOf(6000), valueOf(walks.getWalkCount()));
        // The best day is today's 6000, ahead of the 4000 on 2019-02-27.
        PersonalBest best = valueOf(walks.getPersonalBest());
        assertEquals(today, best.getDate());
        assertEquals(6000, best.getValue());
        // There is one entry per month, labelled yyyy-MM. The second entry, today's month, carries
        // AA's 6000 in its precision field.
        List<UnitValue> months = valueOf(walks.getWalks());
        assertEquals("2019-02", months.get(0).getLabel());
        assertEquals(6000, months.get(1).getPrecision());
        // AA's 09:00 and 10:00 rows count, and BB's 09:00 row does not.
        assertEquals(2, valueOf(walks.getFiveMinuteWalks(today)).size());
        // The fragment removes its observers from what a second call returns.
        assertSame(walks.getWalks(), walks.getWalks());
        // The same holds for the five-minute reads when the date argument is the same.
        assertSame(walks.getFiveMinuteWalks(today), walks.getFiveMinuteWalks(today));

        Prefs.saveWatchFilterMacAddress(app, "All");
        // Under "All", today's counts add up: 6000 + 1000 = 7000.
        assertEquals(Integer.valueOf(7000), valueOf(walks.getWalkCount()));
        // Under "All", all three five-minute rows come back, including BB's.
        assertEquals(3, valueOf(walks.getFiveMinuteWalks(today)).size());

        Prefs.saveWatchFilterMacAddress(app, "BB");
        // BB's only day is today, so its earliest date is today.
        assertEquals(today, walks.getWalkSummary("walk"));
        assertEquals(1, valueOf(walks.getDailyWalks()).size());
    }

    private static DailyWalkData day(String mac, String date, int steps) {
        DailyWalkData data = new DailyWalkData();
        data.setMacAddress(mac);
        data.setDate(date);
        data.setValue(steps);
        return data;
    }

    private FiveMinuteWData hour(String mac, String start) {
        // Every row is dated today so that getFiveMinuteWalks(today) finds it. The start time
        // doubles as the end time.
        FiveMinuteWData data = new FiveMinuteWData(today, start, start, new ArrayList<>(Arrays.asList(10, 20)), 30);
        data.setMacAddress(mac);
        return data;
    }
}
