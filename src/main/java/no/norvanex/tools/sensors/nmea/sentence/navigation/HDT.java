/*
 * Wraps an HDT line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.navigation;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The HDT sentence.
 */
public class HDT extends NmeaSentence {

	public HDT(String line) {
		super(line);
	}
}
