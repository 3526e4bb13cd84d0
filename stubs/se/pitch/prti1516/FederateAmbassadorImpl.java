/*
 * Stand-in for the pitch1516 RTI class se.pitch.prti1516.FederateAmbassadorImpl (no registry serves it):
 * a federate ambassador whose callbacks do nothing, for subclasses to override.
 */
package se.pitch.prti1516;

import hla.rti1516.jlc.NullFederateAmbassador;

public class FederateAmbassadorImpl extends NullFederateAmbassador {
}
