// Stand-in for the at.wisch.joystick library (FFJoystick): the manager that opens and closes the
// devices. It serves one virtual joystick (see Joystick) that stays the same across init and close.
package at.wisch.joystick;

import at.wisch.joystick.exception.FFJoystickException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class JoystickManager {

    private static final Joystick VIRTUAL = new Joystick("Virtual Joystick", 4, 8, 1);
    private static boolean open = false;

    /** Opens the devices; the native libraries SDL and ffjoystick must have been loaded before. */
    public static synchronized void init() throws FFJoystickException {
        String maps;
        try {
            maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
        } catch (IOException e) {
            throw new FFJoystickException("Unable to list the loaded libraries: " + e);
        }
        if (!maps.contains("/libSDL") || !maps.contains("/libffjoystick")) {
            throw new FFJoystickException("The native libraries SDL and ffjoystick are not loaded");
        }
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
