package norvanex.hla.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import examples.BodyLogExample;
import norvanex.hla.AttributeType;
import norvanex.hla.fom.MOPBodyInstance;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.ldat.LDAT_Reader;

class LogFileTransformerTest {

    static final String SRC = "C:/ExampleCorp/MopSim/Simulations/Wave/case1/simo/vis-wave.ldat";

    @TempDir
    Path dir;

    @Test
    void mainShiftsEveryPositionBy100InANewFile() throws Exception {
        File src = dir.resolve(SRC).toFile();
        src.getParentFile().mkdirs();
        BodyLogExample.main(new String[] { "record", src.getPath(), "5", "0.1" });
        byte[] before = Files.readAllBytes(src.toPath());

        // main's path is relative on Linux, so it runs in the scratch folder.
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-ea", "-cp", System.getProperty("java.class.path"),
                LogFileTransformer.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);

        assertArrayEquals(before, Files.readAllBytes(src.toPath()));
        File res = new File(src.getParentFile(), "vis-wave_dx100.0_dy100.0.ldat");
        assertTrue(out.contains(res.getName()), out);
        try (LDAT_Reader orig = new LDAT_Reader(src.getPath()); LDAT_Reader moved = new LDAT_Reader(res.getPath())) {
            List<MOPInstance> a = orig.getLoggedObjects(), b = moved.getLoggedObjects();
            for (int k = 0; k <= 4; k++) {
                orig.setTimeStep(k);
                moved.setTimeStep(k);
                for (int i = 0; i < a.size(); i++) {
                    MOPBodyInstance o = (MOPBodyInstance) a.get(i), m = (MOPBodyInstance) b.get(i);
                    for (double[][] pair : new double[][][] { { o.position, m.position }, { o.estPosition, m.estPosition } }) {
                        assertEquals(pair[0][0] + 100, pair[1][0], "x step " + k);
                        assertEquals(pair[0][1] + 100, pair[1][1], "y step " + k);
                        assertEquals(pair[0][2], pair[1][2]);
                    }
                    assertArrayEquals(o.velocity, m.velocity);
                }
            }
        }
    }

    @Test
    void positionAttributesAreMarkedForTheShift() {
        LogItems.Attr position = new LogItems.Attr("MOP.Body", "position", AttributeType.DOUBLE, false);
        assertTrue(position.isXYPos);
        assertFalse(position.isXYMulti);
        assertEquals(0, position.getXYIndex());
        LogItems.Attr nodes = new LogItems.Attr("MOP.SlenderSystem", "nodeCoordinates", AttributeType.DOUBLE, false);
        assertTrue(nodes.isXYPos && nodes.isXYMulti);
        assertEquals(3, nodes.getXYStride());
        assertFalse(new LogItems.Attr("MOP.Body", "velocity", AttributeType.DOUBLE, false).isXYPos);
        assertFalse(new LogItems.Attr("MOP.Body", "position", AttributeType.INT, false).isXYPos);
        // a winch's position is its length
        assertFalse(new LogItems.Attr("MOP.ControllableConnection", "position", AttributeType.DOUBLE, false).isXYPos);
    }
}
