/*
 * Keeps reference motion for the configured bodies and winch lengths and publishes it to the
 * federation once per time step. The constructor reads the XML into a Config and starts a thread
 * that runs the HLA life cycle: registerObjects and initializeObjects cache each object's live
 * attribute arrays, and each doTimeStepWork advances every body and winch by the step length and
 * sends the values through sendUpdates. Console commands arrive on other threads through the
 * synchronized public methods, which only set targets or velocities, and the next step applies
 * them. The monitor is notified once step 1 begins or the run fails, and getStartupError tells
 * which of the two happened.
 */
package norvanex.hla.controller;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvanex.hla.app.HLAApp;
import norvanex.hla.app.HLAException;
import norvanex.hla.fom.MOPBody;
import norvanex.hla.fom.MOPControllableConnection;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The federate behind {@link ControllerCommandUI}: it registers one MOP.Body per configured body
 * and one MOP.ControllableConnection per configured winch, and at every time step moves each
 * commanded body and winch toward its target and sends the new reference values.
 * <p>
 * The XML file (a path or a URL):
 * <pre>
 * &lt;ControlInterpreter&gt;
 *   &lt;RTI host="127.0.0.1" port="8989"/&gt;
 *   &lt;Federation name="MOPFederation" federate="OperatorConsole" lookahead="0.1"/&gt;
 *   &lt;Body id="barge" x="0" y="0" heading="0" maxSpeed="1.0" maxRotSpeed="2.0"/&gt;
 *   &lt;Winch id="anchor1" body="barge" length="50" minLength="0" maxLength="500" maxVelocity="0.5"/&gt;
 *   &lt;WinchGroup id="anchors" winches="anchor1 anchor2"/&gt;
 * &lt;/ControlInterpreter&gt;
 * </pre>
 * Headings in the file and in the commands are degrees, speeds m/s, rotation speeds deg/s.
 * Bodies, winches and groups are numbered from 1 in the order of the file.
 */
public class ControlInterpreter extends HLAApp implements Runnable {

    /**
     * Statuses are compared with ==, so a status must always be set from these constants, never
     * from an equal string built elsewhere.
     */
    public static final String IDLE = "IDLE";
    public static final String MOVING = "MOVING";
    public static final String ONPOS = "ONPOS";
    public static final String VELOCITY = "VELOCITY";
    public static final String RUNNING = "RUNNING";
    public static final String STOPPED = "STOPPED";

    /**
     * The object the UI waits on; notifyMonitor wakes it when step 1 starts and again when the run
     * ends.
     */
    private final Object _monitor;
    private final ControllerCommandUI _ui;
    private final Config _config;

    private boolean _started;
    /**
     * Volatile because run sets it on the federate thread while getStartupError reads it from the
     * waiting UI thread.
     */
    private volatile Exception _startupError;

    /**
     * Reads the XML file and starts the federate on a thread of its own; the monitor is notified
     * when the federation's start-up is done or has failed.
     */
    public ControlInterpreter(String xmlFile, Object monitor, ControllerCommandUI ui) throws Exception {
        // readConfig runs before any thread exists, so a bad file throws here instead of reaching
        // the monitor.
        this(readConfig(xmlFile), monitor, ui);
    }

    private ControlInterpreter(Config config, Object monitor, ControllerCommandUI ui) {
        super(config.host, config.port, config.federation, config.federate, config.lookAhead);
        _config = config;
        _monitor = monitor;
        _ui = ui;
        // Started in the constructor, so the fields must be set by the lines above before run can
        // see them.
        Thread thread = new Thread(this, "ControlInterpreter");
        thread.start();
    }

    public void run() {
        try {
            runSimulation(false);
        } catch (RuntimeException ex) {
            System.out.println("Simulation failed: " + ex + (ex.getCause() != null ? "\n" + ex.getCause() : ""));
            // Only a failure before step 1 counts as a start-up error; a later failure just ends
            // the console below.
            if (!isStarted()) _startupError = ex;
        } finally {
            // In finally, so a waiter is woken whether the run ended normally, failed early or
            // failed late.
            notifyMonitor();
        }
        // The federation has stopped (or failed after start-up): end the console
        if (_startupError == null && _ui != null) _ui.endSimulation();
    }

