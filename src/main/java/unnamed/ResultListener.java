package unnamed;

/**
 * Receives one ConnectionState when an operation finishes.
 */
public interface ResultListener {
    void onResultReceived(ConnectionState data);
}
