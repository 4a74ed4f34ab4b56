/*
 * Carries one mutable int that starts at 0; there are no constructor arguments.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 只有一个整形数据的事件；
 */
public class IntEvent implements BaseEvent {
    public int value;
}
