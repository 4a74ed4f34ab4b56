/*
 * Runs a timed Bluetooth LE scan through events and reports the strongest nearby device whose
 * advertisement carries a WA2 or WA4 flag. A BleScanCtrlEvent checks the adapter and posts a
 * ScanStatusEvent, and the handler for that event starts or stops the platform scan. Scan
 * callbacks are re-posted as BleScanModelEvent, then parsed, filtered and kept once per MAC in a
 * shared list. A timer ends the scan once results exist or its retry budget is spent. A stop with
 * status 1 sorts the list and posts the best result as a sticky event. The event handlers and the
 * timer task touch the list and the counter under one shared lock, and init must register the
 * manager before any event is handled.
 */
package net.veltalio.lib.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.baselib.base.BaseManager;
import net.veltalio.baselib.event.BleScanCtrlEvent;
import net.veltalio.baselib.event.BleScanModelEvent;
import net.veltalio.baselib.util.MByteArray;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleFindWatchEvent;
import net.veltalio.lib.event.BleStopScanCtrlEvent;
import net.veltalio.lib.event.SendErrIdEvent;
import net.veltalio.lib.model.BleScanResult;

import unnamed.ByteUtils;

public class BleScanManager extends BaseManager {

    private static final String TAG = "b";

    // 扫描时间为8s
    private static final long SCAN_PERIOD = 8000;
    // 未扫描到设备时最多重新计时的次数
    private static final int MAX_RESCAN_COUNT = 9;

    /**
     * Results of the current scan: only WA2/WA4 advertisers, at most one per MAC. The list is
     * cleared by each control request whose status is not 1, and by release.
     */
    private final ArrayList<BleScanResult> scanResults = new ArrayList<>();
    private final Object lock = new Object();
    private volatile static BleScanManager instance;
    /**
     * Counts timer fires in the current scan. The first fire comes after SCAN_PERIOD and later
     * ones every 2.5 s, so with an empty list the scan ends on the tenth fire, 8 s + 9 × 2.5 s =
     * 30.5 s after the start.
     */
    private int count = 0;
    private Timer scanTimer = null;
    /**
     * Set true only after startLeScan succeeds. The scan callback reads it on the Bluetooth thread
     * to drop packets after a stop, and the control handler reads it to refuse a second start.
     */
    private boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created by initBleScan and set to null whenever a scan stops, so a ScanStatusEvent that
     * arrives without a prepared callback is ignored.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = null;

