/*
 * Wraps one remote Bluetooth LE peripheral, identified by its MAC, as a GATT client. connectGatt
 * or reconnectGatt opens the link, and the private gatt callback moves ConnectState through
 * CONNECTING to CONNECTED, but only after service discovery succeeds. Each actual state change is
 * reported through the registered Callback, which also receives reads, writes, notifications and
 * MTU results. A Timer guards each connect and discovery wait and, on expiry, posts a
 * BleConnWatchCtrlEvent with a growing timeout until it gives up. The gatt handle, timer, state
 * and callback are touched from caller threads, the Timer thread and Bluetooth callbacks, with
 * mLock guarding state changes, timer changes and teardown.
 */
package net.veltalio.lib.model;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.veltalio.baselib.base.BaseApp;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.util.ConnectState;

@TargetApi(18)
public final class BLEDevice {
	static final String TAG = "BLEDevice";

	/**
	 * Standard Client Characteristic Configuration descriptor, written to switch notifications on
	 * or off at the peripheral.
	 */
	private static final UUID UUID_BT_CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * The timeout starts at 5 s and grows in 5 s steps up to 20 s; see startConnectTimeoutTimer.
	 */
	private static final long CONNECT_TIMEOUT_INIT = 5000L;
	private static final long CONNECT_TIMEOUT_MAX = 20000L;
	private static final long CONNECT_TIMEOUT_STEP = 5000L;

	private String mMac;
	private String mName;
	private int mRssi;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Timeout used by the next timer. Only the timer task changes it, and it carries across
	 * connections until it wraps back to CONNECT_TIMEOUT_INIT.
	 */
	private long mConnectTimeout;

	private ConnectState mConnState = ConnectState.DISCONNECTED;

	/**
	 * Elapsed-realtime deadline set by refresh. It starts at 0, so the first refresh reports that
	 * a scan is needed.
	 */
	private long mExpireTime;

	private final Object mLock = new Object();

	/**
	 * Per-device tags; setTag only accepts keys in the application resource-id range.
	 */
	private final SparseArray<Object> mTags = new SparseArray<Object>(2);

	private Callback mCallback;

	public BLEDevice(String deviceId, int rssi, String name) {
		mRssi = rssi;
		mMac = deviceId;
		mName = name;
		mConnectTimeout = CONNECT_TIMEOUT_INIT;
	}

	/**
	 * Returns null when no gatt is held, the service is absent, or the service lacks the
	 * characteristic; callers treat null as failure.
	 */
	private BluetoothGattCharacteristic findGattCharacteristic(UUID uuidService, UUID uuidChar) {
		if (mBluetoothGatt == null) {
			return null;
		}
		final BluetoothGattService service = mBluetoothGatt.getService(uuidService);
		if (service == null) {
			return null;
		}
		return service.getCharacteristic(uuidChar);
	}

	private static boolean refreshGatt(BluetoothGatt gatt) {
		return false;
	}

