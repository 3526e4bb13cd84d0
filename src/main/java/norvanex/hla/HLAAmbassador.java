/*
 * Gives a federate int-handle access to federation classes, attributes and objects, and passes its
 * requests to the RTI. getInstance picks a Pitch or Portico subclass from a name, which by default
 * comes from the hlaimplementation environment variable. Each operation resolves int handles
 * through the shared _hlaClasses, _hlaAttributes and _hlaObjects indexes to the RTI
 * AttributeHandle and object handle, then reads local object state or calls _rtiAmbassador.
 * Failures are not thrown; they are stored in _errorMesg and _detailedErrorMesg and signalled by a
 * sentinel return such as -1, -2.0 or null. Time conversion and acquisition waiting are left to
 * subclasses.
 */
package norvanex.hla;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.FederateHandle;
import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;
import hla.rti1516.RTIambassador;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import norvanex.hla.pitch.HLAAmbassador1516;
import norvanex.utility.IntList;

/**
* The HLAAmbassador class contains the implementation methods of the Ambassador from the IEEE Standard RTI Interface Specification; IEEE 1516.1.<br>
* The HLAAmbassador is a singleton.<br>
* The class provides the Federate with methods to read and update information about Classes, Objects and Attributes, and passes requests on to the RTI.<br>
*
*/
public abstract class HLAAmbassador implements Ambassador_Interface {
	protected static final int RTI_PORT=8989;
	protected volatile String _errorMesg;
	protected volatile String _detailedErrorMesg;
	protected volatile boolean _syncLabelValid;
	protected ArrayList<Object>  _syncPointLabels;		
	protected ArrayList<Boolean> _syncPointStatus;
	protected HLAClasses _hlaClasses;				// This is an index of all classes in the federation. 
	protected HLAAttributes _hlaAttributes;			// This is an index of all attributes in the federation
	protected HLAObjects _hlaObjects;				// This is an index of all objects in the federation
	protected volatile boolean _instanceNameValid;
	protected String _federation;		
	protected RTIambassador _rtiAmbassador; 
	protected FederateHandle _federateHandle;
	protected volatile LogicalTime _currentTime;						// Holds the current logical time in the federation
	protected LogicalTimeInterval _lookAhead;							// Holds Lookahead value
	/**
	 * Holds the monitors of threads waiting in acquireAttributeOwnership mode 3; every add and
	 * remove here synchronizes on the list itself.
	 */
	protected ArrayList<Object> _acquisitionMonitorList;							    
	protected boolean _isConstrained=false;
	protected boolean _isRegulating=false;
	protected boolean _isAdvancing=false;
	protected boolean _synchronizatioinAchieved=false;			// True if all federates have reported sucessfull synchronization
	/**
	 * Volatile so that a flag set on another thread is seen by checkResigning in a thread that has
	 * just returned from a wait.
	 */
	protected volatile   boolean _resigning;
	/**
	 * These zero-length arrays are only type markers passed to AttributeType.typeOK by the
	 * get*Attribute methods; they hold no data.
	 */
	protected static final byte[] BYTE_ARRAY= new byte[0];
	protected static final char[] CHAR_ARRAY= new char[0];
	protected static final int[] INT_ARRAY= new int[0];
	protected static final float[] FLOAT_ARRAY=new float[0];	
	protected static final double[] DOUBLE_ARRAY=new double[0];
	protected static HLAAmbassador _hlaAmbassador;
	private static String currenthlaImplementation;

	/**
	 * Uses the implementation name from getHlaImplementation, so an unset environment variable
	 * gives "pitch1516".
	 */
	public static HLAAmbassador getInstance(){
		return getInstance(getHlaImplementation());
	}

	/**
	 * @param hlaImplementation : Name of hla implementation; "pitch1516" selects Pitch, anything else Portico
	 * @return the ambassador of that implementation
	 */
	public static HLAAmbassador getInstance(String hlaImplementation){

		// With nothing cached in _hlaAmbassador, createInstance supplies the ambassador and
		// records the implementation name.
		if (_hlaAmbassador == null)
			return createInstance(hlaImplementation);

		// This comparison is case-sensitive, unlike the equalsIgnoreCase in createInstance, so
		// "Pitch1516" after "pitch1516" goes through createInstance again. A null name makes
		// equals return false and then fails in createInstance.
		if(!currenthlaImplementation.equals(hlaImplementation))
			return createInstance(hlaImplementation);

		return _hlaAmbassador;
	}

