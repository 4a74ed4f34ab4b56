/*
 * Carries one final int fixed at construction, unlike the mutable IntEvent.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

public class IntValueEvent implements BaseEvent {
    public final int value;

    public IntValueEvent(int value) {
        this.value = value;
    }
}
