/*
 * Draws a way-point route on a Swing panel and reads route files into a WayPointTable. The
 * reference and, if chosen, the body arrive through the setters, each of which stores a copy and
 * asks for a repaint. paintComponent maps every point through toScreen, whose scale fits all way
 * points and their radii, then draws the route, the radius circles, the numbered way points, the
 * vessel triangles and one text line per vessel. The locked flags are read at every paint.
 */
package norvanex.hla.guidance.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;

import javax.swing.JPanel;

import norvanex.hla.guidance.WayPoint;
import norvanex.hla.guidance.WayPointTable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Draws a way-point table (north up, east right): the route, each way point with its radius, the
 * reference and the body as vessel triangles, and their velocities as text.
 *
 * <p>Way-point file layout:
 * <pre>
 * &lt;WayPointTable mode="1" headingType="0"&gt;
 *   &lt;WayPoint x="0" y="0" speed="2" radius="20" loslen="40" heading="0"/&gt;
 *   ...
 * &lt;/WayPointTable&gt;
 * </pre>
 */
public class WayPointPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    static final Color ROUTE_COLOR = Color.GRAY;
    static final Color WAYPOINT_COLOR = Color.BLUE;
    static final Color LOCKED_COLOR = Color.RED;
    static final Color REF_COLOR = new Color(0, 160, 0);
    static final Color BODY_COLOR = Color.ORANGE;
    private static final int PAD = 30; // pixels around the route

    /**
     * True while a route runs.
     */
    public boolean online = false;

    private final WayPointTable table;
    private final boolean showBody;
    /**
     * Six values each: x, y, z and three angles, of which index 5 is the yaw in radians; the
     * velocity arrays use indexes 0, 1 and 5 for u, v and r. A setter replaces the array with a
     * fresh copy, and nothing writes into that copy afterwards.
     */
    private volatile double[] refPos = new double[6];
    private volatile double[] refVel = new double[6];
    private volatile double[] bodyPos = new double[6];
    private volatile double[] bodyVel = new double[6];

    /**
     * @param table the way points to draw
     * @param showBody whether the body is drawn besides the reference
     */
    public WayPointPanel(WayPointTable table, boolean showBody) {
        this.table = table;
        this.showBody = showBody;
        setBackground(Color.WHITE);
        // Puts both vessels on the first way point, so they are not drawn at the origin before the
        // first update.
        if (table.getNumWayPoints() > 0) {
            refPos[0] = bodyPos[0] = table.get(0).X;
            refPos[1] = bodyPos[1] = table.get(0).Y;
        }
    }

    /**
     * Reads a way-point file (layout in the class comment).
     *
     * @throws IllegalArgumentException naming the file when it is missing, malformed or holds fewer
     *         than two way points
     */
    public static WayPointTable getWayPointTable(String xmlFile) {
        try {
            SAXBuilder b = new SAXBuilder();
            Document doc = b.build(new File(xmlFile));
            Element root = doc.getRootElement();
            // A missing or malformed mode or headingType makes parseInt throw, and the catch below
            // turns that into the file error.
            WayPointTable table = new WayPointTable(Integer.parseInt(root.getAttributeValue("mode")),
                    Integer.parseInt(root.getAttributeValue("headingType")));
            List<Element> l = root.getChildren("WayPoint");
            for (Element e : l) {
                table.add(new WayPoint(number(e, "x"), number(e, "y"), number(e, "speed"),
                        number(e, "radius"), number(e, "loslen"), number(e, "heading")));
            }
            // This exception is caught below too, so its message reaches the caller prefixed with
            // the file name.
            if (table.getNumWayPoints() < 2) {
                throw new IllegalArgumentException("fewer than two WayPoint elements");
            }
            return table;
        } catch (Exception ex) {
            throw new IllegalArgumentException("way-point file " + xmlFile + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * A missing attribute throws here, and a malformed number throws from parseDouble; both end up
     * in the catch of getWayPointTable.
     */
    private static double number(Element e, String name) {
        String value = e.getAttributeValue(name);
        if (value == null) {
            throw new IllegalArgumentException("WayPoint without attribute " + name);
        }
        return Double.parseDouble(value);
    }

    public void setRefPos(double[] refPos) {
        this.refPos = refPos.clone();
        repaint();
    }

    public void setRefVel(double[] refVel) {
        this.refVel = refVel.clone();
        repaint();
    }

    public void setBodyPos(double[] bodyPos) {
        this.bodyPos = bodyPos.clone();
        repaint();
    }

    public void setBodyVel(double[] bodyVel) {
        this.bodyVel = bodyVel.clone();
        repaint();
    }

    /**
     * Maps a position (x north, y east, metres) to panel pixels so that all way points and their
     * radii fit into the panel.
     */
    Point2D toScreen(double x, double y) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        // The margin is at least 10 m, which also keeps the divisors below positive when all way
        // points share one x or one y.
        double margin = 10;
        for (int i = 0; i < table.getNumWayPoints(); i++) {
            WayPoint wp = table.get(i);
            minX = Math.min(minX, wp.X);
            maxX = Math.max(maxX, wp.X);
            minY = Math.min(minY, wp.Y);
            maxY = Math.max(maxY, wp.Y);
            margin = Math.max(margin, wp.getRadius());
        }
        // North (x) runs up the screen and east (y) to the right, so the width is fitted to the y
        // span and the height to the x span, and the smaller ratio wins so that both fit. Example:
        // a 460 by 360 panel with x from 0 to 100, y from 0 to 200 and a largest radius of 20
        // gives 400 / 240 = 1.67 and 300 / 140 = 2.14, so the scale is 1.67 pixels per metre.
        double scale = Math.min((getWidth() - 2 * PAD) / (maxY - minY + 2 * margin),
                (getHeight() - 2 * PAD) / (maxX - minX + 2 * margin));
        // The centre of the bounds maps to the panel centre, and pixel y grows downward, hence the
        // minus. In the example above, x = 100, y = 200 lands at 230 + 100 × 1.67 ≈ 397 and 180 −
        // 50 × 1.67 ≈ 97.
        return new Point2D.Double(getWidth() / 2.0 + (y - (minY + maxY) / 2) * scale,
                getHeight() / 2.0 - (x - (minX + maxX) / 2) * scale);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // With no way points the bounds in toScreen would stay at ±Double.MAX_VALUE, so nothing is
        // drawn.
        if (table.getNumWayPoints() == 0) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // toScreen uses one scale on both axes, so the distance between the images of two points
        // one metre apart is the pixel length of a metre, which sizes the radius circles.
        double scale = toScreen(1, 0).distance(toScreen(0, 0)); // pixels per metre

        // route and radii
        g.setStroke(new BasicStroke(2));
        // Circles and route lines are drawn first and the way-point dots in a second pass, so the
        // dots lie on top; last holds the previous screen point so that consecutive way points are
        // joined.
        Point2D last = null;
        for (int i = 0; i < table.getNumWayPoints(); i++) {
            WayPoint wp = table.get(i);
            Point2D p = toScreen(wp.X, wp.Y);
            int r = (int) Math.round(wp.getRadius() * scale);
            g.setColor(Color.LIGHT_GRAY);
            g.drawOval((int) p.getX() - r, (int) p.getY() - r, 2 * r, 2 * r);
            if (last != null) {
                g.setColor(ROUTE_COLOR);
                g.drawLine((int) last.getX(), (int) last.getY(), (int) p.getX(), (int) p.getY());
            }
            last = p;
        }
        // way points, locked ones in red
        for (int i = 0; i < table.getNumWayPoints(); i++) {
            WayPoint wp = table.get(i);
            Point2D p = toScreen(wp.X, wp.Y);
            g.setColor(wp.isLocked() ? LOCKED_COLOR : WAYPOINT_COLOR);
            g.fillOval((int) p.getX() - 5, (int) p.getY() - 5, 11, 11);
            g.drawString("WP" + (i + 1), (int) p.getX() + 8, (int) p.getY() - 8);
        }

        // Reading each field once keeps a setter that runs meanwhile from mixing old and new
        // arrays within one paint.
        double[] ref = refPos, refV = refVel, body = bodyPos, bodyV = bodyVel;
        if (showBody) {
            // The body is drawn first and larger, so the reference triangle stays visible on top
            // of it.
            drawVessel(g, body, 26, BODY_COLOR);
        }
        drawVessel(g, ref, 16, REF_COLOR);

        g.setColor(Color.BLACK);
        // The text lines stack upward from the bottom edge: the body line, when shown, is lowest
        // and the reference line sits 16 pixels above it.
        int y = getHeight() - 10;
        if (showBody) {
            g.drawString(String.format("body  x %.1f  y %.1f  yaw %.1f°  u %.2f  v %.2f  r %.3f",
                    body[0], body[1], Math.toDegrees(body[5]), bodyV[0], bodyV[1], bodyV[5]), 10, y);
            y -= 16;
        }
        g.drawString(String.format("ref   x %.1f  y %.1f  yaw %.1f°  u %.2f  v %.2f  r %.3f",
                ref[0], ref[1], Math.toDegrees(ref[5]), refV[0], refV[1], refV[5]), 10, y);
        if (online) {
            g.drawString("online", 10, 20);
        }
    }

    /**
     * A filled triangle of the given length in pixels at pos, pointing along yaw pos[5].
     */
    private void drawVessel(Graphics2D g, double[] pos, double length, Color color) {
        Point2D c = toScreen(pos[0], pos[1]);
        // screen direction of the bow: north is up, east is right
        double fx = Math.sin(pos[5]), fy = -Math.cos(pos[5]);
        double sx = -fy, sy = fx;
        Polygon p = new Polygon();
        // The bow is 0.6 lengths ahead of the centre, and the two stern corners are 0.4 behind and
        // 0.3 to either side. With length 16 and yaw 0 they lie at about (cx, cy − 10) and (cx ±
        // 5, cy + 6), rounded from 9.6, 4.8 and 6.4.
        p.addPoint((int) Math.round(c.getX() + 0.6 * length * fx), (int) Math.round(c.getY() + 0.6 * length * fy));
        p.addPoint((int) Math.round(c.getX() - 0.4 * length * fx + 0.3 * length * sx),
                (int) Math.round(c.getY() - 0.4 * length * fy + 0.3 * length * sy));
        p.addPoint((int) Math.round(c.getX() - 0.4 * length * fx - 0.3 * length * sx),
                (int) Math.round(c.getY() - 0.4 * length * fy - 0.3 * length * sy));
        g.setColor(color);
        g.fillPolygon(p);
    }
}
