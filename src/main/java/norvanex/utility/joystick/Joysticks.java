package norvanex.utility.joystick;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import norvanex.hla.controller.ConfigMonitor;
import norvanex.hla.rigid.CommandSignal;
import norvanex.utility.joystick.ffjoystick.JoystickWrapper;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Class to simplify usage of input devices.
 *
 * <p>To use the library:
 * <pre>
 * <code>
 * Joysticks j = <b>Joysticks.getInstance();</b>
 * CommandSignal cs = new CommandSignal("Surge",0);
 * <b>j.addCommandSignal(cs);</b>
 * cs = new CommandSignal("Sway",1);
 * <b>j.addCommandSignal(cs);</b>
 * <b>j.configure();</b>
 * while (true) {
 *      j.<b>update();</b>
 *      double surge = cs.<b>getData();</b>
 * }
 * </code>
 * </pre>
 *
 */
public class Joysticks {

    private static Joysticks instance = null;
    private IJoystick jsHandler = null;
    private final ArrayList<CommandSignal> commandSignals;
    private boolean isActive = false;
    private JoystickAction[] joystickActions = null;
    private final ConfigMonitor configMonitor = new ConfigMonitor();
    /**
     * Default config path, for example <home>/Joystick.xml; setJoystickConfigFileName replaces it,
     * and that only affects readConfig and saveConfig calls made afterwards.
     */
    private String filename = System.getProperty("user.home") + System.getProperty("file.separator") + "Joystick.xml";
    /**
     * Guards isActive and jsHandler so that closing the handler never overlaps an update pass.
     */
    private final Object updateSynch = new Object();   // to avoid con-currency issues with init and update.

    /**
     * Private constructor since only one instance shall be created.
     */
    private Joysticks() {
        // Actions refer to signals by their index in this list, so the list is only appended to
        // and its order must stay fixed once configure has run.
        commandSignals = new ArrayList<CommandSignal>();
    }

    /**
     * Get the singleton joystick sthared among all components.
     *
     */
    public static Joysticks getInstance() {
        if (instance == null) {
            instance = new Joysticks();

        }
        return instance;
    }

    /**
     * Initializes joystick handler.
     *
     */
    public void initJsHandler() {
        // Closing the previous handler also sets isActive to false, so a later configure will run
        // again.
        unInitializeJoystick(); // in case we were initialized before, release resources
        jsHandler = JoystickWrapper.getInstance();
        jsHandler.init();
    }

