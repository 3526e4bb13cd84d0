/*
 * Shifts x/y coordinate pairs in place inside a file, where they are stored as big-endian doubles.
 * The constructor fixes where the attribute sits relative to a step and which doubles form pairs.
 * transform then reads that block at a given step offset, adds dx and dy to each pair, and writes
 * the same number of bytes back at the same position.
 */
package norvanex.hla.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * XYTransformer is a help class which shifts the x/y pairs
 * of a logged attribute in place by a given offset.
 */
public class XYTransformer
{
    private String name;
    private int offset;
    private int index;
    private int nel;
    private int nbyte;
    private int stride;
    private int nloop;
    private double[] buffer;
    private byte[] byteBuffer;
    private ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    private DataOutputStream dOut = new DataOutputStream(bOut);

    public XYTransformer(String name, int offset, int index, boolean xyMulti, int nel, int stride)
    {
        this.name = name;
        this.offset = offset;
        this.index = index;
        this.nel = nel;
        this.stride = stride;
        
        // With xyMulti the block holds nel/stride pairs: nel 6, stride 3 and index 0 shift
        // elements 0,1 and 3,4. Without it only one pair is touched, so just index + 2 doubles are
        // read; index 4 gives 6 doubles, 48 bytes.
        this.nloop = xyMulti ? nel / stride : 1;
        assert (nel % stride == 0) : "mismatch between number of elements and stride";
        if (!xyMulti) this.nel = index + 2;
        
        nbyte = this.nel * 8;

        buffer = new double[this.nel];
        byteBuffer = new byte[this.nbyte];
    }

    public void transform(long stepOffset, double dx, double dy, RandomAccessFile inOut) throws IOException
    {
        long attributeOffset = stepOffset + offset;
        inOut.seek(attributeOffset);
        inOut.readFully(byteBuffer);

        // transform
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(byteBuffer));
        for (int iel = 0; iel < nel; iel++) {
            buffer[iel] = in.readDouble();
        }

        for (int ist = 0; ist < nloop; ist++) {
            int idx = (ist * stride) + index;
            buffer[idx] += dx;
            buffer[idx+1] += dy;
        }

        try {
            bOut.reset();
            for (int iel = 0; iel < nel; iel++) {
                dOut.writeDouble(buffer[iel]);
            }
            dOut.flush();
        } catch (IOException e) {}
        // The rebuilt array again holds nbyte bytes, since the same nel doubles are written back.
        byteBuffer = bOut.toByteArray();

        inOut.seek(attributeOffset);
        inOut.write(byteBuffer);
    }

    public String getName()
    {
        return name;
    }
}
