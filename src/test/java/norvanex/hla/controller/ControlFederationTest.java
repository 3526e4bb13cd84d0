/*
 * Starts an HLAManager and examples.ControlledUnitFederate as child processes on an RtiServer,
 * then joins a ControlFederate in this process and drives it through its ParameterControl and
 * TensionerControl. A TIME_STEP listener records the time, both control values and how many of the
 * two value attributes this federate owns, once per step. At the third step the listener writes
 * new values. After the run, the test checks those records and the unit's log for when the new
 * values arrived.
 */
package norvanex.hla.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import examples.ControlFederate;
import norvanex.hla.Ambassador_Interface;
import norvanex.hla.app.HLAAmbassadorHelper;
import norvanex.hla.fom.MOPControllableParam;
import norvanex.hla.fom.MOPOneAxisControllable;
import standin.rti.RtiServer;

/**
 * On the stand-in RTI with the manager: the unit federate (examples.ControlledUnitFederate, its own
 * process) registers param1 and tensioner1; this process hosts a ParameterControl and a
 * TensionerControl through their communicators (examples.ControlFederate).
 */
class ControlFederationTest {

	@TempDir
	Path dir;

	/**
	 * Removing hlaimplementation means the children do not inherit a variant set in the test
	 * environment.
	 */
	private Process start(String log, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().remove("hlaimplementation");
		return pb.redirectErrorStream(true).redirectOutput(dir.resolve(log).toFile()).start();
	}

	@Test
	void controlsReadTakeOverValueAndSendWhatIsSet() throws Exception {
		try (RtiServer server = new RtiServer(0)) {
			int port = server.start();
			String fom = new File("src/main/resources/fom/MOP.xml").getAbsolutePath();
			// The configuration names both federates and three synchronization points.
			// simulationTime 1.2 divided by timeStep 0.1 is twelve, which leaves room for the at
			// least ten steps checked below.
			Path config = Files.writeString(dir.resolve("manager.xml"), "<HLAConfiguration>"
					+ "<Federation name=\"Controls\" fom=\"" + fom + "\"/><RTI host=\"127.0.0.1\" port=\"" + port + "\"/>"
					+ "<Manager name=\"HLAManager\" timeStep=\"0.1\" accelerateFactor=\"1\" timeFilterFactor=\"0.1\" simulationTime=\"1.2\"/>"
					+ "<Federates><Federate name=\"unit\"/><Federate name=\"control\"/></Federates><SynchronizationPoints>"
					+ "<SynchronizationPoint label=\"Object_Registration_Completed\"/>"
					+ "<SynchronizationPoint label=\"Object_Initialization_Completed\"/>"
					+ "<SynchronizationPoint label=\"Object_Discovery_Completed\"/></SynchronizationPoints></HLAConfiguration>");
			Process manager = start("manager.log", "norvanex.hla.manager.HLAManager", config.toString());
			// Polls the manager's log every 100 ms for up to 20 seconds, so the unit does not try
			// to join before the federation exists. On timeout the loop ends without failing, and
			// the later waits then fail instead.
			for (int i = 0; i < 200 && !Files.readString(dir.resolve("manager.log")).contains("Federation created"); i++)
				Thread.sleep(100);
			Process unit = start("unit.log", "examples.ControlledUnitFederate", "127.0.0.1", "" + port, "Controls",
					"unit", "param1", "tensioner1");

			try {
				ControlFederate control = new ControlFederate("127.0.0.1", port, "Controls", "control", "param1",
						"tensioner1", false);
				ParameterControl p = control.getParameterControl();
				TensionerControl t = control.getTensionerControl();
				List<double[]> steps = new ArrayList<>(); // time, parameter, tension, owned values
				t.addPropertyChangeListener("TIME_STEP", e -> {
					try {
						Ambassador_Interface a = HLAAmbassadorHelper.getInstance().getAmbassador();
						// The two inquiries are summed, so a count of 2 means this federate owns
						// both value attributes at that step.
						int owned = a.inquireAttributeOwned(a.getObject("param1", MOPControllableParam.getInstance().classHandle()),
								MOPControllableParam.getInstance().ah_value())
								+ a.inquireAttributeOwned(a.getObject("tensioner1", MOPOneAxisControllable.getInstance().classHandle()),
										MOPOneAxisControllable.getInstance().ah_value());
						steps.add(new double[] { (Double) e.getNewValue(), p.getValue(), t.getTension(), owned });
					} catch (Exception ex) {
						// The listener cannot throw checked exceptions, so RTI errors are wrapped.
						throw new RuntimeException(ex);
					}
					// The check comes after the add, so the record of step 3 still holds the old
					// values.
					if (steps.size() == 3) {
						p.setValue(3.5);
						t.setValue(4.0E5);
					}
				});
				control.runSimulation(false);

				assertTrue(unit.waitFor(30, TimeUnit.SECONDS));
				// The manager's exit is awaited but not asserted; the finally block destroys it
				// either way.
				manager.waitFor(10, TimeUnit.SECONDS);
				List<String> out = Files.readAllLines(dir.resolve("unit.log"));
				String all = String.join("\n", out);

				assertTrue(steps.size() >= 10, "steps " + steps.size());
				for (int i = 0; i < steps.size(); i++) {
					// Step i+1 is granted at 0.1*(i+1), so the first record is at 0.1. The
					// tolerance absorbs the rounding of repeated sums.
					assertEquals(0.1 * (i + 1), steps.get(i)[0], 1e-9, "TIME_STEP of step " + (i + 1));
					assertEquals(2, steps.get(i)[3], "value owned by the controls at step " + (i + 1));
				}
				// the current values, as the unit registered them
				assertEquals(2.5, steps.get(0)[1]);
				assertEquals(2.0E5, steps.get(0)[2]);
				// set after the update of step 3 and sent with that of step 4: the unit has them at
				// its step 4 or, sent before the time advance that leads to it, at the latest its step 5
				assertTrue(all.contains("unit: step 3 t=0.30000000000000004 param1=2.5 tensioner1 command=200000.0"), all);
				assertTrue(all.contains("unit: step 5 t=0.5 param1=3.5 tensioner1 command=400000.0"), all);
				// and the tension it sends back follows the command
				assertTrue(steps.get(steps.size() - 1)[2] > 3.9E5, "" + steps.get(steps.size() - 1)[2]);
				// At the end the unit owns neither value. This matches the count of 2 held by the
				// controls at every step.
				assertTrue(all.contains("unit: finished; owns param1.value 0, tensioner1.value 0"), all);
			} finally {
				// Destroying the children in finally stops a failed assertion from leaving them
				// running after the server closes.
				unit.destroy();
				manager.destroy();
			}
		}
	}
}
