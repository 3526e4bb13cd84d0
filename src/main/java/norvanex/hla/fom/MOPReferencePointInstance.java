package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * Holds the attribute arrays of one MOP.ReferencePoint object. The fields are package-private so
 * MOPReferencePoint can read them.
 */
public class MOPReferencePointInstance extends MOPInstance
{
    double[] position, velocity, acceleration;
    char[] cInfo;

    /**
     * Takes care of looking up handles and other initialization information.
     * 
     * @param ambassador HLA ambassador instance.
     * @param objectName object name used to register and access object [only useful if more than one object]
     * @param objectHandle used to refer to instance.
     */
    public MOPReferencePointInstance(Ambassador_Interface ambassador, String objectName, int objectHandle)
    {
        super(ambassador, objectName, objectHandle);
    }

    /**
     * Always returns the shared MOPReferencePoint metadata.
     */
    @Override
    protected MOPClassMeta getClassMeta()
    {
        return MOPReferencePoint.getInstance();
    }

}
