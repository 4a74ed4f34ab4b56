/*
 * Saves walk days of two watches through WalkRepository and reads them back as LiveData. Watch AA
 * is the connected one and BB the filter watch, which tells the two queries apart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;

import lanvivel.commons.model.fitness.DailyWalkData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The walk days FitnessSyncService uploads: every watch's days when nothing was uploaded yet, else
 * the connected watch's days from the date the last upload reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalkRepositoryTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    @Test
    public void uploadReadsEveryWatchOrTheConnectedOneFromItsResumeDate() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        Prefs.saveWatchFilterMacAddress(app, "BB");
        WalkRepository repository = WalkRepository.getInstance(app);
        repository.saveDailyWalkData(day("AA", "2019-03-04", 4000));
        repository.saveDailyWalkData(day("AA", "2019-03-05", 6000));
        repository.saveDailyWalkData(day("BB", "2019-03-06", 1000));

        // Passing true returns every row, all three, whichever watch they belong to.
        assertEquals(3, valueOf(repository.getDailyWalkData(true)).size());
        // Reads from 2019-03-05 on, for AA only. AA's 2019-03-04 is too early and BB's 2019-03-06
        // belongs to another watch, which leaves AA's 6000 steps.
        List<DailyWalkData> resumed = valueOf(repository.getDailyWalkDataByMac("2019-03-05"));
        assertEquals(1, resumed.size());
        assertEquals(6000, resumed.get(0).getValue());
    }

    /**
     * Builds one day's walk row for a watch and a date, with its step count.
     */
    private static DailyWalkData day(String mac, String date, int steps) {
        DailyWalkData data = new DailyWalkData();
        data.setMacAddress(mac);
        data.setDate(date);
        data.setValue(steps);
        return data;
    }
}
