package norvanex.hla.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HLAConfigurationTest
{
    private static final String SYNC = "<SynchronizationPoints><SynchronizationPoint label='Object_Registration_Completed'/>"
        + "<SynchronizationPoint label='Object_Initialization_Completed'/><SynchronizationPoint label='Object_Discovery_Completed'/>"
        + "</SynchronizationPoints>";

    @TempDir
    Path dir;

    private HLAConfiguration config(String body) throws Exception
    {
        Path file = dir.resolve("cfg" + System.nanoTime() + ".xml");
        Files.writeString(file, "<HLAConfiguration>" + body + "</HLAConfiguration>");
        return new HLAConfiguration(file.toUri().toURL());
    }

    @Test
    void sampleFileGivesManagerAndLoggerSettings() throws Exception
    {
        HLAConfiguration cfg = new HLAConfiguration(new File("src/main/resources/config/HLAManager.xml").toURI().toURL());
        assertTrue(cfg.parseConfigFile());
        assertEquals("MOPFederation", cfg.getFederationName());
        assertEquals("HLAManager", cfg.getManagerName());
        assertEquals("src/main/resources/fom/MOP.xml", cfg.getFOMPath());
        assertEquals("127.0.0.1", cfg.getRTIhost());
        assertEquals(8989, cfg.getRTIport());
        assertEquals(0.1, cfg.getTimeStep());
        assertEquals(1.0, cfg.getAccelerateFactor());
        assertEquals(0.1, cfg.getTimeFilterFactor());
        assertEquals(60.0, cfg.getSimulationTime());
        assertEquals(List.of("Object_Registration_Completed", "Object_Initialization_Completed", "Object_Discovery_Completed"),
            cfg.getSynchronizationPoints());
        assertEquals(List.of("ExampleFederate", "OperatorConsole", "HLALogger"), cfg.getFederates());
        // the manager removes names from the list it gets; the next call gives the full list again
        cfg.getFederates().clear();
        assertEquals(3, cfg.getFederates().size());
        assertTrue(cfg.isLoggerActive());
        assertEquals("HLALogger", cfg.getLoggerName());
        assertEquals("MOP.Body", cfg.getClasses().get(0).getID());
        assertEquals("position", cfg.getClasses().get(0).getAttributes().get(0).getID());
        assertEquals(2, cfg.getClasses().get(0).getAttributes().get(0).getUpdateType());
    }

    @Test
    void missingAndNonPositiveValuesGiveDefaults() throws Exception
    {
        HLAConfiguration cfg = config("<Federation name='F' fom='file:/x/MOP.xml'/><Manager name='M' simulationTime='-1'/>" + SYNC
            + "<Logger active='true' name='L' logStep='0.5' logPath='logs'><Class id='MOP.Body'>"
            + "<Attribute id='position' updateType='1'/></Class></Logger>");
        assertTrue(cfg.parseConfigFile());
        assertEquals("file:/x/MOP.xml", cfg.getFOMPath());
        assertEquals("127.0.0.1", cfg.getRTIhost());
        assertEquals(8989, cfg.getRTIport());
        // 0 lets the manager choose its defaults (accelerate 1, filter 0.1, step 1)
        assertEquals(0.0, cfg.getTimeStep());
        assertEquals(0.0, cfg.getAccelerateFactor());
        assertEquals(0.0, cfg.getTimeFilterFactor());
        assertEquals(Double.POSITIVE_INFINITY, cfg.getSimulationTime());
        assertTrue(cfg.getFederates().isEmpty());
        assertTrue(cfg.isLoggerActive());
        assertEquals(0.5, cfg.getLogStep());
        assertEquals(1, cfg.getClasses().get(0).getAttributes().get(0).getUpdateType());
    }

    @Test
    void unreadableOrIncompleteFilesAreRefused() throws Exception
    {
        assertFalse(new HLAConfiguration(dir.resolve("none.xml").toUri().toURL()).parseConfigFile());
        assertFalse(config("<Federation name='F'").parseConfigFile());
        assertFalse(config("<Federation name='F' fom='MOP.xml'/>" + SYNC).parseConfigFile());
        assertFalse(config("<Federation name='F' fom='MOP.xml'/><Manager name='M'/>").parseConfigFile());
        assertFalse(config("<Federation name='F' fom='MOP.xml'/><Manager name='M' timeStep='fast'/>" + SYNC).parseConfigFile());
    }
}
