/*
 * Wraps an MWV line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.wind;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The MWV sentence.
 */
public class MWV extends NmeaSentence {

	public MWV(String line) {
		super(line);
	}
}
