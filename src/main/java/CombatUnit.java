/*
 * Drives the row 1 combat units of types 101 to 105. update runs type hooks, takes hits from the
 * player and from shot slots 0 to 5, deals contact damage to the player and moves the unit, while
 * onActionEnd picks each type's next state once an action ends. Unit and player data sit in
 * LevelData rows, with the player at row 3 slot 0: the state is attribute 0, health is slot value
 * 2, and slot values 0 and 1 hold a walking step that update reads in state 1. Type handlers pass
 * most states through tryHandleSpecial first, which moves hit, death and scripted states along,
 * and only choose to wander, strafe, attack or summon when it returns false. Each landed hit ends
 * in resolveAttack, which computes damage and stores the new health, and on death grants
 * experience, spawns drops and does the stage goal bookkeeping. GameScreen statics such as
 * stageNumber, dropping and questStates, together with CommandRunner.isActive, are shared with the
 * scripted sequences and steer many branches.
 */
import engine.world.Board;
import engine.world.Canvas;
import engine.core.data.store.BitUtils;

public class CombatUnit extends Board {
    /**
     * Set once in the constructor; every layer, script, effect and gameplay call in this class
     * goes through it.
     */
    private GameCanvas game;

    private final byte walkFrames = 6;
    private final byte attackFrames = 4;
    private final byte hitFrames = 6;
    private final byte idleFrames = 4;
    private final byte deathFrames = 2;

    private final byte spawnRange = 20;
    private final byte sightRange = 20;
    private final byte attackRange = 60;
    private final byte chaseRange = 60;
    private final byte moveRange = 70;
    private final byte flankRange = 70;
    private final byte retreatRange = 50;
    private final byte guardRange = 50;
    private final byte wanderRange = 50;
    private final byte rallyRange = 20;
    static final byte defaultRange = 20;


    /**
     * steering goes unchanged to the Board constructor, and canvas is kept for all later layer and
     * gameplay access.
     */
    public CombatUnit(boolean steering, GameCanvas canvas) {
        super(steering);
        game = canvas;
    }

