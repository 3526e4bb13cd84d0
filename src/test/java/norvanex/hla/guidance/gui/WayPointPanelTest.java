/*
 * Loads test.xml and runs both generators over it, passing every reference position and local
 * velocity to a 700x700 panel, and checks that each run stops exactly on the last way point. It
 * then paints the panel off screen and checks the colour under each way point, the reference and
 * the body, using the panel's own toScreen for the pixel positions.
 */
package norvanex.hla.guidance.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import norvanex.hla.guidance.LOSGenerator;
import norvanex.hla.guidance.TrajectoryGenerator;
import norvanex.hla.guidance.TurningArcGenerator;
import norvanex.hla.guidance.WayPoint;
import norvanex.hla.guidance.WayPointTable;

import org.junit.jupiter.api.Test;

/**
 * What the LOSGenerator and TurningArcGenerator mains do, with the panel painted off screen: the
 * shipped test.xml (found in the working folder, the repo root), each run ending at the last way
 * point, and the panel drawing the way points, the reference and the body.
 */
class WayPointPanelTest {

    /**
     * Rounds the screen point to the nearest pixel; a point outside the image makes getRGB throw.
     */
    static Color pixel(BufferedImage img, WayPointPanel p, double x, double y) {
        Point2D s = p.toScreen(x, y);
        return new Color(img.getRGB((int) Math.round(s.getX()), (int) Math.round(s.getY())));
    }

    @Test
    void mainsRunTestXmlToLastWayPointAndPanelDrawsIt() {
        WayPointTable table = WayPointPanel.getWayPointTable("test.xml");
        int n = table.getNumWayPoints();
        assertTrue(n >= 3);
        WayPoint last = table.get(n - 1);
        WayPointPanel p = new WayPointPanel(table, true);
        p.setSize(700, 700);
        for (int run = 0; run < 2; run++) {
            // Step time 0.5 and accelerations 0.02 and 0.01; each run is capped at 20000 steps.
            TrajectoryGenerator gen = run == 0 ? new LOSGenerator(table, 0.5, 0.02, 0.01)
                    : new TurningArcGenerator(table, 0.5, 0.02, 0.01);
            for (int i = 0; !gen.isLastWayPointReached(); i++) {
                assertTrue(i < 20000, "run not finished");
                gen.calculateTrajectory();
                p.setRefPos(gen.getRefPos());
                p.setRefVel(gen.getRefVelLocal());
            }
            assertArrayEquals(new double[] {last.X, last.Y}, new double[] {gen.getRefPos()[0], gen.getRefPos()[1]}, 1e-9);
        }
        // body half way along the first leg
        WayPoint a = table.get(0), b = table.get(1);
        p.setBodyPos(new double[] {(a.X + b.X) / 2, (a.Y + b.Y) / 2, 0, 0, 0, 0});
        // Locking way point 1 makes its marker LOCKED_COLOR.
        table.get(1).setLocked(true);

        BufferedImage img = new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        assertEquals(WayPointPanel.WAYPOINT_COLOR, pixel(img, p, a.X, a.Y));
        assertEquals(WayPointPanel.LOCKED_COLOR, pixel(img, p, b.X, b.Y));
        // After the runs, the reference lies on the last way point, so REF_COLOR is expected
        // there.
        assertEquals(WayPointPanel.REF_COLOR, pixel(img, p, last.X, last.Y));
        assertEquals(WayPointPanel.BODY_COLOR, pixel(img, p, (a.X + b.X) / 2, (a.Y + b.Y) / 2));
        // A point 30 units right and 30 down in world coordinates from the body must show the
        // white background.
        assertEquals(Color.WHITE, pixel(img, p, (a.X + b.X) / 2 + 30, (a.Y + b.Y) / 2 - 30));
    }
}
