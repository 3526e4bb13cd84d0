/*
 * Turns the simulation program's flat measurement array into per-quantity arrays that are read
 * through getters. The blade, node and element counts fixed at construction size every holder, and
 * setMeasurements walks them in a fixed order with a running index, so length and that order must
 * change together. Values stay until the next setMeasurements call, and the array getters hand out
 * the held arrays themselves.
 */
package no.norvanex.wind.control.internal;

/**
 * The measurements of one control step, unpacked from the simulation program's flat array. The
 * same object serves the deprecated {@link no.norvanex.wind.control.Measurements} and the
 * controller API's {@link no.sintef.ocean.control.wind.Measurements}, since ControlHelper hands it
 * to both kinds of controller.
 * <p>
 * Order of the values in the array given to {@link #setMeasurements(double[])}, the order of the
 * getters in the deprecated Measurements (nb = number of blades, b = 0..nb-1):
 * <pre>
 * 0                                  rotor speed (omega)
 * 1 + b                              pitch angle of blade b
 * 1 + nb + b                         blade root bending moment about x of blade b
 * 1 + 2nb + b                        blade root bending moment about y of blade b
 * 1 + 3nb + b                        blade root bending moment about z of blade b
 * 1 + 4nb + b                        aerodynamic torque at the root of blade b
 * 1 + 5nb .. 6 + 5nb                 position (three translations, three rotations)
 * 7 + 5nb .. 12 + 5nb                velocity (same six)
 * 13 + 5nb .. 18 + 5nb               acceleration (same six)
 * 19 + 5nb .. 21 + 5nb               hub wind velocity (three components)
 * 22 + 5nb + 6n .. 27 + 5nb + 6n     six additional values of node n, n = 0..nnodMeas-1
 * then 6 values per element e        six additional values of element e, e = 0..nelMeas-1
 * then                               yaw error
 * last                               rotor azimuth angle
 * </pre>
 * {@link #length(int, int, int)} gives the length of that array.
 */
@SuppressWarnings("deprecation")
public class MeasurementsImpl extends no.norvanex.wind.control.Measurements implements no.sintef.ocean.control.wind.Measurements {
    /** Values per additional node and per additional element. */
    public static final int NODE_VALUES = 6;
    /**
     * Both counts feed the holder sizes and length, so changing either one changes the expected
     * array layout.
     */
    public static final int ELEMENT_VALUES = 6;

    private final int nnodMeas;
    private final int nelMeas;
    private double omega;
    private final double[] pitchAngle;
    private final double[] bladeRootBMX;
    private final double[] bladeRootBMY;
    private final double[] bladeRootBMZ;
    private final double[] bladeRootAeroTor;
    private final double[] position = new double[6];
    private final double[] velocity = new double[6];
    private final double[] acceleration = new double[6];
    private final double[] hubWindVelocity = new double[3];
    /**
     * One six-value row per additional node and per additional element, allocated once and
     * overwritten on every step.
     */
    private final double[][] addNodeMeas;
    private final double[][] addNelMeas;
    private double yawErr;
    private double azimuthAngle;

    public MeasurementsImpl(int nblades, int nnodMeas, int nelMeas) {
        this.nnodMeas = nnodMeas;
        this.nelMeas = nelMeas;
        pitchAngle = new double[nblades];
        bladeRootBMX = new double[nblades];
        bladeRootBMY = new double[nblades];
        bladeRootBMZ = new double[nblades];
        bladeRootAeroTor = new double[nblades];
        addNodeMeas = new double[nnodMeas][NODE_VALUES];
        addNelMeas = new double[nelMeas][ELEMENT_VALUES];
    }

    /** Length of the flat measurement array. */
    public static int length(int nblades, int nnodMeas, int nelMeas) {
        // One speed, five blocks per blade, 18 motion values, 3 wind values, yaw error and azimuth
        // give 24 + 5nb; for 3 blades, 2 nodes and 1 element that is 24 + 15 + 12 + 6 = 57.
        return 24 + 5 * nblades + NODE_VALUES * nnodMeas + ELEMENT_VALUES * nelMeas;
    }

    /** Unpacks the flat array (order in the class comment). */
    public void setMeasurements(double[] values) {
        // k is the next unread index; each copy returns it advanced past the holder it filled, so
        // the order of these statements is the order of the array.
        int k = 0;
        omega = values[k++];
        k = copy(values, k, pitchAngle);
        k = copy(values, k, bladeRootBMX);
        k = copy(values, k, bladeRootBMY);
        k = copy(values, k, bladeRootBMZ);
        k = copy(values, k, bladeRootAeroTor);
        k = copy(values, k, position);
        k = copy(values, k, velocity);
        k = copy(values, k, acceleration);
        k = copy(values, k, hubWindVelocity);
        // With no nodes or elements these loops copy nothing, and yaw error directly follows the
        // hub wind.
        for (double[] node : addNodeMeas)
            k = copy(values, k, node);
        for (double[] element : addNelMeas)
            k = copy(values, k, element);
        yawErr = values[k++];
        // The last read is values[k] without advancing; in the 57-value example k is 56 here, and
        // a shorter array throws ArrayIndexOutOfBoundsException.
        azimuthAngle = values[k];
    }

    /**
     * Fills all of to from from[k] onward and returns the index just past it; for example, k = 1
     * with three blades gives 4.
     */
    private static int copy(double[] from, int k, double[] to) {
        System.arraycopy(from, k, to, 0, to.length);
        return k + to.length;
    }

    public double getOmega() {
        return omega;
    }

    public double getPitchAngle(int blade) {
        return pitchAngle[blade];
    }

    public double getBladeRootBMX(int blade) {
        return bladeRootBMX[blade];
    }

    public double getBladeRootBMY(int blade) {
        return bladeRootBMY[blade];
    }

    public double getBladeRootBMZ(int blade) {
        return bladeRootBMZ[blade];
    }

    public double getBladeRootAeroTor(int blade) {
        return bladeRootAeroTor[blade];
    }

    /**
     * Returns the held array itself, so a caller's writes change what later getters return until
     * the next setMeasurements.
     */
    public double[] getPosition() {
        return position;
    }

    public double[] getVelocity() {
        return velocity;
    }

    public double[] getAcceleration() {
        return acceleration;
    }

    public double[] getHubWindVelocity() {
        return hubWindVelocity;
    }

    public int getNnodMeas() {
        return nnodMeas;
    }

    /**
     * node is 0-based and must be below getNnodMeas; the returned row is the held array, which the
     * next setMeasurements overwrites.
     */
    public double[] getAddNodeMeas(int node) {
        return addNodeMeas[node];
    }

    public int getNelMeas() {
        return nelMeas;
    }

    public double[] getAddNelMeas(int element) {
        return addNelMeas[element];
    }

    public double getYawErr() {
        return yawErr;
    }

    public double getAzimuthAngle() {
        return azimuthAngle;
    }
}
