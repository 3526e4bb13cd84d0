package norvanex.hla.log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Facility for reading binary data from <code>ldat</code> logfiles
 * 
 * <p>Call the getter methods in the following order:</p>
 * 
 * <ol>
 * <li>getClasses</li>
 * <li>getAttributes</li>
 * <li>getObjects</li>
 * <li>getInitialStream</li>
 * <li>then give index to getTS() to get classData at the desired time step.</li>
 * </ol>
 * 
 *
 */
public class LogFileReader implements LogFileConstants {

    /**
     * Null until getInitialStream runs. It then holds a GZIP DataInputStream for streaming files
     * and a RandomAccessFile otherwise.
     */
    private DataInput in;
    private FileInputStream fIn;
    private String fileName;
    private long[] infoArr;
    private HashMap infoMap;
    private boolean initialized;
    private double timeIncrement;
    /**
     * dataTotal is the byte size of a full record with every attribute. dataTSTotal is the byte
     * size of one time step, which holds only the non-static attributes.
     */
    private long dataTotal, dataTSTotal;
    private byte[] initData, tsData;
    private DataInputStream initDataStream, tsDataStream;
    private boolean readWrite;
    private double startTime;

    
    /**
     * Constructs logfile reader.
     * 
     * @param logDir			log_directory
     * @param federationName	federation name of logfile
     * @param sessionName		session name of logfile
     * @throws IOException if unable to read logfile
     */
    public LogFileReader(File logDir, String federationName,
            String sessionName) throws IOException {
        this(logDir.getCanonicalPath() + File.separatorChar + federationName
                + '_' + sessionName + '.' + LG_POSTFIX);
    }

    
    /**
     * Constructs logfile reader
     *  
     * @param filename	full file name of logfile
     * @throws IOException if unable to read logfile
     */
    public LogFileReader(String filename) throws IOException {
        this.fileName=filename;
        fIn=new FileInputStream(new File(filename));
        try {
            readMeta();
        } catch (IOException | RuntimeException e) {
            fIn.close();
            throw e;
        }
        initData = new byte[(int) dataTotal];
        tsData = new byte[(int) dataTSTotal];
        // Wraps tsData, so refilling tsData and calling reset() rereads the new bytes without
        // building a new stream.
        tsDataStream = new DataInputStream(new ByteArrayInputStream(tsData));
    }

    
    /**
     * Constructs logfile reader
     * 
     * @param filename full file name of logfile
     * @param readWrite if <code>true</code>, stream becomes read/write
     * @throws IOException if unable to read/write logfile
     */
    public LogFileReader(String filename, boolean readWrite) throws IOException {
    	this.fileName=filename;
        this.readWrite = readWrite;
        fIn=new FileInputStream(new File(filename));
        try {
            readMeta();
        } catch (IOException | RuntimeException e) {
            fIn.close();
            throw e;
        }
        initData = new byte[(int) dataTotal];
        tsData = new byte[(int) dataTSTotal];
        tsDataStream = new DataInputStream(new ByteArrayInputStream(tsData));
    }

    
    /**
     * Tests if logfile was closed correctly
     * @return <code>true</code> if file was closed correctly
     */
    public boolean wasClosed() {
        return infoArr[IND_CLOSE] == LG_CLOSED;
    }

    
    /**
     * Tests if logfile is a stream
     * @return <code>true</code> if file is a stream
     */
    public boolean isStreaming() {
        // Versions below 20 are sequential gzip streams with no seeking.
        return infoArr[IND_VERSION] < 20;
    }

    /**
     * Gets the real start time of the simulation in ms.
     * @return starttime in milliseconds
     */
    public long getStartTimeMS() {
        return infoArr[IND_START_TIME];
    }

