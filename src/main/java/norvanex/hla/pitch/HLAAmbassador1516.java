package norvanex.hla.pitch;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.FederateNotExecutionMember;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import norvanex.hla.AttributeType;
import norvanex.hla.HLAAmbassador;
import norvanex.hla.HLAAttribute;
import norvanex.hla.HLAAttributes;
import norvanex.hla.HLAClass;
import norvanex.hla.HLAClasses;
import norvanex.hla.HLAObject;
import norvanex.hla.HLAObjects;
import norvanex.hla.IHLAObject;
import norvanex.utility.IntList;

import se.pitch.prti1516.FederateAmbassadorImpl;
import se.pitch.prti1516.LogicalTimeDouble;
import se.pitch.prti1516.RTI;

/**
 * Singleton adapter over the pRTI 1516 RTIambassador. The int handles it hands out are indices
 * into the local tables _hlaClasses, _hlaAttributes and _hlaObjects, which map to the RTI's own
 * handle objects. Failures return -1 (or null, or -2.0 for times) and set _errorMesg and
 * _detailedErrorMesg. Blocking calls wait on a monitor until the matching MyFederateAmbassador
 * callback notifies it.
 */
public class HLAAmbassador1516 extends HLAAmbassador {

	private static HLAAmbassador1516        _hlaAmb;
	/**
	 * Replaced by initFederate on every join. The constructor of Worker starts the thread.
	 */
	private HLAAmbassador1516.Worker        _workerThread;
	/**
	 * FIFO queue of work handed from RTI callbacks to the worker thread. Guarded by its own
	 * monitor.
	 */
	private LinkedList<WorkerTask>          _workerTaskList;


	/**
	 * _timeMonitor pairs time requests with their grant callbacks, and _objectMonitor pairs name
	 * reservations with theirs. Both are created in initFederate and set to null in
	 * cleanUpFederate.
	 */
	private Object               _timeMonitor, _objectMonitor;


	/**
	 * Private, so instances come only from getInstance.
	 */
	private HLAAmbassador1516() {
		super();
	}

	/**
	 * Returns the singleton instance of HLAAmbassador1516
	 * @return
	 */
	public static HLAAmbassador1516 getInstance() {
		// Created on the first call. Later calls return the same instance.
		if (_hlaAmb == null) {
			_hlaAmb = new HLAAmbassador1516();
		}
		return _hlaAmb;
	}

