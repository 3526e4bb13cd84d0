/*
 * Turns a throwable into one string: its message, two blank lines, then its stack trace.
 */
package norvanex.utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JNIUtils {

    /**
     * Force use off static methods.
     */
    private JNIUtils() {
    }

    /**
     * Format method.
     */
    public static String formatException(java.lang.Throwable e) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        writer.println(e.getMessage());        
        writer.println();
        writer.println();
        // The trace goes to the same writer, so it lands in the buffer read back below.
        e.printStackTrace(writer);

        return out.toString();
    }
}
