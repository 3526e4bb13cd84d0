/*
 * Runs examples.BodyFederate as two separate JVMs, A and B, against an RtiServer on a free port,
 * once for each HLA implementation chosen through the hlaimplementation environment variable. Each
 * child's merged output goes to a log file in the temporary directory. The test then reads those
 * logs to check a failed class lookup, a synchronization point, four time-stepped exchanges of
 * positions and velocities, an ownership hand-over and resignation. At the end it creates the
 * federation again.
 */
package norvanex.hla.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import se.pitch.prti1516.RTI;
import standin.rti.RtiServer;

/**
 * The README job: two federates (examples.BodyFederate) in two processes share one
 * federation through HLAAmbassadorHelper, in each HLA variant.
 */
class TwoFederatesTest {

	@TempDir
	Path dir;

	private Process federate(String variant, int port, String fom, String name, String other) throws Exception {
		// The child reuses this JVM's java executable and class path. Its arguments are its own
		// name, the other federate's name, 4 steps, the port and the FOM path. The port is also
		// passed as the rti.port system property.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drti.port=" + port,
				"-cp", System.getProperty("java.class.path"), "examples.BodyFederate", name, other, "4",
				Integer.toString(port), fom);
		pb.environment().put("hlaimplementation", variant);
		// Merging stderr into the log means the assertion messages show everything the federate
		// printed.
		pb.redirectErrorStream(true).redirectOutput(dir.resolve(name + ".log").toFile());
		return pb.start();
	}

	private List<String> finish(Process p, String name) throws Exception {
		// A hung federate fails the test after 60 seconds. The exit code is checked only after the
		// log has been read, so the failure message includes the log.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), name + " did not finish");
		List<String> out = Files.readAllLines(dir.resolve(name + ".log"));
		assertEquals(0, p.exitValue(), String.join("\n", out));
		return out;
	}

	private static String line(List<String> out, String prefix) {
		return out.stream().filter(l -> l.startsWith(prefix)).findFirst()
				.orElseThrow(() -> new AssertionError("no '" + prefix + "' in\n" + String.join("\n", out)));
	}

	private static double velocity(String line) {
		// Takes the number between the last '[' and the comma after it, which is the first
		// velocity component. For example, "velocity [3.0, 0.0, 0.0]" gives 3.0.
		return Double.parseDouble(line.substring(line.lastIndexOf('[') + 1, line.indexOf(',', line.lastIndexOf('['))));
	}

	private static boolean has(List<String> out, String prefix) {
		return out.stream().anyMatch(line -> line.startsWith(prefix));
	}

	@ParameterizedTest
	@ValueSource(strings = { "pitch1516", "portico" })
	void twoFederatesExchangeBodiesStepTimeHandOverOwnershipAndResign(String variant) throws Exception {
		// Port 0 lets the server pick a free port, which start returns.
		try (RtiServer server = new RtiServer(0)) {
			int port = server.start();
			String fom = new File("src/main/resources/fom/MOP.xml").getAbsolutePath();
			Process a = federate(variant, port, fom, "A", "B");
			Process b = federate(variant, port, fom, "B", "A");
			// Both processes are started before either is awaited, because each needs the other in
			// the federation before it can finish.
			List<String> outA = finish(a, "A"), outB = finish(b, "B");

			assertTrue(has(outA, "A: class MOP.Bdy -> -1: ") && outA.get(0).contains("'MOP.Bdy' is not in the FOM"), outA.get(0));
			assertTrue(has(outA, "A: synchronized on BodiesRegistered") && has(outB, "B: synchronized on BodiesRegistered"));
			for (int step = 1; step <= 4; step++) {
				// a time-stamped position arrives before the grant of its time; a receive-order
				// velocity (sent before the time advance request) before the grant that follows it
				String t = Double.toString(0.5 * step);
				// x grows by 10 per step and time by 0.5 per step. Step 2 therefore expects "t=1.0
				// B position [20.0, 2.0, 0.0] at 1.0"; B's y is 2.0 and A's is 1.0.
				String fromB = line(outA, "A: t=" + t + " B position [" + 10.0 * step + ", 2.0, 0.0] at " + t + ", velocity [");
				String fromA = line(outB, "B: t=" + t + " A position [" + 10.0 * step + ", 1.0, 0.0] at " + t + ", velocity [");
				// Up to step 2, both velocities must be at least the step number. From step 3 on,
				// A no longer sends its velocity, so B keeps reporting the value 2 it last
				// received.
				assertTrue(velocity(fromB) >= step && (step > 2 || velocity(fromA) >= step) && (step < 3 || velocity(fromA) == 2), fromA + "\n" + fromB);
			}
			// A offered its velocity at step 3 (sending it no more) and B took it over
			assertTrue(has(outA, "A: owns A.velocity 0, B.velocity 0"), String.join("\n", outA));
			assertTrue(has(outB, "B: owns B.velocity 1, A.velocity 1"), String.join("\n", outB));
			assertTrue(has(outA, "A: resigned") && has(outB, "B: resigned"));
			// the federation is gone, so it can be created again
			RTI.getRTIambassador("127.0.0.1", port).createFederationExecution("Bodies", new File(fom).toURI().toURL());
		}
	}
}
