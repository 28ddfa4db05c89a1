import engine.core.data.store.BitUtils;
import engine.world.Board;
import engine.world.Canvas;

public class PlayerUnit extends Board {
   private GameCanvas game;
   boolean animating;
   boolean turning;
   /**
    * comboActive and damageMode are static, so every PlayerUnit shares them.
    */
   static boolean comboActive = false;
   static int damageMode = 0;
   private byte frameIndex;
   private byte[] comboFrames;
   private byte[] strikeFrames;
   private final byte maxSteps = 6;
   private final byte stepSize = 3;
   /**
    * walkStep is the step in state 1. attackRange is the step in states 14 and 15 and the base for
    * missile spacing and effect values.
    */
   private final byte walkStep = 8;
   private final byte attackRange = 12;
   private final byte fireCount = 6;
   private final byte reloadTime = 3;
   private final byte jumpHeight = 20;
   private final byte jumpLimit = 20;

   public PlayerUnit(GameCanvas game) {
      super(true);
      this.game = game;
      setup(1, (byte)3);
   }

   /**
    * Also clears the two static flags, which affects every instance.
    */
   public void onStart() {
      animating = false;
      turning = false;
      comboActive = false;
      damageMode = 0;
   }

   public void onStop() {
   }

   public void onInit() {
      comboFrames = new byte[] { 6, 7, 8, 9, 10, 11, 12 };
      strikeFrames = new byte[] { 3, 4, 5 };
   }

