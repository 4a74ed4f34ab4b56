package com.renvaria.mm02.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lanvivel.commons.model.DeviceInfoReadComplete;
import lanvivel.commons.model.entities.BatteryLevel;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.model.entities.WalkResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityType;
import unnamed.ResultHolder;
import unnamed.NotificationType;
import unnamed.AppPreferences2;
import unnamed.AppUtils;
import unnamed.WatchCommands;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.IntHolder;
import unnamed.CommandPacket;
import unnamed.DataCallback;
import unnamed.DataType2;
import unnamed.HealthDataCommand;
import unnamed.IndexedTimeZone2;
import unnamed.ReconnectEvent;
import unnamed.StringListHolder;
import unnamed.WalkDataSyncThread;

/**
 * The MM02 watch's BLE service. It keeps one GATT connection to the watch whose address
 * AppPreferences2 holds and carries out what the screens ask, directly (through WatchManager,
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
public class MM02BluetoothHandlerService extends Service {

    static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID[] DEVICE_INFO = {MODEL_NUMBER, SERIAL_NUMBER, FIRMWARE_REVISION, HARDWARE_REVISION};
    static final long REPLY_TIMEOUT_MS = 10000;
    /** expectedBytes of a characteristic read, which no notification answers. */
    private static final int READ = -1;

    /** The watch while it is connected (the firmware update connects to it), else null. */
    public static BluetoothDevice connectedDevice;
    private static MM02BluetoothHandlerService instance;

    private final ConnectionStateHolder connectionState = new ConnectionStateHolder(ConnectionState.DISCONNECTED);
    private final ArrayDeque<Request> requests = new ArrayDeque<>();
    private final ArrayList<Byte> received = new ArrayList<>();
    private Handler handler;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic commandCharacteristic;
    private Request current;
    private int deviceInfoIndex;
    private boolean syncOnConnect;

    public static MM02BluetoothHandlerService getInstance() {
        return instance;
    }

    /** Starts the service, which connects to the watch of macAddress (null: the stored one). */
    public static void start(Context context, String macAddress) {
        if (!AppUtils.isEmptyString(macAddress)) {
            AppPreferences2.getInstance(context).saveBleMacAddress(macAddress);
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

    private interface Reply {
        /** reply is null when the request failed or went unanswered. */
        void on(byte[] reply);
    }

    private static final class Request {
        final Runnable send;
        final int expectedBytes;
        final Reply reply;

        Request(Runnable send, int expectedBytes, Reply reply) {
            this.send = send;
            this.expectedBytes = expectedBytes;
            this.reply = reply;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        connectToStoredWatch();
        // WatchManager adopts the instance from the bus and tells the pairing screen its state, so
        // the instance goes out once it is connecting: a DISCONNECTED there counts as a failed pairing.
        EventBus.getDefault().post(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.startForegroundNotification(this);
        if (gatt == null) {
            connectToStoredWatch();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        closeGatt();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public ConnectionStateHolder getConnectionState() {
        return connectionState;
    }

    public void connectToDevice(BluetoothDevice device) {
        closeGatt();
        setState(ConnectionState.CONNECTING);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    /** Sets the watch to the phone's time, at once when connected, else once it connects. */
    public void startSync() {
        if (connectionState.getState() == ConnectionState.CONNECTED) {
            command(() -> WatchCommands.sendTimeSync(this, gatt, commandCharacteristic));
        } else {
            syncOnConnect = true;
        }
    }

    private void connectToStoredWatch() {
        String address = AppPreferences2.getInstance(this).getBleMacAddress();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!AppUtils.isEmptyString(address) && adapter != null && adapter.isEnabled()) {
            connectToDevice(adapter.getRemoteDevice(address));
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            BluetoothGatt closing = gatt;
            gatt = null;
            closing.disconnect();
            closing.close();
            setState(ConnectionState.DISCONNECTED);
        }
        commandCharacteristic = null;
        connectedDevice = null;
        if (current != null) {
            finish(null);
        }
    }

    private void setState(ConnectionState state) {
        connectionState.setState(state);
        EventBus.getDefault().post(new ConnectionStateHolder(state));
    }

    // GATT callbacks arrive on a binder thread; everything they report is handled on the main one.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(() -> onLinkChanged(g, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(() -> onServicesFound(g));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(() -> onNotificationsEnabled(g, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> onAnswer(g, null, true));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            final byte[] copy = status == BluetoothGatt.GATT_SUCCESS && value != null ? value.clone() : null;
            handler.post(() -> onAnswer(g, copy, true));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final byte[] copy = value == null ? new byte[0] : value.clone();
            handler.post(() -> onAnswer(g, copy, false));
        }
    };

    private void onLinkChanged(BluetoothGatt g, int newState) {
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            closeGatt();
        }
    }

    private void onServicesFound(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        BluetoothGattService uart = g.getService(UART_SERVICE);
        BluetoothGattCharacteristic notify = uart == null ? null : uart.getCharacteristic(UART_NOTIFY);
        BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
        commandCharacteristic = uart == null ? null : uart.getCharacteristic(UART_WRITE);
        if (config == null || commandCharacteristic == null) {
            closeGatt();
            return;
        }
        g.setCharacteristicNotification(notify, true);
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        g.writeDescriptor(config);
    }

    private void onNotificationsEnabled(BluetoothGatt g, int status) {
        if (g != gatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            closeGatt();
            return;
        }
        connectedDevice = g.getDevice();
        setState(ConnectionState.CONNECTED);
        if (syncOnConnect) {
            syncOnConnect = false;
            startSync();
        }
    }

    private void enqueue(Runnable send, int expectedBytes, Reply reply) {
        requests.add(new Request(send, expectedBytes, reply));
        if (current == null) {
            sendNext();
        }
    }

    private void sendNext() {
        current = requests.poll();
        if (current == null) {
            return;
        }
        if (connectionState.getState() != ConnectionState.CONNECTED) {
            finish(null);
            return;
        }
        received.clear();
        handler.postDelayed(timeout, REPLY_TIMEOUT_MS);
        current.send.run();
    }

    private final Runnable timeout = () -> finish(null);

    private void finish(byte[] reply) {
        handler.removeCallbacks(timeout);
        Request done = current;
        current = null;
        if (done != null) {
            done.reply.on(reply);
        }
        if (current == null) {
            sendNext();
        }
    }

    /** null is a failed write or read. A read answers only a read, a notification only a command or a data request. */
    private void onAnswer(BluetoothGatt g, byte[] value, boolean fromRead) {
        if (g != gatt || current == null) {
            return;
        }
        if (value == null) {
            finish(null);
            return;
        }
        if (fromRead != (current.expectedBytes == READ)) {
            return;
        }
        if (current.expectedBytes <= 0) {
            finish(value);
            return;
        }
        for (byte b : value) {
            received.add(b);
        }
        if (received.size() >= current.expectedBytes) {
            byte[] data = new byte[received.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = received.get(i);
            }
            finish(data);
        }
    }

    private static String text(byte[] reply) {
        return reply == null ? null : new String(reply, StandardCharsets.US_ASCII).trim();
    }

    private static boolean ok(byte[] reply) {
        return "OK".equalsIgnoreCase(text(reply));
    }

    /** Sends a command whose answer nobody waits for. */
    private void command(Runnable send) {
        enqueue(send, 0, reply -> { });
    }

    /** Sends a command and posts ok or failed as an ResultHolder after its answer. */
    private void command(Runnable send, final NotificationType ok, final NotificationType failed) {
        enqueue(send, 0, reply -> EventBus.getDefault().post(new ResultHolder(ok(reply) ? ok : failed)));
    }

    private void readDeviceInfo(final UUID uuid, Reply reply) {
        enqueue(() -> {
            BluetoothGattService info = gatt.getService(DEVICE_INFO_SERVICE);
            BluetoothGattCharacteristic characteristic = info == null ? null : info.getCharacteristic(uuid);
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                handler.post(timeout);
            }
        }, READ, reply);
    }

    /**
     * Reads the watch's model number, serial number, firmware and hardware versions into
     * BleDeviceInfo one after the other, then its battery level, and posts DeviceInfoReadComplete.
     * false starts from the first; true goes on with the next.
     */
    public void readNextCharacteristic(boolean continuing) {
        if (!continuing) {
            deviceInfoIndex = 0;
        }
        if (deviceInfoIndex >= DEVICE_INFO.length) {
            readBattery();
            return;
        }
        final UUID uuid = DEVICE_INFO[deviceInfoIndex++];
        readDeviceInfo(uuid, reply -> {
            String value = text(reply);
            if (!AppUtils.isEmptyString(value)) {
                BleDeviceInfo info = BleDeviceInfo.getInstance();
                if (MODEL_NUMBER.equals(uuid)) {
                    info.setModelNumber(value);
                } else if (SERIAL_NUMBER.equals(uuid)) {
                    info.setSerialNumber(value);
                } else if (FIRMWARE_REVISION.equals(uuid)) {
                    info.setFirmwareVersion(value);
                } else {
                    info.setHardwareVersion(value);
                }
                info.save(this);
            }
            readNextCharacteristic(true);
        });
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
        AppPreferences2.getInstance(this).saveActivityTarget(steps);
        command(() -> WatchCommands.sendActivityTarget(gatt, commandCharacteristic, steps),
                NotificationType.FITNESS_TARGET_SUCCESS, NotificationType.FITNESS_TARGET_FAILURE);
    }

    /** Sends the stored secondary time zone again (the phone's time or zone changed at changedAt). */
    public void syncTimeZone(Context context, Date changedAt) {
        sendTimeZone();
    }

    private void sendTimeZone() {
        final IndexedTimeZone2 zone = AppPreferences2.getInstance(this).getTimeZone(0);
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
        if (next == 0) {
            requests.add(step);
        } else {
            requests.addFirst(step);
        }
        if (current == null) {
            sendNext();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReconnect(ReconnectEvent event) {
        if (connectionState.getState() != ConnectionState.CONNECTED && connectionState.getState() != ConnectionState.CONNECTING) {
            connectToStoredWatch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopService(StopService stopService) {
        closeGatt();
        stopForeground(true);
        stopSelf();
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
        final HealthDataCommand request = new HealthDataCommand(DataType2.FIVE_MINUTE_WALK_DATA, endHour + 1, date, 0, endHour);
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
