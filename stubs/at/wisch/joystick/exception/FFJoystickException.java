// Stand-in for the at.wisch.joystick library (FFJoystick): its checked exception, as JoystickWrapper catches it.
package at.wisch.joystick.exception;

public class FFJoystickException extends Exception {

    public FFJoystickException(String message) {
        super(message);
    }
}
