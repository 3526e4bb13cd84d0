// Stand-in for the at.wisch.joystick library (FFJoystick): one joystick device. The device state
// (axes -1..1, buttons, POVs in hundredths of a degree, -1 when centred) is set through the set*
// methods; poll() takes a snapshot of it, and the getters read that snapshot.
package at.wisch.joystick;

public class Joystick {

    private final String name;
    private final float[] axes;
    private final boolean[] buttons;
    private final int[] povs;
    private final float[] polledAxes;
    private final boolean[] polledButtons;
    private final int[] polledPovs;

    public Joystick(String name, int axisCount, int buttonCount, int povCount) {
        this.name = name;
        axes = new float[axisCount];
        buttons = new boolean[buttonCount];
        povs = new int[povCount];
        java.util.Arrays.fill(povs, -1);
        polledAxes = axes.clone();
        polledButtons = buttons.clone();
        polledPovs = povs.clone();
    }

    public String getName() {
        return name;
    }

    public synchronized void poll() {
        System.arraycopy(axes, 0, polledAxes, 0, axes.length);
        System.arraycopy(buttons, 0, polledButtons, 0, buttons.length);
        System.arraycopy(povs, 0, polledPovs, 0, povs.length);
    }

    public int getAxisCount() {
        return axes.length;
    }

    public synchronized float getAxisValue(int axis) {
        return polledAxes[axis];
    }

    public String getAxisName(int axis) {
        return axis < 3 ? "XYZ".charAt(axis) + " Axis" : "Axis " + axis;
    }

    public int getButtonCount() {
        return buttons.length;
    }

    public synchronized boolean isButtonPressed(int button) {
        return polledButtons[button];
    }

    public String getButtonName(int button) {
        return " " + (button + 1);
    }

    public int getPovCount() {
        return povs.length;
    }

    public synchronized int getPovDirection(int pov) {
        return polledPovs[pov];
    }

    public String getPovName(int pov) {
        return " " + pov;
    }

    public synchronized void setAxisValue(int axis, float value) {
        axes[axis] = Math.max(-1f, Math.min(1f, value));
    }

    public synchronized void setButtonPressed(int button, boolean pressed) {
        buttons[button] = pressed;
    }

    public synchronized void setPovDirection(int pov, int hundredthsOfDegree) {
        povs[pov] = hundredthsOfDegree;
    }
}
