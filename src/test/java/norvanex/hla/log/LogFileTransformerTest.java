/*
 * Writes a log with one body and one winch at SRC inside the temp folder, runs
 * LogFileTransformer's main in a child JVM started in that folder, and compares source and result
 * step by step through LDAT_Reader. The source bytes must be unchanged, and the output name must
 * carry the offsets. Positions and estimated positions must move by 100 in x and y only, while
 * velocities and the winch's position stay as they were.
 */
package norvanex.hla.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutput;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norvanex.hla.AttributeType;
import norvanex.hla.fom.MOPBodyInstance;
import norvanex.hla.fom.MOPControllableConnectionInstance;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.ldat.LDAT_Reader;

class LogFileTransformerTest {

    /**
     * The source path that main reads. dir.resolve returns it unchanged where it is absolute, and
     * places it inside the temp folder otherwise.
     */
    static final String SRC = "C:/ExampleCorp/MopSim/Simulations/Wave/case1/simo/vis-wave.ldat";

    @TempDir
    Path dir;

    @Test
    void mainShiftsEveryPositionBy100InANewFile() throws Exception {
        File src = dir.resolve(SRC).toFile();
        src.getParentFile().mkdirs();
        // a body's position, estimated position and velocity, and a winch's position (its length)
        String[][] ids = { { "MOP.Body", "position" }, { "MOP.Body", "est_position" }, { "MOP.Body", "velocity" },
                { "MOP.ControllableConnection", "position" } };
        LogItems.Attr[] attrs = new LogItems.Attr[ids.length];
        for (int i = 0; i < ids.length; i++)
            attrs[i] = new LogItems.Attr(ids[i][0], ids[i][1], AttributeType.DOUBLE, false);
        // The body gets the first three attributes and the winch gets the fourth.
        LogItems.Attr[] bodyAttrs = Arrays.copyOf(attrs, 3), winchAttrs = { attrs[3] };
        LogItems.Cls body = new LogItems.Cls("MOP.Body", bodyAttrs);
        LogItems.Cls winch = new LogItems.Cls("MOP.ControllableConnection", winchAttrs);
        LogFileWriter writer = new LogFileWriter(src.getPath(), "Fed", 0.1);
        // Each body attribute has size 24, which is three doubles, and the winch has 8, so a
        // record holds ten doubles.
        writer.setInfo(new LogItems.Cls[] { body, winch }, attrs, new LogItems.Obj[] {
                new LogItems.Obj("body", body, bodyAttrs, new int[] { 24, 24, 24 }),
                new LogItems.Obj("winch", winch, winchAttrs, new int[] { 8 }) });
        DataOutput data = writer.getInitialStream();
        // Value i of record k is 10*i+k. Values 0 to 2 are the position, 3 to 5 the estimated
        // position, 6 to 8 the velocity and 9 the winch, so the winch reads 90+k.
        for (int k = 0; k < 5; k++) {
            if (k > 0) data = writer.getTSStream();
            for (int i = 0; i < 10; i++) data.writeDouble(10 * i + k);
        }
        writer.close();
        byte[] before = Files.readAllBytes(src.toPath());

        // main's path is relative on Linux, so it runs in the scratch folder.
        String java = System.getProperty("java.home") + "/bin/java";
        // Uses the same Java and class path with assertions on, and merges errors into the output
        // so a failure shows in the message.
        Process p = new ProcessBuilder(java, "-ea", "-cp", System.getProperty("java.class.path"),
                LogFileTransformer.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reads until the child closes its output, so waitFor then only collects the exit code.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);

        assertArrayEquals(before, Files.readAllBytes(src.toPath()));
        // The output sits next to the source, named with dx and dy of 100.0.
        File res = new File(src.getParentFile(), "vis-wave_dx100.0_dy100.0.ldat");
        assertTrue(out.contains(res.getName()), out);
        try (LDAT_Reader orig = new LDAT_Reader(src.getPath()); LDAT_Reader moved = new LDAT_Reader(res.getPath())) {
            List<MOPInstance> a = orig.getLoggedObjects(), b = moved.getLoggedObjects();
            for (int k = 0; k <= 4; k++) {
                orig.setTimeStep(k);
                moved.setTimeStep(k);
                MOPBodyInstance o = (MOPBodyInstance) a.get(0), m = (MOPBodyInstance) b.get(0);
                for (double[][] pair : new double[][][] { { o.position, m.position }, { o.estPosition, m.estPosition } }) {
                    assertEquals(pair[0][0] + 100, pair[1][0], "x step " + k);
                    assertEquals(pair[0][1] + 100, pair[1][1], "y step " + k);
                    // z is not shifted.
                    assertEquals(pair[0][2], pair[1][2]);
                }
                assertArrayEquals(o.velocity, m.velocity);
                // The winch's position stays 90+k as written.
                assertEquals(90 + k, ((MOPControllableConnectionInstance) b.get(1)).position[0]);
            }
        }
    }
}
