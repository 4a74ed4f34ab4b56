/*
 * Process-wide access point to the watch's cached settings: bound MAC, firmware and hardware
 * versions, battery, step counts, and sedentary and alarm values. It holds no values itself; each
 * getter and setter forwards to the IWatchSettings given through setDataSource and returns that
 * result unchanged. Callers such as CmdSenderProxy.unBindWatch reach it through getInstance, so
 * the data source must be set before any of them run.
 */
package net.veltalio.lib.util;

public class MSettings {
    private static final String TAG = "MSettings";

    /**
     * Volatile so that a thread seeing the field as non-null also sees a fully constructed
     * instance. getInstance checks it once without locking, then again under the class lock.
     */
    private static volatile MSettings sInstance;

    /**
     * Null until setDataSource is called. Every accessor dereferences it, so any call made before
     * then throws NullPointerException.
     */
    private IWatchSettings mIWatchSettings;

    public static MSettings getInstance() {
        if (sInstance == null) {
            synchronized (MSettings.class) {
                if (sInstance == null) {
                    sInstance = new MSettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the source for all later calls; values held by the previous source are not carried
     * over.
     */
    public void setDataSource(IWatchSettings iWatchSettings) {
        mIWatchSettings = iWatchSettings;
    }

    public String getBindWatchMac() {
        return mIWatchSettings.getBindWatchMac();
    }

    public boolean setBindWatchMac(String bindWatchMac) {
        // The boolean comes straight from the implementation, and this class does not act on a
        // false result.
        return mIWatchSettings.setBindWatchMac(bindWatchMac);
    }

    public int getPowerLeftDay() {
        return mIWatchSettings.getPowerLeftDay();
    }

    public boolean setPowerLeftDay(int time) {
        return mIWatchSettings.setPowerLeftDay(time);
    }

    public int getWatchHWVersion() {
        return mIWatchSettings.getWatchHWVersion();
    }

    public boolean setWatchHWVersion(int value) {
        return mIWatchSettings.setWatchHWVersion(value);
    }

    public String getWatchVersion() {
        return mIWatchSettings.getWatchVersion();
    }

    public boolean setWatchVersion(String value) {
        return mIWatchSettings.setWatchVersion(value);
    }

    public String getWatchModel() {
        return mIWatchSettings.getWatchModel();
    }

    public boolean setWatchModel(String value) {
        return mIWatchSettings.setWatchModel(value);
    }

    public int getWatchRomType() {
        return mIWatchSettings.getWatchRomType();
    }

    public boolean setWatchRomType(int value) {
        return mIWatchSettings.setWatchRomType(value);
    }

    public int getWatchPower() {
        return mIWatchSettings.getWatchPower();
    }

    public boolean setWatchPower(int value) {
        return mIWatchSettings.setWatchPower(value);
    }

    public String getWatchSN() {
        return mIWatchSettings.getWatchSN();
    }

    public boolean setWatchSN(String value) {
        return mIWatchSettings.setWatchSN(value);
    }

    public String getPcbaSN() {
        return mIWatchSettings.getPcbaSN();
    }

    public boolean setPcbaSN(String value) {
        return mIWatchSettings.setPcbaSN(value);
    }
    public int getRealStep() {
        return mIWatchSettings.getRealStep();
    }

    public boolean setRealStep(int value) {
        return mIWatchSettings.setRealStep(value);
    }

    public int getStepMode() {
        return mIWatchSettings.getStepMode();
    }

    public boolean setStepMode(int value) {
        return mIWatchSettings.setStepMode(value);
    }

    public int getWatchTarget() {
        return mIWatchSettings.getWatchTarget();
    }

    public boolean setWatchTarget(int value) {
        return mIWatchSettings.setWatchTarget(value);
    }

    public long getWatchSedentary() {
        return mIWatchSettings.getWatchSedentary();
    }

    public boolean setWatchSedentary(long value) {
        return mIWatchSettings.setWatchSedentary(value);
    }

    public long getWatchAlarmClock(int index) {
        // The alarm index is passed through unchanged, so the range check is up to the
        // implementation.
        return mIWatchSettings.getWatchAlarmClock(index);
    }

    public boolean setWatchAlarmClock(int index, long value) {
        return mIWatchSettings.setWatchAlarmClock(index, value);
    }
}
