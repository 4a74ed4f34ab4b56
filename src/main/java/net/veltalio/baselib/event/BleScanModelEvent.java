/*
 * Immutable event reporting one scanned Bluetooth device with its signal strength and raw record
 * bytes.
 */
package net.veltalio.baselib.event;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import net.veltalio.baselib.base.BaseEvent;

public class BleScanModelEvent implements BaseEvent {
	public final BluetoothDevice device;
	public final int rssi;
	public final byte[] record;

	public BleScanModelEvent(BluetoothDevice device, int rssi, byte[] record) {
		this.device = device;
		this.rssi = rssi;
		// Copies the array so later changes by the caller do not alter the event; a null record
		// throws NullPointerException.
		this.record = Arrays.copyOf(record, record.length);
	}

	@Override
	public String toString() {
		return "BleScanModelEvent{" + device + " rssi=" + rssi + "}";
	}
}
