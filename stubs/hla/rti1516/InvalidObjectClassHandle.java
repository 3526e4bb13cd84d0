/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.InvalidObjectClassHandle (no registry serves that API).
 */
package hla.rti1516;

public class InvalidObjectClassHandle extends RTIexception {
	private static final long serialVersionUID = 1L;

	public InvalidObjectClassHandle(String msg) {
		super(msg);
	}
}
