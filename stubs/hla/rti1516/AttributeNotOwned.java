/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeNotOwned (no registry serves that API).
 */
package hla.rti1516;

public class AttributeNotOwned extends RTIexception {
	private static final long serialVersionUID = 1L;

	public AttributeNotOwned(String msg) {
		super(msg);
	}
}
