/*
 * Keeps one NMEA line, trimmed and cut at its first '*', and toString rebuilds it with a fresh
 * checksum and CR LF.
 */
package no.norvanex.tools.sensors.nmea.sentence;

/**
 * The shared part of the NMEA sentences: a line such as "$GPHDT,123.4,T" (any old "*hh" checksum and
 * line end are dropped) is written back with its checksum and CR LF.
 */
public abstract class NmeaSentence {

	/** The sentence from '$' up to, not including, the '*'. */
	protected final String sentence;

	protected NmeaSentence(String line) {
		String s = line.trim();
		int star = s.indexOf('*');
		if (star >= 0) {
			s = s.substring(0, star);
		}
		sentence = s;
	}

	/**
	 * The checksum: XOR of the characters between '$' and '*', as two upper case hex digits.
	 */
	private static String checksum(String sentence) {
		int sum = 0;
		// Starts after the first '$', or at index 0 when there is none; for "$AB" the sum is 0x41
		// XOR 0x42, giving "03".
		for (int i = sentence.indexOf('$') + 1; i < sentence.length() && sentence.charAt(i) != '*'; i++) {
			sum ^= sentence.charAt(i);
		}
		return String.format("%02X", sum & 0xFF);
	}

	@Override
	public String toString() {
		return sentence + "*" + checksum(sentence) + "\r\n";
	}
}
