/*
 * Holds the id of a controlled federation object and a PropertyChangeSupport through which
 * subclasses announce each time step. Listeners register per property name, and fireTimeChange
 * notifies those registered for TIME_STEP.
 */
package norvanex.hla.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the controls that tie one federation object (by its id) to values a user sets. Listeners
 * of the property "TIME_STEP" are told each time step, with the new time as the new value.
 */
public class ControllerDataBean {
	public static final String TIME_STEP = "TIME_STEP";

	private final String id;
	/**
	 * The bean itself is the event source, so a listener gets this control back from getSource().
	 */
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public ControllerDataBean(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/**
	 * Tells the TIME_STEP listeners that time is now timeNow. The old value is null, so the
	 * listeners are told even when the time did not change.
	 */
	public void fireTimeChange(double timeNow) {
		changes.firePropertyChange(TIME_STEP, null, Double.valueOf(timeNow));
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(propertyName, listener);
	}
}
