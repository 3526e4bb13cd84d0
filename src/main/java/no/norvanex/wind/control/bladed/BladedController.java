/*
 * Drives an external controller library through its DISCON function, bound with JNA direct
 * mapping, and uses the AvrSwap float array as a two-way exchange buffer. init reads a properties
 * file of the kind writeConfigFile produces, takes paths, gearbox ratio, efficiency and an element
 * offset from it, and then registers the library; init must run before step or finish. Each step
 * advances simulated time, copies measurements and the previous feedback into the array, calls
 * DISCON, and copies the demanded pitch, torque and yaw rate back into the feedback. finish makes
 * one last call with status -1. The AvrSwap instance, the status flag and the step counter persist
 * across calls.
 */
package no.norvanex.wind.control.bladed;

import com.sun.jna.Native;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import no.sintef.ocean.control.wind.Feedback;
import no.sintef.ocean.control.wind.Measurements;
import no.sintef.ocean.control.wind.Parameters;
import no.sintef.ocean.control.wind.WindTurbineController;

import org.apache.commons.lang.StringUtils;

public class BladedController implements WindTurbineController {

    /**
     * One instance lives for the object's lifetime. Its array goes to the native call by
     * reference, the library writes the output slots that setControllerOutput reads, and input
     * slots keep their last values between steps.
     */
    private final AvrSwap avrSwap;

    /**
     * Set by setConfiguration from the properties and read by init to register the library.
     */
    public File controllerDll;

    /**
     * These keys are shared by writeConfigFile and setConfiguration, so a file written by one is
     * read back by the other.
     */
    public static final String CONF_CONTROLLER_CONFIG = "configFilePath";
    public static final String CONF_CONTROLLER_DLL = "controllerDllPath";
    public static final String CONF_GEARBOX_RATIO = "gearBoxRatio";
    public static final String CONF_GENERATOR_EFFICIENCY = "generatorEfficiency";
    public static final String CONF_ELEMENT_NUM = "elementNum";
    public static final String CONF_ELEMENT_END = "elementEnd";
    public static final String CONF_OUTFILE = "outFilePath";

    /**
     * Holds 0 until the first setControllerInput finishes and 1 afterwards. finish writes -1 into
     * the swap slot directly and does not touch this field.
     */
    private int status;
    /**
     * simTime is derived from the step count as (nstep - 1) * dt, so with dt = 0.05 the first step
     * reports 0 and the third reports 0.1.
     */
    private int nstep;
    private double simTime;
    private double dt;
    private int nblades;
    private double gearRatio;
    private double generatorEfficiency;
    /**
     * Offset into each element's measurement array. setControllerInput reads index elementEnd + 1,
     * so the default of 0 reads index 1.
     */
    private int elementEnd;
    /**
     * omegaLss is the measured shaft speed and omegaHss is that speed times gearRatio, both
     * refreshed at the start of each step; for example, 1.2 with a ratio of 97 gives 116.4.
     */
    private double omegaLss;
    private double omegaHss;
    private File controllerConfigFile;
    private File controllerOutputFile;
    
    private RegisterControllerDll nativeController;

    private Properties configProperties;

    /**
     * Values going to the controller are multiplied by these factors and values coming back are
     * divided by them, so 40000 read from the torque slot becomes 40 here.
     */
    private double controllerPowerUnitFactor = 1000;
    private double controllerForceUnitFactor = 1000;

    /**
     * Its constructor calls Native.register, which binds the native DISCON declared in this class
     * to the function of the same name exported by the library at the given absolute path.
     */
    private class RegisterControllerDll {

        public RegisterControllerDll(File sharedLibrary) {  
            Native.register(sharedLibrary.getAbsolutePath());
        }
        /**
         * Under direct mapping, JNA passes the float and int arrays as native memory and copies
         * the library's changes back after the call, which is how outputs reach the AvrSwap array
         * and the failure flag reaches AviFail[0].
         */
        public native void DISCON(float[] AvrSwap, int[] AviFail, String ConfigFile, String OutFileName, String MsgText);
    }

