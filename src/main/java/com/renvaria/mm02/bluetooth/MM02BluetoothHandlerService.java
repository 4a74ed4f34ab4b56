package com.renvaria.mm02.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lanvivel.commons.model.DeviceInfoReadComplete;
import lanvivel.commons.model.entities.BatteryLevel;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.WalkResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityType;
import unnamed.ResultHolder;
import unnamed.NotificationType;
import unnamed.Mm02Preferences;
import unnamed.AppUtils;
import unnamed.CallEventListener;
import unnamed.CallMonitor;
import unnamed.CallNotice;
import unnamed.WatchCommands;
import unnamed.ConnectionState;
import unnamed.IntHolder;
import unnamed.CommandPacket;
import unnamed.DataCallback;
import unnamed.Mm02DataType;
import unnamed.HealthDataCommand;
import unnamed.Mm02IndexedTimeZone;
import unnamed.StringListHolder;
import unnamed.WalkDataSyncThread;
import unnamed.UartWatchService;

/**
 * The MM02 watch's BLE service, over the GATT link of UartWatchService. It keeps one GATT connection to the watch whose address
 * Mm02Preferences holds and carries out what the screens ask, directly (through WatchManager,
 * the time zone receiver and the dashboard) or as bus commands (CommandPacket, the minute-hand
 * moves of a StringListHolder, ReconnectEvent, StopService); results go back on the app bus
 * (ConnectionStateHolder, IntHolder, ResultHolder, BatteryLevel, DeviceInfoReadComplete,
 * WalkResponse).
 *
 * The watch takes the "AT..." commands of WatchCommands and HealthDataCommand on the write
 * characteristic of a UART-style GATT service and answers each by notification: a command with one
 * text line ("OK", "ERROR", or the number ATBATT asks for), a data request with its records in
 * binary, in notifications of up to 20 bytes, until the request's expected length. Model number, serial
 * number and firmware and hardware versions are read from the standard Device Information service.
 * One request is out at a time; one left unanswered for REPLY_TIMEOUT_MS fails.
 */
public class MM02BluetoothHandlerService extends UartWatchService implements CallEventListener {

    /** The watch while it is connected (the firmware update connects to it), else null. */
    public static BluetoothDevice connectedDevice;
    private static MM02BluetoothHandlerService instance;
    private final CallMonitor callMonitor = new CallMonitor();

    private boolean syncOnConnect;

    public static MM02BluetoothHandlerService getInstance() {
        return instance;
    }

