/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ObjectInstanceNameInUse (no registry serves that API).
 */
package hla.rti1516;

public class ObjectInstanceNameInUse extends RTIexception {
	private static final long serialVersionUID = 1L;

	public ObjectInstanceNameInUse(String msg) {
		super(msg);
	}
}
