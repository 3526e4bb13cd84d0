/*
 * One discovered MOP.ControllableConnection object; its int, char and double arrays are filled by
 * MOPControllableConnection.discoverObjects.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPControllableConnectionInstance extends MOPInstance {

	public int[] iInfo;
	public char[] cBody;
	public double[] position;
	public double[] velocity;

	public MOPControllableConnectionInstance(Ambassador_Interface ambassador,
			String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPControllableConnection.getInstance();
	}
}
