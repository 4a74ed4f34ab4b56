/*
 * Listener that receives a BluetoothDevice each time one is reported found.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceCallback {
    void onDeviceFound(BluetoothDevice device);
}
