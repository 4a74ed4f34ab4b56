/*
 * Turns raw byte frames exchanged with a watch into app events and fills outgoing frames with
 * settings, times and records. parseReceivedCommand wraps an incoming frame in a DataPacket and
 * handles it only when its kind is 2. It then dispatches first on the category enum and then on
 * the sequence number, builds a BleReqResultEvent, and for many replies also writes the decoded
 * values into the shared MSettings singleton. The encode and put helpers write fields at fixed
 * offsets into a caller-supplied array and return that same array. appendChecksum copies into a
 * new array one byte longer, so it has to run after every field is written. classifySendCommand
 * maps outgoing frames to a WatchCommand value.
 */
package net.veltalio.lib.util;

import java.util.Calendar;

import net.veltalio.baselib.util.MByteArray;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.model.DataPacket;
import net.veltalio.lib.model.FlagCountModel;
import net.veltalio.lib.model.IntPair;
import net.veltalio.lib.model.IntTriple;
import net.veltalio.lib.model.RecordEntry;
import net.veltalio.lib.model.SedentaryInfo;
import net.veltalio.lib.model.TimeInfo;
import net.veltalio.lib.model.WatchBaseInfo;

/**
 * Has no instance fields; each method depends only on its arguments, the MSettings singleton, the
 * system clock and the static threshold array.
 */
public class WatchCommandCodec {

    private static final String TAG = "b";
    /**
     * Public and mutable, and toPowerLevel reads it on every call, so changing an entry changes
     * how every later power reading is bucketed.
     */
    public static final int[] POWER_LEVEL_THRESHOLDS = new int[]{50, 80};

    /**
     * Buckets a raw level into three steps: below 50 gives 0, 50 through 80 inclusive gives 1, and
     * above 80 gives 2. For example 49 gives 0, 80 gives 1 and 81 gives 2.
     */
    private int toPowerLevel(int level) {
        if (level < POWER_LEVEL_THRESHOLDS[0]) {
            return 0;
        } else {
            return level > POWER_LEVEL_THRESHOLDS[1] ? 2 : 1;
        }
    }

