/*
 * Stand-in for the feedback of the simulation program's wind-turbine controller API
 * (no.sintef.ocean.control.wind): only the members BladedController uses.
 */
package no.sintef.ocean.control.wind;

/** The controller's demands for the simulation program, and what it demanded last. */
public interface Feedback {
    void setTorqueReference(double torqueReference);

    double getTorqueReference();

    void setPitchAngleReference(int blade, double angle);

    void setGearShaftOmega(double gearShaftOmega);

    void setGeneratedPower(double generatedPower);

    double getGeneratedPower();

    void setYawCntrl(double yawCntrl);
}
