/*
 * Wraps one fixed 171-slot float array that serves as a shared exchange buffer, with a named
 * setter and getter pair for each slot. Each setter narrows its double or int argument to float
 * and stores it at a fixed index, and each getter reads the slot and widens it back. getAvrSwap
 * hands out the array itself, so anything that writes into it, such as a native call, is seen by
 * every getter. Some slots have only getters, some only setters, and slots with no named accessor
 * are reached through setValue and getValue. There is no ordering requirement between calls.
 */
package no.norvanex.wind.control.bladed;

/**
 * The array is the only state, so two instances never share slots, and each accessor pair is just
 * a fixed index into that array.
 */
public class AvrSwap {
    
    /**
     * The length never changes, so valid indices for setValue and getValue run from 0 to 170.
     */
    private final int AVRSWAP_SIZE = 171;
    
    /**
     * Java zero-initialises the array, so a slot not yet written reads as 0.0. The reference is
     * final, so getAvrSwap always hands out this same array.
     */
    private final float[] avrSwapArray = new float[AVRSWAP_SIZE];
    
    //---------------------------------
    //public function to get the array
    //---------------------------------
    
    public float[] getAvrSwap() {
        // Returns the backing array itself rather than a copy, so writes made through the returned
        // reference show up in every getter here, and setter writes show up to the holder of the
        // reference.
        return avrSwapArray;
    }
    //---------------------------------
    
    //-------------------------------
    //Basic set and get functionality
    //-------------------------------
    
    public void setValue(int index, float value) {
        // Every named setter goes through here, and an index outside 0..170 throws
        // ArrayIndexOutOfBoundsException.
        avrSwapArray[index] = value;
    }
    
    public float getValue(int index) {
        // Returns whatever was last written to the slot by a setter, by setValue or by code
        // holding the array, or 0.0 if nothing was.
        return avrSwapArray[index];
    }
    
    //-------------------------------
    
    //-------------------------------    
    //Setters and Getters
    //-------------------------------
    
    public void setStatus(int status) {
        // The int is stored as a float, and ints up to 2^24 in magnitude are exact, so small codes
        // such as 0, 1 and -1 survive the round trip unchanged.
        setValue(0, (float) status);
    }
    
    public int getStatus() {
        // The cast truncates toward zero, so a slot holding 1.9f reads as 1 and one holding -0.5f
        // reads as 0.
        return (int) getValue(0);
    }
    
    public void setCurrentTime(double currentTime) {
        // Narrowing to float loses precision: setting 0.1 and reading it back through
        // getCurrentTime gives 0.10000000149011612, so comparisons against the original double
        // must allow for that.
        setValue(1, (float) currentTime);
    }
    
    public double getCurrentTime() {
        return (double) getValue(1);
    }
  
    public void setCurrentTimeStep(double currentTimeStep) {
        setValue(2, (float) currentTimeStep);
    }
    
    public double getCurrentTimeStep() {
        return (double) getValue(2);
    }
    
    public void setBlade1PitchAngle(double pitchAngle) {
        // Blade 1 pitch lives in slot 3, while blades 2 and 3 use slots 32 and 33 further down.
        setValue(3, (float) pitchAngle);
    }
    
    public double getBlade1PitchAngle() {
        return (double) getValue(3);
    }
    
    public void setBelowRatedPitchSetPoint(double pitchAngle) {
        setValue(4, (float) pitchAngle);
    }
    
    public double getBelowRatedPitchSetPoint() {
        return (double) getValue(4);
    }
    
    public void setMinimumPitchAngle(double pitchAngle) {
    	setValue(5, (float) pitchAngle);
    }
    
    public double getMinimumPitchAngle() {
        return (double) getValue(5);
    }
    
    public void setMaximumPitchAngle(double pitchAngle) {
    	setValue(6, (float) pitchAngle);
    }

    public double getMaximumPitchAngle() {
        return (double) getValue(6);
    }
    
    public void setMinimumPitchRate(double pitchRate) {
    	setValue(7, (float) pitchRate);
    }
    
    public double getMinimumPitchRate() {
        return (double) getValue(7);
    }
    
    public void setMaximumPitchRate(double pitchRate) {
        setValue(8, (float) pitchRate);
    }
    
    public double getMaximumPitchRate() {
        return (double) getValue(8);
    }
    
