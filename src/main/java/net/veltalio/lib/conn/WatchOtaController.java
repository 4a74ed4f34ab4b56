/*
 * Drives a watch firmware update over BLE: it loads an image file, splits each half of it into
 * numbered 20-byte packets with an XOR checksum, and streams them to the watch in batches. The
 * steps are chained by events and callbacks. onConnecting asks for the ROM type, and its reply
 * calls onConnected, which asks for a faster link. The write-complete callback for that command
 * calls onDisconnected, which sends the packet count and checksum. A zero reply starts the
 * transfer, and each completed data write on UUID_WATCH_4 sends the next batch until the watch
 * reports the result. connState, retryCount (the next packet index) and progress are shared by
 * these paths, which run under connLock.
 */
package net.veltalio.lib.conn;

import android.os.Build;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import net.veltalio.baselib.util.MByteArray;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MString;
import net.veltalio.baselib.util.MUtils;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.event.WatchOtaProgressEvent;
import net.veltalio.lib.event.CommandEvent;
import net.veltalio.lib.model.BLEDevice;
import net.veltalio.lib.model.RecordEntry;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.Utils;
import net.veltalio.lib.util.WatchCommand;
import net.veltalio.lib.util.WatchCommandCodec;

public class WatchOtaController extends BleConnManager {
    private static final String TAG = "b";
    private final String otaFileName = "watch_ota.img";
    /**
     * Path of the image that init reads; it is fixed at construction.
     */
    private final String otaFilePath;
    /**
     * Selects which half of the image is sent, as an index into the packet and checksum arrays. It
     * is 0 until the watch's ROM type reply sets it.
     */
    private int romType = 0;
    /**
     * Read from MSettings in init, then parsed with MString.getLong and compared with 10 to decide
     * whether data frames start with a header byte.
     */
    private String watchVersion = null;

    private WatchCommandCodec parser;  //解析手表通信数据

    /**
     * Holds the prepared packets. init fills it once, and the send and callback paths read it.
     */
    protected final OtaFileData otaData;

    /**
     * Splits an image into two equal halves and precomputes, for each half, the packets to send
     * and an XOR checksum over its bytes; load must run before getPacket, getNumberOfPackets or
     * the checksums are relied on.
     */
    class OtaFileData {
        private int packetSize = 0;
        /**
         * Stays -1 until load sets it.
         */
        private int numberOfPackets = -1;
        private byte[] checksums; //检测码: (chk1，chk2)，length=2，chk1是备份 1 的，chk2是备份 2 的
        private byte[] rawData;  //数据流
        private int dataLength; //rawData的长度
        private byte[][][] packets; //数据包: 第一维为备份序号，第二维为包序号
        private byte[][] halves; //数据备份: index 0=备份 1，1=备份 2

        public OtaFileData() {
        }

        public int getNumberOfPackets() {
            return this.numberOfPackets;
        }

