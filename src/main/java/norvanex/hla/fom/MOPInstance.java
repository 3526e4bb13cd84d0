package norvanex.hla.fom;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;

import norvanex.hla.Ambassador_Interface;

/**
 * Base for HLA object instances: holds the object's name and handle and a map from attribute name
 * to its value array.
 */
public abstract class MOPInstance {

	/** HLA Object name: */
	public String objectName;
 
	/** HLA Object handle: */
	public int objectHandle;
	
	/** maps an attribute name to an object array */
	private final HashMap<String,Object> attributeNameArrayMap = new HashMap<String,Object>();
	
	/* The Ambassador we send/receive messages */
	protected final Ambassador_Interface ambassador;

	public MOPInstance(Ambassador_Interface ambassador, String objectName,
			int objectHandle) {
		this.ambassador = ambassador;
		this.objectName = objectName;
		this.objectHandle = objectHandle;
	}

	/** 
	 * Returns the attribute size for the given attribute name. 
	 * @param attributeName of the attribute value (case-sensitive)
	 * @return size of the attribute value
	 * @throws IllegalStateException if addKeysAndValuesForAttribute(...) was not called before 
	 */
	public int getAttributeArrayLength(String attributeName) {
		// Throws until at least one attribute is registered; afterwards unknown names give -1.
		assertAttributeNamesAreRegistered();
		Object array = attributeNameArrayMap.get(attributeName);
		// A name registered with a null array also lands here and reports -1.
		if (array == null) return -1; // return -1 for non-registered attributes
		// Works for any primitive array type the overloads below accept.
		return Array.getLength(array);
	}

	/** 
	 * Returns all attribute names. 
	 * @return the keys from the attribute map
	 * @throws IllegalStateException if addKeysAndValuesForAttribute(...) was not called before 
	 */
	public Collection<String> getAttributeNames() {
		assertAttributeNamesAreRegistered();
		// Returns the map's live key view; later registrations show up in it, and add is not
		// supported.
		return attributeNameArrayMap.keySet();
	}

	/** throws an IllegalStateException if addKeysAndValuesForAttribute(...) was not called before */
	private void assertAttributeNamesAreRegistered() {
		// An empty map is the only sign that registration has not happened.
		if (attributeNameArrayMap.size() == 0)
			throw new IllegalStateException("Must call addKeysAndValuesForAttribute(...) before using this method. ");
	}
	
	/**
	 * Adds an attribute name and array value.
	 * @param attributeName name of the attribute 
	 * @param array object. Must be a array type.
	 */
	private void addKeysAndValuesForAttributeAsObjectArray(String attributeName, Object array) {
		// Registering the same name again replaces the earlier array.
		attributeNameArrayMap.put(attributeName, array);
	}
	
	/**
	 * The typed overloads limit entries to primitive arrays, so Array.getLength never sees a
	 * non-array.
	 */
	void addKeysAndValuesForAttribute(String attributeName, final int[] array) {
		addKeysAndValuesForAttributeAsObjectArray(attributeName,array);
	}
	
	void addKeysAndValuesForAttribute(String attributeName, final char[] array) {
		addKeysAndValuesForAttributeAsObjectArray(attributeName,array);
	}
	
	void addKeysAndValuesForAttribute(String attributeName, final double[] array) {
		addKeysAndValuesForAttributeAsObjectArray(attributeName,array);
	}

	void addKeysAndValuesForAttribute(String attributeName, final float[] array) {
		addKeysAndValuesForAttributeAsObjectArray(attributeName,array);
	}
	
	/**
	 * Children of the class <code>MOPInstance</code> need to associate
	 * MOPClassMeta for attribute values.
	 * 
	 * @return object of <code>MOPClassMeta</code>
	 */
	protected abstract MOPClassMeta getClassMeta();

	/**
	 * Gets a <code>MOPDoubleAttribute</code> object to given attribute name,
	 * giving direct access to the double attribute of the instance.
	 * 
	 * @param attributeName
	 *            attribute name
	 * @return object of <code>MOPDoubleAttribute</code>
	 * @throws IllegalArgumentException
	 *             if no attribute to the given name was found
	 */
	public MOPDoubleAttribute getDoubleAttribute(String attributeName) {

		int classHandle = getClassMeta().classHandle;
		int attributeHandle = ambassador.getClassAttributeHandle(classHandle,
				attributeName);
		// -1 from the ambassador means the class has no attribute of this name.
		if (attributeHandle == -1) {
			String msg = "No attribute called " + attributeName
					+ " is defined in " + getClassMeta().getClass().getSimpleName();
			throw new IllegalArgumentException(msg);
		}
		// A new wrapper per call, so each caller gets its own value cache.
		return new MOPDoubleAttributeImpl(ambassador, objectHandle,
				attributeHandle);
	}

	public MOPStringAttribute getStringAttribute(String attributeName) {

		int classHandle = getClassMeta().classHandle;
		int attributeHandle = ambassador.getClassAttributeHandle(classHandle,
				attributeName);
		return new MOPStringAttribute(ambassador, objectHandle, attributeHandle);
	}

	public MOPIntegerAttribute getIntegerAttribute(String attributeName) {

		int classHandle = getClassMeta().classHandle;
		int attributeHandle = ambassador.getClassAttributeHandle(classHandle,
				attributeName);
		return new MOPIntegerAttribute(ambassador, objectHandle, attributeHandle);
	}

	public void sendUpdates() {
		// Sends the pending updates for this whole object, not for a single attribute.
		ambassador.sendObjectUpdates(objectHandle);
	}
	
}
