/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.TimeConstrainedAlreadyEnabled (no registry serves that API).
 */
package hla.rti1516;

public class TimeConstrainedAlreadyEnabled extends RTIexception {
	private static final long serialVersionUID = 1L;

	public TimeConstrainedAlreadyEnabled(String msg) {
		super(msg);
	}
}
