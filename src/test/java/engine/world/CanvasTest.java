/*
 * Tests the static Canvas map state set up by a constructor call for a 240 by 320 view with 16 px
 * tiles. It covers pixel and tile conversion, scroll clamping at the map edges, and collision
 * cells, including those outside the map. It also checks door placement and the links between
 * exits and entrances of all 58 stages, and how a stage file fills the object, enemy and effect
 * boards.
 */
package engine.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CanvasTest {

    @Before
    public void setUp() {
        // The instance is unused; building it sets the static state the tests read.
        new Canvas(240, 320, 16, true);
    }

    @Test
    public void pixelToTileAndBack() {
        // With 16 px tiles, 31/16 is 1, 32/16 is 2 and 63/16 is 3. Pixel 50 is in column 3, which
        // starts at 48.
        assertEquals(1, Canvas.xToCol(31));
        assertEquals(2, Canvas.xToCol(32));
        assertEquals(3, Canvas.yToRow((long) 63));
        assertEquals(48, Canvas.colToX(Canvas.xToCol(50)));
        assertEquals(64, Canvas.rowToY(Canvas.yToRow((long) 79)));
    }

    @Test
    public void scrollingStopsAtTheMapEdges() {
        Canvas.load((short) 0, (byte) 0);
        // Stage 0 is 40 by 32 tiles.
        assertEquals(640, Canvas.getMapWidth());
        assertEquals(512, Canvas.getMapHeight());
        Canvas.setPosition(4, 4);
        // 4 - 12 would be -8, so the view is clamped to 0.
        Canvas.scrollX(-12);
        Canvas.scrollY(-12);
        Canvas.applyScroll();
        assertEquals(0, Canvas.getViewX());
        assertEquals(0, Canvas.getViewY());
        Canvas.setPosition(390, 180);
        // 390 + 12 = 402 passes 640 - 240 = 400, and 180 + 14 = 194 passes 512 - 320 = 192, so
        // both are clamped.
        Canvas.scrollX(12);
        Canvas.scrollY(14);
        Canvas.applyScroll();
        assertEquals(640 - 240, Canvas.getViewX());
        assertEquals(512 - 320, Canvas.getViewY());
        assertEquals(640, Canvas.getRight());
        assertEquals(512, Canvas.getBottom());
        Canvas.setPosition(100, 100);
        Canvas.scrollX(12);
        Canvas.applyScroll();
        // 100 + 12 = 112 lies inside the map and is kept unchanged.
        assertEquals(112, Canvas.getViewX());
    }

    @Test
    public void breakableBlockCellsAreFlaggedAndCleared() {
        Canvas.load((short) 5, (byte) 0);
        // Pixel 288, 192 is column 18, row 12 of stage 5.
        int x = 288, y = 192;
        assertEquals(0, Canvas.getCellAt(x, y));
        // A kind-2 block flags the cells under it on load, and clears them once broken.
        Canvas.setCell(Canvas.yToRow((long) y), Canvas.xToCol(x), (byte) 1);
        // Moving 5 px stays inside the same 16 px cell.
        assertEquals(1, Canvas.getCellAt(x + 5, y + 5));
        Canvas.setCell(Canvas.yToRow((long) y), Canvas.xToCol(x), (byte) 0);
        assertEquals(0, Canvas.getCellAt(x, y));
        // Everything outside the map blocks.
        assertEquals(1, Canvas.getCellAt(-1, y));
        assertEquals(1, Canvas.getCellAt(x, Canvas.getMapHeight()));
    }

    @Test
    public void everyExitLeadsToAFreeEntranceOfItsStage() {
        // Two doors per stage are read, so 116 slots always suffice.
        int[][] exits = new int[58 * 2][];
        int n = 0;
        for (short s = 0; s < 58; s++) {
            Canvas.load(s, (byte) 0);
            for (byte d = 0; d < 2; d++) {
                short[] door = Canvas.getDoor(d);
                // GameScreen puts the hero beside the door, on a free cell.
                int x = door[4] == 2 ? Canvas.colToX(door[1] - 1) : Canvas.colToX(door[1] + door[3] + 1);
                int y = Canvas.rowToY(door[0] + door[2] / 2 + 1);
                assertEquals("stage " + s, 0, Canvas.getCellAt(x, y));
                // Asked at the door's top-left pixel, resolveTarget gives the target stage and
                // door; -1 in slot 0 means no exit there, as at 300, 200.
                short[] target = Canvas.resolveTarget(Canvas.colToX(door[1]), Canvas.rowToY(door[0]));
                if (target[0] >= 0) {
                    exits[n++] = new int[] {s, target[0], target[1]};
                }
            }
            assertEquals(-1, Canvas.resolveTarget(300, 200)[0]);
        }
        // More than 40 links are needed, so the second loop checks real exits.
        assertTrue(n > 40);
        for (int i = 0; i < n; i++) {
            Canvas.load((short) exits[i][1], (byte) 0);
            // The door reached by each exit must have kind 1 or more.
            assertTrue(Canvas.getDoor((byte) exits[i][2])[4] >= 1);
        }
    }

    @Test
    public void stageLayersAreFilledFromItsFile() {
        Board objects = new Board(false);
        Board enemies = new Board(false);
        Board effects = new Board(false);
        // An effect spawned before loading must end up removed, showing attachLayers refills the
        // board.
        effects.spawn(0, 0, (short) 208, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        Canvas.load((short) 3, (byte) 0);
        Canvas.attachLayers(objects, enemies, effects);
        // Stage 3 puts type 100 in slot 0 at 248, 296 and leaves slot 1 removed.
        assertEquals(0, objects.indexOfType((short) 100));
        assertEquals(248, objects.getX(0));
        assertEquals(296, objects.getY(0));
        assertTrue(objects.isRemoved(1));
        int live = 0;
        for (int i = 0; i < enemies.count(); i++) {
            if (!enemies.isRemoved(i)) {
                live++;
                // Each live enemy's value is its slot index plus one.
                assertEquals(i + 1, enemies.getValue(i));
            }
        }
        assertEquals(6, live);
        assertEquals(102, enemies.getType(5));
        assertTrue(effects.isRemoved(0));

        // The camp holds the NPCs 100 to 111 and no enemies.
        Canvas.load((short) 0, (byte) 0);
        Canvas.attachLayers(objects, enemies, effects);
        for (short type = 100; type <= 111; type++) {
            assertTrue(objects.indexOfType(type) >= 0);
        }
        assertEquals(-1, enemies.indexOfType((short) 101));
    }
}
