/*
 * Drives Joysticks end to end through real Swing windows: the configuration dialog, the "Joystick
 * Test" frame, and configuration files under user.home. Each test points user.home at a temporary
 * directory. Device input is set on JoystickManager's first Joystick, and results are read back
 * from frame labels or from CommandSignal values. Joysticks keeps a static instance, so it is
 * cleared by reflection before each test and before a second start. Every wait polls every 20 ms
 * with a 15 s limit, because the windows are created on other threads.
 */
package norvanex.utility.joystick;

import static org.junit.jupiter.api.Assertions.*;

import at.wisch.joystick.Joystick;
import at.wisch.joystick.JoystickManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import norvanex.hla.rigid.CommandSignal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (xvfb-run): the configuration dialog and the test window are real windows. */
class JoysticksTest {

    /**
     * The dialog title that showing() matches to find the configuration dialog.
     */
    private static final String DIALOG = "Please configure joystick(s)";

    @TempDir
    Path home;
    /**
     * Holds the real user.home so restore() can put it back.
     */
    private String oldHome;

    @BeforeEach
    void freshInstance() throws Exception {
        oldHome = System.getProperty("user.home");
        // Redirected before the instance is reset, so any file Joysticks reads or writes under
        // user.home lands in the temporary directory.
        System.setProperty("user.home", home.toString());
        newInstance();
    }