    /**
     * Double-checked creation; because instance is volatile, other threads see a fully constructed
     * object.
     */
    public static BleScanManager getInstance() {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    MLog.out.w(TAG, "new a BleScanManager instance");
                    instance = new BleScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Walks the advertising data as length-prefixed structures: a length byte that counts the type
     * byte plus the payload, then the type, then the payload. The type defaults to "device", which
     * the model handler rejects, so only records with a manufacturer structure flagged WA2 or WA4
     * are kept.
     */
    private BleScanResult parseScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        final BleScanResult scanResult = new BleScanResult();
        scanResult.setRssi(rssi);
        scanResult.setMac(device.getAddress());
        scanResult.setType("device");
        MLog.out.w(TAG, "parseScanResult mac = " + device.getAddress());
        int offset = 0;
        /**
         * {@see Bluetooth Specification Version 4.1 Part C, Chapter 8 Advertising and Scan Response Data Format}
         */
        while (offset < scanRecord.length) {
            // 获取数据包长度值（+1即为包总长度）
            int fieldLen = ByteUtils.toUnsignedInt(scanRecord[offset]);
            // A zero length marks padding after the last structure, so the walk stops here.
            if (fieldLen <= 0) { // invalid scanRecord
                break;
            }
            // 数据包超出scanRecord范围
            if (offset + fieldLen >= scanRecord.length) {
                break;
            }
            // +1等于adType的偏移位置
            // 获取数据包类型：
            // 1) Manufacturer Specific data (adType: 0xFF = 255)
            int adType = ByteUtils.toUnsignedInt(scanRecord[offset + 1]);
            if (adType == 0xff) { // Manufacturer Specific data
                // Needs the type byte, two company ID bytes and a three-byte flag, that is
                // fieldLen of 5 or more and bytes up to offset + 6 inside the record.
                if (fieldLen < 5 || offset + 7 > scanRecord.length) { // invalid Manufacturer Specific data;
                    break;
                }

                // 公司ID(bytes 0-1)不使用，取其后3个字节为Flag(bytes 2-4)
                MByteArray.byteArray2Int(scanRecord, offset + 2, 2);
                // Example: the bytes 06 FF 12 34 followed by the ASCII bytes of WA2 give fieldLen
                // 6 and type 0xFF. The company bytes are ignored, the flag is read at offset + 4,
                // and the next structure starts at offset 7.
                final String flag = MString.fromByteArray(scanRecord, offset + 4, 3);
                MLog.out.w(TAG, "parseScanResult type = " + flag);
                // Any other flag ends parsing at once, so later structures such as the name are
                // not read and the type stays "device".
                if (flag == null || !(flag.equals("WA2") || flag.equals("WA4"))) {
                    break;
                }
                scanResult.setType(flag);
            }

            // 获取蓝牙设备的名称
            // 2) Complete Name (adType: 0x09 = 9)
            if (adType == 9) {
                if (fieldLen <= 0) {
                    break;
                }
                // The name payload is fieldLen - 1 bytes, starting just after the type byte.
                scanResult.setName(MString.fromByteArray(MByteArray.getSubArray(scanRecord, offset + 2, fieldLen - 1)));
            }

            // Skips the length byte plus fieldLen bytes to reach the next structure.
            offset += fieldLen + 1;
        }
        MLog.zzy.w(TAG, "parseScanResult: " + scanResult + " name=" + scanResult.getName() + " address=" + device.getAddress());
        return scanResult;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(int status) {
        MLog.out.w(TAG, "scanLeDevice: " + status);
        // Status 0 starts a scan, 1 stops it and reports the best device, and any other value
        // stops it without reporting.
        if (status == 0) {
            // 开始扫描
            if (bluetoothAdapter.startLeScan(leScanCallback)) {
                startScanTimeoutTimer(SCAN_PERIOD);
                MLog.out.w(TAG, "scanLeDevice: startScan");
                scanning = true;
            }
        } else {
            // 停止扫描
            scanning = false;
            stopScanTimeoutTimer();
            MEvent.postSticky(new BleStopScanCtrlEvent());
            MLog.out.w(TAG, "scanLeDevice: stopScan");
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Clearing the callback makes later ScanStatusEvents do nothing until the next start
            // request runs initBleScan again.
            leScanCallback = null;
            if (status == 1) {
                // 扫描结束，找到最优设备
                postBestResult();
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout is ever pending. The task runs on
     * the timer's own thread and takes the lock before it touches count or the list.
     */
    private void startScanTimeoutTimer(long timeout) {
        stopScanTimeoutTimer();
        MLog.out.w(TAG, "startScanTimeoutTimer");
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    count++;
                    // 仍未扫描到设备时，继续扫描2.5s，避免漏扫
                    if (count > MAX_RESCAN_COUNT || !scanResults.isEmpty()) { // 扫描超时
                        stopScanTimeoutTimer();
                        count = 0;
                        MLog.out.w(TAG, "send PERIOD_STOP_SCAN");
                        MEvent.post(new ScanStatusEvent(1));
                    } else {
                        // 重新定时
                        startScanTimeoutTimer(2500L);
                    }
                }
            }
        }, timeout);
    }

