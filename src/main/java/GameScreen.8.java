import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.ComposeLoader;
import engine.ui.text.TextRenderer;
import engine.world.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen {

    static final boolean debug = false;

    public static final String channelTag = "N73";

    public static boolean musicEnabled = true;

    /** 暂停状态 */
    public static boolean paused = false;

    public static int score;

    static byte dialogFlag2;

    static int counter;

    static boolean needsRefresh;

    BoardModel player;

    ComposeLoader composeTable;

    CommerceLoader commerceTable;

    static int cursorIndex;

    static int combo2;

    static int attackValue;

    static int gold;

    byte[] achieved;

    static boolean loaded;

    private boolean dirty;

    static int cursor5;

    static int frame;

    private byte lastKey;

    static boolean active;

    int lastSlotA;

    TextRenderer alert;

    short[][] cells;

    short[][] tileMap;

    boolean ready;

    int dropY;

    int col;

    int row;

    byte direction;

    static byte difficulty2;

    static byte flagB;

    int[] bagPieces;

    int loopCounter;

    int screenIndex;

    int phase3;

    private byte cursor2;

    final int capacity;

    int menuIndex2;

    int byteCount;

    int duelState;

    int duelBet;

    int column;

    int frame2;

    int drawMode;

    private final byte[] buffer;

    int rank;

    int battleState;

    int cursor;

    int dialogFlag;

    int shopIndex;

    int boostIndex;

    int newIndex;

    int longIndex;

    GameCanvas game;

    /** 当前屏幕ID（按键处理分发用） */
    static byte screen = GameScreen.MODE_TITLE;

    static final byte MODE_TITLE = 0;

    static final byte MODE_STAGE_SELECT = 3;

    static final byte MODE_ITEM = 10;

    static final byte MODE_END = 36;

    private final byte KEY_LEFT;

    private final byte KEY_RIGHT;

    private final byte KEY_FIRE;

    String[] helpTexts;

    String[] labels;

    /**
     * Currency exchange screen. Up and down wrap shopIndex through 0..2. The three offers trade
     * 200, 500 or 3000 gold for 10000, 30000 or 400000 funds.
     */
    void handleUpgradeKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isUpKey(vz)) // 上键
        {
            if (--shopIndex < 0) {
                shopIndex = 2;
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (++shopIndex > 2) {
                shopIndex = 0;
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (shopIndex == 0) {
                // Short on gold, the player goes to screen 21 with the alert reset. dropY tells
                // that screen which shop sent it: 2 here, 4 for attack, 5 for items, 6 and 7 for
                // the two single purchases.
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    dropY = 2;
                    return;
                }

                // Funds are capped at 999999 after each credit. For example, 995000 + 10000 stores
                // 999999.
                gold -= 200;
                player.setFunds(player.getFunds() + 10000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (shopIndex == 1) {
                if (getGold() < 500) {
                    screen = 21;
                    alert.clear();
                    dropY = 2;
                    return;
                }

                gold -= 500;
                player.setFunds(player.getFunds() + 30000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (shopIndex == 2) {
                if (getGold() < 3000) {
                    screen = 21;
                    alert.clear();
                    dropY = 2;
                    return;
                }

                gold -= 3000;
                player.setFunds(player.getFunds() + 400000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_TITLE;
            }
        }
    }

    /**
     * Attack purchase screen. The offers cost 40, 300 or 2000 gold for +1, +10 or +100 attack, and
     * attackValue is capped at 9999.
     */
    void handlePurchaseKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isUpKey(vz)) // 上键
        {
            if (--menuIndex2 < 0) {
                menuIndex2 = 2;
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (++menuIndex2 > 2) {
                menuIndex2 = 0;
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (menuIndex2 == 0) {
                if (getGold() < 40) {
                    screen = 21;
                    alert.clear();
                    dropY = 4;
                    return;
                }

                gold -= 40;
                attackValue++;
                if (attackValue > 9999) {
                    attackValue = 9999;
                }

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (menuIndex2 == 1) {
                if (getGold() < 300) {
                    screen = 21;
                    alert.clear();
                    dropY = 4;
                    return;
                }

                gold -= 300;
                attackValue += 10;
                if (attackValue > 9999) {
                    attackValue = 9999;
                }

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (menuIndex2 == 2) {
                if (getGold() < 2000) {
                    screen = 21;
                    alert.clear();
                    dropY = 4;
                    return;
                }

                gold -= 2000;
                attackValue += 100;
                if (attackValue > 9999) {
                    attackValue = 9999;
                }

                setBanner(true, 11);
                screen = MODE_TITLE;
            }
        }
    }

    /**
     * Item shop. boostIndex wraps through 0..4, and the entries sell items 46 to 50 at 600, 2000,
     * 200, 200 and 150 gold. These ids fall in the 44..53 range that the inventory refuses to
     * sell.
     */
    void handleTrainingKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isUpKey(vz)) // 上键
        {
            if (--boostIndex < 0) {
                boostIndex = 4;
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (++boostIndex > 4) {
                boostIndex = 0;
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (boostIndex == 0) {
                if (getGold() < 600) {
                    screen = 21;
                    alert.clear();
                    dropY = 5;
                    return;
                }

                gold -= 600;
                player.addItem(46, 1);

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (boostIndex == 1) {
                if (getGold() < 2000) {
                    screen = 21;
                    alert.clear();
                    dropY = 5;
                    return;
                }

                gold -= 2000;
                player.addItem(47, 1);

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (boostIndex == 2) {
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    dropY = 5;
                    return;
                }

                gold -= 200;
                player.addItem(48, 1);

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (boostIndex == 3) {
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    dropY = 5;
                    return;
                }

                gold -= 200;
                player.addItem(49, 1);

                setBanner(true, 11);
                screen = MODE_TITLE;

            } else if (boostIndex == 4) {
                if (getGold() < 150) {
                    screen = 21;
                    alert.clear();
                    dropY = 5;
                    return;
                }

                gold -= 150;
                player.addItem(50, 1);

                setBanner(true, 11);
                screen = MODE_TITLE;
            }
        }
    }

    /**
     * Buys the item whose id is held in frame2 for 2000 gold and sets difficulty2.
     */
    void handleTravelKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isOkKey(vz)) // 中键
        {
            if (getGold() < 2000) {
                screen = 21;
                alert.clear();
                dropY = 6;
                return;
            }

            gold -= 2000;

            difficulty2 = 1;
            // 两者都已购买时
            if (difficulty2 == 1 && flagB == 1) {
                collectBonus(1);
            }

            player.addItem(frame2, 1);

            // Fields 0 and 1 are cleared on the last list entry. This relies on addItem leaving
            // the new item at index size() - 1.
            player.setItemValue(player.size() - 1, 0, 0);
            player.setItemValue(player.size() - 1, 1, 0);

            setBanner(true, 11);
            screen = MODE_TITLE;
        }
    }

    /**
     * Same flow as handleTravelKey, but it sets flagB and adds the item id held in drawMode.
     */
    void handleRelicKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isOkKey(vz)) // 中键
        {
            if (getGold() < 2000) {
                screen = 21;
                alert.clear();
                dropY = 7;
                return;
            }

            gold -= 2000;

            flagB = 1;
            // 两者都已购买时
            if (difficulty2 == 1 && flagB == 1) {
                collectBonus(1);
            }

            player.addItem(drawMode, 1);

            player.setItemValue(player.size() - 1, 0, 0);
            player.setItemValue(player.size() - 1, 1, 0);

            setBanner(true, 11);
            screen = MODE_TITLE;
        }
    }

    /**
     * Hub for screen 30. Entry 0 opens trading on screen 5 with duelState cleared. Entry 1 opens
     * the inventory on screen 35. Entry 2 opens screen 36, the same id as MODE_END. Back from each
     * of these screens returns to 30.
     */
    void handleMenuSelectKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isOkKey(vz)) // 中键：确认
        {
            if (newIndex == 0) {
                screen = 5;
                duelState = 0;
                game.textBox.clear();

            } else if (newIndex == 1) {
                screen = 35;
                player.configure(1, 6, false);
                player.selectCategory(-1);

                // The pager is reset only when the filtered list has entries.
                if (player.getListSize() > 0) {
                    game.textBox.clear();
                }

            } else if (newIndex == 2) {
                screen = 36;
                game.textBox.clear();
            }
        } else if (isUpKey(vz)) // 上键
        {
            if (--newIndex < 0) {
                newIndex = 2;
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (++newIndex > 2) {
                newIndex = 0;
            }
        }
    }

    /**
     * Hub for screen 31. It opens text pages 32 to 34, and back from each page returns to 31.
     */
    void handleSubmenuKey(int vz) {

        if (vz == -7) {
            screen = MODE_TITLE;

        } else if (isOkKey(vz)) {
            if (longIndex == 0) {
                screen = 32;
                game.textBox.clear();

            } else if (longIndex == 1) {
                screen = 33;
                game.textBox.clear();

            } else if (longIndex == 2) {
                screen = 34;
                game.textBox.clear();
            }
        } else if (isUpKey(vz)) {
            if (--longIndex < 0) {
                longIndex = 2;
            }
        } else if (isDownKey(vz)) {
            if (++longIndex > 2) {
                longIndex = 0;
            }
        }
    }

    void handleAckKey(int vz) {

        if (vz == -7) {
            screen = 31;
        } else if (isOkKey(vz)) // 中
        {
            game.textBox.nextPage();
        }
    }

    void handleRetryKey(int vz) {

        if (vz == -7) {
            screen = 31;
        } else if (isOkKey(vz)) // 中
        {
            game.textBox.nextPage();
        }
    }

    void handleConfirmKey(int vz) {

        if (vz == -7) {
            screen = 31;
        } else if (isOkKey(vz)) // 中
        {
            game.textBox.nextPage();
        }
    }

    /**
     * Sell screen. battleState 0 browses the list; battleState 1 picks a quantity in cursor,
     * ranging from 1 to getSelectedCount().
     */
    void handleInventoryKey(int vz) {

        if (isUpKey(vz)) // 上键
        {
            if (battleState == 0 && player.getListSize() > 0) {
                player.selectPrevious(player.columns);
                game.textBox.clear();
            }

        } else if (isDownKey(vz)) // 下键
        {
            if (battleState == 0 && player.getListSize() > 0) {
                player.selectNext(player.columns);
                game.textBox.clear();
            }

        } else if (isSoftLeft(vz)) // 返回键
        {
            if (battleState == 0) {
                screen = 30;
                setBanner(false, 0);
            } else if (battleState == 1) {
                battleState = 0;
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (battleState == 0) {
                // Item 33 and items 44..53 cannot be sold, so banner 12 shows instead of the
                // quantity picker.
                if (player.getSelectedItemId() == 33 || player.getSelectedItemId() >= 44
                        && player.getSelectedItemId() <= 53) {
                    setBanner(false, 12);
                } else if (player.getListSize() > 0) {
                    battleState = 1;
                    cursor = 1;
                    setBanner(false, 0);
                }

            } else if (battleState == 1) {
                battleState = 0;
                // Sale value is attribute 3 times the quantity. For example, 4 units with
                // attribute 3 of 250 add 1000, capped at 999999.
                player.setFunds(player.getFunds() + BitUtils.lookupValue(
                        player.getSelectedItemId(), 3)
                        * cursor);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }
                player.removeSelected(cursor);

                if (player.getListSize() > 0) {
                    game.textBox.clear();
                }
            }
        } else if (isLeftKey(vz)) // 左
        {
            if (battleState == 1 && --cursor < 1) {
                cursor = 1;
            }
        } else if (isRightKey(vz)) // 右
        {
            if (battleState == 1 && ++cursor > player.getSelectedCount()) {
                cursor = player.getSelectedCount();
            }
        }
    }

    /**
     * Compose screen. dialogFlag 0 browses recipes and 1 awaits confirmation. After an attempt
     * dialogFlag stays 1, so another confirm retries the same recipe.
     */
    void handleEncounterKey(int vz) {

        if (isUpKey(vz)) // 上键
        {
            if (dialogFlag == 0) {
                composeTable.selectPrevious(composeTable.columns);
                game.textBox.clear();
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (dialogFlag == 0) {
                composeTable.selectNext(composeTable.columns);
                game.textBox.clear();
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (dialogFlag == 0) {
                dialogFlag = 1;

            } else if (dialogFlag == 1) {
                // Column 2 of the recipe is its cost. The funds, capacity and attempt checks come
                // first; their banners are 13 for no funds, 14 for no room and 15 when no attempt
                // is allowed.
                if (player.getFunds() >= composeTable.getSlotField(
                        composeTable.getSelectedIndex(), 2)) {
                    if (composeTable.canCarry(
                            player, composeTable.getSelectedIndex(), 1)) {
                        if (composeTable.canAttempt(
                                player, composeTable.getSelectedIndex(), 1)) {
                            // The attempt is recorded before the roll, so it counts even when the
                            // roll fails.
                            composeTable.recordAttempt(
                                    player, composeTable.getSelectedIndex(), 1);

                            // 随机判定是否成功
                            int roll = Geometry.randomBetween(0, 100);
                            // Column 3 is the success percentage. roll < 30 succeeds for a value
                            // of 30, assuming random returns 0..99 or 0..100.
                            if (roll < composeTable.getSlotField(composeTable
                                    .getSelectedIndex(), 3)) {
                                player.addItem(
                                        composeTable.getSlotField(composeTable.getSelectedIndex(), 1), 1);
                                player.setItemValue(player.size() - 1, 0, 0);
                                player.setItemValue(player.size() - 1, 1, 0);

                                setBanner(true, 16);
                            } else {
                                setBanner(true, 17);
                            }

                            // The cost is charged on both success and failure.
                            player.setFunds(player.getFunds()
                                    - composeTable.getSlotField(composeTable.getSelectedIndex(), 2));

                        } else {
                            setBanner(true, 15);
                        }
                    } else {
                        setBanner(true, 14);
                    }
                } else if (byteCount == 0) {
                    byteCount = 1;
                    screen = 38;
                    alert.clear();
                    setSelection(10);
                } else {
                    setBanner(true, 13);
                }
            }

        } else if (isSoftLeft(vz)) // 返回键
        {
            if (dialogFlag == 0) {
                screen = 30;
            } else if (dialogFlag == 1) {
                dialogFlag = 0;
                setBanner(false, 0);
            }
        }
    }

    /**
     * Buy screen. duelState 0 browses and 1 picks a quantity in duelBet, ranging from 1 to 10.
     * Price is 20 times attribute 3 times duelBet; for example, attribute 5 and 3 units cost 300.
     */
    void handleDuelKey(int vz) {

        if (isUpKey(vz)) // 上键
        {
            if (duelState == 0) {
                commerceTable.selectPrevious(commerceTable.columns);
                game.textBox.clear();
            }
        } else if (isDownKey(vz)) // 下键
        {
            if (duelState == 0) {
                commerceTable.selectNext(commerceTable.columns);
                game.textBox.clear();
            }
        } else if (isOkKey(vz)) // 中键
        {
            if (duelState == 0) {
                duelState = 1;
                duelBet = 1;

            } else if (duelState == 1) {
                if (player.getFunds() >= 20
                        * BitUtils.lookupValue(
                                commerceTable.getSelectedItemId(), 3)
                                * duelBet) {
                    if (commerceTable.canBuy(player,
                            duelBet)) {
                        player.setFunds(player.getFunds()
                                - 20
                                * BitUtils.lookupValue(
                                        commerceTable.getSelectedItemId(), 3)
                                * duelBet);

                        player.addItem(
                                commerceTable.getSelectedItemId(), duelBet);

                        player.setItemValue(player.size() - 1, 0, 0);
                        player.setItemValue(player.size() - 1, 1, 0);
                        setBanner(true, 18);
                    } else {
                        setBanner(true, 14);
                    }

                } else if (byteCount == 0) {
                    byteCount = 1;
                    screen = 38;
                    alert.clear();
                    setSelection(10);

                } else {
                    setBanner(true, 13);
                }
                // Every confirm in the quantity step returns to browsing, whether it succeeded,
                // failed or was diverted to screen 38.
                duelState = 0;
            }

        } else if (isSoftLeft(vz)) // 返回键
        {
            if (duelState == 0) {
                screen = 30;
                setBanner(false, 0);

            } else if (duelState == 1) {
                duelState = 0;
                setBanner(false, 0);
            }

        } else if (isLeftKey(vz)) // 左
        {
            if (duelState == 1 && --duelBet < 1) {
                duelBet = 1;
            }

        } else if (isRightKey(vz)) // 右
        {
            if (duelState == 1 && ++duelBet > 10) {
                duelBet = 10;
            }
        }
    }

    /**
     * While paused, every key is dropped. Screen ids with no case here, such as 6, ignore keys
     * entirely.
     */
    public void dispatchKey(int vz) {
        if (paused) {
            return;
        }
        switch (screen) {
            case 0:
                handleKey(vz);
                break;
            case 1:
                handleShopKey2(vz);
                break;
            case 2:
                handleMenuKey(vz);
                break;
            case 3:
                handleSoftKeyA(vz);
                break;
            case 4:
                onKeyAction(vz);
                break;
            case 5:
                handleDuelKey(vz);
                break;
            case 7:
                handleTalkKey(vz);
                break;
            case 8:
                // On screens 8, 12 and 13, keys are ignored while isTalking() is true.
                if (!isTalking())
                    handleTradeKey(vz);
                break;
            case 9:
                handleScrollKey(vz);
                break;
            case 10:
                onKeyCancel(vz);
                break;
            case 11:
                onKeyDown(vz);
                break;
            case 12:
                if (!isTalking())
                    onKeyUp(vz);
                break;
            case 13:
                if (!isTalking())
                    resetOnClear(vz);
                break;
            case 14:
                checkStageUnlock(vz);
                break;
            case 15:
                checkUnlocks(vz);
                break;
            case 16:
                handleSlotKey(vz);
                break;
            case 17:
                closeMenu(vz);
                break;
            case 18:
                openMainMenu(vz);
                break;
            case 19:
                onReset(vz);
                break;
            case 20:
                tryBuyItem(vz);
                break;
            case 21:
                showStatus(vz);
                break;
            case 22:
                handleUpgradeKey(vz);
                break;
            case 23:
                handleShopKey(vz);
                break;
            case 24:
                handlePurchaseKey(vz);
                break;
            case 25:
                handleTrainingKey(vz);
                break;
            case 26:
                handleTravelKey(vz);
                break;
            case 27:
                handleRelicKey(vz);
                break;
            case 28:
                tryBuyPotion(vz);
                break;
            case 29:
                openHelp(vz);
                break;
            case 30:
                handleMenuSelectKey(vz);
                break;
            case 31:
                handleSubmenuKey(vz);
                break;
            case 32:
                handleAckKey(vz);
                break;
            case 33:
                handleRetryKey(vz);
                break;
            case 34:
                handleConfirmKey(vz);
                break;
            case 35:
                handleInventoryKey(vz);
                break;
            case 36:
                handleEncounterKey(vz);
                break;
            case 37:
                tryBuyBomb(vz);
                break;
            case 38:
                handleMenuSelect(vz);
                break;
            case 39:
                handleSoftKeyB(vz);
                break;
            case 40:
                handleSettingsKey(vz);
                break;
        }
    }

    /**
     * Only screen 0 forwards key releases, and only while CommandRunner is inactive.
     */
    public void forwardKeyToScreen(int vz) {
        // 仅在屏幕0时把按键转给游戏场景
        if (paused) {
            return;
        }
        switch (screen) {
            case 0:
                if (!CommandRunner.isActive) {
                    game.heroLayer.onKeyReleased(vz);
                }
                break;
        }
    }

    /**
     * Advances the scripted flow by phase3. In phase 1 the first two calls queue action 16. The
     * third call resets loopCounter to 0, queues action 4 and clears CommandRunner.isActive, so
     * the cycle is 16, 16, 4.
     */
    public void updateTimer() {
        // 按 phase3 推进当前流程
        if (phase3 == 0) {
            setCurrentStage((byte) 18);

        } else if (phase3 == 1) {
            loopCounter++;
            if (loopCounter < 3) {
                setPendingAction(16);
            } else {
                loopCounter = 0;
                setPendingAction(4);
                CommandRunner.isActive = false;
            }

        } else if (phase3 == 2) {
            setPendingAction(4);
        }
    }

    /**
     * Leaves the phased flow: the sub-step and phase return to 0, GameCanvas.state becomes 3
     * and the pager is reset.
     */
    public void resetState() {
        screenIndex = 0;
        phase3 = 0;
        GameCanvas.state = 3;
        game.textBox.clear();
    }

    /**
     * Key codes follow MIDP Canvas: 50 and 56 are KEY_NUM2 and KEY_NUM8, 53 is KEY_NUM5, and 1, 6
     * and 8 are the UP, DOWN and FIRE game actions. -7 acts as back.
     */
    public void handleStateKey(int vz) {
        switch (screenIndex) {
            case 0:
                if (vz == 50 || vz == 1) {
                    game.textBox.previousPage();
                } else if (vz == 56 || vz == 6) {
                    game.textBox.nextPage();
                } else if (vz == -7) {
                    game.textBox.clear();
                    // updateTimer must run before resetState, because resetState zeroes phase3 and
                    // the timer would then always take phase 0.
                    updateTimer();
                    resetState();
                } else if (vz == -6 || vz == 53 || vz == 8) {
                    // A confirm key first pages through the text. The dialog opens only once the
                    // pager has no more pages.
                    if (game.textBox.hasNextPage()) {
                        game.textBox.nextPage();
                    } else {
                        screenIndex = 1;
                        game.purchaseDialog.open(phase3, 0);
                    }
                }
                break;

            case 1:
                if (isTransitionKey(vz)) {
                    // isTransitionKey may already have changed or closed the dialog. States 1 and
                    // 3 send the player back to the text pages; any other state ends the flow.
                    if (game.purchaseDialog.state == 3 || game.purchaseDialog.state == 1) {
                        game.textBox.clear();
                        screenIndex = 0;
                    } else {
                        resetState();
                    }
                }
                break;

            case 2:
                if (vz == -7) {
                    resetState();
                }
                break;
        }
    }

    /**
     * Returns true when the key should leave the dialog. In state 1, -6 restores returnState
     * without leaving. In state 3, confirm keys call confirm() and stay, while -7 closes and
     * leaves. In state 5, only confirm keys leave. All other states return false.
     */
    private boolean isTransitionKey(int vz) {
        switch (game.purchaseDialog.state) {
            case 1:
                if (vz == -6) {
                    game.purchaseDialog.state = game.purchaseDialog.returnState;
                } else if (vz == -7) {
                    return true;
                }
                break;
            case 3:
                if (vz == -6 || vz == 53 || vz == 8) {
                    game.purchaseDialog.confirm();
                } else if (vz == -7) {
                    game.purchaseDialog.close();
                    return true;
                }
                break;
            case 5:
                if (vz == -6 || vz == 53 || vz == 8) {
                    return true;
                }
                break;
        }
        return false;
    }

    public void onIdleKey(int x) {

    }

    public void onDragStart(int x, int y) {

    }

    public void onDragMove(int x, int y) {

    }

    public void onDragEnd(int x, int y) {

    }

    public void onDoubleTap(int x, int y) {

    }

    /**
     * Copies a layer entry's position and types into game.camera. Type 0 reads npcLayer, 1 reads
     * enemyLayer and 4 reads effectLayer. Any other type leaves the camera unchanged.
     */
    public void configureButtons(byte type, int index) {
        // 按类型（0、1、4）从对应图层取位置与类型
        if (type == 0) {
            // Subtracting the view origin gives screen coordinates. For example, a tile at x 300
            // with the view at x 240 draws at 60.
            game.camera.x = game.npcLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.npcLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.scaleX = 1;
            game.camera.scaleY = 1;
            // An abs result of 0 means "none" and is replaced by defaultType. Any other result
            // is narrowed to a byte.
            game.camera.primaryType = Geometry
                    .abs(game.npcLayer.getSpeedX(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.npcLayer.getSpeedX(index));
            game.camera.secondaryType = Geometry
                    .abs(game.npcLayer.getSpeedY(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.npcLayer.getSpeedY(index));
        } else if (type == 1) {
            game.camera.x = game.enemyLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.enemyLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.scaleX = 1;
            game.camera.scaleY = 1;
            game.camera.primaryType = Geometry
                    .abs(game.enemyLayer.getSpeedX(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.enemyLayer.getSpeedX(index));
            game.camera.secondaryType = Geometry
                    .abs(game.enemyLayer.getSpeedY(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.enemyLayer.getSpeedY(index));
        } else if (type == 4) {
            game.camera.x = game.effectLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.effectLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.scaleX = 1;
            game.camera.scaleY = 1;
            game.camera.primaryType = Geometry
                    .abs(game.effectLayer.getSpeedX(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.effectLayer.getSpeedX(index));
            game.camera.secondaryType = Geometry
                    .abs(game.effectLayer.getSpeedY(index)) == 0 ? game.camera.defaultType : (byte) Geometry
                    .abs(game.effectLayer.getSpeedY(index));
        }
    }

    /**
     * Black full-screen panel with a centered title. The middle line picks one of two labels from
     * GameCanvas.soundOn.
     */
    public void drawSoundSettings(Graphics g) {
        // 音乐设置界面，显示当前声音开关状态
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(255, 255, 255);
        g.drawString("\u97f3\u4e50\u8bbe\u7f6e", GameCanvas.screenWidth >> 1, 20,
                Graphics.HCENTER | Graphics.TOP);

        if (!GameCanvas.soundOn) {
            g.drawString("\u58f0\u97f3\uff1a\u5173", GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString("\u58f0\u97f3\uff1a\u5f00", GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        }
        GameCanvas.drawSoftKeys(
                g, (byte) 6, (byte) 1, 0xffffff);
    }
}
