/*
 * Splits a firmware image into numbered 130-byte packets at construction and sends them one at a
 * time to a watch characteristic. It advances only when onPacketResult reports the index the watch
 * received. After the last packet, the result code decides whether the watch is marked active;
 * that outcome is posted as a sticky SecCertResultEvent and written to a log file. Packet loading
 * and each write, with its retries, hold the same lock.
 */
package net.veltalio.lib.ble;

import android.os.SystemClock;

import java.io.IOException;

import net.veltalio.baselib.base.BaseManager;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.event.PauseMarkerEvent;
import net.veltalio.lib.event.SecCertResultEvent;
import net.veltalio.lib.model.BLEDevice;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.Utils;

public class OtaManager extends BaseManager {

    private static final String TAG = "a";

    /**
     * Shared with OtaFile.loadData and writeOtaData.
     */
    protected final Object lock = new Object();
    protected final OtaFile otaFile;
    protected BLEDevice device;
    protected int packetIndex;

    /**
     * An IOException from loadData is only logged, and the manager is still created.
     */
    public OtaManager(final BLEDevice device, final byte[] data) {
        this.device = device;
        otaFile = new OtaFile();
        try {
            otaFile.loadData(data);
        } catch (IOException e) {
            MLog.out.e(TAG, e.toString());
        }
    }

    /**
     * 开始升级
     */
    public void startOta() {
        // Begins with packet 0, so the firmware must produce at least one packet.
        packetIndex = 0;
        writeOtaData(otaFile.getPacket(packetIndex));
    }

    /**
     * 接收升级包
     *
     * @param index  升级包索引
     * @param result 接收结果
     */
    public void onPacketResult(int index, int result) {
        // The acknowledged index replaces packetIndex, so the next packet sent is index + 1. With
        // 3 packets, results for 0 and 1 send packets 1 and 2, and the result for 2 finishes.
        packetIndex = index;
        if (packetIndex < otaFile.getPacketCount() - 1) {
            packetIndex++;
            writeOtaData(otaFile.getPacket(packetIndex));
        } else {
            MEvent.post(new PauseMarkerEvent());

            // Any result other than 1 marks the watch inactive.
            WatchManager.getInstance().setWatchActive(result == 1/*0x01表示激活成功*/);
            // result == 1表示激活成功
            MEvent.postSticky(new SecCertResultEvent(result == 1));

            String activeInfo;
            // Reads back the state just set, and the matching success or failure message is
            // written to ActiveInfo.txt.
            if (WatchManager.getInstance().isActive()) {
                activeInfo = "激活手表成功";
                MLog.out.w(TAG, activeInfo);
            } else {
                activeInfo = "激活手表失败";
                MLog.out.w(TAG, activeInfo);
            }
            MUtils.writeInfo(activeInfo, true, "ActiveInfo.txt");
        }
    }

    protected boolean writeOtaData(byte[] value) {
        MLog.out.w(TAG, "writeOTADataLocked: " + MString.toHexString(value));
        synchronized (lock) {
            if (device != null) {
                int retryCount = 0;
                // Up to 100 attempts with 5 ms sleeps, about half a second at most, all while
                // holding the lock. Returns false when the device is null or every attempt failed.
                while (retryCount < 100) {
                    if (device.writeValue(Utils.UUID_WATCH_SERVICE, Utils.UUID_WATCH_4, value, 2)) {
                        if(retryCount > 0){
                            MLog.out.w(TAG, "ota writeOTADataLocked: retryCount="+retryCount);
                        }
                        return true;
                    } else {
                        SystemClock.sleep(5);
                        retryCount++;
                    }
                }
            }
        }
        MLog.out.w(TAG, "ota writeOTADataLocked: Fail to write = " + MString.toHexString(value));
        return false;
    }

    @Override
    public boolean init() {
        if (!super.init()) {
            return false;
        }
        MEvent.register(this);
        return true;
    }

    public void onEventAsync(BleConnStateChangedEvent event) {
        if (MLog.DEBUG) MLog.out.w(TAG, "onNewState: state=" + event.state);
        if (event.state == ConnectState.DISCONNECTED) {
        }
    }

    @Override
    public void release() {
        if (MLog.DEBUG) MLog.out.w(TAG, "release");
        MEvent.unregister(this);
        super.release();
    }

    class OtaFile {

        private byte[] data;
        private byte[][] packets;
        private int packetSize = 0;
        private int packetCount = -1;

        public OtaFile() {
        }

        public int getPacketCount() {
            return packetCount;
        }

        public void loadData(byte[] firmwareData) throws IOException {
            synchronized (lock) {
                data = firmwareData;
                packetSize = 128;
                // Rounds up, so 300 bytes give 3 packets and 256 bytes give 2.
                packetCount = (int) Math.ceil(data.length / (double) packetSize);
                MLog.out.w(TAG, "OtaFile numberOfPackets = " + packetCount + ", dataLength = " + data.length);
                packets = new byte[packetCount][];
                int start = 0;
                int end;
                // After each packet, start moves forward by that packet's payload length.
                for (int i = 0; i < packetCount; start += end, i++) {
                    MLog.out.w(TAG, false, "OtaFile loadData package index i = " + i);
                    end = packetSize;
                    if (i + 1 == packetCount) {
                        // 最后一个数据包的长度为余下的字节数，整除时为128
                        end = data.length % packetSize;
                        if (end == 0) {
                            end = 128;
                        }
                    }

                    // 包格式：类型字节0xC0 + 包序号 + 数据
                    packets[i] = new byte[130];
                    // -64 is 0xC0 as a signed byte.
                    packets[i][0] = -64;
                    // Only the low 8 bits of the index are stored, so packet 256 carries 0 again.
                    packets[i][1] = (byte) (i & 0xFF);
                    System.arraycopy(data, start, packets[i], 2, end);
                    MLog.out.w(TAG, "OtaFile loadData package index i = " + i + MString.toHexString(packets[i]));
                }
            }
        }

        public byte[] getPacket(int packetIndex) {
            return packets[packetIndex];
        }
    }
}
