/*
 * Binds the MOP.SlenderSystem3 object class to an HLA ambassador. publishAndSubscribe resolves the
 * class and its sixteen attribute handles by name, then subscribes to and publishes them with a
 * type code for each attribute. discoverObjects then wraps every existing object of the class in a
 * MOPSlenderSystem3Instance and registers each of its fields. The handles resolved in the first
 * call are kept in fields that the second call reads, so publishAndSubscribe must run before
 * discoverObjects. A single shared instance is used, reached through getInstance.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPSlenderSystem3 extends MOPClassMeta {

	/**
	 * The name passed to getClassHandle; the handle it resolves to is stored in the inherited
	 * classHandle field.
	 */
	private static final String CLASS_NAME = "MOP.SlenderSystem3";
	
	/**
	 * Attribute names looked up under the class handle; each pairs with one ah_ field below and
	 * with the MOPSlenderSystem3Instance field of the same name.
	 */
	private static final String SYSTEM_INFO_ATTRIBUTE_NAME = "systemInfo";
	private static final String NODE_COORDINATES_ATTRIBUTE_NAME = "nodeCoordinates";
	private static final String ELEMENT_ORIENTATION_ATTRIBUTE_NAME = "elementOrientation";
	private static final String ELEMENT_END_RESULTS_ATTRIBUTE_NAME = "elementEndResults";
	private static final String NODE_RESULTS_ATTRIBUTE_NAME = "nodeResults";
	private static final String ELEMENT_INFO_MAP_ATTRIBUTE_NAME = "elementInfoMap";
	private static final String SEGMENT_INFO_MAP_ATTRIBUTE_NAME = "segmentInfoMap";
	private static final String ELEMENT_LINE_MAP_ATTRIBUTE_NAME = "elementLineMap";
	private static final String ELEMENT_GEO_MAP_ATTRIBUTE_NAME = "elementGeoMap";
	private static final String ELEMENT_DIAMETER_ATTRIBUTE_NAME = "elementDiameter";
	private static final String ELEMENT_GEO_ATTRIBUTE_NAME = "elementGeo";
	private static final String RES_ID_ATTRIBUTE_NAME = "resID";
	private static final String RES_TYPE_ATTRIBUTE_NAME = "resType";
	private static final String SEGMENT_RESULT_INFO_ATTRIBUTE_NAME = "segmentResultInfo";
	private static final String SEGMENT_CAPACITY_ATTRIBUTE_NAME = "segmentCapacity";
	private static final String SEGMENT_DIAMETER_ATTRIBUTE_NAME = "segmentDiameter";
	
	/**
	 * Created on the first getInstance call and returned on every later call;
	 * MOPSlenderSystem3Instance.getClassMeta hands out this same object.
	 */
	private static MOPSlenderSystem3 instance;
	/**
	 * Attribute handles filled in by publishAndSubscribe; they stay 0 until that call runs, and
	 * discoverObjects reads them when registering each object's fields.
	 */
	private int ah_systemInfo;
	private int ah_nodeCoordinates;
	private int ah_elementOrientation;
	private int ah_elementEndResults;
	private int ah_nodeResults;
	private int ah_elementInfoMap;
	private int ah_segmentInfoMap;
	private int ah_elementLineMap;
	private int ah_elementGeoMap;
	private int ah_elementDiameter;
	private int ah_elementGeo;
	private int ah_resID;
	private int ah_resType;
	private int ah_segmentResultInfo;
	private int ah_segmentCapacity;
	private int ah_segmentDiameter;
	
	public static MOPSlenderSystem3 getInstance() {
		if (instance == null) instance = new MOPSlenderSystem3(); 
		return instance;
	}
	
	private MOPSlenderSystem3() {
		// just to force usage of getInstance 		
	}
	
	@Override
	public void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException {
		// The class handle is fetched first because every attribute lookup below is made against
		// it.
		classHandle = ambassador.getClassHandle(CLASS_NAME);
		ah_systemInfo = ambassador.getClassAttributeHandle(classHandle, SYSTEM_INFO_ATTRIBUTE_NAME);
		ah_nodeCoordinates = ambassador.getClassAttributeHandle(classHandle, NODE_COORDINATES_ATTRIBUTE_NAME);
		ah_elementOrientation = ambassador.getClassAttributeHandle(classHandle, ELEMENT_ORIENTATION_ATTRIBUTE_NAME);
		ah_elementEndResults = ambassador.getClassAttributeHandle(classHandle, ELEMENT_END_RESULTS_ATTRIBUTE_NAME);
		ah_nodeResults = ambassador.getClassAttributeHandle(classHandle, NODE_RESULTS_ATTRIBUTE_NAME);
		ah_elementInfoMap = ambassador.getClassAttributeHandle(classHandle, ELEMENT_INFO_MAP_ATTRIBUTE_NAME);
		ah_segmentInfoMap = ambassador.getClassAttributeHandle(classHandle, SEGMENT_INFO_MAP_ATTRIBUTE_NAME);
		ah_elementLineMap = ambassador.getClassAttributeHandle(classHandle, ELEMENT_LINE_MAP_ATTRIBUTE_NAME);
		ah_elementGeoMap = ambassador.getClassAttributeHandle(classHandle, ELEMENT_GEO_MAP_ATTRIBUTE_NAME);
		ah_elementDiameter = ambassador.getClassAttributeHandle(classHandle, ELEMENT_DIAMETER_ATTRIBUTE_NAME);
		ah_elementGeo = ambassador.getClassAttributeHandle(classHandle, ELEMENT_GEO_ATTRIBUTE_NAME);
		ah_resID = ambassador.getClassAttributeHandle(classHandle, RES_ID_ATTRIBUTE_NAME);
		ah_resType = ambassador.getClassAttributeHandle(classHandle, RES_TYPE_ATTRIBUTE_NAME);
		ah_segmentResultInfo = ambassador.getClassAttributeHandle(classHandle, SEGMENT_RESULT_INFO_ATTRIBUTE_NAME);
		ah_segmentCapacity = ambassador.getClassAttributeHandle(classHandle, SEGMENT_CAPACITY_ATTRIBUTE_NAME);
		ah_segmentDiameter = ambassador.getClassAttributeHandle(classHandle, SEGMENT_DIAMETER_ATTRIBUTE_NAME);
		// The order here must match attributeTypes: entry i of both arrays describes the same
		// attribute, so a new attribute must be added at the same position in each array.
		attributeHandles = new int[] {
				ah_systemInfo,
				ah_nodeCoordinates,
				ah_elementOrientation,
				ah_elementEndResults,
				ah_nodeResults,
				ah_elementInfoMap,
				ah_segmentInfoMap,
				ah_elementLineMap,
				ah_elementGeoMap,
				ah_elementDiameter,
				ah_elementGeo,
				ah_resID,
				ah_resType,
				ah_segmentResultInfo,
				ah_segmentCapacity,
				ah_segmentDiameter
			};
		// 1 = int, 3 = double, 4 = char
		attributeTypes = new int[] {
				1,
				3,
				3,
				3,
				3,
				1,
				1,
				1,
				1,
				3,
				3,
				4,
				1,
				1,
				3,
				3
			};
		// Example of the pairing: resID is at index 11 of attributeHandles and gets code 4 (char),
		// matching the char[] resID field, while segmentCapacity at index 14 gets 3, matching
		// double[]. Subscription is requested before publication, and both calls use the same two
		// arrays.
		ambassador.subscribeClassAttributes(classHandle, attributeHandles, attributeTypes);
		ambassador.publishClassAttributes(classHandle, attributeHandles, attributeTypes);
	}

	/**
	 * Builds one MOPSlenderSystem3Instance for each object handle the ambassador reports for
	 * classHandle, so it depends on publishAndSubscribe having set classHandle and the ah_ fields.
	 * If no objects exist, it returns an empty list.
	 */
	@Override
	public List<MOPSlenderSystem3Instance> discoverObjects(Ambassador_Interface ambassador) throws HLAException {
		int[] objectHandles = ambassador.getObjects(classHandle);
		List<MOPSlenderSystem3Instance> objects = new ArrayList<>(objectHandles.length);
		for (int i = 0; i < objectHandles.length; i++) {
			int oh = objectHandles[i];
			// Each wrapper is built with the ambassador, the object's name as reported for handle
			// oh, and the handle itself.
			MOPSlenderSystem3Instance obj = new MOPSlenderSystem3Instance(ambassador, ambassador.getObjectName(oh), oh);
			// Each field is passed to registerAttributeForUpdate with the same handle and name
			// used in publishAndSubscribe, together with its current value, which is still null on
			// a freshly built wrapper. Whatever the call returns becomes the field's value.
			obj.systemInfo = registerAttributeForUpdate(ambassador, oh, obj, ah_systemInfo, SYSTEM_INFO_ATTRIBUTE_NAME, obj.systemInfo);
			obj.nodeCoordinates = registerAttributeForUpdate(ambassador, oh, obj, ah_nodeCoordinates, NODE_COORDINATES_ATTRIBUTE_NAME, obj.nodeCoordinates);
			obj.elementOrientation = registerAttributeForUpdate(ambassador, oh, obj, ah_elementOrientation, ELEMENT_ORIENTATION_ATTRIBUTE_NAME, obj.elementOrientation);
			obj.elementEndResults = registerAttributeForUpdate(ambassador, oh, obj, ah_elementEndResults, ELEMENT_END_RESULTS_ATTRIBUTE_NAME, obj.elementEndResults);
			obj.nodeResults = registerAttributeForUpdate(ambassador, oh, obj, ah_nodeResults, NODE_RESULTS_ATTRIBUTE_NAME, obj.nodeResults);
			obj.elementInfoMap = registerAttributeForUpdate(ambassador, oh, obj, ah_elementInfoMap, ELEMENT_INFO_MAP_ATTRIBUTE_NAME, obj.elementInfoMap);
			obj.segmentInfoMap = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentInfoMap, SEGMENT_INFO_MAP_ATTRIBUTE_NAME, obj.segmentInfoMap);
			obj.elementLineMap = registerAttributeForUpdate(ambassador, oh, obj, ah_elementLineMap, ELEMENT_LINE_MAP_ATTRIBUTE_NAME, obj.elementLineMap);
			obj.elementGeoMap = registerAttributeForUpdate(ambassador, oh, obj, ah_elementGeoMap, ELEMENT_GEO_MAP_ATTRIBUTE_NAME, obj.elementGeoMap);
			obj.elementDiameter = registerAttributeForUpdate(ambassador, oh, obj, ah_elementDiameter, ELEMENT_DIAMETER_ATTRIBUTE_NAME, obj.elementDiameter);
			obj.elementGeo = registerAttributeForUpdate(ambassador, oh, obj, ah_elementGeo, ELEMENT_GEO_ATTRIBUTE_NAME, obj.elementGeo);
			obj.resID = registerAttributeForUpdate(ambassador, oh, obj, ah_resID, RES_ID_ATTRIBUTE_NAME, obj.resID);
			obj.resType = registerAttributeForUpdate(ambassador, oh, obj, ah_resType, RES_TYPE_ATTRIBUTE_NAME, obj.resType);
			obj.segmentResultInfo = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentResultInfo, SEGMENT_RESULT_INFO_ATTRIBUTE_NAME, obj.segmentResultInfo);
			obj.segmentCapacity = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentCapacity, SEGMENT_CAPACITY_ATTRIBUTE_NAME, obj.segmentCapacity);
			obj.segmentDiameter = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentDiameter, SEGMENT_DIAMETER_ATTRIBUTE_NAME, obj.segmentDiameter);
			objects.add(obj);
		}
		return objects;
	}

}
