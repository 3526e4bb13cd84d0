/*
 * Drives ControllerCommandUI.handleCommand through a subclass that reads prompt answers from a
 * string and collects printed lines. All tests share one setup: an RtiServer, an HLAManager1516
 * running on a daemon thread, and the console's interpreter with two bodies, three winches and two
 * winch groups. The tests run in a fixed order and each expects the positions, lengths and
 * statuses left by the ones before it. The fourth test joins a second federate to watch the
 * updates, and the last stops the manager and waits for endSimulation.
 */
package norvanex.hla.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.LogicalTime;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.OrderType;
import hla.rti1516.RTIambassador;
import hla.rti1516.ResignAction;
import hla.rti1516.TransportationType;
import hla.rti1516.ObjectInstanceHandle;
import norvanex.hla.pitch.HLAManager1516;
import se.pitch.prti1516.FederateAmbassadorImpl;
import se.pitch.prti1516.RTI;
import standin.rti.RtiServer;

/**
 * The console's commands through handleCommand, with the interpreter joined to a stand-in RTI
 * under the manager.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllerCommandUITest {

    static RtiServer server;
    static int port;
    static HLAManager1516 manager;
    static TestUI ui;
    /**
     * TestUI.endSimulation counts this down, so the last test can wait for the console to end.
     */
    static final CountDownLatch ended = new CountDownLatch(1);

    /** The console with its output kept and without the exit of endSimulation. */
    static class TestUI extends ControllerCommandUI {
        final StringBuffer out = new StringBuffer();

        TestUI(String xmlFile) throws Exception {
            super(xmlFile);
        }

        @Override
        protected void println(String s) {
            // Every line the console prints goes here instead of to standard output.
            out.append(s).append('\n');
        }

        @Override
        public void endSimulation() {
            ended.countDown();
        }

        /** Runs a command with the given answers to its prompts; returns what it printed. */
        String run(String command, String answers) {
            // Each answer line is read by one prompt. An empty line leaves that value as it is,
            // which the BG and BVEL calls below use to keep the heading.
            reader = new BufferedReader(new StringReader(answers));
            out.setLength(0);
            // The output is read as soon as handleCommand returns. The motion a command starts
            // happens later as simulation time advances, which is why the tests await after
            // commands.
            handleCommand(command);
            return out.toString();
        }
    }

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Port 0 lets the server pick a free port, which start returns.
        server = new RtiServer(0);
        port = server.start();
        String fom = new File("src/main/resources/fom/MOP.xml").getAbsolutePath();
        // The manager expects only OperatorConsole. The console's configuration joins under that
        // name, with a lookahead equal to the manager's time step of 1.0.
        Path mgr = Files.writeString(dir.resolve("manager.xml"), "<HLAConfiguration>"
                + "<Federation name='Console' fom='" + fom + "'/><RTI host='127.0.0.1' port='" + port + "'/>"
                + "<Manager name='HLAManager' timeStep='1.0' accelerateFactor='20'/>"
                + "<Federates><Federate name='OperatorConsole'/></Federates><SynchronizationPoints>"
                + "<SynchronizationPoint label='Object_Registration_Completed'/>"
                + "<SynchronizationPoint label='Object_Initialization_Completed'/>"
                + "<SynchronizationPoint label='Object_Discovery_Completed'/></SynchronizationPoints></HLAConfiguration>");
        // Bodies and winches are numbered from 1 in the order listed here, and the commands and
        // the body and winch helpers use those numbers: barge is 1, tug is 2 and towline is winch
        // 3.
        Path con = Files.writeString(dir.resolve("console.xml"), "<ControlInterpreter>"
                + "<RTI host='127.0.0.1' port='" + port + "'/>"
                + "<Federation name='Console' federate='OperatorConsole' lookahead='1.0'/>"
                + "<Body id='barge' x='0' y='0' heading='0' maxSpeed='10' maxRotSpeed='90'/>"
                + "<Body id='tug' x='100' y='50' heading='90' maxSpeed='10' maxRotSpeed='90'/>"
                + "<Winch id='anchor1' length='50' maxLength='500' maxVelocity='5'/>"
                + "<Winch id='anchor2' length='50' maxLength='500' maxVelocity='5'/>"
                + "<Winch id='towline' length='20' minLength='5' maxVelocity='10'/>"
                + "<WinchGroup id='anchors' winches='anchor1 anchor2'/><WinchGroup id='towing' winches='towline'/>"
                + "</ControlInterpreter>");
        manager = new HLAManager1516(mgr.toString());
        Thread runner = new Thread(() -> manager.runFederation());
        // A daemon thread cannot keep the JVM alive if the federation hangs.
        runner.setDaemon(true);
        runner.start();
        // as a user does: the console starts once the manager has created the federation
        await(() -> {
            try {
                return manager.getJoinedFederates().contains("'HLAManager'");
            } catch (RuntimeException listChanging) {
                return false;
            }
        });
        ui = new TestUI(con.toString());
    }

    @AfterAll
    static void stop() {
        // The null check covers a setup that failed before the manager was built.
        if (manager != null) manager.stopFederation();
        server.close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails the test after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    static BodyInfo body(int i) {
        // Converts the console's 1-based number to a 0-based array index.
        return ui._interpreter.getBodyInfo()[i - 1];
    }

    static SingleWinchInfo winch(int i) {
        return ui._interpreter.getWinchInfo()[i - 1];
    }

    @Test
    @Order(1)
    void bodyCommands() throws Exception {
        String list = ui.run("BLST", "");
        // The pattern expects, separated by tabs, the number, the space-padded name, the status,
        // x, y and the heading in degrees. (?s) lets .* cross line breaks.
        assertTrue(list.matches("(?s).*1\tbarge +\tIDLE +\t 0\t 0\t 0.*2\ttug +\tIDLE +\t 100\t 50\t 90.*"), list);

        // BG: an empty heading keeps the current heading in degrees (90), then moves to 300, 50 (20 steps)
        assertTrue(ui.run("BG 2", "\n300\n50\n").contains("Command OK"));
        // Reading the speed waits until the motion has actually started.
        await(() -> body(2).getStatus().equals(ControlInterpreter.MOVING) && body(2).getRefVel()[0] > 0);
        // The speed is the tug's maxSpeed of 10, read as the first component of getRefVel.
        assertEquals(10, body(2).getRefVel()[0], 1e-9);
        assertTrue(ui.run("BLST", "").matches("(?s).*2\ttug +\tMOVING +\t.*\t 10\t 0\t 0.*"));
        await(() -> body(2).getStatus().equals(ControlInterpreter.ONPOS));
        assertEquals(300, body(2).getRefPos()[0], 1e-9);
        // Index 5 of getRefPos holds the heading in radians, so the kept 90 degrees reads as π/2.
        assertEquals(Math.PI / 2, body(2).getRefPos()[5], 1e-9);

        // BL: 8 m ahead along the tug's heading (90 degrees) is +y, and a 90 degree turn
        ui.run("BL 2", "90\n8\n0\n");
        await(() -> body(2).getStatus().equals(ControlInterpreter.ONPOS));
        assertEquals(300, body(2).getRefPos()[0], 1e-9);
        assertEquals(58, body(2).getRefPos()[1], 1e-9);
        assertEquals(Math.PI, body(2).getRefPos()[5], 1e-9);

        // BVEL keeps moving (speed capped at 10) until BSTOP; an empty direction keeps the heading
        ui.run("BVEL 1", "\n25\n");
        await(() -> body(1).getRefPos()[0] > 5);
        assertEquals(10, body(1).getRefVel()[0], 1e-9);
        ui.run("BSTOP 1", "");
        // The position is sampled twice, 300 ms apart, to show the body no longer moves.
        double x = body(1).getRefPos()[0];
        Thread.sleep(300);
        assertEquals(x, body(1).getRefPos()[0], 1e-9);
        assertEquals(ControlInterpreter.STOPPED, body(1).getStatus());

        // an unknown body prints the interpreter's error and the console goes on
        assertTrue(ui.run("BG 7", "").contains("No body number 7"));
        // With no number on the command line, BSTOP prompts for one, and the answer 3 is checked
        // like a number given inline.
        assertTrue(ui.run("BSTOP", "3\n").contains("No body number 3"));
    }

    @Test
    @Order(2)
    void winchCommands() throws Exception {
        // Each row is the number, the padded name, the status, the length and the velocity.
        assertTrue(ui.run("WLST", "").matches("(?s).*1\tanchor1 +\tIDLE +\t 50\t 0.*3\ttowline +\tIDLE +\t 20\t 0.*"));
        // 8 m/s is capped at the winch's 5 m/s
        ui.run("WRUN 1", "70\n8\n");
        await(() -> winch(1).getCurrentVelocity() > 0);
        assertEquals(5, winch(1).getCurrentVelocity(), 1e-9);
        await(() -> winch(1).getStatus().equals(ControlInterpreter.ONPOS));
        assertEquals(70, winch(1).getCurrentWinchLength(), 1e-9);

        // Going from 20 to 100 at 0.5 takes far longer than the wait, so WSTOP catches the winch
        // still moving.
        ui.run("WRUN 3", "100\n0.5\n");
        await(() -> winch(3).getCurrentWinchLength() > 20);
        ui.run("WSTOP 3", "");
        assertEquals(ControlInterpreter.STOPPED, winch(3).getStatus());
        // Status and velocity are read straight after WSTOP with no await, so stopping must take
        // effect at once.
        assertEquals(0, winch(3).getCurrentVelocity());
        assertTrue(ui.run("WRUN 4", "1\n1\n").contains("No winch number 4"));
    }

    @Test
    @Order(3)
    void winchGroupCommands() throws Exception {
        // each group is listed with its own winches
        String list = ui.run("WGLST", "");
        // A group row is the number, name, status, an empty column and the winch count of 2,
        // followed by its winches.
        assertTrue(list.matches("(?s).*1\tanchors +\tIDLE +\t\t 2.*anchor1.*anchor2.*2\ttowing.*towline.*"), list);
        // The anchors winches must not appear again under towing.
        assertTrue(!list.substring(list.indexOf("towing")).contains("anchor"), list);

        ui.run("WGRUN 1", "80\n5\n");
        // The two anchors start from 70 and 50 and both run to 80. The group reads ONPOS once both
        // have arrived.
        await(() -> winch(2).getStatus().equals(ControlInterpreter.ONPOS) && winch(1).getStatus().equals(ControlInterpreter.ONPOS));
        assertEquals(80, winch(1).getCurrentWinchLength(), 1e-9);
        assertEquals(80, winch(2).getCurrentWinchLength(), 1e-9);
        assertEquals(ControlInterpreter.ONPOS, ui._interpreter.listWinchGroups()[0].getStatus());

        // WGSPLIT: 0, 0 skips the second winch
        ui.run("WGSPLIT 1", "85\n2\n0\n0\n");
        await(() -> winch(1).getStatus().equals(ControlInterpreter.ONPOS) && winch(1).getCurrentWinchLength() == 85);
        assertEquals(80, winch(2).getCurrentWinchLength(), 1e-9);

        // WGDIFF: the follower gets factor x master (135 m at 12 m/s); 12 m/s is over its 5 m/s,
        // so both slow down by the same ratio
        ui.run("WGDIFF 1", "45\n4\n3\n");
        await(() -> winch(1).getCurrentVelocity() != 0);
        // The master goes from 85 down to 45 at 4, and the follower gets 45*3 = 135 at 4*3 = 12.
        // Scaling both by 5/12 gives the follower 5 and the master -4*5/12, about -1.667.
        assertEquals(-4 * 5 / 12.0, winch(1).getCurrentVelocity(), 1e-9);
        assertEquals(5, winch(2).getCurrentVelocity(), 1e-9);
        ui.run("WGSTOP 1", "");
        assertEquals(ControlInterpreter.STOPPED, ui._interpreter.listWinchGroups()[0].getStatus());
        assertEquals(0, winch(2).getCurrentVelocity());
        // a run group whose winches were stopped one by one short of the target is STOPPED
        ui.run("WGRUN 1", "100\n1\n");
        await(() -> winch(2).getCurrentVelocity() != 0);
        ui.run("WSTOP 1", "");
        ui.run("WSTOP 2", "");
        assertEquals(ControlInterpreter.STOPPED, ui._interpreter.listWinchGroups()[0].getStatus());
        assertTrue(ui.run("WGRUN 3", "1\n1\n").contains("No winch group number 3"));
    }

    /** A plain federate subscribed to MOP.Body and MOP.ControllableConnection receives the moving values. */
    @Test
    @Order(4)
    void otherFederateReceivesTheMotion() throws Exception {
        // The RTI's callback thread fills these collections while this thread reads them in
        // awaits, so they are concurrent collections.
        LinkedBlockingQueue<Double> xs = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Double> lengths = new LinkedBlockingQueue<>();
        Set<AttributeHandle> received = ConcurrentHashMap.newKeySet();
        RTIambassador rti = RTI.getRTIambassador("127.0.0.1", port);
        // One-element arrays let the anonymous ambassador read handles that are assigned after it
        // was built.
        ObjectClassHandle[] cls = new ObjectClassHandle[1];
        AttributeHandle[] pos = new AttributeHandle[1];
        AttributeHandle[] winchPos = new AttributeHandle[1];
        rti.joinFederationExecution("Watcher", "Console", new FederateAmbassadorImpl() {
            @Override
            public void reflectAttributeValues(ObjectInstanceHandle o, AttributeHandleValueMap values, byte[] tag,
                    OrderType sent, TransportationType transport) {
                byte[] length = values.get(winchPos[0]);
                // Winch lengths are taken before the body handling, so received only ever collects
                // body attributes.
                if (length != null) {
                    // The leading eight bytes are read as a big-endian double; for a body's
                    // position this is x, as the -20 target below shows.
                    lengths.add(ByteBuffer.wrap(length).getDouble());
                    return;
                }
                received.addAll(values.keySet());
                byte[] value = values.get(pos[0]);
                if (value != null) xs.add(ByteBuffer.wrap(value).getDouble());
            }

            @Override
            public void reflectAttributeValues(ObjectInstanceHandle o, AttributeHandleValueMap values, byte[] tag,
                    OrderType sent, TransportationType transport, LogicalTime time, OrderType received) {
                // Time-stamped reflections are handled the same way as receive-order ones.
                reflectAttributeValues(o, values, tag, sent, transport);
            }
        }, null);
        try {
            cls[0] = rti.getObjectClassHandle("MOP.Body");
            pos[0] = rti.getAttributeHandle(cls[0], "position");
            AttributeHandleSet set = rti.getAttributeHandleSetFactory().create();
            // all of a body's attributes come (a federate discovering MOP.Body needs each of them)
            for (String name : new String[]{"position", "velocity", "acceleration", "est_position", "est_velocity"}) {
                set.add(rti.getAttributeHandle(cls[0], name));
            }
            rti.subscribeObjectClassAttributes(cls[0], set);
            ui.run("BG 1", "0\n-20\n0\n");
            // x must reach the target of -20, and the next check needs at least one value in
            // between, showing the motion was sent step by step.
            await(() -> xs.contains(-20.0));
            assertTrue(xs.stream().anyMatch(x -> x > -20 && x < -1), xs.toString());
            // Every subscribed attribute must have arrived at least once.
            assertEquals(set, received);

            ObjectClassHandle winchClass = rti.getObjectClassHandle("MOP.ControllableConnection");
            winchPos[0] = rti.getAttributeHandle(winchClass, "position");
            AttributeHandleSet winchSet = rti.getAttributeHandleSetFactory().create();
            winchSet.add(winchPos[0]);
            rti.subscribeObjectClassAttributes(winchClass, winchSet);
            // The target is 30 beyond the current length, at speed 10.
            double target = winch(3).getCurrentWinchLength() + 30;
            ui.run("WRUN 3", target + "\n10\n");
            // The reflected length must equal the target exactly.
            await(() -> lengths.contains(target));
        } finally {
            // The watcher resigns before the last test ends the federation.
            rti.resignFederationExecution(ResignAction.DELETE_OBJECTS_THEN_DIVEST);
        }
    }

    /** The end of the input ends the prompt loop; STOP at the manager ends the console. */
    @Test
    @Order(5)
    void endOfInputAndStop() throws Exception {
        // One command followed by the end of input. showCommandPrompt must return instead of
        // blocking, which the 10-second timeout checks.
        ui.reader = new BufferedReader(new StringReader("BLST\n"));
        ui.out.setLength(0);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ui.showCommandPrompt());
        assertTrue(ui.out.toString().contains("barge"));

        // The console reacts to the manager's stop by calling endSimulation, which the latch
        // records.
        manager.setStopRequested();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }
}
