package norvanex.hla;

import hla.rti1516.LogicalTime;

/**
 * Object Attribute item representation
 */
public abstract class ObjectAttributeItem {
	
	/** True if values were changed and remote ownership **/
	private boolean dirty = false;
	/** True if attribute is owned locally, remote otherwise **/
	private boolean owned = false;
	/** True if attribute is transferable **/
	private boolean transferable = false;
	/** Number of elems **/
	int nelem = -1;
	/** byte array representation **/
	byte[] byteRep;
	/** Attribute do not change **/
	private boolean staticUpdate;
	/** Type **/
	AttributeType type; 
	/** Time of last Update ... not when unowned **/
	private LogicalTime updateTime;
	
	/**
	 * Serialises the typed array into byteRep.
	 */
	abstract public void updateByteRep();
	
	/**
	 * Decodes bytes into the typed array. An item not yet initialized takes its element count from
	 * the length of newVal.
	 */
	abstract public void updateAttribute(byte[] newVal);
	
	/**
	 * Subclasses also allocate their array here. nelem stays -1 until initialize or the first
	 * updateAttribute.
	 */
	public void initialize(int nelem) {
		this.nelem = nelem;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isOwned() {
		return owned;
	}
	
	public boolean isTransferable() {
		return transferable;
	}
	
	public boolean isStaticUpdate() {
		return staticUpdate;
	}
	
	public int getNElements() {
		return nelem;
	}
	
	public byte[] getByteRep() {
		return byteRep;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public void setOwned(boolean owned) {
		this.owned = owned;
	}
	
	public void setTransferable(boolean transferable) {
		this.transferable = transferable;
	}
	
	public void setStaticUpdate(boolean staticUpdate) {
		this.staticUpdate = staticUpdate;
	}
	
    /**
     * Size in bytes, for example 4 elements of size 4 give 16. Before sizing, nelem is -1, so the
     * result is negative.
     */
    public int getAttributeSize() {
		return nelem*type.getTypeSize();
    }
    
	public LogicalTime getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(LogicalTime updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Each subclass overrides only its own getter; the others return null.
	 */
	public int[] getIntArray() {
		return null;
	}
	
	public float[] getFloatArray() {
		return null;
	}
	
	public double[] getDoubleArray() {
		return null;
	}
	
	public char[] getCharArray() {
		return null;
	}

}
