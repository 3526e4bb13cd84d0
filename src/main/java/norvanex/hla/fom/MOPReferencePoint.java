package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

/**
 * Metadata for the MOP.ReferencePoint object class. It holds the class and attribute handles that
 * publishAndSubscribe looks up, and it builds one MOPReferencePointInstance per discovered object.
 */
public class MOPReferencePoint extends MOPClassMeta
{

    /** Base name for this class, used to locate class handle, publish and subscribe to class and attributes. **/
    private static final String CLASS_NAME = "MOP.ReferencePoint";

    /** Attribute names. **/
    public static final String ATTRIBUTE_POSITION = "position";
    public static final String ATTRIBUTE_VELOCITY = "velocity";
    public static final String ATTRIBUTE_ACCELERATION = "acceleration";
    public static final String ATTRIBUTE_CINFO = "cInfo";

    /**
     * Attribute handles.
     */
    private int ah_position, ah_velocity, ah_acceleration, ah_cInfo;

    /** Singleton instance of this class. **/
    private static MOPReferencePoint instance;

    /**
     * Private, so getInstance is the only way to reach the shared metadata object.
     */
    private MOPReferencePoint() {}

    /**
     * Creates the single instance on first use. MOPReferencePointInstance.getClassMeta returns
     * this same object.
     */
    public static MOPReferencePoint getInstance()
    {
        if (instance == null)
        {
            instance = new MOPReferencePoint();
        }
        return instance;
    }

    /**
     * These handles stay 0 until publishAndSubscribe has run.
     */
    public int ah_position()
    {
        return this.ah_position;
    }

    public int ah_velocity()
    {
        return this.ah_velocity;
    }

    public int ah_acceleration()
    {
        return this.ah_acceleration;
    }

    public int ah_cInfo()
    {
        return this.ah_cInfo;
    }

    /**
     * Publish and subscribe to this class definition and its attributes.
     * @param ambassador
     * @throws HLAException
     */
    @Override
    public void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException {

        // The attribute handles below are looked up against this class handle, so it must be
        // fetched first.
        classHandle = ambassador.getClassHandle(CLASS_NAME);

        ah_position = ambassador.getClassAttributeHandle(classHandle, ATTRIBUTE_POSITION);
        ah_velocity = ambassador.getClassAttributeHandle(classHandle, ATTRIBUTE_VELOCITY);
        ah_acceleration = ambassador.getClassAttributeHandle(classHandle, ATTRIBUTE_ACCELERATION);
        ah_cInfo = ambassador.getClassAttributeHandle(classHandle, ATTRIBUTE_CINFO);

        // Register our attributes with the appropriate handles and types.
        attributeHandles = new int[] { ah_position, ah_velocity, ah_acceleration, ah_cInfo };
        // Entry i describes attributeHandles[i], so both arrays must keep the same order and
        // length.
        attributeTypes = new int[] { 3, 3, 3, 4 };

        ambassador.subscribeClassAttributes(classHandle, attributeHandles, attributeTypes);
        ambassador.publishClassAttributes(classHandle, attributeHandles, attributeTypes);
    }

    /**
     * Takes care of discovering objects belonging to the MOP.ReferencePoint object class.
     * 
     * @param ambassador
     * @throws HLAException
     */
    @Override
    public List<MOPReferencePointInstance> discoverObjects(Ambassador_Interface ambassador) throws HLAException
    {
        // Needs publishAndSubscribe to have set classHandle first. No object handles gives an
        // empty list.
        int[] objectHandles = ambassador.getObjects(classHandle);
        List<MOPReferencePointInstance> objects = new ArrayList<MOPReferencePointInstance>(objectHandles.length);
        // Register update for each attribute for all objects.
        for (int i = 0; i < objectHandles.length; i++)
        {
            int oh = objectHandles[i];
            MOPReferencePointInstance obj = new MOPReferencePointInstance(ambassador, ambassador.getObjectName(oh), oh);
            objects.add(obj);
            // Have infrastructure update fields above with latest data when
            // those are updated.
            obj.position = registerAttributeForUpdate(ambassador, oh, obj, this.ah_position, ATTRIBUTE_POSITION, obj.position);
            obj.velocity = registerAttributeForUpdate(ambassador, oh, obj, this.ah_velocity, ATTRIBUTE_VELOCITY, obj.velocity);
            obj.acceleration = registerAttributeForUpdate(ambassador, oh, obj, this.ah_acceleration, ATTRIBUTE_ACCELERATION,
                    obj.acceleration);
            obj.cInfo = registerAttributeForUpdate(ambassador, oh, obj, this.ah_cInfo, ATTRIBUTE_CINFO, obj.cInfo);
        }
        return objects;
    }

}