    /**
     * Reads _started under the same lock that doTimeStepWork sets it with.
     */
    private synchronized boolean isStarted() {
        return _started;
    }

    private void notifyMonitor() {
        // notifyAll must hold the monitor's lock, or it throws IllegalMonitorStateException.
        synchronized (_monitor) {
            _monitor.notifyAll();
        }
    }

    /**
     * The reason the start-up failed, or null.
     */
    public Exception getStartupError() {
        return _startupError;
    }

//HLAApp

    protected void publishAndSubscribeObjects() throws HLAException {
        HLAUtil.getInstance().publishAndSubscribe();
    }

    protected void registerObjects() throws HLAException {
        MOPBody mb = MOPBody.getInstance();
        for (Body body : _config.bodies) {
            // The handle is kept on the body for initializeObjects and every later send.
            body.objectHandle = helper.registerObject(body.id, mb.classHandle());
            // Five attributes of six doubles each, in bodyAttributes order, matching the
            // six-element pos, vel and acc arrays.
            helper.initializeObjectAttributes(body.objectHandle, bodyAttributes(), new int[]{6, 6, 6, 6, 6});
        }
        MOPControllableConnection cc = MOPControllableConnection.getInstance();
        for (Winch winch : _config.winches) {
            winch.objectHandle = helper.registerObject(winch.id, cc.classHandle());
            // cBody is sized exactly to the body id, so getChars in initializeObjects fills it
            // completely; the other three attributes hold one value each.
            helper.initializeObjectAttributes(winch.objectHandle,
                    new int[]{cc.getAh_iInfo(), cc.getAh_cBody(), cc.getAh_position(), cc.getAh_velocity()},
                    new int[]{1, winch.body.length(), 1, 1});
        }
    }

    //position, velocity, acceleration, est_position, est_velocity
    private static int[] bodyAttributes() {
        MOPBody mb = MOPBody.getInstance();
        return new int[]{mb.ah_position(), mb.ah_velocity(), mb.ah_acceleration(), mb.ah_estPosition(), mb.ah_estVelocity()};
    }

    protected void initializeObjects() throws HLAException {
        int[] ahs = bodyAttributes();
        for (Body body : _config.bodies) {
            // Caches the live arrays in bodyAttributes order, which sendUpdates relies on when it
            // copies pos, vel, acc, pos and vel into oah.
            body.oah = new double[ahs.length][];
            for (int k = 0; k < ahs.length; k++) body.oah[k] = helper.getDoubleAttribute(body.objectHandle, ahs[k]);
        }
        MOPControllableConnection cc = MOPControllableConnection.getInstance();
        for (Winch winch : _config.winches) {
            // iInfo holds the winch number, cBody the id of the body the winch is on
            helper.getIntegerAttribute(winch.objectHandle, cc.getAh_iInfo())[0] = winch.index;
            // Copies the body id's characters into the live cBody array, whose length equals the
            // id's length.
            winch.body.getChars(0, winch.body.length(), helper.getCharacterAttribute(winch.objectHandle, cc.getAh_cBody()), 0);
            // iInfo and cBody are marked only here, so they go out with the first sendUpdates and
            // are not resent on each step.
            helper.attributeUpdated(winch.objectHandle, cc.getAh_iInfo());
            helper.attributeUpdated(winch.objectHandle, cc.getAh_cBody());
            winch.oah_position = helper.getDoubleAttribute(winch.objectHandle, cc.getAh_position());
            winch.oah_velocity = helper.getDoubleAttribute(winch.objectHandle, cc.getAh_velocity());
        }
        // Sends the starting references before the first time step.
        sendUpdates();
    }

    protected void discoverObjects() throws HLAException {
        // nothing to discover: the interpreter only sends
    }

