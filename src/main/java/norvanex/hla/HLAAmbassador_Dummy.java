/*
 * Stands in for a live federation connection: in writing mode it records the state of registered
 * objects to a log file at each time advance, and in replay mode it rebuilds classes, attributes
 * and objects from such a file and feeds their logged values back as time advances. Classes,
 * attributes and objects are kept in lists whose indexOf, add and getIHandle results are the
 * integer handles given to callers. Calls are expected in this order: join, get handles, publish
 * or subscribe, register and initialize objects, achieve Object_Initialization_Completed, advance
 * time repeatedly, then resign. Most methods report failure by returning -1 or null and storing
 * the exception text and stack trace for getErrorMessage and getDetailedErrorMessage.
 */
package norvanex.hla;

import hla.rti1516.AttributeHandle;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import norvanex.hla.dummy.DummyAttributeHandle;
import norvanex.hla.log.LogFileMeta;
import norvanex.hla.log.LogFileReader;
import norvanex.hla.log.LogFileWriter;
import norvanex.hla.log.LogItems;
import norvanex.utility.IntList;

/**
 * Callers share one instance through getInstance, so the mode, lists and time position set by a
 * join stay in place until the next join or resign.
 */
public class HLAAmbassador_Dummy implements Ambassador_Interface {

    /**
     * Set only in replay mode; supplies the header, the initial object stream and the per-step
     * streams.
     */
    private LogFileReader logReader;
    /**
     * Set only in writing mode; receives the header, the initial object state and one stream per
     * time advance.
     */
    private LogFileWriter logWriter;
    /**
     * True when the log file is being written, false when it is being replayed; every
     * mode-dependent branch reads this flag.
     */
    private boolean logging;
    /**
     * Holds the text of the most recent failure; successful calls do not clear it, so read it only
     * right after a call returned -1 or null.
     */
    private String errorMessage;
    private String detailedErrorMessage;
    private HLAClasses hlaClasses;
    private HLAObjects hlaObjects;
    /**
     * Subset of hlaObjects that goes to or comes from the log; its order is the order object data
     * is written and read, so both sides must build it the same way.
     */
    private HLAObjects hlaLoggedObjects;
    /**
     * One list for the attributes of all classes, so attribute handles are unique across classes
     * and getAttribute checks which class an attribute belongs to.
     */
    private HLAAttributes hlaAttributes;
    /**
     * The class registered by fakeManager; initializeLogObjects skips it so it never reaches the
     * log file.
     */
    private HLAClass simManager;
    /**
     * Logical time in replay mode, set from the log's start time and snapped to the step grid by
     * requestTimeAdvance; nothing in writing mode changes it from 0.
     */
    private double currentTime;
    /**
     * Index of the log step most recently loaded into the objects during replay.
     */
    private int currentTimeStep;
    private static HLAAmbassador_Dummy hlaAmbassadorDummy;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static HLAAmbassador_Dummy getInstance() {
        if (hlaAmbassadorDummy == null) {
            hlaAmbassadorDummy = new HLAAmbassador_Dummy();
        }
        return hlaAmbassadorDummy;
    }

    public int joinFederation(String filename, String federationName, int logging, double lookahead) {
        return joinFederation(filename, federationName, logging, lookahead, 0.0);
    }

    /**
     * Only logging == 1 selects writing; any other value opens filename for replay.
     * initializeLists runs first in both modes, so the manager class and object are registered
     * before the log's classes. In replay the reader must exist before initializeClasses, which
     * reads its start time and class list. An IOException returns -1 with the error fields set; 0
     * means success.
     */
    public int joinFederation(String filename, String federationName,
            int logging, double lookahead, double startTime) {
        this.logging = (logging == 1);
        try {
            initializeLists();
            if (this.logging) {
                logWriter = new LogFileWriter(filename, federationName,
                        lookahead, startTime);
            } else {
                logReader = new LogFileReader(filename);
                initializeClasses();
            }
        } catch (IOException ioe) {
            errorMessage = ioe.toString();
            detailedErrorMessage = getStackTrace(ioe);
            return -1;
        }
        return 0;
    }

    /**
     * Only available in replay mode; in writing mode it sets an "Illegal state" error and returns
     * null.
     */
    public LogFileMeta getLogFileMeta() {
        if (!logging) {
            return logReader.getLogFileMeta();
        }
        errorMessage = "Illegal state";
        detailedErrorMessage =
                "LogFileMeta not available while logging";
        return null;
    }

