/*
 * Command identifiers for messages sent to a watch, each constant carrying its numeric code in the
 * public code field. There is no lookup from code to constant, so callers read code directly.
 * Declaration order is not numeric order, so ordinal() cannot stand in for code.
 */
package net.veltalio.lib.util;

public enum WatchCommand {
    WATCH_SEND_NOTIFY(0x01),//消息推送
    WATCH_SEND_APP_NOTIFY(0x02),//应用消息推送
    WATCH_SEND_SMS_NOTIFY(0x03),//短信消息推送
    /**
     * This constant is listed out of numeric order. All codes in the enum are still distinct, so a
     * code matches at most one constant.
     */
    WATCH_SEND_CALL_NOTIFY(0x0a),//来电消息推送
    WATCH_SEND_FIND_PHONE(0x04),//防丢器

    WATCH_TIMING_STOP_TIMING(0x06),
    WATCH_SYNC_TIME(0x09),
    WATCH_REQUEST_ACCESS(0x0c),
    WATCH_FORCE_ACCESS(0x0d),
    WATCH_GET_POWER(0x0e),
    WATCH_SYNC_GET_TOTAL_PACKET(0x0f),
    WATCH_SYNC_DISCONNECT(0x10),
    WATCH_SYNC_GET_DATA(0x11),
    WATCH_SYNC_CLEAR_FLASH(0x12),
    WATCH_OTA_SEND_STOP_UPDATE(0x17),
    WATCH_SET_NAME(0x18),
    WATCH_GET_NAME(0x19),
    WATCH_SET_ALARM_CLOCK(0x1a),//设置闹钟
    WATCH_SET_TARGET(0x1c),
    WATCH_GET_TARGET(0x1d),
    WATCH_REC_REALTIME_STEP_RESP(0x82),
    WATCH_TIMING_SET_TIME(0x1f),//校准秒表
    WATCH_SET_MODE(0x20),//设置模式切换
    WATCH_START_SEND_REAL_STEP(0x21),
    WATCH_STOP_SEND_REAL_STEP(0x22),
    WATCH_OTA_SEND_DATA(0x27),
    WATCH_OTA_SEND_DATA_TIMEOUT(0xef),
    WATCH_GET_PCBA_SN(0x28),
    WATCH_RESTORE_FACTORY(0x29),
    WATCH_GET_ALARM_CLOCK(0x2a),
    WATCH_GET_SYSTEM_TIME(0x2b),
    WATCH_SEND_ALARM_NOTIFY_RESP(0x2c),
    WATCH_SET_SEDENTARY(0x2d),
    WATCH_GET_SEDENTARY(0x2e),
    WATCH_OTA_GET_ROM_TYPE(0x2f),
    WATCH_INCREASE_COMM_RATE(0x30),
    WATCH_OTA_SEND_INFO(0x31),
    WATCH_RESTORE_COMM_RATE(0x32),
    WATCH_CLOSE_BLE(0x33),
    WATCH_GET_STEP_MODE(0x34),
    WATCH_SET_STEP_MODE(0x35),
    WATCH_GET_REALTIME_TEMP(0x36),
    WATCH_SEND_VOL_NOTIFY_RESP(0x37),//震动推送消息回复
    WATCH_SYNC_GET_RUN_DATA(0x38),
    WATCH_SYNC_GET_SLEEP_DATA(0x3a),
    WATCH_SET_NOTIFY_SWITCH(0x39), //设置应用提醒开关
    WATCH_GET_NOTIFY_SWITCH(0x3b),//获取应用提醒开关的状态
    WATCH_SET_NOTIFY_DNDST(0x3c),//设置情景模式
    WATCH_TIMING_MANUAL_HAND(0x3d),//秒表手动调针
    WATCH_FIND_WATCH(0x3e),//手表震动
    WATCH_SEND_LOW_VOL_NOTIFY_RESP(0x3f),//低电量提醒的设置状态
    WATCH_SEND_TEMP_NOTIFY_RESP(0x40),//设置是否接收智能提醒

    WATCH_SYNC_GET_TOTAL_TEMP_PACKET(0x41),
    WATCH_SYNC_GET_TEMP_DATA(0x42),
    WATCH_SYNC_CLEAR_TEMP_FLASH(0x43),
    WATCH_GET_ACTIVATE_STATUS(0x44),
    WATCH_SET_ACTIVATE_STATUS(0x45),
    WATCH_BIG_PACKET_TRANS(0x46),
    WATCH_SET_INACTIVATE_STATUS(0x47),//解绑设备
    WATCH_GET_DEVICE_SN(0x48),


    WATCH_COMMAND_NONE(0x64),
    WATCH_COMMON_FAILED_RESP(0xc8),
    ;
    /**
     * The code is held as int, so values above 0x7f such as 0x82, 0xc8 and 0xef stay positive
     * (0xef is 239) rather than wrapping as a signed byte would.
     */
    public final int code;

    WatchCommand(int code) {
        this.code = code;
    }

}
