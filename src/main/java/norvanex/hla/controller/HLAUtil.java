/*
 * Holds one shared instance that registers this federate's publications and subscriptions with the
 * RTI. It takes the ambassador from the shared helper and hands it to each object class used here,
 * one after another.
 */
package norvanex.hla.controller;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAAmbassadorHelper;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;
import norvanex.hla.fom.MOPConnectableLineEnd;
import norvanex.hla.fom.MOPConnectionPoint;
import norvanex.hla.fom.MOPControllableConnection;
import norvanex.hla.fom.MOPControllableParam;
import norvanex.hla.fom.MOPExternalForce;
import norvanex.hla.fom.MOPOneAxisControllable;

/**
 * Util class that handles HLA specific behavior.
 * This is a way to divide BODY specific handling from generic rti handling.
 */
public class HLAUtil
{
    private static HLAUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HLAUtil getInstance()
    {
        if ( instance == null )
        {
            instance = new HLAUtil();
        }
        return instance;
    }

    private HLAUtil()
    {
    }

    /**
     * The ambassador must already be available from HLAAmbassadorHelper. Each class then registers
     * in the listed order, and the first HLAException stops the registrations that follow.
     */
    public void publishAndSubscribe() throws HLAException
    {
        HLAAmbassadorHelper helper = HLAAmbassadorHelper.getInstance();
        Ambassador_Interface ambassador = helper.getAmbassador();

        MOPBody.getInstance().publishAndSubscribe(ambassador);
        MOPConnectableLineEnd.getInstance().publishAndSubscribe(ambassador);
        MOPConnectionPoint.getInstance().publishAndSubscribe(ambassador);

        MOPControllableConnection.getInstance().publishAndSubscribe(ambassador);
        MOPOneAxisControllable.getInstance().publishAndSubscribe(ambassador);
        MOPExternalForce.getInstance().publishAndSubscribe(ambassador);
        MOPControllableParam.getInstance().publishAndSubscribe(ambassador);

    }

}
