/*
 * Mutable wrapper holding one ConnectionState value, replaced through setState and read back
 * through getState.
 */
package unnamed;

public class ConnectionStateHolder {
    private ConnectionState state;

    public ConnectionStateHolder(ConnectionState state) {
        this.state = state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
