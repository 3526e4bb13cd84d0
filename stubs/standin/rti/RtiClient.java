/*
 * Part of the stand-in HLA RTI (no registry serves an IEEE 1516 RTI): the client side of the
 * IEEE 1516 RTIambassador, talking to standin.rti.RtiServer over TCP on this machine. The pitch1516
 * stand-in uses it with callbacks on a thread of its own (never inside the call that caused them);
 * the portico stand-in with callbacks only inside evokeCallback / evokeMultipleCallbacks, on the
 * caller's thread. Calls may come from several threads at once; all its threads are daemons.
 */
package standin.rti;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleSetFactory;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.AttributeHandleValueMapFactory;
import hla.rti1516.FederateAmbassador;
import hla.rti1516.FederateHandle;
import hla.rti1516.FederateNotExecutionMember;
import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;
import hla.rti1516.MobileFederateServices;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RTIambassador;
import hla.rti1516.RTIexception;
import hla.rti1516.RTIinternalError;
import hla.rti1516.ResignAction;
import hla.rti1516.SynchronizationPointFailureReason;
import hla.rti1516.TransportationType;

public class RtiClient implements RTIambassador {

	/** How a client variant turns its time objects into seconds and back. */
	public interface TimeCodec {
		LogicalTime time(double seconds);

		double seconds(LogicalTime time);

		double seconds(LogicalTimeInterval interval);
	}

	private final TimeCodec codec;
	private final boolean evoked;
	private final Socket socket;
	private final ObjectOutputStream out;
	private final Map<Integer, CompletableFuture<Object[]>> pending = new ConcurrentHashMap<>();
	private final LinkedBlockingQueue<Object[]> callbacks = new LinkedBlockingQueue<>();
	private final Object evokeLock = new Object();
	private int nextRequest = 1;
	private volatile FederateAmbassador federateAmbassador;
	private volatile boolean joined;
	private volatile boolean closed;

