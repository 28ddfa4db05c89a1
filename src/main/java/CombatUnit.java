import engine.world.Board;
import engine.world.Canvas;
import engine.core.data.store.BitUtils;

public class CombatUnit extends Board {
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


    public CombatUnit(boolean active, GameCanvas canvas) {
        super(active);
        game = canvas;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onInit() {
    }

    // Type 104 update: scripted walk-in while dropping, otherwise screen selection and effect
    void attackPlayerNearby(int i, int i2) {
        // During the drop, with no command running, the unit faces right and slot value 0 is set
        // to 8. That is the x step update applies through moveBy while tryHandleSpecial holds
        // the unit in state 1.
        if (GameScreen.dropping && !CommandRunner.isActive) {
            setFlipped(i2, false);
            LevelData.setSlotData(i, i2, 0, 8);
            // The walk ends once the player's x is at or beyond the unit's. The step is zeroed,
            // the state reset, "f5" loaded and the command runner started.
            if (game.heroLayer.getX(0) >= getX(i2)) {
                LevelData.setSlotData(i, i2, 0, 0);
                LevelData.refreshSlot(this, i, i2, (byte) 0);
                GameScreen.dropping = false;
                game.gameplay.refreshIcon();
                if (GameScreen.flags2[3] == 1 && game.gameplay.player.roomFor(45, 1) == 1) {
                    GameScreen.flags2[3] = 2;
                    game.gameplay.player.addItem(45, 1);
                }
                game.script.logAndLoad("f5", "f5");
                CommandRunner.isActive = true;
            } else if (getX(i2) > Canvas.getRight()) {
                GameScreen.dropping = false;
                setRemoved(i2, true);
                GameScreen.pendingAction = 18;
            }
        } else if (LevelData.getSlotAttr(i, i2, 0) == 12) {
            game.gameplay.setSelection(true, i2);
        } else {
            game.gameplay.setSelection(false, i2);
            // Outside the drop, state 11 with weapon and movement spawns effect 104 29 above the
            // unit, tied to this row and slot.
            if (LevelData.getSlotAttr(i, i2, 0) == 11 && getAltSpanW(i2) != 0 && getAltSpanH(i2) != 0) {
                game.effectLayer.spawn(getX(i2), getY(i2) - 29, (short) 104, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 13, (short) 0);
            }
        }
    }

    // Drains the player's slot value 10 by 50 while this unit is in state 12
    void reduceCooldown(int i, int i2) {
        // Acts only in state 12 and only while the player's slot value 10 is positive. It drops 50
        // per turn and stops at 0, so 120 goes to 70, then 20, then 0.
        if (LevelData.getSlotAttr(i, i2, 0) == 12) {
            int slotData = LevelData.getSlotData(3, 0, 10);
            if (slotData > 0) {
                slotData -= 50;
                if (slotData < 0) {
                    slotData = 0;
                }
                LevelData.setSlotData(3, 0, 10, slotData);
            }
        }
    }

    // Picks state 2 or 3 depending on which side of the unit the player is
    void chooseMoveAction(int i, int i2) {
        // States 6, 9 and 3 are left alone. Otherwise the state follows the player's side: 2 when
        // the player is left of the unit, and 3 when level with it or to the right.
        if (LevelData.getSlotAttr(i, i2, 0) != 6 && LevelData.getSlotAttr(i, i2, 0) != 9 && LevelData.getSlotAttr(i, i2, 0) != 3) {
            if (game.heroLayer.getX(0) < getX(i2)) {
                LevelData.refreshSlotByIndex(this, (byte) i, i2, (byte) 2);
            } else {
                LevelData.refreshSlotByIndex(this, (byte) i, i2, (byte) 3);
            }
        }
    }

    // Handles a hit on this unit from the given enemy slot
    void tryAttackTarget(int i, int i2, int i3, int i4) {
        // i3 is a shotLayer slot and i4 the damage source for resolveAttack. A hit needs the shot
        // live with a non-empty attack box, this unit a non-empty body box, and the two to overlap.
        if (!game.shotLayer.isRemoved(i3) && game.shotLayer.getAltSpanW(i3) != 0 && game.shotLayer.getAltSpanH(i3) != 0 && getSpanW(i2) != 0 && getSpanH(i2) != 0 && LevelData.overlaps(game.shotLayer, i3, false, this, i2, true)) {
            // The impact point is random inside this unit's box. Both 208 effects share it and
            // differ only in the last byte, 0 and 1.
            int randomInt = Geometry.randomBetween(getX(i2) + getSpanX(i2), getX(i2) + getSpanX(i2) + getSpanW(i2));
            int randomInt2 = Geometry.randomBetween(getY(i2) + getSpanY(i2), getY(i2) + getSpanY(i2) + getSpanH(i2));
            if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
                game.gameplay.updateCounter();
            }
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            // Type 101 always takes state 2. A unit already in 8 or 13 goes to 13, any other to 8.
            if (getType(i2) == 101) {
                LevelData.refreshSlot(this, i, i2, (byte) 2);
            } else if (LevelData.getSlotAttr(i, i2, 0) == 8 || LevelData.getSlotAttr(i, i2, 0) == 13) {
                LevelData.refreshSlot(this, i, i2, (byte) 13);
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 8);
            }
            resolveAttack(i, i2, i4);
        }
    }


    // Checks hits on this unit from the player and from the enemy slots
    void planTurn(int i, int i2) {
        // Units in a blocking state or at 0 health, and every unit during the drop, take no hits.
        if (!shouldSkipTurn(i, i2) && !GameScreen.dropping) {
            if (isNearVertically(i, i2) && game.heroLayer.getAltSpanW(0) != 0 && game.heroLayer.getAltSpanH(0) != 0 && getSpanW(i2) != 0 && getSpanH(i2) != 0 && LevelData.overlaps(game.heroLayer, 0, false, this, i2, true)) {
                // Read before the hits, so the reaction follows the player's attack state.
                int slotAttr = LevelData.getSlotAttr(3, 0, 0);
                int randomInt = Geometry.randomBetween(getX(i2) + getSpanX(i2), getX(i2) + getSpanX(i2) + getSpanW(i2));
                int randomInt2 = Geometry.randomBetween(getY(i2) + getSpanY(i2), getY(i2) + getSpanY(i2) + getSpanH(i2));
                PlayerUnit.comboActive = true;
                if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
                    game.gameplay.updateCounter();
                }
                game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                // Reaction by player state: 5, 8 or 10 gives 5; 9 gives 7 after 0; 11 gives 6.
                // Otherwise a unit already in 5 or 7 goes to 7 after 0, types 104 and 105 go to 4
                // when randomInt(0, 10) is 0, and the rest go to 2. Type 101 always takes 2.
                if (getType(i2) == 101) {
                    LevelData.refreshSlot(this, i, i2, (byte) 2);
                } else if (slotAttr == 5 || slotAttr == 8 || slotAttr == 10) {
                    LevelData.refreshSlot(this, i, i2, (byte) 5);
                } else if (slotAttr == 9) {
                    LevelData.refreshSlot(this, i, i2, (byte) 0);
                    LevelData.refreshSlot(this, i, i2, (byte) 7);
                } else if (slotAttr == 11) {
                    LevelData.refreshSlot(this, i, i2, (byte) 6);
                } else if (LevelData.getSlotAttr(i, i2, 0) == 5 || LevelData.getSlotAttr(i, i2, 0) == 7) {
                    LevelData.refreshSlot(this, i, i2, (byte) 0);
                    LevelData.refreshSlot(this, i, i2, (byte) 7);
                } else if (getType(i2) == 104 || getType(i2) == 105) {
                    if (Geometry.randomBetween(0, 10) == 0) {
                        LevelData.refreshSlot(this, i, i2, (byte) 4);
                    } else {
                        LevelData.refreshSlot(this, i, i2, (byte) 2);
                    }
                } else {
                    LevelData.refreshSlot(this, i, i2, (byte) 2);
                }
                // Source 5 deals the same damage as source 0 and differs only in the phase 9 kill
                // bonus.
                resolveAttack(i, i2, 5);
            }
            // Hits from the enemy slots
            tryAttackTarget(i, i2, 0, 0);
            tryAttackTarget(i, i2, 1, 3);
            tryAttackTarget(i, i2, 2, 3);
            tryAttackTarget(i, i2, 3, 3);
            tryAttackTarget(i, i2, 4, 3);
            tryAttackTarget(i, i2, 5, 3);
            // True when the player is in state 20, 21 or 22 and this unit's body box is on screen.
            // The hit also needs the hero's attack box non-empty. State 20 uses source 2; 21 and 22
            // use source 4.
            if (LevelData.getSlotAttr(3, 0, 0) == 20 && PlayerUnit.collides(game.enemyLayer, i2) || (LevelData.getSlotAttr(3, 0, 0) == 22 || LevelData.getSlotAttr(3, 0, 0) == 21) && PlayerUnit.collides(game.enemyLayer, i2)) {
                if (game.heroLayer.getAltSpanW(0) != 0 && game.heroLayer.getAltSpanH(0) != 0) {
                    int randomInt3 = Geometry.randomBetween(getX(i2) + getSpanX(i2), getX(i2) + getSpanX(i2) + getSpanW(i2));
                    int randomInt4 = Geometry.randomBetween(getY(i2) + getSpanY(i2), getY(i2) + getSpanY(i2) + getSpanH(i2));
                    if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
                        game.gameplay.updateCounter();
                    }
                    game.effectLayer.spawn(randomInt3, randomInt4, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    game.effectLayer.spawn(randomInt3, randomInt4, (short) 208, (byte) 0, (byte) 0, !isFlipped(i2), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                    if (getType(i2) == 101) {
                        LevelData.refreshSlot(this, i, i2, (byte) 2);
                    } else {
                        LevelData.refreshSlot(this, i, i2, (byte) 8);
                    }
                    if (LevelData.getSlotAttr(3, 0, 0) == 20) {
                        resolveAttack(i, i2, 2);
                    } else if (LevelData.getSlotAttr(3, 0, 0) == 21) {
                        resolveAttack(i, i2, 4);
                    } else if (LevelData.getSlotAttr(3, 0, 0) == 22) {
                        resolveAttack(i, i2, 4);
                    }
                }
            }
        }
    }

    public void update(int i) {
        // Order per turn: type hooks, side-based state, hits on this unit, contact damage to the
        // player, the phase 28 touch check, then movement. resolveAttack during planTurn can
        // change the state before the step is read.
        if (getType(i) == 104) {
            attackPlayerNearby(1, i);
        } else if (getType(i) == 105) {
            reduceCooldown(1, i);
        }
        if (!GameScreen.dropping) {
            chooseMoveAction(1, i);
        }
        planTurn(1, i);
        if (isCloseTo(this, i)) {
            tryAttackPlayer(this, 1, i);
        }
        trySpecialSkill(this, 1, i);
        if (getCooldown(i) == 0 && PlayerUnit.collides(this, i)) {
            setCooldown(i, (byte) 1);
        }
        int stepX;
        int stepY;
        // In state 1 the step comes from slot values 0 and 1, written by randomMove and
        // strafeTarget. Other states use stepX and stepY.
        if (LevelData.getSlotAttr(1, i, 0) == 1) {
            stepX = LevelData.getSlotData(1, i, 0);
            stepY = LevelData.getSlotData(1, i, 1);
        } else {
            stepX = getSpeedX(i);
            stepY = getSpeedY(i);
        }
        // The scripted phase 2 sequence and normal play both go through Geometry.moveUnit, with
        // different final flags. While dropping, the step goes through moveBy as a byte.
        if (GameScreen.phase2 == 2 && CommandRunner.isActive) {
            Geometry.moveUnit(this, i, getX(i) + getSpanX(i), getY(i) + getSpanY(i), getX(i) + getSpanX(i) + getSpanW(i), getY(i) + getSpanY(i) + getSpanH(i), stepX, stepY, 1, false);
        } else if (!GameScreen.dropping) {
            Geometry.moveUnit(this, i, getX(i) + getSpanX(i), getY(i) + getSpanY(i), getX(i) + getSpanX(i) + getSpanW(i), getY(i) + getSpanY(i) + getSpanH(i), stepX, stepY, 1, true);
        } else {
            moveBy(i, (byte) stepX, (byte) stepY);
        }
        updateSprite(i);
    }

    public void onActionEnd(int i) {
        // Types other than 101 to 105 get no behaviour here.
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
    boolean tryHandleSpecial(int i, int i2) {
        // Returns true when the turn is settled here and false to let the type's own behaviour
        // choose. The checks run in order, so the scripted phase 2 re-sets for states 12 and 1
        // come before skipAll, checkFinished and the drop.
        int slotAttr = LevelData.getSlotAttr(i, i2, 0);
        if (slotAttr == 5 || slotAttr == 7) {
            LevelData.refreshSlot(this, i, i2, (byte) 6);
            return true;
        } else if (slotAttr == 2 || slotAttr == 4) {
            LevelData.refreshSlot(this, i, i2, (byte) 0);
            return true;
        } else if (slotAttr == 9 || slotAttr == 6) {
            if (slotAttr == 9 && LevelData.getSlotData(i, i2, 2) <= 0) {
                LevelData.refreshSlot(this, i, i2, (byte) 3);
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 10);
            }
            return true;
        } else if (slotAttr == 10) {
            // Types 104 and 105 leave state 10 for 4 or 11 on randomInt(0, 2), or for 0 during the
            // scripted phase 2 sequence. Other types go to 0.
            if (getType(i2) == 104 || getType(i2) == 105) {
                if (GameScreen.phase2 == 2 && CommandRunner.isActive) {
                    LevelData.refreshSlot(this, i, i2, (byte) 0);
                } else if (Geometry.randomBetween(0, 2) == 0) {
                    LevelData.refreshSlot(this, i, i2, (byte) 4);
                } else {
                    LevelData.refreshSlot(this, i, i2, (byte) 11);
                }
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 0);
            }
            return true;
        } else if (slotAttr == 8 || slotAttr == 13) {
            LevelData.refreshSlot(this, i, i2, (byte) 9);
            return true;
        } else if (slotAttr == 3) {
            setRemoved(i2, true);
            return true;
        } else {
            if (slotAttr == 12) {
                if (getType(i2) == 105 && GameScreen.phase2 == 2 && CommandRunner.isActive) {
                    LevelData.refreshSlot(this, i, i2, (byte) 0);
                    LevelData.refreshSlot(this, i, i2, (byte) 12);
                    return true;
                }
            } else if (slotAttr == 1 && GameScreen.phase2 == 2 && CommandRunner.isActive) {
                LevelData.refreshSlot(this, i, i2, (byte) 0);
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                return true;
            }
            if (GameScreen.skipAll) {
                setRemoved(i2, true);
                return true;
            } else if (checkFinished(i, i2)) {
                return true;
            } else {
                // While dropping, every unit that gets this far is held in state 1, so update
                // reads its step from slot values 0 and 1.
                if (GameScreen.dropping) {
                    LevelData.refreshSlot(this, i, i2, (byte) 1);
                    return true;
                }
                return false;
            }
        }
    }

    boolean checkFinished(int i, int i2) {
        // Returns true when the turn is used up. A paused screen or a running command resets the
        // state to 0. Under a command, type 102 with scriptValue 1 and a non-zero variant goes to
        // state 4 instead and spawns effect 102 26 above, tied to this slot.
        if (GameScreen.paused) {
            LevelData.refreshSlot(this, i, i2, (byte) 0);
            return true;
        } else if (CommandRunner.isActive) {
            LevelData.refreshSlot(this, i, i2, (byte) 0);
            if (getType(i2) != 102 || GameScreen.scriptValue != 1 || getVariant(i2) == 0) {
                return true;
            }
            LevelData.refreshSlot(this, i, i2, (byte) 4);
            game.effectLayer.spawn(getX(i2), getY(i2) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 22, (short) 0);
            return true;
        } else if (getCooldown(i2) == 0) {
            return true;
        } else {
            if (GameScreen.phase2 == 3) {
                return true;
            }
            return false;
        }
    }

    // Whether the player is within 20 of the unit on the y axis
    boolean isNearVertically(int i, int i2) {
        // i is not used. The limit of 20 is inclusive, and only posY is compared, not the boxes.
        if (Geometry.abs(game.heroLayer.getY(0) - getY(i2)) <= 20) {
            return true;
        }
        return false;
    }

    // Whether the player's box overlaps the horizontal span starting at i with width i2
    boolean isNearHorizontally(int i, int i2) {
        // Compares centres: the boxes overlap when the distance between centres is below half the
        // summed widths. A player box at 100 with width 20 and a span at 90 with width 40 both
        // have centre 110, so the test passes. Edges that only touch fail, because the test is
        // strict. Callers pass posX - r with width 2r, a span of r on each side of the unit's x.
        int posX = game.heroLayer.getX(0) + game.heroLayer.getSpanX(0);
        short width = game.heroLayer.getSpanW(0);
        if (Geometry.abs((posX + (width >> 1)) - (i + (i2 >> 1))) < Geometry.abs((width + i2) >> 1)) {
            return true;
        }
        return false;
    }

    // Random movement
    void randomMove(int i, int i2, int i3) {
        int randomInt;
        // i3 is the speed. Case 0 idles, case 1 picks one of four directions, and case 2 steps
        // along the axis with the greater distance to the player, ties going along x. Each moving
        // case sets state 1 and writes the x step to slot value 0 and the y step to slot value 1.
        switch (Geometry.randomBetween(0, 3)) {
            case 0:
                LevelData.refreshSlot(this, i, i2, (byte) 0);
                return;
            case 1:
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                switch (Geometry.randomBetween(0, 4)) {
                    case 0:
                        LevelData.setSlotData(i, i2, 0, 0);
                        LevelData.setSlotData(i, i2, 1, -i3);
                        return;
                    case 1:
                        LevelData.setSlotData(i, i2, 0, 0);
                        LevelData.setSlotData(i, i2, 1, i3);
                        return;
                    case 2:
                        LevelData.setSlotData(i, i2, 0, -i3);
                        LevelData.setSlotData(i, i2, 1, 0);
                        return;
                    case 3:
                        LevelData.setSlotData(i, i2, 0, i3);
                        LevelData.setSlotData(i, i2, 1, 0);
                        return;
                    default:
                        return;
                }
            case 2:
                int posX = game.heroLayer.getX(0) - getX(i2);
                int posY = game.heroLayer.getY(0) - getY(i2);
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                if (Geometry.abs(posX) < Geometry.abs(posY)) {
                    if (posY < 0) {
                        LevelData.setSlotData(i, i2, 0, 0);
                        randomInt = -i3;
                    } else {
                        LevelData.setSlotData(i, i2, 0, 0);
                        randomInt = i3;
                    }
                    LevelData.setSlotData(i, i2, 1, randomInt);
                    return;
                } else if (posX < 0) {
                    LevelData.setSlotData(i, i2, 0, -i3);
                    LevelData.setSlotData(i, i2, 1, 0);
                    return;
                } else {
                    LevelData.setSlotData(i, i2, 0, i3);
                    LevelData.setSlotData(i, i2, 1, 0);
                    return;
                }
            default:
                return;
        }
    }

    // Behaviour of type 101 units
    void handleMeleeAction(int i, int i2) {
        if (!tryHandleSpecial(i, i2)) {
            // Attacks with state 4 only when the player is within 20 vertically and within 20 of
            // the unit's x, and then only when randomInt(0, 3) is 0. Otherwise it wanders at speed
            // 6.
            if (!isNearVertically(i, i2) || !isNearHorizontally(getX(i2) - 20, 40)) {
                randomMove(i, i2, 6);
            } else if (Geometry.randomBetween(0, 3) == 0) {
                LevelData.refreshSlot(this, i, i2, (byte) 4);
            } else {
                randomMove(i, i2, 6);
            }
        }
    }

    void handleRangedAction(int i, int i2) {
        if (!tryHandleSpecial(i, i2)) {
            if (isNearVertically(i, i2)) {
                // Variants 9 and above, apart from 18 and 21, shoot on collision and strafe
                // otherwise. With targetOf 1 they idle instead of strafing. Their shots also spawn
                // effect 102 26 above. Other variants only set state 4, and only while within 60
                // horizontally.
                if (getVariant(i2) >= 9 && getVariant(i2) != 18 && getVariant(i2) != 21) {
                    if (getTarget(i2) == 1) {
                        if (PlayerUnit.collides(this, i2)) {
                            LevelData.refreshSlot(this, i, i2, (byte) 4);
                            game.effectLayer.spawn(getX(i2), getY(i2) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 22, (short) 0);
                        } else {
                            LevelData.refreshSlot(this, i, i2, (byte) 0);
                        }
                    } else if (PlayerUnit.collides(this, i2)) {
                        if (Geometry.randomBetween(0, 3) == 0) {
                            LevelData.refreshSlot(this, i, i2, (byte) 4);
                            game.effectLayer.spawn(getX(i2), getY(i2) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 22, (short) 0);
                        } else {
                            strafeTarget(i, i2, 4);
                        }
                    } else {
                        strafeTarget(i, i2, 4);
                    }
                } else if (isNearHorizontally(getX(i2) - 60, 120)) {
                    if (Geometry.randomBetween(0, 3) == 0) {
                        LevelData.refreshSlot(this, i, i2, (byte) 4);
                    } else {
                        randomMove(i, i2, 4);
                    }
                } else {
                    randomMove(i, i2, 4);
                }
            } else if (getVariant(i2) >= 9 && getVariant(i2) != 18 && getVariant(i2) != 21) {
                if (getTarget(i2) == 1) {
                    if (PlayerUnit.collides(this, i2)) {
                        LevelData.refreshSlot(this, i, i2, (byte) 4);
                        game.effectLayer.spawn(getX(i2), getY(i2) - 26, (short) 102, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 22, (short) 0);
                    } else {
                        LevelData.refreshSlot(this, i, i2, (byte) 0);
                    }
                } else {
                    strafeTarget(i, i2, 4);
                }
            } else {
                randomMove(i, i2, 4);
            }
        }
    }

    // Behaviour of type 103 units
    void handleCasterAction(int i, int i2) {
        // State 11 lasts one turn. It spawns a type 103 unit 30 ahead in the facing direction,
        // tied to this slot, then returns to 0.
        if (LevelData.getSlotAttr(i, i2, 0) == 11) {
            LevelData.refreshSlot(this, i, i2, (byte) 0);
            game.npcLayer.spawn(getX(i2) + (isFlipped(i2) ? -30 : 30), getY(i2), (short) 103, (byte) 0, (byte) 0, isFlipped(i2), "null", (byte) i, (byte) i2, (byte) 23, (short) 0);
        } else if (!tryHandleSpecial(i, i2)) {
            if (!isNearVertically(i, i2)) {
                randomMove(i, i2, 2);
            } else if (!isNearHorizontally(getX(i2) - 60, 120)) {
                randomMove(i, i2, 2);
            } else if (Geometry.randomBetween(0, 3) != 0) {
                randomMove(i, i2, 2);
            } else if (getVariant(i2) >= 9 && getVariant(i2) != 18) {
                if (Geometry.randomBetween(0, 2) == 0) {
                    LevelData.refreshSlot(this, i, i2, (byte) 4);
                } else {
                    LevelData.refreshSlot(this, i, i2, (byte) 11);
                }
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 4);
            }
        }
    }

    // Behaviour of type 104 units
    void handleSupportAction(int i, int i2) {
        // State 11 ends after one turn. State 12 moves to 11 only while the player is within 70
        // horizontally. The rare 11 and 12 choices below need the player outside that range but
        // colliding.
        if (LevelData.getSlotAttr(i, i2, 0) == 11) {
            LevelData.refreshSlot(this, i, i2, (byte) 0);
        } else if (LevelData.getSlotAttr(i, i2, 0) == 12) {
            if (isNearHorizontally(getX(i2) - 70, 140)) {
                LevelData.refreshSlot(this, i, i2, (byte) 11);
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 0);
            }
        } else if (!tryHandleSpecial(i, i2)) {
            if (isNearVertically(i, i2)) {
                if (!isNearHorizontally(getX(i2) - 70, 140)) {
                    if (PlayerUnit.collides(this, i2)) {
                        int randomInt = Geometry.randomBetween(0, 10);
                        if (randomInt == 0) {
                            LevelData.refreshSlot(this, i, i2, (byte) 11);
                        } else if (randomInt == 1) {
                            LevelData.refreshSlot(this, i, i2, (byte) 12);
                        } else {
                            randomMove(i, i2, 6);
                        }
                    } else {
                        randomMove(i, i2, 6);
                    }
                } else if (Geometry.randomBetween(0, 3) == 0) {
                    LevelData.refreshSlot(this, i, i2, (byte) 4);
                } else {
                    randomMove(i, i2, 6);
                }
            } else if (PlayerUnit.collides(this, i2)) {
                if (Geometry.randomBetween(0, 100) < 10) {
                    LevelData.refreshSlot(this, i, i2, (byte) 12);
                } else {
                    randomMove(i, i2, 6);
                }
            } else {
                randomMove(i, i2, 6);
            }
        }
    }

    // Behaviour of type 105 units
    void handleSummonAction(int i, int i2) {
        if (!tryHandleSpecial(i, i2)) {
            if (isNearVertically(i, i2)) {
                if (!isNearHorizontally(getX(i2) - 70, 140)) {
                    if (PlayerUnit.collides(this, i2)) {
                        int randomInt = Geometry.randomBetween(0, 10);
                        if (randomInt == 0) {
                            LevelData.refreshSlot(this, i, i2, (byte) 11);
                            // Entering state 11 spawns minions at once: grid mode when
                            // randomInt(0, 2) is 0, scatter mode otherwise.
                            spawnMinions(i, i2, Geometry.randomBetween(0, 2));
                        } else if (randomInt == 1) {
                            LevelData.refreshSlot(this, i, i2, (byte) 12);
                        } else {
                            randomMove(i, i2, 4);
                        }
                    } else {
                        randomMove(i, i2, 4);
                    }
                } else if (Geometry.randomBetween(0, 3) == 0) {
                    LevelData.refreshSlot(this, i, i2, (byte) 4);
                } else {
                    randomMove(i, i2, 4);
                }
            } else if (PlayerUnit.collides(this, i2)) {
                int randomInt2 = Geometry.randomBetween(0, 10);
                if (randomInt2 == 0) {
                    LevelData.refreshSlot(this, i, i2, (byte) 11);
                    spawnMinions(i, i2, Geometry.randomBetween(0, 2));
                } else if (randomInt2 == 1) {
                    LevelData.refreshSlot(this, i, i2, (byte) 12);
                } else {
                    randomMove(i, i2, 4);
                }
            } else {
                randomMove(i, i2, 4);
            }
        }
    }

    // Spawns nine type 205 units, either in a grid around the unit or at random spots near the player's row
    void spawnMinions(int i, int i2, int i3) {
        // Grid mode places eight units at 40 spacing around the unit, leaving the centre cell
        // empty. Each gets an effect 205 at its x, at the view top less 80, 40 or 0 for the top, middle
        // and bottom row, carrying the spawned index.
        if (i3 == 0) {
            int spawn = game.npcLayer.spawn(getX(i2) - 40, getY(i2) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn);
            int spawn2 = game.npcLayer.spawn(getX(i2), getY(i2) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn2), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn2);
            int spawn3 = game.npcLayer.spawn(getX(i2) + 40, getY(i2) - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn3), Canvas.getViewY() - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn3);
            int spawn4 = game.npcLayer.spawn(getX(i2) - 40, getY(i2), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn4), Canvas.getViewY() - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn4);
            int spawn5 = game.npcLayer.spawn(getX(i2) + 40, getY(i2), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn5), Canvas.getViewY() - 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn5);
            int spawn6 = game.npcLayer.spawn(getX(i2) - 40, getY(i2) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn6), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn6);
            int spawn7 = game.npcLayer.spawn(getX(i2), getY(i2) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn7), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn7);
            int spawn8 = game.npcLayer.spawn(getX(i2) + 40, getY(i2) + 40, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn8), Canvas.getViewY(), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn8);
            return;
        }
        // Scatter mode places nine units between the view x and view x + spawnSpread, within 40 of the
        // player's y, falling back to the player's y past the view bottom. Effect heights are random between
        // the view top - 80 and the view top.
        for (int i4 = 0; i4 < 9; i4++) {
            int randomInt = Geometry.randomBetween(game.heroLayer.getY(0) - 40, game.heroLayer.getY(0) + 40);
            if (randomInt > Canvas.getBottom()) {
                randomInt = game.heroLayer.getY(0);
            }
            int spawn9 = game.npcLayer.spawn(Geometry.randomBetween(Canvas.getViewX(), Canvas.getViewX() + GameCanvas.screenWidth), randomInt, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 2, (short) 0);
            game.effectLayer.spawn(game.npcLayer.getX(spawn9), Geometry.randomBetween(Canvas.getViewY() - 80, Canvas.getViewY()), (short) 205, (byte) 0, (byte) 0, false, "null", (byte) i, (byte) i2, (byte) 0, (short) spawn9);
        }
    }

    // Moves relative to the player depending on which way each of them faces
    void strafeTarget(int i, int i2, int i3) {
        int posY = game.heroLayer.getY(0) - getY(i2);
        // Within 20 vertically and 50 horizontally: when both face left the unit steps +i3 on x,
        // and when both face right -i3. When they face apart, randomInt(0, 2) picks a step on y
        // away from the player's row, or a step on x of -i3 if the player faces left and +i3 if
        // right.
        if (isNearVertically(i, i2) && isNearHorizontally(getX(i2) - 50, 100)) {
            if (game.heroLayer.isFlipped(0)) {
                if (isFlipped(i2)) {
                    LevelData.refreshSlot(this, i, i2, (byte) 1);
                    LevelData.setSlotData(i, i2, 0, i3);
                    LevelData.setSlotData(i, i2, 1, 0);
                } else {
                    LevelData.refreshSlot(this, i, i2, (byte) 1);
                    if (Geometry.randomBetween(0, 2) == 0) {
                        if (posY < 0) {
                            LevelData.setSlotData(i, i2, 0, 0);
                            LevelData.setSlotData(i, i2, 1, i3);
                        } else {
                            LevelData.setSlotData(i, i2, 0, 0);
                            LevelData.setSlotData(i, i2, 1, -i3);
                        }
                    } else {
                        LevelData.refreshSlot(this, i, i2, (byte) 1);
                        LevelData.setSlotData(i, i2, 0, -i3);
                        LevelData.setSlotData(i, i2, 1, 0);
                    }
                }
            } else if (isFlipped(i2)) {
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                if (Geometry.randomBetween(0, 2) == 0) {
                    if (posY < 0) {
                        LevelData.setSlotData(i, i2, 0, 0);
                        LevelData.setSlotData(i, i2, 1, i3);
                    } else {
                        LevelData.setSlotData(i, i2, 0, 0);
                        LevelData.setSlotData(i, i2, 1, -i3);
                    }
                } else {
                    LevelData.refreshSlot(this, i, i2, (byte) 1);
                    LevelData.setSlotData(i, i2, 0, i3);
                    LevelData.setSlotData(i, i2, 1, 0);
                }
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                LevelData.setSlotData(i, i2, 0, -i3);
                LevelData.setSlotData(i, i2, 1, 0);
            }
        } else if (game.heroLayer.isFlipped(0)) {
            if (isFlipped(i2)) {
                randomMove(i, i2, i3);
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 1);
                LevelData.setSlotData(i, i2, 0, i3);
                LevelData.setSlotData(i, i2, 1, 0);
            }
        } else if (isFlipped(i2)) {
            LevelData.refreshSlot(this, i, i2, (byte) 1);
            LevelData.setSlotData(i, i2, 0, -i3);
            LevelData.setSlotData(i, i2, 1, 0);
        } else {
            randomMove(i, i2, i3);
        }
    }

    // Whether the given unit is within 20 of the player on the y axis
    public boolean isCloseTo(Board board, int i) {
        // The same test as isNearVertically, but for any board row, inclusive at 20.
        if (Geometry.abs(game.heroLayer.getY(0) - board.getY(i)) <= 20) {
            return true;
        }
        return false;
    }

    // Whether the unit is busy in a blocking state or has no health left
    public boolean shouldSkipTurn(int i, int i2) {
        // States 4, 11 and 12 block only types 104 and 105. States 6, 9, 3 and 10 block every
        // type, and so does health, slot value 2, at 0 or below.
        int slotAttr = LevelData.getSlotAttr(i, i2, 0);
        if ((getType(i2) == 104 || getType(i2) == 105) && (slotAttr == 4 || slotAttr == 11 || slotAttr == 12)) {
            return true;
        }
        if (slotAttr == 6 || slotAttr == 9 || slotAttr == 3 || slotAttr == 10) {
            return true;
        }
        if (LevelData.getSlotData(i, i2, 2) <= 0) {
            return true;
        }
        return false;
    }

    // Drops items on death, three per row
    void spawnDrops(int i, int i2) {
        // Each group entry holds a chance at index 1, an item code at 0 and an extra value at 2.
        // Entry i3 drops when randomInt(0, 100) is below its chance. No drops during screen phase
        // 2.
        int slotGroupCount = LevelData.getSlotGroupCount(i, i2);
        int posX = getX(i2) - 20;
        int posY = getY(i2);
        if (GameScreen.phase2 != 2) {
            int i3 = 0;
            while (i3 < slotGroupCount) {
                if (Geometry.randomBetween(0, 100) < LevelData.getSlotGroupValue(i, i2, i3, 1)) {
                    int slotGroupValue = LevelData.getSlotGroupValue(i, i2, i3, 0);
                    int dropSlot;
                    // Codes 700, 1000 and 2000 spawn with fixed kinds 10, 8 and 35 and pass the
                    // entry's extra value. Any other code passes itself, with a kind of
                    // BitUtils.lookupValue(code, 4) plus 3.
                    if (slotGroupValue == 700) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 10, (short) LevelData.getSlotGroupValue(i, i2, i3, 2));
                    } else if (slotGroupValue == 1000) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 8, (short) LevelData.getSlotGroupValue(i, i2, i3, 2));
                    } else if (slotGroupValue == 2000) {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 35, (short) LevelData.getSlotGroupValue(i, i2, i3, 2));
                    } else {
                        dropSlot = game.npcLayer.spawn(posX, posY, (short) 3, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) (BitUtils.lookupValue(slotGroupValue, 4) + 3), (short) slotGroupValue);
                    }
                    if (Canvas.isOccupied(posX, posY) == 1) {
                        game.npcLayer.setRemoved(dropSlot, true);
                    }
                }
                // Positions advance for every entry, dropped or not, so each entry keeps its
                // place. Entries 0 to 2 land at x-20, x and x+20 on the unit's row, 3 to 5 one row
                // 20 lower, and 6 to 8 another 20 lower. Any entry past 8 carries on along the
                // last row at x+40 and beyond.
                if (i3 == 2 || i3 == 5) {
                    posX -= 60;
                    posY += 20;
                }
                i3++;
                posX += 20;
            }
        }
    }

    // Resolving an Attack
    public void resolveAttack(int i, int i2, int i3) {
        int i4;
        // i3 picks the damage source: 0 and 5 use the player's slot value 3, 1 to 3 use a
        // GameScreen threshold table indexed by flags[0], flags[1] or flags[3], and 4 uses this
        // unit's own slot value 3. Every source but 4 subtracts the target's slot value 5 and adds
        // randomInt(0, 10), so 40 against 25 gives 15 plus the roll. slotData is the player's slot
        // value 7, the crit threshold below.
        int slotData = LevelData.getSlotData(3, 0, 7);
        int slotData2 = LevelData.getSlotData(i, i2, 2);
        int i6 = 0;
        int i7 = 0;
        if (i3 == 0 || i3 == 5) {
            i7 = (LevelData.getSlotData(3, 0, 3) - LevelData.getSlotData(i, i2, 5)) + Geometry.randomBetween(0, 10);
        } else if (i3 == 1) {
            i7 = (GameScreen.levelThresholdA[GameScreen.flags[0]] - LevelData.getSlotData(i, i2, 5)) + Geometry.randomBetween(0, 10);
        } else if (i3 == 2) {
            i7 = (GameScreen.levelThresholdB[GameScreen.flags[1]] - LevelData.getSlotData(i, i2, 5)) + Geometry.randomBetween(0, 10);
        } else if (i3 == 3) {
            i7 = (GameScreen.levelThresholdC[GameScreen.flags[3]] - LevelData.getSlotData(i, i2, 5)) + Geometry.randomBetween(0, 10);
        } else if (i3 == 4) {
            // Source 4 sets the crit threshold to 0 and takes no defence off. Types 104 and 105,
            // variants 18 and above, and type 103 variant 9 deal half their value, so 30 becomes
            // 15.
            slotData = 0;
            if (getType(i2) == 105 || getType(i2) == 104) {
                i7 = LevelData.getSlotData(i, i2, 3) / 2;
            } else if (getVariant(i2) < 18 && (getType(i2) != 103 || getVariant(i2) != 9)) {
                i7 = LevelData.getSlotData(i, i2, 3);
            } else {
                i7 = LevelData.getSlotData(i, i2, 3) / 2;
            }
        }
        // Phase 1 overrides every source: type 105 takes randomInt(0, 20), and every other type
        // takes its whole current health, so one hit brings it to 0.
        if (PlayerUnit.phase == 1) {
            if (getType(i2) == 105) {
                i7 = Geometry.randomBetween(0, 20);
            } else {
                i7 = slotData2;
            }
        }
        // Damage is at least 1 from here on, even when defence outweighs attack or phase 1 read a
        // health of 0 or less.
        if (i7 <= 0) {
            i7 = 1;
        }
        boolean z = false;
        // A crit doubles the damage and adds randomInt(0, 20), so 15 becomes 30 plus that roll.
        if (Geometry.randomBetween(0, 100) < slotData) {
            i7 = (i7 << 1) + Geometry.randomBetween(0, 20);
            game.triggerEffect(2);
            z = true;
        }
        // The particle shows i7 even when phase 2 below leaves health untouched.
        game.gameplay.pushDepth();
        game.gameplay.addParticle(i7, z ? 1 : 0, i2, i, this);
        game.gameplay.setPaused(true, i2);
        // In phase 2 health stays as it is, except in screen phase 2 with the player in state 11,
        // where it drops straight to 0.
        if (PlayerUnit.phase == 2) {
            if (GameScreen.phase2 != 2 || LevelData.getSlotAttr(3, 0, 0) != 11) {
                i4 = slotData2 + 0;
            } else {
                i4 = slotData2 - slotData2;
            }
        } else {
            i4 = slotData2 - i7;
        }
        // Death: experience, drops and the death state are handled here, and health is stored as
        // 0, so shouldSkipTurn then keeps planTurn from hitting the unit again. Type 101 goes
        // straight to state 3 and the others to 9, which tryHandleSpecial turns into 3 once health
        // is 0.
        if (i4 <= 0) {
            if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
                // With lineCount 0 the unit's slot value 6 is given as is; otherwise lineCount is
                // a multiplier, so 12 with lineCount 3 gives 36. No experience is given during the
                // scripted phase 2 sequence.
                if (GameScreen.lineCount == 0) {
                    game.gameplay.addExperience(i, i2, LevelData.getSlotData(i, i2, 6));
                } else {
                    game.gameplay.addExperience(i, i2, LevelData.getSlotData(i, i2, 6) * GameScreen.lineCount);
                }
            }
            spawnDrops(i, i2);
            i4 = 0;
            if (getType(i2) == 101) {
                LevelData.refreshSlot(this, i, i2, (byte) 3);
            } else {
                LevelData.refreshSlot(this, i, i2, (byte) 9);
            }
            if (GameScreen.phase2 == 3) {
                if (GameScreen.combo2 == 1) {
                    // moveCount counts down only while combo2 is 1. At 0 the player goes to state
                    // 0, "ready2" is loaded and the command runner starts, and combo2 becomes 2 so
                    // this runs once.
                    int i8 = GameScreen.moveCount - 1;
                    GameScreen.moveCount = i8;
                    if (i8 == 0) {
                        LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 0);
                        game.script.logAndLoad("ready2", "ready2");
                        GameScreen.combo = 0;
                        GameScreen.combo2 = 2;
                        CommandRunner.isActive = true;
                    }
                }
            } else if (GameScreen.phase2 == 4) {
                int i9 = GameScreen.moveCount - 1;
                GameScreen.moveCount = i9;
                if (i9 == 0) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.phase2 == 9) {
                if (getType(i2) == 102 && getVariant(i2) == 18) {
                    // Only type 102 variant 18 ends this phase. The attackValue bonus of 5, capped
                    // at 9999, is skipped when the killing hit was source 5, the player's direct
                    // hit in planTurn, and setting flags2[1] to 2 stops it from repeating.
                    if (i3 != 5 && GameScreen.flags2[1] == 1) {
                        GameScreen.flags2[1] = 2;
                        GameScreen.attackValue += 5;
                        if (GameScreen.attackValue > 9999) {
                            GameScreen.attackValue = 9999;
                        }
                    }
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.phase2 == 16) {
                if (GameScreen.cursorY < 2700 && GameScreen.flags2[2] == 1) {
                    GameScreen.flags2[2] = 2;
                    if (game.gameplay.player.roomFor(51, 1) != 0) {
                        game.gameplay.player.addItem(51, 1);
                    }
                }
                if (getType(i2) == 103 && getVariant(i2) == 18) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.phase2 == 23) {
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.phase2 == 28) {
                // trySpecialSkill clears GameScreen.finished whenever something touches the type
                // 101 unit, so this flag needs a phase with no such touch.
                if (GameScreen.finished && GameScreen.flags2[4] == 1) {
                    GameScreen.flags2[4] = 2;
                    if (game.gameplay.player.roomFor(46, 1) != 0) {
                        game.gameplay.player.addItem(46, 1);
                    }
                }
                if (getType(i2) == 102 && getVariant(i2) == 19) {
                    GameScreen.pendingAction = 8;
                    game.gameplay.refreshIcon();
                }
            } else if (GameScreen.phase2 == 34) {
                // tryAttackPlayer clears GameScreen.loaded on every hit to the player, so this
                // bonus needs loaded still true at the kill.
                if (GameScreen.flags2[5] == 1 && GameScreen.loaded) {
                    GameScreen.flags2[5] = 2;
                    if (game.gameplay.player.roomFor(48, 1) != 0) {
                        game.gameplay.player.addItem(48, 1);
                    }
                }
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.phase2 == 39) {
                // Only a kill by source 4, the ally hits in player states 21 and 22 in planTurn,
                // sets this flag.
                if (GameScreen.flags2[6] == 1 && i3 == 4) {
                    GameScreen.flags2[6] = 2;
                    if (game.gameplay.player.roomFor(49, 1) != 0) {
                        game.gameplay.player.addItem(49, 1);
                    }
                }
                GameScreen.pendingAction = 8;
                game.gameplay.refreshIcon();
            } else if (GameScreen.phase2 == 41 || GameScreen.phase2 == 42) {
                if (getType(i2) == 101) {
                    GameScreen.bonus++;
                    // The test is for exactly 50, so later type 101 kills keep raising bonus
                    // without ending the phase again.
                    if (GameScreen.bonus == 50) {
                        if (GameScreen.flags2[7] == 1 && GameScreen.cursorY < 2700) {
                            GameScreen.flags2[7] = 2;
                            if (game.gameplay.player.roomFor(50, 1) != 0) {
                                game.gameplay.player.addItem(50, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.phase2 == 44 || GameScreen.phase2 == 45 || GameScreen.phase2 == 46) {
                // Counts type 102 variants 9 to 17, 19 and 20 up to exactly 30. The flag also
                // needs battleTicks of 200 or more.
                if (getType(i2) == 102 && ((getVariant(i2) >= 9 && getVariant(i2) <= 17) || getVariant(i2) == 19 || getVariant(i2) == 20)) {
                    GameScreen.bonus++;
                    if (GameScreen.bonus == 30) {
                        if (GameScreen.flags2[8] == 1 && GameScreen.battleTicks >= 200) {
                            GameScreen.flags2[8] = 2;
                            if (game.gameplay.player.roomFor(52, 1) != 0) {
                                game.gameplay.player.addItem(52, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.phase2 == 48 || GameScreen.phase2 == 49 || GameScreen.phase2 == 50) {
                // Counts the other type 102 variants, below 9 plus 18 and 21, up to exactly 50.
                // The flag needs battleTicks of 300 or more.
                if (getType(i2) == 102 && (getVariant(i2) < 9 || getVariant(i2) == 18 || getVariant(i2) == 21)) {
                    GameScreen.bonus++;
                    if (GameScreen.bonus == 50) {
                        if (GameScreen.flags2[9] == 1 && GameScreen.battleTicks >= 300) {
                            GameScreen.flags2[9] = 2;
                            if (game.gameplay.player.roomFor(53, 1) != 0) {
                                game.gameplay.player.addItem(53, 1);
                            }
                        }
                        GameScreen.pendingAction = 8;
                        game.gameplay.refreshIcon();
                    }
                }
            } else if (GameScreen.phase2 == 57) {
                // Each kill gives 100 gold, capped at 999999. While flags2[10] stays 1, each kill
                // also gives 500 more, and flags2[10] only turns 2 on a kill made while loaded is
                // still true.
                GameScreen.gold += 100;
                if (GameScreen.gold > 999999) {
                    GameScreen.gold = 999999;
                }
                if (GameScreen.flags2[10] == 1) {
                    if (GameScreen.loaded) {
                        GameScreen.flags2[10] = 2;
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
        LevelData.setSlotData(i, i2, 2, i4);
    }


    private boolean isRangedOrCasting() {
        // Player states 11, 12, 17 and 19 to 22 block contact damage in tryAttackPlayer.
        int slotAttr = LevelData.getSlotAttr(3, 0, 0);
        if (slotAttr == 11 || slotAttr == 12 || slotAttr == 17 || slotAttr == 19 || slotAttr == 20 || slotAttr == 21 || slotAttr == 22) {
            return true;
        }
        return false;
    }

    // In phase 28, shows hit effects when the unit touches the type 101 unit
    public void trySpecialSkill(Board board, int i, int i2) {
        // Only in screen phase 28, with board armed, moving and overlapping the type 101 unit from
        // indexOfType. The effects land inside that unit's box, and clearing finished withholds the
        // phase 28 flag in resolveAttack.
        if (GameScreen.phase2 == 28 && board.getAltSpanW(i2) != 0 && board.getAltSpanH(i2) != 0 && LevelData.overlaps(board, i2, false, game.npcLayer, game.npcLayer.indexOfType((short) 101), true)) {
            int findUnit = game.npcLayer.indexOfType((short) 101);
            int randomInt = Geometry.randomBetween(game.npcLayer.getX(findUnit) + game.npcLayer.getSpanX(findUnit), game.npcLayer.getX(findUnit) + game.npcLayer.getSpanX(findUnit) + game.npcLayer.getSpanW(findUnit));
            int randomInt2 = Geometry.randomBetween(game.npcLayer.getY(findUnit) + game.npcLayer.getSpanY(findUnit), game.npcLayer.getY(findUnit) + game.npcLayer.getSpanY(findUnit) + game.npcLayer.getSpanH(findUnit));
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            if (GameScreen.finished) {
                GameScreen.finished = false;
            }
        }
    }

    // Attack the player
    public void tryAttackPlayer(Board board, int i, int i2) {
        // Contact damage to the player. It is skipped while the player's slot value 0 is non-zero,
        // while isRangedOrCasting holds, or once the player's health, slot value 1, is 0. A hit
        // sets slot value 0 to 20, so it blocks the next hit until that value is back at 0.
        if (LevelData.getSlotData(3, 0, 0) == 0 && !isRangedOrCasting() && LevelData.getSlotData(3, 0, 1) > 0 && board.getAltSpanW(i2) != 0 && board.getAltSpanH(i2) != 0 && game.heroLayer.getSpanW(0) != 0 && game.heroLayer.getSpanH(0) != 0 && LevelData.overlaps(board, i2, false, game.heroLayer, 0, true)) {
            int slotData = LevelData.getSlotData(3, 0, 1);
            int i3 = 0;
            int randomInt = Geometry.randomBetween(game.heroLayer.getX(0) + game.heroLayer.getSpanX(0), game.heroLayer.getX(0) + game.heroLayer.getSpanX(0) + game.heroLayer.getSpanW(0));
            int randomInt2 = Geometry.randomBetween(game.heroLayer.getY(0) + game.heroLayer.getSpanY(0), game.heroLayer.getY(0) + game.heroLayer.getSpanY(0) + game.heroLayer.getSpanH(0));
            // i == 1 means board is this unit's own row, so its slot values 4 and 7 give the
            // damage range. Any other row takes the range from row 1 at board.getTarget(i2). The
            // player's slot value 5 is subtracted and the result is at least 1, so a roll of 12
            // against 5 deals 7.
            if (i == 1) {
                i3 = Geometry.randomBetween(LevelData.getSlotData(i, i2, 4), LevelData.getSlotData(i, i2, 7)) - LevelData.getSlotData(3, 0, 5);
            } else {
                i3 = Geometry.randomBetween(LevelData.getSlotData(1, board.getTarget(i2), 4), LevelData.getSlotData(1, board.getTarget(i2), 7)) - LevelData.getSlotData(3, 0, 5);
            }
            if (i3 <= 0) {
                i3 = 1;
            }
            // During the scripted phase 2 sequence the player loses no health and keeps its state,
            // but the particle, effects, battleCounter and the lock of 20 still apply.
            if (GameScreen.phase2 != 2 || !CommandRunner.isActive) {
                slotData -= i3;
                game.gameplay.updateCounter();
                // The player goes to state 16 when its current state is 13 to 16, 18 to 20 or 22,
                // and to state 2 otherwise, 17 included.
                if ((LevelData.getSlotAttr(3, 0, 0) < 13 || LevelData.getSlotAttr(3, 0, 0) >= 17) && ((LevelData.getSlotAttr(3, 0, 0) < 18 || LevelData.getSlotAttr(3, 0, 0) > 20) && LevelData.getSlotAttr(3, 0, 0) != 22)) {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 2);
                } else {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 16);
                }
            }
            if (slotData < 0) {
                slotData = 0;
            }
            GameScreen.battleCounter++;
            if (GameScreen.loaded) {
                GameScreen.loaded = false;
            }
            LevelData.setSlotData(3, 0, 1, slotData);
            game.gameplay.addParticle(i3, 0, 0, 3, game.heroLayer);
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !game.heroLayer.isFlipped(0), "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            game.effectLayer.spawn(randomInt, randomInt2, (short) 208, (byte) 0, (byte) 0, !game.heroLayer.isFlipped(0), "null", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            LevelData.setSlotData(3, 0, 0, 20);
            if (i == 4 && game.effectLayer.getType(i2) == 102) {
                game.effectLayer.setRemoved(i2, true);
            }
        }
    }
}
