package norvanex.hla;

import hla.rti1516.AttributeHandle;

import norvanex.hla.log.LogItems;

/**
 * The Class HLAAttribute.
 */
public class HLAAttribute
{

	/** The id. */
	private String       id;             // Name and id are 'synonymous' 
	
	/** The cls. */
	private HLAClass     cls;            // The Class the attribute is related to
	
	/** The attrib handle. */
	private AttributeHandle attribHandle;   // The attribute handle of this attribute, set by the RTI
	
	/** The published. */
	private boolean      published;      // Is the attribute alread published by this federate?
	
	/** The subscribed. */
	private boolean      subscribed;     // Is the attribute alread subscribed by this federate?
	
	/** The type. */
	private  AttributeType type;         // Type is a Byte, Character, Integer, Float or Double
	/** The log item. */
	private LogItems.Attr logItem;
	
	/**
	 * 2 is the default. isStaticUpdate treats only 1 as static.
	 */
	private int updateType;
	
	/**
	 * Instantiates a new HLA attribute.
	 *
	 * @param id the id
	 * @param cls the cls
	 * @param attribHandle the attrib handle
	 */
	public HLAAttribute(String id, HLAClass cls, AttributeHandle attribHandle)
	{
		super();
		
		this.id= id;
		this.cls= cls;
		// The handle is given by the caller at construction and cannot be replaced afterwards.
		this.attribHandle= attribHandle;
		// default update type
		this.updateType = 2;
	}  

	/**
	 * Gets the iD.
	 *
	 * @return the iD
	 */
	public String getID()   {return id;}  

	/**
	 * Gets the HLA class.
	 *
	 * @return the HLA class
	 */
	public HLAClass getHLAClass()    { return cls; }

	/**
	 * Gets the attribute handle.
	 *
	 * @return the attribute handle
	 */
	public AttributeHandle getAttributeHandle()    { return attribHandle; }

	/**
	 * Checks if is published.
	 *
	 * @return true, if is published
	 */
	public boolean isPublished()           { return published; }
	
	/**
	 * Checks if is subscribed.
	 *
	 * @return true, if is subscribed
	 */
	public boolean isSubscribed()         { return subscribed; }

	/**
	 * Checks if is attribute of class.
	 *
	 * @param cls the cls
	 * @return true, if is attribute of class
	 */
	public boolean isAttributeOfClass(HLAClass cls) { return (this.cls == cls); }

	/**
	 * Gets the attribute type.
	 *
	 * @return the attribute type
	 */
	public AttributeType getAttributeType() {return type;}

	/**
	 * Sets the published.
	 *
	 * @param published the new published
	 */
	public void setPublished(boolean published) {this.published= published;}
	
	/**
	 * Sets the subscribed.
	 *
	 * @param subscribed the new subscribed
	 */	
	public void setSubscribed(boolean subscribed){ this.subscribed= subscribed;}
	
	//==================================================================================================
	//If the type is already set, the new type must match the existing one.
	//====================================================================================================

	/**
 * Sets the attribute type.
 *
 * @param type the new attribute type
 */
public void setAttributeType(AttributeType type)
	{
		// The type can be set once. Setting the same instance again is allowed. Any different
		// value, including null, throws once a type is present. The test is by reference, not
		// equals.
		if ((this.type != null) && (type != this.type))
			throw new IllegalStateException("Type of attribute '"+ getID() +"' can't be changed!");

		this.type= type;
	}

	public int getUpdateType() {
		return updateType;
	}

	public boolean isStaticUpdate() {
		return updateType == 1;
	}
	
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	
	public LogItems.Attr getLogItem() {
		// The log item is built on first use from the type and static flag at that moment. Later
		// calls to setUpdateType or setAttributeType do not change it.
		if (logItem == null)
			logItem = new LogItems.Attr(cls.getID(), getID(), getAttributeType(), isStaticUpdate());
			
		return logItem;
	}
	
	

}
