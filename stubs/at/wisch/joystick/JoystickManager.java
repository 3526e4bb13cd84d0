// Stand-in for the at.wisch.joystick library (FFJoystick): the manager that opens and closes the
// devices. It serves one virtual joystick (see Joystick) that stays the same across init and close.
package at.wisch.joystick;

import at.wisch.joystick.exception.FFJoystickException;

import java.util.ArrayList;
import java.util.List;

public class JoystickManager {

    private static final Joystick VIRTUAL = new Joystick("Virtual Joystick", 4, 8, 1);
    private static boolean open = false;

    /** Opens the virtual joystick. */
    public static synchronized void init() throws FFJoystickException {
        open = true;
    }

    /** The open devices; empty unless init was called. */
    public static synchronized List<Joystick> getAllJoysticks() {
        List<Joystick> l = new ArrayList<>();
        if (open) {
            l.add(VIRTUAL);
        }
        return l;
    }

    public static synchronized void close() {
        open = false;
    }
}
