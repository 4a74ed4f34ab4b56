/*
 * Holds a list of Bluetooth devices across configuration changes; it is null until setDevices runs
 * and is kept as passed, not copied.
 */
package com.renvaria.android.titanconnected.ui.viewmodel;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import android.arch.lifecycle.ViewModel;


public class DeviceListViewModel extends ViewModel {

    List<BluetoothDevice> devices;

    public List<BluetoothDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
    }
}
