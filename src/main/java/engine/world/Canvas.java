package engine.world;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The stage map and the view on it. Both are static and shared by every caller; the camera
 * instance gives the view its size and the tile size.
 *
 * A stage file /map/N.txt holds whitespace-separated fields in this order: cols, rows and seed;
 * rows lines of cols characters ('.' floor, '#' solid); the door count and one line per door
 * (row, col, height, width, side, stage, entrance); then three item lists, for the object/NPC,
 * enemy and effect layers, each a count and one line per item (type, x, y, variant, extra,
 * flipped, param, target, action, value). A door with a stage of 0 or more turns its cells into
 * exits to that stage's entrance.
 */
public class Canvas {
    // Cell values: free floor, solid, and exit of door n at EXIT + n.
    private static final byte FREE = 0;
    private static final byte SOLID = 1;
    private static final byte EXIT = 2;

    private static int viewWidth, viewHeight, tileSize;
    private static Canvas view;
    private static int viewX, viewY;
    private static int stepX, stepY;

    private static int cols, rows, seed;
    private static byte[][] tiles;
    private static byte[][] cells;
    private static short[][] doors;
    private static short[][][] items;
    private static byte tileset;
    private static Image tileImage;
    private static final short[] target = new short[2];
    private static InputStream in;

    private boolean visible;
    private boolean removed;

    /**
     * The view is viewWidth x viewHeight pixels over tiles of tileSize pixels. The background is
     * drawn only while this camera is visible and not removed.
     */
    public Canvas(int viewWidth, int viewHeight, int tileSize, boolean visible) {
        Canvas.viewWidth = viewWidth;
        Canvas.viewHeight = viewHeight;
        Canvas.tileSize = tileSize;
        this.visible = visible;
        view = this;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    public static int getRight() {
        return viewX + viewWidth;
    }

    public static int getBottom() {
        return viewY + viewHeight;
    }

    public static int getMapWidth() {
        return cols * tileSize;
    }

    public static int getMapHeight() {
        return rows * tileSize;
    }

    public static void scrollX(int dx) {
        stepX = dx;
    }

    public static void scrollY(int dy) {
        stepY = dy;
    }

    // Moves the view by the pending steps; it stops at the map's edges, and a map smaller than
    // the view stays at 0.
    public static void applyScroll() {
        viewX = Math.min(viewX + stepX, getMapWidth() - viewWidth);
        if (viewX < 0) viewX = 0;
        viewY = Math.min(viewY + stepY, getMapHeight() - viewHeight);
        if (viewY < 0) viewY = 0;
        stepX = 0;
        stepY = 0;
    }

    public static void setPosition(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public static void setCell(int row, int col, byte value) {
        cells[row][col] = value;
    }

    public static int yToRow(long y) {
        return (int) (y / tileSize);
    }

    public static int xToCol(int x) {
        return x / tileSize;
    }

    public static int colToX(int col) {
        return col * tileSize;
    }

    public static int rowToY(int row) {
        return row * tileSize;
    }

    // The cell value: FREE, SOLID or an exit. Everything outside the map is solid.
    public static int getTile(int row, int col) {
        if (row < 0 || col < 0 || row >= rows || col >= cols) return SOLID;
        return cells[row][col];
    }

    // The cell value at a pixel.
    public static int getCellAt(int x, int y) {
        if (x < 0 || y < 0) return SOLID;
        return getTile(y / tileSize, x / tileSize);
    }

    // The stage and entrance an exit cell at this pixel leads to; {-1, -1} when it is no exit.
    public static short[] resolveTarget(int x, int y) {
        int cell = getCellAt(x, y);
        if (cell >= EXIT) {
            target[0] = doors[cell - EXIT][5];
            target[1] = doors[cell - EXIT][6];
        } else {
            target[0] = -1;
            target[1] = -1;
        }
        return target;
    }

    // Door i: row, col, height, width (in tiles) and the side the hero is put at (1 below, 2 left, 3 right).
    public static short[] getDoor(byte i) {
        return doors[i];
    }

    public static int getSeed() {
        return seed;
    }

    /**
     * Reads stage's map. The background is drawn with tileset image /map/tiles<tileset>.png,
     * one tile per column: 0 floor, 1 solid, 2 exit.
     */
    public static void load(short stage, byte tileset) {
        in = Canvas.class.getResourceAsStream("/map/" + stage + ".txt");
        try {
            cols = nextInt();
            rows = nextInt();
            seed = nextInt();
            tiles = new byte[rows][cols];
            cells = new byte[rows][cols];
            for (int r = 0; r < rows; r++) {
                String line = next();
                for (int c = 0; c < cols; c++) {
                    cells[r][c] = line.charAt(c) == '#' ? SOLID : FREE;
                    tiles[r][c] = cells[r][c];
                }
            }
            doors = new short[nextInt()][7];
            for (int d = 0; d < doors.length; d++) {
                for (int k = 0; k < 7; k++) doors[d][k] = (short) nextInt();
                if (doors[d][5] >= 0) {
                    for (int r = doors[d][0]; r < doors[d][0] + doors[d][2]; r++) {
                        for (int c = doors[d][1]; c < doors[d][1] + doors[d][3]; c++) {
                            cells[r][c] = (byte) (EXIT + d);
                            tiles[r][c] = EXIT;
                        }
                    }
                }
            }
            items = new short[3][][];
            for (int layer = 0; layer < 3; layer++) {
                items[layer] = new short[nextInt()][10];
                for (int i = 0; i < items[layer].length; i++) {
                    for (int k = 0; k < 10; k++) items[layer][i][k] = (short) nextInt();
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("/map/" + stage + ".txt");
        }
        if (tileset != Canvas.tileset) tileImage = null;
        Canvas.tileset = tileset;
    }

    // Empties the three layers and spawns the loaded map's objects/NPCs, enemies and effects.
    public static void attachLayers(Board objects, Board enemies, Board effects) {
        fill(objects, items[0]);
        fill(enemies, items[1]);
        fill(effects, items[2]);
    }

    private static void fill(Board layer, short[][] list) {
        for (int i = 0; i < layer.count(); i++) {
            layer.setRemoved(i, true);
        }
        for (int i = 0; i < list.length; i++) {
            short[] it = list[i];
            layer.spawn(it[1], it[2], it[0], (byte) it[3], (byte) it[4], it[5] != 0, "null",
                    (byte) it[6], (byte) it[7], (byte) it[8], it[9]);
        }
    }

    // Draws the map cells the view covers.
    public static void drawBackground(Graphics g) {
        if (!view.visible || view.removed) return;
        if (tileImage == null) {
            try {
                tileImage = Image.createImage("/map/tiles" + tileset + ".png");
            } catch (IOException e) {
                return;
            }
        }
        int lastRow = Math.min(rows - 1, (viewY + viewHeight) / tileSize);
        int lastCol = Math.min(cols - 1, (viewX + viewWidth) / tileSize);
        for (int r = viewY / tileSize; r <= lastRow; r++) {
            for (int c = viewX / tileSize; c <= lastCol; c++) {
                g.drawRegion(tileImage, tiles[r][c] * tileSize, 0, tileSize, tileSize, Sprite.TRANS_NONE,
                        c * tileSize - viewX, r * tileSize - viewY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static String next() throws IOException {
        StringBuffer token = new StringBuffer();
        int ch = in.read();
        while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') ch = in.read();
        while (ch > ' ') {
            token.append((char) ch);
            ch = in.read();
        }
        return token.toString();
    }

    private static int nextInt() throws IOException {
        return Integer.parseInt(next());
    }
}
