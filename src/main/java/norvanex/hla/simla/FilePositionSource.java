/*
 * Replays a single body's position from a text file, one line per step, with three values (x, y,
 * z) or six (x, y, z and three angles in degrees). initializeSource opens the file and fixes the
 * format from the first line's token count. Each getPosition call consumes the loaded line, fills
 * six slots and preloads the next, rewinding at a blank line or end of file. For three-value
 * files, heading comes from the move since the previous position.
 */
package norvanex.hla.simla;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import norvanex.hla.app.HLAException;
import norvanex.io.CharArrayTokenizer;
import norvanex.io.ModLineNumberReader2;

public class FilePositionSource implements PositionSource {

    private static final int MLEN = 100;

    private File file;
    private char[] buf;
    private CharArrayTokenizer tokenizer;
    private ModLineNumberReader2 reader;
    private int ndof;

    private double prevX;
    private double prevY;

    public FilePositionSource(File file) {
        this.file = file;
        buf = new char[MLEN];
    }

    @Override
    public void initializeSource() throws HLAException {
        try {
            reader = new ModLineNumberReader2(new BufferedReader(new FileReader(file)));
            tokenizer = new CharArrayTokenizer(buf,MLEN);
            tokenizer.reset(reader.readLine(buf));
            ndof = tokenizer.countTokens();
            if (ndof==3 || ndof==6) {
                prevX = 0.0;
                prevY = 0.0;
            } else {
                // Thrown as an IOException so the catch below closes the reader before wrapping
                // the error in an HLAException.
                throw new IOException("Expected to find 3 or 6 dofs on each line");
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
    public void getPosition(double[] pos) throws HLAException {
        try {
            pos[0] = tokenizer.nextToken_double();
            pos[1] = tokenizer.nextToken_double();
            pos[2] = tokenizer.nextToken_double();
            if (ndof==6) {
                // Angles in the file are degrees, while pos holds radians.
                pos[3] =  Math.toRadians(tokenizer.nextToken_double());
                pos[4] =  Math.toRadians(tokenizer.nextToken_double());
                pos[5] =  Math.toRadians(tokenizer.nextToken_double());
            } else {
                pos[3] = 0.0;
                pos[4] = 0.0;
                pos[5] = getHeading(pos[0],pos[1]);
            }
            tokenizer.reset(reader.readLine(buf));
            // After a restart the previous position is reset to the origin, so the first line's
            // heading is computed the same way as on the first pass.
            if (!tokenizer.hasMoreTokens()) {
                reader.close();
                reader = new ModLineNumberReader2(new BufferedReader(new FileReader(file)));
                tokenizer.reset(reader.readLine(buf));
                prevX = 0.0;
                prevY = 0.0;
            }
        } catch (IOException ex) {
            throw new HLAException("Error while reading from file '"+file.getAbsolutePath()+"'\n at or near line "+reader.getLineNumber(),ex);
        }
    }

    @Override
    public void finalizeSource() throws HLAException {
        try {
            reader.close();
            // reader is cleared, so a fresh initializeSource is needed before reading again.
            reader = null;
        } catch (IOException ex) {
            throw new HLAException("Error while closing file '"+file.getAbsolutePath()+"'",ex);
        }
    }

    /**
     * atan2 of the step from the previous point: from (1,1) to (1,3) gives atan2(2,0), which is
     * π/2, and an unmoved point gives 0.
     */
    private double getHeading(double x, double y) {
        double dx = x-prevX;
        double dy = y-prevY;
        double hdg = Math.atan2(dy,dx);
        prevX = x;
        prevY = y;
        return hdg;
    }
}
