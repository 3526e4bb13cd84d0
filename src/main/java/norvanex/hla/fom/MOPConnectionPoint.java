/*
 * Metadata singleton for "MOP.ConnectionPoint" with the single iStatus attribute.
 * publishAndSubscribe resolves the class and attribute handle and subscribes with type code 1.
 * discoverObjects uses the stored class handle, so it must run after publishAndSubscribe, and
 * wraps each object in a MOPConnectionPointInstance with iStatus registered for update.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPConnectionPoint extends MOPClassMeta {

	private static final String CLASS_NAME = "MOP.ConnectionPoint";

	private static final String I_STATUS_ATTRIBUTE_NAME = "iStatus";
	private static MOPConnectionPoint instance;
	/**
	 * Stays 0 until publishAndSubscribe assigns it.
	 */
	private int ah_iStatus;

	private MOPConnectionPoint() {
		// private -> singleton
	}

	public static MOPConnectionPoint getInstance() {
		if (instance == null)
			instance = new MOPConnectionPoint();
		return instance;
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
		ah_iStatus = ambassador.getClassAttributeHandle(classHandle,
				I_STATUS_ATTRIBUTE_NAME);
		// One-element arrays: the handle and its type code at index 0.
		attributeHandles = new int[] { ah_iStatus };
		attributeTypes = new int[] { 1 };
		// Subscribe only: nothing is published for this class.
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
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
			MOPConnectionPointInstance obj = new MOPConnectionPointInstance(
					ambassador, ambassador.getObjectName(oh), oh);
			// The returned array replaces the instance's iStatus field.
			obj.iStatus = registerAttributeForUpdate(ambassador, oh, obj, ah_iStatus,
					I_STATUS_ATTRIBUTE_NAME, obj.iStatus);
			objects.add(obj);
		}
		return objects;
	}
}
