/*
 * Carries one winch's index, id, status, current length, velocity and velocity limit, all fixed at
 * construction, plus a wanted length and velocity that the caller may set before the array is
 * handed on.
 */
package norvanex.hla.controller;

/**
 * A snapshot of one winch of the ControlInterpreter. The console fills in the wanted length and
 * velocity of each winch of a group and hands the array back to
 * {@link ControlInterpreter#runWinchGroup(int, SingleWinchInfo[], boolean)}.
 */
public class SingleWinchInfo {

    private final int index;
    private final String id;
    private final String status;
    private final double currentWinchLength;
    private final double currentVelocity;
    private final double maxVelocity;
    /**
     * The wanted values are not constructor arguments, so they stay 0.0 until a setter is called;
     * a winch left untouched reads as wanted length 0 and wanted velocity 0.
     */
    private double wantedLength;
    private double wantedVelocity;

    public SingleWinchInfo(int index, String id, String status, double currentWinchLength,
                           double currentVelocity, double maxVelocity) {
        this.index = index;
        this.id = id;
        this.status = status;
        this.currentWinchLength = currentWinchLength;
        this.currentVelocity = currentVelocity;
        this.maxVelocity = maxVelocity;
    }

    //1-based winch number
    public int getIndex() {
        return index;
    }

    public String getID() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public double getCurrentWinchLength() {
        return currentWinchLength;
    }

    public double getCurrentVelocity() {
        return currentVelocity;
    }

    public double getMaxVelocity() {
        return maxVelocity;
    }

    public double getWantedLength() {
        return wantedLength;
    }

    public void setWantedLength(double wantedLength) {
        this.wantedLength = wantedLength;
    }

    public double getWantedVelocity() {
        return wantedVelocity;
    }

    public void setWantedVelocity(double wantedVelocity) {
        this.wantedVelocity = wantedVelocity;
    }
}
