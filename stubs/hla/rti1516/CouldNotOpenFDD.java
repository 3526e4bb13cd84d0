/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.CouldNotOpenFDD (no registry serves that API).
 */
package hla.rti1516;

public class CouldNotOpenFDD extends RTIexception {
	private static final long serialVersionUID = 1L;

	public CouldNotOpenFDD(String msg) {
		super(msg);
	}
}
