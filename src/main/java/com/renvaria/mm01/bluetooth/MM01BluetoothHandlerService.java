package com.renvaria.mm01.bluetooth;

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
import unnamed.AlertSetting;
import unnamed.AlertType;
import unnamed.AppUtils;
import unnamed.BleCommands;
import unnamed.CallNotification;
import unnamed.CallStateListener;
import unnamed.CallStateMonitor;
import unnamed.ConnectionState;
import unnamed.Count;
import unnamed.DataType;
import unnamed.DeviceRequest;
import unnamed.FiveMinuteSyncThread;
import unnamed.IndexedTimeZone;
import unnamed.ItemList;
import unnamed.PreferencesManager;
import unnamed.RequestHandler;
import unnamed.SyncRequest;
import unnamed.UartWatchService;

/**
 * The MM01 watch's BLE service, over the GATT link of UartWatchService. It keeps one GATT connection to the watch whose address
 * PreferencesManager holds and carries out what the screens ask, directly (through WatchManager,
 * the time zone receiver and the dashboard) or as bus commands (DeviceRequest, the minute-hand
 * moves of an ItemList, ReconnectEvent, StopService); results go back on the app bus
 * (ConnectionStateHolder, Count, AlertSetting, BatteryLevel, DeviceInfoReadComplete, WalkResponse).
 *
 * The watch takes the "AT..." commands of BleCommands and SyncRequest on the write characteristic
 * of a UART-style GATT service and answers each by notification: a command with one text line
 * ("OK", "ERROR", or the number ATBATT asks for), a data request with its records in binary, in
 * notifications of up to 20 bytes, until the request's expected length. Model number, serial
 * number and firmware and hardware versions are read from the standard Device Information service.
 * One request is out at a time; one left unanswered for REPLY_TIMEOUT_MS fails.
 */
public class MM01BluetoothHandlerService extends UartWatchService implements CallStateListener {

    /** The watch while it is connected (the firmware update connects to it), else null. */
    public static BluetoothDevice connectedDevice;
    private static MM01BluetoothHandlerService instance;
    private final CallStateMonitor callMonitor = new CallStateMonitor();

    private boolean syncOnConnect;

    public static MM01BluetoothHandlerService getInstance() {
        return instance;
    }

