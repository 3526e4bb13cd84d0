/*
 * One discovered MOP.ConnectableLineEnd object whose two int arrays are filled by
 * MOPConnectableLineEnd.discoverObjects.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPConnectableLineEndInstance extends MOPInstance {

	public int[] connectedPoint;
	public int[] iStatus;

	public MOPConnectableLineEndInstance(Ambassador_Interface ambassador,
			String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPConnectableLineEnd.getInstance();
	}
}
