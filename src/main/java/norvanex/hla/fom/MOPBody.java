/*
 * Metadata singleton for the "MOP.Body" class. publishAndSubscribe resolves the class handle and
 * five attribute handles by name, stores them with their type codes in inherited fields, and
 * subscribes and publishes all five. discoverObjects then uses the stored class handle to wrap
 * each existing object in a MOPBodyInstance and register its five attributes for update.
 * publishAndSubscribe must therefore run first; before that, classHandle and the ah_ accessors
 * hold their default values.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPBody extends MOPClassMeta {

	private static final String CLASS_NAME = "MOP.Body";
	public static final String ATTRIBUTE_POSITION = "position";
	public static final String ATTRIBUTE_VELOCITY = "velocity";
	public static final String ATTRIBUTE_ACCELERATION = "acceleration";
	public static final String ATTRIBUTE_EST_POSITION = "est_position";
	public static final String ATTRIBUTE_EST_VELOCITY = "est_velocity";

	/**
	 * These handles stay 0 until publishAndSubscribe assigns them.
	 */
	private int ah_position;
	private int ah_velocity;
	private int ah_acceleration;
	private int ah_estPosition;
	private int ah_estVelocity;

	private static MOPBody instance;

	private MOPBody() {
		// private -> singleton
	}

	/**
	 * Created lazily on first call; later calls return the same object, so handles resolved once
	 * are seen by every MOPBodyInstance through getClassMeta.
	 */
	public static MOPBody getInstance() {
		if (instance == null)
			instance = new MOPBody();
		return instance;
	}

	/**
	 * Returns attribute handle of attribute 'position'
	 */
	public int ah_position() {
		return ah_position;
	}

	/**
	 * Returns attribute handle of attribute 'velocity'
	 */
	public int ah_velocity() {
		return ah_velocity;
	}

	/**
	 * Returns attribute handle of attribute 'acceleration'
	 */
	public int ah_acceleration() {
		return ah_acceleration;
	}

	/**
	 * Returns attribute handle of attribute 'est_position'
	 */
	public int ah_estPosition() {
		return ah_estPosition;
	}

	/**
	 * Returns attribute handle of attribute 'est_velocity'
	 */
	public int ah_estVelocity() {
		return ah_estVelocity;
	}

	@Override
	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		classHandle = ambassador.getClassHandle(CLASS_NAME);
		ah_position = ambassador.getClassAttributeHandle(classHandle,
				ATTRIBUTE_POSITION);
		ah_velocity = ambassador.getClassAttributeHandle(classHandle,
				ATTRIBUTE_VELOCITY);
		ah_acceleration = ambassador.getClassAttributeHandle(classHandle,
				ATTRIBUTE_ACCELERATION);
		ah_estPosition = ambassador.getClassAttributeHandle(classHandle,
				ATTRIBUTE_EST_POSITION);
		ah_estVelocity = ambassador.getClassAttributeHandle(classHandle,
				ATTRIBUTE_EST_VELOCITY);
		// The handle and type arrays are parallel: entry i of attributeTypes belongs to entry i of
		// attributeHandles, so both must be edited together. All five attributes use type code 3.
		attributeHandles = new int[] { ah_position, ah_velocity,
				ah_acceleration, ah_estPosition, ah_estVelocity };
		attributeTypes = new int[] { 3, 3, 3, 3, 3 };
		// The same handle and type arrays are passed to both subscribe and publish.
		ambassador.subscribeClassAttributes(classHandle, attributeHandles,
				attributeTypes);
		ambassador.publishClassAttributes(classHandle, attributeHandles,
				attributeTypes);
	}

	@Override
	public List<MOPBodyInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		// Relies on classHandle having been set by publishAndSubscribe.
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPBodyInstance> objects = new ArrayList<MOPBodyInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			int oh = objectHandles[i];
			MOPBodyInstance obj = new MOPBodyInstance(ambassador,
					ambassador.getObjectName(oh), oh);
			// Each call gets the field's current value and its result is written back, so the
			// field holds whatever array registerAttributeForUpdate returns.
			obj.position = registerAttributeForUpdate(ambassador, oh, obj, ah_position,
					ATTRIBUTE_POSITION, obj.position);
			obj.velocity = registerAttributeForUpdate(ambassador, oh, obj, ah_velocity,
					ATTRIBUTE_VELOCITY, obj.velocity);
			obj.acceleration = registerAttributeForUpdate(ambassador, oh, obj,
					ah_acceleration, ATTRIBUTE_ACCELERATION, obj.acceleration);
			obj.estPosition = registerAttributeForUpdate(ambassador, oh, obj,
					ah_estPosition, ATTRIBUTE_EST_POSITION, obj.estPosition);
			obj.estVelocity = registerAttributeForUpdate(ambassador, oh, obj,
					ah_estVelocity, ATTRIBUTE_EST_VELOCITY, obj.estVelocity);
			objects.add(obj);
		}
		return objects;
	}
}
