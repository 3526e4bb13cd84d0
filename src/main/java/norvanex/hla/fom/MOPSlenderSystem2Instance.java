package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * For each of the objects created by the MOPSlenderSystem2 class, this class provides
 * access to the different attributes.
 *
 */
public class MOPSlenderSystem2Instance extends MOPInstance
{
    
    /**
     * The system data is of type:
     *  [numResources, numSegments, numElements, numInternalNodes, numExternalNodes, 
     *   numNodes, flagResourcesAndSegments, maxResourceID] 
     */
    public int[] systemInfo;
    
    /**
     * Mooring resource ID/name is one character that identifies the mooring resource.
     * Examples: A, B, C ...  
     * The resource ID is used to identify the corresponding resource range. 
     **/    
    public char[] resID;
        
    /**
     * Resource range is a vector of integers pointing to the last segment that
     * belongs to a given resource.
     * 
     * Example:
     *     segment #  resID
     *       1          A
     *       2          A
     *       3          B
     *       
     * resID    = ['A';'B'];
     * resRange = [2;3];
     *   (where A is the first resource, B is the second)
    */ 
    public int[] resRange;
    
    /**
     * Total number of resources on the slender line system.
     */
    public int[] numRes;
    
    /** Diameter of each mooring line segment. [m] **/
    public double[] segmentDiameter;
        
    /**
     * Current geometric node coordinates for external nodes.
     * [x1; x2; ... xm;
     *  y1; y2; ... ym;
     *  z1; z2; ... zm];
     * Where m is the total number of nodes (external + internal).
     * The coordinates are in a global reference system:
     * X-axis is horisontal and points towards the floater.
     * Y-axis is horisontal and completes the right hand coordinate system.
     * Z-axis is pointing vertically upwards, against gravity.
     */
    public double[] nodeCoordinates;
   

    /**
     * Takes care of looking up handles and other initialization information.
     * 
     * @param ambassador HLA ambassador instance.
     * @param objectName object name used to register and access object [only useful if more than one object]
     * @param objectHandle used to refer to instance.
     */
    public MOPSlenderSystem2Instance(Ambassador_Interface ambassador, String objectName, int objectHandle)
    {
        // All attribute fields start as null. MOPSlenderSystem2.discoverObjects assigns them
        // directly, since they are public.
        super(ambassador, objectName, objectHandle);
    }


    /**
     * Ties every instance to the shared MOPSlenderSystem2 metadata, whose handles are set by its
     * publishAndSubscribe.
     */
    @Override
    protected MOPClassMeta getClassMeta()
    {
        return MOPSlenderSystem2.getInstance();
    }

}
