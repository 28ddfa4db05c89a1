/*
 * Runs the per-frame behaviour of every object on this board, choosing what to do from each
 * object's type code, and finishes objects when their current action ends. It reaches the other
 * layers through the GameCanvas given to the constructor. Hero, enemy and shot slots are used for
 * overlap tests, and hit sparks are spawned on the effect layer. Static GameScreen fields are read
 * and changed here: lastIndex, stageNumber, attackValue, gold and missilesLeft. Type 2 objects
 * lose one point of param per hit and play action 1. onActionEnd then sends them to action 2 once
 * param is 0, and at the end of action 2 it clears their map cells and removes them.
 */
import engine.world.Board;
import engine.world.Canvas;

/**
 * Board whose per-object behaviour depends on the type code. update runs every object
 * through updateSprite after its type-specific step.
 */
public class ActionHandler extends Board {

  /**
   * Canvas that owns the hero, enemy, shot and effect layers and the gameplay state. It is set
   * once in the constructor, and every method below dereferences it.
   */
  private GameCanvas gameRef;

  /**
   * The steering flag goes straight to Board; the canvas is kept for the cross-layer lookups in
   * update.
   */
  public ActionHandler(boolean steering, GameCanvas canvas) {
    super(steering);
    gameRef = canvas;
  }

  /**
   * These three hooks are empty, so start, stop and init add nothing for this board.
   */
  public void onStart() {}

  public void onStop() {}

  public void onInit() {}

