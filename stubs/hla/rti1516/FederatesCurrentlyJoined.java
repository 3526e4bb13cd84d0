/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederatesCurrentlyJoined (no registry serves that API).
 */
package hla.rti1516;

public class FederatesCurrentlyJoined extends RTIexception {
	private static final long serialVersionUID = 1L;

	public FederatesCurrentlyJoined(String msg) {
		super(msg);
	}
}
