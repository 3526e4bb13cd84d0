/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeAlreadyOwned (no registry serves that API).
 */
package hla.rti1516;

public class AttributeAlreadyOwned extends RTIexception {
	private static final long serialVersionUID = 1L;

	public AttributeAlreadyOwned(String msg) {
		super(msg);
	}
}
