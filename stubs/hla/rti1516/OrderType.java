/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.OrderType (no registry serves that API).
 */
package hla.rti1516;

public enum OrderType {
	RECEIVE, TIMESTAMP
}
