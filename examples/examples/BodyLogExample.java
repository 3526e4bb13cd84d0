/*
 * Records two bodies moving along straight lines into a log file, or replays such a file,
 * depending on which constructor built the object. HLAAppDummy calls the overridden hooks and does
 * the logging and reading. When recording, both bodies are registered and given full initial
 * attribute sets, and each step writes the next pose into the discovered instances before the time
 * advance writes the record. When replaying, nothing is registered or written; the discovered
 * instances hold each record once it is read, so printing runs one step behind and
 * finishSimulation prints the last record.
 */
package examples;

import java.util.List;

import norvanex.hla.app.HLAAppDummy;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;
import norvanex.hla.fom.MOPBodyInstance;

/**
 * README example: records two moving bodies to an .ldat log file, or replays such a file.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" examples.BodyLogExample record bodies.ldat 10 0.1
 * java -cp "target/classes:target/lib/*" examples.BodyLogExample replay bodies.ldat
 * </pre>
 */
public class BodyLogExample extends HLAAppDummy {

    public static final String FEDERATION = "BodyDemo";
    public static final String[] BODIES = { "body1", "body2" };

    /**
     * Fixed by the constructor used; every hook branches on it.
     */
    private final boolean recording;
    private final MOPBody body = MOPBody.getInstance();
    private List<MOPBodyInstance> bodies;
    /**
     * Highest step number seen; the records written or read number lastStep + 1 because step 0 is
     * the initial record.
     */
    private int lastStep;

    /** Recording: nStep records (the initial one and nStep-1 steps), lookAhead seconds apart. */
    public BodyLogExample(String file, int nStep, double lookAhead) {
        super(file, FEDERATION, nStep, lookAhead);
        recording = true;
    }

    /** Replay: the step count and lookahead come from the log. */
    public BodyLogExample(String file) {
        super(file, FEDERATION);
        recording = false;
    }

    /** x, y, z, roll, pitch, yaw of body b (0 or 1) at step k: both move along a straight line. */
    public static double[] position(int b, int k) {
        // Each step adds 2 to x, 1 to y and 0.01 to yaw, the same x and y per step as the initial
        // velocity; e.g. b = 1, k = 3 gives [206.0, 103.0, 0.0, 0.0, 0.0, 0.03].
        return new double[] { 100.0 * (b + 1) + 2.0 * k, 50.0 * (b + 1) + 1.0 * k, 0.0, 0.0, 0.0, 0.01 * k };
    }

    @Override
    protected void publishAndSubscribeObjects() throws HLAException {
        body.publishAndSubscribe(ambassador);
    }

    @Override
    protected void registerObjects() throws HLAException {
        if (recording) {
            // Replay registers nothing; the bodies it prints are the discovered ones.
            for (String name : BODIES) {
                helper.registerObject(name, body.classHandle());
            }
        }
    }

    @Override
    protected void initializeObjects() throws HLAException {
        if (!recording) return;
        int[] attributes = { body.ah_position(), body.ah_velocity(), body.ah_acceleration(),
                body.ah_estPosition(), body.ah_estVelocity() };
        for (int b = 0; b < BODIES.length; b++) {
            int oh = helper.getObject(BODIES[b], body.classHandle());
            // Five attributes of six values each, so position can take all six numbers of
            // position(b, 0).
            helper.initializeObjectAttributes(oh, attributes, new int[] { 6, 6, 6, 6, 6 });
            System.arraycopy(position(b, 0), 0, helper.getDoubleAttribute(oh, body.ah_position()), 0, 6);
            helper.getDoubleAttribute(oh, body.ah_velocity())[0] = 2.0;
            helper.getDoubleAttribute(oh, body.ah_velocity())[1] = 1.0;
            // Every attribute is marked updated, so each has a value to log.
            for (int ah : attributes) {
                helper.attributeUpdated(oh, ah);
            }
        }
    }

    @Override
    protected void discoverObjects() throws HLAException {
        bodies = body.discoverObjects(ambassador);
        // Replay prints the initial record right after discovery; the steps then print records 1
        // to lastStep - 1.
        if (!recording) print(0);
    }

    @Override
    protected void doTimeStepWork(int step, double start, double stop) throws HLAException {
        if (recording) {
            // Moves the bodies; requestTimeAdvance then writes the step record.
            for (int b = 0; b < bodies.size(); b++) {
                MOPBodyInstance obj = bodies.get(b);
                System.arraycopy(position(b, step), 0, obj.position, 0, 6);
                helper.attributeUpdated(obj.objectHandle, body.ah_position());
            }
        } else if (step > 1) {
            // The arrays hold the record read by the previous time advance.
            print(step - 1);
        }
        lastStep = step;
    }

    @Override
    protected void finishSimulation() throws HLAException {
        // Prints the record doTimeStepWork never reached because it prints one behind; if lastStep
        // is 0 nothing was stepped, and record 0 was already printed in discoverObjects.
        if (!recording && lastStep > 0) print(lastStep);
        System.out.println((recording ? "recorded " : "replayed ") + (lastStep + 1) + " records of "
                + bodies.size() + " bodies, lookahead " + lookAhead);
    }

    private void print(int step) {
        // Time is derived, not read: step 3 with lookahead 0.1 prints "step 3 t=0.300".
        StringBuilder line = new StringBuilder(String.format("step %d t=%.3f", step, step * lookAhead));
        for (MOPBodyInstance obj : bodies) {
            line.append("  ").append(obj.objectName).append(" x=").append(obj.position[0])
                    .append(" y=").append(obj.position[1]);
        }
        System.out.println(line);
    }

    public static void main(String[] args) {
        // The argument counts must match exactly; any other input prints the usage and exits with
        // status 2.
        if (args.length == 4 && args[0].equals("record")) {
            BodyLogExample app = new BodyLogExample(args[1], Integer.parseInt(args[2]), Double.parseDouble(args[3]));
            app.setIprint(0);
            app.runSimmulation();
        } else if (args.length == 2 && args[0].equals("replay")) {
            BodyLogExample app = new BodyLogExample(args[1]);
            app.setIprint(0);
            app.runSimmulation();
        } else {
            System.err.println("usage: BodyLogExample record <file.ldat> <nStep> <lookAhead>\n"
                    + "       BodyLogExample replay <file.ldat>");
            System.exit(2);
        }
    }
}
