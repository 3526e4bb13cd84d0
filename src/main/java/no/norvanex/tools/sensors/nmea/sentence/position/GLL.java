/*
 * Wraps a GLL line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.position;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The GLL sentence.
 */
public class GLL extends NmeaSentence {

	public GLL(String line) {
		super(line);
	}
}
