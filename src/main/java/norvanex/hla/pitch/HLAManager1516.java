package norvanex.hla.pitch;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.LogicalTime;
import hla.rti1516.MessageRetractionHandle;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RTIambassador;
import hla.rti1516.RegionHandleSet;
import hla.rti1516.ResignAction;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.TransportationType;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import norvanex.hla.ByteArray;
import norvanex.hla.manager.HLAManager;
import norvanex.hla.utility.HLAConfiguration;

import se.pitch.prti1516.FederateAmbassadorImpl;
import se.pitch.prti1516.LogicalTimeIntervalFactoryDouble;
import se.pitch.prti1516.RTI;

/**
 * Federation Manager class for prti1516 framework
 */
public class HLAManager1516 extends HLAManager {

	/** reference to the RTI ambassador */
	private RTIambassador _rtiAmbassador;

	// Synchronization Object for setting time
	// these objects are used to keep track of the current simulation time
	private Object _timeMonitor = new Object();
	
	// Synchronizer for registered synchronization labels
	private Object _syncMonitor = new Object();
	
	//   Sunchronizer for objects
	private Object _objectMonitor = new Object();

	// Synchronization Object for track of valid instance and sync-label name
	private boolean _instanceNameValid;
	private boolean _syncLabelValid;

	private List<String> _syncPointLabels;

	// MOM attribute handles and object handles
	private ObjectClassHandle _momFederate;
	private AttributeHandle _momHLAfederateType;
	private AttributeHandle _momHLAfederateHost;
	private AttributeHandle _momHLAfederateLookAhead;
	private AttributeHandle _momHLAfederateFDDID;	

	private Thread federatesWorkerThread;

	private AttributeHandle _hlaManagerSimRT;
	private AttributeHandle _hlaManagerSimStop;
	private ObjectInstanceHandle _hlaManagerSimInstance;

