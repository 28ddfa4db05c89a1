/*
 * Starts a game if the canvas isn't already in state 3, then loads the probe script with the game
 * paused and steps its engine by hand. load sets lastUnlocked, resets the runner, loads the script
 * and marks it active; step runs one engine step under the canvas lock. The two tests differ only
 * in the lastUnlocked they load with and in which path the script then takes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs the probe script through the game's CommandRunner in a started game, one step at a time,
 * with the game's own script steps paused.
 */
public class ScriptRunnerTest {
    private static GameCanvas canvas;

    private static void startGame() throws Exception {
        canvas = GameDriver.canvas();
        // Skips the menu presses when a game is already running, so both tests can share one game.
        if (GameCanvas.state != 3) {
            GameDriver.press(GameDriver.LEFT_SOFT);
            GameDriver.press(53);
            GameDriver.press(53);
            GameDriver.press(GameDriver.LEFT_SOFT);
            assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 3));
            GameDriver.frames(20);
        }
    }

    private static void load(int unlocked) throws Exception {
        startGame();
        synchronized (canvas) {
            // Pausing stops the game's own script steps, so only step() moves the probe forward.
            GameScreen.paused = true;
            canvas.gameplay.lastUnlocked = unlocked;
            canvas.script.resetState();
            canvas.script.logAndLoad("probe", "probe");
            CommandRunner.isActive = true;
        }
    }

    private static void step() {
        synchronized (canvas) {
            canvas.script.engine.step();
        }
    }

    private static boolean enemy9Removed() {
        int i = canvas.enemyLayer.indexOf((short) 9);
        // An index below 0 means no enemy 9 was found, which counts the same as removed.
        return i < 0 || canvas.enemyLayer.isRemoved(i);
    }

    @Test
    public void commandsRunInOrderAWaitRepeatsAndTheFalseBranchRemoves() throws Exception {
        load(0);
        GameScreen.messagePending = false;
        step();
        assertTrue(GameScreen.messagePending);
        // The wait (4 2) answers false twice, so it runs again on the next two steps.
        step();
        assertEquals(1, canvas.script.waitCounter);
        step();
        assertEquals(2, canvas.script.waitCounter);
        step();
        // After its two false answers the counter is back at 0 and enemy 9 is removed; the next
        // steps add it, remove it again and end the script.
        assertEquals(0, canvas.script.waitCounter);
        assertTrue(enemy9Removed());
        step();
        assertFalse(enemy9Removed());
        step();
        assertTrue(enemy9Removed());
        step();
        assertFalse(CommandRunner.isActive);
    }

    @Test
    public void aConditionReadsQueryStateAndStopEndsTheScript() throws Exception {
        load(1);
        for (int i = 0; i < 6; i++) {
            step();
        }
        int i = canvas.enemyLayer.indexOf((short) 9);
        // After six steps enemy 9 stands at (40, 50).
        assertEquals(40, canvas.enemyLayer.getX(i));
        assertEquals(50, canvas.enemyLayer.getY(i));
        // After stop a step no longer moves the enemy: set to (0, 0), it stays at x 0 and is not
        // removed.
        canvas.script.engine.stop();
        step();
        canvas.enemyLayer.setPosition(i, 0, 0);
        step();
        assertEquals(0, canvas.enemyLayer.getX(i));
        assertFalse(canvas.enemyLayer.isRemoved(i));
    }
}
