/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederationExecutionDoesNotExist (no registry serves that API).
 */
package hla.rti1516;

public class FederationExecutionDoesNotExist extends RTIexception {
	private static final long serialVersionUID = 1L;

	public FederationExecutionDoesNotExist(String msg) {
		super(msg);
	}
}
