/*
 * Keeps the local copy of one HLA object instance. It holds one typed attribute item per class
 * attribute, keyed by attribute handle, with flags for ownership, transferability and dirty state,
 * plus the logical time of the last received update. Locally written values go into the byte form
 * through attributeUpdated, and setAttributeValueMap collects them for sending; received bytes
 * come in through updateAttribute. A logged-attribute list is fixed once by
 * initializeLogAttributes or setLoggedAttributes, and it sets the order and byte sizes used by
 * toStream, fromStream and getLogItem. The dirty flag means a pending local change for owned
 * attributes and an unread received value for unowned ones.
 */
package norvanex.hla;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.LogicalTime;
import hla.rti1516.ObjectInstanceHandle;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import norvanex.hla.log.LogItems;

/**
 * HLA object class containing information about object status on this federate
 * 
 * Values of attributes are treated as array's of integer, float, double, char or byte and registered
 * with the object. 
 */
public class HLAObject implements IHLAObject {
	
	/** user defined identification **/
	private String id;
	/** hla class of this object **/
	private HLAClass hlaClass;
	/** internal handle of this object assigned in RTI **/
	private ObjectInstanceHandle objectHandle;
	/** map containing the attributes of this object **/
	private Map attributeMap;
	/** List with logged attributes of this object **/
	private ArrayList attributeLogList;
	/** Possible lock monitor for acquiring value **/
	private Object acquistionMonitor;
	/** Loginfo **/
	private LogItems.Obj logItem;
	
	/**
	 * Creates an object that has no RTI instance handle yet; the handle stays null.
	 */
	public HLAObject(String id, HLAClass hlaClass) {
		this(id, hlaClass,null);
	}
	
	public HLAObject(String id, HLAClass hlaClass,ObjectInstanceHandle objectHandle) {
		this.id = id;
		this.hlaClass = hlaClass;
		this.objectHandle = objectHandle;
		// Builds one attribute item per class attribute. Items hold no value until
		// initializeAttribute or a first updateAttribute sizes them.
		initAttributes();
	}
	
	@Override
	public String getID() {
		return id;
	}
	
	@Override
	public HLAClass getHLAClass() {
		return hlaClass;
	}
	
	@Override
	public ObjectInstanceHandle getObjectHandle() {
		return objectHandle;
	}
	
	@Override
	synchronized public boolean isOwned(AttributeHandle handle) {
		return ((ObjectAttributeItem)attributeMap.get(handle)).isOwned();
	}
	
