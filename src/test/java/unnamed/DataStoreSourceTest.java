package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;

import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;
import net.veltalio.lib.util.MDataStoreProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A Meizu sync: the records the watch library stores through MDataStoreProxy (wired to
 * DataStoreSource as MeizuApplication does) reach the dashboard once, and are gone after it
 * clears them, so the next sync does not save them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreSourceTest {

    @Test
    public void syncedRecordsAreHandedOverUntilCleared() {
        MDataStoreProxy.getInstance().setDataSource(new DataStoreSource(RuntimeEnvironment.getApplication()));
        StepInfo steps = new StepInfo("id", "AA:BB", Calendar.getInstance(), 120, "walk");
        SleepInfo sleep = new SleepInfo("id", "watch");

        MDataStoreProxy.getInstance().insertStepInfo(steps);
        MDataStoreProxy.getInstance().insertSleepInfo(sleep);

        assertEquals(steps, DataStoreSource.getStepInfos().get(0));
        assertEquals(sleep, DataStoreSource.getSleepInfos().get(0));
        DataStoreSource.clearData();
        assertTrue(DataStoreSource.getStepInfos().isEmpty());
        assertTrue(DataStoreSource.getSleepInfos().isEmpty());
    }
}