    private static void newInstance() throws Exception {
        // Clears the private static field instance, so the next getInstance() builds a fresh
        // object with no signals or configuration.
        Field f = Joysticks.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @AfterEach
    void restore() throws Exception {
        Joysticks.getInstance().unInitializeJoystick();
        // Disposes every window on the event thread, including ones left open by a failed
        // assertion, so the next test's showing() cannot find stale windows.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        System.setProperty("user.home", oldHome);
    }

    @Test
    void mainConfiguresByDialogThenReadsTheFileOnTheNextStart() throws Exception {
        // main blocks while it runs, so it gets its own daemon thread.
        Thread main = startMain();
        JDialog dialog = waitFor(() -> showing(JDialog.class, DIALOG));
        List<JComboBox> rows = find(dialog, JComboBox.class);
        // Surge, its two button sub-rows, Sway, Heave, Yaw
        assertEquals(6, rows.size());
        // Surge's axis and button row are set, Sway gets the POV, and Yaw gets the Z axis. A null
        // leaves that row as it is; select() fails on any other name it cannot find.
        String[] choice = {"X Axis", "Button 5", null, "Y Axis", "POV 0", "Z Axis"};
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < choice.length; i++) {
                select(rows.get(i), choice[i]);
            }
        });
        // Setting the option pane's value closes the dialog as if OK were pressed, after which
        // Joystick.xml is written.
        answer(dialog, JOptionPane.OK_OPTION);
        Path file = home.resolve("Joystick.xml");
        waitFor(() -> Files.exists(file) ? file : null);

        Joystick device = JoystickManager.getAllJoysticks().get(0);
        // Button index 4 is the one listed as "Button 5". POV direction 9000 shows as +90.000, so
        // the POV value is divided by 100.
        device.setAxisValue(0, 0.5f);
        device.setButtonPressed(4, true);
        device.setPovDirection(0, 9000);
        JFrame frame = waitFor(() -> showing(JFrame.class, "Joystick Test"));
        waitForValue(frame, "Surge", "+0.500");
        waitForValue(frame, "Surge Button 1", "1");
        waitForValue(frame, "Heave", "+90.000");

        // Re-Init reads the saved file again: no dialog, and the values keep coming
        click(frame, "Re-Init");
        device.setAxisValue(0, -0.25f);
        waitForValue(frame, "Surge", "-0.250");
        assertNull(showing(JDialog.class, DIALOG));

        // Re-Configure shows the saved choices; Cancel keeps them
        click(frame, "Re-Configure");
        JDialog again = waitFor(() -> showing(JDialog.class, DIALOG));
        // Rows 0 and 5 show the choices saved before, X Axis and Z Axis.
        assertEquals("X Axis", find(again, JComboBox.class).get(0).getSelectedItem().toString());
        assertEquals("Z Axis", find(again, JComboBox.class).get(5).getSelectedItem().toString());
        answer(again, JOptionPane.CANCEL_OPTION);
        stop(main, frame);

        // Second start: the file matches, so the window comes without the dialog
        newInstance();
        main = startMain();
        // Axis 2 is the Z axis chosen for Yaw, so its 0.75 appears as Yaw.
        device.setAxisValue(2, 0.75f);
        JFrame second = waitFor(() -> showing(JFrame.class, "Joystick Test"));
        waitForValue(second, "Yaw", "+0.750");
        assertNull(showing(JDialog.class, DIALOG));
        stop(main, second);
    }

    @Test
    void updateAppliesTheConfiguredActionsAndAStaleFileBringsTheDialogBack() throws Exception {
        Joysticks j = Joysticks.getInstance();
        // With the name "Rig", the configuration is read from Rig_JoyConfig.xml, which writeConfig
        // creates.
        j.setJoystickConfigFileName("Rig");
        CommandSignal surge = new CommandSignal("Surge", CommandSignal.SURGE);
        surge.setButtons(new int[2]);
        surge.setDeadzone(0.1);
        surge.flipDirection(true);
        CommandSignal sway = new CommandSignal("Sway", CommandSignal.SWAY);
        CommandSignal heave = new CommandSignal("Heave", CommandSignal.HEAVE);
        j.addCommandSignal(surge);
        j.addCommandSignal(sway);
        j.addCommandSignal(heave);
        String surgeMap = "<ActionMap cmd='Surge' jsId='0' type='Axis' idx='1'>"
                + "<ActionMap cmd='Surge' jsId='0' type='Button' idx='2'/>"
                + "<ActionMap cmd='Surge' jsId='-1' type='NONE' idx='-1'/></ActionMap>";
        String others = "<ActionMap cmd='Sway' jsId='0' type='Pov' idx='0'/>"
                + "<ActionMap cmd='Heave' jsId='0' type='Button' idx='3'/>";
        // One joystick and three mappings for three signals match the current setup, so
        // configure() uses the file and shows no dialog.
        writeConfig(1, surgeMap + others);
        assertFalse(configureShowsDialog(j));

        Joystick device = JoystickManager.getAllJoysticks().get(0);
        device.setAxisValue(1, 0.5f);
        device.setButtonPressed(2, true);
        device.setButtonPressed(3, false);
        device.setPovDirection(0, 27000);
        j.update();
        // Axis 1 reads 0.5 and Surge is flipped, giving -0.5. Button 2 is pressed, giving the
        // first slot 1; the NONE entry leaves the second slot 0.
        assertEquals(-0.5, surge.getData(), 1e-6);
        assertArrayEquals(new int[]{1, 0}, surge.getButtons());
        // POV 27000 becomes 270.0, and the released button 3 gives Heave 0.0.
        assertEquals(270.0, sway.getData(), 1e-9);
        assertEquals(0.0, heave.getData());

        device.setAxisValue(1, 0.05f);
        device.setPovDirection(0, -1);
        device.setButtonPressed(3, true);
        j.update();
        // 0.05 lies under the 0.1 deadzone and reads 0.0. A POV of -1 passes through to Sway as
        // -1.0, and the pressed button 3 gives 1.0.
        assertEquals(0.0, surge.getData());
        assertEquals(-1.0, sway.getData());
        assertEquals(1.0, heave.getData());

        writeConfig(2, surgeMap + others);
        // A file that names a different joystick count or signal count than the current setup
        // brings the dialog back.
        assertTrue(configureShowsDialog(j), "another number of joysticks");
        writeConfig(1, surgeMap);
        assertTrue(configureShowsDialog(j), "another number of signals");
    }

    /**
     * Replaces Rig_JoyConfig.xml with the given jsCount and action mappings.
     */
    private void writeConfig(int jsCount, String mappings) throws Exception {
        Files.writeString(home.resolve("Rig_JoyConfig.xml"), "<JoystickConfiguration jsCount='" + jsCount
                + "'><Joystics/><ActionMappings>" + mappings + "</ActionMappings></JoystickConfiguration>");
    }

    /** Runs configure from scratch; a dialog that shows up is cancelled. */
    private boolean configureShowsDialog(Joysticks j) throws Exception {
        // Uninitializing first makes configure() start from nothing rather than reuse the earlier
        // setup.
        j.unInitializeJoystick();
        // configure() blocks while its dialog is open, so it runs on its own thread while this one
        // watches for the dialog.
        Thread t = new Thread(j::configure);
        t.start();
        long end = System.currentTimeMillis() + 3000;
        // Gives the dialog up to 3 s to appear. If configure() is still running after that with no
        // dialog, the assertion below fails.
        while (t.isAlive() && System.currentTimeMillis() < end) {
            JDialog d = showing(JDialog.class, DIALOG);
            if (d != null) {
                answer(d, JOptionPane.CANCEL_OPTION);
                t.join(15000);
                return true;
            }
            Thread.sleep(20);
        }
        assertFalse(t.isAlive(), "configure did not return");
        return false;
    }

    private static Thread startMain() {
        Thread t = new Thread(() -> {
            try {
                // main returns by throwing InterruptedException when stop() interrupts it.
                Joysticks.main(new String[0]);
            } catch (InterruptedException e) {
                // stopped by the test
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void stop(Thread main, JFrame frame) throws Exception {
        // Interrupts main and waits up to 15 s for it to end, then disposes its frame on the event
        // thread.
        main.interrupt();
        main.join(15000);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static void waitForValue(JFrame frame, String name, String value) throws Exception {
        // Matches label text such as "Surge =   +0.500 ": the name, " =", spaces, then the value,
        // which must be followed by a space.
        Pattern p = Pattern.compile(Pattern.quote(name) + " =\\s+(\\S+) ");
        waitFor(() -> {
            for (JLabel l : find(frame, JLabel.class)) {
                Matcher m = p.matcher(l.getText());
                if (m.find() && m.group(1).equals(value)) {
                    return l;
                }
            }
            return null;
        });
    }

    private static <T> T waitFor(Supplier<T> s) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        T t;
        // Returns the supplier's first non-null result and fails with "timed out" once 15 s have
        // passed.
        while ((t = s.get()) == null) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
        return t;
    }

    private static <T extends Window> T showing(Class<T> type, String title) {
        for (Window w : Window.getWindows()) {
            // Only JDialog and JFrame titles are read; every other window gets "" and so never
            // matches a non-empty title.
            String t = w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof JFrame ? ((JFrame) w).getTitle() : "";
            if (type.isInstance(w) && w.isShowing() && title.equals(t)) {
                return type.cast(w);
            }
        }
        return null;
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> l = new ArrayList<>();
        // Searches depth-first through nested containers, so components inside panels are found in
        // layout order.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                l.add(type.cast(child));
            }
            if (child instanceof Container) {
                l.addAll(find((Container) child, type));
            }
        }
        return l;
    }

    private static void select(JComboBox cb, String item) {
        // For a null item the loop never runs and assertNull passes; a name that is not in the
        // list fails the test.
        for (int i = 0; item != null && i < cb.getItemCount(); i++) {
            if (cb.getItemAt(i).toString().equals(item)) {
                cb.setSelectedIndex(i);
                return;
            }
        }
        assertNull(item);
    }

    private static void answer(JDialog d, int option) throws Exception {
        // Sets the value on the first JOptionPane inside the dialog, on the event thread, and
        // waits until that is done.
        SwingUtilities.invokeAndWait(() -> find(d, JOptionPane.class).get(0).setValue(option));
    }

    private static void click(JFrame frame, String text) {
        // Every button with that text is clicked, and the click is only queued, not waited for.
        for (JButton b : find(frame, JButton.class)) {
            if (b.getText().equals(text)) {
                SwingUtilities.invokeLater(b::doClick);
            }
        }
    }
}
