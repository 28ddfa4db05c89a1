import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.world.Canvas;
import engine.core.data.store.BoardModel;
import engine.ui.text.TextRenderer;

public class GameScreen {
    static final boolean DEBUG = false;
    public static final String channelTag = "N73"; // 发行渠道
    public static boolean musicEnabled = true;
    static final short SID_BASE = 203;
    public static boolean paused;
    public static int mapScrollX;
    public static int mapScrollY;
    /**
     * This captures GameCanvas.screenWidth when GameScreen is initialized, so the width must
     * already be set by then.
     */
    static final int screenCenterX = GameCanvas.screenWidth / 2; // 屏幕中心水平坐标
    /**
     * The footer is 48 px tall, so boxes drawn at this y with height 48 reach the bottom edge.
     */
    static final int footerBarY = GameCanvas.screenHeight - 48;
    static final int MAX_COUNT = 9999;
    static byte dialogFlag;
    static boolean busy;
    static boolean needsRefresh;
    static int menuIndex;
    BoardModel player;
    static Image banner;
    static int bannerSide;
    static int battleCounter;
    static int frameCounter;
    static int pendingAction;
    public FrameRenderer dialogBox;
    static byte phase2;
    static int gold;
    static int screenStep;
    static boolean dialogActive;
    static int screenTimer;
    static boolean over;
    private boolean dirty;
    static int battleTicks;
    static int eventType;
    private byte subPhase0;
    static boolean activeTouchMode;
    byte[][] mapData;
    TextRenderer hintText;
    short[][] tileMap;
    short[][] objectMap;
    boolean isQuestActive;
    boolean gameWon;
    int autoProgress;
    int nextPhase;
    int animFrame;
    int animDelay;
    int row;
    int col;
    int bonusScore;
    int questStep;
    byte[] checkpointTimes;
    byte subState;
    static byte mode;
    static byte musicMode;
    int[] statValues;
    static int fadeCounter;
    static int fadeStep2;
    static int[][] gridCells;
    static int[][] bonusTiles;
    int loopCounter;
    private boolean introShown;
    static boolean isFading;
    int screenIndex;
    int phase3;
    boolean isTriggered;
    int messageTimer;
    static boolean messagePending;
    private byte selectState;
    private final byte MODE_FIRE_KEY;
    final int headerHeight;
    final int bodyHeight;
    int bottomHeight;
    int eventPhase;
    private final byte[] state;
    int updateCount;
    GameCanvas canvas;
    static byte screen = 0;
    static final byte SHORT_REPEAT = 3;
    static final byte REPEAT = 10;
    private final byte MODE_STORY_KEY;
    private final byte MODE_LEFT_KEY;
    private final byte MODE_RIGHT_KEY;

    public void drawLoadingScreen(Graphics g, int loaded, int total) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // 首次进入时重置文本并随机显示一条提示
        if (!introShown) {
            introShown = true;
            canvas.textBox.clear();

            if (canvas.textBox.isEmpty()) {
                String[] tips1 = new String[]{
                        "在#c1技能#c0菜单中可以直接学习最强的#c1奇门遁甲#c0。",
                        "如果游戏中途想重新开始或者换任务，与任务官交谈就可以#c1放弃任务#c0。",
                        "当你装备#c1无双方天戟#c0、#c1龙魂皇极甲#c0时，与貂蝉对话会有惊喜哦！",
                        "装备合成有成功率，越好的装备成功率越低。",
                        "首领级人物有可能爆出成品装备哦！",
                        "#c1灵芝#c0放在背包里就自动回复体力了，无需设置快捷或手动实用。",
                        "钱不是万能的，没有钱却是万万不能的，缺钱了就兑换点金币花花吧。",
                        "不同的技能，消耗的霸气丹不同。",
                        "骑马时和不骑马时可以使用的技能是不同的。",
                        "各种#c1宝典#c0可以使你的能力迅速提升！",
                        "身上有宝箱对应的钥匙，才可以开启宝箱。",
                        "#c1赤兔马#c0不但会使你的行动变快，而且攻击范围更广、更爽！",
                        "#c1任务挑战#c0虽然比平时难一些，但回报也是更大的。"
                };
                String tipLine = "小提示：#r" + tips1[Geometry.randomBetween(0, tips1.length)];
                canvas.textBox.setText(
                        tipLine,
                        GameCanvas.screenWidth - 40,
                        GameCanvas.screenHeight - 50,
                        false,
                        0,
                        0xFFFFFF);
            }
        }
        canvas.textBox.draw(g, 20, 20);

