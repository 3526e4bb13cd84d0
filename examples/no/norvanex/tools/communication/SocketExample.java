/*
 * Runs a client thread and a server on one port of 127.0.0.1. The client retries its connection,
 * sends two blank-padded messages, reads an 8-byte reply and closes. The server accepts with a
 * 5-second timeout, reads two messages, answers OK, then reads once more, expecting that read to
 * fail because the client has gone. join waits for the client before the server closes.
 */
package no.norvanex.tools.communication;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;

/**
 * README example: a SimpleSocketServer and a SimpleTCPClient talking over 127.0.0.1.
 * Usage: SocketExample <port>
 */
public class SocketExample
{
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);

		// The client runs in its own thread: fixed byte buffers, blank padded.
		Thread client = new Thread(() -> {
			try
			{
				SimpleTCPClient tcp = connect(port);
				tcp.sendMessage(padded("HELLO\n", 16));	// trailing blanks are not sent
				tcp.sendMessage(padded("BYE\n", 16));
				byte[] reply = new byte[8];
				tcp.getMessage(reply);
				// Prints all 8 bytes of the reply buffer, whatever the read filled in.
				System.out.println("client got [" + new String(reply) + "]");
				tcp.socket.close();	// the client goes away
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		});
		client.start();

		SimpleSocketServer server = new SimpleSocketServer(port);
		server.setProgrammaticStatus(true);
		server.setConnectionTimeout(5000);
		server.accept();
		System.out.println("server got [" + server.getMessage() + "]");
		System.out.println("server got [" + server.getMessage() + "]");
		server.sendMessage("OK");
		try
		{
			// Expected to fail once the client has closed; the exception's message is printed.
			server.getMessage();
		}
		catch (RuntimeException e)
		{
			System.out.println("server: " + e.getMessage());
		}
		client.join();
		server.close();
	}

	private static byte[] padded(String text, int size)
	{
		// Example: "BYE\n" in 16 bytes gives 4 text bytes followed by 12 blanks.
		byte[] buffer = new byte[size];
		Arrays.fill(buffer, (byte) ' ');
		System.arraycopy(text.getBytes(), 0, buffer, 0, text.length());
		return buffer;
	}

	/** The server may not listen yet: try again for up to 5 seconds. */
	private static SimpleTCPClient connect(int port) throws IOException
	{
		// At most 51 attempts 100 ms apart, about 5 s; the last failure or an interrupt rethrows
		// the ConnectException.
		for (int i = 0; ; i++)
		{
			try
			{
				return new SimpleTCPClient("127.0.0.1", port);
			}
			catch (ConnectException e)
			{
				if (i == 50)
					throw e;
				try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
			}
		}
	}
}
