import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.ui.text.TextRenderer;

/**
 * 游戏界面 - 各界面的按键状态机
 */
public class GameScreen {

    public static int score;
    static byte dialogFlag2;
    static int menuIndex; // 当前选中的菜单项
    BoardModel player;
    static int counter;
    static int battleCounter;
    static byte npcFlag;
    static byte bombFlag;
    static byte level3;
    /** 金币 */
    static int gold;
    static int lineCount;
    /** 标志数组 */
    static byte[] flags2;
    static boolean loaded;
    private boolean dirty;
    static int battleTicks;
    static int cursor5;
    static int frame;
    static int[] itemOffsets;
    TextRenderer alert;
    short[][] tileMap;
    short[][] cells;
    boolean ready;
    /**
     * Records which screen opened the "not enough gold" screen 21, so showStatus can send the
     * player back there. For example, 3 returns to 23 and 9 returns to 37.
     */
    int dropY;
    int row;
    /**
     * Count of unlocked entries after the first in the handleSlotKey list, so there are level2 + 1
     * entries. checkStageUnlock only ever raises it.
     */
    int level2;
    /**
     * Visible row of the unlocked list, kept in 0..5 and never above level2.
     */
    int hintTimer;
    // 各物品用完后的一次性提示标记
    int[] bagPieces;
    /**
     * Scroll offset of the unlocked list. The chosen entry is hintTimer + pageOffset.
     */
    private int pageOffset;
    int focusIndex;
    final int capacity;
    /**
     * 0 is browsing the list, 1 waits for OK to confirm the highlighted entry, and 2 is the
     * soft-left dialog.
     */
    int dialog;
    int column;
    /**
     * Submenu level of the bag: 0 is the item list, and 1, 2 and 3 are the option menus picked
     * from the selected item id.
     */
    int rank;
    /**
     * Highlighted option inside a submenu. It wraps over 0..2 in rank 1 and 0..1 in rank 3, and is
     * left alone in rank 2.
     */
    int subState2;
    int turn;
    int choice;
    GameCanvas game;
    static byte screen = 0; // 屏幕ID
    static final byte MODE_OPTION = 27;
    static final byte MODE_SPECIAL = 36;
    private final byte KEY_LEFT;
    private final byte KEY_RIGHT;
    private final byte KEY_FIRE;

