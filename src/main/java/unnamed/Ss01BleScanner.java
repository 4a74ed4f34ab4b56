/*
 * Scans for nearby BLE devices whose names contain either of two fragments and posts the matches
 * on the default EventBus. startScan clears the list and cancels any earlier stop timer, schedules
 * a new 20-second timer on the main looper, and starts an unfiltered low-latency scan. Each result
 * passes from scanCallback to leScanCallback, which adds a device not yet seen and posts the list.
 * When the timer fires, the scan stops and the list is posted once more; stopScan cancels the
 * timer, so no final post follows. Adapter, handler and timer are static and shared by all
 * instances.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class Ss01BleScanner {
    Context context;
    private static boolean scanning;
    private static long SCAN_PERIOD_MS = 20000;

    public Ss01BleScanner(Context context) {
        this.context=context;
    }

    private static Ss01BleScanner instance;

    /**
     * Only the first call's context is kept; contexts passed in later calls are ignored.
     */
    public static Ss01BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new Ss01BleScanner(context);
        }
        return instance;
    }

    public void stopScan() {

        try {
            if(handler!=null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Before any startScan the adapter is still null, and the resulting exception is
            // caught below.
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same list object is posted every time, so subscribers hold a live list that the next
     * startScan clears.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private static BluetoothAdapter bluetoothAdapter;
    private static Handler handler;
    private static Runnable stopRunnable;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Adapts the newer scan callback to the older LeScanCallback shape; only the device is
            // used downstream.
            leScanCallback.onLeScan(result.getDevice(),result.getRssi(),result.getScanRecord().getBytes());
        }
    };

    public void startScan() {

        foundDevices.clear();

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        Ss01BleScanner.bluetoothAdapter = bluetoothManager.getAdapter();

        if (Ss01BleScanner.handler == null) {
            Ss01BleScanner.handler = new Handler(context.getMainLooper());
        }
        // Cancelling the previous timer lets a restarted scan run its full period instead of
        // stopping at the old deadline.
        Ss01BleScanner.handler.removeCallbacks(Ss01BleScanner.stopRunnable);

        final BluetoothLeScanner scanner = Ss01BleScanner.bluetoothAdapter.getBluetoothLeScanner();

        Ss01BleScanner.stopRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scanner.stopScan(scanCallback);
                }catch (Exception e){
                    e.printStackTrace();
                }
                scanning = false;
                notifyDevices();
            }
        };

        // The stop timer is scheduled before the scan starts, so it fires even when no scanner is
        // available.
        Ss01BleScanner.handler.postDelayed(Ss01BleScanner.stopRunnable, Ss01BleScanner.SCAN_PERIOD_MS);

        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        filterBuilder.setDeviceName("SS01");

        // The filter list is built but the scan below runs unfiltered
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(filterBuilder.build());

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        if (scanner != null) {
            scanner.startScan(null, settings, scanCallback);
        } else {
            // getBluetoothLeScanner returns null when Bluetooth is off; then only a toast is
            // shown, and the timer still fires later and posts the empty list.
            Toast.makeText(context, R.string.error_msg, Toast.LENGTH_SHORT).show();
        }

    }


    private void notifyDevices() {
        if(foundDevices.size()>0){
            // Both branches post the same list, so an empty result is published as well.
            EventBus.getDefault().post(foundDevices);
        } else {
            EventBus.getDefault().post(foundDevices);
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

            if (isTargetDevice(device)) {
                // BluetoothDevice equality compares addresses, so a device that keeps advertising
                // is added and posted only once.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                    notifyDevices();
                }
            }
        }

    };

    private boolean isTargetDevice(BluetoothDevice device) {
        boolean targetDevice = false;
        String deviceName = device.getName();
        try {
            if (deviceName != null) {
                // Case-insensitive substring test; a device with no name never matches.
                if (deviceName.toLowerCase().contains("ss01".toLowerCase()) || deviceName.toLowerCase().contains("Titan_1785".toLowerCase())) {
                    targetDevice = true;
                } else {
                    targetDevice = false;
                }
            }
        } catch (Exception e) {

        }
        return targetDevice;
    }
}
