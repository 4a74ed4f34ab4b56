package renvaria.com.ss01.bluetooth;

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
import lanvivel.commons.model.entities.WatchUnpair;
import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityDataRequest;
import unnamed.ActivityDataType;
import unnamed.ActivityType;
import unnamed.AppUtils;
import unnamed.BleCommandSender;
import unnamed.CalendarNotification;
import unnamed.CallListener;
import unnamed.CallRecorder;
import unnamed.CalibrationCommand;
import unnamed.DailySleepData;
import unnamed.DataHolder;
import unnamed.DeviceRecord;
import unnamed.FitnessRepository;
import unnamed.MinuteSleepProcessor;
import unnamed.NamedValue;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferenceUtils;
import unnamed.RequestListener;
import unnamed.SedentaryAlert;
import unnamed.SyncResult;
import unnamed.FirmwareVersion;
import unnamed.TimezoneRecord;
import unnamed.ToggleState;
import unnamed.UartWatchService;

/**
 * The SS01 watch's BLE service, over the GATT link of UartWatchService. It keeps one GATT connection to the watch whose address
 * PreferenceStore holds and carries out what the screens ask, directly (through WatchManager) or
 * as bus commands (CalibrationCommand, NamedValue, CalendarNotification, ReconnectEvent,
 * StopService); results go back on the app bus.
 *
 * The watch takes the "AT..." commands of BleCommandSender and ActivityDataRequest on a write
 * characteristic of a UART-style GATT service and answers each by notification: a command with
 * one text line ("OK", "ERROR", or the number asked for by ATBATT and ATCHARGER), a data request
 * with its records in binary, in notifications of up to 20 bytes, until the request's expected
 * length. Model number, serial number and firmware and hardware versions are read from the
 * standard Device Information service. One request is out at a time; one left unanswered for
 * REPLY_TIMEOUT_MS fails.
 */
public class SS01BluetoothHandlerService extends UartWatchService implements CallListener {

    /** The watch while it is connected (the firmware update connects to it), else null. */
    public static BluetoothDevice connectedDevice;
    private static SS01BluetoothHandlerService instance;
    private final CallRecorder callRecorder = new CallRecorder();

    public static SS01BluetoothHandlerService getInstance() {
        return instance;
    }

    /** Starts the service, which connects to the stored watch. */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SS01BluetoothHandlerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public class LocalBinder extends Binder {
        public SS01BluetoothHandlerService getService() {
            return SS01BluetoothHandlerService.this;
        }
    }

    /** Answers requestResponse: the firmware version read from the watch, or onComplete without one. */
    public interface ResponseListener {
        void onFirmwareRead(FirmwareVersion firmwareVersion);

        void onComplete();
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // WatchManager adopts the instance from the bus.
        EventBus.getDefault().post(this);
        connectToStoredWatch();
        callRecorder.start(this, this);
    }