    /**
     * 物品栏按键处理
     */
    void onKeyAction(int keyCode) {
        // Ids 0..2 open the three-option menu. Ids 3..22, 45 and 54..56 open the discard-only
        // menu, and every other id opens the use/discard menu. An empty bag does nothing.
        if (isOkKey(keyCode)) {
            if (rank == 0) {
                // 按所选物品编号决定打开哪一层选项
                if (player.getListSize() > 0) {
                    if (player.getSelectedItemId() >= 0 && player.getSelectedItemId() <= 2) {
                        rank = 1;
                        subState2 = 0;
                    } else if (player.getSelectedItemId() >= 3 && player.getSelectedItemId() <= 22 || player.getSelectedItemId() == 45
                            || player.getSelectedItemId() >= 54 && player.getSelectedItemId() <= 56) {
                        rank = 2;
                        subState2 = 0;
                    } else {
                        rank = 3;
                        subState2 = 0;
                    }
                }
            } else if (rank == 1) {
                if (subState2 == 0) {
                    player.applySelected(0);
                    rank = 0;
                } else if (subState2 == 2) {
                    player.discardSelected();
                    player.selectCategory(0);
                    // Refresh runs only while items remain, so discarding the last item skips it.
                    if (player.getListSize() > 0) {
                        game.textBox.clear();
                    }
                    rank = 0;
                } else if (subState2 == 1) {
                    // When slot 1 already meets the slot 9 cap, the item is kept and only banner
                    // 19 is shown.
                    if (LevelData.getSlotData(3, 0, 1) >= LevelData.getSlotData(3, 0, 9)) {
                        setBanner(true, 19);
                    } else {
                        // Adds the item's extracted value and clamps it at the cap. For example,
                        // 80 + 30 with a cap of 100 stores 100.
                        int rest = LevelData.getSlotData(3, 0, 1) + BitUtils.lookupValue(player.getSelectedItemId(), 7);
                        if (rest > LevelData.getSlotData(3, 0, 9)) {
                            rest = LevelData.getSlotData(3, 0, 9);
                        }
                        LevelData.setSlotData(3, 0, 1, rest);
                        player.removeSelected(1);
                        player.selectCategory(0);
                        if (player.getListSize() > 0) {
                            game.textBox.clear();
                        }
                        rank = 0;
                    }
                }
            } else if (rank == 2) {
                player.discardSelected();
                player.selectCategory(0);
                if (player.getListSize() > 0) {
                    game.textBox.clear();
                }
                rank = 0;
            } else if (rank == 3) {
                if (subState2 == 1) {
                    player.discardSelected();
                    player.selectCategory(0);
                    if (player.getListSize() > 0) {
                        game.textBox.clear();
                    }
                    rank = 0;
                } else if (subState2 == 0) {
                    // 使用物品
                    if (player.getSelectedItemId() == 51) {
                        // Item 51 needs one item 54. Both are consumed, and the result is
                        // BitUtils.lookupValue on 54 with 13 plus a random offset from
                        // randomBetween(0, 5). Without a 54, nothing is consumed.
                        if (player.getCountOf(54) > 0) {
                            player.removeSelected(1);
                            player.remove(54, 1);
                            player.addItem(BitUtils.lookupValue(54, 13 + Geometry.randomBetween(0, 5)), 1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            rank = 0;
                            // The one-time prompt appears only when the last 51 is used.
                            // bagPieces[0] stops it from showing a second time.
                            if (player.getCountOf(51) == 0 && bagPieces[0] == 0) {
                                bagPieces[0] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(2);
                            }
                        } else {
                            setBanner(true, 20);
                        }
                    } else if (player.getSelectedItemId() == 52) {
                        if (player.getCountOf(55) > 0) {
                            player.removeSelected(1);
                            player.remove(55, 1);
                            player.addItem(BitUtils.lookupValue(55, 13 + Geometry.randomBetween(0, 5)), 1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            rank = 0;
                            if (player.getCountOf(52) == 0 && bagPieces[1] == 0) {
                                bagPieces[1] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(4);
                            }
                        } else {
                            setBanner(false, 21);
                        }
                    } else if (player.getSelectedItemId() == 53) {
                        if (player.getCountOf(56) > 0) {
                            player.removeSelected(1);
                            player.remove(56, 1);
                            // Item 53 draws its offset from a wider range, randomBetween(0, 8),
                            // than items 51 and 52.
                            player.addItem(BitUtils.lookupValue(56, 13 + Geometry.randomBetween(0, 8)), 1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            rank = 0;
                            if (player.getCountOf(53) == 0 && bagPieces[2] == 0) {
                                bagPieces[2] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(5);
                            }
                        } else {
                            setBanner(true, 22);
                        }
                    } else if (player.getSelectedItemId() == 48) {
                        // Use is refused once slot 3 reaches 9999. Otherwise itemOffsets[1] gains
                        // 10 before the stats are recomputed.
                        if (LevelData.getSlotData(3, 0, 3) >= 9999) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[1] += 10;
                            refreshStats(level3);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(48) == 0 && bagPieces[3] == 0) {
                                bagPieces[3] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(6);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 49) {
                        // Refused at 9999 in slot 5. Each use adds 1 to itemOffsets[2].
                        if (LevelData.getSlotData(3, 0, 5) >= 9999) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[2]++;
                            refreshStats(level3);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(49) == 0 && bagPieces[4] == 0) {
                                bagPieces[4] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(7);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 50) {
                        // Refused at 99 in slot 7. Each use adds 5 to itemOffsets[3].
                        if (LevelData.getSlotData(3, 0, 7) >= 99) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[3] += 5;
                            refreshStats(level3);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(50) == 0 && bagPieces[5] == 0) {
                                bagPieces[5] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(8);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 46) {
                        // Raises level3 by one, never past 99.
                        if (level3 >= 99) {
                            setBanner(true, 25);
                        } else {
                            level3++;
                            if (level3 > 99) {
                                level3 = 99;
                            }
                            // These thresholds are checked on every use, so collectBonus runs
                            // again on each later use at or above 20, 30 or 40, not only when a
                            // threshold is first crossed.
                            if (level3 >= 20) {
                                collectBonus(11);
                            }
                            if (level3 >= 30) {
                                collectBonus(12);
                            }
                            if (level3 >= 40) {
                                collectBonus(13);
                            }
                            // Stats are recomputed from the new level3 before syncTimer runs.
                            refreshStats(level3);
                            syncTimer();
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(46) == 0 && bagPieces[6] == 0) {
                                bagPieces[6] = 1;
                                screen = 38;
                                alert.clear();
                                setSelection(9);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 47) {
                        // Each use adds 2, so the first, third and fifth uses reach 2, 6 and 10.
                        // For example, the third use brings lineCount to 6 and collects bonus 15.
                        // There is no cap and no one-time prompt for item 47.
                        lineCount += 2;
                        if (lineCount >= 2) {
                            collectBonus(14);
                        }
                        if (lineCount >= 6) {
                            collectBonus(15);
                        }
                        if (lineCount >= 10) {
                            collectBonus(16);
                        }
                        player.removeSelected(1);
                        player.selectCategory(0);
                        if (player.getListSize() > 0) {
                            game.textBox.clear();
                        }
                        rank = 0;
                    }
                }
            }
        } else if (isSoftLeft(keyCode)) {
            // From the list, soft-left leaves the bag. From any submenu it clears the banner and
            // returns to the list.
            if (rank == 0) {
                screen = 0;
            } else if (rank == 1 || rank == 2 || rank == 3) {
                setBanner(false, 0);
                rank = 0;
            }
        } else if (isUpKey(keyCode)) {
            if (rank == 0) {
                if (player.getListSize() > 0) {
                    player.selectPrevious(1);
                    game.textBox.clear();
                }
            } else if (rank == 1) {
                subState2--;
                if (subState2 < 0) {
                    subState2 = 2;
                }
            } else if (rank == 2) {
            } else if (rank == 3) {
                subState2--;
                if (subState2 < 0) {
                    subState2 = 1;
                }
            }
        } else if (isDownKey(keyCode)) {
            if (rank == 0) {
                if (player.getListSize() > 0) {
                    player.selectNext(1);
                    game.textBox.clear();
                }
            } else if (rank == 1) {
                subState2++;
                if (subState2 > 2) {
                    subState2 = 0;
                }
            } else if (rank == 2) {
            } else if (rank == 3) {
                subState2++;
                if (subState2 > 1) {
                    subState2 = 0;
                }
            }
        } else if (isLeftKey(keyCode)) {
            // Left and right switch to screens 8 and 11, but only from the list, never from an
            // open submenu.
            if (rank == 0) {
                screen = 8;
                player.configure(5, 4, false);
                player.selectCategory(1);
            }
        } else if (isRightKey(keyCode)) {
            if (rank == 0) {
                screen = 11;
                game.textBox.clear();
            }
        }
    }

    /**
     * Tab screen with five focus rows that wrap over 0..4. Left opens the bag with the same
     * configure(1, 6, false) call that handleMenuSelect uses.
     */
    void onKeyDown(int keyCode) {
        if (isSoftLeft(keyCode)) {
            screen = 0;
        } else if (isLeftKey(keyCode)) {
            screen = 4;
            player.configure(1, 6, false);
            player.selectCategory(0);
            if (player.getListSize() > 0) {
                game.textBox.clear();
            }
        } else if (isRightKey(keyCode)) {
            screen = 10;
        } else if (isUpKey(keyCode)) {
            focusIndex--;
            if (focusIndex < 0) {
                focusIndex = 4;
            }
            game.textBox.clear();
        } else if (isDownKey(keyCode)) {
            focusIndex++;
            if (focusIndex > 4) {
                focusIndex = 0;
            }
            game.textBox.clear();
        }
    }

    void onKeyCancel(int keyCode) {
        if (isSoftLeft(keyCode)) {
            setBanner(false, 0);
            screen = 0;
        } else if (isLeftKey(keyCode)) {
            setBanner(false, 0);
            screen = 11;
            game.textBox.clear();
        } else if (isRightKey(keyCode)) {
            setBanner(false, 0);
            screen = 9;
            alert.clear();
        } else if (isOkKey(keyCode)) {
            // OK queues action 6 and returns to screen 0.
            screen = 0;
            setPendingAction(6);
        }
    }

    void onKeyUp(int keyCode) {
        if (isSoftLeft(keyCode)) {
            screen = 0;
        }
    }

    void resetOnClear(int keyCode) {
        if (isSoftLeft(keyCode)) {
            screen = 0;
        }
    }

    // 按关卡编号解锁新选项或显示一次性提示，否则开始下一回合
    void checkStageUnlock(int keyCode) {
        // For each stage, the first OK raises level2 and opens the unlock list on screen 15. A
        // later OK shows the stage hint on screen 17 once, and after that starts the turn. Stages
        // not listed here ignore OK.
        if (isOkKey(keyCode)) {
            if ((getStage()) == 4) {
                if (level2 < 1) {
                    level2 = 1;
                    // Stage 4 also puts the list cursor on row 1 at the top of the page. It has no
                    // flags2 hint.
                    hintTimer = 1;
                    pageOffset = 0;
                    screen = 15;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 9) {
                if (level2 < 2) {
                    level2 = 2;
                    screen = 15;
                } else if (flags2[1] == 0) {
                    flags2[1] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 16) {
                if (level2 < 3) {
                    level2 = 3;
                    screen = 15;
                } else if (flags2[2] == 0) {
                    flags2[2] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 23) {
                if (level2 < 4) {
                    level2 = 4;
                    screen = 15;
                } else if (flags2[3] == 0) {
                    flags2[3] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 28) {
                if (level2 < 5) {
                    level2 = 5;
                    screen = 15;
                } else if (flags2[4] == 0) {
                    flags2[4] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 34) {
                if (level2 < 6) {
                    level2 = 6;
                    screen = 15;
                } else if (flags2[5] == 0) {
                    flags2[5] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 39) {
                if (level2 < 7) {
                    level2 = 7;
                    screen = 15;
                } else if (flags2[6] == 0) {
                    flags2[6] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 41 || (getStage()) == 42) {
                if (level2 < 8) {
                    level2 = 8;
                    screen = 15;
                } else if (flags2[7] == 0) {
                    flags2[7] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 44 || (getStage()) == 45 || (getStage()) == 46) {
                if (level2 < 9) {
                    level2 = 9;
                    screen = 15;
                } else if (flags2[8] == 0) {
                    flags2[8] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 48 || (getStage()) == 49 || (getStage()) == 50) {
                if (level2 < 10) {
                    level2 = 10;
                    screen = 15;
                } else if (flags2[9] == 0) {
                    flags2[9] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 57) {
                // Stage 57 unlocks nothing and only has the one-time hint.
                if (flags2[10] == 0) {
                    flags2[10] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            }
        }
    }

    // 花费 3000 购买
    void tryBuyItem(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            // The balance is read through checkUnlocks_gold(), and the price is then taken from
            // gold.
            if (checkUnlocks_gold() < 3000) {
                screen = 21;
                alert.clear();
                dropY = 1;
            } else {
                gold = gold - 3000;
                npcFlag = 1;
                setBanner(true, 11);
                screen = 0;
            }
        }
    }

    // 金币不足提示后按 dropY 返回来源界面
    void showStatus(int keyCode) {
        // Only key -7 leaves this screen, and OK does nothing. Codes 1 and 9 also reset the alert.
        // An unknown or unset dropY falls back to screen 0.
        if (keyCode == -7) {
            if (dropY == 1) {
                screen = 20;
                alert.clear();
            } else if (dropY == 2) {
                screen = 22;
            } else if (dropY == 3) {
                screen = 23;
            } else if (dropY == 4) {
                screen = 24;
            } else if (dropY == 5) {
                screen = 25;
            } else if (dropY == 6) {
                screen = 26;
            } else if (dropY == 7) {
                screen = 27;
            } else if (dropY == 8) {
                screen = 28;
            } else if (dropY == 9) {
                screen = 37;
                alert.clear();
            } else {
                screen = 0;
            }
        } else if (isOkKey(keyCode)) {
        }
    }

    // 花费 500 购买
    void tryBuyPotion(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            if (checkUnlocks_gold() < 500) {
                screen = 21;
                alert.clear();
                dropY = 8;
            } else {
                gold = gold - 500;
                // Item 45 lands in the discard-only group of onKeyAction.
                player.addItem(45, 1);
                setBanner(true, 11);
                screen = 0;
            }
        }
    }

    // 花费 2000 购买
    void tryBuyBomb(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            if (checkUnlocks_gold() < 2000) {
                screen = 21;
                alert.clear();
                dropY = 9;
            } else {
                gold = gold - 2000;
                bombFlag = 1;
                setBanner(true, 11);
                alert.clear();
                screen = 0;
            }
        }
    }

    void openHelp(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            screen = 16;
        }
    }

    void handleMenuSelect(int keyCode) {
        // Only menuIndex values 0, 2, 4..10 react to -7. Any other value stays on this screen.
        if (keyCode == -7) {
            if (menuIndex == 0) {
                screen = 0;
            } else if (menuIndex == 10) {
                screen = 5;
                game.textBox.clear();
            } else if (menuIndex == 2 || (menuIndex >= 4 && menuIndex <= 9)) {
                screen = 4;
                player.configure(1, 6, false);
                player.selectCategory(0);
                game.textBox.clear();
            }
        } else if (isOkKey(keyCode)) {
            screen = 0;
            setPendingAction(6);
        }
    }

    void openMainMenu(int keyCode) {
        if (keyCode == -7) {
            setPendingAction(4);
        } else if (isOkKey(keyCode)) {
            screen = 0;
            setScreen(0, 2);
        }
    }

    // 按关卡编号显示一次性提示，否则开始下一回合
    void checkUnlocks(int keyCode) {
        // Same as checkStageUnlock without raising level2. Stage 4 goes straight to the turn, and
        // stage 57 and unlisted stages ignore OK.
        if (isOkKey(keyCode)) {
            if ((getStage()) == 4) {
                screen = 0;
                beginTurn(true);
            } else if ((getStage()) == 9) {
                if (flags2[1] == 0) {
                    flags2[1] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 16) {
                if (flags2[2] == 0) {
                    flags2[2] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 23) {
                if (flags2[3] == 0) {
                    flags2[3] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 28) {
                if (flags2[4] == 0) {
                    flags2[4] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 34) {
                if (flags2[5] == 0) {
                    flags2[5] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 39) {
                if (flags2[6] == 0) {
                    flags2[6] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 41 || (getStage()) == 42) {
                if (flags2[7] == 0) {
                    flags2[7] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 44 || (getStage()) == 45 || (getStage()) == 46) {
                if (flags2[8] == 0) {
                    flags2[8] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 48 || (getStage()) == 49 || (getStage()) == 50) {
                if (flags2[9] == 0) {
                    flags2[9] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            }
        }
    }

    // 已解锁选项列表：最多显示 6 行，超出部分通过 pageOffset 滚动
    void handleSlotKey(int keyCode) {
        if (isOkKey(keyCode)) {
            // The highlighted row plus the scroll offset gives the entry index 0..10. Each index
            // maps to its own pending action.
            int bagIndex = hintTimer + pageOffset;
            // The first OK only arms the confirmation, and the second OK starts the entry.
            if (dialog == 0) {
                dialog = 1;
            } else if (dialog == 1) {
                if (bagIndex == 0) {
                    setPendingAction(5);
                } else if (bagIndex == 1) {
                    setPendingAction(11);
                } else if (bagIndex == 2) {
                    setPendingAction(13);
                } else if (bagIndex == 3) {
                    setPendingAction(14);
                } else if (bagIndex == 4) {
                    setPendingAction(17);
                } else if (bagIndex == 5) {
                    setPendingAction(19);
                } else if (bagIndex == 6) {
                    setPendingAction(20);
                } else if (bagIndex == 7) {
                    setPendingAction(21);
                } else if (bagIndex == 8) {
                    setPendingAction(22);
                } else if (bagIndex == 9) {
                    setPendingAction(23);
                } else if (bagIndex == 10) {
                    setPendingAction(24);
                }
                // The battle counters are cleared on every confirm, even when the index matches no
                // action.
                battleCounter = 0;
                battleTicks=0;
                dialog = 0;
            } else if (dialog == 2) {
                setPendingAction(10);
                dialog = 0;
            }
        } else if (isSoftLeft(keyCode)) {
            if (dialog == 0) {
                dialog = 2;
            } else if (dialog == 1 || dialog == 2) {
                dialog = 0;
            }
        } else if (isUpKey(keyCode)) {
            if (dialog == 0) {
                // On the top visible row, up scrolls the page back instead, stopping at offset 0.
                if (hintTimer == 0) {
                    pageOffset--;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                } else {
                    hintTimer--;
                    if (hintTimer < 0) {
                        hintTimer = 0;
                    }
                }
            }
        } else if (isDownKey(keyCode)) {
            if (dialog == 0) {
                hintTimer++;
                if (hintTimer > level2) {
                    hintTimer = level2;
                }
                // Past row 5 the cursor stays on the last row and the page scrolls instead. The
                // scroll is undone once it would pass the last entry. For example, with level2 =
                // 8, offsets run 0..3, and index 8 is the lowest reachable entry.
                if (hintTimer > 5) {
                    hintTimer = 5;
                    pageOffset++;
                    if (pageOffset + hintTimer > level2) {
                        pageOffset--;
                    }
                }
            }
        }
    }

    void closeMenu(int keyCode) {
        if (isOkKey(keyCode)) {
            screen = 0;
            beginTurn(true);
        }
    }

    void onReset(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            screen = 0;
        }
    }

    // 商店：三种商品，价格 50/100/200
    void handleShopKey(int keyCode) {
        if (keyCode == -7) {
            screen = 0;
        } else if (isUpKey(keyCode)) {
            // Wraps over the three goods. They are items 51, 52 and 53, the same ones used with
            // 54, 55 and 56 in the bag.
            choice = choice - 1;
            if (choice < 0) {
                choice = 2;
            }
        } else if (isDownKey(keyCode)) {
            choice = choice + 1;
            if (choice > 2) {
                choice = 0;
            }
        } else if (isOkKey(keyCode)) {
            if (choice == 0) {
                if (checkUnlocks_gold() < 50) {
                    screen = 21;
                    alert.clear();
                    // All three goods use return code 3, so a shortage always goes back to screen
                    // 23.
                    dropY = 3;
                } else {
                    gold = gold - 50;
                    player.addItem(51, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            } else if (choice == 1) {
                if (checkUnlocks_gold() < 100) {
                    screen = 21;
                    alert.clear();
                    dropY = 3;
                } else {
                    gold = gold - 100;
                    player.addItem(52, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            } else if (choice == 2) {
                if (checkUnlocks_gold() < 200) {
                    alert.clear();
                    screen = 21;
                    dropY = 3;
                } else {
                    gold = gold - 200;
                    player.addItem(53, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            }
        }
    }

}