    /**
     * onStart, onStop and onInit are left empty; all per-unit work happens in update and
     * onActionEnd.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onInit() {
    }

    // Type 104 update: scripted walk-in while dropping, otherwise screen selection and effect
    void updateSupportUnit(int layer, int id) {
        // During the drop, with no command running, the unit faces right and slot value 0 is set
        // to 8. That is the x step update applies through moveBy while tryHandleSpecial holds
        // the unit in state 1.
        if (GameScreen.dropping && !CommandRunner.isActive) {
            setFlipped(id, false);
            LevelData.setSlotData(layer, id, 0, 8);
            // The walk ends once the player's x is at or right of the unit's x. Zeroing the step
            // before refreshing to state 0 stops the drift, clearing dropping ends both this
            // branch and the drop hold in tryHandleSpecial, and setting isActive after loading
            // script f5 hands control to the command runner.
            if (game.heroLayer.getX(0) >= getX(id)) {
                LevelData.setSlotData(layer, id, 0, 0);
                LevelData.refreshSlot(this, layer, id, (byte) 0);
                GameScreen.dropping = false;
                game.gameplay.refreshIcon();
                // Quest 3 moves from 1 to 2 and item 45 is given only when roomFor returns exactly
                // 1; any other result leaves the quest at 1.
                if (GameScreen.questStates[3] == 1 && game.gameplay.player.roomFor(45, 1) == 1) {
                    GameScreen.questStates[3] = 2;
                    game.gameplay.player.addItem(45, 1);
                }
                game.script.logAndLoad("f5", "f5");
                CommandRunner.isActive = true;
            } else if (getX(id) > Canvas.getRight()) {
                GameScreen.dropping = false;
                setRemoved(id, true);
                GameScreen.pendingAction = 18;
            }
        } else if (LevelData.getSlotAttr(layer, id, 0) == 12) {
            // State 12 turns the gameplay selection on for this slot; every other state turns it
            // off.
            game.gameplay.setSelection(true, id);
        } else {
            game.gameplay.setSelection(false, id);
            // In state 11, with a non-empty attack box, effect 104 is spawned 29 above the unit on
            // each update. It faces as the unit does and is tied to this row and slot with value
            // 13.
            if (LevelData.getSlotAttr(layer, id, 0) == 11 && getAttackW(id) != 0 && getAttackH(id) != 0) {
                game.effectLayer.spawn(getX(id), getY(id) - 29, (short) 104, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 13, (short) 0);
            }
        }
    }

    // Drains the player's slot value 10 by 50 while this unit is in state 12
    void drainPlayerGauge(int layer, int id) {
        if (LevelData.getSlotAttr(layer, id, 0) == 12) {
            // The player's slot value 10 is lowered by 50 per update and clamped at 0, so 30
            // becomes 0 rather than -20. A value already at or below 0 is not written back.
            int gauge = LevelData.getSlotData(3, 0, 10);
            if (gauge > 0) {
                gauge -= 50;
                if (gauge < 0) {
                    gauge = 0;
                }
                LevelData.setSlotData(3, 0, 10, gauge);
            }
        }
    }

    // Picks state 2 or 3 depending on which side of the unit the player is
    void chooseMoveAction(int layer, int id) {
        // States 6, 9 and 3 are left alone. Otherwise refreshSlotState gets state 2 when the
        // player's x is left of the unit's and 3 in every other case, so an equal x gives 3.
        if (LevelData.getSlotAttr(layer, id, 0) != 6 && LevelData.getSlotAttr(layer, id, 0) != 9 && LevelData.getSlotAttr(layer, id, 0) != 3) {
            if (game.heroLayer.getX(0) < getX(id)) {
                LevelData.refreshSlotState(this, (byte) layer, id, (byte) 2);
            } else {
                LevelData.refreshSlotState(this, (byte) layer, id, (byte) 3);
            }
        }
    }

    // Handles a hit on this unit from the given enemy slot
    void takeShotHit(int layer, int id, int shot, int source) {
        // shot is a shotLayer slot and source the damage source for resolveAttack. A hit needs the shot
        // live with a non-empty attack box, this unit a non-empty body box, and the two to overlap.
        if (!game.shotLayer.isRemoved(shot) && game.shotLayer.getAttackW(shot) != 0 && game.shotLayer.getAttackH(shot) != 0 && getBodyW(id) != 0 && getBodyH(id) != 0 && LevelData.overlaps(game.shotLayer, shot, false, this, id, true)) {
            // The hit spot is a random point inside this unit's body box in world coordinates. The
            // two effect 208 sparks (values 0 and 1) appear there, facing opposite to the unit.
            int hitX = Geometry.randomBetween(getX(id) + getBodyX(id), getX(id) + getBodyX(id) + getBodyW(id));
            int hitY = Geometry.randomBetween(getY(id) + getBodyY(id), getY(id) + getBodyY(id) + getBodyH(id));
            // The counter is not advanced during the scripted command sequence of stage 2. The
            // same test guards every counter update and every player health loss in this class.
            if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
                game.gameplay.updateCounter();
            }
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            // Type 101 always reacts with state 2. Other types go to 13 when already in 8 or 13
            // and to 8 otherwise; tryHandleSpecial turns either of these into 9 at the next action
            // end.
            if (getType(id) == 101) {
                LevelData.refreshSlot(this, layer, id, (byte) 2);
            } else if (LevelData.getSlotAttr(layer, id, 0) == 8 || LevelData.getSlotAttr(layer, id, 0) == 13) {
                LevelData.refreshSlot(this, layer, id, (byte) 13);
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 8);
            }
            // resolveAttack runs after the reaction state is set, so on a kill its death handling
            // replaces that state with 3 or 9.
            resolveAttack(layer, id, source);
        }
    }


    // Checks hits on this unit from the player and from the enemy slots
    void takeHits(int layer, int id) {
        // shouldSkipTurn is read once at the start, so a unit in a blocking state, or with health
        // at or below 0, ignores every hit source in this call, shot hits included.
        if (!shouldSkipTurn(layer, id) && !GameScreen.dropping) {
            // A direct player hit needs the posY values within 20, the player's attack box and
            // this unit's body box both non-empty, and the two boxes overlapping.
            if (isNearVertically(layer, id) && game.heroLayer.getAttackW(0) != 0 && game.heroLayer.getAttackH(0) != 0 && getBodyW(id) != 0 && getBodyH(id) != 0 && LevelData.overlaps(game.heroLayer, 0, false, this, id, true)) {
                // The player's state is read before anything changes, and the reaction chain below
                // depends on it.
                int playerState = LevelData.getSlotAttr(3, 0, 0);
                int hitX = Geometry.randomBetween(getX(id) + getBodyX(id), getX(id) + getBodyX(id) + getBodyW(id));
                int hitY = Geometry.randomBetween(getY(id) + getBodyY(id), getY(id) + getBodyY(id) + getBodyH(id));
                // Only direct player hits set comboActive; shot hits and the state 20 to 22 hits
                // below do not.
                PlayerUnit.comboActive = true;
                if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
                    game.gameplay.updateCounter();
                }
                game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                // Reactions are tried in this order. Type 101 always gets 2. Player states 5, 8
                // and 10 give 5, state 9 gives 7 by way of 0, and state 11 gives 6. A unit already
                // in 5 or 7 goes to 7 by way of 0. Types 104 and 105 get 4 when randomBetween(0,
                // 10) returns 0 and 2 otherwise, and every other unit gets 2.
                if (getType(id) == 101) {
                    LevelData.refreshSlot(this, layer, id, (byte) 2);
                } else if (playerState == 5 || playerState == 8 || playerState == 10) {
                    LevelData.refreshSlot(this, layer, id, (byte) 5);
                } else if (playerState == 9) {
                    LevelData.refreshSlot(this, layer, id, (byte) 0);
                    LevelData.refreshSlot(this, layer, id, (byte) 7);
                } else if (playerState == 11) {
                    LevelData.refreshSlot(this, layer, id, (byte) 6);
                } else if (LevelData.getSlotAttr(layer, id, 0) == 5 || LevelData.getSlotAttr(layer, id, 0) == 7) {
                    LevelData.refreshSlot(this, layer, id, (byte) 0);
                    LevelData.refreshSlot(this, layer, id, (byte) 7);
                } else if (getType(id) == 104 || getType(id) == 105) {
                    if (Geometry.randomBetween(0, 10) == 0) {
                        LevelData.refreshSlot(this, layer, id, (byte) 4);
                    } else {
                        LevelData.refreshSlot(this, layer, id, (byte) 2);
                    }
                } else {
                    LevelData.refreshSlot(this, layer, id, (byte) 2);
                }
                // Source 5 takes its damage from the player's slot value 3, as source 0 does, but
                // resolveAttack's stage 9 bonus tells the two apart.
                resolveAttack(layer, id, 5);
            }
            // Hits from the enemy slots
            takeShotHit(layer, id, 0, 0);
            // Slots 1 to 5 use source 3, the skillLevels[3] damage table, while slot 0 uses source
            // 0, the player's slot value 3. Each slot is checked on its own, so several
            // overlapping shots each deal damage in one update.
            takeShotHit(layer, id, 1, 3);
            takeShotHit(layer, id, 2, 3);
            takeShotHit(layer, id, 3, 3);
            takeShotHit(layer, id, 4, 3);
            takeShotHit(layer, id, 5, 3);
            // True when the player is in state 20, 21 or 22 and this unit's body box is on screen.
            // The hit also needs the hero's attack box non-empty. State 20 uses source 2; 21 and 22
            // use source 4.
            if (LevelData.getSlotAttr(3, 0, 0) == 20 && PlayerUnit.collides(game.enemyLayer, id) || (LevelData.getSlotAttr(3, 0, 0) == 22 || LevelData.getSlotAttr(3, 0, 0) == 21) && PlayerUnit.collides(game.enemyLayer, id)) {
                if (game.heroLayer.getAttackW(0) != 0 && game.heroLayer.getAttackH(0) != 0) {
                    int hitX = Geometry.randomBetween(getX(id) + getBodyX(id), getX(id) + getBodyX(id) + getBodyW(id));
                    int hitY = Geometry.randomBetween(getY(id) + getBodyY(id), getY(id) + getBodyY(id) + getBodyH(id));
                    if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
                        game.gameplay.updateCounter();
                    }
                    game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !isFlipped(id), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                    // Type 101 reacts with state 2 and every other type with 8, whichever of the
                    // three player states landed the hit.
                    if (getType(id) == 101) {
                        LevelData.refreshSlot(this, layer, id, (byte) 2);
                    } else {
                        LevelData.refreshSlot(this, layer, id, (byte) 8);
                    }
                    // Source 4, used for states 21 and 22, makes resolveAttack take this unit's
                    // own slot value 3 and sets the crit chance to 0.
                    if (LevelData.getSlotAttr(3, 0, 0) == 20) {
                        resolveAttack(layer, id, 2);
                    } else if (LevelData.getSlotAttr(3, 0, 0) == 21) {
                        resolveAttack(layer, id, 4);
                    } else if (LevelData.getSlotAttr(3, 0, 0) == 22) {
                        resolveAttack(layer, id, 4);
                    }
                }
            }
        }
    }

    public void update(int i) {
        // Order per turn: type hooks, side-based state, hits on this unit, contact damage to the
        // player, the phase 28 touch check, then movement. resolveAttack during takeHits can
        // change the state before the step is read.
        if (getType(i) == 104) {
            // Every call in update passes row 1, so the LevelData reads and writes of all the
            // helpers go to row 1.
            updateSupportUnit(1, i);
        } else if (getType(i) == 105) {
            drainPlayerGauge(1, i);
        }
        if (!GameScreen.dropping) {
            chooseMoveAction(1, i);
        }
        takeHits(1, i);
        // Contact damage to the player is only tried when the two posY values are within 20 of
        // each other.
        if (isCloseTo(this, i)) {
            tryAttackPlayer(this, 1, i);
        }
        checkPhase28Touch(this, 1, i);
        // A unit with cooldown 0 gets cooldown 1 once PlayerUnit.collides holds for it. Until then
        // checkFinished ends every turn that reaches it, so the type handlers' own wander and
        // attack choices are never reached.
        if (getCooldown(i) == 0 && PlayerUnit.collides(this, i)) {
            setCooldown(i, (byte) 1);
        }
        int stepX;
        int stepY;
        // In state 1 the step comes from slot values 0 and 1, written by randomMove, strafeTarget
        // or the drop walk-in. In any other state Board's own speed is used.
        if (LevelData.getSlotAttr(1, i, 0) == 1) {
            stepX = LevelData.getSlotData(1, i, 0);
            stepY = LevelData.getSlotData(1, i, 1);
        } else {
            stepX = getSpeedX(i);
            stepY = getSpeedY(i);
        }
        // The scripted phase 2 sequence and normal play both go through Geometry.moveUnit, with
        // different final flags. While dropping, the step goes through moveBy as a byte.
        if (GameScreen.stageNumber == 2 && CommandRunner.isActive) {
            // The box is passed as the body box in world coordinates (left, top, right, bottom),
            // followed by the step. Only the final flag differs between the scripted stage 2 path
            // and normal play.
            Geometry.moveUnit(this, i, getX(i) + getBodyX(i), getY(i) + getBodyY(i), getX(i) + getBodyX(i) + getBodyW(i), getY(i) + getBodyY(i) + getBodyH(i), stepX, stepY, 1, false);
        } else if (!GameScreen.dropping) {
            Geometry.moveUnit(this, i, getX(i) + getBodyX(i), getY(i) + getBodyY(i), getX(i) + getBodyX(i) + getBodyW(i), getY(i) + getBodyY(i) + getBodyH(i), stepX, stepY, 1, true);
        } else {
            // For the steps this class writes, none larger than 8, the byte casts leave the value
            // unchanged.
            moveBy(i, (byte) stepX, (byte) stepY);
        }
        updateSprite(i);
    }

    /**
     * Dispatches the five unit types to their handlers, each with row 1; units of any other type
     * keep their state.
     */
    public void onActionEnd(int i) {
        if (getType(i) == 101) {
            handleMeleeAction(1, i);
        } else if (getType(i) == 102) {
            handleRangedAction(1, i);
        } else if (getType(i) == 103) {
            handleCasterAction(1, i);
        } else if (getType(i) == 104) {
            handleSupportAction(1, i);
        } else if (getType(i) == 105) {
            handleSummonAction(1, i);
        }
    }

