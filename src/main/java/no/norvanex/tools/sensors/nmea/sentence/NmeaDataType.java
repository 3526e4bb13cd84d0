package no.norvanex.tools.sensors.nmea.sentence;

/**
 * The base of the NMEA field types.
 */
public abstract class NmeaDataType {

	/** True when the field holds no valid value; it then prints empty. */
	protected boolean notValid = false;

}
