/*
 * Exercises both modes of TextRenderer against a recording Graphics, under a fake device font of
 * 10 px a character, 16 px a line and baseline 13. Glyph-mode tests build a one-glyph 12 by 12
 * bitmap font and check pixel placement, wrapping at whole glyphs and line scrolling. Font-mode
 * tests check wrapping into pages, page steps that stop at both ends, and inline codes that break
 * lines and switch colour. The palette is static, so the test that sets it puts it back to null.
 */
package engine.ui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class TextRendererTest {

    /** Records lit pixels and drawn strings. */
    static class Recorder extends Graphics {
        int colour;
        /**
         * Indexed [y][x], 40 rows by 200 columns; a fill outside that range throws.
         */
        boolean[][] lit = new boolean[40][200];
        Vector strings = new Vector();

        public void setColor(int rgb) {
            colour = rgb;
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
            for (int j = y; j < y + h; j++) {
                for (int i = x; i < x + w; i++) {
                    lit[j][i] = true;
                }
            }
        }

        public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
            // Each drawn piece is kept as "text@x,y#colour" with the colour in hex, so one string
            // checks text, position and colour.
            strings.addElement(s.substring(offset, offset + len) + "@" + x + "," + y + "#" + Integer.toHexString(colour));
        }
    }

    /** A device whose system font is 10 px a character and 16 px a line. */
    @BeforeClass
    public static void fixedFont() {
        final FontManager fonts = new FontManager() {
            public void init() {
            }

            public int charWidth(Font f, char c) {
                return 10;
            }

            public int charsWidth(Font f, char[] c, int offset, int len) {
                return 10 * len;
            }

            public int getBaselinePosition(Font f) {
                return 13;
            }

            public int getHeight(Font f) {
                return 16;
            }

            public int stringWidth(Font f, String s) {
                return 10 * s.length();
            }
        };
        // The proxied Device answers only getFontManager and returns null for every other method,
        // so the tests measure text with the fixed widths above.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] { Device.class }, (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
    }

    /** Glyph 0 lights its left and right columns on row 0; 18 bytes, rows packed end to end. */
    static TextRenderer glyphFont() {
        // A 12 by 12 glyph is 144 bits, or 18 bytes. Bit 0x80 of byte 0 is pixel 0 of row 0. Bit
        // 0x10 of byte 1 is bit 8 + 3 = 11, the last pixel of row 0.
        byte[] edges = new byte[18];
        edges[0] = (byte) 0x80;
        edges[1] = (byte) 0x10;
        return new TextRenderer(new byte[][] { edges }, 12, 12, (byte) 0, true);
    }

    @Test
    public void glyphRowTakesTwelvePixelsAGlyph() {
        // The returned renderer is discarded; drawText is static and draws with the glyph font set
        // up here.
        glyphFont();
        Recorder g = new Recorder();
        // Five glyph 0s at x 20: each lights its columns 0 and 11 on row 3, so lit pixels run from
        // 20 to 20 + 4*12 + 11 = 79, including 32 and 43.
        TextRenderer.drawText(g, new short[5], 20, 3, 0xffff00);
        int first = -1;
        int last = -1;
        for (int x = 0; x < 200; x++) {
            if (g.lit[3][x]) {
                last = x;
                if (first < 0) {
                    first = x;
                }
            }
        }
        assertEquals(20, first);
        assertEquals(20 + 5 * 12 - 1, last);
        assertTrue(g.lit[3][20 + 12] && g.lit[3][20 + 23]);
        // Only row 0 of the glyph has bits, so row 4 stays dark.
        assertFalse(g.lit[4][20]);
        assertEquals(0xffff00, g.colour);
    }

    @Test
    public void longStringWrapsIntoPages() {
        TextRenderer box = new TextRenderer(Font.getDefaultFont());
        assertTrue(box.isEmpty());
        // 54 characters at 10 px in 100 px: 6 lines; 3 lines of 16 px fit in 50 px.
        box.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzab", 100, 50, false, 0, 0xffffff);
        assertFalse(box.isEmpty());
        // Six lines at three a page make two pages, numbered from 1.
        assertEquals(2, box.getPageCount());
        assertEquals(1, box.getCurrentPage());
        // Stepping back from the first page, or forward from the last, leaves the page unchanged.
        box.previousPage();
        assertEquals(1, box.getCurrentPage());
        assertTrue(box.hasNextPage());
        box.nextPage();
        assertEquals(2, box.getCurrentPage());
        assertFalse(box.hasNextPage());
        box.nextPage();
        assertEquals(2, box.getCurrentPage());

        Recorder g = new Recorder();
        box.draw(g, 5, 7);
        assertEquals("efghijklmn@5,7#ffffff", g.strings.elementAt(0));
        assertEquals("yzab@5,39#ffffff", g.strings.lastElement());
        assertEquals(3, g.strings.size());

        box.previousPage();
        assertEquals(1, box.getCurrentPage());
        // Clearing leaves an empty box with no pages.
        box.clear();
        assertTrue(box.isEmpty());
        assertEquals(0, box.getPageCount());
    }

    @Test
    public void codesBreakLinesAndSwitchColours() {
        // Palette entry 0 is white, entry 1 red.
        TextRenderer.setPalette(new int[] { 0xffffff, 0xff0000 });
        TextRenderer box = new TextRenderer(Font.getDefaultFont());
        // The colour codes take no width, so "ab" and "cdefghijkl" fit their 100 px lines.
        box.setText("ab#rcd#c1efghij#c0kl", 100, 160, false, 0, 0x00ff00);
        assertEquals(1, box.getPageCount());
        Recorder g = new Recorder();
        box.draw(g, 0, 0);
        // "#r" starts a new line at y 16. After "#c1", "efghij" is red and starts at x 20, past
        // "cd". After "#c0", "kl" is back in the colour given to setText and starts at x 80.
        assertEquals("ab@0,0#ff00", g.strings.elementAt(0));
        assertEquals("cd@0,16#ff00", g.strings.elementAt(1));
        assertEquals("efghij@20,16#ff0000", g.strings.elementAt(2));
        assertEquals("kl@80,16#ff00", g.strings.elementAt(3));
        // Puts the static palette back so later tests start without it.
        TextRenderer.setPalette(null);
    }

    @Test
    public void glyphTextWrapsAtWholeGlyphsAndScrollsByLine() {
        TextRenderer box = glyphFont();
        // 131 px hold 10 glyphs, 36 px hold 3 lines: 25 glyphs make 3 lines, one page.
        box.setText(new short[25], 131, 36, false, 0, 0xffffff);
        assertEquals(1, box.getPageCount());
        // Forty glyphs make four lines, one more than a page holds.
        box.setText(new short[40], 131, 36, false, 0, 0xffffff);
        assertEquals(2, box.getPageCount());
        box.scrollLine();
        assertTrue(!box.hasNextPage());
        box.scrollLine();
        assertEquals(1, box.getCurrentPage());
        assertTrue(box.hasNextPage());
    }
}
