/*
 * Holds two final ints set in constructor order; it is a separate type from IntPairEvent with the
 * same fields.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 与IntPairEvent结构相同的另一个事件；
 */
public class IntPairAltEvent implements BaseEvent {
    public final int first;
    public final int second;

    public IntPairAltEvent(int a, int b) {
        this.first = a;
        this.second = b;
    }
}
