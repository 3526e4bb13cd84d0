/*
 * Subclasses describe one MOP object class. publishAndSubscribe fills classHandle and the
 * attribute handle and type arrays, and discoverObjects builds one instance per known object.
 * registerAttributeForUpdate is the helper that fetches an object's live attribute array from the
 * ambassador and records it on the instance under its name.
 */
package norvanex.hla.fom;

import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

/**
 * Base of the MOP object class descriptions: the class handle and the attribute handles and
 * types a subclass publishes and subscribes, and the registration of a discovered object's
 * attribute arrays with its instance.
 */
public abstract class MOPClassMeta {

	/** Set by publishAndSubscribe */
	protected int classHandle;
	/** attributeTypes holds the AttributeType code of attributeHandles[i] at index i */
	protected int[] attributeHandles;
	protected int[] attributeTypes;

	/**
	 * Stays 0 until publishAndSubscribe has run.
	 */
	public int classHandle() {
		return classHandle;
	}

	/**
	 * Looks up the class and attribute handles and publishes and/or subscribes the attributes.
	 */
	public abstract void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException;

	/**
	 * One instance per object of this class that the ambassador knows.
	 */
	public abstract List<? extends MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException;

	/**
	 * Fetches the object's live value array of the attribute, registers it with the instance under
	 * attributeName and returns it; the ambassador keeps it up to date. The array passed in (the
	 * instance's current field) is replaced by the returned one.
	 */
	protected int[] registerAttributeForUpdate(Ambassador_Interface ambassador, int objectHandle,
			MOPInstance instance, int attributeHandle, String attributeName, int[] array)
			throws HLAException {
		// A caller that assigns the result back, as field = registerAttributeForUpdate(...,
		// field), ends with the field and the registered entry being one array, so ambassador
		// updates show through both.
		int[] values = ambassador.getIntegerAttribute(objectHandle, attributeHandle);
		instance.addKeysAndValuesForAttribute(attributeName, values);
		return values;
	}

	/**
	 * The overloads differ only in element type: the static type of the last argument picks the
	 * overload, and with it the ambassador getter, so a double[] field is read with
	 * getDoubleAttribute.
	 */
	protected double[] registerAttributeForUpdate(Ambassador_Interface ambassador, int objectHandle,
			MOPInstance instance, int attributeHandle, String attributeName, double[] array)
			throws HLAException {
		double[] values = ambassador.getDoubleAttribute(objectHandle, attributeHandle);
		instance.addKeysAndValuesForAttribute(attributeName, values);
		return values;
	}

	protected char[] registerAttributeForUpdate(Ambassador_Interface ambassador, int objectHandle,
			MOPInstance instance, int attributeHandle, String attributeName, char[] array)
			throws HLAException {
		char[] values = ambassador.getCharacterAttribute(objectHandle, attributeHandle);
		instance.addKeysAndValuesForAttribute(attributeName, values);
		return values;
	}

	protected float[] registerAttributeForUpdate(Ambassador_Interface ambassador, int objectHandle,
			MOPInstance instance, int attributeHandle, String attributeName, float[] array)
			throws HLAException {
		float[] values = ambassador.getFloatAttribute(objectHandle, attributeHandle);
		instance.addKeysAndValuesForAttribute(attributeName, values);
		return values;
	}
}
