/*
 * Wraps a VHW line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.speedLog;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The VHW sentence.
 */
public class VHW extends NmeaSentence {

	public VHW(String line) {
		super(line);
	}
}
