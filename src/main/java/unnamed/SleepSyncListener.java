package unnamed;

/**
 * Result of SyncManager.startSleepSync.
 */
public interface SleepSyncListener {

    void onComplete();

    void onFailure();
}
