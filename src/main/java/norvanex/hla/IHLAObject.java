/*
 * Declares the per-object contract that HLAObject implements. It covers typed access to attribute
 * values by handle, ownership and dirty tracking, and collecting values to send into an RTI
 * AttributeHandleValueMap. It also covers writing and reading the logged attributes as fixed-order
 * byte frames. initializeLogAttributes or setLoggedAttributes must run before the stream, size and
 * log-item methods.
 */
package norvanex.hla;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.LogicalTime;
import hla.rti1516.ObjectInstanceHandle;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import norvanex.hla.log.LogItems;

public interface IHLAObject {

	void setLoggedAttributes(LogItems.Obj objInfo);

	void attributeUpdated(AttributeHandle handle);

	/**
	 * Must be given the same init flag as the toStream call that produced the data.
	 */
	void fromStream(InputStream in, boolean init) throws IOException;

	void fromStream(DataInput in, boolean init) throws IOException;

	Object getAcquistionMonitor();

	int getAttributeByteSize(AttributeHandle handle);

	LogItems.Obj getLogItem();

	int getAttributeSize(AttributeHandle handle);

	byte[] getByteAttribute(AttributeHandle handle);

	char[] getCharAttribute(AttributeHandle handle);

	double[] getDoubleAttribute(AttributeHandle handle);

	float[] getFloatAttribute(AttributeHandle handle);

	HLAClass getHLAClass();

	String getID();

	int[] getIntegerAttribute(AttributeHandle handle);

	int getObjectByteSize();

	ObjectInstanceHandle getObjectHandle();

	int getObjectTSByteSize();

	LogicalTime getUpdateTime(AttributeHandle handle);

	void initializeAttribute(AttributeHandle handle, int nelem);

	void initializeLogAttributes(Set<HLAAttribute> logAttributesSet);

	/**
	 * In HLAObject, asking this about an unowned attribute also clears its dirty flag.
	 */
	boolean isDirty(AttributeHandle handle);

	boolean isOwned(AttributeHandle handle);

	boolean isTransferable(AttributeHandle handle);

	void setAttributeValueMap(AttributeHandleValueMap avMap);

	void setAttributeValueMap(AttributeHandleValueMap avMap, AttributeHandleSet handleSet);

	void setOwned(AttributeHandle handle, boolean owned);

	void setOwned(AttributeHandleSet attributeHandleSet, boolean owned);

	void setTransferable(AttributeHandle handle, boolean transferable);

	void setUndefinedAttributeSet(AttributeHandleSet attributeSet);

	/**
	 * Static-update attributes are written only when init is true.
	 */
	void toStream(OutputStream out, boolean init) throws IOException;

	void toStream(DataOutput out, boolean init) throws IOException;

	void updateAttribute(AttributeHandle handle, byte[] value, LogicalTime updateTime);

	void updateLoggedAttributes();

}
