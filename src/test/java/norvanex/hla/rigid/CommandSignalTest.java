/*
 * Checks how CommandSignal applies a deadzone and a direction flip. Also checks how
 * HapticCommandSignal maps a device reading linearly onto a crane range, or, when given a seventh
 * argument, onto a value centred on the middle of the input range.
 */
package norvanex.hla.rigid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommandSignalTest {

    @Test
    void deadzoneThenDirection() {
        CommandSignal cs = new CommandSignal("Surge", CommandSignal.SURGE);
        cs.setDeadzone(0.2);
        // A value equal to the deadzone (0.2) reads 0.0, so the edge itself counts as inside the
        // deadzone.
        cs.set(0.2);
        assertEquals(0.0, cs.getData());
        cs.set(-0.5);
        assertEquals(-0.5, cs.getData());
        cs.flipDirection(true);
        assertEquals(0.5, cs.getData());
        // No new set() happens between the two flips, and getData still reads 0.5 after
        // flipDirection(false).
        cs.flipDirection(false);
        assertEquals(0.5, cs.getData());
    }

    @Test
    void hapticReadingMapsOntoTheCraneRangeReversedForNegativeDirection() {
        HapticCommandSignal cs = new HapticCommandSignal("Slew", CommandSignal.YAW, 10, 50, -1, 1);
        cs.setDeadzone(100); // not used for positions
        cs.set(-1);
        // The input range -1..1 maps onto 10..50. Worked example: -1 gives 10, and 0.5 gives 10 +
        // (1.5/2)*40 = 40.
        assertEquals(10, cs.getData(), 1e-9);
        cs.set(0.5);
        assertEquals(40, cs.getData(), 1e-9);
        cs.flipDirection(true);
        // With the direction flipped the range runs backwards: 0.5 now gives 50 - 30 = 20, and -1
        // gives 50.
        assertEquals(20, cs.getData(), 1e-9);
        cs.set(-1);
        assertEquals(50, cs.getData(), 1e-9);
    }

    @Test
    void couplingMapsOntoAVelocityWithDeadzoneAndDirection() {
        HapticCommandSignal cs = new HapticCommandSignal("Luff", CommandSignal.PITCH, 0, 90, 0, 2, 1.0);
        cs.setDeadzone(0.1);
        cs.set(1.5);
        // The input range is 0..2 with middle 1. The reading 1.5 gives 0.5 and 0 gives -1.0, one
        // unit per unit away from the middle. 1.05 lies within 0.1 of the middle and reads 0.0.
        assertEquals(0.5, cs.getData(), 1e-9);
        cs.set(0);
        assertEquals(-1.0, cs.getData(), 1e-9);
        cs.set(1.05);
        assertEquals(0.0, cs.getData());
        cs.set(2);
        cs.flipDirection(true);
        assertEquals(-1.0, cs.getData(), 1e-9);
    }
}
