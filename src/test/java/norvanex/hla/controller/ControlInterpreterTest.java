/*
 * Steps a ControlInterpreter.Body and a ControlInterpreter.Winch directly, with no RTI, and
 * compares their positions, velocities and statuses against hand-worked numbers.
 */
package norvanex.hla.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The motion rules of the interpreter's bodies and winches: speed limits, reaching and holding a
 * target.
 */
class ControlInterpreterTest {

    @Test
    void bodyMotionRules() {
        ControlInterpreter.Body b = new ControlInterpreter.Body(1, "b", 0, 0, 0, 2, Math.toRadians(10));
        // speed limit along the line to the target, rotation limit the short way round (350 = -10)
        b.goTo(3, 4, Math.toRadians(350));
        // The target at 3, 4 is 5 away, so speed 2 for 0.5 moves the body 1 along that line, to
        // 0.6, 0.8. Turning at 10 degrees per second for 0.5 turns 5 degrees, from 0 to -5, which
        // is 355.
        b.step(0.5);
        assertEquals(0.6, b.pos[0], 1e-9);
        assertEquals(0.8, b.pos[1], 1e-9);
        assertEquals(2, Math.hypot(b.vel[0], b.vel[1]), 1e-9);
        assertEquals(Math.toRadians(355), b.pos[5], 1e-9);
        // reaches the target exactly and holds it
        for (int i = 0; i < 6; i++) b.step(0.5);
        assertEquals(ControlInterpreter.ONPOS, b.status);
        assertEquals(3, b.pos[0], 0);
        assertEquals(4, b.pos[1], 0);
        assertEquals(Math.toRadians(350), b.pos[5], 1e-12);
        assertEquals(0, b.vel[0]);
    }

    @Test
    void winchMotionRules() {
        ControlInterpreter.Winch w = new ControlInterpreter.Winch(1, "w", 10, 5, 20, 1);
        // the wanted length is kept within the limits
        w.run(50, 1);
        // The wanted length of 50 is held at the maximum of 20. At speed 1 for 4, the length goes
        // from 10 to 14.
        w.step(4);
        assertEquals(14, w.length, 1e-9);
        assertEquals(1, w.velocity, 1e-9);
        w.step(10);
        assertEquals(20, w.length, 0);
        assertEquals(ControlInterpreter.ONPOS, w.status);
        w.step(1);
        assertEquals(20, w.length, 0);
        assertEquals(0, w.velocity);
        // The winch now moves down from 20 at the requested 0.5, reaching 19 after a step of 2.
        w.run(0, 0.5);
        w.step(2);
        assertEquals(19, w.length, 1e-9);
        assertEquals(-0.5, w.velocity, 1e-9);
        // A speed of zero is rejected.
        assertThrows(IllegalArgumentException.class, () -> w.run(10, 0));
    }
}
