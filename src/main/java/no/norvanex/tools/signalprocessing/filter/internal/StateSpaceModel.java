package no.norvanex.tools.signalprocessing.filter.internal;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The Class StateSpaceModel.
 */
public class StateSpaceModel {


	/**
	 * Instantiates a new state space model.
	 */
	public StateSpaceModel(GMatrix A, GMatrix B, GMatrix C, GMatrix D) {
		// This calls the private method of the same name, not a constructor; it sets all fields.
		StateSpaceModel(A, B, C, D);	
	}
	
	/**
	 * Instantiates a new state space model.
	 * 
	 * @param timestep
	 *            the timestep
	 * @param ns
	 *            the ns
	 * @param mi
	 *            the mi
	 * @param ry
	 *            the ry
	 * @param A
	 *            the a
	 * @param B
	 *            the b
	 * @param C
	 *            the c
	 * @param D
	 *            the d
	 */
	public StateSpaceModel(double timestep, int ns, int mi, int ry, GMatrix A, GMatrix B, GMatrix C, GMatrix D) {
		// Sizes are taken from the matrices, as in the shorter constructor.
		StateSpaceModel(A, B, C, D);
	}

	/**
	 * State space model.
	 * 
	 * @param A
	 *            the a
	 * @param B
	 *            the b
	 * @param C
	 *            the c
	 * @param D
	 *            the d
	 */
	private void StateSpaceModel(GMatrix A, GMatrix B, GMatrix C, GMatrix D) {
		// n is the number of states (columns of A), r the number of outputs (rows of C).
		n=A.getNumCol();
		r=C.getNumRow();
		// The matrices are stored by reference, so changing one afterwards changes this model.
		matrixA=A;
		matrixB=B;
		matrixC=C;
		matrixD=D;
	}
	
	/**
	 * Inits the.
	 * 
	 * @param i
	 *            the i
	 */
	public void init(GVector i) {
		
	}
	
	/**
	 * Gets the xdot.
	 * 
	 * @param u
	 *            the u
	 * @param x
	 *            the x
	 * 
	 * @return the xdot
	 */
	public GVector getxdot(GVector u, GVector x) {
		// New vectors on each call, so the returned derivative is never shared with the model or
		// between calls.
		GVector tmp1 = new GVector(n);
		GVector tmp2 = new GVector(n);
		GVector tmp3 = new GVector(n);
		
		tmp1.mul(matrixA,x);
		// B*u must have n rows to be added to A*x.
		tmp2.mul(matrixB,u);
		tmp3.add(tmp1,tmp2);
		return tmp3;
	}
	
	/**
	 * Gets the output.
	 * 
	 * @param u
	 *            the u
	 * @param x
	 *            the x
	 * 
	 * @return the output
	 */
	public GVector getoutput(GVector u, GVector x) {
		// y = C*x + D*u has r entries.
		GVector tmp1 = new GVector(r);
		GVector tmp2 = new GVector(r);
		GVector tmp3 = new GVector(r);
		
		tmp1.mul(matrixC,x);
		tmp2.mul(matrixD,u);
		tmp3.add(tmp1,tmp2);
		return tmp3;		
	}
	

	/** The r. */
	private int r;
	
	/** The n. */
	private int n;
	
	/** The matrix d. */
	private GMatrix matrixD;
	
	/** The matrix c. */
	private GMatrix matrixC;
	
	/** The matrix b. */
	private GMatrix matrixB;
	
	/** The matrix a. */
	private GMatrix matrixA;
	
	
	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {		
		// Run the proportional/integral controller

		// State space model
		// xdot = A * x + B * u
		// y = C * x + D * u
		
		// Symbolical ss-model: 
		// xdot = Ki * u
		// y = x + Kp * u
		GMatrix A = new GMatrix(1,1);
		// With A = 0 the state simply integrates Ki*u.
		A.setElement(0, 0,0.0);
		double Ki = 1.0;
		double Kp = 1.0;
		GMatrix B = new GMatrix(1,1);
		B.setElement(0, 0,Ki);
		GMatrix C = new GMatrix(1,1);
		C.setElement(0, 0,1.0);
		GMatrix D = new GMatrix(1,1);
		D.setElement(0, 0,Kp);


		double timestep=0.05;
		double timefinal=10;
		// 10 / 0.05 gives 200 steps.
		int numstep = (int) (timefinal/timestep);
		
		System.out.println("A= "+A);
		System.out.println("B= "+B);
		System.out.println("C= "+C);
		System.out.println("D= "+D);

		StateSpaceModel ss = new StateSpaceModel(A, B, C, D );
		
		int numstates=A.getNumCol();

		GVector input = new GVector(1);
	     
		ODE1_Euler2 solver = new ODE1_Euler2(timestep);
		GVector state = new GVector(numstates);
		for (int i=0; i<numstates; i++) {
			state.setElement(i, 0.0);
		}

		try {
			FileOutputStream fout = new FileOutputStream("response.txt", false);
			PrintWriter pw = new PrintWriter(fout);

			//do the simulation
			for (int i=0; i< numstep ; i++) {
				input.setElement(0, 10.0);
				GVector xdot=ss.getxdot(input, state);
				state = solver.step(xdot, state);
				ss.getoutput(input, state);

				 // The state is printed: with u = 10 and Ki = 1 it grows by 0.5 per step, reaching
				 // 100 after the last step.
				 pw.println(i*timestep+ " , "+state.getElement(0));

			}
			pw.close();

		} catch (FileNotFoundException ex) {
			System.out.println(ex.toString());
			System.exit(0);
		} 
		
		
	}	
	
	
	

}
