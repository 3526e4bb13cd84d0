/*
 * The stand-in HLA RTI (no registry serves an IEEE 1516 RTI): one server process on loopback that all
 * federates on this machine share, through standin.rti.RtiClient (behind the pitch1516 and portico
 * stand-ins). Requests from all clients are handled one at a time, in arrival order; the callbacks a
 * request causes are queued to each federate in the order they are made, and a caller's own callbacks
 * are sent before its reply.
 *
 *   java -cp "target/classes:target/lib/*" standin.rti.RtiServer [port]      (default port 8989)
 *
 * In a test: RtiServer server = new RtiServer(0); int port = server.start(); ... server.close();
 */
package standin.rti;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import hla.rti.jlc.EncodingHelpers;

public class RtiServer implements Closeable {

	public static final int DEFAULT_PORT = 8989;
	/** Times closer than this count as equal (the ambassadors round times to 100 microseconds). */
	static final double EPSILON = 1e-7;
	static final String MOM_CLASS = "HLAmanager.HLAfederate";

	private final int requestedPort;
	private ServerSocket serverSocket;
	private final Map<String, Federation> federations = new HashMap<>();
	private final Set<Connection> connections = new HashSet<>();
	private int nextObject = 1;
	private long nextMessage = 1;

	/** @param port the TCP port on 127.0.0.1; 0 takes a free one */
	public RtiServer(int port) {
		this.requestedPort = port;
	}

