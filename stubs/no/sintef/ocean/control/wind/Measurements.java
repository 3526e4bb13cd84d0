/*
 * Stand-in for the measurements of the simulation program's wind-turbine controller API
 * (no.sintef.ocean.control.wind): only the members BladedController uses.
 */
package no.sintef.ocean.control.wind;

/** The turbine's state at one control step; blades and elements are counted from 0. */
public interface Measurements {
    /** Rotor (low-speed shaft) speed. */
    double getOmega();

    double getPitchAngle(int blade);

    double getBladeRootBMY(int blade);

    double getBladeRootBMZ(int blade);

    /** Six rigid-body accelerations: three translations, then three rotations. */
    double[] getAcceleration();

    /** Three components of the wind velocity at the hub. */
    double[] getHubWindVelocity();

    int getNelMeas();

    double[] getAddNelMeas(int element);

    double getYawErr();

    /** Rotor azimuth angle in radians; may be negative. */
    double getAzimuthAngle();
}
