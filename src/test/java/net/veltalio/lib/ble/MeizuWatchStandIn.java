// Stand-in for the Meizu watch, an outside BLE device, for tests and the start: through
// Robolectric's Bluetooth shadows it offers the watch service 0000a800 (characteristics
// a801..a804), accepts the app's connection, keeps the watch's state (bind, step goal, alarms,
// time, idle alert, step mode, activation, serial numbers) and answers each command the library
// writes on a802 with the reply a watch sends back on a802; in real-time step mode it reports its
// count every second until told to stop or the link drops. It grants no activation.
package net.veltalio.lib.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.veltalio.lib.util.Utils;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class MeizuWatchStandIn {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    /** Every packet the app wrote, on any of a801..a804, in order. */
    public final List<byte[]> received = new ArrayList<>();
    public final List<UUID> receivedOn = new ArrayList<>();

    // The watch's state.
    public boolean wearerAcceptsBind = true;
    public boolean bound;
    public boolean activated;
    public int trialDaysLeft = 30;
    public int stepGoal = 10000;
    public int steps = 4321;
    public int battery = 90;
    public boolean walkMode = true;
    /** Real-time step mode: the watch reports its count every second (on the phone's clock) while on. */
    public boolean realTimeSteps;
    public final byte[][] alarms = new byte[3][4];
    public byte[] idleAlert = new byte[7];
    public byte[] time = new byte[7];
    public int vibrations;
    public String romVersion = "10840";
    public String pcbaSn = "WA1PCBA0042";
    public String deviceSn = "MZW0042";

    /** Callbacks reach the app on this thread, after the call that caused them, as a radio does. */
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable reportSteps = new Runnable() {
        @Override
        public void run() {
            synchronized (MeizuWatchStandIn.this) {
                if (realTimeSteps) {
                    notifyApp(packet(0x1d, 0x16, littleEndian(steps, 4)));
                    clock.postDelayed(this, 1000);
                }
            }
        }
    };

    public MeizuWatchStandIn(String mac) {
        this.mac = mac;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac))
                .setGattConnectionInterceptor(this::onConnectGatt);
    }

    private void onConnectGatt(BluetoothGatt newGatt) {
        stopRealTimeSteps(); // a new link starts without it
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(Utils.UUID_WATCH_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{Utils.UUID_WATCH_1, Utils.UUID_WATCH_2, Utils.UUID_WATCH_3, Utils.UUID_WATCH_4}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            service.addCharacteristic(characteristic);
            shadow.allowCharacteristicNotification(characteristic);
        }
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new Radio());
        // The link comes up a moment after the app asked for it.
        radio.schedule(() -> shadow.notifyConnection(mac), 300, TimeUnit.MILLISECONDS);
    }

    /** Advertises once to the scans running now: the watch's kind (WA2) in its maker data, and its name. */
    public void advertise() {
        byte[] record = {6, (byte) 0xff, 0, 0, 'W', 'A', '2', 6, 0x09, 'W', 'A', 'T', 'C', 'H'};
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -50, record);
        }
    }

    /** The watch's button, pressed to find the phone. */
    public void pressFindPhone() {
        notifyApp(packet(0x16, 0x01));
    }

    public synchronized List<byte[]> receivedOn(UUID uuid) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < received.size(); i++) {
            if (receivedOn.get(i).equals(uuid)) {
                list.add(received.get(i));
            }
        }
        return list;
    }

    public void shutdown() {
        stopRealTimeSteps();
        radio.shutdownNow();
    }

    private synchronized void stopRealTimeSteps() {
        realTimeSteps = false;
        clock.removeCallbacks(reportSteps);
    }

    /** Hands the shadow's calls on to the app later, and reads what the app writes. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stopRealTimeSteps(); // the link dropped
            }
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            radio.execute(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue().clone();
            synchronized (MeizuWatchStandIn.this) {
                received.add(value);
                receivedOn.add(uuid);
            }
            radio.execute(() -> {
                app.onCharacteristicWrite(g, copy(uuid, value), status);
                if (Utils.UUID_WATCH_2.equals(uuid)) {
                    byte[] reply = answer(value);
                    if (reply != null) {
                        app.onCharacteristicChanged(g, copy(Utils.UUID_WATCH_2, reply));
                    }
                }
            });
        }
    }

    private void notifyApp(byte[] reply) {
        radio.execute(() -> app.onCharacteristicChanged(gatt, copy(Utils.UUID_WATCH_2, reply)));
    }

    private static BluetoothGattCharacteristic copy(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, 0, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * A command is 0x22, a length, kind 0x02, its code, its sequence, its values and an XOR
     * checksum; the reply has the same frame with the reply code. Null when the watch is silent.
     */
    synchronized byte[] answer(byte[] command) {
        if (command.length < 5 || command[0] != 0x22 || command[2] != 0x02) {
            return null;
        }
        int code = command[3] & 0xff;
        int seq = command[4] & 0xff;
        switch (code) {
            case 0x02: // app, SMS or call notification: the watch vibrates
                vibrations++;
                return packet(0x12, 0x00);
            case 0x06: // find the watch
                vibrations++;
                return packet(0x16, 0x02);
            case 0x08:
                if (seq == 0x05) { // set the time
                    time = Arrays.copyOfRange(command, 5, 12);
                }
                return seq == 0x01 || seq == 0x02 || seq == 0x05 ? packet(0x18, seq) : null;
            case 0x09: // hands set by hand
                return packet(0x19, 0x00);
            case 0x0a:
                if (seq == 0x01) { // set an alarm
                    int index = command[9] & 0xff;
                    if (index >= 1 && index <= 3) {
                        alarms[index - 1] = new byte[]{command[5], command[6], command[7],
                                (byte) ((index << 4) | ((command[10] & 0x01) << 1) | (command[8] & 0x01))};
                    }
                    return packet(0x1a, 0x01);
                } else if (seq == 0x05) { // read the alarms
                    return packet(0x1a, 0x05, alarms[0], alarms[1], alarms[2]);
                }
                return null;
            case 0x0b:
                if (seq == 0x01) { // ask for access: 3 binds a new phone, 4 a phone bound before
                    boolean ok = command[5] == 0x03 ? wearerAcceptsBind : bound;
                    if (!ok) {
                        return packet(0x1b, 0x01);
                    }
                    bound = true;
                    byte[] info = new byte[14];
                    info[0] = (byte) (activated ? 0x01 : 0x00);
                    System.arraycopy(ascii(romVersion, 6), 0, info, 2, 6);
                    info[8] = (byte) battery;
                    System.arraycopy(littleEndian(stepGoal, 4), 0, info, 9, 4);
                    info[13] = (byte) trialDaysLeft;
                    return packet(0x1b, 0x02, info);
                } else if (seq == 0x04) { // factory reset
                    bound = false;
                    stepGoal = 10000;
                    for (byte[] alarm : alarms) {
                        Arrays.fill(alarm, (byte) 0);
                    }
                    return packet(0x1b, 0x04);
                }
                return null;
            case 0x0c: // battery
                return packet(0x1c, 0x01, new byte[]{(byte) battery});
            case 0x0d:
                switch (seq) {
                    case 0x01: // counts of walk, run and sleep packets kept: none
                        return packet(0x1d, 0x11, new byte[6]);
                    case 0x05: // clear the kept data
                        return packet(0x1d, 0x15);
                    case 0x07: // set the step goal
                        stepGoal = (command[5] & 0xff) | (command[6] & 0xff) << 8 | (command[7] & 0xff) << 16 | (command[8] & 0xff) << 24;
                        return packet(0x1d, 0x17);
                    case 0x08:
                        return packet(0x1d, 0x18, littleEndian(stepGoal, 4));
                    case 0x09: // start real-time steps: the count now, then every second
                        realTimeSteps = true;
                        clock.removeCallbacks(reportSteps);
                        clock.postDelayed(reportSteps, 1000);
                        return packet(0x1d, 0x16, littleEndian(steps, 4));
                    case 0x0a: // stop real-time steps
                        stopRealTimeSteps();
                        return null;
                    case 0x0b: // set the idle alert
                        idleAlert = Arrays.copyOfRange(command, 5, 12);
                        return packet(0x1d, 0x0b);
                    case 0x0c:
                        return packet(0x1d, 0x0c, idleAlert);
                    case 0x0d: // set walk (1) or run mode
                        walkMode = command[5] == 0x01;
                        return packet(0x1d, 0x0d, new byte[]{(byte) (walkMode ? 1 : 0)});
                    case 0x0e:
                        return packet(0x1d, 0x0e, new byte[]{(byte) (walkMode ? 1 : 0)});
                    default: // packet requests of data it does not keep
                        return null;
                }
            case 0x22:
                if (seq == 0x01) { // turn Bluetooth off
                    return packet(0x32, 0x01);
                } else if (seq == 0x0c) { // activation state and days of trial left
                    return packet(0x32, 0x0c, new byte[]{(byte) (activated ? 1 : 0)}, littleEndian(trialDaysLeft, 4));
                } else if (seq == 0x0d) { // back to unactivated
                    activated = false;
                    return packet(0x32, 0x0d, new byte[]{1});
                }
                return null;
            case 0xfe:
                if (seq == 0x02) {
                    return frame(0xee, ascii(pcbaSn, pcbaSn.length()));
                } else if (seq == 0x03) {
                    return frame(0xef, ascii(deviceSn, deviceSn.length()));
                }
                return null;
            default:
                return null;
        }
    }

    private static byte[] packet(int code, int seq, byte[]... values) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(seq);
        for (byte[] value : values) {
            body.write(value, 0, value.length);
        }
        return frame(code, body.toByteArray());
    }

    /** 0x22, the length of what follows it up to the checksum, kind 0x02, code, body, checksum. */
    private static byte[] frame(int code, byte[] body) {
        byte[] out = new byte[body.length + 5];
        out[0] = 0x22;
        out[1] = (byte) (body.length + 2);
        out[2] = 0x02;
        out[3] = (byte) code;
        System.arraycopy(body, 0, out, 4, body.length);
        int sum = 0;
        for (int i = 3; i < out.length - 1; i++) {
            sum ^= out[i] & 0xff;
        }
        out[out.length - 1] = (byte) sum;
        return out;
    }

    private static byte[] littleEndian(int value, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    private static byte[] ascii(String text, int len) {
        byte[] out = new byte[len];
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, out, 0, Math.min(len, bytes.length));
        return out;
    }
}