   /**
    * The action state, speeds and bounds are always read from LevelData slot 3,0 and sprite index
    * 0. The slot argument is used only for the type check, Geometry.moveUnit and updateSprite, and
    * updateSprite runs for every type.
    */
   public void update(int slot) {
      //only entities of type 200 are processed here
      if (getType(slot) == 200) {
         //retrieves the entity's current action state
         int state = LevelData.getSlotAttr(3, 0, 0);
         int dx = getSpeedX(0);
         int dy = getSpeedY(0);
         //counts the slot's timer down to zero
         int timer = LevelData.getSlotData(3, 0, 0); if (timer != 0) {LevelData.setSlotData(3, 0, 0, (timer - 1));}
         // State 1 moves 8 units (walkStep) per tick along attribute 1: 0 lowers y, 1 raises y, 2
         // lowers x, 3 raises x.
         if (state == 1) {
            //moves one step in the direction stored in attribute 1
            if (LevelData.getSlotAttr(3, 0, 1) == 0) {
               dy -= walkStep;
            } else if (LevelData.getSlotAttr(3, 0, 1) == 1) {
               dy += walkStep;
            } else if (LevelData.getSlotAttr(3, 0, 1) == 2) {
               dx -= walkStep;
            } else if (LevelData.getSlotAttr(3, 0, 1) == 3) {
               dx += walkStep;
            }
         } else if (state == 14 || state == 15) {
            // States 14 and 15 move 12 units (attackRange) per tick in the same four directions,
            // and not at all while GameScreen.paused is set.
            if (!GameScreen.paused) {
               if (LevelData.getSlotAttr(3, 0, 1) == 0) {
                  dy -= attackRange;
               } else if (LevelData.getSlotAttr(3, 0, 1) == 1) {
                  dy += attackRange;
               } else if (LevelData.getSlotAttr(3, 0, 1) == 2) {
                  dx -= attackRange;
               } else if (LevelData.getSlotAttr(3, 0, 1) == 3) {
                  dx += attackRange;
               }
            }
         } else if (state == 11) {
            // Effect 2 fires on every tick of state 11 where both the frame timer and the frame
            // are non-zero.
            if (getFrameTimer(0) != 0) {
               if (getFrame(0) != 0) {
                  game.shakeView(2);
               }
            }
         } else if (state == 12 || state == 17 || state == 21) {
            // Effects spawn only while the frame timer is 0: 202 on frame 1 and 203 on frame 2,
            // with the flip flag inverted.
            if (getFrameTimer(0) == 0) {
               if (getFrame(0) == 1) {
                  game.effectLayer.spawn(0, 0, (short)202, (byte)0, (byte)0, !isFlipped(0), "null", (byte)0, (byte)0, (byte)0, (short)0);
               } else if (getFrame(0) == 2) {
                  game.effectLayer.spawn(0, 0, (short)203, (byte)0, (byte)0, !isFlipped(0), "null", (byte)0, (byte)0, (byte)0, (short)0);
               }
            }
         } else if (state == 19 || state == 20 || state == 22) {
            // Same as above but with 1 as the eighth argument. In state 20, frame 1 also scatters
            // the 20 projectiles.
            if (getFrameTimer(0) == 0) {
               if (getFrame(0) == 1) {
                  game.effectLayer.spawn(0, 0, (short)202, (byte)0, (byte)0, !isFlipped(0), "null", (byte)1, (byte)0, (byte)0, (short)0);
                  if (state == 20) {
                     spawnProjectiles();
                  }
               } else if (getFrame(0) == 2) {
                  game.effectLayer.spawn(0, 0, (short)203, (byte)0, (byte)0, !isFlipped(0), "null", (byte)1, (byte)0, (byte)0, (short)0);
               }
            }
         }
         //leaving the attack states clears the attack animation
         if (state != 3 && state != 4 && state != 5 && state != 9 && state != 10 && state != 11 && state != 6 && state != 7 && state != 8) {
            animating = false;
            frameIndex = 0;
            comboActive = false;
         }
         //pulls the movement toward the selected enemy
         if (GameScreen.heroPulled && state != 12 && state != 17 && state != 19 && state != 20 && state != 21 && state != 22) {
            int offset;
            if ((state >= 13 && state < 17) || (state >= 18 && state <= 20) || state == 22) {
               offset = 3;
            } else {
               offset = 6;
            }
            if (getX(0) < game.enemyLayer.getX(GameScreen.pullingEnemy)) {
               dx += offset;
               if (getX(0) + dx > game.enemyLayer.getX(GameScreen.pullingEnemy)) {
                  dx = game.enemyLayer.getX(GameScreen.pullingEnemy) - getX(0);
               }
            } else {
               dx -= offset;
               if (getX(0) + dx < game.enemyLayer.getX(GameScreen.pullingEnemy)) {
                  dx = game.enemyLayer.getX(GameScreen.pullingEnemy) - getX(0);
               }
            }
            if (getY(0) < game.enemyLayer.getY(GameScreen.pullingEnemy)) {
               dy += offset;
               if (getY(0) + dy > game.enemyLayer.getY(GameScreen.pullingEnemy)) {
                  dy = game.enemyLayer.getY(GameScreen.pullingEnemy) - getY(0);
               }
            } else {
               dy -= offset;
               if (getY(0) + dy < game.enemyLayer.getY(GameScreen.pullingEnemy)) {
                  dy = game.enemyLayer.getY(GameScreen.pullingEnemy) - getY(0);
               }
            }
         }
         //keeps the entity inside the horizontal bounds
         if (GameScreen.busy) {
            if (dx < 0) {
               if (getX(0) + getBodyX(0) + dx <= GameScreen.seed) {
                  dx = 0;
               }
            } else {
               if (dx > 0 && getX(0) + getBodyX(0) + getBodyW(0) + dx >= GameScreen.seed + GameCanvas.screenWidth) {
                  dx = 0;
               }
            }
         }
         // Geometry.moveUnit gets false as its last argument only while stageNumber is 2 and
         // CommandRunner.isActive. The box passed is left, top, right, bottom in world
         // coordinates.
         if (GameScreen.stageNumber == 2 && CommandRunner.isActive) {
            Geometry.moveUnit(this, slot, getX(0) + getBodyX(0), getY(0) + getBodyY(0), getX(0) + getBodyX(0) + getBodyW(0), getY(0) + getBodyY(0) + getBodyH(0), dx, dy, 1, false);
         } else {
            Geometry.moveUnit(this, slot, getX(0) + getBodyX(0), getY(0) + getBodyY(0), getX(0) + getBodyX(0) + getBodyW(0), getY(0) + getBodyY(0) + getBodyH(0), dx, dy, 1, true);
         }
         //drops the stored index once that object is gone or no longer overlaps this entity
         if (GameScreen.lastIndex != -1 && (game.npcLayer.isRemoved(GameScreen.lastIndex) || !LevelData.overlaps(this, 0, true, game.npcLayer, GameScreen.lastIndex, true))) {
            GameScreen.lastIndex = -1;
         }
      }
      updateSprite(slot);
   }

