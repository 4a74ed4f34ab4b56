/*
 * Starts the SS01 scanner and feeds a scan result straight into the LE scan callback it registered
 * with the shadow adapter. It then records what EventBus delivers to this test's list-of-devices
 * handler. The test is registered on the default bus for the whole run and unregistered in
 * finally, so the process-wide bus keeps no reference to it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A watch found by the SS01 pairing scan goes out on the app bus and reaches a handler declared
 * as WatchManager.onScanCompleted(List of BluetoothDevice) is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Ss01BleScannerBusTest {

    /**
     * Holds one entry per delivery, each a copy of the posted list.
     */
    private final List<List<BluetoothDevice>> received = new ArrayList<>();

    @Subscribe
    public void onScanCompleted(List<BluetoothDevice> results) {
        // Copied so that later changes to the posted list cannot alter what was recorded.
        received.add(new ArrayList<>(results));
    }

    @Test
    public void foundWatchReachesTheScanHandlerOnTheAppBus() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on before startScan is called.
        shadowOf(adapter).setEnabled(true);
        EventBus.getDefault().register(this);
        try {
            Ss01BleScanner.getInstance(context).startScan();
            BluetoothDevice watch = adapter.getRemoteDevice("C4:7C:8D:00:00:01");
            shadowOf(watch).setName("SS01");
            // Takes the callback that startScan registered; next() throws if the scan registered
            // none.
            ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

            // A match for the named watch, with an empty scan record, a signal of -60 and a time
            // of 0.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(watch, ScanRecord.parseFromBytes(new byte[0]), -60, 0L));

            // Expects exactly one delivery holding just the watch, already made by the time the
            // callback returns.
            assertEquals(Collections.singletonList(Collections.singletonList(watch)), received);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
