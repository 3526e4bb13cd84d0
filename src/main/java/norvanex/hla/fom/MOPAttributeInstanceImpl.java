/*
 * Base attribute instance bound for life to one object handle and one attribute handle; ownership
 * and size requests are forwarded to the ambassador with that pair.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

abstract class MOPAttributeInstanceImpl implements MOPAttributeInstance {

	protected final Ambassador_Interface ambassador;
	protected final int objectHandle;
	protected final int attributeHandle;

	public MOPAttributeInstanceImpl(Ambassador_Interface ambassador,
			int objectHandle, int attributeHandle) {
		this.ambassador = ambassador;
		this.objectHandle = objectHandle;
		this.attributeHandle = attributeHandle;
	}

	@Override
	public void acquireAttributeOwnership() {
		ambassador.acquireAttributeOwnership(objectHandle, attributeHandle,
				3);
	}

	@Override
	public int getSize() {
		// The size is asked from the ambassador on every call and is not cached.
		return ambassador.getAttributeSize(objectHandle, attributeHandle);
	}
}
