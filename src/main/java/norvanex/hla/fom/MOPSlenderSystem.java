/*
 * Binds the MOP.SlenderSystem object class to the federation through the ambassador.
 * publishAndSubscribe resolves the class handle and eight attribute handles by name, then
 * subscribes to and publishes them. discoverObjects wraps each object the ambassador knows for the
 * class in a MOPSlenderSystemInstance and registers its attribute fields for updates. The single
 * shared instance holds the handles, so publishAndSubscribe must run before discoverObjects;
 * otherwise discoverObjects works with handles that were never assigned.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

public class MOPSlenderSystem extends MOPClassMeta
{

    /** Class name of the HLA object class this code operates on. **/
    private static final String CLASS_NAME = "MOP.SlenderSystem";

    
    /*** HLA object attribute names and handles for this object class. ***/
    
    private static final String SYSTEM_INFO_ATTRIBUTE_NAME      = "systemInfo";
    private static final String SEGMENT_DIAMETER_ATTRIBUTE_NAME = "segmentDiameter";
    private static final String SEGMENT_CAPACITY_ATTRIBUTE_NAME = "segmentCapacity";
    private static final String NODE_ELEMENT_MAP_ATTRIBUTE_NAME = "nodeElementMap";
    private static final String ELEMENT_SEGMENT_MAP_ATTRIBUTE_NAME = "elementSegmentMap";
    private static final String ELEMENT_LINE_MAP_ATTRIBUTE_NAME = "elementLineMap";
    private static final String NODE_COORDINATES_ATTRIBUTE_NAME = "nodeCoordinates";
    private static final String ELEMENT_RESULTS_ATTRIBUTE_NAME  = "elementResults";
    
    /** Singleton instance of this class. **/
    private static MOPSlenderSystem instance;

    /**
     * Attribute handles.
     **/
    private int ah_systemInfo, ah_segmentDiameter, ah_segmentCapacity, ah_nodeElementMap, ah_elementSegmentMap,
                    ah_elementLineMap, ah_nodeCoordinates, ah_elementResults;

    /**
     * Private, so getInstance is the only way to obtain the object that holds the resolved
     * handles.
     */
    private MOPSlenderSystem()
    {
        // No instantiation.
    }

    public static MOPSlenderSystem getInstance()
    {
        // Created lazily on the first call and reused afterwards, so handles resolved once by
        // publishAndSubscribe are seen by every later caller.
        if (instance == null)
        {
            instance = new MOPSlenderSystem();
        }
        return instance;
    }

    @Override
    public void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException
    {
        // Get class handle and attribute handles.
        classHandle = ambassador.getClassHandle(CLASS_NAME);
        
        // Each lookup passes the class handle resolved just above, so the class must be resolved
        // first. If any call throws HLAException, the method stops there and the remaining handles
        // keep their previous values.
        ah_systemInfo          = ambassador.getClassAttributeHandle(classHandle, SYSTEM_INFO_ATTRIBUTE_NAME);
        ah_segmentDiameter     = ambassador.getClassAttributeHandle(classHandle, SEGMENT_DIAMETER_ATTRIBUTE_NAME);
        ah_segmentCapacity     = ambassador.getClassAttributeHandle(classHandle, SEGMENT_CAPACITY_ATTRIBUTE_NAME);
        ah_nodeElementMap      = ambassador.getClassAttributeHandle(classHandle, NODE_ELEMENT_MAP_ATTRIBUTE_NAME);
        ah_elementSegmentMap   = ambassador.getClassAttributeHandle(classHandle, ELEMENT_SEGMENT_MAP_ATTRIBUTE_NAME);
        ah_elementLineMap      = ambassador.getClassAttributeHandle(classHandle, ELEMENT_LINE_MAP_ATTRIBUTE_NAME);
        ah_nodeCoordinates     = ambassador.getClassAttributeHandle(classHandle, NODE_COORDINATES_ATTRIBUTE_NAME);
        ah_elementResults      = ambassador.getClassAttributeHandle(classHandle, ELEMENT_RESULTS_ATTRIBUTE_NAME);
        
        // Register our attributes with the appropriate handles and types.
        attributeHandles = new int[] { ah_systemInfo, ah_segmentDiameter, ah_segmentCapacity, ah_nodeElementMap,
                        ah_elementSegmentMap, ah_elementLineMap, ah_nodeCoordinates, ah_elementResults };
        
        // Each type code sits at the same index as its handle in attributeHandles. systemInfo,
        // nodeElementMap, elementSegmentMap and elementLineMap get 1; segmentDiameter,
        // segmentCapacity, nodeCoordinates and elementResults get 3. Adding an attribute means
        // extending both arrays in the same order.
        attributeTypes = new int[] { 1, 3,
                                         3, 1,
                                         1, 1,
                                         3, 3 };

        // Both calls receive the same handle and type arrays, so the subscribed and published
        // attribute sets are identical.
        ambassador.subscribeClassAttributes(classHandle, attributeHandles, attributeTypes);
        ambassador.publishClassAttributes(classHandle, attributeHandles, attributeTypes);
    }

    /**
     * Takes care of discovering objects belonging to the MOP.SlenderSystem object class.
     * 
     * @param ambassador
     * @throws HLAException
     */
    @Override
    public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador) throws HLAException
    {
        // Asks for the objects currently known for the class. An empty array yields an empty list,
        // and the list is presized to the number of handles returned.
        int[] objectHandles = ambassador.getObjects(classHandle);
        List<MOPInstance> objects = new ArrayList<MOPInstance>(objectHandles.length);
        // Register update for each attribute for all objects.
        for (int i = 0; i < objectHandles.length; i++)
        {
            int oh = objectHandles[i];
            // The name the ambassador reports for handle oh becomes the instance's object name.
            MOPSlenderSystemInstance obj = new MOPSlenderSystemInstance(ambassador, ambassador.getObjectName(oh), oh);

            // Each field is passed in with its current value and replaced by what
            // registerAttributeForUpdate returns. The registration is keyed by object handle oh
            // and the attribute handle resolved in publishAndSubscribe.
            obj.systemInfo = registerAttributeForUpdate(ambassador, oh, obj, ah_systemInfo, SYSTEM_INFO_ATTRIBUTE_NAME, obj.systemInfo);
            obj.segmentDiameter = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentDiameter, SEGMENT_DIAMETER_ATTRIBUTE_NAME, obj.segmentDiameter);
            obj.segmentCapacity = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentCapacity, SEGMENT_CAPACITY_ATTRIBUTE_NAME, obj.segmentCapacity);
            obj.nodeElementMap = registerAttributeForUpdate(ambassador, oh, obj, ah_nodeElementMap, NODE_ELEMENT_MAP_ATTRIBUTE_NAME, obj.nodeElementMap);
            obj.elementSegmentMap = registerAttributeForUpdate(ambassador, oh, obj, ah_elementSegmentMap, ELEMENT_SEGMENT_MAP_ATTRIBUTE_NAME, obj.elementSegmentMap);
            obj.elementLineMap = registerAttributeForUpdate(ambassador, oh, obj, ah_elementLineMap, ELEMENT_LINE_MAP_ATTRIBUTE_NAME, obj.elementLineMap);
            obj.nodeCoordinates = registerAttributeForUpdate(ambassador, oh, obj, ah_nodeCoordinates, NODE_COORDINATES_ATTRIBUTE_NAME, obj.nodeCoordinates);
            obj.elementResults = registerAttributeForUpdate(ambassador, oh, obj, ah_elementResults, ELEMENT_RESULTS_ATTRIBUTE_NAME, obj.elementResults);
            
            // The instance is added only after all eight registrations succeed. An HLAException
            // partway through abandons the whole list built so far.
            objects.add(obj);
        }
        return objects;
    }
}
