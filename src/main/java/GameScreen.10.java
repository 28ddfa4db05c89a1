import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.ui.text.TextRenderer;
import engine.core.data.store.ComposeLoader;
import engine.core.data.store.BoardModel;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.BitUtils;
import engine.world.Canvas;
import lib.gfx.SpriteDrawer;

public class GameScreen {
    static final short STRING_BASE = 203;
    /**
     * Computed once when the class is initialised from GameCanvas's sizes at that moment, so a
     * later change to screenWidth or screenHeight does not move centred overlays.
     */
    static final int centerX = GameCanvas.screenWidth / 2;
    static final int centerY = GameCanvas.screenHeight / 2;
    static final int noValue = 9999;
    static int counter;
    static int combo2;
    public Image[] images;
    static byte[] flags;
    static int attackValue;
    public FrameRenderer dialogBox;
    static byte level3;
    static int cursorX;
    static int gold;
    static int[] levelCosts;
    private final byte[] buffer;
    private byte frameIndex;
    static boolean active;
    TextRenderer alert;
    int column;
    public Image[] images2;
    int row;
    int focusIndex;
    static final byte MODE_OPTION = (byte)27;
    static final byte MODE_END = (byte)36;
    int rank;
    int scrollOffset;
    int duelState;
    int duelBet;
    int animTick;
    byte[] achieved;
    private final byte KEY_FIRE;
    private final byte bodyColor;
    final int originX;
    final int originY;
    int battleState;
    int cursor;
    int autoProgress;
    GameCanvas game;
    String[] helpTexts;
    String[] labels;
    BoardModel player;
    int byteCount;
    int scroll;
    int fgColor;
    ComposeLoader composeTable;
    private boolean dirty;
    CommerceLoader commerceTable;
    int subState2;
    int dialogFlag;

