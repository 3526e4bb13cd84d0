package norvanex.hla.fom;

/**
 * A MOPDoubleAttribute is a double array attribute.
 */
public interface MOPDoubleAttribute extends MOPAttributeInstance {

	/**
	 * The returned array may be shared and refreshed or overwritten by later calls.
	 */
	double[] getValues();

	void setValues(double[] values);

}
