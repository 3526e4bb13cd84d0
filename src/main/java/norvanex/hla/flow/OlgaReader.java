/*
 * Reads a text flow export whose lines go, in order, through a header, nPoint location lines and
 * nStep time-step blocks. The constructor checks the format identifier and reads the header;
 * getPointLocation must then be called once, followed by getNextStep up to getNStep times, because
 * every method reads onward from where the previous one stopped. All reads go through one shared
 * char buffer: the line reader fills it and the tokenizer splits it. Any line with the wrong token
 * count raises an IOException that names the line number.
 */
package norvanex.hla.flow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import norvanex.io.CharArrayTokenizer;
import norvanex.io.ModLineNumberReader2;

import org.apache.commons.lang.time.StopWatch;

public class OlgaReader {
	/**
	 * Sizes the shared line buffer that both the reader and the tokenizer use.
	 */
	private static final int MAX_LINE_LENGTH=128;
	private int nPoint;
	private int nStep;
	/**
	 * Offset read from the header and added to every s-coordinate the reader returns, both in
	 * point locations and in flow data.
	 */
	private float s0;
	private ModLineNumberReader2 reader;
	private CharArrayTokenizer tokenizer;
	/**
	 * Each readLine overwrites this buffer, so a line's tokens must be consumed before the next
	 * line is read.
	 */
	private char [] buf=new char[MAX_LINE_LENGTH];

	public OlgaReader(File olgaFile) throws IOException {
		reader = new ModLineNumberReader2(new BufferedReader(new FileReader(
				olgaFile), 2048));
		tokenizer = new CharArrayTokenizer(buf, MAX_LINE_LENGTH);
		// Lines starting with a single quote are treated as comments by the line reader.
		reader.setCommentChar('\'');
		reader.eatWhitespace(true);
		// The header is read here, so getNPoint and getNStep are valid straight after construction
		// and the reader is positioned at the first location line. A bad header closes the file.
		try {
			initialize();
		} catch (IOException e) {
			reader.close();
			throw e;
		}
	}

	public void close() throws IOException {
		reader.close();
	}

	public int getNPoint() {
		return nPoint;
	}

	public int getNStep() {
		return nStep;
	}

	private void initialize() throws IOException {
		// The first line's first token must be exactly the format identifier, otherwise
		// construction fails.
		tokenizer.reset(reader.readLine(buf));
		String formatIdent=tokenizer.nextToken();
		if(!formatIdent.equals("*FLOWEXPORT-1.00"))
			throwIOException("*FLOWEXPORT-1.00",formatIdent);
		// read header: nPoint, nStep, s0
		tokenizer.reset(reader.readLine(buf));
		// Exactly three tokens are required here; more or fewer is an error.
		int ntok = tokenizer.countTokens();
		if (ntok != 3)
			throwIOException("<npoints> <nStep> <s0>",
					tokenizer.getBufferContents());
		nPoint=tokenizer.nextToken_int();
		nStep=tokenizer.nextToken_int();
		s0=tokenizer.nextToken_float(); 
	}

	/**
	 * Fills pointLocation with x, y, z and s for each point at stride 4, so it must hold at least
	 * 4*nPoint entries; point 2, for example, lands at indices 8 to 11. It must run before the
	 * first getNextStep, because the location lines come first in the file.
	 */
	public void getPointLocation(double[] pointLocation) throws IOException{
		for(int ipt=0;ipt<nPoint;ipt++){
			tokenizer.reset(reader.readLine(buf));
			int ntok = tokenizer.countTokens();
			if (ntok != 4) 
				throwIOException("<x> <y> <z> <s>",
						tokenizer.getBufferContents());
			pointLocation[4*ipt+0]=tokenizer.nextToken_double();
			pointLocation[4*ipt+1]=tokenizer.nextToken_double();
			pointLocation[4*ipt+2]=tokenizer.nextToken_double();
			// Only the fourth column is shifted; with s0 = 100 and a read value of 2.5, the stored
			// s is 102.5.
			pointLocation[4*ipt+3]=tokenizer.nextToken_double()+s0;
		}
	}
	
	/**
	 * Reads one step block: a seven-value line, then one line per point. flowData needs 6 entries
	 * and pointData needs 4*nPoint. The time that opens the block is returned rather than stored.
	 */
	public double getNextStep(float[] flowData, float[] pointData) throws IOException {
		// time
		tokenizer.reset(reader.readLine(buf));
		int ntok = tokenizer.countTokens();
		if (ntok != 7)
			throwIOException("<time> <scoord cond> <vel cond> "
							 +"<scoord water> <vel water> <cond volume> <water volume>",
					tokenizer.getBufferContents());
		double time = tokenizer.nextToken_double();
		// Entries 0 and 2 are the condensate and water s-coordinates and get the s0 offset;
		// entries 1, 3, 4 and 5 are stored as read.
		flowData[0]=tokenizer.nextToken_float()+s0;
		flowData[1]=tokenizer.nextToken_float();
		flowData[2]=tokenizer.nextToken_float()+s0;
		flowData[3]=tokenizer.nextToken_float();
		flowData[4]=tokenizer.nextToken_float();
		flowData[5]=tokenizer.nextToken_float();
		// read data for nPoint points
		for (int ipt = 0; ipt < nPoint; ipt++) {
			tokenizer.reset(reader.readLine(buf));
			// Point lines need at least four tokens; any extra tokens are ignored, unlike the
			// stricter header checks.
			if (tokenizer.countTokens() < 4)
				throwIOException("<4 point values>", tokenizer.getBufferContents());
			pointData[4*ipt+0]=tokenizer.nextToken_float();
			pointData[4*ipt+1]=tokenizer.nextToken_float();
			pointData[4*ipt+2]=tokenizer.nextToken_float();
			pointData[4*ipt+3]=tokenizer.nextToken_float();
		}
		return time;
	}

	/**
	 * Always throws; the line number comes from the reader, so it points at or just past the line
	 * that failed.
	 */
	private void throwIOException(String expStr, String gotStr) throws IOException {
		throw new IOException("Illegal file format at or near line "
				+ reader.getLineNumber() + "\n Expected '" + expStr + " got '"
				+ gotStr + "'");
	}
	
	/**
	 * Command-line run that reads locations and every step, printing per-step times and the total
	 * elapsed time.
	 */
	public static void main(String[] args) throws IOException {
		OlgaReader or=new OlgaReader(new File("c:/prosjekt/OlgaImport/OlgaS.data"));
		int npt=or.getNPoint();
		int nstep=or.getNStep();
		double []pointLocation=new double[4*npt];
		float []flowData=new float[6];
		float []pointData=new float[4*npt];
		double time,timeLast=0;
		
		System.out.println("Reading point location...");
		or.getPointLocation(pointLocation);
		System.out.println("done");		
        StopWatch sw=new StopWatch();
        sw.start();		
        
		for(int istep=0;istep<nstep;istep++){
			time=or.getNextStep(flowData, pointData);
			// Prints previous minus current time, which is negative for increasing times; the
			// first step prints -time because timeLast starts at 0. For times 0.5 and then 1.0,
			// both lines show -0.5.
			System.out.println(istep+" "+time+" "+(timeLast-time));
			timeLast=time;
		}
		sw.stop();
		// StopWatch reports milliseconds, so dividing by 1000. gives seconds.
		System.out.println("time: "+(sw.getTime()/1000.));
		or.close();
	}
}
