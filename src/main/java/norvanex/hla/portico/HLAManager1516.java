package norvanex.hla.portico;

import hla.rti.jlc.EncodingHelpers;
import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.LogicalTime;
import hla.rti1516.MessageRetractionHandle;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RegionHandleSet;
import hla.rti1516.ResignAction;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.TransportationType;
import hla.rti1516.jlc.NullFederateAmbassador;
import hla.rti1516.jlc.RtiFactoryFactory;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import norvanex.hla.ByteArray;
import norvanex.hla.manager.HLAManager;
import norvanex.hla.utility.HLAConfiguration;

import org.portico.utils.SystemInformation;

/**
 * This is an implementation of the HLA IEEE 1516 interface <br>
 * 
 * This class implements runFederation(), which perform the whole lifecycle of
 * the federation: - Create federation - Join Federation - Synchronize -
 * Advanced - Resignation
 * 
 * 
 */
public class HLAManager1516 extends HLAManager {

	/**
	 * Federate ambassador - The link from the RTI to the federate
	 */
	private MyFederateAmbassador _fedamb;

	/**
	 * Used for waiting
	 */
	private Object _objectMonitor = new Object();

	/**
	 * true if federate is time_constrained
	 */
	private boolean _isConstrained = false;

	/**
	 * true if federate is time_regulating
	 */
	private boolean _isRegulating = false;

	/**
	 * true while federate waits for timeAdvanceGrant
	 */
	private boolean _isAdvancing = false;

	/**
	 * Synchronization flag on point 1
	 */
	private boolean objectRegistrationCompleted = false;

	/**
	 * Synchronization flag on point 2
	 */
	private boolean objectInitializationCompleted = false;

	/**
	 * Synchronization flag on point 3
	 */
	private boolean objectDiscoveryCompleted = false;

	/**
	 * Join callback flag; currently not used.
	 */
	private boolean gotAjoinCallback = false;

	/**
	 * true if the instance name is valid
	 */
	private boolean _instanceNameValid;

	/**
	 * Set to true by federate ambassador when the sync label registration
	 * has been answered
	 */
	private boolean _syncLabelregistered;

	/**
	 * Information for discovery objects of class HLAfederate
	 */
	private ObjectClassHandle _momFederate;
	private AttributeHandle _momHLAfederateType;
	private AttributeHandle _momHLAfederateHost;
	private AttributeHandle _momHLAfederateLookAhead;
	private AttributeHandle _momHLAfederateFDDID;

	/**
	 * Stuff for the HLAmanager class
	 */
	private AttributeHandle _hlaManagerSimRT;
	private AttributeHandle _hlaManagerSimStop;
	private ObjectInstanceHandle _hlaManagerSimInstance;

	/** *******************End of general declaration **************************** */

