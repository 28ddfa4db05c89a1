import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.world.Board;
import engine.world.Canvas;

/**
 * Static maths and drawing helpers shared by the layers and the screens.
 */
public class Geometry {

    private static final Random random = new Random();

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** A random int from low up to but not including high; low when the range is empty. */
    public static int randomBetween(int low, int high) {
        if (high <= low) {
            return low;
        }
        return low + (random.nextInt() >>> 1) % (high - low);
    }

    /** part of total, scaled to length; 0 when total is not positive. */
    public static int proportion(int part, int total, int length) {
        if (total <= 0) {
            return 0;
        }
        return part * length / total;
    }

    /** The offset of a scroll marker for index out of maxIndex along a track. */
    public static int scrollBarOffset(int index, int maxIndex, int trackLength) {
        if (maxIndex <= 0) {
            return 0;
        }
        return index * trackLength / maxIndex;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Loads "img/name" from /img/name.png; null when it can't be read. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    public static void drawImageTransformed(Image image, Graphics g, int transform, int x, int y) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws each digit c of digits as images[base + c - '0'], left to right from x. */
    public static void drawDigits(Graphics g, Image[] images, String digits, int x, int y, int align, int base) {
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            Image digit = images[base + c - '0'];
            g.drawImage(digit, x, y, Graphics.TOP | Graphics.LEFT);
            x += digit.getWidth();
        }
    }

    /** Darkens a rectangle with the current colour at alpha 0..255 (100 = the usual shade). */
    public static void fadeRect(Graphics g, int x, int y, int width, int height, int alpha) {
        int[] row = new int[width];
        int argb = (alpha << 24) | (g.getColor() & 0xffffff);
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }

    /**
     * Moves item slot of board by dx, dy. The box left, top, right, bottom is its body in world
     * coordinates; with collide set, a step that would put the box on a cell whose flag is
     * blocked is cut short on that axis, to the last pixel before that cell.
     */
    public static void moveUnit(Board board, int slot, int left, int top, int right, int bottom, int dx, int dy, int blocked, boolean collide) {
        if (collide) {
            while (dx != 0 && hitsCell(left + dx, top, right + dx, bottom, blocked)) {
                dx -= dx > 0 ? 1 : -1;
            }
            while (dy != 0 && hitsCell(left + dx, top + dy, right + dx, bottom + dy, blocked)) {
                dy -= dy > 0 ? 1 : -1;
            }
        }
        board.moveBy(slot, (byte) dx, (byte) dy);
    }

    private static boolean hitsCell(int left, int top, int right, int bottom, int blocked) {
        for (int row = Canvas.yToRow(top); row <= Canvas.yToRow(bottom - 1); row++) {
            for (int col = Canvas.xToCol(left); col <= Canvas.xToCol(right - 1); col++) {
                if (Canvas.getTile(row, col) == blocked) {
                    return true;
                }
            }
        }
        return false;
    }
}
