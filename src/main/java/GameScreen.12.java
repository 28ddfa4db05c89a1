import javax.microedition.lcdui.Graphics;
import engine.ui.text.TextRenderer;
import engine.world.Canvas;

public class GameScreen {
    static final boolean debug = false;
    public static final String DEVICE_MODEL = "N73";
    private byte level = 0;

    static final short STRING_BASE = 203;

    public static boolean paused;
    public static int score;

    static final int centerX = GameCanvas.screenWidth / 2;
    static final int centerY = GameCanvas.screenHeight / 2;

    static final int MAX_NUMBER = 9999;

    static int counter;

    static int combo2;

    public FrameRenderer dialogBox;

    static int cursorY;

    static byte[] flags2;

    static boolean loaded;

    private boolean dirty;

    static int frame;

    static boolean active;

    short[][] tileMap;
    short[][] levelData;
    boolean ready;
    int row;
    int col;

    int level2;
    int hintTimer;
    byte[] checkpointTimes;
    static byte difficulty2;
    int[] bagPieces;

    private int pageOffset;

    private final byte bodyColor;

    final int maxSlots;
    final int capacity;
    int dialog;
    int menuIndex2;
    int byteCount;
    final int originX;
    final int originY;
    int column;
    int frame2;
    private final byte[] buffer;
    int rank;
    int fgColor;
    int shopIndex;
    int choice;
    int boostIndex;
    int newIndex;
    int longIndex;
    GameCanvas game;

    static byte screen = 0;
    static final byte MODE_TITLE = 0;
    static final byte MODE_ITEM = 10;
    static final byte MODE_CHALLENGE = 27;
    static final byte MODE_COUNTER = 36;

    private byte pauseFlags;
    private boolean initialized;
    private int delay;
    private int nextScreen;
    private final byte KEY_LEFT;
    private final byte KEY_RIGHT;

    String[] labels;

    String[] craftRecipes;

