package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Bitmap-font text and the text box.
 *
 * The static side draws a row of glyph indices with the shared glyph font, one glyph every
 * glyphWidth pixels (12 for "/word.dat"). A glyph is a row-major bitmap, most significant bit
 * first; fontMode 0 packs the rows end to end, any other mode starts each row on a whole byte.
 *
 * An instance is a text box: setText wraps a text to a width, splits the lines into pages of
 * a height, and draw paints the current page. A box built over a glyph font takes short[]
 * text; a box built over a system Font takes String text, in which "#r" breaks the line and
 * "#cN" switches to palette colour N ("#c0" back to the box colour).
 */
public class TextRenderer {

    /** The glyph font the static drawText uses. */
    static TextRenderer sharedFont;
    static int[] palette;

    byte[][] glyphs;
    int glyphWidth;
    int glyphHeight;
    int rowBits;
    Font font;

    /** Wrapped lines of the current text: short[] or String. Empty when the box needs text. */
    Vector lines = new Vector();
    int width;
    boolean centred;
    int lineGap;
    int colour;
    int linesPerPage = 1;
    int firstLine;

    /** A glyph text box; shared makes its font the one the static drawText uses. */
    public TextRenderer(byte[][] glyphs, int glyphWidth, int glyphHeight, byte fontMode, boolean shared) {
        this.glyphs = glyphs;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
        rowBits = fontMode == 0 ? glyphWidth : (glyphWidth + 7) / 8 * 8;
        if (shared) {
            sharedFont = this;
        }
    }

    /** A String text box drawn in the given system font. */
    public TextRenderer(Font font) {
        this.font = font;
    }

    /** Colours for the "#cN" codes; null leaves every code at the box colour. */
    public static void setPalette(int[] colours) {
        palette = colours;
    }

    public static void drawText(Graphics g, short[] text, int x, int y, int rgb) {
        sharedFont.drawRow(g, text, x, y, rgb);
    }

    /** A String in the system font of the given style, placed by anchor. */
    public static void drawText(Graphics g, String text, int x, int y, int rgb, int style, int anchor) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM));
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
    }

    void drawRow(Graphics g, short[] text, int x, int y, int rgb) {
        g.setColor(rgb);
        for (int i = 0; i < text.length; i++) {
            byte[] bits = glyphs[text[i]];
            for (int row = 0; row < glyphHeight; row++) {
                for (int col = 0; col < glyphWidth; col++) {
                    int bit = row * rowBits + col;
                    if ((bits[bit >> 3] & (0x80 >> (bit & 7))) != 0) {
                        g.fillRect(x + col, y + row, 1, 1);
                    }
                }
            }
            x += glyphWidth;
        }
    }

    public int getLineHeight() {
        return (font != null ? font.getHeight() : glyphHeight) + lineGap;
    }

    /** Lays out glyph text: as many glyphs a line as fit in width. */
    public void setText(short[] text, int width, int height, boolean centred, int lineGap, int rgb) {
        begin(width, height, centred, lineGap, rgb);
        int perLine = width / glyphWidth;
        for (int start = 0; start < text.length; start += perLine) {
            short[] line = new short[Math.min(perLine, text.length - start)];
            System.arraycopy(text, start, line, 0, line.length);
            lines.addElement(line);
        }
    }

    /** Lays out String text, breaking at "#r" and wherever the next character would pass width. */
    public void setText(String text, int width, int height, boolean centred, int lineGap, int rgb) {
        begin(width, height, centred, lineGap, rgb);
        int start = 0;
        int lineWidth = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '#' && i + 1 < text.length()) {
                if (text.charAt(i + 1) == 'r') {
                    lines.addElement(text.substring(start, i));
                    i += 2;
                    start = i;
                    lineWidth = 0;
                    continue;
                }
                if (text.charAt(i + 1) == 'c') {
                    i += 3;
                    continue;
                }
            }
            int w = font.charWidth(c);
            if (lineWidth > 0 && lineWidth + w > width) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
            i++;
        }
        lines.addElement(text.substring(start));
    }

    void begin(int width, int height, boolean centred, int lineGap, int rgb) {
        this.width = width;
        this.centred = centred;
        this.lineGap = lineGap;
        colour = rgb;
        lines.removeAllElements();
        firstLine = 0;
        linesPerPage = Math.max(1, height / getLineHeight());
    }

    /** Draws the lines of the current page, the first at (x, y). */
    public void draw(Graphics g, int x, int y) {
        int rgb = colour;
        int end = Math.min(lines.size(), firstLine + linesPerPage);
        for (int i = 0; i < end; i++) {
            Object line = lines.elementAt(i);
            boolean shown = i >= firstLine;
            int left = centred && shown ? x + (width - lineWidth(line)) / 2 : x;
            if (line instanceof String) {
                rgb = drawLine(g, (String) line, left, y, rgb, shown);
            } else if (shown) {
                drawRow(g, (short[]) line, left, y, rgb);
            }
            if (shown) {
                y += getLineHeight();
            }
        }
    }

    /** Draws one String line run by run, following its colour codes; returns the colour it ends in. */
    int drawLine(Graphics g, String line, int x, int y, int rgb, boolean shown) {
        g.setFont(font);
        int start = 0;
        for (int i = 0; i <= line.length(); i++) {
            boolean code = i + 2 < line.length() && line.charAt(i) == '#' && line.charAt(i + 1) == 'c';
            if (i == line.length() || code) {
                if (shown && i > start) {
                    g.setColor(rgb);
                    g.drawSubstring(line, start, i - start, x, y, Graphics.TOP | Graphics.LEFT);
                    x += font.substringWidth(line, start, i - start);
                }
                if (code) {
                    int n = line.charAt(i + 2) - '0';
                    rgb = n == 0 || palette == null ? colour : palette[n];
                    i += 2;
                    start = i + 1;
                }
            }
        }
        return rgb;
    }

    int lineWidth(Object line) {
        if (line instanceof short[]) {
            return ((short[]) line).length * glyphWidth;
        }
        String s = (String) line;
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (i + 2 < s.length() && s.charAt(i) == '#' && s.charAt(i + 1) == 'c') {
                i += 2;
            } else {
                w += font.charWidth(s.charAt(i));
            }
        }
        return w;
    }

    /** True while the box holds no text, so the caller sets it before drawing. */
    public boolean isEmpty() {
        return lines.size() == 0;
    }

    /** Empties the box, so the next draw lays out new text. */
    public void clear() {
        lines.removeAllElements();
        firstLine = 0;
    }

    public int getPageCount() {
        return (lines.size() + linesPerPage - 1) / linesPerPage;
    }

    /** The page shown, counted from 1. */
    public int getCurrentPage() {
        return firstLine / linesPerPage + 1;
    }

    public boolean hasNextPage() {
        return firstLine + linesPerPage < lines.size();
    }

    public void nextPage() {
        if (hasNextPage()) {
            firstLine += linesPerPage;
        }
    }

    public void previousPage() {
        firstLine = Math.max(0, firstLine - linesPerPage);
    }

    /** Moves the text up one line, and back to the start once the last line is shown. */
    public void scrollLine() {
        firstLine = hasNextPage() ? firstLine + 1 : 0;
    }
}
