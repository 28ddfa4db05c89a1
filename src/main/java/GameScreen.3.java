import engine.core.data.store.BoardModel;
import engine.world.Canvas;

/**
 * Play-screen state. Most fields are static, so every instance shares them and a reload through
 * update() changes them for all.
 */
public class GameScreen {
    static final boolean debug = false;
    static byte screen = 0;
    public static int score, subPhase;
    static byte phase;
    static final int noValue = 9999;
    static byte dialogFlag2;
    static byte stage;
    static boolean paused2;
    static boolean busy;
    static int seed;
    static int lastIndex;
    static int combo;
    BoardModel player;
    static int counter;
    static int battleCounter;

    static int moveCount;
    static byte[] flags;
    static byte phase2;
    static int gold;
    static int cursorY;
    static boolean finished;
    static int bonus;
    static boolean dropping;
    static boolean loaded;
    private int depth;
    private int scrollY;
    private boolean dirty;
    static int battleTicks;
    static int[][] boardA;
    static int[][] boardB;
    private byte direction2;

    boolean ready;
    boolean gameWon;
    int nextPhase;
    int animFrame;
    int animDelay;
    int col;
    int[] dirOffsets;
    int level2;
    int hintTimer;
    byte[] checkpointTimes;
    static byte difficulty2;
    static int fadeCounter;
    static int fadeStep2;
    static boolean showBanner;
    static byte bannerId;
    static byte bannerTimer;
    static int[][] gridCells;
    static int[][] bonusTiles;
    private final byte KEY_FIRE;

    int loopCounter;

    final int maxSlots;

    int drawMode;

    GameCanvas game;
    String[] labels;
    private int pageOffset;

    /**
     * Acts on the request held in nextPhase, reloads the map for phase2, places the hero, rebuilds
     * the NPC and object layers, and then resets the per-screen state before calling start().
     * nextPhase is cleared to 0 inside whichever branch handled it.
     */
    public void update() {

        // Cleared first so that it ends up true only when the stage-34 or stage-57 script fires
        // below.
        loaded = false;
        setBanner(false, 0);

        // These three requests are handled before Canvas.load. Request 100 sets phase2 here, so
        // the map it loads is map 1.
        if (nextPhase == 101) {
            screen = 16;
            nextPhase = 0;
        } else if (nextPhase == 100) {
            phase2 = 1;
            LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 14, (byte) 3);

            game.script.logAndLoad("start", "start");
            CommandRunner.isActive = true;
            fadeCounter = 0;
            fadeStep2 = 0;
            nextPhase = 0;

        } else if (nextPhase == 1) {
            game.script.logAndLoad("begin", "begin");
            CommandRunner.isActive = true;

            game.heroLayer.setPosition(0, 0, 400);
            showBanner = true;
            bannerId = 15;
            bannerTimer = 0;

            nextPhase = 0;

        }

        // Loads the map selected by phase2. Any change to phase2 has to happen above this line.
        Canvas.load((short) phase2, (byte) 0);

        // Layers are attached only after the load, so they belong to the newly loaded map.
        Canvas.attachLayers(game.npcLayer, game.enemyLayer, game.effectLayer);

