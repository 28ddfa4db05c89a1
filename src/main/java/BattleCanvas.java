/*
 * Runs the per-tick behaviour of one board of battle items, chosen by each item's kind code, and
 * draws items as stacked coloured bars. update handles kinds 102, 104, 202, 203, 205 and 207: it
 * removes items that leave the view or lose player contact, pins some items relative to heroLayer
 * item 0, hands kind 205 to updateStatus and kind 207 to layoutItem. onActionEnd removes items
 * whose action has finished, and for kinds 205 and 206 it lowers the strike counters shared in
 * GameScreen. All placement reads heroLayer, npcLayer and the Canvas view offsets at the moment of
 * the call.
 */
import javax.microedition.lcdui.Graphics;
import engine.world.Board;
import engine.world.Canvas;

/**
 * Battle items are handled by numeric kind codes. Behaviour for each kind is split between
 * update, onActionEnd and paintItem.
 */
public class BattleCanvas extends Board
{
    /**
     * Gives access to heroLayer, npcLayer, enemyLayer and shakeView. It is assigned only in the
     * constructor.
     */
    private GameCanvas game;
    
    public BattleCanvas(final boolean steering, final GameCanvas game) {
        super(steering);
        this.game = game;
    }
    
    /**
     * The lifecycle hooks are empty, so all item state lives in Board and in the shared game
     * object.
     */
    public void onStart() {
    }
    
    public void onStop() {
    }
    
    public void onInit() {
    }
    
    /**
     * updateSprite(n) runs after the kind branch for every item, including kinds with no branch here.
     */
    public void update(final int n) {
        if (this.getType(n) == 102) {
            // With positive velocity, the item is removed once it passes the left edge plus
            // the screen width. Otherwise it is removed once it is left of the left edge.
            if (this.getSpeedX(n) > 0) {
                // Example: with view x 100 and screen width 240, a right-moving item is removed
                // once its x exceeds 340. At exactly 340 it stays.
                if (this.getX(n) > Canvas.getViewX() + GameCanvas.screenWidth) {
                    this.setRemoved(n, true);
                }
            }
            else if (this.getX(n) < Canvas.getViewX()) {
                this.setRemoved(n, true);
            }
            // The attack attempt and the touch check still run on the tick the item is marked
            // removed, because removal does not return early.
            this.game.enemyLayer.tryAttackPlayer(this, 4, n);
            this.game.enemyLayer.checkPhase28Touch(this, 4, n);
        }
        else if (this.getType(n) == 104) {
            // Kind 104 lives only while PlayerUnit.collides reports contact, so the first tick
            // without contact removes it.
            if (!PlayerUnit.collides(this, n)) {
                this.setRemoved(n, true);
            }
            this.game.enemyLayer.tryAttackPlayer(this, 4, n);
        }
        else if (this.getType(n) == 202) {
            // Follows heroLayer item 0. The horizontal offset is mirrored by isFlipped: side 0 uses
            // 16 and 22 above, other sides use 10 and 45 above.
            if (this.getParam(n) == 0) {
                if (this.isFlipped(n)) {
                    // Example: with the hero at (100, 200), a flipped side 0 item goes to (84,
                    // 178) and an unflipped one to (116, 178).
                    this.setPosition(n, this.game.heroLayer.getX(0) - 16, this.game.heroLayer.getY(0) - 22);
                }
                else {
                    this.setPosition(n, this.game.heroLayer.getX(0) + 16, this.game.heroLayer.getY(0) - 22);
                }
            }
            else if (this.isFlipped(n)) {
                this.setPosition(n, this.game.heroLayer.getX(0) - 10, this.game.heroLayer.getY(0) - 45);
            }
            else {
                this.setPosition(n, this.game.heroLayer.getX(0) + 10, this.game.heroLayer.getY(0) - 45);
            }
            // The contact check runs after repositioning, so it tests the new position.
            if (!PlayerUnit.collides(this, n)) {
                this.setRemoved(n, true);
            }
        }
        else if (this.getType(n) == 203) {
            if (this.getParam(n) == 0) {
                // Side 0 is centred 66 above the hero. Other sides sit 88 above with an 8-pixel
                // offset, and the flip adds 8 where kind 202 subtracts.
                this.setPosition(n, this.game.heroLayer.getX(0), this.game.heroLayer.getY(0) - 66);
            }
            else if (this.isFlipped(n)) {
                this.setPosition(n, this.game.heroLayer.getX(0) + 8, this.game.heroLayer.getY(0) - 88);
            }
            else {
                this.setPosition(n, this.game.heroLayer.getX(0) - 8, this.game.heroLayer.getY(0) - 88);
            }
            if (!PlayerUnit.collides(this, n)) {
                this.setRemoved(n, true);
            }
        }
        else if (this.getType(n) == 205) {
            this.updateStatus(n);
        }
        else if (this.getType(n) == 207) {
            this.layoutItem(n);
        }
        this.updateSprite(n);
    }
    
