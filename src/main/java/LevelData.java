import java.io.IOException;
import engine.core.io.DataReader;
import engine.world.Board;

/**
 * Holds static tables read once from a resource, plus per-index slot arrays. initialize and
 * setSlotSize must run before any slot accessor, and clear drops every table, so later access
 * throws NullPointerException.
 */
public class LevelData {
    private static int[] slotCounts;
    private static Slot[][] slots;
    private static int slotCount;
    private static int entryCount;
    private static Entry[] entries;
    private static int groupCount;
    private static Group[] groups;
    private static int cellsPerSet;
    private static int setCount;
    private static SetData[] sets;
    private static final byte LINE_FEED = 10;
    private static final String DATA_FILE = "/rdataj.bin";
    public static final byte DIR_NONE = 0;
    public static final byte DIR_NORTH = 1;
    public static final byte DIR_EAST = 2;
    public static final byte DIR_SOUTH = 3;
    public static final byte FLAG_LEFT = 1;
    public static final byte FLAG_RIGHT = 2;
    public static final byte FLAG_UP = 4;
    public static final byte FLAG_DOWN = 8;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_DONE = 2;
    public static final byte PHASE_FIRST = 0;
    public static final byte PHASE_SECOND = 1;
    public static final byte PHASE_THIRD = 2;
    public static final byte PHASE_FOURTH = 3;
    public static final byte KIND_ZERO = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;

