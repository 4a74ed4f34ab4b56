/*
 * Carries a single mutable boolean flag set at construction.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 标识事件，
 */
public class FlagEvent implements BaseEvent {
    public boolean flag;

    public FlagEvent(boolean flag){
        this.flag = flag;
    }
}