    /**
     * Roles 0 and 3 switch to role 1 when this item's primary box overlaps its target on
     * game.npcLayer. Role 0 also attacks when close. Roles 4 and 5 are removed once below the bottom
     * edge.
     */
    private void updateStatus(final int n) {
        // Role 1, and any role not listed here, does nothing in this method; role 1 is finished in
        // onActionEnd.
        if (this.getAction(n) == 3) {
            // Both sides use body boxes, and the test in LevelData.isNear counts touching edges as
            // overlap.
            if (LevelData.overlaps(this, n, true, this.game.npcLayer, this.getValue(n), true)) {
                this.setAction(n, 1, 0);
            }
        }
        else if (this.getAction(n) == 4 || this.getAction(n) == 5) {
            // Only the y coordinate is checked, so an item that drifts sideways stays until it
            // drops below the bottom.
            if (this.getY(n) > Canvas.getBottom()) {
                this.setRemoved(n, true);
            }
        }
        else if (this.getAction(n) == 0) {
            if (LevelData.overlaps(this, n, true, this.game.npcLayer, this.getValue(n), true)) {
                this.setAction(n, 1, 0);
            }
            // This check is independent of the overlap test above, so role 0 can switch to role 1
            // and attack in the same tick.
            if (this.game.enemyLayer.isCloseTo(this, n)) {
                this.game.enemyLayer.tryAttackPlayer(this, 4, n);
            }
        }
    }
    
    /**
     * Called when an item's current action finishes. Kinds 202, 203 and 208 are removed with no
     * other effect.
     */
    public void onActionEnd(final int n) {
        if (this.getType(n) == 208) {
            this.setRemoved(n, true);
        }
        else if (this.getType(n) == 202) {
            this.setRemoved(n, true);
        }
        else if (this.getType(n) == 203) {
            this.setRemoved(n, true);
        }
        else if (this.getType(n) == 205) {
            // Only role 1 acts, which updateStatus sets after an overlap. Ending it also
            // removes the target on game.npcLayer and switches the game to mode 2.
            if (this.getAction(n) == 1) {
                this.setRemoved(n, true);
                this.game.npcLayer.setRemoved(this.getValue(n), true);
                this.game.shakeView(2);
                if (this.getParam(n) == 0) {
                    // Only side 0 items count against barrageStrikesLeft. Items on other sides
                    // still remove their target and shake the view.
                    GameScreen.barrageStrikesLeft--;
                }
            }
        }
        else if (this.getType(n) == 206) {
            this.setRemoved(n, true);
            // The bombStrikesLeft counter drops on every release of a kind 206 item.
            GameScreen.bombStrikesLeft--;
        }
    }
    
