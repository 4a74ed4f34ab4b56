/*
 * Shared constants for the watch library: BLE error codes, the GATT service UUID and four related
 * UUIDs, display strings for ROM type and hardware version, scan control codes, and firmware
 * version thresholds.
 */
package net.veltalio.lib.util;

import java.util.UUID;

public class Utils {

    private static final String TAG = "Utils";
    private static final boolean DEBUG = false;

    public static final int ERR_BT_DISABLE = 0x01;//蓝牙未打开
    public static final int ERR_BT_ABNORMAL = 0x02;//蓝牙异常
    public static final int ERR_BT_SCAN_REPEAT = 0x03;//重复搜索蓝牙环境


    /**
     * Written in the Bluetooth base UUID form, with short id a800 for the service and a801 to a804
     * for the other four.
     */
    public static final UUID UUID_WATCH_SERVICE = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WATCH_1 = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WATCH_2 = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WATCH_3 = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WATCH_4 = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");

    /**
     * Any index into these arrays must stay below their length, which is four for ROM_TYPE and
     * three for HW_VER.
     */
    public static final String[] ROM_TYPE = {"Eng", "Rel", "Test", ""};
    public static final String[] HW_VER = {"V1.0", "V1.1", "unknown"};

    public static final int START_SCAN = 0;
    public static final int PERIOD_STOP_SCAN = 1;
    public static final int FORCE_STOP_SCAN = 2;

    /**
     * The thresholds are plain ints compared as numbers, and their comments mark each minimum as
     * inclusive.
     */
    public static final int MAX_VER = 999999;
    public static final int LEFT_DAY_MIN_VER = 999999;//包含此版本手表
    public static final int HW_VER_MIN_VER = 10499;//包含此版本手表
    public static final int SEC_CERT_MIN_VER = 10400;//包含此版本手表
    public static final int TEMP_MIN_VER = 10601;//包含此版本手表
}
