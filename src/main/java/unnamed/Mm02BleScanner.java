package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

/**
 * The MM02 scanner, as BleScanner is the MM01 one: scans for 20 seconds, keeps the devices whose
 * names are MM02 watch names, and posts the list on the default EventBus when the time runs out
 * (an empty list too). stopScan ends a scan early without posting.
 */
public class Mm02BleScanner {

    private static Mm02BleScanner instance;
    private static long scanDuration = 20000;

    private final Context context;
    private final ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private BluetoothAdapter adapter;
    private Handler handler;
    private Runnable stopRunnable;

    private Mm02BleScanner(Context context) {
        this.context = context;
    }

    /** The first context passed is kept for the singleton's whole lifetime. */
    public static Mm02BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new Mm02BleScanner(context);
        }
        return instance;
    }

    public void startScan() {
        foundDevices.clear();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
        handler = new Handler(context.getMainLooper());
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            EventBus.getDefault().post(foundDevices);
            return;
        }

        stopRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scanner.stopScan(scanCallback);
                } catch (Exception e) {
                    // Bluetooth switched off during the scan.
                    e.printStackTrace();
                }
                EventBus.getDefault().post(foundDevices);
            }
        };
        handler.postDelayed(stopRunnable, scanDuration);

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(null, settings, scanCallback);
    }

    public void stopScan() {
        try {
            if (adapter != null && adapter.isEnabled()) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (isTargetDevice(device) && !foundDevices.contains(device)) {
                foundDevices.add(device);
            }
        }
    };

    /** Case-insensitive substring match; a device with no advertised name never matches. */
    private boolean isTargetDevice(BluetoothDevice device) {
        String deviceName = device.getName();
        if (deviceName == null) {
            return false;
        }
        String name = deviceName.toLowerCase();
        return name.contains("mm02") || name.contains("octane_1760");
    }
}
