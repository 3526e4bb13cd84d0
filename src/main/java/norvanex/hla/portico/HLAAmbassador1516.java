package norvanex.hla.portico;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.FederateNotExecutionMember;
import hla.rti1516.LogicalTime;
import hla.rti1516.MessageRetractionHandle;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RTIambassador;
import hla.rti1516.RegionHandleSet;
import hla.rti1516.ResignAction;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.TransportationType;
import hla.rti1516.jlc.NullFederateAmbassador;
import hla.rti1516.jlc.RtiFactoryFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import norvanex.hla.AttributeType;
import norvanex.hla.HLAAmbassador;
import norvanex.hla.HLAAttribute;
import norvanex.hla.HLAAttributes;
import norvanex.hla.HLAClass;
import norvanex.hla.HLAClasses;
import norvanex.hla.HLAObject;
import norvanex.hla.HLAObjects;
import norvanex.hla.IHLAObject;

import org.portico.impl.hla1516.types.DoubleTime;

/**
 * Portico (IEEE 1516) implementation of HLAAmbassador, used through the single instance from
 * getInstance. Public calls report failure as -1 and leave the reason in _errorMesg, with the
 * stack trace in _detailedErrorMesg.
 */
public class HLAAmbassador1516 extends HLAAmbassador {

    private static HLAAmbassador1516 _hlaAmb;

    private HLAAmbassador1516() {
    }

    /**
     * Getting a reference to the rti ambassador object
     *
     * @return the single ambassador instance
     */
    public static HLAAmbassador1516 getInstance() {
        // Created on the first call and reused afterwards, so every caller shares one set of
        // federation tables.
        if (_hlaAmb == null) {
            _hlaAmb = new HLAAmbassador1516();
        }
        return _hlaAmb;
    }

    /**
     * Creates and joins a federation.
     *
     * @param hostName
     * @param port server port number FOR THE Portico RTI. If <= 0 as default
     * port 8989 will be used.
     * @param federationName a federation name
     * @param federateName a federate name
     * @param fomPath path to a fom file
     * @param lookAhead lookahead time to enable time regulation
     * @return 0 if success -1 on failure
     */
    @Override
    public synchronized int createAndJoinFederation(String hostName, int port, String federationName, String federateName, String fomPath, double lookAhead) {
        // The join runs only if creation returned 0. If the federation already exists, the RTI
        // rejects the creation and no join is attempted; use joinFederation for an existing
        // federation.
        if (createFederation(port, federationName, fomPath) != 0) {
            return -1;
        } else {
            return joinFederation(hostName, port, federationName, federateName, lookAhead);
        }
    }

    /**
     * Join an existing federation.
     *
     * @param hostName
     * @param port server port number FOR THE Portico RTI. If <= 0 as default
     * port 8989 will be used.
     * @param federationName a federation name
     * @param federateName a federate name
     * @param lookAhead lookahead time to enable time regulation
     * @return 0 if success -1 on failure
     */
    @Override
    public synchronized int joinFederation(String hostName, int port, String federationName, String federateName, double lookAhead) {
        // This runs before the lookahead check, so a call with a negative lookahead still empties
        // every local table and replaces the worker thread.
        initFederate();
        if (lookAhead < 0) {
            _errorMesg = "Can't assign negative lookahead time";
            return -1;
        }
        // An ambassador left by createFederation is reused, so creation and join go through the
        // same RTI connection.
        if (_rtiAmbassador == null) {
            try {
                if (port <= 0) {
                    port = RTI_PORT;
                }
                _rtiAmbassador = RtiFactoryFactory.getRtiFactory().getRtiAmbassador();
            } catch (Exception ex) {
                _errorMesg = ex.getMessage();
                _detailedErrorMesg = getStackTrace(ex);
                return -1;
            }
        }
        try {
            _federation = federationName;
            // The RTI delivers callbacks to this object. Its handlers set the flags that the
            // polling loops below wait on.
            _federateHandle = _rtiAmbassador.joinFederationExecution(federateName, federationName, new MyFederateAmbassador(), null);
            // This must be stored before enableTimePolicy, which passes it to
            // enableTimeRegulation. sendObjectUpdates and requestTimeAdvance later add it to the
            // current time.
            _lookAhead = TimeFactory.getTimeFactory().getLogicalTimeInterval(lookAhead);
            // A failed time policy returns -1 even though the join itself succeeded.
            if (enableTimePolicy() == 0) {
                return 0;
            } else {
                return -1;
            }

        } catch (Exception ex) {
            _errorMesg = ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            return -1;
        }
    }

