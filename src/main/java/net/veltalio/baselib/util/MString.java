package net.veltalio.baselib.util;

import java.nio.charset.Charset;

/**
 * String and byte helpers of the watch library. The watch sends text as ASCII bytes, padded with
 * zero bytes to a fixed length.
 */
public final class MString {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private MString() {
    }

    /** {0x0A, 0xFF} gives "0AFF"; null gives "". */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /** The text of the bytes up to the first zero byte. */
    public static String fromByteArray(byte[] data) {
        return data == null ? null : fromByteArray(data, 0, data.length);
    }

    /** The text of len bytes from offset, cut at the first zero byte. */
    public static String fromByteArray(byte[] data, int offset, int len) {
        if (data == null) {
            return null;
        }
        int end = Math.min(data.length, offset + len);
        int stop = offset;
        while (stop < end && data[stop] != 0) {
            stop++;
        }
        return new String(data, offset, stop - offset, ASCII);
    }

    /** The bytes as ASCII text, zero bytes and all (callers strip what they do not want). */
    public static String toAsciiString(byte[] data) {
        return data == null ? null : new String(data, ASCII);
    }

    /** The ASCII bytes of text in exactly len bytes: cut, or padded with zero bytes. */
    public static byte[] toByteArray(String text, int len) {
        byte[] out = new byte[len];
        if (text != null) {
            byte[] bytes = text.getBytes(ASCII);
            System.arraycopy(bytes, 0, out, 0, Math.min(len, bytes.length));
        }
        return out;
    }

    /** The number the text holds, or 0 when it holds none. */
    public static long getLong(String text) {
        if (!isNumeric(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for a non-empty run of decimal digits. */
    public static boolean isNumeric(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        for (char c : text.trim().toCharArray()) {
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
