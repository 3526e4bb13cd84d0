/*
 * Hosts a ParameterControl and a TensionerControl for objects another federate registers. It
 * publishes and subscribes both controllable classes, registers nothing, and leaves discovery and
 * each step's sending to the two communicators. With a display, it builds a window on the Swing
 * event thread once discovery has run. The window's panels and the TIME_STEP printout in main act
 * on the same control objects the communicators update. finishSimulation closes the window if one
 * was built.
 */
package examples;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import norvanex.hla.app.HLAApp;
import norvanex.hla.app.HLAException;
import norvanex.hla.controller.ParameterControl;
import norvanex.hla.controller.TensionerControl;
import norvanex.hla.controller.gui.ParameterControllersPanel;
import norvanex.hla.controller.gui.TensionerControlPanel;
import norvanex.hla.fom.MOPControllableParam;
import norvanex.hla.fom.MOPOneAxisControllable;

/**
 * README example: a federate that hosts a ParameterControl and a TensionerControl through their
 * communicators: after discovery they read the current values and take over the ownership of
 * `value`; each step they send what was set and tell their TIME_STEP listeners. With a display it
 * shows their panels (Apply sends the parameter, OK/STOP the tension); each step it prints the
 * values:
 *
 *   java -cp "target/classes:target/lib/*" examples.ControlFederate [host] [port] [federation] [name] [parameter id] [tensioner id]
 */
public class ControlFederate extends HLAApp {
	private final ParameterControl parameter;
	private final TensionerControl tensioner;
	/**
	 * False when the JVM is headless; no Swing frame is built then.
	 */
	private final boolean window;
	/**
	 * Assigned on the Swing event thread, and stays null without a window.
	 */
	private JFrame frame;

	public ControlFederate(String host, int port, String federation, String name, String parameterId,
			String tensionerId, boolean window) {
		// The lookahead is fixed at 0.1.
		super(host, port, federation, name, 0.1);
		parameter = new ParameterControl(parameterId);
		tensioner = new TensionerControl(tensionerId);
		this.window = window;
	}

	public ParameterControl getParameterControl() {
		return parameter;
	}

	public TensionerControl getTensionerControl() {
		return tensioner;
	}

	protected void publishAndSubscribeObjects() throws HLAException {
		MOPControllableParam.getInstance().publishAndSubscribe(ambassador);
		MOPOneAxisControllable.getInstance().publishAndSubscribe(ambassador);
	}

	protected void registerObjects() throws HLAException {
	}

	protected void initializeObjects() throws HLAException {
	}

	protected void discoverObjects() throws HLAException {
		parameter.getHLACommunicator().discoverObjects();
		tensioner.getHLACommunicator().discoverObjects();
		if (window) {
			// invokeLater queues the frame building on the event thread, so discoverObjects
			// returns without waiting for the window.
			SwingUtilities.invokeLater(() -> {
				frame = new JFrame("OPCON");
				// List.of gives a one-element list, so this panel shows only this parameter.
				frame.getContentPane().add(new ParameterControllersPanel(List.of(parameter)), BorderLayout.CENTER);
				frame.getContentPane().add(new TensionerControlPanel(tensioner), BorderLayout.SOUTH);
				frame.setSize(700, 160);
				frame.setVisible(true);
			});
		}
	}

	protected void doTimeStepWork(int step, double start, double stop) throws HLAException {
		// Parameter first, then tensioner, both with the same step bounds.
		parameter.getHLACommunicator().update(step, start, stop);
		tensioner.getHLACommunicator().update(step, start, stop);
	}

	protected void finishSimulation() throws HLAException {
		// frame is null without a display, or when the queued build has not run yet.
		if (frame != null)
			frame.dispose();
	}

	public static void main(String[] args) {
		ControlFederate f = new ControlFederate(args.length > 0 ? args[0] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 8989, args.length > 2 ? args[2] : "MOPFederation",
				args.length > 3 ? args[3] : "control", args.length > 4 ? args[4] : "param1",
				args.length > 5 ? args[5] : "tensioner1", !GraphicsEnvironment.isHeadless());
		// Added before runSimulation so it sees every step; it reads every value through f's
		// getters at the moment the event fires.
		f.getTensionerControl().addPropertyChangeListener(TensionerControl.TIME_STEP,
				e -> System.out.println("control: t=" + e.getNewValue() + " " + f.getParameterControl().getID() + "="
						+ f.getParameterControl().getValue() + " " + f.getTensionerControl().getID() + " command="
						+ f.getTensionerControl().getValue() + " tension=" + f.getTensionerControl().getTension()
						+ " stroke=" + f.getTensionerControl().getStrokeLength()));
		f.runSimulation(false);
		// Ends the JVM after the run even while Swing threads would keep it alive.
		System.exit(0);
	}
}
