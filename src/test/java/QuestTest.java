/*
 * Drives one shared game through JUnit, with the tests run in name order so each picks up what the
 * one before left: a_ starts a new game and plays the first quest to its debrief, d_ to g_ carry
 * on from there, and h_ and i_ each start a new game. playScenes answers scripted scenes frame by
 * frame until a condition holds, and action queues a pending action for the game loop. Assertions
 * read static state on GameScreen, GameCanvas and CommandRunner, and any setup that writes that
 * state mid-game takes the canvas lock first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game from the new-game prologue on: the quest arena, travel, a quest's clear and rewards,
 * the quest board, the camp, game over and the win. Methods run in name order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {
    /**
     * Set by a_ and reused by every later test, so the later tests only work after a_ has run,
     * which the name ordering arranges.
     */
    private static GameCanvas canvas;

    /** Answers what scripted scenes wait for (dialogs, tutorial keys, narration) until done holds. */
    private static boolean playScenes(GameDriver.Condition done) throws Exception {
        // Indexed by the prompt number from getPromptKey; index 6 is never read here, because that
        // prompt is answered with the RIGHT game key instead (as i_ checks).
        int[] tabKeys = { 55, 57, 42, 35, 53, 0, 0, 0, 49, 51 };
        // Capped at 600 rounds of two frames, so a scene that never reaches done makes the
        // caller's assertion fail instead of hanging the run.
        for (int i = 0; i < 600 && !done.holds(); i++) {
            GameDriver.frames(2);
            // Answers only while the game is in state 3 with a script active; otherwise the frames
            // just pass, and an open key prompt is answered before a running command, which comes
            // before a fade.
            if (GameCanvas.state == 3 && CommandRunner.isActive) {
                int tab = canvas.gameplay.getPromptKey();
                if (canvas.gameplay.keyPromptOpen) {
                    GameDriver.press(tab == 6 ? canvas.getKeyCode(Canvas.RIGHT) : tabKeys[tab]);
                } else if (CommandRunner.inCommand) {
                    GameDriver.press(53);
                } else if (GameScreen.isFading) {
                    GameDriver.press(GameDriver.RIGHT_SOFT);
                }
            }
        }
        // Checks done again rather than trusting the loop's exit, since the loop also stops when
        // the round cap runs out.
        return done.holds();
    }

    /**
     * Writes the static pendingAction and runs three frames so the game loop can take it up;
     * callers then wait for its effect, e.g. 6 in e_ leads to stage 0.
     */
    private static void action(int pa) throws Exception {
        GameScreen.pendingAction = pa;
        GameDriver.frames(3);
    }

    @Test
    public void a_aNewGamePlaysQuest0ByKeysThroughItsTutorialToTheDebrief() throws Exception {
        // Lets 20 frames run on the shared canvas before starting the new game.
        canvas = GameDriver.canvas();
        GameDriver.frames(20);
        assertTrue(GameDriver.newGame());
        assertEquals(1, GameScreen.stageNumber);
        // The arena: attack step, the hero held to one screen width, every soldier in reach.
        assertTrue(playScenes(() -> GameScreen.stageNumber == 3 && GameDriver.fieldFree()));
        // Guide step 12 and the busy flag confirm the attack step is live before fighting until
        // the game queues scene 2.
        assertEquals(12, canvas.gameplay.getGuideStep());
        assertTrue(GameScreen.busy);
        assertTrue(GameDriver.fight(() -> GameScreen.pendingScene == 2));
        assertTrue(playScenes(() -> GameDriver.fieldFree()));
        // The walk-and-talk step: the officer lifts the lock and sends the hero to the camp.
        assertEquals(11, canvas.gameplay.getGuideStep());
        // Finds the NPC of type 100 and steps the hero toward it, up to 300 times, until
        // GameScreen.lastIndex names it; the press after that talks to it.
        int officer = canvas.npcLayer.indexOfType((short) 100);
        for (int i = 0; i < 300 && GameScreen.lastIndex != officer; i++) {
            GameDriver.stepTo(canvas.npcLayer.getX(officer), canvas.npcLayer.getY(officer), 4, false);
        }
        GameDriver.press(53);
        // busy is false once the officer has been talked to, which the camp trip below needs.
        assertFalse(GameScreen.busy);
        assertTrue(playScenes(() -> GameScreen.stageNumber == 0 && GameDriver.fieldFree()));
        assertEquals(17, canvas.gameplay.getGuideStep());
        // Walking out of the camp returns to the arena, then its exit leads on through the wipe.
        assertTrue(GameDriver.walkOut(0));
        // The arena must be on screen 10 and unpaused before the right soft key dismisses it,
        // after which the guide step reads 0.
        assertTrue(GameDriver.waitFor(() -> GameScreen.stageNumber == 3 && GameScreen.screen == 10 && !GameScreen.paused));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, canvas.gameplay.getGuideStep());
        assertTrue(GameDriver.walkOut(4));
        assertTrue(playScenes(() -> GameScreen.screen == 13 && !CommandRunner.isActive));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // The quest's fight, its rating, unlock, countdown and debrief with the reward.
        assertTrue(GameDriver.fight(() -> GameScreen.screen == 14));
        // Funds are read just before the debrief so the reward can be checked as a difference of
        // 100, whatever the hero already held.
        int funds = canvas.gameplay.player.getFunds();
        GameDriver.press(53);
        assertEquals(15, GameScreen.screen);
        // The first clear unlocks quest 1 on screen 15; the next press goes to screen 0 and back
        // to stage 3 with a script running.
        assertEquals(1, canvas.gameplay.lastUnlocked);
        GameDriver.press(53);
        assertEquals(0, GameScreen.screen);
        assertTrue(GameDriver.waitFor(() -> GameScreen.stageNumber == 3 && CommandRunner.isActive));
        assertEquals(funds + 100, canvas.gameplay.player.getFunds());
        assertEquals(1, canvas.gameplay.checkpointTimes[0]);
        // Leaves the game on screen 29, which d_ starts from.
        assertTrue(playScenes(() -> GameScreen.screen == 29));
    }

    @Test
    public void d_theQuestBoardStartsTheChosenQuestOrLeaves() throws Exception {
        // From screen 29 the press opens the quest board (screen 16); moving down picks the second
        // entry and two more presses start it on stage 5.
        GameDriver.press(53);
        assertEquals(16, GameScreen.screen);
        GameDriver.press(canvas.getKeyCode(Canvas.DOWN));
        GameDriver.press(53);
        GameDriver.press(53);
        assertTrue(GameDriver.waitFor(() -> GameScreen.stageNumber == 5 && GameScreen.screen == 0));
        assertTrue(CommandRunner.isActive);
        // The briefing takes the quest up (action 12), which sets the chapter for the arrival scene.
        assertTrue(playScenes(() -> GameScreen.pendingScene == 3 && !CommandRunner.isActive));
    }

    @Test
    public void e_theCampKeepsTheStageAndItsEnemiesForTheReturn() throws Exception {
        // Counts the live enemies among the first 100 slots before the camp trip, to compare with
        // the count after coming back.
        int alive = 0;
        for (int e = 0; e < 100; e++) {
            alive += canvas.enemyLayer.isRemoved(e) ? 0 : 1;
        }
        action(6);
        assertTrue(GameDriver.waitFor(() -> GameScreen.stageNumber == 0 && !GameScreen.paused && !CommandRunner.isActive));
        // The right soft key leaves the camp; the stage must be 5 again on screen 10.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.waitFor(() -> GameScreen.stageNumber == 5 && GameScreen.screen == 10));
        int back = 0;
        for (int e = 0; e < 100; e++) {
            back += canvas.enemyLayer.isRemoved(e) ? 0 : 1;
        }
        assertEquals(alive, back);
    }

    @Test
    public void f_ratingBandsAndUnlockSteps() throws Exception {
        GameScreen game = canvas.gameplay;
        // Each row is { battleTicks, battleCounter, expected difficulty } at stage 9, e.g. 301
        // ticks give 1 with a counter of 9 but 5 with a counter of 10, and 50 ticks with 0 give 5.
        int[][] bands = { { 301, 9, 1 }, { 301, 10, 5 }, { 250, 12, 2 }, { 150, 19, 3 }, { 60, 29, 4 }, { 50, 0, 5 } };
        GameScreen.stageNumber = 9;
        for (int i = 0; i < bands.length; i++) {
            GameScreen.battleTicks = bands[i][0];
            GameScreen.battleCounter = bands[i][1];
            assertEquals(bands[i][2], game.getDifficulty());
        }
        GameScreen.stageNumber = 3;
        // At stage 3 the difficulty is 1 even with the last row's values still set.
        assertEquals(1, game.getDifficulty());
        // At a quest's last stage: the first clear unlocks the next quest, the next shows the hint
        // once, then the countdown starts.
        GameScreen.stageNumber = 9;
        game.lastUnlocked = 1;
        GameScreen.questStates[1] = 0;
        // The first call raises lastUnlocked from 1 to 2 and opens screen 15; checkUnlocks then
        // opens screen 17, and the second checkStageUnlock goes on to screen 0.
        game.checkStageUnlock(53);
        assertEquals(2, game.lastUnlocked);
        assertEquals(15, GameScreen.screen);
        game.checkUnlocks(53);
        assertEquals(17, GameScreen.screen);
        game.checkStageUnlock(53);
        assertEquals(0, GameScreen.screen);
        // Puts back stage 5 and screen 0 so the tests after this one start from the stage d_
        // entered.
        GameScreen.stageNumber = 5;
        GameScreen.screen = 0;
    }

    @Test
    public void fa_aQuest3ReplayAfterItsHintGivesItem45OnceToTheHeroWhoCatchesTheWalkIn() throws Exception {
        GameScreen game = canvas.gameplay;
        // Waits for a free field with no turn flag so the change below doesn't land in the middle
        // of a scene.
        assertTrue(playScenes(() -> GameDriver.fieldFree() && !GameScreen.turnFlag));
        // Stage, unlock and quest state are set in one lock so the game loop sees them together,
        // on screen 14 where a_ stood after its quest's fight.
        synchronized (canvas) {
            GameScreen.stageNumber = 23;
            game.lastUnlocked = 4;
            GameScreen.questStates[3] = 0;
            GameScreen.screen = 14;
        }
        // Item 45's count is taken first so a single grant can be checked as held + 1.
        int held = game.player.getCountOf(45);
        GameDriver.press(53);
        assertEquals(17, GameScreen.screen);
        // Quest 3's state goes from 0 to 1 when the hint shows and to 2 once the item is given.
        assertEquals(1, GameScreen.questStates[3]);
        GameDriver.press(53);
        // The debrief's walk-in: the unit walks off to the right; the hero is put level with it.
        assertTrue(playScenes(() -> GameScreen.dropping && !CommandRunner.isActive));
        synchronized (canvas) {
            // Moves hero 0 to enemy 0's x, keeping its own y, so the hero is level with the
            // walking unit and the drop can finish.
            canvas.heroLayer.setPosition(0, canvas.enemyLayer.getX(0), canvas.heroLayer.getY(0));
        }
        assertTrue(GameDriver.waitFor(() -> !GameScreen.dropping));
        assertEquals(held + 1, game.player.getCountOf(45));
        assertEquals(2, GameScreen.questStates[3]);
        assertTrue(playScenes(() -> GameScreen.screen == 29));
        GameDriver.press(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void g_theLastStageClearWinsAndTheOverSceneReturnsToTheMenu() throws Exception {
        // Stage 57 is set under the lock; action 9 must then set gameWon with a script running,
        // and the scenes end back in the menu, state 2.
        synchronized (canvas) {
            GameScreen.stageNumber = 57;
        }
        action(9);
        assertTrue(GameDriver.waitFor(() -> canvas.gameplay.gameWon && CommandRunner.isActive));
        assertTrue(playScenes(() -> GameCanvas.state == 2));
    }

    @Test
    public void h_theHeroDyingEndsTheGameAndTheMenuReturns() throws Exception {
        // Starts a new game over the won one; the slot data change is made under the lock, and the
        // test expects the menu, state 2, to follow from it.
        GameDriver.frames(20);
        assertTrue(GameDriver.newGame());
        GameDriver.frames(10);
        synchronized (canvas) {
            LevelData.setSlotData(3, 0, 1, 0);
        }
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 2));
    }

    @Test
    public void i_aTutorialKeyPopupIsDrawnOverTheFieldUntilItsOwnKey() throws Exception {
        assertTrue(GameDriver.newGame());
        // Plays until a key prompt opens; prompt 6 stays open through the other key's press and
        // closes only on RIGHT.
        assertTrue(playScenes(() -> canvas.gameplay.keyPromptOpen));
        assertEquals(6, canvas.gameplay.getPromptKey());
        GameDriver.press(53);
        assertTrue(canvas.gameplay.keyPromptOpen);
        int[] up = GameDriver.paint();
        GameDriver.press(canvas.getKeyCode(Canvas.RIGHT));
        assertFalse(canvas.gameplay.keyPromptOpen);
        int[] gone = GameDriver.paint();
        // The popup's box: its top edge in the window border colour, white text inside.
        int w = GameCanvas.screenWidth, top = (GameScreen.centerY - 12) * w + GameScreen.centerX - 74;
        int border = canvas.gameplay.dialogBox.windowBorder[2];
        boolean edgeUp = true, edgeGone = true, textUp = false;
        for (int x = 0; x < 148; x++) {
            // Alpha is masked off before comparing, the box is 148 pixels wide, and rows 1 to 22
            // are scanned for white text.
            edgeUp &= (up[top + x] & 0xFFFFFF) == border;
            edgeGone &= (gone[top + x] & 0xFFFFFF) == border;
            for (int y = 1; y < 23; y++) {
                textUp |= (up[top + y * w + x] & 0xFFFFFF) == 0xFFFFFF;
            }
        }
        assertTrue(edgeUp && textUp);
        // Once the popup closes at least one pixel of that edge must differ from the border
        // colour.
        assertFalse(edgeGone);
    }
}
