/*
 * Base of the controls tied to one federation object. Subclasses share the helper fetched in the
 * constructor and the objectHandle that discoverObjects fills; the handle stays 0 until
 * discoverObjects runs, so update has no object to address before that call.
 */
package norvanex.hla.utility;

import norvanex.hla.app.HLAAmbassadorHelper;
import norvanex.hla.app.HLAException;

/**
 * Ties a control to one federation object. A federate that hosts such controls calls
 * discoverObjects() once after its objects are discovered, and update(...) at each time step.
 */
public abstract class AbstractHLACommunicator {
	/** The shared helper of the federate (HLAAmbassadorHelper.getInstance()). */
	protected HLAAmbassadorHelper helper;
	/** Handle of the federation object, set by discoverObjects. */
	protected int objectHandle;

	public AbstractHLACommunicator() {
		helper = HLAAmbassadorHelper.getInstance();
	}

	/**
	 * Finds the federation object, reads its attributes and takes ownership of those it sets.
	 */
	public abstract void discoverObjects() throws HLAException;

	/**
	 * Sends what the control set during the step from timeNow to timeNext.
	 */
	public abstract void update(int istep, double timeNow, double timeNext) throws HLAException;
}