    /**
     * Returns an event of type WATCH_COMMAND_NONE whenever the frame is too short, the kind is not
     * 2, or the category or sequence has no case. Cases that index the payload directly, for
     * example with [0] or [6], throw ArrayIndexOutOfBoundsException if the payload is shorter than
     * that offset.
     */
    public BleReqResultEvent parseReceivedCommand(byte[] receivedData) {
        MLog.out.w(TAG, "commandAnalyze command = " + MString.toHexString(receivedData));
        // Stays the result for every unmatched path, because each case only replaces it.
        BleReqResultEvent b = new BleReqResultEvent(RecCmd.WATCH_COMMAND_NONE);

        // Frames of two bytes or fewer are never decoded here; two-byte frames are matched
        // literally in classifySendCommand instead.
        if (receivedData.length > 2) {
            DataPacket dataPacket = new DataPacket(receivedData);
            if (dataPacket.getKind() == 2) {

                switch (dataPacket.getCategory()) {
                    case WATCH_SYNC_DATA_RESP:

                        // Inner switches have no default, so an unlisted sequence leaves b as the
                        // NONE event while still breaking out of the category.
                        switch (dataPacket.getSequence()) {
                            case 11:
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_SEDENTARY_RESP);
                                break;
                            case 12:
                                byte[] data = dataPacket.payloadFrom(1);
                                SedentaryInfo sedentaryInfo = new SedentaryInfo(data);
                                // Stores the sedentary flag before the event is built, so
                                // listeners reading MSettings already see the new value.
                                MSettings.getInstance().setWatchSedentary(sedentaryInfo.getSedentaryFlag());
                                b = new BleReqResultEvent(RecCmd.WATCH_GET_SEDENTARY_RESP, sedentaryInfo);
                                break;
                            case 13:
                                // The raw byte is stored, but the event carries true only for
                                // exactly 0x01. A byte of 0x02 is saved as 2 and reported as
                                // false.
                                byte stepMode = dataPacket.payloadFrom(1)[0];
                                MSettings.getInstance().setStepMode(stepMode);
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_STEP_MODE_RESP, stepMode == 0x01);
                                break;
                            case 14:
                                // Same handling as the set reply above: raw byte saved, boolean
                                // derived by comparing with 0x01.
                                byte getStepMode = dataPacket.payloadFrom(1)[0];
                                MSettings.getInstance().setStepMode(getStepMode);
                                b = new BleReqResultEvent(RecCmd.WATCH_GET_STEP_MODE_RESP, getStepMode == 0x01);
                                break;
                            case 17:
                                data = dataPacket.payloadFrom(1);
                                IntTriple parameters = new IntTriple();

                                // Reads three 2-byte fields at payload offsets 0, 2 and 4, so this
                                // reply needs at least 6 payload bytes.
                                parameters.setFirst(MByteArray.byteArray2Int(data, 0, 2));
                                parameters.setSecond(MByteArray.byteArray2Int(data, 2, 2));
                                parameters.setThird(MByteArray.byteArray2Int(data, 4, 2));

                                b = new BleReqResultEvent(RecCmd.WATCH_SYNC_GET_TOTAL_PACKET_RESP, parameters);
                                break;
                            case 21:
                                b = new BleReqResultEvent(RecCmd.WATCH_SYNC_CLEAR_FLASH_RESP);
                                break;
                            case 22:

                                byte[] nowStep = dataPacket.payloadFrom(1);
                                // Decodes the whole payload as one int. A negative result is not
                                // saved to settings, but it is still sent in the event.
                                int now = MByteArray.byteArray2Int(nowStep);
                                if (now >= 0) {
                                    MSettings.getInstance().setRealStep(now);
                                }

                                b = new BleReqResultEvent(RecCmd.WATCH_REC_REALTIME_STEP, now);
                                break;
                            case 23:
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_TARGET_RESP);
                                break;
                            case 24:
                                // Reads 4 bytes at offset 0. The value is stored unchanged, unlike
                                // the access-success path, which clamps and rounds the target
                                // before storing it.
                                int target = MByteArray.byteArray2Int(dataPacket.payloadFrom(1), 0, 4);
                                MSettings.getInstance().setWatchTarget(target);
                                b = new BleReqResultEvent(RecCmd.WATCH_GET_TARGET_RESP, target);
                                break;
                        }
                        break;
                    case WATCH_GET_SYSTEM_TIME_RESP:
                        // Passes the payload through undecoded, so listeners must parse the time
                        // bytes themselves.
                        b = new BleReqResultEvent(RecCmd.WATCH_GET_SYSTEM_TIME_RESP, dataPacket.payloadFrom(1));
                        break;
                    case WATCH_NAME_RESP:

                        switch (dataPacket.getSequence()) {
                            case 1:
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_NAME_RESP);
                                break;
                            case 3:
                                b = new BleReqResultEvent(RecCmd.WATCH_GET_NAME_RESP, dataPacket.payloadFrom(1));
                                break;
                        }
                        break;
                    case WATCH_OTA_RESP:

                        switch (dataPacket.getSequence()) {
                            case 1:
                                // Reads the seventh payload byte and inverts it: a 0 gives type 1
                                // and any other value gives type 0.
                                byte romFlag = dataPacket.payloadFrom(1)[6];
                                int otaRomType = (romFlag == 0) ? 0x01 : 0x00;
                                b = new BleReqResultEvent(RecCmd.WATCH_OTA_GET_ROM_TYPE_RESP, otaRomType);
                                break;
                            case 2:
                                byte otaResult = dataPacket.payloadFrom(1)[0];
                                // Casting the byte to int sign-extends, so a status byte of 0xFF
                                // arrives as -1, not 255.
                                b = new BleReqResultEvent(RecCmd.WATCH_OTA_SEND_INFO_RESP, (int) otaResult);
                                break;
                            case 3:
                                byte[] data = dataPacket.payloadFrom(1);
                                // Sequences 3 and 19 both raise WATCH_OTA_REC_DATA_REQ. Here the
                                // event carries a decoded int; in case 19 it carries the raw
                                // payload array, so listeners must check the payload's type.
                                int packetIndex = MByteArray.byteArray2Int(data, 2);
                                b = new BleReqResultEvent(RecCmd.WATCH_OTA_REC_DATA_REQ, packetIndex);
                                break;
                            case 4:
                                MLog.out.w(TAG, "OTA升级完成");
                                byte otaStatus = dataPacket.payloadFrom(1)[0];
                                // Sign-extended like the OTA result above: 0x80 becomes -128.
                                b = new BleReqResultEvent(RecCmd.WATCH_OTA_REC_STOP_UPDATE_REQ, (int) otaStatus);
                                break;
                            case 19:
                                b = new BleReqResultEvent(RecCmd.WATCH_OTA_REC_DATA_REQ, dataPacket.payloadFrom(1));
                                break;
                        }