	@Override
	synchronized public void setOwned(AttributeHandle handle,boolean owned) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		// Any change of ownership discards pending dirty state.
		item.setOwned(owned);
		item.setDirty(false);
		// Giving ownership away also forgets the last update time.
		if (owned==false) {
			item.setUpdateTime(null);
		}
	}
	
	@Override
	synchronized public void setOwned(AttributeHandleSet attributeHandleSet,boolean owned) {
		// Applies the single-handle form to each handle. Both methods synchronize on this object,
		// so the lock is held for the whole loop.
		Iterator iterator = attributeHandleSet.iterator();
		while (iterator.hasNext()) setOwned((AttributeHandle) iterator.next(), owned);
	}
	
	@Override
	synchronized public boolean isTransferable(AttributeHandle handle) {
		return ((ObjectAttributeItem)attributeMap.get(handle)).isTransferable();
	}
	
	@Override
	synchronized public void setTransferable(AttributeHandle handle,boolean transferable) {
		((ObjectAttributeItem)attributeMap.get(handle)).setTransferable(transferable);
	}
	
	@Override
	synchronized public boolean isDirty(AttributeHandle handle) {
		ObjectAttributeItem oai = (ObjectAttributeItem)attributeMap.get(handle);
		boolean isDirty = oai.isDirty();
		// Reading the flag consumes it for unowned attributes, so a received update is reported
		// once. For owned attributes the flag stays set until setAttributeValueMap collects the
		// value.
		if (!oai.isOwned()) oai.setDirty(false);
		return isDirty;
	}
	
	@Override
	public LogicalTime getUpdateTime(AttributeHandle handle) {
		ObjectAttributeItem oaItem = (ObjectAttributeItem)attributeMap.get(handle);
		// Returns null for a handle this object does not have, and also when no time has been
		// recorded.
		if (oaItem==null) return null;
		return oaItem.getUpdateTime();
	}
	
	@Override
	public void initializeAttribute(AttributeHandle handle,int nelem) {
		ObjectAttributeItem oaItem = (ObjectAttributeItem)attributeMap.get(handle);
		// Sizes the item's array to nelem elements and replaces any earlier array, so values held
		// before are dropped.
		oaItem.initialize(nelem);
	}
	
	@Override
	public int getAttributeSize(AttributeHandle handle) {
		ObjectAttributeItem oaItem = (ObjectAttributeItem)attributeMap.get(handle);
  		// This is the element count, which stays -1 until the item has been sized.
  		return oaItem.getNElements();
	}
	
	@Override
	public int[] getIntegerAttribute(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		// As in isDirty, reading an unowned attribute marks its received value as seen. The
		// returned array is the item's own, so writing to it changes the attribute, and
		// attributeUpdated must follow before the change is sent.
		if (!item.isOwned()) item.setDirty(false);
		return item.getIntArray();
	}
	
	@Override
	public float[] getFloatAttribute(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		if (!item.isOwned()) item.setDirty(false);
		return item.getFloatArray();
	}
	
	@Override
	public double[] getDoubleAttribute(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		if (!item.isOwned()) item.setDirty(false);
		return item.getDoubleArray();
	}
	
	@Override
	public char[] getCharAttribute(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		if (!item.isOwned()) item.setDirty(false);
		return item.getCharArray();
	}
	
	@Override
	public byte[] getByteAttribute(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		if (!item.isOwned()) item.setDirty(false);
		// For non-byte types, the byte form is only current after updateByteRep or updateAttribute
		// has run.
		return item.getByteRep();
	}
	
	@Override
	synchronized public void attributeUpdated(AttributeHandle handle) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		// Re-encodes the typed array into the byte form before marking it dirty, so the next
		// setAttributeValueMap sends the new value.
		item.updateByteRep();
		item.setDirty(true);
	}
	
	@Override
	synchronized public void updateAttribute(AttributeHandle handle, byte[] value,LogicalTime updateTime) {
		ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(handle);
		item.updateAttribute(value);  // TODO only dirty when value changed??
		item.setDirty(true);
		item.setUpdateTime(updateTime);
	}
	
	@Override
	synchronized public void updateLoggedAttributes() {
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			// Re-decodes each logged item from its own byte form and marks it dirty, so readers
			// see it as a fresh update.
			item.updateAttribute(item.getByteRep()); // Test for equality of values not very possible
			item.setDirty(true);
		}		
	}
	
	@Override
	synchronized public void setAttributeValueMap(AttributeHandleValueMap avMap) {
		// Puts only the owned attributes that changed since the last call and clears their dirty
		// flags, so each change is sent once. Example: with owned A dirty and B clean, only A is
		// put, and a second call right afterwards puts nothing.
		avMap.clear();
		Iterator iterator = attributeMap.keySet().iterator();		 
		while (iterator.hasNext()) {
			AttributeHandle handle = (AttributeHandle) iterator.next();
			ObjectAttributeItem item = (ObjectAttributeItem) attributeMap.get(handle);
    		if (item.isDirty() && item.isOwned()) {
    			avMap.put(handle,item.getByteRep()); // Maybe clone ..
    			item.setDirty(false);
    		}
		} // end while
	}
	
	@Override
	synchronized public void setAttributeValueMap(AttributeHandleValueMap avMap,AttributeHandleSet handleSet) {
		// Unlike the one-argument form, this puts every owned attribute in handleSet whether dirty
		// or not, and leaves dirty flags unchanged. Handles not owned here are skipped.
		avMap.clear();
		Iterator iterator = attributeMap.keySet().iterator();		 
		while (iterator.hasNext()) {
			AttributeHandle handle = (AttributeHandle) iterator.next();
			ObjectAttributeItem item = (ObjectAttributeItem) attributeMap.get(handle);
    		if (handleSet.contains(handle)&&item.isOwned()) {
    			avMap.put(handle,item.getByteRep()); // Maybe clone ..
    		}
		} // end while
	}
	
	/**
	 * Get attributeSet that have no value
	 * @param attributeSet
	 */
	@Override
	synchronized public void setUndefinedAttributeSet(AttributeHandleSet attributeSet){
		attributeSet.clear();
		Iterator iterator = attributeMap.keySet().iterator();		 
		while (iterator.hasNext()) {
			AttributeHandle handle = (AttributeHandle) iterator.next();
			ObjectAttributeItem item = (ObjectAttributeItem) attributeMap.get(handle);
    		// A null byte form means the attribute has never been given a byte value.
    		if (item.getByteRep()==null) attributeSet.add(handle);
		} // end while
	}
	
	@Override
	public void initializeLogAttributes(Set logAttributesSet) {
		// Only one call of this or setLoggedAttributes may set up the log list.
		if (attributeLogList!=null) throw new IllegalStateException("LogAttributes already initialized");
		attributeLogList = new ArrayList(logAttributesSet.size());
		// Walks the class attributes rather than the set, so the log list follows class order, the
		// order shared by toStream, fromStream and getLogItem. Requested attributes that have no
		// byte form yet are left out without error.
		Iterator iterator = hlaClass.getClassAttributes().iterator();
		while (iterator.hasNext()) {
			HLAAttribute attr = (HLAAttribute)iterator.next();
			AttributeHandle attrHandle = attr.getAttributeHandle();
			ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(attrHandle);
			if (item==null)
				throw new IllegalStateException("Attribute "+attr.getID()+" of Class "+attr.getHLAClass()+" not defined for Object "+this.getID());
			if (logAttributesSet.contains(attr)&&item.getByteRep()!=null) {
				attributeLogList.add(item);
				item.setStaticUpdate(attr.isStaticUpdate());
			}
		}
		attributeLogList.trimToSize();
	}
	
	@Override
	public void toStream(OutputStream out,boolean init) throws IOException {
		// Writes each logged attribute's bytes back to back in log-list order. Static-update
		// attributes are written only when init is true, so later frames are shorter than the
		// first by their sizes.
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			if (!item.isStaticUpdate() || init) out.write(item.getByteRep());
		}
	}
	
	@Override
	public void toStream(DataOutput out,boolean init) throws IOException {
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			
			if (!item.isStaticUpdate() || init) out.write(item.getByteRep());
		}
	}

	@Override
	public void fromStream(InputStream in,boolean init) throws IOException {
		// Must mirror the toStream call that wrote the data, with the same log list and the same
		// init flag. Each item reads exactly its current byte-form length into that array, then
		// decodes it and is marked dirty.
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			if (!item.isStaticUpdate() || init) {
				new DataInputStream(in).readFully(item.getByteRep());
				item.updateAttribute(item.getByteRep());
				item.setDirty(true);
			}
		}		
	}
	
	@Override
	public void fromStream(DataInput in,boolean init) throws IOException {
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			if (!item.isStaticUpdate() || init) {
				in.readFully(item.getByteRep()); // is fixed size; safe
				item.updateAttribute(item.getByteRep());
				item.setDirty(true);
			}
		}		
	}
	
	@Override
	public int getObjectByteSize() {
		// Sums nelem times type size over all logged attributes. Example: a static attribute of 12
		// bytes and a dynamic one of 24 give 36 here and 24 from getObjectTSByteSize.
		int isize = 0;
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			isize = isize + item.getAttributeSize();
		}
		return isize;
	}
	
	@Override
	public int getObjectTSByteSize() {
		// Leaves out the static-update attributes, which toStream writes only when init is true.
		int isize = 0;
		for (int iat=0; iat<attributeLogList.size(); iat++) {
			ObjectAttributeItem item = (ObjectAttributeItem)attributeLogList.get(iat);
			if (!item.isStaticUpdate())
				isize = isize + item.getAttributeSize();
		}
		return isize;
	}
	
	@Override
	public int getAttributeByteSize(AttributeHandle handle) {
		ObjectAttributeItem oaItem = (ObjectAttributeItem)attributeMap.get(handle);
  		return oaItem.getAttributeSize();
	}
	
	/**
	 * Return log item describing the logged attributes of this object
	 */
	@Override
	public LogItems.Obj getLogItem() {
		// Built on the first call and cached, so it needs the log list set up beforehand. Class
		// attributes are walked in class order, matching the log-list order, and nelems holds each
		// attribute's byte size from getAttributeSize.
		if (logItem==null) {
			int indx = 0;
			LogItems.Attr[] attrs = new LogItems.Attr[attributeLogList.size()];
			int[] nelems = new int[attributeLogList.size()];
			Iterator iterator = hlaClass.getClassAttributes().iterator();
			while (iterator.hasNext()) {
				HLAAttribute attr = (HLAAttribute)iterator.next();
				AttributeHandle attrHandle = attr.getAttributeHandle();
				ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(attrHandle);
				if (attributeLogList.contains(item)) {
					attrs[indx] = attr.getLogItem();
					nelems[indx] = item.getAttributeSize();
					indx++;
				}
			}
			logItem = new LogItems.Obj(this.getID(),hlaClass.getLogItem(),attrs,nelems);
		}
		return logItem;
	}
	
	@Override
	public void setLoggedAttributes(LogItems.Obj objInfo) {
		// Rebuilds the log list from a stored description whose attributes must appear in
		// class-attribute order, because each class attribute is compared only with the next
		// expected entry. Example: with class attributes a, b, c and entries (a, c), a matches, b
		// is skipped and c matches.
		if (attributeLogList!=null) throw new IllegalStateException("LogAttributes already initialized");
		LogItems.Attr[] attrs = objInfo.getAttributes();
		attributeLogList = new ArrayList(attrs.length);
		Iterator iterator = hlaClass.getClassAttributes().iterator();
		int indx=0;
		while (iterator.hasNext()&&indx<attrs.length) {
			HLAAttribute attr = (HLAAttribute)iterator.next();
			AttributeHandle attrHandle = attr.getAttributeHandle();
			ObjectAttributeItem item = (ObjectAttributeItem)attributeMap.get(attrHandle);
			if (attrs[indx].getID().equals(attr.getID())) {
				// Attributes must already be sized or received so that their byte form exists.
				if (item.getByteRep()==null)
					throw new IllegalStateException("Attribute '"+attr.getID()+"' is not initialized");
				attributeLogList.add(item);
				item.setStaticUpdate(attr.isStaticUpdate());
				indx++;
			}
		}
	}
	
	@Override
	synchronized public Object getAcquistionMonitor() {
		// Created lazily under this object's lock so every caller gets the same monitor.
		if (acquistionMonitor==null) acquistionMonitor = new Object();
		return acquistionMonitor;
	}
	
	protected void initAttributes() {
		attributeMap = new HashMap();
		Iterator iterator = hlaClass.getClassAttributes().iterator();
		while (iterator.hasNext()) {
			HLAAttribute attr = (HLAAttribute)iterator.next();
			AttributeType type = attr.getAttributeType();
			// The factory returns null for a type it does not handle.
			ObjectAttributeItem oaItem = ObjectAttributeItemFactory.getAttributeItem(type);
			attributeMap.put(attr.getAttributeHandle(),oaItem);
		}
	}
	
}
