/*
 * Writes a controller parameter file and a properties file into a new temporary folder, then
 * starts ControlHelper with BladedController for three blades. It calls step five times, 0.05 s
 * apart, with a measurement array it fills and a feedback array it prints. After finish it prints
 * the output file the controller was configured to write. The array lengths come from
 * MeasurementsImpl and FeedbackImpl, so the index positions used follow their layout for three
 * blades.
 */
package examples.wind;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import no.norvanex.wind.control.ControlHelper;
import no.norvanex.wind.control.bladed.BladedController;
import no.norvanex.wind.control.internal.FeedbackImpl;
import no.norvanex.wind.control.internal.MeasurementsImpl;

/**
 * Does the simulation program's part: runs BladedController on a DISCON library (argument 1, e.g.
 * target/native/libdiscon.so) through ControlHelper for a few steps, with measurement arrays in
 * and feedback arrays out.
 */
public class ControlHelperExample {
    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("wind");
        // The library's own parameter file, and the properties BladedController reads.
        File params = Files.writeString(dir.resolve("controller.in"),
                "speed_ref 120\ntorque_gain 400\npitch_gain 0.0005\nyaw_gain 0.2\n").toFile();
        File out = dir.resolve("controller.out").toFile();
        File props = dir.resolve("bladed.properties").toFile();
        // The library path is made absolute; the numeric arguments are passed as they stand.
        BladedController.writeConfigFile(props, params.getPath(), new File(args[0]).getAbsolutePath(), 97.0, 0.95, out.getPath());

        int nblades = 3;
        ControlHelper helper = new ControlHelper();
        // The last argument is the properties file just written; the two zeros match the zero
        // counts given to MeasurementsImpl.length.
        helper.init(BladedController.class.getName(), "turbine 1", nblades, 0, 0, props.getPath());
        double[] meas = new double[MeasurementsImpl.length(nblades, 0, 0)];
        double[] feed = new double[FeedbackImpl.length(nblades)];
        double dt = 0.05;
        for (int n = 1; n <= 5; n++) {
            // Rises slowly, from 1.22 at n = 1 to 1.30 at n = 5.
            meas[0] = 1.2 + 0.02 * n;                           // rotor speed [rad/s]
            Arrays.fill(meas, 1, 1 + nblades, 0.02);            // pitch angles [rad]
            meas[19 + 5 * nblades] = 11;                        // hub wind velocity x [m/s]
            meas[meas.length - 2] = 0.05;                       // yaw error [rad]
            // The time passed is n × dt: 0.05, 0.10, … 0.25.
            helper.step(n * dt, meas, feed);
            System.out.printf("t=%.2f torque=%.1f pitch=%.5f %.5f %.5f gearSpeed=%.2f power=%.1f yawRate=%.3f%n",
                    n * dt, feed[0], feed[1], feed[2], feed[3], feed[4], feed[5], feed[6]);
        }
        helper.finish();
        // Read only after finish, once the run is over.
        System.out.print(Files.readString(out.toPath()));
    }
}
