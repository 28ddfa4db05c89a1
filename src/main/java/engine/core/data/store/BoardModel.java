package engine.core.data.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The hero's bag: entries of an item id, a count and a few int values (the bonuses of a piece
 * of equipment), the funds, and a shortcut slot. Items of kind 0 stack in one entry per id;
 * equipment takes one entry per piece. The entry added or topped up last is always the last
 * one, so callers set its values at size() - 1.
 * The list shows the entries of one category (goods field 0; -1 shows all) in bag order.
 */
public class BoardModel extends CursorList {

    /** Most of one item a stack holds. */
    static final int MAX_COUNT = 99;
    /** Record store of the saved bag; the state number is appended. */
    static final String STORE = "bag";

    int capacity;
    int valueCount;
    /** All entries: int[] {id, count, value 0, value 1, ...}. */
    Vector entries = new Vector();
    /** The entries of the category in view. */
    Vector view = new Vector();
    int category = -1;
    int funds;
    /** Item id in each shortcut slot, -1 for none. */
    int[] shortcuts = {-1};

    /** A bag of at most capacity entries, each with valueCount values. */
    public BoardModel(int capacity, int valueCount) {
        this.capacity = capacity;
        this.valueCount = valueCount;
    }

    public int getFunds() {
        return funds;
    }

    public void setFunds(int funds) {
        this.funds = funds;
    }

    /** Number of entries in the bag, whatever the category in view. */
    public int size() {
        return entries.size();
    }

    public int getListSize() {
        return view.size();
    }

    int itemAt(int index) {
        return ((int[]) view.elementAt(index))[0];
    }

    /** Shows the entries of a category: 0 items, 1 equipment, -1 all. Another category starts at its first entry. */
    public void selectCategory(int category) {
        if (category != this.category) {
            this.category = category;
            view.removeAllElements();
            cursor = 0;
        }
        filter();
    }

    /** Rebuilds the view; the cursor follows the selected entry, or keeps its place if it is gone. */
    void filter() {
        Object selected = cursor < view.size() ? view.elementAt(cursor) : null;
        view.removeAllElements();
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (category < 0 || BitUtils.lookupValue(e[0], 0) == category) {
                if (e == selected) {
                    cursor = view.size();
                }
                view.addElement(e);
            }
        }
        show();
    }

    int[] selected() {
        return (int[]) view.elementAt(cursor);
    }

    public int getCountOf(int id) {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id) {
                count += e[1];
            }
        }
        return count;
    }

    /** 1 when n more of the item fit in the bag, else 0. */
    public int roomFor(int id, int n) {
        int newEntries = n;
        if (BitUtils.lookupValue(id, 0) == 0) {
            int held = getCountOf(id);
            if (held + n > MAX_COUNT) {
                return 0;
            }
            newEntries = held > 0 ? 0 : 1;
        }
        return entries.size() + newEntries <= capacity ? 1 : 0;
    }

    public void addItem(int id, int n) {
        if (BitUtils.lookupValue(id, 0) == 0) {
            int[] stack = null;
            for (int i = 0; i < entries.size(); i++) {
                int[] e = (int[]) entries.elementAt(i);
                if (e[0] == id) {
                    stack = e;
                }
            }
            if (stack == null) {
                stack = newEntry(id);
            } else {
                entries.removeElement(stack);
            }
            stack[1] += n;
            entries.addElement(stack);
        } else {
            for (int i = 0; i < n; i++) {
                int[] e = newEntry(id);
                e[1] = 1;
                entries.addElement(e);
            }
        }
        filter();
    }

    int[] newEntry(int id) {
        int[] e = new int[2 + valueCount];
        e[0] = id;
        return e;
    }

    /** Takes n of the item out of the bag, last entries first. */
    public void remove(int id, int n) {
        for (int i = entries.size() - 1; i >= 0 && n > 0; i--) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id) {
                int taken = Math.min(n, e[1]);
                e[1] -= taken;
                n -= taken;
                if (e[1] == 0) {
                    entries.removeElementAt(i);
                }
            }
        }
        filter();
    }

    /** Sets a value of an entry, by its place in the whole bag. */
    public void setItemValue(int index, int field, int value) {
        ((int[]) entries.elementAt(index))[2 + field] = value;
    }

    public int getSelectedValue(int field) {
        return selected()[2 + field];
    }

    public int getSelectedCount() {
        return selected()[1];
    }

    /** Count in a cell of the view, 0 for an empty cell. */
    public int getCountAt(int column, int row) {
        int index = (top + row) * columns + column;
        return index < view.size() ? ((int[]) view.elementAt(index))[1] : 0;
    }

    /** Takes n from the selected entry; the entry goes when none are left. */
    public void removeSelected(int n) {
        int[] e = selected();
        e[1] -= n;
        if (e[1] <= 0) {
            entries.removeElement(e);
        }
        filter();
    }

    /** Drops the selected entry whole. */
    public void discardSelected() {
        entries.removeElement(selected());
        filter();
    }

    /** Puts the selected item in a shortcut slot. */
    public void setShortcut(int slot) {
        shortcuts[slot] = getSelectedItemId();
    }

    /** Item id in a shortcut slot, -1 for none. */
    public int getShortcutItem(int slot) {
        return shortcuts[slot];
    }

    /** How many of the shortcut slot's item the bag holds. */
    public int getShortcutCount(int slot) {
        return getCountOf(shortcuts[slot]);
    }

    /** Writes funds, shortcut and entries to record 1 of the store "bag" + n. */
    public void saveState(int n) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(funds);
            out.writeInt(shortcuts[0]);
            out.writeShort(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                int[] e = (int[]) entries.elementAt(i);
                for (int k = 0; k < e.length; k++) {
                    out.writeInt(e[k]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE + n, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    /** Reads back what saveState(n) wrote; with nothing saved the store is not found. */
    public void loadState(int n) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(STORE + n, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            funds = in.readInt();
            shortcuts[0] = in.readInt();
            entries.removeAllElements();
            for (int i = in.readShort(); i > 0; i--) {
                int[] e = new int[2 + valueCount];
                for (int k = 0; k < e.length; k++) {
                    e[k] = in.readInt();
                }
                entries.addElement(e);
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
        cursor = 0;
        filter();
    }
}
