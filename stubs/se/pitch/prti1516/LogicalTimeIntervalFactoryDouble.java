/*
 * Stand-in for the pitch1516 RTI class se.pitch.prti1516.LogicalTimeIntervalFactoryDouble (no registry
 * serves it): decodes an interval sent as a big-endian 64-bit float (seconds).
 */
package se.pitch.prti1516;

import java.nio.ByteBuffer;

import hla.rti1516.LogicalTimeInterval;

public class LogicalTimeIntervalFactoryDouble {

	/** Reads the 8 bytes from offset as a double number of seconds. */
	public LogicalTimeInterval decode(byte[] buffer, int offset) {
		double value = ByteBuffer.wrap(buffer, offset, 8).getDouble();
		long seconds = (long) Math.floor(value);
		return new LogicalTimeIntervalDouble(seconds, (int) Math.round((value - seconds) * 1000000.0));
	}
}
