/*
 * Drives the MIDlet's front end through the one canvas GameDriver starts, and after each key
 * checks GameController's private state byte, read by reflection, or the menu index. Most tests
 * first call menuEntry to get back to the main menu (state 3) from wherever an earlier test left
 * the front end. This means the tests do not depend on the order they run in. The splash test acts
 * only if the state is still 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The front end's jobs, run in the MIDlet as MicroEmulator starts it, keys sent through GameCanvas. */
public class FrontEndTest {
    /**
     * Shared by every test here. GameDriver builds it only once per JVM.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = GameDriver.canvas();
    }

    /**
     * The value is cast from Byte, so the field must stay a byte. A renamed field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static int frontState() throws Exception {
        Field state = GameController.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(canvas.controller)).intValue();
    }

    // Back to the main menu from wherever the front end is, then onto the entry at position.
    private static void menuEntry(int position) throws Exception {
        // State 0 is the splash, and the left soft key there answers the sound question.
        if (frontState() == 0) {
            GameDriver.press(GameDriver.LEFT_SOFT);
        }
        // Runs up to 300 frames for the state to leave 0. The result isn't checked, so a stuck
        // splash shows up only as a later failing assertion.
        GameDriver.waitFor(() -> state() != 0);
        // As the splash test shows, 53 takes state 2 on to the main menu.
        if (frontState() == 2) {
            GameDriver.press(53);
        }
        // Any other screen is left with the right soft key, repeated with no bound until state 3
        // shows.
        while (frontState() != 3) {
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
        // Steps with 54 until the wanted entry is highlighted. The position must be a real entry
        // (0 to 6, going by the wrap test), or this never ends.
        while (canvas.controller.menuIndex != position) {
            GameDriver.press(54);
        }
    }

    /**
     * Turns frontState's checked exception into an unchecked one so the method can be used in a
     * GameDriver.Condition lambda.
     */
    private static int state() {
        try {
            return frontState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void splashAsksForSoundThenIntroOpensTheMenu() throws Exception {
        // If an earlier test has already left the splash, this test passes without checking
        // anything.
        if (frontState() == 0) {
            GameDriver.paint();
            GameDriver.press(GameDriver.RIGHT_SOFT);
            // The right soft key declines sound, so soundOn is false once state 2 is reached.
            assertTrue(GameDriver.waitFor(() -> state() == 2));
            assertFalse(GameCanvas.soundOn);
            GameDriver.press(53);
            assertEquals(3, frontState());
        }
    }

    @Test
    public void leftAndRightWalkTheMenuAndWrap() throws Exception {
        menuEntry(0);
        // From entry 0, 52 wraps round to the last entry, 6, and code 5 goes from 6 on to 0.
        GameDriver.press(52);
        assertEquals(6, canvas.controller.menuIndex);
        GameDriver.press(5);
        assertEquals(0, canvas.controller.menuIndex);
    }

    @Test
    public void settingsToggleSound() throws Exception {
        // Entry 3 opens settings (state 4). There the left soft key flips soundOn and the right
        // soft key goes back to the menu.
        menuEntry(3);
        GameDriver.press(53);
        assertEquals(4, frontState());
        boolean before = GameCanvas.soundOn;
        GameDriver.paint();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(!before, GameCanvas.soundOn);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, frontState());
    }

    @Test
    public void helpAndAboutPageThroughTheirText() throws Exception {
        // Entry 4 opens paged text (state 5), and its page count is read after a paint. 56 turns
        // to page 2 and 50 turns back to page 1.
        menuEntry(4);
        GameDriver.press(53);
        assertEquals(5, frontState());
        GameDriver.paint();
        assertTrue(canvas.textBox.getPageCount() > 1);
        assertEquals(1, canvas.textBox.getCurrentPage());
        GameDriver.press(56);
        assertEquals(2, canvas.textBox.getCurrentPage());
        GameDriver.press(50);
        assertEquals(1, canvas.textBox.getCurrentPage());
        menuEntry(5);
        GameDriver.press(53);
        assertEquals(6, frontState());
        GameDriver.paint();
        assertTrue(canvas.textBox.getPageCount() >= 1);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, frontState());
    }

    @Test
    public void moreGamesOpensAndReturns() throws Exception {
        menuEntry(2);
        GameDriver.press(53);
        assertEquals(7, frontState());
        GameDriver.paint();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, frontState());
    }

    @Test
    public void continueWithoutASaveShowsNoSave() throws Exception {
        // With nothing saved in the record store, continue goes to state 9 and sets
        // GameCanvas.state to 2.
        menuEntry(1);
        GameDriver.press(53);
        assertEquals(9, frontState());
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void exitAsksFirst() throws Exception {
        // Exit opens a question first (state 11), and the right soft key returns to the menu
        // without quitting.
        menuEntry(6);
        GameDriver.press(53);
        assertEquals(11, frontState());
        GameDriver.paint();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(3, frontState());
    }
}
