/*
 * Turns each watch operation into an event posted through MEvent, so callers never touch the BLE
 * layer directly. Most methods wrap a CommandEvent, carrying one WatchCommand and sometimes a
 * payload, inside a WrapperEvent. The rest post their own event types for disconnecting,
 * reconnecting and firmware upgrades. Every method returns at once with no result, so any reply
 * from the watch has to be picked up by whatever handles these events. unBindWatch is the only
 * method that also writes local state: it clears the binding through MSettings before asking for a
 * disconnect.
 */
package net.veltalio.lib.util;

import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.event.BleDisConnWatchCtrlEvent;
import net.veltalio.lib.event.CommandEvent;
import net.veltalio.lib.event.StringEvent;
import net.veltalio.lib.event.WatchOtaProgressEvent;
import net.veltalio.lib.event.WrapperEvent;
import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.model.SedentaryInfo;
import net.veltalio.lib.model.TimeInfo;

public class CmdSenderProxy {

    /**
     * 发送手表应用通知
     */
    public static void sendAppNotify() {
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SEND_APP_NOTIFY)));
    }
    /**
     * 发送手表电话通知
     */
    public static void sendCallNotify() {
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SEND_CALL_NOTIFY)));
    }

    /**
     * 开始发送手表短信内容
     */
    public static void sendSmsNotify(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SEND_SMS_NOTIFY)));
    }

    /**
     * 关闭手表蓝牙
     */
    public static void closeBt(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_CLOSE_BLE)));
    }

    /**
     * 注销绑定的手表
     */
    public static void unBindWatch(){
        // Clears the stored MAC, model and PCBA serial by passing null, before the disconnect
        // event goes out. MSettings must already have a data source, and that IWatchSettings
        // implementation must accept null.
        MSettings.getInstance().setBindWatchMac(null);
        MSettings.getInstance().setWatchModel(null);
        MSettings.getInstance().setPcbaSN(null);

        MEvent.post(new BleDisConnWatchCtrlEvent(true));
        //重置当前步数，当前目标步数
        MSettings.getInstance().setRealStep(0);
        MSettings.getInstance().setWatchTarget(0);
    }

    /**
     * 停止计时
     */
    public static void endTiming(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_TIMING_STOP_TIMING)));
    }

    /**
     * 恢复出厂设置
     */
    public static void restoreFactory(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_RESTORE_FACTORY)));
    }

    //获取闹钟
    public static void getAlarmClockInfo(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_ALARM_CLOCK)));
    }

    //设置闹钟
    public static void setAlarmClockInfo(AlarmInfo alarmInfo){
        // The AlarmInfo becomes the command payload without a null check, as with the
        // SedentaryInfo and TimeInfo setters below.
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, alarmInfo)));
    }

    //同步手表时间
    public static void syncWatchTime(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SYNC_TIME)));
    }


    //获取久坐提醒信息
    public static void getSedentaryInfo(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_SEDENTARY)));
    }

    //设置久坐提醒
    public static void setSedentaryInfo(SedentaryInfo sedentaryInfo){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SET_SEDENTARY, sedentaryInfo)));
    }




    //开始手表计时
    public static void startTiming(TimeInfo mTimeInfo){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_TIMING_SET_TIME, mTimeInfo)));
    }

    //开始计数中的秒
    public static void startTimingSecond(){
        // Uses the same command as startTimingMinute; the only difference is the payload, 0 here
        // and 1 there.
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, 0)));
    }

    //开始计数中的分
    public static void startTimingMinute(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND, 1)));
    }

    //设置是否开启高精度
    public static void setHighAccuracySwitchOn(boolean status){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SET_STEP_MODE, status)));
    }

    //获取手表的高精度的开关状态
    public static void getHighAccuracySwitchStatus(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_STEP_MODE)));
    }


    //通知手表开始发送实时步数包
    public static void startReceiveRealStep(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_START_SEND_REAL_STEP)));
    }
    //通知手表停止发送实时步数包
    public static void stopReceiveRealStep(){
        // Unlike startReceiveRealStep, this uses the three-argument CommandEvent constructor,
        // passing false and null.
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_STOP_SEND_REAL_STEP, false, null)));
    }


    //同步健康运动数据
    public static void syncSportsData(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET)));
    }

    //获取PCBA_SN
    public static void getPcbaSn(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_PCBA_SN)));
    }

    /**
     * 获取设备号
     */
    public static void getDeviceSn(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_DEVICE_SN)));
    }

    public static void setTargetStep(int targetStep){
        // The step goal is sent as an int payload. It is not range-checked here, and the cached
        // target in MSettings is not updated.
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SET_TARGET, targetStep)));
    }

    public static void getTargetStep(){
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_TARGET)));
    }

    //开始固件升级
    public static void startRomOta(String filePath){
        // Posts the file path first, then a WatchOtaProgressEvent with 1 and 0. No WrapperEvent or
        // CommandEvent is involved, and the path is not checked for null or existence.
        MEvent.post(new StringEvent(filePath));
        MEvent.post(new WatchOtaProgressEvent(1, 0));
    }

    /**
     * 重新连接手表
     */
    public static void reConnectWatch() {
        // Posts the disconnect event with no argument, whereas unBindWatch posts the same event
        // type with true.
        MEvent.post(new BleDisConnWatchCtrlEvent());
    }

    /**
     * 设置手表为激活模式
     */
    public static void setActiveEnable() {
        MEvent.post(new WrapperEvent(new CommandEvent(WatchCommand.WATCH_SET_ACTIVATE_STATUS)));
    }
}