    /**
     * To enable time-constrained and time-regulating policies for time management.
     *
     * @return 0 if success -1 on failure
     */
    private int enableTimePolicy() {
        // Order matters: constrained first, then regulating, then asynchronous delivery. Each loop
        // ends only when the matching callback sets its flag. Each evoke call waits at least 0.1 s
        // and at most 1.0 s per round.
        try {
            _rtiAmbassador.enableTimeConstrained();
            while (!_isConstrained) {
                _rtiAmbassador.evokeMultipleCallbacks(0.1, 1.0);
            }
            // Any exception thrown here is caught below and turns into -1.
            checkResigning();

            _rtiAmbassador.enableTimeRegulation(_lookAhead);
            while (!_isRegulating) {
                _rtiAmbassador.evokeMultipleCallbacks(0.1, 1.0);
            }
            checkResigning();

            // Receive-order messages are then delivered without waiting for a time advance.
            _rtiAmbassador.enableAsynchronousDelivery();
            return 0;
        } catch (Exception e) {
            _errorMesg = e.getMessage();
            _detailedErrorMesg = getStackTrace(e);
            return -1;
        }
    }

    /**
     * Get current logical time
     *
     * @return the value of the current logical time
     */
    @Override
    public double getLogicalTime() {
        // _currentTime is replaced by the time callbacks: enabling, then each grant.
        return TimeFactory.getTimeFactory().getLogicalTimeValue(_currentTime);
    }

    /**
     * Registers a synchronization point with the RTI to ensure that all other
     * federates are ready to begin executions.
     *
     * @param syncLabel the label of the synchronization point
     * @return 0 if the registration was successful, otherwise -1
     */
    @Override
    public synchronized int registerFederationSynchronizationPoint(String syncLabel) {
        // The registration callbacks lock the same list. They run on this thread inside
        // evokeMultipleCallbacks, and Java locks are reentrant, so holding the lock here does not
        // block them.
        synchronized (_syncPointLabels) {
            try {
                // Both flags are reset first, so each registration waits for its own answer, which
                // may be a failure.
                _syncLabelValid = false;
                _syncLabelAnswered = false;
                _rtiAmbassador.registerFederationSynchronizationPoint(syncLabel, null);
                while (!_syncLabelAnswered) {
                    _rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
                }
                checkResigning();
                return _syncLabelValid ? 0 : -1;
            } catch (Exception ex) {
                _errorMesg = ex.getMessage();
                _detailedErrorMesg = getStackTrace(ex);
                return -1;
            }
        }
    }

    /**
     * Informs the RTI when the federate has achieved the synchronization point
     * specified by syncLabel, and waits until the federation is synchronized.
     *
     * @param syncLabel the label of the synchronization point
     * @return 0 if the sync point achievement was reported to the RTI
     * successfully, otherwise -1
     */
    @Override
    public synchronized int synchronizationPointAchieved(String syncLabel) {
        // A label is only in the list after announceSynchronizationPoint has added it. Achieving a
        // point before its announcement returns -1.
        if (!_syncPointLabels.contains(syncLabel)) {
            _errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
            return -1;
        } else {
            // The String stored in the list is used as the monitor, not the argument, so it is the
            // same object that resignFederate notifies.
            String syncMonitor = (String) _syncPointLabels.get(_syncPointLabels.indexOf(syncLabel));
            synchronized (syncMonitor) {
                try {
                    _rtiAmbassador.synchronizationPointAchieved(syncLabel);
                    // The flag is cleared before waiting. federationSynchronized sets it for any
                    // known label, so the wait ends on the first such callback.
                    _synchronizatioinAchieved = false;
                    while (!_synchronizatioinAchieved) {
                        _rtiAmbassador.evokeMultipleCallbacks(0.1, 2.0);
                    }
                    checkResigning();
                    // After removal, later calls for this label return -1.
                    _syncPointStatus.remove(_syncPointLabels.indexOf(syncMonitor));
                    _syncPointLabels.remove(syncMonitor);
                    return 0;
                } catch (Exception ex) {
                    _errorMesg = ex.getMessage();
                    _detailedErrorMesg = getStackTrace(ex);
                    return -1;
                }
            }
        }
    }

    /**
     * Informs the RTI when the federate has achieved the synchronization point
     * specified by syncLabel, without waiting for the federation.
     *
     * @param syncLabel the label of the synchronization point
     * @return 0 if the sync point achievement was reported to the RTI
     * successfully, otherwise -1
     */
    @Override
    public synchronized int synchronizationPointAchievedAsync(String syncLabel) {
        if (!_syncPointLabels.contains(syncLabel)) {
            _errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
            return -1;
        } else {
            String syncMonitor = (String) _syncPointLabels.get(_syncPointLabels.indexOf(syncLabel));
            synchronized (syncMonitor) {
                try {
                    _rtiAmbassador.synchronizationPointAchieved(syncLabel);
                    // A single evoke of up to 0.1 s gives the RTI a chance to deliver callbacks.
                    // The label stays in the list so isSynchronizationPointAchieved can be polled
                    // later.
                    _rtiAmbassador.evokeCallback(0.1);
                    return 0;
                } catch (Exception ex) {
                    _errorMesg = ex.getMessage();
                    _detailedErrorMesg = getStackTrace(ex);
                    return -1;
                }
            }
        }
    }

