/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.InTimeAdvancingState (no registry serves that API).
 */
package hla.rti1516;

public class InTimeAdvancingState extends RTIexception {
	private static final long serialVersionUID = 1L;

	public InTimeAdvancingState(String msg) {
		super(msg);
	}
}
