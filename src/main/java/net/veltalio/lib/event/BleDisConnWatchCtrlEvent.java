/*
 * Request to disconnect, with an isClearMac flag that the no-argument constructor leaves false.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 发送断开连接命令事件；
 */
public class BleDisConnWatchCtrlEvent implements BaseEvent {
    public final boolean isClearMac;

    public BleDisConnWatchCtrlEvent() {
        this.isClearMac = false;
    }

    public BleDisConnWatchCtrlEvent(boolean isClearMac) {
        this.isClearMac = isClearMac;
    }
}
