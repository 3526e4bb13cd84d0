/*
 * Replays NMEA test sentences from a text file out of a serial port, one line per output interval,
 * sweeping forward and back through the file without end. main parses the /port=, /file= and
 * /looptime= arguments, builds the instance with a serial connection, sets the interval when one
 * is given, then calls testOutput, which returns only when an exception stops it. The whole file
 * is read into memory first. Each line is then either sent as it stands with CR LF added or, when
 * ADDCHECKSUM is true, rebuilt through the sentence class whose tag it contains.
 */
package no.norvanex.tools.sensors.nmea;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Objects;
import java.util.Vector;

import no.norvanex.tools.communication.Rs232Talker;
import no.norvanex.tools.sensors.nmea.sentence.custom.UTM;
import no.norvanex.tools.sensors.nmea.sentence.navigation.HDT;
import no.norvanex.tools.sensors.nmea.sentence.navigation.ROT;
import no.norvanex.tools.sensors.nmea.sentence.navigation.VTG;
import no.norvanex.tools.sensors.nmea.sentence.position.GGA;
import no.norvanex.tools.sensors.nmea.sentence.position.GLL;
import no.norvanex.tools.sensors.nmea.sentence.speedLog.VBW;
import no.norvanex.tools.sensors.nmea.sentence.speedLog.VHW;
import no.norvanex.tools.sensors.nmea.sentence.wind.MWV;

public class NmeaSerialOutput
{
/**
 * The two-argument constructor replaces this talker; the blank constructor keeps this default.
 */
private Rs232Talker serialOut=new Rs232Talker();	
	private boolean ADDCHECKSUM= false;
	/**
	 * Pause in milliseconds between two sentences; main changes it only when /looptime is above
	 * zero.
	 */
	private long outputInterval=500;
	
	/**
	 * 
	 * Blank constructor
	 *
	 */
	public  NmeaSerialOutput()
	{
	}
	
	/**
	 * Constructor used by the main routine
	 * 
	 * @param port
	 * @param baud
	 */
	public  NmeaSerialOutput(String port, int baud)
	{
		serialOut=new Rs232Talker(port, baud, 8, 1, 0, 2000, null);
	}
	
