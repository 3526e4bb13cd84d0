/*
 * Starts UDPTestClient2 in a child JVM on the current classpath, aimed at a loopback UDP socket.
 * The test reads its first three datagrams: each must hold two CRLF-separated lines with fixed
 * prefixes, and the easting in the first line must start at 578640.55 and grow by 1 per datagram.
 */
package norvanex.hla.simla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class UDPTestClient2Test {

	@Test
	void sendsUtmLinesWithGrowingEasting() throws Exception {
		// The socket is bound to a free loopback port, and the 5 s timeout makes a silent client
		// fail the test rather than hang it.
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			receiver.setSoTimeout(5000);
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), UDPTestClient2.class.getName(),
					"127.0.0.1", String.valueOf(receiver.getLocalPort()))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			try {
				double previous = 0;
				for (int n = 0; n < 3; n++) {
					DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
					receiver.receive(packet);
					// split drops trailing empty strings, so a datagram ending in CRLF still
					// yields exactly two lines.
					String[] lines = new String(packet.getData(), 0, packet.getLength()).split("\r\n");
					assertEquals(2, lines.length);
					assertTrue(lines[0].startsWith("$MTUTM,FARSAGA,") && lines[1].startsWith("$MTUTM,SCV27,"), lines[0]);
					// The easting is the third comma-separated field, index 2, of the first line.
					double easting = Double.parseDouble(lines[0].split(",")[2]);
					assertEquals(n == 0 ? 578640.55 : previous + 1, easting, 1e-6);
					previous = easting;
				}
			} finally {
				// The child is killed and waited for even when an assertion fails, so no process
				// outlives the test.
				p.destroy();
				p.waitFor();
			}
		}
	}
}
