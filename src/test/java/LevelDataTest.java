/*
 * Tests LevelData's per-slot tables against Board layers built outside any MIDlet. device() gives
 * MicroEmulator a proxy device whose one answer is a colour J2SE display, so sprites can be drawn,
 * and it registers sprite type 200. Before each test, LevelData is reinitialized with table 3
 * sized for one slot and table 1 for a hundred. A hero layer gets one item at (100, 100), and
 * refreshAll fills table 3 slot 0 from that item. Tests then refresh slots, run frames through
 * tick, and read back actions, frames, flips and boxes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import engine.world.Board;
import lib.gfx.SpriteDrawer;

/** LevelData over /rdataj.bin with real layers whose sprites come from /da. */
public class LevelDataTest {
    /**
     * hero backs table 3 with its single item. enemies starts empty and backs table 1.
     */
    private Board hero;
    private Board enemies;

    @BeforeClass
    public static void device() {
        // Every method of this proxy context returns null. The display exists only to be returned
        // by the device proxy's getDeviceDisplay, and every other Device call returns null.
        EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(EmulatorContext.class.getClassLoader(),
                new Class[] { EmulatorContext.class }, (proxy, method, args) -> null);
        final J2SEDeviceDisplay display = new J2SEDeviceDisplay(context);
        display.setIsColor(true);
        display.setNumColors(65536);
        display.setNumAlphaLevels(256);
        display.setBackgroundColor(new Color(0xffffff));
        display.setForegroundColor(new Color(0));
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] { Device.class }, (proxy, method, args) -> method.getName().equals("getDeviceDisplay") ? display : null));
        // Sprite type 200 is used by the hero and by the shots layer in the last test.
        SpriteDrawer.register((short) 200, "hero", 0);
    }

    @Before
    public void layers() {
        LevelData.initialize(5);
        LevelData.setSlotSize(3, 1);
        LevelData.setSlotSize(1, 100);
        hero = new Board(true);
        hero.setup(1, (byte) 3);
        hero.spawnInSlot(0, 100, 100, (short) 200, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 77);
        // Table 3 has to be filled before any test reads the hero's slot.
        LevelData.refreshAll(hero, 3);
        enemies = new Board(true);
    }

    /**
     * One step is the layer's updateAll followed by nextFrame on each item that isn't removed.
     * Frame counts in the tests follow this order.
     */
    private void tick(Board board, int n) {
        for (int k = 0; k < n; k++) {
            board.updateAll();
            for (int i = 0; i < board.count(); i++) {
                if (!board.isRemoved(i)) {
                    board.nextFrame(i);
                }
            }
        }
    }

    @Test
    public void heroSlotHoldsItsEntryData() {
        // Fields 1 and 9 of the hero both start at 200. The heal check in MenusTest caps field 1
        // at field 9.
        assertEquals(200, LevelData.getSlotData(3, 0, 1));
        assertEquals(30, LevelData.getSlotData(3, 0, 3));
        assertEquals(200, LevelData.getSlotData(3, 0, 9));
        assertEquals(0, LevelData.getSlotData(3, 0, 10));
        // refreshAll puts the item in cell 0, state 1
        assertEquals(0, LevelData.getSlotAttr(3, 0, 0));
        assertEquals(1, LevelData.getSlotAttr(3, 0, 1));
        assertEquals(0, hero.getAction(0));
    }

    @Test
    public void everyEnemyTypeAndVariantHasAnEntryWithDrops() {
        // Each of the 5 types with 22 variants is respawned into slot 0 and its entry refreshed.
        // Fields 2 and 3 must start equal and positive, field 4 must be at most field 7, and there
        // must be at least three groups.
        for (int type = 101; type <= 105; type++) {
            for (int variant = 0; variant <= 21; variant++) {
                enemies.spawnInSlot(0, 0, 0, (short) type, (byte) variant, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                LevelData.refreshSlotEntry(enemies, 1, 0);
                assertTrue(LevelData.getSlotAttr(1, 0, 3) >= 0);
                assertTrue(LevelData.getSlotData(1, 0, 2) > 0);
                assertEquals(LevelData.getSlotData(1, 0, 2), LevelData.getSlotData(1, 0, 3));
                assertTrue(LevelData.getSlotData(1, 0, 4) <= LevelData.getSlotData(1, 0, 7));
                assertTrue(LevelData.getSlotGroupCount(1, 0) >= 3);
            }
        }
        // This is the first group value of the last entry loaded, type 105 variant 21.
        assertEquals(700, LevelData.getSlotGroupValue(1, 0, 0, 0));
    }

    @Test
    public void refreshAllSkipsRemovedItems() {
        enemies.spawnInSlot(3, 0, 0, (short) 101, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        enemies.spawnInSlot(4, 0, 0, (short) 102, (byte) 18, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        LevelData.refreshAll(enemies, 1);
        LevelData.refreshSlot(enemies, 1, 3, (byte) 5);
        enemies.setRemoved(3, true);
        // Once slot 3 is marked removed, refreshAll leaves it at the cell 5 that refreshSlot gave
        // it. Slot 4 is still refreshed: 220 in field 2 and 700 in its first group value.
        LevelData.refreshAll(enemies, 1);
        assertEquals(5, LevelData.getSlotAttr(1, 3, 0));
        assertEquals(40 + 18 * 10, LevelData.getSlotData(1, 4, 2));
        assertEquals(700, LevelData.getSlotGroupValue(1, 4, 0, 0));
        // the enemy cells show actions from 26 on, clear of the shots 13 and 22 to 25
        assertEquals(26, enemies.getAction(4));
    }

    @Test
    public void cellAndStateGiveActionAndFacing() {
        // state 2 faces left, 0 and 1 keep the facing, 3 faces right
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 1, (byte) 2);
        assertEquals(1, hero.getAction(0));
        assertTrue(hero.isFlipped(0));
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 1, (byte) 0);
        assertTrue(hero.isFlipped(0));
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 1, (byte) 3);
        assertFalse(hero.isFlipped(0));
        // from cell 16 on the hero's actions skip the two shot actions 16 and 17
        LevelData.refreshSlot(hero, 3, 0, (byte) 16);
        assertEquals(18, hero.getAction(0));
        // Cell 16 also sets the slot's second attribute to 3.
        assertEquals(3, LevelData.getSlotAttr(3, 0, 1));
    }

    @Test
    public void unchangedCellAndStateLeaveTheAction() {
        // A second refresh with the same cell 13 and state 3 doesn't overwrite action 5, which was
        // set between the two refreshes.
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 13, (byte) 3);
        hero.setAction(0, 5, 0);
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 13, (byte) 3);
        assertEquals(5, hero.getAction(0));
    }

    @Test
    public void onlyAForcedRefreshRestartsTheSameAction() {
        // After two ticks the action is on frame 1. refreshSlotState with state 0 keeps that
        // frame. refreshSlotWithState with the same cell and the new state 1 restarts it at frame
        // 0.
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 1, (byte) 3);
        tick(hero, 2);
        assertEquals(1, hero.getFrame(0));
        LevelData.refreshSlotState(hero, (byte) 3, 0, (byte) 0);
        assertEquals(1, hero.getFrame(0));
        LevelData.refreshSlotWithState(hero, 3, 0, (byte) 1, (byte) 1);
        assertEquals(0, hero.getFrame(0));
    }

    @Test
    public void attackBoxHitsOnlyOnTheStrikeStepAndInFront() {
        // Enemy 0 is 30 to the right of the hero and enemy 1 is 30 to the left.
        enemies.spawnInSlot(0, 130, 100, (short) 101, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        enemies.spawnInSlot(1, 70, 100, (short) 101, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        LevelData.refreshAll(enemies, 1);
        // Cell 3 starts an attack whose box has zero width on its first frame. Two ticks later the
        // box has width and reaches enemy 0 only.
        LevelData.refreshSlot(hero, 3, 0, (byte) 3);
        assertEquals(0, hero.getAttackW(0));
        assertFalse(LevelData.overlaps(hero, 0, false, enemies, 0, true));
        tick(hero, 2);
        assertTrue(hero.getAttackW(0) != 0);
        assertTrue(LevelData.overlaps(hero, 0, false, enemies, 0, true));
        assertFalse(LevelData.overlaps(hero, 0, false, enemies, 1, true));
        // facing left mirrors the box around the hero's x
        hero.setFlipped(0, true);
        assertFalse(LevelData.overlaps(hero, 0, false, enemies, 0, true));
        assertTrue(LevelData.overlaps(hero, 0, false, enemies, 1, true));
        // the strike step ends, and the box with it
        tick(hero, 2);
        assertEquals(0, hero.getAttackW(0));
    }

    @Test
    public void bodiesOverlapWhereTheirBoxesMeet() {
        // With the enemy 24 to the right the bodies meet, but not at 25 to the right or at 45
        // below.
        enemies.spawnInSlot(0, 100 + 24, 100, (short) 101, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        LevelData.refreshAll(enemies, 1);
        assertTrue(LevelData.overlaps(hero, 0, true, enemies, 0, true));
        enemies.setPosition(0, 100 + 25, 100);
        assertFalse(LevelData.overlaps(hero, 0, true, enemies, 0, true));
        enemies.setPosition(0, 100, 100 + 45);
        assertFalse(LevelData.overlaps(hero, 0, true, enemies, 0, true));
    }

    @Test
    public void aPlainLayerMovesItsShotsAndDropsThemWhenTheActionEnds() {
        // Board(false) is set up for 6 items, and only slot 1 is spawned, at (0, 50) with cell 17.
        // After 10 frames it has moved 120 left with y unchanged. By 30 frames it is removed, and
        // the never-spawned slot 0 also reads as removed.
        Board shots = new Board(false);
        shots.setup(6, (byte) 3);
        shots.spawnInSlot(1, 0, 50, (short) 200, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 17, (short) 0);
        tick(shots, 10);
        assertEquals(-120, shots.getX(1));
        assertEquals(50, shots.getY(1));
        tick(shots, 20);
        assertTrue(shots.isRemoved(1));
        assertTrue(shots.isRemoved(0));
    }
}