    /**
     * Test if the synchronization point, given by syncLabel, has been achieved.
     *
     * @param syncLabel the label of the synchronization point
     * @return 1 if the federation is synchronized at this point, 0 if not,
     * -1 if the synchronization point is unknown
     */
    @Override
    public synchronized int isSynchronizationPointAchieved(String syncLabel) {
        if (!_syncPointLabels.contains(syncLabel)) {
            _errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
            return -1;
        }
        int monIndx = _syncPointLabels.indexOf(syncLabel);
        // _syncPointStatus is kept parallel to _syncPointLabels, with the same index for the same
        // label. Autoboxed true is Boolean.TRUE, so the identity comparison holds for values added
        // as true.
        return _syncPointStatus.get(monIndx) == Boolean.TRUE ? 1 : 0;
    }

    /**
     * Resign the federation.
     *
     * @return 0 if success -1 on failure
     */
    @Override
    public int resignFederate() {
        // The handle is null before a join and after cleanUpFederate, so a second resign returns
        // -1.
        if (_federateHandle == null) {
            _errorMesg = "Federate doesn't exist anymore";
            return -1;
        }
        // Kept locally because cleanUpFederate nulls _rtiAmbassador, and the finally block still
        // needs it.
        RTIambassador rtiAmbassador = _rtiAmbassador;
        try {
            // Set before the notifications so that woken threads see it. The worker thread exits
            // once its queue is empty and this flag is true.
            _resigning = true;
            synchronized (_workerTaskList) {
                _workerTaskList.notifyAll();
            }
            synchronized (_objectMonitor) {
                _objectMonitor.notifyAll();
            }
            // Wakes every thread waiting on an object's acquisition monitor or on a
            // synchronization label, so none stays blocked after resigning.
            Iterator iterate = _acquisitionMonitorList.iterator();
            while (iterate.hasNext()) {
                Object monitor = iterate.next();
                synchronized (monitor) {
                    monitor.notifyAll();
                }
            }
            iterate = _syncPointLabels.iterator();
            while (iterate.hasNext()) {
                String monitor = (String) iterate.next();
                synchronized (monitor) {
                    monitor.notifyAll();
                }
            }
            // Instances this federate may delete are deleted, and the ownership of the remaining
            // attributes is divested.
            _rtiAmbassador.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
            cleanUpFederate();
        } catch (Exception ex) {
            _errorMesg = ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            return -1;
        } finally {
            try {
                rtiAmbassador.destroyFederationExecution(_federation);
            } catch (Exception e) {
                System.out.println("INFO: Could not destroy federation when resigning federate. " + e);
            }
        }
        return 0;
    }

    /**
     * Get a unique HLA object class handle based on a given object class name
     *
     * @param className object class name
     * @return a unique object class handle if success, otherwise -1
     */
    @Override
    public synchronized int getClassHandle(String className) {
        try {
            // A handle is the position of the class in _hlaClasses. If the lookup throws, the
            // class is treated as not cached and fetched from the RTI.
            int iHandle = -1;
            try {
                HLAClass hlaClass = _hlaClasses.get(className);
                iHandle = _hlaClasses.indexOf(hlaClass);
            } catch (Exception e) {
                // Not found.. do nothing
            }
            if (iHandle != -1) {
                return iHandle;
            }
            ObjectClassHandle classHandle = _rtiAmbassador.getObjectClassHandle(className);
            // The value returned by add is handed out as the class handle.
            return _hlaClasses.add(new HLAClass(className, classHandle));

        } catch (Exception ex) {
            _errorMesg = "Couldn't getObject ClassHandle for " + className + "\n" + ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            return -1;
        }
    }

    /**
     * Get a unique HLA attribute handle based on a given object class handle
     * and an attribute name
     *
     * @param classHandle unique object class handle
     * @param attribute attribute name
     * @return a unique attribute handle if success, otherwise -1
     */
    @Override
    public synchronized int getClassAttributeHandle(int classHandle, String attribute) {
        // Attribute handles index the single _hlaAttributes table, which spans all classes. The
        // cache is keyed by class and attribute name.
        try {
            int iHandle = -1;
            try {
                HLAClass hlaClass = _hlaClasses.get(classHandle);
                HLAAttribute hlaAttribute = _hlaAttributes.get(hlaClass, attribute);
                iHandle = _hlaAttributes.indexOf(hlaAttribute);
            } catch (Exception e) {
                // Not found. Do nothing
            }
            if (iHandle != -1) {
                return iHandle;
            }
            HLAClass hlaClass = _hlaClasses.get(classHandle);
            AttributeHandle attribHandle = _rtiAmbassador.getAttributeHandle(hlaClass.getClassHandle(), attribute);
            HLAAttribute hlaAttrib = new HLAAttribute(attribute, hlaClass, attribHandle);
            hlaClass.addAttribute(hlaAttrib);
            return _hlaAttributes.add(hlaAttrib);
        } catch (Exception ex) {
            // Appends to any earlier message instead of replacing it.
            _errorMesg += "Couldn't find Attrib\n" + ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            return -1;
        }
    }

