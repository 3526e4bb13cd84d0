/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.AttributeHandleSetFactory (no registry serves that API).
 */
package hla.rti1516;

public interface AttributeHandleSetFactory {
	AttributeHandleSet create();
}
