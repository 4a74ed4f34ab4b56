/*
 * Wraps a CommandEvent in a separate event type, keeping the same reference.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

public class WrapperEvent implements BaseEvent {
    public final CommandEvent inner;

    public WrapperEvent(CommandEvent inner) {
        this.inner = inner;
    }
}
