package norvanex.hla.fom;

import java.util.ArrayList;
import java.util.List;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAException;

/**
 * MOPSimpleTimeSeries can be used to store a double precision floating point sequence and subscribe to updates.
 * 
 */
public class MOPSimpleTimeSeries extends MOPClassMeta
{

    /** Base name for this class, used to locate class handle, publish and subscribe to class and attributes. **/
    private static final String CLASS_NAME = "MOP.SimpleTimeSeries";

    /** Attribute names. **/
    private static final String I_INFO_ATTRIBUTE_NAME = "iInfo";
    private static final String CHAN_ID_ATTRIBUTE_NAME = "chanID";
    private static final String TS_ATTRIBUTE_NAME = "ts";

    /** Attribute handles for the attributes. **/
    private int attributeHandleIInfo, attributeHandleChanId, attributeHandleTs;

    /** Singleton instance of this class. **/
    private static MOPSimpleTimeSeries instance;

    /**
     * Creates the single instance on first use. MOPSimpleTimeSeriesInstance.getClassMeta returns
     * this same object.
     */
    public static MOPSimpleTimeSeries getInstance()
    {
        if (instance == null)
        {
            instance = new MOPSimpleTimeSeries();
        }
        return instance;

    }

    private MOPSimpleTimeSeries() {}

    @Override
    public void publishAndSubscribe(Ambassador_Interface ambassador) throws HLAException
    {
        // Each attribute lookup below takes this class handle, so it must be fetched first.
        // discoverObjects also relies on it.
        classHandle = ambassador.getClassHandle(CLASS_NAME);

        // Look up the iInfo attribute handle.
        attributeHandleIInfo = ambassador.getClassAttributeHandle(classHandle, I_INFO_ATTRIBUTE_NAME);

        // Look up the chanID attribute handle.
        attributeHandleChanId = ambassador.getClassAttributeHandle(classHandle, CHAN_ID_ATTRIBUTE_NAME);

        // Look up the ts attribute handle.
        attributeHandleTs = ambassador.getClassAttributeHandle(classHandle, TS_ATTRIBUTE_NAME);

        // Register our attributes with the appropriate handles and types.
        attributeHandles = new int[] { attributeHandleIInfo, attributeHandleChanId, attributeHandleTs };
        // Entry i describes attributeHandles[i]. Reordering one array means reordering the other.
        attributeTypes = new int[] { 1, 4, 3 };

        // Both calls get the same handle and type arrays, so this federate both receives and sends
        // all three attributes.
        ambassador.subscribeClassAttributes(classHandle, attributeHandles, attributeTypes);
        ambassador.publishClassAttributes(classHandle, attributeHandles, attributeTypes);
    }

    /**
     * Takes care of discovering objects belonging to the MOP.SimpleTimeSeries type.
     * 
     * @param ambassador
     * @throws HLAException
     */
    @Override
    public List<MOPInstance> discoverObjects(Ambassador_Interface ambassador) throws HLAException
    {
        // Needs publishAndSubscribe to have run. No object handles gives an empty list.
        int[] objectHandles = ambassador.getObjects(classHandle);
        List<MOPInstance> objects = new ArrayList<MOPInstance>(objectHandles.length);
        // Register update for each attribute for all objects.
        for (int i = 0; i < objectHandles.length; i++)
        {
            int oh = objectHandles[i];
            MOPSimpleTimeSeriesInstance obj = new MOPSimpleTimeSeriesInstance(ambassador, ambassador.getObjectName(oh), oh);
            // The getter still returns null here. Each setter stores the array that
            // registerAttributeForUpdate returns, so the instance keeps that array.
            obj.setiInfo(registerAttributeForUpdate(ambassador, oh, obj, attributeHandleIInfo, I_INFO_ATTRIBUTE_NAME, obj.getiInfo()));
            obj.setChanID(registerAttributeForUpdate(ambassador, oh, obj, attributeHandleChanId, CHAN_ID_ATTRIBUTE_NAME, obj.getChanID()));
            obj.setTs(registerAttributeForUpdate(ambassador, oh, obj, attributeHandleTs, TS_ATTRIBUTE_NAME, obj.getTs()));
            // The object is added only after all three registrations. An HLAException from any of
            // them aborts the whole discovery and no list is returned.
            objects.add(obj);
        }
        return objects;
    }

    /**
     * @return the attributeHandleIInfo
     */
    public int getAttributeHandleIInfo()
    {
        // Stays 0 until publishAndSubscribe has run.
        return attributeHandleIInfo;
    }

    /**
     * @return the attributeHandleTs
     */
    public int getAttributeHandleTs()
    {
        return attributeHandleTs;
    }

    /**
     * @return the attributeHandleChanId
     */
    public int getAttributeHandleChanId()
    {
        return attributeHandleChanId;
    }

}
