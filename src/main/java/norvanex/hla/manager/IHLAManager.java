package norvanex.hla.manager;

import java.net.URL;

/**
 * Defines required methods for a class being an HLAManager.
 */
public interface IHLAManager
{
    /**
     * Milliseconds.
     */
    static final long ONE_SECOND = 1000;
    /**
     * Object class and attribute names from the HLA 1516 Management Object Model; they must match
     * the spelling the RTI uses.
     */
    static final String HLA_MOM_FEDERATE_CLASS = "HLAmanager.HLAfederate";
    static final String HLA_MOM_FEDERATE_TYPE = "HLAfederateType";
    static final String HLA_MOM_FEDERATE_HOST = "HLAfederateHost";
    static final String HLA_MOM_FEDERATE_FDD = "HLAFDDID";
    static final String HLA_MOM_FEDERATE_LOOKAHEAD = "HLAlookahead";
    /**
     * Instance, class and attribute names for the simulation manager object; they must match the
     * federation object model shared with the federates.
     */
    static final String HLA_MANAGER_SIM_INSTANCE = "simManager";
    static final String HLA_MANAGER_SIM_CLASS = "MOP.SimManager";
    static final String HLA_MANAGER_SIM_RT = "RTInfo";
    static final String HLA_MANAGER_SIM_STOP = "stopRequested";

    /**
     * Run the federation.
     *
     * @return <code>true</code> if the federation was started, otherwise <code>false</code>.
     */
    public boolean runFederation();

    /**
     * Gets the currently accelerate factor.
     *
     * @return The accelerate factor that is currently in use;
     */
    public double getAccelerateFactor();

    /**
     * Gets the estimated accelerated factor.
     *
     * @return The estimated accelerated factor.
     */
    public double getEstimatedAccFactor();

    /**
     * <p>Gets the initial time step which is used by the
     * federates.</p>
     * <p>If this value isn't set by a call to
     * <b>setTimeStep(double)</b>, then the value get from
     * the configuration file.</p>
     *
     * @return The time step used.
     */
    public double getTimeStep();

    /**
     * Filter factor used when estimating the accelerate factor.
     */
    public double getTimeFilterFactor();

    /**
     * Readable time summary for the console.
     */
    public String getTimeInfo();

    /**
     * Numbered list of joined federates for the console.
     */
    public String getJoinedFederates();

    /**
     * Gets the path name to the XML configuration file.
     * @return Returns the XML configuration file. If the HLAManager have not yet been initialized, null is returned.
     */
    public String getConfigFile();

    /**
     * Sets the default XML configuration file URL.
     * 
     * @param url The (absolute) path to the XML configuration file.
     */
    public void setConfURL(String url);

    /**
     * Sets the default XML configuration file URL.
     * 
     * @param url The (absolute) path to the XML configuration file.
     */
    public void setConfURL(URL url);
    
    /**
     * Pause the federation
     */
    public void pauseFederation(boolean paused);

    /**
     * Gets the current pause status of the federation.
     * 
     * @return <code>true</code> if the simulation is paused, otherwise <code>false</code>.
     */
    public boolean isFederationPaused();

    /**
     * Checks if the federation has been started.
     */
    public boolean isFederationStarted();

    /**
     * Stops the federation.
     */
    public void stopFederation();

    /**
     * Sets the accelerate factor.
     *
     * @param factor The accelerate factor to set.
     */
    public void setAccelerateFactor(double factor);

    /**
     * Notifies the other Federates to stop.
     */
    public void setStopRequested();
    
}
