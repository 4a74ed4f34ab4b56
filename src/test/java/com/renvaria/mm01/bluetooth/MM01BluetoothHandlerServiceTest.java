/*
 * Starts MM01BluetoothHandlerService under Robolectric with a stored watch address and an
 * MmWatchStandIn answering at that address, and records everything posted on the default EventBus.
 * Each test drives the service from there: checking the connection made at start, reading device
 * info and battery and showing them in AboutYourWatchActivity, running a walk sync through
 * WatchManager and SyncManager into the walk data, and posting StopService. Setup and teardown
 * clear the static singletons so each test builds them on its own context. The main looper is
 * drained after each step so the watch's posted callbacks run before the assertions.
 */
package com.renvaria.mm01.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.ui.activities.AboutYourWatchActivity;

import lanvivel.commons.model.DeviceInfoReadComplete;
import lanvivel.commons.model.entities.BatteryLevel;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.model.fitness.DailyWalkData;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiClient;
import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.Mm02Preferences;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.DeviceModel;
import unnamed.FitnessRepository;
import unnamed.WalkRepository;
import unnamed.Mm02BleScanner;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferenceUtils;
import unnamed.PreferencesManager;
import unnamed.RoomTestSupport;
import unnamed.SyncManager;
import unnamed.WalkSyncListener;
import unnamed.WatchLastSync;
import unnamed.WatchManager;

