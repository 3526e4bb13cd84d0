/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.jlc.RtiFactory (no registry serves that API).
 */
package hla.rti1516.jlc;

import hla.rti1516.RTIambassador;
import hla.rti1516.RTIinternalError;

public interface RtiFactory {
	RTIambassador getRtiAmbassador() throws RTIinternalError;
}
