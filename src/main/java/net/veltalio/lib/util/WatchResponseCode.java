/*
 * Response identifiers for messages received from a watch, each carrying its numeric code.
 * findByCode maps a received byte back to its constant.
 */
package net.veltalio.lib.util;

import unnamed.ByteUtils;

public enum WatchResponseCode {

    WATCH_SEND_NOTIFY(0x02),
    WATCH_SEND_NOTIFY_RESP(0x12),//消息推送回复
    WATCH_REC_REJECT(0x13),//消息接受不了(如未设置)
    WATCH_SET_NOTIFY_RESP(0x14),//设置消息提醒
    WATCH_SEND_PHONE_AND_WATCH(0x06),
    WATCH_FIND_PHONE_AND_WATCH(0x16),
    WATCH_TIMING_AND_COMPASS(0x08),
    WATCH_TIMING_AND_COMPASS_RESP(0x18),
    WATCH_TIMING_SET_TIME(0x09),    //设置手表时间
    WATCH_TIMING_SET_TIME_RESP(0x19),
    WATCH_ACCESS(0x0b),
    WATCH_ACCESS_RESP(0x1b),
    WATCH_GET_POWER(0x0c),      //获取电量
    WATCH_GET_POWER_RESP(0x1c),
    WATCH_SYNC_DATA(0x0d),      //通过应用查询近期运动数据
    WATCH_SYNC_DATA_RESP(0x1d),
    WATCH_OTA(0x0e),
    WATCH_OTA_RESP(0x1e),
    WATCH_NAME_RESP(0x1f),
    WATCH_ALARM_CLOCK_RESP(0x1a),   //设置闹钟
    WATCH_SET_MODE_RESP(0X15),  //设置模式

    WATCH_GET_SYSTEM_TIME_RESP(0x86),
    WATCH_GET_PCBA_SN_RESP(0xee),
    WATCH_GET_DEVICE_SN_RESP(0xef),
    WATCH_GET_REALTIME_TEMP_RESP(0x33),
    WATCH_REC_VOL(0x21),
    WATCH_ACTIVATE_STATUS_RESP(0x34),
    WATCH_OTHET_BLE_CONTROL_RESP(0x32),
    WATCH_BIG_PACKET_TRANS_RESP(0xc0),

    WATCH_CONTENT_NONE(0x00);
    ;


    public final int code;

    WatchResponseCode(int code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code matches the
     * converted byte. With no match it returns WATCH_CONTENT_NONE, whose own code is 0x00, so a
     * received 0x00 and an unknown byte give the same result.
     */
    public static WatchResponseCode findByCode(byte companyId) {
        // A Java byte is signed (0xee reads as -18), so it is converted before being compared with
        // int codes such as 0xee and 0xc0.
        int code = ByteUtils.toUnsignedInt(companyId);
        for (WatchResponseCode iLDCompanyManager : WatchResponseCode.values()) {
            if (iLDCompanyManager.code == code) {
                return iLDCompanyManager;
            }
        }
        return WATCH_CONTENT_NONE;
    }

}