    /**
     * Clears the whole screen to black rather than drawing over the world, so nothing behind the
     * prompt shows.
     */
    private void drawQuitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        // Anchor 33 is HCENTER | BOTTOM, so the prompt's bottom edge sits on the vertical midline.
        graphics.drawString("是否退出游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    /**
     * The world is drawn first and the frame and values over it; every panel here follows the same
     * order.
     */
    void drawMenu(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 11, null, this.originX, this.originY);
        this.drawNumber(graphics, level3, this.originX + 122, this.originY + 45, 0, 68);
        this.drawNumber(graphics, attackValue, this.originX + 122, this.originY + 65, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 7), this.originX + 122, this.originY + 85, 0, 68);
        // Two values share this row, separated by images2[78].
        this.drawDigitsLeft(graphics, this.originX + 69 + 24, this.originY + 106, LevelData.getSlotData(3, 0, 1), 7, 68);
        graphics.drawImage(this.images2[78], this.originX + 69 + 32, this.originY + 106, 0);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 9), this.originX + 69 + 40, this.originY + 106, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 3), this.originX + 69, this.originY + 124, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 5), this.originX + 69, this.originY + 142, 0, 68);
        this.drawNumber(graphics, cursorX, this.originX + 69, this.originY + 160, 0, 68);
        this.drawNumber(graphics, this.player.getFunds(), this.originX + 32, this.originY + 178, 0, 68);
        this.drawNumber(graphics, gold, this.originX + 125, this.originY + 178, 0, 68);
        graphics.setColor(255, 255, 255);
        TextRenderer.drawText(graphics, this.getTileRow(267), this.originX + 95, this.originY + 177, 16777215);
        // The sprite follows the canvas offset, unlike the numbers, which use originX and originY
        // only.
        SpriteDrawer.drawSprite(graphics, this.originX + 44 + Canvas.getViewX(), this.originY + 88 + Canvas.getViewY(), (short)200, this.buffer[this.frameIndex], false);
        // frameIndex is a byte, so buffer must hold at most 127 entries or the increment wraps
        // negative before the length check. It loops through buffer one entry per draw and
        // restarts at 0 after the last.
        ++this.frameIndex;
        if(this.frameIndex >= this.buffer.length) {
            this.frameIndex = 0;
        }
    }

    void drawItemList(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 16, null, this.originX, this.originY);
        graphics.setColor(255, 0, 0);
        // scroll is the on-screen row, 0 to 5, not the list index. The selected entry is
        // scrollOffset + scroll.
        graphics.drawRect(this.originX + 39, this.originY + 41 + this.scroll * 17, 72, 16);

        // Draws a window of six rows starting at scrollOffset, so achieved must have at least
        // scrollOffset + 6 entries. Row pitch is 17 pixels, matching the highlight rectangle
        // above.
        for(int index = this.scrollOffset; index < this.scrollOffset + 6; ++index) {
            int rowX = this.originX + 39;
            int rowY = this.originY + 41 + (index - this.scrollOffset) * 17;
            if(this.achieved[index] == 0) {
                // Unachieved entries use grey 0xA1A19D and row 129. Achieved ones use white and
                // row 122. Subtracting length * 6 centres a row on x when glyphs are 12 pixels
                // wide, the width the left and right labels are laid out with.
                TextRenderer.drawText(graphics, this.getTileRow(129), this.originX + 132 - this.getTileRow(129).length * 6, rowY + 2, 10592925);
                TextRenderer.drawText(graphics, this.getTileRow(index + 225), this.originX + 75 - this.getTileRow(index + 225).length * 6, rowY + 2, 10592925);
            } else {
                TextRenderer.drawText(graphics, this.getTileRow(122), this.originX + 132 - this.getTileRow(122).length * 6, rowY + 2, 16777215);
                TextRenderer.drawText(graphics, this.getTileRow(index + 225), this.originX + 75 - this.getTileRow(index + 225).length * 6, rowY + 2, 16777215);
            }
        }

        graphics.setColor(255, 255, 255);
        // Text is built only when the panel asks for it, not every frame, so the description shown
        // is the one for the selection at that moment.
        if(this.alert.isEmpty()) {
            this.alert.setText(this.getTileRow(this.scrollOffset + this.scroll + 245), 131, 36, false, 0, 16777215);
        }

        this.alert.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        // scroll bar marker
        graphics.drawImage(this.images2[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.scrollOffset + this.scroll, 18, 80), 0);
    }

    // advances the info panel text every 20 frames
    void updateAnimation() {
        ++this.animTick;
        // The tick resets only after it exceeds 20, so scrollLine runs on every 21st call.
        if(this.animTick > 20) {
            this.animTick = 0;
            this.game.textBox.scrollLine();
        }

    }

    void drawBoardPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 13, null, this.originX, this.originY);
        graphics.setColor(16777215);
        // With no items, the grid, the description and the text animation are all skipped. The
        // popup, level name and scroll bar are still drawn.
        if(this.player.getListSize() > 0) {
            for(int rowIndex = 0; rowIndex < this.player.rows; ++rowIndex) {
                for(int colIndex = 0; colIndex < this.player.columns; ++colIndex) {
                    int item = this.player.getItemAt(colIndex, rowIndex);
                    int boxX = this.originX + 39;
                    // Cells are placed by row only; x ignores colIndex.
                    int boxY = this.originY + 41 + rowIndex * 17;
                    // A negative item marks an empty cell. The cursor rectangle below is still
                    // drawn on it.
                    if(item >= 0) {
                        this.drawTextLine(graphics, item, this.originX + 82, boxY + 2 + 6, 16777215);
                        graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                        // Single-digit counts start 2 pixels further right than counts of 10 or
                        // more.
                        if(this.player.getCountAt(colIndex, rowIndex) < 10) {
                            this.drawNumber(graphics, this.player.getCountAt(colIndex, rowIndex), this.originX + 134, boxY + 3, 0, 68);
                        } else {
                            this.drawNumber(graphics, this.player.getCountAt(colIndex, rowIndex), this.originX + 132, boxY + 3, 0, 68);
                        }
                    }

                    // Red (0xFF0000) outline for the cursor cell. The colour is reset to white so
                    // later text is not drawn red.
                    if(this.player.getCursorRow() == rowIndex && this.player.getCursorColumn() == colIndex) {
                        graphics.setColor(16711680);
                        graphics.drawRect(boxX, boxY, 85, 16);
                        graphics.setColor(16777215);
                    }
                }
            }

            if(this.game.textBox.isEmpty()) {
                this.game.textBox.setText(BitUtils.getText(this.player.getSelectedItemId(), 2), 131, 36, false, 0, 16777215);
            }

            this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
            this.updateAnimation();
        }

        // Quantity popup: row 24 is left-aligned at centerX - 60 and row 25 right-aligned at
        // centerX + 60 using 12-pixel glyphs. The arrow image is drawn on both sides of the count,
        // once plain and once through transform 2.
        if(this.battleState == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(205), centerX - this.getTileRow(205).length * 12, centerY - 12 - 12, this.fgColor);
            // The total is property 3 of the selected item times the chosen quantity, e.g. 15 and
            // 4 show 60. There is no factor of 20 here, unlike the encounter panel.
            this.drawNumber(graphics, BitUtils.lookupValue(this.player.getSelectedItemId(), 3) * this.cursor, centerX, centerY - 24, 0, 68);
            TextRenderer.drawText(graphics, this.getTileRow(206), centerX - this.getTileRow(206).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
            this.drawNumber(graphics, this.cursor, centerX - 2, centerY, 0, 68);
            graphics.drawImage(this.images2[14], centerX + 20, centerY, 0);
            Geometry.drawImageTransformed(this.images2[14], graphics, 2, centerX - 20, centerY);
        }

        this.drawLevelName(graphics);
        // The scroll range is the last valid index, itemCount - 1.
        graphics.drawImage(this.images2[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.player.getSelectedIndex(), this.player.getListSize() - 1, 85), 0);
    }

    void drawReplyBoard(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 13, null, this.originX, this.originY);
        graphics.setColor(16777215);
        if(this.player.getListSize() > 0) {
            for(int rowIndex = 0; rowIndex < this.player.rows; ++rowIndex) {
                for(int colIndex = 0; colIndex < this.player.columns; ++colIndex) {
                    int item = this.player.getItemAt(colIndex, rowIndex);
                    int boxX = this.originX + 39;
                    int boxY = this.originY + 41 + rowIndex * 17;
                    if(item >= 0) {
                        this.drawTextLine(graphics, item, this.originX + 82, boxY + 2 + 6, 16777215);
                        graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                        if(this.player.getCountAt(colIndex, rowIndex) < 10) {
                            this.drawNumber(graphics, this.player.getCountAt(colIndex, rowIndex), this.originX + 134, boxY + 3, 0, 68);
                        } else {
                            this.drawNumber(graphics, this.player.getCountAt(colIndex, rowIndex), this.originX + 132, boxY + 3, 0, 68);
                        }
                    }

                    if(this.player.getCursorRow() == rowIndex && this.player.getCursorColumn() == colIndex) {
                        graphics.setColor(16711680);
                        graphics.drawRect(boxX, boxY, 85, 16);
                        graphics.setColor(16777215);
                    }
                }
            }

            if(this.game.textBox.isEmpty()) {
                if(this.player.getSelectedItemId() == 45) {
                    // Item 45 also shows autoProgress against a cap of its held count times 1000,
                    // e.g. 3 held gives "/3000", then its description after the "#r" break.
                    this.game.textBox.setText(new StringBuffer().append("回复量：").append(this.autoProgress).append("/").append(this.player.getCountOf(45) * 1000).append("#r").append(BitUtils.getText(this.player.getSelectedItemId(), 2)).toString(), 131, 36, false, 0, 16777215);
                } else {
                    this.game.textBox.setText(BitUtils.getText(this.player.getSelectedItemId(), 2), 131, 36, false, 0, 16777215);
                }
            }

            this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
            this.updateAnimation();
        }

        // rank picks a popup with three, one or two options stacked 20 pixels apart. subState2
        // must stay below that count, or the highlight falls outside the boxes.
        if(this.rank == 1) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY + 20, 60, 20);
            graphics.setColor(16711680);
            // Each option box is 20 pixels high, so subState2 * 20 moves the outline one box.
            graphics.drawRect(centerX - 30, centerY - 20 + this.subState2 * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(219), centerX - this.getTileRow(219).length * 6, centerY - 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(220), centerX - this.getTileRow(220).length * 6, centerY + 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY + 30 - 6, this.fgColor);
        } else if(this.rank == 2) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            graphics.setColor(16711680);
            graphics.drawRect(centerX - 30, centerY - 20 + this.subState2 * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY - 10 - 6, this.fgColor);
        } else if(this.rank == 3) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY, 60, 20);
            graphics.setColor(16711680);
            graphics.drawRect(centerX - 30, centerY - 20 + this.subState2 * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(220), centerX - this.getTileRow(220).length * 6, centerY - 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY + 10 - 6, this.fgColor);
        }

        this.drawLevelName(graphics);
        graphics.drawImage(this.images2[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.player.getSelectedIndex(), this.player.getListSize() - 1, 85), 0);
    }

    void drawSkillPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 30, null, this.originX, this.originY);
        graphics.setColor(16777215);
        TextRenderer.drawText(graphics, this.getTileRow(209), this.originX + 90 - this.getTileRow(209).length * 6, this.originY + 18 - 6, 16777215);

        for(int rowIndex = 0; rowIndex < this.composeTable.rows; ++rowIndex) {
            for(int colIndex = 0; colIndex < this.composeTable.columns; ++colIndex) {
                // Field 1 of the slot is used as the item id and field 2 as the number drawn
                // beside it.
                int item = this.composeTable.getSlotField(this.composeTable.getItemAt(colIndex, rowIndex), 1);
                int boxX = this.originX + 39;
                int boxY = this.originY + 41 + rowIndex * 17;
                if(item >= 0) {
                    this.drawTextLine(graphics, item, this.originX + 74, boxY + 2 + 6, 16777215);
                    graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                    this.drawNumber(graphics, this.composeTable.getSlotField(this.composeTable.getItemAt(colIndex, rowIndex), 2), this.originX + 117, boxY + 2, 0, 68);
                }

                if(this.composeTable.getCursorRow() == rowIndex && this.composeTable.getCursorColumn() == colIndex) {
                    graphics.setColor(16711680);
                    graphics.drawRect(boxX, boxY, 70, 16);
                    graphics.setColor(16777215);
                }
            }
        }

        if(this.game.textBox.isEmpty()) {
            this.game.textBox.setText(BitUtils.getText(this.composeTable.getSlotField(this.composeTable.getSelectedItemId(), 1), 2), 131, 36, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        this.updateAnimation();
        // dialogFlag 1 shows a yes/no confirmation with no quantity, unlike the buy and sell
        // popups.
        if(this.dialogFlag == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(215), centerX - this.getTileRow(215).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
        }

        this.drawLevelName(graphics);
        // The scroll range is fixed at 19 here and at 6 in the encounter panel, not taken from the
        // table size.
        graphics.drawImage(this.images2[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.composeTable.getSelectedIndex(), 19, 85), 0);
    }

    void drawEncounterPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 30, null, this.originX, this.originY);
        graphics.setColor(this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(208), this.originX + 90 - this.getTileRow(208).length * 6, this.originY + 18 - 6, this.fgColor);

        for(int rowIndex = 0; rowIndex < this.commerceTable.rows; ++rowIndex) {
            for(int colIndex = 0; colIndex < this.commerceTable.columns; ++colIndex) {
                int item = this.commerceTable.getItemAt(colIndex, rowIndex);
                int boxX = this.originX + 39;
                int boxY = this.originY + 41 + rowIndex * 17;
                if(item >= 0) {
                    this.drawTextLine(graphics, item, this.originX + 74, boxY + 2 + 6, 16777215);
                    graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                    // The listed figure is property 3 times 20.
                    this.drawNumber(graphics, BitUtils.lookupValue(item, 3) * 20, this.originX + 117, boxY + 2, 0, 68);
                }

                if(this.commerceTable.getCursorRow() == rowIndex && this.commerceTable.getCursorColumn() == colIndex) {
                    graphics.setColor(16711680);
                    graphics.drawRect(boxX, boxY, 70, 16);
                    graphics.setColor(16777215);
                }
            }
        }

        if(this.game.textBox.isEmpty()) {
            // Descriptions here use text field 1 of the item; the other panels use field 2.
            this.game.textBox.setText(BitUtils.getText(this.commerceTable.getSelectedItemId(), 1), 131, 36, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        this.updateAnimation();
        // duelState 1 shows the quantity popup for the selected listing.
        if(this.duelState == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(210), centerX - this.getTileRow(210).length * 12, centerY - 12 - 12, this.fgColor);
            // The total is property 3 times the bet times 20, matching the per-unit price in the
            // list. E.g. property 5 and a bet of 3 show 300.
            this.drawNumber(graphics, BitUtils.lookupValue(this.commerceTable.getSelectedItemId(), 3) * this.duelBet * 20, centerX, centerY - 24, 0, 68);
            TextRenderer.drawText(graphics, this.getTileRow(211), centerX - this.getTileRow(211).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
            this.drawNumber(graphics, this.duelBet, centerX - 2, centerY, 0, 68);
            graphics.drawImage(this.images2[14], centerX + 20, centerY, 0);
            Geometry.drawImageTransformed(this.images2[14], graphics, 2, centerX - 20, centerY);
        }

        this.drawLevelName(graphics);
        graphics.drawImage(this.images2[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.commerceTable.getSelectedIndex(), 6, 85), 0);
    }

    void drawLevelInfo(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 14, null, this.originX, this.originY);
        graphics.setColor(16711680);
        String progress = "";
        // focusIndex 0 to 4 selects the outline. Row 0 is the wider 112-pixel box and rows 1 to 4
        // are 85 pixels.
        if(this.focusIndex == 0) {
            graphics.drawRect(this.originX + 40, this.originY + 43, 112, 16);
        } else if(this.focusIndex == 1) {
            graphics.drawRect(this.originX + 40, this.originY + 64, 85, 16);
        } else if(this.focusIndex == 2) {
            graphics.drawRect(this.originX + 40, this.originY + 82, 85, 16);
        } else if(this.focusIndex == 3) {
            graphics.drawRect(this.originX + 40, this.originY + 105, 85, 16);
        } else if(this.focusIndex == 4) {
            graphics.drawRect(this.originX + 40, this.originY + 123, 85, 16);
        }

        graphics.setColor(this.fgColor);
        // focusIndex minus one indexes flags and levelCosts, so rows 1 to 4 map to entries 0 to 3.
        // A flag of 3 shows "满级" instead of a ratio. Otherwise the text is "cost/threshold", e.g.
        // focusIndex 2, flags[1] 1 and levelCosts[1] 150 give "150/200". Only flag values 1 and 2
        // append a threshold.
        if(this.focusIndex != 0) {
            if(flags[this.focusIndex - 1] == 3) {
                progress = new StringBuffer().append(progress).append("满级").toString();
            } else {
                progress = new StringBuffer().append(progress).append(levelCosts[this.focusIndex - 1]).append("/").toString();
                if(this.focusIndex == 1) {
                    if(flags[0] == 1) {
                        progress = new StringBuffer().append(progress).append(300).toString();
                    } else if(flags[0] == 2) {
                        progress = new StringBuffer().append(progress).append(500).toString();
                    }
                } else if(this.focusIndex == 2) {
                    if(flags[1] == 1) {
                        progress = new StringBuffer().append(progress).append(200).toString();
                    } else if(flags[1] == 2) {
                        progress = new StringBuffer().append(progress).append(400).toString();
                    }
                } else if(this.focusIndex == 3) {
                    if(flags[2] == 1) {
                        progress = new StringBuffer().append(progress).append(200).toString();
                    } else if(flags[2] == 2) {
                        progress = new StringBuffer().append(progress).append(300).toString();
                    }
                } else if(this.focusIndex == 4) {
                    if(flags[3] == 1) {
                        progress = new StringBuffer().append(progress).append(400).toString();
                    } else if(flags[3] == 2) {
                        progress = new StringBuffer().append(progress).append(600).toString();
                    }
                }
            }
        }

        TextRenderer.drawText(graphics, this.getTileRow(5), this.originX + 96 - this.getTileRow(5).length * 6, this.originY + 45, this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(6), this.originX + 82 - this.getTileRow(6).length * 6, this.originY + 66, this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(7), this.originX + 82 - this.getTileRow(7).length * 6, this.originY + 84, this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(8), this.originX + 82 - this.getTileRow(8).length * 6, this.originY + 107, this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(9), this.originX + 82 - this.getTileRow(9).length * 6, this.originY + 125, this.fgColor);
        // flags[0..3] are drawn beside rows 1 to 4 and also decide the progress text above.
        this.drawNumber(graphics, flags[0], this.originX + 138, this.originY + 67, 0, 68);
        this.drawNumber(graphics, flags[1], this.originX + 138, this.originY + 85, 0, 68);
        this.drawNumber(graphics, flags[2], this.originX + 138, this.originY + 108, 0, 68);
        this.drawNumber(graphics, flags[3], this.originX + 138, this.originY + 126, 0, 68);
        // labels is indexed by focusIndex, so it needs at least five entries. Row 0 shows its
        // label alone; other rows prefix "熟练度：" and the progress text.
        if(this.game.textBox.isEmpty()) {
            if(this.focusIndex == 0) {
                this.game.textBox.setText(this.labels[this.focusIndex], 131, 36, false, 0, 16777215);
            } else {
                this.game.textBox.setText(new StringBuffer().append("熟练度：").append(progress).append("#r").append(this.labels[this.focusIndex]).toString(), 131, 36, false, 0, 16777215);
            }
        }

        if(this.focusIndex == 0) {
            this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        } else {
            this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        }

        this.updateAnimation();
    }

    void drawHelpScreen2(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 15, null, this.originX, this.originY);
        // The colour is fetched from nextColor on each draw.
        TextRenderer.drawText(graphics, this.getTileRow(290), centerX - this.getTileRow(290).length * 6, centerY, this.nextColor());
        this.drawLevelName(graphics);
    }
}