    private void layoutItem(final int n) {
        // Stays 0 unless the side is 3 or 0.
        int anchor = 0;
        if (this.getAction(n) == 5 && this.getParam(n) == 100) {
            // The marker is removed when no command is running, but it is still positioned below
            // on this tick.
            if (!CommandRunner.inCommand) {
                this.setRemoved(n, true);
            }
            if (GameScreen.counter == 2) {
                // All three placements sit 9 pixels above bottomBarY and are turned into world
                // coordinates by adding the view offset. Example: with view x 50 and screen width
                // 240, counter 2 puts the item at x 270.
                this.setPosition(n, Canvas.getViewX() + GameCanvas.screenWidth - 20, Canvas.getViewY() + GameScreen.bottomBarY - 9);
            }
            else if (GameScreen.counter == 3) {
                this.setPosition(n, Canvas.getViewX() + 20, Canvas.getViewY() + GameScreen.bottomBarY - 9);
            }
            else {
                this.setPosition(n, Canvas.getViewX() + GameScreen.centerX, Canvas.getViewY() + GameScreen.bottomBarY - 9);
            }
        }
        else {
            // Sides other than 3 and 0 leave anchor at 0, so item 0 is used.
            if (this.getParam(n) == 3) {
                anchor = this.game.heroLayer.indexOf(this.getTarget(n));
            }
            else if (this.getParam(n) == 0) {
                anchor = this.game.npcLayer.indexOf(this.getTarget(n));
            }
            // Roles 2, 4, 6 and 8 always read heroLayer positions, even when anchor was looked up on
            // game.npcLayer.
            if (this.getAction(n) == 2) {
                // Example: a hero at (100, 200) with body height 30 places the item at (100, 160),
                // 10 above the body top.
                this.setPosition(n, this.game.heroLayer.getX(anchor), this.game.heroLayer.getY(anchor) - this.game.heroLayer.getBodyH(anchor) - 10);
            }
            else if (this.getAction(n) == 4) {
                this.setPosition(n, this.game.heroLayer.getX(anchor) - 40, this.game.heroLayer.getY(anchor) - this.game.heroLayer.getBodyH(anchor) / 2);
            }
            else if (this.getAction(n) == 6) {
                this.setPosition(n, this.game.heroLayer.getX(anchor) + 40, this.game.heroLayer.getY(anchor) - this.game.heroLayer.getBodyH(anchor) / 2);
            }
            else if (this.getAction(n) == 8) {
                this.setPosition(n, this.game.heroLayer.getX(anchor), this.game.heroLayer.getY(anchor) + 10);
            }
            else if ((this.getParam(n) == 3 && LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20) || LevelData.getSlotAttr(3, 0, 0) == 22) {
                this.setPosition(n, this.game.heroLayer.getX(anchor), this.game.heroLayer.getY(anchor) - this.game.heroLayer.getBodyH(anchor) - 30);
            }
            else {
                // A role-5 marker goes once nothing is selected, before it would follow an object
                // that may be gone.
                if (this.getAction(n) == 5 && GameScreen.lastIndex == -1) {
                    this.setRemoved(n, true);
                }
                else if (this.getParam(n) == 3) {
                    // In this branch, items on sides other than 3 and 0 get no new position and
                    // keep their previous one.
                    this.setPosition(n, this.game.heroLayer.getX(anchor), this.game.heroLayer.getY(anchor) - this.game.heroLayer.getBodyH(anchor));
                }
                else if (this.getParam(n) == 0) {
                    this.setPosition(n, this.game.npcLayer.getX(anchor), this.game.npcLayer.getY(anchor) - this.game.npcLayer.getBodyH(anchor));
                }
            }
        }
    }
    
    /**
     * Draws a vertical beam from the top of the screen down to the item's screen y. For example,
     * an item at y 150 with view y 30 gets a 120-pixel bar. Role 0 uses blue tones, role 1 green,
     * and every other role red. The four fills use bodyX, bodyY, bodyW and bodyH as bar widths.
     * Each bar is centred on x by subtracting half the width, so a width of 12 starts 6 to the
     * left. Later fills paint over earlier ones, ending with white.
     */
    void paintItem(final Graphics graphics, final int n) {
        if (this.getAction(n) == 0) {
            graphics.setColor(73, 37, 175);
            graphics.fillRect(this.getX(n) - (this.getBodyX(n) >> 1) - Canvas.getViewX(), 0, this.getBodyX(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(81, 104, 244);
            graphics.fillRect(this.getX(n) - (this.getBodyY(n) >> 1) - Canvas.getViewX(), 0, this.getBodyY(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(174, 254, 255);
            graphics.fillRect(this.getX(n) - (this.getBodyW(n) >> 1) - Canvas.getViewX(), 0, this.getBodyW(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getBodyH(n) >> 1) - Canvas.getViewX(), 0, this.getBodyH(n), this.getY(n) - Canvas.getViewY());
        }
        else if (this.getAction(n) == 1) {
            graphics.setColor(37, 175, 117);
            graphics.fillRect(this.getX(n) - (this.getBodyX(n) >> 1) - Canvas.getViewX(), 0, this.getBodyX(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(81, 244, 110);
            graphics.fillRect(this.getX(n) - (this.getBodyY(n) >> 1) - Canvas.getViewX(), 0, this.getBodyY(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(228, 255, 174);
            graphics.fillRect(this.getX(n) - (this.getBodyW(n) >> 1) - Canvas.getViewX(), 0, this.getBodyW(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getBodyH(n) >> 1) - Canvas.getViewX(), 0, this.getBodyH(n), this.getY(n) - Canvas.getViewY());
        }
        else {
            graphics.setColor(175, 37, 60);
            graphics.fillRect(this.getX(n) - (this.getBodyX(n) >> 1) - Canvas.getViewX(), 0, this.getBodyX(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(244, 81, 174);
            graphics.fillRect(this.getX(n) - (this.getBodyY(n) >> 1) - Canvas.getViewX(), 0, this.getBodyY(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(221, 174, 255);
            graphics.fillRect(this.getX(n) - (this.getBodyW(n) >> 1) - Canvas.getViewX(), 0, this.getBodyW(n), this.getY(n) - Canvas.getViewY());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getBodyH(n) >> 1) - Canvas.getViewX(), 0, this.getBodyH(n), this.getY(n) - Canvas.getViewY());
        }
    }
}
