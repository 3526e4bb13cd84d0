/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ObjectClassNotPublished (no registry serves that API).
 */
package hla.rti1516;

public class ObjectClassNotPublished extends RTIexception {
	private static final long serialVersionUID = 1L;

	public ObjectClassNotPublished(String msg) {
		super(msg);
	}
}
