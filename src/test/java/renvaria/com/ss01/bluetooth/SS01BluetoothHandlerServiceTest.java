package renvaria.com.ss01.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lanvivel.commons.model.DeviceInfoReadComplete;
import lanvivel.commons.model.entities.BatteryLevel;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.WalkResponse;
import lanvivel.commons.model.entities.WatchUnpair;
import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.ActivityType;
import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.DeviceModel;
import unnamed.CalendarNotification;
import unnamed.CalibrationAction;
import unnamed.CalibrationCommand;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.DataHolder;
import unnamed.NamedValue;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferenceUtils;
import unnamed.RoomTestSupport;
import unnamed.SleepMinuteData;
import unnamed.SyncManager;
import unnamed.SyncResult;
import unnamed.FirmwareVersion;
import unnamed.ToggleState;
import unnamed.WalkSyncListener;
import unnamed.WatchDataHelper;
import unnamed.WatchManager;

/**
 * The SS01 watch service against the watch stand-in, driven as the screens and WatchManager drive
 * it: connection and device info for the dashboard, walk and sleep sync into the tables the
 * dashboard reads, notifications, charging check and unpairing (calibration, the secondary time
 * zone and the idle alert run from the app's start in DashboardDrawerSs01Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SS01BluetoothHandlerServiceTest {

    private static final String ADDRESS = "C4:7C:8D:6A:01:85";

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    /**
     * Filled in post order; posted(type).get(0) is the first event of that type.
     */
    private final List<Object> events = new ArrayList<>();
    private Context context;
    private Ss01WatchStandIn watch;
    private ServiceController<SS01BluetoothHandlerService> controller;
    private SS01BluetoothHandlerService service;

    /**
     * Subscribing to Object receives every event type, since greenrobot EventBus matches
     * supertypes by default.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on before the service below starts, so it finds the adapter
        // enabled when it connects.
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        watch = new Ss01WatchStandIn(context, ADDRESS);
        PreferenceStore.getInstance(context).setBleMacAddress(ADDRESS);
        AppPreferences.getInstance(context).setSelectedDeviceModel(DeviceModel.SS01);
        // As the app's start does; watch settings changes upload to the server through ApiClient.
        AppContext.init(context);
        // Runs before this test registers and starts the service, so that managers left by an
        // earlier test cannot take this test's events.
        forgetWatchManagerAndSyncManager();
        EventBus.getDefault().register(this);
        // Flags 0 and start id 1.
        controller = Robolectric.buildService(SS01BluetoothHandlerService.class).create().startCommand(0, 1);
        service = controller.get();
        // The first test asserts CONNECTED without idling, so the connection must finish here.
        idle();
    }

    @After
    public void disconnect() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
        forgetWatchManagerAndSyncManager();
    }

    /** The app-wide WatchManager and SyncManager of an earlier test leave the bus. */
    private static void forgetWatchManagerAndSyncManager() {
        try {
            // SyncManager's singleton is reached through its static "instance" field; get(null)
            // and set(null, null) work on that static field.
            Field sync = SyncManager.class.getDeclaredField("instance");
            sync.setAccessible(true);
            for (Object manager : new Object[]{WatchManager.getCachedInstance(), sync.get(null)}) {
                if (manager != null && EventBus.getDefault().isRegistered(manager)) {
                    EventBus.getDefault().unregister(manager);
                }
            }
            // Nulling the field makes the next getInstance build a fresh manager.
            sync.set(null, null);
            WatchManager.clearInstance(null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /** The app's WatchManager, bound to the running service as the app binds it. */
    private WatchManager watchManager() {
        // The binder comes from the running service, so WatchManager binds to the instance this
        // test started, which the assertSame below checks.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SS01BluetoothHandlerService.class), service.onBind(null));
        WatchManager manager = WatchManager.getInstance(context);
        // The bind completes on the main looper, so this idle is needed before ss01Service is set.
        idle();
        assertSame(service, manager.ss01Service);
        return manager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> List<T> posted(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
        // Handlers scheduled on the main looper run before the caller asserts.
        idle();
    }

    /**
     * Only the date, hour and minute are set; seconds come from now. For example, daysAgo(1, 8, 3)
     * is yesterday at 08:03.
     */
    private static Calendar daysAgo(int days, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, -days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at;
    }

    private static String day(Calendar at) {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(at.getTime());
    }

    @Test
    public void connectsToTheStoredWatchAndReadsWhatTheDashboardShows() {
        assertSame(service, SS01BluetoothHandlerService.getInstance());
        assertTrue(events.contains(service));
        assertEquals(ConnectionState.CONNECTED, service.getConnectionState().getState());
        // Index 1, not 0: at least one earlier state is posted before CONNECTED.
        assertEquals(ConnectionState.CONNECTED, posted(ConnectionStateHolder.class).get(1).getState());
        assertSame(watch.device, SS01BluetoothHandlerService.connectedDevice);

        // Changed after connecting, so a saved 64 shows the battery was read again from the watch.
        watch.battery = 64;
        service.readNextCharacteristic(false);
        idle();
        BleDeviceInfo saved = BleDeviceInfo.getSaved(context);
        assertEquals(Arrays.asList("SS01", "1785000042", "v2.26.00", "v3", 64), Arrays.asList(saved.getModelNumber(),
                saved.getSerialNumber(), saved.getFirmwareVersion(), saved.getHardwareVersion(), saved.getBatteryLevel()));
        assertEquals(1, posted(BatteryLevel.class).size());
        assertEquals(1, posted(DeviceInfoReadComplete.class).size());

        List<String> answers = new ArrayList<>();
        SS01BluetoothHandlerService.ResponseListener listener = new SS01BluetoothHandlerService.ResponseListener() {
            @Override
            public void onFirmwareRead(FirmwareVersion firmwareVersion) {
                answers.add(firmwareVersion.getText());
            }

            @Override
            public void onComplete() {
                answers.add("complete");
            }
        };
        service.requestResponse(listener);
        idle();
        // Out of range, the dashboard's firmware check completes without a version.
        watch.outOfRange();
        idle();
        service.requestResponse(listener);
        idle();
        assertEquals(Arrays.asList("v2.26.00", "complete"), answers);
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState().getState());
        assertNull(SS01BluetoothHandlerService.connectedDevice);
    }

    @Test
    public void dashboardSyncReadsTheWatchsWeekIntoTheWalkTables() {
        // Three walks fall yesterday (120 steps at 08:03, 50 at 08:12, 7 at 23:58), and 999 steps
        // fall eight days back, outside the week read below.
        watch.walk(daysAgo(1, 8, 3), 120);
        watch.walk(daysAgo(1, 8, 12), 50);
        watch.walk(daysAgo(1, 23, 58), 7);
        watch.walk(daysAgo(8, 9, 0), 999);
        watchManager();
        List<String> outcome = new ArrayList<>();

        SyncManager.getInstance(context).startWalkSync(new WalkSyncListener() {
            @Override
            public void onComplete() {
                outcome.add("complete");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        });
        idle();

        assertEquals(Arrays.asList("complete"), outcome);
        assertEquals(ActivityType.WALK, posted(WalkResponse.class).get(0).getActivityType());
        SS01AppDatabase database = SS01AppDatabase.getInstance(context);
        String yesterday = day(daysAgo(1, 0, 0));
        // The 08:00 row has 12 five-minute slots: 08:03 lands in slot 0 and 08:12 in slot 2 (08:10
        // to 08:14), and the empty slots stay null.
        assertEquals(Arrays.asList(120, null, 50, null, null, null, null, null, null, null, null, null),
                database.watchSyncDao().findFiveMinute(ADDRESS + " " + yesterday + " 08:00:00").getCodevalue());
        // A week, six days ago to today, as the dashboard reads it.
        List<DailyWalkData> days = RoomTestSupport.valueOf(database.watchSyncDao().getDailyWalkData(ADDRESS));
        assertEquals(7, days.size());
        // Index 5 of the seven days is yesterday: 120 + 50 + 7 = 177. The 999 steps from eight
        // days ago are not counted.
        assertEquals(177, days.get(5).getValue());
        assertTrue(WatchDataHelper.getInstance().getStepCount(context) > 0);
    }

    @Test
    public void nightOfSleepLandsInTheSleepTables() throws InterruptedException {
        watch.sleep(daysAgo(2, 23, 0), 60, 1);
        watch.sleep(daysAgo(1, 2, 0), 30, 2);

        service.scheduleSleepSync(daysAgo(1, 12, 0).getTime(), 12, 11);
        idle();
        // The sleep sync does not finish within a single idle, so this polls up to 200 times,
        // sleeping 10 ms and advancing the main looper 100 ms each time, until a WalkResponse is
        // posted.
        for (int i = 0; i < 200 && posted(WalkResponse.class).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        WalkResponse response = posted(WalkResponse.class).get(0);
        assertEquals(Arrays.asList("success", ActivityType.SLEEP), Arrays.asList(response.getStatus(), response.getActivityType()));
        SS01AppDatabase database = SS01AppDatabase.getInstance(context);
        List<SleepMinuteData> evening = RoomTestSupport.valueOf(database.sleepDao().getSleepRecordsBetween(day(daysAgo(2, 0, 0)), day(daysAgo(2, 0, 0))));
        List<SleepMinuteData> morning = RoomTestSupport.valueOf(database.sleepDao().getSleepRecordsBetween(day(daysAgo(1, 0, 0)), day(daysAgo(1, 0, 0))));
        // The rows are split across the two dates, which is why the sizes are summed.
        assertEquals(12 + 12, evening.size() + morning.size());
        SleepMinuteData lateEvening = hourAt(evening, "23:00:00");
        // Sixty minutes of kind 1 from 23:00 fill that hour as shallow sleep.
        assertEquals(Arrays.asList(60, 0, ADDRESS), Arrays.asList(lateEvening.getShallowMinutes(), lateEvening.getDeepMinutes(), lateEvening.getTag()));
        SleepMinuteData night = hourAt(morning, "02:00:00");
        // Thirty minutes of kind 2 from 02:00 count as deep sleep in an hour row that ends at
        // 03:00.
        assertEquals(Arrays.asList(0, 30, "03:00:00"), Arrays.asList(night.getShallowMinutes(), night.getDeepMinutes(), night.getEndTime()));
        // Minute 29 is the last of the 30 recorded minutes; minute 30 has no value.
        assertEquals(Arrays.asList(2, null), Arrays.asList(night.getIntervals().get(29), night.getIntervals().get(30)));
    }

    private static SleepMinuteData hourAt(List<SleepMinuteData> hours, String startTime) {
        for (SleepMinuteData hour : hours) {
            if (hour.getStartTime().equals(startTime)) {
                return hour;
            }
        }
        // The message names the missing start time.
        throw new AssertionError("no hour at " + startTime);
    }

    @Test
    public void notificationsReachTheWatchOnlyWhileSwitchedOn() {
        // With the calendar switch on, one message and one calendar alert reach the watch; after
        // it is switched off, the second message does not, so each count stays at 1.
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, true);
        post(new NamedValue("new message"));
        post(new CalendarNotification());
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, false);
        post(new NamedValue("another message"));

        assertEquals(1, watch.messageAlerts);
        assertEquals(1, watch.calendarAlerts);
    }

    @Test
    public void stepTargetChargingCheckAndUnpair() {
        WatchManager manager = watchManager();
        manager.setTargetStep(8000);
        // Set before the IS_CHARGING check, so the ToggleState it posts is enabled.
        watch.charging = true;
        post(new CalibrationCommand(CalibrationAction.IS_CHARGING));
        manager.disconnect(context);
        idle();

        assertEquals("8000", watch.stepTarget);
        assertEquals("8000", PreferenceStore.getInstance(context).getActivityTarget());
        // The step target result is the first DataHolder; the time zone result posted after
        // unpairing is the second.
        assertEquals(SyncResult.FITNESS_TARGET_SUCCESS, posted(DataHolder.class).get(0).getData());
        assertTrue(posted(ToggleState.class).get(0).isEnabled());
        assertFalse(watch.paired);
        assertTrue(posted(WatchUnpair.class).get(0).getStatus());
        // Unpaired, the app forgets the watch and the service lets it go.
        assertEquals("", PreferenceStore.getInstance(context).getBleMacAddress());
        assertEquals(ConnectionState.DISCONNECTED, service.getConnectionState().getState());
        // Not connected, a command fails at once instead of waiting for an answer.
        post(new CalibrationCommand(CalibrationAction.TIMEZONE1));
        // The failure is already posted when post() returns.
        assertEquals(SyncResult.DUAL_TIMEZONE_FAILURE, posted(DataHolder.class).get(1).getData());
    }
}
