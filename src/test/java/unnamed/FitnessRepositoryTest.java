/*
 * Runs FitnessRepository against Room through the RoomTestSupport rule, in three tests. The first
 * covers walk hours and the connected watch's daily step total, the second sleep hours and
 * per-stage minute totals, and the third per-watch last sync times. Two helpers build the hourly
 * records, each deriving the hour's end from its start. Results are read back through the same
 * repository, so each check covers a write and its read together.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;
import android.content.Context;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The sync threads' calls: a watch's hours go into the tables and the day's totals are read back
 * from them, and the last sync time is kept per watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitnessRepositoryTest {

    /**
     * Database support around each test; its valueOf helper reads the sleep minutes query's result
     * below.
     */
    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void walkHoursMakeTheConnectedWatchsDayTotal() {
        // Totals are counted only for this MAC, so watch BB's 999 steps below stay out of the day.
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        // Watch AA has 120 + 30 = 150 steps. BB's hour shares the date and start but not the MAC.
        FitnessRepository.insertFiveMinuteData(context, Arrays.asList(
                walkHour("AA", "09:00:00", 120, 50, null, 70),
                walkHour("AA", "10:00:00", 30, 30),
                walkHour("BB", "09:00:00", 999, 999)));
        DailyWalkData day = new DailyWalkData();
        day.setDate("2019-03-05");
        // getSyncCount sums the stored hours' steps for the date, which gives 150 here.
        day.setValue(FitnessRepository.getSyncCount(context, day.getDate()));
        day.setMacAddress("AA");
        FitnessRepository.insertDailyWalk(context, day);
        assertEquals(150, day.getValue());

        // The threads look an hour up as "MAC date start" to merge the slots synced before.
        FiveMinuteWData stored = FitnessRepository.getFiveMinuteData(context, "AA 2019-03-05 09:00:00");
        // The null slot is kept in its place between 50 and 70, so stored slot lists keep their
        // positions.
        assertEquals(Arrays.asList(50, null, 70), stored.getCodevalue());

        // An hour synced again replaces the stored one instead of adding to the day.
        FitnessRepository.insertFiveMinuteData(context, Collections.singletonList(walkHour("AA", "10:00:00", 45, 45)));
        // The 10:00 hour goes from 30 to 45 steps, so the total becomes 120 + 45 = 165, not 195.
        assertEquals(165, FitnessRepository.getSyncCount(context, "2019-03-05"));

        // An expired session clears the stored data.
        FitnessRepository.compactDatabase(context);
        assertEquals(0, FitnessRepository.getSyncCount(context, "2019-03-05"));
        assertNull(FitnessRepository.getFiveMinuteData(context, "AA 2019-03-05 09:00:00"));
    }

    @Test
    public void sleepHoursMakeTheDaysTotals() {
        // As the sync threads do: one buffer of minute states, cleared after each hour's record.
        ArrayList<Integer> minutes = new ArrayList<>(Arrays.asList(2, 2, 1));
        SleepMinuteData first = new SleepMinuteData("2019-03-05", "00:00:00", "01:00:00", minutes);
        first.setTag("AA");
        // Clearing the buffer after first was built checks that the record kept its own minutes:
        // the read below still gives 2, 2, 1.
        minutes.clear();
        minutes.add(0);
        FitnessRepository.saveRecords(context, Arrays.asList(first,
                sleepHour("2019-03-05", "01:00:00", 20, 30, 10),
                sleepHour("2019-03-05", "02:00:00", 40, 15, 5),
                sleepHour("2019-03-06", "01:00:00", 1, 1, 1)));
        assertEquals(Arrays.asList(2, 2, 1), valueOf(SleepRepository.getInstance(context).getSleepMinutes("2019-03-05", true)).get(0).getIntervals());
        // Deep is summed over the 2019-03-05 hours: 20 + 40 = 60, with the 2019-03-06 hour
        // excluded; light is 30 + 15 = 45 and awake 10 + 5 = 15.
        assertEquals(60, FitnessRepository.getSleepStageMinutes(context, "2019-03-05", SleepStage.DEEP_SLEEP));
        assertEquals(45, FitnessRepository.getSleepStageMinutes(context, "2019-03-05", SleepStage.LIGHT_SLEEP));
        assertEquals(15, FitnessRepository.getSleepStageMinutes(context, "2019-03-05", SleepStage.AWAKE));
        // Sleep is deep plus light; awake minutes are left out.
        assertEquals(105, FitnessRepository.getSleepStageMinutes(context, "2019-03-05", SleepStage.TOTAL_SLEEP));

        // Saving the 02:00 hour again replaces it, so deep drops to 20 + 10 = 30.
        FitnessRepository.saveRecords(context, Collections.singletonList(sleepHour("2019-03-05", "02:00:00", 10, 15, 5)));
        assertEquals(30, FitnessRepository.getSleepStageMinutes(context, "2019-03-05", SleepStage.DEEP_SLEEP));
    }

    @Test
    public void lastSyncTimesAreKeptPerWatch() {
        // Lower bound for the walk timestamp, taken before any write.
        long before = System.currentTimeMillis();
        FitnessRepository.recordActivity(context, ActivityType.WALK, "AA");
        FitnessRepository.recordActivity(context, ActivityType.SLEEP, "AA");
        WatchLastSync stored = FitnessRepository.getWatchLastSync(context, "AA");
        assertTrue(stored.getWalkLastSyncAt() >= before);
        // Sleep resumes from the start of the current hour.
        assertTrue(stored.getSleepLastSyncAt() <= stored.getWalkLastSyncAt());
        // 3600000 ms is one hour, the most that rounding back to the start of the hour can take
        // off.
        assertTrue(stored.getWalkLastSyncAt() - stored.getSleepLastSyncAt() < 3600000L);
        // A watch with no recorded activity has no stored row, and the lookup gives null rather
        // than an empty record.
        assertNull(FitnessRepository.getWatchLastSync(context, "BB"));
    }

    private static FiveMinuteWData walkHour(String mac, String start, int steps, Integer... slots) {
        // The end is the next whole hour, so "09:00:00" gives "10:00:00"; a start of 23 would give
        // "24:00:00".
        String end = String.format("%02d:00:00", Integer.parseInt(start.substring(0, 2)) + 1);
        // The slots are copied into a new ArrayList, so the record does not hold the varargs array
        // itself.
        FiveMinuteWData data = new FiveMinuteWData("2019-03-05", start, end, new ArrayList<>(Arrays.asList(slots)), steps);
        data.setMacAddress(mac);
        return data;
    }

    private static SleepMinuteData sleepHour(String date, String start, int deep, int light, int awake) {
        String end = String.format("%02d:00:00", Integer.parseInt(start.substring(0, 2)) + 1);
        // Every sleep hour gets the same three-entry minute list; the stage totals come from the
        // setters below, not from this list.
        SleepMinuteData data = new SleepMinuteData(date, start, end, new ArrayList<>(Arrays.asList(2, null, 1)));
        data.setDeepMinutes(deep);
        data.setShallowMinutes(light);
        // The awake minutes go in through setScore, and the expected awake total of 15 relies on
        // that.
        data.setScore(awake);
        data.setTag("AA");
        return data;
    }
}