    public void setPitchActuatorType(int type) {
        // Uses the same int-through-float storage as the status slot, and getPitchActuatorType
        // truncates the value back to int.
        setValue(9, (float) type);
    }
    
    public int getPitchActuatorType() {
        return (int) getValue(9);
    }
    
    //LIMITED DEMANDED CURRENT PITCH ANGLE
    public void setCurrentDemandedPitchAngle(double pitchAngle) {
        setValue(10, (float) pitchAngle);
    } 
    
    public double getCurrentDemandedPitchAngle() {
        return (double) getValue(10);
    }
    
    //LIMITED CURRENT DEMANDED PITCH RATE
    public void setCurrentDemandedPitchRate(double pitchRate) {
        setValue(11, (float) pitchRate);
    }
    
    public double getCurrentDemandedPitchRate() {
        return (double) getValue(11);
    }
    
    public void setDemandedPower(double power) {
        setValue(12, (float) power);
    }
    
    public double getDemandedPower() {
        return (double) getValue(12);
    }
    
    public void setMeasuredShaftPower(double power) {
        setValue(13, (float) power);
    }
    
    public double getMeasuredShaftPower() {
        return (double) getValue(13);
    }
    
    //--------------------------------
    //GENERATOR RELATED
    //--------------------------------
    
    public void setMeasuredElectricalPowerOutput(double power) {
        setValue(14, (float) power);
    }
    
    public double getMeasuredElectricalPowerOutput() {
        return (double) getValue(14);
    }
    
    public void setOptimalModeGain(double modeGain) {
        setValue(15, (float) modeGain);
    }
    
    public double getOptimalModeGain() {
        return (double) getValue(15);
    }
    
    public void setMinimumGeneratorSpeed(double speed) {
        setValue(16, (float) speed);
    }
    
    public double getMinimumGeneratorSpeed() {
        return (double) getValue(16);
    }
    
    public void setOptimalModeMaximumSpeed(double speed) {
        setValue(17, (float) speed);
    }
    
    public double getOptimalModeMaximumSpeed() {
        return (double) getValue(17);
    }
    
    //LIMITED DEMANDED GENERATOR SPEED ABOVE RATED    
    public void setDemandedGeneratorSpeedAboveRated(double speed) {
        setValue(18, (float) speed);
    }
    
    public double getDemandedGeneratorSpeedAboveRated() {
        return (double) getValue(18);
    }
    
    //MEASURED GENERATOR SPEED
    public void setMeasuredGeneratorSpeed(double speed) {
        setValue(19, (float) speed);
    }
    
    public double getMeasuredGeneratorSpeed() {
        return (double) getValue(19);
    }
    
    //MEASURED ROTOR SPEED
    public void setMeasuredRotorSpeed(double speed) {
        setValue(20, (float) speed);
    }
    
    public double getMeasuredRotorSpeed() {
        return (double) getValue(20);
    }
    
    //LIMITED DEMANDED GENERATOR TORQUE 
    public void setDemandedGeneratorTorqueAboveRated(double torque) {
        setValue(21, (float) torque);
    }
    
    public double getDemandedGeneratorTorqueAboveRated() {
        return (double) getValue(21);
    }
    
    //MEASURED GENERATOR TORQUE 
    public void setMeasuredGeneratorTorque(double torque) {
        setValue(22, (float) torque);
    }
    
    public double getMeasuredGeneratorTorque() {
        return (double) getValue(22);
    }
    
    public void setYawError(double yawErr) {
        setValue(23, (float) yawErr);
    }
    
    public double getYawError() {
        return (double) getValue(23);
    }
    
    public void setHubWindSpeed(double speed) {
        // Slots 24 and 25 have no named accessor, and this one uses slot 26. Unnamed slots stay
        // reachable only through setValue and getValue.
        setValue(26, (float) speed);
    }
    
    public double getHubWindSpeed() {
        return (double) getValue(26);
    }
    
    public void setBlade1OutOfPlaneBendingMoment(double moment) {
        setValue(29, (float) moment);
    }
    
    public double getBlade1OutOfPlaneBendingMoment() {
        return (double) getValue(29);
    }
    
    public void setBlade2OutOfPlaneBendingMoment(double moment) {
        setValue(30, (float) moment);
    }
    
