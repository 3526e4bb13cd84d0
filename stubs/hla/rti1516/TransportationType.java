/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.TransportationType (no registry serves that API).
 */
package hla.rti1516;

public enum TransportationType {
	/**
	 * Only reliable transport exists here; the IEEE 1516 set also has HLA_BEST_EFFORT.
	 */
	HLA_RELIABLE
}
