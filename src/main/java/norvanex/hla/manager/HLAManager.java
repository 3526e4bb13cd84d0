/*
 * Base federation manager holding the configuration, timing values and federate lists used by
 * concrete HLA managers, plus the program entry point. getInstance parses the configuration and
 * picks a subclass by HLA implementation name. It keeps the instance, configuration and file name
 * in static fields, which each later call replaces. main hands that instance to HLACommandTool.
 * runFederation, stopFederation, setStopRequested and setAccelerateFactor throw
 * UnsupportedOperationException here, so calls to them succeed only where a subclass overrides
 * them.
 */
package norvanex.hla.manager;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;
import hla.rti1516.RTIambassador;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import norvanex.hla.HLAAmbassador;
import norvanex.hla.pitch.HLAManager1516;
import norvanex.hla.utility.HLAConfiguration;

public class HLAManager implements IHLAManager
{
    protected static HLAManager instance = null;
    protected static HLAConfiguration _hlaConfiguration;
    protected static String configFile;
    protected boolean _federationRunning;
    protected List _federatesDiscovered;
    protected Map _federatesWithValues;
    /**
     * Raw lists; getJoinedFederates casts every entry of _federatesSorted to Federate.
     */
    protected List _federatesSorted;
    protected List _federatesToFind;
    protected List _federatesMissing;
    protected LogicalTime _currentTime;
    protected LogicalTimeInterval _lookAhead;
    protected long _startOfSimulation;
    protected boolean _federationPaused;
    protected boolean _stopRequested;
    protected double _accelerateFactor;
    protected double _timeStep;
    protected double _timeFilterFactor;
    protected double _estimatedStepTime;
    protected RTIambassador _rtiAmbassador;

    public boolean runFederation()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setAccelerateFactor(double accelerateFactor)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setStopRequested()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void stopFederation()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Inner class of HLAManager that stores information about a Federate.
     */
    public class Federate
    {

        /**
         * All fields are final, so a Federate never changes after construction; as a non-static
         * inner class it needs an enclosing HLAManager instance.
         */
        private final String federateName;
        private final String hostName;
        private final double lookAhead;

        public Federate(String name, String host, double lookAhead)
        {
            this.federateName = name;
            this.hostName = host;
            this.lookAhead = lookAhead;
        }

        public String getFederateName()
        {
            return federateName;
        }

        public String getHostName()
        {
            return hostName;
        }

        public double getLookAheadValue()
        {
            return lookAhead;
        }
    }

    public static HLAManager getInstance(String cfgFile) throws Exception
    {
        // A ':' after the first two characters selects the URL route, e.g. "file:/cfg.xml"; a
        // Windows drive path such as "C:\cfg.xml" is a file.
        HLAManager.configFile = cfgFile;
        // Distinguish between URL's and plain file paths
        if (configFile.indexOf(':') > 1) {
            // new URL throws MalformedURLException for an unknown protocol; configFile has already
            // been replaced at that point.
            _hlaConfiguration = new HLAConfiguration(new URL(configFile));
        } else {
            File file = new File(configFile);
            _hlaConfiguration = new HLAConfiguration(file.toURI().toURL());
        }

        // A false result throws before any subclass is built, so instance keeps its earlier value
        // while _hlaConfiguration and configFile are already replaced.
        if (!_hlaConfiguration.parseConfigFile()) {
            throw new Exception("Could not parse config.xml");
        }

        String hlaImplementation = HLAAmbassador.getHlaImplementation();
        System.out.println("Selected HLA bus: " + hlaImplementation);
        // Any name other than pitch1516, compared ignoring case, selects the portico manager; it
        // shares the simple name HLAManager1516 and is therefore written fully qualified.
        if (hlaImplementation.equalsIgnoreCase("pitch1516")) {
            HLAManager.instance = new HLAManager1516(configFile);
        } else { // running portico
            HLAManager.instance = new norvanex.hla.portico.HLAManager1516(configFile);
        }
        return HLAManager.instance;
    }

    public String getConfigFile()
    {
        return configFile;
    }

    public void setConfURL(String url)
    {
        // A malformed URL string throws inside this try and is swallowed, leaving the
        // configuration URL unchanged.
        try {
            setConfURL(new URL(url));
        } catch (Exception e) {
        }
    }

    public void setConfURL(URL url)
    {
        // Writes to the static configuration, so getInstance must have run first.
        _hlaConfiguration.setXMLurl(url);
    }

    /*
     * ************************************************************
     *
     * PUBLIC UTILITY SUPPORT METHODS
     *
     * ************************************************************
     */
    public boolean isFederationStarted()
    {
        return _federationRunning;
    }

    public void pauseFederation(boolean paused)
    {
        _federationPaused = paused;
    }

