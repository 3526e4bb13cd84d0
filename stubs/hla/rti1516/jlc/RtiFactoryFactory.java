/*
 * Stand-in for the IEEE 1516 HLA Java API class hla.rti1516.jlc.RtiFactoryFactory (no registry serves that
 * API), bound to the portico stand-in: its ambassadors talk to the stand-in RTI server
 * (standin.rti.RtiServer) at the host and port of the system properties rti.host / rti.port, else of the
 * environment variables RTI_HOST / RTI_PORT, else 127.0.0.1:8989. Time objects are portico DoubleTime /
 * DoubleTimeInterval; callbacks come only inside evokeCallback / evokeMultipleCallbacks.
 */
package hla.rti1516.jlc;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;
import hla.rti1516.RTIinternalError;
import org.portico.impl.hla1516.types.DoubleTime;
import org.portico.impl.hla1516.types.DoubleTimeInterval;
import standin.rti.RtiClient;

public final class RtiFactoryFactory {

	private static final RtiClient.TimeCodec TIMES = new RtiClient.TimeCodec() {
		public LogicalTime time(double seconds) {
			return new DoubleTime(seconds);
		}

		public double seconds(LogicalTime time) {
			return ((DoubleTime) time).getTime();
		}

		public double seconds(LogicalTimeInterval interval) {
			return ((DoubleTimeInterval) interval).getTime();
		}
	};

	private RtiFactoryFactory() {
	}

	public static RtiFactory getRtiFactory() {
		return () -> new RtiClient(setting("rti.host", "RTI_HOST", "127.0.0.1"),
				Integer.parseInt(setting("rti.port", "RTI_PORT", "8989")), "portico", true, TIMES);
	}

	private static String setting(String property, String variable, String fallback) {
		String value = System.getProperty(property);
		if (value == null) value = System.getenv(variable);
		return value == null || value.isEmpty() ? fallback : value;
	}
}
