package unnamed;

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
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The GATT link that the SS01, MM01 and MM02 watch services share. It keeps one connection to the
 * watch whose address the model's preferences hold (reconnecting on ReconnectEvent, closing on
 * StopService) and posts its ConnectionStateHolder on the app bus.
 *
 * The watch takes "AT..." commands on the write characteristic of a UART-style GATT service and
 * answers each by notification: a command with one text line ("OK", "ERROR", or the number asked
 * for), a data request with its records in binary, in notifications of up to 20 bytes, until the
 * request's expected length. Model number, serial number and firmware and hardware versions are
 * read from the standard Device Information service. One request is out at a time; one left
 * unanswered for REPLY_TIMEOUT_MS fails.
 */
public abstract class UartWatchService extends Service {

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID[] DEVICE_INFO = {MODEL_NUMBER, SERIAL_NUMBER, FIRMWARE_REVISION, HARDWARE_REVISION};
    public static final long REPLY_TIMEOUT_MS = 10000;
    /** expectedBytes of a characteristic read, which no notification answers. */
    private static final int READ = -1;

    protected final ConnectionStateHolder connectionState = new ConnectionStateHolder(ConnectionState.DISCONNECTED);
    private final ArrayDeque<Request> requests = new ArrayDeque<>();
    private final ArrayList<Byte> received = new ArrayList<>();
    protected Handler handler;
    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic commandCharacteristic;
    private Request current;
    private int deviceInfoIndex;
    private boolean callAlerted;
    private boolean callAnswered;

    protected interface Reply {
        /** reply is null when the request failed or went unanswered. */
        void on(byte[] reply);
    }

    protected static final class Request {
        final Runnable send;
        final int expectedBytes;
        final Reply reply;

        public Request(Runnable send, int expectedBytes, Reply reply) {
            this.send = send;
            this.expectedBytes = expectedBytes;
            this.reply = reply;
        }
    }

    /** The address of the paired watch, as the model's preferences keep it. */
    protected abstract String storedAddress();

    /** Keeps the watch now connected (null: none) where the model's firmware update reads it. */
    protected abstract void setConnectedDevice(BluetoothDevice device);

    /** What follows the device information of readNextCharacteristic: the battery level. */
    protected abstract void readBatteryAfterDeviceInfo();

    /** The link is up and notifications are on. */
    protected void onConnected() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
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
        super.onDestroy();
    }

    public ConnectionStateHolder getConnectionState() {
        return connectionState;
    }

    public void connectToDevice(BluetoothDevice device) {
        closeGatt();
        setState(ConnectionState.CONNECTING);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    protected void connectToStoredWatch() {
        String address = storedAddress();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!AppUtils.isEmptyString(address) && adapter != null && adapter.isEnabled()) {
            connectToDevice(adapter.getRemoteDevice(address));
        }
    }

    protected void closeGatt() {
        if (gatt != null) {
            BluetoothGatt closing = gatt;
            gatt = null;
            closing.disconnect();
            closing.close();
            setState(ConnectionState.DISCONNECTED);
        }
        commandCharacteristic = null;
        setConnectedDevice(null);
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
        setConnectedDevice(g.getDevice());
        setState(ConnectionState.CONNECTED);
        onConnected();
    }

    protected void enqueue(Runnable send, int expectedBytes, Reply reply) {
        enqueue(new Request(send, expectedBytes, reply), false);
    }

    /** Queues the request, before what waits when first is true, and sends it when nothing is out. */
    protected void enqueue(Request request, boolean first) {
        if (first) {
            requests.addFirst(request);
        } else {
            requests.add(request);
        }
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

    protected static String text(byte[] reply) {
        return reply == null ? null : new String(reply, StandardCharsets.US_ASCII).trim();
    }

    protected static boolean ok(byte[] reply) {
        return "OK".equalsIgnoreCase(text(reply));
    }

    /** Sends a command whose answer nobody waits for. */
    protected void command(Runnable send) {
        enqueue(send, 0, reply -> { });
    }

    /**
     * A ringing call, from the model's call monitor: with the model's call alerts on and the caller
     * among its favourite contacts (every caller while none is chosen), the watch gives its call alert.
     */
    protected void callRinging(boolean callsOn, List<String> favourites, String number, Runnable alert) {
        callAlerted = callsOn && isFavourite(favourites, number);
        callAnswered = false;
        if (callAlerted) {
            command(alert);
        }
    }

    /** The alerted call is answered: its alert on the watch ends. */
    protected void callAnswered(Runnable inCallOff) {
        if (callAlerted && !callAnswered) {
            callAnswered = true;
            command(inCallOff);
        }
    }

    /** The alerted call ends; unanswered, its alert ends and the watch shows a missed call. */
    protected void callEnded(Runnable inCallOff, Runnable missedCall) {
        if (callAlerted && !callAnswered) {
            command(inCallOff);
            command(missedCall);
        }
        callAlerted = false;
    }

    private static boolean isFavourite(List<String> favourites, String number) {
        boolean chosen = false;
        for (String favourite : favourites) {
            if (!AppUtils.isEmptyString(favourite)) {
                chosen = true;
                if (number != null && PhoneNumberUtils.compare(favourite, number)) {
                    return true;
                }
            }
        }
        return !chosen;
    }

    protected void readDeviceInfo(final UUID uuid, Reply reply) {
        enqueue(() -> {
            BluetoothGattService info = gatt.getService(DEVICE_INFO_SERVICE);
            BluetoothGattCharacteristic characteristic = info == null ? null : info.getCharacteristic(uuid);
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                handler.post(timeout);
            }
        }, READ, reply);
    }

    protected void saveDeviceInfo(UUID uuid, String value) {
        BleDeviceInfo info = BleDeviceInfo.getInstance();
        if (MODEL_NUMBER.equals(uuid)) {
            info.setModelNumber(value);
        } else if (SERIAL_NUMBER.equals(uuid)) {
            info.setSerialNumber(value);
        } else if (FIRMWARE_REVISION.equals(uuid)) {
            info.setFirmwareVersion(value);
        } else if (HARDWARE_REVISION.equals(uuid)) {
            info.setHardwareVersion(value);
        }
        info.save(this);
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
            readBatteryAfterDeviceInfo();
            return;
        }
        final UUID uuid = DEVICE_INFO[deviceInfoIndex++];
        readDeviceInfo(uuid, reply -> {
            if (!AppUtils.isEmptyString(text(reply))) {
                saveDeviceInfo(uuid, text(reply));
            }
            readNextCharacteristic(true);
        });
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
}
