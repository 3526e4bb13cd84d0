package norvanex.hla;

import hla.rti1516.ObjectInstanceHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * The class to hold instances of HLA Objects 
 *
 */
public class HLAObjects {
		
	/** Map from index to HLAObject representation based on mutable int values **/
	final private Map<MutableInt,IHLAObject> indexObjectMap = new HashMap<MutableInt, IHLAObject>();
	/** Map from HLAObject to index **/
    final private Map<IHLAObject,MutableInt> objectIndexMap = new HashMap<IHLAObject, MutableInt>();
    /** Map from ObjectHandle to HLAObject **/
    final private Map<ObjectInstanceHandle,IHLAObject> handleObjectMap = new HashMap<ObjectInstanceHandle, IHLAObject>();
    /** NameObjectMap **/
    final private Map<String,IHLAObject> nameObjectMap = new HashMap<String, IHLAObject>();
    /** searchkey **/
    final private MutableInt searchKey = new MutableInt();
    
	/**
	 * Add HLAObject to set
	 * @param obj
	 * @return int handle
	 */
	public synchronized int add(IHLAObject obj) {
		// The index is the key only when the object has no RTI handle; otherwise the handle's
		// hashCode is used, so the returned int is not a position.
		int index = indexObjectMap.size();
		ObjectInstanceHandle handle = obj.getObjectHandle();
		int hashCode;
        if (handle==null) {
            hashCode = index;
        } else {
            hashCode = handle.hashCode();
        }
        // MutableInt compares by value and keys must never be changed after insertion. A key already
        // taken moves on to the next free one, so no earlier object is replaced in indexObjectMap.
        MutableInt key = new MutableInt(hashCode);
        while (indexObjectMap.containsKey(key)) key.setValue(++hashCode);
        indexObjectMap.put(key, obj);
        objectIndexMap.put(obj, key);
        // An object without a handle is stored under a null key, which HashMap permits.
        handleObjectMap.put(obj.getObjectHandle(),obj);
        // A later object with the same ID replaces the earlier one in the name lookup.
        nameObjectMap.put(obj.getID(), obj);
        return hashCode;
	}
	
	/**
	 * Get HLAObject from index
	 * @param indx
	 * @return HLAObject
	 */
	public synchronized IHLAObject getObject(int indx) {
		// One shared search key avoids an allocation per lookup; it works only under this method's
		// lock.
		searchKey.setValue(indx);
		IHLAObject obj = indexObjectMap.get(searchKey);
		if (obj==null) throw new IllegalArgumentException("Illegal ObjectHandle "+indx);
		return obj;
	}
	
	/**
	 * Get HLAObject from ObjectHandle
	 * @param handle
	 * @return HLAObject
	 */
	public synchronized IHLAObject getObject(ObjectInstanceHandle handle) {
		IHLAObject obj = handleObjectMap.get(handle);
		if (obj==null) throw new IllegalArgumentException("No known object for this handle "+handle);
		return obj;
	}
	
	/**
	 * Get HLAObject from ObjectName
	 * @param name
	 * @return HLAObject
	 */
	public synchronized IHLAObject getObject(String name) {
		IHLAObject obj = nameObjectMap.get(name);
		if (obj==null) throw new IllegalArgumentException("Object name "+name+" not found");
		return obj;
	}
	
	/**
	 * Test if name is used for HLAObject
	 * @param name
	 * @return true if an HLAObject has this name
	 */
	public synchronized boolean nameInUse(String name) {
		IHLAObject obj = nameObjectMap.get(name);
		return obj!=null;
	}
	
	/**
	 * Get int handle from HLAObject
	 * @param obj
	 * @return int handle
	 */
	public synchronized int getIHandle(IHLAObject obj) {
		MutableInt indx = objectIndexMap.get(obj);
		if (indx==null) throw new IllegalArgumentException("Unknown HLAObject "+obj.getID());
		return indx.intValue();
	}
	
	/**
	 * Get Collection view of map
	 * @return Collection view
	 */
	public synchronized Collection<IHLAObject> collectionView() {
		// Returns the live values view of the map, not a copy.
		return indexObjectMap.values();
	}
	
	/**
	 * Number of HLAObjects
	 * @return number
	 */
	public synchronized int size() {
		return indexObjectMap.size();
	}
}
