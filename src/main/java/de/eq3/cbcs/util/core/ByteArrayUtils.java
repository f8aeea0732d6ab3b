package de.eq3.cbcs.util.core;

import java.nio.ByteBuffer;

/**
 * Conversions between byte arrays, hex strings and big endian integers.
 */
public class ByteArrayUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @return the data as upper case hex string, "" for <code>null</code>
	 */
	public static String getHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(data.length * 2);
		for (byte b : data) {
			result.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return result.toString();
	}

	/**
	 * @return the bytes of a hex string (an odd length gets a leading 0)
	 */
	public static byte[] getBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * @return the lowest <code>length</code> bytes of the value, big endian
	 */
	public static byte[] getBytes(int value, int length) {
		byte[] result = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	/**
	 * Reads an unsigned big endian value of 1 to 4 bytes.
	 */
	public static int readInt(byte[] data, int offset, int length) throws InvalidParameterLengthException {
		if (data == null || length < 1 || length > 4 || offset < 0 || offset + length > data.length) {
			throw new InvalidParameterLengthException("Can not read " + length + " bytes at " + offset, null);
		}
		int result = 0;
		for (int i = offset; i < offset + length; i++) {
			result = (result << 8) | (data[i] & 0xFF);
		}
		return result;
	}

	/**
	 * @return the bytes from the start of the buffer up to its position
	 */
	public static byte[] getUsedData(ByteBuffer buffer) {
		byte[] result = new byte[buffer.position()];
		System.arraycopy(buffer.array(), buffer.arrayOffset(), result, 0, result.length);
		return result;
	}
}
