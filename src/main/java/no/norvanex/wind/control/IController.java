package no.norvanex.wind.control;

/**
 * Interface for a controller for a wind turbine.
 * 
 */
@Deprecated
public interface IController {
    /**
     * Deprecated; ControlHelper wraps classes of this type in an adapter instead of calling them
     * directly.
     */
    void init(double timestep, int nbl, String configurationParameter);

    void step(Measurements meas, Feedback feed);

    void finish();
}
