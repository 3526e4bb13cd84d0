/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.TimeRegulationAlreadyEnabled (no registry serves that API).
 */
package hla.rti1516;

public class TimeRegulationAlreadyEnabled extends RTIexception {
	private static final long serialVersionUID = 1L;

	public TimeRegulationAlreadyEnabled(String msg) {
		super(msg);
	}
}
