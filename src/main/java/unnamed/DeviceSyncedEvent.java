package unnamed;

/**
 * Posted on the app bus once the watch data has been synced.
 */
public class DeviceSyncedEvent {
}
