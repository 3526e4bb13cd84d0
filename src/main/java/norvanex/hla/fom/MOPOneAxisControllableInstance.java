/*
 * Represents one discovered one-axis-controllable object, exposing its four attribute arrays as
 * public fields that MOPOneAxisControllable.discoverObjects fills.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPOneAxisControllableInstance extends MOPInstance {

	/* Attributes: */

	public int iInfo[];

	public double dInfo[];

	public double value[];

	public double feedback[];

	public MOPOneAxisControllableInstance(Ambassador_Interface ambassador, String objectName,
			int objectHandle) {
		super(ambassador,objectName, objectHandle);
	}

	/**
	 * Links back to the class metadata singleton.
	 */
	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPOneAxisControllable.getInstance();
	}
}
