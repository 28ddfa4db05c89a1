import javax.microedition.lcdui.Graphics;
import engine.scene.Board;
import engine.scene.Canvas;

/**
 * Battle items are handled by numeric kind codes. Behaviour for each kind is split between
 * processItem, releaseItem and paintItem.
 */
public class BattleCanvas extends Board
{
    private GameCanvas game;
    
    public BattleCanvas(final boolean b, final GameCanvas game) {
        super(b);
        this.game = game;
    }
    
    public void onStart() {
    }
    
    public void onStop() {
    }
    
    public void onReset() {
    }
    
    /**
     * tick(n) runs after the kind branch for every item, including kinds with no branch here.
     */
    public void processItem(final int n) {
        if (this.getKind(n) == 102) {
            // With positive velocity, the item is activated once it passes the left edge plus
            // cameraOffset. Otherwise it is activated once it is left of the left edge.
            if (this.getVelocity(n) > 0) {
                if (this.getX(n) > Canvas.getLeft() + GameCanvas.cameraOffset) {
                    this.setActive(n, true);
                }
            }
            else if (this.getX(n) < Canvas.getLeft()) {
                this.setActive(n, true);
            }
            this.game.combat.tryAttackPlayer(this, 4, n);
            this.game.combat.trySpecialSkill(this, 4, n);
        }
        else if (this.getKind(n) == 104) {
            if (!PlayerUnit.collides(this, n)) {
                this.setActive(n, true);
            }
            this.game.combat.tryAttackPlayer(this, 4, n);
        }
        else if (this.getKind(n) == 202) {
            if (!PlayerUnit.collides(this, n)) {
                this.setActive(n, true);
            }
            // Follows viewport item 0. The horizontal offset is mirrored by isFlipped: side 0 uses
            // 16 and 22 above, other sides use 10 and 45 above.
            if (this.getSide(n) == 0) {
                if (this.isFlipped(n)) {
                    this.moveTo(n, this.game.viewport.getX(0) - 16, this.game.viewport.getY(0) - 22);
                }
                else {
                    this.moveTo(n, this.game.viewport.getX(0) + 16, this.game.viewport.getY(0) - 22);
                }
            }
            else if (this.isFlipped(n)) {
                this.moveTo(n, this.game.viewport.getX(0) - 10, this.game.viewport.getY(0) - 45);
            }
            else {
                this.moveTo(n, this.game.viewport.getX(0) + 10, this.game.viewport.getY(0) - 45);
            }
        }
        else if (this.getKind(n) == 203) {
            if (!PlayerUnit.collides(this, n)) {
                this.setActive(n, true);
            }
            if (this.getSide(n) == 0) {
                this.moveTo(n, this.game.viewport.getX(0), this.game.viewport.getY(0) - 66);
            }
            else if (this.isFlipped(n)) {
                this.moveTo(n, this.game.viewport.getX(0) + 8, this.game.viewport.getY(0) - 88);
            }
            else {
                this.moveTo(n, this.game.viewport.getX(0) - 8, this.game.viewport.getY(0) - 88);
            }
        }
        else if (this.getKind(n) == 205) {
            this.updateStatus(n);
        }
        else if (this.getKind(n) == 207) {
            this.layoutItem(n);
        }
        this.tick(n);
    }
    
    /**
     * Roles 0 and 3 switch to role 1 when this item's primary box overlaps its target on
     * game.board. Role 0 also attacks when close. Roles 4 and 5 activate once below the bottom
     * edge.
     */
    private void updateStatus(final int n) {
        if (this.getRole(n) == 3) {
            if (LevelData.overlaps(this, n, true, this.game.board, this.getTargetIndex(n), true)) {
                this.setRole(n, 1, 0);
            }
        }
        else if (this.getRole(n) == 4 || this.getRole(n) == 5) {
            if (this.getY(n) > Canvas.getBottom()) {
                this.setActive(n, true);
            }
        }
        else if (this.getRole(n) == 0) {
            if (LevelData.overlaps(this, n, true, this.game.board, this.getTargetIndex(n), true)) {
                this.setRole(n, 1, 0);
            }
            if (this.game.combat.isCloseTo(this, n)) {
                this.game.combat.tryAttackPlayer(this, 4, n);
            }
        }
    }
    
    public void releaseItem(final int n) {
        if (this.getKind(n) == 208) {
            this.setActive(n, true);
        }
        else if (this.getKind(n) == 202) {
            this.setActive(n, true);
        }
        else if (this.getKind(n) == 203) {
            this.setActive(n, true);
        }
        else if (this.getKind(n) == 205) {
            // Only role 1 acts, which updateStatus sets after an overlap. Releasing it also
            // activates the target on game.board and switches the game to mode 2.
            if (this.getRole(n) == 1) {
                this.setActive(n, true);
                this.game.board.setActive(this.getTargetIndex(n), true);
                this.game.setMode(2);
                if (this.getSide(n) == 0) {
                    GameScreen.dialogFlag2--;
                }
            }
        }
        else if (this.getKind(n) == 206) {
            this.setActive(n, true);
            // The stage counter drops on every release of a kind 206 item.
            GameScreen.stage--;
        }
    }
    