    /** Starts the service, which connects to the watch of macAddress (null: the stored one). */
    public static void start(Context context, String macAddress) {
        if (!AppUtils.isEmptyString(macAddress)) {
            Mm02Preferences.getInstance(context).saveBleMacAddress(macAddress);
        }
        Intent intent = new Intent(context, MM02BluetoothHandlerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MM02BluetoothHandlerService.class));
    }

    public class LocalBinder extends Binder {
        public MM02BluetoothHandlerService getService() {
            return MM02BluetoothHandlerService.this;
        }
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        connectToStoredWatch();
        // WatchManager adopts the instance from the bus and tells the pairing screen its state, so
        // the instance goes out once it is connecting: a DISCONNECTED there counts as a failed pairing.
        EventBus.getDefault().post(this);
        callMonitor.startListening(this, this);
    }

    @Override
    public void onDestroy() {
        callMonitor.stopListening(this);
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected String storedAddress() {
        return Mm02Preferences.getInstance(this).getBleMacAddress();
    }

    @Override
    protected void setConnectedDevice(BluetoothDevice device) {
        connectedDevice = device;
    }

    @Override
    protected void onConnected() {
        if (syncOnConnect) {
            syncOnConnect = false;
            startSync();
        }
    }

    @Override
    protected void readBatteryAfterDeviceInfo() {
        readBattery();
    }

    @Override
    public void onCallRinging(String number) {
        Mm02Preferences preferences = Mm02Preferences.getInstance(this);
        List<String> favourites = new ArrayList<>();
        for (CallNotice contact : preferences.getCallNotifications(this)) {
            favourites.add(contact.getPhone());
        }
        callRinging(preferences.isCallEnabled(), favourites, number, () -> WatchCommands.sendVibration(gatt, commandCharacteristic));
    }

    @Override
    public void onCallOffhook() {
        callAnswered(() -> WatchCommands.sendInCallOff(gatt, commandCharacteristic));
    }

    @Override
    public void onCallIdle() {
        callEnded(() -> WatchCommands.sendInCallOff(gatt, commandCharacteristic), () -> WatchCommands.sendMissedCallOn(gatt, commandCharacteristic));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Sets the watch to the phone's time, at once when connected, else once it connects. */
    public void startSync() {
        if (connectionState.getState() == ConnectionState.CONNECTED) {
            command(() -> WatchCommands.sendTimeSync(this, gatt, commandCharacteristic));
        } else {
            syncOnConnect = true;
        }
    }

    /** Sends a command and posts ok or failed as an ResultHolder after its answer. */
    private void command(Runnable send, final NotificationType ok, final NotificationType failed) {
        enqueue(send, 0, reply -> EventBus.getDefault().post(new ResultHolder(ok(reply) ? ok : failed)));
    }

    private void readBattery() {
        enqueue(() -> WatchCommands.sendBatteryQuery(gatt, commandCharacteristic), 0, reply -> {
            try {
                int level = Integer.parseInt(text(reply));
                BleDeviceInfo.getInstance().setBatteryLevel(level);
                BleDeviceInfo.getInstance().save(this);
                BatteryLevel batteryLevel = new BatteryLevel();
                batteryLevel.setBatteryLevel(level);
                EventBus.getDefault().post(batteryLevel);
            } catch (NumberFormatException e) {
                // No number (no answer or ERROR): the stored level stays.
            }
            EventBus.getDefault().post(new DeviceInfoReadComplete());
        });
    }

    public void setActivityTarget(int target) {
        final String steps = String.valueOf(target);
        Mm02Preferences.getInstance(this).saveActivityTarget(steps);
        command(() -> WatchCommands.sendActivityTarget(gatt, commandCharacteristic, steps),
                NotificationType.FITNESS_TARGET_SUCCESS, NotificationType.FITNESS_TARGET_FAILURE);
    }

    /** Sends the stored secondary time zone again (the phone's time or zone changed at changedAt). */
    public void syncTimeZone(Context context, Date changedAt) {
        sendTimeZone();
    }

    private void sendTimeZone() {
        final Mm02IndexedTimeZone zone = Mm02Preferences.getInstance(this).getTimeZone(0);
        if (zone == null) {
            EventBus.getDefault().post(new ResultHolder(NotificationType.DUAL_TIMEZONE_FAILURE));
            return;
        }
        command(() -> WatchCommands.sendTimeZone(gatt, commandCharacteristic, zone),
                NotificationType.DUAL_TIMEZONE_SUCCESS, NotificationType.DUAL_TIMEZONE_FAILURE);
    }

    /**
     * The calibration and time zone commands. A hand move carries its signed degrees in the field
     * its screen fills: minutes hand (C0) value, right dial hand (C1) prefix, offset hand (C2)
     * unit, goal hand (C3) format; the minor calibration nudges the right dial hand by one unit and
     * the goal hand by one degree. The field is read now: the screens post the same packet again
     * with a new value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommandPacket(CommandPacket packet) {
        switch (packet.getType()) {
            case ENABLE_ZERO_SETTING_MODE:
                command(() -> WatchCommands.sendMoveC1On(gatt, commandCharacteristic));
                break;
            case DISABLE_ZERO_SETTING_MODE:
                command(() -> WatchCommands.sendMoveC1Off(gatt, commandCharacteristic));
                break;
            case MOVE_MINUTES_HAND_BY_X:
                moveHand(0, packet.getValue());
                break;
            case MOVE_RIGHT_DIAL_HAND_BY_X:
                moveHand(1, packet.getPrefix());
                break;
            case MOVE_C1_BY_PLUS_ONE_UNIT:
                moveHand(1, "+001");
                break;
            case MOVE_C1_BY_MINUS_ONE_UNIT:
                moveHand(1, "-001");
                break;
            case MOVE_OFFSET_HAND_BY_X:
                moveHand(2, packet.getUnit());
                break;
            case MOVE_GOAL_HAND_BY_X:
                moveHand(3, packet.getFormat());
                break;
            case MOVE_C3_BY_PLUS_ONE_DEGREE:
                moveHand(3, "+001");
                break;
            case MOVE_C3_BY_MINUS_ONE_DEGREE:
                moveHand(3, "-001");
                break;
            case TIME_SYNC:
                command(() -> WatchCommands.sendTimeSync(this, gatt, commandCharacteristic));
                break;
            case TIMEZONE1:
                sendTimeZone();
                break;
            default:
                break;
        }
    }

    private void moveHand(int hand, final String degrees) {
        if (hand == 0) {
            command(() -> WatchCommands.sendMoveC0(gatt, commandCharacteristic, degrees));
        } else if (hand == 1) {
            command(() -> WatchCommands.sendMoveC1(gatt, commandCharacteristic, degrees));
        } else if (hand == 2) {
            command(() -> WatchCommands.sendMoveC2(degrees, gatt, commandCharacteristic));
        } else {
            command(() -> WatchCommands.sendMoveC3(gatt, commandCharacteristic, degrees));
        }
    }

    /**
     * Moves the minutes hand by each step in turn; after each step the watch confirms, the count of
     * steps left is posted (0 at the end). A step the watch refuses ends the moves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandMovementList(StringListHolder movements) {
        moveMinutesHand(new ArrayList<>(movements.getItems()), 0);
    }

    private void moveMinutesHand(final List<String> steps, final int next) {
        if (next >= steps.size()) {
            return;
        }
        Request step = new Request(() -> WatchCommands.sendMoveC0(gatt, commandCharacteristic, steps.get(next)), 0, reply -> {
            if (ok(reply)) {
                EventBus.getDefault().post(new IntHolder(steps.size() - next - 1));
                moveMinutesHand(steps, next + 1);
            }
        });
        // The moves go one after the other: each next one comes before what was asked meanwhile.
        enqueue(step, next != 0);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Reads the date's five-minute step counts from hour 0 (to the current hour for today) through
     * WalkDataSyncThread into the hours and the day of the walk tables, then posts a WALK
     * WalkResponse.
     */
    public void scheduleDailyWalk(Date date) {
        final String walkDay = day(date);
        int endHour = walkDay.equals(day(new Date())) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 23;
        final HealthDataCommand request = new HealthDataCommand(Mm02DataType.FIVE_MINUTE_WALK_DATA, endHour + 1, date, 0, endHour);
        enqueue(() -> WatchCommands.sendBytes(gatt, commandCharacteristic, request.getPayload()), request.getExpectedLength(), reply -> {
            if (reply == null) {
                postWalkResult(false, walkDay);
                return;
            }
            ArrayList<Byte> bytes = new ArrayList<>();
            for (byte b : reply) {
                bytes.add(b);
            }
            new WalkDataSyncThread(request, bytes, new DataCallback() {
                @Override
                public void onDataReady(HealthDataCommand done) {
                    handler.post(() -> postWalkResult(true, walkDay));
                }

                @Override
                public void onProgress(Object... stored) {
                }

                @Override
                public void onFailure() {
                    handler.post(() -> postWalkResult(false, walkDay));
                }
            }, this).start();
        });
    }

    private void postWalkResult(boolean synced, String date) {
        WalkResponse response = new WalkResponse(synced ? "success" : "failure", date);
        response.setActivityType(ActivityType.WALK);
        EventBus.getDefault().post(response);
    }
}