  /**
   * Claims GameScreen.lastIndex for this object only while lastIndex is -1 and the hero's slot 0
   * overlaps it, so the first overlapping object wins and later calls do nothing until lastIndex
   * is -1 again. The spawned 207 effect carries getValue as a byte, so a value of 200 arrives as
   * -56.
   */
  private void selectTarget(int index) {
    if (GameScreen.lastIndex != index && GameScreen.lastIndex == -1 && LevelData.overlaps(gameRef.heroLayer, 0, true, this, index, true)) {
      GameScreen.lastIndex = index;
      gameRef.effectLayer.spawn(0, 0, (short) 207, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) getValue(index), (byte) 5, (short) 0);
    }
  }

  private void hitEnemy(int idx) {
    // getParam(idx) is used as an index into enemyLayer. The enemy must not already have status 1,
    // must still have health, and this object's attack box and the enemy's body box must both be
    // non-empty and overlap.
    if (!gameRef.enemyLayer.hasStatus(1, getParam(idx)) && LevelData.getSlotData(1, getParam(idx), 2) > 0 && getAttackW(idx) != 0 && getAttackH(idx) != 0 && gameRef.enemyLayer.getBodyW(getParam(idx)) != 0 && gameRef.enemyLayer.getBodyH(getParam(idx)) != 0 && LevelData.overlaps(this, idx, false, gameRef.enemyLayer, getParam(idx), true)) {
      // Picks a random point inside the enemy's body box for the spark. For example, x 100, bodyX
      // -8 and bodyW 16 give a range between 92 and 108; hitY does the same with the vertical box.
      int hitX = Geometry.randomBetween(gameRef.enemyLayer.getX(getParam(idx)) + gameRef.enemyLayer.getBodyX(getParam(idx)), gameRef.enemyLayer.getX(getParam(idx)) + gameRef.enemyLayer.getBodyX(getParam(idx)) + gameRef.enemyLayer.getBodyW(getParam(idx)));
      int hitY = Geometry.randomBetween(gameRef.enemyLayer.getY(getParam(idx)) + gameRef.enemyLayer.getBodyY(getParam(idx)), gameRef.enemyLayer.getY(getParam(idx)) + gameRef.enemyLayer.getBodyY(getParam(idx)) + gameRef.enemyLayer.getBodyH(getParam(idx)));
      // No pushDepth while stageNumber is 2 and a script is active.
      if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
        gameRef.gameplay.pushDepth();
      }
      // Two 208 sparks are spawned at the same point, differing only in the tenth argument (0 and
      // 1).
      gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
      // Type 101 enemies get their slot refreshed with 2. Other enemies whose slot attribute 0 is
      // neither 8 nor 13 get 8, and those already at 8 or 13 are refreshed with 0 and then 13.
      if (gameRef.enemyLayer.getType(getParam(idx)) == 101) {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 2);
      } else if (LevelData.getSlotAttr(1, getParam(idx), 0) != 8 && LevelData.getSlotAttr(1, getParam(idx), 0) != 13) {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 8);
      } else {
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 0);
        LevelData.refreshSlot(gameRef.enemyLayer, 1, getParam(idx), (byte) 13);
      }
      gameRef.enemyLayer.setStatus(1, getParam(idx), 2);
      // The missile deals skill damage from table A (source 1) while the enemy lives.
      gameRef.enemyLayer.resolveAttack(1, getParam(idx), 1);
    }
  }

  /**
   * Tests shot slot `slot` against this object. param holds the hits left: it must be non-zero, so
   * it never drops below 0; for example, param 3 absorbs three hits and then the test fails. The
   * shot itself is not removed here.
   */
  private void takeShotHit(int idx, int slot) {
    if (!gameRef.shotLayer.isRemoved(slot) && getParam(idx) != 0 && gameRef.shotLayer.getAttackW(slot) != 0 && gameRef.shotLayer.getAttackH(slot) != 0 && getBodyW(idx) != 0 && getBodyH(idx) != 0 && LevelData.overlaps(gameRef.shotLayer, slot, false, this, idx, true)) {
      int hitX = Geometry.randomBetween(getX(idx) + getBodyX(idx), getX(idx) + getBodyX(idx) + getBodyW(idx));
      int hitY = Geometry.randomBetween(getY(idx) + getBodyY(idx), getY(idx) + getBodyY(idx) + getBodyH(idx));
      gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
      gameRef.gameplay.pushDepth();
      setAction(idx, 1, 0);
      setParam(idx, (byte) (getParam(idx) - 1));
    }
  }

  /**
   * Nothing is tested while the cooldown is non-zero. With a cooldown of 0, the hero's attack box
   * and then all six shot slots are tested in the same call, so several hits can land in one
   * frame: param 2 hit by the hero and shot 0 together reaches 0 at once.
   */
  private void takeHits(int idx) {
    if (getCooldown(idx) == 0) {
      if (getParam(idx) != 0 && gameRef.heroLayer.getAttackW(0) != 0 && gameRef.heroLayer.getAttackH(0) != 0 && getBodyW(idx) != 0 && getBodyH(idx) != 0 && LevelData.overlaps(gameRef.heroLayer, 0, false, this, idx, true)) {
        int hitX = Geometry.randomBetween(getX(idx) + getBodyX(idx), getX(idx) + getBodyX(idx) + getBodyW(idx));
        int hitY = Geometry.randomBetween(getY(idx) + getBodyY(idx), getY(idx) + getBodyY(idx) + getBodyH(idx));
        gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        gameRef.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !gameRef.enemyLayer.isFlipped(getParam(idx)), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
        gameRef.gameplay.pushDepth();
        setAction(idx, 1, 0);
        setParam(idx, (byte) (getParam(idx) - 1));
      }
      takeShotHit(idx, 0);
      takeShotHit(idx, 1);
      takeShotHit(idx, 2);
      takeShotHit(idx, 3);
      takeShotHit(idx, 4);
      takeShotHit(idx, 5);
    }
  }

  /**
   * The type tests run in order, so type 103 is caught by the first branch and never reaches the
   * 100 to 111 range below. Type 201 shares that range's handling.
   */
  public void update(int idx) {
    if (getType(idx) == 103) {
      gameRef.enemyLayer.tryAttackPlayer(this, 0, idx);
      if (getValue(idx) == 100) {
        selectTarget(idx);
      }
    } else if (getType(idx) == 204) {
      // A type 204 object acts only with a cooldown of 0. It tests its hit from last frame's
      // position and then snaps onto the enemy whose index is its param.
      if (getCooldown(idx) == 0) {
        hitEnemy(idx);
        setPosition(idx, gameRef.enemyLayer.getX(getParam(idx)), gameRef.enemyLayer.getY(getParam(idx)));
      }
    } else if (getType(idx) == 2) {
      takeHits(idx);
    } else if (getType(idx) == 201 || getType(idx) >= 100 && getType(idx) <= 111) {
      // NPCs 100 to 111 (103 is claimed above: a map NPC of that type talks with value 100)
      if (GameScreen.stageNumber != 2 && GameScreen.stageNumber != 28) {
        // Stages 2 and 28 switch this selection off for these types.
        selectTarget(idx);
      }
    } else if (getType(idx) == 3) {
      // Type 3 objects with action 6 or lower can be selected like the other objects; above 6 they
      // are pickups, and the action decides what the pickup gives.
      if (getAction(idx) <= 6) {
        selectTarget(idx);
      } else {
        // Pickup collected by the hero
        if (LevelData.overlaps(gameRef.heroLayer, 0, true, this, idx, true) && getBodyW(idx) != 0 && getBodyH(idx) != 0) {
          // Action 10 adds to the value read by getFunds and clamps it afterwards. For example,
          // 999990 + 50 gives 1000040, which is stored as 999999.
          if (getAction(idx) == 10) {
            gameRef.gameplay.player.setFunds(gameRef.gameplay.player.getFunds() + getValue(idx));
            if (gameRef.gameplay.player.getFunds() > 999999) {
              gameRef.gameplay.player.setFunds(999999);
            }
            // Converts the hero's world position to screen space for the floating text: hero x
            // 300, view x 200 and body width 20 give 90. The first argument is 1 for funds, 2 for
            // attack, 3 for gold and 0 for an item.
            gameRef.gameplay.addFloatText(1, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getBodyW(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getBodyH(0), getValue(idx));
          } else if (getAction(idx) == 8) {
            // Capped at 9999: 9990 plus 20 gives 10010, which is stored as 9999.
            GameScreen.attackValue += getValue(idx);
            if (GameScreen.attackValue > 9999) {
              GameScreen.attackValue = 9999;
            }
            gameRef.gameplay.addFloatText(2, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getBodyW(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getBodyH(0), getValue(idx));
          } else if (getAction(idx) == 35) {
            // Capped like funds: 999990 plus 20 is stored as 999999.
            GameScreen.gold += getValue(idx);
            if (GameScreen.gold > 999999) {
              GameScreen.gold = 999999;
            }
            gameRef.gameplay.addFloatText(3, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getBodyW(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getBodyH(0), getValue(idx));
          } else {
            // Any other action gives item getValue with count 1. The code treats the new item as
            // the last entry, size() - 1, and zeroes its values 0 and 1.
            gameRef.gameplay.player.addItem(getValue(idx), 1);
            gameRef.gameplay.player.setItemValue(gameRef.gameplay.player.size() - 1, 0, 0);
            gameRef.gameplay.player.setItemValue(gameRef.gameplay.player.size() - 1, 1, 0);
            gameRef.gameplay.addFloatText(0, gameRef.heroLayer.getX(0) - Canvas.getViewX() - gameRef.heroLayer.getBodyW(0) / 2, gameRef.heroLayer.getY(0) - Canvas.getViewY() - gameRef.heroLayer.getBodyH(0), getValue(idx));
          }
          // Every pickup branch ends here, so an object is collected only once.
          setRemoved(idx, true);
        }
      }
    }
    updateSprite(idx);
  }

  /**
   * Type 103 runs actions 23, 24 and 25 in turn and is removed when 25 ends. Type 204 lowers the
   * missile count when its action ends. Type 2 leaves its hit reaction (action 1) for action 2
   * when no hits remain, or for idle 0 otherwise.
   */
  public void onActionEnd(int idx) {
    if (getType(idx) == 103) {
      if (getAction(idx) == 23) {
        setAction(idx, 24, 0);
      } else if (getAction(idx) == 24) {
        setAction(idx, 25, 0);
      } else if (getAction(idx) == 25) {
        setRemoved(idx, true);
      }
    } else if (getType(idx) == 204) {
      GameScreen.missilesLeft--;
      setRemoved(idx, true);
    } else if (getType(idx) == 2) {
      if (getAction(idx) == 1) {
        if (getParam(idx) == 0) {
          setAction(idx, 2, 0);
        } else {
          setAction(idx, 0, 0);
        }
      } else if (getAction(idx) == 2) {
        // Clear the map tiles covered by this object's box
        for (int tx = getX(idx) + getBodyX(idx); tx <= getX(idx) + getBodyX(idx) + getBodyW(idx); tx += 16) {
          for (int ty = getY(idx) + getBodyY(idx); ty <= getY(idx) + getBodyY(idx) + getBodyH(idx); ty += 16) {
            Canvas.setCell(Canvas.yToRow(ty), Canvas.xToCol(tx), (byte) 0);
          }
        }
        setRemoved(idx, true);
      }
    }
  }
}
