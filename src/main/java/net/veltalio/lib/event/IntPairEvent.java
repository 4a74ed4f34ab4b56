/*
 * Holds two final ints, first and second, set in the order they are passed.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 只有2个整形数据的事件；
 */
public class IntPairEvent implements BaseEvent {
    public final int first;
    public final int second;

    public IntPairEvent(int a, int b) {
        this.first = a;
        this.second = b;
    }
}
