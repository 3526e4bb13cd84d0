/*
 * Tests FilePositionSource and FileMultiPositionSource. Both read whitespace-separated numbers
 * from a file, return one line per call, and wrap back to the first line after the last. Each
 * source is prepared with initializeSource before reading and released with finalizeSource. With
 * three numbers per body the heading is derived from the travel since that body's previous point.
 * With six numbers the last three are angles in degrees, returned in radians. A line whose token
 * count fits neither layout makes initializeSource throw HLAException.
 */
package norvanex.hla.simla;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import norvanex.hla.app.HLAException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilePositionSourceTest {

    @TempDir
    Path dir;

    /**
     * Always writes pos.txt in the temporary directory, so a second call in the same test replaces
     * the earlier file.
     */
    private File write(String text) throws IOException {
        return Files.writeString(dir.resolve("pos.txt"), text).toFile();
    }

    /**
     * Degrees-to-radians factor, used to build the expected angles.
     */
    private static final double R = Math.PI / 180;

    @Test
    void threeNumberLinesGetHeadingFromTravelAndWrap() throws Exception {
        FilePositionSource src = new FilePositionSource(write("1 0 -2\n1 1 -2\n"));
        src.initializeSource();
        double[] pos = new double[6];
        src.getPosition(pos);
        // The first point's heading is taken from the origin: going from (0,0) to (1,0) gives
        // atan2(0,1) = 0.
        assertArrayEquals(new double[] { 1, 0, -2, 0, 0, 0 }, pos, 1e-12);
        src.getPosition(pos);
        // Moving from (1,0) to (1,1) gives atan2(1,0) = π/2 as the last value; roll and pitch stay
        // 0.
        assertArrayEquals(new double[] { 1, 1, -2, 0, 0, Math.PI / 2 }, pos, 1e-12);
        src.getPosition(pos); // back at the first line, heading again from the origin
        assertArrayEquals(new double[] { 1, 0, -2, 0, 0, 0 }, pos, 1e-12);
        src.finalizeSource();
    }

    @Test
    void sixNumberLinesGiveAnglesInRadians() throws Exception {
        FilePositionSource src = new FilePositionSource(write("1 2 3 10 20 30\n4 5 6 -10 0 90\n"));
        src.initializeSource();
        double[] pos = new double[6];
        src.getPosition(pos);
        src.getPosition(pos);
        assertArrayEquals(new double[] { 4, 5, 6, -10 * R, 0, 90 * R }, pos, 1e-12);
        src.getPosition(pos);
        // The third call wraps back to the first line, and its degrees come back converted, for
        // example 10 becomes 10*R.
        assertArrayEquals(new double[] { 1, 2, 3, 10 * R, 20 * R, 30 * R }, pos, 1e-12);
        src.finalizeSource();
    }

    @Test
    void wrongTokenCountIsRejected() throws Exception {
        HLAException ex = assertThrows(HLAException.class,
                () -> new FilePositionSource(write("1 2 3 4\n")).initializeSource());
        // The single-body source reports the count error as the cause of the HLAException.
        assertTrue(ex.getCause().getMessage().contains("3 or 6"));
        ex = assertThrows(HLAException.class,
                () -> new FileMultiPositionSource(write("1 2 3 4 5 6 7\n"), 2).initializeSource());
        // With 2 bodies the allowed counts double to 6 or 12. Here the message is on the
        // HLAException itself and names the count found, 7.
        assertTrue(ex.getMessage().contains("Expected 6 or 12 found 7"), ex.getMessage());
    }

    @Test
    void multiSourceReadsLongLinesOfAllBodiesAndWraps() throws Exception {
        String l1 = "100.000001 200.000001 -3.0000001 10.0000001 20.0000001 30.0000001 ";
        String l2 = "400.000001 500.000001 -6.0000001 40.0000001 50.0000001 60.0000001\n";
        // This line is longer than 80 characters, so the test shows that long lines are read whole
        // and not cut at a fixed width.
        assertTrue((l1 + l2).length() > 80);
        FileMultiPositionSource src = new FileMultiPositionSource(write(l1 + l2 + "1 2 3 4 5 6 7 8 9 10 11 12\n"), 2);
        src.initializeSource();
        assertEquals(2, src.getNSourceBodies());
        double[] pos = new double[12];
        src.getPositions(pos);
        // Values are laid out six per body, so index 6 is the first value of the second body.
        assertEquals(400.000001, pos[6], 1e-9);
        assertEquals(60.0000001 * R, pos[11], 1e-12);
        src.getPositions(pos);
        // The second line ends in 12, read as degrees, so the last slot holds 12*R.
        assertEquals(12 * R, pos[11], 1e-12);
        src.getPositions(pos);
        assertEquals(100.000001, pos[0], 1e-9);
        src.finalizeSource();

        // Six tokens for two bodies means three per body, so headings come from travel, and each
        // body keeps its own previous point.
        src = new FileMultiPositionSource(write("0 1 0 1 0 0\n0 2 0 2 0 0\n"), 2);
        src.initializeSource();
        src.getPositions(pos);
        // Body one starts at (0,1) and heads π/2 from the origin, while body two starts at (1,0)
        // and heads 0.
        assertEquals(Math.PI / 2, pos[5], 1e-12);
        assertEquals(0.0, pos[11], 1e-12);
        src.getPositions(pos);
        assertArrayEquals(new double[] { 0, 2, 0, 0, 0, Math.PI / 2, 2, 0, 0, 0, 0, 0 }, pos, 1e-12);
        src.finalizeSource();
    }
}