/**
 * The MM01 service with the watch stand-in, driven as the app's start, the dashboard and the MM01
 * screens drive it: the stored watch connects when the service starts (the secondary time zone and
 * calibration run from the app's start in DashboardDrawerMmTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MM01BluetoothHandlerServiceTest {

    /**
     * The MmWatchStandIn's address and the stored pairing use this one value, so the service's
     * start reaches the watch.
     */
    private static final String ADDRESS = "C4:7C:8D:01:00:01";

    @Rule
    public RoomTestSupport room = new RoomTestSupport();

    private Application context;
    private MmWatchStandIn watch;
    private ServiceController<MM01BluetoothHandlerService> controller;
    /**
     * Registered before the service is built, so it also catches what the service posts while
     * starting.
     */
    private final Recorder bus = new Recorder();

    /** What the services post on the app bus. */
    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        /**
         * A subscriber to Object receives every event posted on the bus, whatever its type.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        /**
         * Keeps the recorded events of one type in posting order; with none of that type, the list
         * is empty.
         */
        public <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
            return found;
        }
    }

    @Before
    public void startWithPairedWatch() {
        context = RuntimeEnvironment.getApplication();
        // As the app's start does; watch settings changes upload to the server through ApiClient.
        AppContext.init(context);
        ApiClient.reset();
        forgetSingletons();
        // Built before the service starts: its constructor enables the adapter and intercepts GATT
        // connections to this address.
        watch = new MmWatchStandIn(context, ADDRESS, "MM01", "Octane_1759", "v1.09.00");
        // Pairing stored the watch.
        PreferencesManager.getInstance(context).setBleMacAddress(ADDRESS);
        // The same address goes into the common connected-device key as well as PreferencesManager
        // above.
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, ADDRESS);
        EventBus.getDefault().register(bus);
        // create and then startCommand with flags 0 and start id 1 run the service as a start
        // request would; idle lets the watch's posted connection complete.
        controller = Robolectric.buildService(MM01BluetoothHandlerService.class).create().startCommand(0, 1);
        idle();
    }

    @After
    public void stop() {
        // The default EventBus outlives the test, so the recorder is taken off it before the
        // service is destroyed.
        EventBus.getDefault().unregister(bus);
        controller.destroy();
        forgetSingletons();
    }

    /** The singletons keep the context of the test that built them: the next test builds its own. */
    public static void forgetSingletons() {
        // Each listed class keeps its singleton in a static field named instance; nulling it makes
        // the next getInstance build afresh on the current context.
        for (Class<?> singleton : new Class<?>[]{PreferencesManager.class, PreferenceStore.class, Mm02Preferences.class, AppPreferences.class, Mm02BleScanner.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        WatchManager.clearInstance(null);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the watch's posted connection and
        // its notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MM01BluetoothHandlerService service() {
        return controller.get();
    }

    @Test
    public void pairedWatchConnectsWhenServiceStarts() {
        // The running service is both the static instance and one of the events posted on the bus.
        assertSame(service(), MM01BluetoothHandlerService.getInstance());
        assertTrue(bus.events.contains(service()));
        assertEquals(ConnectionState.CONNECTED, service().getConnectionState().getState());
        List<ConnectionStateHolder> states = bus.of(ConnectionStateHolder.class);
        // The last posted ConnectionStateHolder must also be CONNECTED, so listeners saw the final
        // state and not only the service.
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1).getState());
        assertEquals(ADDRESS, MM01BluetoothHandlerService.connectedDevice.getAddress());
        // The watch's relay sets connected when the link reports STATE_CONNECTED, so this shows
        // the GATT link itself is up.
        assertTrue(watch.connected);
    }

    /**
     * The dashboard reads the watch's info after a sync; About your watch shows it (and the
     * firmware update reads the running copy).
     */
    @Test
    public void deviceInfoAndBatteryAreReadAndShownInAbout() {
        // Set before the read, because the watch answers ATBATT with this value.
        watch.batteryLevel = 64;
        service().readNextCharacteristic(false);
        idle();

        // Model and firmware come from the watch's constructor arguments; serial and hardware come
        // from its field defaults.
        BleDeviceInfo saved = BleDeviceInfo.getSaved(context);
        assertEquals("Octane_1759", saved.getModelNumber());
        assertEquals("SN0001", saved.getSerialNumber());
        assertEquals("v1.09.00", saved.getFirmwareVersion());
        assertEquals("v2", saved.getHardwareVersion());
        assertEquals(64, saved.getBatteryLevel());
        assertEquals("v1.09.00", BleDeviceInfo.getInstance().getFirmwareVersion());
        // Exactly one of each event is expected: a repeated read or post would fail these counts.
        assertEquals(1, bus.of(BatteryLevel.class).size());
        assertEquals(1, bus.of(DeviceInfoReadComplete.class).size());

        // MM01 is selected as the device model before the About screen is built.
        AppPreferences.getInstance(context).setSelectedDeviceModel(DeviceModel.MM01);
        ActivityController<AboutYourWatchActivity> about = Robolectric.buildActivity(AboutYourWatchActivity.class).setup();
        try {
            assertEquals("Octane_1759", ((TextView) about.get().findViewById(R.id.watch_model)).getText().toString());
            assertEquals("v1.09.00", ((TextView) about.get().findViewById(R.id.watch_version)).getText().toString());
            assertEquals(ADDRESS, ((TextView) about.get().findViewById(R.id.watch_mac)).getText().toString());
        } finally {
            // Destroyed in finally so the activity does not outlive a failed assertion.
            about.destroy();
        }
    }

    /**
     * The dashboard's sync of a watch last synced today: SyncManager reads today through
     * WatchManager.readWalkData, which the service answers with a WalkResponse; the walk days of
     * the dashboard then hold the day.
     */
    @Test
    public void dashboardSyncLandsInTheWalkDays() throws InterruptedException {
        Date today = new Date();
        // Slot 0 of hour 0 holds 1200 steps and slot 5 holds 34, so the walk data should total
        // 1234.
        watch.setSteps(today, 0, 0, 1200);
        watch.setSteps(today, 0, 5, 34);
        AppPreferences.getInstance(context).setSelectedDeviceModel(DeviceModel.MM01);
        // Drops any WatchManager left over, so getInstance builds one on this test's context.
        WatchManager.clearInstance(this);
        WatchManager manager = WatchManager.getInstance(context);
        // the dashboard checks the state first, which adopts the running service
        assertEquals(ConnectionState.CONNECTED.toString(), manager.getConnectStateName());
        WatchLastSync lastSync = new WatchLastSync();
        lastSync.setMacAddress(ADDRESS);
        // Parsing the yyyy-MM-dd form of today gives its midnight in local time, so the last sync
        // is recorded at the start of today.
        lastSync.setWalkLastSyncAt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day(today), new ParsePosition(0)).getTime());
        FitnessRepository.saveWatchLastSync(context, lastSync);
        // done[0] marks success and done[1] failure; an array lets the anonymous listener set
        // them.
        final boolean[] done = new boolean[2];
        try {
            // Clears SyncManager's singleton so getInstance builds it on this context.
            ReflectionHelpers.setStaticField(SyncManager.class, "instance", null);
            SyncManager.getInstance(context).startWalkSync(new WalkSyncListener() {
                @Override
                public void onComplete() {
                    done[0] = true;
                }

                @Override
                public void onFailure() {
                    done[1] = true;
                }
            });
            // Up to 300 rounds of draining the looper and sleeping 10 ms, about 3 s of real time,
            // ending as soon as either callback has fired.
            for (int i = 0; i < 300 && !done[0] && !done[1]; i++) {
                idle();
                Thread.sleep(10);
            }
        } finally {
            // Runs even when the sync fails or times out: both managers leave the shared bus and
            // lose their singletons, so the next test starts clean.
            EventBus.getDefault().unregister(manager);
            EventBus.getDefault().unregister(SyncManager.getInstance(context));
            WatchManager.clearInstance(this);
            ReflectionHelpers.setStaticField(SyncManager.class, "instance", null);
        }

        // After a timeout both flags are still false, so the test fails here.
        assertTrue(done[0]);
        List<DailyWalkData> days = RoomTestSupport.valueOf(new WalkRepository(context).getDailyWalkData(false));
        assertEquals(day(today), days.get(0).getDate());
        // 1200 + 34, the two slots set on the watch for today.
        assertEquals(1234, days.get(0).getValue());
    }

    /**
     * The same yyyy-MM-dd form is used for the watch's day keys and for the walk dates checked
     * above.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Unpairing (WatchManager.disconnect) and the firmware update stop the service by a StopService. */
    @Test
    public void stopServiceDisconnectsAndStops() {
        // Posted on the default bus; idle lets the service handle it on the main looper.
        EventBus.getDefault().post(new StopService());
        idle();

        assertTrue(shadowOf(service()).isStoppedBySelf());
        assertEquals(ConnectionState.DISCONNECTED, service().getConnectionState().getState());
        assertNull(MM01BluetoothHandlerService.connectedDevice);
        // The watch's relay clears connected once the link reports the disconnect.
        assertFalse(watch.connected);
    }
}
