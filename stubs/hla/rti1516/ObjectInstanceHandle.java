/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ObjectInstanceHandle (no registry serves that API).
 */
package hla.rti1516;

/**
 * Declares no methods here, unlike the IEEE 1516 handle, which declares encodedLength and encode.
 */
public interface ObjectInstanceHandle {
}
