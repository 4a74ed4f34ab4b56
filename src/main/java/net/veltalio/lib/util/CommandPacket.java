package net.veltalio.lib.util;

import static net.veltalio.lib.util.WatchCommand.*;

import java.util.HashMap;

import net.veltalio.baselib.util.MByteArray;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;

/**
 * Holds one byte template per WatchCommand code. Most templates follow the layout named in their
 * field comments: prefix 0x22, a length byte, setup type, offset of value, count of value, then
 * the value bytes. The length byte counts every byte after itself. For syncTimePacket that is 3
 * header bytes plus 7 value bytes, so 0x0a in a 12-byte array. A template edited to add or drop
 * value bytes needs its length byte changed to match.
 */
public class CommandPacket {
    public CommandPacket() {
    }

    /**
     * Must stay declared above the static block at the end of the class. Fields and static blocks
     * initialize in textual order, so if the map were declared below that block, registerPacket
     * would run against a null field and class initialization would throw.
     */
    private static final HashMap<Integer, byte[]> commandPackets = new HashMap<>();

    /**
     * Keyed by the command's code, so registering a second template under a code already present
     * replaces the first. Two commands that share a code get whichever template was registered
     * last.
     */
    static void registerPacket(final int cmd, final byte[] packet) {
        commandPackets.put(cmd, packet);
    }

