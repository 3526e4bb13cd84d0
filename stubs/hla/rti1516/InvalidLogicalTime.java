/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.InvalidLogicalTime (no registry serves that API).
 */
package hla.rti1516;

public class InvalidLogicalTime extends RTIexception {
	private static final long serialVersionUID = 1L;

	public InvalidLogicalTime(String msg) {
		super(msg);
	}
}
