/*
 * Carries one final error id, passed as errId and stored in mErrId.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * mErrorId事件；
 */
public class SendErrIdEvent implements BaseEvent {
    public final int mErrId;

    public SendErrIdEvent(int errId) {
        this.mErrId = errId;
    }
}
