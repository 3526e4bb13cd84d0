/*
 * Starts HapticWrapper's main in a child JVM with java.library.path set to target/native. It reads
 * the first three output lines and requires each to hold exactly three space-separated numbers,
 * all equal to 0.0.
 */
package norvanex.utility.haptic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HapticWrapperTest {

    /** The program as the README starts it, with the native stand-ins of target/native. */
    @Test
    void mainPrintsRowsOfAngles() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Standard error is merged into standard output, so an error printed by the child arrives
        // as a line and fails the count check with that text shown.
        Process p = new ProcessBuilder(java, "-Djava.library.path=target/native",
                "-cp", System.getProperty("java.class.path"), HapticWrapper.class.getName())
                .redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (int row = 0; row < 3; row++) {
                String line = r.readLine();
                assertNotNull(line);
                // Splits on single spaces after trimming, so doubled spaces would produce empty
                // tokens and fail the number parse.
                String[] angles = line.trim().split(" ");
                assertEquals(3, angles.length, line);
                for (String a : angles) {
                    assertEquals(0.0, Double.parseDouble(a), line);
                }
            }
        } finally {
            p.destroy();
            // Destroys the child whether or not it would stop by itself, and waits up to 5 s for
            // it to exit.
            p.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
