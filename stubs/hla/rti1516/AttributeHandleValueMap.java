/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeHandleValueMap (no registry serves that API).
 */
package hla.rti1516;

import java.util.Map;

public interface AttributeHandleValueMap extends Map<AttributeHandle, byte[]> {
}