        //将文件中的数据写进各个缓存中
        public void load(InputStream in) throws IOException {
            // Holds connLock, which the write callbacks also take, so the packet arrays are not
            // rebuilt while a batch is being acknowledged.
            synchronized (connLock) {
                this.checksums = new byte[2];
                this.dataLength = in.available(); //可用数据流的长度
                this.rawData = new byte[this.dataLength]; //定义数据流数组，大小为数据流长度
                this.dataLength = in.read(this.rawData); //数据流的大小
                // Each half gets dataLength / 2 bytes, so with an odd length the last byte is in
                // neither half; for example, 1001 bytes gives two halves of 500.
                this.halves = new byte[2][this.dataLength / 2];
                System.arraycopy(this.rawData, 0, this.halves[0], 0, this.dataLength / 2);
                System.arraycopy(this.rawData, this.dataLength / 2, this.halves[1], 0, this.dataLength / 2);
                // 18 data bytes per packet, leaving 2 of the 20 packet bytes for the index.
                this.packetSize = 18;
                // Example: a 1000-byte file has 500-byte halves, giving ceil(500 / 18) = 28
                // packets; an empty file gives 0 packets.
                this.numberOfPackets = (int) Math.ceil(((double) (this.rawData.length / 2)) / ((double) this.packetSize)); //包数
                MLog.out.w(TAG, "OtaFile numberOfPackets = " + this.numberOfPackets + ", dataLength = " + this.rawData.length);
                this.packets = new byte[2][this.numberOfPackets][];

                for (int romType1 = 0; romType1 < 2; romType1++) {
                    int chk = 0;
                    // offset is bumped by one in the loop header and by len - 1 at the end, so
                    // each pass moves it by len to where the next packet's data starts in the
                    // half.
                    for (int i = 0, offset = 0; i < this.numberOfPackets; ++offset, ++i) { //offset代表数组当前传了多少字节
                        MLog.out.w(TAG, "OtaFile loadData package index i = " + i);
                        int len = this.packetSize;
                        if (i + 1 == this.numberOfPackets) { //判断是否为最后一包
                            // For a 500-byte half, 500 % 18 = 14, so packet 28 carries 14 data
                            // bytes.
                            len = this.rawData.length / 2 % this.packetSize; //最后一包的字节
                            if (len == 0) { //防止最后一包刚好除尽的现象
                                len = this.packetSize;
                            }
                        }

                        // chk is not reset between packets, so after the loop it is the XOR of
                        // every data byte of the half; the index bytes and the zero padding are
                        // not included.
                        for (int j = offset; j < offset + len; ++j) {
                            chk = (char) ((chk ^ this.halves[romType1][j] & 255) & 255); //校验位：所有字节异或等于校验的字符
                        }

                        // Every packet is 20 bytes: bytes 0 and 1 hold the index, low byte first,
                        // bytes 2 to 19 hold the data, and a short last packet keeps zeros at its
                        // end.
                        this.packets[romType1][i] = new byte[20]; //包长度20
                        this.packets[romType1][i][0] = (byte) (i & 255); //序号
                        this.packets[romType1][i][1] = (byte) (i >> 8 & 255);
                        System.arraycopy(this.halves[romType1], offset, this.packets[romType1][i], 2, len); //将数据写入包
                        MLog.out.w(TAG, "OtaFile loadData package index i = " + i + MString.toHexString(this.packets[romType1][i]));
                        offset += len - 1;
                    }
                    //checksums= (chk1，chk2)
                    this.checksums[romType1] = (byte) (chk & 255);
                }
            }
        }

        /**
         * Returns the stored array itself for the given half. It throws if called before load, or
         * with an index outside 0 to numberOfPackets - 1.
         */
        public byte[] getPacket(int i, int romType) {
            return this.packets[romType][i];
        }
    }

