/*
 * Wraps a UTM2 line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.custom;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The UTM2 sentence.
 */
public class UTM2 extends NmeaSentence {

	public UTM2(String line) {
		super(line);
	}
}
