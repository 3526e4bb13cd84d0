package norvanex.hla.log;

/**
 * Filled by LogFileReader.getLogFileMeta, which sets the host, user and file names to "" when they
 * are absent.
 */
public class LogFileMeta {
	public long version; /**< Version */
	public long startTime; /**< In milliseconds */
	public long endTime; /**< In milliseconds */
	public long nstep; /**< Number of time steps */
	@Deprecated
	public long dt; /**< In milliseconds */
	@Deprecated
	public long startTimeLogical = 0; /**<In milliseconds */
	
	public String federationName;
	public String sessionName;
	public String logHostName;
	public String logUserName;
	public String logFileName;
}
