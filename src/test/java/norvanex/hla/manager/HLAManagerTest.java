/*
 * Runs the manager's main and examples.ExampleFederate as child JVMs against an RtiServer started
 * in the test, sending commands to the manager's standard input and reading both outputs through
 * Program. inBothVariants starts one manager per entry of VARIANTS, chosen through the
 * hlaimplementation environment variable, each with its own federation and config file. Both
 * scenarios run in parallel, each once its manager prints 'Still missing'. Other tests call
 * HLAManager in this JVM for config parsing, defaults and the end-of-input path. Every started
 * process is kept in started and killed after each test.
 */
package norvanex.hla.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rti.RtiServer;

/**
 * The manager program (HLAManager.main with its HLACommandTool) and the example federate run as a
 * user runs them, in separate processes on a stand-in RTI started here; both HLA variants at once.
 */
class HLAManagerTest
{
    /**
     * The values given to hlaimplementation; each variant gets its own federation, named Fed_ plus
     * the variant.
     */
    private static final String[] VARIANTS = { "pitch1516", "portico" };

    @TempDir
    Path dir;

    /**
     * Every child process, so end() can kill those still running after a failed assertion.
     */
    private final List<Process> started = new ArrayList<>();

    /** The folder the programs start in (null: this one). */
    private File cwd;

    @AfterEach
    void end()
    {
        started.forEach(Process::destroyForcibly);
    }

    /** A program whose output is collected; wait() waits for the n-th occurrence of a text. */
    private static class Program
    {
        final Process process;
        /**
         * A StringBuffer, because the reader thread appends while the test threads read it.
         */
        final StringBuffer out = new StringBuffer();
        final Writer in;

        Program(Process process)
        {
            this.process = process;
            this.in = new java.io.OutputStreamWriter(process.getOutputStream());
            // Copies the output byte by byte as chars until end of stream, and a read error just
            // ends the thread. Each byte becomes one char, so only single-byte text matches as
            // written.
            Thread reader = new Thread(() -> {
                try (InputStream s = process.getInputStream()) {
                    for (int c; (c = s.read()) >= 0;) {
                        out.append((char) c);
                    }
                } catch (Exception e) {
                }
            });
            // A daemon, so it never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        int count(String text)
        {
            // With limit -1, trailing empty pieces are kept, so k occurrences give k+1 pieces:
            // "a>b>" split on ">" is [a, b, ""], a count of 2. Pattern.quote makes the text match
            // literally.
            return out.toString().split(Pattern.quote(text), -1).length - 1;
        }

        void await(String text, int n) throws Exception
        {
            // Polls every 20 ms for up to 30 s, and on failure shows the whole output.
            for (long end = System.currentTimeMillis() + 30000; count(text) < n; Thread.sleep(20)) {
                assertTrue(System.currentTimeMillis() < end, "no " + n + ". '" + text + "' in\n" + out);
            }
        }

        void send(String command) throws Exception
        {
            // One line per command, flushed so the child gets it at once.
            in.write(command + "\n");
            in.flush();
        }

        /** Sends a command and returns its answer (the output up to the next prompt, or to GOODBYE). */
        String command(String command, String end) throws Exception
        {
            // The end text is counted and the output length is marked before sending. The answer
            // is therefore everything after this point, up to the next occurrence of the end text.
            int ends = count(end);
            int from = out.length();
            send(command);
            await(end, ends + 1);
            return out.substring(from);
        }

        String command(String command) throws Exception
        {
            // The prompt the manager prints when it is ready for the next command.
            return command(command, "HLA MANAGER>");
        }

        int exit() throws Exception
        {
            // Waits up to 30 s for the process to end before reading its exit code.
            assertTrue(process.waitFor(30, TimeUnit.SECONDS), "did not end:\n" + out);
            return process.exitValue();
        }
    }

