/*
 * Turns the configuration XML into plain values for the HLAManager and HLALogger. The constructor
 * and setXMLurl only store the URL; parseConfigFile reads it with JDOM, checks the required parts
 * through required and requiredValue, reads numbers through number, and reports any failure by
 * printing it and returning false. The getters return what the last parse set, or null, 0 and
 * empty lists before any parse.
 */
package norvanex.hla.utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the XML configuration file of the HLAManager and the HLALogger.
 *
 * <pre>
 * &lt;HLAConfiguration&gt;
 *   &lt;Federation name="MOPFederation" fom="src/main/resources/fom/MOP.xml"/&gt;
 *   &lt;RTI host="127.0.0.1" port="8989"/&gt;
 *   &lt;Manager name="HLAManager" timeStep="0.1" accelerateFactor="1.0" timeFilterFactor="0.1" simulationTime="60"/&gt;
 *   &lt;Federates&gt; &lt;Federate name="ExampleFederate"/&gt; &lt;/Federates&gt;
 *   &lt;SynchronizationPoints&gt; &lt;SynchronizationPoint label="Object_Registration_Completed"/&gt; ... &lt;/SynchronizationPoints&gt;
 *   &lt;Logger active="false" name="HLALogger" logStep="0.1" logPath="logs"&gt;
 *     &lt;Class id="MOP.Body"&gt; &lt;Attribute id="position" updateType="2"/&gt; &lt;/Class&gt;
 *   &lt;/Logger&gt;
 * &lt;/HLAConfiguration&gt;
 * </pre>
 *
 * Numbers that are missing are 0 (the manager then uses its defaults); a missing or non-positive
 * simulation time means no limit; a missing RTI section means 127.0.0.1:8989.
 */
public class HLAConfiguration
{
    private static final String DEFAULT_RTI_HOST = "127.0.0.1";
    private static final int DEFAULT_RTI_PORT = 8989;

    /**
     * Nothing is read from this URL until parseConfigFile is called; setXMLurl changes what the
     * next call reads.
     */
    private URL _xmlURL;
    private String _federationName;
    private String _fomPath;
    private String _rtiHost;
    private int _rtiPort;
    private String _managerName;
    private double _accelerateFactor;
    private double _timeFilterFactor;
    private double _timeStep;
    private double _simulationTime;
    /**
     * Created empty, so the list getters return empty lists rather than null before a parse.
     */
    private List<String> _federates = new ArrayList<String>();
    private List<String> _syncPoints = new ArrayList<String>();
    private boolean _loggerActive;
    private String _loggerName;
    private double _logStep;
    private String _logPath;
    private List<ClassInfo> _classes = new ArrayList<ClassInfo>();

    /**
     * A class to log, with the attributes to log.
     */
    public static class ClassInfo
    {
        private final String id;
        /**
         * Filled by parseConfigFile through getAttributes, which returns this list itself.
         */
        private final List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();

        public ClassInfo(String id)
        {
            this.id = id;
        }

        public String getID()
        {
            return id;
        }

        public List<AttributeInfo> getAttributes()
        {
            return attributes;
        }
    }

    /**
     * An attribute to log; update type 1 is static (logged once), 2 periodic (logged every step).
     */
    public static class AttributeInfo
    {
        private final String id;
        private final int updateType;

        public AttributeInfo(String id, int updateType)
        {
            this.id = id;
            this.updateType = updateType;
        }

        public String getID()
        {
            return id;
        }

        public int getUpdateType()
        {
            return updateType;
        }
    }

    public HLAConfiguration(URL xmlURL)
    {
        _xmlURL = xmlURL;
    }

    public void setXMLurl(URL xmlURL)
    {
        _xmlURL = xmlURL;
    }

    public String getConfigFile()
    {
        // String.valueOf gives "null" for a URL that was never set, where calling toString on it
        // would throw.
        return String.valueOf(_xmlURL);
    }

