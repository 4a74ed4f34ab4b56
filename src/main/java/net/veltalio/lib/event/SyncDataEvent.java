/*
 * Bundles four synced counts: deep and light sleep in minutes, and run and walk steps. All are
 * final and stored in constructor order.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 同步数据事件；
 */
public class SyncDataEvent implements BaseEvent {
    public final int mDeepSleepMins;
    public final int mLightSleepMins;
    public final int mRunSteps;
    public final int mWalkSteps;

    public SyncDataEvent(int deepSleepMins, int lightSleepMins, int runSteps, int walkSteps) {
        this.mDeepSleepMins = deepSleepMins;
        this.mLightSleepMins = lightSleepMins;
        this.mRunSteps = runSteps;
        this.mWalkSteps = walkSteps;
    }
}
