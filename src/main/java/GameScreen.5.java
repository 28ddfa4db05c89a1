import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.ui.text.TextRenderer;
import engine.core.data.store.BoardModel;
import engine.core.data.store.BitUtils;
import engine.world.Canvas;

public class GameScreen {

    static int frame;
    static final short STRING_BASE = 203;

    int[] scoreSteps;
    private byte waveIndex;
    private byte animPhase;

    boolean ready;
    int pendingIndex;
    int cursor3;
    byte[] achieved;

    static final byte menuStep = 3;
    private boolean dirty;

    private final byte KEY_FIRE;

    GameCanvas game;

    void updateLimit() {
        // 关卡 16（命令未运行时）与关卡 41/42（flags2[7] >= 1 时）每帧 +1，上限 2700
        if (getStage() == 16 && !CommandRunner.isActive) {
            if (++cursorY > 2700) cursorY = 2700;
        }
        else if (getStage() == 41 || getStage() == 42) {
            if (flags2[7] >= 1 && ++cursorY > 2700) cursorY = 2700;
        }
    }

    void checkAchievements() {
        // Every threshold is tested on each call, so a bonus already earned is requested again
        // whenever this runs.
        if (player.getFunds() >= 50000) collectBonus(2);
        if (player.getFunds() >= 500000) collectBonus(3);
        if (player.getFunds() >= 999999) collectBonus(4);

        if (player.getCountOf(45) >= 5)   collectBonus(5);
        if (player.getCountOf(45) >= 10)  collectBonus(6);
        if (player.getCountOf(45) >= 30)  collectBonus(7);

        if (attackValue >= 20)  collectBonus(8);
        if (attackValue >= 50)  collectBonus(9);
        if (attackValue >= 100) collectBonus(10);

        if (level3 >= 20) collectBonus(11);
        if (level3 >= 30) collectBonus(12);
        if (level3 >= 40) collectBonus(13);

        if (lineCount >= 2)  collectBonus(14);
        if (lineCount >= 6)  collectBonus(15);
        if (lineCount >= 10) collectBonus(16);

        if (npcFlag == 1) collectBonus(17);
        if (bombFlag == 1) collectBonus(18);

        // Bonus 19 needs every listed entry of achieved to be 1; this method never writes achieved
        // itself.
        if (achieved[0] == 1 && achieved[1] == 1 && achieved[4]  == 1
         && achieved[7] == 1 && achieved[10] == 1 && achieved[13] == 1
         && achieved[16] == 1 && achieved[17] == 1 && achieved[18] == 1) {
            collectBonus(19);
        }
    }

    // ============================================================
    //  星空背景
    // ============================================================
    static int starWind;      // 水平风速（可正可负）
    static int starTimer;       // 风速切换计时
    static boolean finished2;           // 是否初始化完成
    static int starDriftY;
    static int[]  starY = new int[90];             // 每颗星的世界坐标 Y

    static final int centerX = GameCanvas.screenWidth / 2;
    static final int centerY = GameCanvas.screenHeight / 2;

    boolean buffActive;
    static int attackValue;

    static int cursorX;
    static int cursorY;
    static boolean levelNameShown = false;
    static byte npcFlag;
    static byte bombFlag;
    static boolean flashActive;
    static int flashOffset;
    static boolean timerActive = false;
    int timerFrame;
    public Image[] images2;
    public Image[] images;
    public FrameRenderer dialogBox;
    static boolean showBanner = false;
    static byte bannerId;
    static byte bannerTimer;
    static int counter;

    public static boolean musicEnabled = true;

    private int scrollY;

    static byte bannerState;

    private int depth;
    public void setAnimPhase(byte phase) { this.animPhase = phase; }

    static boolean active;
    static int slotIndex = 0;
    static int bonusTimer = 0;

    BoardModel player;

    static int starOriginX;
    static int starOriginY;
    static int[] starX = new int[90]; // 每颗星的世界坐标 X

    static int gold;
    static int lineCount;
    static byte[] flags2;
    static int cursor5;
    static byte level3;
    int[] dirOffsets;

    static int starSpeed[] = new int[90];
    static int starSize[] = new int[90];

