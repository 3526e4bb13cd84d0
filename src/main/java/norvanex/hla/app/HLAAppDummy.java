package norvanex.hla.app;

import norvanex.hla.HLAAmbassador_Dummy;

/**
 * Base class for an HLA application.
 * The user should derive his own application class, fill in the init methods and the doTimeStepWork method.
 *
 */

public abstract class HLAAppDummy {
        
    protected static final int INT = 1;
    protected static final int DBLE = 3;
    protected static final int CHAR = 4;
 
    protected HLAAmbassador_Dummy ambassador;
    protected HLAAmbassadorDummy_Helper helper;

    private String fileName;
    private String federationName;
    private int nStep;
    private int iLog;
    protected double lookAhead;
    
    private int ch_simManager;
    private int ah_stopRequested;
    private int oh_simManager;
    
    private int[] stopRequested;
    
    private boolean appStopRequested = false;
    
    /**
     * Values above 0 enable progress output; the stop message prints regardless.
     */
    private int iprint = 1;
    
    /**
     * Log-driven mode (iLog 0): nStep and lookAhead are read from the log after joining. Uses a
     * fresh helper, not the shared one.
     */
    public HLAAppDummy(String fileName, String federationName) {

        this.fileName = fileName;
        this.federationName = federationName;
        
        this.iLog = 0;
        
        this.helper = new HLAAmbassadorDummy_Helper();
        // The cast throws ClassCastException if the helper's ambassador is not
        // HLAAmbassador_Dummy.
        this.ambassador = (HLAAmbassador_Dummy) helper.getAmbassador();

    }
    
    /**
     * Explicit mode (iLog 1) with given step count and lookahead, using the shared helper
     * instance.
     */
    public HLAAppDummy(String fileName, String federationName, int nStep, double lookAhead) {

        this.fileName = fileName;
        this.federationName = federationName;
        
        this.nStep = nStep;
        this.lookAhead = lookAhead;
        
        this.iLog = 1;
        
        this.helper = HLAAmbassadorDummy_Helper.getInstance();
        this.ambassador = (HLAAmbassador_Dummy) helper.getAmbassador();

    }

    public void setIprint(int iprint) {
        this.iprint = iprint;
    }

    /**
     * Only HLAException is caught, and its stack trace is printed. A failure before endSimulation
     * skips finishSimulation and resign; runtime exceptions propagate.
     */
    public final void runSimmulation() {
        
        try {
            init_phase1();
            init_phase2();
            init_phase3();
            timeSimmulation();
            endSimulation();
        } catch (HLAException e) {
            e.printStackTrace();
        }

    }
    
    protected final void init_phase1() throws HLAException {
        
        helper.joinFederation(fileName, federationName, iLog, lookAhead);
        // In log mode lookAhead is still 0.0 when passed to joinFederation, and it is replaced
        // afterwards. The log counts its step records after the initial one, so nStep is one more,
        // as when it was recorded, and the step loop below ends on the last record.
        if(iLog == 0) {
            nStep = (int) ambassador.getLogFileMeta().nstep + 1;
            lookAhead = ambassador.getLookahead();
        }
        
        /*
            Get handles for SimManager fields that hold information on whether simulation is stopped or not
         */
        ch_simManager = helper.getClassHandle("MOP.SimManager");
        ah_stopRequested = helper.getClassAttributeHandle(ch_simManager, "stopRequested");

        helper.subscribeClassAttributes(
                ch_simManager, new int[]{ah_stopRequested}, new int[]{INT});
        
        /*
            Synchronization point - wait for all objects to be registered
        */
        if (iprint > 0) System.out.println("SyncronizationPoint 1...");
        publishAndSubscribeObjects();
        registerObjects();
        // Unlike HLAApp there is no late join, so all three synchronization points are always
        // reached.
        helper.synchronizationPointAchieved("Object_Registration_Completed");
        if (iprint > 0) System.out.println("done\n");

    }
    
    protected final void init_phase2() throws HLAException {
                
        /*
            Synchronization point - wait for all objects to be initilized
         */
        if(iprint > 0) System.out.println("SyncronizationPoint 2...");
        initializeObjects();
        helper.synchronizationPointAchieved("Object_Initialization_Completed");
        if(iprint > 0) System.out.println("done\n");
    }

    protected final void init_phase3() throws HLAException {
        /*
            Synchronization point - wait for all objects to be discovered
        */
        if(iprint > 0)  System.out.println("SyncronizationPoint 3...");

        // No update request or wait here; the stopRequested array is fetched immediately.
        oh_simManager = helper.getObject("simManager", ch_simManager);
        
                
        // Initiate Simado variables that will turn true when simulation is to be stopped
        stopRequested = helper.getIntegerAttribute(oh_simManager, ah_stopRequested);
 
        discoverObjects();



        helper.synchronizationPointAchieved("Object_Discovery_Completed");
        if (iprint > 0) System.out.println("done\n");

    }

    protected final void timeSimmulation() throws HLAException {
        
        if(iprint > 0) System.out.println("Starting time simulaition...");
        
        long start = System.currentTimeMillis();
        double initHLATime = ambassador.getLogicalTime();
        // Runs steps 1 to nStep-1, so nStep 10 gives 9 steps and nStep of 1 or less gives none.
        for (int istep = 1; istep < nStep; istep++) {
            
            if (stopRequested[0] == 1 || appStopRequested) {

                System.out.println("Stop requested, shutting down...");
                break;

            }
            
            // Do the work for this time step
            doTimeStepWork(istep,lookAhead * istep + initHLATime,lookAhead * (istep+1) + initHLATime);
            
            // Ask for a time change
            helper.requestTimeAdvance(lookAhead * (istep) + initHLATime);

        }
        long stop = System.currentTimeMillis();
        if (iprint > 0) System.out.println("Time simulation loop complete - " + (stop-start)/1000.);
    }

    protected final void endSimulation() throws HLAException {
        //Wrap up
        finishSimulation();
        
        //Exit the federation
        helper.resignFederate();

        if(iprint > 0) System.out.println("\nSIMULATION END\n");
    }

    /**
     * The application may request the simulation shall stop at the next time step.
     */
    protected void requestStop() {
        appStopRequested = true;
    }
    
    protected abstract void publishAndSubscribeObjects() throws HLAException;
    
    protected abstract void registerObjects() throws HLAException;
    
    protected abstract void initializeObjects() throws HLAException;
    
    protected abstract void discoverObjects() throws HLAException;
    
    /**
     * This is the application work for one time step.
     * Here we would typically perform all the HLA actions that change object attributes.
     * 
     * @param step - Step number
     * @param start - Time at beginning of time step
     * @param stop - Time at end of time step
     */
    protected abstract void doTimeStepWork(int step, double start, double stop) throws HLAException;
    
    /**
     * Place wrap-up code in this method.
     */
    protected abstract void finishSimulation() throws HLAException;

}
