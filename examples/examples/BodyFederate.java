/*
 * Runs one of two federates that meet in one federation. It creates or joins the federation,
 * publishes and subscribes both Body attributes, registers its own body, then keeps registering
 * the synchronization point until the other federate's body is discovered. It then achieves the
 * point and steps time in lockstep with the other federate. Each step sends velocity in receive
 * order and position stamped one lookahead ahead, requests the time advance, and prints the other
 * body after the grant. The giver's divest and the taker's acquire both fall on step steps-1, so
 * the order inside the loop decides which updates still flow.
 */
package examples;

import java.util.Arrays;

import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAAmbassadorHelper;

/**
 * README example: one of two federates that share a federation "Bodies" on the RTI. Each registers
 * a MOP.Body named after itself, and once both bodies are known they pass a synchronization point
 * and step time together under regulation and constraint: every step sends the body's velocity in
 * receive order and its position time-stamped, then prints the other body as received. Before the
 * last step the federate whose name sorts first offers its body's velocity and the other one takes
 * it over.
 * The HLA variant comes from the environment variable hlaimplementation (unset: pitch1516).
 *
 *   java -cp "target/classes:target/lib/*" examples.BodyFederate A B [steps] [port] [fom]
 */
public class BodyFederate {

	private static final String FEDERATION = "Bodies";
	private static final String READY = "BodiesRegistered";
	private static final int DOUBLE = 3;

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: BodyFederate <name> <other name> [steps] [port] [fom file]");
			System.exit(2);
		}
		String name = args[0], other = args[1];
		// Defaults are 4 steps, port 8989 and lookahead 0.5, so a default run advances 4 × 0.5 =
		// 2.0 past its starting time.
		int steps = args.length > 2 ? Integer.parseInt(args[2]) : 4;
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 8989;
		String fom = args.length > 4 ? args[4] : "src/main/resources/fom/MOP.xml";
		double lookahead = 0.5;

		HLAAmbassadorHelper helper = HLAAmbassadorHelper.getInstance();
		Ambassador_Interface rti = helper.getAmbassador();
		// The first federate creates the federation, the other one joins it.
		if (rti.createAndJoinFederation("localhost", port, FEDERATION, name, fom, lookahead) != 0)
			helper.joinFederation("localhost", port, FEDERATION, name, lookahead);

		// Looks up "MOP.Bdy" and prints the handle together with the ambassador's error message,
		// with newlines turned into blanks so it stays on one line.
		System.out.println(name + ": class MOP.Bdy -> " + rti.getClassHandle("MOP.Bdy") + ": "
				+ rti.getErrorMessage().replace('\n', ' '));
		int body = helper.getClassHandle("MOP.Body");
		int position = helper.getClassAttributeHandle(body, "position");
		int velocity = helper.getClassAttributeHandle(body, "velocity");
		int[] attributes = { position, velocity };
		helper.publishClassAttributes(body, attributes, new int[] { DOUBLE, DOUBLE });
		helper.subscribeClassAttributes(body, attributes, new int[] { DOUBLE, DOUBLE });
		int mine = helper.registerObject(name, body);
		// Gives position and velocity three values each; p[0] and p[1] below rely on the arrays
		// having at least that length.
		helper.initializeObjectAttributes(mine, attributes, new int[] { 3, 3 });

		// Whoever comes first registers the synchronization point; later attempts fail but let the
		// RTI deliver its callbacks meanwhile (portico delivers them only inside RTI calls).
		int theirs;
		do {
			rti.registerFederationSynchronizationPoint(READY);
			// getObject stays negative until the body named `other` has been discovered, so the
			// loop ends only once both bodies exist; a peer that never registers keeps it looping.
			theirs = rti.getObject(other, body);
			if (theirs < 0) Thread.sleep(100);
		} while (theirs < 0);
		helper.synchronizationPointAchieved(READY);
		System.out.println(name + ": synchronized on " + READY);

		// Before the last step the federate whose name sorts first offers its velocity (and stops
		// sending it); the other one takes it over.
		boolean giver = name.compareTo(other) < 0, offered = false;
		// Each step adds one lookahead to this, e.g. 0.0 → 0.5 → 1.0 with lookahead 0.5 if time
		// starts at 0.0.
		double time = rti.getLogicalTime();
		for (int step = 1; step <= steps; step++) {
			// With steps = 4 this fires at step 3, so the giver sends no velocity in steps 3 and
			// 4; with steps = 1, steps-1 is 0, no step matches and ownership never moves.
			if (giver && step == steps - 1) {
				helper.divestAttributeOwnership(mine, velocity, 1);
				offered = true;
			}
			if (!offered) {
				// Every velocity component becomes the step number, e.g. 2.0 at step 2, so the
				// receiver can tell which step it saw.
				Arrays.fill(helper.getDoubleAttribute(mine, velocity), step);
				helper.attributeUpdated(mine, velocity);
				// No time argument, so this update is delivered in receive order, unlike the
				// position below.
				helper.sendObjectUpdates(mine);
			}
			double[] p = helper.getDoubleAttribute(mine, position);
			// x = 10 × step and y = 1 for the giver or 2 for the taker, e.g. [30.0, 2.0, …] at
			// step 3 of the taker.
			p[0] = 10 * step;
			p[1] = giver ? 1 : 2;
			helper.attributeUpdated(mine, position);
			// Stamped time + lookahead, the earliest time a regulating federate may send, so the
			// constrained peer gets it when granted that time.
			helper.sendObjectUpdates(mine, time + lookahead);
			helper.requestTimeAdvance(time + lookahead);
			// Re-read after the request, so time holds the granted time and not the requested one.
			time = rti.getLogicalTime();
			System.out.println(name + ": t=" + time + " " + other + " position "
					+ Arrays.toString(helper.getDoubleAttribute(theirs, position)) + " at "
					+ rti.getAttributeUpdateTime(theirs, position) + ", velocity "
					+ Arrays.toString(helper.getDoubleAttribute(theirs, velocity)));
			// Matches the giver's divest at step steps-1, and runs after that step's printout.
			if (!giver && step == steps - 1) helper.acquireAttributeOwnership(theirs, velocity, 3);
		}
		// Reports ownership after the last step, which shows whether the velocity handover took
		// place.
		System.out.println(name + ": owns " + name + ".velocity " + rti.inquireAttributeOwned(mine, velocity)
				+ ", " + other + ".velocity " + rti.inquireAttributeOwned(theirs, velocity));
		helper.resignFederate();
		System.out.println(name + ": resigned");
	}
}