    protected void doTimeStepWork(int step, double start, double stop) throws HLAException {
        // Step 1 is the first step; marking the interpreter started and notifying the monitor lets
        // the waiting UI go on.
        if (step == 1) {
            synchronized (this) {
                _started = true;
            }
            notifyMonitor();
        }
        // Held while stepping, so a console command cannot change targets halfway through a step.
        synchronized (this) {
            // dt is stop - start, for example 0.1 for a step from 2.0 s to 2.1 s.
            for (Body body : _config.bodies) body.step(stop - start);
            for (Winch winch : _config.winches) winch.step(stop - start);
        }
        sendUpdates();
    }

    protected void finishSimulation() throws HLAException {
    }

    //copies the reference values into the attribute arrays and sends them
    private void sendUpdates() throws HLAException {
        int[] ahs = bodyAttributes();
        MOPControllableConnection cc = MOPControllableConnection.getInstance();
        // Only the copying is done under the lock; the sends below run outside it, so console
        // commands do not wait on the federation.
        synchronized (this) {
            for (Body body : _config.bodies) {
                // the estimated position and velocity of a reference body are its reference values
                double[][] values = {body.pos, body.vel, body.acc, body.pos, body.vel};
                // Exactly six values per attribute, matching the counts given in registerObjects.
                for (int k = 0; k < values.length; k++) System.arraycopy(values[k], 0, body.oah[k], 0, 6);
            }
            for (Winch winch : _config.winches) {
                winch.oah_position[0] = winch.length;
                winch.oah_velocity[0] = winch.velocity;
            }
        }
        for (Body body : _config.bodies) {
            // Marks all five attributes as changed before the send, as attributeUpdated requires
            // for arrays that were written.
            for (int ah : ahs) helper.attributeUpdated(body.objectHandle, ah);
            helper.sendObjectUpdates(body.objectHandle);
        }
        for (Winch winch : _config.winches) {
            helper.attributeUpdated(winch.objectHandle, cc.getAh_position());
            helper.attributeUpdated(winch.objectHandle, cc.getAh_velocity());
            helper.sendObjectUpdates(winch.objectHandle);
        }
    }

//bodies

    public synchronized BodyInfo[] getBodyInfo() {
        // Builds the copies under the lock, so the UI never sees a body in the middle of a step.
        BodyInfo[] infos = new BodyInfo[_config.bodies.size()];
        for (int i = 0; i < infos.length; i++) {
            Body b = _config.bodies.get(i);
            infos[i] = new BodyInfo(b.index, b.id, b.status, b.pos, b.vel);
        }
        return infos;
    }

    /**
     * The body's reference position: x, y, z (m), roll, pitch, heading (radians).
     */
    public synchronized double[] getRefPos(int body) {
        // A clone, so callers cannot move the body by writing into the result.
        return body(body).pos.clone();
    }

    /**
     * Moves the body by x, y along its own axes and turns it by rotDeg degrees.
     */
    public synchronized void rotateBodyLocalXY(int body, double rotDeg, double x, double y) {
        Body b = body(body);
        // Rotates the local offset by the current heading: at heading pi/2, x = 10 and y = 0 move
        // the target 10 m along global y.
        double h = b.pos[5];
        b.goTo(b.pos[0] + x * Math.cos(h) - y * Math.sin(h),
               b.pos[1] + x * Math.sin(h) + y * Math.cos(h),
               h + Math.toRadians(rotDeg));
    }

    /**
     * Moves the body to the global position x, y and turns it to the heading (degrees).
     */
    public synchronized void rotateBodyGlobalXY(int body, double headingDeg, double x, double y) {
        // Only x, y and heading are set; the motion rules never change z, roll or pitch.
        body(body).goTo(x, y, Math.toRadians(headingDeg));
    }

    /**
     * Keeps the body moving in the global direction (degrees) at the speed (m/s), turning at
     * rotSpeedDeg (deg/s), until it is stopped.
     */
    public synchronized void moveBodyGlobalDir(int body, double directionDeg, double rotSpeedDeg, double speed) {
        // Both angles are converted to radians; drive then caps speed and rotation speed at the
        // body's maxima.
        body(body).drive(Math.toRadians(directionDeg), Math.toRadians(rotSpeedDeg), speed);
    }

    public synchronized void stopBody(int body) {
        body(body).stop();
    }