    /** Starts the service, which connects to the watch of macAddress (null: the stored one). */
    public static void start(Context context, String macAddress) {
        if (!AppUtils.isEmptyString(macAddress)) {
            PreferencesManager.getInstance(context).setBleMacAddress(macAddress);
        }
        Intent intent = new Intent(context, MM01BluetoothHandlerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MM01BluetoothHandlerService.class));
    }

    public class LocalBinder extends Binder {
        public MM01BluetoothHandlerService getService() {
            return MM01BluetoothHandlerService.this;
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
        callMonitor.startMonitoring(this, this);
    }

    @Override
    public void onDestroy() {
        callMonitor.stopMonitoring(this);
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected String storedAddress() {
        return PreferencesManager.getInstance(this).getBleMacAddress();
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
    public void onRinging(String number) {
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        List<String> favourites = new ArrayList<>();
        for (CallNotification contact : preferences.getCallNotifications(this)) {
            favourites.add(contact.getNumber());
        }
        callRinging(preferences.isCallEnabled(), favourites, number, () -> BleCommands.sendVibration(gatt, commandCharacteristic));
    }

    @Override
    public void onOffHook() {
        callAnswered(() -> BleCommands.clearInCall(gatt, commandCharacteristic));
    }

    @Override
    public void onIdle() {
        callEnded(() -> BleCommands.clearInCall(gatt, commandCharacteristic), () -> BleCommands.setMissedCall(gatt, commandCharacteristic));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Sets the watch to the phone's time, at once when connected, else once it connects. */
    public void startSync() {
        if (connectionState.getState() == ConnectionState.CONNECTED) {
            command(() -> BleCommands.syncTime(this, gatt, commandCharacteristic));
        } else {
            syncOnConnect = true;
        }
    }

    /** Sends a command and posts ok or failed as an AlertSetting after its answer. */
    private void command(Runnable send, final AlertType ok, final AlertType failed) {
        enqueue(send, 0, reply -> EventBus.getDefault().post(new AlertSetting(ok(reply) ? ok : failed)));
    }

    private void readBattery() {
        enqueue(() -> BleCommands.queryBattery(gatt, commandCharacteristic), 0, reply -> {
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
        PreferencesManager.getInstance(this).setActivityTarget(steps);
        command(() -> BleCommands.setTarget(gatt, commandCharacteristic, steps),
                AlertType.FITNESS_TARGET_SUCCESS, AlertType.FITNESS_TARGET_FAILURE);
    }

    /** Sends the stored secondary time zone again (the phone's time or zone changed at changedAt). */
    public void syncTimeZone(Context context, Date changedAt) {
        sendTimeZone();
    }

    private void sendTimeZone() {
        final IndexedTimeZone zone = PreferencesManager.getInstance(this).getTimezone(0);
        if (zone == null) {
            EventBus.getDefault().post(new AlertSetting(AlertType.DUAL_TIMEZONE_FAILURE));
            return;
        }
        command(() -> BleCommands.setTimeZone(gatt, commandCharacteristic, zone),
                AlertType.DUAL_TIMEZONE_SUCCESS, AlertType.DUAL_TIMEZONE_FAILURE);
    }

    /**
     * The calibration and time zone commands. A hand move carries its signed degrees in the field
     * its screen fills: minutes hand (C0) value, day hand (C1) payload, offset hand (C2) unit,
     * activity hand (C3) extra. The field is read now: the screens post the same request again
     * with a new value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRequest(DeviceRequest request) {
        switch (request.getCommand()) {
            case ENABLE_ZERO_SETTING_MODE:
                command(() -> BleCommands.setMoveOn(gatt, commandCharacteristic));
                break;
            case DISABLE_ZERO_SETTING_MODE:
                command(() -> BleCommands.setMoveOff(gatt, commandCharacteristic));
                break;
            case MOVE_MINUTES_HAND_BY_X:
                final String minutes = request.getValue();
                command(() -> BleCommands.sendMoveC0D(gatt, commandCharacteristic, minutes));
                break;
            case MOVE_DAY_HAND_BY_X:
                final String day = request.getPayload();
                command(() -> BleCommands.sendMoveC1D(gatt, commandCharacteristic, day));
                break;
            case MOVE_OFFSET_HAND_BY_X:
                final String offset = request.getUnit();
                command(() -> BleCommands.sendMoveC2D(offset, gatt, commandCharacteristic));
                break;
            case MOVE_ACTIVITY_HAND_BY_X:
                final String activity = request.getExtra();
                command(() -> BleCommands.sendMoveC3D(gatt, commandCharacteristic, activity));
                break;
            case TIME_SYNC:
                command(() -> BleCommands.syncTime(this, gatt, commandCharacteristic));
                break;
            case TIMEZONE1:
                sendTimeZone();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the minutes hand by each step in turn; after each step the watch confirms, the count of
     * steps left is posted (0 at the end). A step the watch refuses ends the moves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandMovementList(ItemList movements) {
        moveMinutesHand(new ArrayList<>(movements.getItems()), 0);
    }

    private void moveMinutesHand(final List<String> steps, final int next) {
        if (next >= steps.size()) {
            return;
        }
        Request step = new Request(() -> BleCommands.sendMoveC0D(gatt, commandCharacteristic, steps.get(next)), 0, reply -> {
            if (ok(reply)) {
                EventBus.getDefault().post(new Count(steps.size() - next - 1));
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
     * FiveMinuteSyncThread into the hours and the day of the walk tables, then posts a WALK
     * WalkResponse.
     */
    public void scheduleDailyWalk(Date date) {
        final String walkDay = day(date);
        int endHour = walkDay.equals(day(new Date())) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 23;
        final SyncRequest request = new SyncRequest(DataType.FIVE_MINUTE_WALK_DATA, endHour + 1, date, 0, endHour);
        enqueue(() -> BleCommands.writeBytes(gatt, commandCharacteristic, request.getCommandBytes()), request.getCount(), reply -> {
            if (reply == null) {
                postWalkResult(false, walkDay);
                return;
            }
            ArrayList<Byte> bytes = new ArrayList<>();
            for (byte b : reply) {
                bytes.add(b);
            }
            new FiveMinuteSyncThread(request, bytes, new RequestHandler() {
                @Override
                public void dispatch(Object... stored) {
                }

                @Override
                public void handle(SyncRequest done) {
                    handler.post(() -> postWalkResult(true, walkDay));
                }

                @Override
                public void cancel() {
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
