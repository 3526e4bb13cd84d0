/*
 * Contract for a joystick backend. Each joystick is addressed by index js, and its axes, buttons
 * and POVs by their own indices within it. ConfigPanel reads counts and names through this
 * interface to build its choices.
 */
package norvanex.utility.joystick;

public interface IJoystick {

    public abstract String getJoystickName(int js);

    public abstract void poll();

    public abstract void close();

    public abstract int getAxisCount(int js);

    public abstract String getAxisName(int js, int axIdx);

    public abstract double getAxisValue(int js, int axIdx);

    public abstract int getButtonCount(int js);

    public abstract String getButtonName(int js, int btnIdx);

    public abstract int getJoystickCount();

    public abstract int getPovCount(int js);

    public abstract double getPovDirection(int js, int povIdx);

    public abstract String getPovName(int js, int povIdx);

    public abstract void init();

    public abstract boolean isButtonPressed(int js, int btnIdx);
    
}
