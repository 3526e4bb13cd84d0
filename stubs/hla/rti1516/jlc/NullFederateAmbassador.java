/*
 * Stand-in for the IEEE 1516 HLA Java API class hla.rti1516.jlc.NullFederateAmbassador (no registry serves
 * that API): a federate ambassador whose callbacks do nothing, for subclasses to override.
 */
package hla.rti1516.jlc;

import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.FederateAmbassador;
import hla.rti1516.LogicalTime;
import hla.rti1516.MessageRetractionHandle;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RegionHandleSet;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.TransportationType;

/**
 * Unlike the real IEEE 1516 ambassador, these empty callbacks declare no checked exceptions, such
 * as FederateInternalError, and only some of the real FederateAmbassador callbacks appear here,
 * for example no receiveInteraction.
 */
public class NullFederateAmbassador implements FederateAmbassador {

	public void synchronizationPointRegistrationSucceeded(String synchronizationPointLabel) {
	}

	public void synchronizationPointRegistrationFailed(String synchronizationPointLabel, SynchronizationPointFailureReason reason) {
	}

	public void announceSynchronizationPoint(String synchronizationPointLabel, byte[] userSuppliedTag) {
	}

	public void federationSynchronized(String synchronizationPointLabel) {
	}

	public void objectInstanceNameReservationSucceeded(String objectName) {
	}

	public void objectInstanceNameReservationFailed(String objectName) {
	}

	public void discoverObjectInstance(ObjectInstanceHandle theObject, ObjectClassHandle theObjectClass, String objectName) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, RegionHandleSet sentRegions) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, RegionHandleSet sentRegions) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle) {
	}

	public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle,
			RegionHandleSet sentRegions) {
	}

	public void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering) {
	}

	public void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering,
			LogicalTime theTime, OrderType receivedOrdering) {
	}

	public void removeObjectInstance(ObjectInstanceHandle theObject, byte[] userSuppliedTag, OrderType sentOrdering,
			LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle) {
	}

	public void provideAttributeValueUpdate(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes, byte[] userSuppliedTag) {
	}

	public void requestAttributeOwnershipRelease(ObjectInstanceHandle theObject, AttributeHandleSet candidateAttributes, byte[] userSuppliedTag) {
	}

	public void attributeOwnershipAcquisitionNotification(ObjectInstanceHandle theObject, AttributeHandleSet securedAttributes, byte[] userSuppliedTag) {
	}

	public void timeConstrainedEnabled(LogicalTime time) {
	}

	public void timeRegulationEnabled(LogicalTime time) {
	}

	public void timeAdvanceGrant(LogicalTime time) {
	}
}
