/*
 * Wraps one BLE scan result; the getter returns the same reference held in the public final field.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.lib.model.BleScanResult;

/**
 * 搜寻蓝牙设备事件；
 */
public class BleFindWatchEvent implements BaseEvent {
    public final BleScanResult scanResult;

    public BleFindWatchEvent(BleScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public BleScanResult getScanResult() {
        return scanResult;
    }
}