	/**
	 * Constructor - Load init file
	 * 
	 * @param configFile
	 */
	public HLAManager1516(String configFile) {
		HLAManager1516.configFile = configFile;
		try {
			// Is configFile an URL?
			if (configFile.indexOf(':') > 1) {
				_hlaConfiguration = new HLAConfiguration(new URL(configFile));
			} else {
				// it is a file
				File file = new File(configFile);
				_hlaConfiguration = new HLAConfiguration(file.toURI().toURL());
			}
			// Initialization runs only when the configuration loaded. Any exception is printed and
			// the object is still constructed.
			initHLAManager();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Method for setting the URL for the configuration file. Wrapping the
	 * method and ignores the call if URL is wrong.
	 * 
	 * @param url URL containing HLAManager configuration
	 */
	@Override
	public void setConfURL(String url) {
		// A malformed URL is ignored and the previous configuration URL stays.
		try {
			setConfURL(new URL(url));
		} catch (Exception e) {
		}
	}

	/**
	 * Method for setting the URL for the configuration file. HLAManager uses a
	 * separate XML configuration file.
	 * 
	 * @param url URL containing HLAManager configuration
	 */
	@Override
	public void setConfURL(URL url) {
		_hlaConfiguration.setXMLurl(url);
	}

	/**
	 * Run the manager
	 */
	@Override
	public boolean runFederation() {
		// Failures before the join return without cleanup. Every later failure resigns and
		// destroys the federation first.
		if (!parseInitFile()) {
			System.out.println("Couldn't parse init file " + _hlaConfiguration.getConfigFile());
			return false;
		}
		if (!createAndJoinFederation()) {
			System.out.println("Couldn't create and join federation");
			return false;
		}
		if (!enableHLATime()) {
			System.out.println("Couldn't enable time regulation or time constrained");
			stopFederation();
			return false;
		}
		if (!registerSynchronizationPoints()) {
			System.out.println("Couldn't register synchronization points");
			stopFederation();
			return false;
		}
		// Wait until all configured federates have joined.
		waitForFederates();
		if (!synchronizeFederation()) {
			System.out.println("Couldn't synchronize Federation");
			stopFederation();
			return false;
		}
		// Now launch a separate thread and let this handles the advanced
		// handling (calls to timeAdvaced) and reflect an acceleration value
		// to the other federates.
		Thread federationRunner = new Thread(new FederationRunnable());
		// The runner is a daemon thread, so it does not keep the JVM alive. runFederation returns
		// as soon as it starts.
		federationRunner.setDaemon(true);
		federationRunner.start();
		return true;
	}

	/**
	 * Terminate the federation.
	 */
	@Override
	public void stopFederation() {
		System.out.println("\nDestroying federation execution....");
		// The runner loop checks this flag once per pass.
		_federationRunning = false;
		try {
			// wait one sec.
			Thread.sleep(ONE_SECOND);
			initHLAManager();

			// Objects owned by this federate are deleted on resign. Destroying the federation
			// throws if other federates are still joined, and that exception is printed.
			_rtiAmbassador.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
			Thread.sleep(3000);
			// The federation name comes from the configuration, the same one used at creation.
			_rtiAmbassador.destroyFederationExecution(_hlaConfiguration.getFederationName());
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
		System.out.println("Federation execution destroyed");
	}

	@Override
	public void setAccelerateFactor(double accelerateFactor) {
		// Zero and negative factors are ignored. Pacing divides timeStep by this factor.
		if (accelerateFactor > 0.0) {
			_accelerateFactor = accelerateFactor;
			// send update
			try {
				// This is only sent once registerObjects has set the handles and the instance.
				// Earlier calls fail and the exception is ignored.
				updateAttributeValues();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The estimated acceleration done by the manager will be based on:
	 * GetTimeStep / _estimatedStepTime;
	 */
	@Override
	public double getEstimatedAccFactor() {
		// This is the achieved acceleration. A timeStep of 0.1 with an estimated step time of 0.05
		// s gives 2.0.
		return getTimeStep() / _estimatedStepTime;
	}

	@Override
	public void setStopRequested() {
		_stopRequested = true;
		// send update
		try {
			updateAttributeValues();
		} catch (Exception e) {
		}
	}

	@Override
	public String getJoinedFederates() {
		String joinedFederates = "\nJoined Federates:";
		Iterator iterator = _federatesSorted.iterator();
		HLAManager.Federate theFederate;
		int counter = 0;
		while (iterator.hasNext()) {
			theFederate = (HLAManager.Federate) iterator.next();
			// The listing is numbered from 1 in the sorted order.
			joinedFederates += "\n" + (++counter) + ". '" + theFederate.getFederateName()
					+ "' on '" + theFederate.getHostName() + "'" + "   lookahead=" + theFederate.getLookAheadValue();
		}
		return joinedFederates;
	}

	/**
	 * Create federation object and join federation as an ordinary federate.
	 * 
	 * @return true if successfully
	 */
	private boolean createAndJoinFederation() {

		boolean success = true;

		System.out.println("\nCreating federation execution '" + _hlaConfiguration.getFederationName() + "' ...");
		try {
			_rtiAmbassador = RtiFactoryFactory.getRtiFactory().getRtiAmbassador();
			String fomPath = _hlaConfiguration.getFOMPath();
			URL fomURL;

			// Find out if path is ur or file
			if (fomPath.indexOf(':') > 1) {
				fomURL = new URL(fomPath);
			} else {
				File file = new File(fomPath);
				fomURL = file.toURI().toURL();
			}
			System.out.println("URL: " + fomURL);
			_rtiAmbassador.createFederationExecution(_hlaConfiguration.getFederationName(), fomURL);
			_fedamb = new MyFederateAmbassador();
			_rtiAmbassador.joinFederationExecution(_hlaConfiguration.getManagerName(),
					_hlaConfiguration.getFederationName(), _fedamb, null);
			System.out.println("Federation created and joined");
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Enables the joined federate to be regulated and constrained
	 * 
	 * @return true if no exception is thrown.
	 */
	private boolean enableHLATime() {

		boolean success = true;

		try {
			if (getTimeStep() < 0)
				throw new IllegalArgumentException("lookahead value must be greater than 0");

			_lookAhead = TimeFactory.getTimeFactory().getLogicalTimeInterval(getTimeStep());
			System.out.println("\nFederate '" + _hlaConfiguration.getManagerName()
					+ "' enables time regulating and time constrained..");
			// Constrained is enabled first, then regulation. Each loop returns only once the
			// matching callback has set its flag.
			_rtiAmbassador.enableTimeConstrained();
			while (!_isConstrained) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			_rtiAmbassador.enableTimeRegulation(_lookAhead);
			while (!_isRegulating) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			// We asume asyncronous delivery. evokeMultipleCallbacks or
			// tick() needs to be called!
			_rtiAmbassador.enableAsynchronousDelivery();
			System.out.println("Federate is time regulating and time constrained");
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Register synchronization points
	 * 
	 * @return true if no exception is thrown
	 */
	private boolean registerSynchronizationPoints() {

		boolean success = true;

		try {
			System.out.println("\nRegister synhronization points..");

			System.out.print("Register synchronization point 'Object_Registration_Completed'... ");
			_rtiAmbassador.registerFederationSynchronizationPoint("Object_Registration_Completed", null);
			// The flag is reset after the register call. That still works because answers are only
			// delivered inside evokeMultipleCallbacks. Both the success and the failure callbacks
			// set the flag, so each wait ends on either answer.
			_syncLabelregistered = false;
			while (!_syncLabelregistered) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println(" Done");

			System.out.print("Register synchronization point 'Object_Initialization_Completed'... ");
			_rtiAmbassador.registerFederationSynchronizationPoint("Object_Initialization_Completed", null);
			_syncLabelregistered = false;
			while (!_syncLabelregistered) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println(" Done");

			System.out.print("Register synchronization point 'Object_Discovery_Completed'... ");
			_rtiAmbassador.registerFederationSynchronizationPoint("Object_Discovery_Completed", null);
			_syncLabelregistered = false;
			while (!_syncLabelregistered) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println(" Done");

			System.out.println("Synchronization points succefully registered");
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}
		return success;

	}

	/**
	 * Synchronize federation on the synchronization points
	 * 
	 * @return true if no exception is thrown
	 */
	private boolean synchronizeFederation() {

		boolean success = true;
		try {
			// synchronize on registering objects
			registerObjects();
			System.out.println("\nWaiting for federation to synchronize on point 1 (Objects registered)"
					+ " ... ");
			// The wait continues until federationSynchronized arrives for this exact label, which
			// happens once all joined federates have achieved it.
			_rtiAmbassador.synchronizationPointAchieved("Object_Registration_Completed");
			while (!objectRegistrationCompleted) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println("done");

			// synchronize on object initialize
			initializeObjects();
			System.out.println("\nWaiting for federation to synchronize on point 2 (Object initialization) ...");
			_rtiAmbassador.synchronizationPointAchieved("Object_Initialization_Completed");
			while (!objectInitializationCompleted) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println("done");

			// synchronization om importing objects and discovering
			// each other
			System.out.println("\nWaiting for federation to synchronize on point 3 (Object discovery) ...");
			importObjects();
			_rtiAmbassador.synchronizationPointAchieved("Object_Discovery_Completed");
			while (!objectDiscoveryCompleted) {
				_rtiAmbassador.evokeMultipleCallbacks(0.1, 0.2);
			}
			System.out.println("done");

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * This method handles all the registration process. This is simple, but it
	 * is sufficient.
	 * 
	 * @throws Exception
	 *             if something is wrong when registering objects.
	 */
	private void registerObjects() throws Exception {

		// publish all attributes in SimManager for later to be updated.
		ObjectClassHandle hlaClassHandle = _rtiAmbassador.getObjectClassHandle("MOP.SimManager");
		// updateAttributeValues depends on these handles and on the instance registered below.
		// Nothing may send an update before this method has run.
		_hlaManagerSimRT = _rtiAmbassador.getAttributeHandle(hlaClassHandle, "RTInfo");
		_hlaManagerSimStop = _rtiAmbassador.getAttributeHandle(hlaClassHandle, "stopRequested");
		AttributeHandleSet attributeSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
		attributeSet.add(_hlaManagerSimRT);
		attributeSet.add(_hlaManagerSimStop);
		_rtiAmbassador.publishObjectClassAttributes(hlaClassHandle, attributeSet);
		System.out.println("HLAManager has published object of MOP.SimManager");
		_instanceNameValid = true;
		if (!_instanceNameValid) {
			throw (new Exception("Couldn't register object 'simManager' in the RTI"));
		}
		/* Now let's register the SimManager object */
		_hlaManagerSimInstance = _rtiAmbassador.registerObjectInstance(hlaClassHandle, "simManager");

	}

	/**
	 * Set all initial values. ex. acceleration factor etc.
	 * 
	 * @throws Exception
	 *             if no communication/problems with the RTI
	 */
	private void initializeObjects() throws Exception {
		updateAttributeValues();
	}

	/**
	 * Update all attributes values in the RTI belonging to the SimManager
	 * 
	 * @throws Exception
	 *             if errors occur when updating attribute values.
	 */
	private void updateAttributeValues() throws Exception {
		int stopRequested = 0;

		if (_stopRequested) {
			stopRequested = 1;
		}
		// Package the information to be sent to the RTI (HLA)
		AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(2);
		valueMap.put(_hlaManagerSimRT,
				ByteArray.toArray(new double[] { getAccelerateFactor(), getEstimatedAccFactor() }));
		valueMap.put(_hlaManagerSimStop, ByteArray.toArray(new int[] { stopRequested }));
		// And now sending it to HLA
		_rtiAmbassador.updateAttributeValues(_hlaManagerSimInstance, valueMap, null);
	}

	/**
	 * Nothing to do in this implementation.
	 * 
	 * @throws Exception
	 *             .
	 */
	private void importObjects() throws Exception {

	}

	/**
	 * Wait until all federates in the _federatesToFind join the federation.<br>
	 * WARNING: We can lose join callbacks with the create/join process. It need
	 * to be monitored.
	 */
	private void waitForFederates() {
		try {
			// Separate lists, so if a federate exits, it can be
			// inserted again into the missing ones.
			_federatesToFind = _hlaConfiguration.getFederates();
			_federatesMissing = _hlaConfiguration.getFederates();

			@SuppressWarnings("unused")
			SystemInformation info = SystemInformation.LOCAL;

			// Subscribing to the MOM HLAfederate class makes each joined federate show up through
			// discoverObjectInstance.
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

			double lastLookAhead;
			int number;

			int federatesJoined = 0;
			int lastJoined = 0;
			int i = 0;

			// This runs until every configured name has reflected values. reflectAttributeValues
			// removes names, and removeObjectInstance puts them back.
			while (_federatesMissing.size() > 0) {
				synchronized (_federatesWithValues) {
					// request values of all newly discovered federates.
					for (int findx = federatesJoined; findx < _federatesDiscovered.size(); findx++) {
						Thread.sleep(ONE_SECOND);
						_rtiAmbassador.requestAttributeValueUpdate(
								(ObjectInstanceHandle) _federatesDiscovered.get(findx), momSet, null);
					}
					// lest try to call eveokeMultipleCAllbacks and see if we can
					// catch old joins;
					federatesJoined = _federatesDiscovered.size();
					// Reflect and remove callbacks run on this thread inside this call. They lock
					// _federatesWithValues again, which the reentrant monitor allows.
					_rtiAmbassador.evokeMultipleCallbacks(0.1, 1.0);

					Iterator iterator = _federatesSorted.iterator();
					HLAManager.Federate theFederate;
					// The listing is printed only when the number of known federates has changed.
					if (_federatesSorted.size() != lastJoined) {
						System.out.print("Joined Federates: ");
						number = 0;
						lastLookAhead = 0.0;
						while (iterator.hasNext()) {
							theFederate = (HLAManager.Federate) iterator.next();
							System.out.print("\n" + (++number) + ".  '"
									+ theFederate.getFederateName() + "' on '" + theFederate.getHostName() + "'"
									+ " lookahead=" + theFederate.getLookAheadValue());
							// Lookahead values are compared in the list's iteration order. A
							// warning is printed when one is lower than the value before it.
							if (theFederate.getLookAheadValue() < lastLookAhead) {
								System.out.print("\n\nWARNING WARNING!!! "
										+ theFederate.getLookAheadValue() +
										" is less than previous lookahead value "
										+ lastLookAhead + ". This can cause problem during simulation\n");
							}
							lastLookAhead = theFederate.getLookAheadValue();
						}
						if (_federatesMissing.size() > 0) {
							iterator = _federatesMissing.iterator();
							number = 0;
							System.out.print("\n\nStill missing: ");
							while (iterator.hasNext()) {
								System.out.print("\n" + (++number) + ".  '" + iterator.next()
										+ "'   ");
							}
						}
						System.out.print("\n\n");
						lastJoined = _federatesSorted.size();

					}
				}
			}
		} catch (InterruptedException ex) {
			// already canceled
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	} // method waitForFederates

	class MyFederateAmbassador extends NullFederateAmbassador {

		/**
		 * Called when the registration of a synchronization point succeeded
		 * 
		 * @param synchronizationPointLabel
		 */
		@Override
		public void synchronizationPointRegistrationSucceeded(String synchronizationPointLabel) {
			_syncLabelregistered = true;
		}

		/**
		 * Called when the registration of a synchronization point failed
		 * 
		 * @param synchronizationPointLabel
		 * @param reason
		 */
		@Override
		public void synchronizationPointRegistrationFailed(String synchronizationPointLabel,
				SynchronizationPointFailureReason reason) {
			_syncLabelregistered = true;
		}

		/**
		 * Called by RTI when all joined Federates have reached the
		 * synchronization point
		 * 
		 * @param synchronizationPointLabel
		 */
		@Override
		public void federationSynchronized(String synchronizationPointLabel) {
			// Labels must match the strings used at registration exactly. Any other label only
			// gets printed.
			if (synchronizationPointLabel.equals("Object_Registration_Completed")) {
				objectRegistrationCompleted = true;
			} else if (synchronizationPointLabel.equals("Object_Initialization_Completed")) {
				objectInitializationCompleted = true;
			} else if (synchronizationPointLabel.equals("Object_Discovery_Completed")) {
				objectDiscoveryCompleted = true;
			} else {
				System.out.println("!!! Federation synchronized on unknown synch point: "
						+ synchronizationPointLabel);
			}
		}

		@Override
		public void objectInstanceNameReservationSucceeded(String objectName) {
			synchronized (_objectMonitor) {
				_instanceNameValid = true;
				_objectMonitor.notifyAll();

			}
		}

		@Override
		public void objectInstanceNameReservationFailed(String objectName) {
			synchronized (_objectMonitor) {
				_instanceNameValid = false;
				_objectMonitor.notifyAll();
			}
		}

		@Override
		public void discoverObjectInstance(
				ObjectInstanceHandle theObject,
				ObjectClassHandle theObjectClass,
				String objectName) {
			try {
				// Only HLAfederate instances are kept. Other discoveries are ignored.
				if (theObjectClass.equals(_momFederate)) {
					// Remember the discovered HLAfederate object, so its
					// values can be requested later.
					synchronized (_federatesDiscovered) {
						_federatesDiscovered.add(theObject);
					}
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}

		}

		@Override
		public void removeObjectInstance(
				ObjectInstanceHandle theObject,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				LogicalTime theTime,
				OrderType receivedOrdering) {
			// Every overload funnels into the three-argument version. Time and retraction handle
			// are ignored.
			removeObjectInstance(theObject, userSuppliedTag, sentOrdering);
		}

		@Override
		public void removeObjectInstance(
				ObjectInstanceHandle theObject,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				LogicalTime theTime,
				OrderType receivedOrdering,
				MessageRetractionHandle msgHandle) {
			removeObjectInstance(theObject, userSuppliedTag, sentOrdering);

		}

		@Override
		public void removeObjectInstance(
				ObjectInstanceHandle theObject,
				byte[] userSuppliedTag,
				OrderType sentOrdering) {
			try {
				synchronized (_federatesWithValues) {
					// The name goes back into the missing list only if it is one of the configured
					// federates, which makes waitForFederates wait for it again.
					if (_federatesWithValues.containsKey(theObject)) {
						Federate theFederate = (Federate) _federatesWithValues.get(theObject);
						if (_federatesToFind.contains(theFederate.getFederateName())) {
							_federatesMissing.add(theFederate.getFederateName());
						}
						_federatesSorted.remove(theFederate);
						_federatesWithValues.remove(theObject);
					}
					_federatesWithValues.notify();
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}

		} // method

		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport)
		{
			// Every overload funnels into the private two-argument version, so timestamps, regions
			// and tags are ignored.
			reflectAttributeValues(theObject, theAttributes);
		}

		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				LogicalTime theTime,
				OrderType receivedOrdering)
		{
			reflectAttributeValues(theObject, theAttributes);
		}

		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				LogicalTime theTime,
				OrderType receivedOrdering,
				MessageRetractionHandle retractionHandle)
		{
			reflectAttributeValues(theObject, theAttributes);
		}

		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				RegionHandleSet sentRegion)
		{
			reflectAttributeValues(theObject, theAttributes);
		}

		@Override
		public void reflectAttributeValues(
				ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes,
				byte[] userSuppliedTag,
				OrderType sentOrdering,
				TransportationType theTransport,
				LogicalTime theTime,
				OrderType receivedOrdering,
				RegionHandleSet sentRegions)
		{
			reflectAttributeValues(theObject, theAttributes);
		}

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
				RegionHandleSet sentRegions)
		{
			reflectAttributeValues(theObject, theAttributes);
		}

		@Override
		public void provideAttributeValueUpdate(
				ObjectInstanceHandle theObject,
				AttributeHandleSet theAttributes,
				byte[] tag) {
			// we send update and userSuppliedTag = null;
			try {
				// The update is sent from a separate thread, not from
				// within the callback.
				if (theObject.equals(_hlaManagerSimInstance)) {
					// An update is sent only for our SimManager instance and when one of its two
					// published attributes is requested.
					if (theAttributes.contains(_hlaManagerSimRT) ||
							theAttributes.contains(_hlaManagerSimStop)) {
						new Thread() {
							@Override
							public void run() {
								try {
									updateAttributeValues();
								} catch (Exception e) {
								}
							}
						}.start();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void timeConstrainedEnabled(LogicalTime time) {
			// The three time callbacks all store the granted or enabled time in _currentTime.
			_currentTime = time;
			_isConstrained = true;
		}

		@Override
		public void timeRegulationEnabled(LogicalTime time) {
			_currentTime = time;
			_isRegulating = true;
		}

		@Override
		public void timeAdvanceGrant(LogicalTime time) {
			_currentTime = time;
			// Clearing this flag ends the wait in FederationRunnable.run.
			_isAdvancing = false;
		}

		// Reflect the values
		private void reflectAttributeValues(ObjectInstanceHandle theObject,
				AttributeHandleValueMap theAttributes) {
			// An update without the type attribute is skipped. The federate name is taken from
			// that attribute.
			if (theAttributes.containsKey(_momHLAfederateType)) {
				synchronized (_federatesWithValues) {
					String federateName = EncodingHelpers.decodeString(theAttributes
							.get(_momHLAfederateType));
					String hostname = EncodingHelpers.decodeString(theAttributes
							.get(_momHLAfederateHost));

					EncodingHelpers.decodeString(theAttributes.get(_momHLAfederateFDDID));

					String sLookAhead = EncodingHelpers.decodeString(theAttributes
							.get(_momHLAfederateLookAhead));
					// A lookahead that is not numeric text throws NumberFormatException out of
					// this callback.
					double lookAhead = Double.parseDouble(sLookAhead);
					Federate theFederate = new Federate(federateName, hostname, lookAhead);

					_federatesWithValues.put(theObject, theFederate);
					_federatesSorted.add(theFederate);
					if (_federatesMissing.contains(federateName)) {
						_federatesMissing.remove(federateName);
					}
					_federatesWithValues.notify();

				}
			}
		}
	} // class MyFederateAmbassador

	/**
	 * Runs until time to advance is reached.
	 *
	 */
	class FederationRunnable implements Runnable {
		boolean firstRun;
		double lastAccFactor;

		@Override
		public void run() {
			// Some standard stuff.
			double timeFilterFactor = getTimeFilterFactor();
			double timeStep = getTimeStep();
			double accNow = getAccelerateFactor();
			long timeNow = 0;
			long timePrevious = 0;
			long istep = 1;
			double sleepTime = 0;
			_federationPaused = false;
			_federationRunning = true;
			firstRun = true;
			double machineTime = 0;

			while (_federationRunning) {
				try{
					do {
						// Get various times.
						timePrevious = timeNow;
						timeNow = System.currentTimeMillis();
						double accPrevious = accNow;
						accNow = getAccelerateFactor();
						// This must run before calculateMachineTime, because that method clears
						// firstRun. Both therefore see firstRun on the first pass, when
						// timePrevious is still 0 and the elapsed value is meaningless. The
						// previous factor is passed because the elapsed interval was paced with
						// it.
						calculateStepTime((timeNow - timePrevious) / 1000.0, timeFilterFactor, timeStep, accPrevious);
						// Machine time is elapsed wall time minus the time slept, which is the
						// time spent advancing and handling callbacks. For example, 520 ms elapsed
						// with 400 ms slept gives 0.12 s.
						machineTime = calculateMachineTime(machineTime,
						(timeNow - timePrevious - (long) (1000.0 * sleepTime)) / 1000.0,
						timeFilterFactor, timeStep, accNow);
						// The budget per step is timeStep/acc, and whatever the machine time has
						// not used is slept. With timeStep 0.1, acc 2.0 and machine time 0.02, the
						// sleep is 0.05 - 0.02 = 0.03 s.
						sleepTime = getSleepTime(machineTime, timeStep, accNow);
						
						Thread.sleep((long) (1000.0 * sleepTime));
						// We allow pause.
					} while (_federationPaused); // while paused we will sleep,
													// just hang around here.

					// Advance the time and evoke messages once.
					_isAdvancing = true;
					// The requested time is derived from the step counter rather than summed step
					// by step, so rounding does not accumulate. Step n requests n*timeStep.
					_rtiAmbassador.timeAdvanceRequest(TimeFactory.getTimeFactory().getLogicalTime(
					istep * timeStep));
					// _isAdvancing is set before the request, and only the timeAdvanceGrant
					// callback clears it. Callbacks arrive only inside evokeMultipleCallbacks, so
					// this loop returns only after the grant.
					while (_isAdvancing) {
						_rtiAmbassador.evokeMultipleCallbacks(0.0, 0.2);
					}
					istep++;
				}catch(Exception ex){
					// Any exception ends the loop after the stop checks below. istep is not
					// incremented in that case.
					_federationRunning = false;
				}
				// should a stop besent (implicit by timing or explicitly set).
				if ((istep * timeStep) >= _hlaConfiguration.getSimulationTime()) {
					// time is runned out. We request all sub managers to stop,
					// and delay one period before termination ourself
					System.out.println("Simulation time expired - sending stop request...");
					setStopRequested();
				}
				// Termination comes one step after the stop request. With timeStep 0.5 and
				// simulation time 2.0, the grant of 1.5 leaves istep at 4, so 4*0.5 >= 2.0 sends
				// the stop request. The next grant, at 2.0, makes istep 5, and (5-1)*0.5 >= 2.0
				// destroys the federation and exits the JVM.
				if (((istep - 1) * timeStep) >= _hlaConfiguration.getSimulationTime()) {
					// One step after the stop request, terminate the
					// federation and exit.
					stopFederation();
					System.exit(0);
				}
			}
		}

		/**
		 * Sleeptime include the wait during timeAdvanceRequest
		 * 
		 * @param theMachineTime
		 *            the last updated machineTime
		 * 
		 * @return time to sleep.
		 */
		private double getSleepTime(double theMachineTime, double theTimeStep,
		double accFactor) {
			// now:
			double theSleepTime = theTimeStep / accFactor
			- theMachineTime;
			if (theSleepTime > 0.0) {
				return theSleepTime;
			} else {
				return 0.0; // we already uses all time available.
			}
		}

		/**
		 * @param theMachineTime
		 *            The last calculated machinetime.
		 * @param theMachineTimeLast
		 *            The machine time used last stepLoop. This is used to update
		 *            machineTime using a EXP FILTER.
		 * @param theTimeFilterFactor
		 *            The lowpass filter factor used for machine time
		 * @param theTimeStep
		 *            The timestep between each federate advance
		 * @param accFactor
		 *            The current acceleration factor
		 * @return machinetime updated
		 */
		private double calculateMachineTime(double theMachineTime,
		double theMachineTimeLast, double theTimeFilterFactor, double theTimeStep,
		double accFactor) {
			// The first call only records the simulation start and returns 0. The first sleep is
			// therefore the full step budget.
			if (firstRun) {
				firstRun = false;
				_startOfSimulation = System.currentTimeMillis();
				return 0.0;
			}

			// The sample is clamped to [0, timeStep/acc], so one slow step cannot push the
			// filtered value past a whole step budget.
			if (theMachineTimeLast > (theTimeStep / accFactor)) {
				theMachineTimeLast = (theTimeStep / accFactor);
			} else if ((theMachineTimeLast) < 0) {
				theMachineTimeLast = 0.0;
			}
			// This is an exponential filter. With factor 0.2, a previous value of 0.05 and a
			// sample of 0.10, the result is 0.8*0.05 + 0.2*0.10 = 0.06.
			return ((1.0 - theTimeFilterFactor) *
			theMachineTime + theTimeFilterFactor * theMachineTimeLast);
		}

		private void calculateStepTime(double theTime, double theTimeFilterFactor,
		double theTimeStep, double accFactor) {
			double stepTimePrevious = _estimatedStepTime;
			if (firstRun) {
				_estimatedStepTime = theTimeStep / accFactor;
			} else {
				// time step should not be negative (systemtime sync stuff)
				theTime = (theTime > 0.0) ? theTime : 0.001;
				// if acceleration changed significantly last time
				// or the current estimated time is totally unrealistic
				// we just want to accept the new value
				if (lastAccFactor != accFactor || theTime < (0.5 * stepTimePrevious)) {
					_estimatedStepTime = theTime;
				} else {
					_estimatedStepTime = (1.0 - theTimeFilterFactor) * stepTimePrevious
					+ theTime * theTimeFilterFactor;
				}
			}

			// Other federates get an update only when the estimate moves more than 5%. Going from
			// 0.100 to 0.106 is 6% and is sent; going to 0.104 is not.
			if (Math.abs((_estimatedStepTime - stepTimePrevious) / stepTimePrevious) > 0.05) {
				try {
					updateAttributeValues();
				} catch (Exception e) {
				}
			}
			// This must be stored after the comparison above, so the next call compares against
			// this call's factor.
			lastAccFactor = accFactor;
		}
	}
}