                        break;
                    case WATCH_BIG_PACKET_TRANS_RESP:

                        switch (dataPacket.getSequence()) {
                            case 1:
                                byte[] data = dataPacket.payloadFrom(1);
                                // Builds the pair from only the first two payload bytes.
                                IntPair intPair = new IntPair(data[0], data[1]);
                                b = new BleReqResultEvent(RecCmd.WATCH_BIG_PACKET_TRANS_RESP, intPair);
                                break;
                        }
                        break;
                    case WATCH_ALARM_CLOCK_RESP:
                        switch (dataPacket.getSequence()) {
                            case 1:
                                MLog.out.w(TAG, "闹钟设置成功！");
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_ALARM_CLOCK_RESP);
                                break;
                            case 3:
                                MLog.out.w(TAG, "收到响铃通知！");
                                byte[] data = dataPacket.payloadFrom(1);
                                // Bit n of the first payload byte marks alarm n+1 as ringing. A
                                // value of 0b101 marks alarms 1 and 3 and leaves 2 false.
                                boolean[] isNotify = new boolean[]{false, false, false};
                                AlarmInfo[] alarmInfos = new AlarmInfo[3];

                                for (int index = 0; index < 3; index++) {
                                    // Stored alarms are fetched with index + 1, so settings slots
                                    // are numbered 1 to 3 while the loop runs 0 to 2.
                                    alarmInfos[index] = new AlarmInfo(MSettings.getInstance().getWatchAlarmClock(index + 1));
                                    isNotify[index] = (data[0] >> index & 0x01) == 1;

                                    //非重复闹钟，关闭闹钟
                                    if (!alarmInfos[index].isRepeat() && (data[0] >> index & 0x01) == 1) {
                                        // A one-shot alarm that just rang is switched off and
                                        // written back, so the stored copy no longer shows it as
                                        // on. Repeating alarms are left untouched.
                                        alarmInfos[index].setIsOn(false);
                                        MSettings.getInstance().setWatchAlarmClock(alarmInfos[index].getIndex(), alarmInfos[index].getAlarmFlag());
                                    }
                                }

                                // The event carries only the ringing flags; the alarms switched
                                // off above are visible only through MSettings.
                                b = new BleReqResultEvent(RecCmd.WATCH_REC_ALARM_NOTIFY, isNotify);
                                break;
                            case 5:
                                MLog.out.w(TAG, "闹钟同步成功！");
                                AlarmInfo[] alarmInfoAry = new AlarmInfo[3];
                                for (int index = 0; index < 3; index++) {
                                    // Each alarm occupies 4 bytes at offsets 0, 4 and 8, so this
                                    // reply needs at least 12 payload bytes. Each decoded alarm is
                                    // saved under the index it reports.
                                    data = MByteArray.getSubArray(dataPacket.payloadFrom(1), index * 4, 4);
                                    alarmInfoAry[index] = new AlarmInfo(data);
                                    MSettings.getInstance().setWatchAlarmClock(alarmInfoAry[index].getIndex(), alarmInfoAry[index].getAlarmFlag());
                                }

