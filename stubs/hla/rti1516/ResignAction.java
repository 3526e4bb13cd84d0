/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.ResignAction (no registry serves that API).
 */
package hla.rti1516;

public enum ResignAction {
	/**
	 * Only this action exists here; the IEEE 1516 set also has others, such as NO_ACTION and
	 * DELETE_OBJECTS.
	 */
	DELETE_OBJECTS_THEN_DIVEST
}
