/*
 * Writes logs with LogFileWriter and reads them with LogFileReader. The writer needs setInfo
 * before getInitialStream, then one getTSStream per later step; the reader needs getInitialStream
 * before getTS. The first test checks that the header keeps names, sizes, static flags and types,
 * and that static data appears only in step 0. The second test checks how a time maps to a step.
 */
package norvanex.hla.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norvanex.hla.AttributeType;

/** The log header written by LogFileWriter and read back by LogFileReader. */
class LogFileTest {

    @TempDir
    Path dir;

    @Test
    void headerRoundTripAndStaticAttributesOnlyInTheFirstRecord() throws Exception {
        LogItems.Attr info = new LogItems.Attr("MOP.SlenderSystem2", "systemInfo", AttributeType.INT, true);
        // systemInfo is marked static and nodeCoordinates is not.
        LogItems.Attr coords = new LogItems.Attr("MOP.SlenderSystem2", "nodeCoordinates", AttributeType.DOUBLE, false);
        LogItems.Cls cls = new LogItems.Cls("MOP.SlenderSystem2", new LogItems.Attr[] { info, coords });
        // The sizes 8 and 16 match the bytes of the two ints and two doubles written below.
        LogItems.Obj obj = new LogItems.Obj("line1", cls, cls.getAttributes(), new int[] { 8, 16 });

        // The arguments are the folder, federation, session and time increment; the file is named
        // federation_session.ldat, as read back below.
        LogFileWriter writer = new LogFileWriter(dir.toFile(), "Fed", "run1", 0.25);
        writer.setInfo(new LogItems.Cls[] { cls }, cls.getAttributes(), new LogItems.Obj[] { obj });
        DataOutput out = writer.getInitialStream();
        out.writeInt(7); out.writeInt(8); out.writeDouble(1.5); out.writeDouble(2.5);
        // Steps 1 to 3 carry only nodeCoordinates, as 10k and 10k+1.
        for (int k = 1; k <= 3; k++) {
            out = writer.getTSStream();
            out.writeDouble(10.0 * k); out.writeDouble(10.0 * k + 1);
        }
        writer.close();

        File file = dir.resolve("Fed_run1.ldat").toFile();
        LogFileReader reader = new LogFileReader(file.getPath());
        LogFileMeta meta = reader.getLogFileMeta();
        assertEquals("Fed", meta.federationName);
        assertEquals("run1", meta.sessionName);
        // nstep counts the three getTSStream records, not the initial one.
        assertEquals(3, meta.nstep);
        assertEquals(0.25, reader.getTimeIncrement());
        assertEquals(0.0, reader.getStartTime());
        LogItems.Obj read = reader.getObjects()[0];
        assertEquals("line1", read.getID());
        assertEquals("MOP.SlenderSystem2", read.getCls().getID());
        assertArrayEquals(new int[] { 8, 16 }, read.getNElems());
        assertTrue(read.getAttributes()[0].isStaticUpdate());
        assertFalse(read.getAttributes()[1].isStaticUpdate());
        assertSame(AttributeType.DOUBLE, read.getAttributes()[1].getAttributeType());

        // Its return is not used, but it must be called before getTS.
        reader.getInitialStream();
        DataInput step0 = reader.getTS(0);
        assertEquals(7, step0.readInt());
        assertEquals(8, step0.readInt());
        assertEquals(1.5, step0.readDouble());
        // Step 2 starts directly with 20.0, so no static data comes before it.
        DataInput step2 = reader.getTS(2);      // only the non-static attribute
        assertEquals(20.0, step2.readDouble());
        assertEquals(21.0, step2.readDouble());
        reader.close();

        // A reader closed before getInitialStream (as a resign right after joining does)
        new LogFileReader(file.getPath()).close();
    }

    @Test
    void timeStepIsTheNearestStepWithinTheLog() throws Exception {
        // This constructor takes a file path, and the log has increment 0.1 and no classes,
        // attributes or objects.
        LogFileWriter writer = new LogFileWriter(dir.resolve("t.ldat").toString(), "Fed", 0.1);
        writer.setInfo(new LogItems.Cls[0], new LogItems.Attr[0], new LogItems.Obj[0]);
        writer.getInitialStream();
        // The initial record plus four steps cover the times 0 to 0.4.
        for (int k = 0; k < 4; k++) writer.getTSStream();
        writer.close();

        LogFileReader reader = new LogFileReader(dir.resolve("t.ldat").toString());
        assertEquals(0, reader.getTimeStep(0.0));
        // 0.26 and 0.34 both round to step 3, at time 0.3.
        assertEquals(3, reader.getTimeStep(0.26));
        assertEquals(3, reader.getTimeStep(0.34));
        assertEquals(4, reader.getTimeStep(0.4));
        // 0.46 rounds to step 5, past the end, and -0.2 is before the start; both throw
        // IOException.
        assertThrows(IOException.class, () -> reader.getTimeStep(0.46));
        assertThrows(IOException.class, () -> reader.getTimeStep(-0.2));
        reader.close();
    }
}
