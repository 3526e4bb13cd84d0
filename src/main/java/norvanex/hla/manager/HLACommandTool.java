/*
 * Console front end for an IHLAManager: the constructor starts the federation, then blocks in a
 * loop that reads standard input until QUIT, EXIT or end of input. Each line is matched
 * case-insensitively to a command that calls the manager. Most commands first check
 * isFederationStarted or isFederationPaused, and print a message instead of acting when the check
 * fails. The _federatesStopped flag is shared between STOP and the quit path, so a stop request
 * goes out once per federation run, and RESTART swaps in a new manager built from the same config
 * file.
 */
package norvanex.hla.manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HLACommandTool
{

    private IHLAManager _manager;
    /**
     * Set once a stop request has gone to the federates; quitFederation checks it to avoid a
     * second request, and RESTART clears it for the new run.
     */
    private boolean _federatesStopped;
    /**
     * Ends the prompt loop; only the QUIT/EXIT branch sets it.
     */
    private boolean _finished;
    private static final String COMMANDS =
            "\n-------------------------------------------------------------" +
            "\n                       COMMANDS                              " +
            "\n-------------------------------------------------------------" +
            "\n                                                             " +
            "\n   -> START       starts the simulation                      " +
            "\n   -> STOP        notifies the other federates to stop       " +
            "\n   -> RESTART     restarts the simulation                    " +
            "\n   -> PAUSE       pause the simulation                       " +
            "\n   -> RESUME      resumes the simulation                     " +
            "\n   -> TIME        simulation time info                       " +
            "\n   -> ACC <value> simulation speed.                          " +
            "\n   -> FEDLIST     joined federates                           " +
            "\n   -> QUIT/EXIT   exit this command tool                     " +
            "\n   -> HELP        this text                                  " +
            "\n                                                             " +
            "\n-------------------------------------------------------------\n";

    public HLACommandTool(IHLAManager manager)
    {
        _manager = manager;

        _finished = false;
        _federatesStopped = false;

        // start the federation
        handleCommand("START");

        // start the command prompt
        showCommandPrompt();
    }

    /*
     * ************************************************************
     *
     * INTERNAL UTILITY METHODS
     *
     * ************************************************************
     */
    private void showCommandPrompt()
    {
        // Any exception from a command is swallowed so the prompt keeps running. The end of the
        // input (null) counts as QUIT, so the loop does not spin.
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        do {
            System.out.print("\nHLA MANAGER>  ");

            try {
                String line = input.readLine();
                handleCommand(line == null ? "QUIT" : line);
            } catch (Exception e) {
            }

        } while (!_finished);

        System.out.println("\nGOODBYE");
    }

    private void handleCommand(String command)
    {
        if (command.equalsIgnoreCase("QUIT") || command.equalsIgnoreCase("EXIT")) {
            // cleanup task
            quitFederation();
            _finished = true;
        } else if (command.equalsIgnoreCase("START")) {
            if (_manager.isFederationStarted()) {
                System.out.println("Federation already started");
                return;
            }

            // runFederation reports success as a boolean; a false result only prints an error, and
            // the prompt stays open.
            if (_manager.runFederation()) {
                System.out.println("\nFederation is running..");
            } else {
                System.out.println("\nERROR: Couldn't start federation!");
            }
        } else if (command.equalsIgnoreCase("RESTART")) {
            // Stops the current federation, then builds a new manager from the config file held in
            // the static HLAManager field. If getInstance throws, the exception is printed and the
            // old manager stays in _manager, so START is tried again on it.
            quitFederation();
            _federatesStopped = false;
            String configFile = _manager.getConfigFile();
            try {
                _manager = HLAManager.getInstance(configFile);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            handleCommand("START");
        } else if (command.equalsIgnoreCase("STOP")) {
            if (!_manager.isFederationStarted()) {
                System.out.println("No federation to stop");
                return;
            }

            // notify federates to stop
            _manager.setStopRequested();
            // Remembered so that a later QUIT, EXIT or RESTART does not send the request again
            // before stopping the federation.
            _federatesStopped = true;
            System.out.println("\nStop requested on Federates!");
        } else if (command.equalsIgnoreCase("PAUSE")) {
            if (!_manager.isFederationStarted()) {
                System.out.println("No federation to pause");
                return;
            }
            if (_manager.isFederationPaused()) {
                System.out.println("Federation already paused");
                return;
            }
            _manager.pauseFederation(true);
            System.out.println("Federation paused!");
        } else if (command.equalsIgnoreCase("RESUME")) {
            // Only the paused flag is checked here, not whether the federation is started.
            if (!_manager.isFederationPaused()) {
                System.out.println("No federation to resume");
                return;
            }
            _manager.pauseFederation(false);
            System.out.println("Federation resumed!");
        } else if (command.toUpperCase().startsWith("ACC")) {
            try {
                String factor = command.substring(command.indexOf(' '));
                if (Double.parseDouble(factor) > 0) {
                    _manager.setAccelerateFactor(Double.parseDouble(factor));
                }
            } catch (Exception ex) {
                System.err.println("Accelerate factor: " + _manager.getAccelerateFactor());
            }
        } else if (command.equalsIgnoreCase("TIME")) {
            if (_manager.isFederationStarted()) {
                System.out.println(_manager.getTimeInfo());
            } else {
                System.out.println("Simulation is not running");
            }
        } else if (command.equalsIgnoreCase("FEDLIST")) {
            if (_manager.isFederationStarted()) {
                System.out.println(_manager.getJoinedFederates());
            } else {
                System.out.println("Simulation is not running");
            }
        } else if (command.equalsIgnoreCase("HELP")) {
            System.out.println(COMMANDS);
        } else if (command.length() != 0) {   // an empty line -> no output
            System.out.println("Doesn't recognise command: " + command);
            System.out.println(COMMANDS);
        }
    }

    private void quitFederation()
    {
        // Does nothing if no federation is running. Otherwise it sends a stop request unless STOP
        // already sent one, waits ONE_SECOND (1000 ms) so the federates can react, and then stops
        // the federation; an interrupted sleep still goes on to stopFederation.
        if (_manager.isFederationStarted()) {
            if (!_federatesStopped) {
                // notify federates to stop
                _manager.setStopRequested();

                _federatesStopped = true;
                System.out.println("\nStop requested on Federates!");
            }

            // wait a second, then stop this federation..
            try {
                Thread.sleep(IHLAManager.ONE_SECOND);
            } catch (Exception e) {
            }
            _manager.stopFederation();
        }
    }
}
