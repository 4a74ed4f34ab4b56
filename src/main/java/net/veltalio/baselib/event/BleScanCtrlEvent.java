/*
 * Immutable event that carries a single int status value as a BaseEvent.
 */
package net.veltalio.baselib.event;

import net.veltalio.baselib.base.BaseEvent;

public class BleScanCtrlEvent implements BaseEvent {
	public final int status;

	public BleScanCtrlEvent(int status) {
		this.status = status;
	}
}
