/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ObjectInstanceNotKnown (no registry serves that API).
 */
package hla.rti1516;

public class ObjectInstanceNotKnown extends RTIexception {
	private static final long serialVersionUID = 1L;

	public ObjectInstanceNotKnown(String msg) {
		super(msg);
	}
}
