/*
 * Puts the ffjoystick library behind the IJoystick interface, with one shared instance handed out
 * by getInstance. init must run first: it loads the SDL and ffjoystick native libraries from the
 * user's home directory, starts JoystickManager and stores the joysticks it finds. Every
 * index-based getter reads that stored list, and close shuts the manager down and empties it
 * again.
 */
package norvanex.utility.joystick.ffjoystick;

import at.wisch.joystick.Joystick;
import at.wisch.joystick.JoystickManager;
import at.wisch.joystick.exception.FFJoystickException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norvanex.utility.joystick.IJoystick;
import norvanex.utility.loader.NativeLoader;

public class JoystickWrapper implements IJoystick
{
    private static final JoystickWrapper instance = new JoystickWrapper();

    public static IJoystick getInstance()
    {
        return instance;
    }
    /**
     * Empty until init runs; any indexed getter then throws IndexOutOfBoundsException, while
     * getJoystickCount returns 0.
     */
    private List<Joystick> joysticks = new ArrayList<>();

    public JoystickWrapper()
    {
    }

    @Override
    public void init()
    {
        try
        {
            File dir = new File(System.getProperty("user.home"));
            // NativeLoader copies each library out of the jar into the home directory when no copy
            // exists there yet, then loads it.
            NativeLoader.loadLibrary(dir, "SDL");
            NativeLoader.loadLibrary(dir, "ffjoystick");
            JoystickManager.init();
            joysticks = JoystickManager.getAllJoysticks();
        }
        catch (FFJoystickException ex)
        {
            // Only FFJoystickException is wrapped here; a failure in NativeLoader comes out as its
            // own IllegalStateException.
            throw new IllegalStateException("Unable to load ffjoystick", ex);
        }
    }

    @Override
    public void close()
    {
        JoystickManager.close();
        joysticks = new ArrayList<>();
    }

    @Override
    public int getJoystickCount()
    {
        return joysticks.size();
    }

    @Override
    public int getAxisCount(int js)
    {
        return joysticks.get(js).getAxisCount();
    }

    @Override
    public double getAxisValue(int js, int ax)
    {
        return joysticks.get(js).getAxisValue(ax);
    }

    @Override
    public String getAxisName(int js, int ax)
    {
        return joysticks.get(js).getAxisName(ax);
    }

    @Override
    public int getButtonCount(int js)
    {
        return joysticks.get(js).getButtonCount();
    }

    @Override
    public boolean isButtonPressed(int js, int btnIdx)
    {
        return joysticks.get(js).isButtonPressed(btnIdx);
    }

    @Override
    public String getButtonName(int js, int btnIdx)
    {
        // The prefix goes before whatever the library returns, so names read "Button" followed by
        // that value.
        return "Button" + joysticks.get(js).getButtonName(btnIdx);
    }

    @Override
    public int getPovCount(int js)
    {
        return joysticks.get(js).getPovCount();
    }

    @Override
    public double getPovDirection(int js, int povIdx)
    {
        return joysticks.get(js).getPovDirection(povIdx);
    }

    @Override
    public String getPovName(int js, int povIdx)
    {
        return "Pov" + joysticks.get(js).getPovName(povIdx);
    }

    @Override
    public String getJoystickName(int i)
    {
        return joysticks.get(i).getName();
    }

    @Override
    public void poll()
    {
        if (joysticks.size() == 0)
        {
            return;
        }

        for (Joystick js : joysticks)
        {
            js.poll();
        }
    }
}
