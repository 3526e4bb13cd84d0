/*
 * Wraps the native HLA ambassador calls so that failures surface as HLAException instead of status
 * codes. Each public method forwards its arguments to the single ambassador given at construction
 * and passes the result through one of two check overloads. Calls that return an int treat any
 * negative value as an error, and calls that return an object treat null as an error. In both
 * cases the exception text is built from the ambassador's own error messages. On success, object
 * results are cast to the array or String type the caller expects.
 */
package norvanex.hla.app;

import norvanex.hla.Ambassador_Interface;

/**
 * Helper class that adds exceptions to the HLA Ambassador calls.
 *
 */
public class AbstractAmbassadorHelper {

    /**
     * Set once in the constructor and also read by both check overloads, so the error text always
     * comes from the same ambassador that produced the failing result.
     */
    protected final Ambassador_Interface ambassador;

    public AbstractAmbassadorHelper(
            Ambassador_Interface ambassador) {
        this.ambassador = ambassador;
    }

    public Ambassador_Interface getAmbassador() {
        return ambassador;
    }

    public void resignFederate() throws HLAException {
        check(this.ambassador.resignFederate());
    }

    public void synchronizationPointAchieved(String syncLabel)
            throws HLAException {
        check(this.ambassador.synchronizationPointAchieved(syncLabel));
    }

    /**
     * check passes through any value of zero or more, so 0 is a valid handle while -1 raises an
     * exception.
     */
    public int getClassHandle(String className) throws HLAException {
        return check(this.ambassador.getClassHandle(className));
    }

    public int getClassAttributeHandle(int classHandle, String attribute)
            throws HLAException {
        return check(this.ambassador.getClassAttributeHandle(classHandle, attribute));
    }

    public void publishClassAttributes(int classHandle, int[] attributes, int[] type)
            throws HLAException {
        check(this.ambassador.publishClassAttributes(classHandle, attributes, type));
    }

    public void subscribeClassAttributes(int classHandle, int[] attributes, int[] type)
            throws HLAException {
        check(this.ambassador.subscribeClassAttributes(classHandle, attributes, type));
    }

    public int registerObject(String objectName, int classHandle)
            throws HLAException {
        return check(this.ambassador.registerObject(objectName, classHandle));
    }

    public void initializeObjectAttributes(int objectHandle, int[] attributeHandles, int[] nelems)
            throws HLAException {
        check(this.ambassador.initializeObjectAttributes(objectHandle, attributeHandles, nelems));
    }

    /**
     * Synchronized on this helper, so threads calling the integer or float getters on the same
     * helper run one at a time; the double, char and byte getters are not synchronized.
     */
    public synchronized int[] getIntegerAttribute(
            int objectHandle, int attributeHandle)
            throws HLAException {
        // check returns Object, so a non-null result of another type would raise
        // ClassCastException rather than HLAException.
        return (int[]) check(this.ambassador.getIntegerAttribute(objectHandle, attributeHandle));
    }

    public synchronized float[] getFloatAttribute(
            int objectHandle, int attributeHandle)
            throws HLAException {
        return (float[]) check(this.ambassador.getFloatAttribute(objectHandle, attributeHandle));
    }

    public double[] getDoubleAttribute(
            int objectHandle, int attributeHandle)
            throws HLAException {
        return (double[]) check(this.ambassador.getDoubleAttribute(objectHandle, attributeHandle));
    }

    public char[] getCharacterAttribute(
            int objectHandle, int attributeHandle)
            throws HLAException {
        return (char[]) check(this.ambassador.getCharacterAttribute(objectHandle, attributeHandle));
    }

    public byte[] getByteAttribute(
            int objectHandle, int attributeHandle)
            throws HLAException {
        return (byte[]) check(this.ambassador.getByteAttribute(objectHandle, attributeHandle));
    }

    /**
     * The non-negative result goes back to the caller unchanged, so it serves as both the answer
     * and the status.
     */
    public int isAttributeUpdated(int objectHandle, int attributeHandle)
            throws HLAException {
        return check(this.ambassador.isAttributeUpdated(objectHandle, attributeHandle));
    }

    public void attributeUpdated(int objectHandle, int attributeHandle)
            throws HLAException {
        check(this.ambassador.attributeUpdated(objectHandle, attributeHandle));
    }

    public void sendObjectUpdates(int objectHandle)
            throws HLAException {
        check(this.ambassador.sendObjectUpdates(objectHandle));
    }

    /**
     * Same as the one-argument form, but the time stamp is also passed to the ambassador.
     */
    public void sendObjectUpdates(int objectHandle, double timeStamp)
            throws HLAException {
        check(this.ambassador.sendObjectUpdates(objectHandle, timeStamp));
    }

    public void requestTimeAdvance(double theTime)
            throws HLAException {
        check(this.ambassador.requestTimeAdvance(theTime));
    }

    public int getObject(String objectName, int classHandle)
            throws HLAException {
        return check(this.ambassador.getObject(objectName, classHandle));
    }

    public int[] getObjects(int classHandle)
            throws HLAException {
        return (int[]) check(this.ambassador.getObjects(classHandle));
    }

    public String getObjectName(int objectHandle)
            throws HLAException {
        return (String) check(this.ambassador.getObjectName(objectHandle));
    }

    /**
     * Zero counts as success. For example, istat=-3 gives "ERROR in HLA call. istat=-3", then the
     * error message and the detailed error message, each on its own line.
     */
    protected int check(int istat) throws HLAException {
        if (istat >= 0) {
            return istat;
        }
        throw new HLAException("ERROR in HLA call. istat=" + istat + "\n"
                + this.ambassador.getErrorMessage() + "\n"
                + this.ambassador.getDetailedErrorMessage());
    }

    /**
     * Object-returning calls carry no status code, so null alone marks a failure, and the reason
     * is read from the ambassador afterwards.
     */
    protected Object check(Object obj) throws HLAException {
        if (obj != null) {
            return obj;
        }
        throw new HLAException("ERROR in HLA call: Returned object is null\n"
                + this.ambassador.getErrorMessage() + "\n"
                + this.ambassador.getDetailedErrorMessage());
    }

}
