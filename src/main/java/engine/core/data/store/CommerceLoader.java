package engine.core.data.store;

import java.io.IOException;

import engine.core.io.DataReader;

/** The item ids a shop sells, from a file such as "/commerce0.bin": s16 count, then s16 ids. */
public class CommerceLoader extends CursorList {

    short[] goods;

    public CommerceLoader(String path) throws IOException {
        DataReader in = new DataReader(path);
        goods = new short[in.readShort()];
        for (int i = 0; i < goods.length; i++) {
            goods[i] = in.readShort();
        }
        in.close();
    }

    public int getListSize() {
        return goods.length;
    }

    int itemAt(int index) {
        return goods[index];
    }

    /** True when the bag has room for n of the selected item. */
    public boolean canBuy(BoardModel bag, int n) {
        return bag.roomFor(getSelectedItemId(), n) != 0;
    }
}