	private static HLAAmbassador createInstance(String hlaImplementation){

		// Recorded before the choice is made so that later getInstance calls compare against the
		// name of this request.
		currenthlaImplementation= hlaImplementation;
		// Example: "pitch1516" or "PITCH1516" selects the Pitch HLAAmbassador1516; any other
		// string, such as "portico", selects the Portico one.
		if(hlaImplementation.equalsIgnoreCase("pitch1516"))
			return HLAAmbassador1516.getInstance();
		else
			return norvanex.hla.portico.HLAAmbassador1516.getInstance();
	}

	/**
	 * Returns "" until some method's catch block sets the message. No method here resets it on
	 * success, so it describes the most recent failure, which need not be from the latest call.
	 */
	public String getErrorMessage(){
		return (_errorMesg != null ? _errorMesg : "");
	}

	public String getDetailedErrorMessage(){
		return (_detailedErrorMesg != null ? _detailedErrorMesg : "");
	}

	/**
	 * Unlike most methods below, this has no try/catch, so a lookup failure reaches the caller as
	 * an exception and sets no error message.
	 */
	public IHLAObject getHLAObject(int objectHandle){
		return _hlaObjects.getObject(objectHandle);
	}

	public int indexOfHLAObject(IHLAObject hlaObject){
		return _hlaObjects.getIHandle(hlaObject);
	}
	/*******************************************************************************************
	   Methods for managing information about Objects and Attributes
	 ******************************************************************************************/
	public HLAClass getHLAClass(int classHandle) {return _hlaClasses.get(classHandle);}
	/**
	 * The name is first resolved to an HLAClass and the index of that object is returned, so an
	 * unknown name gives whatever _hlaClasses.indexOf returns for that lookup result.
	 */
	public int indexOfHLAClass(String className) {
		return indexOfHLAClass(_hlaClasses.get(className));
	}
	int indexOfHLAClass(HLAClass hlaClass) { return _hlaClasses.indexOf(hlaClass); } 
	public HLAAttribute  getHLAAttribute(int attributeHandle) {return _hlaAttributes.get(attributeHandle);}
	/**
	 * Attributes are looked up by class and name together, so the same attribute name under two
	 * classes yields two different indexes.
	 */
	public int indexOfHLAAttribute(String className, String attributeName) {
		HLAClass cls= _hlaClasses.get(className);
		return indexOfHLAAttribute(_hlaAttributes.get(cls,attributeName));
	}

	protected int indexOfHLAAttribute(HLAAttribute hlaAttribute) { return _hlaAttributes.indexOf(hlaAttribute); }
	/**
	 * Called after a wake-up in acquireAttributeOwnership, so that resignation turns an
	 * acquisition wait into a -1 result.
	 */
	protected void checkResigning() throws Exception {
		if (_resigning)  throw new Exception("Federate is resigning");
	} 

	/**
	 * Renders the full stack trace into a string for _detailedErrorMesg; if that rendering itself
	 * throws, "" is returned instead.
	 */
	protected String getStackTrace(Exception exception) {
		StringWriter stringWriter;

		try {
			stringWriter=new StringWriter();
			PrintWriter  writer = new PrintWriter(stringWriter);
			exception.printStackTrace(writer);
			stringWriter.flush();
			writer.close();		
		}
		catch (Exception ex) {
			return "";
		}
		return stringWriter.toString();
	}

	protected HLAAttribute getAttribute(int attributeHandle, HLAClass cls) {
		HLAAttribute attr;

		attr = _hlaAttributes.get(attributeHandle);
		// isAttributeOfClass compares class references, so the attribute must belong to exactly
		// this HLAClass object. Example: attribute 7 of class A used on an object of class B gives
		// "Attribute 7 - ... doesn't belong to class B! (It belongs to class A)".
		if (!attr.isAttributeOfClass(cls))
			throw new IllegalArgumentException("Attribute "+ attributeHandle +
					" - "+ attr.getID() +" doesn't belong to class "+ cls.getID() +
					"! \n(It belongs to class "+ attr.getHLAClass().getID()+ ')');


		return attr;
	}