    /**
     * Sends the packets starting at index i from the half chosen by version (callers pass romType)
     * and returns writeData's result. Below JELLY_BEAN_MR2 it sends one 21-byte frame: a header
     * byte plus one packet. Otherwise it packs up to 10 packets into 200 bytes, preceded by the
     * header byte when watchVersion parses above 10. Slots past the last packet stay zero; for
     * example, with 28 packets the batch at 20 carries 8 packets and 40 zero bytes.
     */
    private boolean writeDataPackets(int i, int version) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) { //单包发送
            byte[] data = new byte[21];
            data[0] = -80;
            System.arraycopy(this.otaData.getPacket(i, version), 0, data, 1, 20);
            return this.writeData(data);
        }
        MLog.out.w(TAG, "writeDataLocked: packetIdx = " + i);
        byte[] data;
        if (MString.getLong(this.watchVersion) > 10) { //手表版本号大于10时带包头，多包发
            data = new byte[201];
            data[0] = -80;
            for (int l = 0; l < 10 && l + i < this.otaData.getNumberOfPackets(); ++l) {
                System.arraycopy(this.otaData.getPacket(l + i, version), 0, data, 1 + l * 20, 20);

            }
        } else { //不带包头，多包发
            data = new byte[200];
            for (int l = 0; l < 10 && l + i < this.otaData.getNumberOfPackets(); ++l) {
                System.arraycopy(this.otaData.getPacket(l + i, version), 0, data, l * 20, 20);

            }
        }
        return writeData(data);
    }

    /**
     * Uses the given path as the image; the file is only read later, in init.
     */
    public WatchOtaController(BLEDevice dev, String s) {
        super(dev);
        this.otaFilePath = s;
        this.romType = 0;
        this.otaData = new OtaFileData();
    }

    /**
     * Same as above, with a default image path under the storage directory from MUtils.
     */
    public WatchOtaController(BLEDevice dev) {
        super(dev);
        this.romType = 0;
        this.otaFilePath = MUtils.getStorageDirectory() + "/WatchDemo/OTA/watch_ota.img"; //"WatchDemo/OTA/watch_ota.img"
        this.otaData = new OtaFileData();
    }

    /**
     * First step of the update: sets connState to 6 and posts a ROM type request, whose reply in
     * writeValue(UUID, byte[]) calls onConnected.
     */
    @Override
    public void onConnecting() {
        this.connState = 6;
        MEvent.post(new CommandEvent(WatchCommand.WATCH_OTA_GET_ROM_TYPE));
    }


    /**
     * Runs after the ROM type reply and asks for a faster link. The false goes to the (cmd, data)
     * constructor, so it becomes the data and expectReply stays true; the write-complete callback
     * on UUID_WATCH_1 for this command then calls onDisconnected.
     */
    @Override
    public void onConnected() {
        this.connState = 7;
        MEvent.post(new CommandEvent(WatchCommand.WATCH_INCREASE_COMM_RATE, false));
    }

    /**
     * Sends the update info: the checksum and packet count of the half chosen by romType, plus
     * romType; a reply of 0 starts the transfer. load must have run first, since checksums is null
     * before it.
     */
    @Override
    public void onDisconnected() {
        this.connState = 8;
        RecordEntry rec = new RecordEntry(this.otaData.checksums[this.romType], this.otaData.getNumberOfPackets(), this.romType, "000001");
        MEvent.post(new CommandEvent(WatchCommand.WATCH_OTA_SEND_INFO, true, rec));
    }

    /**
     * Must run before the transfer. It prepares the codec, registers for events, reads
     * watchVersion and loads the image, then posts progress status 1 on success. It returns false
     * if the base init or reading the file fails, and the stream is closed in every case.
     */
    @Override
    public boolean init() {
        if(!super.init()) return false;
        parser = new WatchCommandCodec();
        MEvent.register(this);
        watchVersion = MSettings.getInstance().getWatchVersion();
        InputStream in = null;
        try {
            // connState is set to 1 before the file is opened, so it stays 1 even when loading
            // fails.
            connState = 1;
            in = new FileInputStream(otaFilePath);
            otaData.load(in);
            MEvent.post(new WatchOtaProgressEvent(1, 0));
            return true;
        } catch (IOException e) {
            MLog.out.e(TAG, e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MLog.out.e(TAG, e.toString());
                }
            }
        }
        return false;
    }

    /**
     * Reports a failure (status 5 with the last progress) when the link drops after the packet
     * index has moved past 0. The connState > 0 test stops it from firing again once connState is
     * -1, or after success has set it to 0.
     */
    @Override
    public void onEventAsync(BleConnStateChangedEvent event) {
        if (MLog.DEBUG) MLog.out.w(TAG, "onNewState: state=" + event.state);
        if (event.state == ConnectState.DISCONNECTED && this.retryCount > 0) { //断开同时正在升级时
            if (this.connState > 0) {
                this.connState = -1;
                MEvent.post(new WatchOtaProgressEvent(5, this.progress));
            }
        }
    }

    /**
     * Unregisters from the event bus before the base class releases the link.
     */
    @Override
    public void release() {
        if (MLog.DEBUG) MLog.out.w(TAG, "release");
        MEvent.unregister(this);
        super.release();
    }

    /**
     * Handles data from the watch on UUID_WATCH_2: the codec turns it into a command and a result,
     * and each reply moves the update one step; data on other characteristics is ignored. Results
     * are cast to Integer, so a reply whose result is not an Integer throws here.
     */
    @Override
    public void writeValue(UUID characteristicUuid, byte[] data) {
        synchronized (connLock) {
            if (Utils.UUID_WATCH_2.equals(characteristicUuid)) {
                BleReqResultEvent event = parser.parseReceivedCommand(data);
                switch (event.recCmd) {
                    case WATCH_OTA_GET_ROM_TYPE_RESP: //从表获取romType
                        // romType indexes the two-element packet and checksum arrays, so only 0
                        // and 1 are usable.
                        this.romType = (Integer) event.result;
                        onConnected();
                        break;
                    case WATCH_OTA_SEND_INFO_RESP: //升级信息的响应
                        if ((Integer) event.result == 0) { //返回0表示数据有效
                            this.retryCount = 0;  //从第0包开始发送
                            MLog.out.w(TAG, "********WATCH_OTA_REC_DATA_REQ : mPacketIdx = " + this.retryCount);
                            // connState 5 is the only state in which the UUID_WATCH_4 write
                            // callback sends further batches.
                            this.connState = 5;
                            MEvent.post(new WatchOtaProgressEvent(2, 0));
                            this.writeDataPackets(this.retryCount, this.romType);
                        } else { //返回非0表示失败
                            this.connState = -1;
                            MEvent.post(new WatchOtaProgressEvent(5, this.progress));
                        }
                        break;
                    case WATCH_OTA_REC_DATA_REQ: //手表端同步需要传的序号
                        // Only stores the index. The next write-complete callback compares the
                        // echo with it and sends the batch from there.
                        this.retryCount = (Integer) event.result; //手表请求的包序号
                        MLog.out.w(TAG, "WATCH_OTA_REC_DATA_REQ mPacketIdx = " + this.retryCount);
                        break;
                    case WATCH_OTA_REC_STOP_UPDATE_REQ: //Ota升级结束后的响应
                        if ((Integer) event.result == 0) { //升级成功
                            this.connState = 0;
                            MEvent.post(new WatchOtaProgressEvent(4, 100));
                            MLog.out.w(TAG, "恭喜您，OTA升级完成！");
                        } else { //升级失败
                            this.connState = -1;
                            MEvent.post(new WatchOtaProgressEvent(5, 99));
                            MLog.out.w(TAG, "抱歉，OTA升级失败！");
                        }
                        break;
                }
            }
        }
    }

    //特征值写入完成的回调
    @Override
    public void writeValue(UUID characteristicUuid, byte[] data, boolean state) {
        // Write-complete callback: each finished data write on UUID_WATCH_4 leads to the next
        // batch, so the transfer is paced by these callbacks rather than by a loop. A failed write
        // (state false) sends nothing more.
        synchronized (connLock) {
            if (Utils.UUID_WATCH_4.equals(characteristicUuid)) {
                if (this.connState != 5) return; //不处于升级状态时忽略
                if (state) { //写特征值成功
                    // The index advances only when the echo matches the batch just sent, and stops
                    // at the final batch; from then the same batch is resent until the
                    // watch's reply changes connState.
                    if (MByteArray.byteArray2Int(data, MString.getLong(this.watchVersion) > 10 ? 1 : 0, 2) == this.retryCount) { //检查回显的包序号
                        // Example with 28 packets: the index goes 0, 10, 20; then 30 is not below
                        // 28, so it stays 20 and the batch at 20 is sent again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //多包发送时每次前进10包
                            if ((this.retryCount + 10) < this.otaData.getNumberOfPackets())
                                this.retryCount += 10;
                        } else { //单包写
                            if (this.retryCount < (this.otaData.getNumberOfPackets() - 1))
                                this.retryCount += 1;
                        }
                    }
                    // Example: with 28 packets, index 20 gives 2000 / 28 = 71.
                    int tmp = this.retryCount * 100 / this.otaData.getNumberOfPackets(); //进度百分比
                    // Kept below 100 so that only the success report in writeValue(UUID, byte[])
                    // posts 100.
                    if (tmp == 100) tmp--;
                    // progress only grows, so resending the same batch posts nothing new.
                    if (this.progress < tmp) {
                        this.progress = tmp;
                        MEvent.post(new WatchOtaProgressEvent(2, this.progress)); //刷新进度
                    }
                    MLog.out.w(TAG, false, "sendData: mPacketIdx = " + this.retryCount + ", NumberOfPackets = " + this.otaData.getNumberOfPackets());
                    // The steps above keep retryCount below the packet count, so this sends unless
                    // the watch's requested index is at or past the end.
                    if (this.retryCount < this.otaData.getNumberOfPackets()) { //继续发送下一批
                        this.writeDataPackets(this.retryCount, this.romType);
                    }
                }
            } else if (Utils.UUID_WATCH_1.equals(characteristicUuid)) {
                // The completed write of the faster-link command triggers the info step in
                // onDisconnected.
                if (this.parser.classifySendCommand(data) == WatchCommand.WATCH_INCREASE_COMM_RATE) {
                    this.onDisconnected();
                }
            }
        }
    }

    /**
     * Writes one frame to UUID_WATCH_4, trying up to 100 times with 5 ms sleeps between attempts.
     * From the callbacks this can block for about half a second while connLock is held. Returns
     * false when device is null or every attempt fails.
     */
    @Override
    protected boolean writeData(byte[] data) {
        MLog.out.w(TAG, "writeOTADataLocked: " + MString.toHexString(data));
        if (this.device != null) {
            for (int retry = 0; retry < 100; ++retry) {
                if (this.device.writeValue(Utils.UUID_WATCH_SERVICE, Utils.UUID_WATCH_4, data, 2)) {
                    if (retry > 0) {
                        MLog.out.w(TAG, "ota writeOTADataLocked: retryCount=" + retry);
                    }
                    return true;
                }
                SystemClock.sleep(5L);
            }
        }
        MLog.out.w(TAG, "ota writeOTADataLocked: Fail to write = " + MString.toHexString(data));
        return false;
    }
}