   public void onActionEnd(int slot) {
      //retrieves the entity's current action state
      int state = LevelData.getSlotAttr(3, 0, 0);
      if (state == 3 || state == 4 || state == 5 || state == 9 || state == 10 || state == 11 || state == 6 || state == 7 || state == 8) {
         if (animating) {
            if (comboActive) {
               // frameIndex is advanced before it is read, so the first frame after a start is
               // index 1. Command 5 from state 0 sets frameIndex to 0, and the next call shows
               // strikeFrames[1], which is frame 4. The combo wraps at 6 and the strikes at 3, keeping
               // both inside their arrays.
               frameIndex++;
               if (frameIndex >= 6) {
                  frameIndex = 0;
                  comboActive = false;
                  // A combo that finishes while stageNumber is 2 and CommandRunner.isActive stops the
                  // animation and sets the shared static damageMode to 1.
                  if (GameScreen.stageNumber == 2 && CommandRunner.isActive) {
                     animating = false;
                     damageMode = 1;
                  }
               }
               LevelData.refreshSlot(this, 3, 0, comboFrames[frameIndex]);
            } else {
               frameIndex++;
               if (frameIndex >= 3) {
                  frameIndex = 0;
               }
               LevelData.refreshSlot(this, 3, 0, strikeFrames[frameIndex]);
            }
         } else {
            LevelData.refreshSlot(this, 3, 0, (byte)0);
         }
      } else {
         if (state == 2) {
            LevelData.refreshSlot(this, 3, 0, (byte)0);
         } else if (state == 16) {
            LevelData.refreshSlot(this, 3, 0, (byte)13);
         } else if (state == 15) {
            if (turning) {
               LevelData.refreshSlot(this, 3, 0, (byte)15);
            } else {
               LevelData.refreshSlot(this, 3, 0, (byte)14);
            }
         } else if (state == 18) {
            if (turning) {
               LevelData.refreshSlot(this, 3, 0, (byte)18);
            } else {
               LevelData.refreshSlot(this, 3, 0, (byte)13);
            }
         } else if (state == 12) {
            // The slot 0 bullet is spawned on every call in state 12. Command 9 enters this state
            // only while slot 0 is empty.
            LevelData.refreshSlot(this, 3, 0, (byte)0);
            game.shotLayer.spawnInSlot(0, getX(0), getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, !isFlipped(0), "null", (byte)0, (byte)0, (byte)16, (short)0);
         } else if (state == 17) {
            fireVolley();
         } else if (state == 19) {
            LevelData.refreshSlot(this, 3, 0, (byte)13);
            //without any enemy on screen three missiles are placed around the entity
            if (!hasTargetsInRange()) {
               // The fallback missiles go 40 above and 60 to each side, since attackRange times 5
               // is 60. Setting missilesLeft to 3 keeps it equal to the number of missiles launched, as
               // hasTargetsInRange does for aimed ones.
               game.npcLayer.spawn(getX(0), getY(0) - 40, (short)204, (byte)0, (byte)0, Geometry.randomBetween(0, 2) != 0, "null", (byte)0, (byte)1, (byte)Geometry.randomBetween(0, 7), (short)0);
               game.npcLayer.spawn(getX(0) - attackRange * 5, getY(0), (short)204, (byte)0, (byte)0, Geometry.randomBetween(0, 2) != 0, "null", (byte)0, (byte)1, (byte)Geometry.randomBetween(0, 7), (short)0);
               game.npcLayer.spawn(getX(0) + attackRange * 5, getY(0), (short)204, (byte)0, (byte)0, Geometry.randomBetween(0, 2) != 0, "null", (byte)0, (byte)1, (byte)Geometry.randomBetween(0, 7), (short)0);
               GameScreen.missilesLeft = 3;
            }
         } else if (state == 20) {
            LevelData.refreshSlot(this, 3, 0, (byte)13);
         } else if (state == 21) {
            LevelData.refreshSlot(this, 3, 0, (byte)0);
            game.shakeView(2);
            spawnEffects();
         } else if (state == 22) {
            LevelData.refreshSlot(this, 3, 0, (byte)13);
            game.shakeView(2);
            spawnEffects();
         }
      }
   }

