/*
 * Carries one final text value, which the no-argument constructor leaves null.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 只有一个字符数据的事件；
 */
public class StringEvent implements BaseEvent {
    public final String text;

    public StringEvent() {
        this.text = null;
    }

    public StringEvent(String text) {
        this.text = text;
    }
}
