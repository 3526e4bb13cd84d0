package no.norvanex.wind.control.internal;

import no.sintef.ocean.control.wind.Parameters;

/** The run parameters ControlHelper gives a controller at init. */
public class ParametersImpl implements Parameters {
    private final double sampleTime;
    private final int nblades;
    private final String config;
    private final String turbineName;

    public ParametersImpl(double sampleTime, int nblades, String config, String turbineName) {
        this.sampleTime = sampleTime;
        this.nblades = nblades;
        this.config = config;
        this.turbineName = turbineName;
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

    public String getTurbineName() {
        return turbineName;
    }
}
