package engine.core.data.store;

import java.io.IOException;

import engine.core.io.DataReader;

/**
 * The goods table of "/goods.bin": for each item id a row of int fields and a few text rows.
 * Int fields: 0 kind (0 stacks in the bag, 1 is equipment, one bag entry per piece), 3 unit
 * price, 4 icon index, 7 HP restored, 9 attack bonus, 10 defence bonus, 13-21 the item ids a
 * key item opens a chest into. Text rows: 1 name, 2 description, as glyph indices.
 */
public class BitUtils {

    static int[][] values;
    static short[][][] texts;

    /** Reads s16 item count, u8 int fields, u8 text rows, then per item the s32 fields and the rows (s16 length, s16 glyphs). */
    public static void load(String path) throws IOException {
        DataReader in = new DataReader(path);
        int count = in.readShort();
        int valueCount = in.readByte();
        int textCount = in.readByte();
        values = new int[count][valueCount];
        texts = new short[count][textCount][];
        for (int i = 0; i < count; i++) {
            for (int f = 0; f < valueCount; f++) {
                values[i][f] = in.readInt();
            }
            for (int f = 0; f < textCount; f++) {
                short[] row = new short[in.readShort()];
                for (int k = 0; k < row.length; k++) {
                    row[k] = in.readShort();
                }
                texts[i][f] = row;
            }
        }
        in.close();
    }

    public static int lookupValue(int itemId, int field) {
        return values[itemId][field];
    }

    /** A text row of the item, one char per glyph index. */
    public static String getText(int itemId, int field) {
        short[] row = texts[itemId][field];
        char[] chars = new char[row.length];
        for (int k = 0; k < row.length; k++) {
            chars[k] = (char) row[k];
        }
        return new String(chars);
    }
}
