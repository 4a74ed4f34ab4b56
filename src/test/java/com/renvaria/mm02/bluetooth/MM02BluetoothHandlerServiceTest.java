/*
 * Drives MM02BluetoothHandlerService under Robolectric against an MmWatchStandIn that answers at
 * ADDRESS. setUp resets ApiClient and the shared singletons and registers a Recorder on the
 * default EventBus, so events the service posts can be read back with bus.of. tearDown undoes both
 * and destroys any service that was built. Tests either pair through WatchManager and build the
 * service from the Intent it started, or call connect(), which stores the address before building
 * the service directly. Idling the main looper is what lets queued Bluetooth callbacks and posted
 * events run before each assertion.
 */
package com.renvaria.mm02.bluetooth;

import static com.renvaria.mm01.bluetooth.MM01BluetoothHandlerServiceTest.forgetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerServiceTest.Recorder;
import com.renvaria.mm01.bluetooth.MmWatchStandIn;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lanvivel.commons.model.entities.WalkResponse;
import lanvivel.commons.model.fitness.DailyWalkData;

import org.greenrobot.eventbus.EventBus;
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

import unnamed.ApiClient;
import unnamed.AppContext;
import unnamed.AppPreferences;
import unnamed.Mm02Preferences;
import unnamed.ConnectionState;
import unnamed.DeviceModel;
import unnamed.FitnessRepository;
import unnamed.WalkRepository;
import unnamed.IntHolder;
import unnamed.Mm02BleScanner;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.RoomTestSupport;
import unnamed.ScanListener;
import unnamed.StringListHolder;
import unnamed.WatchInfoHolder;
import unnamed.WatchManager;

