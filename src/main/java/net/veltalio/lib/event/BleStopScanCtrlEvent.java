package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 发送停止扫描控制事件；
 */
public class BleStopScanCtrlEvent implements BaseEvent {
}