        // 底部分隔线
        g.setColor(154, 127, 80);
        // Light lines at -28 and -21 and dark lines at -27 and -22 frame the 4 px bar, which
        // covers -26 to -23.
        g.drawLine(0, GameCanvas.screenHeight - 28, GameCanvas.screenWidth, GameCanvas.screenHeight - 28);
        g.drawLine(0, GameCanvas.screenHeight - 21, GameCanvas.screenWidth, GameCanvas.screenHeight - 21);
        g.setColor(33, 25, 15);
        g.drawLine(0, GameCanvas.screenHeight - 27, GameCanvas.screenWidth, GameCanvas.screenHeight - 27);
        g.drawLine(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, GameCanvas.screenHeight - 22);
        g.setColor(44, 35, 24);
        // 进度条背景
        g.fillRect(0, GameCanvas.screenHeight - 26, GameCanvas.screenWidth, 4);

        // 进度条
        g.setColor(227, 220, 202);
        g.fillRect(0, GameCanvas.screenHeight - 26,
                Geometry.proportion(loaded, total, GameCanvas.screenWidth), 4);

        // Reaching total re-arms the tip so the next loading screen builds new text.
        if (loaded == total) {
            introShown = false;
            canvas.textBox.clear();
        }
    }

    public void drawScreen(Graphics g) {
        switch (screenIndex) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);

                int startX = 20;
                int startY = 20;
                int width = GameCanvas.screenWidth - 40;
                int height = GameCanvas.screenHeight - 50;

                // 文本高度按行高取整
                if (canvas.textBox.isEmpty()) {
                    // The height is rounded down to whole lines: with 270 px and a 16 px line
                    // height it becomes 16 * 16 = 256.
                    canvas.textBox.setText(
                            canvas.purchaseDialog.getLabel(phase3),
                            width,
                            height / canvas.textBox.getLineHeight() * canvas.textBox.getLineHeight(),
                            false, 0, 0xFFFFFF);
                }
                canvas.textBox.draw(g, startX, startY);

                // 页码
                if (canvas.textBox.getPageCount() > 1) {
                    // The page label is drawn at startY + height, just below the text area.
                    g.drawString(
                            canvas.textBox.getCurrentPage() + " / " + canvas.textBox.getPageCount(),
                            GameCanvas.screenWidth / 2,
                            startY + height,
                            Graphics.HCENTER | Graphics.TOP);
                }
                break;

            case 1:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                canvas.purchaseDialog.draw(g);

                // state moves to nextState before the callback, so onMenuAction runs once per
                // arrival and not on every frame while state equals targetState.
                if (canvas.purchaseDialog.state == canvas.purchaseDialog.targetState) {
                    canvas.purchaseDialog.state = canvas.purchaseDialog.nextState;
                    onMenuAction(canvas.purchaseDialog.tiles); // 选中菜单回调
                }
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                TextRenderer.drawText(g, "已经购买无需再购买", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                        0xFFFFFF, 0, 17);
                GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 0xFFFFFF);
                break;
            default:
                break;
        }
    }

    public void onMenuAction(int action) {
        switch (action) {
            case 3:
                // Cases 1 to 3 cap gold at 999999. Case 0 adds its 500 without checking that cap.
                gold = gold + 2000;
                if (gold > 999999)
                    gold = 999999;
                bonusScore = bonusScore + 2000;
                saveSettings();
                break;
            case 2:
                gold = gold + 500;
                if (gold > 999999)
                    gold = 999999;
                setBanner(true, 10);
                syncTimer();
                break;
            case 1:
                subState = 1;
                loopCounter = 0;
                setCombo(6);
                gold = gold + 400;
                if (gold > 999999)
                    gold = 999999;
                CommandRunner.isActive = false;
                saveData();
                break;
            case 0:
                gold += 500;
                GameScreen.mode = 1;
                saveData();
                canvas.script.logAndLoad("ready4", "ready4");
                CommandRunner.isActive = true;
                GameScreen.busy = false;
                // Map scroll and stage are set before saveProgress() runs.
                GameScreen.mapScrollX = 3;
                GameScreen.mapScrollY = 0;
                GameScreen.setCurrentStage(
                        (byte) 0);
                saveProgress();
                break;
        }
    }

    private void drawGameWorld(Graphics g) {
        if (gameWon) {
            // 胜利画面
            g.setColor(0x0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            if (CommandRunner.inCommand) {
                canvas.textBox.draw(g, 20, 50);
                g.setColor(0xFFFFFF);
                g.drawString("按5键继续", screenCenterX, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);

            }
        } else {
            canvas.camera.scrollTo(mapScrollX, mapScrollY, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1, 1);
            Canvas.drawBackground(g);
            // For these slot attribute values the whole screen is filled over the background. The
            // fill is white only while the hero is in state 0 facing 1 or 3.
            if (LevelData.getSlotAttr(3, 0, 0) == 12 || LevelData.getSlotAttr(3, 0, 0) == 17
                    || LevelData.getSlotAttr(3, 0, 0) == 19 || LevelData.getSlotAttr(3, 0, 0) == 20
                    || LevelData.getSlotAttr(3, 0, 0) == 22 || LevelData.getSlotAttr(3, 0, 0) == 21) {
                if (canvas.heroLayer.getFrameTimer(0) == 0 && (canvas.heroLayer.getFrame(0) == 1 || canvas.heroLayer.getFrame(0) == 3)) {
                    g.setColor(0xffffff);
                } else
                    g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

            canvas.npcLayer.draw(g, canvas.cameraView, false);
            canvas.enemyLayer.draw(g, canvas.cameraView, true);
            // With an odd slot value outside stage 2 the hero is not drawn, but its animation is
            // still reset and advanced every frame.
            if (LevelData.getSlotData(3, 0, 0) % 2 == 1 && getStage() != 2) {
                canvas.heroLayer.resetAnim(0);
                canvas.heroLayer.nextFrame(0);
            } else
                canvas.heroLayer.draw(g, canvas.cameraView, true);

            canvas.cameraView.drawOverlay(g);

            canvas.effectLayer.draw(g);

            canvas.shotLayer.draw(g);
            // Type 206 objects are drawn again after the HUD so they appear above it.
            for (int i = 0; i < 100; i++) {
                if (!canvas.effectLayer.isRemoved(i) && canvas.effectLayer.getType(i) == 206) {
                    canvas.effectLayer
                            .paintItem(g,
                                    i);
                }
            }

            drawMessage(g);

            // 绘制效果
            paintEffects(g);
            drawFloatTexts(g);

            drawScore(g);
            drawSideBar(g);
            drawMarker(g);
            if (!isFading) {
                if (getStage() != 0)
                    drawStatusBars(g);
                else {
                    dialogBox.drawFrame(g, 33, null, GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20);
                    // Right-aligns the text assuming 6 px per element: 5 elements on a 240 px
                    // screen start at x = 190.
                    TextRenderer.drawText(g, getTileRow(1), GameCanvas.screenWidth - 20 - getTileRow(1).length * 6,
                            GameCanvas.screenHeight - 10 - 6, 0xFFFF00);
                }
            }

            else {
                g.setColor(0x0);
                Geometry.fadeRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 100);
                GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 4, 0xFFFFFF);
                canvas.textBox.draw(g, 10, 10);
                fadeCounter++;
                // fadeCounter stops at 96. After that fadeStep2 counts to 20, so starting from 0
                // the fade ends after 116 frames.
                if (fadeCounter > 96) {
                    fadeCounter = 96;
                    fadeStep2++;
                    if (fadeStep2 >= 4 * 5) {
                        isFading = false;
                    }
                }
            }
            if (CommandRunner.inCommand) {
                if (banner != null) {
                    // bannerSide 2 anchors the banner at the left edge, and any other value
                    // anchors it at the right. In both cases it sits directly above the footer
                    // box.
                    if (bannerSide == 2)
                        g.drawImage(banner, 0, footerBarY, Graphics.BOTTOM | Graphics.LEFT);

                    else
                        g.drawImage(banner, GameCanvas.screenWidth, footerBarY, Graphics.BOTTOM | Graphics.RIGHT);

                }

                drawBox(g, 1, 0,
                        footerBarY,
                        GameCanvas.screenWidth, 48);
                canvas.textBox.draw(g, 15, footerBarY + 4);
            } else {
                if (messagePending) {

                    drawBox(g, 1, 0,
                            footerBarY,
                            GameCanvas.screenWidth, 48);
                    canvas.textBox.draw(g, 10, footerBarY + 10);
                    messageTimer++;
                    // A pending message stays up for 20 frames and only counts down while no
                    // command is running.
                    if (messageTimer >= 4 * 5) {
                        messageTimer = 0;
                        messagePending = false;
                    }
                }
            }
            drawTimer(g);
            drawTimedMessage(g);
            drawIndicators(g);
            drawLevelName(g);
            // 绘制星空
            if (getLevelTier() == 3 || getLevelTier() == 5 || getLevelTier() == 8 || getLevelTier() == 11 || getLevelTier() == 12) {
                drawStarfield(g, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            updateLimit(); // 更新限制
        }
        // Ticking, the refill, the death check and dispatch run after either branch, so they
        // continue behind the victory screen.
        tickWorld();
        updateAutoAction();
        // 体力低于七成且有回复道具时自动补充体力
        if (LevelData.getSlotData(3, 0, 1) < LevelData.getSlotData(3, 0, 9) * 70 / 100
                && player.getCountOf(45) > 0) {
            // The first qualifying frame only loads the pool, at 1000 per item 45, and healing
            // starts on the next frame. With a pool of 1000, a maximum of 250 and a current value
            // of 100, the gap is 150: the pool drops to 850 and stamina becomes 250.
            if (autoProgress == 0) {
                autoProgress = 1000 * player.getCountOf(45);
            } else if (autoProgress != 0) {
                int bupie = (LevelData.getSlotData(3, 0, 9)
                        - LevelData.getSlotData(3, 0, 1));
                if (bupie <= autoProgress) {
                    autoProgress -= bupie;
                    LevelData.setSlotData(3, 0, 1, LevelData.getSlotData(3, 0, 1) + bupie);
                } else {
                    LevelData.setSlotData(3, 0, 1, LevelData.getSlotData(3, 0, 1) + autoProgress);
                    autoProgress -= autoProgress;
                    player.remove(45, 1);
                    // 道具用完时提示一次
                    if (player.getCountOf(45) == 0
                            && !isTriggered) {
                        isTriggered = true;
                        GameScreen.screen = 38;
                        hintText.clear();
                        menuIndex = 3;
                    }
                }
            }
        }
        // This runs after the refill, so a refill in the same frame can keep stamina above 0. It
        // overwrites any other pending action, and the dispatch below resets on this same frame.
        if (LevelData.getSlotData(3, 0, 1) <= 0) { // hp 0
            pendingAction = 4;
        }

        // While not paused, the event script takes one step every frame.
        if (!GameScreen.paused) {
            canvas.script.engine.step();
        }

        dispatchPendingAction();
    }

    void setPendingAction(int action) {
        pendingAction = action;
    }

    int getPendingAction() {
        return pendingAction;
    }

    /**
     * Both values are narrowed to byte, so a page of 200 is stored as -56.
     */
    public void setScreen(int screen2, int page) {
        screenIndex = (byte) screen2;
        phase3 = (byte) page;
        canvas.textBox.clear();
        GameCanvas.state = 4;
    }

    /**
     * Copies live enemies with a positive slot value and type 2 NPCs into the grids, one row per
     * index 0 to 99. Column 0 is a 1/0 flag, and the rows need at least 7 and 3 columns.
     */
    void loadInventory() {
        for (int i = 0; i < 100; i++) {
            if (!canvas.enemyLayer.isRemoved(i) && LevelData.getSlotData(1, i, 2) > 0) {
                gridCells[i][0] = 1;
                gridCells[i][1] = canvas.enemyLayer.getX(i);
                gridCells[i][2] = canvas.enemyLayer.getY(i);
                gridCells[i][3] = LevelData.getSlotData(1, i, 2);
                gridCells[i][4] = canvas.enemyLayer.getType(i);
                gridCells[i][5] = canvas.enemyLayer.getVariant(i);

                gridCells[i][6] = canvas.enemyLayer.getTarget(i);
            } else
                gridCells[i][0] = 0;

            if (!canvas.npcLayer.isRemoved(i) && canvas.npcLayer.getType(i) == 2) {
                bonusTiles[i][0] = 1;
                bonusTiles[i][1] = canvas.npcLayer.getX(i);
                bonusTiles[i][2] = canvas.npcLayer.getY(i);
            } else
                bonusTiles[i][0] = 0;

        }

        animFrame = canvas.heroLayer.getX(0);
        animDelay = canvas.heroLayer.getY(0);
        // Stored so pending action 7 can return to this stage.
        row = getStage();

    }

    /**
     * Handles at most one action per call, and drawGameWorld calls it once per frame. Each branch
     * clears pendingAction so it does not run again.
     */
    void dispatchPendingAction() {
        if (getPendingAction() == 1) {
            // Fade counters restart from zero so the fade overlay runs its full length.
            fadeCounter = 0;
            fadeStep2 = 0;
            setPendingAction(0);
            phase2 = 2;
            nextPhase = 1;
            beginTransition();

        } else if (getPendingAction() == 2) {
            // Clearing and then setting 3 queues the "next" sound for the following call, not this
            // one.
            nextPhase = 2;
            setPendingAction(0);
            setPendingAction(3);
        } else if (getPendingAction() == 3) {
            canvas.script.logAndLoad("next", "next");
            setPendingAction(0);
        } else if (getPendingAction() == 4) {

            // Unlike action 10, this path also stops CommandRunner before resetting.
            CommandRunner.isActive = false;
            setPendingAction(0);
            reset();
        } else if (getPendingAction() == 5) {
            phase2 = 3;
            nextPhase = 3;

            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 6) {
            loadInventory();
            phase2 = 0;
            nextPhase = 4;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 7) {
            phase2 = (byte) row;
            nextPhase = 5;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 8) {
            screen = 14;
            screenStep = 0;
            dialogActive = true;
            setPendingAction(0);
        } else if (getPendingAction() == 9) {
            if (getStage() == 4) {
                phase2 = 3;
                isQuestActive = false;
                nextPhase = 6;
            } else if (getStage() == 9) {
                phase2 = 5;
                isQuestActive = false;
                nextPhase = 9;
            } else if (getStage() == 16) {
                phase2 = 10;
                isQuestActive = false;
                nextPhase = 11;
            } else if (getStage() == 23) {
                // Stage 23 goes to 17/13 on the first visit and records questStep 4. Later visits
                // go to 23/14.
                if (questStep < 4) {
                    phase2 = 17;
                    nextPhase = 13;
                    questStep = 4;
                } else {
                    phase2 = 23;
                    nextPhase = 14;
                }

            } else if (getStage() == 28) {
                phase2 = 24;
                nextPhase = 16;
            } else if (getStage() == 34) {
                phase2 = 29;
                nextPhase = 18;
            } else if (getStage() == 39) {
                phase2 = 35;
                nextPhase = 20;
            } else if (getStage() == 40 || getStage() == 41 || getStage() == 42) {
                phase2 = 40;
                nextPhase = 22;
            } else if (getStage() == 43 || getStage() == 44 || getStage() == 45 || getStage() == 46) {
                phase2 = 43;
                nextPhase = 24;
            } else if (getStage() == 47 || getStage() == 48 || getStage() == 49 || getStage() == 50) {
                phase2 = 47;
                nextPhase = 26;
            } else if (getStage() == 57) {

                // checkpointTimes[10] is replaced when unset (0) or when the new value is lower,
                // so the smallest value is kept.
                if (checkpointTimes[10] > getDifficulty()
                        || checkpointTimes[10] == 0) {
                    checkpointTimes[10] = getDifficulty();
                    if (isAllCollected())

                        collectBonus(0);

                }
                battleTicks = 0;
                battleCounter = 0;
                saveProgress();
                bonusScore = gold;
                saveSettings();
                nextPhase = 30;

            }
            screenStep = 0;
            screenTimer = 0;
            beginTransition();
            setPendingAction(0);
        } else if (getPendingAction() == 10) {
            setPendingAction(0);
            reset();
        } else if (getPendingAction() == 11) {
            phase2 = 5;
            nextPhase = 7;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 12) {
            phase2 = 5;
            nextPhase = 8;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 13) {
            phase2 = 10;
            nextPhase = 10;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 14) {
            phase2 = 17;
            nextPhase = 12;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 15) {
            setScreen(0, 1);
            setPendingAction(0);

        } else if (getPendingAction() == 16) {
            canvas.script.logAndLoad("f1", "f1");
            setPendingAction(0);

        } else if (getPendingAction() == 17) {
            phase2 = 24;
            nextPhase = 15;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 18) {
            phase2 = 17;
            nextPhase = 13;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 19) {
            phase2 = 29;
            nextPhase = 17;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 20) {
            phase2 = 35;
            nextPhase = 19;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 21) {
            phase2 = 40;
            nextPhase = 21;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 22) {
            phase2 = 43;
            nextPhase = 23;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 23) {
            phase2 = 47;
            nextPhase = 25;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 24) {
            phase2 = 51;
            nextPhase = 27;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 25) {
            nextPhase = 28;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 26) {
            phase2 = 0;
            nextPhase = 29;
            setPendingAction(0);
            beginTransition();
        }
    }

    /**
     * param goes into col, and the transition starts immediately.
     */
    void setPhase(int newPhase, int param) {
        phase2 = (byte) newPhase;
        col = param;

        beginTransition();
    }

    /**
     * Stages 40 to 50 are handled by action 9 but are missing from this list, so target cells
     * still trigger on them.
     */
    boolean isQuestStep() {
        return getStage() == 4 || getStage() == 9
                || getStage() == 16 || getStage() == 23
                || getStage() == 28 || getStage() == 34
                || getStage() == 39 || getStage() == 57;
    }

    // 玩家所在位置有切换目标时触发相应动作
    void updateAutoAction() {

        if (!isQuestStep()) {
            short[] cell = Canvas.resolveTarget(canvas.heroLayer.getX(0),
                    canvas.heroLayer.getY(0));
            // A negative first entry means there is no target at the hero's cell.
            if (cell[0] >= 0) {

                // On stage 0 the target goes through pending action 7, which uses the stage saved
                // in row. Elsewhere it is blocked while a quest is active.
                if (getStage() == 0) {
                    pendingAction = 7;
                } else if (!isQuestActive) {

                    setPhase(cell[0], cell[1]);
                }

            }
        }

    }
}