	/**
	 * Instantiate an HLAManager1516
	 * @param configFile	the HLA configuration file
	 */
	public HLAManager1516(String configFile) {
		super();
		HLAManager1516.configFile = configFile;
		try {
			if (configFile.indexOf(':') > 1)
				_hlaConfiguration = new HLAConfiguration(new URL(configFile));
			else {
				File file = new File(configFile);
				_hlaConfiguration = new HLAConfiguration(file.toURI().toURL());
			}
			initHLAManager();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Run the federation
	 * @see norvanex.hla.manager.HLAManager#runFederation()
	 */
	@Override
	public boolean runFederation() {
		//SET UP THE HLA FEDERATE:
		//	(1) parse init file
		//	(2) create and join federation
		// 	(3) enable time regulating/constrained
		//	(4) register sync points
		//  (5) wait for federates (HLAfederate)
		//	(6) sync federation

		//(1) PARSE INI FILE
		if (!parseInitFile()) {
			System.out.println("Couldn't parse init file " + _hlaConfiguration.getConfigFile());
			return false;
		}

		//(2) CREATE & JOIN FEDERATION
		if (!createAndJoinFederation()) {
			System.out.println("Couldn't create and join federation");
			return false;
		}

		//(3) ENABLE TIME REGULATION/CONSTRAINED
		if (!enableHLATime()) {
			System.out.println("Couldn't enable time regulation or time constrained");
			stopFederation();
			return false;
		}

		//(4) REGISTER SYNC POINTS
		if (!registerSynchronizationPoints()) {
			System.out.println("Couldn't register synchronization points");
			stopFederation();
			return false;
		}

		//(5) WAIT FOR e.g. FEDERATES
		if (!waitForFederatesToJoin()) {
			System.out.println("Couldn't wait on the other federates");
			stopFederation();
			return false;
		}

		//(6) SYNCHRONIZE FEDERATION
		if (!synchronizeFederation()) {
			System.out.println("Couldn't synchronize Federation");
			stopFederation();
			return false;
		}

		//****************** START THE SIMULATION **************************

		Thread federationRunner = new Thread(new FederationRunnable());
		// As a daemon, this thread does not keep the JVM alive on its own.
		federationRunner.setDaemon(true);
		federationRunner.start();

		return true;
	}


	/**
	 * Stop the simulation: destroy the federation execution
	 */
	@Override
	public void stopFederation() {
		System.out.println("\nDestroying federation execution....");

		//stop simulation and release object
		_federationRunning = false;

		//interrupt federates worker thread
		if (federatesWorkerThread != null)
			federatesWorkerThread.interrupt();

		try {
			Thread.sleep(ONE_SECOND);
			initHLAManager();

			//resign from federation
			_rtiAmbassador.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
			// Under the HLA rules, destroying an execution fails while federates are still joined.
			// That failure is only printed.
			Thread.sleep(3000);

			//destroy federation
			_rtiAmbassador.destroyFederationExecution(_hlaConfiguration.getFederationName());

		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}

		System.out.println("Federation execution destroyed");
	}


	/** Set the acceleration factor, must be greater than 0 */
	@Override
	public void setAccelerateFactor(double accelerateFactor) {
		// Non-positive factors are ignored. Publishing errors are swallowed, for example before
		// the instance is registered.
		if (accelerateFactor > 0.0) {
			_accelerateFactor = accelerateFactor;
			try {
				updateAttributeValues();
			} catch (Exception e) {}
		}
	}


	/** Set a stop request */
	@Override
	public void setStopRequested() {
		_stopRequested = true;
		try {
			updateAttributeValues();
		} catch (Exception e) {}
	}

	/** Get a list of all joined federates */
	@Override
	public String getJoinedFederates() {
		String joinedFederates = "\nJoined Federates:";
		Iterator iterator = _federatesSorted.iterator();
		int counter = 0;
		while (iterator.hasNext()) {
			Federate theFederate = (Federate) iterator.next();
			joinedFederates += "\n"+(++counter)+". '" +
			theFederate.getFederateName() + "'"+" on '"+
			theFederate.getHostName()+"'   lookahead="+theFederate.getLookAheadValue();
		}
		return joinedFederates;
	}


	///////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE methods

	/** Create and join a new HLA Federation */
	private boolean createAndJoinFederation() {
		boolean success = true;
		System.out.println("\nCreating federation execution '"+_hlaConfiguration.getFederationName()+"' ...");

		try {
			_rtiAmbassador = RTI.getRTIambassador(_hlaConfiguration.getRTIhost(), _hlaConfiguration.getRTIport());

			try {
				// Any federation left with the same name is removed first. A failure, for example
				// when none exists, is ignored, and a remaining execution then makes the create
				// below fail.
				_rtiAmbassador.destroyFederationExecution(_hlaConfiguration.getFederationName());
			} catch (Exception ignore) {}
			
			// create and join the federation
			String fomPath = _hlaConfiguration.getFOMPath();
			URL fomURL;
			if (fomPath.indexOf(':') > 1)
				fomURL = new URL(fomPath);
			else {
				File file = new File(fomPath);
				fomURL = file.toURI().toURL();
			}
			
			_rtiAmbassador.createFederationExecution(_hlaConfiguration.getFederationName(), fomURL);
			_rtiAmbassador.joinFederationExecution(_hlaConfiguration.getManagerName(), _hlaConfiguration.getFederationName(), 
					new MyFederateAmbassador(), null);
			System.out.println("Federation created and joined");	
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/** Enable HLA Time and set HLA Lookahead */
	private boolean enableHLATime() {
		boolean success = true;
		try {
			if (getTimeStep() < 0)
				throw new IllegalArgumentException(
						"lookahead value must be greater than 0");

			// The lookahead used for time regulation is the configured time step.
			_lookAhead = TimeFactory.getTimeFactory().getLogicalTimeInterval(
					getTimeStep());

			// enable time regulation
			System.out.println("\nFederate '"+_hlaConfiguration.getManagerName()+"' enables time regulating and time constrained..");
			// Constrained is enabled before regulation. Each request is made while holding the
			// monitor, so its enabled callback cannot notify before the matching wait starts.
			synchronized (_timeMonitor) {
				_rtiAmbassador.enableTimeConstrained();
				_timeMonitor.wait();
				_rtiAmbassador.enableTimeRegulation(_lookAhead);
				_timeMonitor.wait();	
				_rtiAmbassador.enableAsynchronousDelivery();
			}
			System.out.println("Federate is time regulating and time constrained");	
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/** Register all synchronization points from the configuration */
	private boolean registerSynchronizationPoints() {
		boolean success = true;
		try {

			// (4) register all synchronization points
			System.out.println("\nRegister synhronization points..");
			_syncPointLabels = _hlaConfiguration.getSynchronizationPoints();
			Iterator iterate = _syncPointLabels.iterator();
			while (iterate.hasNext()) {
				String label = (String) iterate.next();
				// The registration callback sets _syncLabelValid and notifies while this thread is
				// waiting. Holding the monitor across the call keeps that notify from being
				// missed.
				synchronized(_syncMonitor) {
					_rtiAmbassador
					.registerFederationSynchronizationPoint(label, null);
					_syncMonitor.wait();	
				}
				// Any rejected label aborts registration of the remaining labels.
				if (!_syncLabelValid) {
					throw new IllegalArgumentException("Couldn't register synchronization point '" +
							label + "' in Federation");
				}				
			}
			System.out.println("Synhronization points registered\n");			

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}


	/**  WAIT FOR ALL FEDERATES DEFINED IN THE INIT FILE */
	private boolean waitForFederatesToJoin() {
		boolean success = true;
		try {
			// start worker thread for 'federatesWithValues'
			if (federatesWorkerThread == null) {
				federatesWorkerThread = new Thread(new FederatesJoinedWorker());
				federatesWorkerThread.setDaemon(true);			
			}
			federatesWorkerThread.start();

			// get list with federates to find
			_federatesToFind = _hlaConfiguration.getFederates();
			_federatesMissing = _hlaConfiguration.getFederates();

			// wait for all federates
			while (_federatesMissing.size() > 0) {

				synchronized (_federatesWithValues) {
					// Woken by reflectAttributeValues or removeObjectInstance, which both notify
					// on _federatesWithValues after changing the lists. Checked again under the
					// lock, as the last values may have come since the loop's check.
					if (_federatesMissing.size() > 0)
						_federatesWithValues.wait();

					//print out which federates we have read in the correct order
					Iterator iterator = _federatesSorted.iterator();
					System.out.print("Joined Federates: ");
					int number = 0;
					double lastLookAhead = 0;
					while (iterator.hasNext()) {
						Federate theFederate = (Federate) iterator.next();
						System.out.print("\n"+(++number)+".  '" +
								theFederate.getFederateName() + "'"+" on '"+
								theFederate.getHostName()+"' lookahead="+
								theFederate.getLookAheadValue());
						// This only warns and never rejects a federate.
						if (theFederate.getLookAheadValue() < lastLookAhead) {
							System.out.print("\n\nWARNING WARNING!!! "+
									theFederate.getLookAheadValue()+" is less than previous lookahead value "+
									lastLookAhead+". This can cause problem during simulation\n");
						}
						lastLookAhead = theFederate.getLookAheadValue();
					}
					//check which federates we are still missing
					if (_federatesMissing.size() > 0) {
						iterator = _federatesMissing.iterator();
						number = 0;
						System.out.print("\n\nStill missing: ");
						while(iterator.hasNext()) {
							System.out.print("\n"+(++number)+".  '"+iterator.next()+"'   ");
						}		
					}
					System.out.print("\n\n");
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}


	/** Synchronize Federation and publish - subscribe ATTRIBUTES */
	private boolean synchronizeFederation() {
		boolean success = true;
		try {

			// (6) register, initialize, and import objects
			registerObjects(_syncPointLabels.get(0));
			// The first three configured labels are used in order for register, initialize and
			// import. With fewer than three, the index error is caught below and false is
			// returned.
			initializeObjects(_syncPointLabels.get(1));
			importObjects(_syncPointLabels.get(2));

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}


	/** Register objects and be synchronized */
	private void registerObjects(String syncLabel) throws Exception {

		// publish and register the object
		ObjectClassHandle hlaClassHandle = _rtiAmbassador.getObjectClassHandle("MOP.SimManager");
		_hlaManagerSimRT = _rtiAmbassador.getAttributeHandle(hlaClassHandle, "RTInfo");
		_hlaManagerSimStop = _rtiAmbassador.getAttributeHandle(hlaClassHandle, "stopRequested");

		AttributeHandleSet attributeSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
		attributeSet.add(_hlaManagerSimRT);
		attributeSet.add(_hlaManagerSimStop);
		_rtiAmbassador.publishObjectClassAttributes(hlaClassHandle, attributeSet);

		// The name must be reserved before registerObjectInstance can use it. Either reservation
		// callback sets _instanceNameValid and wakes this wait.
		synchronized (_objectMonitor) {
			_rtiAmbassador.reserveObjectInstanceName("simManager");		
			_objectMonitor.wait();
		}
		if (!_instanceNameValid)
			throw new Exception("Couldn't register object 'simManager' in the RTI");
		_hlaManagerSimInstance = _rtiAmbassador.registerObjectInstance(hlaClassHandle, "simManager");

		//wait for synchronization
		System.out.println("\nSynchronize on point 1..");
		synchronized(_syncMonitor) {
			// federationSynchronized wakes this wait, but only for labels listed in
			// _syncPointLabels.
			_rtiAmbassador.synchronizationPointAchieved(syncLabel);
			_syncMonitor.wait();	
		}		
		System.out.println("done");
	}


	/** Initialize objects and be synchronized */
	private void initializeObjects(String syncLabel) throws Exception {

		// update/reflect some attribute values
		updateAttributeValues();

		// wait for synchronization
		System.out.println("\nSynchronize on point 2..");
		synchronized(_syncMonitor) {
			_rtiAmbassador.synchronizationPointAchieved(syncLabel);
			_syncMonitor.wait();				
		}
		System.out.println("done");
	}


	/** Update the HLA Object Instance Atributes with current values */
	private void updateAttributeValues() throws Exception {
		// The stop flag is sent as an int, 0 or 1.
		int stopRequested = 0;
		if (_stopRequested)
			stopRequested = 1;

		AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(2);
		// RTInfo carries two doubles: the requested and the estimated acceleration factor.
		valueMap.put(_hlaManagerSimRT,ByteArray.toArray(new double[]{
				getAccelerateFactor(), getEstimatedAccFactor()}));
		valueMap.put(_hlaManagerSimStop,ByteArray.toArray(new int[] {stopRequested}));
		_rtiAmbassador.updateAttributeValues(_hlaManagerSimInstance, valueMap, null);
	}


	/** Import objects and be synchronized */
	private void importObjects(String syncLabel) throws Exception {

		// wait for synchronization
		System.out.println("\nSynchronize on point 3..");
		synchronized(_syncMonitor) {
			_rtiAmbassador.synchronizationPointAchieved(syncLabel);
			_syncMonitor.wait();	
		}
		System.out.println("done");
	}



	///////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL CLASSES

	/**
	 * This runnable class is used to request attribute values from MOM objects. In
	 * this case the objects are Federates
	 */
	class FederatesJoinedWorker implements Runnable {
		/**
		 * If any HLA Field Model Objects are discovered the attributes are requested
		 */
		public void run() {

			// lookup MOM field attribute handles 
			try {
				_momFederate = _rtiAmbassador.getObjectClassHandle("HLAmanager.HLAfederate"); 
				_momHLAfederateType = _rtiAmbassador.getAttributeHandle(_momFederate, "HLAfederateType"); 
				_momHLAfederateHost = _rtiAmbassador.getAttributeHandle(_momFederate, "HLAfederateHost");
				_momHLAfederateFDDID = _rtiAmbassador.getAttributeHandle(_momFederate, "HLAFDDID");
				_momHLAfederateLookAhead = _rtiAmbassador.getAttributeHandle(_momFederate, "HLAlookahead");

				AttributeHandleSet momSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
				momSet.add(_momHLAfederateType);
				momSet.add(_momHLAfederateHost);
				momSet.add(_momHLAfederateFDDID);
				momSet.add(_momHLAfederateLookAhead);

				_rtiAmbassador.subscribeObjectClassAttributes(_momFederate, momSet);

				int findx;
				int federatesJoined = 0;
				while (true) {

					// discovered federates are put in a queue. Request attributes
					// for the newly discovered ones in the order they joined
					synchronized (_federatesDiscovered) {				
						// federatesJoined counts the objects already asked for values, so each
						// discovered object is requested once, one second apart, in discovery
						// order.
						for (findx = federatesJoined; findx < _federatesDiscovered.size(); findx++) {
							Thread.sleep(ONE_SECOND);
							_rtiAmbassador.requestAttributeValueUpdate((ObjectInstanceHandle) _federatesDiscovered.get(findx), momSet, null);
						}
						federatesJoined = _federatesDiscovered.size();
						// discoverObjectInstance notifies here for each new federate object. An
						// interrupt from stopFederation ends the worker through the
						// InterruptedException branch.
						_federatesDiscovered.wait();					
					}

				}
			} catch (InterruptedException e) {
			} catch (Exception ex) {	
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}
	}


	/**
	 * This runnable class is used to advance federation time in steps,
	 * paced against the wall-clock by the acceleration factor.
	 */
	class FederationRunnable implements Runnable {
		private boolean firstRun;
		private double lastAccFactor;
		public void run() {
			double timeFilterFactor = HLAManager1516.this.getTimeFilterFactor();
			double timeStep = HLAManager1516.this.getTimeStep();
			double accNow = HLAManager1516.this.getAccelerateFactor();
			long timeNow = 0;
			long timePrevious = 0;
			long istep = 1;
			double sleepTime = 0;
			HLAManager1516.this._federationPaused = false;
			_federationRunning = true;
			firstRun = true;
			double machineTime = 0;

			while (_federationRunning) {
				try {

					//IF WE ARE TIME CONSTRAINED WE WAIT FOR THE timeAdvanceGrant() CALL
					//TO COME BEFORE WE PROGRESS TO THE NEXT TIME STEP
					synchronized (_timeMonitor) {
						do {
							//calculate time estimation
							timePrevious = timeNow;
							timeNow = System.currentTimeMillis();
							double accPrevious = accNow;
							accNow = HLAManager1516.this.getAccelerateFactor();
							// This must run before calculateMachineTime in the same pass, because
							// calculateMachineTime clears firstRun. That way both see firstRun on
							// the first pass. The elapsed interval is paired with accPrevious
							// because that interval was paced with the previous factor.
							calculateStepTime((timeNow - timePrevious)/1000.0, timeFilterFactor, timeStep, accPrevious);
							// Machine time is the wall time of the last pass minus the time spent
							// sleeping, i.e. the time the federation actually worked, smoothed by
							// the filter factor.
							machineTime = calculateMachineTime(machineTime, (timeNow-timePrevious -(long)(1000.0 * sleepTime))/1000.0,
									timeFilterFactor, timeStep, accNow);

							//Progress time in sync with HLA time and take human intervention into account
							sleepTime = getSleepTime(machineTime, timeStep, accNow);
							// While paused this loop keeps pacing against the wall clock but never
							// requests a time advance.
							Thread.sleep((long)(sleepTime*1000.0));
						} while (HLAManager1516.this._federationPaused);

						//time advance request
						_rtiAmbassador.timeAdvanceRequest(TimeFactory.getTimeFactory().getLogicalTime(istep*timeStep));
						// Each time advance request is matched by exactly one timeAdvanceGrant,
						// whose notify ends this wait. Because the request is made while holding
						// _timeMonitor, the grant callback cannot notify before this thread is
						// waiting, so the wake-up is not lost.
						_timeMonitor.wait();
						istep++;
					}

				} catch (Exception ex) {
					// Any failure, including an interrupted wait, ends the time loop.
					_federationRunning = false;
				}

				//if simulation time is reached request stop of simulation
				if (istep*timeStep >= _hlaConfiguration.getSimulationTime()) {
					// With timeStep 1 and simulation time 10, the grant of time 9 makes istep 10
					// and the stop request is sent here. Time 10 is still requested and granted,
					// after which the check below ends the run.
					System.out.println("Simulation time expired - sending stop request...");
					setStopRequested();
				}
				//if stop request has been sent and all federates are finish destroy federation
				if ((istep-1)*timeStep >= _hlaConfiguration.getSimulationTime()) {
					// This is only true one step after the stop request, giving the other
					// federates one more granted step to see it before the process exits.
					stopFederation();
					System.exit(0);
				}
			}
		}

		/** calculate the time that we should sleep to keep in sync with HLA time*/
		private double getSleepTime(double theMachineTime, double theTimeStep,
				double accFactor) {
			// SLEEP TO SYNCHRONIZE WITH WALL-CLOCK
			double theSleepTime = theTimeStep / accFactor - theMachineTime;
			// For example, timeStep 0.1 with acceleration 2 allows 0.05 s of wall time per step.
			// With a smoothed machine time of 0.02 s this sleeps 0.03 s. A negative result means
			// the federation is behind, and no sleep is done.
			return (theSleepTime > 0.0 ? theSleepTime : 0.0);
		}

		/**  calculateMachineTime */
		private double calculateMachineTime(double theMachineTime, double theMachineTimeLast,
				double theTimeFilterFactor, double theTimeStep, double accFactor) {
			// The first call only records the simulation start and returns 0. Later samples are
			// clamped to 0 .. timeStep/accFactor before averaging. With filter 0.1, previous 0.02
			// and sample 0.04, the result is 0.022.
			if (firstRun) {
				firstRun = false;
				_startOfSimulation = System.currentTimeMillis();
				return 0;
			}

			//machine time should never exceed the time-step. Occasionally this can
			//happen due to heavy calculations
			if (theMachineTimeLast > (theTimeStep / accFactor))
				theMachineTimeLast = theTimeStep / accFactor;
			else if (theMachineTimeLast < 0)
				theMachineTimeLast = 0.0;

			//calculate average
			return (1.0-theTimeFilterFactor)*theMachineTime + theTimeFilterFactor*theMachineTimeLast;
		}

		/**  calculateStepTime */
		private void calculateStepTime(double theTime, double theTimeFilterFactor,
				double theTimeStep, double accFactor) {
			//calculate average step time
			double stepTimePrevious = _estimatedStepTime;
			if (firstRun) {
				_estimatedStepTime = theTimeStep/accFactor;
			} else {
				theTime = theTime > 0.0 ? theTime : 0.001;//just to avoid divide by zero
				//check if acceleration factor is different from last acceleration factor
				//or if time elapsed is less than a percentage of the previous step-time
				if ((lastAccFactor != accFactor) || theTime < 0.5*stepTimePrevious) {
					// A changed acceleration factor, or a step shorter than half the previous
					// estimate, resets the estimate to the raw sample so the filter does not lag
					// behind the new pace.
					_estimatedStepTime = theTime;
				} else {
					// For example, filter 0.1, previous 0.10 and sample 0.20 give 0.11.
					_estimatedStepTime = (1.0-theTimeFilterFactor)*stepTimePrevious + theTime*theTimeFilterFactor;
				}
			}
			// Peers are only told about a new estimate when it moved more than 5 %. For example,
			// 0.100 to 0.106 is a 6 % change and is published.
			if (Math.abs((_estimatedStepTime-stepTimePrevious)/stepTimePrevious) > 0.05) {
				try {updateAttributeValues();}catch (Exception e) {}
			}
			lastAccFactor = accFactor;
		}
	}



	/**
	 * This class is the FederateAmbassador for receiving callbacks from the
	 * HLA federation.
	 */
	class MyFederateAmbassador extends FederateAmbassadorImpl {
		//////////////////////////////// Synchronization Callbacks ////////////////////////////////////


		/** (4) sync point registration succeeded */
		@Override
		public void synchronizationPointRegistrationSucceeded(
				String synchronizationPointLabel) {
			synchronized (_syncMonitor) {
				_syncLabelValid = true;
				_syncMonitor.notify();
			}
		}


		/** (4) sync point registration failed */
		@Override
		public void synchronizationPointRegistrationFailed(
				String synchronizationPointLabel,
				SynchronizationPointFailureReason reason) {
			synchronized (_syncMonitor) {
				_syncLabelValid = false;
				_syncMonitor.notify();
			}
		}


		/** (5b) federate is synchronized */
		@Override
		public void federationSynchronized(String synchronizationPointLabel) {
			//*******************************************************************
			// If a federate has registered this notification this notification
			// is called for any federation synchronization point. Therefore
			// one sync-point is checked if valid
			//*******************************************************************
			if (_syncPointLabels.contains(synchronizationPointLabel)) {
				synchronized (_syncMonitor) {
					// notifyAll wakes whichever sync wait is pending.
					_syncMonitor.notifyAll();
				}			
			}
		}



		/////////////////////////////// Object Model Discovery //////////////////////////////////

		/** This manager has successfully reserved this object instance name */
		@Override
		public void objectInstanceNameReservationSucceeded(String objectName) {
			synchronized (_objectMonitor) {
				_instanceNameValid = true;		
				_objectMonitor.notifyAll();
			}
		}

		/** This manager couldn't reserve this object instance name */
		@Override
		public void objectInstanceNameReservationFailed(String objectName) {
			synchronized (_objectMonitor) {
				_instanceNameValid = false;		
				_objectMonitor.notifyAll();
			}
		}

		/** Discovered MOM federate objects are queued so their attribute values can be requested */
		@Override
		public void discoverObjectInstance(
				ObjectInstanceHandle theObject,
				ObjectClassHandle theObjectClass, String objectName) {
			try {
				//add each federate to discovered queue
				if (theObjectClass.equals(_momFederate)) {
					synchronized (_federatesDiscovered) {
						_federatesDiscovered.add(theObject);
						// Wakes FederatesJoinedWorker so it requests values for this object.
						_federatesDiscovered.notify();
					}
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}


		/** check if federate should be removed from the federates with	values list */
		@Override
		public void removeObjectInstance(ObjectInstanceHandle theObject,
				byte[] userSuppliedTag, OrderType sentOrdering) {
			try {
				synchronized (_federatesWithValues) {
					// A removed federate goes back on the missing list only if it is one of the
					// configured federates. The notify always runs so the waiting loop reprints
					// the lists.
					if (_federatesWithValues.containsKey(theObject)) {
						Federate theFederate = (Federate) _federatesWithValues.get(theObject);
						if (_federatesToFind.contains(theFederate.getFederateName()))
							_federatesMissing.add(theFederate.getFederateName());
						_federatesSorted.remove(theFederate);
						_federatesWithValues.remove(theObject);
					}
					_federatesWithValues.notify();
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}


		/////////////////////////// Object Reflection ////////////////////////////

		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes, byte[] userSuppliedTag,
				OrderType sentOrdering, TransportationType theTransport) {
			reflectAttributeValues(theObject, theAttributes);
		}

		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes, byte[] userSuppliedTag,
				OrderType sentOrdering, TransportationType theTransport,
				LogicalTime theTime, OrderType receivedOrdering) {
			reflectAttributeValues(theObject, theAttributes);
		}	

		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				LogicalTime theTime,
				OrderType receivedOrdering,
				MessageRetractionHandle retractionHandle) {
			reflectAttributeValues(theObject, theAttributes);
		}


		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes, byte[] userSuppliedTag,
				OrderType sentOrdering, TransportationType theTransport,
				RegionHandleSet sentRegion) {
			reflectAttributeValues(theObject, theAttributes);
		}	

		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes, byte[] userSuppliedTag,
				OrderType sentOrdering, TransportationType theTransport,
				LogicalTime theTime, OrderType receivedOrdering, RegionHandleSet sentRegions) {
			reflectAttributeValues(theObject, theAttributes);
		}	

		/** values were reflected to HLAManager */
		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				LogicalTime theTime,
				OrderType receivedOrdering,
				MessageRetractionHandle retractionHandle,
				RegionHandleSet sentRegions) {
			reflectAttributeValues(theObject, theAttributes);		
		}

		/** another federate requested the current values of the
		 * HLAManager's own attributes */
		@Override
		public void provideAttributeValueUpdate(
				final ObjectInstanceHandle theObject,
				final AttributeHandleSet theAttributes, byte[] userSuppliedTag) {
			try {

				//make sure this is an object and attributes we can provide
				if (theObject.equals(_hlaManagerSimInstance) && (theAttributes.contains(_hlaManagerSimRT) ||
						theAttributes.contains(_hlaManagerSimStop))) {
					// The update runs on its own thread so this callback returns before the RTI is
					// called again.
					new Thread() {public void run() {
						try {
							updateAttributeValues();
						} catch (Exception ex) {}
					}}.start();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}


		//////////////////////////////////// Time Callbacks ///////////////////////////////////

		/** time constrained enabled */
		@Override
		public void timeConstrainedEnabled(LogicalTime time) {
			synchronized (_timeMonitor) {
				_currentTime = time;
				_timeMonitor.notify();
			}
		}

		/** time regulation enabled */
		@Override
		public void timeRegulationEnabled(LogicalTime time) {
			synchronized (_timeMonitor) {
				_currentTime = time;
				_timeMonitor.notify();
			}
		}

		/** advance time to the granted logical Double time */
		@Override
		public void timeAdvanceGrant(LogicalTime time) {
			synchronized (_timeMonitor) {
				_currentTime = time;
				_timeMonitor.notify();
			}
		}


		///////////////////////////////////////////////////////////////////////////////////////
		//INTERNAL METHODS

		/** values were reflected to HLAManager from HLAfederate */
		private void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes) {
			try {
				// a federate was found. Update federate structure with attributes
				// received
				if (theAttributes.containsKey(_momHLAfederateType)) {
					synchronized (_federatesWithValues) {
						String federateName = ByteArray.getHLAunicodeString(
								theAttributes.get(_momHLAfederateType));
						String hostname = ByteArray.getHLAunicodeString(
								theAttributes.get(_momHLAfederateHost));
						ByteArray.getHLAunicodeString(
								theAttributes.get(_momHLAfederateFDDID));
						double lookAhead = getHLALogicalTimeInterval(
								theAttributes.get(_momHLAfederateLookAhead));					
						Federate theFederate = new Federate(federateName, hostname, lookAhead);

						//put federate in priority queues
						_federatesWithValues.put(theObject,	theFederate);
						_federatesSorted.add(theFederate);

						// Names not in the configuration are recorded but do not change the
						// missing list.
						if (_federatesMissing.contains(federateName))
							_federatesMissing.remove(federateName);
						_federatesWithValues.notify();
					}
				}		
			} catch (Exception e) {} 
		}

		/** convert value to double */
		private double getHLALogicalTimeInterval(byte[] value) {
			LogicalTimeIntervalFactoryDouble decoder = new LogicalTimeIntervalFactoryDouble();
			double hlaLookAhead = 0;
			try {
				// A value that cannot be decoded yields a lookahead of 0.
				hlaLookAhead = TimeFactory.getLogicalTimeIntervalValue(decoder.decode(value, 4));
			} catch (Exception e) {}
			return hlaLookAhead;
		}

	}
}
