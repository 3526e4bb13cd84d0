/*
 * Holds the metadata for the MOP.OneAxisControllable object class as a lazily created singleton,
 * resolving its four attribute handles and exposing them through accessor methods named after the
 * fields. publishAndSubscribe must run before discoverObjects or the accessors: it looks up the
 * class and attribute handles, stores them in the inherited attributeHandles and attributeTypes
 * arrays, and subscribes to and publishes all four. discoverObjects then wraps each object of the
 * class in a MOPOneAxisControllableInstance and binds its iInfo, dInfo, value and feedback arrays.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPOneAxisControllable extends MOPClassMeta {

	/* Class Name: */
	private final static String CLASS_NAME = "MOP.OneAxisControllable";

	/* Attributes: */

	/** integer information */
	private final static String I_INFO_ATTRIBUTE_NAME = "iInfo";
	private int ah_iInfo;

	/** double information */
	private final static String D_INFO_ATTRIBUTE_NAME = "dInfo";
	private int ah_dInfo;

	/** new value */
	private final static String VALUE_ATTRIBUTE_NAME = "value";
	private int ah_value;

	/** feedback */
	private final static String FEEDBACK_ATTRIBUTE_NAME = "feedback";
	private int ah_feedback;

	/* MOPOneAxisControllable instance - provides singleton access */

	private static MOPOneAxisControllable instance;

	/**
	 * Creates the single instance on first use and returns the same one after.
	 */
	public static MOPOneAxisControllable getInstance() {
		if (instance == null)
			instance = new MOPOneAxisControllable();
		return instance;
	}

	private MOPOneAxisControllable() {
	}

	/**
	 * Each accessor returns 0 until publishAndSubscribe has assigned the handle.
	 */
	public int ah_iInfo() {
		return ah_iInfo;
	}

	public int ah_dInfo() {
		return ah_dInfo;
	}

	public int ah_value() {
		return ah_value;
	}

	public int ah_feedback() {
		return ah_feedback;
	}

	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		classHandle = ambassador.getClassHandle(CLASS_NAME);

		ah_iInfo = ambassador.getClassAttributeHandle(classHandle,
				I_INFO_ATTRIBUTE_NAME);
		ah_dInfo = ambassador.getClassAttributeHandle(classHandle,
				D_INFO_ATTRIBUTE_NAME);
		ah_value = ambassador.getClassAttributeHandle(classHandle,
				VALUE_ATTRIBUTE_NAME);
		ah_feedback = ambassador.getClassAttributeHandle(classHandle,
				FEEDBACK_ATTRIBUTE_NAME);

		// Handle order must match the type codes below, index by index.
		attributeHandles = new int[] { ah_iInfo, ah_dInfo, ah_value,
				ah_feedback };

		/* Attribute types: */
		attributeTypes = new int[] { 1, 3, 3, 3 };

		/* Publish and subscribe to all attributes: */
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		// Publishing as well as subscribing lets this federate both send and receive updates of
		// these attributes.
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	/**
	 * Gets all discovered oneAxisControllable objects.
	 * 
	 * @param ambassador
	 *            interface with created objects.
	 * @return All discovered oneAxisControllable objects.
	 * @throws HLAException
	 */
	public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		// An empty handle array yields an empty list.
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPInstance> objects = new ArrayList<MOPInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			{
				int oh = objectHandles[i];
				MOPOneAxisControllableInstance obj = new MOPOneAxisControllableInstance(
						ambassador, ambassador.getObjectName(oh), oh);
				// Each call receives the handle, the attribute name and the field's current value;
				// its return value replaces the field.
				obj.iInfo = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_iInfo, I_INFO_ATTRIBUTE_NAME, obj.iInfo);
				obj.dInfo = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_dInfo, D_INFO_ATTRIBUTE_NAME, obj.dInfo);
				obj.value = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_value, VALUE_ATTRIBUTE_NAME, obj.value);
				obj.feedback = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_feedback, FEEDBACK_ATTRIBUTE_NAME, obj.feedback);
				// Instances keep the order in which the ambassador returned their handles.
				objects.add(obj);
			}
		}
		return objects;
	}

}
