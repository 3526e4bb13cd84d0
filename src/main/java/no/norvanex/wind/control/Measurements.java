/*
 * Abstract read-only view of the sensor values a deprecated IController receives each step: rotor
 * speed, per-blade pitch and root loads, motion vectors, hub wind, yaw error, and additional node
 * and element measurements.
 */
package no.norvanex.wind.control;

@Deprecated
public abstract class Measurements {
    public abstract double getOmega();

    public abstract double getPitchAngle(int blade);

    public abstract double getBladeRootBMX(int blade);

    public abstract double getBladeRootBMY(int blade);

    public abstract double getBladeRootBMZ(int blade);

    public abstract double getBladeRootAeroTor(int blade);

    public abstract double[] getPosition();

    public abstract double[] getVelocity();

    public abstract double[] getAcceleration();

    public abstract double[] getHubWindVelocity();

    // Nominal number of additional measurements (dimension of addnod_in)
    public abstract int getNnodMeas();

    /**
     * ControlHelper's debug output queries node indices 0 up to its configured node count minus
     * one.
     */
    public abstract double[] getAddNodeMeas(int node);

    // Nominal number of additional measurements (dimension of addel_in)
    public abstract int getNelMeas();

    public abstract double[] getAddNelMeas(int element);

    // add. Quantities:
    public abstract double getYawErr();
}
