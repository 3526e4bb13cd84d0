/*
 * Gives read and write access to one double-array attribute of one HLA object, fetching the array
 * from the ambassador once and reporting every write back to it.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * Wraps an HLA object attribute.
 */
class MOPDoubleAttributeImpl extends MOPAttributeInstanceImpl implements
		MOPDoubleAttribute {

	/* values cached by the first getValues() call */
	private double[] values;

	public MOPDoubleAttributeImpl(Ambassador_Interface ambassador,
			int objectHandle, int attributeHandle) {
		super(ambassador, objectHandle, attributeHandle);
	}

	public double[] getValues() {
		if (values == null)
			values = ambassador.getDoubleAttribute(objectHandle, attributeHandle);
		return values;
	}

	public void setValues(double[] values) {
		// Copies the input over the leading elements of the cached array; an input longer than
		// that array throws.
		System.arraycopy(values, 0, getValues(), 0, values.length);
		ambassador.attributeUpdated(objectHandle, attributeHandle);
	}

}
