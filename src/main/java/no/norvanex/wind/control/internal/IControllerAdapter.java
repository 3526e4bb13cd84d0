/*
 * Lets a controller written against the deprecated IController be driven through the
 * WindTurbineController calls: init unpacks the Parameters into the old three-argument init, and
 * finish is passed straight on.
 */
package no.norvanex.wind.control.internal;

import no.norvanex.wind.control.IController;
import no.sintef.ocean.control.wind.Feedback;
import no.sintef.ocean.control.wind.Measurements;
import no.sintef.ocean.control.wind.Parameters;
import no.sintef.ocean.control.wind.WindTurbineController;

/**
 * Runs a deprecated {@link IController} as a {@link WindTurbineController}. The deprecated
 * controller's step takes the deprecated Measurements and Feedback types, so it is given the
 * holders this adapter was made with (the same objects ControlHelper passes to step).
 */
@SuppressWarnings("deprecation")
public class IControllerAdapter implements WindTurbineController {
    private final IController controller;
    private final MeasurementsImpl meas;
    private final FeedbackImpl feed;

    public IControllerAdapter(IController controller, MeasurementsImpl meas, FeedbackImpl feed) {
        this.controller = controller;
        this.meas = meas;
        this.feed = feed;
    }

    public void init(Parameters parameters) {
        controller.init(parameters.getSampleTime(), parameters.getNumBlades(), parameters.getConfigurationString());
    }

    public void step(Measurements measurements, Feedback feedback) {
        // The arguments are set aside in favour of meas and feed, so values reach the controller
        // only if the caller filled, and later reads, those same holders.
        controller.step(meas, feed);
    }

    public void finish() {
        controller.finish();
    }
}
