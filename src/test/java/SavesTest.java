/*
 * Checks autosave and Continue, the sound toggle and the paid pages against a running game. One
 * new game is started before the tests; enterGame applies a change under the canvas lock and
 * enters state 3, and buy takes a paid page through its purchase dialog and back to the game.
 * Results are read from GameScreen statics, the player and the record stores through StorageUtil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Autosave and Continue, the in-game sound screen and the paid pages, in the MIDlet as
 * MicroEmulator runs it (record stores in memory).
 */
public class SavesTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void newGame() throws Exception {
        canvas = GameDriver.canvas();
        assertTrue(GameDriver.newGame());
    }

    // The game loop takes the canvas lock; changes made by a test take it too.
    private static void enterGame(Runnable change) throws Exception {
        synchronized (canvas) {
            change.run();
            // State 3 is set inside the same lock so the loop sees the change and the switch
            // together; waiting for unpaused confirms the game has resumed.
            GameCanvas.setState((byte) 3);
        }
        GameDriver.frames(3);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 3 && !GameScreen.paused));
    }

    @Test
    public void debriefAutosaveComesBackOnContinue() throws Exception {
        final GameScreen gs = canvas.gameplay;
        enterGame(() -> {
            GameScreen.heroLevel = 7;
            GameScreen.gold = 4321;
            gs.player.addItem(1, 5);
            gs.player.setFunds(250);
            GameScreen.stageNumber = 3;
            // With reloadRequest 6 at stage 3 the test expects the debrief and its save: funds go
            // from 250 to 350 and quest 1 unlocks, as the asserts check.
            gs.reloadRequest = 6;
        });
        int gold = GameScreen.gold;
        int funds = gs.player.getFunds();
        int items = gs.player.getCountOf(1);
        assertEquals(350, funds);
        assertEquals(1, gs.lastUnlocked);

        synchronized (canvas) {
            GameCanvas.setState((byte) 2);
        }
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 2 && canvas.controller != null));
        // Level, gold and unlocks are cleared under the lock after returning to the menu, so only
        // loading the save can bring them back.
        synchronized (canvas) {
            GameScreen.heroLevel = 1;
            GameScreen.gold = 0;
            gs.lastUnlocked = 0;
        }
        // These two presses pick Continue from the menu; every saved value must return and the
        // game opens on screen 16.
        GameDriver.press(54);
        GameDriver.press(53);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 3));
        assertTrue(gs.hasSave);
        assertEquals(7, GameScreen.heroLevel);
        assertEquals(gold, GameScreen.gold);
        assertEquals(1, gs.lastUnlocked);
        assertEquals(funds, gs.player.getFunds());
        assertEquals(items, gs.player.getCountOf(1));
        assertEquals(16, GameScreen.screen);
        GameDriver.paint();
    }

    @Test
    public void soundScreenOfThePauseMenuTogglesSound() throws Exception {
        enterGame(() -> { });
        synchronized (canvas) {
            GameScreen.screen = 3;
        }
        // On screen 3 the left soft key flips soundOn and the right one goes back to screen 1.
        boolean before = GameCanvas.soundOn;
        GameDriver.paint();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(!before, GameCanvas.soundOn);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, GameScreen.screen);
    }

    // Opens paid page p, pages its text and confirms the purchase dialog.
    private static void buy(int page, boolean paid) throws Exception {
        synchronized (canvas) {
            canvas.gameplay.setScreen(0, page);
        }
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 4));
        GameDriver.paint();
        // Presses up to 10 times to page through the text until the dialog reaches state 3, where
        // the next press confirms.
        for (int i = 0; i < 10 && canvas.purchaseDialog.state != 3; i++) {
            GameDriver.press(53);
        }
        assertEquals(3, canvas.purchaseDialog.state);
        GameDriver.press(53);
        if (paid) {
            // For a paid run the dialog's state is set to its targetState before frames run; an
            // unpaid run leaves it where the press put it.
            canvas.purchaseDialog.state = canvas.purchaseDialog.targetState;
        }
        GameDriver.frames(4);
        GameDriver.paint();
        // The page stays in state 4 until one more press returns to the game.
        assertEquals(4, GameCanvas.state);
        GameDriver.press(53);
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void paidPagesGiveNothingUnpaidAndTheirRewardOnceWhenPaid() throws Exception {
        enterGame(() -> { });
        int[] rewards = { 500, 400, 500, 2000 };
        for (int page = 0; page < 4; page++) {
            int gold = GameScreen.gold;
            // Each page is first tried unpaid, which must leave gold unchanged, then paid, which
            // must add that page's reward once.
            buy(page, false);
            assertEquals(gold, GameScreen.gold);

            buy(page, true);
            assertEquals(gold + rewards[page], GameScreen.gold);
        }
        // The record loaded with (2, 2) has its first two bytes set to 1, and the one loaded with
        // (3, 5) holds 2000 in four bytes that toInt joins.
        byte[] unlocks = StorageUtil.loadRecord((byte) 2, 2);
        assertEquals(1, unlocks[0]);
        assertEquals(1, unlocks[1]);
        byte[] carried = StorageUtil.loadRecord((byte) 3, 5);
        assertEquals(2000, StorageUtil.toInt(carried[0], carried[1], carried[2], carried[3]));

        // The bought gold is carried into a new game started over the save.
        synchronized (canvas) {
            GameCanvas.setState((byte) 2);
        }
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 2 && canvas.controller != null));
        // Starting a new game over the save must keep at least 2000 gold while the level goes back
        // to 1.
        GameDriver.press(53);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 3));
        assertTrue(GameScreen.gold >= 2000);
        assertEquals(1, GameScreen.heroLevel);
    }
}