    private Body body(int body) {
        // Numbers are 1-based: with 3 bodies, 0 and 4 are rejected and 1 maps to list index 0.
        if (body < 1 || body > _config.bodies.size()) {
            throw new IllegalArgumentException("No body number " + body + " (bodies are 1-" + _config.bodies.size() + ")");
        }
        return _config.bodies.get(body - 1);
    }

//winches

    public synchronized SingleWinchInfo[] getWinchInfo() {
        return winchInfo(_config.winches);
    }

    public synchronized void runWinch(int winch, double length, double velocity) {
        // run clamps the length and caps the velocity; a zero velocity throws
        // IllegalArgumentException.
        winch(winch).run(length, velocity);
    }

    public synchronized void stopWinch(int winch) {
        winch(winch).stop();
    }

    private Winch winch(int winch) {
        if (winch < 1 || winch > _config.winches.size()) {
            throw new IllegalArgumentException("No winch number " + winch + " (winches are 1-" + _config.winches.size() + ")");
        }
        return _config.winches.get(winch - 1);
    }

    private static SingleWinchInfo[] winchInfo(List<Winch> winches) {
        SingleWinchInfo[] infos = new SingleWinchInfo[winches.size()];
        for (int i = 0; i < infos.length; i++) {
            Winch w = winches.get(i);
            infos[i] = new SingleWinchInfo(w.index, w.id, w.status, w.length, w.velocity, w.maxVelocity);
        }
        return infos;
    }

//winch groups

    public synchronized WinchGroupInfo[] listWinchGroups() {
        WinchGroupInfo[] infos = new WinchGroupInfo[_config.groups.size()];
        for (int i = 0; i < infos.length; i++) {
            WinchGroup g = _config.groups.get(i);
            infos[i] = new WinchGroupInfo(g.index, g.id, g.status(), g.winches.size());
        }
        return infos;
    }

    public synchronized SingleWinchInfo[] winchGroupInfo(int group) {
        return winchInfo(group(group).winches);
    }

    /**
     * Runs every winch of the group to the same length at the same velocity (each capped by its
     * own maximum).
     */
    public synchronized void runWinchGroup(int group, double length, double velocity) {
        WinchGroup g = group(group);
        // All velocities are checked before any winch runs, so a rejected command leaves every
        // winch as it was.
        for (Winch w : g.winches) w.checkVelocity(velocity);
        for (Winch w : g.winches) w.run(length, velocity);
        // Set after the runs; status() still reports RUNNING while any winch runs, whatever this
        // field says.
        g.status = RUNNING;
    }

    /**
     * Runs each winch of the group to its own wanted length and velocity; a winch with both 0 is
     * left alone. With diff, the velocities keep their ratios: when one is over its winch's
     * maximum, all are scaled down by the same factor.
     */
    public synchronized void runWinchGroup(int group, SingleWinchInfo[] winches, boolean diff) {
        WinchGroup g = group(group);
        double scale = 1;
        List<SingleWinchInfo> run = new ArrayList<SingleWinchInfo>();
        for (SingleWinchInfo info : winches) {
            // getIndex is the global winch number; it is looked up across all winches and then
            // checked for membership in the group.
            Winch w = winch(info.getIndex());
            if (!g.winches.contains(w)) {
                throw new IllegalArgumentException("Winch '" + w.id + "' is not in group '" + g.id + "'");
            }
            // Both values at 0 means leave the winch alone; a zero velocity with a nonzero length
            // goes on to checkVelocity and throws.
            if (info.getWantedLength() == 0 && info.getWantedVelocity() == 0) continue;
            w.checkVelocity(info.getWantedVelocity());
            if (diff && Math.abs(info.getWantedVelocity()) > w.maxVelocity) {
                // Example: maxima 0.5 and 1.0 with wanted velocities 1.0 and 1.0 give scale 0.5,
                // so both run at 0.5; without diff, run caps each one alone, giving 0.5 and 1.0.
                scale = Math.min(scale, w.maxVelocity / Math.abs(info.getWantedVelocity()));
            }
            run.add(info);
        }
        // The runs start only after every entry has passed, so one bad entry leaves all winches
        // untouched.
        for (SingleWinchInfo info : run) {
            winch(info.getIndex()).run(info.getWantedLength(), scale * info.getWantedVelocity());
        }
        // A command that skipped every winch leaves the group status as it was.
        if (!run.isEmpty()) g.status = RUNNING;
    }