	public void setOutputInterval(long _outputInterval)
	{
		outputInterval=_outputInterval;
	}
	private  void testOutput(String filename)
	{
		Vector<String> testDataBuffer = new Vector<>();
		String dataLine;
		int i=0;
		
		// A name of one character or less skips loading and leaves the buffer empty.
		if(filename.length()>1)
		{
		  try
		  {
		    FileReader inputStream = new FileReader(filename);
		    BufferedReader br = new BufferedReader(inputStream);
		    do
		    {
		        // Loading stops at the first empty line, or at the end of the file (null read as
		        // empty), so the file is closed below either way.
		        dataLine= new String(Objects.toString(br.readLine(), ""));
		        if(dataLine.length()>0)
		        testDataBuffer.add(i++,dataLine);
		    }
		    while(dataLine.length()>0);
		    //now we close
		    br.close();
		  }
		  catch(NullPointerException e)
		  {
		  }
		  catch (FileNotFoundException ex)
		  {
		      ex.printStackTrace();
		  }
		  catch (IOException ex)
		  {
		      ex.printStackTrace();
		  }
		}
		
		//  test mode values
		int                      sizeOfTestBuffer=i-1;
		int                      direction=1;
		String                   tmpMessage="";
		String                   nmeaMsg="";
		
		try
		{
		  i=0;
		  while(true)
		  {
			nmeaMsg="";
			tmpMessage="";
		    // The index sweeps up to the last line and back, and direction flips only at either
		    // end: with three lines loaded (sizeOfTestBuffer 2) the order is 0,1,2,1,0,1,2,...
		    // With no lines loaded, elementAt(0) throws and the outer catch ends the method.
		    if(i>=sizeOfTestBuffer)
		      direction=-1;
		    else
		    if(0>=i)
		      direction=1;
		    tmpMessage=testDataBuffer.elementAt(i);
		    i+=direction;
		    //  Make a short dely so we can see nmea message idicator.
		
		    try
		    { Thread.sleep(outputInterval);}
		    catch (InterruptedException tstr){};
		      // ADDCHECKSUM is false as declared, so each line is sent as read plus CR LF. In the
		      // other branch every tag test runs, so the last matching class wins. A tag at index
		      // 0 does not match, and a line with no known tag leaves nmeaMsg empty.
		      if (ADDCHECKSUM==true){
		     if(tmpMessage.indexOf("HDT")>0)
		        nmeaMsg=new HDT(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("ROT")>0)
		        nmeaMsg=new ROT(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("VTG")>0)
		        nmeaMsg=new VTG(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("GGA")>0)
		        nmeaMsg=new GGA(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("GLL")>0)
		        nmeaMsg=new GLL(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("VBW")>0)
		        nmeaMsg=new VBW(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("VHW")>0)
		        nmeaMsg=new VHW(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("MWV")>0)
		        nmeaMsg=new MWV(tmpMessage).toString();
		
		     if(tmpMessage.indexOf("UTM")>0)
		        nmeaMsg=new UTM(tmpMessage).toString();
		
		
		       // i has already been advanced, so the number printed is the next position, not the
		       // one just sent.
		       System.out.println(i+" ->"+ tmpMessage +" adding checksum -> "+nmeaMsg);
		      }
		      else
		      {
		          nmeaMsg=tmpMessage+"\r\n";
		          System.out.println(i+" -> ( no checksum ) -> "+nmeaMsg);
		      }
		    //now lets output throuugh serial port if port is up and running
		    if(serialOut!=null)
		    {
		       // Any exception in the loop, such as a failed write, reaches the outer catch and
		       // silently ends the replay.
		       serialOut.serialPortOutputStream.write(nmeaMsg.getBytes());
		    }
		    else
		      System.out.println("No comport driver alocated for this applicatiop");
		  }
		}
		catch(Exception e)
		{
			return;	
		}
	}

	public static void main(String[] argv) 
 	{
		String commport = "COM1";
		int baudrate = 4800;
        String testFile = "";
        int loopTime = 0;
		//check arguments
        if (argv.length < 1)
		{
           // With no arguments only the usage is printed; the run still goes on with COM1, 4800
           // baud and no file.
           System.out.println("Usage:");
		   System.out.println("NmeaSerialOutput /arguments");
		   System.out.println("Argument");
		   System.out.println("/port=COM2@9600 \t - NMEA output connected to comm port 2 at 9600 baud");
           System.out.println("/file=C:\\file.txt \t - NMEA test file");
           System.out.println("/looptime=nnn - output speed in millisec");
		}
		int start, split;
		for(int i=0;i<argv.length; i++)
		{
           if (argv[i].startsWith("/port="))
		   {
               // Extract port name from port=com2@nnnn
               start = argv[i].indexOf("=");
               // For /port=com2@9600 the text between '=' and '@' becomes "COM2" and the text
               // after '@' gives 9600.
               split = argv[i].indexOf("@");
               commport = argv[i].substring(start + 1, split).trim().toUpperCase();
               baudrate = Integer.parseInt(argv[i].substring(split + 1));
		   }
           else if (argv[i].startsWith("/file="))
		   {
               start = argv[i].indexOf("=");
               testFile = argv[i].substring(start + 1).trim();
		   }
           else if (argv[i].startsWith("/looptime="))
		   {
               start = argv[i].indexOf("=");
               System.out.println("*************** > " + argv[i].substring(start + 1).trim());
               loopTime = Integer.parseInt(argv[i].substring(start + 1).trim());
		   }
		}
		//Lets us instantiate this class
		NmeaSerialOutput serOut   = new NmeaSerialOutput(commport,baudrate);
        if(loopTime > 0)
		{
           serOut.setOutputInterval(loopTime);
           System.out.println("loop time set to" + String.valueOf(loopTime));
		}
		serOut.testOutput(testFile);
  	}
}
