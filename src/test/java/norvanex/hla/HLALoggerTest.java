/*
 * Runs the HLA logger the way a user would, and also exercises the logging classes directly. For
 * the process tests, each RTI variant gets its own folder, RTI server, manager, logger and
 * federate, and the variants run in parallel. Those tests record an example body's motion into a
 * log, then play a hand-written log back to a viewer. Smaller tests cover a switched-off logger,
 * static attributes written only once, reads from a stream that returns one byte per call, and
 * object lookup when handles collide.
 */
package norvanex.hla;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import hla.rti1516.ObjectInstanceHandle;
import norvanex.hla.dummy.DummyAttributeHandle;
import norvanex.hla.fom.MOPBodyInstance;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.ldat.LDAT_Reader;
import norvanex.hla.log.LogFileWriter;
import norvanex.hla.log.LogItems;
import standin.rti.RtiServer;

/**
 * The logger's jobs as a user runs them: the stand-in RTI (in this test), the manager with the
 * sample configuration, a federate and the logger, each in a process of its own.
 */
class HLALoggerTest {

	@TempDir
	Path dir;

	/** The sample configuration, on the given port, logging into the folder, for 1.5 s, without the operator console. */
	private static String config(Path dir, int port, boolean active) throws Exception {
		// Each replace matches exact text in the sample file; if that text is absent the setting
		// is left as it is.
		String xml = Files.readString(Path.of("src/main/resources/config/HLAManager.xml"))
				.replace("port=\"8989\"", "port=\"" + port + "\"").replace("logPath=\"logs\"", "logPath=\"" + dir + "\"")
				.replaceFirst("simulationTime=\"[^\"]*\"", "simulationTime=\"1.5\"")
				.replace("<Federate name=\"OperatorConsole\"/>", "");
		if (!active) xml = xml.replace("<Logger active=\"true\"", "<Logger active=\"false\"");
		Path file = dir.resolve("config.xml");
		Files.writeString(file, xml);
		return file.toString();
	}

