/*
 * Mutable box for one WatchInfo. The scan controller reuses a single instance and posts it again,
 * so a reader holding it sees later updates.
 */
package unnamed;

import net.veltalio.lib.model.WatchInfo;

public class WatchInfoHolder {
    private WatchInfo watchInfo;

    public WatchInfo getWatchInfo() {
        return watchInfo;
    }

    public void setWatchInfo(WatchInfo watchInfo) {
        this.watchInfo = watchInfo;
    }
}