	/**
	 * Creates a federation, and joins the federation
	 * @param hostName
	 * @param port
	 * @param federationName
	 * @param federateName
	 * @param fomPath
	 * @param lookAhead
	 * @return
	 */
	@Override
	synchronized public int createAndJoinFederation(
					final String hostName, 
					final int port, 
					final String federationName,
					final String federateName,
					final String fomPath,
					final double lookAhead ) 
	{    	
		// Any failure to create returns -1 without attempting the join. This includes the RTI
		// rejecting a federation that already exists, so a federate joining an existing federation
		// should call joinFederation directly.
		int retCode = createFederation( hostName, port, federationName, fomPath );
		if ( retCode != 0 ) return -1;
		return joinFederation( hostName, port, federationName, federateName, lookAhead );
	}
	/**
	 *  Joins a federation
	 *  @param hostName
	 *  @param port   zero or less will assign 8989
	 *  @param federationName &emsp;&emsp;The name of the federation 
	 *  @param federateName &emsp; &emsp; &emsp;A (unique) name for the federate
	 *  @param lookAhead
	 *  @return         returns zero upon success
	 */
	@Override
	synchronized public int joinFederation(
			final String hostName, 
			int port, 
			final String federationName, 
			final String federateName, 
			final double lookAhead) 
	{
		// Runs before the lookahead is checked. Every call therefore discards all tables, monitors
		// and queued tasks from a previous session and starts a new worker, even if the join then
		// fails.
		initFederate();
		if ( lookAhead < 0 ) {
			_errorMesg = "Can't assign negative lookahead time";
			return -1;
		}
		// Kept as an interval. requestTimeAdvance and the timestamped sendObjectUpdates add it to
		// _currentTime to get the earliest allowed time.
		_lookAhead = TimeFactory.getTimeFactory().getLogicalTimeInterval(lookAhead);
		// An ambassador already connected by createFederation is reused. A new connection is made
		// only when none exists, for example after cleanUpFederate.
		if ( _rtiAmbassador == null ) {
			try {
				if ( port <= 0 ) port = RTI_PORT;
				_rtiAmbassador     = RTI.getRTIambassador( hostName, port );
			}
			catch ( Exception ex ) {
				_errorMesg         = ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
				return -1;
			}
		}
		try {
			_federateHandle = _rtiAmbassador.joinFederationExecution( federateName, federationName,
					new MyFederateAmbassador(), null );
			_federation = federationName;
			// The order is: constrained, then regulating with the lookahead, then asynchronous
			// delivery. Each enable call is made while holding _timeMonitor, and the confirming
			// callback must take the same monitor. So the callback cannot notify before wait()
			// releases the monitor, and the notify is not lost. A wait can also end through
			// resignFederate, which is why each wait is followed by checkResigning.
			synchronized ( _timeMonitor ) {
				_rtiAmbassador.enableTimeConstrained();
				_timeMonitor.wait();
				checkResigning();
				_rtiAmbassador.enableTimeRegulation( _lookAhead );
				_timeMonitor.wait();
				checkResigning();
				// Lets receive-order callbacks, such as reflections without a timestamp, be
				// delivered even when no time advance is pending.
				_rtiAmbassador.enableAsynchronousDelivery();
			}
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
		return 0;
	}


	/**
	 * An RTI-specific double representation of current time
	 * @return
	 */
	@Override
	public double getLogicalTime() {
		// _currentTime is set only by the constrained, regulation and time-advance-grant
		// callbacks.
		return TimeFactory.getTimeFactory().getLogicalTimeValue(_currentTime);
	}

	/**
	 * Sends a request to register a synchronization point
	 * @param syncLabel                 A descriptive label
	 * @return  int   returns zero if successful
	 */
	@Override
	synchronized public int registerFederationSynchronizationPoint( final String syncLabel ) {
		// The list is locked before the RTI call. The succeeded and failed callbacks lock the same
		// list, so their notify cannot come before this wait. The label itself is added to the
		// list only later, when announceSynchronizationPoint is called back.
		synchronized ( _syncPointLabels ) {
			try {
				_rtiAmbassador.registerFederationSynchronizationPoint( syncLabel, null );
				_syncPointLabels.wait();
				checkResigning();
			}
			catch ( Exception ex ) {
				_errorMesg         = ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
				return -1;
			}
		}
		// Holds the outcome of the last registration callback, true on success and false on
		// failure.
		return ( _syncLabelValid ) ? 0 : -1;
	}

	/**
	 *  Sends a request to tell the federation, from the federate’s point of
	 * view, that it has reached a synchronization point.
	 * @param syncLabel
	 * @return  -1 upon failure, and 0 upon success
	 */
	@Override
	synchronized public int synchronizationPointAchieved( final String syncLabel ) {
		// The label must already have been announced to this federate by
		// announceSynchronizationPoint. Otherwise the call fails with -1.
		if ( _syncPointLabels.contains( syncLabel ) == false ) {
			_errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
			return -1;
		}
		// Locks the String instance stored in the list, not the argument. federationSynchronized
		// also fetches the stored instance, so both sides use one monitor even when equal strings
		// are different objects.
		final String syncMonitor = (String) _syncPointLabels.get( _syncPointLabels.indexOf( syncLabel ) );
		synchronized ( syncMonitor ) {
			try {
				// With the fixed 500 ms pauses before and after, each call takes at least one
				// second on top of the wait for the whole federation.
				Thread.sleep( 500 );
				_rtiAmbassador.synchronizationPointAchieved( syncLabel );
				// Blocks until every federate has achieved the point and federationSynchronized
				// notifies this label. The caller also keeps this instance's lock while waiting,
				// so other synchronized methods block until then.
				syncMonitor.wait();
				checkResigning();
				Thread.sleep( 500 );
				return 0;
			}
			catch( Exception ex ) {
				_errorMesg         = ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
				return -1;
			}
		}
	}
	/**
	 *  Sends a request to tell the federation, from the federate’s point of
	 * view, that it has reached a synchronization point.
	 * @param syncLabel
	 * @return  -1 upon failure, and 0 upon success
	 */
	@Override
	synchronized public int synchronizationPointAchievedAsync( final String syncLabel ) {
		if ( _syncPointLabels.contains( syncLabel ) == false ) {
			_errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
			return -1;
		}
		final String syncMonitor = (String) _syncPointLabels.get( _syncPointLabels.indexOf( syncLabel ) );
		synchronized ( syncMonitor ) {
			try {
				Thread.sleep( 20 );
				_rtiAmbassador.synchronizationPointAchieved( syncLabel );
				Thread.sleep( 80 );
				return 0;
			}
			catch( Exception ex ) {
				_errorMesg         = ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
				return -1;
			}
		}
	}


	/**
	 * Method checks for status of a synchronization point
	 * @param syncLabel
	 * @return 1 if achieved, 0 if not
	 */
	@Override
	synchronized public int isSynchronizationPointAchieved( final String syncLabel ) {
		// Returns -1 for a label never announced, in addition to the 1 and 0 the doc lists.
		if ( _syncPointLabels.contains( syncLabel ) == false ) {
			_errorMesg = "Synchronization point " + syncLabel + " doesn't exist in local List";
			return -1;
		}
		final int monIndx = _syncPointLabels.indexOf( syncLabel );
		// The reference comparison works because only the Boolean.FALSE and Boolean.TRUE constants
		// are stored. Both lists are appended together under one lock, so the label index is also
		// the status index.
		return ( _syncPointStatus.get( monIndx ) == Boolean.TRUE ) ? 1 : 0;
	}

	/**
	 * Method resigns the federate from the federation
	 * @return 0 upon success, otherwise -1
	 */
	@Override
	public int resignFederate() {
		// Not synchronized on purpose. The blocking methods keep this instance's lock while they
		// wait on other monitors, so a synchronized resign would queue behind them and never wake
		// them.
		if ( _federateHandle == null ) {
			_errorMesg = "Federate doesn't exist anymore";
			return -1;
		}
		// Local copy because cleanUpFederate sets _rtiAmbassador to null, and the finally block
		// still needs it to destroy the federation.
		final RTIambassador rtiAmbassador = _rtiAmbassador;
		try {
			// Set before any notify so that every woken waiter and the worker see it. The worker
			// exits once its queue is empty and this flag is true.
			_resigning = true;
			synchronized( _workerTaskList ) {
				_workerTaskList.notifyAll();
			}
			synchronized ( _objectMonitor ) {
				_objectMonitor.notifyAll();
			}
			synchronized ( _timeMonitor ) {
				_timeMonitor.notifyAll();
			}
			Iterator<?> iterate = _acquisitionMonitorList.iterator();
			while ( iterate.hasNext() ) {
				Object monitor = iterate.next();
				synchronized ( monitor ) {
					monitor.notifyAll();
				}
			}
			// The stored label strings are the monitors that synchronizationPointAchieved waits
			// on.
			iterate = _syncPointLabels.iterator();
			while ( iterate.hasNext() ) {
				String monitor = (String) iterate.next();
				synchronized ( monitor ) {
					monitor.notifyAll();
				}
			}
			Thread.sleep( 2000 );
			// Objects this federate may delete are deleted, and any attributes it still owns are
			// divested.
			_rtiAmbassador.resignFederationExecution( ResignAction.DELETE_OBJECTS_THEN_DIVEST );
			// After this every table and the ambassador are null. Most methods then fail until a
			// join runs initFederate and reconnects.
			cleanUpFederate();
			Thread.sleep( 500 );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
		finally {
			// Runs even when resigning failed. Destruction is rejected while other federates are
			// still joined, and that case is only printed and does not change the return value.
			try {
				rtiAmbassador.destroyFederationExecution( _federation );
			} catch ( Exception e) {
				System.out.println("INFO: Could not destroy federation when resigning federate. " + e);
			}
		}
		return 0;
	}

	/**
	 * Gets the class handle for the class name specified
	 * @param className
	 * @return a handle (an int) for a particular class. -1 if the Class name doesn't exist.
	 */
	@Override
	synchronized public int getClassHandle( final String className ) {
		// Repeated calls with the same name return the same local index. The inner catch turns a
		// failed cache lookup into a miss, so the RTI is asked only for names not yet cached. A
		// name the RTI does not know yields -1.
		try {
			int iHandle = -1;
			try {
				final HLAClass hlaClass = _hlaClasses.get( className );
				iHandle = _hlaClasses.indexOf( hlaClass );
			}
			catch ( Exception e ){}
			if ( iHandle != -1 ) return iHandle;
			else {
				final ObjectClassHandle classHandle = _rtiAmbassador.getObjectClassHandle( className );
				// The index returned by add becomes the int handle given to callers.
				iHandle = _hlaClasses.add( new HLAClass( className, classHandle ) );
				return iHandle;
			}
		}
		catch( Exception ex ) {
			_errorMesg         = "Couldn't getObject ClassHandle for " + className + "\n" +ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
	}

	/**
	 * Method gets an int-value handle for an attribute of a class
	 * @param classHandle
	 * @param attribute
	 * @return          An int-value refering to the Attribute in the object class
	 */
	@Override
	synchronized public int getClassAttributeHandle(final int classHandle, final String attribute) {
		// Cached per (class, attribute) pair. The returned index is into one attribute table
		// shared by all classes, so the same name in two classes gives two different handles.
		try {
			int iHandle = -1;
			try {
				final HLAClass hlaClass = _hlaClasses.get( classHandle );
				final HLAAttribute hlaAttribute = _hlaAttributes.get( hlaClass, attribute );
				iHandle = _hlaAttributes.indexOf( hlaAttribute );
			}
			catch ( Exception e ){}
			if ( iHandle != -1 ) return iHandle;
			else {
				// classHandle must be an index returned by getClassHandle.
				final HLAClass hlaClass = _hlaClasses.get( classHandle );
				final AttributeHandle attribHandle = _rtiAmbassador.getAttributeHandle(
						hlaClass.getClassHandle(),
						attribute
				);
				final HLAAttribute hlaAttrib = new HLAAttribute( attribute, hlaClass, attribHandle );
				// Also recorded on the class. registerObject reads the class's attribute list to
				// decide which attributes a new object owns.
				hlaClass.addAttribute( hlaAttrib );
				iHandle =  _hlaAttributes.add( hlaAttrib );
				return iHandle;
			}
		}
		catch ( Exception ex ) {
			// Appends to the previous message instead of replacing it.
			_errorMesg = _errorMesg  + "Couldn't find Attrib\n" +ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
	}

	/**
	 * Publish one or more attributes of an object Class
	 * @param classHandle            Handle of the object Class
	 * @param attributes             One or more attributes, as a list of attribute handles
	 * @param type
	 * @return         0 if success, otherwise -1
	 */
	@Override
	synchronized public int publishClassAttributes(
			final int classHandle, 
			final int[] attributes, 
			final int[] type) {
		// attributes and type are parallel arrays, and type must be at least as long as
		// attributes. Each type value must map to an AttributeType. The type set here decides
		// which get...Attribute method may read the attribute.
		int errorCode = 0;
		try {
			final HLAClass hlaClass = _hlaClasses.get( classHandle );
			//SET the FLAG in the Class that Class should Publish
			final ObjectClassHandle classHandleObj = hlaClass.getClassHandle();
			final AttributeHandleSet attributeSet   = _rtiAmbassador.getAttributeHandleSetFactory().create();
			for ( int attrib = 0; attrib < attributes.length; attrib++ ) {
				final AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
				// An unknown type aborts before the RTI call. Attributes earlier in the loop have
				// already been typed and flagged as published locally.
				if ( attributeType == null ) {
					throw new IllegalArgumentException("attributetype '" + type[attrib] + "' doesn't exist in Examplecorp's definition of datatypes");
				}
				final HLAAttribute hlaAttribute = getAttribute( attributes[attrib], hlaClass );
				hlaAttribute.setAttributeType( attributeType );
				hlaAttribute.setPublished( true );
				attributeSet.add( hlaAttribute.getAttributeHandle() );
			}
			// The RTI replaces this federate's earlier publication for the class with this set.
			// The local published flags are not cleared for attributes left out.
			_rtiAmbassador.publishObjectClassAttributes( classHandleObj, attributeSet );
			// Set only after the RTI accepted the call. getObjects and getObject refuse classes
			// that are neither published nor subscribed.
			hlaClass.setPublished( true );
		}
		catch ( Exception ex ) {
			_errorMesg = "Couldn't publish attribute:\n" +ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * Subscribe to one or more attributes of an object Class
	 * @param classHandle            Handle of the object Class
	 * @param attributes             One or more attributes, as a list of attribute handles
	 * @param type
	 * @return         0 if success, otherwise -1
	 */
	@Override
	synchronized public int subscribeClassAttributes(
			final int classHandle, 
			final int[] attributes, 
			final int[] type) {
		// Same contract as publishClassAttributes: parallel arrays, and each type must map to an
		// AttributeType.
		int errorCode = 0;
		try {
			final HLAClass hlaClass = _hlaClasses.get( classHandle );
			//SET the FLAG in the Class that Class should Subscribe
			final ObjectClassHandle classHandleObj = hlaClass.getClassHandle();
			final AttributeHandleSet attributeSet   = _rtiAmbassador.getAttributeHandleSetFactory().create();
			for ( int attrib = 0; attrib < attributes.length; attrib++ ) {
				final AttributeType attributeType = AttributeType.getAttributeType(type[attrib]);
				if ( attributeType == null ) {
					throw new IllegalArgumentException("attributetype '" + type[attrib] + "' doesn't exist in Examplecorp's definition of datatypes");
				}
				final HLAAttribute hlaAttribute = getAttribute( attributes[attrib], hlaClass );
				hlaAttribute.setAttributeType( attributeType );
				hlaAttribute.setSubscribed( true );
				attributeSet.add( hlaAttribute.getAttributeHandle() );
			}
			// The RTI replaces this federate's earlier subscription for the class with this set.
			_rtiAmbassador.subscribeObjectClassAttributes( classHandleObj, attributeSet );
			hlaClass.setSubscribed( true );
		}
		catch ( Exception ex ) {
			_errorMesg = "Couldn't subscribe attribute:\n" +ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * Method registers a newly created object with proper childs
	 * @param objectName
	 * @param classHandle
	 * @param attributeHandles
	 * @param nelems
	 * @return  an int-value of the newly created handle
	 */
	@Override
	synchronized public int registerObject(
			final String objectName, 
			final int classHandle, 
			final int[] attributeHandles, 
			final int[] nelems ) {
		// Returns the new local object index, or -1. The name is reserved first. _objectMonitor is
		// held from before the reservation request until its callback notifies, so the outcome in
		// _instanceNameValid cannot arrive unseen.
		int objectInstanceIndex = -1;

		synchronized ( _objectMonitor ) {
			try  {
				_rtiAmbassador.reserveObjectInstanceName( objectName );
				_objectMonitor.wait();
				checkResigning();
				if ( _instanceNameValid ) {
					try {
						final HLAClass hlaClass = _hlaClasses.get( classHandle );
						final ObjectInstanceHandle objectHandle = _rtiAmbassador.registerObjectInstance(
								hlaClass.getClassHandle(), 
								objectName
						);
						final IHLAObject hlaObject = new HLAObject( objectName, hlaClass, objectHandle );
						// Every attribute already published for the class is marked owned, because
						// registering an instance gives the registering federate ownership of the
						// published attributes.
						final List<HLAAttribute> classAttributes = hlaClass.getClassAttributes();
						for ( HLAAttribute classAttrib : classAttributes ) {
							if ( classAttrib.isPublished() ) {
								hlaObject.setOwned( classAttrib.getAttributeHandle(), true );
							}
						}
						// attributeHandles and nelems are parallel. Each listed attribute must be
						// among the owned, published ones and needs at least 1 element. In
						// initializeObjectAttributes, 0 is allowed.
						for ( int attrib = 0; attrib < attributeHandles.length; attrib++ ) {
							final AttributeHandle attribHandle = getAttribute(
									attributeHandles[attrib], 
									hlaClass
							).getAttributeHandle();
							if ( hlaObject.isOwned( attribHandle ) == false ) {
								throw new IllegalArgumentException("Attribute " +
										attribHandle.toString() +
										" isn't owned by Object " + hlaObject.getID()
								);
							}
							if ( nelems[attrib] < 1 ) {
								throw new IllegalArgumentException("Number of elements is negative or zero");
							}
							hlaObject.initializeAttribute( attribHandle, nelems[attrib] );
						}
						// A failure before this line returns -1 even though the instance is
						// already registered with the RTI under objectName.
						objectInstanceIndex = _hlaObjects.add( hlaObject );
					}
					catch ( Exception ex ) {
						_errorMesg         = ex.getMessage();
						_detailedErrorMesg = getStackTrace( ex );
					}
				}
				else {
					_errorMesg = "Couldn't reserve Object Instance name: " + objectName;
				}
			}
			catch ( Exception ex ) {
				_errorMesg         = "Couldn't register Object Instance\n" +ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
			}
		}
		return objectInstanceIndex;
	}

	/**
	 * Method registers a new object; published class attributes are marked
	 * as owned by the object
	 * @param objectName
	 * @param classHandle
	 * @return  an int, a handle to the newly registered object
	 */
	@Override
	synchronized public int registerObject(final String objectName, final int classHandle) {
		// Same as the other registerObject, but no attribute sizes are set. Use
		// initializeObjectAttributes afterwards.
		int objectInstanceIndex = -1;

		synchronized ( _objectMonitor ) {
			try  {
				_rtiAmbassador.reserveObjectInstanceName( objectName );
				_objectMonitor.wait();
				checkResigning();
				if ( _instanceNameValid ) {
					try {
						final HLAClass hlaClass = _hlaClasses.get( classHandle );
						final ObjectInstanceHandle objectHandle = _rtiAmbassador.registerObjectInstance(
								hlaClass.getClassHandle(),
								objectName
						);
						final IHLAObject hlaObject = new HLAObject( objectName, hlaClass, objectHandle );
						Iterator<?> iterator = hlaClass.getClassAttributes().iterator();
						while ( iterator.hasNext() ) {
							HLAAttribute classAttrib = (HLAAttribute) iterator.next();
							if ( classAttrib.isPublished() ) {
								hlaObject.setOwned( classAttrib.getAttributeHandle(), true );
							}
						}
						objectInstanceIndex = _hlaObjects.add( hlaObject );
					}
					catch ( Exception ex ) {
						_errorMesg         = ex.getMessage();
						_detailedErrorMesg = getStackTrace( ex );
					}
				}
				else {
					_errorMesg = "Couldn't reserve Object Instance name: " + objectName;
				}
			}
			catch ( Exception ex ) {
				_errorMesg         = "Couldn't register Object Instance\n" +ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
			}
		}
		return objectInstanceIndex;
	}

	/**
	 * Set number of elements for an array of attributes
	 * @param objectHandle
	 * @param attributeHandles
	 * @param nelems
	 * @return          Zero if success, otherwise -1
	 */
	@Override
	synchronized public int initializeObjectAttributes(
			final int objectHandle, 
			final int[] attributeHandles, 
			final int[] nelems ) {
		// Stops at the first invalid entry, and entries before it are already applied. Here 0
		// elements is accepted, while registerObject requires at least 1.
		int errorCode = 0;
		try {
			final IHLAObject hlaObject = _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass    = hlaObject.getHLAClass();
			for ( int attrib = 0; attrib < attributeHandles.length; attrib++ ) {
				final AttributeHandle attribHandle = getAttribute( 
						attributeHandles[attrib], hlaClass 
				).getAttributeHandle();
				if ( hlaObject.isOwned( attribHandle ) == false ) {
					throw new IllegalArgumentException("Attribute " +
							attribHandle.toString() +
							" isn't owned by Object " + hlaObject.getID()
					);
				}
				if ( nelems[attrib] < 0 ) {
					throw new IllegalArgumentException("Number of elements is negative");
				}
				hlaObject.initializeAttribute( attribHandle, nelems[attrib] );
			}
		}
		catch ( Exception ex ) {
			errorCode                = -1;
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return errorCode;
	}

	/**
	 * Get the size of an attribute
	 * @param objectHandle
	 * @param attributeHandle
	 * @return   size of the attribute or -1 upon failure
	 */
	@Override
	public int getAttributeSize(
			final int objectHandle, 
			final int attributeHandle ) {
		// Returns -1 on any failure.
		int iSize = -1;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject(objectHandle);
			final HLAClass hlaClass = hlaObject.getHLAClass();
			final AttributeHandle attribHandle = getAttribute(attributeHandle, hlaClass).getAttributeHandle();
			iSize = hlaObject.getAttributeSize(attribHandle);
		} catch (Exception ex) {
			_errorMesg = ex.getMessage();
			_detailedErrorMesg = getStackTrace(ex);
		}
		return iSize;
	}

	/**
	 * Get the value of an attribute of an object
	 * @param objectHandle
	 * @param attributeHandle
	 * @return  an array of values in the object attribute
	 */
	@Override
	public int[] getIntegerAttribute(
			final int objectHandle, 
			final int attributeHandle ) {
		int[] values = null;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass   = hlaObject.getHLAClass();
			final HLAAttribute hlaAttribute = getAttribute( attributeHandle, hlaClass );
			final AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();

			final AttributeType attributeType  = hlaAttribute.getAttributeType();
			// Only an attribute whose recorded type matches the array type can be read. A mismatch
			// returns null, the same as any other failure.
			if ( ! attributeType.typeOK( INT_ARRAY ))  {
				throw new IllegalArgumentException("Mismatch between method signature 'getIntegerAttribute', and attribute type. Type is " + attributeType.getID());
			}
			values = hlaObject.getIntegerAttribute( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return values;
	}

	/**
	 * Get the value of an attribute of an object
	 * @param objectHandle
	 * @param attributeHandle
	 * @return            An array of values of the attribute of the object (of a float-type)
	 */
	@Override
	public float[] getFloatAttribute(
			final int objectHandle, 
			final int attributeHandle ) {
		float[] values = null;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass   = hlaObject.getHLAClass();
			final HLAAttribute hlaAttribute = getAttribute( attributeHandle, hlaClass );
			final AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
			final AttributeType attributeType  = hlaAttribute.getAttributeType();
			if ( ! attributeType.typeOK( FLOAT_ARRAY )) {
				throw new IllegalArgumentException("Mismatch between method signature and attribute type: Type is " + attributeType.getID());
			}
			values = hlaObject.getFloatAttribute( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return values;
	}
	
	/**
	 * Get the value of an attribute of an object
	 * @param objectHandle
	 * @param attributeHandle
	 * @return            An array of values of the attribute of the object (of a double-type)
	 */
	@Override
	public double[] getDoubleAttribute(
			final int objectHandle, 
			final int attributeHandle ) {
		double[] values = null;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass   = hlaObject.getHLAClass();
			final HLAAttribute hlaAttribute = getAttribute( attributeHandle, hlaClass );
			final AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
			final AttributeType attributeType  = hlaAttribute.getAttributeType();
			if ( ! attributeType.typeOK( DOUBLE_ARRAY )) {
				throw new IllegalArgumentException("Mismatch between method signature and attribute type: Type is " + attributeType.getID());
			}
			values = hlaObject.getDoubleAttribute( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return values;
	}

	/**
	 * Get the value of an attribute of an object
	 * @param objectHandle
	 * @param attributeHandle
	 * @return            An array of values of the attribute of the object (of a character-type)
	 */
	@Override
	public char[] getCharacterAttribute(
			final int objectHandle, 
			final int attributeHandle ) {
		char[] values = null;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass   = hlaObject.getHLAClass();
			final HLAAttribute hlaAttribute = getAttribute( attributeHandle, hlaClass );
			final AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
			final AttributeType attributeType  = hlaAttribute.getAttributeType();
			if ( ! attributeType.typeOK( CHAR_ARRAY )) {
				throw new IllegalArgumentException("Mismatch between method signature and attribute type: Type is " + attributeType.getID());
			}
			values = hlaObject.getCharAttribute( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return values;
	}

	/**
	 * Get the value of an attribute of an object
	 * @param objectHandle
	 * @param attributeHandle
	 * @return            An array of values of the attribute of the object (of a byte-type)
	 */
	@Override
	public byte[] getByteAttribute(
			final int objectHandle, 
			final int attributeHandle ) {
		byte[] values = null;
		try {
			final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass   = hlaObject.getHLAClass();
			final HLAAttribute hlaAttribute = getAttribute( attributeHandle, hlaClass );
			final AttributeHandle attribHandle = hlaAttribute.getAttributeHandle();
			final AttributeType attributeType  = hlaAttribute.getAttributeType();
			if ( ! attributeType.typeOK( BYTE_ARRAY )) {
				throw new IllegalArgumentException("Mismatch between method signature and attribute type: Type is " + attributeType.getID());
			}
			values = hlaObject.getByteAttribute( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return values;
	}

	/**
	 *  returns 1 if there has been a change in the particular attribute
	 * @param objectHandle
	 * @param attributeHandle
	 * @return          1 if there has been an update. zero is there has'nt
	 */
	@Override
	public int isAttributeUpdated(
			final int objectHandle, 
			final int attributeHandle ) {
		// Returns 1 or 0 as documented, and also -1 on failure.
		try {
			final HLAObject hlaObject          = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass            = hlaObject.getHLAClass();
			final AttributeHandle attribHandle = getAttribute( attributeHandle, hlaClass ).getAttributeHandle();
			return ( hlaObject.isDirty( attribHandle )) ? 1 : 0;
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
	}

	/**
	 * Get the time of the last updating of a particular attribute
	 * @param objectHandle
	 * @param attributeHandle
	 * @return      -2.0 if failure, otherwise the time as a double
	 */
	@Override
	public double getAttributeUpdateTime(
			final int objectHandle,
			final int attributeHandle ) {
		// Failure is reported as -2.0, not -1.
		try {
			final HLAObject hlaObject          = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass            = hlaObject.getHLAClass();
			final AttributeHandle attribHandle = getAttribute( attributeHandle, hlaClass ).getAttributeHandle();
			return getTimeValue( hlaObject.getUpdateTime( attribHandle ));
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -2.0;
		}
	}

	/**
	 * Method requests the update of an object; all undefined attributes are requested
	 * @param objectHandle
	 * @return            -1 is failure, otherwise 0
	 */
	@Override
	synchronized public int requestAttributeUpdate( final int objectHandle ) {
		// The object adds its undefined attributes to the set. The RTI then asks the owning
		// federates for values through provideAttributeValueUpdate.
		try {
			final HLAObject hlaObject          = (HLAObject) _hlaObjects.getObject( objectHandle );
			final AttributeHandleSet attributeSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
			hlaObject.setUndefinedAttributeSet( attributeSet );
			_rtiAmbassador.requestAttributeValueUpdate(
					hlaObject.getObjectHandle(), 
					attributeSet, 
					null
			);
			return 0;
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return  -1;
		}
	}

	/**
	 * Method will set the 'dirty'-property in a specific attribute
	 * @param objectHandle
	 * @param attributeHandle
	 * @return         0 if success, otherwise -1
	 */
	@Override
	public int attributeUpdated(
			final int objectHandle, 
			final int attributeHandle ) {
		int errorCode = 0;
		try {
			final HLAObject hlaObject          = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAClass hlaClass            = hlaObject.getHLAClass();
			final AttributeHandle attribHandle = getAttribute( attributeHandle, hlaClass ).getAttributeHandle();
			// Only attributes this federate owns can be marked here. Attributes only reflected from
			// others fail with -1.
			if ( hlaObject.isOwned( attribHandle ) == false ) { 
				throw new IllegalArgumentException("Attribute " +
						attribHandle.toString() +
						" isn't owned by Object " + hlaObject.getID()
				);
			}
			hlaObject.attributeUpdated( attribHandle );
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * Will notify other federates that certain attributes have been updated;
	 * Called with object handle upon changes in defined attributes
	 * @param objectHandle
	 * @return       0 if success, otherwise -1
	 */
	@Override
	public int sendObjectUpdates( final int objectHandle ) {
		// Sends a receive-order update with no timestamp. The object fills the map, and 10 is only
		// the initial capacity.
		int errorCode = 0;
		try {
			final HLAObject hlaObject                  = (HLAObject) _hlaObjects.getObject( objectHandle );
			final AttributeHandleValueMap valueMap     = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
			hlaObject.setAttributeValueMap( valueMap );
			_rtiAmbassador.updateAttributeValues( 
					hlaObject.getObjectHandle(), 
					valueMap, 
					null 
			);
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * Will notify other federates that certain attributes have been updated;
	 * Called with object handle with a timeStamp
	 * @param objectHandle
	 * @param timeStamp       The time an update is valid
	 * @return            0 if success, otherwise -1
	 */
	@Override
	public int sendObjectUpdates( 
			final int objectHandle, 
			final double timeStamp ) {
		// The timestamp must not be below currentTime + lookahead. For example, with time 10.0 and
		// lookahead 0.5, 10.5 is accepted and 10.4 is rejected before the RTI is called. The casts
		// require TimeFactory to produce pRTI double times.
		int errorCode = 0;
		try {
			final TimeFactory timeFactory        = TimeFactory.getTimeFactory();
			final LogicalTimeDouble updateTime   = (LogicalTimeDouble) timeFactory.getLogicalTime( timeStamp );
			final LogicalTimeDouble minimumTime  = (LogicalTimeDouble) _currentTime.add( _lookAhead );

			if ( timeFactory.requestedLessThanMinium( updateTime, minimumTime )) {
				throw new IllegalArgumentException(
						"Not a valid updating time(" + updateTime + "). It is less than currentTime+lookAhead  " +
								minimumTime
				);
			}

			final HLAObject hlaObject                   = (HLAObject) _hlaObjects.getObject( objectHandle );
			final AttributeHandleValueMap valueMap      = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
			hlaObject.setAttributeValueMap( valueMap );
			_rtiAmbassador.updateAttributeValues(
					hlaObject.getObjectHandle(), 
					valueMap, 
					null, 
					updateTime
			);
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 * Get all objects of a certain class
	 * @param classHandle
	 * @return                  An array/list of handles to requested object class
	 */
	@Override
	public int[] getObjects( final int classHandle ) {
		// Covers both objects registered here and objects discovered from other federates. Returns
		// an empty array when none match, and null on error, including when the class is neither
		// published nor subscribed.
		final IntList objectHandleList = new IntList();
		try {
			final HLAClass hlaClass = _hlaClasses.get( classHandle );
			if ( hlaClass.isPublished() == false && hlaClass.isSubscribed() == false ) {
				throw new IllegalArgumentException("hlaClass " + hlaClass.getID() +
						" is neither subscribed nor published\n"+
						"You need to subscribe to, or publish a Class to getObject an object"
				);
			}
			final Collection<?> objects = _hlaObjects.collectionView();
			final Iterator<?> iter = objects.iterator();
			while ( iter.hasNext() ) {
				final HLAObject hlaObject = (HLAObject) iter.next();
				if ( hlaClass.equals( hlaObject.getHLAClass() )) {
					objectHandleList.add( _hlaObjects.getIHandle( hlaObject ));
				}
			}
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return null;
		}
		return objectHandleList.toArray();
	}
	
	/**
	 * Gets the name of a certain object, according to the objectHandle
	 * @param objectHandle
	 * @return                 Name of the requested object
	 */
	@Override
	public String getObjectName( final int objectHandle ) {
		// Unlike the other getters, this has no try/catch, so an exception from the lookup reaches
		// the caller instead of setting _errorMesg.
		return _hlaObjects.getObject( objectHandle ).getID();
	}

	/**
	 *  Gets an object from the Ambassador
	 * @param objectName
	 * @param classHandle
	 * @return                   Handle for an object with a given name and class
	 */
	@Override
	public int getObject( 
			final String objectName, 
			final int classHandle ) {
		// Returns -1 on any failure.
		int instanceHandle = -1;
		try  {
			HLAClass hlaClass = _hlaClasses.get( classHandle );
			if ( hlaClass.isSubscribed() == false && hlaClass.isPublished() == false ) {
				throw new IllegalArgumentException("hlaClass '" + hlaClass.getID() + "' is neither subscribed nor published\n" +
						"You need to subscribe to, or publish a Class to getObject an object");
			}
			HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( objectName );
			if ( hlaClass.equals( hlaObject.getHLAClass()) == false ) {
				throw new IllegalArgumentException("Object '" + objectName + "' is not an instance of Class " + hlaClass.getID());
			}
			if (( instanceHandle = _hlaObjects.getIHandle( hlaObject )) < 0 )  {
				throw new Exception( "Object '" + objectName + "' not found" );
			}
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return instanceHandle;
	}

	/**
	 * Releases ownership for a given attribute of a given object
	 * @param objectHandle
	 * @param attributeHandle
	 * @param iop              1 marks the attribute as transferable, 2 divests it unconditionally
	 * @return               -1 if failure, otherwise 0
	 */
	@Override
	synchronized public int divestAttributeOwnership(
			final int objectHandle, 
			final int attributeHandle, 
			final int iop) {
		// attributeHandle is an index from getClassAttributeHandle and is looked up without its
		// class. With iop 1 the attribute is only flagged as transferable. It is actually released
		// later, when the RTI calls requestAttributeOwnershipRelease and the worker offers it.
		// With iop 2 it is released at once and the local flag is cleared. Any other iop does
		// nothing and returns 0.
		int errorCode = 0;
		try {
			final HLAObject hlaObject         = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAAttribute hlaAttribute = _hlaAttributes.get( attributeHandle );

			if ( hlaObject.isOwned( hlaAttribute.getAttributeHandle()) == false ) {
				throw new IllegalArgumentException("attribute " + hlaAttribute.getID() + " isn't owned by " + hlaObject.getID());
			}
			switch ( iop ) {
			case 1: 
				hlaObject.setTransferable( 
						hlaAttribute.getAttributeHandle(), 
						true 
				);
				break;
			case 2: 
				final AttributeHandleSet attribHandleSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
				attribHandleSet.add( hlaAttribute.getAttributeHandle() );
				_rtiAmbassador.unconditionalAttributeOwnershipDivestiture( 
						hlaObject.getObjectHandle(), 
						attribHandleSet
				);
				hlaObject.setOwned( hlaAttribute.getAttributeHandle(), false );
				break;
			}
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 *  Acquisitation of ownership for a given attribute of a given object
	 * @param objectHandle
	 * @param attributeHandle
	 * @param iop              3 waits for the acquisition, 4 returns at once
	 * @return               0 if success, otherwise -1
	 */
	@Override
	synchronized public int acquireAttributeOwnership(
			final int objectHandle, 
			final int attributeHandle, 
			final int iop) {
		// The attribute must not already be owned. iop 3 blocks until the acquisition
		// notification. iop 4 returns at once and the callback sets ownership later. Any other iop
		// does nothing and returns 0. During an iop 3 wait this instance's lock stays held, so
		// other synchronized methods block until ownership is granted.
		int errorCode = 0;
		try  {
			final HLAObject hlaObject         = (HLAObject) _hlaObjects.getObject( objectHandle );
			final HLAAttribute hlaAttribute = _hlaAttributes.get( attributeHandle );

			if ( hlaObject.isOwned( hlaAttribute.getAttributeHandle()) == true ) {
				throw new IllegalArgumentException("attribute " +
						hlaAttribute.getID() +
						" is already owned by " +
						hlaObject.getID());
			}

			final AttributeHandleSet attribHandleSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
			switch ( iop ) {
			case 3:
				attribHandleSet.add( hlaAttribute.getAttributeHandle());
				final Object monitor = hlaObject.getAcquistionMonitor();
				synchronized ( _acquisitionMonitorList ) {
					// Listed so that resignFederate can wake this wait.
					_acquisitionMonitorList.add( monitor );
				}
				// The object's monitor is locked before the request. The notification callback
				// must take the same monitor, so it cannot notify before the wait.
				synchronized ( monitor ) {
					_rtiAmbassador.attributeOwnershipAcquisition(
							hlaObject.getObjectHandle(),  
							attribHandleSet,
							null
					);
					monitor.wait();
					checkResigning();
					synchronized ( _acquisitionMonitorList ) {
						_acquisitionMonitorList.remove( monitor );
					}
				}
				break;
			case 4:
				attribHandleSet.add( hlaAttribute.getAttributeHandle());
				_rtiAmbassador.attributeOwnershipAcquisition(
						hlaObject.getObjectHandle(),  
						attribHandleSet,
						null
				);
				break;
			}
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			errorCode = -1;
		}
		return errorCode;
	}

	/**
	 *  inquireAttributeOwned - Inquires about ownership of an attribute
	 * @param objectHandle
	 * @param attributeHandle
	 * @return                1 if owned, otherwise 0
	 */
	@Override
	synchronized public int inquireAttributeOwned(
			final int objectHandle, 
			final int attributeHandle ) {
		// Answers from the local ownership flags only. The RTI is not queried.
		try  {         
			final AttributeHandle attribHandle = _hlaAttributes.get( attributeHandle ).getAttributeHandle();
			return _hlaObjects.getObject( objectHandle ).isOwned( attribHandle ) ? 1 : 0;
		}
		catch ( Exception ex ) {
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
	}

	/**
	 * Requests time advance to a given time
	 * @param theTime
	 * @return        0 if success, otherwise -1
	 */
	@Override
	synchronized public int requestTimeAdvance( double theTime ) {
		// Applies the same lower bound as the timestamped sendObjectUpdates. For example, with
		// time 10.0 and lookahead 1.0, anything below 11.0 fails. The call blocks until
		// timeAdvanceGrant sets _currentTime.
		int errorCode = 0;
		try {
			final LogicalTimeDouble requestedTime = (LogicalTimeDouble) TimeFactory.getTimeFactory().getLogicalTime( theTime );
			final LogicalTimeDouble minimumTime = (LogicalTimeDouble) _currentTime.add( _lookAhead );
			if ( TimeFactory.getTimeFactory().requestedLessThanMinium( requestedTime, minimumTime )) {
				throw new IllegalArgumentException(
						"Not a valid requested time(" + 
								requestedTime + 
								"). It is less than currentTime+lookAhead  " + 
								minimumTime
				);
			}
			// Locked before the request so the grant's notify cannot be lost.
			synchronized( _timeMonitor ) {
				_rtiAmbassador.timeAdvanceRequest( requestedTime );
				_timeMonitor.wait();
				checkResigning();
			}
		}
		catch ( Exception ex ) {
			errorCode          = -1;
			_errorMesg         = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
		}
		return errorCode;
	}

	/**
	 * Initializing of different lists and variables for the federate's Ambassador
	 */
	private void initFederate() {
		_syncPointLabels        = new ArrayList<>();
		_syncPointStatus        = new ArrayList<>();
		_acquisitionMonitorList = new ArrayList<>();
		_hlaClasses             = new HLAClasses();
		_hlaAttributes          = new HLAAttributes();
		_hlaObjects             = new HLAObjects();
		_timeMonitor            = new Object();
		_objectMonitor          = new Object();
		_workerTaskList         = new LinkedList<HLAAmbassador1516.WorkerTask>();
		_resigning              = false;
		// The old worker waits on the previous queue, so an interrupt is what ends its loop.
		if (_workerThread != null)
			_workerThread.interrupt();
		_workerThread           = new Worker();
	}

	/**
	 * Method cleans up lists and variables when resigning
	 *
	 */
	private void cleanUpFederate() {
		// Also clears the error messages, so after a resign getErrorMessage returns "".
		_syncPointLabels        = null;
		_syncPointStatus        = null;
		_hlaClasses             = null;
		_hlaAttributes          = null;
		_hlaObjects             = null;
		_timeMonitor            = null;
		_objectMonitor          = null;
		_acquisitionMonitorList = null;
		_workerTaskList         = null;
		_errorMesg              = null;
		_detailedErrorMesg      = null;
		_currentTime            = null;
		_lookAhead              = null;
		_federateHandle         = null;
		_rtiAmbassador          = null;
	}

	/**
	 * Creates a new federation
	 * @param hostname
	 * @param port
	 * @param federation
	 * @param filename
	 * @return             Returns 0 if successful, otherwise -1
	 */
	private int createFederation(
			final String hostname,  
			int port, 
			final String federation, 
			final String filename) {
		// The FOM file must exist and be readable. It is passed to the RTI as a file URL.
		File fedFile = new File( filename );
		if ( fedFile.exists() == false || fedFile.canRead() == false ) {
			_errorMesg = "Can't read file: " + fedFile.getAbsolutePath();
			return -1;
		}

		if ( _rtiAmbassador == null ) {
			try {
				// A port of zero or less uses 8989, as in joinFederation.
				if ( port <= 0 ) port = RTI_PORT;
				_rtiAmbassador = RTI.getRTIambassador( hostname, port );
			}
			catch ( Exception ex ) {
				_errorMesg = ex.getMessage();
				_detailedErrorMesg = getStackTrace( ex );
				return -1;
			}
		}
		try {
			_rtiAmbassador.createFederationExecution( federation, fedFile.toURI().toURL() );
			return 0;
		}
		catch ( Exception ex ) {
			_errorMesg = ex.getMessage();
			_detailedErrorMesg = getStackTrace( ex );
			return -1;
		}
	}

	/**
	 * Runs the Worker modulus that processes the tasks queued by the local Ambassador
	 * @see java.lang.Thread
	 */
	class Worker extends Thread {
		// The queue of the join that made this worker; cleanUpFederate nulls the outer field.
		private final LinkedList<WorkerTask> _workerTaskList = HLAAmbassador1516.this._workerTaskList;

		/**
		 * A daemon thread, so it does not keep the JVM alive. It starts itself, so constructing it
		 * is enough.
		 */
		public Worker() {
			setName( "Ambassador worker thread" );
			setDaemon( true );
			start();
		}

		@Override
		public void run() {
			// Tasks run in arrival order. When resigning, the loop exits only once the queue is
			// empty, so tasks already queued still run. The queue lock is released before a task
			// runs, so callbacks can keep adding tasks. The RTI ambassador is called from this
			// thread, not from inside the callbacks that queued the work.
			while ( true ) {
				try {
					WorkerTask task = null;
					synchronized( _workerTaskList ) {
						if ( _workerTaskList.size() > 0 ) {
							task = _workerTaskList.removeFirst();
						}
						else if ( _resigning ) {
							break;
						}
						else {
							_workerTaskList.wait();
							continue;
						}
					}
					// task is non-null here, because the empty-queue branches either break or
					// continue.
					switch ( task.getTaskType()) {
					case WorkerTask.PROVIDE_ATTRIBUE_VALUE:
						provideAttributeValues( task );
						break;
					case WorkerTask.ATTRIBUTE_OWNERSHIP_RELEASE:
						divestAttributeOwnerShipIfWanted( task );
						break;
					}
				}
				catch ( InterruptedException ei ) {
					break;
				}
				catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
		/**
		 *   Provides attribute values for one of the imported object
		 * @param task
		 */
		private void provideAttributeValues( final WorkerTask task ) {
			// Sends a receive-order update holding only the attributes the RTI asked for. The
			// object is found by its RTI handle, not by a local index.
			try {
				final ObjectInstanceHandle objectHandle = 
					(ObjectInstanceHandle) task.getProperty( WorkerTask.OBJECT_HANDLE_KEY );
				final AttributeHandleSet attributeSet = 
					(AttributeHandleSet) task.getProperty( WorkerTask.ATTRIBUTE_HANDLE_SET_KEY );

				final HLAObject hlaObject     = (HLAObject) _hlaObjects.getObject( objectHandle );
				final AttributeHandleValueMap valueMap = 
					_rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
				hlaObject.setAttributeValueMap( valueMap, attributeSet );
				_rtiAmbassador.updateAttributeValues(objectHandle, valueMap, null );
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}

		/**
		 * Called if some attributes should be transferred to the RTI
		 * @param task
		 */
		private void divestAttributeOwnerShipIfWanted( final WorkerTask task ) {
			// Only attributes flagged with divestAttributeOwnership iop 1 are offered. The RTI
			// returns the subset it actually took, and only those are cleared locally.
			try {
				final ObjectInstanceHandle objectHandle = 
					(ObjectInstanceHandle) task.getProperty( WorkerTask.OBJECT_HANDLE_KEY );
				final AttributeHandleSet attributeSet = 
					(AttributeHandleSet) task.getProperty( WorkerTask.ATTRIBUTE_HANDLE_SET_KEY );

				final HLAObject hlaObject    = (HLAObject) _hlaObjects.getObject( objectHandle );
				final AttributeHandleSet transferableAttributes = checkIfTransferable( hlaObject, attributeSet );
				final AttributeHandleSet transferedAttributes = _rtiAmbassador.attributeOwnershipDivestitureIfWanted(
						objectHandle, 
						transferableAttributes
				);
				hlaObject.setOwned( transferedAttributes, false );
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}

		/**
		 * Method is used by WorkerThread, to notify which attributes that are
		 * owned by a particular object are candidates for a transfer
		 * @param hlaObject
		 * @param attribSet
		 * @return
		 */
		private AttributeHandleSet checkIfTransferable(
				final HLAObject hlaObject, 
				final AttributeHandleSet attribSet ) {
			// The result may be empty when nothing requested has been flagged as transferable.
			AttributeHandleSet transferableAttributes = null;
			try {
				transferableAttributes = _rtiAmbassador.getAttributeHandleSetFactory().create();
			}
			catch (FederateNotExecutionMember ex) {
				throw new IllegalStateException(ex);
			}
			Iterator<?> iterator = attribSet.iterator();
			while ( iterator.hasNext() ) {
				final AttributeHandle attribHandle = (AttributeHandle) iterator.next();
				if ( hlaObject.isTransferable( attribHandle )) {
					transferableAttributes.add( attribHandle );
				}
			}
			return transferableAttributes;
		}

	}
	/**
	 * A task to be processed by the worker thread
	 */
	private static class WorkerTask {
		/**
		 * Task type codes read by Worker.run. Any other value is dequeued and ignored.
		 */
		public static final int PROVIDE_ATTRIBUE_VALUE       = 1;
		public static final int ATTRIBUTE_OWNERSHIP_RELEASE  = 2;

		/**
		 * Keys into the task's property map. Integer keys match by equals in the HashMap.
		 */
		public static final Integer OBJECT_HANDLE_KEY        = new Integer( 1 );
		public static final Integer ATTRIBUTE_HANDLE_SET_KEY = new Integer( 2 );

		private int taskType;
		private HashMap<Integer, Object> properties;

		public WorkerTask( int taskType ) {
			this.taskType   = taskType;
			this.properties = new HashMap<Integer, Object>();
		}

		public int getTaskType() {
			return taskType;
		}

		public void putProperty( Integer key, Object value ) {
			properties.put( key, value );
		}

		public Object getProperty( Integer key ) {
			return properties.get( key );
		}
	}



	/**
	 * Method handles processing of incoming calls from the RTI to the federate
	 */
	class MyFederateAmbassador extends FederateAmbassadorImpl {

		@Override
		public void synchronizationPointRegistrationSucceeded(
				final String synchronizationPointLabel) {
			// Wakes registerFederationSynchronizationPoint. The flag is written under the same
			// lock the waiter holds.
			synchronized ( _syncPointLabels ) {
				_syncLabelValid = true;
				_syncPointLabels.notifyAll();
			}
		}
		
        @Override
        public void synchronizationPointRegistrationFailed(final String synchronizationPointLabel, final SynchronizationPointFailureReason reason) {
            synchronized( _syncPointLabels ) {
                _syncLabelValid = false;
                _errorMesg = reason.toString();
                _syncPointLabels.notifyAll();
            }
        }

		/**
		 * Called when a request for a synchronization point has been sent by the
		 * Ambassador
		 * @param syncLabel            synchronization label
		 */
        @Override
		public void announceSynchronizationPoint( final String syncLabel, final byte[] bytes ) {
			// Called for every announced point, including points registered by other federates.
			// Label and status are appended together under one lock so their indices stay aligned,
			// and the status starts as not achieved.
			synchronized ( _syncPointLabels ) {
				_syncPointLabels.add( syncLabel );
				_syncPointStatus.add( Boolean.FALSE );
			}
		}

		/**
		 * Called when all federate's has synched up on a common point
		 * (their various variants of this method will of course return
		 * at different times, but usually quite close)
		 * @param syncLabel
		 */
        @Override
		public void federationSynchronized( final String syncLabel ) {
			if ( _syncPointLabels.contains( syncLabel )) {
				final int monIndx = _syncPointLabels.indexOf( syncLabel );
				final String syncMonitor = (String) _syncPointLabels.get( monIndx );
				// The status is set before notifying, so a woken synchronizationPointAchieved or a
				// poll sees it as achieved.
				synchronized ( syncMonitor ) {
					_syncPointStatus.set( monIndx, Boolean.TRUE );
					syncMonitor.notifyAll();
				}
			}
		}

		/**
		 * Called when the reservation of an object instance name succeeded
		 * @param objectName
		 */
        @Override
        public void objectInstanceNameReservationSucceeded( final String objectName ) {
            // Wakes registerObject, with the outcome in _instanceNameValid.
            synchronized( _objectMonitor ) {
                _instanceNameValid = true;
                _objectMonitor.notifyAll();
            }
        }
        
        @Override
        public void objectInstanceNameReservationFailed(String objectName) {
            synchronized ( _objectMonitor ) {
                _instanceNameValid = false;
                _objectMonitor.notifyAll();
            }
        }

		/**
		 * Called when a new object has been discovered
		 * @param theObject
		 * @param theObjectClass
		 * @param objectName
		 */
        @Override
		public void discoverObjectInstance( final ObjectInstanceHandle theObject, 
        		                            final ObjectClassHandle theObjectClass, 
        		                            final String objectName ) {
			// Looked up by the RTI class handle. Any exception is swallowed, and the object then
			// gets no local entry.
			try {
				final HLAClass hlaClass = _hlaClasses.get(theObjectClass);
				final HLAObject hlaObject = new HLAObject(objectName, hlaClass, theObject);
				_hlaObjects.add(hlaObject);
			} catch (Exception e) {
			}
		}

		//------------REFLECT ATTRIBUTE VALUES - BEGIN ------------------------------------------
		/**
		 * Called when an attribute has been updated by another federate. This method
		 * is crucial to the whole import of data.
		 *    ... value reflect ...
		 */
        @Override
		public void reflectAttributeValues( 
				final ObjectInstanceHandle theObject, 
				final AttributeHandleValueMap theAttributes, 
				final byte[] userSuppliedTag, 
				final OrderType sentOrdering, 
				final TransportationType theTransport ) {
			// Receive-order reflections carry no time, so null is recorded as the update time.
			reflectAttributeValues(theObject, theAttributes, null);
		}

		/**
		 * Called when an attribute has been updated by another federate. This method
		 * is crucial to the whole import of data.
		 *    ... value reflect ... with Logical Time
		 */
        @Override
        public void reflectAttributeValues( 
        		final ObjectInstanceHandle theObject, 
        		final AttributeHandleValueMap theAttributes,
                final byte[] userSuppliedTag, 
                final OrderType sentOrderType, 
                final TransportationType transportType,
                final LogicalTime theTime, 
                final OrderType receivedOrderType) {
			// Timestamped overloads pass their time through. The retraction handle and region sets
			// in the other overloads are not used.
			reflectAttributeValues(theObject, theAttributes, theTime);

		}
        /**
         * Called when an attribute has been updated by another federate. This
         * method is crucial to the whole import of data. ... value reflect ...
         * with Logical Time and MessageRetraction
         */
        @Override
        public void reflectAttributeValues( 
        		final ObjectInstanceHandle theObject, 
        		final AttributeHandleValueMap theAttributes,
        		final byte[] userSuppliedTag, 
        		final OrderType sentOrderType, 
        		final TransportationType transportType, 
        		final LogicalTime theTime,
        		final OrderType receivedOrderType, 
        		final MessageRetractionHandle retractionHandle ) {
        	reflectAttributeValues(theObject, theAttributes, theTime);
        }

        /**
		 * Called when an attribute has been updated by another federate. This method
		 * is crucial to the whole import of data.
		 *    ... value reflect and its RegionHandleSet
		 */
        @Override
		public void reflectAttributeValues( 
				final ObjectInstanceHandle theObject, 
                final AttributeHandleValueMap theAttributes,
                final byte[] userSuppliedTag,
                final OrderType sentOrderType, 
                final TransportationType transportType, 
                final RegionHandleSet regionHandleSet ) {
			reflectAttributeValues(theObject, theAttributes, null);
		}

		/**
		 * Called when an attribute has been updated by another federate. This method
		 * is crucial to the whole import of data.
		 *    ... value reflect and its RegionHandleSet with Logical Time
		 */
		@Override
		public void reflectAttributeValues( 
				final ObjectInstanceHandle theObject, 
				final AttributeHandleValueMap theAttributes,
                final byte[] userSuppliedTag, 
                final OrderType sentOrderType, 
                final TransportationType transportType, 
                final LogicalTime theTime, 
                final OrderType receiveOrderType, 
                final RegionHandleSet regionHandleSet) {
			reflectAttributeValues(theObject, theAttributes, theTime);
		}

        /**
		 * Called when an attribute has been updated by another federate. This method
		 * is crucial to the whole import of data.
		 *    ... value reflect and its RegionHandleSet with Logical Time and MessageRetractionHandle
		 */
		@Override
		public void reflectAttributeValues( 
				final ObjectInstanceHandle theObject, 
                final AttributeHandleValueMap theAttributes,
                final byte[] userSuppliedTag, 
                final OrderType sentOrderType, 
                final TransportationType transportType, 
                final LogicalTime theTime, 
                final OrderType receivedOrdering, 
                final MessageRetractionHandle retractionHandle, 
                final RegionHandleSet regionHandleSet) {
			reflectAttributeValues(theObject, theAttributes, theTime);
		}
		//------------REFLECT ATTRIBUTE VALUES - END ------------------------------------------

		/**
		 * Called when the RTI asks this federate to provide availableAttributes
		 * @param theObject
		 * @param candidateAttributes
		 * @param userSuppliedTag
		 */
        @Override
		public void provideAttributeValueUpdate( 
				final ObjectInstanceHandle theObject, 
				final AttributeHandleSet candidateAttributes,
                final byte[] userSuppliedTag ) {
			try {
				// Queued for the worker instead of answered here, so the callback returns without
				// calling the RTI ambassador.
				final WorkerTask task = new WorkerTask( WorkerTask.PROVIDE_ATTRIBUE_VALUE );
				task.putProperty( WorkerTask.OBJECT_HANDLE_KEY, theObject );
				task.putProperty( WorkerTask.ATTRIBUTE_HANDLE_SET_KEY, candidateAttributes );
				synchronized ( _workerTaskList ) {
					_workerTaskList.add( task );
					_workerTaskList.notifyAll();
				}
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}

		/**
		 * Called when the RTI request this federate to release the attribute ownership-properties
		 * @param theObject
		 * @param candidateAttributes
		 * @param userSuppliedTag
		 */
        @Override
		public void requestAttributeOwnershipRelease( 
				final ObjectInstanceHandle theObject, 
				final AttributeHandleSet candidateAttributes,
                final byte[] userSuppliedTag ) {
			try {
				// Queued for the worker, which offers only the attributes flagged as transferable.
				final WorkerTask task = new WorkerTask( WorkerTask.ATTRIBUTE_OWNERSHIP_RELEASE );
				task.putProperty( WorkerTask.OBJECT_HANDLE_KEY, theObject );
				task.putProperty( WorkerTask.ATTRIBUTE_HANDLE_SET_KEY, candidateAttributes );
				synchronized ( _workerTaskList ) {
					_workerTaskList.add( task );
					_workerTaskList.notifyAll();
				}
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}

		/**
		 * Called when a requested attribute ownership has been granted to this federate
		 * @param theObject
		 * @param securedAttributes
		 * @param userSuppliedTag
		 */
        @Override
		public void attributeOwnershipAcquisitionNotification( 
				final ObjectInstanceHandle theObject, 
				final AttributeHandleSet securedAttributes,
                final byte[] userSuppliedTag ) {
			try {
				// Fires for both acquisition modes. Ownership is set before the notify, so a woken
				// iop 3 caller sees it. With iop 4 nobody is waiting.
				final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( theObject );
				final Object monitor      = hlaObject.getAcquistionMonitor();
				synchronized ( monitor ) {
					hlaObject.setOwned( securedAttributes, true );
					monitor.notifyAll();
				}
			}
			catch ( Exception ex ) {
			}
		}

		/**
		 * Called when timeConstrained status is confirmed
		 * @param time
		 */
        @Override
		public void timeConstrainedEnabled( final LogicalTime time ) {
			// Each time callback sets _currentTime under _timeMonitor before notifying. This is
			// the only way the current time changes.
			synchronized ( _timeMonitor ) {
			    _currentTime = time;
				_timeMonitor.notifyAll();
			}
		}

		/**
		 * Called when timeRegulation status is confirmed
		 * @param time
		 */
        @Override
		public void timeRegulationEnabled( final LogicalTime time ) {
			synchronized ( _timeMonitor ) {
			    _currentTime = time;
				_timeMonitor.notifyAll();
			}
		}

		/**
		 * Called when proposed timeAdvance is confirmed
		 * @param time               time is the time for the new LogicalTime for the advancing federate
		 */
        @Override
		public void timeAdvanceGrant( final LogicalTime time ) {
			synchronized ( _timeMonitor ) {
			    _currentTime = time;
				_timeMonitor.notifyAll();
			}
		}

		//---------------------------HELP METHODS ---------------------------------
		/**
		 * Reflect an attribute and it's value as well as the time logical time
		 * stamped
		 * @param theObject                The object with attribute to reflect
		 * @param theAttributes            The attributes to reflect
		 * @param updateTime               Information about when the attributes were updated
		 */
		private void reflectAttributeValues(
				final ObjectInstanceHandle theObject, 
				final AttributeHandleValueMap theAttributes, 
				final LogicalTime updateTime) {
			// Every attribute in the map gets the same update time, which is null for
			// receive-order reflections. An exception stops the loop, and attributes already
			// updated stay updated.
			try {
				final HLAObject hlaObject = (HLAObject) _hlaObjects.getObject( theObject );
				final Iterator<?> iterator   = theAttributes.keySet().iterator();
				while ( iterator.hasNext()) {
					final AttributeHandle attributeHandle = (AttributeHandle) iterator.next();
					hlaObject.updateAttribute(
							attributeHandle, 
							theAttributes.get( attributeHandle ),
							updateTime
					);
				}
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Converts a logical time to a double value
	 * @param updateTime
	 * @return Time as a double
	 */
	@Override
	protected double getTimeValue( final LogicalTime updateTime ) {
		// Requires a pRTI LogicalTimeDouble. Any other LogicalTime implementation fails the cast.
		return ( (LogicalTimeDouble) updateTime).getValue();
	}



}
