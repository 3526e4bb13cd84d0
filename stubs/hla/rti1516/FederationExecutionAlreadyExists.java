/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederationExecutionAlreadyExists (no registry serves that API).
 */
package hla.rti1516;

public class FederationExecutionAlreadyExists extends RTIexception {
	private static final long serialVersionUID = 1L;

	public FederationExecutionAlreadyExists(String msg) {
		super(msg);
	}
}
