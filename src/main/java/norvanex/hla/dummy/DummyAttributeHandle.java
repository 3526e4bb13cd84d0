/*
 * Wraps an int as an RTI attribute handle; equality and hash both use the number, so handles can
 * serve as map keys.
 */
package norvanex.hla.dummy;

import hla.rti1516.AttributeHandle;

/**
 * Attribute handle of HLAAmbassador_Dummy: a plain number, equal to any other handle with the same
 * number.
 */
public class DummyAttributeHandle implements AttributeHandle {

	private final int handle;

	public DummyAttributeHandle(int handle) {
		this.handle = handle;
	}

	@Override
	public boolean equals(Object obj) {
		// Handles of any other AttributeHandle class never compare equal.
		return obj instanceof DummyAttributeHandle && ((DummyAttributeHandle) obj).handle == handle;
	}

	@Override
	public int hashCode() {
		return handle;
	}

	@Override
	public String toString() {
		return "DummyAttributeHandle(" + handle + ")";
	}
}
