/*
 * Drives the game from its main menu through the exit prompt with key presses, then reads the
 * private destroyed flag of MIDlet to check that confirming ended the MIDlet.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu asks, and confirming ends the MIDlet. */
public class ExitTest {
    @Test
    public void confirmingExitEndsTheMidlet() throws Exception {
        GameDriver.canvas();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(53);
        GameDriver.press(52);
        GameDriver.press(53);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // The flag is private to MIDlet, so only reflection can read it.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(midlet));
    }
}
