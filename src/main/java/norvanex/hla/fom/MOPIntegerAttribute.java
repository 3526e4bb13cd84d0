/*
 * Wraps one integer-array attribute of an HLA object; unlike the double wrapper, it asks the
 * ambassador for the array on every read.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * Wraps an HLA object attribute.
 */
public class MOPIntegerAttribute extends MOPAttributeInstanceImpl {

	public MOPIntegerAttribute(Ambassador_Interface ambassador, int objectHandle,
			int attributeHandle) {
		super(ambassador, objectHandle, attributeHandle);
	}

	public int[] getValues() {
		return ambassador.getIntegerAttribute(objectHandle, attributeHandle);
	}

	public void setValues(int[] values) {
		// Copies only values.length leading elements; a longer input than the fetched array
		// throws.
		System.arraycopy(values, 0, getValues(), 0, values.length);
		ambassador.attributeUpdated(objectHandle, attributeHandle);
	}
}
