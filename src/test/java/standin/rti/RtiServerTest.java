package standin.rti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.AttributeNotOwned;
import hla.rti1516.FederateNotExecutionMember;
import hla.rti1516.FederatesCurrentlyJoined;
import hla.rti1516.LogicalTime;
import hla.rti1516.NameNotFound;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RTIambassador;
import hla.rti1516.ResignAction;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.SynchronizationPointLabelNotAnnounced;
import hla.rti1516.TransportationType;
import se.pitch.prti1516.FederateAmbassadorImpl;
import se.pitch.prti1516.LogicalTimeDouble;
import se.pitch.prti1516.LogicalTimeIntervalDouble;
import se.pitch.prti1516.LogicalTimeIntervalFactoryDouble;
import se.pitch.prti1516.RTI;

/** The RTI rules the federate jobs rest on, seen through plain RTIambassador clients. */
class RtiServerTest {

	private static final String FOM = "<objectModel><objects><objectClass><name>HLAobjectRoot</name>"
			+ "<objectClass><name>MOP</name><objectClass><name>Body</name>"
			+ "<attribute><name>position</name></attribute><attribute><name>velocity</name></attribute>"
			+ "</objectClass></objectClass></objectClass></objects></objectModel>";

	private RtiServer server;
	private int port;
	private URL fom;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		server = new RtiServer(0);
		port = server.start();
		File file = dir.resolve("fom.xml").toFile();
		Files.writeString(file.toPath(), FOM);
		fom = file.toURI().toURL();
		RTI.getRTIambassador("127.0.0.1", port).createFederationExecution("F", fom);
	}

	@AfterEach
	void stop() {
		server.close();
	}

	/** A federate that writes each callback as a line of text. */
	class Fed extends FederateAmbassadorImpl {
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
		final Map<String, ObjectInstanceHandle> objects = new ConcurrentHashMap<>();
		volatile AttributeHandleValueMap reflectedValues;
		final RTIambassador rti;
		final ObjectClassHandle body;
		final AttributeHandle pos, vel;

		Fed(String name) throws Exception {
			rti = RTI.getRTIambassador("127.0.0.1", port);
			rti.joinFederationExecution(name, "F", this, null);
			body = rti.getObjectClassHandle("MOP.Body");
			pos = rti.getAttributeHandle(body, "position");
			vel = rti.getAttributeHandle(body, "velocity");
		}

		String next() throws InterruptedException {
			String e = events.poll(5, TimeUnit.SECONDS);
			return e == null ? "nothing" : e;
		}

		void expectNothing() throws InterruptedException {
			assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		}

		AttributeHandleSet set(AttributeHandle... handles) throws Exception {
			AttributeHandleSet s = rti.getAttributeHandleSetFactory().create();
			for (AttributeHandle h : handles) s.add(h);
			return s;
		}

		void timed(double lookahead) throws Exception {
			rti.enableTimeConstrained();
			assertEquals("constrained 0.0", next());
			if (lookahead >= 0) {
				rti.enableTimeRegulation(new LogicalTimeIntervalDouble(0, (int) (lookahead * 1e6)));
				assertEquals("regulating 0.0", next());
			}
		}

		String names(AttributeHandleSet s) {
			TreeSet<String> n = new TreeSet<>();
			for (AttributeHandle h : s) n.add(h.equals(pos) ? "position" : h.equals(vel) ? "velocity" : h.toString());
			return n.toString();
		}

		@Override
		public void synchronizationPointRegistrationSucceeded(String label) {
			events.add("registered " + label);
		}

		@Override
		public void synchronizationPointRegistrationFailed(String label, SynchronizationPointFailureReason reason) {
			events.add("not registered " + label);
		}

		@Override
		public void announceSynchronizationPoint(String label, byte[] tag) {
			events.add("announce " + label);
		}

		@Override
		public void federationSynchronized(String label) {
			events.add("synchronized " + label);
		}

		@Override
		public void objectInstanceNameReservationSucceeded(String name) {
			events.add("reserved " + name);
		}

		@Override
		public void objectInstanceNameReservationFailed(String name) {
			events.add("not reserved " + name);
		}

		@Override
		public void discoverObjectInstance(ObjectInstanceHandle o, ObjectClassHandle c, String name) {
			objects.put(name, o);
			events.add("discover " + name);
		}

		@Override
		public void removeObjectInstance(ObjectInstanceHandle o, byte[] tag, OrderType sent) {
			objects.forEach((name, h) -> {
				if (h.equals(o)) events.add("remove " + name);
			});
		}

		@Override
		public void reflectAttributeValues(ObjectInstanceHandle o, AttributeHandleValueMap values, byte[] tag,
				OrderType sent, TransportationType transport) {
			reflected(values, "receive");
		}

		@Override
		public void reflectAttributeValues(ObjectInstanceHandle o, AttributeHandleValueMap values, byte[] tag,
				OrderType sent, TransportationType transport, LogicalTime time, OrderType received) {
			reflected(values, (received == OrderType.TIMESTAMP ? "at " : "receive at ") + ((LogicalTimeDouble) time).getValue());
		}

		void reflected(AttributeHandleValueMap values, String when) {
			reflectedValues = values;
			List<String> n = new ArrayList<>();
			for (Map.Entry<AttributeHandle, byte[]> e : values.entrySet())
				n.add(e.getKey().equals(pos) ? "position=" + ByteBuffer.wrap(e.getValue()).getDouble()
						: e.getKey().equals(vel) ? "velocity=" + ByteBuffer.wrap(e.getValue()).getDouble() : "other");
			Collections.sort(n);
			events.add("reflect " + n + " " + when);
		}

		@Override
		public void provideAttributeValueUpdate(ObjectInstanceHandle o, AttributeHandleSet attrs, byte[] tag) {
			events.add("provide " + names(attrs));
		}

		@Override
		public void requestAttributeOwnershipRelease(ObjectInstanceHandle o, AttributeHandleSet attrs, byte[] tag) {
			events.add("release " + names(attrs));
		}

		@Override
		public void attributeOwnershipAcquisitionNotification(ObjectInstanceHandle o, AttributeHandleSet attrs, byte[] tag) {
			events.add("acquired " + names(attrs));
		}

		@Override
		public void timeConstrainedEnabled(LogicalTime t) {
			events.add("constrained " + ((LogicalTimeDouble) t).getValue());
		}

		@Override
		public void timeRegulationEnabled(LogicalTime t) {
			events.add("regulating " + ((LogicalTimeDouble) t).getValue());
		}

		@Override
		public void timeAdvanceGrant(LogicalTime t) {
			events.add("grant " + ((LogicalTimeDouble) t).getValue());
		}
	}

	private static LogicalTime time(double t) {
		return new LogicalTimeDouble((long) t, (int) Math.round((t - (long) t) * 1e6));
	}

	private static byte[] value(double d) {
		return ByteBuffer.allocate(8).putDouble(d).array();
	}

	private static AttributeHandleValueMap values(Fed f, AttributeHandle h, double d) throws Exception {
		AttributeHandleValueMap m = f.rti.getAttributeHandleValueMapFactory().create(1);
		m.put(h, value(d));
		return m;
	}

	@Test
	void timeAdvanceIsGrantedOnceNoRegulatingFederateCanStillSendAtOrBeforeIt() throws Exception {
		Fed a = new Fed("A"), b = new Fed("B"), c = new Fed("C");
		a.timed(1);
		b.timed(1);
		c.timed(-1); // constrained only
		a.rti.timeAdvanceRequest(time(1));
		c.rti.timeAdvanceRequest(time(5));
		a.expectNothing(); // B may still send at 0 + 1
		b.rti.timeAdvanceRequest(time(1));
		assertEquals("grant 1.0", a.next());
		assertEquals("grant 1.0", b.next());
		c.expectNothing(); // A and B may still send at 2
		a.rti.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
		c.expectNothing(); // B still may
		b.rti.timeAdvanceRequest(time(10));
		assertEquals("grant 10.0", b.next());
		assertEquals("grant 5.0", c.next());
		b.expectNothing();
	}

	@Test
	void synchronizationPointReachesLateJoinersAndIgnoresResignedFederates() throws Exception {
		Fed a = new Fed("A");
		a.rti.registerFederationSynchronizationPoint("P", null);
		assertEquals("announce P", a.next());
		assertEquals("registered P", a.next());
		a.rti.registerFederationSynchronizationPoint("P", null);
		assertEquals("not registered P", a.next());
		Fed b = new Fed("B");
		assertEquals("announce P", b.next());
		a.rti.synchronizationPointAchieved("P");
		Fed c = new Fed("C");
		assertEquals("announce P", c.next());
		c.rti.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
		a.expectNothing();
		b.rti.synchronizationPointAchieved("P");
		assertEquals("synchronized P", a.next());
		assertEquals("synchronized P", b.next());
		assertThrows(SynchronizationPointLabelNotAnnounced.class, () -> b.rti.synchronizationPointAchieved("P"));
	}

	@Test
	void updatesReachOnlySubscribersCutToTheirAttributesTimeStampedOnesInOrderBeforeTheGrant() throws Exception {
		Fed a = new Fed("A"), b = new Fed("B"), c = new Fed("C"), d = new Fed("D");
		a.rti.publishObjectClassAttributes(a.body, a.set(a.pos, a.vel));
		assertThrows(NameNotFound.class, () -> a.rti.getObjectClassHandle("MOP.Bdy"));
		a.rti.reserveObjectInstanceName("a1");
		assertEquals("reserved a1", a.next());
		b.rti.reserveObjectInstanceName("a1");
		assertEquals("not reserved a1", b.next());
		ObjectInstanceHandle a1 = a.rti.registerObjectInstance(a.body, "a1");
		b.rti.subscribeObjectClassAttributes(b.body, b.set(b.pos));
		assertEquals("discover a1", b.next());
		d.rti.subscribeObjectClassAttributes(d.body, d.set(d.vel));
		assertEquals("discover a1", d.next());
		AttributeHandleValueMap both = values(a, a.pos, 1);
		both.put(a.vel, value(2));
		a.rti.updateAttributeValues(a1, both, null);
		assertEquals("reflect [position=1.0] receive", b.next());
		assertEquals("reflect [velocity=2.0] receive", d.next());
		c.expectNothing();

		a.timed(1);
		b.timed(-1);
		a.rti.updateAttributeValues(a1, values(a, a.pos, 3), null, time(3));
		a.rti.updateAttributeValues(a1, values(a, a.pos, 2), null, time(2));
		b.rti.timeAdvanceRequest(time(5));
		b.expectNothing(); // A may still send at 1
		a.rti.timeAdvanceRequest(time(10));
		assertEquals("grant 10.0", a.next());
		assertEquals("reflect [position=2.0] at 2.0", b.next());
		assertEquals("reflect [position=3.0] at 3.0", b.next());
		assertEquals("grant 5.0", b.next());
		d.expectNothing(); // no position wanted
	}

	@Test
	void ownershipIsAcquiredAtOnceWhenFreeOtherwiseHandedOverByTheOwner() throws Exception {
		Fed a = new Fed("A"), b = new Fed("B");
		a.rti.publishObjectClassAttributes(a.body, a.set(a.pos, a.vel));
		ObjectInstanceHandle a1 = a.rti.registerObjectInstance(a.body, "a1");
		b.rti.publishObjectClassAttributes(b.body, b.set(b.pos, b.vel));
		b.rti.subscribeObjectClassAttributes(b.body, b.set(b.pos, b.vel));
		assertEquals("discover a1", b.next());

		a.rti.unconditionalAttributeOwnershipDivestiture(a1, a.set(a.vel));
		b.rti.attributeOwnershipAcquisition(a1, b.set(b.vel), null);
		assertEquals("acquired [velocity]", b.next());

		b.rti.attributeOwnershipAcquisition(a1, b.set(b.pos), null);
		assertEquals("release [position]", a.next());
		b.expectNothing();
		assertEquals("[position]", a.names(a.rti.attributeOwnershipDivestitureIfWanted(a1, a.set(a.pos, a.vel))));
		assertEquals("acquired [position]", b.next());
		assertThrows(AttributeNotOwned.class, () -> a.rti.updateAttributeValues(a1, values(a, a.pos, 1), null));

		a.rti.requestAttributeValueUpdate(a1, a.set(a.pos), null);
		assertEquals("provide [position]", b.next());
	}

	@Test
	void resignRemovesObjectsAndManagementObjectAndEndsMembership() throws Exception {
		Fed a = new Fed("A");
		a.rti.enableTimeRegulation(new LogicalTimeIntervalDouble(0, 500000));
		assertEquals("regulating 0.0", a.next());
		a.rti.publishObjectClassAttributes(a.body, a.set(a.pos));
		a.rti.registerObjectInstance(a.body, "a1");
		Fed b = new Fed("B");
		b.rti.subscribeObjectClassAttributes(b.body, b.set(b.pos));
		assertEquals("discover a1", b.next());
		ObjectClassHandle mom = b.rti.getObjectClassHandle("HLAmanager.HLAfederate");
		AttributeHandle type = b.rti.getAttributeHandle(mom, "HLAfederateType");
		AttributeHandle lookahead = b.rti.getAttributeHandle(mom, "HLAlookahead");
		b.rti.subscribeObjectClassAttributes(mom, b.set(type, lookahead));
		assertEquals("discover HLAfederate1", b.next());
		assertEquals("discover HLAfederate2", b.next());
		b.rti.requestAttributeValueUpdate(b.objects.get("HLAfederate1"), b.set(type, lookahead), null);
		assertEquals("reflect [other, other] receive", b.next());
		byte[] name = b.reflectedValues.get(type);
		assertEquals("A", new String(name, 4, ByteBuffer.wrap(name).getInt() * 2, StandardCharsets.UTF_16BE));
		assertEquals(0.5, ((LogicalTimeIntervalDouble) new LogicalTimeIntervalFactoryDouble()
				.decode(b.reflectedValues.get(lookahead), 4)).getValue());

		a.rti.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
		assertEquals("remove HLAfederate1", b.next());
		assertEquals("remove a1", b.next());
		assertThrows(FederatesCurrentlyJoined.class, () -> b.rti.destroyFederationExecution("F"));
		b.rti.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
		assertThrows(FederateNotExecutionMember.class, () -> b.rti.getAttributeHandleSetFactory());
		assertThrows(FederateNotExecutionMember.class, () -> b.rti.getObjectClassHandle("MOP.Body"));
		b.rti.destroyFederationExecution("F");
	}
}