	/**
	 * @param flavour "pitch" or "portico": how the server encodes management object values
	 * @param evoked  true: callbacks only inside evoke calls; false: on a callback thread
	 */
	public RtiClient(String host, int port, String flavour, boolean evoked, TimeCodec codec) throws RTIinternalError {
		this.codec = codec;
		this.evoked = evoked;
		try {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			daemon("RTI client reader", () -> readLoop(in));
		} catch (IOException e) {
			throw new RTIinternalError("cannot connect to the RTI at " + host + ":" + port + ": " + e);
		}
		if (!evoked) daemon("RTI callback thread", this::callbackLoop);
		String localHost;
		try {
			localHost = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			localHost = "localhost";
		}
		call("hello", flavour, localHost);
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	// ------------------------------------------------------------------------------------------
	// Transport

	private Object call(String op, Object... args) throws RTIinternalError {
		try {
			return request(op, args);
		} catch (RTIinternalError e) {
			throw e;
		} catch (RTIexception e) {
			throw new RTIinternalError(e.toString());
		}
	}

	private Object request(String op, Object... args) throws RTIexception {
		CompletableFuture<Object[]> reply = new CompletableFuture<>();
		Object[] message = new Object[args.length + 2];
		synchronized (out) {
			if (closed) throw new RTIinternalError("connection to the RTI is closed");
			int id = nextRequest++;
			message[0] = id;
			message[1] = op;
			System.arraycopy(args, 0, message, 2, args.length);
			pending.put(id, reply);
			try {
				out.writeObject(message);
				out.reset();
				out.flush();
			} catch (IOException e) {
				pending.remove(id);
				throw new RTIinternalError("connection to the RTI failed: " + e);
			}
		}
		Object[] r;
		try {
			r = reply.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RTIinternalError("interrupted while waiting for the RTI");
		} catch (ExecutionException e) {
			throw new RTIinternalError(String.valueOf(e.getCause()));
		}
		// Every server error comes back as a plain RTIexception that names its type only in the
		// message, such as "NameNotFound: ...". An IEEE 1516 RTI throws the matching exception
		// class, so a catch of NameNotFound or a similar class never fires here.
		if (r[3] != null) throw new RTIexception(r[3] + ": " + r[4]); // the error the server names, e.g. NameNotFound
		return r[2];
	}

	private void readLoop(ObjectInputStream in) {
		try {
			while (true) {
				Object[] m = (Object[]) in.readObject();
				if ("reply".equals(m[0])) {
					CompletableFuture<Object[]> f = pending.remove((Integer) m[1]);
					if (f != null) f.complete(m);
				} else {
					callbacks.add(m);
				}
			}
		} catch (Exception e) {
			synchronized (out) {
				closed = true;
			}
			for (CompletableFuture<Object[]> f : pending.values()) f.completeExceptionally(new IOException("RTI connection lost: " + e));
			pending.clear();
		}
	}

	private void callbackLoop() {
		while (true) {
			try {
				deliver(callbacks.take());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Callbacks

	private void deliver(Object[] m) {
		FederateAmbassador fa = federateAmbassador;
		if (fa == null) return;
		try {
			switch ((String) m[1]) {
			case "syncSucceeded":
				fa.synchronizationPointRegistrationSucceeded((String) m[2]);
				break;
			case "syncFailed":
				fa.synchronizationPointRegistrationFailed((String) m[2], SynchronizationPointFailureReason.valueOf((String) m[3]));
				break;
			case "announce":
				fa.announceSynchronizationPoint((String) m[2], (byte[]) m[3]);
				break;
			case "synchronized":
				fa.federationSynchronized((String) m[2]);
				break;
			case "reservationSucceeded":
				fa.objectInstanceNameReservationSucceeded((String) m[2]);
				break;
			case "reservationFailed":
				fa.objectInstanceNameReservationFailed((String) m[2]);
				break;
			case "discover":
				fa.discoverObjectInstance(new Handles.ObjectInstance((Integer) m[2]), new Handles.ObjectClass((Integer) m[3]), (String) m[4]);
				break;
			case "reflect":
				@SuppressWarnings("unchecked") AttributeHandleValueMap values = Handles.map((HashMap<Integer, byte[]>) m[3]);
				// Whenever a time stamp comes with the callback, the sent order is given as
				// TIMESTAMP, even when the sender was not time regulating, where IEEE 1516 gives
				// RECEIVE. The transportation is always HLA_RELIABLE, whatever the FOM declares.
				if (m[5] == null)
					fa.reflectAttributeValues(new Handles.ObjectInstance((Integer) m[2]), values, (byte[]) m[4],
							OrderType.RECEIVE, TransportationType.HLA_RELIABLE);
				else
					fa.reflectAttributeValues(new Handles.ObjectInstance((Integer) m[2]), values, (byte[]) m[4],
							OrderType.TIMESTAMP, TransportationType.HLA_RELIABLE, codec.time((Double) m[5]),
							(Boolean) m[6] ? OrderType.TIMESTAMP : OrderType.RECEIVE);
				break;
			case "remove":
				fa.removeObjectInstance(new Handles.ObjectInstance((Integer) m[2]), (byte[]) m[3], OrderType.RECEIVE);
				break;
			case "provide":
				fa.provideAttributeValueUpdate(new Handles.ObjectInstance((Integer) m[2]), Handles.set((int[]) m[3]), (byte[]) m[4]);
				break;
			case "release":
				fa.requestAttributeOwnershipRelease(new Handles.ObjectInstance((Integer) m[2]), Handles.set((int[]) m[3]), (byte[]) m[4]);
				break;
			case "acquired":
				fa.attributeOwnershipAcquisitionNotification(new Handles.ObjectInstance((Integer) m[2]), Handles.set((int[]) m[3]), (byte[]) m[4]);
				break;
			case "constrained":
				fa.timeConstrainedEnabled(codec.time((Double) m[2]));
				break;
			case "regulating":
				fa.timeRegulationEnabled(codec.time((Double) m[2]));
				break;
			case "grant":
				fa.timeAdvanceGrant(codec.time((Double) m[2]));
				break;
			}
		} catch (RuntimeException e) {
			System.err.println("RTI client: callback " + m[1] + " failed: " + e);
			e.printStackTrace();
		}
	}

	public boolean evokeCallback(double approximateMinimumTimeInSeconds) throws RTIexception {
		if (!evoked) return false;
		synchronized (evokeLock) {
			Object[] m = poll(approximateMinimumTimeInSeconds);
			if (m != null) deliver(m);
			return !callbacks.isEmpty();
		}
	}

	public boolean evokeMultipleCallbacks(double approximateMinimumTimeInSeconds, double approximateMaximumTimeInSeconds) throws RTIexception {
		if (!evoked) return false;
		synchronized (evokeLock) {
			long start = System.nanoTime();
			Object[] m = poll(approximateMaximumTimeInSeconds);
			while (m != null) {
				deliver(m);
				double left = approximateMinimumTimeInSeconds - (System.nanoTime() - start) / 1e9;
				m = left > 0 ? poll(left) : callbacks.poll();
			}
			return !callbacks.isEmpty();
		}
	}

	private Object[] poll(double seconds) throws RTIinternalError {
		try {
			return callbacks.poll((long) (seconds * 1e9), TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RTIinternalError("interrupted while waiting for callbacks");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Federation management

	public void createFederationExecution(String name, URL fdd) throws RTIexception {
		String fom;
		try (InputStream in = fdd.openStream()) {
			fom = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// This is a plain RTIexception with the type in its message, not the CouldNotOpenFDD
			// exception class an IEEE 1516 RTI throws.
			throw new RTIexception("CouldNotOpenFDD: cannot open " + fdd + ": " + e);
		}
		request("create", name, fom, fdd.toString());
	}

	public void destroyFederationExecution(String name) throws RTIexception {
		request("destroy", name);
	}

	public FederateHandle joinFederationExecution(String federateType, String federationName,
			FederateAmbassador federateReference, MobileFederateServices serviceReferences) throws RTIexception {
		// serviceReferences is not used. Times go through the codec given at construction, whereas
		// an IEEE 1516 RTI takes its time factories from this argument.
		federateAmbassador = federateReference;
		int handle = (Integer) request("join", federateType, federationName);
		joined = true;
		return new Handles.Federate(handle);
	}

	public void resignFederationExecution(ResignAction resignAction) throws RTIexception {
		request("resign", resignAction.name());
		joined = false;
	}

	public void registerFederationSynchronizationPoint(String label, byte[] userSuppliedTag) throws RTIexception {
		request("registerSync", label, userSuppliedTag);
	}

	public void synchronizationPointAchieved(String label) throws RTIexception {
		request("achieved", label);
	}

	// ------------------------------------------------------------------------------------------
	// Declarations, objects, ownership

	public ObjectClassHandle getObjectClassHandle(String theName) throws RTIexception {
		return new Handles.ObjectClass((Integer) request("classHandle", theName));
	}

	public AttributeHandle getAttributeHandle(ObjectClassHandle whichClass, String theName) throws RTIexception {
		return new Handles.Attribute((Integer) request("attributeHandle", number(whichClass), theName));
	}

	public void publishObjectClassAttributes(ObjectClassHandle theClass, AttributeHandleSet attributeList) throws RTIexception {
		request("publish", number(theClass), Handles.numbers(attributeList));
	}

	public void subscribeObjectClassAttributes(ObjectClassHandle theClass, AttributeHandleSet attributeList) throws RTIexception {
		request("subscribe", number(theClass), Handles.numbers(attributeList));
	}

	public void reserveObjectInstanceName(String name) throws RTIexception {
		request("reserve", name);
	}

	public ObjectInstanceHandle registerObjectInstance(ObjectClassHandle theClass, String name) throws RTIexception {
		return new Handles.ObjectInstance((Integer) request("register", number(theClass), name));
	}

	public void updateAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag) throws RTIexception {
		request("update", number(theObject), Handles.numbers(theAttributes), userSuppliedTag, null);
	}

	public void updateAttributeValues(ObjectInstanceHandle theObject, AttributeHandleValueMap theAttributes,
			byte[] userSuppliedTag, LogicalTime theTime) throws RTIexception {
		request("update", number(theObject), Handles.numbers(theAttributes), userSuppliedTag, codec.seconds(theTime));
	}

	public void requestAttributeValueUpdate(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes,
			byte[] userSuppliedTag) throws RTIexception {
		request("requestUpdate", number(theObject), Handles.numbers(theAttributes), userSuppliedTag);
	}

	public void unconditionalAttributeOwnershipDivestiture(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes) throws RTIexception {
		request("divest", number(theObject), Handles.numbers(theAttributes));
	}

	public void attributeOwnershipAcquisition(ObjectInstanceHandle theObject, AttributeHandleSet desiredAttributes,
			byte[] userSuppliedTag) throws RTIexception {
		request("acquire", number(theObject), Handles.numbers(desiredAttributes), userSuppliedTag);
	}

	public AttributeHandleSet attributeOwnershipDivestitureIfWanted(ObjectInstanceHandle theObject, AttributeHandleSet theAttributes) throws RTIexception {
		return Handles.set((int[]) request("divestIfWanted", number(theObject), Handles.numbers(theAttributes)));
	}

	public AttributeHandleSetFactory getAttributeHandleSetFactory() throws FederateNotExecutionMember {
		if (!joined) throw new FederateNotExecutionMember("not joined to a federation execution");
		return Handles.AttributeSet::new;
	}

	public AttributeHandleValueMapFactory getAttributeHandleValueMapFactory() throws FederateNotExecutionMember {
		if (!joined) throw new FederateNotExecutionMember("not joined to a federation execution");
		return Handles.ValueMap::new;
	}

	// ------------------------------------------------------------------------------------------
	// Time

	public void enableTimeConstrained() throws RTIexception {
		request("enableConstrained");
	}

	public void enableTimeRegulation(LogicalTimeInterval theLookahead) throws RTIexception {
		request("enableRegulation", codec.seconds(theLookahead));
	}

	public void enableAsynchronousDelivery() throws RTIexception {
		request("enableAsync");
	}

	public void timeAdvanceRequest(LogicalTime theTime) throws RTIexception {
		request("timeAdvanceRequest", codec.seconds(theTime));
	}

	private static int number(Object handle) {
		return ((Handles.Handle) handle).value;
	}
}
