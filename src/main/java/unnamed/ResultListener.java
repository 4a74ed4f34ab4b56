package unnamed;

/**
 * Receives one ResultData when an operation finishes.
 */
public interface ResultListener {
    void onResultReceived(ResultData data);
}