   /**
    * Commands 7 and 8, and releases other than -1 to -5, are ignored. Releasing a direction only
    * returns state 1 to 0; state 14 keeps moving.
    */
   public void handleCommand(int cmd) {
      //positive commands come from key presses, negative ones from key releases
      int state = LevelData.getSlotAttr(3, 0, 0);
      if (cmd == 1) {
         // From state 0 a direction starts state 1; from 13 or 14 it switches to state 14. Both
         // pass the direction, 0 to 3, as the second value.
         if (state == 0) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)1, (byte)0);
         } else if (state == 13 || state == 14) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)14, (byte)0);
         }
      } else if (cmd == 2) {
         if (state == 0) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)1, (byte)1);
         } else if (state == 13 || state == 14) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)14, (byte)1);
         }
      } else if (cmd == 3) {
         if (state == 0) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)1, (byte)2);
         } else if (state == 13 || state == 14) {
            // Sideways input in 13 or 14 keeps state 14 only for direction 2 when flipped, or
            // direction 3 when not. The other way drops back to 13.
            if (isFlipped(0)) {
               LevelData.refreshSlotWithState(this, 3, 0, (byte)14, (byte)2);
            } else {
               LevelData.refreshSlotWithState(this, 3, 0, (byte)13, (byte)2);
            }
         }
      } else if (cmd == 4) {
         if (state == 0) {
            LevelData.refreshSlotWithState(this, 3, 0, (byte)1, (byte)3);
         } else if (state == 13 || state == 14) {
            if (!isFlipped(0)) {
               LevelData.refreshSlotWithState(this, 3, 0, (byte)14, (byte)3);
            } else {
               LevelData.refreshSlotWithState(this, 3, 0, (byte)13, (byte)3);
            }
         }
      } else if (cmd == 5) {
         if (state == 0 || state == 1) {
            LevelData.refreshSlot(this, 3, 0, (byte)3);
            animating = true;
            frameIndex = 0;
         } else {
            if (state == 3 || state == 4 || state == 5 || state == 9 || state == 10 || state == 11 || state == 6 || state == 7 || state == 8) {
               animating = true;
            } else if (state == 13) {
               turning = true;
               if (isFlipped(0)) {
                  LevelData.refreshSlotWithState(this, 3, 0, (byte)18, (byte)2);
               } else {
                  LevelData.refreshSlotWithState(this, 3, 0, (byte)18, (byte)3);
               }
            } else if (state == 14) {
               turning = true;
               if (isFlipped(0)) {
                  LevelData.refreshSlotWithState(this, 3, 0, (byte)15, (byte)2);
               } else {
                  LevelData.refreshSlotWithState(this, 3, 0, (byte)15, (byte)3);
               }
            }
         }
      } else if (cmd == 12) {
         // Toggle: from 0 or 1 into 13 only when npcFlag is 1, and from 13 or 14 back to 0.
         if (state == 0 || state == 1) {
            if (GameScreen.npcFlag == 1) {
               LevelData.refreshSlot(this, 3, 0, (byte)13);
            } else if (GameScreen.guideStep == 0) {
               GameScreen.screen = 20;
               game.gameplay.alert.clear();
            }
         } else if (state == 13 || state == 14) {
            LevelData.refreshSlot(this, 3, 0, (byte)0);
         }
      } else if (cmd == 9) {
         if (state == 0 || state == 1) {
            // Bullet slot 0 is filled only by state 12, so this attack cannot start again while
            // its bullet still exists.
            if (game.shotLayer.isRemoved(0) && GameScreen.stageNumber != 0) {
               // Spends 1 pill.
               if (GameScreen.attackValue > 0) {
                  GameScreen.attackValue--;
                  LevelData.refreshSlot(this, 3, 0, (byte)12);
                  //usage counter raises the level of this attack
                  if (GameScreen.skillLevels[2] == 1) {
                     GameScreen.skillUses[2]++;
                     // The counter restarts at 0 on each promotion: 200 uses reach level 2 and 300
                     // more reach level 3, 500 in all. Counting stops at level 3, and a level of 0
                     // never counts.
                     if (GameScreen.skillUses[2] >= 200) {
                        GameScreen.skillLevels[2] = 2;
                        GameScreen.skillUses[2] = 0;
                     }
                  } else if (GameScreen.skillLevels[2] == 2) {
                     GameScreen.skillUses[2]++;
                     if (GameScreen.skillUses[2] >= 300) {
                        GameScreen.skillLevels[2] = 3;
                        GameScreen.skillUses[2] = 0;
                     }
                  }
               } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                  GameScreen.soundOn = true;
                  GameScreen.screen = 38;
                  game.gameplay.alert.clear();
                  GameScreen.menuIndex = 0;
               } else if (GameScreen.guideStep == 0) {
                  game.gameplay.setBanner(true, 23);
               }
            }
         } else if (state == 13 || state == 14) {
            // GameScreen.missilesLeft holds the number of missiles the last state 19 attack launched, so
            // this attack stays blocked until that count is 0. It needs an attackValue of at least
            // 3 and spends 3.
            if (GameScreen.missilesLeft == 0 && GameScreen.stageNumber != 0) {
               if (GameScreen.attackValue > 2) {
                  GameScreen.attackValue = GameScreen.attackValue - 3;
                  LevelData.refreshSlot(this, 3, 0, (byte)19);
                  // Same promotion scheme for skillLevels[0]: 300 uses, then 500 more, 800 in all.
                  if (GameScreen.skillLevels[0] == 1) {
                     GameScreen.skillUses[0]++;
                     if (GameScreen.skillUses[0] >= 300) {
                        GameScreen.skillLevels[0] = 2;
                        GameScreen.skillUses[0] = 0;
                     }
                  } else if (GameScreen.skillLevels[0] == 2) {
                     GameScreen.skillUses[0]++;
                     if (GameScreen.skillUses[0] >= 500) {
                        GameScreen.skillLevels[0] = 3;
                        GameScreen.skillUses[0] = 0;
                     }
                  }
               } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                  GameScreen.soundOn = true;
                  GameScreen.screen = 38;
                  game.gameplay.alert.clear();
                  GameScreen.menuIndex = 0;
               } else if (GameScreen.guideStep == 0) {
                  game.gameplay.setBanner(true, 23);
               }
            }
         }
      } else if (cmd == 10) {
         if (state == 0 || state == 1) {
            // Slots 1 to 5 are the ones fireVolley fills, so a new volley waits until every bullet
            // from the last one is gone.
            if (game.shotLayer.isRemoved(1) && game.shotLayer.isRemoved(2) && game.shotLayer.isRemoved(3) && game.shotLayer.isRemoved(4) && game.shotLayer.isRemoved(5) && GameScreen.stageNumber != 0) {
               if (GameScreen.attackValue > 1) {
                  GameScreen.attackValue = GameScreen.attackValue - 2;
                  LevelData.refreshSlot(this, 3, 0, (byte)17);
                  // Same promotion scheme for skillLevels[3]: 400 uses, then 600 more, 1000 in all.
                  if (GameScreen.skillLevels[3] == 1) {
                     GameScreen.skillUses[3]++;
                     if (GameScreen.skillUses[3] >= 400) {
                        GameScreen.skillLevels[3] = 2;
                        GameScreen.skillUses[3] = 0;
                     }
                  } else if (GameScreen.skillLevels[3] == 2) {
                     GameScreen.skillUses[3]++;
                     if (GameScreen.skillUses[3] >= 600) {
                        GameScreen.skillLevels[3] = 3;
                        GameScreen.skillUses[3] = 0;
                     }
                  }
               } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                  GameScreen.soundOn = true;
                  GameScreen.screen = 38;
                  game.gameplay.alert.clear();
                  GameScreen.menuIndex = 0;
               } else if (GameScreen.guideStep == 0) {
                  game.gameplay.setBanner(true, 23);
               }
            }
         } else if (state == 13 || state == 14) {
            // This branch requires menuIndex to be 0, which the shortfall path below also sets.
            if (GameScreen.menuIndex == 0 && GameScreen.stageNumber != 0) {
               if (GameScreen.attackValue > 1) {
                  GameScreen.attackValue = GameScreen.attackValue - 2;
                  LevelData.refreshSlot(this, 3, 0, (byte)20);
                  // Same promotion scheme for skillLevels[1]: 200 uses, then 400 more, 600 in all.
                  if (GameScreen.skillLevels[1] == 1) {
                     GameScreen.skillUses[1]++;
                     if (GameScreen.skillUses[1] >= 200) {
                        GameScreen.skillLevels[1] = 2;
                        GameScreen.skillUses[1] = 0;
                     }
                  } else if (GameScreen.skillLevels[1] == 2) {
                     GameScreen.skillUses[1]++;
                     if (GameScreen.skillUses[1] >= 400) {
                        GameScreen.skillLevels[1] = 3;
                        GameScreen.skillUses[1] = 0;
                     }
                  }
               } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                  GameScreen.soundOn = true;
                  GameScreen.screen = 38;
                  game.gameplay.alert.clear();
                  GameScreen.menuIndex = 0;
               } else if (GameScreen.guideStep == 0) {
                  game.gameplay.setBanner(true, 23);
               }
            }
         }
      } else if (cmd == 6) {
         if (state == 0 || state == 1) {
            // spawnEffects sets bombStrikesLeft to 20, so a state 21 or 22 attack cannot start again while
            // bombStrikesLeft stays non-zero. Without bombFlag 1, only screen 37 is shown.
            if (GameScreen.bombStrikesLeft == 0 && GameScreen.stageNumber != 0) {
               if (GameScreen.bombFlag == 1) {
                  if (GameScreen.attackValue > 0) {
                     GameScreen.attackValue--;
                     LevelData.refreshSlot(this, 3, 0, (byte)21);
                  } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                     GameScreen.soundOn = true;
                     GameScreen.screen = 38;
                     game.gameplay.alert.clear();
                     GameScreen.menuIndex = 0;
                  } else if (GameScreen.guideStep == 0) {
                     game.gameplay.setBanner(true, 23);
                  }
               } else if (GameScreen.guideStep == 0) {
                  GameScreen.screen = 37;
                  game.gameplay.alert.clear();
               }
            }
         } else if (state == 13 || state == 14) {
            if (GameScreen.bombStrikesLeft == 0 && GameScreen.stageNumber != 0) {
               if (GameScreen.bombFlag == 1) {
                  if (GameScreen.attackValue > 0) {
                     GameScreen.attackValue--;
                     LevelData.refreshSlot(this, 3, 0, (byte)22);
                  } else if (!GameScreen.soundOn && GameScreen.guideStep == 0) {
                     GameScreen.soundOn = true;
                     GameScreen.screen = 38;
                     game.gameplay.alert.clear();
                     GameScreen.menuIndex = 0;
                  } else if (GameScreen.guideStep == 0) {
                     game.gameplay.setBanner(true, 23);
                  }
               } else if (GameScreen.guideStep == 0) {
                  GameScreen.screen = 37;
                  game.gameplay.alert.clear();
               }
            }
         }
      } else if (cmd == 11) {
         //uses the first item if one is available
         if (game.gameplay.player.getShortcutItem(0) != -1 && game.gameplay.player.getShortcutCount(0) > 0) {
            // An item is consumed only while field 1 is below the cap in field 9. At the cap,
            // banner 19 shows and the item is kept. With field 1 at 90, a cap of 100 and lookupValue
            // giving 25, field 1 becomes 100.
            if (LevelData.getSlotData(3, 0, 1) < LevelData.getSlotData(3, 0, 9)) {
               int count = LevelData.getSlotData(3, 0, 1) + BitUtils.lookupValue(game.gameplay.player.getShortcutItem(0), 7);
               //caps the value at the maximum stored in field 9
               if (count > LevelData.getSlotData(3, 0, 9)) {
                  count = LevelData.getSlotData(3, 0, 9);
               }
               LevelData.setSlotData(3, 0, 1, count);
               game.gameplay.player.remove(game.gameplay.player.getShortcutItem(0), 1);
            } else {
               game.gameplay.setBanner(true, 19);
            }
         }
      } else if (cmd == -1 || cmd == -2 || cmd == -3 || cmd == -4) {
         if (state == 1) {
            LevelData.refreshSlot(this, 3, 0, (byte)0);
         }
      } else if (cmd == -5) {
         if (state == 15 || state == 18) {
            turning = false;
         } else if (state == 3 || state == 4 || state == 5 || state == 9 || state == 10 || state == 11 || state == 6 || state == 7 || state == 8) {
            animating = false;
         }
      }
   }

   public void onKeyPressed(int key) {
      //maps number keys and their game action codes to commands
      if (key == 50 || key == 1) {
         handleCommand(1);
      } else if (key == 56 || key == 6) {
         handleCommand(2);
      } else if (key == 52 || key == 2) {
         handleCommand(3);
      } else if (key == 54 || key == 5) {
         handleCommand(4);
      } else if (key == 53 || key == 8) {
         handleCommand(5);
      } else if (key == 48) {
         handleCommand(6);
      } else if (key == 49) {
         handleCommand(7);
      } else if (key == 51) {
         handleCommand(8);
      } else if (key == 55) {
         handleCommand(9);
      } else if (key == 57) {
         handleCommand(10);
      } else if (key == 42) {
         handleCommand(11);
      } else if (key == 35) {
         handleCommand(12);
      }
   }

   /**
    * Mirrors onKeyPressed with negated commands.
    */
   public void onKeyReleased(int key) {
      if (key == 50 || key == 1) {
         handleCommand(-1);
      } else if (key == 56 || key == 6) {
         handleCommand(-2);
      } else if (key == 52 || key == 2) {
         handleCommand(-3);
      } else if (key == 54 || key == 5) {
         handleCommand(-4);
      } else if (key == 53 || key == 8) {
         handleCommand(-5);
      } else if (key == 48) {
         handleCommand(-6);
      } else if (key == 49) {
         handleCommand(-7);
      } else if (key == 51) {
         handleCommand(-8);
      } else if (key == 55) {
         handleCommand(-9);
      } else if (key == 57) {
         handleCommand(-10);
      } else if (key == 42) {
         handleCommand(-11);
      } else if (key == 35) {
         handleCommand(-12);
      }
   }

   /**
    * True when the slot's bounding box, in world coordinates, overlaps a screen-sized rectangle at
    * the camera position.
    */
   static boolean collides(Board board, int slot) {
      //checks whether the slot's bounds lie within the visible screen area
      if (Geometry.intersects(
            board.getX(slot) + board.getBodyX(slot),
            board.getY(slot) + board.getBodyY(slot),
            board.getBodyW(slot),
            board.getBodyH(slot),
            Canvas.getViewX(),
            Canvas.getViewY(),
            GameCanvas.screenWidth,
            GameCanvas.screenHeight)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * This also resets GameScreen.missilesLeft and launches one missile at each visible enemy, counting
    * them in missilesLeft. A false return leaves missilesLeft at 0. All 100 enemy slots are scanned, and the
    * byte counter never goes past 99.
    */
   private boolean hasTargetsInRange() {
      int count = 0;
      GameScreen.missilesLeft = 0;
      //launches one missile at every visible enemy
      for (byte i = 0; i < 100; i++) {
         if (!game.enemyLayer.isRemoved(i) && collides(game.enemyLayer, i)) {
            GameScreen.missilesLeft++;
            game.npcLayer.spawn(0, 0, (short)204, (byte)0, (byte)0, Geometry.randomBetween(0, 1) != 0, "null", i, (byte)0, (byte)Geometry.randomBetween(0, 7), (short)0);
         }
      }
      if (GameScreen.missilesLeft > 0) {
         return true;
      }
      return false;
   }

   /**
    * Scatters 20 missiles over the visible screen. Each missile gets an effect placed spread units
    * above it and to its right when flipped, or to its left otherwise, with the missile's index as
    * the last argument. Level 2 in skillLevels[1] adds a second effect for the first 10 missiles only.
    * Level 3 adds one for all 20, with its own vertical spread. The random value for these extra
    * effects lies between attackRange/3 = 4 and attackRange/2 = 6.
    */
   private void spawnProjectiles() {
      for (int n = 0; n < 20; n++) {
         int entity = game.npcLayer.spawn(
               Geometry.randomBetween(Canvas.getViewX(), Canvas.getViewX() + GameCanvas.screenWidth),
               Geometry.randomBetween(Canvas.getViewY(), Canvas.getViewY() + GameCanvas.screenHeight),
               (short)205, (byte)0, (byte)0, false,
               "null", (byte)0, (byte)0, (byte)2, (short)0);
         int spread = Geometry.randomBetween(GameCanvas.screenWidth, GameScreen.centerX);
         if (isFlipped(0)) {
            game.effectLayer.spawn(game.npcLayer.getX(entity) + spread, game.npcLayer.getY(entity) - spread,
                  (short)205, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)3, (short)entity);
         } else {
            game.effectLayer.spawn(game.npcLayer.getX(entity) - spread, game.npcLayer.getY(entity) - spread,
                  (short)205, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)3, (short)entity);
         }

         //higher attack levels add extra effects
         if (GameScreen.skillLevels[1] == 2) {
            if (n < 10) {
               if (isFlipped(0)) {
                  game.effectLayer.spawn(game.npcLayer.getX(entity) + GameCanvas.screenWidth, game.npcLayer.getY(entity) - spread,
                        (short)205, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)Geometry.randomBetween(attackRange / 3, attackRange / 2), (short)entity);
               } else {
                  game.effectLayer.spawn(game.npcLayer.getX(entity) - GameCanvas.screenWidth, game.npcLayer.getY(entity) - spread,
                        (short)205, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)Geometry.randomBetween(attackRange / 3, attackRange / 2), (short)entity);
               }
            }
         } else if (GameScreen.skillLevels[1] == 3) {
            int spreadY = Geometry.randomBetween(GameCanvas.screenWidth, GameScreen.centerX);
            if (isFlipped(0)) {
               game.effectLayer.spawn(game.npcLayer.getX(entity) + GameCanvas.screenWidth, game.npcLayer.getY(entity) - spreadY, (short)205, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)Geometry.randomBetween(attackRange / 3, attackRange / 2), (short)entity);
            } else {
               game.effectLayer.spawn(game.npcLayer.getX(entity) - GameCanvas.screenWidth, game.npcLayer.getY(entity) - spreadY, (short)205, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)Geometry.randomBetween(attackRange / 3, attackRange / 2), (short)entity);
            }
         }
      }

      GameScreen.barrageStrikesLeft = 20;
   }

   /**
    * Bullet count follows skillLevels[3]: 1 at level 1, 3 at level 2, and 5 for any other value. Flipped
    * units fire from the right screen edge, others from the left. Rows sit at y offsets 0, ±40 and
    * ±80 less the bounds width. With five bullets the middle row starts 80 in from the edge, the
    * ±40 rows 40 in, and the ±80 rows on the edge.
    */
   private void fireVolley() {
      LevelData.refreshSlot(this, 3, 0, (byte)0);
      //the number of bullets depends on the attack level in skillLevels[3]
      if (isFlipped(0)) {
         if (GameScreen.skillLevels[3] == 1) {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX() + GameCanvas.screenWidth, getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
         } else if (GameScreen.skillLevels[3] == 2) {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX() + GameCanvas.screenWidth - 40, getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(2, Canvas.getViewX() + GameCanvas.screenWidth, getY(0) - 40 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(3, Canvas.getViewX() + GameCanvas.screenWidth, getY(0) + 40 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
         } else {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX() + GameCanvas.screenWidth - 80, getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(2, Canvas.getViewX() + GameCanvas.screenWidth - 40, getY(0) - 40 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(3, Canvas.getViewX() + GameCanvas.screenWidth - 40, getY(0) + 40 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(4, Canvas.getViewX() + GameCanvas.screenWidth, getY(0) - 80 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(5, Canvas.getViewX() + GameCanvas.screenWidth, getY(0) + 80 - getBodyW(0), (short)200, (byte)0, (byte)0, true, "null", (byte)0, (byte)0, (byte)17, (short)0);
         }
      } else {
         if (GameScreen.skillLevels[3] == 1) {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX(), getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
         } else if (GameScreen.skillLevels[3] == 2) {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX() + 40, getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(2, Canvas.getViewX(), getY(0) - 40 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(3, Canvas.getViewX(), getY(0) + 40 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
         } else {
            game.shotLayer.spawnInSlot(1, Canvas.getViewX() + 80, getY(0) - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(2, Canvas.getViewX() + 40, getY(0) - 40 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(3, Canvas.getViewX() + 40, getY(0) + 40 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(4, Canvas.getViewX(), getY(0) - 80 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
            game.shotLayer.spawnInSlot(5, Canvas.getViewX(), getY(0) + 80 - getBodyW(0), (short)200, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)17, (short)0);
         }
      }
   }

   /**
    * Afterwards bombStrikesLeft is set to 20, which blocks command 6 until it is 0 again.
    */
   private void spawnEffects() {
      //scatters effects at random positions across the screen
      for (int n = 0; n < 20; n++) {
         game.effectLayer.spawn(
               Geometry.randomBetween(Canvas.getViewX(), Canvas.getViewX() + GameCanvas.screenWidth),
               Geometry.randomBetween(Canvas.getViewY(), Canvas.getViewY() + GameCanvas.screenHeight),
               (short)206, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)Geometry.randomBetween(0, 3), (short)0);
      }

      GameScreen.bombStrikesLeft = 20;
   }
}
