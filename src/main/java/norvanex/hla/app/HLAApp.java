package norvanex.hla.app;

import norvanex.hla.Ambassador_Interface;

/**
 * Base class for an HLA application performing the common HLA initialization sequence and the main simulation
 * loop. The users should derive their own application classes and implement the protected methods.<br>
 * HLA dependent code is delegated to {@link HLAAmbassadorHelper}.
 */
public abstract class HLAApp {

    /**
     * Type codes passed next to attribute handles; the stopRequested subscription uses INT.
     */
    protected static final int INT = 1;
    protected static final int DBLE = 3;
    protected static final int CHAR = 4;

    protected Ambassador_Interface ambassador;
    protected HLAAmbassadorHelper helper;

    private String hostName;
    private String federationName;
    private String federateName;
    private int port;
    private double lookAhead;

    private int ch_simManager;
    private int ah_stopRequested;
    private int oh_simManager;

    private int[] stopRequested;
    private boolean appStopRequested = false;

    /**
     * Uses port 0 and the default ambassador implementation.
     */
    public HLAApp(String hostName, String federationName, String federateName, double lookAhead) {
        this(hostName, 0, federationName, federateName, lookAhead);
    }
    
    public HLAApp(String hostName, int port, String federationName, String federateName, 
            double lookAhead, String hlaImplementation) {
        this.hostName = hostName;
        this.port = port;
        this.federationName = federationName;
        this.federateName = federateName;
        this.lookAhead = lookAhead;
        this.helper = HLAAmbassadorHelper.getInstance(hlaImplementation);
        this.ambassador = helper.getAmbassador();
    }

    public HLAApp(String hostName, int port, String federationName, String federateName, double lookAhead) {
        this.hostName = hostName;
        this.port = port;
        this.federationName = federationName;
        this.federateName = federateName;
        this.lookAhead = lookAhead;
        this.helper = HLAAmbassadorHelper.getInstance();
        this.ambassador = helper.getAmbassador();
    }
    
    /**
     * Order: join and subscribe, register, initialize, discover, step loop, shutdown.
     * shutdownStarted is set before endSimulation so that a failure inside it does not trigger a
     * second shutdown attempt.
     */
    public final void runSimulation(boolean lateJoin) {
        boolean shutdownStarted = false;
        try {
            init_phase1(lateJoin);
            init_phase2(lateJoin);
            init_phase3(lateJoin);
            timeSimmulation();
            shutdownStarted = true;
            endSimulation();
        } catch (Exception e) {
            handleException(shutdownStarted, e);
        }
    }

    /**
     * A resigning federate gets only finishSimulation, and only if shutdown has not begun; the
     * method then returns normally and the exception is dropped. Any other failure tries a full
     * endSimulation once, attaches that failure as suppressed, and rethrows the original wrapped.
     */
    private void handleException(boolean shutdownStarted, Exception e) {
        if(federateResigning(e)) { // The federate is resigning: only finish the simulation, no resign call
            if(!shutdownStarted) {
                try {
                    finishSimulation(); 
                } catch (HLAException e2) { // Wrap and rethrow runtime exception
                    e.addSuppressed(e2);
                    throw new IllegalStateException("Unable to run simulation", e);
                }
            }
            return;
        }
        // Make sure all resources are released
        if(!shutdownStarted) {
            try {
                endSimulation();
            } catch (HLAException e2) {
                e.addSuppressed(e2);
            }
        }
        // Throw the original exception as a runtime exception
        throw new IllegalStateException("Unable to run simulation", e);            
    }

    // Detects an exception caused by the federate resigning
    private boolean federateResigning(Exception e) {
        // Matched on message text only; an exception with a null message is never treated as
        // resigning.
        String message = e.getMessage();
        return message != null && message.contains("Federate is resigning");
    }

    private void init_phase1(boolean lateJoin) throws HLAException {

        helper.joinFederation(hostName, port, federationName, federateName, lookAhead);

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
        if(!lateJoin) {
            System.out.println("SyncronizationPoint 1...");
        }
        publishAndSubscribeObjects();
        registerObjects();

        // Late joiners skip all three synchronization points but still run every init callback.
        if (!lateJoin) {
            helper.synchronizationPointAchieved("Object_Registration_Completed");
            System.out.println("done");
        }

    }

