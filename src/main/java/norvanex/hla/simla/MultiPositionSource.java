/*
 * Gives the positions of several bodies for a step in one call; the array passed to getPositions
 * needs six values per body, getNSourceBodies() × 6 in all.
 */
package norvanex.hla.simla;

import norvanex.hla.app.HLAException;

/**
 * Source of the positions of several bodies, read once per step.
 */
public interface MultiPositionSource {

    int getNSourceBodies();

    void initializeSource() throws HLAException;

    /** Fills pos with six values per body: x, y, z and three angles in radians. */
    void getPositions(double[] pos) throws HLAException;

    void finalizeSource() throws HLAException;
}
