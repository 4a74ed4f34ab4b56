/*
 * Reports whether the security check succeeded, optionally with an sn string. sn is null when only
 * the outcome is given, and both fields stay mutable.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 加密校验结果事件；
 */
public class SecCertResultEvent implements BaseEvent {
    public boolean isSuccess;
    public String sn;

    public SecCertResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
        this.sn = null;
    }

    public SecCertResultEvent(boolean isSuccess, String sn) {
        this.isSuccess = isSuccess;
        this.sn = sn;
    }
}
