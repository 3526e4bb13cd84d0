/*
 * Holds the metadata for the MOP.ExternalForce object class as a lazily created singleton and
 * turns each discovered object of that class into a MOPExternalForceInstance. publishAndSubscribe
 * must run first: it resolves the class handle and the five attribute handles by name, keeps them
 * in this object and in the inherited attributeHandles and attributeTypes arrays, and both
 * subscribes to and publishes them. discoverObjects then uses those handles to bind every
 * attribute of each object found.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPExternalForce extends MOPClassMeta {

	/* Class Name: */
	private final static String CLASS_NAME = "MOP.ExternalForce";

	/* Attributes: */

	/** force information integer array */
	private final static String I_INFO_ATTRIBUTE_NAME = "iInfo";
	private int ah_iInfoFor;

	/** force information double array */
	private final static String D_INFO_ATTRIBUTE_NAME = "dInfo";
	private int ah_dInfoFor;

	/** force information char array */
	private final static String C_INFO_ATTRIBUTE_NAME = "cInfo";
	private int ah_cInfoFor;

	/** force */
	private final static String FORCE_ATTRIBUTE_NAME = "force";
	private int ah_force;

	/** attackPoint */
	private final static String ATTACK_POINT_ATTRIBUTE_NAME = "attackPoint";
	private int ah_attackPoint;

	/* MOPExternalForce instance - provides singleton access */
	private static MOPExternalForce instance;

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static MOPExternalForce getInstance() {
		if (instance == null)
			instance = new MOPExternalForce();
		return instance;
	}

	private MOPExternalForce() {
	}

	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		// Every ah_ field stays 0 until this method assigns it, so it must run before
		// discoverObjects or any getter.
		classHandle = ambassador.getClassHandle(CLASS_NAME);

		ah_iInfoFor = ambassador.getClassAttributeHandle(classHandle,
				I_INFO_ATTRIBUTE_NAME);
		ah_dInfoFor = ambassador.getClassAttributeHandle(classHandle,
				D_INFO_ATTRIBUTE_NAME);
		ah_cInfoFor = ambassador.getClassAttributeHandle(classHandle,
				C_INFO_ATTRIBUTE_NAME);
		ah_force = ambassador.getClassAttributeHandle(classHandle,
				FORCE_ATTRIBUTE_NAME);
		ah_attackPoint = ambassador.getClassAttributeHandle(classHandle,
				ATTACK_POINT_ATTRIBUTE_NAME);

		// The order here must match attributeTypes below, because each type code belongs to the
		// handle at the same index.
		attributeHandles = new int[] { ah_iInfoFor, ah_dInfoFor, ah_cInfoFor,
				ah_force, ah_attackPoint };

		/* Attribute types: */
		attributeTypes = new int[] { 1, 3, 4, 3, 3 };

		/* Publish and subscribe to all attributes: */
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	/**
	 * Gets all discovered externalForce objects.
	 * 
	 * @param ambassador
	 *            interface with created objects.
	 * @return All discovered externalForce objects.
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
				MOPExternalForceInstance obj = new MOPExternalForceInstance(
						ambassador, ambassador.getObjectName(oh), oh);
				// Each registration gets the handle, the attribute name and the field's current
				// value, and its result replaces that field.
				obj.iInfoFor = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_iInfoFor, I_INFO_ATTRIBUTE_NAME, obj.iInfoFor);
				obj.dInfoFor = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_dInfoFor, D_INFO_ATTRIBUTE_NAME, obj.dInfoFor);
				obj.cInfoFor = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_cInfoFor, C_INFO_ATTRIBUTE_NAME, obj.cInfoFor);
				obj.force = this.registerAttributeForUpdate(ambassador, oh, obj, ah_force,
						FORCE_ATTRIBUTE_NAME, obj.force);
				obj.attackPoint = this.registerAttributeForUpdate(ambassador, oh, obj, ah_attackPoint,
						ATTACK_POINT_ATTRIBUTE_NAME, obj.attackPoint);

				// Objects are added in the order the ambassador returned their handles.
				objects.add(obj);
			}
		}
		return objects;
	}

	/**
	 * @return ah_iInfoFor
	 */
	public int getAh_iInfoFor() {
		// Returns 0 if called before publishAndSubscribe.
		return ah_iInfoFor;
	}

	/**
	 * @return ah_dInfoFor
	 */
	public int getAh_dInfoFor() {
		return ah_dInfoFor;
	}

	/**
	 * @return ah_cInfoFor
	 */
	public int getAh_cInfoFor() {
		return ah_cInfoFor;
	}

	/**
	 * @return ah_force
	 */
	public int getAh_force() {
		return ah_force;
	}

	/**
	 * @return ah_attackPoint
	 */
	public int getAh_attackPoint() {
		return ah_attackPoint;
	}

}
