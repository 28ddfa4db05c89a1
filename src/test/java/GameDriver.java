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

    /** Holds a key down for n frames, then releases it and runs one frame. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    static boolean fieldFree() {
        return GameCanvas.state == 3 && GameScreen.screen == 0 && !CommandRunner.isActive && !GameScreen.paused;
    }

    /**
     * Walks one step toward (x, y) with the direction keys, the vertical axis last unless xLast;
     * where a step is blocked, steps along the other axis instead. True once within tol.
     */
    static boolean stepTo(int x, int y, int tol, boolean xLast) {
        int dx = x - canvas.heroLayer.getX(0), dy = y - canvas.heroLayer.getY(0);
        if (Math.abs(dx) <= tol && Math.abs(dy) <= tol) {
            return true;
        }
        boolean vertical = xLast ? Math.abs(dy) > tol : Math.abs(dx) <= tol;
        int ox = canvas.heroLayer.getX(0), oy = canvas.heroLayer.getY(0);
        hold(vertical ? (dy > 0 ? 56 : 50) : (dx > 0 ? 54 : 52), 1);
        if (ox == canvas.heroLayer.getX(0) && oy == canvas.heroLayer.getY(0)) {
            hold(vertical ? (dx > 0 ? 54 : 52) : (dy > 0 ? 56 : 50), 2);
        }
        return false;
    }

    /** Walks onto the map cells that lead to the given stage; true once the stage has changed. */
    static boolean walkOut(int stage) {
        int from = GameScreen.stageNumber;
        for (int y = 8; y < engine.world.Canvas.getMapHeight(); y += 16) {
            for (int x = 8; x < engine.world.Canvas.getMapWidth(); x += 16) {
                if (engine.world.Canvas.resolveTarget(x, y)[0] == stage) {
                    for (int i = 0; i < 400 && GameScreen.stageNumber == from; i++) {
                        if (!fieldFree() || stepTo(x, y, 4, false)) {
                            frames(1);
                        }
                    }
                    return GameScreen.stageNumber != from;
                }
            }
        }
        return false;
    }

    /** Walks up to the nearest live enemy, faces it and attacks with 5, until done holds. */
    static boolean fight(Condition done) {
        int e = -1;
        for (int i = 0; i < 3000 && !done.holds(); i++) {
            // The nearest live enemy is kept as the target until it dies.
            if (!alive(e)) {
                int best = Integer.MAX_VALUE;
                for (int j = 0; j < canvas.enemyLayer.count(); j++) {
                    int d = Math.abs(canvas.enemyLayer.getX(j) - canvas.heroLayer.getX(0)) + Math.abs(canvas.enemyLayer.getY(j) - canvas.heroLayer.getY(0));
                    if (alive(j) && d < best) {
                        best = d;
                        e = j;
                    }
                }
            }
            if (!fieldFree() || !alive(e)) {
                frames(1);
                continue;
            }
            int ex = canvas.enemyLayer.getX(e);
            int side = ex >= canvas.heroLayer.getX(0) ? -1 : 1;
            if (stepTo(ex + side * 32, canvas.enemyLayer.getY(e), 5, true)) {
                hold(side < 0 ? 54 : 52, 1);
                hold(53, 8);
            }
        }
        return done.holds();
    }

    private static boolean alive(int e) {
        return e >= 0 && !canvas.enemyLayer.isRemoved(e) && LevelData.getSlotData(1, e, 2) > 0;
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
