/*
 * Starts a new game once through GameDriver. Then, holding the canvas lock, it stops the script,
 * loads the camp (stage 0) and restores the prologue's equipment. Tests drive GameScreen by
 * setting its static fields (screen, stageNumber, gold, menu indexes) and sending keys through
 * keys(), which runs no frames. Each assertion therefore sees only what the key handlers did. All
 * tests share one GameScreen and one bag, so each test sets the fields it relies on, and most
 * return screen and stageNumber to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.core.data.store.BitUtils;

/** In-game menus, tabs, panels and shops, keys in through GameCanvas, in the camp (stage 0). */
public class MenusTest {
    /**
     * The shared canvas and its gameplay screen. BACK is the right soft key and MENU is the left
     * soft key.
     */
    private static GameCanvas c;
    private static GameScreen gs;
    private static final int BACK = GameDriver.RIGHT_SOFT, MENU = GameDriver.LEFT_SOFT;

    @BeforeClass
    public static void newGameInCamp() throws Exception {
        c = GameDriver.canvas();
        assertTrue(GameDriver.newGame());
        gs = c.gameplay;
        // While the lock is held, the loop can't run a frame as the command flags are cleared and
        // stage 0 is loaded by update().
        synchronized (c) {
            CommandRunner.isActive = false;
            CommandRunner.inCommand = false;
            c.script.engine.setRunning(false);
            GameScreen.stageNumber = 0;
            gs.col = 0;
            gs.update();
            GameScreen.screen = 0;
            // the prologue's equipment lesson leaves these two on
            gs.weaponId = 23;
            gs.armorId = 34;
            gs.refreshStats(GameScreen.heroLevel);
        }
        // Frames run only after the lock is released. Up to 300 are allowed for the pause to
        // clear.
        assertTrue(GameDriver.waitFor(() -> !GameScreen.paused));
        GameDriver.frames(3);
    }

    // No frame runs between these keys (the loop waits for the lock).
    private static void keys(int... codes) {
        // Each key is pressed and released before the next, all on the test thread.
        for (int k : codes) {
            c.keyPressed(k);
            c.keyReleased(k);
        }
    }

    // Moves the bag cursor down, then up, onto the item.
    private static void select(int id) {
        for (int i = 0; i < 120 && gs.player.getSelectedItemId() != id; i++) {
            // For up to 60 keys the cursor moves forward (54 on screen 8, 56 elsewhere), then back
            // with 52 or 50. This finds items on either side of the cursor, and the assertion
            // fails if the item isn't reached within 120 keys.
            keys(GameScreen.screen == 8 ? (i < 60 ? 54 : 52) : (i < 60 ? 56 : 50));
        }
        assertEquals(id, gs.player.getSelectedItemId());
    }

    // Talks to the camp NPC of the type (NPC i has type 100 + i).
    private static void talk(int type) {
        // Clears any running command and goes to the field. Setting lastIndex to the NPC's index
        // makes the 53 press talk to that NPC.
        CommandRunner.isActive = false;
        GameScreen.screen = 0;
        GameScreen.lastIndex = type - 100;
        keys(53);
    }

    private static int stat(int i) {
        // Tests here show that field 1 is capped by field 9 when healing, field 3 follows the
        // weapon, and field 5 follows the armour.
        return LevelData.getSlotData(3, 0, i);
    }

    @Test
    public void everyScreenPaints() throws Exception {
        for (int s = 1; s <= 40; s++) {
            // Screens 6, 14 to 18 and 29 are not checked.
            if (s == 6 || s >= 14 && s <= 18 || s == 29) {
                continue;
            }
            synchronized (c) {
                // each screen paints neither the bare field nor what an unknown code (41) leaves
                GameScreen.screen = 0;
                int[] field = GameDriver.paint();
                GameScreen.screen = 41;
                int[] none = GameDriver.paint();
                // The screen code is set directly, so nothing its menu would normally set up has
                // run. The lock keeps frames out between the three paints.
                GameScreen.screen = (byte) s;
                int[] pixels = GameDriver.paint();
                assertFalse("screen " + s, Arrays.equals(pixels, field) || Arrays.equals(pixels, none));
            }
        }
    }

