/*
 * Wraps a VTG line; trimming and checksumming come from NmeaSentence unchanged.
 */
package no.norvanex.tools.sensors.nmea.sentence.navigation;

import no.norvanex.tools.sensors.nmea.sentence.NmeaSentence;

/**
 * The VTG sentence.
 */
public class VTG extends NmeaSentence {

	public VTG(String line) {
		super(line);
	}
}
