/*
 * Wraps a GGA line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.position;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The GGA sentence.
 */
public class GGA extends NmeaSentence {

	public GGA(String line) {
		super(line);
	}
}
