/*
 * One discovered MOP.Body object; MOPBody.discoverObjects fills its five public arrays, and it
 * reports the MOPBody singleton as its class metadata.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPBodyInstance extends MOPInstance {

	public double[] position;
	public double[] velocity;
	public double[] acceleration;
	public double[] estPosition;
	public double[] estVelocity;

	public MOPBodyInstance(Ambassador_Interface ambassador, String objectName,
			int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPBody.getInstance();
	}
}
