/*
 * Checks the Euler solver and the state-space model on cases whose results can be worked out by
 * hand.
 */
package no.norvanex.tools.signalprocessing.filter.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StateSpaceModelTest {

	@Test
	void eulerStepsAddDtTimesXdot() {
		GVector xdot = new GVector(2);
		xdot.setElement(0, 1.0);
		xdot.setElement(1, 2.0);
		GVector state = new GVector(2);
		ODE1_Euler2 ode = new ODE1_Euler2(0.01);
		// i runs 1..9, so nine steps: 9 · 0.01 · 1 = 0.09 and 9 · 0.01 · 2 = 0.18.
		for (int i = 1; i < 10; i++)
			state = ode.step(xdot, state);
		assertEquals(0.09, state.getElement(0), 1e-12);
		assertEquals(0.18, state.getElement(1), 1e-12);
	}

	@Test
	void piControllerIntegratesInputAndAddsFeedThrough() {
		GMatrix A = new GMatrix(1, 1);
		A.setElement(0, 0, 0.0);
		GMatrix B = new GMatrix(1, 1);
		B.setElement(0, 0, 1.0);
		GMatrix C = new GMatrix(1, 1);
		GMatrix D = new GMatrix(1, 1);
		D.setElement(0, 0, 1.0);
		StateSpaceModel ss = new StateSpaceModel(A, B, C, D);
		ODE1_Euler2 solver = new ODE1_Euler2(0.05);
		GVector input = new GVector(1);
		input.setElement(0, 10.0);
		GVector state = new GVector(1);
		GVector y = null;
		// With A = 0 and B = 1 the state integrates u: 200 steps · 0.05 s · 10 = 100. The output
		// 110 adds the feed-through D · u = 10.
		for (int i = 0; i < 200; i++) {
			state = solver.step(ss.getxdot(input, state), state);
			y = ss.getoutput(input, state);
		}
		assertEquals(100.0, state.getElement(0), 1e-9);
		assertEquals(110.0, y.getElement(0), 1e-9);
	}
}