    // Handles states that take over from the normal behaviour; true when handled
    boolean tryHandleSpecial(int layer, int id) {
        // Recovery chain through these branches: a hit state 8 or 13 becomes 9. State 9 with
        // health at or below 0 becomes 3, and the next call removes the unit. State 9 with health
        // left, or state 6, becomes 10, which returns types 104 and 105 to 0, 4 or 11 and every
        // other type to 0.
        int state = LevelData.getSlotAttr(layer, id, 0);
        // States 5 and 7, set by takeHits, lead to 6.
        if (state == 5 || state == 7) {
            LevelData.refreshSlot(this, layer, id, (byte) 6);
            return true;
        } else if (state == 2 || state == 4) {
            LevelData.refreshSlot(this, layer, id, (byte) 0);
            return true;
        } else if (state == 9 || state == 6) {
            // Only state 9 checks health; state 6 always goes on to 10.
            if (state == 9 && LevelData.getSlotData(layer, id, 2) <= 0) {
                LevelData.refreshSlot(this, layer, id, (byte) 3);
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 10);
            }
            return true;
        } else if (state == 10) {
            if (getType(id) == 104 || getType(id) == 105) {
                // During the scripted stage 2 sequence, types 104 and 105 always return to 0.
                // Otherwise randomBetween(0, 2) picks 4 on a 0 and 11 on anything else.
                if (GameScreen.stageNumber == 2 && CommandRunner.isActive) {
                    LevelData.refreshSlot(this, layer, id, (byte) 0);
                } else if (Geometry.randomBetween(0, 2) == 0) {
                    LevelData.refreshSlot(this, layer, id, (byte) 4);
                } else {
                    LevelData.refreshSlot(this, layer, id, (byte) 11);
                }
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 0);
            }
            return true;
        } else if (state == 8 || state == 13) {
            // States 8 and 13 both lead to 9, where the health check above chooses between removal
            // and recovery.
            LevelData.refreshSlot(this, layer, id, (byte) 9);
            return true;
        } else if (state == 3) {
            // State 3 is the last step of the chain: the slot is flagged removed.
            setRemoved(id, true);
            return true;
        } else {
            // Both branches refresh to 0 and then back to the same state. This keeps type 105 in
            // state 12, and any unit in state 1, for as long as the stage 2 command runs.
            if (state == 12) {
                if (getType(id) == 105 && GameScreen.stageNumber == 2 && CommandRunner.isActive) {
                    LevelData.refreshSlot(this, layer, id, (byte) 0);
                    LevelData.refreshSlot(this, layer, id, (byte) 12);
                    return true;
                }
            } else if (state == 1 && GameScreen.stageNumber == 2 && CommandRunner.isActive) {
                LevelData.refreshSlot(this, layer, id, (byte) 0);
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                return true;
            }
            // Only states not handled above reach these checks. skipAll removes every such unit,
            // and checkFinished decides whether the turn ends without any normal behaviour.
            if (GameScreen.skipAll) {
                setRemoved(id, true);
                return true;
            } else if (checkFinished(layer, id)) {
                return true;
            } else {
                // While dropping, every unit that gets this far is held in state 1, so update
                // reads its step from slot values 0 and 1.
                if (GameScreen.dropping) {
                    LevelData.refreshSlot(this, layer, id, (byte) 1);
                    return true;
                }
                // false lets the calling type handler choose the next behaviour.
                return false;
            }
        }
    }

    boolean checkFinished(int layer, int id) {
        // Returns true when the turn is used up. A paused screen or a running command resets the
        // state to 0. Under a command, type 102 with scriptValue 1 and a non-zero variant goes to
        // state 4 instead and spawns effect 102 26 above, tied to this slot.
        if (GameScreen.paused) {
            // The paused test comes first, so a paused screen never reaches the command branch
            // below.
            LevelData.refreshSlot(this, layer, id, (byte) 0);
            return true;
        } else if (CommandRunner.isActive) {
            LevelData.refreshSlot(this, layer, id, (byte) 0);
            if (getType(id) != 102 || GameScreen.scriptValue != 1 || getVariant(id) == 0) {
                return true;
            }
            LevelData.refreshSlot(this, layer, id, (byte) 4);
            game.effectLayer.spawn(getX(id), getY(id) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 22, (short) 0);
            return true;
        } else if (getCooldown(id) == 0) {
            return true;
        } else {
            // In stage 3 every path returns true, so units there never reach normal behaviour or
            // the drop hold in tryHandleSpecial.
            if (GameScreen.stageNumber == 3) {
                return true;
            }
            return false;
        }
    }

    // Whether the player is within 20 of the unit on the y axis
    boolean isNearVertically(int layer, int id) {
        // layer is not used. The limit of 20 is inclusive, and only posY is compared, not the boxes.
        if (Geometry.abs(game.heroLayer.getY(0) - getY(id)) <= 20) {
            // Example: player y 100 and unit y 120 differ by 20 and return true, while 121 returns
            // false.
            return true;
        }
        return false;
    }

    // Whether the player's box overlaps the horizontal span starting at left with width spanWidth
    boolean isNearHorizontally(int left, int spanWidth) {
        // The player's box starts at its x plus body offset and spans its body width. Callers
        // centre the span on the unit's x: (x - 20, 40) covers x ± 20, (x - 50, 100) ± 50, (x -
        // 60, 120) ± 60 and (x - 70, 140) ± 70.
        int posX = game.heroLayer.getX(0) + game.heroLayer.getBodyX(0);
        short width = game.heroLayer.getBodyW(0);
        // Centre gap against half the summed widths, compared strictly. Example: a player box at
        // 100 with width 20 has centre 110, and a span from 120 with width 40 has centre 140. The
        // gap of 30 is not below (20 + 40) >> 1 = 30, so boxes that only touch give false.
        if (Geometry.abs((posX + (width >> 1)) - (left + (spanWidth >> 1))) < Geometry.abs((width + spanWidth) >> 1)) {
            return true;
        }
        return false;
    }

    // Random movement
    void randomMove(int layer, int id, int speed) {
        int stepY;
        // speed is the step length. Case 0 idles, case 1 picks one of four directions, and case 2 steps
        // along the axis with the greater distance to the player, ties going along x. Each moving
        // case sets state 1 and writes the x step to slot value 0 and the y step to slot value 1.
        switch (Geometry.randomBetween(0, 3)) {
            case 0:
                // Case 0 only sets state 0. Slot values 0 and 1 keep their old step, but update
                // reads them only in state 1.
                LevelData.refreshSlot(this, layer, id, (byte) 0);
                return;
            case 1:
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                switch (Geometry.randomBetween(0, 4)) {
                    // Rolls 0 and 1 step on y (-speed, then +speed), rolls 2 and 3 on x (-speed,
                    // then +speed).
                    case 0:
                        LevelData.setSlotData(layer, id, 0, 0);
                        LevelData.setSlotData(layer, id, 1, -speed);
                        return;
                    case 1:
                        LevelData.setSlotData(layer, id, 0, 0);
                        LevelData.setSlotData(layer, id, 1, speed);
                        return;
                    case 2:
                        LevelData.setSlotData(layer, id, 0, -speed);
                        LevelData.setSlotData(layer, id, 1, 0);
                        return;
                    case 3:
                        LevelData.setSlotData(layer, id, 0, speed);
                        LevelData.setSlotData(layer, id, 1, 0);
                        return;
                    default:
                        return;
                }
            case 2:
                // posX and posY are the player's offset from this unit, so the step always points
                // toward the player. Example: an offset of (-30, 10) has |x| not below |y|, so the
                // step is -speed on x.
                int posX = game.heroLayer.getX(0) - getX(id);
                int posY = game.heroLayer.getY(0) - getY(id);
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                if (Geometry.abs(posX) < Geometry.abs(posY)) {
                    if (posY < 0) {
                        LevelData.setSlotData(layer, id, 0, 0);
                        stepY = -speed;
                    } else {
                        LevelData.setSlotData(layer, id, 0, 0);
                        stepY = speed;
                    }
                    LevelData.setSlotData(layer, id, 1, stepY);
                    return;
                } else if (posX < 0) {
                    LevelData.setSlotData(layer, id, 0, -speed);
                    LevelData.setSlotData(layer, id, 1, 0);
                    return;
                } else {
                    LevelData.setSlotData(layer, id, 0, speed);
                    LevelData.setSlotData(layer, id, 1, 0);
                    return;
                }
            // Any other roll returns with state and step unchanged.
            default:
                return;
        }
    }

    // Behaviour of type 101 units
    void handleMeleeAction(int layer, int id) {
        if (!tryHandleSpecial(layer, id)) {
            // Outside posY 20 or the x ± 20 span, the unit wanders at speed 6. Inside both, it
            // takes state 4 when randomBetween(0, 3) returns 0 and wanders otherwise.
            if (!isNearVertically(layer, id) || !isNearHorizontally(getX(id) - 20, 40)) {
                randomMove(layer, id, 6);
            } else if (Geometry.randomBetween(0, 3) == 0) {
                LevelData.refreshSlot(this, layer, id, (byte) 4);
            } else {
                randomMove(layer, id, 6);
            }
        }
    }

    /**
     * Type 102 behaviour at speed 4. Variants 9 and up, other than 18 and 21, aim through
     * getTarget and strafeTarget, and only they spawn effect 102 with their state 4. Other
     * variants roll for a plain state 4 only inside posY 20 and x ± 60, and otherwise wander.
     */
    void handleRangedAction(int layer, int id) {
        if (!tryHandleSpecial(layer, id)) {
            if (isNearVertically(layer, id)) {
                if (getVariant(id) >= 9 && getVariant(id) != 18 && getVariant(id) != 21) {
                    // With getTarget equal to 1 the unit never wanders or strafes here. It goes to
                    // state 4 with the effect while PlayerUnit.collides holds, and to state 0
                    // otherwise.
                    if (getTarget(id) == 1) {
                        if (PlayerUnit.collides(this, id)) {
                            LevelData.refreshSlot(this, layer, id, (byte) 4);
                            // The effect appears 26 above the unit, faces as the unit does and is
                            // tied to this slot with value 22; checkFinished makes the same spawn
                            // for type 102 under a command.
                            game.effectLayer.spawn(getX(id), getY(id) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 22, (short) 0);
                        } else {
                            LevelData.refreshSlot(this, layer, id, (byte) 0);
                        }
                    } else if (PlayerUnit.collides(this, id)) {
                        // In vertical range with a target other than 1, a colliding unit attacks
                        // when randomBetween(0, 3) returns 0 and strafes otherwise. Without a
                        // collision it only strafes.
                        if (Geometry.randomBetween(0, 3) == 0) {
                            LevelData.refreshSlot(this, layer, id, (byte) 4);
                            game.effectLayer.spawn(getX(id), getY(id) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 22, (short) 0);
                        } else {
                            strafeTarget(layer, id, 4);
                        }
                    } else {
                        strafeTarget(layer, id, 4);
                    }
                } else if (isNearHorizontally(getX(id) - 60, 120)) {
                    // Lower variants and variants 18 and 21 roll for state 4 only within x ± 60,
                    // and spawn no effect with it.
                    if (Geometry.randomBetween(0, 3) == 0) {
                        LevelData.refreshSlot(this, layer, id, (byte) 4);
                    } else {
                        randomMove(layer, id, 4);
                    }
                } else {
                    randomMove(layer, id, 4);
                }
            } else if (getVariant(id) >= 9 && getVariant(id) != 18 && getVariant(id) != 21) {
                // Out of vertical range, the high variants still attack through the target 1
                // branch. With any other target they only strafe and make no attack roll.
                if (getTarget(id) == 1) {
                    if (PlayerUnit.collides(this, id)) {
                        LevelData.refreshSlot(this, layer, id, (byte) 4);
                        game.effectLayer.spawn(getX(id), getY(id) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 22, (short) 0);
                    } else {
                        LevelData.refreshSlot(this, layer, id, (byte) 0);
                    }
                } else {
                    strafeTarget(layer, id, 4);
                }
            } else {
                randomMove(layer, id, 4);
            }
        }
    }

    // Behaviour of type 103 units
    void handleCasterAction(int layer, int id) {
        // State 11 is handled before tryHandleSpecial. At its end the unit returns to 0 and spawns
        // npc 103 at x - 30 when flipped and at x + 30 otherwise, tied to this slot with value 23.
        if (LevelData.getSlotAttr(layer, id, 0) == 11) {
            LevelData.refreshSlot(this, layer, id, (byte) 0);
            game.npcLayer.spawn(getX(id) + (isFlipped(id) ? -30 : 30), getY(id), (short) 103, (byte) 0, (byte) 0, isFlipped(id), "null", (byte) layer, (byte) id, (byte) 23, (short) 0);
        } else if (!tryHandleSpecial(layer, id)) {
            // The unit wanders at speed 2 unless it is within posY 20 and x ± 60 and
            // randomBetween(0, 3) returns 0; only then does it attack.
            if (!isNearVertically(layer, id)) {
                randomMove(layer, id, 2);
            } else if (!isNearHorizontally(getX(id) - 60, 120)) {
                randomMove(layer, id, 2);
            } else if (Geometry.randomBetween(0, 3) != 0) {
                randomMove(layer, id, 2);
            } else if (getVariant(id) >= 9 && getVariant(id) != 18) {
                // Variants 9 and up other than 18 pick 4 when randomBetween(0, 2) returns 0 and 11
                // otherwise, and 11 is the state whose end spawns the npc above. All other
                // variants use 4.
                if (Geometry.randomBetween(0, 2) == 0) {
                    LevelData.refreshSlot(this, layer, id, (byte) 4);
                } else {
                    LevelData.refreshSlot(this, layer, id, (byte) 11);
                }
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 4);
            }
        }
    }

    // Behaviour of type 104 units
    void handleSupportAction(int layer, int id) {
        // States 11 and 12 are handled before tryHandleSpecial. State 11 always returns to 0.
        // State 12 goes to 11 when the player is within x ± 70, with no vertical check, and to 0
        // otherwise. The state 11 effect itself is spawned by updateSupportUnit while the state
        // lasts.
        if (LevelData.getSlotAttr(layer, id, 0) == 11) {
            LevelData.refreshSlot(this, layer, id, (byte) 0);
        } else if (LevelData.getSlotAttr(layer, id, 0) == 12) {
            if (isNearHorizontally(getX(id) - 70, 140)) {
                LevelData.refreshSlot(this, layer, id, (byte) 11);
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 0);
            }
        } else if (!tryHandleSpecial(layer, id)) {
            if (isNearVertically(layer, id)) {
                // Within posY 20 but outside x ± 70, a colliding unit takes 11 when
                // randomBetween(0, 10) returns 0, 12 when it returns 1, and wanders at speed 6
                // otherwise. Inside x ± 70 it attacks with state 4 when randomBetween(0, 3)
                // returns 0.
                if (!isNearHorizontally(getX(id) - 70, 140)) {
                    if (PlayerUnit.collides(this, id)) {
                        int roll = Geometry.randomBetween(0, 10);
                        if (roll == 0) {
                            LevelData.refreshSlot(this, layer, id, (byte) 11);
                        } else if (roll == 1) {
                            LevelData.refreshSlot(this, layer, id, (byte) 12);
                        } else {
                            randomMove(layer, id, 6);
                        }
                    } else {
                        randomMove(layer, id, 6);
                    }
                } else if (Geometry.randomBetween(0, 3) == 0) {
                    LevelData.refreshSlot(this, layer, id, (byte) 4);
                } else {
                    randomMove(layer, id, 6);
                }
            } else if (PlayerUnit.collides(this, id)) {
                // Out of vertical range, state 12 needs a roll below 10 from randomBetween(0,
                // 100), and state 11 is never picked.
                if (Geometry.randomBetween(0, 100) < 10) {
                    LevelData.refreshSlot(this, layer, id, (byte) 12);
                } else {
                    randomMove(layer, id, 6);
                }
            } else {
                randomMove(layer, id, 6);
            }
        }
    }

    // Behaviour of type 105 units
    void handleSummonAction(int layer, int id) {
        // Unlike type 104, states 11 and 12 go through tryHandleSpecial, which leaves them alone
        // outside the stage 2 command sequence. Unless checkFinished ends the turn, the unit picks
        // a new behaviour from either state.
        if (!tryHandleSpecial(layer, id)) {
            if (isNearVertically(layer, id)) {
                if (!isNearHorizontally(getX(id) - 70, 140)) {
                    if (PlayerUnit.collides(this, id)) {
                        int roll = Geometry.randomBetween(0, 10);
                        if (roll == 0) {
                            // State 11 comes with spawnMinions, whose mode comes from
                            // randomBetween(0, 2): 0 gives the grid and anything else the scatter.
                            LevelData.refreshSlot(this, layer, id, (byte) 11);
                            spawnMinions(layer, id, Geometry.randomBetween(0, 2));
                        } else if (roll == 1) {
                            LevelData.refreshSlot(this, layer, id, (byte) 12);
                        } else {
                            randomMove(layer, id, 4);
                        }
                    } else {
                        randomMove(layer, id, 4);
                    }
                } else if (Geometry.randomBetween(0, 3) == 0) {
                    LevelData.refreshSlot(this, layer, id, (byte) 4);
                } else {
                    randomMove(layer, id, 4);
                }
            } else if (PlayerUnit.collides(this, id)) {
                // Out of vertical range, a colliding unit uses the same 0 and 1 rolls as in range,
                // unlike type 104.
                int roll = Geometry.randomBetween(0, 10);
                if (roll == 0) {
                    LevelData.refreshSlot(this, layer, id, (byte) 11);
                    spawnMinions(layer, id, Geometry.randomBetween(0, 2));
                } else if (roll == 1) {
                    LevelData.refreshSlot(this, layer, id, (byte) 12);
                } else {
                    randomMove(layer, id, 4);
                }
            } else {
                randomMove(layer, id, 4);
            }
        }
    }

    // Spawns nine type 205 units, either in a grid around the unit or at random spots near the player's row
    void spawnMinions(int layer, int id, int mode) {
        // Grid mode places eight units at 40 spacing around the unit, leaving the centre cell
        // empty. Each gets an effect 205 at its x, at the view top less 80, 40 or 0 for the top, middle
        // and bottom row, carrying the spawned index.
        if (mode == 0) {
            // npcLayer.spawn returns the new slot index. Its x is read back for the effect, and
            // the index is passed as the effect's last argument, next to this unit's row and slot,
            // so each effect is tied to its minion. Any mode other than 0 falls through to the
            // scatter below.
            int topLeft = game.npcLayer.spawn(getX(id) - 40, getY(id) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(topLeft), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) topLeft);
            int top = game.npcLayer.spawn(getX(id), getY(id) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(top), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) top);
            int topRight = game.npcLayer.spawn(getX(id) + 40, getY(id) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(topRight), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) topRight);
            int left = game.npcLayer.spawn(getX(id) - 40, getY(id), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(left), Canvas.getViewY() - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) left);
            int right = game.npcLayer.spawn(getX(id) + 40, getY(id), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(right), Canvas.getViewY() - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) right);
            int bottomLeft = game.npcLayer.spawn(getX(id) - 40, getY(id) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(bottomLeft), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) bottomLeft);
            int bottom = game.npcLayer.spawn(getX(id), getY(id) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(bottom), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) bottom);
            int bottomRight = game.npcLayer.spawn(getX(id) + 40, getY(id) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(bottomRight), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) bottomRight);
            return;
        }
        // Scatter mode places nine units between the view x and view x + spawnSpread, within 40 of the
        // player's y, falling back to the player's y past the view bottom. Effect heights are random between
        // the view top - 80 and the view top.
        for (int i = 0; i < 9; i++) {
            // Example: with the player at y 300 and Canvas.getBottom() at 320, a roll of 330 is
            // replaced by 300, while a roll above the player is kept.
            int minionY = Geometry.randomBetween(game.heroLayer.getY(0) - 40, game.heroLayer.getY(0) + 40);
            if (minionY > Canvas.getBottom()) {
                minionY = game.heroLayer.getY(0);
            }
            // x is random across GameCanvas.screenWidth, measured from the view's left edge.
            int minion = game.npcLayer.spawn(Geometry.randomBetween(Canvas.getViewX(), Canvas.getViewX() + GameCanvas.screenWidth), minionY, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(minion), Geometry.randomBetween(Canvas.getViewY() - 80, Canvas.getViewY()), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) layer, (byte) id, (byte) 0, (short) minion);
        }
    }

    // Moves relative to the player depending on which way each of them faces
    void strafeTarget(int layer, int id, int speed) {
        // posY is the player's y minus this unit's y, so it is negative when the player has the
        // smaller y.
        int posY = game.heroLayer.getY(0) - getY(id);
        // Within 20 vertically and 50 horizontally: when both face left the unit steps +speed on x,
        // and when both face right -speed. When they face apart, randomInt(0, 2) picks a step on y
        // away from the player's row, or a step on x of -speed if the player faces left and +speed if
        // right.
        if (isNearVertically(layer, id) && isNearHorizontally(getX(id) - 50, 100)) {
            if (game.heroLayer.isFlipped(0)) {
                if (isFlipped(id)) {
                    LevelData.refreshSlot(this, layer, id, (byte) 1);
                    LevelData.setSlotData(layer, id, 0, speed);
                    LevelData.setSlotData(layer, id, 1, 0);
                } else {
                    LevelData.refreshSlot(this, layer, id, (byte) 1);
                    if (Geometry.randomBetween(0, 2) == 0) {
                        if (posY < 0) {
                            LevelData.setSlotData(layer, id, 0, 0);
                            LevelData.setSlotData(layer, id, 1, speed);
                        } else {
                            LevelData.setSlotData(layer, id, 0, 0);
                            LevelData.setSlotData(layer, id, 1, -speed);
                        }
                    } else {
                        LevelData.refreshSlot(this, layer, id, (byte) 1);
                        LevelData.setSlotData(layer, id, 0, -speed);
                        LevelData.setSlotData(layer, id, 1, 0);
                    }
                }
            } else if (isFlipped(id)) {
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                if (Geometry.randomBetween(0, 2) == 0) {
                    if (posY < 0) {
                        LevelData.setSlotData(layer, id, 0, 0);
                        LevelData.setSlotData(layer, id, 1, speed);
                    } else {
                        LevelData.setSlotData(layer, id, 0, 0);
                        LevelData.setSlotData(layer, id, 1, -speed);
                    }
                } else {
                    LevelData.refreshSlot(this, layer, id, (byte) 1);
                    LevelData.setSlotData(layer, id, 0, speed);
                    LevelData.setSlotData(layer, id, 1, 0);
                }
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                LevelData.setSlotData(layer, id, 0, -speed);
                LevelData.setSlotData(layer, id, 1, 0);
            }
        } else if (game.heroLayer.isFlipped(0)) {
            // Outside that range, with the player flipped, a flipped unit wanders and an unflipped
            // one steps +speed on x. With the player unflipped, a flipped unit steps -speed on x
            // and an unflipped one wanders. Every branch that does not wander sets state 1 and
            // puts its step in slot values 0 and 1.
            if (isFlipped(id)) {
                randomMove(layer, id, speed);
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 1);
                LevelData.setSlotData(layer, id, 0, speed);
                LevelData.setSlotData(layer, id, 1, 0);
            }
        } else if (isFlipped(id)) {
            LevelData.refreshSlot(this, layer, id, (byte) 1);
            LevelData.setSlotData(layer, id, 0, -speed);
            LevelData.setSlotData(layer, id, 1, 0);
        } else {
            randomMove(layer, id, speed);
        }
    }

    // Whether the given unit is within 20 of the player on the y axis
    public boolean isCloseTo(Board board, int i) {
        // Same inclusive limit of 20 as isNearVertically, but for any board's slot; update uses it
        // to gate tryAttackPlayer.
        if (Geometry.abs(game.heroLayer.getY(0) - board.getY(i)) <= 20) {
            return true;
        }
        return false;
    }

    // Whether the unit is busy in a blocking state or has no health left
    public boolean shouldSkipTurn(int layer, int id) {
        // Used by takeHits. Types 104 and 105 cannot be hit in states 4, 11 and 12, no type can be
        // hit in states 3, 6, 9 and 10, and no unit with slot value 2 at or below 0 can be hit.
        int state = LevelData.getSlotAttr(layer, id, 0);
        if ((getType(id) == 104 || getType(id) == 105) && (state == 4 || state == 11 || state == 12)) {
            return true;
        }
        if (state == 6 || state == 9 || state == 3 || state == 10) {
            return true;
        }
        if (LevelData.getSlotData(layer, id, 2) <= 0) {
            return true;
        }
        return false;
    }

    // Drops items on death, three per row
    void spawnDrops(int layer, int id) {
        // Each group entry holds a chance at index 1, an item code at 0 and an extra value at 2.
        // An entry drops when randomInt(0, 100) is below its chance. No drops during screen phase
        // 2.
        int slotGroupCount = LevelData.getSlotGroupCount(layer, id);
        // The position starts 20 left of the unit and moves 20 right per entry, jumping back 60
        // and down 20 after entries 2 and 5. So entries 0 to 2 sit at x - 20, x and x + 20,
        // entries 3 to 5 sit 20 lower, and so on. It moves whether or not the entry dropped, and
        // entries past 8 carry on rightward along the third row.
        int posX = getX(id) - 20;
        int posY = getY(id);
        if (GameScreen.stageNumber != 2) {
            int entry = 0;
            while (entry < slotGroupCount) {
                if (Geometry.randomBetween(0, 100) < LevelData.getSlotGroupValue(layer, id, entry, 1)) {
                    int code = LevelData.getSlotGroupValue(layer, id, entry, 0);
                    int dropSlot;
                    // Codes 700, 1000 and 2000 spawn with fixed kinds 10, 8 and 35 and pass the
                    // entry's extra value. Any other code passes itself, with a kind of
                    // BitUtils.lookupValue(code, 4) plus 3.
                    if (code == 700) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 10, (short) LevelData.getSlotGroupValue(layer, id, entry, 2));
                    } else if (code == 1000) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 8, (short) LevelData.getSlotGroupValue(layer, id, entry, 2));
                    } else if (code == 2000) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 35, (short) LevelData.getSlotGroupValue(layer, id, entry, 2));
                    } else {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) (BitUtils.lookupValue(code, 4) + 3), (short) code);
                    }
                    // A drop spawned where Canvas.getCellAt returns 1 is removed straight away.
                    if (Canvas.getCellAt(posX, posY) == 1) {
                        game.npcLayer.setRemoved(dropSlot, true);
                    }
                }
                if (entry == 2 || entry == 5) {
                    posX -= 60;
                    posY += 20;
                }
                entry++;
                posX += 20;
            }
        }
    }

    // Resolving an Attack
    public void resolveAttack(int layer, int id, int source) {
        int health;
        // The source picks the damage: 0 and 5 use the player's slot value 3, 1 to 3 use a
        // GameScreen damage table indexed by skillLevels[0], skillLevels[1] or skillLevels[3], and 4 uses this
        // unit's own slot value 3. Every source but 4 subtracts the target's slot value 5 and adds
        // randomInt(0, 10), so 40 against 25 gives 15 plus the roll. critChance is the player's slot
        // value 7, the crit threshold below.
        int critChance = LevelData.getSlotData(3, 0, 7);
        // oldHealth is slot value 2, read before any change; the damageMode branches below use it.
        int oldHealth = LevelData.getSlotData(layer, id, 2);
        int i6 = 0;
        int damage = 0;
        if (source == 0 || source == 5) {
            damage = (LevelData.getSlotData(3, 0, 3) - LevelData.getSlotData(layer, id, 5)) + Geometry.randomBetween(0, 10);
        } else if (source == 1) {
            damage = (GameScreen.skill0Damage[GameScreen.skillLevels[0]] - LevelData.getSlotData(layer, id, 5)) + Geometry.randomBetween(0, 10);
        } else if (source == 2) {
            damage = (GameScreen.skill1Damage[GameScreen.skillLevels[1]] - LevelData.getSlotData(layer, id, 5)) + Geometry.randomBetween(0, 10);
        } else if (source == 3) {
            damage = (GameScreen.skill3Damage[GameScreen.skillLevels[3]] - LevelData.getSlotData(layer, id, 5)) + Geometry.randomBetween(0, 10);
        } else if (source == 4) {
            critChance = 0;
            if (getType(id) == 105 || getType(id) == 104) {
                damage = LevelData.getSlotData(layer, id, 3) / 2;
            } else if (getVariant(id) < 18 && (getType(id) != 103 || getVariant(id) != 9)) {
                damage = LevelData.getSlotData(layer, id, 3);
            } else {
                damage = LevelData.getSlotData(layer, id, 3) / 2;
            }
        }
        // damageMode 1 replaces the computed damage. Type 105 gets randomBetween(0, 20), and every
        // other type exactly its current health, so with the floor and crit below that type's
        // health always ends at or below 0 and the death branch runs.
        if (PlayerUnit.damageMode == 1) {
            if (getType(id) == 105) {
                damage = Geometry.randomBetween(0, 20);
            } else {
                damage = oldHealth;
            }
        }
        // The floor of 1 applies before the crit, so -5 becomes 1, and a crit on it gives 2 plus
        // the roll.
        if (damage <= 0) {
            damage = 1;
        }
        boolean crit = false;
        // critChance is 0 for source 4, so those hits never crit. Example: 15 damage on a crit
        // becomes 30 plus randomBetween(0, 20), and the view shakes by 2.
        if (Geometry.randomBetween(0, 100) < critChance) {
            damage = (damage << 1) + Geometry.randomBetween(0, 20);
            game.shakeView(2);
            crit = true;
        }
        // The particle shows damage even when phase 2 below leaves health untouched.
        game.gameplay.pushDepth();
        game.gameplay.addFloatNumber(damage, crit ? 1 : 0, id, layer, this);
        game.gameplay.setPaused(true, id);
        // damageMode 2 leaves health as it is, except in stage 2 with the player in state 11,
        // where health drops to 0 and the death branch runs.
        if (PlayerUnit.damageMode == 2) {
            if (GameScreen.stageNumber != 2 || LevelData.getSlotAttr(3, 0, 0) != 11) {
                health = oldHealth + 0;
            } else {
                health = oldHealth - oldHealth;
            }
        } else {
            // Example: 100 health against 19 damage stores 81.
            health = oldHealth - damage;
        }
        // Death: experience, drops and the death state are handled here, and health is stored as
        // 0, so shouldSkipTurn then keeps takeHits from hitting the unit again. Type 101 goes
        // straight to state 3 and the others to 9, which tryHandleSpecial turns into 3 once health
        // is 0.
        if (health <= 0) {
            // Experience is slot value 6, multiplied by lineCount when that is non-zero. None is
            // given during the stage 2 command sequence, though drops and the death state still
            // apply.
            if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
                if (GameScreen.lineCount == 0) {
                    game.gameplay.addExperience(layer, id, LevelData.getSlotData(layer, id, 6));
                } else {
                    game.gameplay.addExperience(layer, id, LevelData.getSlotData(layer, id, 6) * GameScreen.lineCount);
                }
            }
            // Drops are spawned before the death state is set and before health is stored.
            spawnDrops(layer, id);
            health = 0;
            if (getType(id) == 101) {
                LevelData.refreshSlot(this, layer, id, (byte) 3);
            } else {
                LevelData.refreshSlot(this, layer, id, (byte) 9);
            }
            // Every stage branch below except stage 3 sets pendingAction 8 and calls refreshIcon,
            // some on each death and some only when a count, or a specific type and variant,
            // matches.
            if (GameScreen.stageNumber == 3) {
                if (GameScreen.pendingScene == 1) {
                    // moveCount counts down only while pendingScene is 1. At 0 the player goes to state
                    // 0, "ready2" is loaded and the command runner starts, and pendingScene becomes 2 so
                    // this runs once.
                    int movesLeft = GameScreen.moveCount - 1;
                    GameScreen.moveCount = movesLeft;
                    if (movesLeft == 0) {
                        LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 0);
                        game.script.logAndLoad("ready2", "ready2");
                        GameScreen.guideStep = 0;
                        GameScreen.pendingScene = 2;
                        CommandRunner.isActive = true;
                    }
                }
            } else if (GameScreen.stageNumber == 4) {
                // Stage 4 counts moveCount down by one per kill, and pendingAction 8 is set only
                // when it reaches exactly 0. Example: with 3 left, the third kill triggers it, and
                // later kills take the count below 0 without triggering again.
                int movesLeft = GameScreen.moveCount - 1;
                GameScreen.moveCount = movesLeft;
                if (movesLeft == 0) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.stageNumber == 9) {
                if (getType(id) == 102 && getVariant(id) == 18) {
                    // Only type 102 variant 18 ends this phase. The attackValue bonus of 5, capped
                    // at 9999, is skipped when the killing hit was source 5, the player's direct
                    // hit in takeHits, and setting questStates[1] to 2 stops it from repeating.
                    if (source != 5 && GameScreen.questStates[1] == 1) {
                        GameScreen.questStates[1] = 2;
                        GameScreen.attackValue += 5;
                        if (GameScreen.attackValue > 9999) {
                            GameScreen.attackValue = 9999;
                        }
                    }
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.stageNumber == 16) {
                // Stage 16: quest 2 needs questFrames below 2700 at the kill. It becomes 2 whether
                // or not roomFor leaves space for item 51, while quest 3 in updateSupportUnit only
                // advances when roomFor returns 1.
                if (GameScreen.questFrames < 2700 && GameScreen.questStates[2] == 1) {
                    GameScreen.questStates[2] = 2;
                    if (game.gameplay.player.roomFor(51, 1) != 0) {
                        game.gameplay.player.addItem(51, 1);
                    }
                }
                if (getType(id) == 103 && getVariant(id) == 18) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.stageNumber == 23) {
                // Stage 23 finishes on any death.
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.stageNumber == 28) {
                // checkPhase28Touch clears GameScreen.finished whenever something touches the type
                // 101 unit, so this flag needs a phase with no such touch.
                if (GameScreen.finished && GameScreen.questStates[4] == 1) {
                    GameScreen.questStates[4] = 2;
                    if (game.gameplay.player.roomFor(46, 1) != 0) {
                        game.gameplay.player.addItem(46, 1);
                    }
                }
                if (getType(id) == 102 && getVariant(id) == 19) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.stageNumber == 34) {
                // tryAttackPlayer clears loaded on every contact hit on the player, so quest 5 is
                // granted only while loaded is still true at this kill.
                if (GameScreen.questStates[5] == 1 && GameScreen.loaded) {
                    GameScreen.questStates[5] = 2;
                    if (game.gameplay.player.roomFor(48, 1) != 0) {
                        game.gameplay.player.addItem(48, 1);
                    }
                }
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.stageNumber == 39) {
                // Only a kill by source 4, the ally hits in player states 21 and 22 in takeHits,
                // sets this flag.
                if (GameScreen.questStates[6] == 1 && source == 4) {
                    GameScreen.questStates[6] = 2;
                    if (game.gameplay.player.roomFor(49, 1) != 0) {
                        game.gameplay.player.addItem(49, 1);
                    }
                }
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.stageNumber == 41 || GameScreen.stageNumber == 42) {
                // Only type 101 kills count. The end needs bonus to equal exactly 50, so it fires
                // once while bonus keeps rising.
                if (getType(id) == 101) {
                    GameScreen.bonus++;
                    if (GameScreen.bonus == 50) {
                        if (GameScreen.questStates[7] == 1 && GameScreen.questFrames < 2700) {
                            GameScreen.questStates[7] = 2;
                            if (game.gameplay.player.roomFor(50, 1) != 0) {
                                game.gameplay.player.addItem(50, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.stageNumber == 44 || GameScreen.stageNumber == 45 || GameScreen.stageNumber == 46) {
                // Stages 44 to 46 count type 102 variants 9 to 17, 19 and 20 until bonus equals
                // 30; quest 8 also needs battleTicks of at least 200.
                if (getType(id) == 102 && ((getVariant(id) >= 9 && getVariant(id) <= 17) || getVariant(id) == 19 || getVariant(id) == 20)) {
                    GameScreen.bonus++;
                    if (GameScreen.bonus == 30) {
                        if (GameScreen.questStates[8] == 1 && GameScreen.battleTicks >= 200) {
                            GameScreen.questStates[8] = 2;
                            if (game.gameplay.player.roomFor(52, 1) != 0) {
                                game.gameplay.player.addItem(52, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.stageNumber == 48 || GameScreen.stageNumber == 49 || GameScreen.stageNumber == 50) {
                // Stages 48 to 50 count the remaining type 102 variants (below 9, 18 and 21) until
                // bonus equals 50, with battleTicks of at least 300 for quest 9.
                if (getType(id) == 102 && (getVariant(id) < 9 || getVariant(id) == 18 || getVariant(id) == 21)) {
                    GameScreen.bonus++;
                    if (GameScreen.bonus == 50) {
                        if (GameScreen.questStates[9] == 1 && GameScreen.battleTicks >= 300) {
                            GameScreen.questStates[9] = 2;
                            if (game.gameplay.player.roomFor(53, 1) != 0) {
                                game.gameplay.player.addItem(53, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.stageNumber == 57) {
                // Each kill gives 100 gold, capped at 999999. While questStates[10] stays 1, each kill
                // also gives 500 more, and questStates[10] only turns 2 on a kill made while loaded is
                // still true.
                GameScreen.gold += 100;
                if (GameScreen.gold > 999999) {
                    GameScreen.gold = 999999;
                }
                if (GameScreen.questStates[10] == 1) {
                    if (GameScreen.loaded) {
                        GameScreen.questStates[10] = 2;
                    }
                    GameScreen.gold += 500;
                    if (GameScreen.gold > 999999) {
                        GameScreen.gold = 999999;
                    }
                }
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            }
        }
        // Health is written last, after the death branch has set it to 0, so this method never
        // stores a value below 0 in slot value 2.
        LevelData.setSlotData(layer, id, 2, health);
    }


    /**
     * True in player states 11, 12, 17, 19, 20, 21 and 22, none of which take contact damage in
     * tryAttackPlayer.
     */
    private boolean isRangedOrCasting() {
        int playerState = LevelData.getSlotAttr(3, 0, 0);
        if (playerState == 11 || playerState == 12 || playerState == 17 || playerState == 19 || playerState == 20 || playerState == 21 || playerState == 22) {
            return true;
        }
        return false;
    }

    // In phase 28, shows hit effects when the unit touches the type 101 unit
    public void checkPhase28Touch(Board board, int layer, int id) {
        // Only in screen phase 28, with board armed, moving and overlapping the type 101 unit from
        // indexOfType. The effects land inside that unit's box, and clearing finished withholds the
        // phase 28 flag in resolveAttack.
        if (GameScreen.stageNumber == 28 && board.getAttackW(id) != 0 && board.getAttackH(id) != 0 && LevelData.overlaps(board, id, false, game.npcLayer, game.npcLayer.indexOfType((short) 101), true)) {
            // The sparks always spawn unflipped, unlike the hit sparks in takeHits, which face
            // opposite to the unit.
            int targetId = game.npcLayer.indexOfType((short) 101);
            int hitX = Geometry.randomBetween(game.npcLayer.getX(targetId) + game.npcLayer.getBodyX(targetId), game.npcLayer.getX(targetId) + game.npcLayer.getBodyX(targetId) + game.npcLayer.getBodyW(targetId));
            int hitY = Geometry.randomBetween(game.npcLayer.getY(targetId) + game.npcLayer.getBodyY(targetId), game.npcLayer.getY(targetId) + game.npcLayer.getBodyY(targetId) + game.npcLayer.getBodyH(targetId));
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            if (GameScreen.finished) {
                GameScreen.finished = false;
            }
        }
    }

    // Attack the player
    public void tryAttackPlayer(Board board, int layer, int id) {
        // Contact damage needs all of the following: the player's slot value 0 at 0, the player
        // outside isRangedOrCasting's states, player health (slot value 1) above 0, a non-empty
        // attack box on this board, a non-empty player body box, and the two boxes overlapping.
        // Slot value 0 is set to 20 after each hit, so no further hit lands until it is 0 again.
        if (LevelData.getSlotData(3, 0, 0) == 0 && !isRangedOrCasting() && LevelData.getSlotData(3, 0, 1) > 0 && board.getAttackW(id) != 0 && board.getAttackH(id) != 0 && game.heroLayer.getBodyW(0) != 0 && game.heroLayer.getBodyH(0) != 0 && LevelData.overlaps(board, id, false, game.heroLayer, 0, true)) {
            int health = LevelData.getSlotData(3, 0, 1);
            int damage = 0;
            int hitX = Geometry.randomBetween(game.heroLayer.getX(0) + game.heroLayer.getBodyX(0), game.heroLayer.getX(0) + game.heroLayer.getBodyX(0) + game.heroLayer.getBodyW(0));
            int hitY = Geometry.randomBetween(game.heroLayer.getY(0) + game.heroLayer.getBodyY(0), game.heroLayer.getY(0) + game.heroLayer.getBodyY(0) + game.heroLayer.getBodyH(0));
            // layer == 1 means board is this unit's own row, so its slot values 4 and 7 give the
            // damage range. Any other row takes the range from row 1 at board.getTarget(id). The
            // player's slot value 5 is subtracted and the result is at least 1, so a roll of 12
            // against 5 deals 7.
            if (layer == 1) {
                damage = Geometry.randomBetween(LevelData.getSlotData(layer, id, 4), LevelData.getSlotData(layer, id, 7)) - LevelData.getSlotData(3, 0, 5);
            } else {
                damage = Geometry.randomBetween(LevelData.getSlotData(1, board.getTarget(id), 4), LevelData.getSlotData(1, board.getTarget(id), 7)) - LevelData.getSlotData(3, 0, 5);
            }
            if (damage <= 0) {
                damage = 1;
            }
            // During the stage 2 command sequence the player loses no health and keeps its state.
            // The number, sparks, battleCounter, loaded and slot value 0 are still updated.
            if (GameScreen.stageNumber != 2 || !CommandRunner.isActive) {
                health -= damage;
                game.gameplay.updateCounter();
                // The player goes to state 16 when already in 13 to 16, 18 to 20 or 22, and to
                // state 2 from any other state.
                if ((LevelData.getSlotAttr(3, 0, 0) < 13 || LevelData.getSlotAttr(3, 0, 0) >= 17) && ((LevelData.getSlotAttr(3, 0, 0) < 18 || LevelData.getSlotAttr(3, 0, 0) > 20) && LevelData.getSlotAttr(3, 0, 0) != 22)) {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 2);
                } else {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 16);
                }
            }
            // Health is clamped at 0, so 5 health against 7 damage stores 0.
            if (health < 0) {
                health = 0;
            }
            GameScreen.battleCounter++;
            if (GameScreen.loaded) {
                GameScreen.loaded = false;
            }
            LevelData.setSlotData(3, 0, 1, health);
            game.gameplay.addFloatNumber(damage, 0, 0, 3, game.heroLayer);
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !game.heroLayer.isFlipped(0), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(hitX, hitY, (short) 208, (byte) 0, (byte) 0, !game.heroLayer.isFlipped(0), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            LevelData.setSlotData(3, 0, 0, 20);
            // When layer is 4, the effectLayer slot id is removed if its type is 102, so that
            // effect hits only once.
            if (layer == 4 && game.effectLayer.getType(id) == 102) {
                game.effectLayer.setRemoved(id, true);
            }
        }
    }
}
