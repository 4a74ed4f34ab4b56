package net.veltalio.baselib.base;

import android.content.Context;

/**
 * Base of the watch library's managers. init() binds the manager to the application context;
 * subclasses register their event handlers after calling it and unregister them in release().
 */
public abstract class BaseManager {

    protected Context mContext;

    public boolean init() {
        mContext = BaseApp.getInstance();
        return true;
    }

    public void release() {
    }
}