    private Program start(String variant, int port, String mainClass, String... args) throws Exception
    {
        // The same Java and class path as the test, with the server's port passed as the system
        // property rti.port.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Drti.port=" + port,
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(List.of(args));
        // Errors go into the output, and a null cwd leaves the child in the test's own working
        // folder.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(cwd);
        pb.environment().put("hlaimplementation", variant);
        Process p = pb.start();
        started.add(p);
        return new Program(p);
    }

    /** The sample configuration with this server's port, its own federation, the given values and only the example federate. */
    private String config(String variant, int port, String manager) throws Exception
    {
        // Adapts the sample config. It replaces 8989 with the port and MOPFederation with Fed_
        // plus the variant, so the two managers don't share a federation. It makes the FOM path
        // absolute so it resolves from any folder, swaps in the given Manager element, and drops
        // the OperatorConsole and HLALogger federates.
        String xml = Files.readString(Path.of("src/main/resources/config/HLAManager.xml"))
            .replace("8989", Integer.toString(port)).replace("MOPFederation", "Fed_" + variant)
            .replace("src/main/resources/fom/MOP.xml", new File("src/main/resources/fom/MOP.xml").getAbsolutePath())
            .replaceAll("<Manager [^>]*/>", manager)
            .replaceAll("<Federate name=\"(OperatorConsole|HLALogger)\"/>", "");
        // One file per variant; a later call with the same variant overwrites it.
        Path file = dir.resolve(variant + ".xml");
        Files.writeString(file, xml);
        return file.toString();
    }

    private Program federate(String variant, int port) throws Exception
    {
        // Passes the federate name, host, port and federation name on the command line.
        return start(variant, port, "examples.ExampleFederate", "ExampleFederate", "127.0.0.1", Integer.toString(port), "Fed_" + variant);
    }

    /** Runs the manager with a federate in each variant at once; the scenario gets the variant and its port. */
    private void inBothVariants(String manager, Scenario scenario) throws Exception
    {
        // Port 0 lets the server choose a free port, which start returns; closing the server ends
        // the run.
        try (RtiServer server = new RtiServer(0)) {
            int port = server.start();
            // One thread per variant, so both scenarios run at the same time.
            ExecutorService pool = Executors.newFixedThreadPool(VARIANTS.length);
            List<Future<Object>> runs = new ArrayList<>();
            for (String variant : VARIANTS) {
                Program m = start(variant, port, "norvanex.hla.manager.HLAManager", config(variant, port, manager));
                // The cast picks submit(Callable), so assertion errors come back through
                // Future.get.
                runs.add(pool.submit((Callable<Object>) () -> {
                    // The federate starts only after the manager says it is waiting for it.
                    m.await("Still missing", 1);
                    scenario.run(variant, port, m, federate(variant, port));
                    return null;
                }));
            }
            for (Future<Object> run : runs) {
                // get rethrows a scenario failure wrapped in ExecutionException, which fails the
                // test.
                run.get();
            }
            pool.shutdown();
        }
    }

    interface Scenario
    {
        void run(String variant, int port, Program manager, Program federate) throws Exception;
    }

    private static double[] time(String answer)
    {
        // Reads the HLA time and run time from a TIME answer; both must be unsigned decimals.
        Matcher m = Pattern.compile("HLA time +: ([0-9.]+)\\s+Run time +: ([0-9.]+)").matcher(answer);
        assertTrue(m.find(), answer);
        return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
    }

    /** HLA seconds per run-time second between two TIME answers. */
    private static double rate(double[] a, double[] b)
    {
        // HLA times 5.0 and 9.0 at run times 1.0 and 2.0 give 4.0.
        return (b[0] - a[0]) / (b[1] - a[1]);
    }