    /**
     * Dispaly joystick INFO.
     *
     * NOTE to avoid dependencies on Swing this returns a plain String with "\n" line breaks.
     * This method will only be used for slightly monitoring puoropses.
     */
    public String getJoystickInfo() {
        StringBuilder sb = new StringBuilder();
        int js;

        // Produces lines such as "2 joysticks connected", followed by one block per joystick
        // listing its axes, buttons and POVs.
        sb.append(jsHandler.getJoystickCount()).append(" joysticks connected\n");

        for (js = 0; js < jsHandler.getJoystickCount(); js++) {
            sb.append("\n").append(jsHandler.getJoystickName(js)).append("\n\n");

            sb.append("Number of Axes : ").append(jsHandler.getAxisCount(js)).append("\n");
            for (int i = 0; i < jsHandler.getAxisCount(js); i++) {
                sb.append("   Axis[").append(i).append("] : ").append(jsHandler.getAxisName(js, i)).append("\n");
            }
            sb.append("Number of Buttons : ").append(jsHandler.getButtonCount(js)).append("\n");
            for (int i = 0; i < jsHandler.getButtonCount(js); i++) {
                sb.append("   Button[").append(i).append("] : ").append(jsHandler.getButtonName(js, i)).append("\n");
            }
            sb.append("Number of 'HATs' (POVs) : ").append(jsHandler.getPovCount(js)).append("\n");
            for (int i = 0; i < jsHandler.getPovCount(js); i++) {
                sb.append("   POV[").append(i).append("] : ").append(jsHandler.getPovName(js, i)).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Dispaly joystick INFO as HTML, with line breaks as {@code <br>} and spaces as {@code &nbsp;}.
     *
     * This method will only be used for slightly monitoring puoropses.
     */
    public String getJoystickInfoHtml() {
        // Spaces are replaced after the tags are added; this is harmless because "<html>" and
        // "<br>" contain no spaces.
        return ("<html>" + getJoystickInfo().replace("\n", "<br>") + "</html>").replace(" ", "&nbsp;");
    }

    /**
     * Releases resources to the joystick library even though class instance may still be operative and may be
     * re-initialized later. Make sure to call this to free resources before exiting your application.
     */
    public void unInitializeJoystick() {
        synchronized (updateSynch) {
            // Holding updateSynch means the handler is never closed while updateCommandSignals is
            // polling it.
            System.out.println("unInit.....");
            if (jsHandler != null) {
                jsHandler.close(); //RELEASE JOYSTICK DLLs
            }
            isActive = false;
        }

    }

    /**
     * Tells whether the library is ready to be updated to read data. Will only be ready after {@link #configure()} has
     * been called.
     *
     *
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     *
     * Reads data from input devices and updates all registered {@link CommandSignal}'s accordingly. Theread can call
     * {@link CommandSignal#getData() } to read last data.
     *
     */
    public void update() {
        synchronized (updateSynch) {
            // While inactive, every update call retries configure. That call returns at once until
            // at least one signal has been added.
            if (isActive) {
                updateCommandSignals();
            } else {
                configure(); //attempt to re-init since not active
            }
        }
    }

    /**
     * One shot update of the {@link CommandSignal}'s of this objects with data receved from input devices.
     */
    protected void updateCommandSignals() {
        int i;
        // This is the state after the first-time dialog was cancelled: configure marks the
        // instance active even though no actions exist.
        if (joystickActions == null || joystickActions.length == 0) {
            return;
        }
        // All actions read from this single snapshot, so the values written in one pass are
        // consistent with each other.
        jsHandler.poll(); // posll once for all Joystick actions.
        for (i = 0; i < joystickActions.length; i++) {
            JoystickAction am = joystickActions[i];
            // Sub-actions share their parent's signal index, so several actions can write to the
            // same signal.
            CommandSignal cs = commandSignals.get(am.getCommandSignalIdx());
            switch (am.type) {
                case Axis:
                    double val = jsHandler.getAxisValue(am.joystickIdx, am.typeIdx);
                    cs.set(val);
                    break;
                case Button:
                    val = jsHandler.isButtonPressed(am.joystickIdx, am.typeIdx) ? 1 : 0;
                    if (am.isSubAction()) {
                        // A button sub-action stores 0 or 1 in the signal's buttons array at
                        // subIdx and leaves the main value unchanged.
                        cs.getButtons()[am.subIdx] = (val > 0 ? 1 : 0);
                    } else {
                        cs.set(val);
                    }
                    break;
                case Pov:
                    // Pov value in hundredths of a degree
                    val = jsHandler.getPovDirection(am.joystickIdx, am.typeIdx) / 100.0;
                    // Convert to degrees, or -1 when negative (centered)
                    cs.set(val < 0 ? -1.0 : val);
                    break;
                default:
                    // A button sub-row left at None leaves its parent signal's value alone.
                    if (!am.isSubAction()) {
                        cs.set(-1.0);
                    }
            }
        }
    }

    /**
     * This method reads a configration file to match the joystick(s) holding rcord of the configuration. If the
     * configration is valid then no need to user re-configration be done. Else a configration screen will be
     * dispalyed.
     *
     * This method may be used after inituializtion to just read last configration without having to display a dialog.
     * UPdate must be called for each itme to update the {@link CommandSignal}'s.
     *
     * The method does not do anything is called when active. Must call {@link #unInitializeJoystick() } first if
     * already active.
     *
     */
    public void configure() {
        if (isActive) {
            return;
        }

        // Because readConfig checks the signal count, initializing before all signals are added
        // would reject the saved file.
        if (commandSignals.isEmpty()) {
            // Dont init before we have some signals.
            return;
        }
        initJsHandler();
        // A null result covers a missing file, an unreadable file or a stale file, and it opens
        // the dialog. Cancelling the dialog still leaves joystickActions null.
        if ((joystickActions = readConfig()) == null) {
            configureDevices();
        }
        // This is set even after a cancelled dialog, so update will not retry configure;
        // configureDevices must be called to supply actions.
        isActive = true;
    }

    /**
     * Register a CommandSignal for which values will be read periodically. The values of a registered Signal can be
     * read after calling {@link #update() }.
     *
     * To get nismum effort to configure and read input we recommend to add devices in the following order: XBox
     * Controller Joystick Mouse Keyborad or simmilar input devices
     *
     * IMPORTANT: ALWAYS ADD ALL COMMAND SIGNALS BEFORE CALLING {@link #configure() }.
     *
     *
     * @param cs
     */
    public void addCommandSignal(CommandSignal cs) {
        commandSignals.add(cs);
    }

    /**
     * Get the monitor instance where one can be notofied of configration events.
     *
     * NOTE: When re-configration is taking place the monitor will be synchronized.
     *
     */
    public synchronized ConfigMonitor getConfigMonitor() {
        return configMonitor;
    }

    /**
     * Dispalys a dialog with options to configure joystick actions AND uses the selected {@link JoystickAction}'s.
     *
     * NOTE: This method wraps {@link #configureDeviceActions() }.
     */
    public void configureDevices() {
        synchronized (configMonitor) {
            // Listeners synchronizing on the monitor cannot observe the flag while configuration
            // is in progress.
            configMonitor.setConfiguring(true);
            JoystickAction[] ja;
            try {
                // A cancelled dialog returns null and keeps the previous actions.
                if ((ja = configureDeviceActions()) != null) {
                    joystickActions = ja;
                }
            } finally {
                configMonitor.setConfiguring(false);
            }
        }

    }

    /**
     * Dispalys a dialog with options to configure joystick actions AND returns the selected JoystickActions.
     *
     * This method is also called initially when we do not have a valid configration record.
     *
     * NOTE in most cases one would use {@link #configureDevices() }
     *
     * @return the configured actions, or null if the dialog was cancelled.
     */
    public JoystickAction[] configureDeviceActions() {
        JoystickAction[] ja = null;
        ConfigPanel panel = new ConfigPanel(jsHandler, commandSignals);
        panel.setJoystickActions(joystickActions);
        ConfigRunner cr = new ConfigRunner(panel);
        // Polls in the background while the modal dialog below blocks this thread, so the panel
        // shows live values.
        new Thread(cr).start();

        ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("joystick.png"));
        try {
            if (JOptionPane.showConfirmDialog(null, panel,
                    "Please configure joystick(s)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, icon) == JOptionPane.OK_OPTION) {

                ja = panel.getJoystickActions();
                // The file is written only when OK is pressed.
                saveConfig(ja);
            }
        } finally {
            // The poll loop ends after its current pass, which is at most about 100 ms away, also
            // when the file could not be written.
            cr.stop();
        }
        return ja;
    }

    /**
     * Runs the polling & updating GUI tasks uring configration. This way we can poll once and update gui
     */
    class ConfigRunner implements Runnable {

        double[] values;
        ConfigPanel cp;
        volatile boolean runningOK = true;

        public ConfigRunner(ConfigPanel cp) {
            this.cp = cp;
            // Sized once from the panel's actions at construction, and reused on every pass.
            values = new double[cp.getJoystickActions().length];
        }

        @Override
        public void run() {

            while (runningOK) {
                try {
                    // Sets the refresh rate to roughly 10 updates per second. An interrupt ends
                    // the loop after this final pass.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    runningOK = false;
                    ex.printStackTrace();
                }
                JoystickAction[] l = cp.getJoystickActions();


                jsHandler.poll();
                int i = 0;
                for (JoystickAction am : l) {
                    switch (am.type) {
                        case Axis:
                            values[i] = jsHandler.getAxisValue(am.joystickIdx, am.typeIdx);

                            break;
                        case Button:
                            values[i] = jsHandler.isButtonPressed(am.joystickIdx, am.typeIdx) ? 1 : 0;

                            break;
                        case Pov:
                            // Pov value in hundredths of a degree
                            double val = jsHandler.getPovDirection(am.joystickIdx, am.typeIdx) / 100.0;
                            // Unlike update, a centered POV is not mapped to -1. A raw value of -1
                            // shows here as -0.01, and 9000 shows as 90.0.
                            values[i] = val;

                            break;
                        default:
                            values[i] = -1.0;
                    }
                    i++;
                }
                // Panel values are applied on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        cp.updateValues(values);
                    }
                });
            }

        }

        public void stop() {
            runningOK = false;
        }
    }

