/*
 * Moves one registered body along x as a federate run by the manager. After publishing and
 * subscribing MOP.Body, it registers "<name>_body", gives it five six-value attributes with an x
 * velocity of 1.0, and sends them all once. Each step sets x to the step's stop time, marks and
 * sends only position, and prints every 50th step. finishSimulation reports the last step number.
 * The position field is the helper's attribute array, so writing into it changes what is sent.
 */
package examples;

import java.util.List;

import norvanex.hla.app.HLAApp;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;
import norvanex.hla.fom.MOPBodyInstance;

/**
 * README example: a federate run under the HLAManager. It publishes MOP.Body, registers one body
 * and moves it 1 m/s along x each time step; HLAApp ends the step loop when the manager's
 * stopRequested comes, and the federate resigns. Start the manager first (it creates the
 * federation and waits for this federate by name).
 *
 *   java -cp "target/classes:target/lib/*" examples.ExampleFederate [name] [host] [port] [federation] [lookahead]
 */
public class ExampleFederate extends HLAApp {

    private final MOPBody body = MOPBody.getInstance();
    /**
     * Derived from the federate name, e.g. "ExampleFederate_body".
     */
    private final String bodyName;
    private int oh;
    private double[] position;
    /**
     * Last step number seen, printed at the end.
     */
    private int steps;

    public ExampleFederate(String host, int port, String federation, String name, double lookAhead) {
        super(host, port, federation, name, lookAhead);
        bodyName = name + "_body";
    }

    @Override
    protected void publishAndSubscribeObjects() throws HLAException {
        body.publishAndSubscribe(ambassador);
    }

    @Override
    protected void registerObjects() throws HLAException {
        oh = helper.registerObject(bodyName, body.classHandle());
    }

    @Override
    protected void initializeObjects() throws HLAException {
        int[] attributes = { body.ah_position(), body.ah_velocity(), body.ah_acceleration(),
                body.ah_estPosition(), body.ah_estVelocity() };
        helper.initializeObjectAttributes(oh, attributes, new int[] { 6, 6, 6, 6, 6 });
        position = helper.getDoubleAttribute(oh, body.ah_position());
        helper.getDoubleAttribute(oh, body.ah_velocity())[0] = 1.0;
        for (int ah : attributes) {
            helper.attributeUpdated(oh, ah);
        }
        // Sends all initial values once, before any step.
        helper.sendObjectUpdates(oh);
    }

    @Override
    protected void discoverObjects() throws HLAException {
        List<MOPBodyInstance> bodies = body.discoverObjects(ambassador);
        // Only counts the known bodies; the list is not kept.
        System.out.println(bodies.size() + " MOP.Body object(s) known");
    }

    @Override
    protected void doTimeStepWork(int step, double start, double stop) throws HLAException {
        // x equals the step's stop time, so it grows one metre per second of logical time, as the
        // velocity of 1.0 says.
        position[0] = stop;
        helper.attributeUpdated(oh, body.ah_position());
        helper.sendObjectUpdates(oh);
        steps = step;
        // Prints only every 50th step: 50, 100, …
        if (step % 50 == 0) {
            System.out.println("step " + step + " t=" + String.format("%.2f", start) + " " + bodyName + " x=" + position[0]);
        }
    }

    @Override
    protected void finishSimulation() throws HLAException {
        System.out.println(bodyName + " moved " + steps + " steps");
    }

    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "ExampleFederate";
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8989;
        String federation = args.length > 3 ? args[3] : "MOPFederation";
        double lookAhead = args.length > 4 ? Double.parseDouble(args[4]) : 0.1;
        new ExampleFederate(host, port, federation, name, lookAhead).runSimulation(false);
    }
}
