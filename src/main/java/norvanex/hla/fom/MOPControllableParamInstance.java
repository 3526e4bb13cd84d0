/*
 * Represents one discovered HLA object whose class metadata is the MOPControllableParam singleton,
 * exposing its value and unit arrays as public fields.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPControllableParamInstance extends MOPInstance {

	/* Attributes: */

	public double value[];

	public char unit[];

	public MOPControllableParamInstance(Ambassador_Interface ambassador,
			String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPControllableParam.getInstance();
	}
}
