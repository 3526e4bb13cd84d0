/*
 * Wraps a ROT line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.navigation;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The ROT sentence.
 */
public class ROT extends NmeaSentence {

	public ROT(String line) {
		super(line);
	}
}
