package norvanex.hla.guidance;

/**
 * Abstract Base Class for all Trajectory Generators
 *
 */
public abstract class 	TrajectoryGenerator {
	// order of indices for positions and velocities is:
	// 0,1,2 --> x_b, y_b, z_b
	// 3,4,5 --> roll (phi, pitch (theta), yaw (psi)
	
	
	protected WayPointTable table;
	protected double timestep; 
	protected double aLimL;  // Acceleration limits
	protected double aLimT;
	/**
	 * Reference speed along the path. It starts at 0 and only updateSpeedReference changes it.
	 */
	protected double speed;
	
	/**
	 * The reference position
	 */
	double[] refPos = new double[6];  // reference position
	
	/**
	 * The reference velocity vector given in body-fixed referense system
	 */
    double[] refVel = new double[6]; // reference velocity in body-fixed reference frame
	
	/**
	 * The actual position
	 */
	protected double[] bodyPos = new double[6]; //  body position
	protected double[] bodyVel = new double[6]; // body velocity
	
	/**
	 * If set to true, the reference position reached the last waypoint and
	 * there is no more guidance calculation. i.e. the route has succesfully
	 * finished.
	 */
	protected boolean lastWayPointReached = false;
	
	public TrajectoryGenerator(WayPointTable table, double timestep, double aLimL, double aLimT) {
		
		this.table = table;
		this.timestep = timestep;
		this.aLimL = aLimL;
		this.aLimT = aLimT;
            
        // The table must hold at least one waypoint. The reference starts on it with zero yaw and
        // velocity.
        table.setCurrent(table.get(0));
		
		WayPoint first = table.get(0);
		refPos[0] = first.X;
		refPos[1] = first.Y;
		
	}
	
	public abstract void calculateTrajectory();
	
	public double[]	getRefPos() {
		// Copies, so callers cannot alter the generator's state.
		return refPos.clone();
	}
	
	public double[]	getRefVelLocal() {
		return refVel.clone();
	}
	
    /**
     * Rotates the body-frame velocity into the earth frame by yaw refPos[5]. Example: yaw π/2 with
     * surge 1 gives xdot 0, ydot 1.
     */
    public double[]	getRefVel() {
        double[] refvellocal = getRefVelLocal();
        double yaw = getRefPos()[5];
        double xdot = refvellocal[0]*Math.cos(yaw)-refvellocal[1]*Math.sin(yaw);
        double ydot = refvellocal[0]*Math.sin(yaw)+refvellocal[1]*Math.cos(yaw);
        double psidot = refvellocal[5];
        return new double[]{xdot, ydot, 0, 0, 0, psidot};
    }
	
	/**
	 * Sets a double-array containing the position xb, yb, zb, roll, pitch and yaw
	 * 
	 * @param bodyPos
	 */
	public void setBodyPos(double[] bodyPos) {
		this.bodyPos = bodyPos;
	}
	
	/**
	 * Sets a double-array containing the velocity vbu, vbv, vbw, p, q and r
	 * given in body-fixed reference system.
	 * 
	 * @param bodyVel
	 */
	public void setBodyVel(double[] bodyVel) {
		this.bodyVel = bodyVel;
	}
	
	protected void updateSpeedReference(double speedCommand, double acc) {

		// Speed moves toward the command by at most acc*timestep per call, and snaps to it once
		// the gap is smaller. Example: acc 0.02, timestep 0.5 gives a change of 0.01 per step.
		double timeAcc = Math.abs(speedCommand - speed)/acc;		
		double sign = signum(speedCommand-speed);
		
		if(timestep <= timeAcc) {			
			speed += sign * acc * timestep;
		} else {
			speed = speedCommand;	
		}
	}
	
	protected double signum(double value) {
		
		if(value>0) {
			return 1;
		} else if(value < 0) {
			return -1;
		}
		
		return 0;
	}

	public boolean isLastWayPointReached() {
		return lastWayPointReached;
	}
	
}
