/*
 * Stand-in for the HLA Java API helper class hla.rti.jlc.EncodingHelpers (no registry serves that API):
 * strings travel as UTF-8 bytes ended by a zero byte.
 */
package hla.rti.jlc;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EncodingHelpers {

	private EncodingHelpers() {
	}

	public static byte[] encodeString(String s) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), s.getBytes(StandardCharsets.UTF_8).length + 1);
	}

	/** Reads up to the first zero byte (or the end). */
	public static String decodeString(byte[] buffer) {
		int end = 0;
		while (end < buffer.length && buffer[end] != 0) end++;
		return new String(buffer, 0, end, StandardCharsets.UTF_8);
	}
}
