/*
 * Static helpers that turn int, float, double and char arrays into byte arrays and back through
 * ByteBuffer views, plus one decoder for length-prefixed UTF-16BE text.
 */
package norvanex.hla;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Converts attribute value arrays to and from their byte form, big-endian as DataOutput writes
 * them.
 */
public class ByteArray {

	public static byte[] toArray(int[] values) {
		// Four bytes per value, in ByteBuffer's default big-endian order, so {1} becomes 00 00 00
		// 01.
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
		buffer.asIntBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toArray(float[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
		buffer.asFloatBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toArray(double[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 8);
		buffer.asDoubleBuffer().put(values);
		return buffer.array();
	}

	public static byte[] toArray(char[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
		buffer.asCharBuffer().put(values);
		return buffer.array();
	}

	/**
	 * Fills dst in place from the bytes; bytes beyond dst's length are ignored.
	 */
	public static void fromArray(int[] dst, byte[] bytes) {
		// Reads dst.length values; if bytes is shorter than that, the view buffer throws
		// BufferUnderflowException.
		ByteBuffer.wrap(bytes).asIntBuffer().get(dst);
	}

	public static void fromArray(float[] dst, byte[] bytes) {
		ByteBuffer.wrap(bytes).asFloatBuffer().get(dst);
	}

	public static void fromArray(double[] dst, byte[] bytes) {
		ByteBuffer.wrap(bytes).asDoubleBuffer().get(dst);
	}

	public static void fromArray(char[] dst, byte[] bytes) {
		ByteBuffer.wrap(bytes).asCharBuffer().get(dst);
	}

	/**
	 * Decodes an HLAunicodeString: a 4-byte element count followed by that many UTF-16BE
	 * characters.
	 */
	public static String getHLAunicodeString(byte[] bytes) {
		// The count is the first four bytes; a count of 3 reads bytes 4 to 9, and a count that
		// runs past the array throws IndexOutOfBoundsException.
		int count = ByteBuffer.wrap(bytes).getInt();
		return new String(bytes, 4, count * 2, StandardCharsets.UTF_16BE);
	}
}
