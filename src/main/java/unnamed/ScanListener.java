/*
 * Receives scan results from WatchManager: a model name with its device list, or one found watch.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface ScanListener {

    void onDevicesFound(String name, List<BluetoothDevice> list);

    void onWatchFound(WatchInfoHolder watchInfoHolder);
}
