/*
 * Drives the socket server and client over loopback: a full example run judged by its captured
 * console output, an accept that times out, a server read after the client has gone, and a client
 * read after the server closed first. Two helpers support these: one finds a free port, the other
 * swaps System.out for a buffer while one step runs.
 */
package no.norvanex.tools.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class SimpleSocketServerTest {

	/**
	 * Binding port 0 makes the system choose an unused port; the socket closes at once, so the
	 * code being exercised can bind that port itself.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * The buffer autoflushes, and the finally restores the saved stream even if the step throws,
	 * so later output is never lost in the buffer.
	 */
	private static String captureOut(ThrowingRunnable r) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(saved);
		}
		return buf.toString();
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	void readmeExampleTalksBothWays() throws Exception {
		int port = freePort();
		String out = captureOut(() -> SocketExample.main(new String[] { String.valueOf(port) }));
		// The wait status has the port right after the message, then the fixed padding and two
		// zero fields exactly as the example prints them.
		assertTrue(out.contains("@STATUS \"" + SimpleSocketServer.WAIT_MESSAGE + port + "\"         0         0"), out);
		assertTrue(out.contains("@STATUS \"" + SimpleSocketServer.CONNECTION_SUCESSFUL_MESSAGE + "\""), out);
		assertTrue(out.contains("server got [HELLO]\n"), out);
		assertTrue(out.contains("server got [BYE]\n"), out);
		assertTrue(out.contains("client got [OK      ]"), out);
		assertTrue(out.contains("server: The connection closed abruptly"), out);
	}

	@Test
	void timeoutWhenNoClientComes() throws Exception {
		SimpleSocketServer server = new SimpleSocketServer(freePort());
		server.setConnectionTimeout(200);
		String out = captureOut(() -> {
			// The server prints the timeout message before throwing, so the captured output must
			// end with it.
			SocketTimeoutException e = assertThrows(SocketTimeoutException.class, server::accept);
			assertEquals(SimpleSocketServer.CONNECTION_TIMEOUT_MESSAGE, e.getMessage());
			// The port is free again: a second wait times out the same way.
			assertThrows(SocketTimeoutException.class, server::accept);
		});
		server.close();
		assertTrue(out.endsWith(SimpleSocketServer.CONNECTION_TIMEOUT_MESSAGE + System.lineSeparator()), out);
	}

	@Test
	void clientGoneAfterAFailedSendEndsTheRead() throws Exception {
		int port = freePort();
		SimpleSocketServer server = new SimpleSocketServer(port);
		server.setConnectionTimeout(5000);
		// The client retries up to 50 times, 100 ms apart, because the server may not be listening
		// yet; on success it closes at once.
		Thread client = new Thread(() -> {
			for (int i = 0; i < 50; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					return;
				} catch (Exception e) {
					try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
				}
			}
		});
		client.start();
		captureOut(server::accept);
		client.join();
		// The client has already closed, so the first send goes to a dead peer; the pause lets the
		// peer's close reach the server before the second send and the read.
		server.sendMessage("A");
		Thread.sleep(200);
		server.sendMessage("B");
		// The preemptive 5 s limit turns a read that blocks into a test failure instead of a hang.
		RuntimeException e = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> assertThrows(RuntimeException.class, server::getMessage));
		assertEquals("The connection closed abruptly", e.getMessage());
		server.close();
	}

	@Test
	void clientReadEndsWhenTheServerClosesFirst() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			SimpleTCPClient tcp = new SimpleTCPClient("127.0.0.1", listener.getLocalPort());
			// Accepting and closing at once gives the client end of stream on its next read, which
			// must surface as EOFException.
			listener.accept().close();
			assertThrows(EOFException.class, () -> tcp.getMessage(new byte[8]));
			tcp.socket.close();
		}
	}
}