    public void setJoystickConfigFileName(String name) {
        // For example, "Rig" gives <home>/Rig_JoyConfig.xml.
        filename = new File(System.getProperty("user.home"), name + "_JoyConfig.xml").getAbsolutePath();
    }

    private JoystickAction[] readConfig() {
        ArrayList<JoystickAction> ja = new ArrayList<JoystickAction>();
        try {
            File f = new File(filename);
            SAXBuilder b = new SAXBuilder();
            // Do not resolve external entities or DTDs
            b.setFeature("http://xml.org/sax/features/external-general-entities", false);
            b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = b.build(f);
            Element root = doc.getRootElement();
            // The saved configuration is only reused when the same number of joysticks is
            // connected.
            int count = Integer.parseInt(root.getAttributeValue("jsCount"));
            if (count != jsHandler.getJoystickCount()) {
                return null;
            }
            // Check if commandsignals hace chandes since last config...
            count = root.getChild("ActionMappings").getChildren().size();
            if (count != commandSignals.size()) {
                return null;
            }

            List<Element> l = root.getChild("ActionMappings").getChildren();
            for (int i = 0; i < l.size(); i++) {
                Element elm = l.get(i);
                String cmd = elm.getAttributeValue("cmd");
                int jsIdx = Integer.parseInt(elm.getAttributeValue("jsId"));
                JoystickAction.ActionType at = JoystickAction.ActionType.valueOf(elm.getAttributeValue("type"));
                int typeIdx = Integer.parseInt(elm.getAttributeValue("idx"));
                int csIdx = 0;
                // Signals are matched by name, not by their saved position. If no name matches,
                // csIdx equals the list size, and the get below throws, which the catch turns into
                // null.
                while (csIdx < commandSignals.size() && !commandSignals.get(csIdx).getName().equals(cmd)) {
                    csIdx++;
                };
                JoystickAction a = new JoystickAction(jsIdx, at, typeIdx, "", csIdx);
                a.setCommandSignalIdx(csIdx);
                ja.add(a);
                // For a signal with buttons, the file must contain exactly one nested ActionMap
                // per button. With int[2], that means two children.
                if (commandSignals.get(csIdx).getButtons() != null) {
                    int nrButtons = commandSignals.get(csIdx).getButtons().length;
                    if (nrButtons != elm.getChildren().size()) {
                        return null;
                    }
                    int idx = 0;
                    Iterator it = elm.getChildren().iterator();
                    while (it.hasNext()) {
                        Element e = (Element) it.next();
                        jsIdx = Integer.parseInt(e.getAttributeValue("jsId"));
                        typeIdx = Integer.parseInt(e.getAttributeValue("idx"));
                        // idx numbers the nested buttons 0, 1, ... in file order; each keeps its
                        // saved type (Button, or NONE for a sub-row left at None).
                        a = new JoystickAction(jsIdx, JoystickAction.ActionType.valueOf(e.getAttributeValue("type")), typeIdx, "", idx++);
                        a.setCommandSignalIdx(csIdx);
                        a.setSubAction(true);
                        ja.add(a);
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return ja.toArray(new JoystickAction[0]);

    }

    /**
     * Writes the layout that readConfig expects: a jsCount attribute, a joystick list used only
     * for reference, and one ActionMap per signal with its button sub-actions nested inside.
     */
    private void saveConfig(JoystickAction[] ja) {

        Element root = new Element("JoystickConfiguration");
        root.setAttribute("jsCount", "" + jsHandler.getJoystickCount());

        Element jss = new Element("Joystics");
        root.addContent(jss);
        for (int js = 0; js < jsHandler.getJoystickCount(); js++) {
            Element elm = new Element("Joystick");
            elm.setAttribute("id", "" + js);
            elm.setAttribute("name", jsHandler.getJoystickName(js));
            jss.addContent(elm);
        }

        Element elm = new Element("ActionMappings");
        root.addContent(elm);
        Element elmAction = null;
        // Each sub-action is attached to the most recent non-sub action, so in the array a
        // signal's main action must come before its sub-actions.
        for (int i = 0; i < ja.length; i++) {
            JoystickAction am = ja[i];
            if (am.isSubAction()) {
                Element elmSubAction = new Element("ActionMap");
                elmSubAction.setAttribute("cmd", "" + commandSignals.get(am.getCommandSignalIdx()).getName());
                elmSubAction.setAttribute("jsId", "" + am.joystickIdx);
                elmSubAction.setAttribute("type", "" + am.type.name());
                elmSubAction.setAttribute("idx", "" + am.typeIdx);
                elmAction.addContent(elmSubAction);
            } else {
                elmAction = new Element("ActionMap");
                // The signal name is stored rather than its index, so readConfig can tolerate a
                // different registration order.
                elmAction.setAttribute("cmd", "" + commandSignals.get(am.getCommandSignalIdx()).getName());
                elmAction.setAttribute("jsId", "" + am.joystickIdx);
                elmAction.setAttribute("type", "" + am.type.name());
                elmAction.setAttribute("idx", "" + am.typeIdx);
                elm.addContent(elmAction);
            }
        }
        XMLOutputter xmloutput = new XMLOutputter();
        xmloutput.setFormat(Format.getPrettyFormat());
        try ( FileOutputStream os = new FileOutputStream(new File(filename))) {
            os.write(xmloutput.outputString(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Turns a failed write into an unchecked exception that leaves configureDeviceActions
            // before it returns.
            throw new IllegalStateException("Unable to write to " + filename, e);
        }

    }

    /**
     * Demo program: it registers four signals, shows live values every 50 ms and offers buttons to
     * reconfigure or re-initialize.
     */
    public static void main(final String[] args) throws InterruptedException {
        CommandSignal cs;
        final Joysticks j;
        JFrame frame = new JFrame("Joystick Test");
        j = norvanex.utility.joystick.Joysticks.getInstance();
        cs = new CommandSignal("Surge", 0);
        // Gives Surge two button sub-actions in addition to its main action.
        cs.setButtons(new int[2]);
        j.addCommandSignal(cs);
        j.addCommandSignal(new CommandSignal("Sway", 1));
        j.addCommandSignal(new CommandSignal("Heave", 2));
        j.addCommandSignal(new CommandSignal("Yaw", 5));

        Container content = frame.getContentPane();
        content.setLayout(new BorderLayout());
        final JLabel lab = new JLabel();
        content.add(lab, BorderLayout.NORTH);
        final JLabel lblInfo = new JLabel("info");
        content.add(lblInfo, BorderLayout.CENTER);
        JPanel southPanel = new JPanel();
        final JButton configButton = new JButton("Re-Configure");
        configButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    j.configureDevices();
                } catch (Exception ex) {
                    System.out.println(ex);
                    System.exit(1);
                }
            }
        });
        southPanel.add(configButton);
        JButton reinitButton = new JButton("Re-Init");
        reinitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("re-init");
               // After this call, the next update in the loop below goes back through configure.
               j.unInitializeJoystick();
            }
        });
        southPanel.add(reinitButton);

        content.add(southPanel, BorderLayout.SOUTH);

        frame.setSize(300, 600);
        frame.setLocation(500, 200);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                System.out.println("Closed");
                e.getWindow().dispose();
                j.unInitializeJoystick();
            }
        });
        // Every signal is added before this call, as readConfig and configure both require.
        j.configure();
        lblInfo.setText(j.getJoystickInfoHtml());

        while (true) {
            j.update();
            String txt = "<html>";
            for (int i = 0; i < j.commandSignals.size(); i++) {
                cs = j.commandSignals.get(i);
                txt = txt + String.format("%10.10s = %+10.3f <br>", cs.getName(), cs.getData());
                if (cs.getButtons() != null) {
                    for (int k = 0; k < cs.getButtons().length; k++) {
                        txt = txt + String.format("%20.20s = %10d <br>", "..." + cs.getName() + " Button " + (k + 1), cs.getButtons()[k]);
                    }
                }
            }
            txt = txt + "</html>";
            lab.setText(txt);
            Thread.sleep(50);

        }
    }
}
