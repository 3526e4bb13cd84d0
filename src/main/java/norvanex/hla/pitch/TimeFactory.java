/*
 * Converts double-valued simulation times into the RTI's LogicalTimeDouble and
 * LogicalTimeIntervalDouble and back, rounding the fraction to the nearest 100 microseconds. One
 * shared instance caches the last time and the last interval it built. It hands back that same
 * object while new requests round to the same seconds and microseconds. The private seconds and
 * microseconds helpers serve both that cache check and the requested-versus-minimum test.
 */
package norvanex.hla.pitch;

import hla.rti1516.LogicalTime;
import hla.rti1516.LogicalTimeInterval;

import se.pitch.prti1516.LogicalTimeDouble;
import se.pitch.prti1516.LogicalTimeIntervalDouble;

public class TimeFactory {

    private static final TimeFactory instance = new TimeFactory();

    private static final int MICROS_INV = 1000000;

    private LogicalTimeDouble currentTimeObject = new LogicalTimeDouble(0,0);
    private LogicalTimeIntervalDouble currentTimeIntervalObject = new LogicalTimeIntervalDouble(0,0);

    private TimeFactory() {
    }

    public static TimeFactory getTimeFactory() {
        return instance;
    }

    /**
     * A new object is built only when the rounded value changes: 2.00004 and 2.0 both round to 2 s
     * and 0 µs, so they share one object.
     */
    public LogicalTime getLogicalTime(double time) {
        if ( currentTimeObject.getSeconds() != getSeconds(time) ||
                 currentTimeObject.getMicros() != getMicros(time) ) {
            currentTimeObject = new LogicalTimeDouble(getSeconds(time),getMicros(time));
        }
        return currentTimeObject;
    }

    public LogicalTimeInterval getLogicalTimeInterval(double timeInterval) {
        if ( currentTimeIntervalObject.getSeconds() != getSeconds(timeInterval) ||
                currentTimeIntervalObject.getMicros() != getMicros(timeInterval) ) {
            currentTimeIntervalObject = new LogicalTimeIntervalDouble(getSeconds(timeInterval),getMicros(timeInterval));
        }
        return currentTimeIntervalObject;
    }

    public double getLogicalTimeValue(LogicalTime logicalTime) {
        return (((LogicalTimeDouble) logicalTime).getValue());
    }

    public static double getLogicalTimeIntervalValue(LogicalTimeInterval logicalTimeInterval) {
        return (((LogicalTimeIntervalDouble) logicalTimeInterval).getValue());
    }

    private long getSeconds(double time) {
        return ((long)((MICROS_INV*time)/MICROS_INV));
    }

    /**
     * Keeps the fractional part in microseconds and rounds it to a multiple of 100: 1.00012 gives
     * about 120, and (120 + 50) / 100 * 100 gives 100.
     */
    private int getMicros(double time) {
        int micros = (int) ((time * MICROS_INV) % MICROS_INV);
        return 100*((micros + 50) / 100);
    }

    /**
     * Whole seconds decide first, and only on a tie are the rounded microseconds compared, so two
     * times in the same 100-microsecond step do not count as less.
     */
    public boolean requestedLessThanMinium(LogicalTimeDouble requestedTime, LogicalTimeDouble minimumTime) {
        if (requestedTime.getSeconds()<minimumTime.getSeconds()) {
            return true;
        } else if (requestedTime.getSeconds()==minimumTime.getSeconds()) {
            int requestedMicros = getMicros(requestedTime.getValue());
            int miniumMicros = getMicros(minimumTime.getValue());
            return requestedMicros < miniumMicros;
        } else {
            return false;
        }
    }
}
