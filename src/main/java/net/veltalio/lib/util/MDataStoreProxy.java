/*
 * Lazily created singleton that holds one IDataStore and forwards step and sleep inserts to it.
 */
package net.veltalio.lib.util;

import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;

/**
 * 数据存储的代理类
 */
public class MDataStoreProxy {
    private static final String TAG = "MDataStoreProxy";
    private static volatile MDataStoreProxy sInstance;

    /**
     * Stays null until setDataSource runs, so an insert made before that throws
     * NullPointerException.
     */
    private IDataStore mIDataStore;

    public static MDataStoreProxy getInstance() {
        // Double-checked locking on the volatile field creates exactly one instance, even when
        // several threads make the first call at once.
        if (sInstance == null) {
            synchronized (MDataStoreProxy.class) {
                if (sInstance == null) {
                    sInstance = new MDataStoreProxy();
                }
            }
        }
        return sInstance;
    }

    public void setDataSource(IDataStore mIDataStore) {
        this.mIDataStore = mIDataStore;
    }

    public void insertStepInfo(StepInfo stepInfo){
        mIDataStore.insertStepInfo(stepInfo);
    }
    public void insertSleepInfo(SleepInfo sleepInfo){
        mIDataStore.insertSleepInfo(sleepInfo);
    }

}