    /**
     * Delegates to the writer or the reader depending on the mode, so it needs a completed join;
     * before that both are null.
     */
    public double getStartTime() {
        if (logging) {
            return logWriter.getStartTime();
        }
        return logReader.getStartTime();
    }

    /**
     * The lookahead is the log's time increment, the width of one step in requestTimeAdvance.
     */
    public double getLookahead() {
        if (logging) {
            return logWriter.getTimeIncrement();
        }
        return logReader.getTimeIncrement();
    }

    public double getLogicalTime() {
        return currentTime;
    }

    @Override
    public int registerFederationSynchronizationPoint(String syncLabel) {
        return 0;
    }

    /**
     * Dispatches on the three known labels; only the initialization label does real work, and any
     * other label returns -1 without setting an error message.
     */
    @Override
    public int synchronizationPointAchieved(String syncLabel) {
        if (syncLabel.equals("Object_Registration_Completed")) {
            return registrationCompleted();
        } else if (syncLabel.equals("Object_Discovery_Completed")) {
            return discoveryCompleted();
        } else if (syncLabel.equals("Object_Initialization_Completed")) {
            return initializationCompleted();
        }
        return -1;
    }

    @Override
    public int synchronizationPointAchievedAsync(String syncLabel) {
        return synchronizationPointAchieved(syncLabel);
    }

    @Override
    public int isSynchronizationPointAchieved(String syncLabel) {
        return 0;
    }