    /**
     * This method tells the local RTI component that the federate may publish
     * the specified object attributes for the passed class handle.
     *
     * @param classHandle unique object class handle
     * @param attributes array of unique attribute handles
     * @param type array of the same size as attributes which assigns the given
     * attribute type.
     * @return 0 if success, otherwise -1
     */
    @Override
    public synchronized int publishClassAttributes(int classHandle, int attributes[], int type[]) {
        // type must be at least as long as attributes, matched by index. Attributes are processed
        // in order. Those handled before a failing entry keep their new type and published flag
        // even though the method returns -1.
        int errorCode = 0;
        try {
            HLAClass hlaClass = _hlaClasses.get(classHandle);
            ObjectClassHandle classHandleObj = hlaClass.getClassHandle();
            AttributeHandleSet attributeSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
            for (int attrib = 0; attrib < attributes.length; attrib++) {
                AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
                if (attributeType == null) {
                    throw new IllegalArgumentException("attributetype '" + type[attrib] + "' doesn't exist in Norvanex's definition of datatypes");
                }
                HLAAttribute hlaAttribute = getAttribute(attributes[attrib], hlaClass);
                hlaAttribute.setAttributeType(attributeType);
                hlaAttribute.setPublished(true);
                attributeSet.add(hlaAttribute.getAttributeHandle());
            }
            // The local flags are set before the RTI call, so a failure here leaves them set while
            // the class is not marked published.
            _rtiAmbassador.publishObjectClassAttributes(classHandleObj, attributeSet);
            hlaClass.setPublished(true);
        } catch (Exception ex) {
            _errorMesg = "Couldn't publish attribute:\n" + ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            errorCode = -1;
        }
        return errorCode;
    }

    /**
     * This method tells the local RTI component that the federate may subscribe
     * to the specified object attributes for the passed class handle.
     *
     * @param classHandle unique object class handle
     * @param attributes array of unique attribute handles
     * @param type array of the same size as attributes which assigns the given
     * attribute type.
     * @return 0 if success, otherwise -1
     */
    @Override
    public synchronized int subscribeClassAttributes(int classHandle, int attributes[], int type[]) {
        // Same rules as publishClassAttributes: type is matched by index, and entries handled
        // before a failure keep their type and subscribed flag.
        int errorCode = 0;
        try {
            HLAClass hlaClass = _hlaClasses.get(classHandle);
            ObjectClassHandle classHandleObj = hlaClass.getClassHandle();
            AttributeHandleSet attributeSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
            for (int attrib = 0; attrib < attributes.length; attrib++) {
                AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
                if (attributeType == null) {
                    throw new IllegalArgumentException("attributetype '" + type[attrib] + "' doesn't exist in Norvanex's definition of datatypes");
                }
                HLAAttribute hlaAttribute = getAttribute(attributes[attrib], hlaClass);
                hlaAttribute.setAttributeType(attributeType);
                hlaAttribute.setSubscribed(true);
                attributeSet.add(hlaAttribute.getAttributeHandle());
            }
            _rtiAmbassador.subscribeObjectClassAttributes(classHandleObj, attributeSet);
            hlaClass.setSubscribed(true);
        } catch (Exception ex) {
            _errorMesg = "Couldn't subscribe attribute:\n" + ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            errorCode = -1;
        }
        return errorCode;
    }

    /**
     * This method registers an object instance with the provided class handle.
     * The object will be registered with objectName if it is possible. Every
     * class attribute published at this moment will be owned
     *
     * @param objectName unique object instance name
     * @param classHandle unique object class handle
     * @param attributeHandles list of unique attribute handles
     * @param nelems number of elements of each attribute
     * @return a unique object instance if success, otherwise -1
     */
    @Override
    public synchronized int registerObject(String objectName, int classHandle, int attributeHandles[], int nelems[]) {
        // Remains -1 on every failure path.
        int objectInstanceIndex = -1;
        // Also the monitor used by the name reservation callbacks and by resignFederate.
        synchronized (_objectMonitor) {
            try {
                checkResigning();
                _instanceNameValid = true;
                if (_instanceNameValid) {
                    try {
                        HLAClass hlaClass = _hlaClasses.get(classHandle);
                        ObjectInstanceHandle objectHandle = _rtiAmbassador.registerObjectInstance(hlaClass.getClassHandle(), objectName);
                        HLAObject hlaObject = new HLAObject(objectName, hlaClass, objectHandle);
                        List<HLAAttribute> classAttributes = hlaClass.getClassAttributes();
                        // The new object owns exactly the class attributes published at this
                        // moment. Attributes published later are not owned by it.
                        for (HLAAttribute classAttrib : classAttributes) {
                            if (classAttrib.isPublished()) {
                                hlaObject.setOwned(classAttrib.getAttributeHandle(), true);
                            }
                        }
                        for (int attrib = 0; attrib < attributeHandles.length; attrib++) {
                            AttributeHandle attribHandle = getAttribute(attributeHandles[attrib], hlaClass).getAttributeHandle();
                            // Each listed attribute must already be published. Otherwise the
                            // instance, though registered with the RTI, is not added to
                            // _hlaObjects and -1 is returned.
                            if (!hlaObject.isOwned(attribHandle)) {
                                throw new IllegalArgumentException("Attribute " + attribHandle.toString() + " isn't owned by Object " + hlaObject.getID());
                            }
                            // nelems is matched to attributeHandles by index. Each count must be
                            // at least 1, for example 3 for a three-element value.
                            if (nelems[attrib] < 1) {
                                throw new IllegalArgumentException("Number of elements is negative or zero");
                            }
                            hlaObject.initializeAttribute(attribHandle, nelems[attrib]);
                        }
                        objectInstanceIndex = _hlaObjects.add(hlaObject);
                    } catch (Exception ex) {
                        _errorMesg = ex.getMessage();
                        _detailedErrorMesg = getStackTrace(ex);
                    }
                } else {
                    _errorMesg = "Couldn't reserve Object Instance name: " + objectName;
                }
            } catch (Exception ex) {
                _errorMesg = "Couldn't register Object Instance\n" + ex.getMessage();
                _detailedErrorMesg = getStackTrace(ex);
            }
        }
        return objectInstanceIndex;
    }

