import javax.microedition.lcdui.Graphics;
import engine.ui.text.TextRenderer;
import engine.core.data.store.BoardModel;
import engine.core.data.store.BitUtils;
import engine.world.Canvas;

// Key handling for the menu, shop, talk and trade screens, plus the painting of floating numbers.
public class GameScreen {
    static final byte ACTION_CODE = 100;
    public static final String channelTag = "N73";
    public static boolean musicEnabled = true;
    public static int score;
    public static int subPhase;
    static byte dialogFlag2;
    static int cursorIndex;
    static boolean busy;
    static int lastIndex;
    static boolean needsRefresh;
    static int menuIndex;
    BoardModel player;
    static int counter;
    static byte npcFlag;
    static int attackValue;
    static byte level3;
    static int gold;
    static int buyState;
    static int buyStage;
    static boolean loaded;
    private boolean shown;
    static int frameCount;
    /**
     * Each row is one floating number, and drawMarkers reads columns 0 to 7. Column 0 is the
     * active flag, 1 is the entity index, 2 is the x offset, 3 is the value drawn, 4 is the mode,
     * 5 is the rising lift, 6 picks world (3) or actors, and 7 is a fixed lift.
     */
    static int[][] markers;
    private byte direction;
    static boolean blocked;
    int equippedSlotA;
    int equippedSlotB;
    static int[] equipStats;
    byte[][] mapData;
    TextRenderer alert;
    boolean gameWon;
    byte rewardClaimed;
    int timer;
    static byte firstItemOwned;
    static byte secondItemOwned;
    int[] menuOptions;
    int[] bagPieces;
    static boolean isFading;
    public boolean active;
    private byte tab;
    byte buyChoice;
    final int maxSlots;
    int column;
    int firstItemId;
    int secondItemId;
    int firstItemPrice;
    int secondItemPrice;
    int confirmIndex;
    int menuCursor;
    private final byte[] buffer;
    int scroll;
    int scrollOffset;
    GameCanvas game;
    static byte screen = 0;
    static final byte MODE_TITLE = 0;
    static final byte MODE_INFO = 3;
    static final byte MODE_OPTION = 27;
    private final byte KEY_FIRE;
    private final byte KEY_RIGHT;
    private final byte KEY_LEFT;

    // Each active marker rises by 4 pixels per frame and is cleared once it has risen past 20.
    void drawMarkers(Graphics graphics) {
        // The loop bound is fixed, so markers must hold at least 20 rows of at least 8 ints each.
        for (int i = 0; i < 20; i++) {
            if (GameScreen.markers[i][0] == 1) {
                // Mode 1 draws at the fixed lift in column 7. It still times out through column 5
                // below, just like mode 0.
                if (GameScreen.markers[i][4] == 1) {
                    if (GameScreen.markers[i][6] == 3) {
                        this.drawNumber(graphics, this.game.heroLayer.getX(GameScreen.markers[i][1]) + GameScreen.markers[i][2] - Canvas.getViewX(),
                                this.game.heroLayer.getY(GameScreen.markers[i][1]) - this.game.heroLayer.getSpanH(GameScreen.markers[i][1]) - GameScreen.markers[i][7] - Canvas.getViewY(), GameScreen.markers[i][3], 10, 79);
                    }
                    else {
                        this.drawNumber(graphics, this.game.enemyLayer.getX(GameScreen.markers[i][1]) + GameScreen.markers[i][2] - Canvas.getViewX(),
                                this.game.enemyLayer.getY(GameScreen.markers[i][1]) - this.game.enemyLayer.getSpanH(GameScreen.markers[i][1]) - GameScreen.markers[i][7] - Canvas.getViewY(), GameScreen.markers[i][3], 10, 79);
                    }
                }
                else if (GameScreen.markers[i][4] == 0) {
                    if (GameScreen.markers[i][6] == 3) {
                        this.drawNumber(graphics, this.game.heroLayer.getX(GameScreen.markers[i][1]) + GameScreen.markers[i][2] - Canvas.getViewX(),
                                this.game.heroLayer.getY(GameScreen.markers[i][1]) - this.game.heroLayer.getSpanH(GameScreen.markers[i][1]) - GameScreen.markers[i][5] - Canvas.getViewY(), GameScreen.markers[i][3], 10, 89);
                    }
                    else {
                        this.drawNumber(graphics, this.game.enemyLayer.getX(GameScreen.markers[i][1]) + GameScreen.markers[i][2] - Canvas.getViewX(),
                                this.game.enemyLayer.getY(GameScreen.markers[i][1]) - this.game.enemyLayer.getSpanH(GameScreen.markers[i][1]) - GameScreen.markers[i][5] - Canvas.getViewY(), GameScreen.markers[i][3], 10, 89);
                    }
                }
                // Column 5 advances for every active row, whatever its mode. Rows with a mode
                // other than 0 or 1 are never drawn but still expire.
                GameScreen.markers[i][5] += 4;
                // The lift goes 0, 4, 8, 12, 16, 20 across six calls. On the sixth it becomes 24,
                // and the row is freed with its lift reset for reuse.
                if (GameScreen.markers[i][5] > 20) {
                    GameScreen.markers[i][5] = 0;
                    GameScreen.markers[i][0] = 0;
                }
            }
        }
    }
    
