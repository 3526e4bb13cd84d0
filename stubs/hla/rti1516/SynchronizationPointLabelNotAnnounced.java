/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.SynchronizationPointLabelNotAnnounced (no registry serves that API).
 */
package hla.rti1516;

public class SynchronizationPointLabelNotAnnounced extends RTIexception {
	private static final long serialVersionUID = 1L;

	public SynchronizationPointLabelNotAnnounced(String msg) {
		super(msg);
	}
}
