/*
 * Stand-in for the portico RTI class org.portico.impl.hla1516.types.DoubleTime (no registry serves it):
 * a logical time held as one double.
 */
package org.portico.impl.hla1516.types;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;

public class DoubleTime implements LogicalTime {

	private final double time;

	public DoubleTime(double time) {
		this.time = time;
	}

	public double getTime() {
		return time;
	}

	public LogicalTime add(LogicalTimeInterval interval) {
		return new DoubleTime(time + ((DoubleTimeInterval) interval).getTime());
	}

	@Override
	public String toString() {
		return "DoubleTime<" + time + ">";
	}
}