    public synchronized void stopWinchGroup(int group) {
        WinchGroup g = group(group);
        for (Winch w : g.winches) w.stop();
        // STOPPED here makes status() report STOPPED once no winch is running.
        g.status = STOPPED;
    }

    private WinchGroup group(int group) {
        if (group < 1 || group > _config.groups.size()) {
            throw new IllegalArgumentException("No winch group number " + group + " (groups are 1-" + _config.groups.size() + ")");
        }
        return _config.groups.get(group - 1);
    }

//the motion rules

    /**
     * A body's reference motion. goTo moves it toward a target at its maximum speed and rotation
     * speed and holds it there; drive keeps it moving at a velocity until stop.
     */
    static class Body {
        final int index;
        final String id;
        final double maxSpeed;     // m/s
        final double maxRotSpeed;  // rad/s
        /**
         * Six components each: x, y, z, roll, pitch, heading; only indices 0, 1 and 5 are ever
         * moved.
         */
        final double[] pos = new double[6];
        final double[] vel = new double[6];
        final double[] acc = new double[6];
        String status = IDLE;
        private double tx, ty, th;         // target of goTo
        private double vx, vy, vr;         // velocity of drive
        int objectHandle;
        /**
         * The live attribute arrays from initializeObjects, in bodyAttributes order.
         */
        double[][] oah;

        Body(int index, String id, double x, double y, double heading, double maxSpeed, double maxRotSpeed) {
            this.index = index;
            this.id = id;
            this.maxSpeed = maxSpeed;
            this.maxRotSpeed = maxRotSpeed;
            pos[0] = x;
            pos[1] = y;
            // Stored in [0, 2 pi), like every later heading.
            pos[5] = normalize(heading);
        }

        void goTo(double x, double y, double heading) {
            tx = x;
            ty = y;
            // Normalized so that the shortest-turn logic in move compares headings in the same
            // range.
            th = normalize(heading);
            status = MOVING;
        }

        void drive(double direction, double rotSpeed, double speed) {
            // The sign of speed is dropped; direction alone sets where the body goes, and the size
            // is capped at maxSpeed.
            double s = Math.min(Math.abs(speed), maxSpeed);
            vx = s * Math.cos(direction);
            vy = s * Math.sin(direction);
            // Keeps the turn's sign and caps its size: -5 rad/s with a 0.1 maximum gives -0.1.
            vr = Math.signum(rotSpeed) * Math.min(Math.abs(rotSpeed), maxRotSpeed);
            status = VELOCITY;
        }

        void stop() {
            // Zeroing vel together with status STOPPED makes move return at once, so the body
            // stays put until goTo or drive is called.
            java.util.Arrays.fill(vel, 0);
            status = STOPPED;
        }

        void step(double dt) {
            // A dt of zero or less is skipped, which also keeps the acceleration below from
            // dividing by zero.
            if (dt <= 0) return;
            double[] old = vel.clone();
            move(dt);
            // Finite difference of the velocity: going from 0 to 1 m/s in 0.1 s gives 10 m/s².
            for (int i = 0; i < 6; i++) acc[i] = (vel[i] - old[i]) / dt;
        }

