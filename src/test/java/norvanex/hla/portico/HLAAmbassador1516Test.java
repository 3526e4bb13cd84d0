/*
 * Runs HLAAmbassador1516 against an RtiServer in the same JVM and passes the server's port to the
 * ambassador through the rti.port system property. The first test checks that synchronization
 * points are registered and tracked per label. The second test rejoins a federation, then holds a
 * registered object's monitor so that the ambassador's worker thread blocks while serving another
 * federate's update request. It then checks that resignFederate ends that blocked worker.
 */
package norvanex.hla.portico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;

import hla.rti1516.AttributeHandleSet;
import hla.rti1516.RTIambassador;
import hla.rti1516.ResignAction;
import norvanex.hla.IHLAObject;
import se.pitch.prti1516.FederateAmbassadorImpl;
import se.pitch.prti1516.RTI;
import standin.rti.RtiServer;

class HLAAmbassador1516Test {

	@Test
	void eachSyncPointRegistrationWaitsForItsOwnAnswerAndStatusStaysWithItsLabel() throws Exception {
		// The server is built with port 0, and start() returns the port it actually listens on.
		try (RtiServer server = new RtiServer(0)) {
			System.setProperty("rti.port", Integer.toString(server.start()));
			HLAAmbassador1516 ambassador = HLAAmbassador1516.getInstance();
			String fom = new File("src/main/resources/fom/MOP.xml").getPath();
			// A return of 0 from the ambassador's methods counts as success throughout these
			// tests.
			assertEquals(0, ambassador.createAndJoinFederation("localhost", 0, "Sync", "S", fom, 1.0));
			assertEquals(0, ambassador.registerFederationSynchronizationPoint("P1"));
			// Registering P1 again while it is still pending returns -1, but a new label (P2) is
			// still accepted.
			assertEquals(-1, ambassador.registerFederationSynchronizationPoint("P1"));
			assertEquals(0, ambassador.registerFederationSynchronizationPoint("P2"));
			assertEquals(0, ambassador.synchronizationPointAchieved("P1"));
			// Only P1 has been achieved at this point, so P2 still reads 0. This shows that
			// achieved status is kept per label rather than shared.
			assertEquals(0, ambassador.isSynchronizationPointAchieved("P2"));
			assertEquals(0, ambassador.synchronizationPointAchieved("P2"));
			assertEquals(0, ambassador.resignFederate());
		} finally {
			// Clearing the property keeps this server's port from leaking into later tests that
			// read rti.port.
			System.clearProperty("rti.port");
		}
	}

	/** Joining again waits for the time policy; resigning while the worker provides values ends the worker. */
	@Test
	void rejoinHasItsTimeAndResignEndsABusyWorker() throws Exception {
		try (RtiServer server = new RtiServer(0)) {
			int port = server.start();
			System.setProperty("rti.port", Integer.toString(port));
			HLAAmbassador1516 a = HLAAmbassador1516.getInstance();
			String fom = new File("src/main/resources/fom/MOP.xml").getPath();
			// Joining, resigning and joining the same federation again must leave logical time at
			// 0.0 right after the second join.
			assertEquals(0, a.createAndJoinFederation("localhost", 0, "Again", "A", fom, 1.0));
			assertEquals(0, a.resignFederate());
			assertEquals(0, a.createAndJoinFederation("localhost", 0, "Again", "A", fom, 1.0));
			assertEquals(0.0, a.getLogicalTime());

			int ch = a.getClassHandle("MOP.Body");
			int ah = a.getClassAttributeHandle(ch, "position");
			assertEquals(0, a.publishClassAttributes(ch, new int[] { ah }, new int[] { 3 }));
			// Publishes and registers one MOP.Body object named "b" with its position attribute,
			// so a second federate has something to ask updates for.
			IHLAObject body = a.getHLAObject(a.registerObject("b", ch, new int[] { ah }, new int[] { 3 }));
			// A second federate, B, joins through the RTI library directly and subscribes to
			// position, so its update request is routed to the ambassador.
			RTIambassador b = RTI.getRTIambassador("127.0.0.1", port);
			b.joinFederationExecution("B", "Again", new FederateAmbassadorImpl(), null);
			AttributeHandleSet set = b.getAttributeHandleSetFactory().create();
			set.add(b.getAttributeHandle(b.getObjectClassHandle("MOP.Body"), "position"));
			b.subscribeObjectClassAttributes(b.getObjectClassHandle("MOP.Body"), set);
			Thread worker = null;
			// While the test holds body's monitor, the ambassador's worker cannot enter it to
			// provide values, so the worker is left BLOCKED.
			synchronized (body) {
				b.requestAttributeValueUpdate(body.getObjectHandle(), set, null);
				// the request comes in during the advance; the worker then waits for the object
				assertEquals(0, a.requestTimeAdvance(1.0));
				// Polls every 20 ms for up to 10 s for a thread named "Ambassador worker thread"
				// in state BLOCKED; worker stays null if none shows up.
				for (long end = System.currentTimeMillis() + 10000; worker == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
					worker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Ambassador worker thread")
						&& t.getState() == Thread.State.BLOCKED).findFirst().orElse(null);
				}
				assertNotNull(worker);
				// Resigns while the worker is still blocked. The monitor is released only when the
				// synchronized block ends.
				assertEquals(0, a.resignFederate());
			}
			// Once the lock is free, the worker must finish within 5 s; isAlive being false shows
			// that resigning ended it.
			worker.join(5000);
			assertFalse(worker.isAlive());
			// B resigns before the server is closed by try-with-resources.
			b.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
		} finally {
			System.clearProperty("rti.port");
		}
	}
}
