/*
 * Maps a haptic device reading from its range hapticMin..hapticMax to a crane position in
 * craneMin..craneMax. When built with a maximum velocity it instead maps the reading to a velocity
 * command in -maxVel..maxVel. The mode is fixed by which constructor is used, and a position and
 * velocity pair is stored separately for callers.
 */
package norvanex.hla.rigid;

public class HapticCommandSignal extends CommandSignal {

    private double[] posVel = new double[2];
    private double hapticMin;
    private double hapticMax;
    private double craneMin;
    private double craneMax;
    private boolean coupling = false;
    private double maxVel;

    public HapticCommandSignal(String name, int idof, double craneMin, double craneMax, double hapticMin, double hapticMax, double maxVel) {
        this(name,idof,craneMin,craneMax,hapticMin,hapticMax);
        this.maxVel = maxVel;
        this.coupling = true;
    }

    public HapticCommandSignal(String name, int idof, double craneMin, double craneMax, double hapticMin, double hapticMax) {
        super(name,idof);
        this.hapticMin = hapticMin;
        this.hapticMax = hapticMax;
        this.craneMin = craneMin;
        this.craneMax = craneMax;
    }

    @Override
    public double getData() {
        if (coupling) {
            // Linear map: with haptic range 0..1 and maxVel 2, data 0.75 gives -2 + 4 * 0.75 = 1,
            // and the deadzone then applies to this velocity.
            double velData = (-1.0*maxVel + 2.0*maxVel/(hapticMax-hapticMin)*(data-hapticMin));
            if (Math.abs(velData) > deadzone){
                return direction * velData;
            } else {
                return 0.0;
            }
        } else {
            // Position mode ignores the deadzone, and a negative direction reverses the map so
            // that hapticMin yields craneMax.
            if (direction > 0) {
                return (craneMin + (craneMax - craneMin) / (hapticMax - hapticMin) * (data - hapticMin));
            } else {
                return (craneMax + (craneMin - craneMax) / (hapticMax - hapticMin) * (data - hapticMin));
            }
        }
    }

    public double[] getPosVel() {
        // Returns a copy, so changing the result leaves the stored pair untouched.
        return posVel.clone();
    }

    public void setCurrentPosVel(double[] posVel) {
        this.posVel = posVel;
    }

    public double getHapticMin() {
        return hapticMin;
    }

    public double getHapticMax() {
        return hapticMax;
    }

    public double getCraneMin() {
        return craneMin;
    }

    public double getCraneMax() {
        return craneMax;
    }

    public boolean isCoupling() {
        return coupling;
    }
}
