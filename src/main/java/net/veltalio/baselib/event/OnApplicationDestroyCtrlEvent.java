package net.veltalio.baselib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * Single-instance event with no data; toString returns its fixed class name.
 */
public enum OnApplicationDestroyCtrlEvent implements BaseEvent {
	INSTANCE;

	@Override
	public String toString() {
		return "OnApplicationDestroyCtrlEvent";
	}
}
