/*
 * Drives the two trajectory generators over a square route that WayPointPanel.getWayPointTable
 * loads from XML. run steps a generator until its last way point is reached, records every step
 * and asserts the speed ramp and cap on the way. assertStartAndEnd checks the shared start, end
 * and braking rules, and each test adds the rules of one mode or heading type. The table's mode
 * selects TurningArcGenerator for 0 and LOSGenerator otherwise, and stepping the generator moves
 * the table's current way point.
 */
package norvanex.hla.guidance;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import norvanex.hla.guidance.gui.WayPointPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuidanceTest {

    /**
     * DT is the step time, ACC_L and ACC_T are the two accelerations given to the generators, and
     * R is every way point's radius. run checks only ACC_L, so the speed may change by at most
     * 0.05 per step.
     */
    static final double DT = 0.5, ACC_L = 0.1, ACC_T = 0.05, R = 10;

    @TempDir
    Path dir;

    /** A square route (0,0) -> (60,0) -> (60,60) -> (0,60); legs at 2, 2 and 1.5 m/s. */
    WayPointTable load(int mode, int headingType) throws Exception {
        // Every call rewrites route.xml in the same temp folder.
        Path f = dir.resolve("route.xml");
        Files.writeString(f, "<WayPointTable mode='" + mode + "' headingType='" + headingType + "'>"
                + wp(0, 0, 2, 0) + wp(60, 0, 2, 90) + wp(60, 60, 1.5, 45) + wp(0, 60, 1, 0)
                + "</WayPointTable>");
        return WayPointPanel.getWayPointTable(f.toString());
    }

    /**
     * Values are written through double's toString, so 60 becomes 60.0. loslen is always 15 and
     * radius is always R.
     */
    static String wp(double x, double y, double speed, double heading) {
        return "<WayPoint x='" + x + "' y='" + y + "' speed='" + speed + "' radius='" + R
                + "' loslen='15' heading='" + heading + "'/>";
    }

    static TrajectoryGenerator generator(WayPointTable table) {
        return table.getMode() == 0 ? new TurningArcGenerator(table, DT, ACC_L, ACC_T)
                : new LOSGenerator(table, DT, ACC_L, ACC_T);
    }

    /** One step: position before and after, the current way point before and after. */
    record Step(double[] from, double[] to, WayPoint before, WayPoint after, double speed, boolean turning) {
    }

    /**
     * Runs the generator to the last way point checking the speed rules at every step: the
     * speed changes by at most acc*dt and never exceeds the fastest leg.
     */
    static List<Step> run(WayPointTable table, TrajectoryGenerator gen) {
        List<Step> steps = new ArrayList<>();
        double last = 0;
        while (!gen.isLastWayPointReached()) {
            // Caps the run at 5000 steps (2500 s at DT 0.5), so a generator that never reaches the
            // end fails instead of hanging.
            assertTrue(steps.size() < 5000, "route not finished");
            double[] from = gen.getRefPos();
            WayPoint before = table.getCurrent();
            gen.calculateTrajectory();
            // Starting from rest, 2 m/s needs at least 40 steps of 0.05; the 1e-9 absorbs
            // rounding.
            assertTrue(Math.abs(gen.speed - last) <= ACC_L * DT + 1e-9, "speed ramp");
            assertTrue(gen.speed <= 2 + 1e-9, "leg speed");
            last = gen.speed;
            steps.add(new Step(from, gen.getRefPos(), before, table.getCurrent(), gen.speed,
                    gen instanceof TurningArcGenerator arc && arc.turning));
        }
        return steps;
    }

    static double dist(double[] p, double x, double y) {
        return Math.hypot(p[0] - x, p[1] - y);
    }

    /** Starts at the first way point, brakes to rest at the last. */
    static void assertStartAndEnd(WayPointTable table, List<Step> steps) {
        // Only x and y of the first recorded position are compared with the route's start (0,0).
        assertArrayEquals(new double[] {0, 0}, new double[] {steps.get(0).from[0], steps.get(0).from[1]});
        double[] end = steps.get(steps.size() - 1).to;
        WayPoint last = table.get(3);
        // The end must lie exactly on the fourth way point, (0,60).
        assertEquals(last.X, end[0], 1e-9);
        assertEquals(last.Y, end[1], 1e-9);
        // braking: the speed falls over the last metres and ends near rest
        int n = steps.size();
        // This compares the last speed with the speed 19 steps earlier, so a route needs at least
        // 20 steps.
        assertTrue(steps.get(n - 1).speed < steps.get(n - 20).speed);
        // A quarter of the third way point's 1.5 m/s is 0.375 m/s.
        assertTrue(steps.get(n - 1).speed < 0.25 * table.get(2).getSpeed(), "speed at the end " + steps.get(n - 1).speed);
        // Exact equality means the speed must land on the leg speed of 2, not just near it.
        assertTrue(steps.stream().anyMatch(s -> s.speed == 2), "leg speed reached");
    }

    @Test
    void losFollowsLegsAndSwitchesInsideAcceptanceRadius() throws Exception {
        WayPointTable table = load(1, 0);
        List<Step> steps = run(table, generator(table));
        assertStartAndEnd(table, steps);
        // A switch is a step after which the table's current way point has changed.
        int switches = 0;
        for (Step s : steps) {
            if (s.after != s.before) {
                switches++;
                assertSame(table.getNext(s.before), s.after);
                // The position before the step must lie within R of the way point the table
                // switches to.
                assertTrue(dist(s.from, s.after.X, s.after.Y) < R, "switch outside the acceptance radius");
            }
        }
        // The corners at (60,0) and (60,60) each give one switch; reaching (0,60) ends the run
        // instead.
        assertEquals(2, switches);
        // the heading follows the course
        Step s = steps.get(100);
        // Index 5 of the reference position is the heading in radians, compared with the direction
        // of the step's own motion.
        assertEquals(Math.atan2(s.to[1] - s.from[1], s.to[0] - s.from[0]), s.to[5], 1e-9);
    }

    @Test
    void turningArcJoinsLegsWithArcOfTurningRadius() throws Exception {
        WayPointTable table = load(0, 0);
        List<Step> steps = run(table, generator(table));
        assertStartAndEnd(table, steps);
        // left 90° corners at (60,0) and (60,60): the arc from where the turn starts bends left
        // around a centre R off the leg
        double[][] centres = new double[3][];
        // turnSteps counts the turning steps per leg, and centres keeps each leg's arc centre,
        // fixed at that leg's first turning step.
        int[] turnSteps = new int[3];
        for (Step s : steps) {
            // The leg is found from the way point current before the step: 0 and 1 for the first
            // two, and 2 for any other.
            int leg = s.before == table.get(0) ? 0 : s.before == table.get(1) ? 1 : 2;
            WayPoint a = s.before, b = table.getNext(a);
            // dx, dy is the unit direction of the active leg from a to b.
            double len = Math.hypot(b.X - a.X, b.Y - a.Y), dx = (b.X - a.X) / len, dy = (b.Y - a.Y) / len;
            if (s.turning) {
                if (turnSteps[leg]++ == 0) {
                    // The turn must start R from the corner, give or take one step's travel of
                    // speed*DT.
                    assertEquals(R, dist(s.from, b.X, b.Y), s.speed * DT, "turn starts R before the corner");
                    // The centre is R to the left of the leg, because rotating (dx,dy) by +90°
                    // gives (-dy,dx). On the first leg, with direction (1,0) and a turn starting
                    // at (50,0), the centre is (50,10).
                    centres[leg] = new double[] {s.from[0] - R * dy, s.from[1] + R * dx};
                }
                // The 0.6 allows for the arc being followed in discrete steps.
                assertEquals(R, dist(s.to, centres[leg][0], centres[leg][1]), 0.6, "arc radius");
            } else if (s.after == s.before) {
                // straight: on the leg line
                assertEquals(0, dx * (s.to[1] - a.Y) - dy * (s.to[0] - a.X), 1e-9, "off the leg");
            } else {
                // leg switch at the end of the arc: heading along the new leg
                assertSame(table.getNext(s.before), s.after);
                // After the first corner the heading is π/2, and after the second it is π. The 0.1
                // rad tolerance allows for the last arc step.
                assertEquals(Math.PI / 2 * (leg + 1), s.to[5], 0.1);
            }
        }
        assertTrue(turnSteps[0] > 5 && turnSteps[1] > 5, "both corners turned");
        // The third leg ends at the last way point, so it never turns.
        assertEquals(0, turnSteps[2]);
    }

    @Test
    void headingTypeTwoHoldsWayPointHeading() throws Exception {
        for (int mode = 0; mode <= 1; mode++) {
            WayPointTable table = load(mode, 2);
            List<Step> steps = run(table, generator(table));
            assertStartAndEnd(table, steps);
            TrajectoryGenerator gen = generator(table);
            // The last step is left out of the heading check.
            for (Step s : steps.subList(0, steps.size() - 1)) {
                // With heading type 2, the heading is that of the way point current before the
                // step, converted from degrees, so 90 becomes π/2.
                assertEquals(Math.toRadians(s.before.getHeading()), s.to[5], 1e-12, "mode " + mode);
            }
            // replay to check the yaw rate and that all speed is in surge and sway
            while (!gen.isLastWayPointReached()) {
                gen.calculateTrajectory();
                double[] v = gen.getRefVelLocal();
                // Index 5 of the local velocity is the yaw rate, which must be exactly zero.
                assertEquals(0, v[5], "yaw rate, mode " + mode);
                // On the final step, the speed and the velocity are not compared.
                if (!gen.isLastWayPointReached()) {
                    // All of the speed lies in the first two local components, surge and sway.
                    assertEquals(gen.speed, Math.hypot(v[0], v[1]), 1e-9);
                }
            }
        }
    }

    @Test
    void threadDrivesPanelToEndOfRouteAndClearsOnline() throws Exception {
        for (int mode = 0; mode <= 1; mode++) {
            WayPointTable table = load(mode, 0);
            List<double[]> refs = new ArrayList<>();
            // A one-element array, so the anonymous panel can record whether online was ever true
            // when a reference arrived.
            boolean[] sawOnline = {false};
            WayPointPanel panel = new WayPointPanel(table, true) {
                @Override
                public void setRefPos(double[] refPos) {
                    sawOnline[0] |= online;
                    refs.add(refPos);
                    super.setRefPos(refPos);
                }
            };
            TrajectoryGeneratorThread thread = new TrajectoryGeneratorThread(panel, table, 2, 1);
            // The thread picks its generator from the table's mode, so mode 0 gives a
            // TurningArcGenerator.
            assertEquals(mode == 0, thread.getGenerator() instanceof TurningArcGenerator);
            // A daemon, so a thread that never ends can't keep the JVM alive after a failed test.
            thread.setDaemon(true);
            thread.start();
            long end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s, polling every 20 ms, for the end of the route and for the panel's
            // online flag to clear.
            while (!(thread.getGenerator().isLastWayPointReached() && !panel.online)) {
                assertTrue(System.currentTimeMillis() < end, "route not finished, mode " + mode);
                Thread.sleep(20);
            }
            assertTrue(sawOnline[0]);
            assertTrue(refs.size() > 50);
            // The last reference given to the panel lies exactly on (0,60).
            assertEquals(0, dist(refs.get(refs.size() - 1), 0, 60), 1e-9);
            for (int i = 0; i < table.getNumWayPoints(); i++) {
                // No way point may be left locked once the run is over.
                assertFalse(table.get(i).isLocked());
            }
        }
    }

    @Test
    void missingOrMalformedFileIsAnErrorNamingTheFile() throws Exception {
        Path bad = dir.resolve("bad.xml");
        // null means a file that doesn't exist. The others are an unclosed tag, a table without
        // way points, a way point with only x and y, a single way point, and a mode that is not a
        // number.
        String[] contents = {null, "<WayPointTable mode='1'", "<WayPointTable mode='1' headingType='0'/>",
                "<WayPointTable mode='1' headingType='0'><WayPoint x='1' y='2'/></WayPointTable>",
                "<WayPointTable mode='1' headingType='0'>" + wp(0, 0, 1, 0) + "</WayPointTable>",
                "<WayPointTable mode='x' headingType='0'>" + wp(0, 0, 1, 0) + "</WayPointTable>"};
        for (String content : contents) {
            // Every non-null content overwrites bad.xml.
            Path f = content == null ? dir.resolve("missing.xml") : Files.writeString(bad, content);
            IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                    () -> WayPointPanel.getWayPointTable(f.toString()), String.valueOf(content));
            // The message must contain the path of the file that failed.
            assertTrue(ex.getMessage().contains(f.toString()), ex.getMessage());
        }
    }
}
