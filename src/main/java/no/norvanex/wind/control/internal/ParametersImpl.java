/*
 * Holds the sample time, blade count and configuration string that are handed to a controller's
 * init.
 */
package no.norvanex.wind.control.internal;

import no.sintef.ocean.control.wind.Parameters;

/** The run parameters ControlHelper gives a controller at init. */
public class ParametersImpl implements Parameters {
    /**
     * Set once in the constructor with no setter, so a controller sees the same values for the
     * whole run.
     */
    private final double sampleTime;
    private final int nblades;
    private final String config;

    public ParametersImpl(double sampleTime, int nblades, String config, String turbineName) {
        this.sampleTime = sampleTime;
        this.nblades = nblades;
        this.config = config;
    }

    public double getSampleTime() {
        return sampleTime;
    }

    public int getNumBlades() {
        return nblades;
    }

    public String getConfigurationString() {
        return config;
    }
}
