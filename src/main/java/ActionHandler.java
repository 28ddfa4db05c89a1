import engine.world.Board;
import engine.world.Canvas;

/**
 * Board whose per-object behaviour depends on the type code. handleAction runs every object
 * through superHandleAction after its type-specific step.
 */
public class ActionHandler extends Board {

  private GameCanvas gameRef;

  public ActionHandler(boolean flag, GameCanvas canvas) {
    super(flag);
    gameRef = canvas;
  }

  public void onEnter() {}

  public void onExit() {}

  public void onIdle() {}

  private void selectTarget(int index) {
    // Acts only while lastIndex is -1. The first overlapping object claims it, and no further
    // effect spawns until lastIndex returns to -1.
    if (GameScreen.lastIndex != index && GameScreen.lastIndex == -1 && LevelData.overlaps(gameRef.heroLayer, 0, true, this, index, true)) {
      GameScreen.lastIndex = index;
      gameRef.effectLayer.spawn(0, 0, (short) 207, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) getValue(index), (byte) 5, (short) 0);
    }
  }

  private void performMove(int idx) {
    // getParam(idx) is used as an index into enemyLayer. The enemy must not already have status 1,
    // must be live, visible, have a non-empty box and overlap this object.
    if (!gameRef.enemyLayer.hasStatus(1, getParam(idx)) && getLife(idx) != 0 && getVisible(idx) != 0 && gameRef.enemyLayer.getWidth(getParam(idx)) != 0 && gameRef.enemyLayer.getHeight(getParam(idx)) != 0 && LevelData.overlaps(this, idx, false, gameRef.enemyLayer, getParam(idx), true)) {
      int adjustedLeft = Geometry.randomBetween(gameRef.enemyLayer.getX(getParam(idx)) + gameRef.enemyLayer.getBoxX(getParam(idx)), gameRef.enemyLayer.getX(getParam(idx)) + gameRef.enemyLayer.getBoxX(getParam(idx)) + gameRef.enemyLayer.getWidth(getParam(idx)));
      int adjustedTop = Geometry.randomBetween(gameRef.enemyLayer.getY(getParam(idx)) + gameRef.enemyLayer.getBoxY(getParam(idx)), gameRef.enemyLayer.getY(getParam(idx)) + gameRef.enemyLayer.getBoxY(getParam(idx)) + gameRef.enemyLayer.getHeight(getParam(idx)));
      // No onHit while phase2 is 2 and a script is active.
      if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
        gameRef.gameplay.onHit();
      }
      // Two effects at one random point inside the enemy's box, differing only in the last byte (0
      // and 1).
      gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
      if (gameRef.enemyLayer.getType(getParam(idx)) == 101) {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 2);
      } else if (LevelData.getSlotAttr(1, getParam(idx), 0) != 8 && LevelData.getSlotAttr(1, getParam(idx), 0) != 13) {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 8);
      } else {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 0);
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 13);
      }
      // Starts status 1, which the guard above checks, so the same enemy is not hit again while it
      // lasts.
      gameRef.enemyLayer.startStatus(1, getParam(idx), 2);
    }
  }

  private void attackTarget(int idx, int slot) {
    // For type 2, param counts remaining hits. Each hit takes one off, and hits stop at 0.
    if (!gameRef.shotLayer.isDead(slot) && getParam(idx) != 0 && gameRef.shotLayer.getLife(slot) != 0 && gameRef.shotLayer.getVisible(slot) != 0 && getWidth(idx) != 0 && getHeight(idx) != 0 && LevelData.overlaps(gameRef.shotLayer, slot, false, this, idx, true)) {
      int adjustedLeft = Geometry.randomBetween(getX(idx) + getBoxX(idx), getX(idx) + getBoxX(idx) + getWidth(idx));
      int adjustedTop = Geometry.randomBetween(getY(idx) + getBoxY(idx), getY(idx) + getBoxY(idx) + getHeight(idx));
      gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
      gameRef.gameplay.onHit();
      setAction(idx, 1, 0);
      setParam(idx, (byte) (getParam(idx) - 1));
    }
  }

  private void checkAttackTargets(int idx) {
    if (getCooldown(idx) == 0) {
      if (getParam(idx) != 0 && gameRef.heroLayer.getLife(0) != 0 && gameRef.heroLayer.getVisible(0) != 0 && getWidth(idx) != 0 && getHeight(idx) != 0 && LevelData.overlaps(gameRef.heroLayer, 0, false, this, idx, true)) {
        int adjustedLeft = Geometry.randomBetween(getX(idx) + getBoxX(idx), getX(idx) + getBoxX(idx) + getWidth(idx));
        int adjustedTop = Geometry.randomBetween(getY(idx) + getBoxY(idx), getY(idx) + getBoxY(idx) + getHeight(idx));
        gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        gameRef.effectLayer.spawn(adjustedLeft, adjustedTop, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
        gameRef.gameplay.onHit();
        setAction(idx, 1, 0);
        setParam(idx, (byte) (getParam(idx) - 1));
      }
      // Shot slots 0 to 5 are all checked, so several hits can land in one frame. For example,
      // param 3 with the hero and two shots overlapping reaches 0 in one call.
      attackTarget(idx, 0);
      attackTarget(idx, 1);
      attackTarget(idx, 2);
      attackTarget(idx, 3);
      attackTarget(idx, 4);
      attackTarget(idx, 5);
    }
  }

  public void handleAction(int idx) {
    if (getType(idx) == 103) {
      gameRef.enemyLayer.collideWith(this, 0, idx);
      if (getValue(idx) == 100) {
        selectTarget(idx);
      }
    } else if (getType(idx) == 204) {
      if (getCooldown(idx) == 0) {
        performMove(idx);
        // Keeps this object at its enemy's position after each hit attempt.
        setPosition(idx, gameRef.enemyLayer.getX(getParam(idx)), gameRef.enemyLayer.getY(getParam(idx)));
      }
    } else if (getType(idx) == 2) {
      checkAttackTargets(idx);
    } else if (getType(idx) == 201 || getType(idx) == 106 || getType(idx) == 107 || getType(idx) == 108) {
      if (GameScreen.phase2 != 2 && GameScreen.phase2 != 28) {
        selectTarget(idx);
      }
    } else if (getType(idx) == 3) {
      if (getAction(idx) <= 6) {
        selectTarget(idx);
      } else {
        // Pickup collected by the hero
        if (LevelData.overlaps(gameRef.heroLayer, 0, true, this, idx, true) && getWidth(idx) != 0 && getHeight(idx) != 0) {
          // Action 10 adds to the value read by resetFlags and clamps it afterwards. For example,
          // 999990 + 50 gives 1000040, which is stored as 999999.
          if (getAction(idx) == 10) {
            gameRef.gameplay.player.lastSlotA_set(gameRef.gameplay.player.resetFlags() + getValue(idx));
            if (gameRef.gameplay.player.resetFlags() > 999999) {
              gameRef.gameplay.player.lastSlotA_set(999999);
            }
            // Text position is in screen coordinates: the hero's x minus the view x minus half its
            // width, and y above the hero's top.
            gameRef.gameplay.addFloatText(1, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getWidth(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getHeight(0), getValue(idx));
          } else if (getAction(idx) == 8) {
            GameScreen.attackValue += getValue(idx);
            if (GameScreen.attackValue > 9999) {
              GameScreen.attackValue = 9999;
            }
            gameRef.gameplay.addFloatText(2, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getWidth(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getHeight(0), getValue(idx));
          } else if (getAction(idx) == 35) {
            GameScreen.gold += getValue(idx);
            if (GameScreen.gold > 999999) {
              GameScreen.gold = 999999;
            }
            gameRef.gameplay.addFloatText(3, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getWidth(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getHeight(0), getValue(idx));
          } else {
            gameRef.gameplay.player.addItem(getValue(idx), 1);
            gameRef.gameplay.player.setItemValue(gameRef.gameplay.player.hasTargetsInRange() - 1, 0, 0);
            gameRef.gameplay.player.setItemValue(gameRef.gameplay.player.hasTargetsInRange() - 1, 1, 0);
            gameRef.gameplay.addFloatText(0, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getWidth(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getHeight(0), getValue(idx));
          }
          // Removed after collection so each pickup applies once.
          remove(idx, true);
        }
      }
    }
    superHandleAction(idx);
  }

  public void onActionEnd(int idx) {
    // Type 103 steps through actions 23, 24 and 25, and is removed after 25.
    if (getType(idx) == 103) {
      if (getAction(idx) == 23) {
        setAction(idx, 24, 0);
      } else if (getAction(idx) == 24) {
        setAction(idx, 25, 0);
      } else if (getAction(idx) == 25) {
        remove(idx, true);
      }
    } else if (getType(idx) == 204) {
      GameScreen.phase--;
      remove(idx, true);
    } else if (getType(idx) == 2) {
      // After a hit, a type 2 object with no hits left moves to action 2. Otherwise it returns to
      // action 0.
      if (getAction(idx) == 1) {
        if (getParam(idx) == 0) {
          setAction(idx, 2, 0);
        } else {
          setAction(idx, 0, 0);
        }
      } else if (getAction(idx) == 2) {
        // Clear the map tiles covered by this object's box
        for (int tx = getX(idx) + getBoxX(idx); tx <= getX(idx) + getBoxX(idx) + getWidth(idx); tx += 16) {
          // Steps 16 at a time, and both bounds are inclusive. A 32-wide box starting at x 0
          // visits x 0, 16 and 32.
          for (int ty = getY(idx) + getBoxY(idx); ty <= getY(idx) + getBoxY(idx) + getHeight(idx); ty += 16) {
            Canvas.setTile(Canvas.rowOf((long) ty), Canvas.columnOf(tx), (byte) 0);
          }
        }
        remove(idx, true);
      }
    }
  }
}
