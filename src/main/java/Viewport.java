/*
 * Keeps a target's position relative to the current view and moves the shared static Canvas view
 * toward it. locateTarget fills x, y, width, height and the per-axis step limits, and scrollTo
 * turns them into at most one bounded scroll per axis before applying it. centerOn instead jumps
 * the view so a tile position is centred, clamped to the map edges.
 */
import engine.world.Canvas;

public class Viewport extends Canvas {
    /**
     * Target position minus the view origin, as set by locateTarget for type 3 targets.
     */
    public int x, y;
    public int width, height;
    /**
     * Largest scroll per axis in one scrollTo call. It comes from the target's speed, or from
     * defaultStep when that speed is 0.
     */
    public byte maxStepX, maxStepY;
    public byte defaultStep = 12;
    GameCanvas game;

    public Viewport(int x, int y, int size, boolean visible, GameCanvas game) {
        super(x, y, size, visible);
        this.game = game;
    }

    /**
     * Drops the game reference and marks this object removed; follow and the scroll methods must
     * not be called afterwards.
     */
    public void release() {
        game = null;
        setRemoved(true);
    }

    /**
     * Every locateTarget call overwrites x, y and the step limits, so when thenFocus is true the
     * values come from the game's focus target, which is followed once.
     */
    public void follow(int layer, int id, boolean thenFocus) {
        locateTarget((byte) layer, id);
        if (thenFocus) follow(game.focusType, game.focusId, false);
    }

    // Type 3 targets are on the hero layer; every other type is resolved by gameplay.
    private void locateTarget(byte type, int id) {
        if (type == 3) {
            x = game.heroLayer.getX(id) - Canvas.getViewX();
            y = game.heroLayer.getY(id) - Canvas.getViewY();
            width = 1; height = 1;
            // Using the hero's speed as the step lets the view keep pace with a moving hero; a
            // stationary hero falls back to defaultStep (12).
            maxStepX = (byte) (Geometry.abs(game.heroLayer.getSpeedX(id)) == 0 ? defaultStep : Geometry.abs(game.heroLayer.getSpeedX(id)));
            maxStepY = (byte) (Geometry.abs(game.heroLayer.getSpeedY(id)) == 0 ? defaultStep : Geometry.abs(game.heroLayer.getSpeedY(id)));
        } else game.gameplay.configureButtons(type, id);
    }

    // Scrolls toward the target until it lies inside the given area, at most one step per axis.
    public void scrollTo(int layer, int id, int left, int top, int areaWidth, int areaHeight) {
        locateTarget((byte) layer, id);
        // A zero limit becomes defaultStep, and any limit at or above tileSize is cut to tileSize
        // - 2. With tileSize 16, a limit of 20 becomes 14.
        maxStepX = maxStepX == 0 ? defaultStep : maxStepX;
        maxStepY = maxStepY == 0 ? defaultStep : maxStepY;
        maxStepX = (byte) (maxStepX >= GameCanvas.tileSize ? GameCanvas.tileSize - 2 : maxStepX);
        maxStepY = (byte) (maxStepY >= GameCanvas.tileSize ? GameCanvas.tileSize - 2 : maxStepY);

        // The right-edge case is tested before the left one. With the area's right edge at 120, a
        // step of 14 and x + width = 130, the view scrolls 10; at 150 it scrolls only 14.
        if (x + width > left + areaWidth && Geometry.abs(x + width - (left + areaWidth)) > maxStepX) {
            Canvas.scrollX(maxStepX);
        } else if (x + width > left + areaWidth && Geometry.abs(x + width - (left + areaWidth)) <= maxStepX) {
            Canvas.scrollX(Geometry.abs(x + width - (left + areaWidth)));
        } else if (x < left && Geometry.abs(x - left) > maxStepX) {
            Canvas.scrollX(-maxStepX);
        } else if (x < left && Geometry.abs(x - left) <= maxStepX) {
            Canvas.scrollX(-Geometry.abs(x - left));
        } else Canvas.scrollX(0);

        if (y + height > top + areaHeight && Geometry.abs(y + height - (top + areaHeight)) > maxStepY) {
            Canvas.scrollY(maxStepY);
        } else if (y + height > top + areaHeight && Geometry.abs(y + height - (top + areaHeight)) <= maxStepY) {
            Canvas.scrollY(Geometry.abs(y + height - (top + areaHeight)));
        } else if (y < top && Geometry.abs(y - top) > maxStepY) {
            Canvas.scrollY(-maxStepY);
        } else if (y < top && Geometry.abs(y - top) <= maxStepY) {
            Canvas.scrollY(-Geometry.abs(y - top));
        } else Canvas.scrollY(0);

        // Runs once, after both axes have been set.
        Canvas.applyScroll();
    }

    /**
     * tx and ty are tile coordinates. The view's top-left tile is put half a screen of tiles
     * before them and then clamped so the view ends 2 tiles inside the map. The check against 0
     * comes last, so a map narrower than the screen ends up at 0. For example, with a 240 px
     * screen and 16 px tiles, w is 15; tx 25 gives col 18, and on a 480 px map (30 tiles) 18 + 15
     * >= 28, so col becomes 13 and x becomes 208.
     */
    public void centerOn(int tx, int ty, int tileSize) {
        byte w = (byte) (GameCanvas.screenWidth / tileSize);
        byte h = (byte) (GameCanvas.screenHeight / tileSize);
        int col = tx - (w >> 1);
        int row = ty - (h >> 1);
        if (col + w >= Canvas.getMapWidth() / tileSize - 2) col = Canvas.getMapWidth() / tileSize - 2 - w;
        if (col <= 0) col = 0;
        if (row + h >= Canvas.getMapHeight() / tileSize - 2) row = Canvas.getMapHeight() / tileSize - 2 - h;
        if (row <= 0) row = 0;
        Canvas.setPosition(col * tileSize, row * tileSize);
    }
}
