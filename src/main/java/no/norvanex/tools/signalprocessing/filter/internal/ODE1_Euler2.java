package no.norvanex.tools.signalprocessing.filter.internal;

/**
 * The Class ODE1_Euler2.
 */
public class ODE1_Euler2 {

	/**
	 * Instantiates a new oD e1_ euler2.
	 * 
	 * @param timestep
	 *            the timestep
	 */
	public ODE1_Euler2(double timestep) {
		dt=timestep;
	}

	/**
	 * Step.
	 * 
	 * @param xdot
	 *            the xdot
	 * @param state
	 *            the state
	 * 
	 * @return the g vector
	 */
	public GVector step(GVector xdot, GVector state) {
		// x_k+1 = x_k + dt*xdot
		state.scaleAdd(dt, xdot, state);
		// Forward Euler; the passed state vector itself is updated and returned, so every holder
		// of it sees the new value.
		return state;
	}

	/**
	 * Sets the dt.
	 * 
	 * @param deltat
	 *            the new dt
	 */
	public void setdt(double deltat) {
		// Affects only steps taken after this call.
		dt=deltat;
	}

	/** The dt. */
	private double dt;
	
	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		GVector xdot = new GVector(2);

		GVector state = new GVector(2);

		double dt=0.01;
		xdot.setElement(0, 1.0);
		xdot.setElement(1, 2.0);
		ODE1_Euler2 ode1 = new ODE1_Euler2(dt);

		for (int i=1 ; i<10; i++) {
			// xdot is constant, so from a zero start the state after k steps is k*dt*xdot, e.g.
			// (0.09, 0.18) after the 9 steps here.
			state = ode1.step(xdot, state);
			System.out.println(state);
		}
	}

}
