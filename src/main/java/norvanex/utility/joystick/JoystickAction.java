package norvanex.utility.joystick;

import java.io.Serializable;

/**
 * A class representing a possible Joystick Action. An action is of type Axis,
 * Button, Pov.
 *
 */
public class JoystickAction
        implements Serializable {

    public enum ActionType {

        Axis, Button, Pov, NONE;
    }
    /**
     * -1 marks the NONE action. setJoystickActions matches saved actions on this field, type and
     * typeIdx.
     */
    int joystickIdx = 0;
    /**
     * the type (Axis, Button or Pov).
     */
    ActionType type;
    /**
     * the typeIdx (Axis[0,1,...n], Buttons[0,1,...n], Pov[0,1,...n]).
     */
    int typeIdx;
    /**
     * Name of the Joystick Action. eg 'Button 5'
     */
    String actionName;
    /**
     * Index of the command signal this action affects.
     */
    int commandSignalIdx = -1;

    /**
     * Sets the index of the command signal this action affects.
     */
    public void setCommandSignalIdx(int commandSignalIdx){
        this.commandSignalIdx = commandSignalIdx;
    }

    public int getCommandSignalIdx(){
        return commandSignalIdx;
    }

    /**
     * If the signal is a sub action of a command signal. eg (button i,j,k..)
     */
    boolean subAction=false;
    /**
     * -1 on a signal's main line. On a button sub-line, it is the button's position within that
     * signal.
     */
    int subIdx=-1;
    public boolean isSubAction() {
        return subAction;
    }

    public void setSubAction(boolean subAction) {
        this.subAction = subAction;
    }

    public void setSubIdx(int subIdx) {
        this.subIdx = subIdx;
    }

    /**
     * joystickIdx stays 0 and commandSignalIdx stays -1 unless set later.
     */
    public JoystickAction(ActionType type, int typeIdx, String actionName) {
        this.type = type;
        this.typeIdx = typeIdx;
        this.actionName = actionName;
    }

    public JoystickAction(int joystickidx, ActionType type, int typeIdx, String actionName) {
        this(type,typeIdx,actionName);
        this.joystickIdx = joystickidx;
    }

    public JoystickAction(int joystickIdx, ActionType type, int typeIdx, String actionName, int subIdx) {
        this(type,typeIdx,actionName);
        this.joystickIdx = joystickIdx;
        this.subIdx = subIdx;
    }

    @Override
    public String toString() {
        // Combo boxes display this text, so it is what the user picks from.
        return actionName;
    }
}
