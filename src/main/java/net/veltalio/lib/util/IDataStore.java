/*
 * Contract for storing step and sleep records; MDataStoreProxy forwards each insert to the
 * implementation it was given.
 */
package net.veltalio.lib.util;

import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;

public interface IDataStore {

    /**
     * 插入步数数据
     * @param stepInfo
     */
    void insertStepInfo(StepInfo stepInfo);
    /**
     * 插入睡眠数据
     * @param sleepInfo
     */
    void insertSleepInfo(SleepInfo sleepInfo);
}
