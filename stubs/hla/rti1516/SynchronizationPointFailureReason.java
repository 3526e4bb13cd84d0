/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.SynchronizationPointFailureReason (no registry serves that API).
 */
package hla.rti1516;

public enum SynchronizationPointFailureReason {
	/**
	 * Only this reason exists here; the IEEE 1516 set also has
	 * SYNCHRONIZATION_SET_MEMBER_NOT_JOINED.
	 */
	SYNCHRONIZATION_POINT_LABEL_NOT_UNIQUE
}