    /**
     * Drops all lists, so handles obtained before this call are invalid afterwards. Only the
     * stream of the current mode is closed; a close failure returns -1 with the error fields set,
     * while the lists are already gone.
     */
    public int resignFederate() {
        hlaClasses = null;
        hlaObjects = null;
        hlaAttributes = null;
        hlaLoggedObjects = null;
        simManager = null;
        try {
            if ((logging) && (logWriter != null)) {
                logWriter.close();
                logWriter = null;
            } else if (logReader != null) {
                logReader.close();
                logReader = null;
            }
        } catch (IOException ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * A name lookup that throws IllegalArgumentException registers the class on demand and returns
     * the handle that add gives it, so unknown names never fail here. Other exceptions store the
     * error and return -1.
     */
    public int getClassHandle(String className) {
        int classHandle = -1;
        try {
            HLAClass hlaClass = hlaClasses.get(className);
            classHandle = hlaClasses.indexOf(hlaClass);
        } catch (IllegalArgumentException ie) {
            classHandle = hlaClasses.add(new HLAClass(className, null));
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return classHandle;
    }

    /**
     * An invalid class handle returns -1. Looking up an unknown name creates the attribute,
     * numbers its DummyAttributeHandle with the attribute count before the add, and attaches it to
     * the class. Asking twice for the same name on the same class returns the existing handle.
     */
    public int getClassAttributeHandle(int classHandle, String attribute) {
        int attribHandle = -1;
        HLAClass hlaClass;
        try {
            hlaClass = hlaClasses.get(classHandle);
        } catch (IllegalArgumentException ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        try {
            HLAAttribute hlaAttribute = hlaAttributes.get(hlaClass, attribute);
            attribHandle = hlaAttributes.indexOf(hlaAttribute);
        } catch (IllegalArgumentException ex) {
            // The size is read before add, so the first attribute created gets number 0, the next
            // 1, and so on across all classes.
            HLAAttribute hlaAttribute = new HLAAttribute(attribute,
                    hlaClass, new DummyAttributeHandle(hlaAttributes.size()));
            attribHandle = hlaAttributes.add(hlaAttribute);
            hlaClass.addAttribute(hlaAttribute);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }

        return attribHandle;
    }

    /**
     * attributes and type are parallel arrays. Each attribute must belong to the class, and each
     * type code must map to an AttributeType. Attributes before a failing entry stay typed and
     * published, but the class is marked published only when every entry succeeds. Published
     * attributes are the ones registerObject makes an object own.
     */
    public int publishClassAttributes(int classHandle, int[] attributes, int[] type) {
        try {
            HLAClass hlaClass = hlaClasses.get(classHandle);
            for (int attrib = 0; attrib < attributes.length; attrib++) {
                AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
                // An unknown type code is turned into an exception so the catch below stores its
                // message and returns -1.
                if (attributeType == null) {
                    throw new IllegalArgumentException(
                            "attributetype '" + type[attrib] + "' doesn't exist in Vendorco's definition of datatypes");
                }
                HLAAttribute hlaAttribute = getAttribute(attributes[attrib], hlaClass);
                hlaAttribute.setAttributeType(attributeType);
                hlaAttribute.setPublished(true);
            }
            hlaClass.setPublished(true);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * Works like publishClassAttributes but marks attributes as subscribed. Here an unknown type
     * code returns -1 at once without setting errorMessage, and attributes handled before it stay
     * subscribed.
     */
    public int subscribeClassAttributes(int classHandle, int[] attributes,
            int[] type) {
        try {
            HLAClass hlaClass = hlaClasses.get(classHandle);
            for (int attrib = 0; attrib < attributes.length; attrib++) {
                AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
                if (attributeType == null) {
                    return -1;
                }
                HLAAttribute hlaAttribute = getAttribute(attributes[attrib], hlaClass);
                hlaAttribute.setAttributeType(attributeType);
                hlaAttribute.setSubscribed(true);
            }
            hlaClass.setSubscribed(true);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * The object owns every attribute of its class that is published at this point, so publishing
     * must come first. Each listed attribute is then sized with the matching nelems entry, which
     * must be at least 1. The object is added only after every check passes, so a failure leaves
     * nothing registered and returns -1.
     */
    public int registerObject(String objectName, int classHandle,
            int[] attributeHandles, int[] nelems) {
        int objectInstanceIndex = -1;
        try {
            // Names are unique across all classes, not per class.
            if (hlaObjects.nameInUse(objectName)) {
                throw new IllegalArgumentException(
                        "Object name: '" + objectName + "' is already registered");
            }
            HLAClass hlaClass = hlaClasses.get(classHandle);
            HLAObject hlaObject = new HLAObject(objectName, hlaClass);
            for (Iterator iterator = hlaClass.getClassAttributes().iterator(); iterator.hasNext();) {
                HLAAttribute classAttrib = (HLAAttribute) iterator.next();
                if (classAttrib.isPublished()) {
                    hlaObject.setOwned(classAttrib.getAttributeHandle(), true);
                }
            }
            for (int attrib = 0; attrib < attributeHandles.length; attrib++) {
                AttributeHandle attribHandle =
                        getAttribute(attributeHandles[attrib], hlaClass).getAttributeHandle();
                if (hlaObject.isOwned(attribHandle)) {
                    // Zero is rejected here, while initializeObjectAttributes accepts it.
                    if (nelems[attrib] < 1) {
                        throw new IllegalArgumentException("Number of elements is negative or zero");
                    }
                    hlaObject.initializeAttribute(attribHandle, nelems[attrib]);
                } else {
                    throw new IllegalArgumentException(
                            "Attribute " + attribHandle.toString() +
                            " isn't owned by Object " + hlaObject.getID());
                }
            }
            objectInstanceIndex = hlaObjects.add(hlaObject);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return objectInstanceIndex;
    }

    /**
     * Registers the object and gives it ownership of the published attributes, leaving all of them
     * unsized; call initializeObjectAttributes before reading or updating them.
     */
    public int registerObject(String objectName, int classHandle) {
        int objectInstanceIndex = -1;
        try {
            if (hlaObjects.nameInUse(objectName)) {
                throw new IllegalArgumentException(
                        "Object name: '" + objectName + "' is already registered");
            }
            HLAClass hlaClass = hlaClasses.get(classHandle);
            HLAObject hlaObject = new HLAObject(objectName, hlaClass);
            for (Iterator iterator = hlaClass.getClassAttributes().iterator(); iterator.hasNext();) {
                HLAAttribute classAttrib = (HLAAttribute) iterator.next();
                if (classAttrib.isPublished()) {
                    hlaObject.setOwned(classAttrib.getAttributeHandle(), true);
                }
            }

            objectInstanceIndex = hlaObjects.add(hlaObject);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return objectInstanceIndex;
    }

    /**
     * Sizes owned attributes of an existing object. Zero elements is allowed and only negative
     * counts are rejected. Entries before a failing one stay initialized, and the call returns -1.
     */
    public int initializeObjectAttributes(int objectHandle,
            int[] attributeHandles, int[] nelems) {
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            for (int attrib = 0; attrib < attributeHandles.length; attrib++) {
                AttributeHandle attribHandle =
                        getAttribute(attributeHandles[attrib], hlaClass).getAttributeHandle();
                if (hlaObject.isOwned(attribHandle)) {
                    if (nelems[attrib] < 0) {
                        throw new IllegalArgumentException("Number of elements is negative");
                    }
                    hlaObject.initializeAttribute(attribHandle, nelems[attrib]);
                } else {
                    throw new IllegalArgumentException(
                            "Attribute " + attribHandle.toString() +
                            " isn't owned by Object " + hlaObject.getID());
                }
            }
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * Returns the element count reported by the object, or -1 when the object, the attribute or
     * the class check fails.
     */
    public int getAttributeSize(int objectHandle, int attributeHandle) {
        int iSize = -1;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            AttributeHandle attribHandle = getAttribute(attributeHandle, hlaClass).getAttributeHandle();
            iSize = hlaObject.getAttributeSize(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return iSize;
    }

    /**
     * The attribute's type must be INT; any mismatch, bad handle or wrong class gives null with
     * the error stored, so callers must check for null. The sibling getters below follow the same
     * pattern for FLOAT, DOUBLE, CHAR and BYTE.
     */
    public int[] getIntegerAttribute(int objectHandle, int attributeHandle) {
        int[] values = null;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            HLAAttribute hlaAttribute = getAttribute(attributeHandle, hlaClass);
            AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
            AttributeType attributeType = hlaAttribute.getAttributeType();
            // Types are compared by identity, so the type must be the AttributeType constant set
            // by publish, subscribe or replay setup.
            if (attributeType != AttributeType.INT) {
                throw new IllegalArgumentException(
                        "Mismatch between method signature and attribute type: " +
                        "Type is " + attributeType.getID());
            }
            values = hlaObject.getIntegerAttribute(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return values;
    }

    public float[] getFloatAttribute(int objectHandle, int attributeHandle) {
        float[] values = null;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            HLAAttribute hlaAttribute = getAttribute(attributeHandle, hlaClass);
            AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
            AttributeType attributeType = hlaAttribute.getAttributeType();
            if (attributeType != AttributeType.FLOAT) {
                throw new IllegalArgumentException(
                        "Mismatch between method signature and attribute type: " +
                        "Type is " + attributeType.getID());
            }
            values = hlaObject.getFloatAttribute(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return values;
    }

    public double[] getDoubleAttribute(int objectHandle, int attributeHandle) {
        double[] values = null;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            HLAAttribute hlaAttribute = getAttribute(attributeHandle, hlaClass);
            AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
            AttributeType attributeType = hlaAttribute.getAttributeType();
            if (attributeType != AttributeType.DOUBLE) {
                throw new IllegalArgumentException(
                        "Mismatch between method signature and attribute type: " +
                        "Type is " + attributeType.getID());
            }
            values = hlaObject.getDoubleAttribute(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return values;
    }

    public char[] getCharacterAttribute(int objectHandle, int attributeHandle) {
        char[] values = null;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            HLAAttribute hlaAttribute = getAttribute(attributeHandle, hlaClass);
            AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
            AttributeType attributeType = hlaAttribute.getAttributeType();
            if (attributeType != AttributeType.CHAR) {
                throw new IllegalArgumentException(
                        "Mismatch between method signature and attribute type: " +
                        "Type is " + attributeType.getID());
            }
            values = hlaObject.getCharAttribute(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return values;
    }

    public byte[] getByteAttribute(int objectHandle, int attributeHandle) {
        byte[] values = null;
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            HLAAttribute hlaAttribute = getAttribute(attributeHandle, hlaClass);
            AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
            AttributeType attributeType = hlaAttribute.getAttributeType();
            if (attributeType != AttributeType.BYTE) {
                throw new IllegalArgumentException(
                        "Mismatch between method signature and attribute type: " +
                        "Type is " + attributeType.getID());
            }
            values = hlaObject.getByteAttribute(attribHandle);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return values;
    }

    /**
     * Maps the object's dirty flag to 1 or 0; -1 means the lookup failed.
     */
    public int isAttributeUpdated(int objectHandle, int attributeHandle) {
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            AttributeHandle attribHandle = getAttribute(attributeHandle, hlaClass).getAttributeHandle();
            return hlaObject.isDirty(attribHandle) ? 1 : 0;
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return -1;

    }

    /**
     * Always returns 0 and reads no log time.
     */
    public double getAttributeUpdateTime(int objectHandle, int attributeHandle) {
        return 0;
    }

    /**
     * Returns 0 without doing anything; in replay, values change only through requestTimeAdvance.
     */
    public int requestAttributeUpdate(int objectHandle) {
        return 0;
    }

    /**
     * Only an owned attribute can be marked updated; any other attribute fails with -1 and an
     * ownership message.
     */
    public int attributeUpdated(int objectHandle, int attributeHandle) {
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAClass hlaClass = hlaObject.getHLAClass();
            AttributeHandle attribHandle =
                    getAttribute(attributeHandle, hlaClass).getAttributeHandle();
            if (hlaObject.isOwned(attribHandle)) {
                hlaObject.attributeUpdated(attribHandle);
            } else {
                throw new IllegalArgumentException(
                        "Attribute " + attribHandle.toString() +
                        " isn't owned by Object " + hlaObject.getID());
            }
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 without sending; in writing mode object state reaches the log through
     * requestTimeAdvance.
     */
    public int sendObjectUpdates(int objectHandle) {
        return 0;
    }

    public int sendObjectUpdates(int objectHandle, double timeStamp) {
        return 0;
    }

    /**
     * The class must be published or subscribed. The method scans every registered object and
     * keeps those whose class equals this one. Returns an empty array when none match, and null on
     * failure.
     */
    public int[] getObjects(int classHandle) {
        IntList objectHandleList = new IntList();
        try {
            HLAClass hlaClass = hlaClasses.get(classHandle);
            if (!hlaClass.isPublished() && !hlaClass.isSubscribed()) {
                throw new IllegalArgumentException(
                        "hlaClass " + hlaClass.getID() + " is neither subscribed nor published\n" +
                        "You need to subscribe to, or publish a Class to getObject an object");
            }
            Collection objects = hlaObjects.collectionView();
            for (Iterator iter = objects.iterator(); iter.hasNext();) {
                IHLAObject hlaObject = (IHLAObject) iter.next();
                if (hlaClass.equals(hlaObject.getHLAClass())) {
                    objectHandleList.add(hlaObjects.getIHandle(hlaObject));
                }
            }
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return null;
        }

        return objectHandleList.toArray();
    }

    public String getObjectName(int objectHandle) {
        String objectName = null;
        try {
            objectName = hlaObjects.getObject(objectHandle).getID();
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return objectName;
    }

    /**
     * A class that is neither subscribed nor published returns -1 without setting an error
     * message. A name that exists under a different class is an error, not a lookup in that class.
     */
    public int getObject(String objectName, int classHandle) {
        int instanceHandle = -1;
        try {
            HLAClass hlaClass = hlaClasses.get(classHandle);
            if (!hlaClass.isSubscribed() && !hlaClass.isPublished()) {
                return -1;
            }

            IHLAObject hlaObject = hlaObjects.getObject(objectName);
            if (!hlaClass.equals(hlaObject.getHLAClass())) {
                throw new IllegalArgumentException(
                        "Object '" + objectName + "' is not an instance of Class " + hlaClass.getID());
            }
            instanceHandle = hlaObjects.getIHandle(hlaObject);
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
        }
        return instanceHandle;
    }

    /**
     * Takes the attribute straight from the global list, with no check that it belongs to the
     * object's class. iop 1 marks the attribute transferable and iop 2 gives up ownership; any
     * other value changes nothing and still returns 0. Errors here store getMessage, without the
     * exception class name that most methods include.
     */
    public int divestAttributeOwnership(int objectHandle,
            int attributeHandle, int iop) {
        try {
            IHLAObject hlaObject = hlaObjects.getObject(objectHandle);
            HLAAttribute hlaAttribute = hlaAttributes.get(attributeHandle);
            if (!hlaObject.isOwned(hlaAttribute.getAttributeHandle())) {
                throw new IllegalArgumentException(
                        "attribute " + hlaAttribute.getID() + " isn't owned by " + hlaObject.getID());
            }
            switch (iop) {
                case 1:
                    hlaObject.setTransferable(hlaAttribute.getAttributeHandle(), true);
                    break;
                case 2:
                    hlaObject.setOwned(hlaAttribute.getAttributeHandle(), false);
                    break;
            }
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * Always fails with -1 and an empty detailed message.
     */
    public int acquireAttributeOwnership(int objectHandle,
            int attributeHandle, int iop) {
        errorMessage = "method acquireAttributeOwnership() is not implemented";
        detailedErrorMessage = "";
        return -1;
    }

    /**
     * Returns 1 if the object owns the attribute and 0 if it does not. As in
     * divestAttributeOwnership, the attribute comes from the global list without a class check.
     */
    public int inquireAttributeOwned(int objectHandle, int attributeHandle) {
        try {
            AttributeHandle attribHandle =
                    hlaAttributes.get(attributeHandle).getAttributeHandle();
            return hlaObjects.getObject(objectHandle).isOwned(attribHandle)
                    ? 1
                    : 0;
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
    }

    /**
     * In writing mode every logged object's current state is written to a new step stream, and
     * time is not tracked. In replay the requested time is mapped to a step index. Streaming logs
     * must advance exactly one lookahead and read each step in order. Other logs jump straight to
     * the requested step. Lookahead and start time are read outside the try, so a call before join
     * throws instead of returning -1.
     */
    public int requestTimeAdvance(double theTime) {
        double lookahead = getLookahead();
        double startTime = getStartTime();
        try {
            if (logging) {
                DataOutput out = logWriter.getTSStream();
                for (int iobj = 0; iobj < hlaLoggedObjects.size(); iobj++) {
                    IHLAObject object = hlaLoggedObjects.getObject(iobj);
                    // false marks this as a per-step record, unlike the initial record written
                    // with true in initializeLogObjects.
                    object.toStream(out, false);
                }
            } else {
                int timestep = logReader.getTimeStep(theTime);
                if (logReader.isStreaming()) {
                    // Compared with exact double equality: with currentTime 10.0 and lookahead 0.5
                    // only 10.5 is accepted.
                    if (theTime != currentTime + lookahead) {
                        throw new IllegalArgumentException(
                                "Requested time is not valid. " +
                                "Your time is " + theTime + ", " +
                                "it should be " + (currentTime + lookahead) +
                                " when reading an old logfile");
                    }
                    // Pre-incrementing reads steps currentTimeStep+1 through timestep, applying
                    // each in order.
                    while (currentTimeStep < timestep) {
                        updateObjects(
                                logReader.getTS(++currentTimeStep), timestep);
                    }
                } else if (timestep != currentTimeStep) {
                    updateObjects(logReader.getTS(timestep), timestep);
                }
                currentTimeStep = timestep;
                // Time is rebuilt from the step index rather than taken from theTime: start 10.0,
                // lookahead 0.5 and step 4 give 12.0.
                currentTime = startTime + timestep * lookahead;
            }
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }

    // Registers a stand-in simulation manager object whose stopRequested flag stays 0
    private void fakeManager() {
        int ch_simManager = getClassHandle("MOP.SimManager");
        int ah_stopRequested = getClassAttributeHandle(ch_simManager, "stopRequested");
        publishClassAttributes(ch_simManager, new int[]{ah_stopRequested}, new int[]{1});
        int oh_simManager = registerObject("simManager", ch_simManager);
        initializeObjectAttributes(oh_simManager, new int[]{ah_stopRequested}, new int[]{1});
        int[] iStopReq = getIntegerAttribute(oh_simManager, ah_stopRequested);
        iStopReq[0] = 0;
        attributeUpdated(oh_simManager, ah_stopRequested);
        simManager = hlaClasses.get(ch_simManager);
    }

    /**
     * Reads one record per logged object, in hlaLoggedObjects order, which must match the order
     * the objects were written; step 0 is read with the initial flag set.
     */
    private void updateObjects(DataInput input, int timestep) throws IOException {
        for (int iobj = 0; iobj < hlaLoggedObjects.size(); iobj++) {
            IHLAObject object = hlaLoggedObjects.getObject(iobj);
            object.fromStream(input, (timestep == 0));
        }
    }

    /**
     * Resets time and replaces all four lists, then calls fakeManager, which fills the new lists
     * through the public methods.
     */
    private void initializeLists() {
        currentTime = 0;
        currentTimeStep = 0;
        hlaClasses = new HLAClasses();
        hlaAttributes = new HLAAttributes();
        hlaObjects = new HLAObjects();
        hlaLoggedObjects = new HLAObjects();
        fakeManager();
    }

    /**
     * Prints the stack trace into a string buffer; if that fails the detail is an empty string
     * rather than an exception.
     */
    private String getStackTrace(Exception exception) {
        StringWriter stringWriter;
        try {
            stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            exception.printStackTrace(writer);
            stringWriter.flush();
            writer.close();
        } catch (Exception ex) {
            return "";
        }
        return stringWriter.toString();
    }

    /**
     * Looks up the attribute by its global handle and rejects it when it belongs to another class;
     * the message names both classes to make handle mix-ups visible.
     */
    private HLAAttribute getAttribute(int attributeHandle, HLAClass cls)
            throws IllegalArgumentException {
        HLAAttribute attr = hlaAttributes.get(attributeHandle);
        if (!attr.isAttributeOfClass(cls)) {
            throw new IllegalArgumentException("Attribute "
                    + attributeHandle + " - " + attr.getID()
                    + " doesn't belong to class " + cls.getID() + "! \n"
                    + "(It belongs to class " + attr.getHLAClass().getID() + ")");
        }
        return attr;
    }

    /**
     * Returns 0 without doing anything.
     */
    private int registrationCompleted() {
        return 0;
    }

    /**
     * Returns 0 without doing anything.
     */
    private int discoveryCompleted() {
        return 0;
    }

    /**
     * Writing mode builds the log header and writes the initial state; replay mode creates the
     * logged objects and loads their initial state.
     */
    private int initializationCompleted() {
        if (logging) {
            return initializeLogObjects();
        } else {
            return initializeObjects();
        }
    }

    /**
     * Collects header items for every class except the manager's, marks attributes whose FOM entry
     * is a static update with update type 1, and adds each object of those classes to the logged
     * list. The header must be set before the initial stream is fetched. Each object's full state
     * is then written in logged-list order.
     */
    private int initializeLogObjects() {
        ArrayList<LogItems.Attr> logItemsAttr = new ArrayList<LogItems.Attr>();
        ArrayList<LogItems.Obj> logItemsObject = new ArrayList<LogItems.Obj>();
        ArrayList<LogItems.Cls> logItemsClass = new ArrayList<LogItems.Cls>();
        try {
            for (int icls = 0; icls < hlaClasses.size(); icls++) {
                HLAClass hlaClass = hlaClasses.get(icls);
                if (hlaClass == simManager) {
                    continue;
                }
                // This local shadows the field of the same name and holds only the current class's
                // attributes.
                List<HLAAttribute> hlaAttributes = hlaClass.getClassAttributes();
                for (Iterator<HLAAttribute> iterate = hlaAttributes.iterator(); iterate.hasNext();) {
                    HLAAttribute hlaAttr = iterate.next();
                    boolean staticUpdate =
                            FOMInfo.isStaticUpdate(hlaClass.getID(), hlaAttr.getID());
                    if (staticUpdate) {
                        hlaAttr.setUpdateType(1);
                    }
                    logItemsAttr.add(hlaAttr.getLogItem());
                }
                // The loop index is used as the class handle. Any class that is neither published
                // nor subscribed makes getObjects return null, which fails the whole step with -1.
                int[] objectHandles = getObjects(icls);
                for (int iobj = 0; iobj < objectHandles.length; iobj++) {
                    IHLAObject hlaObject = hlaObjects.getObject(objectHandles[iobj]);
                    hlaObject.initializeLogAttributes(new HashSet<HLAAttribute>(hlaAttributes));
                    hlaLoggedObjects.add(hlaObject);
                    logItemsObject.add(hlaObject.getLogItem());
                }
                logItemsClass.add(hlaClass.getLogItem());
            }
            logWriter.setInfo(logItemsClass.toArray(new LogItems.Cls[0]),
                    logItemsAttr.toArray(new LogItems.Attr[0]),
                    logItemsObject.toArray(new LogItems.Obj[0]));
            DataOutput out = logWriter.getInitialStream();
            for (int iobj = 0; iobj < hlaLoggedObjects.size(); iobj++) {
                hlaLoggedObjects.getObject(iobj).toStream(out, true);
            }
        } catch (Exception ex) {
            errorMessage = ex.toString();
            detailedErrorMessage = getStackTrace(ex);
            return -1;
        }
        return 0;
    }

    /**
     * Rebuilds the logged classes and their attributes, including the static-update flag, with
     * attribute numbers continuing after those fakeManager created. Logical time starts at the
     * log's start time rather than 0.
     */
    private void initializeClasses() {
        currentTime = getStartTime();
        LogItems.Cls[] loggedClasses = logReader.getClasses();
        for (int icls = 0; icls < loggedClasses.length; icls++) {
            HLAClass hlaClass =
                    new HLAClass(loggedClasses[icls].getID(), null);
            LogItems.Attr[] loggedAttributes = loggedClasses[icls].getAttributes();
            for (int iattr = 0; iattr < loggedAttributes.length; iattr++) {
                HLAAttribute hlaAttribute = new HLAAttribute(
                        loggedAttributes[iattr].getID(), hlaClass,
                        new DummyAttributeHandle(hlaAttributes.size()));
                if (loggedAttributes[iattr].isStaticUpdate()) {
                    hlaAttribute.setUpdateType(1);
                }
                hlaAttributes.add(hlaAttribute);
                hlaClass.addAttribute(hlaAttribute);
            }
            hlaClasses.add(hlaClass);
        }
    }

    /**
     * Every attribute still untyped after the application's publish and subscribe calls defaults
     * to BYTE, so unsubscribed data can still be read as bytes. Each logged object owns all its
     * logged attributes, which are sized from the log and marked updated. Its initial record is
     * then read, and it is added to both lists in log order. The manager object is not in the
     * logged list and is never read from the file.
     */
    private int initializeObjects() {
        try {
            DataInput input = logReader.getInitialStream();
            LogItems.Obj[] loggedObjects = logReader.getObjects();
            for (int ia = 0; ia < hlaAttributes.size(); ia++) {
                HLAAttribute attribute = hlaAttributes.get(ia);
                if (attribute.getAttributeType() == null) {
                    attribute.setAttributeType(AttributeType.BYTE);
                }
            }
            for (int iobj = 0; iobj < loggedObjects.length; iobj++) {
                HLAClass hlaClass = hlaClasses.get(loggedObjects[iobj]
                        .getCls().getID());
                HLAObject hlaObject = new HLAObject(loggedObjects[iobj].getID(),
                        hlaClass);
                LogItems.Attr[] loggedAttributes = loggedObjects[iobj]
                        .getAttributes();
                int[] nelems = loggedObjects[iobj].getNElems();
                // loggedAttributes and nelems are paired by index; each count is divided by the
                // type size, so 40 with a type size of 8 gives 5 elements.
                for (int ie = 0; ie < nelems.length; ie++) {
                    HLAAttribute hlaAttribute = hlaAttributes.get(hlaClass,
                            loggedAttributes[ie].getID());
                    hlaObject.setOwned(hlaAttribute.getAttributeHandle(), true);
                    hlaObject.initializeAttribute(hlaAttribute.getAttributeHandle(),
                            nelems[ie] / hlaAttribute.getAttributeType().getTypeSize());
                    hlaObject.attributeUpdated(hlaAttribute.getAttributeHandle());
                }
                hlaObject.setLoggedAttributes(loggedObjects[iobj]);
                hlaObject.fromStream(input, true);
                hlaObjects.add(hlaObject);
                hlaLoggedObjects.add(hlaObject);
            }
        } catch (Exception ioe) {
            errorMessage = ioe.toString();
            detailedErrorMessage = getStackTrace(ioe);
            return -1;
        }
        return 0;
    }

    /**
     * The methods from here to the end are not supported and throw UnsupportedOperationException
     * instead of returning an error code.
     */
    @Override
    public int indexOfHLAClass(String className) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int indexOfHLAAttribute(String className, String attributeName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IHLAObject getHLAObject(int objectHandle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int indexOfHLAObject(IHLAObject hlaObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public HLAClass getHLAClass(int classHandle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public HLAAttribute getHLAAttribute(int attribHandle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int joinFederation(String hostName, int port, String federationName, String federateName, double lookAhead) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int createAndJoinFederation(String hostName, int port, String federationName, String federateName, String fomPath, double lookAhead) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
