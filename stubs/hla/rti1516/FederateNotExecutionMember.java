/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederateNotExecutionMember (no registry serves that API).
 */
package hla.rti1516;

public class FederateNotExecutionMember extends RTIexception {
	private static final long serialVersionUID = 1L;

	public FederateNotExecutionMember(String msg) {
		super(msg);
	}
}
