/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ErrorReadingFDD (no registry serves that API).
 */
package hla.rti1516;

public class ErrorReadingFDD extends RTIexception {
	private static final long serialVersionUID = 1L;

	public ErrorReadingFDD(String msg) {
		super(msg);
	}
}
