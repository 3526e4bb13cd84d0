/*
 * Runs both NMEA sender programs in their own JVMs against a socat pseudo-terminal pair in a temp
 * folder, then reads what arrives on the far end. Each test gets a fresh socat pair before it
 * starts and loses it afterwards. One test checks that the file's lines are sent forward, then
 * backward, with CRLF endings. The other checks the usage text, the port speed left behind and the
 * error when the data file is missing.
 */
package no.norvanex.tools.sensors.nmea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs the programs as a user does, on a socat pseudo-terminal pair. The programs open "COM1";
 * jSerialComm takes a link COM1 in the working folder before /dev/COM1, so each test makes its
 * link in a temp folder and starts the program there.
 */
class NmeaSerialOutputTest {

	@TempDir
	Path dir;
	private Process socat;

	@BeforeEach
	void ptyPair() throws Exception {
		// raw with echo=0 passes bytes through unchanged and sends nothing back, so only the
		// program's output reaches the other end.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("COM1"),
				"pty,raw,echo=0,link=" + dir.resolve("other")).start();
		// Waits up to 5 s (50 × 100 ms) for socat to create both links; the loop ends early once
		// both exist.
		for (int i = 0; i < 50 && !(Files.exists(dir.resolve("COM1")) && Files.exists(dir.resolve("other"))); i++) {
			Thread.sleep(100);
		}
	}

	@AfterEach
	void stopPty() throws Exception {
		// Waiting for socat to exit frees the pseudo-terminals before the temp folder is removed.
		socat.destroy();
		socat.waitFor();
	}

	/**
	 * Starts the given main class with the same java binary and classpath as this JVM; the working
	 * folder is the temp dir, so the relative COM1 link resolves there, and stdout and stderr go
	 * to out.txt and err.txt.
	 */
	private Process start(String mainClass, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = mainClass;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(dir.toFile())
				.redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
	}

	private String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@ParameterizedTest
	@ValueSource(classes = { NmeaSerialOutput.class, NmeaSerialOutput2.class })
	void linesGoForwardThenBackward(Class<?> program) throws Exception {
		Files.writeString(dir.resolve("test.nmea"), "$GPHDT,123.4,T\n$GPROT,1.5,A\n$MTUTM,SHIP,578640.55,6245554.44\n");
		// Three lines sent forward, then walked back, give the order 1,2,3,2,1,2, each ending with
		// CRLF.
		String expected = "$GPHDT,123.4,T\r\n$GPROT,1.5,A\r\n$MTUTM,SHIP,578640.55,6245554.44\r\n"
				+ "$GPROT,1.5,A\r\n$GPHDT,123.4,T\r\n$GPROT,1.5,A\r\n";
		try (InputStream other = new FileInputStream(dir.resolve("other").toFile())) {
			// The reader starts before the program, so no bytes are missed; it reads exactly as
			// many bytes as the expected text holds.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				byte[] buf = new byte[expected.length()];
				int n = 0;
				try {
					while (n < buf.length) {
						// A read can return fewer bytes than asked, so the offset moves by
						// whatever came in until the buffer is full.
						n += other.read(buf, n, buf.length - n);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return new String(buf, StandardCharsets.US_ASCII);
			});
			// A loop time of 100 ms paces the lines; the program keeps sending until it is
			// destroyed below.
			Process p = start(program.getName(), "/port=COM1@4800", "/file=test.nmea", "/looptime=100");
			try {
				// Waits at most 10 s for the bytes; the finally stops the program whether or not
				// they came.
				assertEquals(expected, received.get(10, TimeUnit.SECONDS));
			} finally {
				p.destroy();
				p.waitFor();
			}
		}
		String out = read("out.txt");
		assertTrue(out.contains("-> ( no checksum ) -> $GPHDT,123.4,T\r\n"), out);
		assertTrue(out.contains("-> ( no checksum ) -> $MTUTM,SHIP,578640.55,6245554.44\r\n"), out);
	}

	@Test
	void noArgumentsAndMissingFile() throws Exception {
		Process p = start(NmeaSerialOutput.class.getName());
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		String out = read("out.txt");
		assertTrue(out.startsWith("Usage:"), out);
		assertTrue(out.contains("/file=C:\\file.txt \t - NMEA test file"), out);
		// Reads COM1's speed after the run with no arguments; it must be 4800.
		Process stty = new ProcessBuilder("stty", "-F", dir.resolve("COM1").toString(), "speed").start();
		assertEquals("4800", new String(stty.getInputStream().readAllBytes()).trim());

		p = start(NmeaSerialOutput.class.getName(), "/port=COM1@4800", "/file=missing.nmea");
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		String err = read("err.txt");
		// The relative file name is looked up in the working folder and reported as given.
		assertTrue(err.contains("java.io.FileNotFoundException: missing.nmea"), err);
	}
}