    private void init_phase2(boolean lateJoin) throws HLAException {
                
        /*
            Synchronization point - wait for all objects to be initilized
         */
        if (!lateJoin) {
            System.out.println("SyncronizationPoint 2...");
        }
        initializeObjects();
        if (!lateJoin) {
            helper.synchronizationPointAchieved("Object_Initialization_Completed");
            System.out.println("done");
        }

    }

    private void init_phase3(boolean lateJoin) throws HLAException {

        /*
            Synchronization point - wait for all objects to be discovered
        */
        if (!lateJoin) {
            System.out.println("SyncronizationPoint 3...");
        }
        // Throws if no object named simManager is known for the class.
        oh_simManager = helper.getObject("simManager", ch_simManager);
        if(lateJoin) {
            try {
                // For a late join, the update is requested and then 500 ms is allowed for the
                // value to arrive. Any failure here, including interruption of the sleep, is
                // ignored and startup continues.
                helper.requestAttributeUpdate(oh_simManager);
                Thread.sleep(500);
            } catch(Exception e) {}
        } 
                        
        // Initiate Simado variables that will turn true when simulation is to be stopped
        stopRequested = helper.getIntegerAttribute(oh_simManager, ah_stopRequested);
 
        discoverObjects();

        if (!lateJoin) {
            helper.synchronizationPointAchieved("Object_Discovery_Completed");
            System.out.println("done");
        }

    }

    private void timeSimmulation() throws HLAException {
        long start = System.currentTimeMillis();
        
        double initHLATime = ambassador.getLogicalTime();
        // Step times are offset from the logical time at loop entry. With lookAhead 0.1 and
        // initial time 5.0, step 1 works on 5.1 to 5.2 and then requests advance to 5.1.
        for (int istep = 1; istep < Integer.MAX_VALUE; istep++) {

            // The array is fetched once during startup and not refetched here. Element 0 equal to
            // 1, or requestStop(), ends the loop before the step's work.
            if (stopRequested[0] == 1 || appStopRequested) {

                System.out.println("Stop requested, shutting down...");
                break;

            }

            // Do the work for this time step
            doTimeStepWork(istep, lookAhead * istep + initHLATime, lookAhead * (istep + 1) + initHLATime);

            // Ask for a time change
            helper.requestTimeAdvance(lookAhead * istep + initHLATime);

        }
        long stop = System.currentTimeMillis();
        System.out.println("Time simulation loop end - " + (stop-start)/1000.);
    }

    /**
     * finishSimulation runs first; if it throws, resignFederate is not called.
     */
    private void endSimulation() throws HLAException {
        finishSimulation();
        helper.resignFederate();
        System.out.println("SIMULATION END\n");
    }

    /**
     * The application may request the simulation shall stop at the next time step.
     */
    protected void requestStop() {
        // Checked only at the top of each step, so the current step, including its time advance,
        // still completes.
        appStopRequested = true;
    }

    /**
     * Override this method to handle the publication and subscription to HLA Objects.
     */
    protected abstract void publishAndSubscribeObjects() throws HLAException;

    /**
     * Override this method to handle the registration of HLA Objects.
     */
    protected abstract void registerObjects() throws HLAException;

    /**
     * Override this method to handle the initialization of HLA Objects.
     */
    protected abstract void initializeObjects() throws HLAException;

    /**
     * Override this method to handle the discovery of HLA Objects.
     */
    protected abstract void discoverObjects() throws HLAException;

    /**
     * This is the application simulation work for one time step.
     * Here we would typically perform all the HLA actions that change object attributes.
     * @param step Step number, starts with 1.
     * @param start Time at beginning of time step
     * @param stop Time at end of time step
     */
    protected abstract void doTimeStepWork(int step, double start, double stop) throws HLAException;

    /**
     * Wrap up the simulation run. Override this method to handle file closures and such.
     */
    protected abstract void finishSimulation() throws HLAException;
    
}
