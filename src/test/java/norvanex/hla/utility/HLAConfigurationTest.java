/*
 * Writes a small configuration into a temporary directory and loads it through a file URL. The
 * file has a Federation, a Manager with simulationTime -1, and three synchronization points, but
 * no RTI element. The test then checks that parsing succeeds and that the RTI host, the port and
 * the simulation time fall back to their defaults.
 */
package norvanex.hla.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HLAConfigurationTest
{
    @TempDir
    Path dir;

    /** The defaults no manager test reaches: a missing RTI section and a non-positive simulation time. */
    @Test
    void missingRtiAndNonPositiveSimulationTimeGiveDefaults() throws Exception
    {
        Path file = dir.resolve("cfg.xml");
        Files.writeString(file, "<HLAConfiguration><Federation name='F' fom='MOP.xml'/><Manager name='M' simulationTime='-1'/>"
            + "<SynchronizationPoints><SynchronizationPoint label='Object_Registration_Completed'/>"
            + "<SynchronizationPoint label='Object_Initialization_Completed'/><SynchronizationPoint label='Object_Discovery_Completed'/>"
            + "</SynchronizationPoints>"
            + "</HLAConfiguration>");
        HLAConfiguration cfg = new HLAConfiguration(file.toUri().toURL());
        assertTrue(cfg.parseConfigFile());
        assertEquals("127.0.0.1", cfg.getRTIhost());
        assertEquals(8989, cfg.getRTIport());
        // The -1 from the file is not kept; any non-positive time reads back as positive infinity.
        assertEquals(Double.POSITIVE_INFINITY, cfg.getSimulationTime());
    }
}
