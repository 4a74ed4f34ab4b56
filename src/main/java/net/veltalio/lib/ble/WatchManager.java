/*
 * Drives one BLE watch connection: connecting and authorising, sending commands one at a time,
 * decoding replies, and pulling stored walk, run and sleep records. Outgoing work enters through
 * scheduleCommand, which uses a single-thread executor to queue an EventEntry under commandLock.
 * sendNextCommand then posts the head CommandEvent, whose handler builds and writes the packet,
 * while resendTask resends or fails it on timeout. GATT callbacks become CharacteristicEvents
 * handled under deviceLock. Replies on UUID_WATCH_2 go to analyzeCommand, which clears the
 * matching in-flight command so the next one is sent, and records on UUID_WATCH_3 feed the
 * packet-by-packet sync state machine. Commands other than the two access commands are dropped
 * until the device state is AUTHED, which the access-success reply sets.
 */
package net.veltalio.lib.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.baselib.base.BaseManager;
import net.veltalio.baselib.util.MByteArray;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MToast;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.conn.BleConnManager;
import net.veltalio.lib.conn.WatchOtaController;
import net.veltalio.lib.event.BindWatchTimeoutEvent;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.event.BleDisConnWatchCtrlEvent;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.event.CommandEvent;
import net.veltalio.lib.event.FlagEvent;
import net.veltalio.lib.event.IntEvent;
import net.veltalio.lib.event.IntPairAltEvent;
import net.veltalio.lib.event.IntPairEvent;
import net.veltalio.lib.event.IntValueEvent;
import net.veltalio.lib.event.ResetMarkerEvent;
import net.veltalio.lib.event.SecCertResultEvent;
import net.veltalio.lib.event.ShutdownMarkerEvent;
import net.veltalio.lib.event.StartMarkerEvent;
import net.veltalio.lib.event.StopMarkerEvent;
import net.veltalio.lib.event.StringEvent;
import net.veltalio.lib.event.SyncDataEvent;
import net.veltalio.lib.event.WrapperEvent;
import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.model.BLEDevice;
import net.veltalio.lib.model.EventEntry;
import net.veltalio.lib.model.FlagCountModel;
import net.veltalio.lib.model.IntPair;
import net.veltalio.lib.model.IntTriple;
import net.veltalio.lib.model.RecordEntry;
import net.veltalio.lib.model.SedentaryInfo;
import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;
import net.veltalio.lib.model.TimeInfo;
import net.veltalio.lib.model.WatchBaseInfo;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.ActiveCodeManager;
import net.veltalio.lib.util.CommandPacket;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MDataStoreProxy;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.RecCmd;
import net.veltalio.lib.util.WatchCommand;
import net.veltalio.lib.util.WatchCommandCodec;

