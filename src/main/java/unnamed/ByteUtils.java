package unnamed;

/**
 * Byte helpers of the watch protocol.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The byte read as unsigned: (byte) 0xFF gives 255. */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }
}