    /**
     * This method registers an object instance with the provided class handle.
     * The object will be registered with objectName if it is possible.
     *
     * @param objectName unique object instance name
     * @param classHandle classHandle unique object class handle
     * @return a unique object instance if success, otherwise -1
     */
    @Override
    public synchronized int registerObject(String objectName, int classHandle) {
        // Same as the overload above, but no attribute is initialized with an element count.
        int objectInstanceIndex = -1;
        synchronized (_objectMonitor) {
            try {
                _instanceNameValid = true;
                checkResigning();
                if (_instanceNameValid) {
                    try {
                        HLAClass hlaClass = _hlaClasses.get(classHandle);
                        ObjectInstanceHandle objectHandle = _rtiAmbassador.registerObjectInstance(hlaClass.getClassHandle(), objectName);
                        HLAObject hlaObject = new HLAObject(objectName, hlaClass, objectHandle);
                        Iterator iterator = hlaClass.getClassAttributes().iterator();
                        while (iterator.hasNext()) {
                            HLAAttribute classAttrib = (HLAAttribute) iterator.next();
                            if (classAttrib.isPublished()) {
                                hlaObject.setOwned(classAttrib.getAttributeHandle(), true);
                            }
                        }
                        objectInstanceIndex = _hlaObjects.add(hlaObject);
                    } catch (Exception ex) {
                        _errorMesg = ex.getMessage();
                        _detailedErrorMesg = getStackTrace(ex);
                    }
                } else {
                    _errorMesg = "Couldn't reserve Object Instance name: " + objectName;
                }
            } catch (Exception ex) {
                _errorMesg = "Couldn't register Object Instance\n" + ex.getMessage();
                _detailedErrorMesg = getStackTrace(ex);
            }
        }
        return objectInstanceIndex;
    }

    /**
     * Send the {@link HLAObject} values that has been setup for this federate
     *
     * @param objectHandle the {@link HLAObject} handle
     * @return 0 if success, otherwise -1
     */
    @Override
    public int sendObjectUpdates(int objectHandle) {
        int errorCode = 0;
        try {
            HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(objectHandle);
            // 10 is only the initial capacity of the map.
            AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
            // The object fills the map with its values.
            hlaObject.setAttributeValueMap(valueMap);
            // Sent with a null tag and no timestamp, so the update is receive order.
            _rtiAmbassador.updateAttributeValues(hlaObject.getObjectHandle(), valueMap, null);
        } catch (Exception ex) {
            _errorMesg = ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            errorCode = -1;
        }
        return errorCode;
    }

    /**
     * Send the {@link HLAObject} values that has been setup for this federate
     *
     * @param objectHandle the {@link HLAObject} handle
     * @param timeStamp a point in time when federate object is updated
     * @return 0 if success, otherwise -1
     */
    @Override
    public int sendObjectUpdates(int objectHandle, double timeStamp) {
        // Not synchronized. It reads _currentTime, which the time callbacks replace.
        int errorCode = 0;
        try {
            LogicalTime updateTime = TimeFactory.getTimeFactory().getLogicalTime(timeStamp);
            // The update time must not be below current time plus lookahead. With current time
            // 10.0 and lookahead 1.0, a timestamp of 10.5 is rejected. Both values must be Portico
            // DoubleTime, otherwise the cast fails and -1 is returned.
            LogicalTime minimumTime = _currentTime.add(_lookAhead);
            if (TimeFactory.getTimeFactory().requestedLessThanMinium((DoubleTime) updateTime, (DoubleTime) minimumTime)) {
                throw new IllegalArgumentException("Not a valid updating time(" + updateTime + "). It is less than currentTime+lookAhead  " + minimumTime);
            }
            HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(objectHandle);
            AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
            hlaObject.setAttributeValueMap(valueMap);
            _rtiAmbassador.updateAttributeValues(hlaObject.getObjectHandle(), valueMap, null, updateTime);
        } catch (Exception ex) {
            _errorMesg = ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
            errorCode = -1;
        }
        return errorCode;
    }