	//=============================================================================================
	//	initializeObjectAttributes
	//   Data are passed as arrays instead of objects.
	//=============================================================================================
	public synchronized int initializeObjectAttributes(int objectHandle, int[] attributeHandles, int[] nelems) {
		HLAObject          hlaObject;
		int                errorCode = 0;
		int                attrib;
		AttributeHandle    attribHandle;
		HLAClass           hlaClass;

		// attributeHandles and nelems are parallel arrays, and nelems must be at least as long.
		// The first failing entry stops the loop, so attributes before it stay initialized while
		// the result is -1.
		try {     
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();

			for (attrib = 0; attrib < attributeHandles.length; attrib++) {

				attribHandle= getAttribute(attributeHandles[attrib],hlaClass).getAttributeHandle();

				// Only attributes this federate owns on the object may be initialized; an unowned
				// one aborts the loop.
				if (!hlaObject.isOwned(attribHandle))
					throw new IllegalArgumentException("Attribute "+ attribHandle.toString() +
							" isn't owned by Object "+ hlaObject.getID());

				// A count of zero passes this check; only negative counts are rejected.
				if (nelems[attrib]< 0) throw new IllegalArgumentException("Number of elements is negative");

				hlaObject.initializeAttribute(attribHandle, nelems[attrib]);
			}
		}
		catch (Exception ex) {
			errorCode= -1;
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
		}

		return errorCode;
	}

	public int getAttributeSize(int objectHandle, int attributeHandle)
	{
		// Stays -1 when any lookup fails, so -1 is the error result and _errorMesg holds the
		// reason.
		int    iSize = -1;
		HLAObject          hlaObject;
		AttributeHandle    attribHandle;
		HLAClass           hlaClass;

		try {     
			hlaObject = (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass = hlaObject.getHLAClass();

			attribHandle = getAttribute(attributeHandle, hlaClass).getAttributeHandle();
			iSize = hlaObject.getAttributeSize(attribHandle);
		}
		catch (Exception ex) {
			_errorMesg = ex.getMessage();
			_detailedErrorMesg = getStackTrace(ex);
		}
		return iSize;
	}

	//=============================================================================================
	//	getIntegerAttribute
	//  Data are passed as arrays.
	//=============================================================================================
	public int[] getIntegerAttribute(int objectHandle, int attributeHandle) {
		HLAObject        hlaObject;
		HLAClass         hlaClass;
		HLAAttribute     hlaAttribute;
		AttributeHandle  attribHandle;
		AttributeType	 attributeType;  
		// Stays null when lookup or the type check fails, so a null return signals an error.
		int[] values = null;

		try {

			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();
			hlaAttribute= getAttribute(attributeHandle,hlaClass);
			attribHandle= hlaAttribute.getAttributeHandle();
			attributeType= hlaAttribute.getAttributeType();

			// Example: calling this on an attribute whose type accepts only double arrays fails
			// here with a message naming the real type, and null is returned.
			if (!attributeType.typeOK(INT_ARRAY)) throw new IllegalArgumentException
			 ("Mismatch between method signature 'getIntegerAttribute',"+ 
					 " and attribute type. Type is "+ attributeType.getID());

			//------------------------------------------------------------
			// Values are already stored as arrays, so we just call
			//			getIntegerAttribute without extracting from an object
			//------------------------------------------------------------
			values= hlaObject.getIntegerAttribute(attribHandle);
		}
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
		}

		return values;
	}