    /**
     * Registered under four notify command codes, so this one array object is stored four times in
     * the map. Writing into it in place would change the template for all four commands.
     */
    private static final byte[] notifyPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x02, // offset of value
            0x00, // count of value
            0x00, // value
    };
    private static final byte[] notifyResponsePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x12, // offset of value
            0x00, // count of value
            0x00, // value
    };
    private static final byte[] findPhoneResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x16, // offset of value
            0x01, // count of value
    };
    /**
     * Carries no value bytes despite the value comment. Length 0x03 covers only setup type, offset
     * and count, five bytes in all.
     */
    private static final byte[] findPhonePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x06, // offset of value
            0x01, // count of value
            // value
    };
    private static final byte[] stopTimingPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x08, // offset of value
            0x02, // count of value
            // value
    };
    private static final byte[] stopTimingResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x18, // offset of value
            0x02, // count of value
    };
    private static final byte[] manualHandPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x08, // offset of value
            0x01, // count of value
            0x00, // value
    };
    private static final byte[] manualHandResponsePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x18, // offset of value
            0x01, // count of value
            0x00, // value
    };
    private static final byte[] syncTimePacket = {
            0x22, // prefix
            0x0a, // length
            0x02, // setup type
            0x08, // offset of value
            0x05, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] syncTimeResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x18, // offset of value
            0x05, // count of value
    };
    private static final byte[] setTimePacket = {
            0x22, // prefix
            0x0b, // length
            0x02, // setup type
            0x09, // offset of value
            0x00, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] setTimeResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x19, // offset of value
            0x01, // count of value
    };
    private static final byte[] requestAccessPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x0b, // offset of value
            0x01, // count of value
            0x03, // value
    };
    /**
     * Same offset and count as requestAccessPacket; the two differ only in the value byte, 0x04
     * here against 0x03.
     */
    private static final byte[] forceAccessPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x0b, // offset of value
            0x01, // count of value
            0x04, // value
    };
    private static final byte[] accessDataResponsePacket = {
            0x22, // prefix
            0x11, // length
            0x02, // setup type
            0x1b, // offset of value
            0x02, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] requestAccessResponsePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x1b, // offset of value
            0x01, // count of value
            0x14, // value
    };
    private static final byte[] getPowerPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0c, // offset of value
            0x01, // count of value
            // value
    };
    private static final byte[] syncTotalPacketRequest = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x01, // count of value
    };
    private static final byte[] syncTotalResponsePacket = {
            0x22, // prefix
            0x09, // length
            0x02, // setup type
            0x1d, // offset of value
            0x11, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    /**
     * The sync-get templates share offset 0x0d and two zero value bytes, and only the count byte
     * tells them apart: 0x03 here, 0x21 for run data and 0x23 for sleep data. The temperature
     * variant uses offset 0x23 and count 0x25 instead. Length 0x05 counts setup type, offset,
     * count and the two value bytes.
     */
    private static final byte[] syncGetDataPacket = {
            0x22, // prefix
            0x05, // length
            0x02, // setup type
            0x0d, // offset of value
            0x03, // count of value
            0x00, // value
            0x00,
    };
    private static final byte[] syncDataResponsePacket = {
            0x22, // prefix
            0x15, // length
            0x03, // setup type
            0x1d, // offset of value
            0x03, // count of value
            0x04, // value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] syncGetRunDataPacket = {
            0x22, // prefix
            0x05, // length
            0x02, // setup type
            0x0d, // offset of value
            0x21, // count of value
            0x00, // value
            0x00,
    };
    private static final byte[] runDataResponsePacket = {
            0x22, // prefix
            0x15, // length
            0x03, // setup type
            0x1d, // offset of value
            0x22, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] syncGetSleepDataPacket = {
            0x22, // prefix
            0x05, // length
            0x02, // setup type
            0x0d, // offset of value
            0x23, // count of value
            0x00, // value
            0x00,
    };
    private static final byte[] sleepDataResponsePacket = {
            0x22, // prefix
            0x15, // length
            0x03, // setup type
            0x1d, // offset of value
            0x24, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] syncClearFlashPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x05, // count of value
            // value
    };
    private static final byte[] clearFlashResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1d, // offset of value
            0x15, // count of value
    };
    private static final byte[] syncTotalTempPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x23, // offset of value
            0x03, // count of value
            // value
    };
    private static final byte[] syncGetTempDataPacket = {
            0x22, // prefix
            0x05, // length
            0x02, // setup type
            0x23, // offset of value
            0x25, // count of value
            0x00, // value
            0x00,
    };
    private static final byte[] syncClearTempFlashPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x23, // offset of value
            0x05, // count of value
            // value
    };
    /**
     * Has no prefix or length byte. It is eighteen zero bytes with no header, unlike the 0x22
     * templates.
     */
    private static final byte[] otaSendDataPacket = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] otaStopUpdateResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1e, // offset of value
            0x15, // count of value
    };
    private static final byte[] otaSendStopUpdatePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0e, // offset of value
            0x05, // count of value
            // value
    };
    private static final byte[] otaGetRomTypePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0e, // offset of value
            0x01, // count of value
            // value
    };
    private static final byte[] romTypeResponsePacket = {
            0x22, // prefix
            0x0c, // length
            0x02, // setup type
            0x1e, // offset of value
            0x01, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    /**
     * Two bytes with prefix 0x33 and no length byte, so they do not follow the 0x22 layout. The
     * two templates differ only in the second byte.
     */
    private static final byte[] increaseCommRatePacket = {
            0x33, 0x10,
    };
    private static final byte[] restoreCommRatePacket = {
            0x33, 0x11,
    };
    private static final byte[] otaSendInfoPacket = {
            0x22, // prefix
            0x0d, // length
            0x02, // setup type
            0x0e, // offset of value
            0x02, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] otaInfoResponsePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x1e, // offset of value
            0x02, // count of value
            0x00, // value
    };
    private static final byte[] setNamePacket = {
            0x22, // prefix
            0x10, // length
            0x02, // setup type
            0x0f, // offset of value
            0x01, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] getNamePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0f, // offset of value
            0x03, // count of value
            // value
    };
    private static final byte[] setAlarmClockPacket = {
            0x22, // prefix
            0x09, // length
            0x02, // setup type
            0x0a, // offset of value
            0x01, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] setAlarmResponsePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x1a, // offset of value
            0x01, // count of value
            0x00, // value
    };
    private static final byte[] getAlarmClockPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0a, // offset of value
            0x05, // count of value
            // value
    };
    private static final byte[] alarmClockQueryPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0a, // offset of value
            0x05, // count of value
            // value
    };
    private static final byte[] setTargetPacket = {
            0x22, // prefix
            0x07, // length
            0x02, // setup type
            0x0d, // offset of value
            0x07, // count of value
            0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] setTargetResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1d, // offset of value
            0x17, // count of value
    };
    private static final byte[] getTargetPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x08, // count of value
            // value
    };
    private static final byte[] getTargetResponsePacket = {
            0x22, // prefix
            0x09, // length
            0x02, // setup type
            0x1d, // offset of value
            0x18, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] setModePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x05, // offset of value
            0x00, // count of value
            0x00, // value
    };
    private static final byte[] startSendRealStepPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x09, // count of value
            // value
    };
    private static final byte[] realStepResponsePacket = {
            0x22, // prefix
            0x07, // length
            0x02, // setup type
            0x1d, // offset of value
            0x16, // count of value
            0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] stopSendRealStepPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x0a, // count of value
            // value
    };
    private static final byte[] stopRealStepResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1d, // offset of value
            0x0a, // count of value
    };
    private static final byte[] findWatchPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x06, // offset of value
            0x02, // count of value
            // value
    };
    private static final byte[] getPcbaSnPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            (byte) 0xfe, // offset of value
            0x02, // count of value
            // value
    };
    private static final byte[] pcbaSnResponsePacket = {
            0x22, // prefix
            0x12, // length
            0x02, // setup type
            (byte) 0xee, // offset of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] getDeviceSnPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            (byte) 0xfe, // offset of value
            0x03, // count of value
            // value
    };
    private static final byte[] deviceSnResponsePacket = {
            0x22, // prefix
            0x12, // length
            0x02, // setup type
            (byte) 0xef, // offset of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] restoreFactoryPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0b, // offset of value
            0x04, // count of value
            // value
    };
    private static final byte[] restoreFactoryResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1b, // offset of value
            0x04, // count of value
    };
    private static final byte[] getSystemTimePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            (byte) 0x85, // offset of value
            0x14, // count of value
            // value
    };
    private static final byte[] alarmNotifyPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x1a, // offset of value
            0x03, // count of value
            0x00, // value
    };
    private static final byte[] sendAlarmNotifyRespPacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x0a, // offset of value
            0x03, // count of value
            0x00, // value
    };
    private static final byte[] setSedentaryPacket = {
            0x22, // prefix
            0x0a, // length
            0x02, // setup type
            0x0d, // offset of value
            0x0b, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] setSedentaryResponsePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x1d, // offset of value
            0x0b, // count of value
    };
    private static final byte[] getSedentaryPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x0c, // count of value
            // value
    };
    private static final byte[] getSedentaryResponsePacket = {
            0x22, // prefix
            0x0a, // length
            0x02, // setup type
            0x1d, // offset of value
            0x0c, // count of value
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // value
    };
    private static final byte[] closeBlePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x22, // offset of value
            0x01, // count of value
            // value
    };
    private static final byte[] setStepModePacket = {
            0x22, // prefix
            0x04, // length
            0x02, // setup type
            0x0d, // offset of value
            0x0d, // count of value
            0x00, // value
    };
    private static final byte[] getStepModePacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x0d, // offset of value
            0x0e, // count of value

    };
    private static final byte[] getRealtimeTempPacket = {
            0x22, // prefix
            0x03, // length
            0x02, // setup type
            0x23, // offset of value
            0x01, // count of value
    };
    /**
     * Uses the same five-byte layout as the commented templates: length 0x03, setup type 0x02,
     * offset 0x22 and count 0x0c. Only the first two bytes are labelled.
     */
    private static final byte[] getActivateStatusPacket = {
            0x22, // prefix
            0x03, // length
            0x02,
            0x22,
            0x0c,
    };
    private static final byte[] activateStatusResponsePacket = {
            0x22,
            0x08,
            0x02,
            0x32,
            0x0c,
            0x00, 0x00, 0x00, 0x00, 0x00,
    };
    private static final byte[] setInactivateStatusPacket = {
            0x22,
            0x03,
            0x02,
            0x22,
            0x0d,
    };
    private static final byte[] inactivateStatusResponsePacket = {
            0x22,
            0x04,
            0x02,
            0x32,
            0x0d,
            0x00,
    };
    private static final byte[] bleControlPacket = {
            0x22,
            0x05,
            0x02,
            0x22,
            (byte)0xc0,
            0x01,
            0x00,
            0x00,
    };

    /**
     * Looks up the template registered for the command's code and returns what
     * MByteArray.getCopyArray makes of it, not the stored array itself. A null command throws
     * NullPointerException when its code is read. A command with no entry in the static block
     * looks up null, and that null is passed on to both the hex logging and the copy call.
     */
    public static byte[] getCommandPacket(final WatchCommand watchCommand) {
        MLog.out.w("CommandPacket", "getCmdPacket: packet = " + MString.toHexString(commandPackets.get(watchCommand.code)));
        return MByteArray.getCopyArray(commandPackets.get(watchCommand.code));
    }

    static {
        // Runs only after every template field above has been initialized, because static
        // initialization follows textual order. Moving this block above those fields would not
        // compile, since it would read them before their declarations.
        registerPacket(WATCH_SEND_NOTIFY.code, notifyPacket);
        registerPacket(WATCH_SEND_APP_NOTIFY.code, notifyPacket);
        registerPacket(WATCH_SEND_SMS_NOTIFY.code, notifyPacket);
        registerPacket(WATCH_SEND_CALL_NOTIFY.code, notifyPacket);
        registerPacket(WATCH_SEND_FIND_PHONE.code, findPhonePacket);
        registerPacket(WATCH_TIMING_STOP_TIMING.code, stopTimingPacket);
        registerPacket(WATCH_TIMING_MANUAL_HAND.code, manualHandPacket);
        registerPacket(WATCH_SYNC_TIME.code, syncTimePacket);
        registerPacket(WATCH_TIMING_SET_TIME.code, setTimePacket);
        registerPacket(WATCH_REQUEST_ACCESS.code, requestAccessPacket);
        registerPacket(WATCH_FORCE_ACCESS.code, forceAccessPacket);
        registerPacket(WATCH_GET_POWER.code, getPowerPacket);
        registerPacket(WATCH_SYNC_GET_TOTAL_PACKET.code, syncTotalPacketRequest);
        registerPacket(WATCH_SYNC_GET_DATA.code, syncGetDataPacket);
        registerPacket(WATCH_SYNC_CLEAR_FLASH.code, syncClearFlashPacket);
        registerPacket(WATCH_OTA_SEND_DATA.code, otaSendDataPacket);
        registerPacket(WATCH_OTA_SEND_STOP_UPDATE.code, otaSendStopUpdatePacket);
        registerPacket(WATCH_SET_NAME.code, setNamePacket);
        registerPacket(WATCH_GET_NAME.code, getNamePacket);
        registerPacket(WATCH_SET_ALARM_CLOCK.code, setAlarmClockPacket);
        registerPacket(WATCH_SET_TARGET.code, setTargetPacket);
        registerPacket(WATCH_GET_TARGET.code, getTargetPacket);
        registerPacket(WATCH_SET_MODE.code, setModePacket);
        registerPacket(WATCH_START_SEND_REAL_STEP.code, startSendRealStepPacket);
        registerPacket(WATCH_STOP_SEND_REAL_STEP.code, stopSendRealStepPacket);
        registerPacket(WATCH_FIND_WATCH.code, findWatchPacket);
        registerPacket(WATCH_GET_PCBA_SN.code, getPcbaSnPacket);
        registerPacket(WATCH_GET_DEVICE_SN.code, getDeviceSnPacket);
        registerPacket(WATCH_RESTORE_FACTORY.code, restoreFactoryPacket);
        registerPacket(WATCH_GET_ALARM_CLOCK.code, getAlarmClockPacket);
        registerPacket(WATCH_GET_SYSTEM_TIME.code, getSystemTimePacket);
        registerPacket(WATCH_SEND_ALARM_NOTIFY_RESP.code, sendAlarmNotifyRespPacket);
        registerPacket(WATCH_SET_SEDENTARY.code, setSedentaryPacket);
        registerPacket(WATCH_GET_SEDENTARY.code, getSedentaryPacket);
        registerPacket(WATCH_OTA_GET_ROM_TYPE.code, otaGetRomTypePacket);
        registerPacket(WATCH_INCREASE_COMM_RATE.code, increaseCommRatePacket);
        registerPacket(WATCH_RESTORE_COMM_RATE.code, restoreCommRatePacket);
        registerPacket(WATCH_OTA_SEND_INFO.code, otaSendInfoPacket);
        registerPacket(WATCH_CLOSE_BLE.code, closeBlePacket);
        registerPacket(WATCH_SET_STEP_MODE.code, setStepModePacket);
        registerPacket(WATCH_GET_STEP_MODE.code, getStepModePacket);
        registerPacket(WATCH_GET_REALTIME_TEMP.code, getRealtimeTempPacket);
        registerPacket(WATCH_SYNC_GET_RUN_DATA.code, syncGetRunDataPacket);
        registerPacket(WATCH_SYNC_GET_SLEEP_DATA.code, syncGetSleepDataPacket);
        registerPacket(WATCH_SYNC_GET_TOTAL_TEMP_PACKET.code, syncTotalTempPacket);
        registerPacket(WATCH_SYNC_GET_TEMP_DATA.code, syncGetTempDataPacket);
        registerPacket(WATCH_SYNC_CLEAR_TEMP_FLASH.code, syncClearTempFlashPacket);
        registerPacket(WATCH_GET_ACTIVATE_STATUS.code, getActivateStatusPacket);
        registerPacket(WATCH_SET_INACTIVATE_STATUS.code, setInactivateStatusPacket);
    }
}
