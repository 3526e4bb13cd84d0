/*
 * Metadata singleton for "MOP.ConnectableLineEnd" with two attributes, connectedPoint and iStatus.
 * publishAndSubscribe resolves the class and attribute handles, records them with type code 1,
 * then subscribes and publishes both. discoverObjects reads the stored class handle, so it must
 * follow publishAndSubscribe, and wraps each object in a MOPConnectableLineEndInstance whose two
 * fields are registered for update.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPConnectableLineEnd extends MOPClassMeta {

	private static final String CLASS_NAME = "MOP.ConnectableLineEnd";

	private static final String CONNECTED_POINT_ATTRIBUTE_NAME = "connectedPoint";
	private static final String I_STATUS_ATTRIBUTE_NAME = "iStatus";
	private static MOPConnectableLineEnd instance;
	/**
	 * Holds 0 until publishAndSubscribe runs.
	 */
	private int ah_connectedPoint;
	private int ah_iStatus;

	private MOPConnectableLineEnd() {
		// private -> singleton
	}

	public static MOPConnectableLineEnd getInstance() {
		if (instance == null)
			instance = new MOPConnectableLineEnd();
		return instance;
	}

	/**
	 * Returns attribute handle of attribute 'connectedPoint'
	 */
	public int ah_connectedPoint() {
		return ah_connectedPoint;
	}

	/**
	 * Returns attribute handle of attribute 'iStatus'
	 */
	public int ah_iStatus() {
		return ah_iStatus;
	}

	@Override
	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		classHandle = ambassador.getClassHandle(CLASS_NAME);
		ah_connectedPoint = ambassador.getClassAttributeHandle(classHandle,
				CONNECTED_POINT_ATTRIBUTE_NAME);
		ah_iStatus = ambassador.getClassAttributeHandle(classHandle,
				I_STATUS_ATTRIBUTE_NAME);
		attributeHandles = new int[] { ah_connectedPoint, ah_iStatus };
		// Both attributes use type code 1; each entry pairs with the handle at the same index.
		attributeTypes = new int[] { 1, 1 };
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	@Override
	public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPInstance> objects = new ArrayList<MOPInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			int oh = objectHandles[i];
			MOPConnectableLineEndInstance obj = new MOPConnectableLineEndInstance(
					ambassador, ambassador.getObjectName(oh), oh);
			// The field's current value goes in and the returned array is stored back into the
			// instance.
			obj.connectedPoint = registerAttributeForUpdate(ambassador, oh, obj,
					ah_connectedPoint,
					CONNECTED_POINT_ATTRIBUTE_NAME, obj.connectedPoint);
			obj.iStatus = registerAttributeForUpdate(ambassador, oh, obj,
					ah_iStatus, I_STATUS_ATTRIBUTE_NAME, obj.iStatus);
			objects.add(obj);
		}
		return objects;
	}
}