    /**
     * Every index starts with zero slots and a null array. setSlotSize must give an index its
     * slots before that index is read.
     */
    public static void initialize(final int slotCount) {
        LevelData.slotCount = slotCount;
        LevelData.slotCounts = new int[LevelData.slotCount];
        LevelData.slots = new Slot[LevelData.slotCount][];
        for (int n = 0; n < LevelData.slotCount; ++n) {
            LevelData.slotCounts[n] = 0;
            LevelData.slots[n] = null;
        }
        try {
            load(LevelData.DATA_FILE);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static int getGroupCount(final int group) {
        return LevelData.groups[group].size;
    }

    public static int getGroupValue(final int group, final int row, final int column) {
        // Group values are stored as rows of three, so a row and column sit at row * 3 + column. For
        // example, row 2, column 1 is element 7. column is expected to be 0 to 2.
        return LevelData.groups[group].values[row * 3 + column];
    }

    /**
     * The three tables are read back to back with no markers, so this call order must match the
     * file layout exactly.
     */
    public static void load(final String path) throws IOException {
        final byte[] signature = new byte[7];
        final DataReader dataReader = new DataReader(path);
        dataReader.stream().read(signature, 0, 7);
        // the tables are only read when the 7-byte file signature matches
        if (signature[0] == 83 && signature[1] == 69 && signature[2] == 82 && signature[3] == 79 && signature[4] == 76 && signature[5] == 69 && signature[6] == LINE_FEED) {
            readEntries(dataReader);
            readGroups(dataReader);
            readSets(dataReader);
        }
        dataReader.close();
    }

    /**
     * Each entry record is a byte, an int, four shorts, and then dataLength signed shorts, read in
     * this order.
     */
    private static void readEntries(final DataReader dataReader) throws IOException {
        entryCount = dataReader.readShort();
        if (entryCount <= 0) {
            return;
        }
        entries = new Entry[entryCount];
        for (int index = 0; index < entryCount; ++index) {
            entries[index] = new Entry();
            entries[index].stepType = dataReader.readByte();
            entries[index].kind = dataReader.readInt();
            entries[index].id = dataReader.readShort();
            entries[index].setIndex = dataReader.readShort();
            entries[index].extra = dataReader.readShort();
            entries[index].dataLength = dataReader.readShort();
            entries[index].data = new int[entries[index].dataLength];
            for (int j = 0; j < entries[index].dataLength; ++j) {
                entries[index].data[j] = dataReader.readSignedShort();
            }
        }
    }

    /**
     * A group holds a size followed by size * 3 ints. A group of size zero keeps a null values
     * array, so reading a value from it throws.
     */
    private static void readGroups(final DataReader dataReader) throws IOException {
        groupCount = dataReader.readShort();
        if (groupCount > 0) {
            groups = new Group[groupCount];
            for (int index = 0; index < groupCount; ++index) {
                groups[index] = new Group();
                groups[index].size = dataReader.readShort();
                if (groups[index].size > 0) {
                    groups[index].values = new int[groups[index].size * 3];
                    for (int j = 0; j < groups[index].size * 3; ++j) {
                        groups[index].values[j] = dataReader.readInt();
                    }
                }
            }
        }
    }

    /**
     * Both counts are read before the check. When either is zero or negative, nothing more is read
     * and sets is left as it was. Each cell's value and state are interleaved in the file.
     */
    private static void readSets(final DataReader dataReader) throws IOException {
        cellsPerSet = dataReader.readShort();
        setCount = dataReader.readShort();
        if (cellsPerSet <= 0 || setCount <= 0) {
            return;
        }
        sets = new SetData[setCount];
        for (int index = 0; index < setCount; ++index) {
            sets[index] = new SetData();
            sets[index].cellValues = new int[cellsPerSet];
            sets[index].cellStates = new int[cellsPerSet];
            for (int j = 0; j < cellsPerSet; ++j) {
                sets[index].cellValues[j] = dataReader.readShort();
                sets[index].cellStates[j] = dataReader.readShort();
            }
        }
    }

    public static void clear() {
        slotCounts = null;
        slots = null;
        entries = null;
        groups = null;
        sets = null;
    }

    public static void setSlotSize(final int index, final int size) {
        slotCounts[index] = size;
        // Replaces any earlier slot array for this index, so existing slot data for it is dropped.
        slots[index] = new Slot[size];
        for (int i = 0; i < slotCounts[index]; ++i) {
            slots[index][i] = new Slot();
            slots[index][i].dataCount = 0;
            slots[index][i].data = null;
        }
    }

    /**
     * Linear scan in which the first entry matching both kind and id wins, so later duplicates are
     * never found. Returns -1 when nothing matches.
     */
    private static int findEntry(final int kind, final int id) {
        for (int i = 0; i < entryCount; ++i) {
            if (entries[i].kind == kind && entries[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * attrs[3] must be a valid entry index; -1 fails on the array access. The cell index n3 and
     * state n4 are cached in attrs[0] and attrs[1], and nothing happens when both equal the cached
     * pair. For a cell with value 5 and state 0, n4 == 2 gives action 7, flipped. Any cell
     * state other than 0, 1 or 2 passes the value through unflipped.
     */
    private static void updateSlot(final Board board, final int n, final int n2, final int n3, final int n4, final boolean b) {
        final int v = sets[entries[slots[n][n2].attrs[3]].setIndex].cellStates[n3];
        int v2 = sets[entries[slots[n][n2].attrs[3]].setIndex].cellValues[n3];
        boolean flag = false;
        if (slots[n][n2].attrs[0] != n3 || slots[n][n2].attrs[1] != n4) {
            slots[n][n2].attrs[0] = n3;
            slots[n][n2].attrs[1] = n4;
            if (v == 0) {
                if (n4 == 1) {
                    ++v2;
                } else if (n4 == 2) {
                    v2 += 2;
                    flag = true;
                } else if (n4 == 3) {
                    v2 += 2;
                }
            } else if (v == 2) {
                if (n4 == 2) {
                    flag = true;
                }
            } else if (v == 1) {
                if (n4 == 2) {
                    flag = true;
                } else if (n4 == 0 || n4 == 1) {
                    flag = board.isFlipped(n2);
                }
            }
            // b forces the action write even when the board already holds v2.
            if (b || v2 != board.getAction(n2)) {
                board.setAction(n2, v2, 0);
            }
            board.setFlipped(n2, flag);
        }
    }

    /**
     * Changes the cell but keeps the cached state, and always rewrites the action.
     */
    public static void refreshSlot(final Board board, final int n, final int n2, final byte b) {
        updateSlot(board, n, n2, b, slots[n][n2].attrs[1], true);
    }

    public static void refreshSlotWithState(final Board board, final int n, final int n2, final byte b, final byte b2) {
        updateSlot(board, n, n2, b, b2, true);
    }

    /**
     * Changes only the state and keeps the cached cell. The action is written only if it differs.
     */
    public static void refreshSlotByIndex(final Board board, final byte b, final int n, final byte b2) {
        updateSlot(board, b, n, slots[b][n].attrs[0], b2, false);
    }

    public static int getSlotAttr(final int n, final int n2, final int n3) {
        return slots[n][n2].attrs[n3];
    }

    /**
     * Slot data is cleared for every item, but removed items keep their previous attrs and are not
     * re-resolved.
     */
    public static void refreshAll(final Board board, final int n) {
        for (int i = 0; i < slotCounts[n]; ++i) {
            slots[n][i].data = null;
            slots[n][i].dataCount = 0;
            if (!board.isRemoved(i)) {
                slots[n][i].attrs[0] = 0;
                slots[n][i].attrs[1] = 0;
                slots[n][i].attrs[3] = findEntry(board.getType(i), board.getVariant(i));
                if (slots[n][i].attrs[3] == -1) {
                    slots[n][i].dataCount = 0;
                } else {
                    slots[n][i].dataCount = entries[slots[n][i].attrs[3]].dataLength;
                    if (slots[n][i].dataCount > 0) {
                        slots[n][i].data = new int[slots[n][i].dataCount];
                        for (int j = 0; j < slots[n][i].dataCount; ++j) {
                            // The copy lets setSlotData change a slot without touching the shared
                            // entry data.
                            slots[n][i].data[j] = entries[slots[n][i].attrs[3]].data[j];
                        }
                    }
                    // attrs[1] was just reset to 0, so passing state 1 always passes the change
                    // check and the action is written.
                    refreshSlotWithState(board, n, i, (byte)0, (byte)1);
                }
            }
        }
    }

    /**
     * Same as one step of refreshAll, but the slot is re-resolved even when the item is removed.
     */
    public static void refreshSlotEntry(final Board board, final int n, final int n2) {
        slots[n][n2].data = null;
        slots[n][n2].dataCount = 0;
        slots[n][n2].attrs[0] = 0;
        slots[n][n2].attrs[1] = 0;
        slots[n][n2].attrs[3] = findEntry(board.getType(n2), board.getVariant(n2));
        if (slots[n][n2].attrs[3] == -1) {
            if (slots[n][n2].dataCount > 0) {
                slots[n][n2].data = null;
            }
            slots[n][n2].dataCount = 0;
        } else {
            slots[n][n2].dataCount = entries[slots[n][n2].attrs[3]].dataLength;
            if (slots[n][n2].dataCount > 0) {
                final int dataCount = slots[n][n2].dataCount;
                // data was nulled above, so a fresh array is always allocated here.
                if (slots[n][n2].data == null) {
                    slots[n][n2].data = new int[dataCount];
                }
                for (int i = 0; i < dataCount; ++i) {
                    slots[n][n2].data[i] = entries[slots[n][n2].attrs[3]].data[i];
                }
            }
            refreshSlotWithState(board, n, n2, (byte)0, (byte)1);
        }
    }

    /**
     * The spans are [n, n + n2) and [n3, n3 + n4), and touching edges count as near. With n=10,
     * n2=4, n3=14, n4=6 the doubled centres are 24 and 34, so the argument is -10 against a limit
     * of 10.
     */
    public static boolean isNear(final int n, final int n2, final int n3, final int n4) {
        // twice the distance between the centres against the summed extents
        if (Geometry.abs(n + n - n3 - n3 + n2 - n4) <= n2 + n4) {
            return true;
        }
        return false;
    }

    /**
     * Boxes are passed as (x, y, w, h) for each, and they overlap only when both axes are near.
     */
    public static boolean isOverlapping(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        if (isNear(n, n3, n5, n7) && isNear(n2, n4, n6, n8)) {
            return true;
        }
        return false;
    }

    public static boolean inRange(final int n, final int n2, final int n3) {
        // Half-open range, so n3 itself is outside.
        return n >= n2 && n < n3;
    }

    public static boolean overlapsRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // The right and bottom edges of the rectangle are excluded.
        return inRange(n, n3, n3 + n5) && inRange(n2, n4, n4 + n6);
    }

    /**
     * Each flag chooses the primary span set when true and the alternate set when false. The span
     * x/y is an offset added to the item position.
     */
    public static boolean overlaps(final Board board, final int n, boolean b, final Board board2, final int n2, final boolean b2) {
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        int n10 = 0;
        if (b) {
            n3 = board.getX(n) + board.getSpanX(n);
            n4 = board.getY(n) + board.getSpanY(n);
            n5 = board.getSpanW(n);
            n6 = board.getSpanH(n);
        } else {
            n3 = board.getX(n) + board.getAltSpanX(n);
            n4 = board.getY(n) + board.getAltSpanY(n);
            n5 = board.getAltSpanW(n);
            n6 = board.getAltSpanH(n);
        }
        if (b2) {
            n7 = board2.getX(n2) + board2.getSpanX(n2);
            n8 = board2.getY(n2) + board2.getSpanY(n2);
            n9 = board2.getSpanW(n2);
            n10 = board2.getSpanH(n2);
        } else {
            n7 = board2.getX(n2) + board2.getAltSpanX(n2);
            n8 = board2.getY(n2) + board2.getAltSpanY(n2);
            n9 = board2.getAltSpanW(n2);
            n10 = board2.getAltSpanH(n2);
        }
        return isOverlapping(n3, n4, n5, n6, n7, n8, n9, n10);
    }

    public static int getSlotData(final int n, final int n2, final int n3) {
        return slots[n][n2].data[n3];
    }

    public static void setSlotData(final int n, final int n2, final int index, final int n3) {
        slots[n][n2].data[index] = n3;
    }

    public static int getSlotGroupCount(final int n, final int n2) {
        // The entry's extra field is the index into groups.
        return groups[entries[slots[n][n2].attrs[3]].extra].size;
    }

    public static int getSlotGroupValue(final int n, final int n2, final int n3, final int n4) {
        return groups[entries[slots[n][n2].attrs[3]].extra].values[n3 * 3 + n4];
    }

    public static int getSlotEntryData(final int n, final int n2, final int index) {
        return entries[slots[n][n2].attrs[3]].data[index];
    }

    /** Per-item state of one index: [0] cell, [1] state, [3] entry index; and its data copy. */
    static class Slot {
        int[] attrs = new int[4];
        int dataCount;
        int[] data;
    }

    /** One record of the data file, keyed by item type (kind) and variant (id). */
    static class Entry {
        int stepType;
        int kind;
        int id;
        int setIndex;
        int extra;
        int dataLength;
        int[] data;
    }

    /** Drop table: size rows of (code, chance %, value). */
    static class Group {
        int size;
        int[] values;
    }

    /** Per cell: the action it shows and how the state turns it. */
    static class SetData {
        int[] cellValues;
        int[] cellStates;
    }
}
