/*
 * Carries a device and its new connection state; WatchOtaController reads the state to detect a
 * drop during an update. toString labels it NewStateEvent and shows only the state.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.lib.model.BLEDevice;
import net.veltalio.lib.util.ConnectState;

/**
 * 连接状态变；
 */
public class BleConnStateChangedEvent implements BaseEvent {
    public final BLEDevice device;
    public final ConnectState state;

    public BleConnStateChangedEvent(BLEDevice device, ConnectState state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public String toString() {
        return "NewStateEvent{" +
                "state=" + state +
                '}';
    }
}
