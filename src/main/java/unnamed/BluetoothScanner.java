/*
 * Scans over Bluetooth LE for 20 seconds and posts the matching devices it collected to the
 * default EventBus. startScan resets the list, cancels any stop that is still pending, and
 * schedules a stop on the main looper before it starts the scan. Each scan result passes from
 * scanCallback to leScanCallback, which keeps only new devices that match by name. When the
 * scheduled stop runs, it ends the scan and calls onScanComplete to post the list. stopScan ends
 * the scan early and cancels the scheduled stop, so nothing is posted in that case.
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
 * Finds nearby devices by name over BLE and hands the collected list to EventBus.getDefault().post after a fixed
 * scan window.
 */
public class BluetoothScanner {
    /**
     * Reused for every scan and cleared at each startScan. The same list object is the one posted,
     * so the next startScan empties it.
     */
    private ArrayList<BluetoothDevice> devices;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothScanner instance;
    private static boolean scanning;
    private static final String TAG = "and";
    /**
     * Length of the scan window in milliseconds, 20000 ms being 20 seconds.
     */
    private static long scanTimeout = 20000L;
    /**
     * handler and stopRunnable are static, so a startScan on any instance cancels the stop that
     * the previous scan scheduled.
     */
    private static Handler handler;
    private static Runnable stopRunnable;
    Context context;

    /**
     * The first call creates the shared instance; the context passed to any later call is ignored.
     */
    public static BluetoothScanner getInstance(Context context){
        if(instance == null){
            instance = new BluetoothScanner(context);
        }
        return instance;
    }

    public BluetoothScanner(Context context){
        this.context = context;
        devices = new ArrayList<>();
    }

    public void startScan(){
        // Clearing here keeps devices from a previous scan out of this scan's posted result.
        devices.clear();
        scanning = true;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Cancels the earlier window's stop, which would otherwise end this scan early and post a
        // partial list.
        if(handler != null && stopRunnable != null){
            handler.removeCallbacks(stopRunnable);
        }
        handler = new Handler(context.getMainLooper());
        final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // With no LE scanner available, the empty list is posted at once, so subscribers still get
        // a completion event.
        if(scanner == null){
            scanning = false;
            onScanComplete();
            return;
        }
        stopRunnable = new Runnable() {
            @Override
            public void run() {
                // Failures from stopScan are swallowed, so the list is still posted when the
                // window ends.
                try{
                    scanner.stopScan(scanCallback);
                }catch(IllegalStateException e){
                    e.printStackTrace();
                }catch(Exception e){

                }
                scanning = false;
                onScanComplete();
            }
        };
        // The stop is scheduled before the scan starts, so every started scan has a timed end.
        handler.postDelayed(stopRunnable, scanTimeout);
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName("SS01");
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(builder.build());
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(null, settings, scanCallback);
    }

    /**
     * Adapts each new-API result to the legacy callback by passing the device, the RSSI and the
     * raw scan record bytes.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            leScanCallback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    };

    /**
     * Because the pending stop is removed, onScanComplete does not run and nothing is posted for a
     * scan stopped here.
     */
    public void stopScan(){
        try{
            if(bluetoothAdapter.isEnabled()){
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(handler != null){
            handler.removeCallbacks(stopRunnable);
        }
    }

    /**
     * Logs every result, but adds a device only if it matches isTargetDevice and the list does not
     * already contain it. BluetoothDevice equality compares addresses, so repeated advertisements
     * are added once.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            Log.d(TAG, "Found Device : \nName: " + bluetoothDevice.getName()+", Address: "+bluetoothDevice.getAddress()+", Type: "+bluetoothDevice.getType()+", Bond State: "+bluetoothDevice.getBondState()+", UUIDS: "+bluetoothDevice.getUuids()+" , Rssi is "+i);
            if(isTargetDevice(bluetoothDevice) && !devices.contains(bluetoothDevice)){
                devices.add(bluetoothDevice);
            }
        }
    };

    /**
     * Both branches post the list and differ only in the log text, so subscribers also receive an
     * empty list.
     */
    private void onScanComplete(){
        if(devices.size() > 0){
            Log.d(TAG, "Scan complete atleast one device found");
            EventBus.getDefault().post(devices);
        }else{
            Log.d(TAG, "Scan Completed, No device found");
            EventBus.getDefault().post(devices);
        }
    }

    /**
     * Matches either of two fixed substrings, ignoring case, for example a name that contains the
     * first one in upper case. A null name, or any exception, gives false.
     */
    private boolean isTargetDevice(BluetoothDevice device){
        boolean result = false;
        String name = device.getName();
        try{
            if(name != null){
                if(name.toLowerCase().contains("mm02".toLowerCase()) ||
                        name.toLowerCase().contains("Octane_1760".toLowerCase())){
                    result = true;
                }
            }
        }catch(Exception e){}
        return result;
    }
}
