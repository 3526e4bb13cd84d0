/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.MobileFederateServices (no registry serves that API).
 */
package hla.rti1516;

/** Passed as null by every caller; carries nothing here. */
public final class MobileFederateServices {
}
