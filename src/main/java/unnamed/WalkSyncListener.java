package unnamed;

/**
 * Result of SyncManager.startWalkSync.
 */
public interface WalkSyncListener {

    void onComplete();

    void onFailure();
}
