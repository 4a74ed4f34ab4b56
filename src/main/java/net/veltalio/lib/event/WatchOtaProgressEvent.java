/*
 * Reports an OTA status code and a progress percentage; WatchOtaController posts codes 1, 2, 4 and
 * 5.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

public class WatchOtaProgressEvent implements BaseEvent {
    public final int status;
    public final int progress;

    public WatchOtaProgressEvent(int type, int progress) {
        this.status = type;
        this.progress = progress;
    }
}
