/*
 * Stand-in for the run parameters of the simulation program's wind-turbine controller API
 * (no.sintef.ocean.control.wind): only the members BladedController uses.
 */
package no.sintef.ocean.control.wind;

/** What a controller gets at init: the control time step, the blade count and its configuration. */
public interface Parameters {
    double getSampleTime();

    int getNumBlades();

    /** The controller's own configuration string (for BladedController the path of its properties file). */
    String getConfigurationString();
}