        private void move(double dt) {
            if (status == MOVING) {
                double dx = tx - pos[0], dy = ty - pos[1];
                double dist = Math.hypot(dx, dy);
                // Travel in this step is capped at maxSpeed * dt; for example, 1 m/s over 0.1 s
                // allows 0.1 m.
                double ds = Math.min(dist, maxSpeed * dt);
                double dh = th - pos[5];
                // Wraps the heading error into [-pi, pi] so the body turns the short way: from 350
                // to 10 degrees the error becomes +20, not -340.
                if (dh > Math.PI) dh -= 2 * Math.PI;
                if (dh < -Math.PI) dh += 2 * Math.PI;
                double dr = Math.signum(dh) * Math.min(Math.abs(dh), maxRotSpeed * dt);
                // The velocity is this step's displacement divided by dt along the unit vector
                // toward the target, and zero once the body sits on it.
                vel[0] = dist > 0 ? dx / dist * ds / dt : 0;
                vel[1] = dist > 0 ? dy / dist * ds / dt : 0;
                vel[5] = dr / dt;
                // Math.min returns exactly dist or dh when the target is within one step, so these
                // equalities hold then and the body snaps onto the target.
                if (ds == dist && dr == dh) {
                    pos[0] = tx;
                    pos[1] = ty;
                    pos[5] = th;
                    java.util.Arrays.fill(vel, 0);
                    status = ONPOS;
                    return;
                }
            } else if (status == VELOCITY) {
                vel[0] = vx;
                vel[1] = vy;
                vel[5] = vr;
            } else {
                // IDLE, ONPOS and STOPPED leave position and velocity untouched.
                return;
            }
            pos[0] += vel[0] * dt;
            pos[1] += vel[1] * dt;
            // The heading is normalized after every step, so it never leaves [0, 2 pi).
            pos[5] = normalize(pos[5] + vel[5] * dt);
        }

        //heading in [0, 2 pi)
        static double normalize(double heading) {
            // Java's % keeps the sign of the dividend, so -pi/2 stays -pi/2 here and becomes 3pi/2
            // after the correction.
            double h = heading % (2 * Math.PI);
            return h < 0 ? h + 2 * Math.PI : h;
        }
    }

    /**
     * A winch's length. run moves it toward the wanted length (kept within the winch's limits) at
     * the wanted velocity capped by its maximum, and holds it there.
     */
    static class Winch {
        final int index;
        final String id;
        /**
         * Id of the body the winch is on, taken from the file's body attribute; empty when that
         * attribute is absent.
         */
        String body = "";
        final double minLength, maxLength, maxVelocity;
        double length;
        double velocity;   // signed, m/s
        String status = IDLE;
        /**
         * Set by run: target is the clamped length, and speed is the unsigned, capped velocity.
         */
        private double target, speed;
        int objectHandle;
        double[] oah_position;
        double[] oah_velocity;

        Winch(int index, String id, double length, double minLength, double maxLength, double maxVelocity) {
            this.index = index;
            this.id = id;
            this.length = length;
            this.minLength = minLength;
            this.maxLength = maxLength;
            this.maxVelocity = maxVelocity;
        }

        void checkVelocity(double velocity) {
            // A zero velocity would leave the winch RUNNING forever without moving, because step
            // could never reach the target.
            if (velocity == 0) throw new IllegalArgumentException("Winch '" + id + "': the velocity must not be 0");
        }

        void run(double wantedLength, double wantedVelocity) {
            checkVelocity(wantedVelocity);
            // Clamped into the limits: with 0 to 500, a wanted 600 becomes 500 and -5 becomes 0.
            target = Math.max(minLength, Math.min(maxLength, wantedLength));
            // Only the size counts here; step takes the direction from target - length.
            speed = Math.min(Math.abs(wantedVelocity), maxVelocity);
            status = RUNNING;
        }

        void stop() {
            // Length and target are kept, so a later run starts from where the winch stopped.
            velocity = 0;
            status = STOPPED;
        }

        void step(double dt) {
            if (status != RUNNING || dt <= 0) return;
            double d = target - length;
            double dl = Math.min(Math.abs(d), speed * dt);
            // Snaps to the target once it is within one step, so the length never overshoots.
            if (dl == Math.abs(d)) {
                length = target;
                velocity = 0;
                status = ONPOS;
            } else {
                // Example: length 50, target 40, speed 0.5 and dt 0.1 give d = -10, a velocity of
                // -0.5 m/s and a length of 49.95.
                velocity = Math.signum(d) * dl / dt;
                length += velocity * dt;
            }
        }
    }

    static class WinchGroup {
        final int index;
        final String id;
        /**
         * References to the same Winch objects as Config.winches, so a winch may belong to several
         * groups.
         */
        final List<Winch> winches = new ArrayList<Winch>();
        String status = IDLE;