    void drawStarfield(Graphics g, int w, int h) {
        g.setColor(255, 255, 255);

        // 首次初始化：在 w×h 范围内随机散布
        if (!finished2) {
            starDriftY = 2;
            int order;
            for (order=0; order<90; order++) {
                // Offsets span -w..w and -h..h, twice the visible area; the first wrap folds them
                // back into range.
                starX[order] = Geometry.randomBetween(-100, 100) * w / 100 + starOriginX;
                starY[order] = Geometry.randomBetween(-100, 100) * h / 100 + starOriginY;
                starSpeed[order] = Geometry.randomBetween(-5, 5);
                starSize[order] = Geometry.randomBetween(0, 10);
            }
            finished2 = true;
        }

        // 风速 + 切换计时
        if (starTimer > 1) {
            starTimer--;
        } else {
            // The next switch comes after 20 frames, give or take up to 8; starWind is re-rolled
            // until non-zero so stars never stall on it.
            starTimer = 20 + Geometry.randomBetween(-8, 8);
            starWind = Geometry.randomBetween(-2, 2);
            while (starWind == 0) starWind = Geometry.randomBetween(-2, 2);
        }

        int i;
        // Only the first 45 of the 90 stars are moved, re-rolled and drawn.
        for (i=0; i<45; i++) {
            // Each step moves right by starSpeed + 4: 2 to 6 px once speeds come from the wind
            // roll, -1 to 9 px with the first -5..5 speeds.
            starX[i] = starX[i] + starSpeed[i] + 4;
            starY[i] = starY[i] + starDriftY;

            // 在以 (starOriginX, starOriginY) 为起点的 w×h 区域内循环回绕
            starX[i] = (starX[i] - starOriginX + w) % w + starOriginX;
            starY[i] = (starY[i] - starOriginY + h) % h + starOriginY;

            // Speeds are only re-assigned on the frame the wind timer expires.
            if (starTimer <= 1) {
                // 偶发：-10↔10 投一次；落在 [-10..-7] 时改成随机方向
                if (Geometry.randomBetween(-10, 10) < -6) {
                    starSpeed[i] = Geometry.randomBetween(-2, 2);
                    while (starSpeed[i] == 0) starSpeed[i] = Geometry.randomBetween(-2, 2);
                } else {
                    starSpeed[i] = starWind;
                }
            }

            // Sizes 0..3 draw a dot, 4..7 a small X, 8 and above the full star. drawRect with
            // width and height 1 covers 2×2 pixels.
            if (starSize[i] < 4) {
                g.drawRect(starX[i]-starOriginX, starY[i]-starOriginY, 1, 1);
            } else if (starSize[i] < 8) {
                drawCrossSmall(g, starX[i]-starOriginX, starY[i]-starOriginY);
            } else {
                drawCrossFull(g, starX[i]-starOriginX, starY[i]-starOriginY);
            }
        }
    }

    void drawCross(Graphics g, int cx, int cy) {
        g.setColor(255, 255, 255);
        g.drawLine(cx-1, cy-1, cx+1, cy+1);
        g.drawLine(cx-1, cy+1, cx+1, cy-1);
        g.drawLine(cx, cy, cx, cy);
    }

    void drawCrossSmall(Graphics g, int cx, int cy) {
        g.setColor(255, 255, 255);
        g.drawLine(cx-1, cy-1, cx+1, cy+1);
        g.drawLine(cx-1, cy+1, cx+1, cy-1);
        g.drawLine(cx, cy, cx, cy);
    }

    /**
     * Seven-pixel star: both diagonals plus the horizontal and vertical through the centre.
     */
    void drawCrossFull(Graphics g, int cx, int cy) {
        g.setColor(255, 255, 255);
        g.drawLine(cx-3, cy-3, cx+3, cy+3);
        g.drawLine(cx-3, cy+3, cx+3, cy-3);
        g.drawLine(cx-3, cy, cx+3, cy);
        g.drawLine(cx, cy+3, cx, cy-3);
    }

