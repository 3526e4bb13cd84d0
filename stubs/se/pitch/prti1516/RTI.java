/*
 * Stand-in for the pitch1516 RTI class se.pitch.prti1516.RTI (no registry serves it): hands out an
 * RTIambassador connected to the stand-in RTI server (standin.rti.RtiServer) at the given host and port.
 * Callbacks come on a thread of the ambassador's own, never inside the call that caused them.
 */
package se.pitch.prti1516;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;
import hla.rti1516.RTIambassador;
import hla.rti1516.RTIinternalError;
import standin.rti.RtiClient;

public final class RTI {

	private static final RtiClient.TimeCodec TIMES = new RtiClient.TimeCodec() {
		public LogicalTime time(double seconds) {
			long whole = (long) Math.floor(seconds);
			return new LogicalTimeDouble(whole, (int) Math.round((seconds - whole) * 1000000.0));
		}

		public double seconds(LogicalTime time) {
			return ((LogicalTimeDouble) time).getValue();
		}

		public double seconds(LogicalTimeInterval interval) {
			return ((LogicalTimeIntervalDouble) interval).getValue();
		}
	};

	private RTI() {
	}

	public static RTIambassador getRTIambassador(String host, int port) throws RTIinternalError {
		return new RtiClient(host, port, "pitch", false, TIMES);
	}
}
