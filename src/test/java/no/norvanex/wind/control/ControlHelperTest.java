/*
 * Runs the controller front end as a simulation would: it loads a controller by class name, then
 * each step copies a flat measurement array into the controller's view and its feedback back into
 * a flat array, and finish closes the controller. One case uses a plain controller that records
 * what it gets. One uses the Bladed bridge with a native library and checks the numbers it
 * returns. The last covers the errors the front end reports.
 */
package no.norvanex.wind.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import no.norvanex.wind.control.bladed.BladedController;
import no.norvanex.wind.control.internal.FeedbackImpl;
import no.norvanex.wind.control.internal.MeasurementsImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControlHelperTest {
    /**
     * The native controller library is expected as a built file under target/native, resolved
     * against the working folder.
     */
    static final String LIB = Paths.get("target/native/libdiscon.so").toAbsolutePath().toString();

    @TempDir
    Path dir;

    /** A deprecated controller as a caller writes it: records what it gets, echoes measurements. */
    @SuppressWarnings("deprecation")
    public static class EchoController implements IController {
        /**
         * Static because the front end builds the instance itself from the class name, so the test
         * can only read results back through the class.
         */
        static double timestep;
        static int nbl;
        static String config;
        static double[] seen;
        static boolean finished;

        public void init(double timestep, int nbl, String config) {
            EchoController.timestep = timestep;
            EchoController.nbl = nbl;
            EchoController.config = config;
        }

        public void step(Measurements m, Feedback f) {
            // Each read picks a different slot of the measurement array, so one step checks the
            // whole layout.
            seen = new double[] { m.getOmega(), m.getPitchAngle(2), m.getBladeRootBMX(0), m.getBladeRootBMY(1),
                    m.getBladeRootBMZ(2), m.getBladeRootAeroTor(0), m.getPosition()[5], m.getVelocity()[0],
                    m.getAcceleration()[4], m.getHubWindVelocity()[2], m.getAddNodeMeas(0)[1], m.getAddNelMeas(0)[5],
                    m.getYawErr() };
            // Every feedback slot gets a value traceable to a measurement: 10 · omega, pitch +
            // 100, position[0], yaw error, and −1.
            f.setTorqueReference(m.getOmega() * 10);
            for (int b = 0; b < 3; b++)
                f.setPitchAngleReference(b, m.getPitchAngle(b) + 100);
            f.setGearShaftOmega(m.getPosition()[0]);
            f.setGeneratedPower(m.getYawErr());
            f.setYawCntrl(-1);
        }

        public void finish() {
            finished = true;
        }
    }

    @Test
    void deprecatedControllerGetsSampleTimeAndMeasurementsAndFillsFeedback() {
        ControlHelper helper = new ControlHelper();
        // Three blades, one extra node and one extra element, plus a config string handed through
        // unchanged.
        helper.init(EchoController.class.getName(), 3, 1, 1, "gains.cfg");
        double[] meas = new double[MeasurementsImpl.length(3, 1, 1)];
        for (int i = 0; i < meas.length; i++)
            meas[i] = i;
        double[] feed = new double[FeedbackImpl.length(3)];
        helper.step(0.1, meas, feed);
        helper.finish();

        // init received no time step, yet the controller sees 0.1, the time passed to the first
        // step.
        assertEquals(0.1, EchoController.timestep);
        assertEquals(3, EchoController.nbl);
        assertEquals("gains.cfg", EchoController.config);
        // Order: omega, 3 pitch, 3 BMX, 3 BMY, 3 BMZ, 3 aero torque, 6 position, 6 velocity,
        // 6 acceleration, 3 hub wind, 6 per node, 6 per element, yaw error, azimuth.
        assertArrayEquals(new double[] { 0, 3, 4, 8, 12, 13, 21, 22, 32, 36, 38, 48, 49 }, EchoController.seen);
        assertEquals(51, meas.length);
        // Feedback order is torque, three pitch references, shaft speed, power and yaw control:
        // 0·10, 101–103, position[0] = 16, yaw 49, −1.
        assertArrayEquals(new double[] { 0, 101, 102, 103, 16, 49, -1 }, feed);
        assertTrue(EchoController.finished);
    }

    private File properties(String params, String lib, Path out) throws Exception {
        File props = dir.resolve("bladed.properties").toFile();
        // Writes the bridge's properties file with gear ratio 97 and efficiency 0.95; a null
        // output path is passed as null rather than as a string.
        BladedController.writeConfigFile(props, dir.resolve(params).toString(), lib, 97.0, 0.95, out == null ? null : out.toString());
        return props;
    }

    @Test
    void bladedControllerRunsTheLibraryEveryStepAndEndsIt() throws Exception {
        // The native library reads these gains; speed_ref 100 is the high-speed shaft speed around
        // which the pitch is adjusted.
        Files.writeString(dir.resolve("controller.in"), "speed_ref 100\ntorque_gain 400\npitch_gain 0.002\nyaw_gain 0.5\n");
        Path out = dir.resolve("controller.out");
        ControlHelper helper = new ControlHelper();
        helper.init(BladedController.class.getName(), "T1", 3, 0, 0, properties("controller.in", LIB, out).getPath());
        double dt = 0.05;
        double[] meas = new double[MeasurementsImpl.length(3, 0, 0)];
        double[] feed = new double[FeedbackImpl.length(3)];
        for (int n = 1; n <= 3; n++) {
            double omega = 1.0 + 0.1 * n;
            meas[0] = omega;
            meas[1] = 0.01;
            meas[2] = 0.02;
            meas[3] = 0.03;
            meas[meas.length - 2] = 0.2; // yaw error
            helper.step(n * dt, meas, feed);

            // Worked for n = 1: omega 1.1 gives hss 106.7; the torque is 400 · 106.7 / 1000 · 97 ≈
            // 4139.96.
            double hss = omega * 97;
            double torque = 400 * hss / 1000 * 97;
            assertEquals(torque, feed[0], torque * 1e-6);
            for (int b = 0; b < 3; b++)
                assertEquals(0.01 * (b + 1) + 0.002 * (hss - 100) * dt, feed[1 + b], 1e-6);
            assertEquals(hss, feed[4], 1e-9);
            assertEquals(omega * torque * 0.95, feed[5], torque * 1e-5);
            // The yaw command is −(yaw_gain 0.5 · yaw error 0.2).
            assertEquals(-0.1, feed[6], 1e-6);
        }
        // The library writes its output file only when finish is called, not during steps.
        assertTrue(Files.notExists(out));
        helper.finish();
        // The library counts its calls from the status-0 call; the final call gets the last time.
        assertEquals("calls 3\nlast_time 0.1\n", Files.readString(out));
    }

    @Test
    void mistakesTheCodeChecksFor() throws Exception {
        // A class of neither controller type is refused as soon as init is called.
        IllegalArgumentException wrongType = assertThrows(IllegalArgumentException.class,
                () -> new ControlHelper().init(String.class.getName(), 3, 0, 0, ""));
        assertTrue(wrongType.getMessage().contains("no.sintef.ocean.control.wind.WindTurbineController or of type no.norvanex.wind.control.IController"),
                wrongType.getMessage());

        double[] meas = new double[MeasurementsImpl.length(3, 0, 0)];
        double[] feed = new double[FeedbackImpl.length(3)];
        ControlHelper noLibrary = new ControlHelper();
        // An empty library path passes init; the error shows only at the first step.
        noLibrary.init(BladedController.class.getName(), 3, 0, 0, properties("controller.in", "", null).getPath());
        assertEquals("No dll/so controller file specified",
                assertThrows(IllegalArgumentException.class, () -> noLibrary.step(0.1, meas, feed)).getMessage());

        // The library cannot read a parameter file that is not there and returns status -1.
        ControlHelper failing = new ControlHelper();
        failing.init(BladedController.class.getName(), 3, 0, 0, properties("missing.in", LIB, null).getPath());
        // Seeding feed[0] shows that a step whose library call fails leaves the feedback array
        // untouched.
        feed[0] = 7;
        assertEquals("Bladed controller returned status: -1",
                assertThrows(RuntimeException.class, () -> failing.step(0.1, meas, feed)).getMessage());
        assertEquals(7, feed[0]);
    }
}
