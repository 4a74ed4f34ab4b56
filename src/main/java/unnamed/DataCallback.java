/*
 * Receives the progress, completion or failure of a health data transfer.
 */
package unnamed;

public interface DataCallback {
    void onDataReady(HealthDataCommand cmd);
    void onProgress(Object... objects);
    void onFailure();
}
