/*
 * Records a log with BodyLogExample's record mode (file, 6, 0.5) and reads it back through
 * LDAT_Reader, checking the federation name, step count, time increment and each body's position
 * at chosen steps. setTimeStep loads a step into the instances already returned by
 * getLoggedObjects, so the same objects are read again after each call.
 */
package norvanex.hla.ldat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import examples.BodyLogExample;
import norvanex.hla.fom.MOPBodyInstance;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.log.LogFileMeta;

class LDAT_ReaderTest {

    @TempDir
    Path dir;

    @Test
    void readsObjectsStepsAndMeta() throws Exception {
        String file = dir.resolve("run7.ldat").toString();
        BodyLogExample.main(new String[] { "record", file, "6", "0.5" });

        try (LDAT_Reader reader = new LDAT_Reader(file)) {
            LogFileMeta meta = reader.getMeta();
            assertEquals(BodyLogExample.FEDERATION, meta.federationName);
            // Step 5 is read below, so nstep counts the steps after step 0.
            assertEquals(5, meta.nstep);
            assertEquals(0.5, reader.getTimeIncrement());

            List<MOPInstance> objects = reader.getLoggedObjects();
            assertEquals(2, objects.size());
            // The last step, then back to an earlier one.
            for (int k : new int[] { 5, 2, 0 }) {
                reader.setTimeStep(k);
                for (int b = 0; b < 2; b++) {
                    MOPBodyInstance body = (MOPBodyInstance) objects.get(b);
                    assertEquals(BodyLogExample.BODIES[b], body.objectName);
                    assertArrayEquals(BodyLogExample.position(b, k), body.position, "step " + k);
                }
            }
        }
    }
}