    private void runDiscon(float[] AvrSwap, int[] AviFail, String ConfigFile, String OutFileName, String MsgText) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        nativeController.DISCON(AvrSwap,AviFail,ConfigFile,OutFileName,MsgText);
    }

    public static void writeConfigFile(File propertiesFile,
            String configFilePath, String controllerDllPath, double gearBoxRatio) throws IOException {
        // The null literal selects the overload whose fifth parameter is a String, because null
        // cannot be a double, so this writes an efficiency of 1.0 and no output-file key.
        writeConfigFile( propertiesFile, configFilePath, controllerDllPath, gearBoxRatio, null);
    }
    public static void writeConfigFile(File propertiesFile,
            String configFilePath, String controllerDllPath, double gearBoxRatio, double generatorEfficiancy) throws IOException {
        // Writes no output-file or element keys, because the full overload treats null and 0 as
        // absent.
        writeConfigFile( propertiesFile, configFilePath, controllerDllPath, gearBoxRatio, generatorEfficiancy, null, 0, 0);
    }
    public static void writeConfigFile(File propertiesFile,
            String configFilePath, String controllerDllPath, double gearBoxRatio, String outFilePath) throws IOException {
        writeConfigFile( propertiesFile, configFilePath, controllerDllPath, gearBoxRatio, 1.0, outFilePath, 0,0);
    }
    public static void writeConfigFile(File propertiesFile,
            String configFilePath, String controllerDllPath, double gearBoxRatio, double generatorEfficiency, String outFilePath) throws IOException {
            writeConfigFile( propertiesFile, configFilePath, controllerDllPath, gearBoxRatio, generatorEfficiency, outFilePath, 0, 0);
    }

    /**
     * configFilePath and controllerDllPath must be non-null, because Properties rejects null
     * values with a NullPointerException. outFilePath, elementNum and elementEnd are optional,
     * with null or 0 meaning the key is omitted, and an omitted elementEnd reads back as 0.
     */
    public static void writeConfigFile(File propertiesFile,
            String configFilePath, String controllerDllPath, double gearBoxRatio, double generatorEfficiency, String outFilePath,
            int elementNum, int elementEnd ) throws IOException {

        // try-with-resources closes the stream even if store fails, and an existing file is
        // overwritten.
        try (OutputStream output = new FileOutputStream(propertiesFile)) {
            Properties prop = new Properties();

            prop.setProperty(CONF_CONTROLLER_CONFIG, configFilePath);
            prop.setProperty(CONF_CONTROLLER_DLL, controllerDllPath);
            prop.setProperty(CONF_GEARBOX_RATIO, String.valueOf(gearBoxRatio));
            prop.setProperty(CONF_GENERATOR_EFFICIENCY, String.valueOf(generatorEfficiency));
            if (outFilePath !=null){
            	 prop.setProperty(CONF_OUTFILE, outFilePath);
            }
            if (elementNum != 0){
                prop.setProperty(CONF_ELEMENT_NUM, Integer.toString(elementNum));
            }
            if (elementEnd != 0){
                prop.setProperty(CONF_ELEMENT_END, Integer.toString(elementEnd));
            }
            // store writes the given comment, a timestamp comment, and one escaped key=value line
            // per entry, in no guaranteed key order.
            prop.store(output, "Properties");
        }
    }

    public static Properties readConfigFile(File propertiesFile) throws IOException {

        // Every loaded value comes back as a String, which is why setConfiguration casts and
        // parses each one.
        try (InputStream input = new FileInputStream(propertiesFile)) {
            Properties prop = new Properties();
            prop.load(input);
            return prop;
        }
    }

    /**
     * configProperties stays null here, so the first setConfiguration reads the file. The defaults
     * of 1 hold until setConfiguration overwrites them, and efficiency keeps 1 when the file has
     * no efficiency key.
     */
    public BladedController() {
        avrSwap = new AvrSwap();
        gearRatio = 1; //Default
        generatorEfficiency = 1; //Default

    }

    /**
     * Sets dt and nblades, loads the configuration, and only then registers the library, because
     * the library path comes from the configuration.
     */
    public void init(Parameters parameters) {

        status = 0;
        simTime = 0;
        dt = parameters.getSampleTime();
        nstep = 0;
        nblades = parameters.getNumBlades();

        setConfiguration(parameters.getConfigurationString());
        nativeController = new RegisterControllerDll(controllerDll);

    }

    /**
     * config is the path of a properties file and is read only on the first call. The library key
     * must be present and non-empty, or an IllegalArgumentException follows. When it is present,
     * the gearbox key is mandatory too, since Double.parseDouble(null) throws a
     * NullPointerException.
     */
    private void setConfiguration(String config) {

        if(configProperties == null){
            try {
                configProperties = readConfigFile(new File(config));
            } catch (IOException e) {
                throw new RuntimeException(
                        "Unable to read controller config file: " + config, e);
            }
        }

        if (configProperties.get(CONF_CONTROLLER_CONFIG) != null) {
            controllerConfigFile = new File((String)configProperties.get(CONF_CONTROLLER_CONFIG));
            // The stored count is the length of the same absolute path that step and finish pass
            // as ConfigFile, so the two always agree.
            avrSwap.setNumCharsInInFileArgument(controllerConfigFile.getAbsolutePath().length());
        }
        if (configProperties.get(CONF_CONTROLLER_DLL) != null && !((String)configProperties.get(CONF_CONTROLLER_DLL)).isEmpty()) {
            controllerDll = new File((String)configProperties.get(CONF_CONTROLLER_DLL));
            gearRatio = Double.parseDouble((String)configProperties.get(CONF_GEARBOX_RATIO));
            if (configProperties.get(CONF_GENERATOR_EFFICIENCY) != null) {
                generatorEfficiency = Double.parseDouble((String)configProperties.get(CONF_GENERATOR_EFFICIENCY));
            }
            if (configProperties.get(CONF_OUTFILE) != null && !((String)configProperties.get(CONF_OUTFILE)).isEmpty()) {
                controllerOutputFile = new File((String)configProperties.get(CONF_OUTFILE));
                avrSwap.setNumCharsInOutFileArgument(controllerOutputFile.getAbsolutePath().length());
            }
            // If the key is absent, elementEnd keeps its previous value, which is 0 on a fresh
            // object.
            if (configProperties.get(CONF_ELEMENT_END) != null) {
                elementEnd = Integer.parseInt((String)configProperties.get(CONF_ELEMENT_END));
            }
        } else {
            throw new IllegalArgumentException("No dll/so controller file specified");
        }

    }

    public void step(Measurements measurements, Feedback feedback) {

        nstep = nstep + 1;
        simTime = (nstep - 1) * dt;
        omegaLss = measurements.getOmega();
        // The geared speed is sent as generator speed, and the unscaled value is sent as rotor
        // speed.
        omegaHss = omegaLss * gearRatio;

     // Set input to controller
        this.setControllerInput(measurements, feedback);

        // Initialize output from Bladed, error handling etc.
        int[] AviFail = new int[1];
        
        // String input and output
        String ConfigFile;
        String OutFileName;
        String MsgText;
        // Strings passed to the controller; blank padded when no file is configured
        ConfigFile  = controllerConfigFile != null ? getString(controllerConfigFile.getAbsolutePath()) : getString("");
        // getString returns an equal string after a UTF-8 round trip. Without a file, the config
        // argument falls back to an empty string and the output argument to 300 spaces.
        OutFileName = controllerOutputFile != null ? getString(controllerOutputFile.getAbsolutePath()) : getString(StringUtils.repeat(" ", 300));
        MsgText     = getString(StringUtils.repeat(" ", 300));

        try {
			this.runDiscon(avrSwap.getAvrSwap(), AviFail,
			        ConfigFile, OutFileName, MsgText);
			// A negative flag raises a RuntimeException that the multi-catch below does not cover,
			// so it leaves step and setControllerOutput is skipped.
			if (AviFail[0] < 0) { throw new RuntimeException("Bladed controller returned status: " + AviFail[0]); }
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			// The listed exceptions are only printed, and setControllerOutput then still runs on
			// whatever the array holds.
			e.printStackTrace();
		}
        this.setControllerOutput(feedback);

    }


	/**
	 * Encodes to UTF-8 bytes and decodes them back. UTF-8 is always supported, and the result
	 * equals the input unless the input holds unpaired surrogates, which become '?'.
	 */
	private String getString(String strInput) {
        byte[] strInBytes = null;
		try {
			strInBytes = strInput.getBytes("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return new String(strInBytes, StandardCharsets.UTF_8);
	}

    public void finish() {
        // Final call: status -1 tells the controller library that the run has ended.
        avrSwap.setStatus(-1);
        // Builds the same arguments as step but skips input and output copying, so every slot
        // except status keeps its value from the last step.
        int[] AviFail = new int[1];
        String ConfigFile  = controllerConfigFile != null ? getString(controllerConfigFile.getAbsolutePath()) : getString("");
        String OutFileName = controllerOutputFile != null ? getString(controllerOutputFile.getAbsolutePath()) : getString(StringUtils.repeat(" ", 300));
        String MsgText     = getString(StringUtils.repeat(" ", 300));
        try {
            this.runDiscon(avrSwap.getAvrSwap(), AviFail, ConfigFile, OutFileName, MsgText);
            if (AviFail[0] < 0) { throw new RuntimeException("Bladed controller returned status: " + AviFail[0]); }
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Torque and generated power come from the feedback that the previous setControllerOutput
     * wrote; on the first step they are whatever the Feedback held initially.
     */
    private void setControllerInput(Measurements measurements, Feedback feedback) {

        avrSwap.setStatus(status); //0 for first step, 1 for following steps
        avrSwap.setCurrentTime(simTime);
        avrSwap.setCurrentTimeStep(dt);
        avrSwap.setNumberOfBlades(nblades);
        // Three pitch angles and three root moments are always read, for indices 0 to 2,
        // regardless of nblades.
        avrSwap.setBlade1PitchAngle(measurements.getPitchAngle(0));
        avrSwap.setBlade2PitchAngle(measurements.getPitchAngle(1));
        avrSwap.setBlade3PitchAngle(measurements.getPitchAngle(2));
        avrSwap.setMeasuredGeneratorSpeed(omegaHss);
        avrSwap.setMeasuredRotorSpeed(omegaLss);
        // Generated power already has the efficiency in it (setControllerOutput): 2.5 gives 2500.
        avrSwap.setMeasuredElectricalPowerOutput( feedback.getGeneratedPower()*controllerPowerUnitFactor);
        double hubWindSpeed[] = measurements.getHubWindVelocity();
        // Only the two horizontal components count, so (3, 4, 1) gives 5. The first step replaces
        // the result with 0.1.
        double horWindSpeed = Math.sqrt(Math.pow(hubWindSpeed[0], 2) + Math.pow(hubWindSpeed[1], 2));
        if (nstep==1) horWindSpeed=0.1;
        avrSwap.setHubWindSpeed(horWindSpeed);
        avrSwap.setBlade1OutOfPlaneBendingMoment(getRootMomentOutOfPlane(measurements, 0));
        avrSwap.setBlade2OutOfPlaneBendingMoment(getRootMomentOutOfPlane(measurements, 1));
        avrSwap.setBlade3OutOfPlaneBendingMoment(getRootMomentOutOfPlane(measurements, 2));

        double az = measurements.getAzimuthAngle();
        double azAngPos = getPositiveAzimuthAngle(az);
        avrSwap.setRotorAzimuthAngle(azAngPos); 
/*        TODO: Check if element end is the right "side" of the bearing. Note also different conventions (sign) for actual and controller*/
        for (int elementIdx = 0; elementIdx < measurements.getNelMeas(); elementIdx++) {
            // Each element writes the same slot 76, so only the last element's value remains. With
            // no elements the slot keeps its earlier value, initially 0.
            double myMoment = measurements.getAddNelMeas(elementIdx)[elementEnd+1]; //sign?
            avrSwap.setYawBearingMy(myMoment*controllerForceUnitFactor);
        }
        // Acceleration array indices 4, 0 and 1 feed the nodding, fore-aft and side-to-side slots.
        avrSwap.setNacelleNoddingAcceleration(measurements.getAcceleration()[4]);
        avrSwap.setTowerTopForeAftAcceleration(measurements.getAcceleration()[0]); //sign?
        avrSwap.setTowerTopSideSideAcceleration(measurements.getAcceleration()[1]); //sign?
        avrSwap.setYawError(measurements.getYawErr());

        // Undoes the scaling in setControllerOutput: a demand of 40000 becomes a torque_ref of 40
        // * 97 = 3880, and 3880 / 97 * 1000 gives 40000 again, provided the feedback value was
        // left as written.
        double measuredGeneratorTorque =  feedback.getTorqueReference()/gearRatio*controllerForceUnitFactor;
        // Shaft power is torque times geared speed, for example 40000 * 116.4 = 4656000.
        double measuredShaftPower = measuredGeneratorTorque*omegaHss;
        avrSwap.setMeasuredShaftPower(measuredShaftPower);
        avrSwap.setMeasuredGeneratorTorque(measuredGeneratorTorque);

        status = 1; // Set this variable to 1, as all later steps are not first time step

    }

    /**
     * Adds one full turn to negative angles only, so -0.5 becomes about 5.783. Angles below -2π
     * stay negative, and angles above 2π are returned unchanged.
     */
    private double getPositiveAzimuthAngle(double angle) {
        if (angle<0){
            return 2*Math.PI + angle;
        } else {
            return angle;
        }
    }

    /**
     * Rotates the root moments by the pitch angle and scales them by 1000: a pitch of 0 gives the
     * Y moment times 1000, and a pitch of π/2 gives minus the Z moment times 1000.
     */
    private double getRootMomentOutOfPlane(Measurements measurements, int i) {

        double pitchAngle = measurements.getPitchAngle(i);
        double rootMomAboutLocalYAxis = measurements.getBladeRootBMY(i)*controllerForceUnitFactor;
        double rootMomAboutLocalZAxis = measurements.getBladeRootBMZ(i)*controllerForceUnitFactor;
        return rootMomAboutLocalYAxis*Math.cos(pitchAngle) - rootMomAboutLocalZAxis*Math.sin(pitchAngle);
    }

    private void setControllerOutput(Feedback feedback) {

        // Read data from bladed
            double pitchReference1 = avrSwap.getBlade1PitchReference();
            // These slots were written by the library during the preceding DISCON call.
            double pitchReference2 = avrSwap.getBlade2PitchReference();
            double pitchReference3 = avrSwap.getBlade3PitchReference();
            double airGapTorque = avrSwap.getDemandedGeneratorTorque()/controllerForceUnitFactor;
            // The demanded torque is divided by the force factor and multiplied by gearRatio, so
            // 40000 becomes 40 * 97 = 3880.
            double torque_ref = airGapTorque*gearRatio;
            double yawCntrlRate = avrSwap.getDemandedNacelleYawRate();

        // Write the controller parameters to the model
            feedback.setTorqueReference(torque_ref);
            feedback.setPitchAngleReference(0, pitchReference1);
            feedback.setPitchAngleReference(1, pitchReference2);
            feedback.setPitchAngleReference(2, pitchReference3);
            feedback.setGearShaftOmega(omegaHss);
            // For example, 1.2 * 3880 * 0.95 = 4423.2, which the next setControllerInput
            // multiplies by 1000.
            double genPwr = omegaLss*torque_ref*generatorEfficiency; //TODO: Is omegaLss correct to use here?
            feedback.setGeneratedPower(genPwr);
            feedback.setYawCntrl(yawCntrlRate);

    }

    public AvrSwap getAvrSwap() {
        // Returns the live instance, so callers read the same slots the library wrote.
        return this.avrSwap;
    }
}
