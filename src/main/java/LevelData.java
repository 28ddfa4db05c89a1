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

    public static void setSlotSize(final int layer, final int size) {
        slotCounts[layer] = size;
        // Replaces any earlier slot array for this layer, so existing slot data for it is dropped.
        slots[layer] = new Slot[size];
        for (int i = 0; i < slotCounts[layer]; ++i) {
            slots[layer][i] = new Slot();
            slots[layer][i].dataCount = 0;
            slots[layer][i].data = null;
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
     * attrs[3] must be a valid entry index; -1 fails on the array access. The cell index and the
     * state are cached in attrs[0] and attrs[1], and nothing happens when both equal the cached
     * pair. For a cell with value 5 and cell state 0, state 2 gives action 7, flipped. Any cell
     * state other than 0, 1 or 2 passes the value through unflipped.
     */
    private static void updateSlot(final Board board, final int layer, final int item, final int cell, final int state, final boolean forceAction) {
        final int cellState = sets[entries[slots[layer][item].attrs[3]].setIndex].cellStates[cell];
        int action = sets[entries[slots[layer][item].attrs[3]].setIndex].cellValues[cell];
        boolean flipped = false;
        if (slots[layer][item].attrs[0] != cell || slots[layer][item].attrs[1] != state) {
            slots[layer][item].attrs[0] = cell;
            slots[layer][item].attrs[1] = state;
            if (cellState == 0) {
                if (state == 1) {
                    ++action;
                } else if (state == 2) {
                    action += 2;
                    flipped = true;
                } else if (state == 3) {
                    action += 2;
                }
            } else if (cellState == 2) {
                if (state == 2) {
                    flipped = true;
                }
            } else if (cellState == 1) {
                if (state == 2) {
                    flipped = true;
                } else if (state == 0 || state == 1) {
                    flipped = board.isFlipped(item);
                }
            }
            // forceAction forces the action write even when the board already holds that action.
            if (forceAction || action != board.getAction(item)) {
                board.setAction(item, action, 0);
            }
            board.setFlipped(item, flipped);
        }
    }

    /**
     * Changes the cell but keeps the cached state, and always rewrites the action.
     */
    public static void refreshSlot(final Board board, final int layer, final int item, final byte cell) {
        updateSlot(board, layer, item, cell, slots[layer][item].attrs[1], true);
    }

    public static void refreshSlotWithState(final Board board, final int layer, final int item, final byte cell, final byte state) {
        updateSlot(board, layer, item, cell, state, true);
    }

    /**
     * Changes only the state and keeps the cached cell. The action is written only if it differs.
     */
    public static void refreshSlotState(final Board board, final byte layer, final int item, final byte state) {
        updateSlot(board, layer, item, slots[layer][item].attrs[0], state, false);
    }

    public static int getSlotAttr(final int layer, final int item, final int index) {
        return slots[layer][item].attrs[index];
    }

    /**
     * Slot data is cleared for every item, but removed items keep their previous attrs and are not
     * re-resolved.
     */
    public static void refreshAll(final Board board, final int layer) {
        for (int i = 0; i < slotCounts[layer]; ++i) {
            slots[layer][i].data = null;
            slots[layer][i].dataCount = 0;
            if (!board.isRemoved(i)) {
                slots[layer][i].attrs[0] = 0;
                slots[layer][i].attrs[1] = 0;
                slots[layer][i].attrs[3] = findEntry(board.getType(i), board.getVariant(i));
                if (slots[layer][i].attrs[3] == -1) {
                    slots[layer][i].dataCount = 0;
                } else {
                    slots[layer][i].dataCount = entries[slots[layer][i].attrs[3]].dataLength;
                    if (slots[layer][i].dataCount > 0) {
                        slots[layer][i].data = new int[slots[layer][i].dataCount];
                        for (int j = 0; j < slots[layer][i].dataCount; ++j) {
                            // The copy lets setSlotData change a slot without touching the shared
                            // entry data.
                            slots[layer][i].data[j] = entries[slots[layer][i].attrs[3]].data[j];
                        }
                    }
                    // attrs[1] was just reset to 0, so passing state 1 always passes the change
                    // check and the action is written.
                    refreshSlotWithState(board, layer, i, (byte)0, (byte)1);
                }
            }
        }
    }

    /**
     * Same as one step of refreshAll, but the slot is re-resolved even when the item is removed.
     */
    public static void refreshSlotEntry(final Board board, final int layer, final int item) {
        slots[layer][item].data = null;
        slots[layer][item].dataCount = 0;
        slots[layer][item].attrs[0] = 0;
        slots[layer][item].attrs[1] = 0;
        slots[layer][item].attrs[3] = findEntry(board.getType(item), board.getVariant(item));
        if (slots[layer][item].attrs[3] == -1) {
            if (slots[layer][item].dataCount > 0) {
                slots[layer][item].data = null;
            }
            slots[layer][item].dataCount = 0;
        } else {
            slots[layer][item].dataCount = entries[slots[layer][item].attrs[3]].dataLength;
            if (slots[layer][item].dataCount > 0) {
                final int dataCount = slots[layer][item].dataCount;
                // data was nulled above, so a fresh array is always allocated here.
                if (slots[layer][item].data == null) {
                    slots[layer][item].data = new int[dataCount];
                }
                for (int i = 0; i < dataCount; ++i) {
                    slots[layer][item].data[i] = entries[slots[layer][item].attrs[3]].data[i];
                }
            }
            refreshSlotWithState(board, layer, item, (byte)0, (byte)1);
        }
    }

    /**
     * The spans are [pos1, pos1 + size1) and [pos2, pos2 + size2), and touching edges count as
     * near. With pos1=10, size1=4, pos2=14, size2=6 the doubled centres are 24 and 34, so the
     * argument is -10 against a limit of 10.
     */
    public static boolean isNear(final int pos1, final int size1, final int pos2, final int size2) {
        // twice the distance between the centres against the summed extents
        if (Geometry.abs(pos1 + pos1 - pos2 - pos2 + size1 - size2) <= size1 + size2) {
            return true;
        }
        return false;
    }

    /**
     * Boxes are passed as (x, y, w, h) for each, and they overlap only when both axes are near.
     */
    public static boolean isOverlapping(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        if (isNear(x1, w1, x2, w2) && isNear(y1, h1, y2, h2)) {
            return true;
        }
        return false;
    }

    public static boolean inRange(final int value, final int low, final int high) {
        // Half-open range, so high itself is outside.
        return value >= low && value < high;
    }

    public static boolean overlapsRect(final int x, final int y, final int left, final int top, final int width, final int height) {
        // The right and bottom edges of the rectangle are excluded.
        return inRange(x, left, left + width) && inRange(y, top, top + height);
    }

    /**
     * Each flag chooses the primary span set when true and the alternate set when false. The span
     * x/y is an offset added to the item position.
     */
    public static boolean overlaps(final Board board, final int item, boolean primary, final Board board2, final int item2, final boolean primary2) {
        int x1 = 0;
        int y1 = 0;
        int w1 = 0;
        int h1 = 0;
        int x2 = 0;
        int y2 = 0;
        int w2 = 0;
        int h2 = 0;
        if (primary) {
            x1 = board.getX(item) + board.getBodyX(item);
            y1 = board.getY(item) + board.getBodyY(item);
            w1 = board.getBodyW(item);
            h1 = board.getBodyH(item);
        } else {
            x1 = board.getX(item) + board.getAttackX(item);
            y1 = board.getY(item) + board.getAttackY(item);
            w1 = board.getAttackW(item);
            h1 = board.getAttackH(item);
        }
        if (primary2) {
            x2 = board2.getX(item2) + board2.getBodyX(item2);
            y2 = board2.getY(item2) + board2.getBodyY(item2);
            w2 = board2.getBodyW(item2);
            h2 = board2.getBodyH(item2);
        } else {
            x2 = board2.getX(item2) + board2.getAttackX(item2);
            y2 = board2.getY(item2) + board2.getAttackY(item2);
            w2 = board2.getAttackW(item2);
            h2 = board2.getAttackH(item2);
        }
        return isOverlapping(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    public static int getSlotData(final int layer, final int item, final int index) {
        return slots[layer][item].data[index];
    }

    public static void setSlotData(final int layer, final int item, final int index, final int value) {
        slots[layer][item].data[index] = value;
    }

    public static int getSlotGroupCount(final int layer, final int item) {
        // The entry's extra field is the index into groups.
        return groups[entries[slots[layer][item].attrs[3]].extra].size;
    }

    public static int getSlotGroupValue(final int layer, final int item, final int row, final int column) {
        return groups[entries[slots[layer][item].attrs[3]].extra].values[row * 3 + column];
    }

    public static int getSlotEntryData(final int layer, final int item, final int index) {
        return entries[slots[layer][item].attrs[3]].data[index];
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
