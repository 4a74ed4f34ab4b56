package unnamed;

import net.veltalio.lib.event.WatchOtaProgressEvent;

/**
 * Callback used to get progress events during OTA(over-the-air) updates.
 */
public interface OtaProgressListener {

    /**
     * Called on update progress
     * @param event Progress event with progress value
     */
    void onOtaProgress(WatchOtaProgressEvent event);
}
