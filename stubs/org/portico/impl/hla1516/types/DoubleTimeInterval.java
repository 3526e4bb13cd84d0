/*
 * Stand-in for the portico RTI class org.portico.impl.hla1516.types.DoubleTimeInterval (no registry serves
 * it): a logical time interval held as one double.
 */
package org.portico.impl.hla1516.types;

import hla.rti1516.LogicalTimeInterval;

public class DoubleTimeInterval implements LogicalTimeInterval {

	private final double time;

	public DoubleTimeInterval(double time) {
		this.time = time;
	}

	public double getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "DoubleTimeInterval<" + time + ">";
	}
}
