/*
 * Checks the unit and angle conversions the Bladed bridge applies between the measurement and
 * feedback objects and the swap array the native library sees. Each test gets its own instance of
 * these fields, re-initialised before every test. The step helper loads the current values, steps
 * once and returns the swap array.
 */
package no.norvanex.wind.control.bladed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import no.norvanex.wind.control.internal.FeedbackImpl;
import no.norvanex.wind.control.internal.MeasurementsImpl;
import no.norvanex.wind.control.internal.ParametersImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BladedControllerTest {
    @TempDir
    Path dir;

    BladedController ctrl = new BladedController();
    /**
     * Three blades, no extra nodes or elements; values stays all zero except for the slots a test
     * sets.
     */
    MeasurementsImpl meas = new MeasurementsImpl(3, 0, 0);
    FeedbackImpl feed = new FeedbackImpl(3);
    double[] values = new double[MeasurementsImpl.length(3, 0, 0)];

    @BeforeEach
    void start() throws Exception {
        Files.writeString(dir.resolve("c.in"), "speed_ref 100\ntorque_gain 400\n");
        File props = dir.resolve("b.properties").toFile();
        String lib = Paths.get("target/native/libdiscon.so").toAbsolutePath().toString();
        // Gear ratio 97 and efficiency 0.95 with no output file path; time step 0.05 and 3 blades.
        BladedController.writeConfigFile(props, dir.resolve("c.in").toString(), lib, 97.0, 0.95);
        ctrl.init(new ParametersImpl(0.05, 3, props.getPath(), ""));
    }

    private AvrSwap step() {
        meas.setMeasurements(values);
        ctrl.step(meas, feed);
        return ctrl.getAvrSwap();
    }

    @Test
    void scalesUnitsIntoAndOutOfTheSwapArray() {
        // Slot 0 is the rotor speed, 1.2.
        values[0] = 1.2;
        AvrSwap swap = step();
        // Out: the library's torque (Nm at the generator) / 1000 * gear ratio.
        assertEquals(400 * 1.2 * 97, swap.getDemandedGeneratorTorque(), 0.1);
        assertEquals(swap.getDemandedGeneratorTorque() / 1000 * 97, feed.getTorqueReference(), 1e-9);
        double torque = feed.getTorqueReference();
        double power = feed.getGeneratedPower();

        // Out: the power with the efficiency applied once.
        assertEquals(torque * 1.2 * 0.95, power, 1e-6);

        // In: the last torque reference / gear ratio * 1000, the last power * 1000 (no second efficiency).
        swap = step();
        assertEquals(torque / 97 * 1000, swap.getMeasuredGeneratorTorque(), 0.1);
        // The shaft power fed back is the generator torque times the generator speed, 1.2 · 97.
        assertEquals(torque / 97 * 1000 * 1.2 * 97, swap.getMeasuredShaftPower(), 1);
        assertEquals(torque * 1.2 * 0.95 * 1000, swap.getMeasuredElectricalPowerOutput(), 1);
    }

    @Test
    void outOfPlaneMomentTurnsWithThePitchAngle() {
        values[2] = Math.PI / 2; // pitch of blade 2
        values[3] = Math.PI / 6; // pitch of blade 3
        for (int b = 0; b < 3; b++) {
            values[7 + b] = 2; // BMY
            values[10 + b] = 3; // BMZ
        }
        AvrSwap swap = step();
        // The moment sent is 1000 · (BMY cos p − BMZ sin p): blade 1 at pitch 0 gives 2000, blade
        // 2 at π/2 gives −3000.
        assertEquals(2000, swap.getBlade1OutOfPlaneBendingMoment(), 1e-3);
        assertEquals(-3000, swap.getBlade2OutOfPlaneBendingMoment(), 1e-3);
        assertEquals(2000 * Math.cos(Math.PI / 6) - 3000 * 0.5, swap.getBlade3OutOfPlaneBendingMoment(), 1e-3);
    }

    @Test
    void azimuthAngleIsSentPositive() {
        values[values.length - 1] = -Math.PI / 2;
        // A negative azimuth is shifted by 2π, so −π/2 becomes 1.5π; positive values pass through
        // unchanged.
        assertEquals(1.5 * Math.PI, step().getRotorAzimuthAngle(), 1e-6);
        values[values.length - 1] = 1;
        assertEquals(1, step().getRotorAzimuthAngle(), 1e-6);
    }
}
