/*
 * Contract for the watch's cached settings, which MSettings reads and writes by forwarding each
 * call to a single implementation. Every value has a getter and a setter that returns boolean, and
 * how the values are stored is left to the implementation.
 */
package net.veltalio.lib.util;

public interface IWatchSettings {
    /**
     * 绑定手表mac地址
     * @return
     */
    String getBindWatchMac();
    /**
     * Must accept null, because CmdSenderProxy.unBindWatch clears the binding by passing null
     * here, as it also does to setWatchModel and setPcbaSN.
     */
    boolean setBindWatchMac(String bindWatchMac);

    /**
     * 手表电量剩余天数
     * @return
     */
    int getPowerLeftDay();
    boolean setPowerLeftDay(int powerLeftDay);

    /**
     * 手表硬件版本号
     * @return
     */
    int getWatchHWVersion();
    boolean setWatchHWVersion(int watchHWVersion);
    /**
     * 手表软件版本号
     * @return
     */
    String getWatchVersion();
    boolean setWatchVersion(String watchVersion);

    /**
     * 手表型号
     * @return
     */
    String getWatchModel();
    boolean setWatchModel(String watchModel);

    /**
     * 手表版本类型
     * @return
     */
    int getWatchRomType();
    boolean setWatchRomType(int watchRomType);

    /**
     * 手表电量
     * @return
     */
    int getWatchPower();
    boolean setWatchPower(int watchPower);

    /**
     * 手表序列号
     * @return
     */
    String getWatchSN();
    boolean setWatchSN(String watchSN);

    /**
     * 手表pcba序列号
     * @return
     */
    String getPcbaSN();
    boolean setPcbaSN(String pcbaSN);

    /**
     * 手表当前步数
     * @return
     */
    int getRealStep();
    boolean setRealStep(int realStep);

    /**
     * 手表步数模式
     * @return
     */
    int getStepMode();
    boolean setStepMode(int stepMode);

    /**
     * 手表目标步数
     * @return
     */
    int getWatchTarget();
    boolean setWatchTarget(int watchTarget);

    /**
     * 手表久坐提醒
     * @return
     */
    long getWatchSedentary();
    boolean setWatchSedentary(long watchSedentary);

    /**
     * 手表闹钟
     * @return
     */
    long getWatchAlarmClock(int index);
    /**
     * Alarm clocks are stored per index, each as a long. MSettings passes the index through
     * unchanged, so bounds checking is up to the implementation.
     */
    boolean setWatchAlarmClock(int index, long alarmClock);
}
