/*
 * Stand-in for the IEEE 1516 HLA Java API type hla.rti1516.RTIambassador (no registry serves that API):
 * the calls the project's federate ambassadors and managers make. The stand-in RTI client
 * (standin.rti.RtiClient) implements it against the stand-in RTI server.
 */
package hla.rti1516;

import java.net.URL;

/**
 * Declares only some of the IEEE 1516 services, each throwing the RTIexception base, while the
 * standard interface has many more services and lists specific exceptions on each, such as
 * FederateNotExecutionMember and RTIinternalError.
 */
public interface RTIambassador {

	void createFederationExecution(String federationExecutionName, URL fdd) throws RTIexception;

	void destroyFederationExecution(String federationExecutionName) throws RTIexception;

	FederateHandle joinFederationExecution(String federateType, String federationExecutionName,
			FederateAmbassador federateReference, MobileFederateServices serviceReferences) throws RTIexception;

	void resignFederationExecution(ResignAction resignAction) throws RTIexception;

	void registerFederationSynchronizationPoint(String synchronizationPointLabel, byte[] userSuppliedTag) throws RTIexception;

	void synchronizationPointAchieved(String synchronizationPointLabel) throws RTIexception;

	void publishObjectClassAttributes(ObjectClassHandle theClass, AttributeHandleSet attributeList) throws RTIexception;

	void subscribeObjectClassAttributes(ObjectClassHandle theClass, AttributeHandleSet attributeList) throws RTIexception;

	void reserveObjectInstanceName(String theObjectInstanceName) throws RTIexception;

	ObjectInstanceHandle registerObjectInstance(ObjectClassHandle theClass, String theObjectInstanceName) throws RTIexception;

	void updateAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag) throws RTIexception;

	void updateAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, LogicalTime theTime) throws RTIexception;

	void requestAttributeValueUpdate(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes,
			byte[] userSuppliedTag) throws RTIexception;

	void unconditionalAttributeOwnershipDivestiture(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes) throws RTIexception;

	void attributeOwnershipAcquisition(ObjectInstanceHandle theObject, AttributeHandleSet desiredAttributes,
			byte[] userSuppliedTag) throws RTIexception;

	AttributeHandleSet attributeOwnershipDivestitureIfWanted(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes) throws RTIexception;

	void enableTimeConstrained() throws RTIexception;

	void enableTimeRegulation(LogicalTimeInterval theLookahead) throws RTIexception;

	void enableAsynchronousDelivery() throws RTIexception;

	void timeAdvanceRequest(LogicalTime theTime) throws RTIexception;

	ObjectClassHandle getObjectClassHandle(String theName) throws RTIexception;

	AttributeHandle getAttributeHandle(ObjectClassHandle whichClass, String theName) throws RTIexception;

	AttributeHandleSetFactory getAttributeHandleSetFactory() throws FederateNotExecutionMember;

	AttributeHandleValueMapFactory getAttributeHandleValueMapFactory() throws FederateNotExecutionMember;

	/** Delivers at most one pending callback, waiting up to the given seconds; true if more are pending. */
	boolean evokeCallback(double approximateMinimumTimeInSeconds) throws RTIexception;

	/** Waits up to max seconds for a first callback, delivers callbacks for at least min seconds; true if more are pending. */
	boolean evokeMultipleCallbacks(double approximateMinimumTimeInSeconds, double approximateMaximumTimeInSeconds) throws RTIexception;
}
