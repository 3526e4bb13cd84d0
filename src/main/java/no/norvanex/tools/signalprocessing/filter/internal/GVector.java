/*
 * Subclass of javax.vecmath.GVector that only passes the length to the superclass constructor; all
 * vector behaviour is inherited.
 */
package no.norvanex.tools.signalprocessing.filter.internal;

/**
 * General vector of the filter package: javax.vecmath's GVector with the constructor the filters use.
 */
public class GVector extends javax.vecmath.GVector {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new vector of the given length, all elements zero.
	 */
	public GVector(int length) {
		super(length);
	}
}