                                b = new BleReqResultEvent(RecCmd.WATCH_GET_ALARM_CLOCK_RESP, alarmInfoAry);
                                break;
                        }
                        break;
                    case WATCH_TIMING_AND_COMPASS_RESP:
                        switch (dataPacket.getSequence()) {
                            case 1:
                                b = new BleReqResultEvent(RecCmd.WATCH_TIMING_MANUAL_HAND_RESP);
                                break;
                            case 2:
                                b = new BleReqResultEvent(RecCmd.WATCH_TIMING_STOP_TIMING_RESP);
                                break;
                            case 5:
                                b = new BleReqResultEvent(RecCmd.WATCH_SYNC_TIME_RESP);
                                break;
                        }
                        break;
                    case WATCH_ACCESS_RESP:
                        switch (dataPacket.getSequence()) {
                            case 1:
                                MLog.out.w(TAG, "授权失败！");
                                b = new BleReqResultEvent(RecCmd.WATCH_ACCESS_FAIL);
                                break;
                            case 2:
                                MLog.out.w(TAG, "授权成功！");
                                byte[] data = dataPacket.payloadFrom(1);
                                WatchBaseInfo info = new WatchBaseInfo();

                                // Layout of the access-success payload: bytes 2 to 7 hold the ROM
                                // version text, byte 8 the raw power, bytes 9 to 12 the target and
                                // byte 13 the days of power left.
                                info.setRomVer(MString.fromByteArray(MByteArray.getSubArray(data, 2, 6)));
                                info.setPower(toPowerLevel(MByteArray.byteArray2Int(data, 8, 1)));
                                // Byte 0 is a bit field. Bit 0 is the active flag, bits 1 to 4 the
                                // hardware version and bits 5 to 7 the ROM type. For 0xA3 that
                                // gives active true, hardware 1 and type 5. The masks keep the
                                // byte's sign extension from leaking into the results.
                                info.setActive((data[0] & 0x01) == 0x01);
                                info.setHwVer((data[0] >> 1) & 0x0f);
                                info.setRomType((data[0] >> 5) & 0x07);
                                info.setPowerLeftDay(MByteArray.byteArray2Int(data, 13, 1));

                                int target = MByteArray.byteArray2Int(data, 9, 4);
                                // The event's info keeps the raw target; only the copy saved to
                                // settings is normalized below.
                                info.setTarget(target);

                                MSettings.getInstance().setWatchVersion(info.getRomVer());
                                MSettings.getInstance().setWatchPower(info.getPower());
                                MSettings.getInstance().setWatchHWVersion(info.getHwVer());
                                MSettings.getInstance().setWatchRomType(info.getRomType());
                                MSettings.getInstance().setPowerLeftDay(info.getPowerLeftDay());

                                MLog.out.w(TAG, "target = " + target);

                                // Clamps the target to the range 1000 to 50000 and rounds down to
                                // a whole thousand. For example 500 becomes 1000, 60000 becomes
                                // 50000 and 12345 becomes 12000.
                                if (target < 1000) {
                                    target = 1000;
                                } else if (target > 50000) {
                                    target = 50000;
                                } else {
                                    int mod = target % 1000;

                                    if (mod != 0) {
                                        target -= mod;
                                    }

                                }

                                MSettings.getInstance().setWatchTarget(target);
                                b = new BleReqResultEvent(RecCmd.WATCH_ACCESS_SUCCESS, info);
                                break;
                            case 4:
                                b = new BleReqResultEvent(RecCmd.WATCH_RESTORE_FACTORY_RESP);
                                break;
                        }
                        break;
                    case WATCH_SEND_NOTIFY_RESP:
                        b = new BleReqResultEvent(RecCmd.WATCH_SEND_NOTIFY_RESP);
                        break;
                    case WATCH_GET_PCBA_SN_RESP:
                        // Decodes the payload from offset 0 as ASCII, then strips everything
                        // except letters and digits. Padding or separators vanish, so "AB-12"
                        // followed by a zero byte becomes "AB12".
                        String pcbaSN = MString.toAsciiString(dataPacket.payloadFrom(0));
                        pcbaSN = pcbaSN.replaceAll("[^0-9a-zA-Z]", "");
                        MSettings.getInstance().setPcbaSN(pcbaSN);
                        b = new BleReqResultEvent(RecCmd.WATCH_GET_PCBA_SN_RESP, pcbaSN);
                        break;
                    case WATCH_GET_DEVICE_SN_RESP:
                        // Same cleanup as the PCBA serial above, stored under the device serial
                        // instead.
                        String watchSN = MString.toAsciiString(dataPacket.payloadFrom(0));
                        watchSN = watchSN.replaceAll("[^0-9a-zA-Z]", "");
                        MSettings.getInstance().setWatchSN(watchSN);
                        b = new BleReqResultEvent(RecCmd.WATCH_GET_DEVICE_SN_RESP, watchSN);
                        break;
                    case WATCH_GET_POWER_RESP:
                        // Only logs the first six payload bytes; the event itself carries the
                        // payload from offset 0.
                        MLog.out.w(TAG, "version = " + MString.toHexString(MByteArray.getSubArray(dataPacket.getPayload(), 0, 6)));
                        b = new BleReqResultEvent(RecCmd.WATCH_GET_POWER_RESP, dataPacket.payloadFrom(0));
                        break;
                    case WATCH_OTHET_BLE_CONTROL_RESP:

                        switch (dataPacket.getSequence()) {
                            case 1:
                                b = new BleReqResultEvent(RecCmd.WATCH_CLOSE_BLE_RESP);
                                break;
                            case 12:
                                byte[] data = dataPacket.payloadFrom(1);
                                // Activation is true only for a first byte of exactly 0x01. The
                                // day count is 4 bytes starting at offset 1, so this reply needs
                                // at least 5 payload bytes.
                                Boolean isActivated = data[0] == 0x01;
                                int activeDays = MByteArray.byteArray2Int(data, 1, 4);
                                FlagCountModel flagCountModel = new FlagCountModel(isActivated, activeDays);
                                b = new BleReqResultEvent(RecCmd.WATCH_GET_ACTIVATE_STATUS_RESP, flagCountModel);
                                break;
                            case 13:
                                data = dataPacket.payloadFrom(1);
                                // True only when the first byte is exactly 0x01.
                                Boolean isSet = data[0] == 0x01;
                                b = new BleReqResultEvent(RecCmd.WATCH_SET_INACTIVATE_STATUS_RESP, isSet);
                                break;
                        }
                        break;
                    case WATCH_TIMING_SET_TIME_RESP:
                        //手表手动校时
                        MLog.out.w(TAG, "设置校时时间响应！");
                        b = new BleReqResultEvent(RecCmd.WATCH_TIMING_SET_TIME_RESP);
                        break;
                    case WATCH_FIND_PHONE_AND_WATCH:
                        // Sequence 1 is a find-phone request sent by the watch; sequence 2 answers
                        // a find-watch request sent by the app.
                        switch (dataPacket.getSequence()) {
                            case 1:
                                MLog.out.w(TAG, "收到查找手机");
                                b = new BleReqResultEvent(RecCmd.WATCH_REC_FIND_PHONE);
                                break;
                            case 2:
                                b = new BleReqResultEvent(RecCmd.WATCH_FIND_WATCH_RESP);
                                break;
                        }
                        break;
                    case WATCH_REC_VOL:
                        MLog.out.w(TAG, "version = " + MString.toHexString(MByteArray.getSubArray(dataPacket.getPayload(), 0, 6)));

                        switch (dataPacket.getSequence()) {
                            case 1:
                                byte[] realSun = dataPacket.payloadFrom(1);
                                // Byte 0 is the raw power level. When at least 3 bytes are
                                // present, bytes 1 and 2 are also appended to a file through
                                // MUtils.writeInfo.
                                int rawPower = MByteArray.byteArray2Int(realSun, 0, 1);

                                if (realSun.length >= 3) {
                                    MUtils.writeInfo("vibrateVol:" + MByteArray.byteArray2Int(realSun, 1, 2), "", "volRec.txt");
                                }

                                // Bucketed like the access reply, so a raw 85 is stored and
                                // reported as 2.
                                int power = toPowerLevel(rawPower);
                                MSettings.getInstance().setWatchPower(power);
                                b = new BleReqResultEvent(RecCmd.WATCH_REC_LOW_VOL_NOTIFY, power);
                                break;
                        }
                        break;
                    case WATCH_GET_REALTIME_TEMP_RESP:

                        switch (dataPacket.getSequence()) {
                            case 2:
                                MLog.out.w(TAG, "温度自动上传通知");
                                byte[] data = dataPacket.payloadFrom(1);
                                // Only the first two bytes feed MUtils.getDouble; any further
                                // bytes are ignored.
                                data = MByteArray.getSubArray(data, 0, 2);
                                double temp = MUtils.getDouble(data);
                                b = new BleReqResultEvent(RecCmd.WATCH_REC_TEMP_NOTIFY, temp);
                                break;
                            case 3:
                                MLog.out.w(TAG, "获取温度总包数");
                                data = dataPacket.payloadFrom(1);
                                // Passes the temperature packet-count bytes undecoded.
                                b = new BleReqResultEvent(RecCmd.WATCH_SYNC_GET_TOTAL_TEMP_PACKET_RESP, data);
                                break;
                            case 5:
                                MLog.out.w(TAG, "清除温度数据");
                                b = new BleReqResultEvent(RecCmd.WATCH_SYNC_CLEAR_TEMP_FLASH_RESP);
                                break;
                        }
                        break;

                }
            }
        }

        return b;
    }

    /**
     * Writes only the low byte of device at index 5, so 0x1234 stores 0x34.
     */
    public byte[] registerPacket(byte[] originData, int device) {
        return putLittleEndian(originData, device, 1);
    }

    /**
     * Writes len bytes of data, least significant first, starting at index 5, into the array it
     * was given. For 0x01020304 with len 4, indices 5 to 8 become 04, 03, 02, 01. The array must
     * have at least 5 + len elements; callers here pass 1, 2 or 4.
     */
    public byte[] putLittleEndian(byte[] originData, int data, int len) {

        for (int index = 0; index < len; index++) {
            originData[index + 5] = (byte) ((data >> (index * 8)) & 0xff);
        }

        return originData;
    }


    /**
     * XORs every byte from index 3 to the end, so the first three bytes never affect the check
     * byte. For trailing bytes 0x01, 0x02 and 0x04 the appended byte is 0x07. The input array is
     * not changed, and an array of three bytes or fewer gets a check byte of 0.
     */
    public byte[] appendChecksum(byte[] base, String method) {
        byte[] result = new byte[base.length + 1];
        int sum = 0;

        for (int index = 3; index < base.length; ++index) {
            sum ^= base[index] & 255;
        }

        System.arraycopy(base, 0, result, 0, base.length);
        result[base.length] = (byte) (sum & 255);

        return result;
    }

    /**
     * Fills indices 5 to 10, keeping only the low 8 bits of each value. The on/off state goes out
     * as 0x81 or 0x80, not as 1 or 0, so the array needs at least 11 elements.
     */
    public byte[] encodeAlarmClock(byte[] originData, AlarmInfo info) {
        originData[5] = (byte) (info.getHour() & 0xff);
        originData[6] = (byte) (info.getMinute() & 0xff);
        originData[7] = (byte) (info.getWeek() & 0xff);
        originData[8] = (byte) ((info.isRepeat() ? 1 : 0) & 0xff);
        originData[9] = (byte) (info.getIndex() & 0xff);
        originData[10] = (byte) ((info.isOn() ? 0x81 : 0x80) & 0xff);
        return originData;
    }


    /**
     * Fills indices 5 to 11 with the enable flag, start and end times, interval and the second
     * flag, so the array needs at least 12 elements.
     */
    public byte[] encodeSedentary(byte[] originData, SedentaryInfo info) {
        originData[5] = (byte) ((info.isOn() ? 1 : 0) & 0xff);
        originData[6] = (byte) (info.getStartHour() & 0xff);
        originData[7] = (byte) (info.getStartMinute() & 0xff);
        originData[8] = (byte) (info.getEndHour() & 0xff);
        originData[9] = (byte) (info.getEndMinute() & 0xff);
        originData[10] = (byte) (info.getRemindInterval() & 0xff);
        originData[11] = (byte) ((info.isDndsOn() ? 1 : 0) & 0xff);

        return originData;
    }

    /**
     * Hand positions go at indices 4 and 5, and the phone's current local date and time at 6 to
     * 11, one byte later than in fillPhoneTime. Index 12 is always set to 0x08, so the array needs
     * at least 13 elements.
     */
    public byte[] encodeTimingCommand(byte[] originData, TimeInfo info) {
        originData[4] = (byte) (info.getHour() & 0xff);
        originData[5] = (byte) (info.getMinute() & 0xff);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; the following % 128 never
        // changes that value.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int timeZone = calendar.get(Calendar.ZONE_OFFSET);
        MLog.out.w(TAG, "genTimingCmd hourHand = " + info.getHour() + ", minHand = " + info.getMinute() + ", day = " + day + ", hour = " + hour + ", minute = " + minute + ", second = " + second + ", zone = " + timeZone);

        // year % 100 keeps only the last two digits of the year.
        originData[6] = (byte) ((year % 100) & 0xff);
        originData[7] = (byte) (((month + 1) % 128) & 0xff);
        originData[8] = (byte) (day & 0xff);
        originData[9] = (byte) (hour & 0xff);
        originData[10] = (byte) (minute & 0xff);
        originData[11] = (byte) (second & 0xff);
        originData[12] = 0x08;

        return originData;
    }

    public byte[] encodeDeviceInfo(byte[] originData, RecordEntry recordEntry) {

        // The label is converted to six bytes and copied to indices 5 to 10. arraycopy throws if
        // the converted label is shorter than six bytes.
        byte[] labelBytes = MString.toByteArray(recordEntry.getLabel(), 6);
        System.arraycopy(labelBytes, 0, originData, 5, 6);
        originData[11] = (byte) (recordEntry.getOffset() & 0xff);

        // The code goes at indices 12 and 13 and the type byte at 14, so the array needs at least
        // 15 elements.
        labelBytes = MByteArray.fromLong(recordEntry.getCode(), 2);
        System.arraycopy(labelBytes, 0, originData, 12, 2);

        originData[14] = recordEntry.getType();

        return originData;
    }

    public byte[] putBoolean(byte[] originData, boolean data) {
        // Writes 1 or 0 at index 5.
        return putLittleEndian(originData, data ? 1 : 0, 1);
    }

    /**
     * Frames longer than two bytes are read the same way as received ones, but only the access
     * category with sequence 1 is recognized. A first payload byte of 0x03 or 0x04 selects the
     * request or force variant. Two-byte frames are compared byte by byte, and every other frame
     * yields WATCH_COMMAND_NONE.
     */
    public WatchCommand classifySendCommand(byte[] command) {
        MLog.out.w(TAG, "analyzeSendData command = " + MString.toHexString(command));

        if (command.length > 2) {
            DataPacket dataPacket = new DataPacket(command);
            if (dataPacket.getKind() == 2) {
                switch (dataPacket.getCategory()) {
                    case WATCH_ACCESS:
                        switch (dataPacket.getSequence()) {
                            case 1:
                                if (dataPacket.payloadFrom(1)[0] == 0x03) {
                                    return WatchCommand.WATCH_REQUEST_ACCESS;
                                } else if (dataPacket.payloadFrom(1)[0] == 0x04) {
                                    return WatchCommand.WATCH_FORCE_ACCESS;
                                }
                                // Another value of the first payload byte falls through to the
                                // NONE result at the end.
                                break;
                        }
                        break;
                }
            }
        } else if (command.length == 2) {
            if (command[0] == (byte) 0x33 && command[1] == (byte) 0x10) {
                return WatchCommand.WATCH_INCREASE_COMM_RATE;
            } else if (command[0] == (byte) 0x33 && command[1] == (byte) 0x11) {
                return WatchCommand.WATCH_RESTORE_COMM_RATE;
            }

        }

        return WatchCommand.WATCH_COMMAND_NONE;
    }

    /**
     * Writes data to indices 5 and 6, low byte first.
     */
    public byte[] putTwoBytes(byte[] originData, int data) {
        return putLittleEndian(originData, data, 2);
    }

    /**
     * Writes the phone's local date and time to indices 5 to 10 and the constant 0x08 to index 11,
     * so the array needs at least 12 elements. Each field is encoded exactly as in
     * encodeTimingCommand, shifted one index earlier.
     */
    public byte[] fillPhoneTime(byte[] originData) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int timeZone = calendar.get(Calendar.ZONE_OFFSET);

        MLog.out.w(TAG, "getPhoneTime year = " + year + ", month = " + month + ", day = " + day + ", hour = " + hour + ", minute = " + minute + ", second = " + second + ", zone = " + timeZone);

        originData[5] = (byte) ((year % 100) & 0xff);
        originData[6] = (byte) (((month + 1) % 128) & 0xff);
        originData[7] = (byte) (day & 0xff);
        originData[8] = (byte) (hour & 0xff);
        originData[9] = (byte) (minute & 0xff);
        originData[10] = (byte) (second & 0xff);
        originData[11] = 0x08;

        return originData;
    }


    /**
     * Writes all four bytes of data to indices 5 to 8, low byte first.
     */
    public byte[] putFourBytes(byte[] originData, int data) {
        return putLittleEndian(originData, data, 4);
    }


    /**
     * Unlike the other put helpers, this starts at index 4: 0x1234 puts 0x34 at index 4 and 0x12
     * at index 5.
     */
    public byte[] putShort(byte[] originData, int data) {
        originData[4] = (byte) (data & 0xff);
        originData[5] = (byte) ((data >> 8) & 0xff);
        return originData;
    }
}
