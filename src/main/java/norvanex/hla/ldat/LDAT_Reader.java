package norvanex.hla.ldat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvanex.hla.app.HLAAppDummy;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;
import norvanex.hla.fom.MOPClassMeta;
import norvanex.hla.fom.MOPConnectableLineEnd;
import norvanex.hla.fom.MOPConnectionPoint;
import norvanex.hla.fom.MOPControllableConnection;
import norvanex.hla.fom.MOPExternalForce;
import norvanex.hla.fom.MOPIncidentWave;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.fom.MOPLongCrestedWave;
import norvanex.hla.fom.MOPOneAxisControllable;
import norvanex.hla.fom.MOPSlenderSystem;
import norvanex.hla.fom.MOPSlenderSystem2;
import norvanex.hla.fom.MOPSlenderSystem3;
import norvanex.hla.log.LogFileMeta;

/**
 * Facility for reading log files during a simulation.
 *
 */
public class LDAT_Reader extends HLAAppDummy implements AutoCloseable {
	/**
	 * The order of this list decides the order of the objects collected in mopObjs.
	 */
	private List<MOPClassMeta> mopClss = new ArrayList<MOPClassMeta>();
	/**
	 * Filled by discoverObjects while the constructor runs. Callers only receive read-only views
	 * of it.
	 */
	private List<MOPInstance> mopObjs = new ArrayList<MOPInstance>();

	/**
	 * @param logFile	The log file to read.
	 * @throws HLAException
	 */
	public LDAT_Reader(String logFile) throws HLAException {
		super(logFile, "test");

		// Create object class descriptions
		//
		mopClss.add(MOPBody.getInstance());
		mopClss.add(MOPConnectableLineEnd.getInstance());
		mopClss.add(MOPConnectionPoint.getInstance());
		mopClss.add(MOPControllableConnection.getInstance());
		mopClss.add(MOPExternalForce.getInstance());
		mopClss.add(MOPIncidentWave.getInstance());
		mopClss.add(MOPLongCrestedWave.getInstance());
		mopClss.add(MOPOneAxisControllable.getInstance());
		mopClss.add(MOPSlenderSystem.getInstance());
		mopClss.add(MOPSlenderSystem2.getInstance());
		mopClss.add(MOPSlenderSystem3.getInstance());
		
        // Must run after mopClss is filled, because publishAndSubscribeObjects and discoverObjects
        // iterate over it.
        initialize();
	}
	
	/**
	 * Returns the list of all object instances that correspond to
	 * log entries in the log file.
	 * This method is deprecated. Instead use getLoggedObjects().
	 *  
	 * @return  List of all logged objects.
	 */
	@Deprecated
	public List<MOPInstance> getLogedObjects() {
		// This is a read-only view of the live list, not a copy.
		return Collections.unmodifiableList(mopObjs);
	}

	/**
	 * Returns the list of all object instances that correspond to
	 * log entries in the log file.
	 * This method replaces getLogedObjects(). That method contained
	 * a spelling error.
	 *  
	 * @return  List of all logged objects.
	 */
	public List<MOPInstance> getLoggedObjects() {
		// This is a read-only view of the live list, not a copy, so objects added later are
		// visible through it.
		return Collections.unmodifiableList(mopObjs);
	}
	
	/**
	 * Request time advancement to a time step.
	 * 
	 * @param istep		The time step to go to.
	 */
	public void setTimeStep(int istep) throws HLAException {
		// Time advances in whole multiples of lookAhead. For example, lookAhead 0.1 and istep 5
		// request 0.5.
		helper.requestTimeAdvance(lookAhead * istep);
	}
	
	/**
	 * Returns the LogFileMeta object that specify the meta
	 * data like federation, session etc of the log
	 * file associated with this reader.
	 * 
	 * @return LogFileMeta object of the log file read.
	 */
	public LogFileMeta getMeta() {
		return ambassador.getLogFileMeta();
	}

	/**
	 * Returns the time increment of the log file that is read.
	 * 
	 * @return The timeincrement set from the original simulation.
	 */
	public double getTimeIncrement() {
		return ambassador.getLookahead();
	}
	
	/**
	 * Returns the starttime used during the simulation
	 * 
	 * @return The starttime set from the original simulation.
	 */
	public double getStartTime() {
		return ambassador.getStartTime();
	}
	
	//
	//	Implementation of the AutoCloseable interface.
	//

	@Override
	public void close() throws HLAException {
		// Closing the reader resigns this federate.
		helper.resignFederate();
	}

	@Override
	protected void publishAndSubscribeObjects() throws HLAException {
		for(MOPClassMeta clsMeta: mopClss) {
			clsMeta.publishAndSubscribe(ambassador);
		}
	}

	/**
	 * A reader neither registers, updates nor finishes objects, so these hooks are left empty.
	 */
	@Override
	protected void registerObjects() throws HLAException {
	}
    
	@Override
	protected void initializeObjects() throws HLAException {
	}
    
	@Override
	protected void discoverObjects() throws HLAException {
		for(MOPClassMeta clsMeta: mopClss) {
			mopObjs.addAll(clsMeta.discoverObjects(ambassador));
		}
	}

	@Override
	protected void doTimeStepWork(int istep, double timeNow, double timeNext)
		throws HLAException {
	}
    
	@Override
	protected void finishSimulation() throws HLAException {
	}
	
    private void initialize() throws HLAException {
    	setIprint(0);
    	init_phase1();
	    init_phase2();
	    init_phase3();
    }

}
