package engine.core.data.store;

import java.io.IOException;

import engine.core.io.DataReader;

/**
 * The recipes of "/compose.dat", listed in file order. Fields of a recipe: 0 its index,
 * 1 product item id, 2 cost in funds, 3 success chance in percent, then (item id, count)
 * pairs of the ingredients from field 4 on.
 */
public class ComposeLoader extends CursorList {

    int[][] recipes;

    /** Reads s16 recipe count, then per recipe u8 field count and the s32 fields. */
    public ComposeLoader(String path) throws IOException {
        DataReader in = new DataReader(path);
        recipes = new int[in.readShort()][];
        for (int i = 0; i < recipes.length; i++) {
            recipes[i] = new int[in.readByte()];
            for (int f = 0; f < recipes[i].length; f++) {
                recipes[i][f] = in.readInt();
            }
        }
        in.close();
    }

    public int getListSize() {
        return recipes.length;
    }

    int itemAt(int index) {
        return index;
    }

    /** A field of a recipe; -1 for recipe -1, the empty cell of the list. */
    public int getRecipeField(int recipe, int field) {
        return recipe < 0 ? -1 : recipes[recipe][field];
    }

    /** True when the bag has room for n of the product. */
    public boolean canCarry(BoardModel bag, int recipe, int n) {
        return bag.roomFor(recipes[recipe][1], n) != 0;
    }

    /** True when the bag holds the ingredients of n attempts. */
    public boolean canAttempt(BoardModel bag, int recipe, int n) {
        int[] r = recipes[recipe];
        for (int f = 4; f + 1 < r.length; f += 2) {
            if (bag.getCountOf(r[f]) < r[f + 1] * n) {
                return false;
            }
        }
        return true;
    }

    /** Takes the ingredients of n attempts from the bag. */
    public void takeIngredients(BoardModel bag, int recipe, int n) {
        int[] r = recipes[recipe];
        for (int f = 4; f + 1 < r.length; f += 2) {
            bag.remove(r[f], r[f + 1] * n);
        }
    }
}
