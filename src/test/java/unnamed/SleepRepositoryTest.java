/*
 * Stores sleep days of two watches and one day's hours through SleepRepository, then reads them
 * back as LiveData. RoomTestSupport runs Room's background work to completion and clears the
 * repository singleton between tests, so each write is visible to the next read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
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

/**
 * The sleep days and hours FitnessSyncService uploads: every watch's days, or those from the date
 * the last upload reached to today, and each day's hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepRepositoryTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    @Test
    public void uploadReadsEveryWatchsDaysAndEachDaysHours() {
        Application app = RuntimeEnvironment.getApplication();
        // BB is the filter watch, yet the since-date query below is expected to return the days of
        // both watches.
        Prefs.saveWatchFilterMacAddress(app, "BB");
        SleepRepository repository = SleepRepository.getInstance(app);
        repository.saveSleepSummary(day("AA", "2019-03-04"));
        repository.saveSleepSummary(day("AA", "2019-03-05"));
        repository.saveSleepSummary(day("BB", "2019-03-05"));
        // An hours row of 2019-03-05, from 01:00:00 to 02:00:00, with intervals 1 and 2, tagged
        // with watch AA.
        SleepMinuteData hour = new SleepMinuteData("2019-03-05", "01:00:00", "02:00:00", new ArrayList<>(Arrays.asList(1, 2)));
        hour.setTag("AA");
        repository.saveSleepMinutes(Arrays.asList(hour));

        assertEquals(3, valueOf(repository.getAllSleepData()).size());
        // Of the three stored days, 2019-03-04 falls before the date. That leaves AA's and BB's
        // 2019-03-05, with the first one dated 2019-03-05.
        List<DailySleepData> resumed = valueOf(repository.getSleepDataSince("2019-03-05"));
        assertEquals(2, resumed.size());
        assertEquals("2019-03-05", resumed.get(0).getDate());
        // The one hours row of that date must come back with its intervals unchanged.
        List<SleepMinuteData> hours = valueOf(repository.getSleepMinutes("2019-03-05", true));
        assertEquals(1, hours.size());
        assertEquals(Arrays.asList(1, 2), hours.get(0).getIntervals());
    }

    private static DailySleepData day(String mac, String date) {
        DailySleepData data = new DailySleepData();
        data.setMacAddress(mac);
        data.setDate(date);
        // Every test day carries the same sleep value of 300; only the watch and the date differ.
        data.setSleepValue(300);
        return data;
    }
}
