/*
 * Lists the calls a federate makes, grouped as membership and synchronization, class and object
 * setup, ownership, time, errors, and handle lookups. Per object, as ControlInterpreter uses them,
 * the calls run in this order: register the object, size its value arrays with
 * initializeObjectAttributes, fetch each array once through a typed getter, then on every step
 * write it in place, call attributeUpdated, and finish with sendObjectUpdates.
 */
package norvanex.hla;

/**
 * The calls a federate makes on its ambassador, implemented by HLAAmbassador (a live federation)
 * and HLAAmbassador_Dummy (a log file). Classes, attributes and objects are referred to by int
 * handles that the ambassador hands out. No call throws a checked exception: a failure returns a
 * negative int or null, and getErrorMessage and getDetailedErrorMessage then describe it.
 */
public interface Ambassador_Interface {

	/*******************************************************************************************
	   Federation membership and synchronization
	 ******************************************************************************************/

	int createAndJoinFederation(String hostName, int port, String federationName,
			String federateName, String fomPath, double lookAhead);

	/**
	 * Joins an existing federation; unlike createAndJoinFederation it takes no FOM path.
	 */
	int joinFederation(String hostName, int port, String federationName,
			String federateName, double lookAhead);

	/**
	 * Leaves the federation joined by one of the calls above.
	 */
	int resignFederate();

	int registerFederationSynchronizationPoint(String syncLabel);

	int synchronizationPointAchieved(String syncLabel);

	int synchronizationPointAchievedAsync(String syncLabel);

	/**
	 * Returns an int like every call here, so a negative value means a failure, not a plain "no".
	 */
	int isSynchronizationPointAchieved(String syncLabel);

	/*******************************************************************************************
	   Classes, attributes and objects
	 ******************************************************************************************/

	int getClassHandle(String className);

	/**
	 * classHandle comes from getClassHandle; the attribute handle returned here is what the
	 * publish, subscribe and per-object calls take.
	 */
	int getClassAttributeHandle(int classHandle, String attribute);

	/**
	 * attributes and type are parallel arrays; type holds AttributeType codes.
	 */
	int publishClassAttributes(int classHandle, int[] attributes, int[] type);

	int subscribeClassAttributes(int classHandle, int[] attributes, int[] type);

	/**
	 * attributeHandles and nelems are parallel: nelems[i] is the element count of attribute i's
	 * value array, the way ControlInterpreter passes six for each body attribute.
	 */
	int registerObject(String objectName, int classHandle, int[] attributeHandles, int[] nelems);

	int registerObject(String objectName, int classHandle);

	/**
	 * Used after the two-argument registerObject, as ControlInterpreter does, to give each
	 * attribute its element count.
	 */
	int initializeObjectAttributes(int objectHandle, int[] attributeHandles, int[] nelems);

	int getAttributeSize(int objectHandle, int attributeHandle);

	/**
	 * The typed getters return the object's live value array, or null when the attribute is not
	 * of the getter's type.
	 */
	int[] getIntegerAttribute(int objectHandle, int attributeHandle);

	float[] getFloatAttribute(int objectHandle, int attributeHandle);

	double[] getDoubleAttribute(int objectHandle, int attributeHandle);

	char[] getCharacterAttribute(int objectHandle, int attributeHandle);

	byte[] getByteAttribute(int objectHandle, int attributeHandle);

	/**
	 * 1 if updated, 0 if not, negative on failure.
	 */
	int isAttributeUpdated(int objectHandle, int attributeHandle);

	double getAttributeUpdateTime(int objectHandle, int attributeHandle);

	int requestAttributeUpdate(int objectHandle);

	/**
	 * Marks an owned attribute as changed after its value array was written.
	 */
	int attributeUpdated(int objectHandle, int attributeHandle);

	/**
	 * Sends the attributes marked by attributeUpdated; ControlInterpreter always marks them first
	 * and then sends.
	 */
	int sendObjectUpdates(int objectHandle);

	/**
	 * The same send with a time stamp attached.
	 */
	int sendObjectUpdates(int objectHandle, double timeStamp);

	int[] getObjects(int classHandle);

	String getObjectName(int objectHandle);

	/**
	 * Looks up an object handle by name within a class, the reverse of getObjectName.
	 */
	int getObject(String objectName, int classHandle);

	/*******************************************************************************************
	   Ownership
	 ******************************************************************************************/

	int divestAttributeOwnership(int objectHandle, int attributeHandle, int iop);

	int acquireAttributeOwnership(int objectHandle, int attributeHandle, int iop);

	int inquireAttributeOwned(int objectHandle, int attributeHandle);

	/*******************************************************************************************
	   Time
	 ******************************************************************************************/

	int requestTimeAdvance(double theTime);

	double getLogicalTime();

	/*******************************************************************************************
	   Errors
	 ******************************************************************************************/

	String getErrorMessage();

	/**
	 * Describes the same last failure as getErrorMessage.
	 */
	String getDetailedErrorMessage();

	/*******************************************************************************************
	   Lookups between int handles and the ambassador's class, attribute and object records
	 ******************************************************************************************/

	HLAClass getHLAClass(int classHandle);

	int indexOfHLAClass(String className);

	/**
	 * Attribute handles need no class handle here, while indexOfHLAAttribute needs both the class
	 * name and the attribute name to find one.
	 */
	HLAAttribute getHLAAttribute(int attributeHandle);

	int indexOfHLAAttribute(String className, String attributeName);

	IHLAObject getHLAObject(int objectHandle);

	int indexOfHLAObject(IHLAObject hlaObject);
}