    /**
     * Advances the time in this federate and waits until it is granted.
     *
     * @param theTime the time from which to advance to (Invalid value throws an
     * exception).
     * @return 0 if success, otherwise -1
     */
    @Override
    public synchronized int requestTimeAdvance(double theTime) {
        int errorCode = 0;
        try {
            LogicalTime requestedTime = TimeFactory.getTimeFactory().getLogicalTime(theTime);
            // The same rule applies to advancing. With current time 10.0 and lookahead 1.0, a
            // request for 10.5 fails without reaching the RTI.
            LogicalTime minimumTime = _currentTime.add(_lookAhead);
            if (TimeFactory.getTimeFactory().requestedLessThanMinium((DoubleTime) requestedTime, (DoubleTime) minimumTime)) {
                throw new IllegalArgumentException("Not a valid requested time(" + requestedTime + "). It is less than currentTime+lookAhead  " + minimumTime);
            }
            _rtiAmbassador.timeAdvanceRequest(requestedTime);
            // The grant callback runs only inside the evoke calls below, which come after this
            // assignment, so the grant cannot be lost.
            _isAdvancing = true;
            // Leaves on the grant or on resignation. A minimum wait of 0.0 lets each evoke return
            // as soon as a callback has been handled.
            while (_isAdvancing == true && !_resigning) {
                _rtiAmbassador.evokeMultipleCallbacks(0.0, 0.2);
                checkResigning();
            }
        } catch (Exception ex) {
            errorCode = -1;
            _errorMesg = ex.getMessage();
            _detailedErrorMesg = getStackTrace(ex);
        }
        return errorCode;
    }

    /**
     * Callbacks reach this federate only inside the evoke calls, so the acquisition notification
     * is evoked here until the attribute is owned (or the federate resigns).
     */
    @Override
    protected void waitForAcquisition(Object monitor, HLAObject hlaObject, AttributeHandle attribHandle) throws Exception {
        while (!hlaObject.isOwned(attribHandle) && !_resigning) {
            _rtiAmbassador.evokeMultipleCallbacks(0.0, 0.2);
        }
    }

    /**
     * Every table is replaced, so each join starts empty. An old worker blocked in wait receives
     * InterruptedException and ends. The new Worker starts itself in its constructor.
     */
    private void initFederate() {
        _syncPointLabels = new ArrayList<>();
        _syncPointStatus = new ArrayList<Boolean>();
        _acquisitionMonitorList = new ArrayList<Object>();
        _hlaClasses = new HLAClasses();
        _hlaAttributes = new HLAAttributes();
        _hlaObjects = new HLAObjects();
        _objectMonitor = new Object();
        _workerTaskList = new LinkedList<WorkerTask>();
        _resigning = false;
        _isConstrained = false;
        _isRegulating = false;
        if (_workerThread != null) {
            _workerThread.interrupt();
        }
        _workerThread = new Worker();
    }

    /**
     * _federation is left set so that the finally block in resignFederate can still destroy the
     * federation by name.
     */
    private void cleanUpFederate() {
        _syncPointLabels = null;
        _syncPointStatus = null;
        _hlaClasses = null;
        _hlaAttributes = null;
        _hlaObjects = null;
        _objectMonitor = null;
        _acquisitionMonitorList = null;
        _workerTaskList = null;
        _errorMesg = null;
        _detailedErrorMesg = null;
        _currentTime = null;
        _lookAhead = null;
        _federateHandle = null;
        _rtiAmbassador = null;

    }

    /**
     * Create a federation.
     *
     * @param port server port number FOR THE Portico RTI. If <= 0 as default
     * port 8989 will be used.
     * @param federation a federation name
     * @param filename a fom file name
     * @return 0 if success, otherwise -1
     */
    private int createFederation(int port, String federation, String filename) {
        // The FOM file must exist and be readable. It is passed to the RTI as a file URL.
        File fedFile = new File(filename);
        if (fedFile.exists() && fedFile.canRead()) {
            if (_rtiAmbassador == null) {
                try {
                    if (port <= 0) {
                        port = RTI_PORT;
                    }
                    _rtiAmbassador = RtiFactoryFactory.getRtiFactory().getRtiAmbassador();
                } catch (Exception ex) {
                    _errorMesg = ex.getMessage();
                    _detailedErrorMesg = getStackTrace(ex);
                    return -1;
                }
            }
            try {
                _rtiAmbassador.createFederationExecution(federation, fedFile.toURI().toURL());
                return 0;
            } catch (Exception ex) {
                _errorMesg = ex.getMessage();
                _detailedErrorMesg = getStackTrace(ex);
                return -1;
            }
        } else {
            _errorMesg = "Can't read file: " + fedFile.getAbsolutePath();
            return -1;
        }
    }

    private volatile boolean _syncLabelAnswered;
    private LinkedList<WorkerTask> _workerTaskList;
    private Worker _workerThread;
    private Object _objectMonitor;

    //--------------------------------- WORKER TASK -----------------------------------------------
    private static class WorkerTask {

        public static final int PROVIDE_ATTRIBUE_VALUE = 1;
        public static final int ATTRIBUTE_OWNERSHIP_RELEASE = 2;
        public final static Integer OBJECT_HANDLE_KEY = new Integer(1);
        public final static Integer ATTRIBUTE_HANDLE_SET_KEY = new Integer(2);
        private int taskType;
        private HashMap<Integer, Object> properties = new HashMap<Integer, Object>();