    @Test
    public void pauseRegionAndMinimapOffCamp() {
        synchronized (c) {
            CommandRunner.isActive = false;
            GameScreen.screen = 0;
            gs.gameMenuIndex = 0;
            // In the camp, MENU, 49 and 51 leave the field showing. On stage 1, MENU opens the
            // pause menu, screen 1.
            keys(MENU, 49, 51);
            assertEquals(0, GameScreen.screen);
            GameScreen.stageNumber = 1;
            keys(MENU);
            assertEquals(1, GameScreen.screen);
            keys(56, 53);
            assertEquals(2, GameScreen.screen);
            // BACK keeps the pause cursor where it was, so each 56, 53 opens the next entry in
            // turn: 2, 3, 39, then the field.
            keys(BACK, 56, 53);
            assertEquals(3, GameScreen.screen);
            boolean on = GameCanvas.soundOn;
            // On screen 3, MENU flips soundOn.
            keys(MENU);
            assertEquals(!on, GameCanvas.soundOn);
            keys(MENU, BACK, 56, 53);
            assertEquals(39, GameScreen.screen);
            keys(BACK, 56, 53);
            assertEquals(0, GameScreen.screen);
            // On the field, 49 opens screen 12 and 51 opens screen 13. BACK closes both.
            keys(49);
            assertEquals(12, GameScreen.screen);
            keys(BACK, 51);
            assertEquals(13, GameScreen.screen);
            keys(BACK);
            assertEquals(0, GameScreen.screen);
            // the item-45 hint goes back to the field
            GameScreen.screen = 38;
            GameScreen.menuIndex = 3;
            keys(BACK);
            assertEquals(0, GameScreen.screen);
            GameScreen.stageNumber = 0;
        }
    }

    @Test
    public void tabRingGoesRoundBothWays() {
        synchronized (c) {
            CommandRunner.isActive = false;
            GameScreen.stageNumber = 1;
            GameScreen.screen = 0;
            GameScreen.buyState = 0;
            gs.rank = 0;
            // BACK on the stage-1 field opens screen 7, which starts the ring. buyState and rank
            // are reset first.
            keys(BACK);
            int[] ring = {7, 8, 4, 11, 10, 9, 7};
            for (int i = 1; i < ring.length; i++) {
                keys(54);
                assertEquals(ring[i], GameScreen.screen);
            }
            for (int i = ring.length - 2; i >= 0; i--) {
                keys(52);
                assertEquals(ring[i], GameScreen.screen);
            }
            // 53 on screen 10 closes to the field with pending action 6. That action is then reset
            // with stageNumber, so later tests start from the camp.
            GameScreen.screen = 10;
            keys(53);
            assertEquals(0, GameScreen.screen);
            assertEquals(6, gs.getPendingAction());
            GameScreen.pendingAction = 0;
            GameScreen.stageNumber = 0;
        }
    }

    @Test
    public void bagShortcutHealChestsAndBoosts() {
        synchronized (c) {
            // Two potions, two of item 51, and one each of 54, 48, 46 and 3.
            int[] items = {0, 0, 51, 51, 54, 48, 46, 3};
            for (int id : items) {
                gs.player.addItem(id, 1);
            }
            int potions = gs.player.getCountOf(0);
            GameScreen.screen = 4;
            gs.rank = 0;
            gs.player.selectCategory(0);
            select(0);
            // 53, 53 on the potion sets it as shortcut 0.
            keys(53, 53);
            assertEquals(0, gs.player.getShortcutItem(0));
            // At full health, where field 1 equals field 9, using the potion is refused with frame
            // 19 and no potion spent. From 1, it heals by the potion's field 7, capped at field 9,
            // and one potion is spent.
            LevelData.setSlotData(3, 0, 1, stat(9));
            keys(53, 56, 53);
            assertEquals(19, GameScreen.frame);
            assertEquals(potions, gs.player.getCountOf(0));
            LevelData.setSlotData(3, 0, 1, 1);
            keys(53);
            assertEquals(Math.min(1 + BitUtils.lookupValue(0, 7), stat(9)), stat(1));
            assertEquals(potions - 1, gs.player.getCountOf(0));
            // Item 3 is used up. Using 51 spends one 51 along with the 54. A second try with no 54
            // left is refused with frame 20.
            select(3);
            keys(53, 53);
            assertEquals(0, gs.player.getCountOf(3));
            select(51);
            keys(53, 53);
            assertEquals(1, gs.player.getCountOf(51));
            assertEquals(0, gs.player.getCountOf(54));
            keys(53, 53);
            assertEquals(20, GameScreen.frame);
            assertEquals(1, gs.player.getCountOf(51));
            keys(BACK);
            int atk = stat(3);
            // 48 adds 10 to field 3. 46 raises heroLevel by one and refills field 1 to field 9.
            select(48);
            keys(53, 53);
            assertEquals(atk + 10, stat(3));
            GameScreen.screen = 4;
            int level = GameScreen.heroLevel;
            select(46);
            keys(53, 53);
            assertEquals(level + 1, GameScreen.heroLevel);
            assertEquals(stat(9), stat(1));
            GameScreen.screen = 0;
        }
    }

