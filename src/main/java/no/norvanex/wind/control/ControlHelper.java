/*
 * Bridges a caller that works in plain double arrays to a wind turbine controller chosen at run
 * time by class name. init must run first: it builds the measurement and feedback holders and
 * loads the class, wrapping a deprecated IController in an adapter that shares those same holders.
 * Each step then copies the measurement array into the holder, runs the controller, and copies its
 * feedback back into the caller's array. finish passes straight through to the controller.
 */
package no.norvanex.wind.control;

import no.norvanex.wind.control.internal.FeedbackImpl;
import no.norvanex.wind.control.internal.IControllerAdapter;
import no.norvanex.wind.control.internal.MeasurementsImpl;
import no.norvanex.wind.control.internal.ParametersImpl;
import no.sintef.ocean.control.wind.WindTurbineController;

/**
 * Loads an external wind turbine controller by class name and passes
 * measurements and feedback arrays to it.
 */
public class ControlHelper {
    /**
     * Stays false until the first step call with t above zero; until then step does nothing and
     * leaves the feedback array untouched.
     */
    boolean timeStarted = false;
    private WindTurbineController ctrl;
    private int nblades;
    private int nnodMeas;
    private int nelMeas;
    private String config;
    private String turbineName;
    private double dt;
    private boolean debug = false;
    private MeasurementsImpl meas;
    private FeedbackImpl feed;

    public void init(String className, int nblades, int nnodMeas, int nelMeas, String config) {
        init(className, "", nblades, nnodMeas, nelMeas, config);
    }

    /**
     * The counts and name are stored before the class is loaded, so they remain set even when
     * loading throws.
     */
    public void init(String className, String turbineName, int nblades, int nnodMeas, int nelMeas, String config) {
        try {
            this.nblades = nblades;
            this.nnodMeas = nnodMeas;
            this.nelMeas = nelMeas;
            this.turbineName = turbineName;
            meas = new MeasurementsImpl(nblades, nnodMeas, nelMeas);
            feed = new FeedbackImpl(nblades);
            this.config = config;
            // A missing class, or a failure in Class.newInstance (which needs a reachable
            // no-argument constructor), is rethrown as RuntimeException naming the class; a class
            // of neither accepted type throws IllegalArgumentException directly.
            Class<?> clz = Class.forName(className);
            if (IController.class.isAssignableFrom(clz)) ctrl = new IControllerAdapter((IController) clz.newInstance(), meas, feed);
            else if (WindTurbineController.class.isAssignableFrom(clz)) ctrl = (WindTurbineController) clz.newInstance();
            else {
                throw new IllegalArgumentException("class \"" + className + "\" needs to be either of type " + WindTurbineController.class.getName()
                        + " or of type " + IController.class.getName() + " (deprecated).");
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Could not load external controller with classname \"" + className + "\"", e);
        }
    }

    public void step(double t, double[] measurements, double[] feedback) {
        // The first t above zero is taken as the step size, and controller init runs only once
        // with it; e.g. calls at t=0, 0.01, 0.02 skip the call at 0 and start the controller at
        // 0.01 with dt=0.01.
        if (!timeStarted & t > 0) {
            this.dt = t;
            timeStarted = true;
            ctrl.init(new ParametersImpl(t, nblades, config, turbineName));
        }

        if (timeStarted) {
            // Unpack the measurements
            meas.setMeasurements(measurements);
            // Measurements are unpacked before the controller runs so it sees this step's values,
            // and feedback is copied out only afterwards.
            ctrl.step(meas, feed);
            // Pack the feedback
            feed.getFeedbackValues(feedback);

            if (debug) {
                out(meas.getPosition());
                out(meas.getVelocity());
                out(meas.getAcceleration());
                System.out.println("omega=" + meas.getOmega());
                // Debug output reads feedback indices 0 through nblades+2, so the caller's array
                // needs at least nblades+3 entries here; with 3 blades that is 6.
                System.out.println(feedback[0]);
                for (int i = 1; i <= nblades; i++)
                    System.out.println(feedback[i]);

                System.out.println(feedback[nblades + 1]);
                System.out.println(feedback[nblades + 2]);
                System.out.println("nnodMeas=" + meas.getNnodMeas());
                if (nnodMeas > 0)
                    for (int i = 0; i < nnodMeas; i++)
                        out(meas.getAddNodeMeas(i));
                System.out.println("nelMeas=" + meas.getNelMeas());
                if (nelMeas > 0)
                    for (int i = 0; i < nelMeas; i++)
                        out(meas.getAddNelMeas(i));

            }
        }
    }

    private void out(double[] vector) {
        System.out.print("[ ");
        for (int i = 0; i < vector.length; i++)
            System.out.print(vector[i] + " ");
        System.out.println("]");
    }

    /**
     * Needs init to have run first, since ctrl is only assigned there.
     */
    public void finish() {
        ctrl.finish();
    }
}
