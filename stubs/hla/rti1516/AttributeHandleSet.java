/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeHandleSet (no registry serves that API).
 */
package hla.rti1516;

import java.util.Set;

public interface AttributeHandleSet extends Set<AttributeHandle> {
}
