/*
 * BaseModel holding one boolean flag and one int count, both final and set only by the
 * constructor.
 */
package net.veltalio.lib.model;

import net.veltalio.baselib.base.BaseModel;
import net.veltalio.baselib.util.MLog;

public class FlagCountModel extends BaseModel {
    private static final String TAG = "a";
    private static final boolean DEBUG = MLog.DEBUG;
    public final boolean flag;
    public final int count;

    public FlagCountModel(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