    @Test
    public void equipmentSwapsAndSellsSpecials() {
        synchronized (c) {
            gs.player.addItem(25, 1);
            gs.player.addItem(36, 1);
            // a swap trades the old piece's stats for the new one's
            int atk = stat(3) - BitUtils.lookupValue(gs.weaponId, 9) - GameScreen.itemOffsets[1];
            int def = stat(5) - BitUtils.lookupValue(gs.armorId, 10) - GameScreen.itemOffsets[2];
            int oldWeapon = gs.player.getCountOf(gs.weaponId);
            int oldArmour = gs.player.getCountOf(gs.armorId);
            CommandRunner.isActive = false;
            GameScreen.screen = 7;
            GameScreen.buyState = 0;
            gs.equipOption = 0;
            // On screen 7, the keys 54, 53, 54 reach buyStage 1, where pieces are picked from the
            // bag.
            keys(54, 53, 54);
            assertEquals(1, GameScreen.buyStage);
            select(25);
            keys(53, 53);
            assertEquals(25, gs.weaponId);
            // After the swaps, attack is the bare value plus 120 and defence is the bare value
            // plus 4. Each old piece goes back into the bag.
            assertEquals(atk + 120, stat(3));
            assertEquals(oldWeapon + 1, gs.player.getCountOf(23));
            select(36);
            keys(53, 53);
            assertEquals(36, gs.armorId);
            assertEquals(def + 4, stat(5));
            assertEquals(oldArmour + 1, gs.player.getCountOf(34));

            // With neither special owned and 1999 gold, 53 only sets pending index 22. At 2000
            // gold it buys item 33 for all the gold and sets firstSpecialOwned. A further 53 gives
            // pending index 18.
            keys(BACK, 53);
            GameScreen.firstSpecialOwned = 0;
            GameScreen.secondSpecialOwned = 0;
            GameScreen.gold = 1999;
            gs.column = 0;
            int owned = gs.player.getCountOf(33);
            keys(53);
            assertEquals(22, gs.pendingIndex);
            GameScreen.gold = 2000;
            keys(53);
            assertEquals(1, GameScreen.firstSpecialOwned);
            assertEquals(0, GameScreen.gold);
            assertEquals(owned + 1, gs.player.getCountOf(33));
            keys(53);
            assertEquals(18, gs.pendingIndex);
            keys(BACK, BACK);
            assertEquals(0, GameScreen.screen);
        }
    }

    @Test
    public void achievementsPayOnce() throws Exception {
        synchronized (c) {
            // Every achievement except 2 is marked as done. Frames then run outside the lock until
            // achievement 2 is marked, and gold must equal its scoreBonuses entry.
            for (int i = 0; i < gs.achieved.length; i++) {
                gs.achieved[i] = 1;
            }
            gs.achieved[2] = 0;
            gs.player.setFunds(50000);
            GameScreen.gold = 0;
            GameScreen.screen = 0;
        }
        assertTrue(GameDriver.waitFor(() -> gs.achieved[2] == 1));
        GameDriver.frames(3);
        assertEquals(gs.scoreBonuses[2], GameScreen.gold);
        synchronized (c) {
            GameScreen.screen = 9;
            // Screen 9 closes with BACK after a 56.
            keys(56, BACK);
            assertEquals(0, GameScreen.screen);
        }
    }

