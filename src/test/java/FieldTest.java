/*
 * Plays stages through one GameCanvas that GameDriver builds once for the class, and works by two
 * means: key codes sent to the canvas, and game statics and slot data written directly. Results
 * are read back from the layers, from LevelData slots and from GameScreen statics, mostly through
 * until, which polls a condition for up to 400 frames. stage() is the usual first step of a test.
 * It stops scripts, switches the stage, makes the hero all but unkillable and clears the enemies,
 * so each test spawns what it needs with enemy(). The canvas and statics are shared by all tests,
 * so several tests set screen back to 0 or dismount before they return. Writes that must land
 * together are made while holding c's monitor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.world.Board;
import engine.world.Canvas;

/** Field play on a stage: keys in through GameCanvas, the layers' state out. */
public class FieldTest {
    /**
     * Shared by every test; set once in newGame.
     */
    private static GameCanvas c;

    @BeforeClass
    public static void newGame() throws Exception {
        // If a new game cannot start, the assertion fails the whole class before any test runs.
        c = GameDriver.canvas();
        assertTrue(GameDriver.newGame());
    }

    // Stage n with no script running, the hero standing at (x, y) with 9999 HP and no enemies.
    private static void stage(int n, int x, int y) throws InterruptedException {
        synchronized (c) {
            // Script flags and the script engine are turned off so no running command acts on the
            // new stage while the test drives play.
            CommandRunner.isActive = false;
            CommandRunner.inCommand = false;
            c.script.engine.setRunning(false);
            GameScreen.stageNumber = (byte) n;
            c.gameplay.col = 0;
            c.gameplay.update();
            GameScreen.screen = 0;
            // Refreshes data set 3, slot 0 for the hero layer, the slot that hero(), setHero() and
            // heroState() read and write.
            LevelData.refreshSlot(c.heroLayer, 3, 0, (byte) 0);
            // HP and max HP are both 9999 so the hero survives the hit tests, and a hit lock of 0
            // lets him act at once.
            setHero(1, 9999);
            setHero(9, 9999);
            setHero(0, 0);
            c.heroLayer.setPosition(0, x, y);
            // Removed slots stay in the layer, so every enemy slot is marked removed rather than
            // deleted.
            for (int i = 0; i < c.enemyLayer.count(); i++) {
                c.enemyLayer.setRemoved(i, true);
            }
            // On stage 0 every NPC stays for the talk tests; elsewhere only type 2 survives, which
            // is the block blockBreaksAfterItsHitsAndClearsItsTiles hits.
            for (int i = 0; i < c.npcLayer.count() && n != 0; i++) {
                if (c.npcLayer.getType(i) != 2) {
                    c.npcLayer.setRemoved(i, true);
                }
            }
        }
        // Setup counts as done only once the game reports it is no longer paused.
        assertTrue(until(() -> !GameScreen.paused));
    }

    /**
     * Spawns a flipped enemy with every other field zero, then refreshes its slot in data set 1.
     * In that set, field 2 is its HP, field 5 its defence and field 6 the experience it grants, as
     * the damage and kill checks read them.
     */
    private static int enemy(int type, int variant, int x, int y) {
        synchronized (c) {
            int i = c.enemyLayer.spawn(x, y, (short) type, (byte) variant, (byte) 0, true, "null", (byte) 0, (byte) 0,
                    (byte) 0, (short) 0);
            LevelData.refreshSlotEntry(c.enemyLayer, 1, i);
            return i;
        }
    }

    // Hero stat k: 0 hit lock, 1 HP, 3 attack, 7 crit, 9 max HP, 10 energy gauge.
    private static int hero(int k) {
        return LevelData.getSlotData(3, 0, k);
    }

    private static void setHero(int k, int v) {
        LevelData.setSlotData(3, 0, k, v);
    }

    /**
     * Tests treat state 0 as free to act (attacks are pressed only then) and 13 as riding.
     */
    private static int heroState() {
        return LevelData.getSlotAttr(3, 0, 0);
    }