    public double getBlade2OutOfPlaneBendingMoment() {
        return (double) getValue(30);
    }
    
    
    public void setBlade3OutOfPlaneBendingMoment(double moment) {
        setValue(31, (float) moment);
    }
    
    public double getBlade3OutOfPlaneBendingMoment() {
        return (double) getValue(31);
    }
    
    //PITCH ANGLES FOR BLADES 2 AND 3
    public void setBlade2PitchAngle(double pitchAngle) {
        setValue(32, (float) pitchAngle);
    }
    
    public double getBlade2PitchAngle() {
        return (double) getValue(32);
    }
    
    public void setBlade3PitchAngle(double pitchAngle) {
        setValue(33, (float) pitchAngle);
    }
    
    public double getBlade3PitchAngle() {
        return (double) getValue(33);
    }
    
    //SET/GET GENERATOR CONTACTOR
    public void setGeneratorContactor(int state) {
        // setGeneratorContactor and getGeneratorStateContactor share slot 34 despite their
        // different names, so the state set by one is what the other returns.
        setValue(34, (float) state);
    }
    
    public int getGeneratorStateContactor() {
        return (int) getValue(34);
    } 
    
    //SET/GET SHAFT BRAKE STATUS
    //'0' or '1' for off or on
    public void setShaftBrakeStatus(int status) {
        // No range check is made, so any int is stored, not only 0 or 1.
        setValue(35, (float) status);
    }
    
    public int getShaftBrakeStatus() {
        return (int) getValue(35);
    }
    
    //SET/GET NACELLE YAW NORTH ANGLE [rad]
    public void setNacelleYawAngleFromNorth(double angle) {
        setValue(36, (float) angle);
    }
    
    public double getNacelleYawAngleFromNorth() {
        return (double) getValue(36);
    }
    
    //COMBINED AELERON ANGLES FOR BLADES 1, 2 AND 3 [rad]
    public double getBlade1AileronAngleCombined() {
        // Slots 37 to 39 have getters only, so they change only through setValue or through the
        // array from getAvrSwap. They are separate from slots 65 to 67, which the aileron setters
        // further down write.
        return (double) getValue(37);
    }
    
    public double getBlade2AileronAngleCombined() {
        return (double) getValue(38);
    }
    
    public double getBlade3AileronAngleCombined() {
        return (double) getValue(39);
    }
    
    public double getDemandedYawActuatorTorque() {
        // From here through slot 47, the getters have no setters and return the float without an
        // explicit cast; it widens to double implicitly, with the same result as the casts above.
        return getValue(40);
    }
    
    public double getBlade1PitchReference() {
        return getValue(41);
    }
    
    public double getBlade2PitchReference() {
        return getValue(42);
    }
    
    public double getBlade3PitchReference() {
        return getValue(43);
    }

    public double getDemandedCollectivePitchAngle() {
        return getValue(44);
    }
    
    public double getDemandedCollectivePitchRate() {
        return getValue(45);
    }
    
    public double getDemandedGeneratorTorque() {
        return getValue(46);
    }
    
    public double getDemandedNacelleYawRate() {
        return getValue(47);
    }
    
    //MAXIMUM NUMBER OF CHARACTERS IN A MESSAGE
    public void setMaxNumCharsInMessageArgument(int numChars) {
        // The character counts in slots 48 to 50 are whole numbers held as floats and are
        // truncated back to int on reading.
        setValue(48, (float) numChars);
    }

    public int getMaxNumCharsInMessageArgument() {
        return (int) getValue(48);
    }
        
    //NUMBER OF CHARACTERS IN AN INPUT FILENAME
    public void setNumCharsInInFileArgument(int numChars) {
        setValue(49, (float) numChars);
    }
    
    public int getNumCharsInInFileArgument() {
        return (int) getValue(49);
    }
        
    //NUMBER OF CHARACTERS IN AN OUTPUT FILENAME
    public void setNumCharsInOutFileArgument(int numChars) {
        setValue(50, (float) numChars);
    }
    
    public int getNumCharsInOutFileArgument() {
        return (int) getValue(50);
    }
        
    //TOWER TOP FORE-AFT ACCELERATION
    public void setTowerTopForeAftAcceleration(double acceleration) {
        // Slot 51 has no accessor, and the fore-aft and side-to-side accelerations take slots 52
        // and 53.
        setValue(52, (float) acceleration);
    }
    
    public double getTowerTopForeAftAcceleration() {
        return getValue(52);
    }
        
