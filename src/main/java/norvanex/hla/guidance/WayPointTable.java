/*
 * Keeps the way points in the order they were added and tracks the current one, which getNext lets
 * a caller advance leg by leg; mode and heading type are fixed at construction. Only the current
 * way point is volatile; the list has no locking of its own.
 */
package norvanex.hla.guidance;

import java.util.ArrayList;
import java.util.List;

/**
 * The way points of a route in order, the current way point (start of the leg in use), the
 * generator mode (0 turning arc, 1 LOS) and the heading type (2 holds each leg's way-point
 * heading; otherwise the heading follows the course).
 */
public class WayPointTable {

    private final List<WayPoint> wayPoints = new ArrayList<WayPoint>();
    /**
     * Null until setCurrent is first called.
     */
    private volatile WayPoint current;
    private final int mode;
    private final int headingType;

    public WayPointTable(int mode, int headingType) {
        this.mode = mode;
        this.headingType = headingType;
    }

    public void add(WayPoint wayPoint) {
        wayPoints.add(wayPoint);
    }

    public WayPoint get(int i) {
        return wayPoints.get(i);
    }

    public WayPoint getCurrent() {
        return current;
    }

    public void setCurrent(WayPoint current) {
        this.current = current;
    }

    /**
     * @return the way point after the given one, or null after the last (or for one not in the table)
     */
    public WayPoint getNext(WayPoint wayPoint) {
        // indexOf compares with equals, which WayPoint does not override, so the search matches
        // the same instance, and its first place if it was added twice. With three way points,
        // getNext of the third gives i = 2 and 3 >= 3, hence null.
        int i = wayPoints.indexOf(wayPoint);
        if (i < 0 || i + 1 >= wayPoints.size()) {
            return null;
        }
        return wayPoints.get(i + 1);
    }

    public int getNumWayPoints() {
        return wayPoints.size();
    }

    public int getMode() {
        return mode;
    }

    public int getHeadingType() {
        return headingType;
    }
}
