/*
 * A copy of one body's number, id, status, reference position and reference velocity, built by
 * ControlInterpreter.getBodyInfo under its lock.
 */
package norvanex.hla.controller;

/**
 * A snapshot of one body of the ControlInterpreter, as the console lists it.
 * Positions are x, y, z (m) and roll, pitch, heading (radians); velocities likewise per second.
 */
public class BodyInfo {

    private final int index;
    private final String id;
    private final String status;
    private final double[] refPos;
    private final double[] refVel;

    public BodyInfo(int index, String id, String status, double[] refPos, double[] refVel) {
        this.index = index;
        this.id = id;
        this.status = status;
        // Cloned so that the interpreter's later steps do not change the snapshot; the getters,
        // however, return these copies themselves.
        this.refPos = refPos.clone();
        this.refVel = refVel.clone();
    }

    //1-based body number
    public int getIndex() {
        return index;
    }

    public String getID() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public double[] getRefPos() {
        return refPos;
    }

    public double[] getRefVel() {
        return refVel;
    }
}
