package com.renvaria.mm01.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for an MM01 or MM02 watch, an outside device, for tests and the start. Through
 * Robolectric's Bluetooth shadows it advertises under its name, accepts the app's GATT connection
 * (a UART-style service to write "AT..." commands to and be notified from, and the Device
 * Information service) and replies to the commands the services write as the watch would: its
 * battery level (ATBATT), "OK" to the time (ATSTM), secondary zone (ATTZONE), step target
 * (ATFTARGET), zero-setting mode (ATMOVC=1/0), a call's alert and its end (ATVIB=, ATINCALL=0) and a
 * missed call (ATMISSCALL=1), "OK" to a hand move (ATMOVCnD) in zero-setting
 * mode and "ERROR" outside it, "ERROR" to what it does not know, and to a walk request
 * (ATHSTdd=cccsseee) the five-minute step counts it holds for that day and those hours, two bytes
 * a slot, low byte first, in notifications of up to 20 bytes. It keeps what it is told.
 */
public class MmWatchStandIn {

    private static final Pattern HAND_MOVE = Pattern.compile("ATMOVC([0-3])D=([+-]\\d+)");
    private static final Pattern WALK_REQUEST = Pattern.compile("ATHST(\\d{2})=\\d{3}(\\d{2})(\\d{2})");

    public final BluetoothDevice device;
    public int batteryLevel = 80;
    public String modelNumber;
    public String serialNumber = "SN0001";
    public String firmwareVersion;
    public String hardwareVersion = "v2";
    public boolean zeroSettingMode;
    /** Degrees each hand (C0 to C3) has turned, clockwise positive. */
    public final int[] handTurns = new int[4];
    public String secondaryTimeZone;
    public String stepTarget;
    /** The last time frame (ATSTM) received. */
    public byte[] time;
    /** Every command received, as text. */
    public final List<String> received = new ArrayList<>();
    public boolean connected;
    /** A call's alert (ATVIB=) until ATINCALL=0 ends it; the missed calls shown (ATMISSCALL=1). */
    public boolean callAlert;
    public int missedCalls;

    private final String name;
    private final BluetoothAdapter adapter;
    private final Map<String, int[]> steps = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** A watch in reach of the phone, whose Bluetooth is switched on. */
    public MmWatchStandIn(Context context, String address, String name, String modelNumber, String firmwareVersion) {
        this.name = name;
        this.modelNumber = modelNumber;
        this.firmwareVersion = firmwareVersion;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises: a scan started from now on finds the watch. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()));
    }

    /** The watch counted these steps in the five-minute slot (0 to 11) of that hour of day. */
    public void setSteps(Date day, int hour, int slot, int count) {
        slots(dayKey(day))[hour * 12 + slot] = count;
    }

    private int[] slots(String day) {
        if (!steps.containsKey(day)) {
            steps.put(day, new int[24 * 12]);
        }
        return steps.get(day);
    }

    private static String dayKey(Date day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(relay);

        BluetoothGattService uart = new BluetoothGattService(MM01BluetoothHandlerService.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(MM01BluetoothHandlerService.UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(MM01BluetoothHandlerService.UART_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(MM01BluetoothHandlerService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(MM01BluetoothHandlerService.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(MM01BluetoothHandlerService.MODEL_NUMBER, modelNumber));
        info.addCharacteristic(readable(MM01BluetoothHandlerService.SERIAL_NUMBER, serialNumber));
        info.addCharacteristic(readable(MM01BluetoothHandlerService.FIRMWARE_REVISION, firmwareVersion));
        info.addCharacteristic(readable(MM01BluetoothHandlerService.HARDWARE_REVISION, hardwareVersion));
        shadow.addDiscoverableService(uart);
        shadow.addDiscoverableService(info);
        shadow.allowCharacteristicNotification(notify);
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /** Passes the link's events on to the app and answers what the app writes. */
    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            onCommand(characteristic.getValue().clone());
        }
    };

    private void onCommand(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.US_ASCII);
        received.add(text);
        Matcher move = HAND_MOVE.matcher(text);
        Matcher walk = WALK_REQUEST.matcher(text);
        if (text.startsWith("ATSTM=")) {
            time = bytes;
            reply("OK");
        } else if (text.equals("ATBATT")) {
            reply(String.valueOf(batteryLevel));
        } else if (text.startsWith("ATTZONE=")) {
            secondaryTimeZone = text.substring("ATTZONE=".length());
            reply("OK");
        } else if (text.startsWith("ATFTARGET=")) {
            stepTarget = text.substring("ATFTARGET=".length());
            reply("OK");
        } else if (text.equals("ATMOVC=1") || text.equals("ATMOVC=0")) {
            zeroSettingMode = text.endsWith("1");
            reply("OK");
        } else if (move.matches() && zeroSettingMode) {
            handTurns[Integer.parseInt(move.group(1))] += Integer.parseInt(move.group(2));
            reply("OK");
        } else if (text.equals("ATVIB=") || text.equals("ATINCALL=0")) {
            callAlert = text.equals("ATVIB=");
            reply("OK");
        } else if (text.equals("ATMISSCALL=1")) {
            missedCalls++;
            reply("OK");
        } else if (walk.matches()) {
            sendSteps(Integer.parseInt(walk.group(1)), Integer.parseInt(walk.group(2)), Integer.parseInt(walk.group(3)));
        } else {
            reply("ERROR");
        }
    }

    private void sendSteps(int daysAgo, int startHour, int endHour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        int[] counts = slots(dayKey(day.getTime()));
        byte[] data = new byte[(endHour - startHour + 1) * 12 * 2];
        for (int i = 0; i < data.length / 2; i++) {
            int count = counts[startHour * 12 + i];
            data[2 * i] = (byte) count;
            data[2 * i + 1] = (byte) (count >> 8);
        }
        for (int from = 0; from < data.length; from += 20) {
            notify(Arrays.copyOfRange(data, from, Math.min(from + 20, data.length)));
        }
    }

    private void reply(String text) {
        notify(text.getBytes(StandardCharsets.US_ASCII));
    }

    private void notify(final byte[] value) {
        handler.post(() -> {
            if (connected) {
                notify.setValue(value);
                app.onCharacteristicChanged(gatt, notify, value);
            }
        });
    }
}
