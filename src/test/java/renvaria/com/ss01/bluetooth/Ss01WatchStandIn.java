/*
 * Stand-in for the SS01 watch, an outside BLE device, for tests and the start: not the watch's
 * firmware, only what the app sees of it. Through Robolectric's Bluetooth shadows
 * (ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt's services and callback) it
 * offers the watch's command service
 * and Device Information service when the app connects to its address, and answers each command
 * the app writes as the watch would, from the state it keeps: battery, charging, versions, clock,
 * time zone, step target, idle alert, hands, pairing, alerts given, and the steps and sleep stages
 * it has recorded (which a test adds, as a wearer walking or sleeping would).
 */
package renvaria.com.ss01.bluetooth;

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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Ss01WatchStandIn {

    public final BluetoothDevice device;
    public int battery = 80;
    public boolean charging;
    public String modelNumber = "SS01";
    public String serialNumber = "1785000042";
    public String firmwareVersion = "v2.26.00";
    public String hardwareVersion = "v3";
    public boolean paired = true;
    public boolean zeroSettingMode;
    /** Hand positions in degrees, by motor: ATMOVC0D, ATMOVC1D, ATMOVC2D. */
    public final int[] hands = new int[3];
    /** Set by ATSTM=: the local time, then the zone offset, as "yyyy-MM-dd HH:mm:ss +hh:mm". */
    public String clock;
    public String timeZone;
    public String stepTarget;
    /** Start and end time, interval and threshold, two digits each; all 24 is off. */
    public String idleAlert;
    public int messageAlerts;
    public int calendarAlerts;
    /** A call's alert (ATVIB=) until ATINCALL=0 ends it; the missed calls shown (ATMISSCALL=1). */
    public boolean callAlert;
    public int missedCalls;

    private final Map<Long, Integer> steps = new HashMap<>();
    private final Map<Long, Integer> sleepStages = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Ss01WatchStandIn(Context context, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("SS01");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises under its name: a scan started from now on finds the watch. */
    public void advertise() {
        byte[] record = {5, 0x09, 'S', 'S', '0', '1'};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()));
    }

    /** The wearer takes steps at a time: they count in its five-minute slot. */
    public void walk(Calendar at, int count) {
        long slot = startOf(at, Calendar.MINUTE, 5);
        steps.put(slot, steps.containsKey(slot) ? steps.get(slot) + count : count);
    }

    /** The wearer sleeps from a time for some minutes in one stage (0 awake, 1 light, 2 deep). */
    public void sleep(Calendar from, int minutes, int stage) {
        long minute = startOf(from, Calendar.MINUTE, 1);
        for (int i = 0; i < minutes; i++) {
            sleepStages.put(minute + i * 60000L, stage);
        }
    }

    /** The link drops, as when the watch goes out of range. */
    public void outOfRange() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static long startOf(Calendar at, int field, int step) {
        Calendar start = (Calendar) at.clone();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.set(field, start.get(field) / step * step);
        return start.getTimeInMillis();
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService commands = new BluetoothGattService(SS01BluetoothHandlerService.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        commands.addCharacteristic(new BluetoothGattCharacteristic(SS01BluetoothHandlerService.UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(SS01BluetoothHandlerService.UART_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(SS01BluetoothHandlerService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        commands.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(SS01BluetoothHandlerService.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(SS01BluetoothHandlerService.MODEL_NUMBER, modelNumber));
        info.addCharacteristic(readable(SS01BluetoothHandlerService.SERIAL_NUMBER, serialNumber));
        info.addCharacteristic(readable(SS01BluetoothHandlerService.FIRMWARE_REVISION, firmwareVersion));
        info.addCharacteristic(readable(SS01BluetoothHandlerService.HARDWARE_REVISION, hardwareVersion));
        shadow.addDiscoverableService(commands);
        shadow.addDiscoverableService(info);
        shadow.allowCharacteristicNotification(notify);

        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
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
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                if (SS01BluetoothHandlerService.FIRMWARE_REVISION.equals(c.getUuid())) {
                    value = text(firmwareVersion); // the firmware it runs now
                }
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                answer(c.getValue().clone());
            }
        });
        // The watch accepts the connection a moment later.
        handler.post(newGatt::connect);
    }

    private static BluetoothGattCharacteristic readable(java.util.UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /** Sends the answer in notifications of up to 20 bytes. */
    private void answer(byte[] written) {
        byte[] reply = reply(written);
        for (int from = 0; from < reply.length; from += 20) {
            final byte[] chunk = Arrays.copyOfRange(reply, from, Math.min(reply.length, from + 20));
            handler.post(() -> {
                notify.setValue(chunk);
                app.onCharacteristicChanged(gatt, notify, chunk);
            });
        }
    }

    private byte[] reply(byte[] written) {
        String command = new String(written, StandardCharsets.US_ASCII);
        String value = command.contains("=") ? command.substring(command.indexOf('=') + 1) : "";
        if (command.startsWith("ATSTM=") && written.length == 20) {
            int offsetMinutes = (written[15] & 0xff) == 0xAA ? 0 : written[15];
            clock = String.format("%02d%02d-%02d-%02d %02d:%02d:%02d %c%02d:%02d", written[6], written[7], written[8],
                    written[9], written[10], written[11], written[12], (char) written[13], written[14], offsetMinutes);
        } else if (command.startsWith("ATHST")) {
            return stepsOf(command);
        } else if (command.startsWith("ATHSLP")) {
            return sleepOf(command);
        } else if (command.equals("ATBATT")) {
            return text(String.valueOf(battery));
        } else if (command.equals("ATCHARGER")) {
            return text(charging ? "1" : "0");
        } else if (command.startsWith("ATTZONE=")) {
            timeZone = value;
        } else if (command.startsWith("ATFTARGET=")) {
            stepTarget = value;
        } else if (command.startsWith("ATALRT=") && value.length() == 12) {
            idleAlert = value;
        } else if (command.equals("ATMOVC=1") || command.equals("ATMOVC=0")) {
            zeroSettingMode = command.endsWith("1");
        } else if (command.matches("ATMOVC[012]D=[+-]?\\d{3,4}") && zeroSettingMode) {
            int hand = command.charAt(6) - '0';
            hands[hand] = ((hands[hand] + Integer.parseInt(value.replace("+", ""))) % 360 + 360) % 360;
        } else if (command.equals("ATUNPAIR")) {
            paired = false;
        } else if (command.equals("ATMSG=1")) {
            messageAlerts++;
        } else if (command.equals("ATCLNDR=1")) {
            calendarAlerts++;
        } else if (command.equals("ATVIB=") || command.equals("ATINCALL=0")) {
            callAlert = command.equals("ATVIB=");
        } else if (command.equals("ATMISSCALL=1")) {
            missedCalls++;
        } else {
            return text("ERROR");
        }
        return text("OK");
    }

    private static byte[] text(String line) {
        return line.getBytes(StandardCharsets.US_ASCII);
    }

    /** "ATHSTdd=iiisshh": the five-minute counts of day dd before today, hours ss to hh, low byte first. */
    private byte[] stepsOf(String command) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -Integer.parseInt(command.substring(5, 7)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String range = command.substring(command.indexOf('=') + 4);
        for (int hour = Integer.parseInt(range.substring(0, 2)); hour <= Integer.parseInt(range.substring(2, 4)); hour++) {
            for (int minute = 0; minute < 60; minute += 5) {
                day.set(Calendar.HOUR_OF_DAY, hour);
                day.set(Calendar.MINUTE, minute);
                long slot = startOf(day, Calendar.MINUTE, 5);
                int count = slot > System.currentTimeMillis() ? 0xffff : steps.containsKey(slot) ? steps.get(slot) : 0;
                out.write(count & 0xff);
                out.write(count >> 8 & 0xff);
            }
        }
        return out.toByteArray();
    }

    /**
     * "ATHSLPdd=iiisshh": the stages, a byte a minute (-1 none), of hours ss to hh of sleep day dd;
     * a sleep day runs from noon to noon, and day 0 is the one running now.
     */
    private byte[] sleepOf(String command) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, (end.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0) - Integer.parseInt(command.substring(6, 8)));
        String range = command.substring(command.indexOf('=') + 4);
        int startHour = Integer.parseInt(range.substring(0, 2));
        int hours = (Integer.parseInt(range.substring(2, 4)) - startHour + 24) % 24 + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int h = 0; h < hours; h++) {
            int hour = (startHour + h) % 24;
            Calendar at = (Calendar) end.clone();
            at.add(Calendar.DATE, hour >= 12 ? -1 : 0);
            at.set(Calendar.HOUR_OF_DAY, hour);
            for (int minute = 0; minute < 60; minute++) {
                at.set(Calendar.MINUTE, minute);
                Integer stage = sleepStages.get(startOf(at, Calendar.MINUTE, 1));
                out.write(stage == null ? -1 : stage);
            }
        }
        return out.toByteArray();
    }
}
