/*
 * Wraps a VBW line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.speedLog;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The VBW sentence.
 */
public class VBW extends NmeaSentence {

	public VBW(String line) {
		super(line);
	}
}
