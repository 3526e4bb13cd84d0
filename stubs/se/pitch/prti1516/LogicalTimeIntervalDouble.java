/*
 * Stand-in for the pitch1516 RTI class se.pitch.prti1516.LogicalTimeIntervalDouble (no registry serves it):
 * a logical time interval held as whole seconds and microseconds.
 */
package se.pitch.prti1516;

import hla.rti1516.LogicalTimeInterval;

public class LogicalTimeIntervalDouble implements LogicalTimeInterval {

	private final long seconds;
	private final int micros;

	/** Microseconds of a million or more carry into the seconds. */
	public LogicalTimeIntervalDouble(long seconds, int micros) {
		this.seconds = seconds + micros / 1000000;
		this.micros = micros % 1000000;
	}

	public long getSeconds() {
		return seconds;
	}

	public int getMicros() {
		return micros;
	}

	public double getValue() {
		return seconds + micros / 1000000.0;
	}

	@Override
	public String toString() {
		return "LogicalTimeIntervalDouble<" + getValue() + ">";
	}
}