        WinchGroup(int index, String id) {
            this.index = index;
            this.id = id;
        }

        /**
         * Any running winch gives RUNNING; otherwise a group status other than RUNNING is returned
         * as set, and a group that was last run reports STOPPED if some winch was stopped short,
         * else ONPOS.
         */
        String status() {
            boolean stoppedShort = false;
            for (Winch w : winches) {
                if (w.status == RUNNING) return RUNNING;
                stoppedShort |= w.status == STOPPED;
            }
            return status != RUNNING ? status : stoppedShort ? STOPPED : ONPOS;
        }
    }

//the XML file

    static class Config {
        String host;
        int port;
        String federation;
        String federate;
        double lookAhead;
        /**
         * Kept in file order; list index + 1 is each item's number.
         */
        final List<Body> bodies = new ArrayList<Body>();
        final List<Winch> winches = new ArrayList<Winch>();
        final List<WinchGroup> groups = new ArrayList<WinchGroup>();
    }

    static Config readConfig(String xmlFile) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        Document doc = xmlFile.indexOf(':') > 1 ? builder.build(new URL(xmlFile)) : builder.build(new File(xmlFile));
        Element root = doc.getRootElement();
        Config c = new Config();
        Element rti = root.getChild("RTI");
        c.host = rti != null ? rti.getAttributeValue("host", "127.0.0.1") : "127.0.0.1";
        c.port = Integer.parseInt(rti != null ? rti.getAttributeValue("port", "8989") : "8989");
        Element fed = root.getChild("Federation");
        if (fed == null || fed.getAttributeValue("name") == null || fed.getAttributeValue("federate") == null) {
            throw new IllegalArgumentException(xmlFile + ": <Federation name=... federate=...> is missing");
        }
        c.federation = fed.getAttributeValue("name");
        c.federate = fed.getAttributeValue("federate");
        // Lookahead defaults to 0.1; a non-numeric value throws NumberFormatException.
        c.lookAhead = Double.parseDouble(fed.getAttributeValue("lookahead", "0.1"));
        for (Iterator<?> it = root.getChildren("Body").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            // Headings and rotation speeds are read as degrees and stored as radians; maxSpeed and
            // maxRotSpeed default to 1.
            c.bodies.add(new Body(c.bodies.size() + 1, id(e),
                    number(e, "x", 0), number(e, "y", 0), Math.toRadians(number(e, "heading", 0)),
                    number(e, "maxSpeed", 1), Math.toRadians(number(e, "maxRotSpeed", 1))));
        }
        for (Iterator<?> it = root.getChildren("Winch").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            Winch w = new Winch(c.winches.size() + 1, id(e), number(e, "length", 0),
                    number(e, "minLength", 0), number(e, "maxLength", Double.MAX_VALUE), number(e, "maxVelocity", 1));
            w.body = e.getAttributeValue("body", "");
            c.winches.add(w);
        }
        // Groups are read after all winches, so a group may name winches that appear later in the
        // file.
        for (Iterator<?> it = root.getChildren("WinchGroup").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            WinchGroup g = new WinchGroup(c.groups.size() + 1, id(e));
            // Ids are split on whitespace; an empty list yields one empty string, which is
            // skipped.
            for (String wid : e.getAttributeValue("winches", "").trim().split("\\s+")) {
                if (wid.length() == 0) continue;
                Winch found = null;
                // With duplicate ids, the last matching winch wins.
                for (Winch w : c.winches) if (w.id.equals(wid)) found = w;
                if (found == null) throw new IllegalArgumentException(xmlFile + ": group '" + g.id + "' names an unknown winch '" + wid + "'");
                g.winches.add(found);
            }
            c.groups.add(g);
        }
        return c;
    }

    private static String id(Element e) {
        String id = e.getAttributeValue("id");
        if (id == null) throw new IllegalArgumentException("<" + e.getName() + "> without id");
        return id;
    }

    private static double number(Element e, String name, double def) {
        String value = e.getAttributeValue(name);
        // An absent attribute gives def; a present non-numeric one throws NumberFormatException.
        return value != null ? Double.parseDouble(value) : def;
    }
}