        public WorkerTask(int taskType) {
            this.taskType = taskType;
        }

        public int getTaskType() {
            return taskType;
        }

        public void putProperty(Integer key, Object value) {
            properties.put(key, value);
        }

        public Object getProperty(Integer key) {
            return properties.get(key);
        }
    }
    //--------------------------------- WORKER TASK -----------------------------------------------

    class Worker extends Thread {

        // The queue of the join that made this worker; cleanUpFederate nulls the outer field.
        private final LinkedList<WorkerTask> _workerTaskList = HLAAmbassador1516.this._workerTaskList;

        public Worker() {
            setName("Ambassador worker thread");
            // A daemon thread, so it does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    WorkerTask task;
                    synchronized (_workerTaskList) {
                        // Tasks are taken first in, first out. On resignation the queue is drained
                        // before the thread exits.
                        if (_workerTaskList.size() > 0) {
                            task = _workerTaskList.removeFirst();
                        } else {
                            if (_resigning) {
                                break;
                            }
                            // wait releases the lock. It is woken by a new task or by
                            // resignFederate, and continue re-checks the queue.
                            _workerTaskList.wait();
                            continue;
                        }
                    }
                    switch (task.getTaskType()) {
                        case WorkerTask.PROVIDE_ATTRIBUE_VALUE:
                            provideAttributeValues(task);
                            break;
                        case WorkerTask.ATTRIBUTE_OWNERSHIP_RELEASE:
                            divestAttributeOwnerShipIfWanted(task);
                            break;
                    }
                } catch (InterruptedException ei) {
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        private void provideAttributeValues(WorkerTask task) {
            try {
                ObjectInstanceHandle objectHandle = (ObjectInstanceHandle) task.getProperty(WorkerTask.OBJECT_HANDLE_KEY);
                AttributeHandleSet attributeSet = (AttributeHandleSet) task.getProperty(WorkerTask.ATTRIBUTE_HANDLE_SET_KEY);
                IHLAObject hlaObject = _hlaObjects.getObject(objectHandle);
                AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
                // Only the attributes the RTI asked for are put into the map.
                hlaObject.setAttributeValueMap(valueMap, attributeSet);
                _rtiAmbassador.updateAttributeValues(objectHandle, valueMap, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void divestAttributeOwnerShipIfWanted(WorkerTask task) {
            try {
                ObjectInstanceHandle objectHandle = (ObjectInstanceHandle) task.getProperty(WorkerTask.OBJECT_HANDLE_KEY);
                AttributeHandleSet attributeSet = (AttributeHandleSet) task.getProperty(WorkerTask.ATTRIBUTE_HANDLE_SET_KEY);
                HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(objectHandle);
                // Only attributes the object marks as transferable are offered. Those the RTI
                // reports as released are marked not owned.
                AttributeHandleSet transferableAttributes = checkIfTransferable(hlaObject, attributeSet);
                AttributeHandleSet transferedAttributes = _rtiAmbassador.attributeOwnershipDivestitureIfWanted(objectHandle, transferableAttributes);
                hlaObject.setOwned(transferedAttributes, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private AttributeHandleSet checkIfTransferable(HLAObject hlaObject, AttributeHandleSet attribSet) {
            try {
                AttributeHandleSet transferableAttributes = _rtiAmbassador.getAttributeHandleSetFactory().create();
                Iterator iterator = attribSet.iterator();
                while (iterator.hasNext()) {
                    AttributeHandle attribHandle = (AttributeHandle) iterator.next();
                    if (hlaObject.isTransferable(attribHandle)) {
                        transferableAttributes.add(attribHandle);
                    }
                }
                return transferableAttributes;
            } catch (FederateNotExecutionMember e) {
                // The checked exception is wrapped here and then caught and printed by
                // divestAttributeOwnerShipIfWanted.
                throw new IllegalStateException(e);
            }
        }
    }

    //-----------------------------UNIK AMBASSADØRHÅNDTERER FOR DENNE FEDERATEN ---------------------
    class MyFederateAmbassador extends NullFederateAmbassador {

        @Override
        public void synchronizationPointRegistrationSucceeded(String synchronizationPointLabel) {
            synchronized (_syncPointLabels) {
                _syncLabelValid = true;
                _syncLabelAnswered = true;
                _syncPointLabels.notifyAll();
            }
        }

        @Override
        public void synchronizationPointRegistrationFailed(String synchronizationPointLabel, SynchronizationPointFailureReason reason) {
            synchronized (_syncPointLabels) {
                _syncLabelValid = false;
                _syncLabelAnswered = true;
                _errorMesg = reason.toString();
            }
        }

        @Override
        public void announceSynchronizationPoint(String synchronizationPointLabel, byte[] userSuppliedTag) {
            synchronized (_syncPointLabels) {
                // A label and its status are added together, so their indices stay aligned.
                _syncPointLabels.add(synchronizationPointLabel);
                _syncPointStatus.add(false);
            }
        }

        @Override
        public void federationSynchronized(String synchronizationPointLabel) {
            // Labels this federate has not seen announced are ignored.
            if (_syncPointLabels.contains(synchronizationPointLabel)) {
                int monIndx = _syncPointLabels.indexOf(synchronizationPointLabel);
                _syncPointStatus.set(monIndx, true);
                _synchronizatioinAchieved = true;
            }
        }

        @Override
        public void objectInstanceNameReservationSucceeded(String objectName) {
            synchronized (_objectMonitor) {
                _instanceNameValid = true;
                _objectMonitor.notifyAll();
            }
        }

        @Override
        public void objectInstanceNameReservationFailed(String objectName) {
            synchronized (_objectMonitor) {
                _instanceNameValid = false;
                _objectMonitor.notifyAll();
            }
        }

        @Override
        public void discoverObjectInstance(ObjectInstanceHandle theObject, ObjectClassHandle theObjectClass, String objectName) {
            try {
                // If the class lookup or construction throws, the instance is dropped and its
                // later reflections fail.
                HLAClass hlaClass = _hlaClasses.get(theObjectClass);
                HLAObject hlaObject = new HLAObject(objectName, hlaClass, theObject);
                _hlaObjects.add(hlaObject);
            } catch (Exception e) {
            }
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport) {
            // All reflect overloads lead to the private method below. A null time marks a
            // receive-order update.
            reflectAttributeValues(theObject, theAttributes, null);
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, LogicalTime theTime, OrderType receivedOrdering) {
            reflectAttributeValues(theObject, theAttributes, theTime);
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle) {
            reflectAttributeValues(theObject, theAttributes, theTime);
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, RegionHandleSet sentRegions) {
            reflectAttributeValues(theObject, theAttributes, null);
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, LogicalTime theTime, OrderType receivedOrdering, RegionHandleSet sentRegions) {
            reflectAttributeValues(theObject, theAttributes, theTime);
        }

        @Override
        public void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, byte[] userSuppliedTag, OrderType sentOrdering, TransportationType theTransport, LogicalTime theTime, OrderType receivedOrdering, MessageRetractionHandle retractionHandle, RegionHandleSet sentRegions) {
            reflectAttributeValues(theObject, theAttributes, theTime);
        }

        @Override
        public void provideAttributeValueUpdate(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes, byte[] userSuppliedTag) {
            try {
                WorkerTask task = new WorkerTask(WorkerTask.PROVIDE_ATTRIBUE_VALUE);
                task.putProperty(WorkerTask.OBJECT_HANDLE_KEY, theObject);
                task.putProperty(WorkerTask.ATTRIBUTE_HANDLE_SET_KEY, theAttributes);
                synchronized (_workerTaskList) {
                    _workerTaskList.add(task);
                    _workerTaskList.notifyAll();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void requestAttributeOwnershipRelease(ObjectInstanceHandle theObject, AttributeHandleSet candidateAttributes, byte[] userSuppliedTag) {
            try {
                WorkerTask task = new WorkerTask(WorkerTask.ATTRIBUTE_OWNERSHIP_RELEASE);
                task.putProperty(WorkerTask.OBJECT_HANDLE_KEY, theObject);
                task.putProperty(WorkerTask.ATTRIBUTE_HANDLE_SET_KEY, candidateAttributes);
                synchronized (_workerTaskList) {
                    _workerTaskList.add(task);
                    _workerTaskList.notifyAll();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void attributeOwnershipAcquisitionNotification(ObjectInstanceHandle theObject, AttributeHandleSet securedAttributes, byte[] userSuppliedTag) {
            try {
                HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(theObject);
                Object monitor = hlaObject.getAcquistionMonitor();
                // Ownership is updated under the object's monitor before waiters are woken, so
                // they see the new state.
                synchronized (monitor) {
                    hlaObject.setOwned(securedAttributes, true);
                    monitor.notifyAll();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void timeConstrainedEnabled(LogicalTime time) {
            // These callbacks update _currentTime and set or clear the flags that enableTimePolicy
            // and requestTimeAdvance poll.
            _currentTime = time;
            _isConstrained = true;
        }

        @Override
        public void timeRegulationEnabled(LogicalTime time) {
            _currentTime = time;
            _isRegulating = true;
        }

        @Override
        public void timeAdvanceGrant(LogicalTime time) {
            _currentTime = time;
            _isAdvancing = false;
        }

        private void reflectAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes, LogicalTime updateTime) {
            try {
                HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(theObject);
                Iterator iterator = theAttributes.keySet().iterator();
                while (iterator.hasNext()) {
                    AttributeHandle attributeHandle = (AttributeHandle) iterator.next();
                    hlaObject.updateAttribute(attributeHandle, theAttributes.get(attributeHandle), updateTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected double getTimeValue(LogicalTime updateTime) {
        // A receive-order update has no time and is reported as -1.
        if(updateTime==null) {
            return -1;
        }
        return TimeFactory.getTimeFactory().getLogicalTimeValue(updateTime);
    }
    //-----------------------------UNIK AMBASSADØRHÅNDTERER FOR DENNE FEDERATEN ---------------------
}