    void setActive(final boolean active) {
        this.active = active;
    }
    
    boolean isActive() {
        return this.active;
    }
    
    /**
     * 53 is Canvas.KEY_NUM5 and 8 is the Canvas.FIRE game action. Key codes and game actions are
     * tested in the same int, so either one matches.
     */
    boolean isSelectKey(final int n) {
        return n == 53 || n == 8;
    }
    
    /**
     * 54 is KEY_NUM6 and 5 is the RIGHT game action.
     */
    boolean isRightKey(final int n) {
        return n == 54 || n == 5;
    }
    
    /**
     * 52 is KEY_NUM4 and 2 is the LEFT game action.
     */
    boolean isLeftKey(final int n) {
        return n == 52 || n == 2;
    }
    
    boolean isRightSoftKey(final int n) {
        return n == -7;
    }
    
    int getTab() {
        return this.tab;
    }
    
    int getNpcId() {
        return GameScreen.lastIndex;
    }
    
    void setTalking(final boolean isActive) {
        TalkDialog.isActive = isActive;
    }
    
    boolean isTalking() {
        return TalkDialog.isActive;
    }
    
    /**
     * While a talk dialog is open, every key is used up here. None reaches the world or the menu
     * shortcuts until the dialog closes.
     */
    void handleKey(final int n) {
        if (TalkDialog.isActive) {
            if (this.isSelectKey(n)) {
                // Each tab can only be closed by its own key: select for tab 4, right for 6, '*'
                // for 2, 9 for 1, 7 for 0, '#' for 3, 1 for 8 and 3 for 9.
                if (this.isActive()) {
                    if (this.getTab() == 4) {
                        this.setActive(false);
                    }
                }
                else if (TalkDialog.inCommand) {
                    // Select pages through the text first. inCommand is cleared only after the
                    // last page has been shown.
                    if (this.game.textBox.hasNextPage()) {
                        this.game.textBox.nextPage();
                    }
                    else {
                        TalkDialog.inCommand = false;
                    }
                }
            }
            else if (this.isRightKey(n)) {
                if (this.isActive() && this.getTab() == 6) {
                    this.setActive(false);
                }
            }
            else if (this.isRightSoftKey(n)) {
                // A running fade is dismissed before anything else. The right soft key ends the
                // command only once gameWon is set.
                if (GameScreen.isFading) {
                    GameScreen.isFading = false;
                }
                else if (this.gameWon && TalkDialog.inCommand) {
                    TalkDialog.inCommand = false;
                    GameScreen.needsRefresh = true;
                }
            }
            else if (n == 42) {
                if (this.isActive() && this.getTab() == 2) {
                    this.setActive(false);
                }
            }
            else if (n == 57) {
                if (this.isActive() && this.getTab() == 1) {
                    this.setActive(false);
                }
            }
            else if (n == 55) {
                if (this.isActive() && this.getTab() == 0) {
                    this.setActive(false);
                }
            }
            else if (n == 35) {
                if (this.isActive() && this.getTab() == 3) {
                    this.setActive(false);
                }
            }
            else if (n == 49) {
                if (this.isActive() && this.getTab() == 8) {
                    this.setActive(false);
                }
            }
            else if (n == 51 && this.isActive() && this.getTab() == 9) {
                this.setActive(false);
            }
        }
        else if (n == -7) {
            // The right soft key does something only in state 0. At stage 0 it queues action 7; at
            // later stages it opens screen 7.
            if (this.getState() == 0) {
                if (this.getStage() == 0) {
                    this.setPendingAction(7);
                }
                else {
                    GameScreen.screen = 7;
                    this.refreshIcon();
                }
            }
        }
        else if (n == -6) {
            // The left soft key and keys 1 and 3 open their screens only in state 0 and past stage
            // 0. Otherwise the key is dropped and is not passed to the world.
            if (this.getState() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 1;
            this.refreshIcon();
        }
        else if (n == 49) {
            if (this.getState() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 12;
            this.refreshIcon();
        }
        else if (n == 51) {
            if (this.getState() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 13;
            this.refreshIcon();
        }
        else if (this.isSelectKey(n)) {
            // An NPC id of -1 means no NPC is near, and talking blocks a second dialog. If the
            // slot attribute is anything other than 0 or 13, select falls through to the world as
            // a normal key.
            if (this.getNpcId() != -1 && !this.isTalking() && (LevelData.getSlotAttr(3, 0, 0) == 0 || LevelData.getSlotAttr(3, 0, 0) == 13)) {
                // An NPC type that matches none of the branches below uses up the key and does
                // nothing, and it is not forwarded to the world.
                if (this.game.npcLayer.getType(this.getNpcId()) == 100) {
                    if (this.getState() == 11) {
                        // Score, subPhase and the stage are reset before the "ready1" dialog
                        // opens, so the new round starts clean.
                        GameScreen.busy = false;
                        GameScreen.score = 3;
                        GameScreen.subPhase = 0;
                        setCurrentStage((byte)0);
                        this.game.script.logAndLoad("ready1", "ready1");
                        this.setTalking(true);
                    }
                    else if (this.getState() == 0) {
                        this.game.script.logAndLoad("npc5", "npc5");
                        this.setTalking(true);
                    }
                    else if (this.getState() == 18) {
                        this.setScreen(0, 0);
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 102) {
                    if (GameScreen.npcFlag == 1) {
                        GameScreen.screen = 19;
                        this.alert.clear();
                        this.buyChoice = 0;
                    }
                    else {
                        GameScreen.screen = 20;
                        this.alert.clear();
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 103) {
                    // When the total is at its 999999 cap, this NPC shows the screen 19 notice
                    // with buyChoice 1 instead of its own screen.
                    if (this.player.getFunds() >= 999999) {
                        GameScreen.screen = 19;
                        this.alert.clear();
                        this.buyChoice = 1;
                        this.setBanner(false, 0);
                    }
                    else {
                        GameScreen.screen = 22;
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 104) {
                    GameScreen.screen = 23;
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 105) {
                    // The same refusal applies here once attackValue has reached 9999.
                    if (GameScreen.attackValue >= 9999) {
                        GameScreen.screen = 19;
                        this.alert.clear();
                        this.buyChoice = 1;
                        this.setBanner(false, 0);
                    }
                    else {
                        GameScreen.screen = 24;
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 106) {
                    GameScreen.screen = 25;
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 107) {
                    // If the item is already owned, screen 19 is shown with buyChoice 0 instead of
                    // the shop screen.
                    if (GameScreen.firstItemOwned == 1) {
                        GameScreen.screen = 19;
                        this.alert.clear();
                        this.buyChoice = 0;
                        this.setBanner(false, 0);
                    }
                    else {
                        GameScreen.screen = 26;
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 108) {
                    if (GameScreen.secondItemOwned == 1) {
                        GameScreen.screen = 19;
                        this.alert.clear();
                        this.buyChoice = 0;
                        this.setBanner(false, 0);
                    }
                    else {
                        GameScreen.screen = 27;
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 109) {
                    GameScreen.screen = 28;
                    this.alert.clear();
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 101) {
                    // The 1000 gold reward needs both items and is paid once. Setting
                    // rewardClaimed makes every later visit open "npc101".
                    if (GameScreen.firstItemOwned == 1 && GameScreen.secondItemOwned == 1 && this.rewardClaimed == 0) {
                        GameScreen.gold += 1000;
                        this.game.script.logAndLoad("jx", "jx");
                        this.rewardClaimed = 1;
                        this.setBanner(false, 24);
                    }
                    else {
                        this.game.script.logAndLoad("npc101", "npc101");
                    }
                    this.setTalking(true);
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 110) {
                    this.game.script.logAndLoad("npc110", "npc110");
                    this.setTalking(true);
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 111) {
                    this.game.script.logAndLoad("npc111", "npc111");
                    this.setTalking(true);
                }
            }
            else {
                this.game.heroLayer.onKeyPressed(n);
            }
        }
        else {
            this.game.heroLayer.onKeyPressed(n);
        }
    }
    
    boolean isUpKey(final int n) {
        return n == 50 || n == 1;
    }
    
    boolean isDownKey(final int n) {
        return n == 56 || n == 6;
    }
    
    /**
     * OK accepts select as well as the -6 key.
     */
    boolean isOkKey(final int n) {
        return n == 53 || n == 8 || n == -6;
    }
    
    /**
     * The cursor wraps both ways. menuOptions must not be empty, or the OK branch indexes out of
     * range.
     */
    void handleShopKey2(final int n) {
        if (this.isUpKey(n)) {
            if (this.menuCursor == 0) {
                this.menuCursor = this.menuOptions.length - 1;
            }
            else {
                --this.menuCursor;
            }
            this.setBanner(false, 0);
        }
        else if (this.isDownKey(n)) {
            if (this.menuCursor == this.menuOptions.length - 1) {
                this.menuCursor = 0;
            }
            else {
                ++this.menuCursor;
            }
            this.setBanner(false, 0);
        }
        else if (this.isOkKey(n)) {
            // Option values other than 0 to 4 are ignored by OK.
            if (this.menuOptions[this.menuCursor] == 1) {
                GameScreen.screen = 0;
            }
            else if (this.menuOptions[this.menuCursor] == 2) {
                this.game.textBox.clear();
                GameScreen.screen = 2;
            }
            else if (this.menuOptions[this.menuCursor] == 3) {
                GameScreen.screen = 3;
            }
            else if (this.menuOptions[this.menuCursor] == 4) {
                GameScreen.screen = 39;
            }
            else if (this.menuOptions[this.menuCursor] == 0) {
                // At the 999999 gold cap, option 0 shows notice screen 40 instead of opening the
                // screen it would otherwise open.
                if (this.getGold() >= 999999) {
                    GameScreen.screen = 40;
                    this.alert.clear();
                    this.setBanner(false, 0);
                }
                else {
                    this.setScreen(0, 3);
                }
            }
        }
        else if (this.isRightSoftKey(n)) {
            this.setBanner(false, 0);
            GameScreen.screen = 0;
        }
    }
    
    int getGold() {
        return GameScreen.gold;
    }
    
    void handlePagerKey(final int n) {
        if (this.isDownKey(n)) {
            this.game.textBox.nextPage();
        }
        else if (this.isUpKey(n)) {
            this.game.textBox.previousPage();
        }
        else if (this.isRightSoftKey(n)) {
            GameScreen.screen = 1;
        }
    }
    
    private void handleOptionKey(final int n) {
        if (n == -7) {
            GameScreen.screen = 1;
        }
        else if (n == -6) {
            GameCanvas.soundOn = !GameCanvas.soundOn;
        }
    }
    
    private void handleSoftKeyB(final int n) {
        if (n == -7) {
            GameScreen.screen = 1;
        }
        else if (n == -6) {
            this.reset();
        }
    }
    
    void handleNoticeKey(final int n) {
        if (n == -7) {
            GameScreen.screen = 1;
        }
        else if (n == -6) {
            GameScreen.screen = 1;
        }
    }
    
    void handleTalkKey(final int n) {
        if (this.isRightSoftKey(n) || this.isOkKey(n)) {
            GameScreen.screen = 0;
        }
        else if (this.isLeftKey(n)) {
            GameScreen.screen = 9;
            this.alert.clear();
        }
        else if (this.isRightKey(n)) {
            GameScreen.screen = 8;
            this.player.configure(5, 4, false);
            this.player.selectCategory(1);
        }
    }
    
    void handleScrollKey(final int n) {
        if (this.isRightSoftKey(n)) {
            GameScreen.screen = 0;
        }
        else if (this.isLeftKey(n)) {
            GameScreen.screen = 10;
        }
        else if (this.isRightKey(n)) {
            GameScreen.screen = 7;
        }
        else if (this.isUpKey(n)) {
            // scroll is the cursor row inside a six-row window (0 to 5), and scrollOffset is the
            // first row shown. Up moves the window only when the cursor is already on the top row,
            // and the window stops at 0.
            if (this.scroll == 0) {
                if (--this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }
            else if (--this.scroll < 0) {
                this.scroll = 0;
            }
            this.alert.clear();
        }
        else if (this.isDownKey(n)) {
            // Down past row 5 keeps the cursor at 5 and slides the window. The sum stays below 20.
            // For example, with scroll 5 and offset 14, Down makes the sum 20, so the offset
            // returns to 14 and the last reachable entry is 19.
            ++this.scroll;
            if (this.scroll > 5) {
                this.scroll = 5;
                ++this.scrollOffset;
                if (this.scroll + this.scrollOffset >= 20) {
                    --this.scrollOffset;
                }
            }
            this.alert.clear();
        }
    }
    
    /**
     * buyState 0 is the entry view and 1 is selection. In state 1, buyStage 0 is the two-column
     * shop row and buyStage 1 is the bag list. States 2 to 4 are prompts that the right soft key
     * backs out of, to state 1.
     */
    void handleTradeKey(final int n) {
        if (this.isRightSoftKey(n)) {
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 0;
            }
            else if (GameScreen.buyState == 1) {
                GameScreen.buyState = 0;
                // Leaving selection also clears the pending message.
                this.setPendingState(false, 0);
            }
            else if (GameScreen.buyState == 2 || GameScreen.buyState == 3 || GameScreen.buyState == 4) {
                GameScreen.buyState = 1;
            }
        }
        else if (this.isLeftKey(n)) {
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 7;
            }
            else if (GameScreen.buyState == 1 && GameScreen.buyStage == 1) {
                // Left at the very top of the bag list returns to the shop row instead of moving.
                if (this.player.getScrollTop() == 0 && this.player.getCursorRow() == 0) {
                    GameScreen.buyStage = 0;
                }
                else {
                    this.player.selectPrevious(1);
                }
            }
        }
        else if (this.isRightKey(n)) {
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 4;
                this.player.configure(1, 6, false);
                this.player.selectCategory(0);
                if (this.player.getListSize() > 0) {
                    this.game.textBox.clear();
                }
            }
            else if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    // The bag list is entered only when it has items, so the list cursor never
                    // sits on an empty list.
                    if (this.player.getListSize() > 0) {
                        GameScreen.buyStage = 1;
                    }
                }
                else {
                    this.player.selectNext(1);
                }
            }
        }
        else if (this.isUpKey(n)) {
            if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    // column only toggles between 0 and 1, for the first and second shop item.
                    if (--this.column < 0) {
                        this.column = 1;
                    }
                }
                else {
                    this.player.selectPrevious(this.player.columns);
                }
            }
            else if (GameScreen.buyState == 3 && --this.confirmIndex < 0) {
                this.confirmIndex = 1;
            }
        }
        else if (this.isDownKey(n)) {
            if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    if (++this.column > 1) {
                        this.column = 0;
                    }
                }
                else {
                    this.player.selectNext(this.player.columns);
                }
            }
            else if (GameScreen.buyState == 3 && ++this.confirmIndex > 1) {
                this.confirmIndex = 0;
            }
        }
        else if (this.isOkKey(n)) {
            if (GameScreen.buyState == 0) {
                GameScreen.buyState = 1;
                GameScreen.buyStage = 0;
            }
            else if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    if (this.column == 0) {
                        // Ownership is checked before gold. An owned item reports message 18 even
                        // when gold is short.
                        if (GameScreen.firstItemOwned == 1) {
                            this.setPendingState(true, 18);
                        }
                        else if (this.getGold() < this.firstItemPrice) {
                            this.setPendingState(true, 22);
                        }
                        else {
                            GameScreen.firstItemOwned = 1;
                            if (GameScreen.firstItemOwned == 1 && GameScreen.secondItemOwned == 1) {
                                this.collectBonus(1);
                            }
                            // The gold is deducted after the bonus is collected.
                            this.setPendingState(true, 19);
                            GameScreen.gold -= this.firstItemPrice;
                            this.player.addItem(this.firstItemId, 1);
                            // Both values of the new item are zeroed at size() - 1. This relies on
                            // addItem appending the item last.
                            this.player.setItemValue(this.player.size() - 1, 0, 0);
                            this.player.setItemValue(this.player.size() - 1, 1, 0);
                            this.player.selectCategory(1);
                        }
                    }
                    else if (GameScreen.secondItemOwned == 1) {
                        this.setPendingState(true, 18);
                    }
                    else if (this.getGold() < this.secondItemPrice) {
                        this.setPendingState(true, 22);
                    }
                    else {
                        GameScreen.secondItemOwned = 1;
                        if (GameScreen.firstItemOwned == 1 && GameScreen.secondItemOwned == 1) {
                            this.collectBonus(1);
                        }
                        this.setPendingState(true, 19);
                        GameScreen.gold -= this.secondItemPrice;
                        this.player.addItem(this.secondItemId, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, 0);
                        this.player.setItemValue(this.player.size() - 1, 1, 0);
                        this.player.selectCategory(1);
                    }
                }
                else {
                    // The two shop items go to state 4, which only offers equipping. Any other bag
                    // item goes to state 3, where confirmIndex 1 discards it.
                    if (this.player.getSelectedItemId() != this.firstItemId && this.player.getSelectedItemId() != this.secondItemId) {
                        GameScreen.buyState = 3;
                    }
                    else {
                        GameScreen.buyState = 4;
                    }
                    this.setPendingState(false, 0);
                }
            }
            else if (GameScreen.buyState == 2) {
                GameScreen.buyState = 1;
                this.setScreen(0, 3);
            }
            else if (GameScreen.buyState == 3) {
                if (this.confirmIndex == 0) {
                    // Bit 9 of the item id picks the slot. Slot A carries two stats (equipStats[1]
                    // and [3]) and slot B carries one (equipStats[2]), so equipStats needs at
                    // least 4 entries.
                    if (BitUtils.lookupValue(this.player.getSelectedItemId(), 9) != 0) {
                        // The currently equipped item goes back into the bag with its stored stats
                        // before the swap. It must be appended before the slot id is overwritten.
                        this.player.addItem(this.equippedSlotA, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, GameScreen.equipStats[1]);
                        this.player.setItemValue(this.player.size() - 1, 1, GameScreen.equipStats[3]);
                        this.equippedSlotA = this.player.getSelectedItemId();
                        GameScreen.equipStats[1] = this.player.getSelectedValue(0);
                        GameScreen.equipStats[3] = this.player.getSelectedValue(1);
                        // removeSelected comes last, because the selected id and values are read
                        // above and would no longer be the same item after removal.
                        this.player.removeSelected(1);
                    }
                    else {
                        this.player.addItem(this.equippedSlotB, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, GameScreen.equipStats[2]);
                        this.equippedSlotB = this.player.getSelectedItemId();
                        GameScreen.equipStats[2] = this.player.getSelectedValue(0);
                        this.player.removeSelected(1);
                    }
                    // Derived stats are recomputed only after both the slot and equipStats have
                    // changed.
                    this.refreshStats(GameScreen.level3);
                    this.player.selectCategory(1);
                    GameScreen.buyState = 1;
                }
                else {
                    // Discard: the selected item is removed without equipping.
                    this.player.removeSelected(1);
                    this.player.selectCategory(1);
                    GameScreen.buyState = 1;
                    // If the bag is now empty, control returns to the shop row so the cursor does
                    // not stay in an empty list.
                    if (this.player.getListSize() == 0) {
                        GameScreen.buyStage = 0;
                    }
                }
            }
            else if (GameScreen.buyState == 4 && this.confirmIndex == 0) {
                if (BitUtils.lookupValue(this.player.getSelectedItemId(), 9) != 0) {
                    this.player.addItem(this.equippedSlotA, 1);
                    this.player.setItemValue(this.player.size() - 1, 0, GameScreen.equipStats[1]);
                    this.player.setItemValue(this.player.size() - 1, 1, GameScreen.equipStats[3]);
                    this.equippedSlotA = this.player.getSelectedItemId();
                    GameScreen.equipStats[1] = this.player.getSelectedValue(0);
                    GameScreen.equipStats[3] = this.player.getSelectedValue(1);
                    this.player.removeSelected(1);
                }
                else {
                    this.player.addItem(this.equippedSlotB, 1);
                    this.player.setItemValue(this.player.size() - 1, 0, GameScreen.equipStats[2]);
                    this.equippedSlotB = this.player.getSelectedItemId();
                    GameScreen.equipStats[2] = this.player.getSelectedValue(0);
                    this.player.removeSelected(1);
                }
                this.refreshStats(GameScreen.level3);
                this.player.selectCategory(1);
                GameScreen.buyState = 1;
            }
        }
    }
    
    void setSelection(final int menuIndex) {
        GameScreen.menuIndex = menuIndex;
    }
}
