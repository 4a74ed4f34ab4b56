package net.veltalio.baselib.util;

public class MByteArray {
	
	/**
	 * convert 4 bytes array to int value
	 * @param value
	 * @return
	 */
	public static int byteArray2Int(byte[] value) {
		return (int) byteArray2Num(value, 0, value.length, 4);
	}
	
	/**
	 * convert limited bytes array to int value
	 * @param value
	 * @param len
	 * @return
	 */
	public static int byteArray2Int(byte[] value, int len) {
		return byteArray2Int(value, 0, len);
	}
	
	/**
	 * convert limited bytes array to int value
	 * @param value
	 * @param index
	 * @param len
	 * @return
	 */
	public static int byteArray2Int(byte[] value, int index, int len) {
		return (int) byteArray2Num(value, index, len, 4);
	}
	
	/**
	 * convert limited bytes array to long value
	 * @param value
	 * @param index
	 * @param len
	 * @return
	 */
	public static long byteArray2Long(byte[] value, int index, int len) {
		return byteArray2Num(value, index, len, 8);
	}
	
	/**
	 * Little-endian: value[index] is the lowest byte. {0x01, 0x02} gives 0x0201 = 513. len is
	 * clamped to the bytes left and to max.
	 */
	public static long byteArray2Num(byte[] value, int index, int len, int max) {
		if (value.length < index + len) len = value.length - index;
		if (len > max) len = max;
		
		long number = 0;
		
		for (int i = index; i < index + len; i++) {
			// Masking with 0xff stops a negative byte from sign-extending into higher bits.
			number |= ((long) (value[i] & 0xff) << ((i - index) * 8));
		}
		
		return number;
	}
	
	
	/**
	 * 获取长整 byte数组
	 * @param value
	 * @param len
	 * @return
	 */
	public static byte[] fromLong(long value, int len) {
		// At most 8 bytes; output is little-endian, so 0x0102 with len 2 gives {0x02, 0x01}.
		if (len >= 8) len = 8;
		
		byte[] data = new byte[len];
		
		for (int i = 0; i < len; ++i) {
			data[i] = (byte) (Long.valueOf(0xFF) & (value >> (i * 8)));
		}
		
		return data;
	}
	
	/**
	 * copy byte array
	 * @param value
	 * @return
	 */
	public static byte[] getCopyArray(byte[] value) {
		final int len = value.length;
		
		byte[] newValue = new byte[len];
		
		System.arraycopy(value, 0, newValue, 0, len);
		
		return newValue;
	}
	
	/**
	 * get sub-array of byte array
	 * @param value
	 * @return
	 */
	public static byte[] getSubArray(byte[] value, int index, int len) {
		// len is clamped to what remains after index; an index past the end still fails.
		if (value.length < index + len) len = value.length - index;
		
		byte[] subValue = new byte[len];
		
		System.arraycopy(value, index, subValue, 0, len);
		
		return subValue;
	}
	
	
	/**
	 * compare whether two byte array is equal
	 * @param value1
	 * @param value2
	 * @return
	 */
	public static boolean isEqual(byte[] value1, byte[] value2) {
		// Neither array may be null.
		if (value1.length != value2.length) return false;
		
		for (int i = 0; i < value1.length; i++) {
			if (value1[i] != value2[i]) return false;
		}
		
		return true;
	}
}
