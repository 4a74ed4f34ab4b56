package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Looper;

import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FitnessDataModel;
import lanvivel.commons.titanconnecteddb.database.walk.viewmodel.WalkViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 12: the dashboard's walk days of an MM02 watch, read from Room by WalkDashboardFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkDashboardFragmentTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void walkDaysCarryTheirSpeedAndMissingDaysArePadded() throws Exception {
        // The view-model factory is one per process and keeps the application it was first given;
        // each test has its own application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Prefs.setBtPairingDone(app, true);
        AppPreferences.getInstance(app).setSelectedDeviceModel(DeviceModel.MM02);
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "AA");
        Prefs.saveUserHeight(app, "170");
        WatchManager.getInstance(app);
        WalkViewModel walks = new WalkViewModel(app);
        walks.saveDailyWalk(day(daysAgo(3), 10000));
        walks.saveDailyWalk(day(daysAgo(1), 0));

        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        DashboardActivity activity = screen.get();
        List<FitnessDataModel> days = ViewModelProviders.of(activity).get(DashboardViewModel.class).getFitnessData();
        // A past day spreads its steps over the whole day: 10000 steps at 170 cm walk 7.02 km at
        // 111 steps a minute, 3.79.
        assertEquals("3.79", days.get(0).getPace());
        assertEquals("0.0", days.get(2).getPace());
        // The day between, which has no walk row, is a placeholder with no figures.
        assertEquals(daysAgo(2), days.get(1).getDate());
        assertNull(days.get(1).getPace());
        screen.pause().stop().destroy();
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    private static DailyWalkData day(String date, int steps) {
        DailyWalkData data = new DailyWalkData();
        data.setMacAddress("AA");
        data.setDate(date);
        data.setValue(steps);
        return data;
    }
}
