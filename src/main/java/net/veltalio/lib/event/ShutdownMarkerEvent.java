/*
 * Marker event with no fields; posting it is the whole message.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

public class ShutdownMarkerEvent implements BaseEvent {
}
