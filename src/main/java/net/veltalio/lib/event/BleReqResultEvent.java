/*
 * Pairs a received command type with its parsed result. The result is null when only the type is
 * given, and WatchOtaController casts it to Integer.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.lib.util.RecCmd;

/**
 * 请求返回结果；recCmd为类型，不同类型有不同的结果类型；
 */
public class BleReqResultEvent implements BaseEvent {
    public RecCmd recCmd;
    public Object result;  //数据根据recCmd各不一样；

    public BleReqResultEvent(RecCmd recCmd) {
        this.recCmd = recCmd;
        this.result = null;
    }

    public BleReqResultEvent(RecCmd cmd, Object result) {
        this.recCmd = cmd;
        this.result = result;
    }
}