    void drawResultBoard(Graphics graphics) {
        int cellWidth = GameCanvas.screenWidth / 8;
        int segments = 0;
        int barY = centerY - 10;
        int offset = 0;
        // scale world coordinates down to one bar cell
        int xDivisor = Canvas.getMapWidth() / cellWidth;
        // Maps world height onto the 20-pixel bar height. Both divisors are integer quotients, so
        // a world narrower than cellWidth or shorter than 20 makes a divisor 0, and the divisions
        // below then throw ArithmeticException.
        int yDivisor = Canvas.getMapHeight() / 20;
        drawWorld(graphics);
        drawBox(graphics, 1, 0, centerY - 40, GameCanvas.screenWidth, 80);
        drawBox(graphics, 2, GameCanvas.screenWidth - 44, centerY + 40 - 23, 40, 20);
        // Right-aligned so the text ends 12 pixels from the screen edge, inside the small box
        // drawn just above.
        TextRenderer.drawText(graphics, getTileRow(1), GameCanvas.screenWidth - 12 - getTileRow(1).length * 12,
                centerY + 40 - 7 - 12, 0xFFFF00);
        // Each tier's offset is the previous tier's offset plus its cell count (3+2=5, 5+5=10, …
        // 47+4=51), so offset is the first stage number of the tier. A tier outside 1..11 leaves
        // segments at 0: no cells are drawn, startX is centerX and shift equals the whole stage
        // number.
        if (getLevelTier() == 1) {
            segments = 2;
            offset = 3;
        } else if (getLevelTier() == 2) {
            segments = 5;
            offset = 5;
        } else if (getLevelTier() == 3) {
            segments = 7;
            offset = 10;
        } else if (getLevelTier() == 4) {
            segments = 7;
            offset = 17;
        } else if (getLevelTier() == 5) {
            segments = 5;
            offset = 24;
        } else if (getLevelTier() == 6) {
            segments = 6;
            offset = 29;
        } else if (getLevelTier() == 7) {
            segments = 5;
            offset = 35;
        } else if (getLevelTier() == 8) {
            segments = 3;
            offset = 40;
        } else if (getLevelTier() == 9) {
            segments = 4;
            offset = 43;
        } else if (getLevelTier() == 10) {
            segments = 4;
            offset = 47;
        } else if (getLevelTier() == 11) {
            segments = 7;
            offset = 51;
        }
        int startX;
        // Centres the row of cells on centerX. An odd count needs an extra half cell. With a
        // 240-pixel screen, cellWidth is 30 and 5 segments start at centerX-75, spanning 150
        // pixels.
        if (segments % 2 == 0) {
            startX = centerX - segments / 2 * cellWidth;
        } else {
            startX = centerX - segments / 2 * cellWidth - (cellWidth / 2);
        }
        // tiers 3 and 11 are drawn mirrored
        for (int i1 = 0; i1 < segments; i1++) {
            // The end cells take the two highlight colours and the middle cells are grey. Mirrored
            // tiers swap the two end colours so they match the reversed cell order.
            if (i1 == 0) {
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    graphics.setColor(121, 11, 112);
                } else {
                    graphics.setColor(0xFFFF00);
                }
            } else if (i1 == segments - 1) {
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    graphics.setColor(0xFFFF00);
                } else {
                    graphics.setColor(121, 11, 112);
                }
            } else {
                graphics.setColor(88, 89, 84);
            }
            graphics.fillRect(startX + cellWidth * i1, barY, cellWidth, 20);
            graphics.setColor(fgColor);
            graphics.drawRect(startX + cellWidth * i1, barY, cellWidth, 20);
        }
        // Cell index of the current stage inside its tier. For example, stage 12 in tier 3 (offset
        // 10) gives shift 2.
        int shift = getStage() - offset;

        // Scans all 100 enemy slots and plots only the active ones as single red pixels.
        for (int i4 = 0; i4 < 100; i4++) {
            if (!this.game.enemyLayer.isRemoved(i4)) {
                graphics.setColor(0xff0000);
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    graphics.fillRect(startX + shift * cellWidth + this.game.enemyLayer.getX(i4) / xDivisor,
                            barY + this.game.enemyLayer.getY(i4) / yDivisor - 5, 1, 1);
                } else {
                    // Mirrored tiers count cells from the right, so shift 0 lands in the rightmost
                    // cell (segments-1). Inside a cell, x still grows left to right.
                    graphics.fillRect(startX + (segments - 1 - shift) * cellWidth + this.game.enemyLayer.getX(i4) / xDivisor,
                            barY + this.game.enemyLayer.getY(i4) / yDivisor - 5, 1, 1);
                }
            }
        }
        graphics.setColor(0x00ff00);
        if (getLevelTier() != 3 && getLevelTier() != 11) {
            // The player marker is 4x4. The -2 centres it horizontally on the scaled x.
            graphics.fillRect(startX + shift * cellWidth + this.game.heroLayer.getX(0) / xDivisor - 2,
                    barY + this.game.heroLayer.getY(0) / yDivisor - 5, 4, 4);
        } else {
            graphics.fillRect(startX + (segments - 1 - shift) * cellWidth + this.game.heroLayer.getX(0) / xDivisor - 2,
                    barY + this.game.heroLayer.getY(0) / yDivisor - 5, 4, 4);
        }
        graphics.setColor(fgColor);

        // Text is centred by subtracting length*6, which is half of a 12-pixel glyph width. Four
        // glyphs, for example, start 24 pixels left of centerX. Right-aligned labels subtract
        // length*12 instead.
        TextRenderer.drawText(graphics, getTileRow(4), centerX - getTileRow(4).length * 6, centerY - 40 + 10, fgColor);
        drawTimedMessage(graphics);
        // The event script advances only while unpaused, so a paused frame redraws the same
        // state.
        if (!paused) {
            this.game.script.engine.step();
        }
    }

    void drawContinue(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 1, originX, originY, 176, 210);
        drawBox(graphics, 0, centerX - 40, originY + 30, 80, 40);
        graphics.setColor(nextColor());
        graphics.drawString("按5键继续", centerX, originY + 210 - 40, 17);
        graphics.setColor(fgColor);
        // Difficulty 1..5 selects label rows 40..44, that is 39 + difficulty. Any other value
        // draws no difficulty line.
        if (getDifficulty() == 1) {
            TextRenderer.drawText(graphics, getTileRow(40), centerX - getTileRow(40).length * 6, originY + 50 - 6, fgColor);
        } else if (getDifficulty() == 2) {
            TextRenderer.drawText(graphics, getTileRow(41), centerX - getTileRow(41).length * 6, originY + 50 - 6, fgColor);
        } else if (getDifficulty() == 3) {
            TextRenderer.drawText(graphics, getTileRow(42), centerX - getTileRow(42).length * 6, originY + 50 - 6, fgColor);
        } else if (getDifficulty() == 4) {
            TextRenderer.drawText(graphics, getTileRow(43), centerX - getTileRow(43).length * 6, originY + 50 - 6, fgColor);
        } else if (getDifficulty() == 5) {
            TextRenderer.drawText(graphics, getTileRow(44), centerX - getTileRow(44).length * 6, originY + 50 - 6, fgColor);
        }
        TextRenderer.drawText(graphics, getTileRow(39), centerX - getTileRow(39).length * 6, originY + 10, fgColor);
        TextRenderer.drawText(graphics, getTileRow(45), originX + 50, originY + 90, fgColor);
        drawNumber(graphics, getLevel(), originX + 122, originY + 90, 0, 68);
        TextRenderer.drawText(graphics, getTileRow(46), originX + 50, originY + 120, fgColor);
        drawNumber(graphics, getCoins(), originX + 110, originY + 120, 0, 68);
    }

    void drawTitleText(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(22), centerX - getTileRow(22).length * 6, centerY - 6, 0xffffff);
    }

    void drawLoadMenu(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 1, originX, originY, 176, 210);
        graphics.setColor(nextColor());
        graphics.drawString("按5键继续", centerX, originY + 210 - 40, 17);
        TextRenderer.drawText(graphics, getTileRow(47), centerX - getTileRow(47).length * 6, originY + 105 - 6, nextColor());
        TextRenderer.drawText(graphics, getTileRow(39), centerX - getTileRow(39).length * 6, originY + 10, 0xFFFFFF);
    }

    void drawSaveMenu(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 1, originX, originY, 176, 210);
        nextColor();
        graphics.drawString("按5键继续", centerX, originY + 210 - 40, 17);
        TextRenderer.drawText(graphics, getTileRow(130), centerX - getTileRow(130).length * 6, originY + 105 - 6, nextColor());
        TextRenderer.drawText(graphics, getTileRow(39), centerX - getTileRow(39).length * 6, originY + 10, fgColor);
    }

    void drawGrid(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 3, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.dialogBox.drawFrame(graphics, 27, null, originX, originY);
        graphics.setColor(0xff0000);
        // hintTimer is an on-screen row (0..5), not an absolute one, since pageOffset is not
        // added. The box top at 66 sits 8 pixels above the row text at 74, and it moves by the
        // same 20-pixel step.
        graphics.drawRect(originX + 15, originY + 66 + this.hintTimer * 20, 65, 16);

        TextRenderer.drawText(graphics, getTileRow(49), originX + 88 - getTileRow(49).length * 6, originY + 18 - 6, fgColor);

        TextRenderer.drawText(graphics, getTileRow(50), originX + 32 + 15 - getTileRow(50).length * 6, originY + 49 - 6,
                fgColor);
        TextRenderer.drawText(graphics, getTileRow(51), originX + 81 + 25 - getTileRow(51).length * 6, originY + 49 - 6,
                fgColor);
        TextRenderer.drawText(graphics, getTileRow(52), originX + 132 + 15 - getTileRow(52).length * 6, originY + 49 - 6,
                fgColor);
        // six visible rows starting at the current page offset
        for (int i1 = this.pageOffset; i1 < this.pageOffset + 6; i1++) {
            // Rows above level2 are drawn with placeholder labels in all three columns.
            if (i1 <= this.level2) {
                // Row 0 has fixed labels in the first and third columns, but its middle column
                // still reads checkpointTimes[0] below.
                if (i1 == 0) {

                    TextRenderer.drawText(graphics, getTileRow(34), originX + 32 + 15 - getTileRow(34).length * 6,
                            originY + 74 - 6, fgColor);

                    TextRenderer.drawText(graphics, getTileRow(36), originX + 132 + 15 - getTileRow(36).length * 6,
                            originY + 74 - 6, fgColor);

                } else {
                    // flags2 values 0 and 1 choose their own labels. Every other value shares
                    // label 122.
                    if (flags2[i1] == 0) {

                        TextRenderer.drawText(graphics, getTileRow(68), originX + 132 + 15 - getTileRow(68).length * 6,
                                originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                    } else if (flags2[i1] == 1) {

                        TextRenderer.drawText(graphics, getTileRow(67), originX + 132 + 15 - getTileRow(67).length * 6,
                                originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                    } else {

                        TextRenderer.drawText(graphics, getTileRow(122), originX + 132 + 15 - getTileRow(122).length * 6,
                                originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                    }

                    TextRenderer.drawText(graphics, getTileRow(52 + i1), originX + 32 + 15 - getTileRow(52 + i1).length * 6,
                            originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                }
                // A zero time shows label 129. Other values use the same +39 row base as the
                // difficulty labels in drawContinue.
                if (this.checkpointTimes[i1] == 0) {

                    TextRenderer.drawText(graphics, getTileRow(129), originX + 81 + 25 - getTileRow(129).length * 6,
                            originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                } else {

                    TextRenderer.drawText(graphics, getTileRow(this.checkpointTimes[i1] + 39),
                            originX + 81 + 25 - getTileRow(this.checkpointTimes[i1] + 39).length * 6,
                            originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                }
            } else {

                TextRenderer.drawText(graphics, getTileRow(121), originX + 32 + 15 - getTileRow(121).length * 6,
                        originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                TextRenderer.drawText(graphics, getTileRow(128), originX + 81 + 25 - getTileRow(128).length * 6,
                        originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

                TextRenderer.drawText(graphics, getTileRow(68), originX + 132 + 15 - getTileRow(68).length * 6,
                        originY + 74 + (i1 - this.pageOffset) * 20 - 6, fgColor);

            }
        }
        // Dialogs 1 and 2 are drawn after the grid so they cover it. Their left option starts 48
        // pixels left of centre, and the right one is right-aligned 48 pixels right of centre.
        if (this.dialog == 1) {
            drawBox(graphics, 3, centerX - 60, centerY - 20, 120, 40);
            TextRenderer.drawText(graphics, getTileRow(123), centerX - getTileRow(123).length * 6, centerY - 12, fgColor);

            TextRenderer.drawText(graphics, getTileRow(0), centerX - 50 + 2, centerY + 14 - 2 - 12, fgColor);

            TextRenderer.drawText(graphics, getTileRow(1), centerX + 50 - 2 - getTileRow(1).length * 12,
                    centerY + 14 - 2 - 12, fgColor);
        } else if (this.dialog == 2) {
            drawBox(graphics, 3, centerX - 60, centerY - 20, 120, 40);
            TextRenderer.drawText(graphics, getTileRow(124), centerX - getTileRow(124).length * 6, centerY - 12, 0xff0000);

            TextRenderer.drawText(graphics, getTileRow(24), centerX - 50 + 2, centerY + 14 - 2 - 12, fgColor);

            TextRenderer.drawText(graphics, getTileRow(25), centerX + 50 - 2 - getTileRow(25).length * 12,
                    centerY + 14 - 2 - 12, fgColor);
        }
        if (!paused) {
            this.game.script.engine.step();
        }
        // Runs after all drawing for the frame is done.
        dispatchPendingAction();
    }

    void drawMenuA(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        // The description row follows the highlighted option (152 + shopIndex). The options occupy
        // rows 149..151.
        TextRenderer.drawText(graphics, getTileRow(this.shopIndex + 152),
                centerX - getTileRow(this.shopIndex + 152).length * 6 + 20, originY + 150, nextColor());

        TextRenderer.drawText(graphics, getTileRow(149), centerX - getTileRow(149).length * 6, originY + 30, fgColor);

        TextRenderer.drawText(graphics, getTileRow(150), centerX - getTileRow(150).length * 6, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(151), centerX - getTileRow(151).length * 6, originY + 90, fgColor);
        graphics.setColor(0xff0000);
        // The highlight steps 30 pixels per index. It starts 4 pixels above the option text at
        // originY+30, +60, +90, so index 0..2 lines up with the three options.
        graphics.drawRect(centerX - 40, originY + 30 * (this.shopIndex + 1) - 4, 80, 20);
    }

    void drawMenuB(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        // Each option has a two-line description: one line from rows 167+choice and the next from
        // 155+choice, drawn 12 pixels apart.
        TextRenderer.drawText(graphics, getTileRow(this.choice + 167), centerX - getTileRow(this.choice + 167).length * 6,
                originY + 120 - 12, nextColor());

        TextRenderer.drawText(graphics, getTileRow(this.choice + 155), centerX - getTileRow(this.choice + 155).length * 6,
                originY + 120, nextColor());

        TextRenderer.drawText(graphics, getTileRow(83), centerX - getTileRow(83).length * 6, originY + 30, fgColor);

        TextRenderer.drawText(graphics, getTileRow(109), centerX - getTileRow(109).length * 6, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(114), centerX - getTileRow(114).length * 6, originY + 90, fgColor);
        graphics.setColor(0xff0000);
        graphics.drawRect(centerX - 40, originY + 30 * (this.choice + 1) - 4, 80, 20);
    }

    void drawMenuC(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(this.menuIndex2 + 161),
                centerX - getTileRow(this.menuIndex2 + 161).length * 6 + 20, originY + 120, nextColor());
        TextRenderer.drawText(graphics, getTileRow(158), centerX - getTileRow(158).length * 6, originY + 30, fgColor);

        TextRenderer.drawText(graphics, getTileRow(159), centerX - getTileRow(159).length * 6 + 10, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(160), centerX - getTileRow(160).length * 6 + 14, originY + 90, fgColor);
        graphics.setColor(0xff0000);
        graphics.drawRect(centerX - 40, originY + 30 * (this.menuIndex2 + 1) - 4, 80, 20);
    }

    void drawMenuD(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        // Five options spaced 20 pixels apart (rows 170..174). boostIndex 0..4 selects description
        // rows 175..179 and 180..184.
        TextRenderer.drawText(graphics, getTileRow(this.boostIndex + 175), centerX - getTileRow(this.boostIndex + 175).length * 6,
                originY + 140 - 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(this.boostIndex + 180),
                centerX - getTileRow(this.boostIndex + 180).length * 6 + 5, originY + 140, nextColor());

        // Only option 1 has a third description line.
        if (this.boostIndex == 1) {
            TextRenderer.drawText(graphics, getTileRow(185), centerX - getTileRow(185).length * 6, originY + 140 + 12,
                    nextColor());
        }

        TextRenderer.drawText(graphics, getTileRow(170), centerX - getTileRow(170).length * 6, originY + 20, fgColor);

        TextRenderer.drawText(graphics, getTileRow(171), centerX - getTileRow(171).length * 6, originY + 40, fgColor);

        TextRenderer.drawText(graphics, getTileRow(172), centerX - getTileRow(172).length * 6, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(173), centerX - getTileRow(173).length * 6, originY + 80, fgColor);

        TextRenderer.drawText(graphics, getTileRow(174), centerX - getTileRow(174).length * 6, originY + 100, fgColor);
        graphics.setColor(0xff0000);
        // Uses a 20-pixel step to match this menu's tighter option spacing, unlike the 30-pixel
        // menus above.
        graphics.drawRect(centerX - 40, originY + 20 * (this.boostIndex + 1) - 4, 80, 20);
    }

    void drawMenuE(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(187), centerX - getTileRow(187).length * 6, originY + 100 - 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(188), centerX - getTileRow(188).length * 6 + 10, originY + 100, nextColor());
        TextRenderer.drawText(graphics, getTileRow(189), centerX - getTileRow(189).length * 6, originY + 100 + 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(186), centerX - getTileRow(186).length * 6, originY + 20, fgColor);
    }

    void drawMenuF(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(191), centerX - getTileRow(191).length * 6, originY + 100 - 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(192), centerX - getTileRow(192).length * 6 + 10, originY + 100, nextColor());
        TextRenderer.drawText(graphics, getTileRow(193), centerX - getTileRow(193).length * 6, originY + 100 + 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(190), centerX - getTileRow(190).length * 6, originY + 20, fgColor);
    }

    void drawMenuG(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        graphics.setColor(0xff0000);
        // Three options at a 40-pixel spacing. newIndex 0..2 moves the box onto them.
        graphics.drawRect(centerX - 40, originY + (this.newIndex + 1) * 40 - 4, 80, 20);
        TextRenderer.drawText(graphics, getTileRow(196), centerX - getTileRow(196).length * 6, originY + 40, fgColor);

        TextRenderer.drawText(graphics, getTileRow(197), centerX - getTileRow(197).length * 6, originY + 80, fgColor);

        TextRenderer.drawText(graphics, getTileRow(198), centerX - getTileRow(198).length * 6, originY + 120, fgColor);
    }

    void drawMenuH(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        graphics.setColor(0xff0000);

        // Same layout as drawMenuG, but the box is 90 pixels wide instead of 80.
        graphics.drawRect(centerX - 40, originY + (this.longIndex + 1) * 40 - 4, 90, 20);
        TextRenderer.drawText(graphics, getTileRow(199), centerX - getTileRow(199).length * 6, originY + 40, fgColor);
        TextRenderer.drawText(graphics, getTileRow(200), centerX - getTileRow(200).length * 6, originY + 80, fgColor);
        TextRenderer.drawText(graphics, getTileRow(201), centerX - getTileRow(201).length * 6 + 5, originY + 120, fgColor);
    }

    void drawMenuI(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        // The text is loaded only while the box is empty, so it is not set again on every frame.
        // The colour 16777215 is 0xFFFFFF, which is white. craftRecipes must hold at least three
        // entries for menus I, J and K.
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(craftRecipes[0], 166, 180, false, 0, 16777215);
        }
        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    void drawMenuJ(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(craftRecipes[1], 166, 180, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    void drawMenuK(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(craftRecipes[2], 166, 180, false, 0, 16777215);
        }
        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    public void render(Graphics graphics) {
        // Runs before any screen is drawn, for every value of screen.
        this.game.prepareFrame(graphics);
        // The case values are the codes held in the static screen field. MODE_TITLE, MODE_ITEM,
        // MODE_CHALLENGE and MODE_COUNTER are some of these codes.
        switch (screen) {
            case 0:
                drawGameWorld(graphics);
                break;
            case 1:
                drawOptionList(graphics);
                break;
            case 2:
                drawHelpScreen(graphics);
                break;
            case 3:
                drawSoundSettings(graphics);
                break;
            case 4:
                drawReplyBoard(graphics);
                break;
            case 5:
                drawEncounterPanel(graphics);
                break;
            case 6:
                drawTransitionOut(graphics);
                break;
            case 7:
                drawMenu(graphics);
                break;
            case 8:
                drawBattleScreen(graphics);
                break;
            case 9:
                drawItemList(graphics);
                break;
            case 10:
                drawHelpScreen2(graphics);
                break;
            case 11:
                drawLevelInfo(graphics);
                break;
            case 12:
                paint(graphics);
                break;
            case 13:
                drawResultBoard(graphics);
                break;
            case 14:
                drawContinue(graphics);
                break;
            case 15:
                drawLoadMenu(graphics);
                break;
            case 16:
                drawGrid(graphics);
                break;
            case 17:
                drawSaveMenu(graphics);
                break;
            case 18:
                drawResultDialog(graphics);
                break;
            case 19:
                drawChoiceDialog(graphics);
                break;
            case 20:
                drawFrameWithDialog(graphics);
                break;
            case 21:
                drawTitleText(graphics);
                break;
            case 22:
                drawMenuA(graphics);
                break;
            case 23:
                drawMenuB(graphics);
                break;
            case 24:
                drawMenuC(graphics);
                break;
            case 25:
                drawMenuD(graphics);
                break;
            case 26:
                drawMenuE(graphics);
                break;
            case 27:
                drawMenuF(graphics);
                break;
            case 28:
                drawSaveDialog(graphics);
                break;
            case 29:
                drawConfirmDialog(graphics);
                break;
            case 30:
                drawMenuG(graphics);
                break;
            case 31:
                drawMenuH(graphics);
                break;
            case 32:
                drawMenuI(graphics);
                break;
            case 33:
                drawMenuJ(graphics);
                break;
            case 34:
                drawMenuK(graphics);
                break;
            case 35:
                drawBoardPanel(graphics);
                break;
            case 36:
                drawSkillPanel(graphics);
                break;
            case 37:
                drawInfoDialog(graphics);
                break;
            case 38:
                drawMenuDialog(graphics);
                break;
            case 39:
                drawQuitConfirm(graphics);
                break;
            case 40:
                drawNoticeDialog(graphics);
                break;
            // An unknown code draws no screen, but the transition below is still drawn.
            default:
                break;
        }
        // Drawn last, so the transition overlays whatever screen was painted.
        drawTransition(graphics);
    }

    /**
     * Marks the screen initialized and paused, and sets the pause flags.
     */
    public void start() {
        initialized = true;
        paused = true;
        this.pauseFlags = 16;
        this.delay = 0;
        // Level 1 starts with pause flags 32 instead of 16.
        if (this.level == 1) {
            this.pauseFlags = 32;
        }
    }

    /** Clears the pause flags and switches to screen 6. */
    public void reset() {
        this.pauseFlags = 0;
        screen = 6;
        // nextScreen is only recorded here. Screen 6 draws drawTransitionOut in render.
        this.nextScreen = 2;
    }
}
