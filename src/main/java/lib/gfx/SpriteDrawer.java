package lib.gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.world.Canvas;

/**
 * The sprites of every item type, one per table slot. A sprite named N is the image pack
 * /da/N.dat and the data /da/N.spr, all big-endian s16 after two u8 counts:
 * u8 frameCount, then per frame image, offsetX, offsetY, body x, y, w, h, attack x, y, w, h;
 * u8 actionCount, then per action a u8 stepCount and per step frame, ticks, speedX, speedY.
 * Offsets and boxes are relative to the item's position and face right; a flipped item mirrors
 * them around its x. A type that was never registered is registered on first use as sprite
 * "sp" + type in the first free slot.
 */
public class SpriteDrawer {
    // Step fields
    public static final int FRAME = 0;
    public static final int TICKS = 1;
    public static final int SPEED_X = 2;
    public static final int SPEED_Y = 3;
    // Frame fields
    private static final int IMAGE = 0;
    private static final int OFFSET_X = 1;
    private static final int OFFSET_Y = 2;
    public static final int BODY_X = 3;
    public static final int BODY_Y = 4;
    public static final int BODY_W = 5;
    public static final int BODY_H = 6;
    public static final int ATTACK_X = 7;
    public static final int ATTACK_Y = 8;
    public static final int ATTACK_W = 9;
    public static final int ATTACK_H = 10;
    private static final int FRAME_FIELDS = 11;
    private static final int STEP_FIELDS = 4;

    private static final int SLOTS = 32;
    private static final short[] types = new short[SLOTS];
    private static final Image[][] images = new Image[SLOTS][];
    private static final short[][][] frames = new short[SLOTS][][];
    private static final short[][][][] actions = new short[SLOTS][][][];

    public static void register(short type, String name, int slot) {
        String path = "/da/" + name + ".spr";
        InputStream stream = SpriteDrawer.class.getResourceAsStream(path);
        if (stream == null) {
            throw new RuntimeException(path);
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            short[][] frameTable = new short[in.readUnsignedByte()][FRAME_FIELDS];
            for (int f = 0; f < frameTable.length; f++) {
                for (int k = 0; k < FRAME_FIELDS; k++) {
                    frameTable[f][k] = in.readShort();
                }
            }
            short[][][] actionTable = new short[in.readUnsignedByte()][][];
            for (int a = 0; a < actionTable.length; a++) {
                actionTable[a] = new short[in.readUnsignedByte()][STEP_FIELDS];
                for (int s = 0; s < actionTable[a].length; s++) {
                    for (int k = 0; k < STEP_FIELDS; k++) {
                        actionTable[a][s][k] = in.readShort();
                    }
                }
            }
            in.close();
            images[slot] = ImageLoader.loadImages("/da/" + name + ".dat");
            frames[slot] = frameTable;
            actions[slot] = actionTable;
            types[slot] = type;
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    private static int slotOf(short type) {
        for (int s = 0; s < SLOTS; s++) {
            if (frames[s] != null && types[s] == type) {
                return s;
            }
        }
        int free = 0;
        while (frames[free] != null) {
            free++;
        }
        register(type, "sp" + type, free);
        return free;
    }

    public static int getStepCount(short type, int action) {
        return actions[slotOf(type)][action].length;
    }

    /** Field FRAME, TICKS, SPEED_X or SPEED_Y of a step, speedX as seen facing right. */
    public static int getStep(short type, int action, int step, int field) {
        return actions[slotOf(type)][action][step][field];
    }

    /** Field BODY_X ... ATTACK_H of a frame; a flipped x is mirrored around the item's x. */
    public static int getBox(short type, int frame, int field, boolean flip) {
        short[] f = frames[slotOf(type)][frame];
        if (flip && (field == BODY_X || field == ATTACK_X)) {
            return -f[field] - f[field + 2];
        }
        return f[field];
    }

    /** Whether the frame's image, for an item at world x, y, lies at least partly in the view. */
    public static boolean isVisible(short type, byte frame, int x, int y, boolean flip) {
        int s = slotOf(type);
        short[] f = frames[s][frame];
        Image image = images[s][f[IMAGE]];
        int left = flip ? x - f[OFFSET_X] - image.getWidth() : x + f[OFFSET_X];
        int top = y + f[OFFSET_Y];
        return left < Canvas.getRight() && left + image.getWidth() > Canvas.getViewX()
                && top < Canvas.getBottom() && top + image.getHeight() > Canvas.getViewY();
    }

    /** Draws frame of type's sprite for an item at world x, y. */
    public static void drawSprite(Graphics g, int x, int y, short type, byte frame, boolean flip) {
        int s = slotOf(type);
        short[] f = frames[s][frame];
        Image image = images[s][f[IMAGE]];
        int left = flip ? x - f[OFFSET_X] - image.getWidth() : x + f[OFFSET_X];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                left - Canvas.getViewX(), y + f[OFFSET_Y] - Canvas.getViewY(), Graphics.TOP | Graphics.LEFT);
    }
}