    // A shop (NPC type, or 0: open it): 1 gold short -> notice 21 and back; enough -> bought.
    private static void shop(int type, int screen, int price, int downs) {
        if (type > 0) {
            talk(type);
        } else {
            GameScreen.screen = (byte) screen;
        }
        // Talking to the NPC, or setting the code directly, must show the given shop screen. downs
        // presses of 56 pick the entry.
        assertEquals(screen, GameScreen.screen);
        for (int i = 0; i < downs; i++) {
            keys(56);
        }
        GameScreen.gold = price - 1;
        keys(53);
        // Being one gold short shows notice 21, and 53 then BACK return to the shop. With exactly
        // the price, the buy spends all the gold and returns to the field.
        assertEquals(21, GameScreen.screen);
        keys(53, BACK);
        assertEquals(screen, GameScreen.screen);
        GameScreen.gold = price;
        keys(53);
        assertEquals(0, GameScreen.screen);
    }

    @Test
    public void campShopsChargeOrRefuse() {
        synchronized (c) {
            // Shop 102 (screen 20) sets npcFlag. Talking to it again shows screen 19, which 53
            // closes.
            GameScreen.npcFlag = 0;
            shop(102, 20, 3000, 0);
            assertEquals(0, GameScreen.gold);
            assertEquals(1, GameScreen.npcFlag);
            talk(102);
            assertEquals(19, GameScreen.screen);
            keys(53);

            // Funds of 990000 read 999999 after shop 103's third entry. The NPC then shows screen
            // 19.
            gs.player.setFunds(990000);
            gs.shopIndex = 0;
            shop(103, 22, 3000, 2);
            assertEquals(0, GameScreen.gold);
            assertEquals(999999, gs.player.getFunds());
            talk(103);
            assertEquals(19, GameScreen.screen);
            gs.player.setFunds(0);

            gs.choice = 0;
            // Shop 104's second entry adds one item 52.
            shop(104, 23, 100, 1);
            assertEquals(0, GameScreen.gold);
            assertEquals(1, gs.player.getCountOf(52));

            // attackValue goes from 9990 to 9999 after shop 105's buy.
            GameScreen.attackValue = 9990;
            gs.attackShopIndex = 0;
            shop(105, 24, 300, 1);
            assertEquals(0, GameScreen.gold);
            assertEquals(9999, GameScreen.attackValue);
            talk(105);
            assertEquals(19, GameScreen.screen);

            int n = gs.player.getCountOf(49);
            gs.boostIndex = 0;
            shop(106, 25, 200, 3);
            assertEquals(0, GameScreen.gold);
            assertEquals(n + 1, gs.player.getCountOf(49));

            // both specials owned pay achievement 1 once
            GameScreen.firstSpecialOwned = 0;
            GameScreen.secondSpecialOwned = 0;
            gs.achieved[1] = 0;
            // The first special leaves gold at 0. After the second, gold holds achievement 1's
            // bonus, and the second special's item is in the bag.
            shop(107, 26, 2000, 0);
            assertEquals(0, GameScreen.gold);
            shop(108, 27, 2000, 0);
            assertEquals(gs.scoreBonuses[1], GameScreen.gold);
            assertEquals(1, gs.player.getCountOf(gs.secondSpecialId));
            talk(108);
            assertEquals(19, GameScreen.screen);
            n = gs.player.getCountOf(45);
            shop(109, 28, 500, 0);
            assertEquals(0, GameScreen.gold);
            assertEquals(n + 1, gs.player.getCountOf(45));
            GameScreen.bombFlag = 0;
            // Type 0 opens screen 37 directly, and buying there sets bombFlag.
            shop(0, 37, 2000, 0);
            assertEquals(1, GameScreen.bombFlag);
            assertEquals(0, GameScreen.gold);
        }
    }

