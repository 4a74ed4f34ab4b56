/*
 * Parses one raw frame held as a byte array into fixed-offset fields, all inside the constructor,
 * and then exposes them through getters. Missing bytes read as zero, so a short or null frame
 * gives a packet of zeros instead of an exception.
 */
package net.veltalio.lib.model;

import net.veltalio.baselib.util.MByteArray;
import net.veltalio.lib.util.WatchResponseCode;

public class DataPacket {
    /**
     * 包头
     */
    private byte header;
    /**
     * 包长
     */
    private byte size;
    /**
     * 包类型
     */
    private byte kind;
    /**
     * 命令类型
     */
    private WatchResponseCode category;
    /**
     * sequence 序列 包序号1byte
     */
    private int sequence;
    /**
     * payload 数据长度
     */
    private byte payloadLength;
    /**
     * payload 数据段 数据包中数据的实际内容
     */
    private byte[] payload;
    /**
     * 校验值
     */
    private byte checksum;

    public DataPacket(byte data[]) {
        if (data == null) {
            data = new byte[0];
        }
        this.header = byteAt(data, 0);
        this.size = byteAt(data, 1);
        this.kind = byteAt(data, 2);
        this.category = WatchResponseCode.findByCode(byteAt(data, 3));
        this.sequence = 0xff & byteAt(data, 4);
        int available = Math.max(0, data.length - 4);
        // Payload length is size minus 2, clamped to the range 0 to min(bytes from offset 4
        // onward, 127). For example, a 10-byte frame with size 6 gives min(4, 6) = 4 bytes. A size
        // byte below 3, including negative signed values, gives 0.
        int length = Math.max(0, Math.min(this.size - 2, Math.min(available, Byte.MAX_VALUE)));
        this.payloadLength = (byte) length;
        this.payload = length > 0 ? MByteArray.getSubArray(data, 4, payloadLength) : new byte[0];
        this.checksum = byteAt(data, data.length - 1);
    }

    private static byte byteAt(byte[] data, int index) {
        return index >= 0 && index < data.length ? data[index] : 0;
    }

    public byte getKind() {
        return this.kind;
    }

    public byte[] payloadFrom(int startIndex) {
        // Offset 0 returns the stored array itself. Another valid offset returns a copy of the
        // rest: length 4 from offset 1 gives payload[1..3]. An out-of-range offset gives an empty
        // array.
        if (startIndex == 0)
            return this.payload;
        else if (startIndex < 0 || startIndex >= this.payloadLength || startIndex >= this.payload.length)
            return new byte[0];
        else
            return MByteArray.getSubArray(this.payload, startIndex,
                    Math.min(this.payloadLength, this.payload.length) - startIndex);
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public WatchResponseCode getCategory() {
        return this.category;
    }

    public int getSequence() {
        return this.sequence;
    }
}
