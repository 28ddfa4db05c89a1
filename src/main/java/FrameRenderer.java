import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.io.DataReader;

/**
 * Window frames and boxes of the screens. The layout file holds, big-endian:
 * s16 frameCount, then per frame u8 partCount and its parts, each a s8 kind and then
 *   kind 0 (image):        s16 image, s16 dx, s16 dy, s8 transform
 *   kind 1 (filled rect):  s16 dx, s16 dy, s16 w, s16 h, s32 rgb
 *   kind 2 (rect outline): s16 dx, s16 dy, s16 w, s16 h, s32 rgb
 * then s16 windowCount, and per window type s32 fill rgb, s32 border rgb.
 */
public class FrameRenderer {

    Image[] images;
    /** Per frame, its parts as six ints each: kind, then the fields in file order. */
    int[][] frames;
    int[] windowFill;
    int[] windowBorder;

    public FrameRenderer(Image[] images, String path) throws IOException {
        this.images = images;
        DataReader reader = new DataReader(path);
        frames = new int[reader.readShort()][];
        for (int f = 0; f < frames.length; f++) {
            int[] parts = new int[(reader.readByte() & 0xff) * 6];
            for (int p = 0; p < parts.length; p += 6) {
                parts[p] = reader.readByte();
                if (parts[p] == 0) {
                    parts[p + 1] = reader.readShort();
                    parts[p + 2] = reader.readShort();
                    parts[p + 3] = reader.readShort();
                    parts[p + 4] = reader.readByte();
                } else {
                    for (int i = 1; i <= 4; i++) {
                        parts[p + i] = reader.readShort();
                    }
                    parts[p + 5] = reader.readInt();
                }
            }
            frames[f] = parts;
        }
        windowFill = new int[reader.readShort()];
        windowBorder = new int[windowFill.length];
        for (int t = 0; t < windowFill.length; t++) {
            windowFill[t] = reader.readInt();
            windowBorder[t] = reader.readInt();
        }
        reader.close();
    }

    /** Draws frame id with its top left at (x, y), from imageSet when given, else the own images. */
    public void drawFrame(Graphics g, int id, Image[] imageSet, int x, int y) {
        Image[] set = imageSet != null ? imageSet : images;
        int[] parts = frames[id];
        for (int p = 0; p < parts.length; p += 6) {
            if (parts[p] == 0) {
                Image image = set[parts[p + 1]];
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), parts[p + 4],
                        x + parts[p + 2], y + parts[p + 3], Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(parts[p + 5]);
                if (parts[p] == 1) {
                    g.fillRect(x + parts[p + 1], y + parts[p + 2], parts[p + 3], parts[p + 4]);
                } else {
                    g.drawRect(x + parts[p + 1], y + parts[p + 2], parts[p + 3] - 1, parts[p + 4] - 1);
                }
            }
        }
    }

    /** A box of window type 0..3 filling (x, y, w, h), border included. */
    public void drawWindow(Graphics g, int type, int x, int y, int w, int h) {
        g.setColor(windowFill[type]);
        g.fillRect(x, y, w, h);
        g.setColor(windowBorder[type]);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
