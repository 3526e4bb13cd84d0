package norvanex.hla.log;

/**
 * The ldat header holds LG_IARR_LEN longs, followed by IND_OARR_LEN bytes of a gzipped serialized
 * map keyed by the Integer constants below.
 */
interface LogFileConstants {
    // Extension of log file names
	static final String LG_POSTFIX= "ldat";

    // Length of info array used for meta data
    static final int LG_IARR_LEN = 12;


    // Constants for the 'magic' field
    static final long LG_MAGIC = 51515151171L;

    // Current and supported version(s)
    static final long LG_VERSION = 22;
    static final long LG_SINGLE_FILE = 0;
    static final long LG_MULTI_FILE_P = 1;
    static final long LG_MULTI_FILE_S = 2;


    // Indicate if the file was closed or not.
    static final long LG_NOT_CLOSED = 3;
    /**
     * This value is compared against the long at IND_CLOSE.
     */
    static final long LG_CLOSED = 4;

    // Index of various meta data in info arra
    static final int IND_MAGIC     = 0;
    static final int IND_VERSION   = 1;
    static final int IND_CLOSE     = 2;
    static final int IND_START_TIME= 3;
    static final int IND_END_TIME  = 4;
    static final int IND_NSTEP     = 5;
    static final int IND_OARR_LEN  = 6;
    static final int IND_STREAM    = 7;
    static final int IND_TSTEP     = 8;
    static final int IND_SIM_START = 9;

    // Keys for map in front of file
    static final Integer LG_FEDERATION_NAME = new Integer(0);
    static final Integer LG_SESSION_NAME = new Integer(1);
    static final Integer LG_USER_NAME = new Integer(2);
    static final Integer LG_HOST_NAME = new Integer(3);
    static final Integer LG_FILE_NAME = new Integer(4);
    static final Integer LG_CLS_INFO = new Integer(10);
    static final Integer LG_ATTR_INFO = new Integer(11);
    static final Integer LG_OBJ_INFO = new Integer( 12);
    // Used from version 22 and up for storing timeincrement as
    // Double value. Replaces time increment in milliseconds as
    // long value that was stored up to version 21
    static final Integer LG_TIME_INCREMENT = new Integer(13);
    // Used from version 22 and up for storing starttime as
    // Double value.
    static final Integer LG_START_TIME = new Integer(14);

    // Number of milliseconds per second
    static final long MILLIS = 1000;

}
