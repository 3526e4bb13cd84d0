/*
 * One discovered MOP.ConnectionPoint object; its iStatus array is filled by
 * MOPConnectionPoint.discoverObjects.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPConnectionPointInstance extends MOPInstance {

	public int[] iStatus;

	public MOPConnectionPointInstance(Ambassador_Interface ambassador,
			String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPConnectionPoint.getInstance();
	}
}
