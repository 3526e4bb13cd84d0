/*
 * Controls one controllable parameter found by its id in the federation. Its inner communicator
 * looks the object up, reads the value into a one-element array and asks to own the value
 * attribute. On each update it marks that attribute changed, sends it, and reports the new time to
 * listeners.
 */
package norvanex.hla.controller;

import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPControllableParam;
import norvanex.hla.utility.AbstractHLACommunicator;

/**
 * Controller for a single controllable parameter value.
 */
public class ParameterControl extends ControllerDataBean {
    private ParameterControlCommunicator communicator = new ParameterControlCommunicator();

    /**
     * A one-element array that comes from the helper in discoverObjects, or from setTestValues;
     * setValue writes into element 0.
     */
    private double[] oah_value;

    public ParameterControl(String id) {
        super(id);
    }

    public AbstractHLACommunicator getHLACommunicator() {
        return communicator;
    }

    public void setValue(double value) {
        oah_value[0] = value;
    }

    public double getValue() {
        // Until discovery fills the array, 1 is reported as the value.
        if (oah_value==null) return 1;
        return oah_value[0];
    }

    public class ParameterControlCommunicator extends AbstractHLACommunicator {
        /**
         * Finds the object whose name is this control's id and reads its current value. It prints
         * that value to stderr, then requests ownership of the value attribute, passing 3 as the
         * last argument.
         */
        public void discoverObjects() throws HLAException {
            MOPControllableParam cp = MOPControllableParam.getInstance();
            objectHandle = helper.getObject(ParameterControl.this.getID(), cp.classHandle());
            oah_value = helper.getDoubleAttribute(objectHandle, cp.ah_value());
            System.err.println("Parameter " + ParameterControl.this.getID() + "=" + ParameterControl.this.getValue());
            helper.acquireAttributeOwnership(objectHandle, cp.ah_value(), 3);
        }

        /**
         * Sends the value held in the array, including any change made by setValue, and then
         * reports timeNow to the base class's time-change handling.
         */
        public void update(int istep, double timeNow, double timeNext) throws HLAException {
            helper.attributeUpdated(objectHandle, MOPControllableParam.getInstance().ah_value());
            helper.sendObjectUpdates(objectHandle);
            ParameterControl.this.fireTimeChange(timeNow);
        }
    }

    public void setTestValues() {
        oah_value = new double[1];
    }
}
