package net.veltalio.lib.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.app.meizuapp.MeizuApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.event.CommandEvent;
import net.veltalio.lib.event.SecCertResultEvent;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.Utils;
import net.veltalio.lib.util.WatchCommand;
import net.veltalio.lib.util.WatchManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AppServer;
import unnamed.ApiClient;
import unnamed.WatchInfoFragment;

/**
 * The Meizu watch path: CmdSenderProxy's bus events through the watch library's WatchManager to
 * GATT writes on the watch (MeizuWatchStandIn), its replies back, and the activation check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeizuApplication.class)
public class MeizuWatchPathTest {

    private final List<WatchCommand> commands = new ArrayList<>();
    private final List<Boolean> activationResults = new ArrayList<>();
    private MeizuWatchStandIn watch;
    private AppServer server;

    public void onEvent(CommandEvent event) {
        synchronized (commands) {
            commands.add(event.cmd);
        }
    }

    public void onEvent(SecCertResultEvent event) {
        activationResults.add(event.isSuccess);
    }

    @Before
    public void setUp() {
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As the Meizu service's onCreate starts the watch layer.
        WatchManagerProxy.init();
        MEvent.register(this);
    }

    @After
    public void tearDown() throws Exception {
        MEvent.unregister(this);
        WatchManagerProxy.release();
        // Lets the resend timers of unanswered commands run out, so the next test starts with an
        // empty command queue.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(20);
        }
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
        if (watch != null) {
            watch.shutdown();
        }
        if (server != null) {
            server.stop();
        }
        net.veltalio.baselib.http.ApiClient.setBaseUrl(null);
    }

    @Test
    public void wrapperEventFromAnotherThreadReachesTheManagerOnTheMainThread() throws Exception {
        Thread caller = new Thread(CmdSenderProxy::setActiveEnable);
        caller.start();
        caller.join();
        Thread.sleep(300);
        assertTrue("handled before the main thread ran", commandsSeen().isEmpty());

        // With no PCBA serial known yet, the activation request first asks the watch for it.
        await(() -> commandsSeen().contains(WatchCommand.WATCH_GET_PCBA_SN));
    }

    @Test
    public void pairingConnectsToTheWatchAndAStepGoalReachesItAsItsPacket() throws Exception {
        connectAndBind();

        CmdSenderProxy.setTargetStep(8000);

        // 0x22, length 7, kind 2, code 0x0d, sequence 7, 8000 little-endian, XOR of bytes 3..8.
        final byte[] expected = {0x22, 0x07, 0x02, 0x0d, 0x07, 0x40, 0x1f, 0x00, 0x00, 0x55};
        await(() -> containsPacket(watch.receivedOn(Utils.UUID_WATCH_2), expected));
        await(() -> watch.stepGoal == 8000);
    }

    @Test
    public void refusedActivationLeavesTheWatchUnactivatedAndUnreachable() throws Exception {
        server = AppServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, server.baseUrl()).commit();
        ApiClient.reset();
        net.veltalio.baselib.http.ApiClient.setBaseUrl(server.baseUrl());
        connectAndBind();

        CmdSenderProxy.setActiveEnable();

        await(() -> !activationResults.isEmpty());
        // The watch was asked whether it is activated (0x22, sequence 0x0c) and said no.
        assertTrue(containsPacket(watch.receivedOn(Utils.UUID_WATCH_2), new byte[]{0x22, 0x03, 0x02, 0x22, 0x0c, 0x2e}));
        // (a loaded machine may let the resend timer ask twice before the watch answers: each answer is a refusal)
        assertFalse(activationResults.contains(true));
        assertFalse(watch.activated);
        assertTrue("no activation code written", watch.receivedOn(Utils.UUID_WATCH_4).isEmpty());
        assertFalse(WatchManagerProxy.isActive());

        // The refused watch is forgotten: when the link is renewed it is not reconnected, and a
        // step goal, a command other than access, never reaches it.
        CmdSenderProxy.reConnectWatch();
        idle(1500);
        CmdSenderProxy.setTargetStep(8000);
        idle(1500);
        assertFalse(WatchManagerProxy.isAuthed());
        assertEquals(10000, watch.stepGoal);
    }

    /** The Meizu pairing step (WatchInfoFragment) binds the found watch. */
    private void connectAndBind() throws Exception {
        watch = new MeizuWatchStandIn("C0:FF:EE:00:00:42");
        WatchInfo found = new WatchInfo();
        found.setMac(watch.mac);
        found.setModel("WA2");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WatchInfoFragment.newInstance(found)).commitNow();

        await(WatchManagerProxy::isAuthed);
        // Asking for access to a watch not bound before: 0x0b, sequence 1, value 3.
        assertArrayEquals(new byte[]{0x22, 0x04, 0x02, 0x0b, 0x01, 0x03, 0x09},
                watch.receivedOn(Utils.UUID_WATCH_2).get(0));
        assertTrue(watch.bound);
    }

    private List<WatchCommand> commandsSeen() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    private static boolean containsPacket(List<byte[]> packets, byte[] expected) {
        for (byte[] packet : packets) {
            if (Arrays.equals(packet, expected)) {
                return true;
            }
        }
        return false;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
