/*
 * Computes MD5 digests of a file or a byte array and renders them as lowercase hex. Both hex paths
 * turn each byte into two characters from a 16-entry table, high nibble first. Failures print a
 * stack trace and return null instead of throwing.
 */
package net.veltalio.baselib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] sHexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/** 将MD5字节数组转换为十六进制字符串 **/
	private static String convertMD5BytesToString(byte[] bytes) {
		// Returns null for a null or empty array, not an empty string.
		if (bytes == null || bytes.length < 1) return null;

		char[] str = new char[bytes.length * 2];
		int k = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Example: byte 0xA5 (-91) widens to int 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, and the
			// mask leaves 0xA; the low nibble is 5, giving "a5".
			byte byte0 = bytes[i];
			// 高4位
			str[k++] = sHexDigits[byte0 >>> 4 & 0xf];
			// 低4位
			str[k++] = sHexDigits[byte0 & 0xf];
		}
		return new String(str);
	}

	/**
	 * 文件md5
	 *
	 * @param file 文件
	 * @return null:异常
	 */
	public static String getMD5(File file) {
		if (file != null && file.exists() == true) {

			FileInputStream fileInputStream = null;
			String md5HexStr = null;
			try {
				// 2M 临时缓冲
				byte[] buffer = new byte[2097152];
				MessageDigest messagedigest = MessageDigest.getInstance("MD5");

				fileInputStream = new FileInputStream(file);

				int readLen = 0;
				// read returns -1 at end of file; the loop also stops on a zero-length read.
				while ((readLen = fileInputStream.read(buffer)) > 0) {
					messagedigest.update(buffer, 0, readLen);
				}

				// 获得MD5字节数组,16*8=128位
				byte[] md5Bytes = messagedigest.digest();
				md5HexStr = convertMD5BytesToString(md5Bytes);

			} catch (IOException | NoSuchAlgorithmException e) {
				e.printStackTrace();

			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Still null here if reading the file or looking up the digest failed.
			return md5HexStr;
		}

		return null;
	}

	/**
	 * 字节数组md5
	 * @param binaryData
	 * @return
	 */
	public static byte[] getMD5(byte[] binaryData) {
		if(binaryData == null) return null;

		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			return messagedigest.digest(binaryData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the same hex encoding as convertMD5BytesToString, applied to the digest of the array;
	 * null input gives null.
	 */
	public static String getMD5String(byte[] binaryData) {
		byte[] bytes = getMD5(binaryData);
		if (bytes == null || bytes.length < 1) return null;

		char[] str = new char[bytes.length * 2];
		int k = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte byte0 = bytes[i];
			// 高4位
			str[k++] = sHexDigits[byte0 >>> 4 & 0xf];
			// 低4位
			str[k++] = sHexDigits[byte0 & 0xf];
		}
		return new String(str);
	}

}
