/*
 * Replays positions for nbdy bodies from a text file, one line per step, with three or six numbers
 * per body. initializeSource must run first: it opens the file, reads the first line and uses its
 * token count to decide whether lines hold only x, y, z or also three angles. Each getPositions
 * call then consumes the line already loaded, fills six slots per body and preloads the next line,
 * rewinding to the start when a line has no tokens. For three-value lines, heading comes from the
 * motion between consecutive positions, tracked per body.
 */
package norvanex.hla.simla;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import norvanex.hla.app.HLAException;
import norvanex.io.CharArrayTokenizer;
import norvanex.io.ModLineNumberReader2;

public class FileMultiPositionSource implements MultiPositionSource {

    private static final int MLEN = 80;

    private File file;
    private int nbdy;
    private char[] buf;
    private CharArrayTokenizer tokenizer;
    private ModLineNumberReader2 reader;
    private int ndof;

    private double prevX[];
    private double prevY[];


    public FileMultiPositionSource(File file, int nbdy) {
        this.file = file;
        this.nbdy = nbdy;
        buf = new char[MLEN*nbdy];
    }

    @Override
    public int getNSourceBodies() {
        return nbdy;
    }

    @Override
    public void initializeSource() throws HLAException {
        try {
            reader = new ModLineNumberReader2(new BufferedReader(new FileReader(file)));
            tokenizer = new CharArrayTokenizer(buf,buf.length);
            tokenizer.reset(reader.readLine(buf));
            int ntokens = tokenizer.countTokens();
            // With nbdy 2, 6 tokens mean x, y, z per body and 12 mean x, y, z plus angles, while
            // any other count fails.
            if (ntokens%3!=0 || ntokens/3!=nbdy) {
                if (ntokens%6!=0 || ntokens/6!=nbdy) {
                    // The HLAException is not an IOException, so the catch below would not close
                    // the reader in this case.
                    reader.close();
                    throw new HLAException("Unexpected number of tokens on inputfile '"+file.getAbsolutePath()+"'\n"+
                            "Expected "+(3*nbdy)+" or "+(6*nbdy)+" found "+(ntokens));
                }
                ndof = 6;
            } else {
                ndof = 3;
                prevX = new double[nbdy];
                prevY = new double[nbdy];
                for (int ibdy=0 ; ibdy<nbdy ; ibdy++) {
                    prevX[ibdy] = 0.0;
                    prevY[ibdy] = 0.0;
                }
            }
        } catch (IOException ex) {
            try {
                if (reader != null) reader.close();
            } catch (IOException closeEx) {
                // the setup error below is the one reported
            }
            throw new HLAException("Error while setting up file '"+file.getAbsolutePath()+"' as position source",ex);
        }
    }

    @Override
    public void getPositions(double[] pos) throws HLAException {
        try {
            for (int ibdy=0 ; ibdy<nbdy ; ibdy++) {
                pos[ibdy*6+0] = tokenizer.nextToken_double();
                pos[ibdy*6+1] = tokenizer.nextToken_double();
                pos[ibdy*6+2] = tokenizer.nextToken_double();
                if (ndof==6) {
                    pos[ibdy*6+3] =  Math.toRadians(tokenizer.nextToken_double());
                    pos[ibdy*6+4] =  Math.toRadians(tokenizer.nextToken_double());
                    pos[ibdy*6+5] =  Math.toRadians(tokenizer.nextToken_double());
                } else {
                    pos[ibdy*6+3] = 0.0;
                    pos[ibdy*6+4] = 0.0;
                    pos[ibdy*6+5] = getHeading(pos[ibdy*6+0],pos[ibdy*6+1],ibdy);
                }
            }
            tokenizer.reset(reader.readLine(buf));
            // A blank line or end of file restarts from the first line. prevX and prevY are kept,
            // so the first heading after a restart points from the last position back to the
            // first.
            if (!tokenizer.hasMoreTokens()) {
                reader.close();
                reader = new ModLineNumberReader2(new BufferedReader(new FileReader(file)));
                tokenizer.reset(reader.readLine(buf));
            }
        } catch (IOException ex) {
            throw new HLAException("Error while reading from file '"+file.getAbsolutePath()+"'\n at or near line "+reader.getLineNumber(),ex);
        }
    }

    @Override
    public void finalizeSource() throws HLAException {
        try {
            reader.close();
            reader = null;
        } catch (IOException ex) {
            throw new HLAException("Error while closing file '"+file.getAbsolutePath()+"'",ex);
        }
    }

    /**
     * Heading in radians of the move from the body's previous x, y, starting from the origin:
     * (0,0) to (3,4) gives atan2(4,3), about 0.93.
     */
    private double getHeading(double x, double y, int ibdy) {
        double dx = x-prevX[ibdy];
        double dy = y-prevY[ibdy];
        double hdg = Math.atan2(dy,dx);
        prevX[ibdy] = x;
        prevY[ibdy] = y;
        return hdg;
    }
}
