package net.veltalio.baselib.base;

/**
 * Marker of the events that the watch library posts on its own bus, MEvent.
 */
public interface BaseEvent {
}
