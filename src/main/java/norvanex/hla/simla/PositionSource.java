/*
 * Gives one body's position per step; the array passed to getPosition needs room for six values,
 * the layout MultiPositionSource uses for each body.
 */
package norvanex.hla.simla;

import norvanex.hla.app.HLAException;

/**
 * Source of the position of one body, read once per step.
 */
public interface PositionSource {

    void initializeSource() throws HLAException;

    /** Fills pos with x, y, z and three angles in radians. */
    void getPosition(double[] pos) throws HLAException;

    void finalizeSource() throws HLAException;
}