        // A col of -1 skips entrance placement, and the hero keeps whatever position an earlier
        // moveTo gave it.
        if (col != -1) {

            // The entrance values are used as column, row, width, height and side. For example,
            // {10, 5, 4, 2, side}: side 2 puts the hero at row 4, column 13; side 3 at row 8,
            // column 13; side 1 at row 6, column 16. Any other side leaves the hero unmoved, but
            // its state is still set from slt[4].
            short slt[] = Canvas.getEntrance((byte) col);

            // place the hero next to the entrance, on the side given by slt[4]
            if (slt[4] == 2) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (slt[1] - 1)),
                        Canvas.rowToY((short) (slt[0] + slt[2] / 2 + 1)));
            } else if (slt[4] == 3) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (slt[1] + slt[3] + 1)),
                        Canvas.rowToY((short) (slt[0] + slt[2] / 2 + 1)));
            } else if (slt[4] == 1) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (slt[1] + (slt[3] >> 1))),
                        Canvas.rowToY((short) (slt[0] + slt[2] + 2)));
            }

            // Attribute values 13 to 16, 18 to 20 and 22 select variant 13, and every other value
            // selects 0. The same test appears in the restore branch and in refreshIcon, and all
            // three must stay in sync.
            if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17)
                    || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)
                    || (LevelData.getSlotAttr(3, 0, 0) == 22)) {
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 13, (byte) slt[4]);
            } else {
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) slt[4]);
            }

        }
        // Recounted on each reload. Only visible NPCs are counted, and only while phase2 is 3 or
        // 4.
        moveCount = 0;

        // Fixed at 100 slots. gridCells needs 100 rows of at least 7 values, bonusTiles needs 100
        // rows of at least 3, and both layers need 100 entries.
        for (int t = 0; t < 100; t++) {

            // On request 5 the NPC slots are rebuilt from gridCells. Column 0 equal to 1 shows the
            // slot, and any other value hides it.
            if (nextPhase == 5) {
                if (gridCells[t][0] == 1) {
                    game.enemyLayer.spawnInSlot(t, gridCells[t][1], gridCells[t][2],
                            (short) gridCells[t][4], (byte) gridCells[t][5],
                            (byte) 0, false, "null",
                            (byte) 0, (byte) gridCells[t][6],
                            (byte) 0, (short) 0);
                    game.enemyLayer.setRemoved(t, false);

                } else {
                    game.enemyLayer.setRemoved(t, true);
                }
            }

            if (!game.enemyLayer.isRemoved(t)) {

                // The upgrade check is skipped while rebuilding, so rebuilt NPCs keep the values
                // from gridCells.
                if (nextPhase != 5) {
                    checkItemUpgrade(t);
                }

                if (phase2 == 3 || phase2 == 4) {
                    moveCount++;
                }
            }

            // addEntry takes no slot index, so the slot it fills is decided by objectLayer. Only
            // the hide branch acts on slot t, and only for kind 2.
            if (nextPhase == 5) {
                if (bonusTiles[t][0] == 1) {
                    game.npcLayer.spawn(bonusTiles[t][1], bonusTiles[t][2], (short) 2,
                            (byte) 0, (byte) 0, false, "null",
                            (byte) 0, (byte) 0, (byte) 0, (short) 0);
                } else {
                    if (game.npcLayer.getType(t) == 2) {
                        game.npcLayer.setRemoved(t, true);
                    }
                }
            }

            if (!game.npcLayer.isRemoved(t)) {
                // The loops step 16 pixels and include both ends. A box at y=32 with top 0 and
                // height 32 flags rows at 32, 48 and 64. With a width of 20, only x and x+16 are
                // visited, so the far edge at x+20 is not flagged.
                if (game.npcLayer.getType(t) == 2) {
                    // flag every map tile covered by the object's box
                    for (int yy = game.npcLayer.getX(t) + game.npcLayer.getSpanX(t); yy <= game.npcLayer.getX(t)
                            + game.npcLayer.getSpanX(t) + game.npcLayer.getSpanW(t); yy += 16) {
                        for (int xx = game.npcLayer.getY(t) + game.npcLayer.getSpanY(t); xx <= game.npcLayer.getY(t)
                                + game.npcLayer.getSpanY(t) + game.npcLayer.getSpanH(t); xx += 16) {
                            Canvas.setTile(Canvas.yToRow((long) xx), Canvas.xToCol(yy), (byte) 1);
                        }
                    }

                    // Every kind-2 object gets a fresh random timer on each reload.
                    game.npcLayer.setParam(t, (byte) Geometry.randomBetween(4, 8));
                }
            }

        }

        // Runs after the loop, so the entries set or hidden above are included.
        LevelData.refreshAll(game.enemyLayer, 1);

        // nextPhase still holds its request value at this point, which is what lets request 5
        // suppress every stage script. It must not be cleared earlier for request 5. Combo 2 fires
        // on any stage except 0, and every other combo needs one exact stage.
        if (getCombo() == 2 && nextPhase != 5 && getStage() != 0) {
            game.script.logAndLoad("ready3", "ready3");
            CommandRunner.isActive = true;
            setPendingAction(0);


            battleCounter = 0;
            battleTicks = 0;


            ready = true;

        } else if (getCombo() == 3 && nextPhase != 5 && getStage() == 9) {
            game.script.logAndLoad("t2", "t2");
            CommandRunner.isActive = true;
            setPendingAction(0);

        } else if (getCombo() == 4 && nextPhase != 5 && getStage() == 16) {
            game.script.logAndLoad("th1", "th1");
            CommandRunner.isActive = true;
            setPendingAction(0);
            cursorY = 0;
        } else if (getCombo() == 5 && nextPhase != 5 && getStage() == 22) {
            game.script.logAndLoad("f1", "f1");
            CommandRunner.isActive = true;
            setPendingAction(0);

        } else if (getCombo() == 6 && nextPhase != 5 && getStage() == 23) {
            game.script.logAndLoad("f2", "f2");
            CommandRunner.isActive = true;
            setPendingAction(0);

        } else if (getCombo() == 7 && nextPhase != 5 && getStage() == 28) {
            game.script.logAndLoad("fi1", "fi1");
            CommandRunner.isActive = true;
            setPendingAction(0);
            finished = true;
        } else if (getCombo() == 8 && nextPhase != 5 && getStage() == 34) {
            loaded = true;
            game.script.logAndLoad("s1", "s1");
            CommandRunner.isActive = true;
            setPendingAction(0);

        } else if (getCombo() == 9 && nextPhase != 5 && getStage() == 39) {
            game.script.logAndLoad("se1", "se1");
            CommandRunner.isActive = true;
            setPendingAction(0);
        } else if (getCombo() == 10 && nextPhase != 5 && getStage() == 57) {
            loaded = true;
            game.script.logAndLoad("el1", "el1");
            CommandRunner.isActive = true;
            setPendingAction(0);
        }

        // Request 3 centres the camera on the first object of kind 100 instead of on the hero.
        if (nextPhase == 3) {
            game.script.logAndLoad("ready", "ready");
            CommandRunner.isActive = true;

            score = 0;
            subPhase = game.npcLayer.indexOfType((short) 100);

            game.camera.centerOn(game.npcLayer.getX(subPhase) / GameCanvas.tileSize,
                    game.npcLayer.getY(subPhase) / GameCanvas.tileSize, GameCanvas.tileSize);

            game.heroLayer.setPosition(0, 200, 400);
            LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

            busy = true;
            seed = Canvas.getSeed();

            // A level2 of 0 means no level has been marked yet, so every flag starts at 1.
            if (level2 == 0) {
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = 1;
                }
            }

            setPendingAction(1);

            showBanner = true;
            bannerId = 65;
            bannerTimer = 0;
            nextPhase = 0;
        } else if (nextPhase == 6) {
            game.heroLayer.setPosition(0, 260, 320);
            LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 2);
            ready = false;
            player.setFunds(player.getFunds() + 100);

            checkpointTimes[0] = 1;
            if (isAllCollected()) {
                collectBonus(0);
            }
            battleTicks = 0;
            battleCounter = 0;
            // The cap is applied after the award and the bonus, so the total never stays above
            // 999999 past this request.
            if (player.getFunds() > 999999) {
                player.setFunds(999999);
            }

            // Only raises level2; a higher value is never lowered here.
            if (level2 < 1) {
                level2 = 1;
                hintTimer = 1;
                pageOffset = 0;
            }

            game.script.logAndLoad("ready4", "ready4");
            CommandRunner.isActive = true;

            score = 3;
            subPhase = 0;

            game.camera.centerOn(game.heroLayer.getX(0) / GameCanvas.tileSize,
                    game.heroLayer.getY(0) / GameCanvas.tileSize, GameCanvas.tileSize);

            saveProgress();

            nextPhase = 0;

        } else {
            if (nextPhase == 4) {
                game.heroLayer.setPosition(0, 286, 371);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);
                nextPhase = 0;

            } else if (nextPhase == 5) {

                // Second pass for request 5. A gridCells column 3 of 0 hides the NPC, and any
                // other value is written into the slot data.
                for (int t = 0; t < 100; t++) {

                    if (!game.enemyLayer.isRemoved(t)) {
                        if (gridCells[t][3] == 0) {
                            game.enemyLayer.setRemoved(t, true);
                        } else {
                            LevelData.setSlotData(1, t, 2, gridCells[t][3]);

                        }

                    }
                }

                // Request 5 switches to screen 10 instead of playing a script.
                screen = 10;

                if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17)
                        || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)
                        || (LevelData.getSlotAttr(3, 0, 0) == 22)) {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 13);
                } else {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 0);
                }

                // animFrame and animDelay serve as the hero position here.
                game.heroLayer.setPosition(0, animFrame, animDelay);

                nextPhase = 0;
            } else if (nextPhase == 7) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t0", "t0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 63;
                bannerTimer = 0;

                nextPhase = 0;
            } else if (nextPhase == 8) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t1", "t1");
                CommandRunner.isActive = true;
                battleTicks = 0;
                battleCounter = 0;

                setPendingAction(3);
                nextPhase = 0;
            } else if (nextPhase == 9) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t3", "t3");
                CommandRunner.isActive = true;

                player.setFunds(player.getFunds() + 500);

                // checkpointTimes[1] keeps the lowest getDifficulty() value seen, and 0 means none
                // is recorded. A stored 5 with difficulty 3 becomes 3, while a stored 2 is kept.
                // The bonus check runs only when the record changes. getDifficulty() must return a
                // byte for this assignment.
                if (checkpointTimes[1] > getDifficulty() || checkpointTimes[1] == 0) {
                    checkpointTimes[1] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 10) {
                game.heroLayer.setPosition(0, 308, 340);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("th0", "th0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 64;
                bannerTimer = 0;

                nextPhase = 0;

                setPendingAction(4);

            } else if (nextPhase == 11) {
                game.heroLayer.setPosition(0, 308, 340);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("th2", "th2");
                CommandRunner.isActive = true;

                player.setFunds(player.getFunds() + 1000);

                if (checkpointTimes[2] > getDifficulty() || checkpointTimes[2] == 0) {
                    checkpointTimes[2] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                saveProgress();

                nextPhase = 0;


            } else if (nextPhase == 12) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("f0", "f0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 65;
                bannerTimer = 0;

                nextPhase = 0;

                setPendingAction(6);

            } else if (nextPhase == 13) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("f3", "f3");
                CommandRunner.isActive = true;

                player.setFunds(player.getFunds() + 1500);

                if (checkpointTimes[3] > getDifficulty() || checkpointTimes[3] == 0) {
                    checkpointTimes[3] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 14) {
                game.heroLayer.setPosition(0, 176, 384);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);
                dropping = true;

                game.script.logAndLoad("f4", "f4");
                CommandRunner.isActive = true;

                nextPhase = 0;

            } else if (nextPhase == 15) {
                game.heroLayer.setPosition(0, 252, 389);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("fi0", "fi0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 64;
                bannerTimer = 0;

                nextPhase = 0;

                setPendingAction(7);
                nextPhase = 0;

            } else if (nextPhase == 16) {
                game.heroLayer.setPosition(0, 252, 389);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("fi2", "fi2");
                CommandRunner.isActive = true;

                player.setFunds(player.getFunds() + 2000);

                if (checkpointTimes[4] > getDifficulty() || checkpointTimes[4] == 0) {
                    checkpointTimes[4] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 17) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("s0", "s0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 65;
                bannerTimer = 0;

                nextPhase = 0;

                setPendingAction(8);
                nextPhase = 0;

            } else if (nextPhase == 18) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("s2", "s2");
                CommandRunner.isActive = true;

                // This request awards through addExperience, so the 999999 points cap used by the
                // earlier requests is not applied here.
                addExperience(0, 0, 3000);


                if (checkpointTimes[5] > getDifficulty() || checkpointTimes[5] == 0) {
                    checkpointTimes[5] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 19) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("se0", "se0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 66;
                bannerTimer = 0;

                setPendingAction(9);
                nextPhase = 0;

            } else if (nextPhase == 20) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("se2", "se2");
                CommandRunner.isActive = true;

                addExperience(0, 0, 4000);


                if (checkpointTimes[6] > getDifficulty() || checkpointTimes[6] == 0) {
                    checkpointTimes[6] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 21) {
                game.heroLayer.setPosition(0, 249, 393);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("e0", "e0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 15;
                bannerTimer = 0;
                bonus = 0;
                cursorY = 0;

                nextPhase = 0;

            } else if (nextPhase == 22) {
                game.heroLayer.setPosition(0, 249, 393);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("e1", "e1");
                CommandRunner.isActive = true;

                addExperience(0, 0, 5000);


                if (checkpointTimes[7] > getDifficulty() || checkpointTimes[7] == 0) {
                    checkpointTimes[7] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 23) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("n0", "n0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 66;
                bannerTimer = 0;
                bonus = 0;
                cursorY = 0;

                nextPhase = 0;

            } else if (nextPhase == 24) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("n1", "n1");
                CommandRunner.isActive = true;

                // gold has its own 999999 cap, separate from the points cap.
                gold += 20;
                if (gold > 999999) {
                    gold = 999999;
                }

                if (checkpointTimes[8] > getDifficulty() || checkpointTimes[8] == 0) {
                    checkpointTimes[8] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 25) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("ten0", "ten0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 65;
                bannerTimer = 0;

                bonus = 0;
                cursorY = 0;
                nextPhase = 0;

            } else if (nextPhase == 26) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("ten1", "ten1");
                CommandRunner.isActive = true;

                gold += 50;
                if (gold > 999999) {
                    gold = 999999;
                }

                if (checkpointTimes[9] > getDifficulty() || checkpointTimes[9] == 0) {
                    checkpointTimes[9] = getDifficulty();
                    if (isAllCollected()) {
                        collectBonus(0);
                    }
                }

                battleTicks = 0;
                battleCounter = 0;

                saveProgress();

                nextPhase = 0;

            } else if (nextPhase == 27) {
                game.heroLayer.setPosition(0, 308, 340);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("el0", "el0");
                CommandRunner.isActive = true;

                showBanner = true;
                bannerId = 15;
                bannerTimer = 0;

                nextPhase = 0;

                setPendingAction(10);
                nextPhase = 0;

            } else if (nextPhase == 28) {

                screen = 16;
                nextPhase = 0;

            } else if (nextPhase == 29) {
                game.script.logAndLoad("t4", "t4");
                CommandRunner.isActive = true;
                game.heroLayer.setPosition(0, 286, 371);

                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                nextPhase = 0;

                nextPhase = 0;
            } else if (nextPhase == 30) {
                gameWon = true;
                game.script.logAndLoad("over", "over");
                CommandRunner.isActive = true;

                nextPhase = 0;

            }

            // Reached after every request handled in this branch, including none.
            score = 3;
            subPhase = 0;

            game.camera.centerOn(game.heroLayer.getX(0) / GameCanvas.tileSize,
                    game.heroLayer.getY(0) / GameCanvas.tileSize, GameCanvas.tileSize);
        }

        // Per-screen state is reset after the request is handled. The requests above can therefore
        // rely on values from before the reload, and nothing they leave here survives.
        paused2 = false;

        lastIndex = -1;
        // New boards are allocated on every reload, discarding any earlier contents.
        boardA = new int[20][8];
        boardB = new int[20][8];
        loopCounter = 0;
        depth = 0;
        scrollY = 0;
        dirty = false;

        setBanner(false, 0);
        phase = 0;
        dialogFlag2 = 0;
        stage = 0;

        setPendingFlag(false);
        setPaused(false, 0);

        // A combo of 18 is the only value that survives a reload.
        if (combo != 18) {
            combo = 0;
        }

        lastIndex = -1;
        setPendingState(false, 0);
        // Called last, so start() sees the fully reset state.
        start();
    }

    public void onEnter() {
    }

    /**
     * Attribute values 12, 17, 19, 20, 21 and 22 leave the hero unchanged. Values 13 to 16 and 18
     * select variant 13, and all others select 0.
     */
    public void refreshIcon() {

        if ((LevelData.getSlotAttr(3, 0, 0) != 12
                && LevelData.getSlotAttr(3, 0, 0) != 17
                && LevelData.getSlotAttr(3, 0, 0) != 21
                && LevelData.getSlotAttr(3, 0, 0) != 19
                && LevelData.getSlotAttr(3, 0, 0) != 20
                && LevelData.getSlotAttr(3, 0, 0) != 22)) {

            if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17)
                    || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)
                    || (LevelData.getSlotAttr(3, 0, 0) == 22)) {
                LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 13);
            } else {
                LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 0);
            }
        }

        // The banner is cleared whether or not the hero was refreshed.
        setBanner(false, 0);

    }
}
