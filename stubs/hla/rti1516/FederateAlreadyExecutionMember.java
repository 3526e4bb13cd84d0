/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederateAlreadyExecutionMember (no registry serves that API).
 */
package hla.rti1516;

public class FederateAlreadyExecutionMember extends RTIexception {
	private static final long serialVersionUID = 1L;

	public FederateAlreadyExecutionMember(String msg) {
		super(msg);
	}
}