	private Timer mConnectTimer = null;
	/**
	 * Cancels any running timer first, so only one is pending. On expiry, if the timeout is below
	 * 20 s, it adds 5 s and posts event(true). At 20 s it resets to 5 s, closes the gatt and posts
	 * event(false). Trace: timeouts of 5, 10 and 15 s each grow the value; the expiry at 20 s
	 * closes. The new value only takes effect the next time this method schedules a timer.
	 */
	private void startConnectTimeoutTimer() {
		stopConnectTimeoutTimer();
		MLog.out.w(TAG, "startConnectTimeoutTimer");
		synchronized (mLock) {
			mConnectTimer = new Timer();
			mConnectTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					MLog.out.w(TAG, "ble connect timeout");
					// The task runs on the Timer's own thread; stopping here releases that Timer
					// before the event is posted.
					stopConnectTimeoutTimer();
					BleConnWatchCtrlEvent event;
					if (mConnectTimeout < CONNECT_TIMEOUT_MAX) {
						mConnectTimeout += CONNECT_TIMEOUT_STEP;
						event = new BleConnWatchCtrlEvent(true);
					} else {
						mConnectTimeout = CONNECT_TIMEOUT_INIT;
						closeGatt();
						event = new BleConnWatchCtrlEvent(false);
					}
					MEvent.post(event);
				}
			}, mConnectTimeout);
		}
	}

	/**
	 * 关闭Gatt
	 * @return 如果之前未连接 则返回false
	 */
	public boolean closeGatt() {
		// Disconnects before closing, then drops the handle so later calls see no connection.
		// setState(DISCONNECTED) notifies the callback only if the state was different.
		synchronized (mLock) {
			if (mBluetoothGatt == null) {
				return false;
			}
			MLog.out.w(TAG, "closeGatt ");
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			stopConnectTimeoutTimer();
			setState(ConnectState.DISCONNECTED);
			return true;
		}
	}

	/**
	 * Connect to GATT Server hosted by this device. Caller acts as GATT client.
	 */
	public boolean connectGatt(Callback callback) {
		if (MLog.DEBUG) {
			MLog.out.w(TAG, "connectGatt : " + mMac);
		}
		synchronized (mLock) {
			if (mMac == null) {
				return false;
			}
			// The callback is stored before closeGatt, so the DISCONNECTED change from tearing
			// down an old link goes to the new callback.
			mCallback = callback;
			closeGatt();
			BaseApp context = BaseApp.getInstance();
			BluetoothAdapter bluetoothAdapter = MUtils.getBluetoothAdapter(context);
			if (bluetoothAdapter == null) {
				return false;
			}
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mMac);

			if (MLog.DEBUG) {
				MLog.out.w(TAG, "connect: Trying to create a new connection. mac = " + device.getAddress());
			}

			//设备 autoConnect = false 直接连接设备
			mBluetoothGatt = device.connectGatt(context, false, mGattCallback);

			// We want to directly connect to the device, so we are setting the
			// autoConnect parameter to false.
			if (mBluetoothGatt == null) {
				if (MLog.DEBUG) {
					MLog.out.d(TAG, "connectGatt Ble connect failed!");
				}
				setState(ConnectState.DISCONNECTED);
				return false;
			}
			if (MLog.DEBUG) {
				MLog.out.d(TAG, "connectGatt Ble connect success! mMac");
			}

			// The timer starts only once a gatt handle exists, covering the wait for
			// onConnectionStateChange.
			startConnectTimeoutTimer();
			setState(ConnectState.CONNECTING);
			refreshGatt(mBluetoothGatt);
			return true;
		}
	}

	/**
	 * 重新连接
	 * @return 如果蓝牙不可用或创建连接失败 则返回false
	 */
	public boolean reconnectGatt(Callback callback) {
		if (MLog.DEBUG) {
			MLog.out.w(TAG, "connectGatt : " + mMac);
		}
		synchronized (mLock) {

			mCallback = callback;

			BaseApp context = BaseApp.getInstance();
			BluetoothAdapter bluetoothAdapter = MUtils.getBluetoothAdapter(context);

			if (bluetoothAdapter == null) {
				return false;
			}

			// If the held gatt belongs to this MAC, it is reused through connect(). Otherwise the
			// old handle is closed and a new one is created, as in connectGatt.
			if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(mMac)) {
				mBluetoothGatt.connect();
			} else {
				closeGatt();
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mMac);

				if (MLog.DEBUG) {
					MLog.out.w(TAG, "connect: Trying to create a new connection. mac = " + device.getAddress());
				}

				//设备 autoConnect = false 直接连接设备
				mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
				// We want to directly connect to the device, so we are setting the
				// autoConnect parameter to false.
				if (mBluetoothGatt == null) {
					if (MLog.DEBUG) {
						MLog.out.d(TAG, "connectGatt Ble connect failed!");
					}
					setState(ConnectState.DISCONNECTED);
					return false;
				}
				if (MLog.DEBUG) {
					MLog.out.d(TAG, "connectGatt Ble connect success! mMac");
				}
			}


			// Both branches then restart the timeout and report CONNECTING.
			startConnectTimeoutTimer();
			setState(ConnectState.CONNECTING);
			refreshGatt(mBluetoothGatt);
			return true;
		}
	}

	public String getDeviceId() {
		return mMac;
	}

	public String getName() {
		return mName;
	}

	public int getRssi() {
		return mRssi;
	}

	/**
	 * Treats a null state as DISCONNECTED, since setState stores whatever it is given.
	 */
	public ConnectState getState() {
		return mConnState == null ? ConnectState.DISCONNECTED : mConnState;
	}

	@SuppressWarnings("unchecked")
	public <T> T getTag(int key) {
		return (T) getTag(key, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T getTag(int key, T defaultValue) {
		// Returns defaultValue for unknown keys. The cast is unchecked, so a wrong T only fails at
		// the caller's use with a ClassCastException.
		return (mTags != null) ? (T) mTags.get(key, defaultValue) : defaultValue;
	}

	/**
	 * Returns true when the previous 30 s window has passed, and extends the window to 30 s from
	 * now on every call. Example: calls at 10 s and 25 s return true then false, and a call at 70
	 * s returns true.
	 */
	public boolean refresh() {
		long now = SystemClock.elapsedRealtime();
		boolean needScan = mExpireTime < now;
		mExpireTime = now + 30000l; // 30s
		return needScan;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean requestMtu(int mtu){
		// The result arrives later through onMtuChanged.
		return mBluetoothGatt.requestMtu(mtu);
	}

	/**
	 * Enables delivery locally, then writes the client config descriptor so the peripheral starts
	 * or stops sending; the descriptor write completes asynchronously. A false result can follow a
	 * local change that already took effect, for example when the descriptor is absent.
	 */
	public boolean setNotification(UUID uuidService, UUID uuidChar, boolean enable) {

		if (MLog.DEBUG) {
			MLog.out.d(TAG, "setNotification: " + mMac + " " + enable + ", uuid = " + uuidChar);
		}

		BluetoothGattCharacteristic characteristic =
				findGattCharacteristic(uuidService, uuidChar);
		if (characteristic == null) {
			MLog.out.w(TAG, "setCharacteristicNotificationLocked: Fail to find characteristic");
			return false;
		}

		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			MLog.out.w(TAG,
					"setCharacteristicNotificationLocked: Fail to set notification to " + enable);
			return false;
		}

		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(UUID_BT_CLIENT_CONFIG);
		if (clientConfig != null) {
			byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
			clientConfig.setValue(value);
			if (!mBluetoothGatt.writeDescriptor(clientConfig)) {
				MLog.out.w(TAG, "setNotification: Unable to write clientConfig descriptor.");
				return false;
			}
		} else {
			MLog.out.w(TAG, "setNotification: Unable to find clientConfig descriptor.");
			return false;
		}
		return true;
	}

	/**
	 * Notifies only on an actual change, and does so while holding mLock, so the callback runs
	 * under the lock.
	 */
	public void setState(ConnectState newState) {
		synchronized (mLock) {
			ConnectState oldState = mConnState;
			mConnState = newState;

			if (MLog.DEBUG) {
				MLog.out.w(TAG, "setState: newState = " + newState + ", oldState = " + oldState);
			}

			if (newState != oldState) {
				if (mCallback != null) {
					if (MLog.DEBUG) {
						MLog.out.w(TAG, "setState: mCallback != null");
					}
					mCallback.onStateChanged(this, newState);
				} else {
					if (MLog.DEBUG) {
						MLog.out.w(TAG, "setState: mCallback == null");
					}
				}
			}
		}
	}

	public <T> void setTag(int key, T tag) {
		// Keys whose top byte is 0 or 1 are rejected; for example, 0x7f010001 passes because its
		// top byte is 0x7f.
		if (key >>> 24 < 0x02) {
			throw new IllegalArgumentException("The key must be an application-specific "
					+ "resource id.");
		}

		mTags.put(key, tag);
	}

	public void stopConnectTimeoutTimer() {
		synchronized (mLock) {
			if (mConnectTimer != null) {
				MLog.out.w(TAG, "stopConnectTimeoutTimer");
				// cancel drops the pending task, so a stopped timeout does not fire later.
				mConnectTimer.purge();
				mConnectTimer.cancel();
				mConnectTimer = null;
			}
		}
	}

	/**
	 * Write data to the device.
	 * <p/>
	 * Writing to a non-existent characteristic is consider failed.
	 * <p/>
	 * The result is asynchronous and notified to the caller by
	 * {@link Callback#onCharacteristicWrite} method.
	 *
	 * @param uuidService
	 *            the UUID of the service.
	 * @param uuidChar
	 *            the UUID of the characteristic.
	 * @param values
	 *            the requested data.
	 * @param writeType
	 *            the write type of the characteristic.
	 */
	public boolean writeValue(UUID uuidService, UUID uuidChar, byte[] values, int writeType) {
		MLog.out.w(TAG, "writeValue: " + mMac + " " + MString.toHexString(values));
		int mask = 0;
		// Each write type is checked against its matching property bit, and unknown types fall
		// back to PROPERTY_WRITE. Example: WRITE_TYPE_NO_RESPONSE on a characteristic that only
		// has PROPERTY_WRITE returns false without writing.
		switch (writeType) {
			case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
				mask = BluetoothGattCharacteristic.PROPERTY_WRITE;
				break;
			case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
				mask = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
				break;
			case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
				mask = BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
				break;
			default:
				mask = BluetoothGattCharacteristic.PROPERTY_WRITE;
				break;
		}

		BluetoothGattCharacteristic characteristic = findGattCharacteristic(uuidService, uuidChar);
		if (characteristic == null) {
			return false;
		}
		int charProps = characteristic.getProperties();
		if ((charProps & mask) == 0) {
			return false;
		}

		characteristic.setValue(values);
		characteristic.setWriteType(writeType);
		if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
			MLog.zzy.w(TAG, "writeValue: Fail uuidService=" + uuidService + " uuidChar=" + uuidChar + " values=" + MString.toHexString(values));
			return false;
		}

		return true;
	}

	/**
	 * Implements callback methods for GATT events that the app cares about. For
	 * example,connection change and services discovered.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			// Any connection report ends the current wait; the branches below restart the timer
			// when a new wait begins.
			stopConnectTimeoutTimer();

			if (status == BluetoothGatt.GATT_SUCCESS) {

				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onConnectionStateChange: connect success newState=" + newState
							+ " connect status=" + status);
				}

				// A link-level connect still leaves the state CONNECTING. CONNECTED is set only
				// after services are discovered, under a fresh timeout.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					setState(ConnectState.CONNECTING);

					startConnectTimeoutTimer();
					if (!gatt.discoverServices()) {
						setState(ConnectState.DISCONNECTED);
						MLog.out.w(TAG, "****closeGatt 发现服务失败");
						closeGatt();
					}
				} else if (newState == BluetoothProfile.STATE_CONNECTING) {
					startConnectTimeoutTimer();
					setState(ConnectState.CONNECTING);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
					setState(ConnectState.DISCONNECTING);
				} else {
					// The state is already DISCONNECTED when closeGatt runs, so the callback hears
					// about it once before the event is posted.
					setState(ConnectState.DISCONNECTED);

					if (mConnState != ConnectState.DISCONNECTED) {
						return;
					}

					MLog.out.w(TAG, "****closeGatt 连接断开");
					closeGatt();
					MEvent.post(new BleConnWatchCtrlEvent());
				}
			} else {//连接设备失败
				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onConnectionStateChange: connect failed newState=" + newState
							+ " connect status=" + status);
				}
				// On a non-success status, the state is reported, the link is closed, and this
				// callback thread blocks for 5 s before the event is posted.
				setState(ConnectState.DISCONNECTED);
				MLog.out.w(TAG, "****closeGatt 连接错误");
				closeGatt();
				SystemClock.sleep(5000l);
				MEvent.post(new BleConnWatchCtrlEvent());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Stops the discovery timeout; this success path is the only place CONNECTED is
				// set.
				stopConnectTimeoutTimer();

				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onServicesDiscovered: status=" + status);
					for (BluetoothGattService gattService : gatt.getServices()) {
						MLog.out.w(TAG, "onServicesDiscovered: getServiceUuid=" + gattService.getUuid());
						for (final BluetoothGattCharacteristic gattCharacteristics : gattService.getCharacteristics()) {
							MLog.out.w(TAG, "onServicesDiscovered: gattCharacteristics=" + gattCharacteristics.getUuid());
						}
					}
				}
				setState(ConnectState.CONNECTED);
			} else {
				// Failed discovery tears the link down; unlike the disconnect paths, it posts no
				// event.
				setState(ConnectState.DISCONNECTED);
				MLog.out.w(TAG, "****closeGatt 发现服务错误");
				closeGatt();
				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onServicesDiscovered: status=" + status);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
		                                    BluetoothGattCharacteristic characteristic) {
			// Values are forwarded only when a callback is registered; otherwise they are logged
			// and dropped.
			if (mCallback != null) {
				MLog.out.w(TAG, "onCharacteristicChanged: values=" + MString.toHexString(characteristic.getValue()) + " UUID =" + characteristic.getUuid());
				mCallback.onCharacteristicChanged(BLEDevice.this, characteristic.getUuid(),
						characteristic.getValue());
			} else {
				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onCharacteristicChanged: callback is null");
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
		                                 BluetoothGattCharacteristic characteristic, int status) {
			if (mCallback != null) {
				mCallback.onCharacteristicRead(BLEDevice.this, characteristic.getUuid(),
						characteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS);
			} else {
				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onCharacteristicRead: callback is null");
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
		                                  BluetoothGattCharacteristic characteristic, int status) {
			if (mCallback != null) {
				MLog.out.w(TAG, "onCharacteristicWrite: values=" + MString.toHexString(characteristic.getValue()) + " UUID =" + characteristic.getUuid());
				mCallback.onCharacteristicWrite(BLEDevice.this, characteristic.getUuid(),
						characteristic.getValue(), status == BluetoothGatt.GATT_SUCCESS);
			} else {
				if (MLog.DEBUG) {
					MLog.out.w(TAG, "onCharacteristicWrite: callback is null");
				}
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// Delivers the outcome of requestMtu, with the platform status code, to the callback.
			mCallback.onMtuChanged(BLEDevice.this, mtu, status);
		}
	};

	/**
	 * Receives all events for one device. Calls can arrive on Bluetooth callback threads, on the
	 * Timer thread (state changes from a timeout) or on the caller's thread.
	 */
	public interface Callback {
		public void onStateChanged(BLEDevice device, ConnectState state);

		public void onCharacteristicChanged(BLEDevice device, UUID uuidChar, byte[] data);

		public void onCharacteristicRead(BLEDevice device, UUID uuidChar, byte[] data, boolean isSuccess);

		public void onCharacteristicWrite(BLEDevice device, UUID uuidChar, byte[] data, boolean isSuccess);

		public void onMtuChanged(BLEDevice device, int mtu, int status);
	}
}
