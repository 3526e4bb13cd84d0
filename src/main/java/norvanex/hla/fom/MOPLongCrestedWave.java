/*
 * Holds the metadata for the MOP.LongCrestedWave object class as a lazily created singleton and
 * builds a MOPLongCrestedWaveInstance for each discovered object. publishAndSubscribe resolves the
 * class handle and four attribute handles and subscribes to them without publishing.
 * discoverObjects reads those handles to bind the four arrays of every object, so it must be
 * called afterwards.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPLongCrestedWave extends MOPClassMeta {


	/* Class Name: */
	private final static String CLASS_NAME = "MOP.LongCrestedWave";

	/* Attributes: */

	/** wave information: int array */
	private final static String I_INFO_ATTRIBUTE_NAME = "iInfo";
	private int ah_iInfo;

	/** wave information: double array */
	private final static String R_INFO_ATTRIBUTE_NAME = "rInfo";
	private int ah_rInfo;

	/** long crested wave information */
	private final static String FOUR_INFO_ATTRIBUTE_NAME = "fourInfo";
	private int ah_fourInfo;

	/** four component wave data */
	private final static String FOUR_COMP_ATTRIBUTE_NAME = "fourComp";
	private int ah_fourComp;

	/* MOPLongCrestedWave instance - provides singleton access */

	private static MOPLongCrestedWave instance;

	/**
	 * Lazily creates the one instance on the first call and returns it from then on.
	 */
	public static MOPLongCrestedWave getInstance() {
		if (instance == null)
			instance = new MOPLongCrestedWave();
		return instance;
	}

	private MOPLongCrestedWave() {
	}

	public void publishAndSubscribe(Ambassador_Interface ambassador)
			throws HLAException {
		// Every ah_ field stays 0 until assigned here, so discoverObjects must not run before
		// this.
		classHandle = ambassador.getClassHandle(CLASS_NAME);

		ah_iInfo = ambassador.getClassAttributeHandle(classHandle,
				I_INFO_ATTRIBUTE_NAME);
		ah_rInfo = ambassador.getClassAttributeHandle(classHandle,
				R_INFO_ATTRIBUTE_NAME);
		ah_fourInfo = ambassador.getClassAttributeHandle(classHandle,
				FOUR_INFO_ATTRIBUTE_NAME);
		ah_fourComp = ambassador.getClassAttributeHandle(classHandle,
				FOUR_COMP_ATTRIBUTE_NAME);

		// Handles and their type codes below are matched by index; neither array is stored in the
		// inherited fields, and only a subscription is made.
		int[] ahs_lcWave = new int[] { ah_iInfo, ah_rInfo, ah_fourInfo,
				ah_fourComp };

		/* Attribute types: */
		int[] aht_lcWave = new int[] { 1, 3, 2, 2 };

		/* Subscribe to all attributes: */
		ambassador.subscribeClassAttributes(classHandle, ahs_lcWave, aht_lcWave);
	}

	/**
	 * Gets all discovered lcWave objects.
	 * 
	 * @param ambassador
	 *            interface with created objects.
	 * @return All discovered lcWave objects.
	 * @throws HLAException
	 */
	public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador)
			throws HLAException {
		// An empty handle array gives an empty list.
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPInstance> objects = new ArrayList<MOPInstance>(
				objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			{
				int oh = objectHandles[i];
				MOPLongCrestedWaveInstance obj = new MOPLongCrestedWaveInstance(
						ambassador, ambassador.getObjectName(oh), oh);
				obj.oah_iInfo = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_iInfo, I_INFO_ATTRIBUTE_NAME, obj.oah_iInfo);
				obj.oah_rInfo = this.registerAttributeForUpdate(ambassador, oh,
						obj, ah_rInfo, R_INFO_ATTRIBUTE_NAME, obj.oah_rInfo);
				// fourInfo and fourComp both bind to float array fields of the instance, passing
				// the field's current value in and storing the returned one.
				obj.oah_fourInfo = this.registerAttributeForUpdate(ambassador,
						oh, obj, ah_fourInfo, FOUR_INFO_ATTRIBUTE_NAME,
						obj.oah_fourInfo);
				obj.oah_fourComp = this.registerAttributeForUpdate(ambassador,
						oh, obj, ah_fourComp, FOUR_COMP_ATTRIBUTE_NAME,
						obj.oah_fourComp);
				objects.add(obj);
			}
		}
		return objects;
	}
}