    @Test
    void consoleRunsPacesStopsRestartsAndQuits() throws Exception
    {
        // Step 0.1, factor 1 and 600 s of simulation, so the run can't end by itself during the
        // scenario.
        inBothVariants("<Manager name='HLAManager' timeStep='0.1' accelerateFactor='1.0' simulationTime='600'/>", (variant, port, m, fed) -> {
            m.await("HLA MANAGER>", 1);
            // the manager reported the federate and passed the three synchronization points with it
            assertTrue(m.out.indexOf("'ExampleFederate' on '") > 0 && m.count("done") == 3, m.out.toString());
            // Lets time advance before the first reading.
            Thread.sleep(500);
            String answer = m.command("TIME");
            assertTrue(answer.contains("Time step         : 0.1"), answer);
            double[] t0 = time(answer);
            // time advances in whole steps of 0.1
            assertEquals(0, Math.abs(t0[0] * 10 - Math.round(t0[0] * 10)), 1e-6, answer);
            answer = m.command("FEDLIST");
            // (?s) lets .* span lines.
            assertTrue(answer.matches("(?s).*\\d\\. 'ExampleFederate' on '[^']+'   lookahead=0\\.1.*"), answer);

            assertTrue(m.command("PAUSE").contains("Federation paused!"));
            double[] p0 = time(m.command("TIME"));
            Thread.sleep(700);
            double[] p1 = time(m.command("TIME"));
            // After 700 ms of pause, the HLA time must not have moved at all.
            assertEquals(p0[0], p1[0], variant + ": time moved while paused");
            assertTrue(m.command("RESUME").contains("Federation resumed!"));
            double[] a0 = time(m.command("TIME"));
            Thread.sleep(1000);
            double[] a1 = time(m.command("TIME"));
            assertTrue(m.command("ACC").contains("Accelerate factor: 1.0"));
            // Sets the factor to 4. The pace measured afterwards must be over 2.5 times the
            // earlier pace, which leaves room for timing noise.
            m.command("ACC 4");
            double[] a2 = time(m.command("TIME"));
            Thread.sleep(1000);
            double[] a3 = time(m.command("TIME"));
            double normal = rate(a0, a1), fast = rate(a2, a3);
            assertTrue(fast / normal > 2.5, variant + ": rates " + normal + " " + fast);

            assertTrue(m.command("START").contains("Federation already started"));
            answer = m.command("JUMP");
            // An unknown command answers with an error and the list of commands.
            assertTrue(answer.contains("Doesn't recognise command: JUMP") && answer.contains("-> FEDLIST"), answer);

            assertTrue(m.command("STOP").contains("Stop requested on Federates!"));
            // STOP must end the federate with exit code 0 after its shutdown messages.
            assertEquals(0, fed.exit(), fed.out.toString());
            assertTrue(fed.out.indexOf("Stop requested, shutting down...") > 0 && fed.out.indexOf("SIMULATION END") > 0);

            // a new run from the same file; QUIT must stop the new run's federate too
            int prompts = m.count("HLA MANAGER>");
            m.send("RESTART");
            // A second 'Still missing' shows the restarted manager is waiting for a federate
            // again.
            m.await("Still missing", 2);
            Program fed2 = federate(variant, port);
            m.await("HLA MANAGER>", prompts + 1);
            assertEquals(2, m.count("Federation is running.."));
            // QUIT's answer ends with GOODBYE, not a prompt.
            answer = m.command("QUIT", "GOODBYE");
            assertTrue(answer.contains("Stop requested on Federates!") && answer.contains("Federation execution destroyed")
                && answer.contains("GOODBYE"), answer);
            assertEquals(0, fed2.exit(), fed2.out.toString());
            assertTrue(fed2.out.indexOf("Stop requested, shutting down...") > 0, fed2.out.toString());
            assertEquals(0, m.exit());
        });
    }

