/*
 * Keeps a tensioner's commanded tension, feedback and limits in three double arrays, which the
 * getters and setValue read and write by index. The inner communicator fills the arrays at
 * discovery and takes ownership of the commanded attribute. On each update it sends that attribute
 * and then fires the time step. setTestValues puts in local arrays instead, for use without a
 * federation.
 */
package norvanex.hla.controller;

import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPOneAxisControllable;
import norvanex.hla.utility.AbstractHLACommunicator;

/**
 * Controller for a tensioner: commands its tension and reads its stroke length and tension. It is
 * tied by its id to one MOP.OneAxisControllable object, whose attributes hold:
 * <ul>
 * <li>value[0]: the commanded tension [N], owned by this controller after discoverObjects;</li>
 * <li>feedback[0]: the measured tension [N], feedback[1]: the stroke length [m];</li>
 * <li>dInfo[0], dInfo[1]: minimum and maximum tension [N]; dInfo[2], dInfo[3]: minimum and
 * maximum stroke length [m].</li>
 * </ul>
 * The getters need discoverObjects or setTestValues to have run.
 */
public class TensionerControl extends ControllerDataBean {
	/**
	 * This is an inner class, not a static one, so its discoverObjects can assign this control's
	 * arrays.
	 */
	private TensionerControlCommunicator communicator = new TensionerControlCommunicator();

	private double[] oah_value;
	private double[] oah_feedback;
	private double[] oah_dInfo;

	public TensionerControl(String id) {
		super(id);
	}

	public AbstractHLACommunicator getHLACommunicator() {
		return communicator;
	}

	/**
	 * Sets the commanded tension; it is sent at the next update.
	 */
	public void setValue(double value) {
		oah_value[0] = value;
	}

	public double getValue() {
		return oah_value[0];
	}

	public double getTension() {
		return oah_feedback[0];
	}

	public double getStrokeLength() {
		return oah_feedback[1];
	}

	public double getMinimumTension() {
		return oah_dInfo[0];
	}

	public double getMaximumTension() {
		return oah_dInfo[1];
	}

	public double getMinimumStrokeLength() {
		return oah_dInfo[2];
	}

	public double getMaximumStrokeLength() {
		return oah_dInfo[3];
	}

	public class TensionerControlCommunicator extends AbstractHLACommunicator {
		public void discoverObjects() throws HLAException {
			MOPOneAxisControllable oac = MOPOneAxisControllable.getInstance();
			objectHandle = helper.getObject(TensionerControl.this.getID(), oac.classHandle());
			// The arrays are the ambassador's own, so they follow the reflected updates.
			oah_value = helper.getDoubleAttribute(objectHandle, oac.ah_value());
			oah_feedback = helper.getDoubleAttribute(objectHandle, oac.ah_feedback());
			oah_dInfo = helper.getDoubleAttribute(objectHandle, oac.ah_dInfo());
			System.err.println("Tensioner " + TensionerControl.this.getID() + " tension=" + getTension()
					+ " stroke=" + getStrokeLength());
			// Only the value attribute is acquired, which is the one update flags and sends.
			helper.acquireAttributeOwnership(objectHandle, oac.ah_value(), 3);
		}

		public void update(int istep, double timeNow, double timeNext) throws HLAException {
			// Value is flagged as updated before the send; setValue on its own only writes the
			// array.
			helper.attributeUpdated(objectHandle, MOPOneAxisControllable.getInstance().ah_value());
			helper.sendObjectUpdates(objectHandle);
			// Listeners hear the step after the send, with timeNow rather than timeNext.
			TensionerControl.this.fireTimeChange(timeNow);
		}
	}

	/**
	 * Values for a control without a federation: tension 0 within 0 to 1.0E6 N, stroke 0 within 0
	 * to 10 m.
	 */
	public void setTestValues() {
		// These arrays are not tied to any ambassador, so feedback changes only when code writes
		// it: getTension() returns 0 and getMaximumTension() returns 1.0E6.
		oah_value = new double[1];
		oah_feedback = new double[2];
		oah_dInfo = new double[] { 0, 1.0E6, 0, 10 };
	}
}
