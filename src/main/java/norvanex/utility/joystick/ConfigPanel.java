/*
 * Builds a Swing form that maps each command signal to a joystick control. Header lines name each
 * connected joystick. Below them come one row per signal and one per signal button, each with a
 * label, a combo box of candidate actions and a value label. Rows are indexed from 0 in three
 * parallel lists, and getJoystickActions, setJoystickActions and updateValues all address rows by
 * that same index. Every row is built once in the constructor from the counts the joystick handler
 * reports at that moment.
 */
package norvanex.utility.joystick;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norvanex.hla.rigid.CommandSignal;

/**
 * Panel used to configure the Joystick, lists all command signals and asks
 * the user to assign a corresponding joystick action to each.
 *
 */
public class ConfigPanel extends JPanel {

    private GridBagLayout gbl = new GridBagLayout();

    private GridBagConstraints gbc = new GridBagConstraints();

    private List<JLabel> labels = new ArrayList<JLabel>();

    private List<JLabel> labelsValue = new ArrayList<JLabel>();

    private List<JComboBox> cbAction = new ArrayList<JComboBox>();

    /**
     * Loop counter used by getActionList; it holds the joystick count after each call.
     */
    private int js;

    private IJoystick jsHandler;

    /**
     * Constructor.
     */
    public ConfigPanel(IJoystick jsHandler, ArrayList<CommandSignal> commandSignals) {

        this.jsHandler = jsHandler;
        setLayout(gbl);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = (new Insets(5, 5, 5, 5));
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridy = 0;
        gbc.gridx = 0;
        // Header labels span all three columns.
        gbc.gridwidth = 3;

        // One header row per joystick, so gbc.gridy ends at the joystick count, which addLine adds
        // to each row as an offset.
        for (int i = 0; i < jsHandler.getJoystickCount(); i++) {
            final JLabel label = new JLabel("Joystick " + (i + 1) + ": " + jsHandler.getJoystickName(i));
            add(label);
            gbl.setConstraints(label, gbc);
            gbc.gridy++;
        }

        // Signal rows use one cell per column: label, combo box, value.
        gbc.gridwidth = 1;

        int row = 0;
        for (int i = 0; i < commandSignals.size(); i++) {
            // for each command signal in the simulation  
            CommandSignal cs = commandSignals.get(i);
            // Main row for the signal: subIdx is -1 and every action kind is offered.
            addLine(row, cs.getName(), i, false, -1);
            row++;
            // A signal with a button array gets one extra row per button. E.g. if signal 0 has 2
            // buttons and signal 1 has none, rows are 0 (signal 0), 1 and 2 (its buttons), 3
            // (signal 1).
            if (cs.getButtons() != null) {
                for (int j = 0; j < cs.getButtons().length; j++) {
                    addLine(row, "..." + cs.getName() + " Button " + (j + 1), i, true, j);
                    row++;
                }
            }
        }
    }

    /**
     * Adds a line in the list off possible command signals.
     */
    private void addLine(int row, String label, int csIdx, boolean isSubAction, int subIdx) {

        // Action list
        ArrayList<JoystickAction> actions = getActionList(isSubAction);

        // Entity name
        gbc.gridx = 0;
        // Shifts the row below the joystick header lines; e.g. with 2 joysticks, row 0 lands on
        // grid row 2.
        gbc.gridy = row + jsHandler.getJoystickCount();
        // The constructor passes rows in increasing order from 0, so inserting at index row always
        // appends and keeps the three lists aligned.
        labels.add(row, new JLabel(label));

        add(labels.get(row));
        gbl.setConstraints(labels.get(row), gbc);

        // The combo box with all joystick features
        gbc.gridx = 1;

        // getActionList returns new objects on each call, so tagging them with this row's signal
        // and sub-action data leaves other rows' actions untouched.
        for (JoystickAction a : actions) {
            a.setCommandSignalIdx(csIdx);
            a.setSubAction(isSubAction);
            a.setSubIdx(subIdx);
        }

        // Button rows offer only the None action and button actions.
        if (isSubAction) {
            // extract only buttons and the NONE action
            ArrayList<JoystickAction> subActions = new ArrayList<JoystickAction>();
            for (JoystickAction a : actions) {
                if (a.type == JoystickAction.ActionType.Button || a.type == JoystickAction.ActionType.NONE) {
                    subActions.add(a);
                }
            }
            cbAction.add(row, new JComboBox(new DefaultComboBoxModel(subActions.toArray(new JoystickAction[]{}))));
        } else {
            cbAction.add(row, new JComboBox(new DefaultComboBoxModel(actions.toArray(new JoystickAction[]{}))));
        }

        add(cbAction.get(row));
        gbl.setConstraints(cbAction.get(row), gbc);

        // The current value
        gbc.gridx = 2;
        // Shows -1.00 until updateValues supplies a reading.
        labelsValue.add(row, new JLabel(String.format("  %10.2f ", -1.0)));

        add(labelsValue.get(row));
        gbl.setConstraints(labelsValue.get(row), gbc);
    }

