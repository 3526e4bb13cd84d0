/*
 * Watches MOP.Body objects as a federate run by the manager. It publishes and subscribes the class
 * but registers and sends nothing. It collects the known object handles when discovery runs, and
 * at every step prints each body's position with the current logical time.
 */
package examples;

import java.util.Arrays;

import norvanex.hla.app.HLAApp;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;

/**
 * README example: a federate run under the HLAManager that only watches. It subscribes to MOP.Body
 * and prints, at every time step, the position of each body it knows, for example the bodies the
 * HLALogger plays back from a log. Give it a name the manager's configuration lists.
 *
 *   java -cp "target/classes:target/lib/*" examples.BodyViewer [name] [host] [port] [federation] [lookahead]
 */
public class BodyViewer extends HLAApp {

    private final MOPBody body = MOPBody.getInstance();
    /**
     * Empty until discovery, so a step before it prints nothing.
     */
    private int[] bodies = new int[0];

    public BodyViewer(String host, int port, String federation, String name, double lookAhead) {
        super(host, port, federation, name, lookAhead);
    }

    @Override
    protected void publishAndSubscribeObjects() throws HLAException {
        body.publishAndSubscribe(ambassador);
    }

    @Override
    protected void registerObjects() {
    }

    @Override
    protected void initializeObjects() {
    }

    @Override
    protected void discoverObjects() {
        // Replaces the list with the handles known at this call.
        bodies = ambassador.getObjects(body.classHandle());
    }

    @Override
    protected void doTimeStepWork(int step, double start, double stop) {
        for (int oh : bodies) {
            // Logical time has two decimals, e.g. "t=1.30 body1 position [...]".
            System.out.println("t=" + String.format("%.2f", ambassador.getLogicalTime()) + " " + ambassador.getObjectName(oh)
                    + " position " + Arrays.toString(ambassador.getDoubleAttribute(oh, body.ah_position())));
        }
    }

    @Override
    protected void finishSimulation() {
    }

    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "BodyViewer";
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8989;
        String federation = args.length > 3 ? args[3] : "MOPFederation";
        double lookAhead = args.length > 4 ? Double.parseDouble(args[4]) : 0.1;
        new BodyViewer(host, port, federation, name, lookAhead).runSimulation(false);
    }
}
