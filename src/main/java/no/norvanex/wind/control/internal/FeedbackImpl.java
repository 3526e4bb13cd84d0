/*
 * Holds one control step's demands (torque, per-blade pitch, gear-shaft speed, power, yaw) and
 * packs them into a flat array for the simulation program. The blade count fixed at construction
 * sets the array layout, and length should be used to size the array given to getFeedbackValues.
 */
package no.norvanex.wind.control.internal;

/**
 * The controller's demands, packed into the simulation program's flat feedback array. The same
 * object serves the deprecated {@link no.norvanex.wind.control.Feedback} and the controller API's
 * {@link no.sintef.ocean.control.wind.Feedback}. It keeps its values from step to step, so a
 * controller can read what it demanded last (BladedController reads the last torque reference and
 * generated power).
 * <p>
 * Order of the values written by {@link #getFeedbackValues(double[])} (nb = number of blades,
 * b = 0..nb-1), {@link #length(int)} values in all:
 * <pre>
 * 0            torque reference
 * 1 + b        pitch angle reference of blade b
 * nb + 1       gear-shaft speed
 * nb + 2       generated power
 * nb + 3       yaw control (nacelle yaw rate)
 * </pre>
 */
@SuppressWarnings("deprecation")
public class FeedbackImpl extends no.norvanex.wind.control.Feedback implements no.sintef.ocean.control.wind.Feedback {
    private double torqueReference;
    private final double[] pitchAngleReference;
    private double gearShaftOmega;
    private double generatedPower;
    private double yawCntrl;

    public FeedbackImpl(int nblades) {
        pitchAngleReference = new double[nblades];
    }

    /** Length of the flat feedback array. */
    public static int length(int nblades) {
        // One torque, one pitch per blade, then gear-shaft speed, power and yaw; for 3 blades that
        // is 7 values.
        return nblades + 4;
    }

    /** Packs the values into feedback (order in the class comment). */
    public void getFeedbackValues(double[] feedback) {
        // The blade count comes from the pitch array, so feedback must hold at least
        // length(nblades) values, or the writes past the pitch block throw
        // ArrayIndexOutOfBoundsException.
        int nblades = pitchAngleReference.length;
        feedback[0] = torqueReference;
        // Pitch references fill indices 1 to nblades, so for 3 blades the gear-shaft speed lands
        // at 4, power at 5 and yaw at 6.
        System.arraycopy(pitchAngleReference, 0, feedback, 1, nblades);
        feedback[nblades + 1] = gearShaftOmega;
        feedback[nblades + 2] = generatedPower;
        feedback[nblades + 3] = yawCntrl;
    }

    public void setTorqueReference(double torqueReference) {
        this.torqueReference = torqueReference;
    }

    public double getTorqueReference() {
        return torqueReference;
    }

    public void setPitchAngleReference(int blade, double angle) {
        // blade is 0-based; a value outside 0 to nblades-1 throws ArrayIndexOutOfBoundsException.
        pitchAngleReference[blade] = angle;
    }

    public double getPitchAngleReference(int blade) {
        return pitchAngleReference[blade];
    }

    public void setGearShaftOmega(double gearShaftOmega) {
        this.gearShaftOmega = gearShaftOmega;
    }

    public double getGearShaftOmega() {
        return gearShaftOmega;
    }

    public void setGeneratedPower(double generatedPower) {
        this.generatedPower = generatedPower;
    }

    public double getGeneratedPower() {
        return generatedPower;
    }

    public void setYawCntrl(double yawCntrl) {
        this.yawCntrl = yawCntrl;
    }

    public double getYawCntrl() {
        return yawCntrl;
    }
}
