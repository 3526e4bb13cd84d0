/*
 * Stand-in for the pitch1516 RTI class se.pitch.prti1516.LogicalTimeDouble (no registry serves it):
 * a logical time held as whole seconds and microseconds.
 */
package se.pitch.prti1516;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;

public class LogicalTimeDouble implements LogicalTime {

	private final long seconds;
	private final int micros;

	/** Microseconds of a million or more carry into the seconds. */
	public LogicalTimeDouble(long seconds, int micros) {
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

	public LogicalTime add(LogicalTimeInterval interval) {
		LogicalTimeIntervalDouble i = (LogicalTimeIntervalDouble) interval;
		return new LogicalTimeDouble(seconds + i.getSeconds(), micros + i.getMicros());
	}

	@Override
	public String toString() {
		return "LogicalTimeDouble<" + getValue() + ">";
	}
}
