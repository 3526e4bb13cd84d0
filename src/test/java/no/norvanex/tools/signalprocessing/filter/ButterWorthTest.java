/*
 * Steps a second-order Butterworth filter with explicit Euler and checks the first step exactly
 * and the settled response to a ramp.
 */
package no.norvanex.tools.signalprocessing.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ButterWorthTest {

	@Test
	void rampResponseFollowsInputWithButterworthLag() {
		double dt = 0.05, omega = 0.7;
		ButterWorth bw = new ButterWorth(omega, dt);
		bw.setInitialState(5);
		bw.setInput(10);
		bw.doStep();
		// x' = v, v' = omega^2 (u - x) - 2 zeta omega v, one Euler step from (5, 0)
		assertEquals(5.0, bw.getStateFilt(), 1e-12);
		// 0.49 is omega² = 0.7²; the error u − x is 5, so the velocity is 0.49 · 5 · 0.05 after
		// one step.
		assertEquals(0.49 * 5 * dt, bw.getStateVelFilt(), 1e-12);
		double u = 10;
		for (int i = 1; i < 2000; i++) {
			// u rises 0.1 per 0.05 s step, which is 2 per second.
			u = 10 + 0.1 * i;
			bw.setInput(u);
			bw.doStep();
		}
		// ramp of 2 per second: velocity follows it, position lags by 2 zeta / omega * 2
		assertEquals(2.0, bw.getStateVelFilt(), 1e-3);
		// √2 is 2·zeta with zeta = 1/√2: the lag is √2 / 0.7 · 2 ≈ 4.04.
		assertEquals(u - Math.sqrt(2.0) / omega * 2.0, bw.getStateFilt(), 0.15);
	}
}