    //TOWER TOP SIDE-TO-SIDE ACCELERATION
    public void setTowerTopSideSideAcceleration(double acceleration) {
        setValue(53, (float) acceleration);
    }
    
    public double getTowerTopSideSideAcceleration() {
        return getValue(53);
    }
        
    //----------------------------------------------
    //STATUS OF PITCH/TORQUE USER DEMANDED OVERRIDE 
    //----------------------------------------------
    public int getPitchOverride() {
        // Slots 54 and 55 have no setters here, so they read 0 until something writes them through
        // setValue or the shared array.
        return (int) getValue(54);
    }
    
    public int getTorqueOverride()
    {
        return (int) getValue(55);
    }
        
    //ROTOR AZIMUTH ANGLE
    public void setRotorAzimuthAngle(double angle){
        // Slots 56 to 58 have no accessors, and azimuth goes into slot 59.
        setValue(59, (float) angle);
    }
    
    public double getRotorAzimuthAngle() {
        return getValue(59);
    }
        
    //NUMBER OF BLADES
    public void setNumberOfBlades(int numBlades){
        setValue(60, (float) numBlades);
    }
    
    public int getNumberOfBlades() {
        return (int) getValue(60);
    }
        
    //NUMBER OF VARIABLES RETURNED FOR LOGGING
    public int getNumberOfVariablesForLogging() {
        // Read-only like the override slots, and a fractional float in the slot is truncated to
        // int.
        return (int) getValue(64);
    }
        
    //BLADES 1, 2 AND 3 AILERON ANGLES
    public void setBlade1AileronAngle(double angle){
        // These three setters have no matching getters. They write slots 65 to 67, not the slots
        // 37 to 39 read by the combined aileron getters, so reading these values back requires
        // getValue.
        setValue(65, (float) angle);
    }

    public void setBlade2AileronAngle(double angle){
        setValue(66, (float) angle);
    }
    
    public void setBlade3AileronAngle(double angle){
        setValue(67, (float) angle);
    }
        
    //BLADE 1, 2 AND 3 IN-PLANE BENDING MOMENTS [Nm]

    public void setBlade1InPlaneBendingMoment(double moment) {
        // In-plane moments take slots 68 to 70, separate from the out-of-plane moments in slots 29
        // to 31.
        setValue(68, (float) moment);
    }
    
    public double getBlade1InPlaneBendingMoment() {
        return (double) getValue(68);
    }
    
    
    public void setBlade2InPlaneBendingMoment(double moment) {
        setValue(69, (float) moment);
    }
    
    public double getBlade2InPlaneBendingMoment() {
        return (double) getValue(69);
    }
    
    
    public void setBlade3InPlaneBendingMoment(double moment) {
        setValue(70, (float) moment);
    }
    
    public double getBlade3InPlaneBendingMoment() {
        return (double) getValue(70);
    }
    
    //NACELLE MY/MZ YAW BEARING MOMENT [Nm]
    //NOTE: Mx is about roll axis and My is about nodding
    
    public void setYawBearingMy(double moment) {
        // Only My and Mz have accessors, in slots 76 and 77. The extra parentheses around the cast
        // change nothing.
        setValue(76, ((float) moment));
    }
    
    public double getYawBearingMy() {
        return (double) getValue(76);
    }
    
    public void setYawBearingMz(double moment) {
        setValue(77, (float) moment);
    }
    
    public double getYawBearingMz() {
        return (double) getValue(77);
    }
    
    //NASCELLE ROLL, NODDING AND YAW ACCELERATIONS [rad/sec^2]
    
    public void setNacelleRollAcceleration(double acceleration){
        // Roll, nodding and yaw accelerations take the consecutive slots 81 to 83. Slots 71 to 75
        // and 78 to 80 have no named accessors.
        setValue(81, (float) acceleration);
    }
    
    public double getNacelleRollAcceleration() {
        return (double) getValue(81);
    }
    
    public void setNacelleNoddingAcceleration(double acceleration) {
        setValue(82, (float) acceleration);
    }
    
    public double getNacelleNoddingAcceleration() {
        return (double) getValue(82);
    }
    
    public void setNacelleYawAcceleration(double acceleration) {
        setValue(83, (float) acceleration);
    }
    
    public double getNacelleYawAcceleration() {
        return (double) getValue(83);
    }
}