	//=============================================================================================
	//	getFloatAttribute
	//   Data is returned as an array instead of an object.
	//=============================================================================================
	public float[]  getFloatAttribute(int objectHandle, int attributeHandle) {
		HLAObject        hlaObject;
		HLAClass         hlaClass;
		HLAAttribute     hlaAttribute;
		AttributeHandle  attribHandle;
		AttributeType    attributeType;
		float[] values = null;

		try {

			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();
			hlaAttribute= getAttribute(attributeHandle,hlaClass);
			attribHandle= hlaAttribute.getAttributeHandle();
			attributeType= hlaAttribute.getAttributeType(); 

			// Same type-marker check as in getIntegerAttribute, here for float arrays.
			if (!attributeType.typeOK(FLOAT_ARRAY)) throw new IllegalArgumentException
			 ("Mismatch between method signature and attribute type: Type is "+ 
					 attributeType.getID());


			//------------------------------------------------------------
			// Values are already stored as arrays, so we just call
			//			getFloatAttribute without extracting from an object
			//------------------------------------------------------------
			values=  hlaObject.getFloatAttribute(attribHandle);
		}
		catch(Exception ex) {

			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);             
		}
		return values;
	}

	//=============================================================================================
	//	getDoubleAttribute
	//  Data is returned as an array instead of an object.
	//=============================================================================================

	public double[]  getDoubleAttribute(int objectHandle, int attributeHandle) {
		HLAObject               hlaObject;
		HLAClass                hlaClass;
		HLAAttribute            hlaAttribute;
		AttributeType           attributeType;
		AttributeHandle         attribHandle;
		double[] values = null;

		try {

			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();
			hlaAttribute= getAttribute(attributeHandle,hlaClass);
			attribHandle= hlaAttribute.getAttributeHandle();
			attributeType= hlaAttribute.getAttributeType();

			// Same type-marker check for double arrays; a mismatch leaves values null.
			if(!attributeType.typeOK(DOUBLE_ARRAY)) throw new IllegalArgumentException
			 ("Mismatch between method signature and attribute type: Type is "+ 
					 attributeType.getID());

			//------------------------------------------------------------
			// Values are already stored as arrays, so we just call
			//			getDoubleAttribute without extracting from an object
			//------------------------------------------------------------
			values=  hlaObject.getDoubleAttribute(attribHandle);

		}
		catch (Exception ex) {  
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);  
		}
		return values;
	}

	//=============================================================================================
	//	getCharacterAttribute
	//    Data are returned as a char array instead of
	//		a Java char object.
	//=============================================================================================
	public char[] getCharacterAttribute(int objectHandle, int attributeHandle) {
		HLAObject        hlaObject;
		HLAClass         hlaClass;
		HLAAttribute     hlaAttribute;
		AttributeType	 attributeType;  
		AttributeHandle  attribHandle;
		char[]        values = null;    

		try {

			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();
			hlaAttribute= getAttribute(attributeHandle,hlaClass);
			attribHandle= hlaAttribute.getAttributeHandle();
			attributeType= hlaAttribute.getAttributeType(); 

			// Same type-marker check for char arrays; a mismatch leaves values null.
			if (!attributeType.typeOK(CHAR_ARRAY)) throw new IllegalArgumentException
			("Mismatch between method signature and attribute type: Type is "+ 
					attributeType.getID());

			//------------------------------------------------------------
			// Values are already stored as arrays, so we just call
			//			getCharAttribute without extracting from an object
			//------------------------------------------------------------
			values=  hlaObject.getCharAttribute(attribHandle);
		}
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex); 
		}
		return values;
	}

	//=============================================================================================
	//	getByteAttribute
	//   Data are returned as a byte array instead of
	//		a Java byte Object.
	//=============================================================================================
	public byte[] getByteAttribute(int objectHandle, int attributeHandle) {
		HLAObject        hlaObject;
		HLAClass         hlaClass;
		HLAAttribute     hlaAttribute;
		AttributeType	 attributeType;  
		AttributeHandle  attribHandle;
		byte[] values = null;


		try {

			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();
			hlaAttribute= getAttribute(attributeHandle,hlaClass);
			attribHandle= hlaAttribute.getAttributeHandle();
			attributeType= hlaAttribute.getAttributeType();

			// Same type-marker check for byte arrays; a mismatch leaves values null.
			if (!attributeType.typeOK(BYTE_ARRAY)) throw new IllegalArgumentException
			("Mismatch between method signature and attribute type: Type is "+ 
					attributeType.getID());

			//------------------------------------------------------------
			// Values are already stored as arrays, so we just call
			//			getByteAttribute without extracting from an object
			//------------------------------------------------------------
			values=  hlaObject.getByteAttribute(attribHandle);
		}
		catch (Exception ex){
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);        
		}
		return values;
	}

	public int isAttributeUpdated(int objectHandle,int attributeHandle)	{		
		HLAObject      hlaObject;
		HLAClass       hlaClass;   
		AttributeHandle  attribHandle;

		try {     
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass(); 
			attribHandle= getAttribute(attributeHandle,hlaClass).getAttributeHandle(); 

			// Returns 1 when the attribute is marked dirty on the object and 0 otherwise; -1 from
			// the catch block means the lookup failed.
			return (hlaObject.isDirty(attribHandle) ? 1 : 0);     
		}        
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			return -1;
		}        
	}

	public double getAttributeUpdateTime(int objectHandle,int attributeHandle) {
		HLAObject      hlaObject;
		HLAClass       hlaClass; 
		AttributeHandle  attribHandle;

		try {     
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();       
			attribHandle= getAttribute(attributeHandle,hlaClass).getAttributeHandle(); 

			// The stored LogicalTime is converted by the subclass's getTimeValue, so the number's
			// scale depends on the selected implementation.
			return getTimeValue(hlaObject.getUpdateTime(attribHandle));
		}        
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			// -2.0 is the error sentinel, kept apart from values a valid update time can take.
			return -2.0;
		}        
	}

	/**
	 * Each implementation converts its own LogicalTime type into a double.
	 */
	protected abstract double getTimeValue(  LogicalTime  time);

	public synchronized int requestAttributeUpdate(int objectHandle) {     
		HLAObject	hlaObject;       
		AttributeHandleSet attributeSet; 

		try {
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);           
			// A fresh empty set is created for each request and filled by the object through
			// setUndefinedAttributeSet; the RTI request is then sent with a null tag.
			attributeSet= _rtiAmbassador.getAttributeHandleSetFactory().create();
			hlaObject.setUndefinedAttributeSet(attributeSet);

			_rtiAmbassador.requestAttributeValueUpdate (hlaObject.getObjectHandle(),attributeSet,null);
			// 0 means only that the request was passed to the RTI without an exception.
			return 0;       
		}      
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			return -1;
		}       
	}

	public int  attributeUpdated(int objectHandle, int attributeHandle) {      
		HLAObject          hlaObject;
		int                errorCode = 0;
		AttributeHandle    attribHandle;
		HLAClass           hlaClass;

		try {     
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaClass= hlaObject.getHLAClass();       

			attribHandle= getAttribute(attributeHandle,hlaClass).getAttributeHandle(); 
			// Marking an update is allowed only for attributes this federate owns on the object.
			if (!hlaObject.isOwned(attribHandle))  throw new IllegalArgumentException
			("Attribute "+ attribHandle.toString() +
					" isn't owned by Object "+ hlaObject.getID());

			hlaObject.attributeUpdated(attribHandle);
		}
		catch (Exception ex)  {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			errorCode= -1;
		}
		return errorCode;
	}

	public int sendObjectUpdates(int objectHandle) {
		int errorCode = 0;
		HLAObject hlaObject;


		try {
			hlaObject = (HLAObject)_hlaObjects.getObject(objectHandle);
			// 10 is only an initial capacity hint for the map; the object fills it in
			// setAttributeValueMap before the map is sent with a null tag.
			AttributeHandleValueMap valueMap = _rtiAmbassador.getAttributeHandleValueMapFactory().create(10);
			hlaObject.setAttributeValueMap(valueMap);

			_rtiAmbassador.updateAttributeValues (hlaObject.getObjectHandle(), valueMap, null);
		}
		catch (Exception ex) {
			_errorMesg = ex.getMessage();
			_detailedErrorMesg = getStackTrace(ex);
			errorCode = -1;
		}
		return errorCode;
	}

	public int[] getObjects(int classHandle) {	        	
		IntList  objectHandleList = new IntList();
		HLAClass hlaClass;
		HLAObject hlaObject;
		Collection<?> objects;
		Iterator<?>  iter;

		try {
			hlaClass = _hlaClasses.get(classHandle);

			//  Make sure an object is published or subscirbed so that we 
			//  already have the appropriate information
			//
			if (!hlaClass.isPublished() && !hlaClass.isSubscribed())  
				throw new IllegalArgumentException("hlaClass "+ hlaClass.getID() +" is neither subscribed nor published\n"+
			"You need to subscribe to, or publish a Class to getObject an object");

			// A linear scan over every known object; the handles of those whose class equals the
			// requested one are collected in iteration order.
			objects = _hlaObjects.collectionView();
			iter = objects.iterator();

			while (iter.hasNext()) {
				hlaObject = (HLAObject)iter.next();

				if (hlaClass.equals(hlaObject.getHLAClass()))
					objectHandleList.add(_hlaObjects.getIHandle(hlaObject));
			}
		}
		catch (Exception ex) {
			_errorMesg = ex.getMessage();
			_detailedErrorMesg = getStackTrace(ex);
			return null;
		}

		// With no matching objects the result is an empty array; null is returned only on error.
		return objectHandleList.toArray();
	}

	/**
	 * No try/catch here either, so an unknown handle surfaces as an exception to the caller.
	 */
	public String getObjectName(int objectHandle) {
		return _hlaObjects.getObject(objectHandle).getID();
	}

	public int getObject(String objectName, int classHandle) {	            	
		HLAClass  hlaClass;    
		HLAObject hlaObject;
		// Stays -1 on any failure, including a class that is neither published nor subscribed.
		int instanceHandle = -1;

		try {

			hlaClass = _hlaClasses.get(classHandle);

			//  Make sure an object is published or subscirbed so that we 
			//  already have the appropriate information
			//
			if (!hlaClass.isSubscribed() && !hlaClass.isPublished())
				throw new IllegalArgumentException("hlaClass '"+ hlaClass.getID() +"' is neither subscribed nor published\n"+
				"You need to subscribe to, or publish a Class to getObject an object");

			// An unknown name makes getObject throw, so the method returns -1 with the error set.
			hlaObject= (HLAObject)_hlaObjects.getObject(objectName);
			// The object must belong to the requested class itself, as decided by equals, or the
			// lookup is rejected.
			if (!hlaClass.equals(hlaObject.getHLAClass())) 
				throw new IllegalArgumentException("Object '"+ objectName +
						"' is not an instance of Class "+ hlaClass.getID());

			instanceHandle= _hlaObjects.getIHandle(hlaObject);

			// A negative index from getIHandle is treated as not found and reported through the
			// catch block.
			if (instanceHandle < 0)  throw new Exception("Object '"+ objectName +"' not found");
		}
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
		}

		return instanceHandle;
	}

	public synchronized int divestAttributeOwnership (int objectHandle, int attributeHandle, int iop) {

		int errorCode = 0;
		HLAObject    hlaObject;
		HLAAttribute hlaAttribute;

		try {
			hlaObject = (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaAttribute = _hlaAttributes.get(attributeHandle);           

			if (!hlaObject.isOwned(hlaAttribute.getAttributeHandle()))
				throw new IllegalArgumentException("attribute "+  hlaAttribute.getID() +
						" isn't owned by "+ hlaObject.getID());

			// iop 2 divests unconditionally through the RTI and iop 1 only marks the attribute
			// transferable. Any other value does nothing and still returns 0.
			switch(iop) {
			case 2: // unconditional divestiture
				AttributeHandleSet attribHandleSet = _rtiAmbassador.getAttributeHandleSetFactory().create();
				attribHandleSet.add(hlaAttribute.getAttributeHandle());    

				_rtiAmbassador.unconditionalAttributeOwnershipDivestiture (hlaObject.getObjectHandle(), attribHandleSet);    
				// Local ownership is cleared right after the RTI call returns, without waiting for
				// any later notification.
				hlaObject.setOwned(hlaAttribute.getAttributeHandle(), false);
				break;

			case 1: // conditional divestiture: mark the attribute as transferable
				// No RTI call is made here; the change is only the local transferable flag on the
				// object.
				hlaObject.setTransferable(hlaAttribute.getAttributeHandle(), true);
				break;
			}
		}
		catch(Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			errorCode = -1;
		}

		return errorCode;
	} 

	public synchronized int acquireAttributeOwnership (int objectHandle, int attributeHandle, int iop) {
		int errorCode = 0;
		HLAObject          hlaObject;
		HLAAttribute       hlaAttribute;  

		try {
			hlaObject= (HLAObject)_hlaObjects.getObject(objectHandle);
			hlaAttribute= _hlaAttributes.get(attributeHandle);           

			// Acquisition is refused when the attribute is already owned locally, so repeated
			// calls return -1 with this message.
			if (hlaObject.isOwned(hlaAttribute.getAttributeHandle()))
				throw new IllegalArgumentException("attribute "+  hlaAttribute.getID() +
						" is already owned by "+ hlaObject.getID());

			// The handle set is created before the switch, but only modes 3 and 4 fill and send
			// it; other iop values return 0 without an RTI request.
			AttributeHandleSet attribHandleSet = _rtiAmbassador.getAttributeHandleSetFactory().create();

			switch(iop) {
			// The monitor is registered in _acquisitionMonitorList before the request and removed
			// after the wait.
			case 3: // acquire and wait on the object's acquisition monitor
				attribHandleSet.add(hlaAttribute.getAttributeHandle());
				Object monitor= hlaObject.getAcquistionMonitor();
				synchronized(_acquisitionMonitorList) {
					_acquisitionMonitorList.add(monitor);
				}
				// The request is issued while holding the monitor's lock, and wait releases it. A
				// notify issued after the request must take that lock, so it cannot fire before
				// the wait begins and be lost.
				synchronized(monitor) {
					_rtiAmbassador.attributeOwnershipAcquisition (hlaObject.getObjectHandle(),attribHandleSet,null);
					waitForAcquisition(monitor, hlaObject, hlaAttribute.getAttributeHandle());
					// If resignation began while waiting, this throws, the catch block records it
					// and the method returns -1.
					checkResigning();	
					synchronized(_acquisitionMonitorList) {
						_acquisitionMonitorList.remove(monitor);
					}
				}
				break;

			// Returns 0 as soon as the request is sent; the local ownership flag is not changed
			// here.
			case 4: // acquire without waiting
				attribHandleSet.add(hlaAttribute.getAttributeHandle());
				_rtiAmbassador.attributeOwnershipAcquisition (hlaObject.getObjectHandle(),attribHandleSet,null);                
				break;
			}
		}        
		catch (Exception ex) {
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			errorCode = -1;
		}        
		return errorCode;
	}

	/**
	 * Waits for the acquisition notification, which wakes the monitor.
	 */
	protected void waitForAcquisition(Object monitor, HLAObject hlaObject, AttributeHandle attribHandle) throws Exception {
		// The base version waits exactly once and returns on the first notify. The caller must
		// already hold the monitor's lock, as acquireAttributeOwnership does.
		monitor.wait();
	}

	public synchronized int inquireAttributeOwned (int objectHandle, int attributeHandle) {
		try {         
			// Unlike the attribute getters, this does not check that the attribute belongs to the
			// object's class before asking about ownership.
			AttributeHandle attribHandle = _hlaAttributes.get(attributeHandle).getAttributeHandle();
			return (_hlaObjects.getObject(objectHandle).isOwned(attribHandle) ? 1 : 0);         
		}  
		catch(Exception ex){
			_errorMesg= ex.getMessage();
			_detailedErrorMesg= getStackTrace(ex);
			return -1;
		}              
	}
	
	public static String getHlaImplementation() {
		// An unset hlaimplementation environment variable falls back to "pitch1516"; any set
		// value, even an empty one, is returned as is.
		String impl = System.getenv("hlaimplementation");
		return impl == null ? "pitch1516" : impl;
	}

}
