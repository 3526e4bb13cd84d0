/*
 * Converts double-valued simulation times into Portico's DoubleTime and DoubleTimeInterval and
 * back, snapping each value to whole seconds plus a fraction rounded to 100 microseconds. One
 * shared instance caches the last time and the last interval it built, and returns that same
 * object while new requests snap to the same value. For that comparison the cached object's own
 * value is split again with the same helpers.
 */
package norvanex.hla.portico;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;

import org.portico.impl.hla1516.types.DoubleTime;
import org.portico.impl.hla1516.types.DoubleTimeInterval;

public class TimeFactory {

    private static final TimeFactory instance = new TimeFactory();

    private static final int MICROS_INV = 1000000;

    private DoubleTime currentTimeObject = new DoubleTime(0);
    private DoubleTimeInterval currentTimeIntervalObject = new DoubleTimeInterval(0);

    private TimeFactory() {
    }

    public static TimeFactory getTimeFactory() {
        return instance;
    }

    public LogicalTime getLogicalTime(double time) {
        if ( getSeconds(currentTimeObject.getTime()) != getSeconds(time) ||
                 getMicros(currentTimeObject.getTime()) != getMicros(time) ) {
            // The stored value is the snapped one: 3.14159 becomes 3 + 141600 / 1000000.0, so
            // 3.1416.
            currentTimeObject = new DoubleTime(getSeconds(time)+getMicros(time)/1000000.0);
        }
        return currentTimeObject;
    }

    public LogicalTimeInterval getLogicalTimeInterval(double timeInterval) {
        if ( getSeconds(currentTimeIntervalObject.getTime()) != getSeconds(timeInterval) ||
                getMicros(currentTimeIntervalObject.getTime()) != getMicros(timeInterval) ) {
            currentTimeIntervalObject = new DoubleTimeInterval(getSeconds(timeInterval)+getMicros(timeInterval)/1000000.0);
        }
        return currentTimeIntervalObject;
    }

    public double getLogicalTimeValue(LogicalTime logicalTime) {
        // Any LogicalTime that is not a DoubleTime fails the cast with a ClassCastException.
        return (((DoubleTime) logicalTime).getTime());
    }

    public static double getLogicalTimeIntervalValue(LogicalTimeInterval logicalTimeInterval) {
        return (((DoubleTimeInterval) logicalTimeInterval).getTime());
    }

    private long getSeconds(double time) {
        return ((long)((MICROS_INV*time)/MICROS_INV));
    }

    private int getMicros(double time) {
        int micros = (int) ((time * MICROS_INV) % MICROS_INV);
        return 100*((micros + 50) / 100);
    }

    /**
     * Both times are split with the helpers and compared by seconds, then on a tie by rounded
     * microseconds, so times within one 100-microsecond step do not count as less.
     */
    public boolean requestedLessThanMinium(DoubleTime requestedTime, DoubleTime minimumTime) {
        if (getSeconds(requestedTime.getTime())<getSeconds(minimumTime.getTime())) {
            return true;
        } else if (getSeconds(requestedTime.getTime())==getSeconds(minimumTime.getTime())) {
            int requestedMicros = getMicros(requestedTime.getTime());
            int miniumMicros = getMicros(minimumTime.getTime());
            return requestedMicros < miniumMicros;
        } else {
            return false;
        }
    }
}
