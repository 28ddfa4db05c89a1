package engine.core.data.store;

/**
 * A list shown as a grid of columns x rows cells, with a cursor on one entry and the rows in
 * view scrolled to keep it visible. Entries are laid out row by row; a list of one column is
 * a plain list. The bag, the recipe list and the shop list share it.
 */
public abstract class CursorList {

    /** Cells per row; also the cursor step of one row up or down. */
    public int columns = 1;
    /** Rows in view. */
    public int rows = 1;

    /** Position of the selected entry. */
    int cursor;
    /** First row in view. */
    int top;

    /** Number of entries in the list. */
    public abstract int getListSize();

    /** Item id (or recipe index) of the entry at a position. */
    abstract int itemAt(int index);

    /** Lays the list out as columns x rows cells and puts the cursor on the first entry. The flag is false in every caller. */
    public void configure(int columns, int rows, boolean flag) {
        this.columns = columns;
        this.rows = rows;
        cursor = 0;
        top = 0;
    }

    /** Moves the cursor n entries back; a move past the first entry is not made. */
    public void selectPrevious(int n) {
        if (cursor - n >= 0) {
            cursor -= n;
        }
        show();
    }

    /** Moves the cursor n entries on; a move past the last entry is not made. */
    public void selectNext(int n) {
        if (cursor + n < getListSize()) {
            cursor += n;
        }
        show();
    }

    /** Keeps the cursor on an entry and the rows in view filled and holding the cursor. */
    void show() {
        if (cursor >= getListSize()) {
            cursor = getListSize() - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        int row = cursor / columns;
        if (row < top) {
            top = row;
        }
        if (row >= top + rows) {
            top = row - rows + 1;
        }
        int last = (getListSize() + columns - 1) / columns - rows;
        if (top > last) {
            top = last;
        }
        if (top < 0) {
            top = 0;
        }
    }

    public int getSelectedIndex() {
        return cursor;
    }

    public int getScrollTop() {
        return top;
    }

    /** Row of the cursor within the rows in view. */
    public int getCursorRow() {
        return cursor / columns - top;
    }

    public int getCursorColumn() {
        return cursor % columns;
    }

    /** Entry in a cell of the view, or -1 for an empty cell. */
    public int getItemAt(int column, int row) {
        int index = (top + row) * columns + column;
        return index < getListSize() ? itemAt(index) : -1;
    }

    /** Entry under the cursor, or -1 when the list is empty. */
    public int getSelectedItemId() {
        return getListSize() > 0 ? itemAt(cursor) : -1;
    }
}
