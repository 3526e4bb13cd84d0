/*
 * Runs OlgaReader on small FLOWEXPORT files in a JUnit temp folder. The tests cover the header,
 * the point locations and the time steps, the line number reported in format errors, and the
 * release of the file handle after a failed construction and after close. write always uses the
 * same file name, so each call overwrites the file of the previous one.
 */
package norvanex.hla.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OlgaReaderTest {

	@TempDir
	Path dir;

	private File write(String text) throws IOException {
		return Files.writeString(dir.resolve("OlgaS.data"), text).toFile();
	}

	@Test
	void readsLocationsAndStepsSkippingCommentsAndBlankLines() throws IOException {
		// After the format line, the header holds npoints, nstep and s0. The s0 of 100.0 is added
		// to each location's fourth value, so 0 and 2.5 become 100 and 102.5. Text after a quote
		// is skipped as a comment.
		OlgaReader or = new OlgaReader(write("*FLOWEXPORT-1.00\n' npoints nstep s0\n2 2 100.0\n"
				+ "0 0 -50 0\n10 0 -50 2.5\n\n"
				+ "0.0 1 0.5 2 0.4 3 4\n1 2 3 4\n5 6 7 8\n"
				+ "0.5 1.5 0.6 2.5 0.7 3.5 4.5 ' second step\n1 2 3 4\n5 6 7 9\n"));
		assertEquals(2, or.getNPoint());
		assertEquals(2, or.getNStep());
		double[] loc = new double[8];
		or.getPointLocation(loc);
		assertArrayEquals(new double[] { 0, 0, -50, 100, 10, 0, -50, 102.5 }, loc, 1e-9);
		float[] flow = new float[6];
		float[] pts = new float[8];
		assertEquals(0.0, or.getNextStep(flow, pts), 1e-9);
		assertEquals(0.5, or.getNextStep(flow, pts), 1e-9);
		// The first value of a step line is its time. Of the other six values, the first and third
		// get s0 added (1.5 becomes 101.5 and 2.5 becomes 102.5), and the rest pass through.
		assertArrayEquals(new float[] { 101.5f, 0.6f, 102.5f, 0.7f, 3.5f, 4.5f }, flow, 1e-4f);
		// pts holds the step's two point rows of four values each, and it is overwritten by each
		// step, so the 9 of the second step shows.
		assertArrayEquals(new float[] { 1, 2, 3, 4, 5, 6, 7, 9 }, pts, 1e-6f);
	}

	@Test
	void badFormatNamesTheLine() throws IOException {
		IOException ex = assertThrows(IOException.class,
				() -> new OlgaReader(write("*FLOWEXPORT-2.00\n2 2 0\n")));
		assertTrue(ex.getMessage().contains("at or near line 1"), ex.getMessage());
		ex = assertThrows(IOException.class,
				() -> new OlgaReader(write("*FLOWEXPORT-1.00\n\n2 2\n")));
		assertTrue(ex.getMessage().contains("at or near line 3"), ex.getMessage());
		assertTrue(ex.getMessage().contains("got '2 2'"), ex.getMessage());
		OlgaReader or = new OlgaReader(write("*FLOWEXPORT-1.00\n1 1 0\n1 2 3\n"));
		// A location line with three values instead of four passes the constructor and fails only
		// when the locations are read.
		ex = assertThrows(IOException.class, () -> or.getPointLocation(new double[4]));
		assertTrue(ex.getMessage().contains("at or near line 3"), ex.getMessage());
	}

	@Test
	void closesTheFileOnABadHeaderAndOnClose() throws IOException {
		File file = write("*FLOWEXPORT-1.00\n2 2\n");
		assertThrows(IOException.class, () -> new OlgaReader(file));
		// This is the same path as the failed file, because write always uses OlgaS.data.
		assertEquals(0, openHandles(file));
		OlgaReader or = new OlgaReader(write("*FLOWEXPORT-1.00\n1 1 0\n"));
		assertEquals(1, openHandles(file));
		or.close();
		assertEquals(0, openHandles(file));
	}

	/** This process's open handles on the file (Linux). */
	private static long openHandles(File file) throws IOException {
		try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file.toPath().toAbsolutePath());
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}
}
