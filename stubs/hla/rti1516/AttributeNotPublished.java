/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeNotPublished (no registry serves that API).
 */
package hla.rti1516;

public class AttributeNotPublished extends RTIexception {
	private static final long serialVersionUID = 1L;

	public AttributeNotPublished(String msg) {
		super(msg);
	}
}
