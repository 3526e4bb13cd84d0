/*
 * Metadata singleton for "MOP.ControllableConnection" with four attributes: iInfo, cBody, position
 * and velocity. publishAndSubscribe resolves the class handle and the four attribute handles,
 * stores them with per-attribute type codes, and subscribes and publishes them. discoverObjects
 * relies on that stored class handle, so it must run afterwards; it wraps each object in a
 * MOPControllableConnectionInstance and registers all four fields for update.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPControllableConnection extends MOPClassMeta {

	private static final String CLASS_NAME = "MOP.ControllableConnection";

	private static final String I_INFO_ATTRIBUTE_NAME = "iInfo";
	private static final String C_BODY_ATTRIBUTE_NAME = "cBody";
	private static final String POSITION_ATTRIBUTE_NAME = "position";
	private static final String VELOCITY_ATTRIBUTE_NAME = "velocity";
	private static MOPControllableConnection instance;
	/**
	 * These four handles, and the getters returning them, stay 0 until publishAndSubscribe runs.
	 */
	private int ah_iInfo;
	private int ah_cBody;
	private int ah_position;
	private int ah_velocity;

	private MOPControllableConnection() {
		// private -> singleton
	}

	public static MOPControllableConnection getInstance() {
		if (instance == null)
			instance = new MOPControllableConnection();
		return instance;
	}

	@Override
	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		classHandle = ambassador.getClassHandle(CLASS_NAME);
		ah_iInfo = ambassador.getClassAttributeHandle(classHandle,
				I_INFO_ATTRIBUTE_NAME);
		ah_cBody = ambassador.getClassAttributeHandle(classHandle,
				C_BODY_ATTRIBUTE_NAME);
		ah_position = ambassador.getClassAttributeHandle(classHandle,
				POSITION_ATTRIBUTE_NAME);
		ah_velocity = ambassador.getClassAttributeHandle(classHandle,
				VELOCITY_ATTRIBUTE_NAME);
		attributeHandles = new int[] { ah_iInfo, ah_cBody, ah_position,
				ah_velocity };
		// Unlike the other classes, the codes differ per attribute. In every class whose instance
		// fields are shown, code 1 goes with int[] fields, 3 with double[] and 4 with char[],
		// matching the field types of MOPControllableConnectionInstance.
		attributeTypes = new int[] { 1, 4, 3, 3 };
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		// Publishes exactly the arrays that were subscribed.
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	public int getAh_iInfo() {
		return ah_iInfo;
	}

	public int getAh_cBody() {
		return ah_cBody;
	}

	public int getAh_position() {
		return ah_position;
	}

	public int getAh_velocity() {
		return ah_velocity;
	}

	@Override
	public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPInstance> objects = new ArrayList<MOPInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			int oh = objectHandles[i];
			MOPControllableConnectionInstance obj = new MOPControllableConnectionInstance(
					ambassador, ambassador.getObjectName(oh), oh);
			// Each registered result is written back into the matching instance field.
			obj.iInfo = registerAttributeForUpdate(ambassador, oh, obj, ah_iInfo,
					I_INFO_ATTRIBUTE_NAME, obj.iInfo);
			obj.cBody = registerAttributeForUpdate(ambassador, oh, obj, ah_cBody,
					C_BODY_ATTRIBUTE_NAME, obj.cBody);
			obj.position = registerAttributeForUpdate(ambassador, oh, obj,
					ah_position, POSITION_ATTRIBUTE_NAME, obj.position);
			obj.velocity = registerAttributeForUpdate(ambassador, oh, obj,
					ah_velocity, VELOCITY_ATTRIBUTE_NAME, obj.velocity);
			objects.add(obj);
		}
		return objects;
	}
}
