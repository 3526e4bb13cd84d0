/*
 * Binds the MOP.SlenderSystem2 object class through the ambassador in two steps.
 * publishAndSubscribe resolves the class handle and six attribute handles, then subscribes to and
 * publishes them. discoverObjects then builds a MOPSlenderSystem2Instance for each known object
 * and registers its six public fields for updates. The lazily created singleton carries the
 * handles between the two calls. MOPSlenderSystem2Instance returns this singleton from
 * getClassMeta, so every instance shares one set of handles.
 */
package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

/**
 * This class handles the SlenderSystem2 object class.
 *
 */
public class MOPSlenderSystem2 extends MOPClassMeta
{

    /** Class name of the HLA object class this code operates on. **/
    private static final String CLASS_NAME = "MOP.SlenderSystem2";

    
    /*** HLA object attribute names and handles for this object class. ***/
    
    private static final String SYSTEM_INFO_ATTRIBUTE_NAME      = "systemInfo";
    private static final String RES_ID_ATTRIBUTE_NAME           = "resID";
    private static final String RES_RANGE_ATTRIBUTE_NAME        = "resRange";
    private static final String NUM_RES_ATTRIBUTE_NAME          = "numRes";
    private static final String SEGMENT_DIAMETER_ATTRIBUTE_NAME = "segmentDiameter";
    private static final String NODE_COORDINATES_ATTRIBUTE_NAME = "nodeCoordinates";
    
    
    /** Singleton instance of this class. **/
    private static MOPSlenderSystem2 instance;

    /**
     * Attribute handles.
     **/
    private int ah_systemInfo, ah_resID, ah_resRange, ah_numRes, ah_segmentDiameter, ah_nodeCoordinates;

    /**
     * Private, so getInstance hands out the one object whose handles the instances rely on.
     */
    private MOPSlenderSystem2()
    {
        // No instantiation.
    }

    public static MOPSlenderSystem2 getInstance()
    {
        // The first call creates the object and later calls reuse it, so the handles stay the same
        // for every caller.
        if (instance == null)
        {
            instance = new MOPSlenderSystem2();
        }
        return instance;
    }

    @Override
    public void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException
    {
        // Get class handle and attribute handles.
        classHandle = ambassador.getClassHandle(CLASS_NAME);
        
        // All six lookups depend on the classHandle set just above. An HLAException from any of
        // them ends the method before the subscribe and publish calls.
        ah_systemInfo          = ambassador.getClassAttributeHandle(classHandle, SYSTEM_INFO_ATTRIBUTE_NAME);
        ah_resID               = ambassador.getClassAttributeHandle(classHandle, RES_ID_ATTRIBUTE_NAME);
        ah_resRange            = ambassador.getClassAttributeHandle(classHandle, RES_RANGE_ATTRIBUTE_NAME);
        ah_numRes              = ambassador.getClassAttributeHandle(classHandle, NUM_RES_ATTRIBUTE_NAME);
        ah_segmentDiameter     = ambassador.getClassAttributeHandle(classHandle, SEGMENT_DIAMETER_ATTRIBUTE_NAME);
        ah_nodeCoordinates     = ambassador.getClassAttributeHandle(classHandle, NODE_COORDINATES_ATTRIBUTE_NAME);
     
        
        // Register our attributes with the appropriate handles and types.
        attributeHandles = new int[] { ah_systemInfo, ah_resID, ah_resRange, ah_numRes,  
                                       ah_segmentDiameter, ah_nodeCoordinates };
        
        attributeTypes = new int[] { 1, 4, 1, 1, 3, 3,
                                     1, 1, 1, 1, 3, 3,
                                     4, 1, 1, 3, 3 };

        
        // Subscribe and publish receive the same handle and type arrays, so both requests name the
        // same six attributes.
        ambassador.subscribeClassAttributes(classHandle, attributeHandles, attributeTypes);
        ambassador.publishClassAttributes(classHandle, attributeHandles, attributeTypes);
    }

    /**
     * Takes care of discovering objects belonging to the MOP.SlenderSystem2 object class.
     * 
     * @param ambassador
     * @throws HLAException
     */
    @Override
    public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador) throws HLAException
    {
        // When no objects are known yet, an empty list is returned. The list is presized to the
        // number of handles returned.
        int[] objectHandles = ambassador.getObjects(classHandle);
        List<MOPInstance> objects = new ArrayList<MOPInstance>(objectHandles.length);
        // Register update for each attribute for all objects.
        for (int i = 0; i < objectHandles.length; i++)
        {
            int oh = objectHandles[i];
            MOPSlenderSystem2Instance obj = new MOPSlenderSystem2Instance(ambassador, ambassador.getObjectName(oh), oh);
            
            // Each registration takes the field's current value and stores back the value
            // returned, using object handle oh and the handle resolved in publishAndSubscribe.
            // resID is a char array, while the other fields are int or double arrays.
            obj.systemInfo = registerAttributeForUpdate(ambassador, oh, obj, ah_systemInfo, SYSTEM_INFO_ATTRIBUTE_NAME, obj.systemInfo);
            obj.resID = registerAttributeForUpdate(ambassador, oh, obj, ah_resID, RES_ID_ATTRIBUTE_NAME, obj.resID);
            obj.resRange = registerAttributeForUpdate(ambassador, oh, obj, ah_resRange, RES_RANGE_ATTRIBUTE_NAME, obj.resRange);
            obj.numRes = registerAttributeForUpdate(ambassador, oh, obj, ah_numRes, NUM_RES_ATTRIBUTE_NAME, obj.numRes);
            obj.segmentDiameter = registerAttributeForUpdate(ambassador, oh, obj, ah_segmentDiameter, SEGMENT_DIAMETER_ATTRIBUTE_NAME, obj.segmentDiameter);            
            obj.nodeCoordinates = registerAttributeForUpdate(ambassador, oh, obj, ah_nodeCoordinates, NODE_COORDINATES_ATTRIBUTE_NAME, obj.nodeCoordinates);
            
            // The instance is added only after all six of its fields are registered. A failure for
            // any object discards the list built so far.
            objects.add(obj);
        }
        // The new instances go only to the caller; this singleton keeps no reference to them.
        return objects;
    }
}