    @Test
    public void tradeHubBuysSellsAndComposes() {
        synchronized (c) {
            GameScreen.screen = 30;
            gs.merchantIndex = 0;
            // Screen 30's first entry opens the merchant, screen 5. A buy costs 20 times the
            // item's field 3.
            keys(53);
            assertEquals(5, GameScreen.screen);
            int id = gs.commerceTable.getSelectedItemId();
            int price = 20 * BitUtils.lookupValue(id, 3);
            int held = gs.player.getCountOf(id);
            gs.player.setFunds(3 * price - 1);
            gs.byteCount = 0;
            // 54, 54 raise the amount to 3 before the last 53. One gold short of 3 × price shows
            // screen 38. After BACK, the retry gives frame 13 and buys nothing.
            keys(53, 54, 54, 53);
            assertEquals(38, GameScreen.screen);
            keys(BACK, 53, 54, 54, 53);
            assertEquals(13, GameScreen.frame);
            assertEquals(held, gs.player.getCountOf(id));
            gs.player.setFunds(3 * price);
            // With exactly 3 × price, frame 18 shows and three more are in the bag.
            keys(53, 54, 54, 53);
            assertEquals(18, GameScreen.frame);
            assertEquals(held + 3, gs.player.getCountOf(id));
            // This fills the stack to 99 (held + 3 + 96 - held). Buying one more gives frame 14,
            // and the extra stock is then removed.
            gs.player.addItem(id, 96 - held);
            gs.player.setFunds(price);
            keys(53, 53);
            assertEquals(14, GameScreen.frame);
            gs.player.remove(id, 96 - held);
            gs.player.setFunds(0);
            // 56, 53 from the hub opens selling, screen 35. Item 47 there shows the banner with
            // frame 12.
            keys(BACK, 56, 53);
            assertEquals(35, GameScreen.screen);
            gs.battleState = 0;
            gs.player.addItem(47, 1);
            select(47);
            keys(53);
            assertTrue(GameScreen.showBanner && GameScreen.frame == 12);
            select(id);
            // Selling two pays field 3 for each, one twentieth of the buy price, and leaves held +
            // 1.
            keys(53, 54, 53);
            assertEquals(2 * BitUtils.lookupValue(id, 3), gs.player.getFunds());
            assertEquals(held + 1, gs.player.getCountOf(id));
            keys(BACK, 56, 53);
            assertEquals(36, GameScreen.screen);
            gs.dialogFlag = 0;
            // Recipe 0's fields: 1 is the product, 2 the cost, 4 the first ingredient and 5 its
            // count.
            int product = gs.composeTable.getRecipeField(0, 1);
            int cost = gs.composeTable.getRecipeField(0, 2);
            int wood = gs.composeTable.getRecipeField(0, 4);
            gs.player.setFunds(cost);
            gs.player.remove(wood, 99);
            gs.player.remove(product, 99);
            // With the cost but no ingredient, frame 15 shows. With the ingredient but one gold
            // short, frame 13 shows. With both, money and ingredient are taken and the attempt
            // ends in frame 16 with one product or frame 17 with none, and both outcomes are
            // accepted.
            keys(53, 53);
            assertEquals(15, GameScreen.frame);
            gs.player.addItem(wood, gs.composeTable.getRecipeField(0, 5));
            gs.player.setFunds(cost - 1);
            keys(53);
            assertEquals(13, GameScreen.frame);
            gs.player.setFunds(cost);
            keys(53);
            assertEquals(0, gs.player.getFunds());
            assertEquals(0, gs.player.getCountOf(wood));
            assertEquals(GameScreen.frame == 16 ? 1 : 0, gs.player.getCountOf(product));
            assertTrue(GameScreen.frame == 16 || GameScreen.frame == 17);
            keys(BACK, BACK, BACK);
            assertEquals(0, GameScreen.screen);
        }
    }

    @Test
    public void infoHubOpensItsThreePages() {
        synchronized (c) {
            GameScreen.screen = 31;
            gs.guideIndex = 0;
            for (int page = 32; page <= 34; page++) {
                // Each entry opens its page, 32 to 34. The keys 53, BACK, 56 return to screen 31
                // with the cursor on the next entry.
                keys(53);
                assertEquals(page, GameScreen.screen);
                keys(53, BACK, 56);
                assertEquals(31, GameScreen.screen);
            }
            keys(BACK);
            assertEquals(0, GameScreen.screen);
        }
    }
}
