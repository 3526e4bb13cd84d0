/*
 * Stand-in for the wind-turbine controller interface of the simulation program's controller API
 * (no.sintef.ocean.control.wind): only the members ControlHelper and BladedController use.
 */
package no.sintef.ocean.control.wind;

/**
 * A controller the simulation program runs: {@link #init} once with the run's parameters, then
 * {@link #step} once per control time step, and {@link #finish} at the end of the run.
 */
public interface WindTurbineController {
    void init(Parameters parameters);

    /** Reads the turbine's state from measurements and writes its demands into feedback. */
    void step(Measurements measurements, Feedback feedback);

    void finish();
}
