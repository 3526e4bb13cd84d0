/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.NameNotFound (no registry serves that API).
 */
package hla.rti1516;

public class NameNotFound extends RTIexception {
	private static final long serialVersionUID = 1L;

	public NameNotFound(String msg) {
		super(msg);
	}
}