    /**
     * Gets the logical start time of the simulation in ms.
     * @return logical starttime in milliseconds
     */
    public long getStartTimeLogicalMS() {
        // Versions 20 and below report a logical start of 0.
        return infoArr[IND_VERSION] > 20 ? infoArr[IND_SIM_START] : 0;
    }

    
    /**
     * Gets the end time of the simulation in ms
     * @return end time in milliseconds
     */
    public long getEndTimeMS() {
        return infoArr[IND_END_TIME];
    }

    
    /**
     * Gets number of simulation time steps
     * @return number of time steps
     */
    public long getNStep() {
        return infoArr[IND_NSTEP];
    }

    
    /**
     * Gets the time increment in seconds
     * @return time_increment in seconds
     */
    public double getTimeIncrement() {
        return timeIncrement;
    }
    
    
    /**
     * Gets the starttime in seconds.
     * @return start in seconds.
     */
    public double getStartTime() {
        return startTime;
    }

    
    /**
     * Gets random access data file (usable for read/write)
     * @return random access data file
     */
    public RandomAccessFile getFile() {
        if (initialized && readWrite) {
            return (RandomAccessFile) in;
        }
        throw new IllegalStateException("Not initialized or not read-write");
    }

    
    /**
     * Rounds to the nearest step. With start 0 and increment 0.1, time 0.26 gives (0.26+0.05)/0.1
     * = 3.1, which becomes 3. Steps 0 to nstep are valid; anything else throws.
     */
    public int getTimeStep(double time) throws IOException {
        double timestart = this.getStartTimeLogicalMS() /(double)LogFileConstants.MILLIS;
        int timestep = (int) ((time - timestart + timeIncrement/2.0)/timeIncrement);
        if(timestep < 0 || timestep > this.getNStep()) {
            throw new IOException("EOF Error. There is no data for the asked time " + time);
        }
        return timestep;
    }
    
    /**
     * Gets object class descriptions
     * @return array of class descriptions
     */
    public LogItems.Cls[] getClasses() {
        return (LogItems.Cls[]) infoMap.get(LG_CLS_INFO);
    }

    
    /**
     * Gets object attributes
     * @return array of attribute objects
     */
    public LogItems.Attr[] getAttributes() {
        return (LogItems.Attr[]) infoMap.get(LG_ATTR_INFO);
    }

    
    /**
     * Gets object descriptions
     * @return array of object descriptions
     */
    public LogItems.Obj[] getObjects() {
        return (LogItems.Obj[]) infoMap.get(LG_OBJ_INFO);
    }

