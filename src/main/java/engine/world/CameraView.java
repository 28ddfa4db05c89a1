package engine.world;

import javax.microedition.lcdui.Graphics;

/**
 * The items of the sorted layers, gathered while the layers draw and then drawn together in
 * drawOverlay from the top of the map down, so an item lower on screen covers one behind it.
 */
public class CameraView {
    private Board[] boards = new Board[16];
    private int[] slots = new int[16];
    private int count;

    // Queues item i of board, keeping the queue ordered by y.
    public void add(Board board, int i) {
        if (count == boards.length) {
            Board[] moreBoards = new Board[count * 2];
            int[] moreSlots = new int[count * 2];
            System.arraycopy(boards, 0, moreBoards, 0, count);
            System.arraycopy(slots, 0, moreSlots, 0, count);
            boards = moreBoards;
            slots = moreSlots;
        }
        int k = count;
        while (k > 0 && boards[k - 1].getY(slots[k - 1]) > board.getY(i)) {
            boards[k] = boards[k - 1];
            slots[k] = slots[k - 1];
            k--;
        }
        boards[k] = board;
        slots[k] = i;
        count++;
    }

    // Draws the queued items and empties the queue.
    public void drawOverlay(Graphics g) {
        for (int k = 0; k < count; k++) {
            boards[k].drawItem(g, slots[k]);
            boards[k] = null;
        }
        count = 0;
    }
}
