package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 绑定手表超时事件
 */
public class BindWatchTimeoutEvent implements BaseEvent {
}
