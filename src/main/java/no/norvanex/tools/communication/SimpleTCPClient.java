/*
 * Line-oriented TCP client that swaps fixed-size byte buffers with a server over one socket, which
 * the constructor opens. Outgoing buffers are sent with trailing blanks and NULs cut off and no
 * line end added. Incoming text lines are copied back into the caller's buffer, cut short or
 * padded with spaces to fit its length.
 */
package no.norvanex.tools.communication;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class SimpleTCPClient {

    Socket      socket;
    OutputStream    out;
    BufferedReader  in;

    public SimpleTCPClient(String hostName, int port)
        
        throws IOException
    {
           socket      = new Socket(hostName, port);
           // Turns off Nagle's algorithm so each short write goes out at once instead of waiting
           // to be merged.
           socket.setTcpNoDelay(true);
           out      = socket.getOutputStream();
           in      = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
	public void sendMessage(byte[] msg) throws IOException 
	{
		char c;
		// endSpace counts trailing ' ' and '\0' bytes, so {'A','B',' ',' ','\0'} gives 3 and only
		// 2 bytes are written; an all-blank buffer writes nothing.
		int endSpace = 0, indx;	
		// setup length on output string
		for (indx = msg.length - 1; indx >= 0; indx--) 
		{
		    c = (char) msg[indx];
		    if (c != ' ' && c != '\0')
			break;
		    endSpace++;
		}
		out.write(msg, 0, msg.length - endSpace);
		out.flush();    }
	
	public void getMessage(byte[] msg) throws IOException 
	{
	    String str;
	    int ilen, ic;
	
	    str=in.readLine();
	    // null: the server closed the connection before sending a line.
	    if(str==null)
	      throw new EOFException("The connection closed");
	    ilen=Math.min(str.length(), msg.length);
	    for(ic=0; ic<ilen; ic++)
	      msg[ic]=(byte)str.charAt(ic);
	    Arrays.fill(msg, ilen, msg.length, (byte)' ');
	  }
	
	public void getMessage (byte[] msg, int nlines) throws IOException 
	{
	    String str, res;
	    int iline, ilen, ic;
	    StringBuffer sb;
	
	    sb = new StringBuffer(40*nlines);
	    for(iline=0; iline<nlines; iline++)
	    {
	      str = in.readLine();
	      if(str==null)
	        throw new EOFException("The connection closed");
	      sb.append(str);
	      // Lines are joined with commas, so nlines=2 reading "A" and "B" gives "A,B"; each char
	      // is then narrowed to its low byte.
	      if(iline < nlines-1)
	        sb.append(",");
	    }
	    res=sb.toString();
	    ilen=Math.min(res.length(), msg.length);
	    for(ic=0; ic<ilen; ic++)
	      msg[ic]=(byte)res.charAt(ic);
	    Arrays.fill(msg, ilen, msg.length, (byte)' ');
	  }
}
