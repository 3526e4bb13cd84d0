/*
 * Subclass of javax.vecmath.GMatrix that only passes the row and column counts to the superclass
 * constructor; all matrix behaviour is inherited.
 */
package no.norvanex.tools.signalprocessing.filter.internal;

/**
 * General matrix of the filter package: javax.vecmath's GMatrix with the constructor the filters use.
 */
public class GMatrix extends javax.vecmath.GMatrix {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new nRow x nCol matrix (zero except for ones on the diagonal, as javax.vecmath
	 * does).
	 */
	public GMatrix(int nRow, int nCol) {
		super(nRow, nCol);
	}
}
