/*
 * Exercises BoardModel, the bag, and the recipe and shop loaders directly, with no MIDlet running.
 * Before each test, MemoryRms gives RecordStore an empty in-memory manager and /goods.bin is
 * loaded into BitUtils for item lookups. The bag is new BoardModel(226, 2) configured with
 * configure(1, 6, false). Tests that need a grid reconfigure it with configure(5, 4, false), which
 * the cursor test shows has 5 columns and 4 rows on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.ComposeLoader;

public class ItemsTest {

    /**
     * Potions stack: three adds count as one entry. The sword is listed in category 1.
     */
    static final int POTION = 0;
    static final int SWORD = 23;

    BoardModel bag;

    @Before
    public void freshBag() throws Exception {
        // Reinstalled before every test, so a save from one test can't be loaded in the next.
        MemoryRms.install();
        BitUtils.load("/goods.bin");
        bag = new BoardModel(226, 2);
        bag.configure(1, 6, false);
    }

    @Test
    public void bagComesBackFromItsOwnRecord() throws Exception {
        bag.setFunds(1234);
        bag.addItem(SWORD, 1);
        // The entry just added is the last one, at size() - 1, and both of its values are set.
        bag.setItemValue(bag.size() - 1, 0, 7);
        bag.setItemValue(bag.size() - 1, 1, 9);
        bag.addItem(POTION, 2);
        bag.addItem(POTION, 1);
        assertEquals(3, bag.getCountOf(POTION));
        // Record 0 is read back by a second model, which must restore funds, counts and the
        // sword's two values.
        bag.saveState(0);

        BoardModel back = new BoardModel(226, 2);
        back.loadState(0);
        assertEquals(1234, back.getFunds());
        assertEquals(3, back.getCountOf(POTION));
        back.configure(5, 4, false);
        back.selectCategory(1);
        assertEquals(1, back.getListSize());
        assertEquals(SWORD, back.getSelectedItemId());
        assertEquals(7, back.getSelectedValue(0));
        assertEquals(9, back.getSelectedValue(1));
    }

    @Test
    public void loadWithNothingSavedThrows() {
        try {
            // Nothing has been saved to the fresh store, so loadState must throw. fail() catches a
            // quiet return.
            bag.loadState(0);
            fail();
        } catch (RecordStoreException e) {
        }
    }

    @Test
    public void entryJustAddedIsTheLastOne() {
        // Adding to an existing stack moves that entry to the end. After the third add the potion,
        // not the sword, is at size() - 1, so the 5 lands on the potion and the sword still reads
        // 0.
        bag.addItem(POTION, 1);
        bag.addItem(SWORD, 1);
        bag.addItem(POTION, 1);
        bag.setItemValue(bag.size() - 1, 0, 5);
        bag.selectCategory(1);
        assertEquals(0, bag.getSelectedValue(0));
        assertEquals(2, bag.size());
    }

    @Test
    public void selectionSurvivesAddingAndFollowsRemoval() {
        // With ids 23 and 24 listed and the cursor on 24, adding 25 leaves the cursor on 24.
        // Removing 24 moves the cursor to the next entry, 25.
        bag.addItem(SWORD, 1);
        bag.addItem(SWORD + 1, 1);
        bag.selectCategory(1);
        bag.selectNext(1);
        bag.addItem(SWORD + 2, 1);
        assertEquals(SWORD + 1, bag.getSelectedItemId());
        bag.removeSelected(1);
        assertEquals(SWORD + 2, bag.getSelectedItemId());
        assertEquals(2, bag.getListSize());
    }

    @Test
    public void gridCursorStepsByRowsAndScrolls() {
        bag.configure(5, 4, false);
        // The 22 swords take 22 entries, indexes 0 to 21. Four steps of 5 move the cursor 0, 5,
        // 10, 15, 20. Index 20 is on row 4, shown as cursor row 3 under scroll top 1. Cell (2, 3)
        // maps to index 22, past the end, so it reads -1, and a fifth step would pass the end, so
        // the cursor stays at 20.
        bag.addItem(SWORD, 22);
        bag.selectCategory(1);
        for (int i = 0; i < 4; i++) {
            bag.selectNext(bag.columns);
        }
        assertEquals(20, bag.getSelectedIndex());
        assertEquals(3, bag.getCursorRow());
        assertEquals(1, bag.getScrollTop());
        assertEquals(-1, bag.getItemAt(2, 3));
        bag.selectNext(bag.columns);
        assertEquals(20, bag.getSelectedIndex());
    }

    @Test
    public void stackRoomIsChecked() {
        // 95 + 4 fits and 95 + 5 doesn't, so a stack holds at most 99.
        bag.addItem(POTION, 95);
        assertEquals(1, bag.roomFor(POTION, 4));
        assertEquals(0, bag.roomFor(POTION, 5));
    }

    @Test
    public void recipeCostAndIngredientsAreCheckedAgainstTheBag() throws Exception {
        // The recipe is whichever one selectNext(2) lands on. Field 2 is its cost, fields 4 and 6
        // are the ingredient ids, and fields 5 and 7 are their counts.
        ComposeLoader recipes = new ComposeLoader("/compose.dat");
        recipes.configure(1, 6, false);
        recipes.selectNext(2);
        int recipe = recipes.getSelectedItemId();
        int cost = recipes.getRecipeField(recipe, 2);
        bag.setFunds(cost - 1);
        assertFalse(bag.getFunds() >= cost);
        bag.setFunds(cost);
        assertTrue(bag.getFunds() >= cost);

        assertFalse(recipes.canAttempt(bag, recipe, 1));
        int first = recipes.getRecipeField(recipe, 4);
        int second = recipes.getRecipeField(recipe, 6);
        bag.addItem(first, recipes.getRecipeField(recipe, 5));
        assertFalse(recipes.canAttempt(bag, recipe, 1));
        bag.addItem(second, recipes.getRecipeField(recipe, 7));
        assertTrue(recipes.canAttempt(bag, recipe, 1));
        assertTrue(recipes.canCarry(bag, recipe, 1));

        // Taking exactly the needed counts empties both stacks, and their entries are dropped, so
        // size is 0.
        recipes.takeIngredients(bag, recipe, 1);
        assertEquals(0, bag.getCountOf(first));
        assertEquals(0, bag.getCountOf(second));
        assertEquals(0, bag.size());
    }

    @Test
    public void dataServesEveryJob() throws Exception {
        // The second loop asserts nothing. It only shows that ids 54 to 56 give values in fields
        // 13 to 21 that can themselves be looked up as ids.
        for (int id = 0; id <= 56; id++) {
            assertTrue(BitUtils.lookupValue(id, 4) < 64);
        }
        for (int key = 54; key <= 56; key++) {
            for (int f = 13; f <= 21; f++) {
                BitUtils.lookupValue(BitUtils.lookupValue(key, f), 4);
            }
        }
        // MenusTest adds these same fields to attack and defence when the weapon is 23 and the
        // armour is 34.
        assertTrue(BitUtils.lookupValue(SWORD, 9) != 0);
        assertTrue(BitUtils.lookupValue(34, 10) != 0);
        ComposeLoader recipes = new ComposeLoader("/compose.dat");
        assertEquals(20, recipes.getListSize());
        // Each of the seven shop items has a positive field 3. MenusTest prices a buy at 20 times
        // that field.
        CommerceLoader shop = new CommerceLoader("/commerce0.bin");
        shop.configure(1, 7, false);
        assertEquals(7, shop.getListSize());
        for (int i = 0; i < 7; i++) {
            assertTrue(BitUtils.lookupValue(shop.getItemAt(0, i), 3) > 0);
        }
        assertEquals(2, BitUtils.getText(SWORD, 1).length());
    }
}
