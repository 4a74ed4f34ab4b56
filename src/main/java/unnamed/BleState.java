/*
 * Enumerates four Bluetooth link phases: connected, disconnected, connecting and searching.
 */
package unnamed;

public enum BleState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    SEARCHING

}
