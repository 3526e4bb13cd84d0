/*
 * Metadata singleton for "MOP.ControllableParam" with the attributes value and unit.
 * publishAndSubscribe resolves the class handle and both attribute handles, records type codes 3
 * and 4, and subscribes and publishes them. discoverObjects then wraps each existing object in a
 * MOPControllableParamInstance and registers both fields for update, using the class handle stored
 * by publishAndSubscribe.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPControllableParam extends MOPClassMeta {

	private static final String CLASS_NAME = "MOP.ControllableParam";

	public static final String VALUE_ATTRIBUTE_NAME = "value";
	public static final String UNIT_ATTRIBUTE_NAME = "unit";

	private int ah_value;
	/**
	 * Only ah_value has a public accessor; this handle is used only inside this class.
	 */
	private int ah_unit;

	private static MOPControllableParam instance;

	private MOPControllableParam() {
		// private -> singleton
	}

	public static MOPControllableParam getInstance() {
		if (instance == null)
			instance = new MOPControllableParam();
		return instance;
	}

	/**
	 * Returns attribute handle of attribute 'value'
	 */
	public int ah_value() {
		return ah_value;
	}

	@Override
	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		classHandle = ambassador.getClassHandle(CLASS_NAME);
		ah_value = ambassador.getClassAttributeHandle(classHandle,
				VALUE_ATTRIBUTE_NAME);
		ah_unit = ambassador.getClassAttributeHandle(classHandle,
				UNIT_ATTRIBUTE_NAME);
		attributeHandles = new int[] { ah_value, ah_unit };
		// Value uses code 3 and unit uses code 4, paired by index with the handles above.
		attributeTypes = new int[] { 3, 4 };
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	@Override
	public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		// classHandle must already be set by publishAndSubscribe.
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPInstance> objects = new ArrayList<MOPInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			int oh = objectHandles[i];
			MOPControllableParamInstance obj = new MOPControllableParamInstance(
					ambassador, ambassador.getObjectName(oh), oh);
			obj.value = registerAttributeForUpdate(ambassador, oh, obj, ah_value,
					VALUE_ATTRIBUTE_NAME, obj.value);
			// Unit is registered just like value, and its returned array is stored back into the
			// instance.
			obj.unit = registerAttributeForUpdate(ambassador, oh, obj, ah_unit,
					UNIT_ATTRIBUTE_NAME, obj.unit);
			objects.add(obj);
		}
		return objects;
	}
}