	/** Binds 127.0.0.1 and starts accepting on a daemon thread; returns the port. */
	public synchronized int start() throws IOException {
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "RTI stand-in acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	/** Stops accepting and drops every connection. */
	@Override
	public void close() {
		List<Connection> open;
		synchronized (this) {
			open = new ArrayList<>(connections);
			try {
				if (serverSocket != null) serverSocket.close();
			} catch (IOException ignore) {
			}
		}
		for (Connection c : open) c.close();
	}

	public static void main(String[] args) throws Exception {
		RtiServer server = new RtiServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		int port = server.start();
		System.out.println("RTI stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				Connection c = new Connection(socket);
				synchronized (this) {
					connections.add(c);
				}
				c.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// State

	static final class RtiError extends Exception {
		private static final long serialVersionUID = 1L;
		final String type;

		RtiError(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static final class Federation {
		final String name;
		final Fom fom;
		final String fddId;
		final List<Federate> federates = new ArrayList<>();
		final Map<Integer, ObjectInstance> objects = new LinkedHashMap<>();
		final Map<String, Federate> reserved = new HashMap<>();
		final Map<String, SyncPoint> syncPoints = new LinkedHashMap<>();
		int nextFederate = 1;

		Federation(String name, Fom fom, String fddId) {
			this.name = name;
			this.fom = fom;
			this.fddId = fddId;
		}
	}

	private static final class Federate {
		final int handle;
		final String type;
		final Connection connection;
		final Federation federation;
		final Map<Integer, Set<Integer>> published = new HashMap<>();
		final Map<Integer, Set<Integer>> subscribed = new HashMap<>();
		final Set<ObjectInstance> known = new LinkedHashSet<>();
		final PriorityQueue<Object[]> timestamped = new PriorityQueue<>(
				(a, b) -> a[0].equals(b[0]) ? Long.compare((Long) a[1], (Long) b[1]) : Double.compare((Double) a[0], (Double) b[0]));
		boolean constrained, regulating, advancing;
		double time, lookahead, requested;
		ObjectInstance mom;

		Federate(int handle, String type, Connection connection, Federation federation) {
			this.handle = handle;
			this.type = type;
			this.connection = connection;
			this.federation = federation;
		}

		/** The earliest time stamp this federate may still send. */
		double bound() {
			return (advancing ? requested : time) + lookahead;
		}

		void send(Object... callback) {
			connection.send(callback);
		}
	}

	private static final class ObjectInstance {
		final int handle;
		final String name;
		final Fom.ObjectClass cls;
		final Federate registrant;
		final Federate momOf;
		final Map<Integer, Federate> owners = new HashMap<>();
		final Map<Integer, Federate> wanted = new HashMap<>();

		ObjectInstance(int handle, String name, Fom.ObjectClass cls, Federate registrant, Federate momOf) {
			this.handle = handle;
			this.name = name;
			this.cls = cls;
			this.registrant = registrant;
			this.momOf = momOf;
		}
	}

	private static final class SyncPoint {
		final String label;
		final byte[] tag;
		final Set<Federate> members = new LinkedHashSet<>();
		final Set<Federate> achieved = new HashSet<>();

		SyncPoint(String label, byte[] tag) {
			this.label = label;
			this.tag = tag;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Requests

	private synchronized Object handle(Connection c, String op, Object[] a) throws RtiError {
		switch (op) {
		case "hello":
			c.flavour = (String) a[0];
			c.host = (String) a[1];
			return null;
		case "create":
			return create((String) a[0], (String) a[1], (String) a[2]);
		case "destroy":
			return destroy((String) a[0]);
		case "join":
			return join(c, (String) a[0], (String) a[1]);
		}
		Federate f = c.federate;
		if (f == null) throw new RtiError("FederateNotExecutionMember", "not joined to a federation execution");
		switch (op) {
		case "resign":
			resign(f, (String) a[0]);
			return null;
		case "registerSync":
			registerSync(f, (String) a[0], (byte[]) a[1]);
			return null;
		case "achieved":
			achieved(f, (String) a[0]);
			return null;
		case "classHandle":
			return objectClass(f, (String) a[0]).handle;
		case "attributeHandle":
			return attribute(objectClass(f, (Integer) a[0]), (String) a[1]);
		case "publish":
			publish(f, (Integer) a[0], (int[]) a[1]);
			return null;
		case "subscribe":
			subscribe(f, (Integer) a[0], (int[]) a[1]);
			return null;
		case "reserve":
			reserve(f, (String) a[0]);
			return null;
		case "register":
			return register(f, (Integer) a[0], (String) a[1]);
		case "update":
			@SuppressWarnings("unchecked") HashMap<Integer, byte[]> values = (HashMap<Integer, byte[]>) a[1];
			update(f, object(f, (Integer) a[0]), values, (byte[]) a[2], (Double) a[3]);
			return null;
		case "requestUpdate":
			requestUpdate(f, object(f, (Integer) a[0]), (int[]) a[1], (byte[]) a[2]);
			return null;
		case "divest":
			divest(f, object(f, (Integer) a[0]), (int[]) a[1]);
			return null;
		case "acquire":
			acquire(f, object(f, (Integer) a[0]), (int[]) a[1], (byte[]) a[2]);
			return null;
		case "divestIfWanted":
			return divestIfWanted(f, object(f, (Integer) a[0]), (int[]) a[1]);
		case "enableConstrained":
			if (f.constrained) throw new RtiError("TimeConstrainedAlreadyEnabled", "time constrained is already enabled");
			// The enable is granted at once at the federate's current time. In IEEE 1516,
			// timeConstrainedEnabled may be held back until no regulating federate can still send
			// a message earlier than that time.
			f.constrained = true;
			f.send("constrained", f.time);
			checkGrants(f.federation);
			return null;
		case "enableRegulation":
			enableRegulation(f, (Double) a[0]);
			return null;
		// Nothing is switched on, because receive-order messages are always sent at once. A
		// constrained federate therefore gets them outside time advances as if asynchronous
		// delivery were already enabled; IEEE 1516 holds them back until this call.
		case "enableAsync":
			return null;
		case "timeAdvanceRequest":
			timeAdvanceRequest(f, (Double) a[0]);
			return null;
		}
		throw new RtiError("RTIinternalError", "unknown request " + op);
	}

	private Object create(String name, String fomText, String fddId) throws RtiError {
		if (federations.containsKey(name))
			throw new RtiError("FederationExecutionAlreadyExists", "federation execution '" + name + "' already exists");
		Fom fom;
		try {
			fom = Fom.parse(fomText);
		} catch (Exception e) {
			throw new RtiError("ErrorReadingFDD", "cannot read FOM " + fddId + ": " + e.getMessage());
		}
		// Only this management class, with these four attributes, is modelled. Its values go out
		// only in answer to requestAttributeValueUpdate, while the IEEE 1516 MOM defines many more
		// HLAfederate attributes and can also update them periodically.
		fom.addClass(MOM_CLASS, null, "HLAfederateType", "HLAfederateHost", "HLAFDDID", "HLAlookahead");
		federations.put(name, new Federation(name, fom, fddId));
		return null;
	}

	private Object destroy(String name) throws RtiError {
		Federation fed = federations.get(name);
		if (fed == null)
			throw new RtiError("FederationExecutionDoesNotExist", "federation execution '" + name + "' does not exist");
		if (!fed.federates.isEmpty())
			throw new RtiError("FederatesCurrentlyJoined", fed.federates.size() + " federate(s) still joined to '" + name + "'");
		federations.remove(name);
		return null;
	}

	private Object join(Connection c, String type, String name) throws RtiError {
		if (c.federate != null)
			throw new RtiError("FederateAlreadyExecutionMember", "already joined to '" + c.federate.federation.name + "'");
		Federation fed = federations.get(name);
		if (fed == null)
			throw new RtiError("FederationExecutionDoesNotExist", "federation execution '" + name + "' does not exist");
		Federate f = new Federate(fed.nextFederate++, type, c, fed);
		fed.federates.add(f);
		c.federate = f;
		for (SyncPoint s : fed.syncPoints.values()) {
			s.members.add(f);
			f.send("announce", s.label, s.tag);
		}
		f.mom = new ObjectInstance(nextObject++, "HLAfederate" + f.handle, fed.fom.get(MOM_CLASS), null, f);
		fed.objects.put(f.mom.handle, f.mom);
		for (Federate other : fed.federates) discover(other, f.mom);
		return f.handle;
	}

	private void resign(Federate f, String action) {
		Federation fed = f.federation;
		for (ObjectInstance o : new ArrayList<>(fed.objects.values())) {
			if (o.momOf == f || (o.registrant == f && action.contains("DELETE"))) {
				removeObject(o);
				continue;
			}
			// Whatever the resign action, attributes the federate still owns are released here,
			// and its pending acquisitions are dropped on the next line. IEEE 1516 instead makes a
			// NO_ACTION resign fail with FederateOwnsAttributes while the federate owns any.
			for (Integer attr : new ArrayList<>(o.owners.keySet()))
				if (o.owners.get(attr) == f) release(o, attr);
			o.wanted.values().removeIf(w -> w == f);
		}
		fed.reserved.values().removeIf(w -> w == f);
		fed.federates.remove(f);
		f.connection.federate = null;
		for (SyncPoint s : new ArrayList<>(fed.syncPoints.values())) {
			s.members.remove(f);
			s.achieved.remove(f);
			checkSynchronized(fed, s);
		}
		checkGrants(fed);
	}

	private void removeObject(ObjectInstance o) {
		Federation fed = (o.momOf != null ? o.momOf : o.registrant).federation;
		fed.objects.remove(o.handle);
		for (Federate other : fed.federates)
			if (other.known.remove(o)) other.send("remove", o.handle, null);
	}

	/** Ownership of a divested attribute goes to a federate waiting for it, if any. */
	private void release(ObjectInstance o, int attr) {
		o.owners.remove(attr);
		Federate next = o.wanted.remove(attr);
		if (next != null) {
			o.owners.put(attr, next);
			next.send("acquired", o.handle, new int[] { attr }, null);
		}
	}

	// ---- synchronization points

	private void registerSync(Federate f, String label, byte[] tag) {
		Federation fed = f.federation;
		if (fed.syncPoints.containsKey(label)) {
			f.send("syncFailed", label, "SYNCHRONIZATION_POINT_LABEL_NOT_UNIQUE");
			return;
		}
		SyncPoint s = new SyncPoint(label, tag);
		fed.syncPoints.put(label, s);
		for (Federate member : fed.federates) {
			s.members.add(member);
			member.send("announce", label, tag);
		}
		f.send("syncSucceeded", label);
	}

	private void achieved(Federate f, String label) throws RtiError {
		SyncPoint s = f.federation.syncPoints.get(label);
		if (s == null || !s.members.contains(f))
			throw new RtiError("SynchronizationPointLabelNotAnnounced", "synchronization point '" + label + "' is not announced");
		s.achieved.add(f);
		checkSynchronized(f.federation, s);
	}

	private void checkSynchronized(Federation fed, SyncPoint s) {
		if (!s.members.isEmpty() && s.achieved.containsAll(s.members)) {
			fed.syncPoints.remove(s.label);
			for (Federate member : s.members) member.send("synchronized", s.label);
		}
	}

	// ---- declarations and objects

	private Fom.ObjectClass objectClass(Federate f, String name) throws RtiError {
		Fom.ObjectClass cls = f.federation.fom.get(name);
		if (cls == null) throw new RtiError("NameNotFound", "object class '" + name + "' is not in the FOM");
		return cls;
	}

	private Fom.ObjectClass objectClass(Federate f, int handle) throws RtiError {
		Fom.ObjectClass cls = f.federation.fom.get(handle);
		if (cls == null) throw new RtiError("NameNotFound", "object class handle " + handle + " is not in the FOM");
		return cls;
	}

	private int attribute(Fom.ObjectClass cls, String name) throws RtiError {
		Integer attr = cls.attribute(name);
		if (attr == null) throw new RtiError("NameNotFound", "attribute '" + name + "' is not in class '" + cls.name + "'");
		return attr;
	}

	private Set<Integer> attributes(Fom.ObjectClass cls, int[] attrs) throws RtiError {
		Set<Integer> set = new LinkedHashSet<>();
		for (int a : attrs) {
			if (!cls.hasAttribute(a)) throw new RtiError("NameNotFound", "attribute " + a + " is not in class '" + cls.name + "'");
			set.add(a);
		}
		return set;
	}

	private void publish(Federate f, int clsHandle, int[] attrs) throws RtiError {
		Fom.ObjectClass cls = objectClass(f, clsHandle);
		f.published.put(cls.handle, attributes(cls, attrs));
	}

	private void subscribe(Federate f, int clsHandle, int[] attrs) throws RtiError {
		Fom.ObjectClass cls = objectClass(f, clsHandle);
		f.subscribed.put(cls.handle, attributes(cls, attrs));
		for (ObjectInstance o : f.federation.objects.values()) discover(f, o);
	}

	/** The class through which f sees objects of o's class: the nearest one it subscribes to, or null. */
	private Fom.ObjectClass subscribedClass(Federate f, ObjectInstance o) {
		for (Fom.ObjectClass c = o.cls; c != null; c = c.parent) {
			Set<Integer> s = f.subscribed.get(c.handle);
			if (s != null && !s.isEmpty()) return c;
		}
		return null;
	}

	private void discover(Federate f, ObjectInstance o) {
		if (o.registrant == f || f.known.contains(o)) return;
		Fom.ObjectClass cls = subscribedClass(f, o);
		if (cls == null) return;
		f.known.add(o);
		f.send("discover", o.handle, cls.handle, o.name);
	}

	private ObjectInstance object(Federate f, int handle) throws RtiError {
		ObjectInstance o = f.federation.objects.get(handle);
		if (o == null || !(o.registrant == f || f.known.contains(o)))
			throw new RtiError("ObjectInstanceNotKnown", "object instance " + handle + " is not known");
		return o;
	}

	private boolean nameInUse(Federation fed, String name) {
		for (ObjectInstance o : fed.objects.values()) if (o.name.equals(name)) return true;
		return false;
	}

	private void reserve(Federate f, String name) {
		Federation fed = f.federation;
		if (nameInUse(fed, name) || (fed.reserved.containsKey(name) && fed.reserved.get(name) != f)) {
			f.send("reservationFailed", name);
		} else {
			fed.reserved.put(name, f);
			f.send("reservationSucceeded", name);
		}
	}

	private int register(Federate f, int clsHandle, String name) throws RtiError {
		Federation fed = f.federation;
		Fom.ObjectClass cls = objectClass(f, clsHandle);
		Set<Integer> published = f.published.get(cls.handle);
		if (published == null || published.isEmpty())
			throw new RtiError("ObjectClassNotPublished", "object class '" + cls.name + "' is not published");
		if (name == null) name = "HLAobject" + nextObject;
		if (nameInUse(fed, name) || (fed.reserved.containsKey(name) && fed.reserved.get(name) != f))
			throw new RtiError("ObjectInstanceNameInUse", "object instance name '" + name + "' is in use");
		fed.reserved.remove(name);
		ObjectInstance o = new ObjectInstance(nextObject++, name, cls, f, null);
		for (int attr : published) o.owners.put(attr, f);
		fed.objects.put(o.handle, o);
		for (Federate other : fed.federates) discover(other, o);
		return o.handle;
	}

	private void update(Federate f, ObjectInstance o, HashMap<Integer, byte[]> values, byte[] tag, Double time) throws RtiError {
		for (int attr : values.keySet())
			if (o.owners.get(attr) != f)
				throw new RtiError("AttributeNotOwned", "attribute '" + o.cls.attributeName(attr) + "' of '" + o.name + "' is not owned");
		boolean timestamped = time != null && f.regulating;
		if (timestamped && time < f.bound() - EPSILON)
			throw new RtiError("InvalidLogicalTime", "time stamp " + time + " is before " + f.bound());
		for (Federate r : f.federation.federates) {
			if (r == f) continue;
			HashMap<Integer, byte[]> cut = cut(r, o, values);
			if (cut == null) continue;
			if (timestamped && r.constrained)
				r.timestamped.add(new Object[] { time, nextMessage++, new Object[] { "reflect", o.handle, cut, tag, time, true } });
			else
				r.send("reflect", o.handle, cut, tag, time, false);
		}
	}

	/** The values r subscribes to, or null if it does not know the object or wants none of them. */
	private HashMap<Integer, byte[]> cut(Federate r, ObjectInstance o, Map<Integer, byte[]> values) {
		if (!(o.registrant == r || r.known.contains(o))) return null;
		Fom.ObjectClass cls = subscribedClass(r, o);
		if (cls == null) return null;
		Set<Integer> wanted = r.subscribed.get(cls.handle);
		HashMap<Integer, byte[]> cut = new HashMap<>();
		values.forEach((attr, v) -> {
			if (wanted.contains(attr)) cut.put(attr, v);
		});
		return cut.isEmpty() ? null : cut;
	}

	private void requestUpdate(Federate f, ObjectInstance o, int[] attrs, byte[] tag) throws RtiError {
		Set<Integer> requested = attributes(o.cls, attrs);
		if (o.momOf != null) {
			HashMap<Integer, byte[]> values = new HashMap<>();
			for (int attr : requested) values.put(attr, momValue(o.momOf, o.cls.attributeName(attr), f.connection.flavour));
			HashMap<Integer, byte[]> cut = cut(f, o, values);
			if (cut != null) f.send("reflect", o.handle, cut, tag, null, false);
			return;
		}
		Map<Federate, List<Integer>> byOwner = new LinkedHashMap<>();
		for (int attr : requested) {
			Federate owner = o.owners.get(attr);
			if (owner != null && owner != f) byOwner.computeIfAbsent(owner, k -> new ArrayList<>()).add(attr);
		}
		byOwner.forEach((owner, list) -> owner.send("provide", o.handle, ints(list), tag));
	}

	/**
	 * The management object's values, encoded as the receiving client variant decodes them: pitch
	 * strings as HLAunicodeString (32-bit length, UTF-16BE) and the lookahead as a 32-bit length and a
	 * 64-bit float; portico strings as zero-ended UTF-8 and the lookahead as decimal text.
	 */
	static byte[] momValue(Federate f, String attribute, String flavour) {
		String text;
		switch (attribute) {
		case "HLAfederateType": text = f.type; break;
		case "HLAfederateHost": text = f.connection.host; break;
		case "HLAFDDID": text = f.federation.fddId; break;
		default:
			if ("pitch".equals(flavour)) return ByteBuffer.allocate(12).putInt(8).putDouble(f.lookahead).array();
			text = Double.toString(f.lookahead);
		}
		if (!"pitch".equals(flavour)) return EncodingHelpers.encodeString(text);
		byte[] chars = text.getBytes(StandardCharsets.UTF_16BE);
		return ByteBuffer.allocate(4 + chars.length).putInt(text.length()).put(chars).array();
	}

	// ---- ownership

	private void ownedBy(Federate f, ObjectInstance o, Set<Integer> attrs) throws RtiError {
		for (int attr : attrs)
			if (o.owners.get(attr) != f)
				throw new RtiError("AttributeNotOwned", "attribute '" + o.cls.attributeName(attr) + "' of '" + o.name + "' is not owned");
	}

	private void divest(Federate f, ObjectInstance o, int[] attrs) throws RtiError {
		Set<Integer> set = attributes(o.cls, attrs);
		ownedBy(f, o, set);
		for (int attr : set) release(o, attr);
	}

	private void acquire(Federate f, ObjectInstance o, int[] attrs, byte[] tag) throws RtiError {
		Set<Integer> set = attributes(o.cls, attrs);
		Set<Integer> published = f.published.getOrDefault(o.cls.handle, Set.of());
		for (int attr : set) {
			if (!published.contains(attr))
				throw new RtiError("AttributeNotPublished", "attribute '" + o.cls.attributeName(attr) + "' is not published");
			if (o.owners.get(attr) == f)
				throw new RtiError("AttributeAlreadyOwned", "attribute '" + o.cls.attributeName(attr) + "' is already owned");
		}
		List<Integer> granted = new ArrayList<>();
		Map<Federate, List<Integer>> asked = new LinkedHashMap<>();
		for (int attr : set) {
			Federate owner = o.owners.get(attr);
			if (owner == null) {
				o.owners.put(attr, f);
				granted.add(attr);
			} else {
				o.wanted.put(attr, f);
				asked.computeIfAbsent(owner, k -> new ArrayList<>()).add(attr);
			}
		}
		if (!granted.isEmpty()) f.send("acquired", o.handle, ints(granted), tag);
		asked.forEach((owner, list) -> owner.send("release", o.handle, ints(list), tag));
	}

	private int[] divestIfWanted(Federate f, ObjectInstance o, int[] attrs) throws RtiError {
		List<Integer> divested = new ArrayList<>();
		for (int attr : attributes(o.cls, attrs)) {
			if (o.owners.get(attr) == f && o.wanted.containsKey(attr)) {
				release(o, attr);
				divested.add(attr);
			}
		}
		return ints(divested);
	}

	// ---- time

	private void enableRegulation(Federate f, double lookahead) throws RtiError {
		if (f.regulating) throw new RtiError("TimeRegulationAlreadyEnabled", "time regulation is already enabled");
		if (lookahead < 0) throw new RtiError("RTIinternalError", "negative lookahead " + lookahead);
		// A late joiner starts where it can no longer send into the past of the constrained federates.
		double time = f.time;
		for (Federate other : f.federation.federates)
			if (other != f && other.constrained) time = Math.max(time, other.time - lookahead);
		f.time = time;
		f.lookahead = lookahead;
		f.regulating = true;
		f.send("regulating", f.time);
		checkGrants(f.federation);
	}

	private void timeAdvanceRequest(Federate f, double time) throws RtiError {
		if (f.advancing) throw new RtiError("InTimeAdvancingState", "a time advance is already pending");
		if (time < f.time - EPSILON) throw new RtiError("InvalidLogicalTime", "time " + time + " is before " + f.time);
		f.advancing = true;
		f.requested = time;
		checkGrants(f.federation);
	}

	/**
	 * Grants each pending request that no regulating federate can still undercut: a constrained
	 * federate advancing to t gets its grant once every other regulating federate's bound (requested
	 * or current time, plus lookahead) is past t; its time-stamped messages up to t come first.
	 */
	private void checkGrants(Federation fed) {
		boolean granted = true;
		while (granted) {
			granted = false;
			for (Federate f : fed.federates) {
				if (!f.advancing || !canGrant(fed, f)) continue;
				while (!f.timestamped.isEmpty() && (Double) f.timestamped.peek()[0] <= f.requested + EPSILON)
					f.send((Object[]) f.timestamped.poll()[2]);
				f.advancing = false;
				f.time = f.requested;
				f.send("grant", f.time);
				granted = true;
			}
		}
	}

	private boolean canGrant(Federation fed, Federate f) {
		if (!f.constrained) return true;
		for (Federate r : fed.federates)
			if (r != f && r.regulating && r.bound() <= f.requested + EPSILON) return false;
		return true;
	}

	private static int[] ints(List<Integer> list) {
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	// ------------------------------------------------------------------------------------------
	// Connections: one reader thread, one writer thread and an outgoing queue each.

	private final class Connection {
		final Socket socket;
		final LinkedBlockingQueue<Object[]> outgoing = new LinkedBlockingQueue<>();
		String flavour = "pitch";
		String host = "localhost";
		Federate federate;
		volatile boolean closed;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void start() throws IOException {
			socket.setTcpNoDelay(true);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			Thread writer = new Thread(() -> writeLoop(out), "RTI stand-in writer");
			writer.setDaemon(true);
			writer.start();
			Thread reader = new Thread(this::readLoop, "RTI stand-in reader");
			reader.setDaemon(true);
			reader.start();
		}

		/** Queues a callback: a name and its arguments. */
		void send(Object... callback) {
			Object[] message = new Object[callback.length + 1];
			message[0] = "callback";
			System.arraycopy(callback, 0, message, 1, callback.length);
			outgoing.add(message);
		}

		private void readLoop() {
			try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
				while (true) {
					Object[] request = (Object[]) in.readObject();
					Object[] args = new Object[request.length - 2];
					System.arraycopy(request, 2, args, 0, args.length);
					Object[] reply;
					try {
						reply = new Object[] { "reply", request[0], handle(this, (String) request[1], args), null, null };
					} catch (RtiError e) {
						reply = new Object[] { "reply", request[0], null, e.type, e.getMessage() };
					} catch (RuntimeException e) {
						reply = new Object[] { "reply", request[0], null, "RTIinternalError", String.valueOf(e) };
					}
					outgoing.add(reply);
				}
			} catch (EOFException e) {
				// the client went away
			} catch (Exception e) {
				if (!closed) System.err.println("RTI stand-in: connection dropped: " + e);
			} finally {
				close();
			}
		}

		private void writeLoop(ObjectOutputStream out) {
			try {
				while (true) {
					Object[] message = outgoing.take();
					if (message.length == 0) return;
					out.writeObject(message);
					out.reset();
					out.flush();
				}
			} catch (Exception e) {
				close();
			}
		}

		/** A federate whose connection ends is resigned with its objects deleted. */
		void close() {
			synchronized (RtiServer.this) {
				if (closed) return;
				closed = true;
				connections.remove(this);
				if (federate != null) resign(federate, "DELETE_OBJECTS_THEN_DIVEST");
			}
			outgoing.add(new Object[0]);
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}
}