    /***************************************************************************
     * Accessor methods
     **************************************************************************/

    
    /**
     * Gets data stream containing <em>all</em> class instance data
     * @return stream of all class instance data
     * @exception IOException if error reading initial data
     */
    public DataInput getInitialStream() throws IOException {
        // May be called only once. A streaming file continues as gzip data after the header; any
        // other file is reopened and positioned at IND_STREAM.
        if (initialized) {
            throw new IllegalStateException("Initial stream already read");
        }
        if (isStreaming()) {
            in = new DataInputStream(new GZIPInputStream(fIn));
        } else {
            // Closed here because RandomAccessFile reopens the file by name.
            fIn.close();
            String access=readWrite?"rw":"r";
            in = new RandomAccessFile(fileName, access);
            ((RandomAccessFile) in).seek(infoArr[IND_STREAM]);            
        }
        initialized = true;
        return in;
    }

    
    /**
     * For non-streams, gets dynamic class data at time step
     * <code>istep</code>. For all data use the istep=0 as argument
     * 
     * @param istep stream time step
     * @return data stream with data
     * @exception IOException if end of stream or reading error
     */
    public DataInput getTS(int istep) throws IOException {
        if (!initialized) {
            throw new IllegalStateException("Initial data not read");
        }
        // Streaming files cannot seek, so istep is ignored and data is read in sequence.
        if (isStreaming()) {
            return in;  
        }
        // Step 0 is the full record of dataTotal bytes. It is read from the file once and later
        // served from memory by resetting the stream.
        if (istep == 0) {
            if (initDataStream == null) {
                ((RandomAccessFile) in).seek(infoArr[IND_STREAM]);
                in.readFully(initData);
                initDataStream = new DataInputStream(new ByteArrayInputStream(
                        initData));
            } else {
                initDataStream.reset();
            }
            return initDataStream;
        }
        ((RandomAccessFile) in).seek(infoArr[IND_STREAM] + dataTotal
                + dataTSTotal * (istep - 1));
        in.readFully(tsData);
        tsDataStream.reset();
        // Seeks back so that the file pointer marks the start of this step's record, ready to be
        // overwritten in place.
        if (readWrite) {
            ((RandomAccessFile) in).seek(infoArr[IND_STREAM] + dataTotal
                    + dataTSTotal * (istep - 1));
        }
        return tsDataStream;
    }

    
    /**
     * Before getInitialStream has run, only the file opened by the constructor is closed.
     */
    public void close() throws IOException {
        if (!initialized) {
            fIn.close();
        } else if (isStreaming()) {
            ((DataInputStream) in).close();            
        } else {
            ((RandomAccessFile) in).close();
        }        
    }

    
    public LogFileMeta getLogFileMeta() {
        long timeStepMS;
        if( isStreaming() ) {
        	timeStepMS=LogFileConstants.MILLIS;	// streaming log files has 1 s as timestep 
        } else {
        	timeStepMS = infoArr[IND_TSTEP];
        }
        LogFileMeta lfm=new LogFileMeta();

        lfm.version=infoArr[IND_VERSION];
        lfm.startTime=this.getStartTimeMS();
        lfm.endTime=this.getEndTimeMS();
        lfm.nstep=this.getNStep();
        lfm.dt=timeStepMS;
        lfm.startTimeLogical=this.getStartTimeLogicalMS();

        lfm.federationName = (String) infoMap.get( LG_FEDERATION_NAME);
        lfm.sessionName = (String) infoMap.get( LG_SESSION_NAME);
        lfm.logHostName = (String) infoMap.get( LG_HOST_NAME);
        lfm.logUserName = (String) infoMap.get( LG_USER_NAME);
        lfm.logFileName = (String) infoMap.get( LG_FILE_NAME);
        
        // Only the host, user and file names get a "" default; the federation and session names
        // can still be null.
        if(lfm.logHostName==null) lfm.logHostName="";
        if(lfm.logUserName==null) lfm.logUserName="";
        if(lfm.logFileName==null) lfm.logFileName="";
       
        return lfm;
    }
    
    
    /***************************************************************************
     * Private methods
     **************************************************************************/

    
    private void readMeta() throws IOException {
        // Reads LG_IARR_LEN big-endian longs, then IND_OARR_LEN bytes holding a gzip-compressed
        // serialized HashMap.
        DataInputStream dIn=new DataInputStream(fIn);
        infoArr = new long[LG_IARR_LEN];
        for (int indx = 0; indx < LG_IARR_LEN; indx++) {
            infoArr[indx] = dIn.readLong();
        }
        byte[] objectArr = new byte[(int) infoArr[IND_OARR_LEN]];
        dIn.readFully(objectArr);
        ByteArrayInputStream bIn = new ByteArrayInputStream(objectArr);
        GZIPInputStream gIn = new GZIPInputStream(bIn);
        // Deserialization is limited to the classes accepted by isMetaClass.
        ObjectInputStream oIn = new ObjectInputStream(gIn) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!isMetaClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(),
                            "Unexpected class in log file meta data");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            infoMap = (HashMap) oIn.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        // The element counts are byte sizes. Every attribute adds to dataTotal; only non-static
        // attributes add to dataTSTotal.
        LogItems.Obj[] objects = (LogItems.Obj[]) infoMap.get(LG_OBJ_INFO);
        for (int iobj = 0; iobj < objects.length; iobj++) {
            LogItems.Obj object = objects[iobj];
            LogItems.Attr[] attributes = object.getAttributes();
            int[] nelems = object.getNElems();
            for (int iattr = 0; iattr < attributes.length; iattr++) {
                dataTotal += nelems[iattr];
                if (!attributes[iattr].isStaticUpdate()) {
                    dataTSTotal += nelems[iattr];
                }
            }
        }
        // calc time information. Differs between version
        if( this.isStreaming() ) {
        	this.timeIncrement=1.0;
            this.startTime=0.0;
        } else if(infoArr[IND_VERSION] <= 21) {
            // timeincrement stored in milliseconds as long            
            this.timeIncrement=1.0 *(double)infoArr[IND_TSTEP]/(double)LogFileConstants.MILLIS;
            this.startTime=0.0;
        } else {
            // timeincrement stored in infoMap as Double
            this.timeIncrement = ((Double)infoMap.get(LG_TIME_INCREMENT)).doubleValue();
            this.startTime = ((Double)(infoMap.get(LG_START_TIME))).doubleValue();
        }
    }

    /**
     * Array names are reduced to their element class, so "[Lx.y.Z;" becomes "x.y.Z". Primitive
     * arrays such as "[I" are accepted. Packages must match exactly, so subpackages of java.util
     * are rejected.
     */
    private static boolean isMetaClass(String name) {
        int dim = 0;
        while (dim < name.length() && name.charAt(dim) == '[') dim++;
        if (dim > 0) {
            if (dim >= name.length() || name.charAt(dim) != 'L') return true;
            name = name.substring(dim + 1, name.length() - 1);
        }
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                || pkg.equals(LogFileReader.class.getPackage().getName());
    }
    
    
}