	private static Process start(Path dir, String variant, int port, String name, String... command) throws Exception {
		// The RTI port reaches the child as a system property, and the variant as the
		// hlaimplementation environment variable.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Drti.port=" + port,
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(command));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().put("hlaimplementation", variant);
		// stderr is merged into the same file, so exceptions appear in the output that the
		// assertions read.
		pb.redirectErrorStream(true).redirectOutput(dir.resolve(name + ".out").toFile());
		return pb.start();
	}

	/**
	 * Runs manager, logger (record or play) and a federate until the manager stops them, in each
	 * variant at once (folder dir/variant); the outputs of the three by variant.
	 */
	private Map<String, String[]> run(String mode, String federate) throws Exception {
		Map<String, CompletableFuture<String[]>> runs = new LinkedHashMap<>();
		for (String variant : new String[] { "pitch1516", "portico" }) {
			Path folder = Files.createDirectories(dir.resolve(variant));
			// In play mode the log must already be in dir; each variant gets its own copy.
			if (mode.equals("play")) Files.copy(dir.resolve("MOPFederation_S1.ldat"), folder.resolve("MOPFederation_S1.ldat"));
			runs.put(variant, CompletableFuture.supplyAsync(() -> {
				try {
					return run(folder, variant, mode, federate);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}));
		}
		Map<String, String[]> outputs = new LinkedHashMap<>();
		// get() waits for each variant in turn and rethrows a failed run, wrapped.
		for (String variant : runs.keySet()) outputs.put(variant, runs.get(variant).get());
		return outputs;
	}

	private static String[] run(Path dir, String variant, String mode, String federate) throws Exception {
		try (RtiServer server = new RtiServer(0)) {
			// The server binds port 0 and start returns the port it actually got, which goes into
			// the config and the child processes.
			int port = server.start();
			String cfg = config(dir, port, true);
			Process manager = start(dir, variant, port, "manager", "norvanex.hla.manager.HLAManager", cfg);
			// the others join the federation the manager creates
			while (!Files.readString(dir.resolve("manager.out")).contains("Federation created") && manager.isAlive())
				Thread.sleep(50);
			// Logger arguments are config, session S1 and mode; the federate gets its name, host
			// and port.
			Process[] p = { manager, start(dir, variant, port, "logger", "norvanex.hla.HLALogger", cfg, "S1", mode),
					start(dir, variant, port, "federate", federate, "ExampleFederate", "127.0.0.1", Integer.toString(port)) };
			String[] out = new String[p.length];
			for (int i = 0; i < p.length; i++) {
				// Each process gets up to 60 s and is then destroyed either way; the assertion
				// comes after the output is read, so a hang reports that output.
				boolean ended = p[i].waitFor(60, TimeUnit.SECONDS);
				p[i].destroy();
				out[i] = Files.readString(dir.resolve(new String[] { "manager", "logger", "federate" }[i] + ".out"));
				assertTrue(ended, out[i]);
			}
			return out;
		}
	}

	@Test
	void recordsTheExampleBodyAtEveryLogStep() throws Exception {
		for (Map.Entry<String, String[]> run : run("record", "examples.ExampleFederate").entrySet()) {
			String logger = run.getValue()[1];
			assertTrue(logger.contains("Logging stopped"), logger);
			File log = dir.resolve(run.getKey()).resolve("MOPFederation_S1.ldat").toFile();
			try (LDAT_Reader reader = new LDAT_Reader(log.getPath())) {
				assertEquals("MOPFederation", reader.getMeta().federationName);
				assertEquals("S1", reader.getMeta().sessionName);
				long nstep = reader.getMeta().nstep;
				assertTrue(nstep >= 10, "steps: " + nstep);
				List<MOPInstance> bodies = reader.getLoggedObjects();
				assertEquals(1, bodies.size());
				assertEquals("ExampleFederate_body", bodies.get(0).objectName);
				double[] position = ((MOPBodyInstance) bodies.get(0)).position;
				// Before any time step is set, the reader shows the initial record, where the body
				// is still at 0.
				assertEquals(0.0, position[0]);
				// At its step k the example moves to x = (k + 1) * 0.1 and sends it in receive order;
				// the logger writes step k after that and before the example's step k + 2. The last
				// step may be written after the example resigned.
				for (int step = 1; step < nstep; step++) {
					reader.setTimeStep(step);
					// Rounding x · 10 removes float error: at step 3 the position 0.4 or 0.5 gives
					// 4 − 3 = 1 or 5 − 3 = 2.
					double x = Math.round(position[0] * 10) - step;
					assertTrue(x == 1 || x == 2, "step " + step + ": x=" + position[0]);
				}
			}
		}
	}

	@Test
	void playsALogBackStepByStepUntilItIsExhausted() throws Exception {
		// a log of one body moving 10 m per step for 5 steps; the run lasts 15 steps
		LogItems.Attr position = new LogItems.Attr("MOP.Body", "position", AttributeType.DOUBLE, false);
		LogItems.Cls cls = new LogItems.Cls("MOP.Body", new LogItems.Attr[] { position });
		// 24 bytes is the size of three doubles.
		LogItems.Obj obj = new LogItems.Obj("Logged_body", cls, new LogItems.Attr[] { position }, new int[] { 24 });
		LogFileWriter writer = new LogFileWriter(dir.toFile(), "MOPFederation", "S1", 0.1);
		writer.setInfo(new LogItems.Cls[] { cls }, new LogItems.Attr[] { position }, new LogItems.Obj[] { obj });
		DataOutput data = writer.getInitialStream();
		for (int step = 0; step <= 5; step++) {
			// Step 0 goes into the initial record and steps 1–5 each into a time-step record, each
			// holding (10 · step, 1, 0).
			if (step > 0) data = writer.getTSStream();
			data.writeDouble(10 * step);
			data.writeDouble(1);
			data.writeDouble(0);
		}
		writer.close();
		// the log holds only the body's position: the reader opens it and reports the rest missing
		try (LDAT_Reader reader = new LDAT_Reader(dir.resolve("MOPFederation_S1.ldat").toString())) {
			reader.setTimeStep(3);
			MOPBodyInstance body = (MOPBodyInstance) reader.getLoggedObjects().get(0);
			// Step 3 holds 10 · 3 = 30.
			assertArrayEquals(new double[] { 30, 1, 0 }, body.position);
			assertEquals(-1, body.getAttributeArrayLength("acceleration"));
		}

		for (String[] out : run("play", "examples.BodyViewer").values()) {
			assertFalse(out[1].contains("Exception"), out[1]);
			for (int step = 0; step <= 9; step++) {
				// Past step 5 the log is exhausted and the body stays at 50 m; the run must go on
				// without exceptions.
				String line = String.format("t=%.2f Logged_body position [%.1f, 1.0, 0.0]", 0.1 * step, 10.0 * Math.min(step, 5));
				assertTrue(out[2].contains(line), line + " in\n" + out[2]);
			}
		}
	}

	@Test
	void switchedOffLoggerSaysSoAndDoesNotJoin() throws Exception {
		// Port 1 is never contacted, since a switched-off logger must not join.
		String cfg = config(dir, 1, false);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HLALogger.main(new String[] { cfg, "S1", "record" });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Logger isn't activated."), out.toString());
		assertFalse(out.toString().contains("joinFederation"), out.toString());
		// The config's log folder is dir, so a log file there would mean the logger ran anyway.
		assertFalse(dir.resolve("MOPFederation_S1.ldat").toFile().exists());
	}

	@Test
	void staticAttributesGoOnlyIntoTheFirstRecord() throws Exception {
		HLAClass body = new HLAClass("MOP.Body", null);
		HLAObject object = null;
		HLAAttribute[] attributes = new HLAAttribute[2];
		for (int i = 0; i < 2; i++) {
			attributes[i] = new HLAAttribute(i == 0 ? "position" : "velocity", body, new DummyAttributeHandle(i));
			attributes[i].setAttributeType(AttributeType.DOUBLE);
			// Position uses update type 2 and velocity type 1; the assertions show type 1 being
			// logged only in the first record.
			attributes[i].setUpdateType(i == 0 ? 2 : 1);
			body.addAttribute(attributes[i]);
		}
		object = new HLAObject("b", body);
		for (int i = 0; i < 2; i++) {
			object.setOwned(attributes[i].getAttributeHandle(), true);
			object.initializeAttribute(attributes[i].getAttributeHandle(), 1);
			// Position holds 1 and velocity 2, so each value in a record shows which attribute it
			// came from.
			object.getDoubleAttribute(attributes[i].getAttributeHandle())[0] = i + 1;
			object.attributeUpdated(attributes[i].getAttributeHandle());
		}
		object.initializeLogAttributes(Set.of(attributes));

		assertArrayEquals(new double[] { 1, 2 }, record(object, true));
		assertArrayEquals(new double[] { 1 }, record(object, false));
		// The full record is two doubles (16 bytes), the time-step record one (8).
		assertEquals(16, object.getObjectByteSize());
		assertEquals(8, object.getObjectTSByteSize());
		assertTrue(object.getLogItem().getAttributes()[1].isStaticUpdate());
	}

	@Test
	void objectReadsWholeValuesFromAStreamGivingOneByteAtATime() throws Exception {
		HLAClass body = new HLAClass("MOP.Body", null);
		HLAAttribute position = new HLAAttribute("position", body, new DummyAttributeHandle(0));
		position.setAttributeType(AttributeType.DOUBLE);
		position.setUpdateType(2);
		body.addAttribute(position);
		HLAObject object = new HLAObject("b", body);
		object.setOwned(position.getAttributeHandle(), true);
		object.initializeAttribute(position.getAttributeHandle(), 3);
		object.attributeUpdated(position.getAttributeHandle());
		object.initializeLogAttributes(Set.of(position));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (double v : new double[] { 1, 2, 3 }) new DataOutputStream(bytes).writeDouble(v);
		object.fromStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read hands over at most one byte, so fromStream has to keep reading until
				// every 8-byte double is complete.
				return super.read(b, off, Math.min(len, 1));
			}
		}, false);
		assertArrayEquals(new double[] { 1, 2, 3 }, object.getDoubleAttribute(position.getAttributeHandle()));
	}

	@Test
	void objectWithoutHandleDoesNotReplaceOneWhoseHandleHashesToItsIndex() {
		HLAClass body = new HLAClass("MOP.Body", null);
		HLAObjects objects = new HLAObjects();
		// The handle's hash is fixed at 1 to collide with the index given to the object that has
		// no handle.
		HLAObject withHandle = new HLAObject("a", body, new ObjectInstanceHandle() {
			@Override
			public int hashCode() {
				return 1;
			}
		});
		HLAObject without = new HLAObject("b", body);
		objects.add(withHandle);
		objects.add(without); // the map holds one object, so its index is 1 too
		assertEquals(2, objects.size());
		for (HLAObject object : new HLAObject[] { withHandle, without })
			assertEquals(object, objects.getObject(objects.getIHandle(object)));
	}

	private static double[] record(HLAObject object, boolean first) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The cast picks the DataOutput overload; DataOutputStream and ByteBuffer are both
		// big-endian, so the doubles read back unchanged.
		object.toStream((DataOutput) new DataOutputStream(bytes), first);
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(bytes.toByteArray());
		double[] values = new double[bytes.size() / 8];
		for (int i = 0; i < values.length; i++) values[i] = buffer.getDouble();
		return values;
	}
}
