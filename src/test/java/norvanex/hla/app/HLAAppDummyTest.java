/*
 * Checks BodyLogExample's record and replay modes from end to end. One test records a ten-step log
 * of two bodies into a temporary file, replays it with standard output captured, and compares each
 * printed line against BodyLogExample.position. The other passes a plain text file to init_phase1
 * and expects an HLAException that carries the reader's end-of-file error.
 */
package norvanex.hla.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import examples.BodyLogExample;

/** Recording and replaying a log with HLAAppDummy, as the README example does. */
class HLAAppDummyTest {

    @TempDir
    Path dir;

    @Test
    void replayGivesEveryRecordedStepUpToTheLast() throws Exception {
        String file = dir.resolve("bodies.ldat").toString();
        // The arguments are the mode, the file, the number of steps (10) and the step length
        // (0.1).
        BodyLogExample.main(new String[] { "record", file, "10", "0.1" });

        String out = captureOut(() -> BodyLogExample.main(new String[] { "replay", file }));
        // Ten step lines plus one summary line make the 11 expected lines. \R splits on any line
        // break, so the check holds whatever separator the platform prints.
        String[] lines = out.trim().split("\\R");
        assertEquals(11, lines.length, out);
        for (int k = 0; k < 10; k++) {
            double[] p1 = BodyLogExample.position(0, k), p2 = BodyLogExample.position(1, k);
            // Step k is printed at time k*0.1, so step 3 shows t=0.300. The positions go through
            // %s, so they must match their default string form exactly.
            assertEquals(String.format("step %d t=%.3f  body1 x=%s y=%s  body2 x=%s y=%s", k, k * 0.1,
                    p1[0], p1[1], p2[0], p2[1]), lines[k]);
        }
        assertEquals("replayed 10 records of 2 bodies, lookahead 0.1", lines[10]);
    }

    @Test
    void replayingAFileThatIsNotALogFailsWithTheReadersError() throws Exception {
        File notes = dir.resolve("notes.txt").toFile();
        Files.writeString(notes.toPath(), "this is not a log file\n");
        BodyLogExample app = new BodyLogExample(notes.getPath());
        // The timeout ends the test if the reader blocks or loops on the malformed file.
        // assertThrows returns the exception, so its message can be checked.
        HLAException ex = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(HLAException.class, app::init_phase1));
        assertTrue(ex.getMessage().contains("java.io.EOFException"), ex.getMessage());
    }

    private static String captureOut(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed has reached the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            // Restoring in finally keeps a failing run from leaving the rest of the suite printing
            // into the buffer.
            System.setOut(old);
        }
        return buffer.toString();
    }
}