    @Override
    public void onDestroy() {
        callRecorder.stop(this);
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected String storedAddress() {
        return PreferenceStore.getInstance(this).getBleMacAddress();
    }

    @Override
    protected void setConnectedDevice(BluetoothDevice device) {
        connectedDevice = device;
    }

    @Override
    protected void readBatteryAfterDeviceInfo() {
        readBattery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    private static Integer number(byte[] reply) {
        try {
            return Integer.valueOf(text(reply));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sends a command and posts ok or failed as a DataHolder after its answer (nothing when ok is null). */
    private void command(Runnable send, final SyncResult ok, final SyncResult failed) {
        enqueue(send, 0, reply -> {
            if (ok != null) {
                EventBus.getDefault().post(new DataHolder("OK".equalsIgnoreCase(text(reply)) ? ok : failed));
            }
        });
    }

    public void readBatteryLevel() {
        readBattery(false);
    }

    private void readBattery(final boolean endsDeviceInfo) {
        enqueue(() -> BleCommandSender.writeBatteryQuery(gatt, commandCharacteristic), 0, reply -> {
            Integer level = number(reply);
            if (level != null) {
                BleDeviceInfo.getInstance().setBatteryLevel(level);
                BleDeviceInfo.getInstance().save(this);
                BatteryLevel batteryLevel = new BatteryLevel();
                batteryLevel.setBatteryLevel(level);
                EventBus.getDefault().post(batteryLevel);
            }
            if (endsDeviceInfo) {
                EventBus.getDefault().post(new DeviceInfoReadComplete());
            }
        });
    }

    /** Reads the firmware version for the dashboard's update check. */
    public void requestResponse(final ResponseListener listener) {
        readDeviceInfo(FIRMWARE_REVISION, reply -> {
            String version = text(reply);
            if (AppUtils.isEmptyString(version)) {
                listener.onComplete();
            } else {
                saveDeviceInfo(FIRMWARE_REVISION, version);
                listener.onFirmwareRead(new FirmwareVersion(version));
            }
        });
    }

    public void setActivityTarget(int target) {
        final String steps = String.valueOf(target);
        PreferenceStore.getInstance(this).setActivityTarget(steps);
        command(() -> BleCommandSender.writeTargetCommand(gatt, commandCharacteristic, steps),
                SyncResult.FITNESS_TARGET_SUCCESS, SyncResult.FITNESS_TARGET_FAILURE);
    }

    /**
     * Sends the stored idle alert as "ATALRT=" and six two-digit fields: start hour and minute,
     * end hour and minute, interval and threshold. A stored alert that is off turns it off.
     */
    public void sendSedentaryAlert() {
        SedentaryAlert alert = PreferenceStore.getInstance(this).getSedentaryAlert();
        if (alert == null || !alert.isEnabled()) {
            turnOffSedentaryAlert();
            return;
        }
        final String command = String.format(Locale.US, "ATALRT=%02d%02d%02d%02d%02d%02d", alert.getStartHour(),
                alert.getStartMinute(), alert.getEndHour(), alert.getEndMinute(), alert.getInterval(), alert.getThreshold());
        command(() -> BleCommandSender.writeRawString(gatt, commandCharacteristic, command),
                SyncResult.SEDENTARY_SUCCESS, SyncResult.SEDENTARY_FAILURE);
    }

    /** Every field 24, which no time has, turns the idle alert off. */
    public void turnOffSedentaryAlert() {
        command(() -> BleCommandSender.writeAlert(gatt, commandCharacteristic), null, null);
    }

    /** Sends the stored secondary time zone again, after the phone's zone changed at changedAt. */
    public void syncTimeZone(Context context, Date changedAt) {
        sendTimeZone();
    }

    private void sendTimeZone() {
        final TimezoneRecord zone = PreferenceStore.getInstance(this).getTimezone(0);
        if (zone == null) {
            EventBus.getDefault().post(new DataHolder(SyncResult.DUAL_TIMEZONE_FAILURE));
            return;
        }
        command(() -> BleCommandSender.writeZone(gatt, commandCharacteristic, zone),
                SyncResult.DUAL_TIMEZONE_SUCCESS, SyncResult.DUAL_TIMEZONE_FAILURE);
    }

    /**
     * Zero-setting mode is ATMOVC=1/0; the hands are motors C0 (hours), C1 (offset) and C2 (minutes,
     * which BleCommandSender's ATMOVC2D writer takes as its argument).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalibrationCommand(final CalibrationCommand command) {
        switch (command.getAction()) {
            case ENABLE_ZERO_SETTING_MODE:
                command(() -> BleCommandSender.writeMoveC1(gatt, commandCharacteristic), null, null);
                break;
            case DISABLE_ZERO_SETTING_MODE:
                command(() -> BleCommandSender.writeMoveC0(gatt, commandCharacteristic), null, null);
                break;
            case MOVE_HOURS_HAND_BY_X:
                command(() -> BleCommandSender.writeMoveC0D(gatt, commandCharacteristic, command.getHourHandAngle()), null, null);
                break;
            case MOVE_MINUTES_HAND_BY_X:
                command(() -> BleCommandSender.writeMoveC2D(command.getMinuteHandAngle(), gatt, commandCharacteristic), null, null);
                break;
            case MOVE_OFFSET_HAND_BY_X:
                command(() -> BleCommandSender.writeMoveC1D(gatt, commandCharacteristic, command.getOffsetHandAngle()), null, null);
                break;
            case TIME_SYNC:
                command(() -> BleCommandSender.writeTimeSync(this, gatt, commandCharacteristic), null, null);
                break;
            case TIMEZONE1:
                sendTimeZone();
                break;
            case UNPAIR:
                enqueue(() -> BleCommandSender.writeUnpair(gatt, commandCharacteristic), 0,
                        reply -> EventBus.getDefault().post(new WatchUnpair("OK".equalsIgnoreCase(text(reply)))));
                break;
            case IS_CHARGING:
                enqueue(() -> BleCommandSender.writeCharger(gatt, commandCharacteristic), 0, reply -> {
                    Integer charging = number(reply);
                    if (charging != null) {
                        ToggleState state = new ToggleState();
                        state.setEnabled(charging == 1);
                        EventBus.getDefault().post(state);
                    }
                });
                break;
        }
    }

    private boolean notificationsOn() {
        return PreferenceUtils.getValue(this, CloveCommonPreferenceKey.IS_CALENDAR_NOTIFICATIONS_ON, false);
    }

    /** A message notification from the phone (its text is not sent): the watch signals a message. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNotification(NamedValue message) {
        if (notificationsOn()) {
            command(() -> BleCommandSender.writeMsgOn(gatt, commandCharacteristic), null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarNotification(CalendarNotification notification) {
        if (notificationsOn()) {
            command(() -> BleCommandSender.writeClearRecorder(gatt, commandCharacteristic), null, null);
        }
    }

    /** Call alerts: the switch and favourite contacts of the notifications screen. */
    @Override
    public void onRinging(String phoneNumber) {
        PreferenceStore store = PreferenceStore.getInstance(this);
        List<String> favourites = new ArrayList<>();
        for (DeviceRecord contact : store.getCallNotifications(this)) {
            favourites.add(contact.getAddress());
        }
        boolean callsOn = store.isCallEnabled() && PreferenceUtils.getValue(this, CloveCommonPreferenceKey.IS_CALL_NOTIFICATION_ON, false);
        callRinging(callsOn, favourites, phoneNumber, () -> BleCommandSender.writeVibrate(gatt, commandCharacteristic));
    }

    @Override
    public void onOffhook() {
        callAnswered(() -> BleCommandSender.writeInCallOff(gatt, commandCharacteristic));
    }

    @Override
    public void onIdle() {
        callEnded(() -> BleCommandSender.writeInCallOff(gatt, commandCharacteristic),
                () -> BleCommandSender.writeMissCallOn(gatt, commandCharacteristic));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Reads the date's five-minute step counts from hour 0 (to the current hour for today) into
     * the hours and the day of the walk tables, then posts a WALK WalkResponse.
     */
    public void scheduleDailyWalk(Date date) {
        int endHour = day(date).equals(day(new Date())) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 23;
        final ActivityDataRequest request = new ActivityDataRequest(ActivityDataType.FIVE_MINUTE_WALK_DATA, endHour + 1, date, 0, endHour);
        enqueue(() -> BleCommandSender.writeBytes(gatt, commandCharacteristic, request.toCommandBytes()),
                request.getExpectedLength(), reply -> onWalkData(request, reply));
    }

    /** Two bytes a slot, low byte first, twelve slots an hour; 0xFFFF is a slot still to come. */
    private void onWalkData(ActivityDataRequest request, byte[] reply) {
        String date = day(request.getStartDate());
        if (reply != null) {
            String macAddress = PreferenceStore.getInstance(this).getBleMacAddress();
            List<FiveMinuteWData> hours = new ArrayList<>();
            int dayTotal = 0;
            for (int hour = request.getStartHour(); hour <= request.getEndHour(); hour++) {
                ArrayList<Integer> slots = new ArrayList<>();
                int hourTotal = 0;
                for (int slot = 0; slot < 12; slot++) {
                    int i = ((hour - request.getStartHour()) * 12 + slot) * 2;
                    int steps = (reply[i] & 0xff) | (reply[i + 1] & 0xff) << 8;
                    slots.add(steps == 0xffff || steps == 0 ? null : steps);
                    hourTotal += steps == 0xffff ? 0 : steps;
                }
                FiveMinuteWData record = new FiveMinuteWData(date, String.format(Locale.US, "%02d:00:00", hour),
                        String.format(Locale.US, "%02d:00:00", hour + 1), slots, hourTotal);
                record.setMacAddress(macAddress);
                hours.add(record);
                dayTotal += hourTotal;
            }
            FitnessRepository.insertFiveMinuteData(this, hours);
            DailyWalkData daily = new DailyWalkData();
            daily.setDate(date);
            daily.setValue(dayTotal);
            daily.setMacAddress(macAddress);
            FitnessRepository.insertDailyWalk(this, daily);
        }
        postSyncResult(ActivityType.WALK, reply != null, date);
    }

    private void postSyncResult(ActivityType type, boolean synced, String date) {
        WalkResponse response = new WalkResponse(synced ? "success" : "failure", date);
        response.setActivityType(type);
        EventBus.getDefault().post(response);
    }

    /**
     * Reads the minute sleep stages of the sleep day ending at noon of date, hours startHour to
     * endHour (12 to 11 is the whole day), through MinuteSleepProcessor into the sleep tables, then
     * posts a SLEEP WalkResponse.
     */
    public void scheduleSleepSync(Date date, int startHour, int endHour) {
        int hours = (endHour - startHour + 24) % 24 + 1;
        final ActivityDataRequest request = new ActivityDataRequest(ActivityDataType.MINUTE_SLEEP_DATA, hours, date, startHour, endHour);
        enqueue(() -> BleCommandSender.writeBytes(gatt, commandCharacteristic, request.toCommandBytes()),
                request.getExpectedLength(), reply -> {
                    if (reply == null) {
                        postSyncResult(ActivityType.SLEEP, false, day(request.getStartDate()));
                        return;
                    }
                    ArrayList<Byte> minutes = new ArrayList<>();
                    for (byte stage : reply) {
                        minutes.add(stage);
                    }
                    new MinuteSleepProcessor(request, minutes, sleepListener, this, null).start();
                });
    }

    private final RequestListener sleepListener = new RequestListener() {
        @Override
        public void onRequestSuccess(ActivityDataRequest request) {
            postSyncResult(ActivityType.SLEEP, true, day(request.getStartDate()));
        }

        @Override
        public void onRequestFailure(final ActivityDataRequest request) {
            handler.post(() -> postSyncResult(ActivityType.SLEEP, false, day(request.getStartDate())));
        }

        /** parameters: the hours MinuteSleepProcessor stored, then the day it summed from them. */
        @Override
        public void onNotify(Object... parameters) {
            DailySleepData daily = (DailySleepData) parameters[1];
            daily.setMacAddress(PreferenceStore.getInstance(SS01BluetoothHandlerService.this).getBleMacAddress());
            FitnessRepository.saveRecord(SS01BluetoothHandlerService.this, daily);
        }
    };
}