    /**
     * Returns a list fo all available joystick axis, buttons and povs.
     */
    private ArrayList<JoystickAction> getActionList(boolean onlyButtons) {

        // None is always the first entry, so a new combo box starts with None selected.
        ArrayList<JoystickAction> actionL = new ArrayList<JoystickAction>();

        // Add NONE action 

        actionL.add(new JoystickAction(-1, JoystickAction.ActionType.NONE, -1,
                "None"));

        String prefix;

        for (js = 0; js < jsHandler.getJoystickCount(); js++) {

            prefix = "";

            // A joystick prefix is added only when more than one joystick is connected, e.g.
            // "Joystick_2: Button 3".
            if (jsHandler.getJoystickCount() > 1) {
                prefix += "Joystick_" + (js + 1) + ": ";
            }

            // Axes
            if (!onlyButtons) {
                for (int i = 0; i < jsHandler.getAxisCount(js); i++) {
                    actionL.add(new JoystickAction(js,
                            JoystickAction.ActionType.Axis, i,
                            prefix + jsHandler.getAxisName(js, i)));
                }
            }

            // Buttons
            for (int i = 0; i < jsHandler.getButtonCount(js); i++) {
                actionL.add(new JoystickAction(js,
                        JoystickAction.ActionType.Button, i, prefix + "Button " + (i + 1)));
            }

            // Povs
            if (!onlyButtons) {
                // POV names are numbered from 0, while button names start at 1.
                for (int i = 0; i < jsHandler.getPovCount(js); i++) {
                    actionL.add(new JoystickAction(js,
                            JoystickAction.ActionType.Pov, i, prefix + "POV " + i));
                }
            }
        }

        return actionL;
    }

    /**
     * Updates the displayed values for each signal.
     */
    public void updateValues(double[] vals) {

        // vals is indexed by row, so it may not have more entries than there are rows; a longer
        // array throws IndexOutOfBoundsException.
        for (int i = 0; i < vals.length; i++) {
            labelsValue.get(i).setText(String.format("  %10.2f ", vals[i]));
        }
    }

    /**
     * Returns a list of all Joystick Actions [Axis, Buttons, Povs] selected in
     * the combo boxes.
     */
    public JoystickAction[] getJoystickActions() {

        ArrayList<JoystickAction> l = new ArrayList<JoystickAction>();

        // One entry per row in row order, including rows left at None.
        for (JComboBox cb : cbAction) {
            l.add((JoystickAction) cb.getSelectedItem());
        }

        return l.toArray(new JoystickAction[]{});
    }

    /**
     * Set the fields from the old JoystickAttributes List.
     */
    public void setJoystickActions(JoystickAction[] oldActions) {

        // Nothing is restored when the saved array is null or its length differs from the row
        // count; every box keeps its current selection.
        if (oldActions == null || oldActions.length != cbAction.size()) {
            return;
        }

        for (int i = 0; i < oldActions.length; i++) {

            ComboBoxModel cbm = cbAction.get(i).getModel();
            for (int j = 0; j < cbm.getSize(); j++) {
                JoystickAction ja = (JoystickAction) cbm.getElementAt(j);
                // Matches on joystick, type and type index only. The first match is selected, and
                // a row with no match keeps its current selection.
                if (ja.joystickIdx == oldActions[i].joystickIdx
                        && ja.type == oldActions[i].type
                        && ja.typeIdx == oldActions[i].typeIdx) {
                    cbm.setSelectedItem(ja);
                    break;
                }
            }
        }
    }

}
