/*
 * Wraps a UTM line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.custom;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The UTM sentence.
 */
public class UTM extends NmeaSentence {

	public UTM(String line) {
		super(line);
	}
}
