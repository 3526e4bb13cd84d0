/*
 * Plays the controlled side of a control loop. It registers a controllable parameter and a
 * one-axis tensioner, gives them starting values, sends them once, then divests both value
 * attributes so a controller may own them. Each step moves the measured tension halfway toward the
 * commanded value, derives the stroke length from it, sends only the feedback and prints the
 * state. finishSimulation reports which value attributes are still owned here. The arrays kept in
 * fields are the attribute stores the helper returns, so writing into them changes what the next
 * send carries.
 */
package examples;

import norvanex.hla.app.HLAApp;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPControllableParam;
import norvanex.hla.fom.MOPOneAxisControllable;

/**
 * README example: the federate of a controlled unit. It registers a MOP.ControllableParam and a
 * MOP.OneAxisControllable (a tensioner: limits in dInfo, measured tension and stroke length in
 * feedback, as TensionerControl reads them), sends their first values, offers the ownership of
 * both `value` attributes to a controlling federate, and at each step lets the tension follow the
 * commanded one, sends it, and prints what it received:
 *
 *   java -cp "target/classes:target/lib/*" examples.ControlledUnitFederate [host] [port] [federation] [name] [parameter id] [tensioner id]
 */
public class ControlledUnitFederate extends HLAApp {
	private final String name, parameterId, tensionerId;
	/**
	 * Object handles set in registerObjects; initializeObjects and every step use them.
	 */
	private int parameter, tensioner;
	/**
	 * Fetched once and reused each step; command is read every step, so a new commanded value in
	 * that array changes where the tension goes.
	 */
	private double[] parameterValue, command, feedback;

	public ControlledUnitFederate(String host, int port, String federation, String name, String parameterId,
			String tensionerId) {
		super(host, port, federation, name, 0.1);
		this.name = name;
		this.parameterId = parameterId;
		this.tensionerId = tensionerId;
	}

	protected void publishAndSubscribeObjects() throws HLAException {
		MOPControllableParam.getInstance().publishAndSubscribe(ambassador);
		MOPOneAxisControllable.getInstance().publishAndSubscribe(ambassador);
	}

	protected void registerObjects() throws HLAException {
		parameter = helper.registerObject(parameterId, MOPControllableParam.getInstance().classHandle());
		tensioner = helper.registerObject(tensionerId, MOPOneAxisControllable.getInstance().classHandle());
	}

	protected void initializeObjects() throws HLAException {
		MOPControllableParam cp = MOPControllableParam.getInstance();
		int ah_unit = helper.getClassAttributeHandle(cp.classHandle(), MOPControllableParam.UNIT_ATTRIBUTE_NAME);
		// One value and one unit character for the parameter.
		helper.initializeObjectAttributes(parameter, new int[] { cp.ah_value(), ah_unit }, new int[] { 1, 1 });
		parameterValue = helper.getDoubleAttribute(parameter, cp.ah_value());
		parameterValue[0] = 2.5;
		helper.getCharacterAttribute(parameter, ah_unit)[0] = 'm';
		helper.attributeUpdated(parameter, cp.ah_value());
		helper.attributeUpdated(parameter, ah_unit);
		helper.sendObjectUpdates(parameter);

		MOPOneAxisControllable oac = MOPOneAxisControllable.getInstance();
		int[] attributes = { oac.ah_iInfo(), oac.ah_dInfo(), oac.ah_value(), oac.ah_feedback() };
		// Sizes are iInfo 1, dInfo 4, value 1 and feedback 2 (tension, stroke length).
		helper.initializeObjectAttributes(tensioner, attributes, new int[] { 1, 4, 1, 2 });
		double[] limits = helper.getDoubleAttribute(tensioner, oac.ah_dInfo());
		limits[1] = 1.0E6; // tension 0 to 1.0E6 N, stroke length 0 to 10 m
		limits[3] = 10;
		command = helper.getDoubleAttribute(tensioner, oac.ah_value());
		command[0] = 2.0E5;
		feedback = helper.getDoubleAttribute(tensioner, oac.ah_feedback());
		feedback[0] = 2.0E5;
		// A tension of 2.0E5 and a stroke of 2 fit the rule in doTimeStepWork: 2.0E5 / 1.0E5 = 2.
		feedback[1] = 2;
		for (int ah : attributes)
			helper.attributeUpdated(tensioner, ah);
		helper.sendObjectUpdates(tensioner);

		// A controlling federate may take over the commanded values.
		helper.divestAttributeOwnership(parameter, cp.ah_value(), 1);
		helper.divestAttributeOwnership(tensioner, oac.ah_value(), 1);
	}

	protected void discoverObjects() throws HLAException {
	}

	protected void doTimeStepWork(int step, double start, double stop) throws HLAException {
		// Halves the gap each step: with command 3.0E5 and tension 2.0E5 the tension goes to
		// 2.5E5, then 2.75E5, then 2.875E5.
		feedback[0] += 0.5 * (command[0] - feedback[0]);
		// Stroke is tension / 1.0E5 clamped to 0..10, e.g. 2.5E5 gives 2.5 and 1.5E6 gives 10.
		feedback[1] = Math.max(0, Math.min(10, feedback[0] / 1.0E5));
		// Only feedback is marked, so the parameter and the command are not sent again.
		helper.attributeUpdated(tensioner, MOPOneAxisControllable.getInstance().ah_feedback());
		helper.sendObjectUpdates(tensioner);
		System.out.println(name + ": step " + step + " t=" + start + " " + parameterId + "=" + parameterValue[0] + " "
				+ tensionerId + " command=" + command[0] + " tension=" + feedback[0] + " stroke=" + feedback[1]);
	}

	protected void finishSimulation() throws HLAException {
		// Shows whether the controlling federate took over each value attribute.
		System.out.println(name + ": finished; owns " + parameterId + ".value "
				+ ambassador.inquireAttributeOwned(parameter, MOPControllableParam.getInstance().ah_value()) + ", "
				+ tensionerId + ".value "
				+ ambassador.inquireAttributeOwned(tensioner, MOPOneAxisControllable.getInstance().ah_value()));
	}

	public static void main(String[] args) {
		new ControlledUnitFederate(args.length > 0 ? args[0] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 8989, args.length > 2 ? args[2] : "MOPFederation",
				args.length > 3 ? args[3] : "unit", args.length > 4 ? args[4] : "param1",
				args.length > 5 ? args[5] : "tensioner1").runSimulation(false);
		System.exit(0);
	}
}
