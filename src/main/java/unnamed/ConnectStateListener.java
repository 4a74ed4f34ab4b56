/*
 * Receives each connection-state change that WatchManager forwards as a ConnectionStateHolder.
 */
package unnamed;

public interface ConnectStateListener {

    void onConnectStateChanged(ConnectionStateHolder connectionState);
}
