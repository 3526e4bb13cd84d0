package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * One MOP.SimpleTimeSeries object. Its fields stay null until MOPSimpleTimeSeries.discoverObjects
 * sets them.
 */
public class MOPSimpleTimeSeriesInstance extends MOPInstance
{
    /** iInfo may contain parameter info like sample period etc. **/
    private int[] iInfo;

    /** Channel is either identifying the parameter, or simulation cycle in some cases. **/
    private char[] chanID;

    /** Time series data. **/
    private double[] ts;

    /**
     * Takes care of looking up handles and other initialization information.
     * 
     * @param ambassador HLA ambassador instance.
     * @param objectName object name used to register and access object [only useful if more than one object]
     * @param objectHandle used to refer to instance.
     */
    public MOPSimpleTimeSeriesInstance(Ambassador_Interface ambassador, String objectName, int objectHandle)
    {
        super(ambassador, objectName, objectHandle);
    }

    @Override
    protected MOPClassMeta getClassMeta()
    {
        return MOPSimpleTimeSeries.getInstance();
    }

    /**
     * @return the iInfo
     */
    public int[] getiInfo()
    {
        // Returns the stored array itself, not a copy. Changes made by the caller are seen by this
        // instance.
        return iInfo;
    }

    /**
     * @param iInfo the iInfo to set
     */
    public void setiInfo(int[] iInfo)
    {
        // Keeps the given array by reference. Discovery passes the array returned by attribute
        // registration.
        this.iInfo = iInfo;
    }

    /**
     * @return the chanID
     */
    public char[] getChanID()
    {
        return chanID;
    }

    /**
     * @param chanID the chanID to set
     */
    public void setChanID(char[] chanID)
    {
        this.chanID = chanID;
    }

    /**
     * @return the ts
     */
    public double[] getTs()
    {
        return ts;
    }

    /**
     * @param ts the ts to set
     */
    public void setTs(double[] ts)
    {
        this.ts = ts;
    }

}