    private void layoutItem(final int n) {
        int n2 = 0;
        // Role 5 on side 100 is anchored to the screen rather than another item, and counter 2 or
        // 3 picks the left or right end of the bottom bar.
        if (this.getRole(n) == 5 && this.getSide(n) == 100) {
            if (!CommandRunner.inCommand) {
                this.setActive(n, true);
            }
            if (GameScreen.counter == 2) {
                this.moveTo(n, Canvas.getLeft() + GameCanvas.cameraOffset - 20, Canvas.getTop() + GameScreen.bottomBarY - 9);
            }
            else if (GameScreen.counter == 3) {
                this.moveTo(n, Canvas.getLeft() + 20, Canvas.getTop() + GameScreen.bottomBarY - 9);
            }
            else {
                this.moveTo(n, Canvas.getLeft() + GameScreen.centerX, Canvas.getTop() + GameScreen.bottomBarY - 9);
            }
        }
        else {
            // Sides other than 3 and 0 leave n2 at 0, so item 0 is used.
            if (this.getSide(n) == 3) {
                n2 = this.game.viewport.lookup((short)this.getParam(n));
            }
            else if (this.getSide(n) == 0) {
                n2 = this.game.board.lookup((short)this.getParam(n));
            }
            // Roles 2, 4, 6 and 8 always read viewport positions, even when n2 was looked up on
            // game.board.
            if (this.getRole(n) == 2) {
                this.moveTo(n, this.game.viewport.getX(n2), this.game.viewport.getY(n2) - this.game.viewport.getSpanH(n2) - 10);
            }
            else if (this.getRole(n) == 4) {
                this.moveTo(n, this.game.viewport.getX(n2) - 40, this.game.viewport.getY(n2) - this.game.viewport.getSpanH(n2) / 2);
            }
            else if (this.getRole(n) == 6) {
                this.moveTo(n, this.game.viewport.getX(n2) + 40, this.game.viewport.getY(n2) - this.game.viewport.getSpanH(n2) / 2);
            }
            else if (this.getRole(n) == 8) {
                this.moveTo(n, this.game.viewport.getX(n2), this.game.viewport.getY(n2) + 10);
            }
            else if ((this.getSide(n) == 3 && LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20) || LevelData.getSlotAttr(3, 0, 0) == 22) {
                this.moveTo(n, this.game.viewport.getX(n2), this.game.viewport.getY(n2) - this.game.viewport.getSpanH(n2) - 30);
            }
            else {
                if (this.getSide(n) == 3) {
                    this.moveTo(n, this.game.viewport.getX(n2), this.game.viewport.getY(n2) - this.game.viewport.getSpanH(n2));
                }
                else if (this.getSide(n) == 0) {
                    this.moveTo(n, this.game.board.getX(n2), this.game.board.getY(n2) - this.game.board.getSpanH(n2));
                }
                if (this.getRole(n) == 5 && GameScreen.lastIndex == -1) {
                    this.setActive(n, true);
                }
            }
        }
    }
    
    /**
     * Draws four nested bars from the top of the screen down to the item's y, each centred on x.
     * Their widths come from spanX, spanY, spanW and spanH in that order, so a later bar covers an
     * earlier one wherever it is at least as wide. The role picks the palette: 0, 1, or anything
     * else.
     */
    void paintItem(final Graphics graphics, final int n) {
        if (this.getRole(n) == 0) {
            graphics.setColor(73, 37, 175);
            graphics.fillRect(this.getX(n) - (this.getSpanX(n) >> 1) - Canvas.getLeft(), 0, this.getSpanX(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(81, 104, 244);
            graphics.fillRect(this.getX(n) - (this.getSpanY(n) >> 1) - Canvas.getLeft(), 0, this.getSpanY(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(174, 254, 255);
            graphics.fillRect(this.getX(n) - (this.getSpanW(n) >> 1) - Canvas.getLeft(), 0, this.getSpanW(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getSpanH(n) >> 1) - Canvas.getLeft(), 0, this.getSpanH(n), this.getY(n) - Canvas.getTop());
        }
        else if (this.getRole(n) == 1) {
            graphics.setColor(37, 175, 117);
            graphics.fillRect(this.getX(n) - (this.getSpanX(n) >> 1) - Canvas.getLeft(), 0, this.getSpanX(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(81, 244, 110);
            graphics.fillRect(this.getX(n) - (this.getSpanY(n) >> 1) - Canvas.getLeft(), 0, this.getSpanY(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(228, 255, 174);
            graphics.fillRect(this.getX(n) - (this.getSpanW(n) >> 1) - Canvas.getLeft(), 0, this.getSpanW(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getSpanH(n) >> 1) - Canvas.getLeft(), 0, this.getSpanH(n), this.getY(n) - Canvas.getTop());
        }
        else {
            graphics.setColor(175, 37, 60);
            graphics.fillRect(this.getX(n) - (this.getSpanX(n) >> 1) - Canvas.getLeft(), 0, this.getSpanX(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(244, 81, 174);
            graphics.fillRect(this.getX(n) - (this.getSpanY(n) >> 1) - Canvas.getLeft(), 0, this.getSpanY(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(221, 174, 255);
            graphics.fillRect(this.getX(n) - (this.getSpanW(n) >> 1) - Canvas.getLeft(), 0, this.getSpanW(n), this.getY(n) - Canvas.getTop());
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.getX(n) - (this.getSpanH(n) >> 1) - Canvas.getLeft(), 0, this.getSpanH(n), this.getY(n) - Canvas.getTop());
        }
    }
}
