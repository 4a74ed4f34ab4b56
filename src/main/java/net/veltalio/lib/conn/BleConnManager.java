/*
 * Abstract base for a connection to one BLEDevice, holding a lock, a pending operation, a retry
 * count, progress and a numeric connection state that subclasses update. Subclasses supply the
 * write methods and the connection-state event handler, while the connecting, connected and
 * disconnected hooks do nothing here.
 */
package net.veltalio.lib.conn;

import java.util.UUID;

import net.veltalio.baselib.base.BaseManager;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.model.BLEDevice;

public abstract class BleConnManager extends BaseManager {

    private static final String TAG = "a";

    protected final Object connLock = new Object();
    protected BLEDevice device;
    protected int pendingOp = 0;
    /**
     * Any positive value counts as connected, and 5 as activated.
     */
    public int connState;
    protected int retryCount;
    protected int progress;

    public BleConnManager(BLEDevice device) {
        this.device = device;
        pendingOp = 0;
        connState = 0;
        progress = 0;
    }

    public abstract void writeValue(UUID uuid, byte[] value, boolean immediately);

    public abstract void writeValue(UUID uuid, byte[] value);

    protected abstract boolean writeData(byte[] value);

    public boolean isConnected() {
        return (connState > 0);
    }

    public boolean isActivated() {
        return connState == 5;
    }

    public void onConnecting() {

    }

    public void onConnected() {

    }

    public void onDisconnected() {

    }

    public abstract void onEventAsync(BleConnStateChangedEvent event);
}
