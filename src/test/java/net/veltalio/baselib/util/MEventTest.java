package net.veltalio.baselib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import com.app.meizuapp.MeizuApplication;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.veltalio.baselib.event.BleScanCtrlEvent;
import net.veltalio.lib.event.SendErrIdEvent;
import net.veltalio.lib.util.BleScanManagerProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The watch library's bus calls EventBus 2 handlers on the threads their names say: the scan
 * request reaches BleScanManager's onEventAsync off the main thread, and its reply reaches an
 * onEventMainThread handler (as WatchScanController has) on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeizuApplication.class)
public class MEventTest {

    private final CountDownLatch posted = new CountDownLatch(1);
    private volatile Thread postingThread;
    private volatile Thread handlingThread;
    private volatile int errorId;

    public void onEvent(SendErrIdEvent event) {
        postingThread = Thread.currentThread();
        posted.countDown();
    }

    public void onEventMainThread(SendErrIdEvent event) {
        handlingThread = Thread.currentThread();
        errorId = event.mErrId;
    }

    @Test
    public void scanRequestIsHandledOffTheMainThreadAndItsReplyOnIt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleScanManagerProxy.init();
        MEvent.register(this);
        try {
            // As WatchScanController.start asks for a scan.
            MEvent.post(new BleScanCtrlEvent(0x00));

            long end = System.currentTimeMillis() + 5000;
            while (handlingThread == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            posted.await(5, TimeUnit.SECONDS);
            assertNotEquals(Looper.getMainLooper().getThread(), postingThread);
            assertSame(Looper.getMainLooper().getThread(), handlingThread);
            assertEquals(1, errorId); // Bluetooth is off
        } finally {
            MEvent.unregister(this);
            BleScanManagerProxy.release();
        }
    }
}
