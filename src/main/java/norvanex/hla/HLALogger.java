/*
 * A command-line federate that either records the state of configured HLA object classes to a log
 * file or plays a recorded log back into the federation. runLogger runs a fixed sequence: join,
 * then three phases that each end at a named synchronization point, then a time-stepped loop. That
 * loop records or replays until the simulation manager's stopRequested attribute reads 1, or in
 * playback until the log runs out. Later phases read fields that earlier phases fill in: the
 * manager handles, _classHandles and _hlaObjects. The phases must therefore run in this order.
 * Each ambassador result goes through check, which turns a negative status or a null into an
 * exception.
 */
package norvanex.hla;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvanex.hla.log.LogFileReader;
import norvanex.hla.log.LogFileWriter;
import norvanex.hla.log.LogItems;
import norvanex.hla.utility.HLAConfiguration;
import norvanex.utility.IntList;

public class HLALogger
{

private String _sessionID;
private boolean _logging;
private boolean _verbose;

private HLAConfiguration _hlaConfig;
private Ambassador_Interface _hlaAmbassador;

/**
 * Maps a class handle to the set of attributes subscribed for it. Only recording registration
 * fills it, and importObjects reads it to build log items and set up each object's logged
 * attributes.
 */
private Map<Integer,Set<HLAAttribute>> _classHandles;
/**
 * The order of this list is the order of object records in every stream. Recording writes in this
 * order and playback reads in it.
 */
private List<IHLAObject> _hlaObjects;
private LogFileReader _logReader;
private LogFileWriter _logWriter;

/**
 * Holds the manager's stopRequested value. When element 0 equals 1, the record and playback loops
 * stop.
 */
private int[] _finished;

private int _hlaManagerClassHandle;
private int _hlaManagerObjectHandle;
private int _hlaManagerStopAttributeHandle;

private final static String HLA_MANAGER_SIM_INSTANCE   = "simManager";
private final static String HLA_MANAGER_SIM_CLASS      = "MOP.SimManager";
private final static String HLA_MANAGER_SIM_STOP       = "stopRequested";

/**
 * Usage: HLALogger &lt;config file or URL&gt; &lt;session id&gt; record|play [verbose]
 */
public static void main(String[] args) throws Exception
{
	if(args.length < 3 || !args[2].matches("record|play")){
		System.out.println("Usage: java norvanex.hla.HLALogger <config file or URL> <session id> record|play [verbose]");
		return;
	}
	HLALogger logger = new HLALogger();
	if(!logger.setConfFile(args[0].indexOf(':') > 1 ? new URL(args[0]) : new File(args[0]).toURI().toURL())){
		return;
	}
	logger.setSessionID(args[1]);
	// args[2] was already checked against record|play, so false here means play.
	logger.setLogging(args[2].equals("record"));
	logger.setVerbose(args.length > 3 && args[3].equals("verbose"));
	logger.runLogger();
}

public HLALogger(){
	
	initLogger();
	
}

public void setSessionID(String sid)
{
	_sessionID = sid;
}

public boolean setConfFile(URL xmlFile)
{
	_hlaConfig = new HLAConfiguration(xmlFile);
	return _hlaConfig.parseConfigFile();
}
					
public void setLogging(boolean logging)
{
	_logging = logging;
}

public boolean isLogging()
{
	return _logging;
}

public boolean isPlaying()
{
	return !_logging;
}

public void setVerbose(boolean verbose)
{
	_verbose = verbose;
}

public boolean isVerbose()
{
	return _verbose;
}
					
public void runLogger(){
	
	if(_hlaConfig.isLoggerActive())
	{
		try{

			join();
			
			// Each phase ends by reporting its label as an achieved synchronization point through
			// the ambassador.
			registerObjects("Object_Registration_Completed");

			initializeObjects("Object_Initialization_Completed");

			importObjects("Object_Discovery_Completed");

			if(isLogging()){
				
				startLogging();

			}
			else {
				
				startPlayBack();

			}
		}
		catch(Exception ex){
			
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			
		}
		// The catch above swallows exceptions, so this runs after a normal finish and also after
		// any phase throws, including a failed join.
		_hlaAmbassador.resignFederate();
	}
	else{		
		System.out.println("\nERROR!!!\nLogger isn't activated.\nActivate logger in config file '" + _hlaConfig.getConfigFile() + "'\n");
	}
}

private void join() throws Exception{
	
	check(_hlaAmbassador.joinFederation(_hlaConfig.getRTIhost(), _hlaConfig.getRTIport(), _hlaConfig.getFederationName(), _hlaConfig.getLoggerName(), _hlaConfig.getLogStep()),"joinFederation");

}

private void registerObjects(String syncLabel) throws Exception{

	// Both modes subscribe to the manager's stop attribute, because importObjects and both step
	// loops poll it.
	_hlaManagerClassHandle = _hlaAmbassador.getClassHandle(HLA_MANAGER_SIM_CLASS);
	check(_hlaManagerClassHandle,"classHandle(HLA_MANAGER_SIM_CLASS)");

	_hlaManagerStopAttributeHandle = _hlaAmbassador.getClassAttributeHandle(_hlaManagerClassHandle,HLA_MANAGER_SIM_STOP);
	check(_hlaManagerStopAttributeHandle,"classHandle(HLA_MANAGER_SIM_STOP)");

	_hlaAmbassador.subscribeClassAttributes(_hlaManagerClassHandle, new int[]{_hlaManagerStopAttributeHandle}, new int[]{1});

	if(isLogging()){

		_logWriter = new LogFileWriter(new File(_hlaConfig.getLogPath()),_hlaConfig.getFederationName(),_sessionID,_hlaConfig.getLogStep());

		for(Iterator classes = _hlaConfig.getClasses().iterator(); classes.hasNext() ;){

			// Collects the configured attributes of this class, which are stored under its handle
			// for importObjects.
			HashSet hlaAttributes = new HashSet();
			IntList hlaAttributeHandles = new IntList();
			IntList hlaAttributeTypes = new IntList();

			HLAConfiguration.ClassInfo cls = (HLAConfiguration.ClassInfo)classes.next();
			int classHandle = _hlaAmbassador.getClassHandle(cls.getID());
			check(classHandle,"HLALogger.registerObjects classHandle");

			for(Iterator attributes = cls.getAttributes().iterator(); attributes.hasNext();){

				HLAConfiguration.AttributeInfo attrib = (HLAConfiguration.AttributeInfo)attributes.next();
				int attributeHandle = _hlaAmbassador.getClassAttributeHandle(classHandle,attrib.getID());
				check(attributeHandle,"HLALogger.registerObjects getClassAttributeHandle");

				HLAAttribute hlaAttribute = _hlaAmbassador.getHLAAttribute(attributeHandle);
				check(hlaAttribute,"HLALogger.registerObject getHLAAttribute");

				// Copies the configured update type onto the attribute before the class is
				// subscribed.
				hlaAttribute.setUpdateType(attrib.getUpdateType());

				hlaAttributeHandles.add(attributeHandle);
				// The same value 5 is passed for every attribute, here and in the playback publish
				// call.
				hlaAttributeTypes.add(5);

				hlaAttributes.add(hlaAttribute);

			}

			int istat = _hlaAmbassador.subscribeClassAttributes(classHandle,hlaAttributeHandles.toArray(),hlaAttributeTypes.toArray());
			check(istat,"HLALogger.registerObject subscribeClassAttributes");

			_classHandles.put(new Integer(classHandle),hlaAttributes);

		}

	}
	else{
			
		_logReader = new LogFileReader(new File(_hlaConfig.getLogPath()),_hlaConfig.getFederationName(),_sessionID);

		LogItems.Cls[] loggedClasses = _logReader.getClasses();

		for(int icls = 0; icls < loggedClasses.length; ++icls){
				
			LogItems.Attr[] loggedAttributes = loggedClasses[icls].getAttributes();

			int classHandle = _hlaAmbassador.getClassHandle(loggedClasses[icls].getID());
			check(classHandle,"classHandle");

			IntList hlaAttribTypes = new IntList();
			IntList hlaAttribs = new IntList();

			for(int iattr = 0; iattr < loggedAttributes.length; ++iattr){

				int attribHandle = _hlaAmbassador.getClassAttributeHandle(classHandle,loggedAttributes[iattr].getID());	
				check(attribHandle,"getClassAttributeHandle");
					
				HLAAttribute hlaAttribute = _hlaAmbassador.getHLAAttribute(attribHandle);
				check(hlaAttribute,"getHLAAttribute");

				// Restores the update type from the log: 1 for attributes logged as static, 2 for
				// all others.
				if(loggedAttributes[iattr].isStaticUpdate()){
					hlaAttribute.setUpdateType(1);
				}
				else{
					hlaAttribute.setUpdateType(2);
				}

				hlaAttribs.add(attribHandle);
				hlaAttribTypes.add(5);

			}
			check(_hlaAmbassador.publishClassAttributes(classHandle,hlaAttribs.toArray(),hlaAttribTypes.toArray()),"publishClassAttributes");
		}

		LogItems.Obj[] loggedObjects = _logReader.getObjects();
		for(int iobj = 0; iobj < loggedObjects.length; ++iobj){

			LogItems.Obj obj = loggedObjects[iobj];

			int classHandle =  _hlaAmbassador.indexOfHLAClass(obj.getCls().getID());
			check(classHandle,"indexOfClassHandle");

			int objectHandle = _hlaAmbassador.registerObject(obj.getID(),classHandle);
			check(objectHandle,"registerObject");

			LogItems.Attr[] loggedAttributes = loggedObjects[iobj].getAttributes();

			IntList hlaAttribs = new IntList();

			for(int iattr = 0; iattr < loggedAttributes.length; ++iattr){

				int attributeHandle = _hlaAmbassador.indexOfHLAAttribute(obj.getCls().getID(),loggedAttributes[iattr].getID());
				check(attributeHandle,"indexOfHLAAttribute");
				hlaAttribs.add(attributeHandle);

			}

			check(_hlaAmbassador.initializeObjectAttributes(objectHandle,hlaAttribs.toArray(),obj.getNElems()),"initializeObjectAttributes");

			IHLAObject hlaObject = _hlaAmbassador.getHLAObject(objectHandle);
			check(hlaObject,"getHLAObject");

			hlaObject.setLoggedAttributes(obj);

			// Objects are appended in log order. initializeObjects and startPlayBack read their
			// records from each stream in that same order.
			_hlaObjects.add(hlaObject);
		}
		
	}

	System.out.println("Sync Point 1..");
	check(_hlaAmbassador.synchronizationPointAchieved(syncLabel),"sync point 1");		
	System.out.println("done!\n");

}

private void initializeObjects(String syncLabel) throws Exception{
		
	if(isPlaying()){
		
		// The initial stream holds one record per object, read with fromStream(in, true) in
		// _hlaObjects order. Each object is sent to the federation right after its record is read.
		DataInput in = _logReader.getInitialStream();

		for(Iterator objects = _hlaObjects.iterator(); objects.hasNext();){
				
			// Casts to the concrete HLAObject, so any other IHLAObject implementation in the list
			// would throw ClassCastException.
			HLAObject hlaObject = (HLAObject)objects.next();

			hlaObject.fromStream(in,true);

			int objectHandle = _hlaAmbassador.indexOfHLAObject(hlaObject);
			check(objectHandle,"indexOfHLAObject");

			check(_hlaAmbassador.sendObjectUpdates(objectHandle),"sendObjectUpdates");
		}
	}

	System.out.println("Sync Point 2..");
	check(_hlaAmbassador.synchronizationPointAchieved(syncLabel),"sync point 2");		
	System.out.println("done!\n");

}

private void importObjects(String syncLabel) throws Exception{

	ArrayList logItemsAttr = new ArrayList();
	ArrayList logItemsObject = new ArrayList();
	ArrayList logItemsClass = new ArrayList();

	_hlaManagerObjectHandle = _hlaAmbassador.getObject(HLA_MANAGER_SIM_INSTANCE, _hlaManagerClassHandle);
	check(_hlaManagerObjectHandle,"getObject(HLA_MANAGER_SIM_INSTANCE, _hlaManagerClassHandle)");		

	// The stop flag is read once before any stepping. If it is already 1, neither loop runs a
	// single step.
	_finished = _hlaAmbassador.getIntegerAttribute(_hlaManagerObjectHandle,_hlaManagerStopAttributeHandle);
	check(_finished,"getIntegerAttribute(Stop Attribute)");		

	if(isLogging()){

		// The iteration order of the HashMap keys sets the order of classes, attributes and
		// objects in the log header and in the initial stream.
		for(Iterator classes = _classHandles.keySet().iterator(); classes.hasNext();){

			Integer classHandle = (Integer)classes.next();
			logItemsClass.add(_hlaAmbassador.getHLAClass(classHandle.intValue()).getLogItem());
					
			HashSet hlaAttributes = (HashSet)_classHandles.get(classHandle);

			// Attribute log items from all classes go into one flat array.
			for(Iterator attributes = hlaAttributes.iterator(); attributes.hasNext();){
				logItemsAttr.add(((HLAAttribute)attributes.next()).getLogItem());
			}

			int[] objectHandles = _hlaAmbassador.getObjects(classHandle);
			check(objectHandles,"HLALogger.importObjects");

			for(int iobj = 0; iobj < objectHandles.length; ++iobj){

				IHLAObject hlaObject = _hlaAmbassador.getHLAObject(objectHandles[iobj]);
				check(hlaObject,"HLALogger.importObjects getHLAObject");

				hlaObject.initializeLogAttributes(hlaAttributes);

				logItemsObject.add(hlaObject.getLogItem());

				_hlaObjects.add(hlaObject);
			}
		}

		// Classes, attributes and objects for the header are gathered in the same loop, so they
		// match the objects written to the initial stream next.
		_logWriter.setInfo((LogItems.Cls[])logItemsClass.toArray(new LogItems.Cls[0]),(LogItems.Attr[])logItemsAttr.toArray(new LogItems.Attr[0]),(LogItems.Obj[])logItemsObject.toArray(new LogItems.Obj[0]));

		DataOutput out = _logWriter.getInitialStream();

		Iterator objects = _hlaObjects.iterator();
		// Verbose mode writes the same initial records and also prints each object's sizes, each
		// attribute's size and update kind, and overall totals.
		if(isVerbose()){

			long objCounter = 0;

			long totalByteSizeTS = 0;
			long totalByteSize = 0;

			while(objects.hasNext()){

				++objCounter;

				HLAObject object = (HLAObject)objects.next();
				
				// Passes true for the initial stream; the step loop passes false for per-step
				// streams.
				object.toStream(out,true);

				System.out.println(object.getHLAClass().getID() + "\t" + object.getID() + "\t" + object.getObjectByteSize() + "\t" + object.getObjectTSByteSize());
					
				List attributes = object.getHLAClass().getClassAttributes();
						
				Iterator attribs = attributes.iterator();
				while(attribs.hasNext()){

					HLAAttribute attrib = (HLAAttribute)attribs.next();
					System.out.println("\t" + attrib.getID() + "\t" + (attrib.isStaticUpdate()? "static":"periodic") + "\t" + object.getAttributeSize(attrib.getAttributeHandle()));

				}
				totalByteSize += object.getObjectByteSize();
				totalByteSizeTS += object.getObjectTSByteSize();

			}
			System.out.println("\nnumber of objects: " + objCounter + "  total number of bytes: " + totalByteSize + "  total number of TS bytes: " + totalByteSizeTS + "\n");
		}
		else{
			while(objects.hasNext()){

				((HLAObject)objects.next()).toStream(out,true);

			}
		}
	}
	
	System.out.println("Sync Point 3..");
	check(_hlaAmbassador.synchronizationPointAchieved(syncLabel),"sync point 3");		
	System.out.println("done!\n");
}

private void startLogging() throws Exception{
		
	// step only drives the progress dots: one dot at steps 200, 400 and so on.
	int step = 1;
	System.out.print("Logging..");
	while(_finished[0] != 1){
				
		// A fresh per-step stream is taken each iteration. Objects write into it only after the
		// time advance returns.
		DataOutput out = _logWriter.getTSStream();
		
		// The target is the current logical time plus the configured log step, for example 10.0 +
		// 0.5 = 10.5.
		check(_hlaAmbassador.requestTimeAdvance(_hlaAmbassador.getLogicalTime() + _hlaConfig.getLogStep()),"Request Time Advance");
		
		Iterator objects = _hlaObjects.iterator();
		while(objects.hasNext()){

				((HLAObject)objects.next()).toStream(out,false);

		}

		// The stop flag is re-read after each step, so the step in which stop is requested is
		// still recorded.
		_finished = _hlaAmbassador.getIntegerAttribute(_hlaManagerObjectHandle,_hlaManagerStopAttributeHandle);
		check(_finished,"getIntegerAttribute(Stop Attribute)");		

		if(step % 200 == 0){
			System.out.print(".");
		}
		++step;
	}
	_logWriter.close();
	System.out.println("\nLogging stopped\n");
}

/**
 * Playback continues while stop is not requested and logged steps remain, so it ends when the log
 * is exhausted or a stop is requested. Steps are read starting from 1.
 */
private void startPlayBack() throws Exception{
	
	int step = 1;

	// The step count from the reader is narrowed to int.
	int nstepLog = (int)_logReader.getNStep();
	
	while(_finished[0] != 1 && step <= nstepLog){
		
		// Reads steps 1 through nstepLog. With 3 logged steps, it reads 1, 2, 3 and then the loop
		// condition ends it.
		DataInput in = _logReader.getTS(step++);
		
		// Computed once per step, so every object update and the time advance request use the same
		// timestamp.
		double timeStep = _hlaAmbassador.getLogicalTime() + _hlaConfig.getLogStep();
					
		Iterator objects = _hlaObjects.iterator();
		while(objects.hasNext()){
		
			HLAObject hlaObject = (HLAObject)objects.next();

			hlaObject.fromStream(in,false);

			int objectHandle = _hlaAmbassador.indexOfHLAObject(hlaObject);
			check(objectHandle,"indexOfHLAObject");

			// Updates carry the target time and are sent before the time advance to that time is
			// requested.
			check(_hlaAmbassador.sendObjectUpdates(objectHandle,timeStep),"sendObjectUpdates");

		}

		check(_hlaAmbassador.requestTimeAdvance(timeStep),"Request Time Advance");
	
		_finished = _hlaAmbassador.getIntegerAttribute(_hlaManagerObjectHandle,_hlaManagerStopAttributeHandle);
		check(_finished,"getIntegerAttribute(Stop Attribute)");		

	}
}

private void initLogger(){

	_hlaAmbassador = HLAAmbassador.getInstance();
	_classHandles = new HashMap();
	_hlaObjects = new ArrayList();
	
}

/**
 * A negative status means failure. check prints the ambassador's error messages and then throws,
 * which ends the remaining phases in runLogger.
 */
private void check(int istat, String location) throws Exception
{
	if(istat < 0)
	{
		System.out.println("ERROR in " + location);
		System.out.println(_hlaAmbassador.getErrorMessage());
		System.out.println(_hlaAmbassador.getDetailedErrorMessage());
		throw new Exception("ERROR in " + location);
	}
}

/**
 * Treats a null result the same way; used for objects, attributes and int arrays.
 */
private void check(Object obj, String location) throws Exception
{
   if(obj == null)
   {
      System.out.println("ERROR in " + location);
      System.out.println(_hlaAmbassador.getErrorMessage());
      System.out.println(_hlaAmbassador.getDetailedErrorMessage());
      throw new Exception("ERROR in " + location);
	}
}

}
