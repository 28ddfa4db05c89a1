import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engine.world.Canvas;

/** New game from the main menu asks to overwrite, then puts the hero on the first map running "start". */
public class NewGameTest {
    @Test
    public void newGameAsksThenStartsOnTheFirstMap() throws Exception {
        GameCanvas canvas = GameDriver.canvas();
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(53);
        GameDriver.press(53);
        assertEquals(2, GameCanvas.state);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertTrue(GameDriver.waitFor(() -> GameCanvas.state == 3));
        assertEquals(1, GameScreen.stageNumber);
        assertTrue(CommandRunner.isActive);
        assertFalse(canvas.heroLayer.isRemoved(0));
        assertTrue(Canvas.getMapWidth() > 0);
        GameDriver.paint();
    }
}
