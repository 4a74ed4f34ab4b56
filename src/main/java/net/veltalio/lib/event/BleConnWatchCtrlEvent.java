/*
 * Request to connect a watch, optionally carrying its WatchInfo or a retry flag. Each constructor
 * sets at most one of them and leaves the other at null or false; both fields stay mutable.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.lib.model.WatchInfo;

/**
 * 发送连接设备控制事件；
 */
public class BleConnWatchCtrlEvent implements BaseEvent {
    public WatchInfo watchInfo;
    public boolean isRetry;

    public BleConnWatchCtrlEvent() {
        this.watchInfo = null;
        this.isRetry = false;
    }

    public BleConnWatchCtrlEvent(WatchInfo watchInfo) {
        this.watchInfo = watchInfo;
        this.isRetry = false;
    }

    public BleConnWatchCtrlEvent(boolean isRetry) {
        this.watchInfo = null;
        this.isRetry = isRetry;
    }
}
