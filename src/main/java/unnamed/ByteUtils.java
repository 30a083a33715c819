package unnamed;

import java.util.Formatter;

public final class ByteUtils {

	/**
	 * Converts array of bytes to hex-string.
	 *
	 * @param buffer    source bytes
	 * @param separator specified separator
	 * @return hex string, empty if the buffer is null or empty
	 */
	public static String toHexString(byte[] buffer, String separator) {

		// Null and empty give the same empty string, so a caller cannot tell them apart.
		if (buffer == null || buffer.length == 0) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder);

		formatter.format("%02X", buffer[0]);
		for (int i = 1; i < buffer.length; i++) {
			// A null or empty separator joins bytes with nothing between, e.g. {0x0A, 0xFF} gives
			// "0AFF".
			if (!StringUtils.isEmpty(separator)) {
				builder.append(separator);
			}
			formatter.format("%02X", buffer[i]);
		}

		formatter.flush();
		formatter.close();
		return builder.toString();
	}

	public static String arrayToString(byte[] buffer) {
		if (buffer == null) return "null";

		if (buffer.length == 0) return "[]";

		// Six chars per byte fits ", -128", the longest element.
		StringBuilder builder = new StringBuilder(buffer.length * 6);
		builder.append('[').append(buffer[0]);
		for (int i = 1; i < buffer.length; i++) {
			builder.append(", ").append(buffer[i]);
		}
		builder.append(']');

		return builder.toString();
	}

	/**
	 * Compare two byte arrays. The arrays are considered to be equal in case of referencing
	 * the same object or in case of equal length and all the elements are equal.
	 *
	 * @param buffer1 the first array to be compared
	 * @param buffer2 the second array to be compared
	 * @return <code>true</code> if the arrays are equal, <code>false</code> otherwise
	 */
	public static boolean arraysEqual(byte[] buffer1, byte[] buffer2) {

		if (buffer1 == buffer2) {
			return true;
		}

		if (buffer1 == null || buffer2 == null || buffer1.length != buffer2.length) {
			return false;
		}

		for (int i = 0; i < buffer1.length; i++) {
			if (buffer1[i] != buffer2[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Copies the given bytes into a new array and reverses the order.
	 *
	 * @param source array of bytes to be copied
	 * @return reversed copy of the array
	 */
	public static byte[] reversedCopy(byte[] source) {
		// Null in gives null out; an empty array gives a new empty array.
		if (source == null) return null;
		int length = source.length;
		int offset = 0;
		byte[] reversed = new byte[length];
		int i = length;
		int j = offset;
		while (--i >= 0) {
			reversed[i] = source[j++];
		}
		return reversed;
	}

	/**
	 * Reverses the given bytes in place and returns them as the result.
	 *
	 * @param source array of bytes to be reversed
	 * @param start  index of the first element of the range
	 * @param end    index of the last element of the range
	 * @return reversed array
	 */
	public static byte[] reverseRange(byte[] source, int start, int end) {
		// Both bounds are inclusive; e.g. start 1, end 3 swaps indices 1 and 3 and leaves 2 alone.
		// If start is not less than end the array is unchanged.
		while (start < end) {
			byte temp = source[end];
			source[end] = source[start];
			source[start] = temp;
			start++;
			end--;
		}
		return source;
	}

}
