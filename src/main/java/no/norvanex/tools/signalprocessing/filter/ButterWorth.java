package no.norvanex.tools.signalprocessing.filter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import no.norvanex.tools.signalprocessing.filter.internal.GMatrix;
import no.norvanex.tools.signalprocessing.filter.internal.GVector;
import no.norvanex.tools.signalprocessing.filter.internal.ODE1_Euler2;
import no.norvanex.tools.signalprocessing.filter.internal.StateSpaceModel;

/**
 * The Class ButterWorth.
 */
public class ButterWorth {

	/** The ss. */
	private StateSpaceModel ss;
	
	/** The input. */
	private GVector input = new GVector(1);
	
	/** The state. */
	private GVector state = new GVector(2);
	
	/** The output. */
	private GVector output;

	/** The solver. */
	private ODE1_Euler2 solver;

	/**
	 * Instantiates a new butter worth.
	 * 
	 * @param timestep
	 *            the timestep
	 */
	public ButterWorth(double timestep) {
		solver = new ODE1_Euler2(timestep);
		// Without an explicit cutoff the filter uses omega_f = 0.7.
		this.setFilterFrequency(0.7);
	}


	/**
	 * Instantiates a new butter worth.
	 * 
	 * @param omega_f
	 *            the omega_f
	 * @param timestep
	 *            the timestep
	 */
	public ButterWorth(double omega_f, double timestep) {
		solver = new ODE1_Euler2(timestep);
		this.setFilterFrequency(omega_f);
	}

	/**
	 * Sets the initial state.
	 * 
	 * @param initState
	 *            the new initial state
	 */
	public void setInitialState(double initState) {
		// Velocity is reset to zero, so the filter restarts from rest at the given position.
		this.state.setElement(0, initState);
		this.state.setElement(1, 0.0);
	}

	/**
	 * Sets the initial state.
	 * 
	 * @param initState
	 *            the init state
	 * @param initVel
	 *            the init vel
	 */
	public void setInitialState(double initState, double initVel) {
		this.state.setElement(0, initState);
		this.state.setElement(1, initVel);
	}

	/**
	 * Sets the input.
	 * 
	 * @param input
	 *            the new input
	 */
	public void setInput(double input) {
		this.input.setElement(0, input);
	}

	/**
	 * Gets the state filt.
	 * 
	 * @return the state filt
	 */
	public double getStateFilt() {
		// Only valid after doStep has run at least once, because output is first assigned there.
		return output.getElement(0);
	}

	/**
	 * Gets the state vel filt.
	 * 
	 * @return the state vel filt
	 */
	public double getStateVelFilt() {
		return output.getElement(1);
	}

	/**
	 * Do step.
	 */
	public void doStep() {
		GVector xdot=ss.getxdot(input, state);
		// The derivative is taken from the old state before the solver overwrites that same vector
		// in place.
		state = solver.step(xdot, state);
		// C is the identity and D is zero, so the output is the new state itself: position, then
		// velocity.
		output = ss.getoutput(input,state);
	}

	/**
	 * Gets the state space model.
	 * 
	 * @param omega_f
	 *            the omega_f
	 * @return the state space model
	 */
	private StateSpaceModel getStateSpaceModel(double omega_f){
		// zeta = sqrt(2)/2 ≈ 0.707 is the damping of a second-order Butterworth filter.
		double zeta = Math.sqrt(2.0)/2.0;
		GMatrix A = new GMatrix(2,2);
		//A = [0 1 ; -0.49-0.99]; A matrix
		A.setElement(0, 0,0.0);
		A.setElement(0, 1,1.0);
		// The second row reads x'' = omega_f^2 (u - x) - 2 zeta omega_f x', so at rest x equals
		// the input (unit steady-state gain).
		A.setElement(1, 0,-omega_f*omega_f);
		A.setElement(1, 1,-2.0*zeta*omega_f);
		//B = [0; 0.49]; B matrix
		GMatrix B = new GMatrix(2,1);
		B.setElement(0, 0,0.0);
		B.setElement(1, 0,omega_f*omega_f);
		GMatrix C = new GMatrix(2,2);
		C.setIdentity();
		GMatrix D = new GMatrix(2,1);
		D.setZero();
		return new StateSpaceModel(A, B, C, D);
	}
	
	
	/**
	 * Sets the filter freqency.
	 * 
	 * @param omega_f
	 *            the new filter freqency
	 */
	public void setFilterFrequency(double omega_f) {
		// Only the model is replaced; state and solver are kept, so the cutoff can change during a
		// run without a jump in state.
		ss = getStateSpaceModel(omega_f);
	}


	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		// Run the butterworth filter
		double timestep=0.05;
		double timefinal=20;
		// 20 / 0.05 gives 400 steps.
		int numStep = (int) (timefinal/timestep);
		
		
		double omega_f = 0.7;
		ButterWorth butterworth = new ButterWorth(omega_f, timestep);
		butterworth.setInitialState(5);

		try {
			FileOutputStream fout = new FileOutputStream("response.txt", false);
			PrintWriter pw = new PrintWriter(fout);

			//do the simulation
			for (int i=0; i< numStep ; i++) {
            	// At step 200 the state is overwritten with position 10 and velocity 1 to show how
            	// the filter recovers from a jump.
            	if (i==(int) Math.floor(numStep/2)) {
    				butterworth.setInitialState(10,1);
            	}
				// Ramp input: 10 at step 0, rising by 0.1 per step.
				butterworth.setInput(10+0.1*i);
				butterworth.doStep();

				// Columns are time, filtered position, filtered velocity.
				pw.println(i*timestep+ " , "+butterworth.getStateFilt()+ " , "+butterworth.getStateVelFilt());

			}
			pw.close();

		} catch (FileNotFoundException ex) {
			System.out.println(ex.toString());
			System.exit(0);
		} 
		
		
	}

}