    /**
     * 判断扫描到的设备是否已存在
     */
    private boolean containsDevice(BleScanResult scanResult) {
        // Matches by MAC with TextUtils.equals, which also treats two null addresses as equal.
        for (BleScanResult sr : scanResults) {
            if (TextUtils.equals(sr.getMac(), scanResult.getMac())) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBleScan() {
        MLog.out.w(TAG, "initBleScan:");
        // Reuses an existing callback so that startLeScan and stopLeScan receive the same
        // instance.
        if (leScanCallback == null) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // 此处过滤掉信号强度不高于-85的设备
                    if (rssi > -85) {
                        if (isScanning()) {
                            // Re-posting moves parsing off the Bluetooth callback thread into the
                            // async handler, which holds the lock.
                            MEvent.post(new BleScanModelEvent(device, rssi, scanRecord));
                        }
                    }
                }
            };
        }
    }

    private void postBestResult() {
        final RssiComparator rssiComparator = new RssiComparator();
        // The comparator puts higher RSSI first, for example -60 before -72.
        Collections.sort(scanResults, rssiComparator);
        // The i <= 0 bound posts only the first, strongest entry; an empty list posts nothing.
        for (int i = 0; i < scanResults.size() && i <= 0; i++) {
            MEvent.postSticky(new BleFindWatchEvent(scanResults.get(i)));
        }
    }

    /**
     * Does nothing when no timer exists. The reference is cleared because a cancelled
     * java.util.Timer cannot schedule again, so the next start must create a new Timer.
     */
    public void stopScanTimeoutTimer() {
        if (scanTimer != null) {
            MLog.out.w(TAG, "stopScanTimeoutTimer");
            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean init() {
        boolean result = super.init();
        // Registration is what routes events to the onEventAsync methods.
        MEvent.register(this);
        count = 0;
        return result;
    }

    public void onEventAsync(BleScanCtrlEvent event) {
        MLog.zzy.w(TAG, "onEvent: " + event);
        synchronized (lock) {
            count = 0;
            // Status 1 keeps the list, so a stop request can still report the best device found so
            // far.
            if (event.status != 1) {
                scanResults.clear();
            }
            MLog.out.w(TAG, "BleScanCtrlEvent status = " + event.status);
            if (event.status == 0) {
                bluetoothAdapter = MUtils.getBluetoothAdapter(mContext);
                if (bluetoothAdapter == null) { // 无法获取BluetoothAdapter
                    MEvent.post(new SendErrIdEvent(2));
                    leScanCallback = null;
                    return;
                }
                if (!bluetoothAdapter.isEnabled()) { // 蓝牙未打开
                    MEvent.post(new SendErrIdEvent(1));
                    return;
                }
                initBleScan();
                // Checked after initBleScan, so a callback exists even when the request is refused
                // with error 3.
                if (isScanning()) {
                    // 正在搜索设备，不能再次搜索
                    MEvent.post(new SendErrIdEvent(3));
                    return;
                }
                MEvent.post(new ScanStatusEvent(0));
            } else {
                if (isScanning()) {
                    // Non-start requests are forwarded only while a scan runs: status 1 then
                    // reports a result, and any other status stops silently.
                    MEvent.post(new ScanStatusEvent(event.status));
                }
            }
        }
    }

    public void onEventAsync(BleScanModelEvent event) {

        synchronized (lock) {
            BleScanResult scanResult = parseScanResult(event.device, event.record, event.rssi);

            if (MLog.DEBUG) {
                MLog.out.w(TAG, "BleScanModelEvent1 mac = " + scanResult.getMac() + ", name = " + scanResult.getName());
            }
            // Keeps only flagged devices that have not been seen yet in this scan.
            if (scanResult != null && (scanResult.getType().equals("WA2") ||
                    scanResult.getType().equals("WA4")) && !containsDevice(scanResult)) {
                if (MLog.DEBUG)
                    MLog.out.w(TAG, "BleScanModelEvent2 mac = " + scanResult.getMac() +
                            ", name = " + scanResult.getName() + ", rssi = " + scanResult.getRssi());
                scanResults.add(scanResult);
            }
        }
    }

    public void onEventAsync(ScanStatusEvent event) {
        MLog.out.w(TAG, "onEvent: " + event);
        synchronized (lock) {
            // A failed adapter lookup or an earlier stop leaves one of these null, and the status
            // is then ignored.
            if (bluetoothAdapter != null && leScanCallback != null) {
                scanLeDevice(event.status);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void release() {
        if (MLog.DEBUG) MLog.out.w(TAG, "release");
        // Unregisters first so no further events are delivered while the scan is torn down under
        // the lock.
        MEvent.unregister(this);
        synchronized (lock) {
            stopScanTimeoutTimer();
            if (scanning && bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                leScanCallback = null;
            }
            scanning = false;
            scanResults.clear();
        }
        super.release();
    }

    /**
     * Posted to this manager itself, so scan starts and stops run in the async handler under the
     * lock instead of on the caller's thread.
     */
    static final class ScanStatusEvent implements BaseEvent {
        final int status;

        ScanStatusEvent(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnScanLeDeviceEvent{" +
                    "status=" + status +
                    '}';
        }
    }

    /**
     * A raw Comparator whose casts assume every element is a BleScanResult; RSSI values are small,
     * so the subtraction cannot overflow.
     */
    public class RssiComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            BleScanResult a = (BleScanResult) lhs;
            BleScanResult b = (BleScanResult) rhs;
            return (b.getRssi() - a.getRssi());
        }
    }
}
