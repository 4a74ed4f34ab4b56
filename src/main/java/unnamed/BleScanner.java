/*
 * Runs a Bluetooth LE scan on the default adapter, collects matching devices into foundDevices and
 * posts that list on the default EventBus. The list is posted when the timed stop fires, or at
 * once when no LE scanner is available. startScan schedules stopRunnable on a main-looper Handler.
 * The ScanCallback forwards each result to leScanCallback, which filters with isTargetDevice and
 * drops duplicates. adapter, handler and stopRunnable are static, so the most recently started
 * scan owns them. stopScan cancels the pending completion, so a manual stop posts no list.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * Scans for 20 seconds, keeps devices whose names match, and dispatches the list through
 * the default EventBus when the time runs out.
 */
public class BleScanner {

    private static BluetoothAdapter adapter;
    private static Handler handler;
    private static Runnable stopRunnable;
    Context context;
    private static final String TAG = "alc";
    private static boolean scanning;

    private static BleScanner instance;
    private static long scanDuration = 20000;

    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    public BleScanner(Context context) {
        this.context = context;
    }

    /**
     * Returns the first instance ever built; any Context passed on later calls is ignored.
     */
    public static BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context);
        }
        return instance;
    }

    public void startScan() {
        // Subscribers are given this same list object, so clearing it here also empties any list
        // they still hold from an earlier scan.
        foundDevices.clear();
        scanning = true;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        // Cancels the stop task left by an earlier scan, so that task cannot end this scan early
        // or post a second time.
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
        handler = new Handler(context.getMainLooper());

        // getBluetoothLeScanner returns null while Bluetooth is off; in that case an empty list is
        // posted right away.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            scanning = false;
            notifyScanComplete();
            return;
        }

        stopRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scanner.stopScan(scanCallback);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception ex) {

                }
                scanning = false;
                notifyScanComplete();
            }
        };
        // Completion is fixed at scanDuration, which is 20000 ms.
        handler.postDelayed(stopRunnable, scanDuration);

        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName("SS01");
        List<ScanFilter> mScanFilters = new ArrayList<>();
        mScanFilters.add(builder.build());

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // Filters are passed as null, so every advertiser is reported and names are checked only
        // in isTargetDevice.
        scanner.startScan(null, settings, scanCallback);
    }


    /**
     * If startScan has never run, adapter is null; the exception this causes is caught and
     * printed.
     */
    public void stopScan() {
        try {
            if (adapter.isEnabled()) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BleScanner.handler != null) {
            BleScanner.handler.removeCallbacks(stopRunnable);
        }
    }

    /**
     * Both branches post the same list and differ only in the log line, so subscribers receive an
     * empty ArrayList when nothing matched.
     */
    private void notifyScanComplete() {
        if (foundDevices.size() > 0) {
            Log.d(TAG, "Scan complete atleast one device found");
            EventBus.getDefault().post(foundDevices);
        } else {
            Log.d(TAG, "Scan Completed, No device found");
            EventBus.getDefault().post(foundDevices);
        }

    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.d(TAG, "Found Device : \nName: " + device.getName() + ", Address: " + device.getAddress() + ", Type: " + device.getType() + ", Bond State: " + device.getBondState() + ", UUIDS: " + device.getUuids() + " , Rssi is " + rssi);
            if (isTargetDevice(device)) {
                // BluetoothDevice equality goes by address, so each device is stored once no
                // matter how often it advertises.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
            }
        }
    };

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            leScanCallback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    };

    /**
     * Matches a substring without regard to case, so "MM01-A" or "octane_1759x" counts, while a
     * device with no name never does.
     */
    private boolean isTargetDevice(BluetoothDevice device) {
        final String deviceName = device.getName();
        try {
            boolean foundTarget = false;

            if (deviceName != null) {

                if (deviceName.toLowerCase().contains("mm01".toLowerCase()))
                    foundTarget = true;

                if (deviceName.toLowerCase().contains("Octane_1759".toLowerCase()))
                    foundTarget = true;

            }
            return foundTarget;
        } catch (Exception e) {
            return false;
        }
    }
}
