package norvanex.hla.log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * This class writes a log file.
 * The header info object is stored in gzip format.
 *
 */
public class LogFileWriter implements LogFileConstants
{

    private  File                    file;
    private  RandomAccessFile         out;
    private  long[]                  infoArr;
    private  byte[]                  objectArr;
    private  HashMap<Integer, Object> infoMap;
    private  boolean                 streaming;

    public LogFileWriter(File logDir, String federationName, String sessionName, double timeIncrement) throws IOException
    {
        file = new File(logDir.getCanonicalPath() + File.separatorChar + federationName + '_' + sessionName + '.' + LG_POSTFIX);
        initializeLogWriter(federationName, sessionName, timeIncrement, 0.0);
    }

    public LogFileWriter(String fileName, String federationName, double timeIncrement) throws IOException
    {
        this(fileName, federationName, timeIncrement, 0.0);
    }

    public LogFileWriter(String fileName, String federationName, double timeIncrement, double startTime) throws IOException
    {
        file = new File(fileName);
        initializeLogWriter(federationName, "", timeIncrement, startTime);
    }
    /**
     * Sets the information about this log file.
     *
     * @param cName The class name information.
     * @param aName The attribute name information.
     * @param oName The object name iformation.
     * @throws java.io.IOException
     */
    public void setInfo(LogItems.Cls[] cName, LogItems.Attr[] aName, LogItems.Obj[] oName) throws IOException
    {
        // The info object sits in front of the stream data, so its size must not change once
        // streaming has started.
        if (streaming)
            throw new IllegalStateException("Streaming of data has already started");

        infoMap.put(LG_CLS_INFO, cName);
        infoMap.put(LG_ATTR_INFO, aName);
        infoMap.put(LG_OBJ_INFO, oName);
        updateByteArr();
    }
    /**
     * Gets the initial stream for writing the initial data object.
     */
    public DataOutput getInitialStream() throws IOException
    {
        // setInfo must run first, since objectArr is only assigned there. IND_STREAM holds where
        // stream data begins: 96 header bytes plus the compressed info, e.g. 96 + 400 = 496. The
        // file pointer is left there for the caller.
        if (streaming) throw new IllegalStateException("Streaming of data has already started");

        // meta data
        infoArr[IND_STREAM] = 96 + objectArr.length;

        // info item
        infoArr[IND_START_TIME] = System.currentTimeMillis();
        // count of time steps written.
        infoArr[IND_NSTEP] = 0L;

        // forward progress
        writeMeta(true);

        streaming = true;

        return out;
    }
    /**
     * Gets the stream for writing the time step data object.
     */
    public DataOutput getTSStream()
    {
        // the "idiot protection" :-)
        if (!streaming) throw new IllegalStateException("Initial stream info has not been written");

        // Only the in-memory count grows here; it reaches the file when close rewrites the header.
        infoArr[IND_NSTEP]++;  // step count

        // client is still writing, not forward progress
        return out;
    }

    public void close() throws IOException
    {
        // The header is rewritten with the end time, the final step count and LG_CLOSED in place of
        // the LG_NOT_CLOSED set at creation. The info object is not written again, so the data
        // after it is left as is.
        infoArr[IND_END_TIME] = System.currentTimeMillis();
        infoArr[IND_CLOSE] = LG_CLOSED;

            writeMeta(false);
            out.close();
    }

    private void initializeLogWriter(String federationName, String sessionName, double timeIncrement, double startTime) throws IOException
    {
        // RandomAccessFile in "rw" mode does not truncate, so an older, longer file would
        // otherwise keep its trailing bytes.
        if (file.exists()) {
          file.delete();
        }

        out = new RandomAccessFile(file,"rw");
        infoArr = new long[LG_IARR_LEN];
        infoMap = new HashMap<Integer, Object>();
        streaming = false;

        // Header of twelve longs, 96 bytes at offset zero; writeMeta writes all of them every
        // time.
        infoArr[IND_MAGIC] = LG_MAGIC;
        infoArr[IND_VERSION] = LG_VERSION;
        infoArr[IND_CLOSE] = LG_NOT_CLOSED;
        // Seconds to whole milliseconds, truncated: 0.05 gives 50.
        infoArr[IND_TSTEP] = (long) (timeIncrement * MILLIS);

        infoMap.put(LG_FEDERATION_NAME, federationName);
        infoMap.put(LG_SESSION_NAME, sessionName);
        String hostname;
        try {
        InetAddress localMachine =
              InetAddress.getLocalHost();
        hostname = localMachine.getHostName();
        } catch (Exception ex) {
          // A failed host lookup must not stop the log from being created.
          hostname = "<unknown>";
        }
        infoMap.put(LG_HOST_NAME, hostname);
        infoMap.put(LG_USER_NAME, System.getProperty("user.name"));
        infoMap.put(LG_FILE_NAME, file.getAbsolutePath());
        infoMap.put(LG_TIME_INCREMENT, timeIncrement);
        infoMap.put(LG_START_TIME, startTime);
    }

    private void updateByteArr() throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        GZIPOutputStream gOut = new GZIPOutputStream(bOut);
        ObjectOutputStream oOut = new ObjectOutputStream(gOut);
        oOut.writeObject(infoMap);
        oOut.flush();
        // finish writes the gzip trailer; without it the stored bytes would not be a complete gzip
        // stream.
        gOut.finish();
        objectArr = bOut.toByteArray();
        // The compressed length of the info object.
        infoArr[IND_OARR_LEN] = objectArr.length;
    }

    // writes meta information, i.e. the number of time steps
    // and state.
    private void writeMeta(boolean initial) throws IOException
    {
        // Always starts at offset zero, so a later call overwrites the header in place. The file
        // pointer is left just after the header, or after the info object when initial.
        out.seek(0L);
        for (int indx=0; indx<infoArr.length; indx++) {
            out.writeLong(infoArr[indx]);
        }
        if (initial) out.write(objectArr);
    }

    /**
     * Sets the off-set (logical time) for the initial time step.
     * @param logicalTime The logical time.
     */
    public void setLogicalTime(double logicalTime)
    {
        // getInitialStream overwrites IND_START_TIME with the current time, so a value set here
        // before that call is lost. Truncates to milliseconds: 12.3456 gives 12345.
        infoArr[IND_START_TIME] = (long) (logicalTime * MILLIS);
    }

    /**
     * Gets the time increment (sec).
     */
    public double getTimeIncrement()
    {
        return (Double)infoMap.get(LG_TIME_INCREMENT);
    }

    /**
     * Gets the start time or simulation off-set.
     */
    public double getStartTime()
    {
        return (Double)infoMap.get(LG_START_TIME);
    }
}