    /**
     * Reads the file; false, with the reason printed, when it cannot be read or lacks a federation
     * name, FOM, manager name or the three synchronization points.
     */
    public boolean parseConfigFile()
    {
        try {
            Document doc = new SAXBuilder().build(_xmlURL);
            Element root = doc.getRootElement();

            // Federation is required; its name and fom must be non-blank and are kept trimmed.
            Element federation = required(root, "Federation");
            _federationName = requiredValue(federation, "name");
            _fomPath = requiredValue(federation, "fom");

            Element rti = root.getChild("RTI");
            // Host and port fall back separately, so an RTI element with only a host keeps port
            // 8989. The port is trimmed and parsed, and a malformed one fails the whole parse.
            _rtiHost = (rti != null && rti.getAttributeValue("host") != null) ? rti.getAttributeValue("host") : DEFAULT_RTI_HOST;
            _rtiPort = (rti != null && rti.getAttributeValue("port") != null) ? Integer.parseInt(rti.getAttributeValue("port").trim()) : DEFAULT_RTI_PORT;

            Element manager = required(root, "Manager");
            _managerName = requiredValue(manager, "name");
            _accelerateFactor = number(manager, "accelerateFactor");
            _timeFilterFactor = number(manager, "timeFilterFactor");
            _timeStep = number(manager, "timeStep");
            _simulationTime = number(manager, "simulationTime");
            // A simulationTime that is 0, negative or missing (read as 0) becomes positive
            // infinity, so no finite time ever reaches it.
            if (_simulationTime <= 0) {
                _simulationTime = Double.POSITIVE_INFINITY;
            }

            // Lists are replaced at each parse, not cleared, so a second parse does not append to
            // the first, and a list returned earlier by getClasses keeps the old contents.
            _federates = new ArrayList<String>();
            Element federates = root.getChild("Federates");
            if (federates != null) {
                // Federates is optional, but each Federate inside it needs a non-blank name.
                for (Iterator it = federates.getChildren("Federate").iterator(); it.hasNext();) {
                    _federates.add(requiredValue((Element) it.next(), "name"));
                }
            }

            _syncPoints = new ArrayList<String>();
            // SynchronizationPoints itself is required; labels beyond three are kept, in file
            // order.
            for (Iterator it = required(root, "SynchronizationPoints").getChildren("SynchronizationPoint").iterator(); it.hasNext();) {
                _syncPoints.add(requiredValue((Element) it.next(), "label"));
            }
            if (_syncPoints.size() < 3) {
                throw new Exception("three synchronization points needed, found " + _syncPoints.size());
            }

            _classes = new ArrayList<ClassInfo>();
            Element logger = root.getChild("Logger");
            // Only "true", in any case, turns the logger on; "yes" or "1" leave it off, and so
            // does a missing Logger element.
            _loggerActive = logger != null && "true".equalsIgnoreCase(logger.getAttributeValue("active"));
            // Without a Logger element, the logger name, step and path keep their earlier values,
            // which are null and 0 on a first parse. The Class list is read even when active is
            // false.
            if (logger != null) {
                _loggerName = logger.getAttributeValue("name");
                _logStep = number(logger, "logStep");
                _logPath = logger.getAttributeValue("logPath");
                for (Iterator it = logger.getChildren("Class").iterator(); it.hasNext();) {
                    Element cls = (Element) it.next();
                    ClassInfo classInfo = new ClassInfo(requiredValue(cls, "id"));
                    for (Iterator ia = cls.getChildren("Attribute").iterator(); ia.hasNext();) {
                        Element attr = (Element) ia.next();
                        // updateType is read as a double and then cast, so "2.7" gives 2 and a
                        // missing value gives 0.
                        classInfo.getAttributes().add(new AttributeInfo(requiredValue(attr, "id"), (int) number(attr, "updateType")));
                    }
                    _classes.add(classInfo);
                }
            }
            return true;
        } catch (Exception ex) {
            System.out.println("Could not parse configuration file '" + _xmlURL + "': " + ex.getMessage());
            return false;
        }
    }

    private static Element required(Element parent, String name) throws Exception
    {
        // getChild returns the first child of that name, so any later duplicates are ignored.
        Element child = parent.getChild(name);
        if (child == null) {
            throw new Exception("element <" + name + "> missing");
        }
        return child;
    }

    private static String requiredValue(Element element, String name) throws Exception
    {
        String value = element.getAttributeValue(name);
        // A whitespace-only value counts as missing, and the value is returned trimmed.
        if (value == null || value.trim().length() == 0) {
            throw new Exception("attribute '" + name + "' of <" + element.getName() + "> missing");
        }
        return value.trim();
    }

    /** 0 when the attribute is missing; a malformed number fails the parse. */
    private static double number(Element element, String name)
    {
        String value = element.getAttributeValue(name);
        return (value == null || value.trim().length() == 0) ? 0 : Double.parseDouble(value.trim());
    }

    public String getFederationName()
    {
        return _federationName;
    }

    public String getManagerName()
    {
        return _managerName;
    }

    /**
     * @return a file path (C:\... too), or a URL when it holds ':' after its first two characters.
     */
    public String getFOMPath()
    {
        return _fomPath;
    }

    public String getRTIhost()
    {
        return _rtiHost;
    }

    public int getRTIport()
    {
        return _rtiPort;
    }

    public double getAccelerateFactor()
    {
        return _accelerateFactor;
    }

    public double getTimeFilterFactor()
    {
        return _timeFilterFactor;
    }

    public double getTimeStep()
    {
        return _timeStep;
    }

    public double getSimulationTime()
    {
        // Positive infinity when no limit was given.
        return _simulationTime;
    }

    /**
     * @return a new list of the federate names the manager waits for.
     */
    public List<String> getFederates()
    {
        // Returns a copy, so a caller may change it without touching the configuration.
        return new ArrayList<String>(_federates);
    }

    public List<String> getSynchronizationPoints()
    {
        return new ArrayList<String>(_syncPoints);
    }

    public boolean isLoggerActive()
    {
        return _loggerActive;
    }

    public String getLoggerName()
    {
        return _loggerName;
    }

    public double getLogStep()
    {
        return _logStep;
    }

    public String getLogPath()
    {
        return _logPath;
    }

    public List<ClassInfo> getClasses()
    {
        // Unlike the other list getters, this returns the internal list, so a caller's changes
        // show in later calls.
        return _classes;
    }
}
