/*
 * Checks the packed data files against what the screens read. The font header in word.dat gives
 * the glyph count. Each string table must hold enough non-empty rows, and every glyph id in them
 * must fall below that count. ui.bin must yield 34 frames that each set a colour when drawn, and
 * window types 0 to 3 must draw without throwing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import engine.core.io.DataReader;

public class TextDataTest {

    /** Reads a table the way GameScreen.loadShortGrid does and checks every glyph is in the font. */
    static int rows(String path, int glyphs) throws Exception {
        // A table is a short row count, then for each row a short length followed by that many
        // short glyph ids; the row count is returned.
        DataReader reader = new DataReader(path);
        int count = reader.readShort();
        for (int row = 0; row < count; row++) {
            int length = reader.readShort();
            assertTrue(length > 0);
            for (int i = 0; i < length; i++) {
                int glyph = reader.readShort();
                assertTrue(glyph >= 0 && glyph < glyphs);
            }
        }
        return count;
    }

    @Test
    public void stringTablesReachEveryRowTheScreensRead() throws Exception {
        DataReader font = new DataReader("/word.dat");
        int glyphs = font.readShort();
        assertEquals(18, font.readByte());
        assertEquals(0, font.readByte());
        // getTileRow reaches rows 0..255 of name.str and 256..290 in name1.str; items go to id 56.
        assertEquals(256, rows("/name.str", glyphs));
        assertTrue(rows("/name1.str", glyphs) >= 35);
        assertTrue(rows("/thing.str", glyphs) >= 57);
    }

    @Test
    public void framesAndWindowsCoverTheIdsTheScreensDraw() throws Exception {
        FrameRenderer frames = new FrameRenderer(new javax.microedition.lcdui.Image[0], "/ui.bin");
        assertEquals(34, frames.frames.length);
        // The anonymous Graphics can't assign to a local, so setColor counts into a one-element
        // array.
        final int[] calls = new int[1];
        Graphics g = new Graphics() {
            public void setColor(int rgb) {
                calls[0]++;
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRect(int x, int y, int w, int h) {
            }
        };
        // Each frame id 0 to 33 must set a colour at least once, so no id draws nothing.
        for (int id = 0; id < 34; id++) {
            calls[0] = 0;
            frames.drawFrame(g, id, null, 0, 0);
            assertTrue(calls[0] > 0);
        }
        for (int type = 0; type < 4; type++) {
            // Window types only need to draw without throwing; nothing is asserted on their
            // output.
            frames.drawWindow(g, type, 0, 0, 60, 20);
        }
    }
}