    void drawLevelName(Graphics g) {
        if (!levelNameShown) return;
        if (frame == 0) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            // Each case draws the same 148×20 box centred on screen; text x is centerX minus 6 px
            // per character, plus 10 for cases 0..10 and 24. Example: a 5-character row starts at
            // centerX - 20 with the +10.
            TextRenderer.drawText(g, getTileRow(48), centerX-getTileRow(48).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 1) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(131), centerX-getTileRow(131).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 2) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(134), centerX-getTileRow(134).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 3) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(135), centerX-getTileRow(135).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 4) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(137), centerX-getTileRow(137).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 5) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(138), centerX-getTileRow(138).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 6) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(139), centerX-getTileRow(139).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 7) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(141), centerX-getTileRow(141).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 8) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(142), centerX-getTileRow(142).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 9) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(143), centerX-getTileRow(143).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 10) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(145), centerX-getTileRow(145).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 11) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(19), centerX-getTileRow(19).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 12) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(207), centerX-getTileRow(207).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 13) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(212), centerX-getTileRow(212).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 14) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(213), centerX-getTileRow(213).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 15) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(216), centerX-getTileRow(216).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 16) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(217), centerX-getTileRow(217).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 17) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(218), centerX-getTileRow(218).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 18) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(19), centerX-getTileRow(19).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 19) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(221), centerX-getTileRow(221).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 20) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(222), centerX-getTileRow(222).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 21) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(223), centerX-getTileRow(223).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 22) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(224), centerX-getTileRow(224).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 23) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(269), centerX-getTileRow(269).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 24) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(285), centerX-getTileRow(285).length*6+10, centerY-6, 0xFFFFFF);
        } else if (frame == 25) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(287), centerX-getTileRow(287).length*6, centerY-6, 0xFFFFFF);
        } else if (frame == 26) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
            TextRenderer.drawText(g, getTileRow(289), centerX-getTileRow(289).length*6, centerY-6, 0xFFFFFF);
        }
        // The name hides once cursor5 reaches 20.
        cursor5++;
        if (cursor5 >= 20) setBanner(false, 0);
    }

    void drawFlash(Graphics g) {
        if (!showBanner) return;
        drawBox(g, 2, centerX-22, 40, 44, 22);
        TextRenderer.drawText(g, getTileRow(bannerId), centerX-getTileRow(bannerId).length*6, 45, nextColor());
        // Shows for 30 calls, then resets bannerTimer so the next banner starts from zero.
        bannerTimer++;
        if (bannerTimer >= 30) {
            bannerTimer = 0;
            showBanner = false;
        }
    }

    void drawTimer(Graphics g) {
        // Stage 0 never shows the countdown and never counts it down.
        if (!timerActive || getStage() == 0) return;
        drawDigitsLeft(g, centerX, centerY, timerValue, 10, 79);
        // One unit is taken off every 8 calls; only an exact drop to 0 sets pendingAction 9 and
        // starts a turn.
        if (++timerFrame >= 8) {
            timerFrame = 0;
            timerValue--;
            if (timerValue == 0) {
                timerValue = 0;
                pendingAction = 9;
                beginTurn(false);
            }
        }
    }

    // 从右向左逐位绘制数字，末尾在左侧绘制图标 doit
    void drawNumber(Graphics g, int x, int y, int v, int sp, int base, int doit) {
        do {
            int d = v % 10; v /= 10;
            g.drawImage(images2[base + d], x, y, 0);
            x -= sp;
        } while (v != 0);
        x -= 16;
        // Icon frame 3 sits 2 px higher than the others.
        if (doit == 3) y -= 2;
        dialogBox.drawFrame(g, doit, null, x, y);
    }

    void drawStatusBars(Graphics g) {
        // Bars (width 87 px)
        g.setColor(58, 7, 7);
        // Each bar draws a dark 87-px track first, then the brighter fill over it at the same y.
        g.fillRect(30, 4, 87, 2);
        g.setColor(32, 220, 49);
        g.fillRect(30, 4, Geometry.proportion(LevelData.getSlotData(3, 0, 1), LevelData.getSlotData(3, 0, 9), 87), 2);

        g.setColor(104, 67, 9);
        g.fillRect(30, 9, 87, 2);
        g.setColor(252, 175, 29);
        g.fillRect(30, 9, Geometry.proportion(LevelData.getSlotData(3, 0, 10), cubicScale(level3), 87), 2);

        g.setColor(67, 27, 101);
        g.fillRect(30, 14, 87, 2);
        g.setColor(76, 105, 255);
        // scoreSteps 只取到下标 39
        if (level3 < 39)
            g.fillRect(30, 14, Geometry.proportion(cursorX, scoreSteps[level3], 87), 2);
        else
            g.fillRect(30, 14, Geometry.proportion(cursorX, scoreSteps[39], 87), 2);

        // Numbers
        dialogBox.drawFrame(g, 0, null, 0, 0);
        drawNumber(g, GameCanvas.screenWidth-10, 0, player.getFunds(), 8, 68, 2);
        drawNumber(g, GameCanvas.screenWidth-10, 18, gold, 8, 68, 3);
        drawValue(g, attackValue, 139, 8, 0, 68);
        drawValue(g, level3, 63, 21, 0, 68);

        // Bottom bar — FrameRenderer subframe
        dialogBox.drawFrame(g, 4, null, 0, GameCanvas.screenHeight-20);

        dialogBox.drawFrame(g, 5, null, GameCanvas.screenWidth-40, GameCanvas.screenHeight-20);

        // Frame 8 replaces 29 when bombFlag is 1 or the stage is 2; the npc button at the end uses
        // the same rule with frames 9 and 28.
        if (bombFlag != 1 && getStage() != 2) {
            dialogBox.drawFrame(g, 29, null, centerX-8, GameCanvas.screenHeight-5-20);
        } else {
            dialogBox.drawFrame(g, 8, null, centerX-8, GameCanvas.screenHeight-5-20);
        }

        int actionBtnW = 21;
        // Attributes 13..16 and 18..20 select button frames 6 and 10; any other value selects 25
        // and 26. drawMarker tests the same ranges.
        int translationFrame = (LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20) ? 6 : 25;
        dialogBox.drawFrame(g, translationFrame, null, centerX-8-actionBtnW, GameCanvas.screenHeight-5-20);
        dialogBox.drawFrame(g, translationFrame == 6 ? 10 : 26, null, centerX+8, GameCanvas.screenHeight-5-20);

        // Item slot FrameRenderer subframe
        int itemSlotW = 22;
        dialogBox.drawFrame(g, 7, null, centerX-8-actionBtnW-itemSlotW, GameCanvas.screenHeight-5-20);
        // The item icon is drawn only when slot 0 holds an id other than -1 with a positive count.
        if (player.getItemId(0) != -1 && player.getItemCount(0) > 0) {
            int ofs = BitUtils.lookupValue(player.getItemId(0), 4);
            g.drawImage(images[ofs], centerX-8-actionBtnW-itemSlotW+6, GameCanvas.screenHeight-5-20, 0);
        }

        if (npcFlag != 1 && getStage() != 2) {
            dialogBox.drawFrame(g, 28, null, centerX+8+actionBtnW, GameCanvas.screenHeight-5-20);
        } else {
            dialogBox.drawFrame(g, 9, null, centerX+8+actionBtnW, GameCanvas.screenHeight-5-20);
        }
    }

    void drawSlotPanel(Graphics g) {
        if (!active) return;
        // Entry 2 both picks the background and is the filled part of the red bar; entry 3 is its
        // full 56-px length. A positive value whose monster kind is not 101..105 draws no
        // background.
        int sType = LevelData.getSlotData(1, slotIndex, 2);
        if (sType > 0) {
            if (game.enemyLayer.getType(slotIndex) == 104) {
                dialogBox.drawFrame(g, 22, null, 0, 40);
            } else if (game.enemyLayer.getType(slotIndex) == 105) {
                dialogBox.drawFrame(g, 23, null, 0, 40);
            } else if (game.enemyLayer.getType(slotIndex) == 101) {
                dialogBox.drawFrame(g, 17, null, 0, 40);
            } else if (game.enemyLayer.getType(slotIndex) == 102) {
                // Rank 9 and above switches to the second frame for kinds 102 and 103.
                if (game.enemyLayer.getVariant(slotIndex) < 9) {
                    dialogBox.drawFrame(g, 18, null, 0, 40);
                } else {
                    dialogBox.drawFrame(g, 19, null, 0, 40);
                }
            } else if (game.enemyLayer.getType(slotIndex) == 103) {
                if (game.enemyLayer.getVariant(slotIndex) < 9) {
                    dialogBox.drawFrame(g, 20, null, 0, 40);
                } else {
                    dialogBox.drawFrame(g, 21, null, 0, 40);
                }
            }
        }
        else {
            dialogBox.drawFrame(g, 24, null, 0, 40);
        }
        dialogBox.drawFrame(g, 32, null, 16, 43);

        g.setColor(0xFF0000);
        g.fillRect(18, 45, Geometry.proportion(LevelData.getSlotData(1, slotIndex, 2), LevelData.getSlotData(1, slotIndex, 3), 56), 6);
        g.setColor(0xFFFFFF);

        if (LevelData.getSlotData(1, slotIndex, 8) != 0) {
            g.drawImage(images2[32], 77, 42, 0);
            drawValue(g, LevelData.getSlotData(1, slotIndex, 8),
                    44+60, 44, 0, 68);
        }

        // count up bonusTimer to 20 -> hide
        bonusTimer++;
        // The check is > 20, so the panel stays up for 21 calls.
        if (bonusTimer > 20) {bonusTimer = 0; setPaused(false, 0);}
    }

    void drawMarker(Graphics g) {
        if (!flashActive) return;
        // For the same attribute ranges the text floats a fixed 80 px above the unit instead of
        // the unit's height. World positions are shifted by the canvas offsets into screen space.
        if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)) {
            TextRenderer.drawText(g, getTileRow(2), game.heroLayer.getX(0) - 12 - Canvas.getViewX(), game.heroLayer.getY(0)-80-flashOffset-Canvas.getViewY(), nextColor());
        } else {
            TextRenderer.drawText(g, getTileRow(2), game.heroLayer.getX(0) - 12 - Canvas.getViewX(), game.heroLayer.getY(0)-game.heroLayer.getSpanH(0)-flashOffset-Canvas.getViewY(), nextColor());
        }
        // Rises 4 px per call and hides at 40, so it shows for 10 calls.
        flashOffset += 4;
        if (flashOffset >= 40) {setFlashActive(false);}
    }

    void drawMessage(Graphics g) {
        if (!ready) return;
        dialogBox.drawFrame(g, 31, null, centerX-30, centerY-10);
        TextRenderer.drawText(g, getTileRow(pendingIndex), centerX-getTileRow(pendingIndex).length*6, centerY-6, 0xFFFFFF);
        cursor3++;
        if (cursor3 >= 20) {cursor3 = 0; setMessage(false, 0);}
    }

    // 数字左侧绘制按 dirOffsets 上下浮动的图标
    void drawScrollingNumber(Graphics g, int x, int y, int v, int sp, int base) {
        x = x - 35;
        g.drawImage(images2[99], x, y - 3 + dirOffsets[waveIndex], 0);
        int cx = x - sp;
        do {
            int d = v % 10; v /= 10;
            g.drawImage(images2[base + d], cx, y, 0);
            cx -= sp;
        } while (v != 0);
        waveIndex++;
        if (waveIndex >= 8) waveIndex = 0;
    }

    void drawScore(Graphics g) {
        if (!dirty) return;
        drawScrollingNumber(g, GameCanvas.screenWidth-10, 40, depth, 10, 79);
        // For slot attributes 12, 17, 19, 20, 21 and 22 scrollY never advances, so the value stays
        // visible until dirty is cleared elsewhere; otherwise it hides after 31 calls and depth
        // resets to 0.
        if (LevelData.getSlotAttr(3, 0, 0) != 12 && LevelData.getSlotAttr(3, 0, 0) != 17 && LevelData.getSlotAttr(3, 0, 0) != 19 && LevelData.getSlotAttr(3, 0, 0) != 20 && LevelData.getSlotAttr(3, 0, 0) != 21 && LevelData.getSlotAttr(3, 0, 0) != 22) {
            scrollY++;
            if (scrollY > 30) {scrollY=0; depth=0; dirty=false;}
        }
    }

    final int capacity;

    static int pendingAction;

    int timerValue;

    static boolean levelComplete;

    int coin;

    int totalTurns;

    static final byte menuSize = 22;

    private final byte bodyColor;

    /**
     * Same right-to-left layout as drawNumber without the icon; x is the position of the last
     * digit.
     */
    private void drawDigitsLeft(Graphics g, int x, int y, int v, int sp, int base) {
        do {
            int d = v % 10; v /= 10;
            g.drawImage(images2[base + d], x, y, 0);
            x -= sp;
        } while (v != 0);
    }

}
