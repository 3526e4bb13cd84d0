/*
 * Holds one raw input value for a single degree of freedom, identified by an index from SURGE to
 * YAW. It returns that value sign-corrected by direction and zeroed inside a deadzone. A
 * separately set commanded value and a button list travel with it unchanged.
 */
package norvanex.hla.rigid;

public class CommandSignal {

    public static final int SURGE = 0;
    public static final int SWAY = 1;
    public static final int HEAVE = 2;
    public static final int ROLL = 3;
    public static final int PITCH = 4;
    public static final int YAW = 5;

    public static final int IDOF[] = { SURGE, SWAY, HEAVE, ROLL, PITCH, YAW };

    protected double data;
    protected String name;
    protected int idof;
    protected double direction = 1.0;
    protected double command = 0.0;
    protected double deadzone = 0.0;

    protected int[] buttons = new int[0];

    public CommandSignal(String name, int idof) {
        this.name = name;
        this.idof = idof;
    }

    public void set(double data) {
        this.data = data;
    }

    /**
     * Each call with true toggles the sign, so two such calls restore the original direction.
     */
    public void flipDirection(boolean flip) {
        if (flip) {
            direction *= -1.0;
        }
    }

    /**
     * Values with magnitude at or below deadzone give 0: with deadzone 0.1 and direction -1, data
     * -0.3 gives 0.3 and data 0.05 gives 0.
     */
    public double getData() {
        if (Math.abs(data) > deadzone) {
            return direction * data;
        } else {
            return 0.0;
        }
    }

    public int getIdof() {
        return idof;
    }

    public String getName() {
        return name;
    }

    public void setDeadzone(double deadzone) {
        this.deadzone = deadzone;
    }

    public void setCommandedData(double command) {
        this.command = command;
    }

    public double getCommandedData() {
        return command;
    }

    public int[] getButtons() {
        return buttons;
    }

    public void setButtons(int[] buttons) {
        this.buttons = buttons;
    }

    public double getDirection() {
        return direction;
    }
}
