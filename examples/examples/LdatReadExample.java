/*
 * Opens a log with LDAT_Reader and prints its federation, session, step count and time increment.
 * It then moves the reader to the requested step and lists each logged object with its class,
 * adding x and y for bodies. The try-with-resources block closes the reader even when a read
 * fails.
 */
package examples;

import norvanex.hla.fom.MOPBodyInstance;
import norvanex.hla.fom.MOPInstance;
import norvanex.hla.ldat.LDAT_Reader;
import norvanex.hla.log.LogFileMeta;

/**
 * README example: reads a log with LDAT_Reader and prints its meta data, its objects and the body
 * positions at one step.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" examples.LdatReadExample bodies.ldat 5
 * </pre>
 */
public class LdatReadExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: LdatReadExample <file.ldat> <step>");
            System.exit(2);
        }
        int step = Integer.parseInt(args[1]);
        try (LDAT_Reader reader = new LDAT_Reader(args[0])) {
            LogFileMeta meta = reader.getMeta();
            System.out.println("federation " + meta.federationName + ", session " + meta.sessionName
                    + ", " + meta.nstep + " steps of " + reader.getTimeIncrement() + " s");
            // Set before listing, so the positions printed are those of this step.
            reader.setTimeStep(step);
            for (MOPInstance obj : reader.getLoggedObjects()) {
                System.out.print(obj.objectName + " (" + obj.getClass().getSimpleName() + ")");
                // Only bodies show a position; other instances print their name and class only.
                if (obj instanceof MOPBodyInstance) {
                    double[] position = ((MOPBodyInstance) obj).position;
                    System.out.print(" at step " + step + ": x=" + position[0] + " y=" + position[1]);
                }
                System.out.println();
            }
        }
    }
}
