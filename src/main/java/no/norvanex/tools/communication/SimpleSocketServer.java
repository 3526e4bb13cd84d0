package no.norvanex.tools.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * A class using a Socket for communication with other processes
 *
 */
public class SimpleSocketServer
{
    public static final String WAIT_MESSAGE = "Waiting for connection on port ";
	public static final String CONNECTION_TIMEOUT_MESSAGE =  "Connection timed out with no client connected";
	public static final String CONNECTION_SUCESSFUL_MESSAGE =  "Connected to client";
    private ServerSocket serverSocket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;
    private int portnumber;
    private boolean programmaticStatus = false;
	private int timeoutInMs = 0;

    public SimpleSocketServer(int portnumber)
    {
        this.portnumber = portnumber;
    }

	public void setConnectionTimeout(int timeoutInMs) throws SocketException
	{
		this.timeoutInMs = timeoutInMs;
	}

    public void setProgrammaticStatus(boolean status)
    {
        programmaticStatus = status;
    }

	/**
	 * Creates a socket connection and waits for an incomming connection request.
	 * 
	 */
    public void accept() throws SocketTimeoutException, IOException
    {
        Socket clientSocket = null;
        try
        {
            // Each call opens a new ServerSocket on the port and takes a single client. A timeout
            // surfaces as SocketTimeoutException with the fixed message.
            serverSocket = new ServerSocket(portnumber);
           // set the time out period
           serverSocket.setSoTimeout(timeoutInMs);
	       printStatus(WAIT_MESSAGE+ portnumber);
            clientSocket = serverSocket.accept();
            out = new PrintWriter(clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
          // Sets the server socket back to waiting without limit once a client is connected.
          serverSocket.setSoTimeout(0);
	    }
        catch (SocketTimeoutException e)
		{
	       // Frees the port, so the next call can listen on it again.
	       serverSocket.close();
	       printStatus(CONNECTION_TIMEOUT_MESSAGE);

			throw new SocketTimeoutException(CONNECTION_TIMEOUT_MESSAGE);
		}

	    printStatus(CONNECTION_SUCESSFUL_MESSAGE);

    }

	/**
	 * Sends a message to client through the socket stream
	 * 
	 * @param message
	 */
    public void sendMessage(String message)
	{
        // out and in are set only after accept() returns a client.
        if (out == null)
        {
            throw new RuntimeException("Cannot send message to client " +
                                       "without any incoming connection");
        }
        out.println(message);
    }

	/**
	 * Get messages received from the connected client
	 * 
	 * @return the recieved message
	 * @throws IOException 
	 */
    public String getMessage() throws IOException
	{
        if (in == null)
        {
            throw new RuntimeException("Cannot get message from client " +
                                       "without any incoming connection");
        }
		String message=null;
		// readLine() returns null only at end of stream, and again on every later read: the client
		// has gone, whether or not a message sent to it failed.
		if ((message = in.readLine())==null)
		{
			throw new RuntimeException("The connection closed abruptly");
		}
        return message;

    }
	
	public void close() throws IOException
	{
		// Closing the reader and writer also closes the client socket behind them.
		if (serverSocket!=null)
		{
			serverSocket.close();
		}
		if (in!=null)
		{
			in.close();
		}
		if (out!=null)
		{
			out.close();
		}
	}
    private void printStatus(String msg)
    {
        if (programmaticStatus)
        {
           // In programmatic mode, status goes out as an "@STATUS" line with the message in quotes
           // and two trailing zero fields.
           System.out.println("@STATUS \""+msg+"\"         0         0");
        }
        else
        {
           System.out.println(msg);
        }
    }
}
