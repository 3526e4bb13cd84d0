/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.FederateAmbassador (no registry serves that API):
 * the callbacks the project's federates and managers receive.
 */
package hla.rti1516;

/**
 * Declares only some of the IEEE 1516 callbacks, and with no throws clauses, unlike the standard
 * interface, which also has callbacks such as receiveInteraction and whose methods declare checked
 * exceptions such as FederateInternalError.
 */
public interface FederateAmbassador {

	void synchronizationPointRegistrationSucceeded(String synchronizationPointLabel);

	void synchronizationPointRegistrationFailed(String synchronizationPointLabel, SynchronizationPointFailureReason reason);

	void announceSynchronizationPoint(String synchronizationPointLabel, byte[] userSuppliedTag);

	void federationSynchronized(String synchronizationPointLabel);

	void objectInstanceNameReservationSucceeded(String objectName);

	void objectInstanceNameReservationFailed(String objectName);

	void discoverObjectInstance(ObjectInstanceHandle theObject, ObjectClassHandle theObjectClass, String objectName);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, RegionHandleSet sentRegions);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, RegionHandleSet sentRegions);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle);

	void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle,
			RegionHandleSet sentRegions);

	void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering);

	void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering,
			LogicalTime theTime, OrderType receivedOrdering);

	void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle);

	void provideAttributeValueUpdate(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes, byte[] userSuppliedTag);

	void requestAttributeOwnershipRelease(ObjectInstanceHandle theObject, AttributeHandleSet candidateAttributes, byte[] userSuppliedTag);

	void attributeOwnershipAcquisitionNotification(ObjectInstanceHandle theObject, AttributeHandleSet securedAttributes, byte[] userSuppliedTag);

	void timeConstrainedEnabled(LogicalTime time);

	void timeRegulationEnabled(LogicalTime time);

	void timeAdvanceGrant(LogicalTime time);
}
