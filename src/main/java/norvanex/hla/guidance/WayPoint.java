/*
 * Holds one way point: the position sits in the public X and Y fields, which WayPointPanel reads
 * directly, and the leg values are set once by the constructor and only read afterwards, so only
 * the locked flag changes later.
 */
package norvanex.hla.guidance;

/**
 * One way point of a route: position (x, y in metres), the speed of the leg that starts here,
 * the radius (acceptance radius for LOS, turning radius for arcs), the LOS length and the heading
 * held on the leg with heading type 2 (degrees).
 */
public class WayPoint {

    public double X;
    public double Y;

    private double speed;   // leg speed, m/s
    private double radius;  // acceptance radius (LOS) or turning radius (arcs), m
    private double loslen;  // LOS (lookahead) length, m
    private double heading; // degrees, used with heading type 2

    /**
     * True while a generator uses the way point; the panel draws locked way points apart.
     */
    private volatile boolean locked = false;

    /**
     * The arguments come in the same order as the attributes of a WayPoint element read by
     * WayPointPanel.getWayPointTable.
     */
    public WayPoint(double x, double y, double speed, double radius, double loslen, double heading) {
        this.X = x;
        this.Y = y;
        this.speed = speed;
        this.radius = radius;
        this.loslen = loslen;
        this.heading = heading;
    }

    public double getSpeed() {
        return speed;
    }

    public double getRadius() {
        return radius;
    }

    public double getLoslen() {
        return loslen;
    }

    public double getHeading() {
        return heading;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The flag is volatile, so a value set here by one thread is seen by another, such as the one
     * painting the panel, without further locking.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
