import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, with its record store in
 * memory, and drives its GameCanvas: the canvas's own loop is stopped and the tests run its
 * frames (tick, then paint), so keys in are followed by a known number of frames.
 */
public final class GameDriver {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    private static GameCanvas canvas;

    private GameDriver() {
    }

    static synchronized GameCanvas canvas() throws InterruptedException {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "CMidlet" });
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() != null) {
                    Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                    if (current instanceof GameCanvas) {
                        canvas = (GameCanvas) current;
                    }
                }
            }
            canvas.stop();
            Thread.sleep(300);
        }
        return canvas;
    }

    /**
     * From the splash (or the main menu, with no save), answers yes to sound, opens the menu,
     * picks new game and confirms it; true once the game has started.
     */
    static boolean newGame() throws InterruptedException {
        press(LEFT_SOFT);
        press(53);
        press(53);
        press(LEFT_SOFT);
        return waitFor(() -> GameCanvas.state == 3);
    }

    /** Presses and releases a key (a MIDP key code or a soft key), then runs two frames. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    /** Runs n frames of the game loop. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
            paint();
        }
    }

    /** Runs frames until the condition holds, at most 300 (or the frames given); true if it holds. */
    static boolean waitFor(Condition condition) {
        return waitFor(condition, 300);
    }

    static boolean waitFor(Condition condition, int frames) {
        for (int i = 0; i < frames && !condition.holds(); i++) {
            frames(1);
        }
        return condition.holds();
    }

    /** What the canvas paints now, as RGB pixels of a screen-sized image. */
    static int[] paint() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        image.getRGB(pixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return pixels;
    }

    interface Condition {
        boolean holds();
    }
}