    @Test
    void runEndsByItselfAtTheSimulationTime() throws Exception
    {
        // Factor 5 with 2 s of simulation time, so the run ends with no command sent.
        inBothVariants("<Manager name='HLAManager' timeStep='0.1' accelerateFactor='5' simulationTime='2'/>", (variant, port, m, fed) -> {
            assertEquals(0, m.exit(), m.out.toString());
            assertTrue(m.out.indexOf("Simulation time expired - sending stop request...") > 0, m.out.toString());
            assertTrue(m.out.indexOf("Destroying federation execution") > 0, m.out.toString());
            assertEquals(0, fed.exit(), fed.out.toString());
            // the federate stepped up to the simulation time (20 steps of 0.1) and stopped there
            Matcher steps = Pattern.compile("moved (\\d+) steps").matcher(fed.out);
            assertTrue(steps.find(), fed.out.toString());
            // Expects 20 steps, give or take 2.
            assertEquals(20, Integer.parseInt(steps.group(1)), 2, fed.out.toString());
        });
    }

    @Test
    void configurationThatDoesNotParseGivesTheManagersError() throws Exception
    {
        Path bad = dir.resolve("bad.xml");
        // The file holds only a Federation element.
        Files.writeString(bad, "<HLAConfiguration><Federation name='F'/></HLAConfiguration>");
        // Runs in this JVM, and the exception's message must match exactly.
        Exception e = assertThrows(Exception.class, () -> HLAManager.main(new String[] { bad.toString() }));
        assertEquals("Could not parse config.xml", e.getMessage());
    }

    @Test
    void driveLetterPathsOfConfigurationAndFomAreFiles() throws Exception
    {
        // on Linux "C:/..." is a path relative to the folder the manager starts in
        cwd = dir.toFile();
        Files.createDirectory(dir.resolve("C:"));
        Files.copy(Path.of("src/main/resources/fom/MOP.xml"), dir.resolve("C:/MOP.xml"));
        try (RtiServer server = new RtiServer(0)) {
            int port = server.start();
            for (String variant : VARIANTS) {
                String xml = Files.readString(Path.of(config(variant, port, "<Manager name='HLAManager'/>")))
                    .replace(new File("src/main/resources/fom/MOP.xml").getAbsolutePath(), "C:/MOP.xml");
                Files.writeString(dir.resolve("C:/" + variant + ".xml"), xml);
                // the federation was created from the FOM and the manager waits for its federate
                start(variant, port, "norvanex.hla.manager.HLAManager", "C:/" + variant + ".xml").await("Still missing", 1);
            }
        }
    }

    @Test
    void missingOrNonPositiveValuesGetTheManagersDefaults() throws Exception
    {
        // The non-positive timeStep -0.5 and accelerateFactor 0 must come back as 1.0 each.
        HLAManager manager = HLAManager.getInstance(config("pitch1516", 8989, "<Manager name='M' timeStep='-0.5' accelerateFactor='0'/>"));
        assertTrue(manager.parseInitFile());
        assertEquals(1.0, manager.getTimeStep());
        assertEquals(1.0, manager.getAccelerateFactor());
        // The time filter factor read back is 0.1.
        assertEquals(0.1, manager.getTimeFilterFactor());
    }

    @Test
    void managerEndsAtTheEndOfItsInput() throws Exception
    {
        int deadPort;
        // Opens and closes a socket on a free port, so nothing listens there when the manager
        // connects.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        HLAManager manager = HLAManager.getInstance(config("pitch1516", deadPort, "<Manager name='HLAManager'/>"));
        // The real streams are saved here and restored in finally, even on failure.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The input holds one TIME command and then ends.
            System.setIn(new ByteArrayInputStream("TIME\n".getBytes()));
            System.setOut(new PrintStream(out, true));
            // assertTimeoutPreemptively runs the constructor in another thread and fails if it
            // doesn't return within 10 s after the input ends.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new HLACommandTool(manager));
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        // The output must show the failed start, TIME's answer that nothing runs, and GOODBYE as
        // the very last line.
        assertTrue(out.toString().contains("ERROR: Couldn't start federation!") && out.toString().contains("Simulation is not running")
            && out.toString().endsWith("GOODBYE\n"), out.toString());
    }
}
