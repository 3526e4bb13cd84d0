/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.MessageRetractionHandle (no registry serves that API).
 */
package hla.rti1516;

public interface MessageRetractionHandle {
}
