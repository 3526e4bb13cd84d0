/*
 * Abstract paired setters and getters for the values a deprecated IController writes back each
 * step: torque reference, per-blade pitch reference, gear shaft speed, generated power and yaw
 * control.
 */
package no.norvanex.wind.control;

@Deprecated
public abstract class Feedback {
    public abstract void setTorqueReference(double torqueReference);

    public abstract double getTorqueReference();

    public abstract void setPitchAngleReference(int blade, double angle);

    public abstract double getPitchAngleReference(int blade);

    public abstract void setGearShaftOmega(double gearShaftOmega);

    public abstract double getGearShaftOmega();

    public abstract void setGeneratedPower(double generatedPower);

    public abstract double getGeneratedPower();

    public abstract void setYawCntrl(double yawCntrl);

    public abstract double getYawCntrl();

}