    public boolean isFederationPaused()
    {
        return _federationPaused;
    }

    /**
     * Gets the currently accelerate factor.
     *
     * @return The accelerate factor that is currently in use;
     */
    public double getAccelerateFactor()
    {
        return _accelerateFactor;
    }

    /**
     * <p>Gets the initial time step which is used by the federates.</p> <p>If this value
     * isn't set by a call to <b>setTimeStep(double)</b>, then the value get from the
     * configuration file.</p>
     *
     * @return The time step used.
     */
    public double getTimeStep()
    {
        return _timeStep;
    }

    /**
     * Sets the initial time step. This time step will be provided to the federates.
     *
     * @param timeStep The time step to set.
     */
    protected void setTimeStep(double timeStep)
    {
        this._timeStep = timeStep;
    }

    public double getTimeFilterFactor()
    {
        return _timeFilterFactor;
    }

    public double getEstimatedAccFactor()
    {
        // Plain double division: a time step of 1.0 with an estimated step time of 0.5 gives 2.0,
        // and an estimated step time of 0 gives Infinity, not an exception.
        return getTimeStep() / _estimatedStepTime;
    }

    /**
     * Sets the filter factor in the process of estimating the accelerate factor.
     *
     * @param factor The filter factor to set.
     */
    protected void setTimeFilterFactor(double factor)
    {
        this._timeFilterFactor = factor;
    }

    public String getTimeInfo()
    {
        String timeInfo = "Simualtion is not running";
        String hlaTime = _currentTime.toString();

        if (_federationRunning) {
            // The HLA time is the text between the first '<' and the last '>' of _currentTime's
            // string, so "<12.5>" shows 12.5. Run time is the milliseconds since
            // _startOfSimulation divided by 1000, so 7500 ms shows 7.5.
            timeInfo = "\nTime step         : " + getTimeStep() +
                "\nAccelerate factor : " + getEstimatedAccFactor() +
                "\n\nHLA time          : " + hlaTime.substring(hlaTime.indexOf('<') + 1, hlaTime.lastIndexOf('>')) +
                "\nRun time          : " + ((1.0 * System.currentTimeMillis() - _startOfSimulation) / 1000.0);
        }

        return timeInfo;
    }

    public String getJoinedFederates()
    {
        String joinedFederates = "\nJoined Federates:";
        Iterator iterator = _federatesSorted.iterator();
        int counter = 0;

        while (iterator.hasNext()) {
            Federate theFederate = (Federate) iterator.next();

            // Entries are numbered from 1 in list order.
            joinedFederates += "\n" + (++counter) +
                ". '" + theFederate.getFederateName() + "' on '" + theFederate.getHostName() + "" +
                "'   lookahead=" + theFederate.getLookAheadValue();
        }

        return joinedFederates;
    }

    protected void initHLAManager()
    {
        // Resets only the running flag and the five federate collections; the paused, stop, timing
        // and accelerate values keep what they held.
        _federationRunning = false;

        _federatesDiscovered = new ArrayList();
        _federatesWithValues = new HashMap();
        _federatesSorted = new ArrayList();
        _federatesToFind = new ArrayList();
        _federatesMissing = new ArrayList();
    }

    protected boolean parseInitFile()
    {
        // Parses the configuration again and replaces non-positive values with defaults:
        // accelerate factor 1.0, filter factor 0.1, time step 1.0, so a configured step of 0
        // becomes 1.0. This class's own setAccelerateFactor throws, so this completes only through
        // a subclass override.
        boolean success = _hlaConfiguration.parseConfigFile();
        if (success) {
            setAccelerateFactor((_hlaConfiguration.getAccelerateFactor() > 0) ? _hlaConfiguration.getAccelerateFactor() : 1.0);
            setTimeFilterFactor((_hlaConfiguration.getTimeFilterFactor() > 0) ? _hlaConfiguration.getTimeFilterFactor() : 0.1);
            setTimeStep((_hlaConfiguration.getTimeStep() > 0) ? _hlaConfiguration.getTimeStep() : 1.0);
        }
        return success;
    }

    /*
     * *****************************************************************************************
     *
     * Main method
     *
     * *****************************************************************************************
     */
    public static void main(String[] args) throws Exception
    {
        // Exactly one argument, the configuration path or URL, is required; otherwise usage is
        // printed and the JVM exits with status 1. The HLACommandTool constructor runs the prompt,
        // so main returns only after QUIT, EXIT or end of input.
        if (args.length != 1) {
            System.err.println("Usage: java -jar HLAManager.jar <xmlFileURL>");
            System.exit(1);
        }

        new HLACommandTool(HLAManager.getInstance(args[0]));
    }
}