    /**
     * Counts only items that are not removed, since removed slots stay in the layer.
     */
    private static int count(Board layer, int type) {
        int n = 0;
        for (int i = 0; i < layer.count(); i++) {
            if (!layer.isRemoved(i) && layer.getType(i) == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void walkStopsAtSolidCells() throws Exception {
        stage(52, 56, 168);
        // Five frames of '6' must move the hero at least 24 px right.
        GameDriver.hold(54, 5);
        int x = c.heroLayer.getX(0);
        assertTrue(x >= 56 + 24);
        GameDriver.hold(50, 4);
        assertTrue(c.heroLayer.getY(0) < 168);
        // Key -3 is held 30 frames, long enough that only a stop can keep the body's left edge at
        // 16 or more.
        GameDriver.hold(-3, 30);
        assertTrue(c.heroLayer.getX(0) + c.heroLayer.getBodyX(0) >= 16);
        assertTrue(c.heroLayer.getX(0) < x);
        // Likewise '2' for 30 frames must leave the body's top at y 32 or below.
        GameDriver.hold(50, 30);
        assertTrue(c.heroLayer.getY(0) + c.heroLayer.getBodyY(0) >= 32);
    }

    @Test
    public void walkReachesAnEdgeExitFromAnOffsetAFullStepOvershoots() throws Exception {
        // From x 566 the 8 px steps end at 606; a full step more would touch the wall cell above
        // stage 5's east exit.
        stage(5, 566, 360);
        // Success is the stage number turning 6, the stage that stage 5's east exit leads to.
        assertTrue(holdUntil(54, () -> GameScreen.stageNumber == 6));
    }

    // Holds the key until cond holds or 400 frames pass.
    private static boolean holdUntil(int key, GameDriver.Condition cond) throws InterruptedException {
        // The key is released whether or not cond came true, so a timeout leaves no key held down
        // for the next test.
        c.keyPressed(key);
        boolean held = until(cond);
        c.keyReleased(key);
        return held;
    }

    @Test
    public void attackKillsEachKindForExperienceDropsAndPickups() throws Exception {
        stage(52, 200, 300);
        // wealth() sums funds, pills, gold and bag size, so any drop or pickup raises it.
        int gains = wealth();
        for (int type = 101; type <= 105; type++) {
            int exp = GameScreen.heroExp;
            int level = GameScreen.heroLevel;
            // Spawned 20 px to the hero's right; the loop below pins both in place every frame so
            // neither moves out of reach.
            int e = enemy(type, 0, 220, 300);
            // Both stay where they are, the hero facing the enemy and pressing 5 whenever he stands.
            assertTrue(until(() -> {
                c.enemyLayer.setPosition(e, 220, 300);
                c.heroLayer.setPosition(0, 200, 300);
                c.heroLayer.setFlipped(0, false);
                if (LevelData.getSlotAttr(3, 0, 0) == 0) {
                    c.keyPressed(53);
                }
                return LevelData.getSlotData(1, e, 2) <= 0;
            }));
            c.keyReleased(53);
            // Experience either grew or rolled over into a new level.
            assertTrue(GameScreen.heroLevel > level || GameScreen.heroExp > exp);
            assertTrue(GameScreen.battleTicks > 0);
            // HP reaches 0 first, and the slot is removed some frames later.
            assertTrue(until(() -> c.enemyLayer.isRemoved(e)));
        }
        // Type 3 NPCs are drops; placing the hero 8 px below one makes him collect it, after which
        // it is removed and wealth rises.
        for (int i = 0; i < c.npcLayer.count(); i++) {
            if (!c.npcLayer.isRemoved(i) && c.npcLayer.getType(i) == 3) {
                int before = wealth();
                c.heroLayer.setPosition(0, c.npcLayer.getX(i), c.npcLayer.getY(i) + 8);
                final int d = i;
                assertTrue(until(() -> c.npcLayer.isRemoved(d)));
                assertTrue(wealth() > before);
            }
        }
        assertTrue(wealth() > gains);
    }

    @Test
    public void enemiesMoveShootCastPullDropRocksAndHitTheHero() throws Exception {
        stage(52, 200, 300);
        int e = enemy(101, 0, 260, 300);
        // The enemy is held 20 px from the hero each frame until a hit lowers HP below 9999.
        assertTrue(until(() -> {
            c.enemyLayer.setPosition(e, 220, 300);
            return hero(1) < 9999;
        }));
        // A hit sets the lock to a value from 1 to 20, and the lock then counts down.
        int lock = hero(0);
        assertTrue(lock > 0 && lock <= 20);
        assertTrue(until(() -> hero(0) < lock));
        // With the attacker gone, no new hit resets the lock, so it must run out to 0.
        c.enemyLayer.setRemoved(e, true);
        assertTrue(until(() -> hero(0) == 0));

        // The variant 9 archer must put effects of its own type 102 on the effect layer, and the
        // caster must put type 103 items on the NPC layer.
        int archer = enemy(102, 9, 260, 300);
        assertTrue(until(() -> count(c.effectLayer, 102) > 0));
        c.enemyLayer.setRemoved(archer, true);
        int caster = enemy(103, 9, 250, 300);
        assertTrue(until(() -> count(c.npcLayer, 103) > 0));
        c.enemyLayer.setRemoved(caster, true);

        int puller = enemy(104, 0, 280, 300);
        // Refreshing its slot with 12 starts the pull, seen as the hero moving right past x 200
        // toward the puller.
        LevelData.refreshSlot(c.enemyLayer, 1, puller, (byte) 12);
        assertTrue(until(() -> c.heroLayer.getX(0) > 200));
        // From just right of and below the puller, less than a step away, the hero lands on it.
        synchronized (c) {
            c.enemyLayer.setPosition(puller, 120, 280);
            c.heroLayer.setPosition(0, 124, 284);
        }
        // The hero ends exactly on the puller's position, not merely near it.
        assertTrue(until(() -> c.heroLayer.getX(0) == 120 && c.heroLayer.getY(0) == 280));
        c.enemyLayer.setRemoved(puller, true);

        int rocks = enemy(105, 0, 280, 300);
        synchronized (c) {
            // Gauge stat 10 is set to 120, so any drop below 120 shows the rock enemy acted on the
            // hero.
            setHero(10, 120);
            LevelData.refreshSlot(c.enemyLayer, 1, rocks, (byte) 12);
        }
        assertTrue(until(() -> hero(10) < 120));
        // Called directly, spawnMinions must put exactly 9 type-205 rocks on the NPC layer, and
        // all of them must clear later.
        c.enemyLayer.spawnMinions(1, rocks, 1);
        assertEquals(9, count(c.npcLayer, 205));
        assertTrue(until(() -> count(c.npcLayer, 205) == 0));
    }

    private static boolean until(GameDriver.Condition cond) throws InterruptedException {
        // Every wait shares this limit, and callers assert the result, so a stall fails the test
        // rather than hanging it.
        return GameDriver.waitFor(cond, 400);
    }

    private static int wealth() {
        return c.gameplay.player.getFunds() + GameScreen.attackValue + GameScreen.gold + c.gameplay.player.size();
    }

    @Test
    public void skillsSpendPillsAndFireOnlyWithThem() throws Exception {
        stage(52, 200, 300);
        int e = enemy(101, 0, 300, 300);
        int hp = LevelData.getSlotData(1, e, 2);
        // With no pills, '7' and '9' must leave the hero in state 0 with both shot slots unused.
        GameScreen.attackValue = 0;
        GameDriver.hold(55, 2);
        GameDriver.hold(57, 2);
        assertEquals(0, heroState());
        assertTrue(c.shotLayer.isRemoved(0) && c.shotLayer.isRemoved(1));
        GameScreen.attackValue = 3;
        // One frame of '6' turns him right, toward the enemy; then '7' costs one of the three
        // pills, leaving 2.
        GameDriver.hold(54, 1);
        GameDriver.hold(55, 1);
        assertEquals(2, GameScreen.attackValue);
        assertTrue(until(() -> count(c.effectLayer, 202) > 0));
        int fx = c.effectLayer.indexOfType((short) 202);
        // The skill effect is placed 22 px above the hero.
        assertEquals(c.heroLayer.getY(0) - 22, c.effectLayer.getY(fx));
        assertTrue(until(() -> !c.shotLayer.isRemoved(0)));
        // The shot leaves the hero facing the enemy and hits it.
        assertTrue(until(() -> {
            c.enemyLayer.setPosition(e, 300, 300);
            return LevelData.getSlotData(1, e, 2) < hp;
        }));
        assertTrue(until(() -> heroState() == 0 && c.shotLayer.isRemoved(0)));
        // '9' costs 2 pills, taking the remaining 2 to 0; then, with 1 pill, '7' takes the count
        // to 0.
        GameDriver.hold(57, 1);
        assertEquals(0, GameScreen.attackValue);
        assertTrue(until(() -> !c.shotLayer.isRemoved(1)));
        assertTrue(until(() -> heroState() == 0 && c.shotLayer.isRemoved(1)));
        GameScreen.attackValue = 1;
        GameDriver.hold(55, 1);
        assertEquals(0, GameScreen.attackValue);
        assertTrue(until(() -> heroState() == 0 && c.shotLayer.isRemoved(0)));

        // A new game owns no horse: '#' opens its shop, and buying it pays achievement 17.
        GameDriver.hold(35, 1);
        assertEquals(20, GameScreen.screen);
        GameScreen.gold = 3000;
        GameDriver.hold(53, 1);
        assertEquals(1, GameScreen.npcFlag);
        // Gold ends equal to achievement 17's bonus alone, so the horse cost all 3000 gold.
        assertTrue(until(() -> GameScreen.gold == c.gameplay.scoreBonuses[17]));
        // '#' now mounts (state 13); with no pills, '7' leaves him mounted and does nothing.
        GameDriver.hold(35, 1);
        assertEquals(13, heroState());
        GameDriver.hold(55, 1);
        assertEquals(13, heroState());
        GameScreen.attackValue = 5;
        GameScreen.missilesLeft = 0;
        int foe = enemy(101, 9, 250, 300);
        LevelData.setSlotData(1, foe, 2, 1);
        // Mounted with 5 pills and missilesLeft 0, '7' fires a missile for 3 pills, leaving 2; the
        // foe's HP was set to 1 so one missile kills it.
        GameDriver.hold(55, 1);
        assertEquals(2, GameScreen.attackValue);
        assertTrue(until(() -> count(c.npcLayer, 204) > 0));
        // A soldier the missile kills dies as from any blow.
        assertTrue(until(() -> c.enemyLayer.isRemoved(foe)));
        assertTrue(until(() -> heroState() == 13));
        GameScreen.menuIndex = 0;
        int pills = GameScreen.attackValue;
        // Mounted, '9' costs 2 pills.
        GameDriver.hold(57, 1);
        assertEquals(pills - 2, GameScreen.attackValue);
        assertTrue(until(() -> heroState() == 13));
        GameDriver.hold(35, 1);
        assertEquals(0, heroState());

        // '0' opens the screen 37 shop. Buying with 2000 gold sets bombFlag, and the gold left
        // equals achievement 18's bonus.
        GameDriver.hold(48, 1);
        assertEquals(37, GameScreen.screen);
        GameScreen.gold = 2000;
        GameDriver.hold(53, 1);
        assertEquals(1, GameScreen.bombFlag);
        assertTrue(until(() -> GameScreen.gold == c.gameplay.scoreBonuses[18]));
        GameScreen.bombStrikesLeft = 0;
        GameScreen.attackValue = 1;
        int target = enemy(101, 0, 240, 300);
        // With 1 pill and bombStrikesLeft 0, '0' spends the pill, spawns type 206 strikes and
        // kills the target.
        GameDriver.hold(48, 1);
        assertEquals(0, GameScreen.attackValue);
        assertTrue(until(() -> count(c.effectLayer, 206) > 0));
        assertTrue(until(() -> LevelData.getSlotData(1, target, 2) <= 0));
        boolean pillar = false;
        synchronized (c) {
            // Paints a frame and looks for a live 206 effect on screen, more than 60 px below the
            // view's top, whose column at screen row 50 has pixel value -1, so a pillar is drawn
            // above it.
            int[] pixels = GameDriver.paint();
            for (int i = 0; i < 100; i++) {
                int x = c.effectLayer.getX(i) - Canvas.getViewX();
                pillar |= !c.effectLayer.isRemoved(i) && c.effectLayer.getType(i) == 206 && x >= 0 && x < GameCanvas.screenWidth
                        && c.effectLayer.getY(i) - Canvas.getViewY() > 60 && pixels[GameCanvas.screenWidth * 50 + x] == -1;
            }
        }
        assertTrue(pillar);
        assertTrue(until(() -> GameScreen.bombStrikesLeft == 0));
    }

    @Test
    public void ridingSkillNineFiresAfterAHintIsClosed() throws Exception {
        stage(52, 200, 300);
        // The trade hub's one-time hint for too few points, closed with -7.
        synchronized (c) {
            // Screen 30 is the trade hub; with no funds and byteCount 0, three presses of '5'
            // reach hint screen 38.
            GameScreen.screen = 30;
            c.gameplay.merchantIndex = 0;
            c.gameplay.byteCount = 0;
            c.gameplay.player.setFunds(0);
        }
        GameDriver.press(53);
        GameDriver.press(53);
        GameDriver.press(53);
        assertEquals(38, GameScreen.screen);
        // The right soft key closes the hint and leaves screen 5.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, GameScreen.screen);
        GameScreen.screen = 0;
        GameScreen.npcFlag = 1;
        GameScreen.attackValue = 5;
        GameDriver.hold(35, 1);
        assertEquals(13, heroState());
        // Mounted with 5 pills, '9' must still fire after the hint, costing 2 and leaving 3.
        GameDriver.hold(57, 1);
        assertEquals(3, GameScreen.attackValue);
        assertTrue(until(() -> heroState() == 13));
        // Dismounts so later tests start on foot.
        GameDriver.hold(35, 1);
    }

    @Test
    public void quickPotionAndAutoHeal() throws Exception {
        stage(52, 200, 300);
        BoardModel bag = c.gameplay.player;
        // shortcuts is private; binding its slot 0 to item 0 makes '*' drink that potion.
        java.lang.reflect.Field shortcuts = bag.getClass().getDeclaredField("shortcuts");
        shortcuts.setAccessible(true);
        ((int[]) shortcuts.get(bag))[0] = 0;
        // With every item 45 removed, only the quick potion can heal during the first check.
        bag.remove(45, bag.getCountOf(45));
        bag.addItem(0, 2);
        int potions = bag.getCountOf(0);
        setHero(9, 5000);
        setHero(1, 4000);
        GameDriver.hold(42, 1);
        // The heal is field 7 of item 0's lookup entry, capped at max HP 5000.
        assertEquals(Math.min(5000, 4000 + BitUtils.lookupValue(0, 7)), hero(1));
        assertEquals(potions - 1, bag.getCountOf(0));

        // With refillPool 0 and two of item 45, HP 100 out of 2000 must be topped up to full.
        c.gameplay.refillPool = 0;
        bag.addItem(45, 2);
        setHero(9, 2000);
        setHero(1, 100);
        assertTrue(until(() -> hero(1) == 2000));
        // Once the hint flag is reset, a second drop to 100 uses up the rest of item 45. HP ends
        // at 200 and the hint screen 38 opens.
        c.gameplay.refillHintShown = false;
        setHero(1, 100);
        assertTrue(until(() -> bag.getCountOf(45) == 0));
        assertEquals(200, hero(1));
        assertEquals(38, GameScreen.screen);
        GameScreen.screen = 0;
    }

    @Test
    public void blockBreaksAfterItsHitsAndClearsItsTiles() throws Exception {
        stage(52, 284, 152);
        // Stage 52's type-2 block lies over cell (8, 19), which reads SOLID (1) before the block
        // breaks.
        int b = c.npcLayer.indexOfType((short) 2);
        assertEquals(1, Canvas.getTile(8, 19));
        assertTrue(c.npcLayer.getParam(b) >= 4);
        c.heroLayer.setFlipped(0, false);
        // Holding '5' while facing right repeats blows until the block is removed; then the cell
        // reads FREE (0).
        assertTrue(holdUntil(53, () -> c.npcLayer.isRemoved(b)));
        assertEquals(0, Canvas.getTile(8, 19));
    }

    @Test
    public void npcsTalkOnFive() throws Exception {
        stage(0, 0, 0);
        // Each NPC type is paired with the screen that '5' opens beside it; for type 110 the
        // screen stays 0.
        int[] types = { 104, 103, 106, 110 };
        int[] screens = { 23, 22, 25, 0 };
        for (int k = 0; k < types.length; k++) {
            int n = c.npcLayer.indexOfType((short) types[k]);
            c.heroLayer.setPosition(0, c.npcLayer.getX(n), c.npcLayer.getY(n));
            // lastIndex becoming n shows the NPC was selected once the hero stood on it, and a
            // type-207 effect marks it.
            assertTrue(until(() -> GameScreen.lastIndex == n));
            assertTrue(count(c.effectLayer, 207) > 0);
            GameDriver.hold(53, 1);
            assertEquals(screens[k], GameScreen.screen);
            GameScreen.screen = 0;
        }
        // Talking leaves CommandRunner active, unlike the stage() setup, which clears it.
        assertTrue(CommandRunner.isActive);
    }

    @Test
    public void experienceLevelsUpOncePerCallAndRefreshesStats() throws Exception {
        stage(52, 200, 300);
        synchronized (c) {
            GameScreen.heroLevel = 1;
            GameScreen.heroExp = 0;
            // With stat 8 at 150, gaining exactly 150 does not level: level + exp is 1 + 150.
            setHero(8, 150);
            c.gameplay.addExperience(0, 0, 150);
            assertEquals(151, GameScreen.heroLevel + GameScreen.heroExp);
            // A further 1000 levels up only once and resets exp to 0; max HP becomes stat 2 + 1,
            // HP is refilled to it, and crit stat 7 becomes 99.
            c.gameplay.addExperience(0, 0, 1000);
            assertEquals(2, GameScreen.heroLevel);
            assertEquals(0, GameScreen.heroExp);
            assertEquals(hero(2) + 1, hero(9));
            assertEquals(hero(9), hero(1));
            assertEquals(99, hero(7));
            // At level 99 no level is gained, and exp stops at 1000000.
            GameScreen.heroLevel = 99;
            c.gameplay.addExperience(0, 0, 2000000);
            assertEquals(99, GameScreen.heroLevel);
            assertEquals(1000000, GameScreen.heroExp);
            GameScreen.heroLevel = 1;
            GameScreen.heroExp = 0;
            // gauge -> pill past (level + 5)^2 * 3
            GameScreen.attackValue = 0;
            // At level 1 the threshold is (1 + 5)^2 * 3 = 108; one update takes the gauge past it,
            // turns it into 1 pill and leaves the gauge at 1, and the next update only adds 1.
            setHero(10, 108);
            c.gameplay.updateCounter();
            assertEquals(1, GameScreen.attackValue);
            assertEquals(1, hero(10));
            c.gameplay.updateCounter();
            assertEquals(1, GameScreen.attackValue);
            assertEquals(2, hero(10));
        }
    }

    // Kills level-2 soldiers (variant 1) with one blow each and walks onto their drops, until the
    // bag holds n of the item.
    private static void gather(int item, int n) throws InterruptedException {
        stage(52, 200, 300);
        BoardModel bag = c.gameplay.player;
        // The 200-soldier cap stops the loop if the item never drops; the final assertion then
        // fails.
        for (int k = 0; k < 200 && bag.getCountOf(item) < n; k++) {
            int e = enemy(101, 1, 220, 300);
            assertTrue(until(() -> {
                c.enemyLayer.setPosition(e, 220, 300);
                c.heroLayer.setPosition(0, 200, 300);
                c.heroLayer.setFlipped(0, false);
                // Attack 999 is set every frame so each soldier dies from a single blow.
                setHero(3, 999);
                if (heroState() == 0) {
                    c.keyPressed(53);
                }
                return LevelData.getSlotData(1, e, 2) <= 0;
            }));
            c.keyReleased(53);
            assertTrue(until(() -> c.enemyLayer.isRemoved(e)));
            for (int i = 0; i < c.npcLayer.count(); i++) {
                if (!c.npcLayer.isRemoved(i) && c.npcLayer.getType(i) == 3) {
                    final int d = i;
                    // Standing 8 px below each type 3 drop collects it.
                    c.heroLayer.setPosition(0, c.npcLayer.getX(i), c.npcLayer.getY(i) + 8);
                    assertTrue(until(() -> c.npcLayer.isRemoved(d)));
                }
            }
        }
        assertTrue(bag.getCountOf(item) >= n);
    }

    @Test
    public void droppedMaterialsAreComposedAtTheTradeHub() throws Exception {
        GameScreen gs = c.gameplay;
        BoardModel bag = gs.player;
        // Fields of recipe 0 as used here: 1 the product, 4 the material, 2 the cost, 5 the
        // material count.
        int product = gs.composeTable.getRecipeField(0, 1);
        int wood = gs.composeTable.getRecipeField(0, 4);
        int cost = gs.composeTable.getRecipeField(0, 2);
        // The bag starts with none of the material, so the gathered amount is exact.
        bag.remove(wood, 99);
        int owned = bag.getCountOf(product);
        // A failed roll takes the materials too; then more are gathered.
        for (int k = 0; k < 5 && bag.getCountOf(product) == owned; k++) {
            gather(wood, gs.composeTable.getRecipeField(0, 5));
            stage(0, 0, 0);
            // Funds of cost + 7 let the check for 7 left prove the cost was charged exactly once.
            bag.setFunds(cost + 7);
            GameScreen.screen = 30;
            gs.merchantIndex = 0;
            gs.dialogFlag = 0;
            // Fixed key path through the hub's compose menu, one frame per key.
            for (int key : new int[] { 56, 56, 53, 50, 50, 53, 53 }) {
                GameDriver.hold(key, 1);
            }
            // Funds and materials are taken whether the roll succeeds or fails.
            assertEquals(7, bag.getFunds());
            assertEquals(0, bag.getCountOf(wood));
        }
        assertEquals(owned + 1, bag.getCountOf(product));
        GameScreen.screen = 0;
    }

    @Test
    public void droppedChestOpensWithABoughtKey() throws Exception {
        BoardModel bag = c.gameplay.player;
        // Items 51 and 54 start at zero. The chest, 54, is gathered from soldiers, and the key,
        // 51, is bought from NPC 104 for 50 gold.
        bag.remove(51, 99);
        bag.remove(54, 99);
        gather(54, 1);
        stage(0, 0, 0);
        int n = c.npcLayer.indexOfType((short) 104);
        c.heroLayer.setPosition(0, c.npcLayer.getX(n), c.npcLayer.getY(n));
        assertTrue(until(() -> GameScreen.lastIndex == n));
        GameScreen.gold = 50;
        c.gameplay.choice = 0;
        GameDriver.hold(53, 1);
        GameDriver.hold(53, 1);
        assertEquals(1, bag.getCountOf(51));
        // loot sums the bag's counts of the items named by fields 13 to 17 of item 54's lookup
        // entry.
        int loot = 0;
        for (int f = 13; f <= 17; f++) {
            loot += bag.getCountOf(BitUtils.lookupValue(54, f));
        }
        GameScreen.screen = 4;
        c.gameplay.rank = 0;
        bag.selectCategory(0);
        // Scrolls with '8' for up to 60 frames, then with '2', until the key is selected.
        for (int i = 0; i < 120 && bag.getSelectedItemId() != 51; i++) {
            GameDriver.hold(i < 60 ? 56 : 50, 1);
        }
        GameDriver.hold(53, 1);
        GameDriver.hold(53, 1);
        // Opening uses up both the key and the chest; a final loot of -1 means one of the listed
        // items was gained.
        assertEquals(0, bag.getCountOf(51) + bag.getCountOf(54));
        for (int f = 13; f <= 17; f++) {
            loot -= bag.getCountOf(BitUtils.lookupValue(54, f));
        }
        assertEquals(-1, loot);
        GameScreen.screen = 0;
    }

    // Damage resolveAttack deals to a fresh enemy, hero attack and crit % given.
    private static int damage(int type, int source, int attack, int crit, int defence) {
        synchronized (c) {
            // Spawned at (600, 600), away from the hero, with HP 5000, so damage dealt is 5000
            // minus what is left.
            int e = enemy(type, 0, 600, 600);
            LevelData.setSlotData(1, e, 2, 5000);
            LevelData.setSlotData(1, e, 5, defence);
            setHero(3, attack);
            setHero(7, crit);
            c.enemyLayer.resolveAttack(1, e, source);
            int dealt = 5000 - LevelData.getSlotData(1, e, 2);
            c.enemyLayer.setRemoved(e, true);
            return dealt;
        }
    }

    @Test
    public void damageFollowsAttackDefenceRollCritAndSkillTables() throws Exception {
        stage(52, 200, 300);
        for (int k = 0; k < 20; k++) {
            // Attack 30 against defence 4 gives 26 to 35, which is 30 - 4 plus a roll below 10.
            int d = damage(101, 0, 30, 0, 4);
            assertTrue(d >= 26 && d < 36);
            // Even with defence 50 against attack 0, source 5 still deals 1.
            assertEquals(1, damage(101, 5, 0, 0, 50));
            // Crit 100 gives at least twice the 26 floor: 52 up to 89.
            d = damage(101, 0, 30, 100, 4);
            assertTrue(d >= 52 && d < 90);
            GameScreen.skillLevels[3] = 2;
            // Skill 3 at level 2 deals 400 to 409 regardless of attack.
            d = damage(101, 3, 0, 0, 20);
            assertTrue(d >= 400 && d < 410);
            // Source 4 with crit 100 deals a fixed 40, and 20 against type 104.
            assertEquals(40, damage(101, 4, 0, 100, 0));
            assertEquals(20, damage(104, 4, 0, 100, 0));
        }
        // damageMode 1 removes all 5000 HP and mode 2 deals nothing; it is reset to 0 for the
        // checks that follow.
        PlayerUnit.damageMode = 1;
        assertEquals(5000, damage(102, 0, 0, 0, 0));
        PlayerUnit.damageMode = 2;
        assertEquals(0, damage(102, 0, 99, 0, 0));
        PlayerUnit.damageMode = 0;
        int level = GameScreen.heroLevel;
        int exp = GameScreen.heroExp;
        int e = enemy(102, 0, 600, 600);
        synchronized (c) {
            // A 5 HP enemy dies from one normal blow: HP goes to 0 and attribute 0 becomes 9.
            LevelData.setSlotData(1, e, 2, 5);
            c.enemyLayer.resolveAttack(1, e, 0);
        }
        assertEquals(0, LevelData.getSlotData(1, e, 2));
        assertEquals(9, LevelData.getSlotAttr(1, e, 0));
        // Unless a level was gained, exp rises by exactly the enemy's field 6.
        assertTrue(GameScreen.heroLevel > level || GameScreen.heroExp == exp + LevelData.getSlotData(1, e, 6));
        int shown = 0;
        // A positive first value in any of the 20 float number slots shows that the damage was
        // displayed.
        for (int i = 0; i < 20; i++) {
            shown += GameScreen.floatNumbers[i][0];
        }
        assertTrue(shown > 0);
    }
}