import static net.veltalio.lib.util.Utils.UUID_WATCH_1;
import static net.veltalio.lib.util.Utils.UUID_WATCH_2;
import static net.veltalio.lib.util.Utils.UUID_WATCH_3;
import static net.veltalio.lib.util.Utils.UUID_WATCH_4;
import static net.veltalio.lib.util.Utils.UUID_WATCH_SERVICE;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WatchManager extends BaseManager {

    private static final String TAG = "c";

    /**
     * Toggled by connect requests that arrive while the device is still CONNECTING, so only every
     * second such request forces a reconnect.
     */
    private boolean connectRetried = false;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WatchManager instance;
    private WatchCommandCodec commandCodec;
    /**
     * Set when an activation request arrives before the PCBA serial is known; the serial reply
     * then continues with the activation-status query.
     */
    private boolean pendingActivate;
    /**
     * Guards device and is held while replies are decoded, commands are written and OTA
     * controllers are swapped.
     */
    private final Object deviceLock = new Object();
    private BLEDevice device;
    /**
     * Pending commands, guarded by commandLock; because enqueueCommand removes a match before
     * appending, the queue holds at most one entry per command identity as judged by
     * isSameCommand.
     */
    private final LinkedList<EventEntry> commandQueue = new LinkedList<>();
    /**
     * The command that was sent and is awaiting its reply, or null; clearCommand compares replies
     * against it and resendTask resends it.
     */
    private CommandEvent currentCommand;
    private final Object commandLock = new Object();
    /**
     * True from the moment a command is posted until its reply clears it or resendTask gives up;
     * while true, sendNextCommand sends nothing.
     */
    private boolean commandInFlight = false;
    /**
     * Created by the StringEvent handler; while it is null, isOtaRunning and isOtaPaused both
     * return false and no GATT traffic is forwarded.
     */
    private BleConnManager otaController;
    /**
     * Created once an activation code has been fetched; WATCH_BIG_PACKET_TRANS_RESP replies are
     * handed to it, so it must exist before those arrive.
     */
    private OtaManager activateSession;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * manager; resendTask and bindTimeoutTask run there.
     */
    private Handler handler = new Handler();
    /**
     * Remaining sends for currentCommand, loaded from the queued entry's count by sendNextCommand
     * and decremented by each timeout.
     */
    private int retryCount = 2;
    /**
     * Set on access success and cleared on the next disconnect, so each authorised session adds
     * exactly one to disconnectCount.
     */
    private boolean authenticated = false;
    private int disconnectCount = 0;
    /**
     * One thread, so commands passed to scheduleCommand are enqueued in the order they were
     * scheduled.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Carries a GATT callback across the event bus; notify is true for characteristic-change
     * callbacks and false for write confirmations, and the CharacteristicEvent handler routes on
     * that flag.
     */
    static class CharacteristicEvent implements BaseEvent {
        final UUID uuid;
        final byte[] value;
        final boolean success;
        final boolean notify;

        public CharacteristicEvent(UUID uuid, byte[] value, boolean success, boolean notify) {
            this.uuid = uuid;
            this.value = value;
            this.success = success;
            this.notify = notify;
        }

        @Override
        public String toString() {
            return "CharacteristicEvent{" +
                    "value=" + MString.toHexString(value) +
                    ", success=" + success +
                    '}';
        }
    }

    /**
     * Timeout for currentCommand, armed by sendNextCommand. Example with a count of 2: the first
     * timeout leaves retryCount at 1 and resends with a fresh 6 s timer; the second leaves 0 and
     * gives up. A count of 0 never resends, since the first timeout already leaves -1.
     */
    private Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            retryCount--;
            MLog.out.w(TAG, "mRunnable: mReSendTimes = " + retryCount);
            if (retryCount > 0) {
                MEvent.post(currentCommand);
                // Send the command again if needed.
                handler.postDelayed(resendTask, 6000);
            } else {
                // Giving up: a command that expects no reply is dropped quietly and the queue
                // moves on to the next entry.
                commandInFlight = false;
                if (!currentCommand.expectReply) {
                    synchronized (commandLock) {
                        clearCurrentCommand();
                        sendNextCommand();
                    }
                    return;
                }

                // For a command that expects a reply, the switch picks a failure code per command;
                // any command not listed reports WATCH_COMMON_FAILED_RESP. A force-access timeout
                // becomes WATCH_FORCE_ACCESS_TIMEOUT, which the BleReqResultEvent handler turns
                // into a clearing disconnect.
                RecCmd recCmd = RecCmd.WATCH_COMMON_FAILED_RESP;
                StartMarkerEvent startMarkerEvent;
                switch (currentCommand.cmd) {
                    case WATCH_SEND_APP_NOTIFY:
                        recCmd = RecCmd.WATCH_SEND_APP_NOTIFY_FAIL_RESP;
                        break;
                    case WATCH_SEND_SMS_NOTIFY:
                        recCmd = RecCmd.WATCH_SEND_SMS_NOTIFY_FAIL_RESP;
                        break;
                    case WATCH_SEND_CALL_NOTIFY:
                        recCmd = RecCmd.WATCH_SEND_CALL_NOTIFY_FAIL_RESP;
                        break;
                    case WATCH_SET_NAME:
                        recCmd = RecCmd.WATCH_SET_NAME_FAILED_RESP;
                        break;
                    case WATCH_GET_NAME:
                        recCmd = RecCmd.WATCH_GET_NAME_FAILED_RESP;
                        break;
                    //闹钟设置
                    case WATCH_SET_ALARM_CLOCK:
                        recCmd = RecCmd.WATCH_SET_ALARM_CLOCK_FAILED_RESP;
                        break;
                    //目标设置
                    case WATCH_SET_TARGET:
                        recCmd = RecCmd.WATCH_SET_TARGET_FAILED_RESP;
                        break;
                    //目标获取
                    case WATCH_GET_TARGET:
                        recCmd = RecCmd.WATCH_GET_TARGET_FAILED_RESP;
                        break;
                    //模式设置
                    case WATCH_SET_MODE:
                        recCmd = RecCmd.WATCH_SET_MODE_FAILED_RESP;
                        break;
                    //停止计时
                    case WATCH_TIMING_STOP_TIMING:
                        recCmd = RecCmd.WATCH_TIMING_STOP_TIMING_FAIL_RESP;
                        break;
                    //手动设置
                    case WATCH_TIMING_MANUAL_HAND:
                        recCmd = RecCmd.WATCH_TIMING_MANUAL_HAND_FAIL_RESP;
                        break;
                    //设置时间
                    case WATCH_TIMING_SET_TIME:
                        recCmd = RecCmd.WATCH_TIMING_SET_TIME_FAIL_RESP;
                        break;

                    case WATCH_SET_NOTIFY_SWITCH:
                        recCmd = RecCmd.WATCH_SET_NOTIFY_SWITCH_FAIL_RESP;
                        break;

                    case WATCH_GET_NOTIFY_SWITCH:
                        recCmd = RecCmd.WATCH_GET_NOTIFY_SWITCH_FAIL_RESP;
                        break;

                    case WATCH_SET_NOTIFY_DNDST:
                        recCmd = RecCmd.WATCH_SET_NOTIFY_DNDST_FAIL_RESP;
                        break;

                    case WATCH_SYNC_TIME:
                        recCmd = RecCmd.WATCH_SYNC_TIME_FAIL_RESP;
                        break;
                    case WATCH_FORCE_ACCESS:
                        recCmd = RecCmd.WATCH_FORCE_ACCESS_TIMEOUT;
                        break;
                    case WATCH_GET_POWER:
                        recCmd = RecCmd.WATCH_GET_POWER_FAIL_RESP;
                        break;
                    // Sync-related failures also post a sticky StartMarkerEvent; the per-packet
                    // data requests additionally reset syncing so isSyncing reports false.
                    case WATCH_SYNC_GET_TOTAL_PACKET:
                        recCmd = RecCmd.WATCH_SYNC_GET_TOTAL_PACKET_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;
                    case WATCH_SYNC_DISCONNECT:
                        recCmd = RecCmd.WATCH_SYNC_DISCONNECT_FAIL_RESP;
                        break;
                    case WATCH_SYNC_GET_DATA:
                        syncing = false;
                        recCmd = RecCmd.WATCH_SYNC_GET_DATA_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;
                    case WATCH_SYNC_GET_SLEEP_DATA:
                        syncing = false;
                        recCmd = RecCmd.WATCH_SYNC_GET_SLEEP_DATA_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;
                    case WATCH_SYNC_GET_RUN_DATA:
                        syncing = false;
                        recCmd = RecCmd.WATCH_SYNC_GET_RUN_DATA_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;
                    case WATCH_SYNC_GET_TOTAL_TEMP_PACKET:
                        recCmd = RecCmd.WATCH_SYNC_GET_TOTAL_TEMP_PACKET_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;
                    //体温下载
                    case WATCH_SYNC_GET_TEMP_DATA:
                        syncing = false;
                        recCmd = RecCmd.WATCH_SYNC_GET_TEMP_DATA_FAIL_RESP;
                        startMarkerEvent = new StartMarkerEvent();
                        MEvent.postSticky(startMarkerEvent);
                        break;

                    //查找手表
                    case WATCH_FIND_WATCH:
                        recCmd = RecCmd.WATCH_FIND_WATCH_FAILED_RESP;
                        break;
                    //恢复出厂设置
                    case WATCH_RESTORE_FACTORY:
                        recCmd = RecCmd.WATCH_RESTORE_FACTORY_FAILED_RESP;
                        break;

                    //获取PCBA SN
                    case WATCH_GET_PCBA_SN:
                        recCmd = RecCmd.WATCH_GET_PCBA_SN_FAILED_RESP;
                        break;

                    case WATCH_GET_DEVICE_SN:
                        recCmd = RecCmd.WATCH_GET_DEVICE_SN_FAILED_RESP;
                        break;

                    case WATCH_GET_ALARM_CLOCK:
                        recCmd = RecCmd.WATCH_GET_ALARM_CLOCK_FAILED_RESP;
                        break;

                    case WATCH_SYNC_CLEAR_FLASH:
                        recCmd = RecCmd.WATCH_SYNC_CLEAR_FLASH_FAIL_RESP;
                        break;

                    case WATCH_START_SEND_REAL_STEP:
                        recCmd = RecCmd.WATCH_START_SEND_REAL_STEP_FAIL_RESP;
                        break;

                    case WATCH_STOP_SEND_REAL_STEP:
                        recCmd = RecCmd.WATCH_STOP_SEND_REAL_STEP_FAIL_RESP;
                        break;

                    case WATCH_OTA_SEND_DATA:
                        recCmd = RecCmd.WATCH_OTA_SEND_DATA_TIMEOUT;
                        break;

                    case WATCH_GET_SYSTEM_TIME:
                        recCmd = RecCmd.WATCH_GET_SYSTEM_TIME_FAILED_RESP;
                        break;

                    case WATCH_SET_SEDENTARY:
                        recCmd = RecCmd.WATCH_SET_SEDENTARY_FAILED_RESP;
                        break;

                    case WATCH_GET_SEDENTARY:
                        recCmd = RecCmd.WATCH_GET_SEDENTARY_FAILED_RESP;
                        break;
                    case WATCH_SET_STEP_MODE:
                        recCmd = RecCmd.WATCH_SET_STEP_MODE_FAIL_RESP;
                        break;
                    case WATCH_GET_STEP_MODE:
                        recCmd = RecCmd.WATCH_GET_STEP_MODE_FAIL_RESP;
                        break;
                    case WATCH_CLOSE_BLE:
                        recCmd = RecCmd.WATCH_CLOSE_BLE_FAIL_RESP;
                        break;
                    case WATCH_GET_ACTIVATE_STATUS:
                        recCmd = RecCmd.WATCH_GET_ACTIVATE_STATUS_FAIL_RESP;
                        break;
                    case WATCH_SET_INACTIVATE_STATUS:
                        recCmd = RecCmd.WATCH_SET_INACTIVATE_STATUS_FAIL_RESP;
                        break;
                    case WATCH_GET_REALTIME_TEMP:
                        recCmd = RecCmd.WATCH_GET_REALTIME_TEMP_FAIL_RESP;
                        break;
                }

                // After the failure is reported, the link is torn down through
                // BleDisConnWatchCtrlEvent and every queued command is discarded, so nothing
                // queued for this session is sent afterwards.
                MEvent.post(new BleReqResultEvent(recCmd));
                MLog.out.w(TAG, "Command : " + currentCommand.cmd + " is time out!!");
                MEvent.post(new BleDisConnWatchCtrlEvent());
                clearCommandQueue();
            }
        }
    };
    /**
     * Decides whether a newly queued command replaces one already waiting. The types must match.
     * Alarm-clock sets match only on the same alarm index, and the listed commands match on type
     * alone. Per-packet sync data requests and any type not listed never match, so each of those
     * is queued separately.
     */
    private boolean isSameCommand(EventEntry command, EventEntry other) {
        WatchCommand commandType = command.event.cmd;
        WatchCommand otherType = other.event.cmd;
        if (commandType == otherType) {
            switch (other.event.cmd) {
                case WATCH_SET_ALARM_CLOCK:
                    AlarmInfo commandAlarm = (AlarmInfo) command.event.data;
                    AlarmInfo otherAlarm = (AlarmInfo) other.event.data;
                    return commandAlarm.getIndex() == otherAlarm.getIndex();

                case WATCH_GET_ALARM_CLOCK:
                case WATCH_SET_NAME:
                case WATCH_GET_NAME:
                case WATCH_SET_TARGET:
                    //目标获取
                case WATCH_GET_TARGET:
                case WATCH_SET_MODE:
                case WATCH_TIMING_STOP_TIMING:
                case WATCH_TIMING_MANUAL_HAND:
                case WATCH_TIMING_SET_TIME:
                case WATCH_SYNC_TIME:
                case WATCH_FORCE_ACCESS:
                case WATCH_GET_POWER:
                case WATCH_SYNC_GET_TOTAL_PACKET:
                case WATCH_SYNC_DISCONNECT:
                case WATCH_SYNC_GET_TOTAL_TEMP_PACKET:
                case WATCH_FIND_WATCH:
                case WATCH_RESTORE_FACTORY:
                case WATCH_GET_PCBA_SN:
                case WATCH_GET_DEVICE_SN:
                case WATCH_SYNC_CLEAR_FLASH:
                case WATCH_START_SEND_REAL_STEP:
                case WATCH_STOP_SEND_REAL_STEP:
                case WATCH_OTA_SEND_DATA:
                case WATCH_GET_SYSTEM_TIME:
                case WATCH_SET_SEDENTARY:
                case WATCH_GET_SEDENTARY:
                case WATCH_SET_STEP_MODE:
                case WATCH_SYNC_CLEAR_TEMP_FLASH:
                case WATCH_GET_REALTIME_TEMP:
                case WATCH_REQUEST_ACCESS:
                case WATCH_GET_ACTIVATE_STATUS:
                case WATCH_SET_INACTIVATE_STATUS:
                    return true;

                case WATCH_SYNC_GET_DATA:
                case WATCH_SYNC_GET_SLEEP_DATA:
                case WATCH_SYNC_GET_RUN_DATA:
                case WATCH_SYNC_GET_TEMP_DATA:
                    int commandSid = (int) command.event.data;
                    int otherSid = (int) other.event.data;
                    return false;
            }
        }
        return false;
    }

    /**
     * Armed for 60 s when a connect request names a watch to bind. The access-success reply or a
     * clearing disconnect removes it; otherwise it forgets the watch in memory, posts a sticky
     * BindWatchTimeoutEvent and closes the GATT.
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            setBindWatch(null, null);
            MEvent.postSticky(new BindWatchTimeoutEvent());
            disconnectGatt();
        }
    };

    /**
     * Receives callbacks from the BLEDevice it was passed to; changes and write confirmations go
     * through postCharacteristic, and reads are only logged.
     */
    private final BLEDevice.Callback gattCallback = new BLEDevice.Callback() {

        @Override
        public void onCharacteristicChanged(BLEDevice device, UUID uuid, byte[] values) {
            if (MLog.DEBUG) {
                MLog.out.w(TAG, "onChange: values=" + MString.toHexString(values) + " device=" + device.getDeviceId() + " UUID =" + uuid);
            }

            // notify=true routes the value to handleCharacteristic, where command replies and sync
            // records are decoded.
            postCharacteristic(device, uuid, values, true, true);
        }

        @Override
        public void onCharacteristicRead(BLEDevice device, UUID uuid, byte[] values, boolean success) {
            if (MLog.DEBUG) {
                MLog.out.w(TAG, "onRead: values=" + MString.toHexString(values) + " device=" + device.getDeviceId());
            }
        }

        @Override
        public void onCharacteristicWrite(BLEDevice device, UUID uuid, byte[] values, boolean success) {
            if (MLog.DEBUG) {
                MLog.out.w(TAG, "onWrite: values=" + MString.toHexString(values) + " device=" + device.getDeviceId());
            }

            // notify=false routes the write confirmation to handleNotify.
            postCharacteristic(device, uuid, values, true, false);
        }

        @Override
        public void onStateChanged(BLEDevice device, ConnectState state) {
            // Only a drop after authorisation counts; the sticky IntValueEvent carries the running
            // total since init.
            if (authenticated && state == ConnectState.DISCONNECTED) {
                disconnectCount++;
                authenticated = false;
                MEvent.postSticky(new IntValueEvent(disconnectCount));
            }

            MLog.out.w(TAG, "onNewState: state=" + state + " device=" + device.getDeviceId());

            MEvent.post(new BleConnStateChangedEvent(device, state));
        }

        @Override
        public void onMtuChanged(BLEDevice device, int mtu, int status) {
            MLog.out.w(TAG, "onMtuChanged: mtu=" + mtu);
            if (mtu == 207) {
                otaController.onDisconnected();
            }
        }
    };

    /**
     * Drops callbacks whose device is not the one currently held by reference, which happens once
     * a new BLEDevice has replaced an older one or the device was cleared.
     */
    private void postCharacteristic(BLEDevice device, UUID uuid, byte[] values, boolean success, boolean notify) {
        if (this.device != device) {
            MLog.out.w(TAG, "postCharacteristic: Without focus!");
            return;
        }

        MEvent.post(new CharacteristicEvent(uuid, values, success, notify));
    }

    /**
     * The caller must hold commandLock. Removing a match before appending means a newer duplicate
     * takes the place of the older one at the tail. Queuing alarm index 2 twice leaves only the
     * second request, placed after everything queued between them.
     */
    private void enqueueCommand(EventEntry command) {
        for (int i = 0; i < commandQueue.size(); i++) {
            if (isSameCommand(commandQueue.get(i), command)) {
                MLog.hsm.d(TAG, "Remove the duplicated command : " + command.event.cmd + " !!");
                commandQueue.remove(i);
                break;
            }
        }

        commandQueue.add(command);
    }

    /**
     * Answers from the controller's isConnected state; it decides whether GATT traffic is also
     * forwarded to the OTA controller.
     */
    public boolean isOtaRunning() {
        if (otaController == null) {
            return false;
        }
        return otaController.isConnected();
    }

    /**
     * Answers from the controller's isActivated state; while it is true, the CommandEvent handler
     * lets only a few commands through.
     */
    public boolean isOtaPaused() {
        if (otaController == null) {
            return false;
        }
        return otaController.isActivated();
    }

    /**
     * Decodes one reply from UUID_WATCH_2, republishes it as needed and sets commandType to the
     * request it answers. The final clearCommand releases currentCommand only if it is that
     * request, which lets the next queued command go. Replies that answer nothing leave
     * commandType as WATCH_COMMAND_NONE, which clearCommand ignores.
     */
    private void analyzeCommand(byte[] command) {
        MLog.out.w(TAG, "commandAnalyze command = " + MString.toHexString(command));
        BleReqResultEvent bleReqResultEvent = commandCodec.parseReceivedCommand(command);
        BaseEvent baseEvent = bleReqResultEvent;

        // Before authorisation only the access result is acted on; every other reply is dropped
        // without clearing any command.
        if (!isAuthed() && bleReqResultEvent.recCmd != RecCmd.WATCH_ACCESS_SUCCESS && bleReqResultEvent.recCmd != RecCmd.WATCH_ACCESS_FAIL) {
            return;
        }

        WatchCommand commandType = WatchCommand.WATCH_COMMAND_NONE;
        switch (bleReqResultEvent.recCmd) {
            //实时电池电量上报
            case WATCH_REC_VOL_NOTIFY:
                break;
            case WATCH_GET_REALTIME_TEMP_RESP:
                break;
            case WATCH_REC_TEMP_NOTIFY:
                double temp1 = (double) bleReqResultEvent.result;
                MUtils.writeInfo("temp1:" + temp1, "temp.txt");
                break;
            case WATCH_SET_MODE_RESP:
                commandType = WatchCommand.WATCH_SET_MODE;
                // Posted only while the set-mode request is still current, so a reply arriving
                // after its timeout publishes nothing; the set-target, alarm and sedentary replies
                // below follow the same rule.
                if (isCommandActive(commandType)) {
                    MEvent.post(new ShutdownMarkerEvent());
                    MEvent.post(baseEvent);
                }
                break;
            case WATCH_REC_ALARM_NOTIFY:
                MEvent.postSticky(baseEvent);
                break;
            case WATCH_TIMING_STOP_TIMING_RESP:
            case WATCH_TIMING_MANUAL_HAND_RESP:
            case WATCH_TIMING_SET_TIME_RESP:
                MEvent.post(baseEvent);
                // onCommandResult clears the timing command itself, so commandType stays NONE
                // here.
                onCommandResult(bleReqResultEvent);
                break;
            case WATCH_SYNC_TIME_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_SYNC_TIME;
                break;
            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                // A new total resets the sums and falls through into the clear-flash case, so both
                // replies are posted and passed to handleSyncResult.
                resetSyncCounters();
                MLog.out.w(TAG, "syncSportData ******返回总包数");
            case WATCH_SYNC_CLEAR_FLASH_RESP:
                MEvent.post(baseEvent);
                handleSyncResult(bleReqResultEvent);
                break;
            case WATCH_ACCESS_SUCCESS:
                MLog.out.w(TAG, "***授权成功！");
                // The AUTHED state set below is what isAuthed checks, so commands posted after
                // this pass the authorisation gate.
                authenticated = true;
                handler.removeCallbacks(bindTimeoutTask);
                commandType = WatchCommand.WATCH_FORCE_ACCESS;
                MEvent.postSticky(baseEvent);
                syncing = false;
                setConnectState(ConnectState.AUTHED);

                // A missing WatchBaseInfo leaves the active flag unchanged.
                WatchBaseInfo watchBaseInfo = (WatchBaseInfo) bleReqResultEvent.result;
                if (watchBaseInfo != null) {
                    setWatchActive(watchBaseInfo.isActive());
                }

                // With no bound MAC this is a first bind: the serial is requested and the MAC and
                // model are stored at once. A known watch without a stored serial only requests
                // the serial. Posting a CommandEvent directly writes it without the queue or
                // timeout.
                if (MSettings.getInstance().getBindWatchMac() == null) {
                    MEvent.post(new CommandEvent(WatchCommand.WATCH_GET_PCBA_SN));
                    MSettings.getInstance().setBindWatchMac(watchInfo.getMac());
                    MSettings.getInstance().setWatchModel(watchInfo.getModel());
                } else if (MSettings.getInstance().getPcbaSN() == null) {
                    CommandEvent pcbaCmdEvent = new CommandEvent(WatchCommand.WATCH_GET_PCBA_SN);
                    MEvent.post(pcbaCmdEvent);
                }
                break;
            case WATCH_ACCESS_FAIL:
                MLog.out.w(TAG, "***授权失败！");
                MEvent.postSticky(baseEvent);
                commandType = WatchCommand.WATCH_FORCE_ACCESS;
                // Clearing the MAC on this disconnect stops the BleDisConnWatchCtrlEvent handler
                // from posting a reconnect request.
                BleDisConnWatchCtrlEvent disConnWatchCtrlEvent = new BleDisConnWatchCtrlEvent(true);
                MEvent.post(disConnWatchCtrlEvent);
                break;
            case WATCH_SET_STEP_MODE_RESP:
                commandType = WatchCommand.WATCH_SET_STEP_MODE;
                MEvent.post(baseEvent);
                break;
            case WATCH_GET_STEP_MODE_RESP:
                commandType = WatchCommand.WATCH_GET_STEP_MODE;
                MEvent.post(baseEvent);
                break;
            case WATCH_CLOSE_BLE_RESP:
                commandType = WatchCommand.WATCH_CLOSE_BLE;
                MEvent.post(baseEvent);
                break;
            case WATCH_FIND_WATCH_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_FIND_WATCH;
                break;
            case WATCH_SEND_NOTIFY_RESP:
                String text = "sendNotify command resp";
                MUtils.writeInfo(text, true,"notifyLog.txt");
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_SEND_NOTIFY;
                break;
            case WATCH_GET_TARGET_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_TARGET;
                break;
            case WATCH_SET_TARGET_RESP:
                commandType = WatchCommand.WATCH_SET_TARGET;
                if (isCommandActive(commandType)) {
                    // The target is taken from the request being answered, not from the reply.
                    int target = (int) currentCommand.data;
                    MSettings.getInstance().setWatchTarget(target);
                    MEvent.post(new ShutdownMarkerEvent());
                    MEvent.postSticky(baseEvent);
                }
                break;

            case WATCH_SET_ALARM_CLOCK_RESP:
                commandType = WatchCommand.WATCH_SET_ALARM_CLOCK;
                if (isCommandActive(commandType)) {
                    AlarmInfo alarmInfo = (AlarmInfo) currentCommand.data;
                    MSettings.getInstance().setWatchAlarmClock(alarmInfo.getIndex(), alarmInfo.getAlarmFlag());
                    MEvent.post(baseEvent);
                }
                break;
            case WATCH_GET_ALARM_CLOCK_RESP:
                commandType = WatchCommand.WATCH_GET_ALARM_CLOCK;
                MLog.out.w(TAG, "闹钟同步成功！");
                MEvent.post(baseEvent);
                break;
            case WATCH_RESTORE_FACTORY_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_RESTORE_FACTORY;
                break;
            case WATCH_GET_PCBA_SN_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_PCBA_SN;
                String sn = (String) bleReqResultEvent.result;
                watchInfo.setPcbaSn(sn);
                // Continues an activation deferred by the WrapperEvent handler for lack of a
                // serial; the wrapped activation-status query is scheduled through that same
                // handler.
                if (pendingActivate) {
                    pendingActivate = false;
                    baseEvent = new WrapperEvent(new CommandEvent(WatchCommand.WATCH_GET_ACTIVATE_STATUS, true));
                    MEvent.post(baseEvent);
                }
                break;
            case WATCH_GET_DEVICE_SN_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_DEVICE_SN;
                String deviceSn = (String) bleReqResultEvent.result;
                watchInfo.setDeviceSn(deviceSn);
                break;

            // Realtime step reports count as the answer to the start request.
            case WATCH_REC_REALTIME_STEP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_START_SEND_REAL_STEP;
                break;
            case WATCH_GET_SYSTEM_TIME_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_SYSTEM_TIME;
                break;
            case WATCH_SET_SEDENTARY_RESP:
                commandType = WatchCommand.WATCH_SET_SEDENTARY;
                if (isCommandActive(commandType)) {
                    SedentaryInfo sedentaryInfo = (SedentaryInfo) currentCommand.data;
                    MSettings.getInstance().setWatchSedentary(sedentaryInfo.getSedentaryFlag());
                    MEvent.post(baseEvent);
                    baseEvent = new ShutdownMarkerEvent();
                    MEvent.post(baseEvent);
                }
                break;
            case WATCH_GET_SEDENTARY_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_SEDENTARY;
                break;
            case WATCH_SET_INACTIVATE_STATUS_RESP:
                MEvent.post(baseEvent);
                // The reply's boolean result becomes the new active flag, published through
                // setWatchActive.
                boolean isActive = (boolean) bleReqResultEvent.result;
                commandType = WatchCommand.WATCH_SET_INACTIVATE_STATUS;
                setWatchActive(isActive);
                break;
            case WATCH_GET_ACTIVATE_STATUS_RESP:
                MEvent.post(baseEvent);
                commandType = WatchCommand.WATCH_GET_ACTIVATE_STATUS;
                FlagCountModel flagCountModel = (FlagCountModel) bleReqResultEvent.result;
                // An already-activated watch is confirmed at once with a sticky
                // SecCertResultEvent, whose handler persists the serial, MAC and model.
                if (flagCountModel.flag) {
                    MLog.out.w(TAG, "手表已激活，不需要重复激活");
                    MUtils.writeInfo("手表已激活，不需要重复激活",true, "ActiveInfo.txt");
                    SecCertResultEvent secCertResultEvent = new SecCertResultEvent(true, watchInfo.getPcbaSn());
                    MEvent.postSticky(secCertResultEvent);
                } else {
                    MLog.out.w(TAG, "正在获取手表激活码！");
                    MUtils.writeInfo("正在获取手表激活码！",true, "ActiveInfo.txt");

                    // An activation code is requested for this serial and count, with results
                    // observed on the main thread. Failure posts a negative SecCertResultEvent,
                    // which clears the in-memory binding; success starts an OtaManager session
                    // with the fetched code and the current device.
                    ActiveCodeManager.getInstance().requestActiveCode(watchInfo.getPcbaSn(), flagCountModel.count)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            MLog.out.w(TAG, "获取手表激活码失败");
                            MUtils.writeInfo("获取手表激活码失败", true,"ActiveInfo.txt");
                            SecCertResultEvent secCertResultEvent;
                            secCertResultEvent = new SecCertResultEvent(false, watchInfo.getPcbaSn());
                            MEvent.postSticky(secCertResultEvent);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            MLog.out.w(TAG, "获取手表激活码成功，开始激活");
                            MUtils.writeInfo("获取手表激活码成功，开始激活", true,"ActiveInfo.txt");
                            byte[] activeCode = ActiveCodeManager.getInstance().getActiveCode();
                            activateSession = new OtaManager(device, activeCode);
                            activateSession.startOta();
                        }
                    });
                }
                break;

            case WATCH_BIG_PACKET_TRANS_RESP:
                commandType = WatchCommand.WATCH_BIG_PACKET_TRANS;
                IntPair intPair = (IntPair) bleReqResultEvent.result;
                // Requires activateSession from the activation flow; the two values of the pair
                // are handed to it as they are.
                activateSession.onPacketResult(intPair.getFirst(), intPair.getSecond());
                break;

            default:
                MEvent.post(baseEvent);
                break;
        }
        clearCommand(commandType);
    }

    /**
     * Returns a one-bit mask: index 10 gives 1024, 11 gives 2048 and 0 gives 1, as used by the
     * notify packets.
     */
    int bitFlag(int index) {
        return (1 << index);
    }

    /**
     * Restores the bound MAC, model and serial from settings before registering for events. When a
     * serial exists but no model does, the model is derived from the serial prefix: a serial
     * starting with WA1 stores WA4, and any other serial stores WA2.
     */
    @Override
    public boolean init() {
        boolean r = super.init();
        commandCodec = new WatchCommandCodec();
        watchInfo.setMac(MSettings.getInstance().getBindWatchMac());

        String pcbaSN = MSettings.getInstance().getPcbaSN();
        String watchModel = MSettings.getInstance().getWatchModel();
        if (!TextUtils.isEmpty(pcbaSN) && TextUtils.isEmpty(watchModel)) {
            if (pcbaSN.startsWith("WA1")) {
                MSettings.getInstance().setWatchModel("WA4");
            } else {
                MSettings.getInstance().setWatchModel("WA2");
            }
        }
        watchInfo.setModel(MSettings.getInstance().getWatchModel());

        watchInfo.setPcbaSn(MSettings.getInstance().getPcbaSN());

        MEvent.register(this);
        authenticated = false;

        connectRetried = false;
        disconnectCount = 0;
        return r;
    }

    /**
     * Closes and forgets the current device under deviceLock and ends any sync; it does nothing
     * when no device is held. A later connect request has to build a new BLEDevice.
     */
    public void disconnectGatt() {
        MLog.out.w(TAG, "****disconnectGatt 手动断开蓝牙连接");
        synchronized (deviceLock) {
            if (device != null) {
                syncing = false;
                MLog.out.w(TAG, "disconnectGatt");
                device.closeGatt();
                device = null;
            }
        }
    }

    /**
     * In-memory MAC, model, serial and activation flag of the watch being bound or connected; they
     * are written to settings only on a first bind or a successful activation result.
     */
    private WatchInfo watchInfo = new WatchInfo();

    /**
     * Sleep decoder state: 255 means no marker is pending, 3 means a marker was just seen, and 0
     * to 2 mean the next byte is a run length for that type.
     */
    private int sleepType = 255;
    /**
     * Totals summed during one sync and published by finishSync; they are reset when a new
     * total-packet reply arrives.
     */
    private int deepSleepMinutes = 0;
    private int shallowSleepMinutes = 0;
    private int runSteps = 0;
    private int walkSteps = 0;
    /**
     * Packet counts for walk, run and sleep, in that order, taken from the total-packet reply.
     */
    private IntTriple syncPacketCount;
    /**
     * Index of the last accepted packet per category; -1 before the first, so packet 0 is the
     * first one accepted.
     */
    private int walkPacketIndex = -1;
    private int runPacketIndex = -1;
    private int sleepPacketIndex = -1;
    /**
     * Time cursor that walks backwards from now as slots are decoded; each stored record gets the
     * time it points at.
     */
    private Calendar syncCalendar;
    private boolean syncing = false;
    /**
     * Set when a gap marker is the last value of a packet, so the first value of the next packet
     * is read as that gap's length.
     */
    private boolean pendingGap = false;

    private SleepInfo sleepInfo;
    private StepInfo stepInfo;

    /**
     * Only updates the in-memory watch info and leaves settings untouched. Passing nulls makes
     * later connect requests return early for lack of a MAC.
     */
    public void setBindWatch(String deviceId, String model) {
        watchInfo.setMac(deviceId);
        watchInfo.setModel(model);
    }

    /**
     * Decodes under deviceLock so disconnectGatt or an OTA swap can't replace the device while a
     * reply is being handled.
     */
    public void onEventAsync(CharacteristicEvent event) {
        if (MLog.DEBUG) {
            MLog.rui.d(TAG, "onEvent: " + event);
        }

        synchronized (deviceLock) {
            if (event.notify) {
                handleCharacteristic(event.uuid, event.value, event.success);
            } else {
                handleNotify(event.uuid, event.value, event.success);
            }
        }
    }

    /**
     * Ignores a disconnect while no watch is bound. On connect, notifications are enabled on the
     * four watch characteristics one by one with short pauses, each retried once after a longer
     * pause. An access command is then scheduled: request-access when no MAC is bound yet,
     * force-access otherwise.
     */
    public void onEventAsync(BleConnStateChangedEvent event) {
        if (MLog.DEBUG) {
            MLog.rui.d(TAG, "onEvent: " + event);
        }

        if (MSettings.getInstance().getBindWatchMac() == null && event.state == ConnectState.DISCONNECTED) {
            return;
        }

        synchronized (deviceLock) {
            if (device == null) {
                return;
            }

            if (event.state == ConnectState.CONNECTED) {
                SystemClock.sleep(50);
                if (!device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_1, true)) {
                    SystemClock.sleep(500);
                    device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_1, true);
                }
                SystemClock.sleep(50);
                // The pause before the single retry differs per characteristic: 500, 600, 500 and
                // 200 ms.
                if (!device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_2, true)) {
                    SystemClock.sleep(600);
                    device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_2, true);
                }
                SystemClock.sleep(50);
                if (!device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_3, true)) {
                    SystemClock.sleep(500);
                    device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_3, true);
                }
                SystemClock.sleep(50);
                if (!device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_4, true)) {
                    SystemClock.sleep(200);
                    device.setNotification(UUID_WATCH_SERVICE, UUID_WATCH_4, true);
                }
                SystemClock.sleep(20);

                CommandEvent commandEvent;
                if (MSettings.getInstance().getBindWatchMac() == null) {
                    commandEvent = new CommandEvent(WatchCommand.WATCH_REQUEST_ACCESS);
                } else {
                    commandEvent = new CommandEvent(WatchCommand.WATCH_FORCE_ACCESS);
                }

                // Access commands get a budget of five sends in scheduleCommand; if all of them
                // time out, resendTask reports the failure.
                scheduleCommand(commandEvent);
            }
        }
    }

    /**
     * Starts or restarts the GATT connection to the bound watch. A request naming a watch also
     * records it and arms the 60 s bind timeout. A retry reconnects the existing device or a new
     * one; otherwise a new device is built unless one is already connecting or connected.
     */
    public void onEventAsync(BleConnWatchCtrlEvent event) {
        if (!MUtils.isBTEnable()) {
            MLog.out.w(TAG, "onEvent: BleConnWatchCtrlEvent bt is disable");
            return;
        }

        if (event.watchInfo != null) {
            handler.postDelayed(bindTimeoutTask, 60 * 1000);
            setBindWatch(event.watchInfo.getMac(), event.watchInfo.getModel());
        }

        String deviceId = watchInfo.getMac();
        if (deviceId == null) {
            MLog.out.w(TAG, "onEvent: BleConnWatchCtrlEvent deviceId is null");
            return;
        }

        if (event.isRetry) {
            if (device == null) {
                device = new BLEDevice(watchInfo.getMac(), -100, null);
            }

            device.reconnectGatt(gattCallback);
        } else {
            if (device == null || device.getState() == ConnectState.DISCONNECTED) {
                MLog.out.w(TAG, "BleConnWatchCtrlEvent: disconnectGatt");
                device = new BLEDevice(watchInfo.getMac(), -100, null);
                device.connectGatt(gattCallback);
            } else {
                MLog.out.w(TAG, "onEvent: BleConnWatchCtrlEvent Ble is connect state = " + device.getState());
                // While a connection is still pending, the first repeated request only sets
                // connectRetried and the second forces reconnectGatt, so repeated requests
                // alternate between waiting and reconnecting.
                if (device.getState() == ConnectState.CONNECTING) {
                    if (connectRetried) {
                        connectRetried = false;
                        device.reconnectGatt(gattCallback);
                    } else {
                        connectRetried = true;
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a device. A clearing request forgets the watch and its serial and
     * cancels the bind timeout; a plain one posts a connect request at once, so the link is
     * re-established.
     */
    public void onEventAsync(BleDisConnWatchCtrlEvent disConnWatchCtrlEvent) {
        MLog.out.w(TAG, "onEvent: BleDisConnWatchCtrlEvent");
        if (device != null) {
            disconnectGatt();
            if (disConnWatchCtrlEvent.isClearMac) {
                handler.removeCallbacks(bindTimeoutTask);
                setBindWatch(null, null);
                watchInfo.setPcbaSn(null);
            } else {
                BleConnWatchCtrlEvent bleConnWatchCtrlEvent = new BleConnWatchCtrlEvent();
                MEvent.post(bleConnWatchCtrlEvent);
            }
        }
    }

    /**
     * Turns a force-access timeout, posted by resendTask once the access sends run out, into a
     * clearing disconnect plus a sticky WATCH_ACCESS_FAIL result for listeners.
     */
    public void onEventAsync(BleReqResultEvent event) {
        if (event.recCmd == RecCmd.WATCH_FORCE_ACCESS_TIMEOUT) {
            BleDisConnWatchCtrlEvent disConnWatchCtrlEvent = new BleDisConnWatchCtrlEvent(true);
            MEvent.post(disConnWatchCtrlEvent);
            BleReqResultEvent resultEvent = new BleReqResultEvent(RecCmd.WATCH_ACCESS_FAIL);
            MEvent.postSticky(resultEvent);
        }
    }

    /**
     * A positive activation result persists the serial, MAC and model so the watch counts as bound
     * on later runs; a negative one only clears the in-memory copy.
     */
    public void onEventAsync(SecCertResultEvent event) {
        synchronized (deviceLock) {
            if (event.isSuccess) {
                MSettings.getInstance().setPcbaSN(watchInfo.getPcbaSn());
                MSettings.getInstance().setBindWatchMac(watchInfo.getMac());
                MSettings.getInstance().setWatchModel(watchInfo.getModel());
            } else {
                watchInfo.setPcbaSn(null);
                watchInfo.setMac(null);
                watchInfo.setModel(null);
            }
        }
    }

    /**
     * Queues the command with retryTimes as its send budget and sends it right away if nothing is
     * in flight. Holding commandLock keeps the queue and the in-flight flag in step with
     * clearCurrentCommand.
     */
    public void sendCommandWithRetry(CommandEvent commandEvent, int retryTimes) {
        synchronized (commandLock) {
            EventEntry entry = new EventEntry();
            entry.event = commandEvent;
            entry.count = retryTimes;
            MLog.out.w(TAG, "sendRetryCommand sendCommand =  " + commandEvent.cmd + " reSendTimes = " + retryTimes);
            enqueueCommand(entry);
            sendNextCommand();
        }
    }

    /**
     * Picks the send budget and queues the command on the executor: access commands get 5,
     * commands expecting a reply get 2, and all others 0, which means no resend.
     */
    private void scheduleCommand(final CommandEvent commandEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (commandEvent.cmd == WatchCommand.WATCH_FORCE_ACCESS || commandEvent.cmd == WatchCommand.WATCH_REQUEST_ACCESS) {
                    MLog.hjf.d(TAG, "sendCommand.commandType==CommandType.WATCH_FORCE_ACCESS....");
                    sendCommandWithRetry(commandEvent, 5);
                } else {
                    if (commandEvent.expectReply) {
                        sendCommandWithRetry(commandEvent, 2);
                    } else {
                        sendCommandWithRetry(commandEvent, 0);
                    }
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * The caller must hold commandLock. Sends the queue head by posting it as a CommandEvent,
     * marks it in flight and arms resendTask: 2 s for stopping realtime steps, 6 s otherwise. An
     * entry without a command is dropped, and nothing else is tried until the next call.
     */
    private void sendNextCommand() {
        if (commandInFlight) {
            return;
        }

        if (commandQueue.isEmpty()) {
            return;
        }

        EventEntry entry = commandQueue.pop();
        currentCommand = entry.event;

        if (currentCommand == null || currentCommand.cmd == null) {
            return;
        }

        retryCount = entry.count;

        MEvent.post(currentCommand);
        commandInFlight = true;

        // Removing the task first leaves a single pending timeout even when an earlier one is
        // still scheduled.
        handler.removeCallbacks(resendTask);
        if (currentCommand == null || currentCommand.cmd == null) {
            return;
        }

        if (currentCommand.cmd == WatchCommand.WATCH_STOP_SEND_REAL_STEP) {
            handler.postDelayed(resendTask, 2 * 1000);
        } else {
            handler.postDelayed(resendTask, 6000);
        }

        MLog.hsm.d(TAG, "Send the command : " + currentCommand.cmd + " !!");
    }

    /**
     * Empties the queue and clears the in-flight flag but leaves currentCommand as it is; the next
     * sendNextCommand call starts from an empty queue.
     */
    private void clearCommandQueue() {
        synchronized (commandLock) {
            commandQueue.clear();
            commandInFlight = false;
        }
    }

    /**
     * Clears timing commands from their replies; a completed set-time is followed by a scheduled
     * stop-timing command.
     */
    private void onCommandResult(BleReqResultEvent event) {
        WatchCommand commandType = WatchCommand.WATCH_COMMAND_NONE;
        switch (event.recCmd) {
            case WATCH_TIMING_MANUAL_HAND_RESP:
                commandType = WatchCommand.WATCH_TIMING_MANUAL_HAND;
                break;
            case WATCH_TIMING_SET_TIME_RESP:
                commandType = WatchCommand.WATCH_TIMING_SET_TIME;
                scheduleCommand(new CommandEvent(WatchCommand.WATCH_TIMING_STOP_TIMING));
                break;
            case WATCH_TIMING_STOP_TIMING_RESP:
                commandType = WatchCommand.WATCH_TIMING_STOP_TIMING;
                break;
        }

        clearCommand(commandType);
    }

    /**
     * For a total-packet reply, stores the counts and starts the first category that has packets,
     * in walk, run, sleep order. With all three counts zero it reports completion immediately and
     * requests no data. Example: counts (0, 3, 2) skip walk and request run packet 0; after run
     * packet 2, sleep sync begins.
     */
    private void handleSyncResult(BleReqResultEvent event) {
        WatchCommand commandType = WatchCommand.WATCH_COMMAND_NONE;
        switch (event.recCmd) {
            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                commandType = WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET;
                syncPacketCount = (IntTriple) event.result;
                MLog.out.w(TAG, "syncSportData ******返回总包数 走路 = " + syncPacketCount.getFirst()
                        + ", 跑步 = " + syncPacketCount.getSecond() + ", 睡眠 = " + syncPacketCount.getThird());
                if (syncPacketCount.getFirst() == 0 && syncPacketCount.getSecond() == 0
                        && syncPacketCount.getThird() == 0) {
                    MEvent.post(new BleReqResultEvent(RecCmd.WATCH_SYNC_GET_DATA_FINISH_RESP));
                    MEvent.postSticky(new StopMarkerEvent());
                    break;
                }
                MEvent.post(new BleReqResultEvent(RecCmd.WATCH_SYNC_GET_TOTAL_PACKET_RESP));
                // syncing is cleared again by finishSync, disconnectGatt, an access success or a
                // timed-out data request.
                syncing = true;
                if (syncPacketCount.getFirst() != 0) {
                    startWalkSync();
                } else if (syncPacketCount.getSecond() != 0) {
                    startRunSync();
                } else if (syncPacketCount.getThird() != 0) {
                    startSleepSync();
                }
                break;
            case WATCH_SYNC_CLEAR_FLASH_RESP:
                commandType = WatchCommand.WATCH_SYNC_CLEAR_FLASH;
                break;
        }

        clearCommand(commandType);
    }

    /**
     * Releases currentCommand only when the reply's command type matches it, with the notify
     * grouping below as the one exception. Mismatches, WATCH_COMMAND_NONE and an empty slot are
     * ignored, so a stray reply never releases an unrelated command.
     */
    public void clearCommand(WatchCommand commandType) {
        if (commandType == WatchCommand.WATCH_COMMAND_NONE) {
            return;
        }

        if (currentCommand == null) {
            return;
        }

        // 判断要清除的是不是当前发送的命令
        if (currentCommand.cmd == commandType) {
            MLog.out.w(TAG, "clearCommand: commandType = " + commandType);
        } else if(commandType == WatchCommand.WATCH_SEND_NOTIFY
                && (currentCommand.cmd == WatchCommand.WATCH_SEND_APP_NOTIFY
                || currentCommand.cmd == WatchCommand.WATCH_SEND_SMS_NOTIFY
                || currentCommand.cmd == WatchCommand.WATCH_SEND_CALL_NOTIFY)) {
            // a notify response answers any of the notify commands
        } else {
            return;
        }

        clearCurrentCommand();
    }

    /**
     * Stores the flag and publishes it as a sticky FlagEvent so late subscribers still see the
     * current state.
     */
    public void setWatchActive(boolean active) {
        watchInfo.setActive(active);
        MEvent.postSticky(new FlagEvent(active));
    }

    /**
     * Requires a non-null currentCommand, which it dereferences for logging. Cancels the timeout,
     * then sends the next queued command under commandLock.
     */
    public void clearCurrentCommand() {
        // Clear the current command currently.
        MLog.hsm.d(TAG, "Get the response of the command : " + currentCommand.cmd + " !!");

        retryCount = 0;
        currentCommand = null;
        handler.removeCallbacks(resendTask);
        synchronized (commandLock) {
            commandInFlight = false;
            sendNextCommand();
        }
    }

    public boolean isActive() {
        return watchInfo.isActive();
    }

    public BLEDevice getDevice() {
        return device;
    }

    /**
     * Reports DISCONNECTED when no device object exists.
     */
    public ConnectState getConnectState() {
        if (device != null) {
            return device.getState();
        } else {
            return ConnectState.DISCONNECTED;
        }
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Returns false and changes nothing when no device exists.
     */
    public boolean setConnectState(ConnectState state) {
        synchronized (deviceLock) {
            if (device == null) {
                return false;
            }

            device.setState(state);
        }

        return true;
    }

    /**
     * Routes a changed value by characteristic. UUID_WATCH_2 carries command replies, which are
     * also mirrored to a running OTA controller; UUID_WATCH_3 carries sync records, ignored until
     * authorised. Returns whether the value was handled.
     */
    private boolean handleCharacteristic(UUID uuid, byte[] data, boolean success) {
        if (UUID_WATCH_2.equals(uuid)) {
            analyzeCommand(data);
            if (isOtaRunning()) {
                otaController.writeValue(uuid, data);
            }
            return true;
        } else if (UUID_WATCH_3.equals(uuid)) {
            if (!isAuthed()) {
                return false;
            }
            dispatchSyncData(data);
            return true;
        }

        return false;
    }

    /**
     * Handles write confirmations. A confirmed request-access write completes that command, which
     * gets no reply of its own; every confirmation is passed to a running OTA controller. Returns
     * false in every case.
     */
    private boolean handleNotify(UUID uuid, byte[] data, boolean success) {
        if (UUID_WATCH_2.equals(uuid)) {
            WatchCommand command = commandCodec.classifySendCommand(data);
            if (command == WatchCommand.WATCH_REQUEST_ACCESS) {
                clearCommand(command);
            }
        }

        if (isOtaRunning()) {
            otaController.writeValue(uuid, data, success);
        }

        return false;
    }

    /**
     * Retries the GATT write every 20 ms, up to 30 attempts (about 0.6 s), or 100 attempts (about
     * 2 s) for access commands, and returns on the first accepted write. Returns false with no
     * device or when every attempt is rejected.
     */
    private boolean writeValue(byte[] value, boolean needPause, UUID uuid) {
        if (MLog.DEBUG) {
            MLog.rui.d(TAG, "writeValueLocked: " + MString.toHexString(value));
        }

        if (device != null) {
            int max = 30;
            if (needPause) {
                max = 100;
            }

            for (int i = 0; i < max; ++i) {
                if (device.writeValue(UUID_WATCH_SERVICE, uuid, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
                    if (MLog.DEBUG && i > 0) {
                        MLog.zzy.d(TAG, "writeValueLocked: retryCount=" + i);
                    }
                    return true;
                }
                SystemClock.sleep(20);
                continue;
            }
        }

        MLog.out.w(TAG, "writeValueLocked: Fail to write");
        return false;
    }

    /**
     * Starts from the command's base packet, adds the command-specific payload, then appends the
     * checksum for the bound model. The two communication-rate commands return the base packet
     * without a checksum.
     */
    private byte[] makeCommandPacket(CommandEvent commandEvent) {
        byte[] packet = CommandPacket.getCommandPacket(commandEvent.cmd);
        MLog.out.w(TAG, "makeCommandPacket: packet = " + MString.toHexString(packet));
        switch (commandEvent.cmd) {
            //致电
            case WATCH_SEND_CALL_NOTIFY:
                String text = "sendNotify command";
                MUtils.writeInfo(text, true,"notifyLog.txt");
                // Notify packets carry a one-bit category mask: bit 10 (1024) for calls, 11 (2048)
                // for SMS and 0 (1) for app notifications.
                packet = commandCodec.putShort(packet, bitFlag(10));
                break;
            //短信
            case WATCH_SEND_SMS_NOTIFY:
                packet = commandCodec.putShort(packet, bitFlag(11));
                break;
            // 应用通知类
            case WATCH_SEND_APP_NOTIFY:
                packet = commandCodec.putShort(packet, bitFlag(0));
                break;

            case WATCH_TIMING_SET_TIME:
                packet = commandCodec.encodeTimingCommand(packet, (TimeInfo) commandEvent.data);
                break;
            case WATCH_TIMING_MANUAL_HAND:
            case WATCH_SEND_ALARM_NOTIFY_RESP:
                packet = commandCodec.registerPacket(packet, (int) commandEvent.data);
                break;

            case WATCH_SET_ALARM_CLOCK:
                packet = commandCodec.encodeAlarmClock(packet, (AlarmInfo) commandEvent.data);
                break;
            case WATCH_SYNC_TIME:
                packet = commandCodec.fillPhoneTime(packet);
                break;
            case WATCH_SYNC_GET_DATA:
            case WATCH_SYNC_GET_SLEEP_DATA:
            case WATCH_SYNC_GET_RUN_DATA:
                //单独下载某一包数据
            case WATCH_SYNC_GET_TEMP_DATA:
                // Per-packet sync requests carry the packet index in two bytes.
                int sid = (int) commandEvent.data;
                packet = commandCodec.putTwoBytes(packet, sid);
                break;
            case WATCH_SYNC_GET_TOTAL_PACKET:
            case WATCH_SYNC_GET_TOTAL_TEMP_PACKET:
                text = "syncSportData ******请求总包数！";
                MLog.out.w(TAG, text);
                break;
            //设置目标包
            case WATCH_SET_TARGET:
                packet = commandCodec.putFourBytes(packet, (int) commandEvent.data);
                break;
            case WATCH_SET_STEP_MODE:
                boolean isWalkMode = (boolean) commandEvent.data;
                packet = commandCodec.putBoolean(packet, isWalkMode);
                break;
            //固件是否可以升级
            case WATCH_OTA_SEND_INFO:
                RecordEntry recordEntry = (RecordEntry) commandEvent.data;
                packet = commandCodec.encodeDeviceInfo(packet, recordEntry);
                break;

            case WATCH_SET_SEDENTARY:
                SedentaryInfo sedentaryInfo = (SedentaryInfo) commandEvent.data;
                packet = commandCodec.encodeSedentary(packet, sedentaryInfo);
                break;

            case WATCH_INCREASE_COMM_RATE:
            case WATCH_RESTORE_COMM_RATE:
                return packet;
        }
        packet = commandCodec.appendChecksum(packet, watchInfo.getModel());
        return packet;
    }

    /**
     * Builds and writes one command. A CommandEvent posted directly reaches here without the
     * queue, duplicate check or timeout; only posts from sendNextCommand are tracked. Non-access
     * commands are dropped before authorisation.
     */
    public void onEventAsync(CommandEvent commandEvent) {
        if (MLog.DEBUG) {
            MLog.out.w(TAG, "onEvent: " + commandEvent);
        }

        if (!isAuthed() && commandEvent.cmd != WatchCommand.WATCH_FORCE_ACCESS && commandEvent.cmd != WatchCommand.WATCH_REQUEST_ACCESS) {
            return;
        }

        synchronized (deviceLock) {
            // while the OTA controller is activated, only a few commands pass
            if (isOtaPaused()) {
                // Only the commands whose enum ordinals are listed pass. Any other request is
                // dropped, and a pending command is released so the queue keeps moving.
                switch (commandEvent.cmd.ordinal()) {
                    case 7:
                    case 8:
                    case 14:
                    case 25:
                        break;
                    default:
                        if (currentCommand != null) {
                            clearCurrentCommand();
                        }
                        return;
                }
            }

            byte[] value = makeCommandPacket(commandEvent);

            UUID uuid = UUID_WATCH_2;
            boolean needPause = false;
            // Access commands wait 300 ms and get the longer write budget; the rate commands go to
            // UUID_WATCH_1, and everything else goes to UUID_WATCH_2.
            if (commandEvent.cmd == WatchCommand.WATCH_FORCE_ACCESS || commandEvent.cmd == WatchCommand.WATCH_REQUEST_ACCESS) {
                MLog.out.w(TAG, "BleSendCommandEvent 授权命令");
                SystemClock.sleep(300);
                needPause = true;
            } else if (commandEvent.cmd == WatchCommand.WATCH_INCREASE_COMM_RATE || commandEvent.cmd == WatchCommand.WATCH_RESTORE_COMM_RATE) {
                uuid = UUID_WATCH_1;
            }

            writeValue(value, needPause, uuid);
        }
    }

    private boolean isCommandActive(WatchCommand commandType) {
        return currentCommand != null && currentCommand.cmd == commandType;
    }

    /**
     * Values of two bytes or fewer are ignored. The first byte picks the decoder: 1 or 4 for walk,
     * 34 for run, 36 for sleep; any other value is dropped.
     */
    private void dispatchSyncData(byte[] data) {
        if (data.length <= 2) {
            return;
        }

        switch (data[0]) {
            case 1:
            case 4:
                handleWalkData(data);
                break;
            case 34:
                handleRunData(data);
                break;
            case 36:
                handleSleepData(data);
                break;
        }
    }

    /**
     * Handles one walk packet: a 2-byte packet index at offset 1, then eight 2-byte values from
     * offset 3. Only the expected index is decoded, so repeats are discarded. Either way the next
     * missing packet is requested, or the next category begins.
     */
    private void handleWalkData(byte[] data) {
        String text;
        // The data packet itself is the reply to the pending walk request.
        clearCommand(WatchCommand.WATCH_SYNC_GET_DATA);
        int pid = MByteArray.byteArray2Int(data, 1, 2);
        if (pid == walkPacketIndex + 1) {
            text = "syncSportData walk 第" + pid + "包数据, data = " + MString.toHexString(data);
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text,"sportLog.txt");
            byte[] packet = MByteArray.getSubArray(data, 3, 16);
            // Values are read newest first. 0 is an empty slot that steps the cursor back 5
            // minutes, and 0xffff is a gap whose length in 5-minute slots is the next value.
            // 0xfffe ends the packet, and anything else is a step count stored 5 minutes back.
            // Example: cursor 10:35 with values 120, 0xffff, 3 stores 120 steps at 10:30 and
            // leaves the cursor at 10:15.
            for (int i = 0; i <= 7; i++) {
                int step = MByteArray.byteArray2Int(packet, i * 2, 2);
                text = "syncSportData walk idx = " + i + ", step = " + step + ", time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE);
                MLog.out.w(TAG, text);
                MUtils.writeInfo(text,"sportLog.txt");
                if (step == 0x0000) {
                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, 5);
                    syncCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                } else if (step == 0xffff) {
                    // A gap marker in the last slot has its length in the next packet, so it is
                    // deferred through pendingGap.
                    if (i >= 7) {
                        pendingGap = true;
                        continue;
                    }
                    int gap = MByteArray.byteArray2Int(packet, (i + 1) * 2, 2);
                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, gap * 5);
                    i++;
                } else if (step == 0xfffe) {
                    break;
                } else {
                    // The first value after a deferred marker is that gap's length, not a step
                    // count.
                    if (pendingGap && i == 0) {
                        pendingGap = false;
                        syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, step * 5);
                    } else {
                        syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, 5);
                        syncCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                        // Without a serial, nothing is stored or summed, though the cursor still
                        // moves.
                        if (!TextUtils.isEmpty(watchInfo.getPcbaSn())) {
                            stepInfo = new StepInfo(watchInfo.getPcbaSn(), watchInfo.getMac(),
                                    syncCalendar, step, "walk");
                            MDataStoreProxy.getInstance().insertStepInfo(stepInfo);
                            addWalkSteps(step);
                        }
                    }
                }
            }
            // Progress is published as (total, index), both as a plain and as a sticky event.
            MEvent.post(new IntPairAltEvent(syncPacketCount.getFirst(), pid));
            MEvent.postSticky(new IntPairEvent(syncPacketCount.getFirst(), pid));
            walkPacketIndex += 1;
        } else {
            MLog.out.w(TAG, "syncSportData 第" + pid + "包数据重复, 抛弃掉" + ", 当前同步到第" + walkPacketIndex
                    + "包数据, 共" + syncPacketCount.getFirst() + "包数据");
        }

        // Example: with 3 walk packets, accepting index 1 requests index 2; after index 2 the run
        // or sleep sync starts, or the sync finishes.
        if (walkPacketIndex < syncPacketCount.getFirst() - 1) {
            text = "syncSportData walk 请求第" + (walkPacketIndex + 1) + "包数据, 共" + syncPacketCount.getFirst() + "包数据";
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text,"sportLog.txt");
            CommandEvent commandEvent = new CommandEvent(WatchCommand.WATCH_SYNC_GET_DATA, walkPacketIndex + 1);
            scheduleCommand(commandEvent);
        } else {
            text = "syncSportData walk ******数据同步完成！";
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text,"sportLog.txt");
            if (syncPacketCount.getSecond() != 0) {
                startRunSync();
            } else if (syncPacketCount.getThird() != 0) {
                startSleepSync();
            } else {
                finishSync();
            }
        }
    }

    /**
     * Decodes run packets with the same slot rules as handleWalkData, storing the records as run
     * and summing runSteps. Afterwards the sleep sync starts if there are sleep packets, otherwise
     * the sync finishes.
     */
    private void handleRunData(byte[] data) {
        String text;
        clearCommand(WatchCommand.WATCH_SYNC_GET_RUN_DATA);
        int pid = MByteArray.byteArray2Int(data, 1, 2);
        if (pid == runPacketIndex + 1) {
            text = "syncSportData run 第" + pid + "包跑步数据, data = " + MString.toHexString(data);
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text,"sportLog.txt");
            byte[] packet = MByteArray.getSubArray(data, 3, 16);
            for (int i = 0; i <= 7; i++) {
                int step = MByteArray.byteArray2Int(packet, i * 2, 2);
                text = "syncSportData run idx = " + i + ", step = " + step + ", time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE);
                MLog.out.w(TAG, text);
                MUtils.writeInfo(text,"sportLog.txt");
                if (step == 0x0000) {
                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, 5);
                    syncCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                } else if (step == 0xffff) {
                    if (i >= 7) {
                        pendingGap = true;
                        continue;
                    }
                    int gap = MByteArray.byteArray2Int(packet, (i + 1) * 2, 2);
                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, gap * 5);
                    i++;
                } else if (step == 0xfffe) {
                    break;
                } else {
                    if (pendingGap && i == 0) {
                        pendingGap = false;
                        syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, step * 5);
                    } else {
                        syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, 5);
                        syncCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                        if (!TextUtils.isEmpty(watchInfo.getPcbaSn())) {
                            Calendar cal = syncCalendar;
                            int count = step;
                            stepInfo = new StepInfo(watchInfo.getPcbaSn(),watchInfo.getMac(), cal, count, "run");
                            MDataStoreProxy.getInstance().insertStepInfo(stepInfo);
                            addRunSteps(step);
                        }
                    }
                }
            }
            MEvent.post(new IntPairAltEvent(syncPacketCount.getSecond(), pid));
            MEvent.postSticky(new IntPairEvent(syncPacketCount.getSecond(), pid));
            runPacketIndex += 1;
        } else {
            MLog.out.w(TAG, "syncSportData 第" + pid + "包数据重复, 抛弃掉" + ", 当前同步到第" + runPacketIndex
                    + "包数据, 共" + syncPacketCount.getSecond() + "包数据");
        }

        if (runPacketIndex < syncPacketCount.getSecond() - 1) {
            text = "syncSportData run 请求第" + (runPacketIndex + 1) + "包数据, 共" + syncPacketCount.getSecond() + "包数据";
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text,"sportLog.txt");
            CommandEvent commandEvent = new CommandEvent(WatchCommand.WATCH_SYNC_GET_RUN_DATA, runPacketIndex + 1);
            scheduleCommand(commandEvent);
        } else {
            if (syncPacketCount.getThird() != 0) {
                startSleepSync();
            } else {
                finishSync();
            }
        }
    }

    /**
     * Decodes sleep packets: the bytes after the 3-byte header, with the cursor walking back 2
     * minutes per slot. A byte read while no run is pending holds four 2-bit slots, low bits
     * first: 0 shallow, 1 deep and 2 awake.
     */
    private void handleSleepData(byte[] data) {
        String text;
        clearCommand(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA);
        int pid = MByteArray.byteArray2Int(data, 1, 2);
        if (pid == sleepPacketIndex + 1) {
            text = "syncSleepData 第" + pid + "包睡眠数据, data = " + MString.toHexString(data);
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text, true,"sleepLog.txt");

            byte[] packet = MByteArray.getSubArray(data, 3, 16);
            for (int i = 0; i < 16; i++) {
                int sleep = packet[i] & 255;
                // 0xff ends the packet. Example: 0x05 yields slots 1, 1, 0, 0, storing deep, deep,
                // shallow, shallow, each 2 minutes long.
                if (sleepType == 255 || sleepType == 3) {
                    if (sleep == 0xff) {
                        break;
                    }
                    for (int j = 0; j < 4; j++) {
                        int s = (sleep >> (j * 2)) & 0x3;
                        switch (s) {
                            case 0:
                            case 1:
                            case 2:
                                if (sleepType == 3) {
                                    // the type after a marker opens a duration byte
                                    sleepType = s;
                                    j = 3;
                                } else {
                                    // Each plain slot steps the cursor back 2 minutes; awake slots
                                    // are logged but store nothing.
                                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, 2);

                                    if (s != 2) {
                                        int hour = syncCalendar.get(Calendar.HOUR_OF_DAY);
                                        if (hour > 18 || hour < 19) {
                                            Calendar cal = syncCalendar;
                                            String sn = this.watchInfo.getPcbaSn();
                                            String source = "watch";
                                            String typeName = sleepTypeName(s);
                                            long timestamp = cal.getTimeInMillis();
                                            sleepInfo = new SleepInfo(sn, source, typeName, timestamp, 2);
                                            MDataStoreProxy.getInstance().insertSleepInfo(sleepInfo);
                                            addSleepMinutes(s, 2);
                                        }
                                    }

                                    text = "syncSleepData  sleep = " + s + ", time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE);
                                    MLog.out.w(TAG, text);
                                    MUtils.writeInfo(text, true,"sleepLog.txt");
                                }
                                break;
                            // A 3 in slots 0 to 2 starts a marker; a 3 in the top slot of a byte
                            // is ignored.
                            case 3:
                                if (sleepType == 3) {
                                    // two markers in a row end the packet
                                    i = 15;
                                    j = 3;
                                } else if (j != 3) {
                                    sleepType = 3;
                                }
                                break;
                        }
                    }
                } else {
                    // Run-length byte: the cursor moves back by twice its value in minutes, and
                    // one record covers that span. Example: after 0x07 (marker, then deep), a byte
                    // of 10 stores 20 minutes of deep sleep, and sleepType returns to 255.
                    syncCalendar = MUtils.getCalReducedMinutes(syncCalendar, sleep * 2L);

                    if (sleepType != 2) {
                        int hour = syncCalendar.get(Calendar.HOUR_OF_DAY);
                        if (hour > 18 || hour < 19) {
                            Calendar cal = syncCalendar;
                            String sn = this.watchInfo.getPcbaSn();
                            String source = "watch";
                            String typeName = sleepTypeName(sleepType);
                            long timestamp = cal.getTimeInMillis();
                            sleepInfo = new SleepInfo(sn, source, typeName, timestamp, sleep * 2);
                            MDataStoreProxy.getInstance().insertSleepInfo(sleepInfo);
                            if (sleepType == 0 || sleepType == 1) {
                                addSleepMinutes(sleepType, sleep * 2);
                            }
                        }
                    }

                    text = "syncSleepData  sleep = " + sleepType + ", time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE) + ", 持续时间：" + sleep * 2L;
                    MLog.out.w(TAG, text);
                    MUtils.writeInfo(text, true,"sleepLog.txt");
                    sleepType = 255;
                }
            }
            MEvent.post(new IntPairAltEvent(syncPacketCount.getThird(), pid));
            MEvent.postSticky(new IntPairEvent(syncPacketCount.getThird(), pid));
            sleepPacketIndex += 1;
        } else {
            MLog.out.w(TAG, "syncSportData 第" + pid + "包数据重复, 抛弃掉" + ", 当前同步到第" + sleepPacketIndex
                    + "包数据, 共" + syncPacketCount.getThird() + "包数据");
        }

        // Sleep is the last category, so once the final packet is accepted the sync finishes.
        if (sleepPacketIndex < syncPacketCount.getThird() - 1) {
            text = "syncSportData 请求第" + (sleepPacketIndex + 1) + "包数据, 共" + syncPacketCount.getThird() + "包数据";
            MLog.out.w(TAG, text);
            MUtils.writeInfo(text, true,"sleepLog.txt");
            CommandEvent commandEvent = new CommandEvent(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA, sleepPacketIndex + 1);
            scheduleCommand(commandEvent);
        } else {
            finishSync();
        }
    }

    /**
     * Requests walk packet 0 and resets the cursor to now, rounded down to a 5-minute boundary: at
     * 10:37 it starts from 10:35. walkPacketIndex must be -1 when packet 0 arrives, or that packet
     * would be discarded as a repeat.
     */
    private void startWalkSync() {
        scheduleCommand(new CommandEvent(WatchCommand.WATCH_SYNC_GET_DATA, 0));
        walkPacketIndex = -1;
        MLog.out.w(TAG, "syncSportData ******开始同步数据 总包数 = " + syncPacketCount.getFirst());
        syncCalendar = Calendar.getInstance();
        syncCalendar = MUtils.getCalReducedMinutes(Calendar.getInstance(), syncCalendar.get(Calendar.MINUTE) % 5);
        MLog.out.w(TAG, "syncSportData startSync time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE));
    }

    /**
     * Restarts the cursor from the current time rather than from where walk decoding stopped, so
     * both categories count back from now.
     */
    private void startRunSync() {
        scheduleCommand(new CommandEvent(WatchCommand.WATCH_SYNC_GET_RUN_DATA, 0));
        runPacketIndex = -1;
        MLog.out.w(TAG, "syncSportData ******开始同步跑步数据 总包数 = " + syncPacketCount.getSecond());
        syncCalendar = Calendar.getInstance();
        syncCalendar = MUtils.getCalReducedMinutes(Calendar.getInstance(), syncCalendar.get(Calendar.MINUTE) % 5);
        MLog.out.w(TAG, "syncSportData startSync time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE));
    }

    /**
     * Sleep uses a 2-minute grid: at 10:37 the cursor starts at 10:36. sleepType is reset so a
     * marker left from an earlier sync doesn't carry over.
     */
    private void startSleepSync() {
        scheduleCommand(new CommandEvent(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA, 0));
        sleepPacketIndex = -1;
        sleepType = 255;
        String text = "syncSleepData ******开始同步睡眠数据 总包数 = " + syncPacketCount.getThird();
        MLog.out.w(TAG, text);
        MUtils.writeInfo(text, true,"sleepLog.txt");
        syncCalendar = Calendar.getInstance();
        syncCalendar = MUtils.getCalReducedMinutes(Calendar.getInstance(), syncCalendar.get(Calendar.MINUTE) % 2);
        text = "syncSportData startSync time = " + syncCalendar.get(Calendar.HOUR_OF_DAY) + ":" + syncCalendar.get(Calendar.MINUTE);
        MLog.out.w(TAG, text);
        MUtils.writeInfo(text, true,"sleepLog.txt");
    }

    private void resetSyncCounters() {
        deepSleepMinutes = 0;
        shallowSleepMinutes = 0;
        runSteps = 0;
        walkSteps = 0;
    }

    /**
     * Schedules the flash clear through the queue, ends syncing, and publishes the sums as a
     * SyncDataEvent, followed by a finish result and a sticky StopMarkerEvent.
     */
    private void finishSync() {
        String text = "syncSportData ******数据同步完成！";
        MLog.out.w(TAG, text);
        MUtils.writeInfo(text, true,"sleepLog.txt");
        scheduleCommand(new CommandEvent(WatchCommand.WATCH_SYNC_CLEAR_FLASH));
        syncing = false;
        SyncDataEvent syncDataEvent = new SyncDataEvent(deepSleepMinutes, shallowSleepMinutes, runSteps, walkSteps);
        MEvent.post(syncDataEvent);
        BleReqResultEvent resultEvent = new BleReqResultEvent(RecCmd.WATCH_SYNC_GET_DATA_FINISH_RESP);
        MEvent.post(resultEvent);
        StopMarkerEvent stopMarkerEvent = new StopMarkerEvent();
        MEvent.postSticky(stopMarkerEvent);
    }

    /**
     * Any type other than 0 or 1 is named awake.
     */
    private String sleepTypeName(int sleepType2) {
        switch (sleepType2) {
            case 0:
                return "shallow";
            case 1:
                return "deep";
            default:
                return "awake";
        }
    }

    /**
     * Types other than 0 and 1 add nothing.
     */
    private void addSleepMinutes(int sleepType2, int sleepMinutes) {
        if (sleepType2 == 0) {
            this.shallowSleepMinutes += sleepMinutes;
        } else if (sleepType2 == 1) {
            this.deepSleepMinutes += sleepMinutes;
        }
    }

    private void addWalkSteps(int steps) {
        this.walkSteps += steps;
    }

    private void addRunSteps(int steps) {
        this.runSteps += steps;
    }

    /**
     * Only takes and releases deviceLock, so it waits for any decode or write in progress to
     * finish.
     */
    public void onEventAsync(ResetMarkerEvent event) {
        synchronized (deviceLock) {
        }
    }

    /**
     * True only while a device exists and is in the AUTHED state.
     */
    public boolean isAuthed() {
        synchronized (deviceLock) {
            return (getDevice() != null && getDevice().getState() == ConnectState.AUTHED);
        }
    }

    /**
     * Replaces any OTA controller with a new one for the current device; a non-null text is passed
     * as a directory path. The new controller is kept even if init fails, but onConnecting is
     * called only after a successful init.
     */
    public void onEventAsync(StringEvent event) {
        synchronized (deviceLock) {
            if (otaController != null) {
                otaController.release();
                otaController = null;
            }

            if (event.text == null) {
                otaController = new WatchOtaController(device);
            } else {
                MLog.out.w(TAG, "StartOtaCtrlEvent dirFile = " + event.text);
                otaController = new WatchOtaController(device, event.text);
            }

            if (!otaController.init()) {
                return;
            }

            otaController.onConnecting();
        }
    }

    /**
     * Lazily creates the shared manager with double-checked locking; the second null check stops
     * two racing callers from building two instances.
     */
    public static WatchManager getInstance() {
        if (instance == null) {
            synchronized (WatchManager.class) {
                if (instance == null) {
                    MLog.out.w(TAG, "new a WatchManager instance");
                    instance = new WatchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Schedules the wrapped command. An activation request becomes an activation-status query,
     * preceded by a serial lookup when the serial is unknown; in that case pendingActivate carries
     * the continuation to the serial reply.
     */
    public void onEventMainThread(WrapperEvent event) {
        pendingActivate = false;
        CommandEvent commandEvent;
        if (event.inner.cmd == WatchCommand.WATCH_SET_ACTIVATE_STATUS) {
            if (watchInfo.getPcbaSn() == null) {
                pendingActivate = true;
                commandEvent = new CommandEvent(WatchCommand.WATCH_GET_PCBA_SN, true);
            } else {
                commandEvent = new CommandEvent(WatchCommand.WATCH_GET_ACTIVATE_STATUS, true);
            }
        } else {
            commandEvent = event.inner;
        }

        scheduleCommand(commandEvent);
    }

    /**
     * A value of 1 shows a toast asking the user not to operate the watch during a firmware
     * update.
     */
    public void onEventMainThread(IntEvent event) {
        if (MLog.DEBUG) {
            MLog.rui.d(TAG, "onEvent: " + event);
        }

        if (event.value == 1) {
            MToast.show(mContext, "正在固件更新，请不要操作手表！");
        }
    }

    /**
     * Unregisters first so no events arrive during teardown. Then, under deviceLock, it closes the
     * GATT, forgets the bound watch in memory and releases any OTA controller.
     */
    @Override
    public void release() {
        if (MLog.DEBUG) {
            MLog.out.w(TAG, "release");
        }

        MEvent.unregister(this);

        synchronized (deviceLock) {
            disconnectGatt();

            setBindWatch(null, null);

            if (otaController != null) {
                otaController.release();
                otaController = null;
            }
        }

        super.release();
    }
}