/**
 * The MM02 service and scanner with the watch stand-in, driven as the pairing screen, the dashboard
 * and the MM02 screens drive them (the secondary time zone and calibration run from the app's start
 * in DashboardDrawerMmTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MM02BluetoothHandlerServiceTest {

    /**
     * Address the MmWatchStandIn advertises. The pairing test compares the stored address, the
     * connected address and the sleep session key against it.
     */
    private static final String ADDRESS = "C4:7C:8D:02:00:02";

    @Rule
    public RoomTestSupport room = new RoomTestSupport();

    private Application context;
    private MmWatchStandIn watch;
    private ServiceController<MM02BluetoothHandlerService> controller;
    /**
     * Subscriber on the default EventBus for the whole test. bus.of(type) lists what was posted of
     * that type, and an empty list means nothing of it was posted.
     */
    private final Recorder bus = new Recorder();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As the app's start does; watch settings changes upload to the server through ApiClient.
        AppContext.init(context);
        ApiClient.reset();
        // Clears singletons left by an earlier test so managers and preferences are rebuilt on
        // this test's context. tearDown clears them again.
        forgetSingletons();
        watch = new MmWatchStandIn(context, ADDRESS, "MM02", "Octane_1760", "v1.11.00");
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(bus);
        // controller stays null when a test fails before building the service, so destroy is
        // guarded.
        if (controller != null) {
            controller.destroy();
        }
        forgetSingletons();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairing stores the watch found and starts the service, which connects to it. */
    private void connect() {
        // The address is written both to the MM02 preferences and to the shared connected-device
        // key before the service is created, so the service finds the watch when it starts.
        Mm02Preferences.getInstance(context).saveBleMacAddress(ADDRESS);
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, ADDRESS);
        // startCommand(0, 1) passes no flags and start id 1. The service is built with no Intent
        // here, unlike the pairing test, which passes the one WatchManager started.
        controller = Robolectric.buildService(MM02BluetoothHandlerService.class).create().startCommand(0, 1);
        idle();
    }

    /**
     * WatchPairActivityMicromotor: WatchManager scans 20 s with Mm02BleScanner and lists the MM02
     * watches in reach; pairing the one chosen stores it and starts the service, which connects.
     */
    @Test
    public void pairingFindsAndConnectsTheWatch() {
        // One MM02 watch and one watch of another model advertise. The assertion below expects
        // only the MM02 one, so the scan has to filter by model.
        watch.advertise();
        new MmWatchStandIn(context, "C4:7C:8D:01:00:09", "SS01", "Titan_1785", "v2.26.00").advertise();
        // The model is selected before the scan starts, so the scan lists MM02 watches only.
        AppPreferences.getInstance(context).setSelectedDeviceModel(DeviceModel.MM02);
        final List<BluetoothDevice> found = new ArrayList<>();
        final List<ConnectionState> states = new ArrayList<>();
        // Drops any WatchManager left by another test so getInstance builds one on this context.
        // The finally block clears it again.
        WatchManager.clearInstance(this);
        WatchManager manager = WatchManager.getInstance(context);
        try {
            // The listener only collects devices. onWatchFound stays empty because only the device
            // list is checked.
            manager.startScanWithTimeout(new ScanListener() {
                @Override
                public void onDevicesFound(String model, List<BluetoothDevice> devices) {
                    found.addAll(devices);
                }

                @Override
                public void onWatchFound(WatchInfoHolder watchInfoHolder) {
                }
            }, 15000L);
            // Idling 20 s of looper time passes the 15000 ms timeout, so the scan has ended and
            // reported its devices before the assertion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(Arrays.asList(watch.device), found);

            // The callback records every state reported. The next lines check that connectToDevice
            // started the service.
            manager.connectToDevice(context, found.get(0), state -> states.add(state.getState()));
            Intent started = shadowOf(context).getNextStartedService();
            assertEquals(MM02BluetoothHandlerService.class.getName(), started.getComponent().getClassName());
            // The service is built from the exact Intent WatchManager started, so any extras on it
            // reach onStartCommand.
            controller = Robolectric.buildService(MM02BluetoothHandlerService.class, started).create().startCommand(0, 1);
            idle();
        } finally {
            // The manager is registered on the default EventBus. It is unregistered in finally,
            // even after a failed assertion, so it does not receive later tests' events.
            EventBus.getDefault().unregister(manager);
            WatchManager.clearInstance(this);
        }

        // the screen counts any other state but CONNECTING as a failed pairing
        assertFalse(states.contains(ConnectionState.DISCONNECTED));
        // The last state must be CONNECTED. Earlier entries may be CONNECTING, which the pairing
        // screen accepts.
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertEquals(ADDRESS, Mm02Preferences.getInstance(context).getBleMacAddress());
        assertEquals(ADDRESS, MM02BluetoothHandlerService.connectedDevice.getAddress());
        // Connecting also leaves a sleep session keyed by the address and tagged with the MM02
        // device type.
        assertEquals(DeviceModel.MM02.toString(), FitnessRepository.getSleepSession(context, ADDRESS).getDeviceType());
    }

    /** A hand move outside zero-setting mode is refused, and the rest of the moves are dropped. */
    @Test
    public void refusedMoveEndsTheMoves() {
        connect();
        // Two moves are posted in one StringListHolder. Only the first reaches the watch, as the
        // assertions below show.
        EventBus.getDefault().post(new StringListHolder(new ArrayList<>(Arrays.asList("+180", "+090"))));
        idle();

        // handTurns[0] staying 0 shows the watch refused the move instead of turning the hand.
        assertEquals(0, watch.handTurns[0]);
        // No IntHolder was posted, so no move result was reported.
        assertTrue(bus.of(IntHolder.class).isEmpty());
        // Only the first command was sent: after the refusal, the second move never went out.
        assertEquals(Arrays.asList("ATMOVC0D=+180"), watch.received);
    }

    /** SyncManager reads each day through WatchManager.readWalkData; the dashboard shows the day. */
    @Test
    public void walkSyncLandsInTheDashboardsDays() throws InterruptedException {
        connect();
        Date today = new Date();
        // Gives the watch 2500 steps for today. The service's daily walk read must return that
        // total.
        watch.setSteps(today, 0, 11, 2500);
        controller.get().scheduleDailyWalk(today);
        // The walk read finishes off the main thread. The loop alternates idling with 10 ms
        // sleeps, up to 200 rounds (about 2 s of sleep), until a WalkResponse is posted.
        for (int i = 0; i < 200 && bus.of(WalkResponse.class).isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }

        assertEquals("success", bus.of(WalkResponse.class).get(0).getStatus());
        // RoomTestSupport.valueOf takes the value of the repository's query result. The day
        // checked is the one at index 0.
        List<DailyWalkData> days = RoomTestSupport.valueOf(new WalkRepository(context).getDailyWalkData(false));
        // Days are stored under a yyyy-MM-dd key. Locale.US keeps the formatted digits ASCII, so
        // the strings compare equal.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today), days.get(0).getDate());
        assertEquals(2500, days.get(0).getValue());
    }
}
