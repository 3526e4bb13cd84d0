/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.RTIinternalError (no registry serves that API).
 */
package hla.rti1516;

public class RTIinternalError extends RTIexception {
	private static final long serialVersionUID = 1L;

	public RTIinternalError(String msg) {
		super(msg);
	}
}
