/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.RTIexception (no registry serves that API).
 */
package hla.rti1516;

/** Base of the API's checked exceptions; the stand-in RTI client raises it naming the server's error. */
public class RTIexception extends Exception {
	private static final long serialVersionUID = 1L;

	public RTIexception(String msg) {
		super(msg);
	}
}
