/*
 * Runs the main play screen of the game. Most game state (hero level, experience, gold, stage,
 * quest and checkpoint flags) sits in static fields; initGame loads resources and saved progress,
 * and update rebuilds a stage according to reloadRequest. Each frame, render picks a draw method
 * from the static screen code and then overlays the scene transition, and dispatchKey sends each
 * key to the handler for the same code. Handlers post a number in pendingAction, and
 * dispatchPendingAction turns it into a new stageNumber and reloadRequest and starts the outgoing
 * transition, whose end passes nextScreen to GameCanvas.setState. Progress, settings and a
 * two-byte state are stored as StorageUtil records 1, 3 and 2, each written and read in one fixed
 * byte order.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.ComposeLoader;
import engine.core.io.DataReader;
import engine.ui.text.TextRenderer;
import engine.world.Board;
import engine.world.Canvas;
import lib.gfx.ImageLoader;
import lib.gfx.SpriteDrawer;

public class GameScreen {
	static final byte BOARD_ROWS = 30;
	static final byte BOARD_COLS = 15;
	static final int[] PALETTE = { 0xffffff, 0xff0000, 0x0000ff, 0xffff00 };
	static final byte ZERO_A = 0;
	static final byte ZERO_B = 0;
	static final byte ACTION_CODE = 100;
	static final byte LIMIT_A = 100;
	static final byte MARGIN_A = 40;
	static final byte LIMIT_B = 100;
	static final String SAVE_KEY = "sgzj";
	/**
	 * LevelData layer that holds the hero's slot data. Many methods pass the literal 3 for the
	 * same layer, so changing this constant alone would split the hero's data across two layers.
	 */
	static final byte HERO_LAYER = 3;

	static final boolean debug = false;
	static final boolean FLAG_A = false;

	static final boolean FLAG_B = false;

	static final boolean FLAG_C = false ;
	static final boolean FLAG_D = true;

	static final byte TILE_W = 12;
	static final byte TILE_H = 12;

	static final boolean FLAG_E = false;
	static final String EMPTY_CODE = "000";

	static final String TITLE = "三国战记";
	/**
	 * Built from SAVE_KEY when the class is initialized, giving a root path that starts with "/"
	 * and ends in ".dat".
	 */
	static final String SAVE_PATH = "/" + SAVE_KEY + ".dat";

	// 发行渠道
	public static final String channelTag = "N73";
	public static final String GAME_NAME = "sgzj";
	public static final boolean FLAG_F = false;
	/**
	 * Chooses the transition style: 0 draws the dot pattern and 1 the bar wipe, both on the way in
	 * and on the way out. Any other value draws nothing, and the incoming transition then never
	 * clears itself.
	 */
	private byte transitionKind = 0;
	public static boolean musicEnabled = true;


	static final short CMD_OPEN = 200;
	static final short CMD_CLOSE = 201;
	static final short CMD_SAVE = 202;
	static final short STRING_BASE = 203;
	static final short CMD_LOAD = 204;
	static final short CMD_RESET = 205;
	static final short CMD_EXIT = 206;
	static final short CMD_HELP = 207;
	static final short CMD_BACK = 208;





	static final short MODE_A = 3;

	static final short MODE_B = 2;

	static final short KEY_CODE_UP = 104;


	static final short KEY_CODE_DOWN = 105;

	static final short KEY_CODE_LEFT = 101;


	static final short KEY_CODE_RIGHT = 102;
	static final short KEY_CODE_FIRE = 103;

	static final short KEY_CODE_OK = 106;
	static final short KEY_CODE_CANCEL = 107;
	static final short KEY_CODE_MENU = 108;

	/**
	 * Static and public, so one flag gates the script step for all screens. While it is true,
	 * paint still draws but the game does not advance.
	 */
	public static boolean paused = false;


	// 是否有游戏存档
	public boolean hasSave;
	/**
	 * Passed to game.camera.scrollTo as its first argument each field frame. update sets it to 3
	 * on most reloads and to 0 on request 3.
	 */
	public static int score;
	/**
	 * Second argument to game.camera.scrollTo. Request 3 sets it to the index of the first NPC of
	 * type 100; other reloads reset it to 0.
	 */
	public static int subPhase;
	/**
	 * Zeroed together with barrageStrikesLeft and bombStrikesLeft at the end of every update, so
	 * these counts never carry over from one stage load to the next.
	 */
	static byte missilesLeft;
	static final int PANEL_W = 176;
	static final int PANEL_H = 210;
	/**
	 * Static finals, so they are computed once from GameCanvas.screenWidth and screenHeight when
	 * this class is initialized. A later change to the screen size does not move anything centred
	 * on them.
	 */
	static final int centerX = GameCanvas.screenWidth / 2;
	static final int centerY = GameCanvas.screenHeight / 2;
	static final int MARGIN_TOP = 48;
	/**
	 * Top edge of the 48-pixel footer box used for script text, pending messages and tutorial
	 * text, so the box reaches exactly to the bottom of the screen.
	 */
	static final int bottomBarY = GameCanvas.screenHeight - MARGIN_TOP;
	static final int LIMIT_C = 99;

	static final int noValue = 9999;
	static final int MAX_COUNT = 99;
	/**
	 * Upper bound for gold. Every gain in this class is followed by a clamp to it. Purchase
	 * handlers compare gold with the price before they subtract, so those paths do not drive gold
	 * below zero.
	 */
	static final int MAX_GOLD = 999999;
	/**
	 * Cap for the value from cubicScale in updateCounter. (15+5)²×3 is exactly 1200, so from hero
	 * level 16 on, the period stays at 1200.
	 */
	static final int MAX_PERIOD = 1200;
	/**
	 * Shared cap for the derived stats in refreshStats and for attackValue. The fourth stat uses
	 * 99 instead.
	 */
	static final int MAX_VALUE = 9999;
	static byte barrageStrikesLeft;
	static byte bombStrikesLeft;
	/**
	 * Written together with pullingEnemy only through setSelection. Every update resets it to
	 * false.
	 */
	static boolean heroPulled;
	static int pullingEnemy;
	/**
	 * Set to true by reload request 3. The menu action 0 path and the guide-step-11 talk path set
	 * it back to false.
	 */
	static boolean busy;
	/**
	 * Copied from Canvas.getSeed when reload request 3 runs.
	 */
	static int seed;
	/**
	 * Index of the NPC the hero can talk to; -1 means none. getNpcId returns it, and handleKey
	 * only opens an NPC action when it is not -1. Each reload resets it to -1.
	 */
	static int lastIndex;
	/**
	 * Frame counter for drawTimedMessage. At 0 the text box is refilled, and it runs up to 20
	 * before restarting. setCurrentStage zeroes it so that a new guide step loads its text on the
	 * next frame.
	 */
	static byte blinkTimer = 0;
	/**
	 * Chooses the tutorial text shown in the footer (steps 11 to 13 and 15 to 18). Any value other
	 * than 0 also blocks the soft-key and number-key menus in handleKey.
	 */
	static int guideStep;
	static boolean needsRefresh;
	/**
	 * Used only by guide step 11, where it alternates between 0 and 1 to show helpTexts[0] and
	 * helpTexts[1] in turn.
	 */
	static int guideTextIndex;
	// 当前选中的菜单项
	static int menuIndex;
	/**
	 * Holds the bag and the funds counter. configure and selectCategory decide which list the bag
	 * screens show. saveProgress and loadProgress save and restore it through slot 0 of its own
	 * state.
	 */
	BoardModel player;
	/**
	 * Crafting recipe list shown on screen 36. Each recipe field is read through getRecipeField.
	 */
	ComposeLoader composeTable;
	/**
	 * Buyable item list for screen 5. The price of an item is 20 × its BitUtils field 3.
	 */
	CommerceLoader commerceTable;
	/**
	 * Image drawn above the footer while a script command runs, but only when it is not null.
	 */
	static Image banner;
	/**
	 * Controls how the banner is anchored: 2 puts it at the left edge, and any other value puts it
	 * at the right. initGame sets it to -1.
	 */
	static int counter;
	/**
	 * Filled with 0, 40, 80 and 120 in initGame.
	 */
	static byte[] slotOffsets;
	/**
	 * Read back as getCoins. Together with battleTicks it picks the grade in getDifficulty. Each
	 * stage reward branch clears it.
	 */
	static int battleCounter;
	/**
	 * Indexed by skill level 0 to 3 and filled in initGame. Level 0 is 0 in all three tables.
	 */
	static int[] skill0Damage;
	static int[] skill1Damage;
	static int[] skill3Damage;
	/**
	 * Experience needed to pass each level, indexed by heroLevel. Only entries 0 to 39 exist, so
	 * every reader clamps the index to 39.
	 */
	int[] experienceSteps;

	/**
	 * Static value written through setCombo. update fires a scene script only when this value
	 * matches the stage just loaded, and then sets it back to 0.
	 */
	static int pendingScene;

	/**
	 * Number of enemy-layer entries that are not removed. Each update recounts it, but only while
	 * stageNumber is 3 or 4.
	 */
	static int moveCount;
	/**
	 * Action code read at the end of each field frame, and by the result, grid and hint draws,
	 * through dispatchPendingAction. 0 means nothing is pending.
	 */
	static int pendingAction;
	/**
	 * UI image strip. Digit images start at index 68, 79 or 89, with one image per digit. Index 67
	 * is the scroll marker, 78 is the separator, 99 is the bobbing icon, and 14 is the arrow.
	 */
	public Image[] uiImages;
	/** 图片数组引用。 */
	public Image[] images;
	/** 窗口框架渲染器。 */
	public FrameRenderer dialogBox;
	/**
	 * Four skill levels. drawLevelInfo shows 3 as the maximum. A new game starts at 3, 3, 1, 3,
	 * and reload 3 sets every entry to 1 while lastUnlocked is 0.
	 */
	static byte[] skillLevels;
	/**
	 * Map id passed to Canvas.load in update. It also chooses the tier, the difficulty and the
	 * quest stage, so it must be set before update or beginTransition runs.
	 */
	static byte stageNumber;
	/**
	 * Set to true in initGame. The sound settings screen toggles and shows GameCanvas.soundOn,
	 * which is a different field.
	 */
	static boolean soundOn;
	/**
	 * Becomes 1 after the 3000-gold purchase on screen 20. It then opens the "already bought" path
	 * for NPC 102, pays achievement 17, and switches the status-bar button frame from 28 to 9.
	 */
	static byte npcFlag;
	/**
	 * Set to 1 by the 2000-gold purchase on screen 37. It pays achievement 18 and switches the
	 * status-bar frame from 29 to 8.
	 */
	static byte bombFlag;
	/**
	 * Rises by one each time updateCounter wraps, and the attack shop on screen 24 also adds to
	 * it. It is capped at MAX_VALUE, and achievements 8 to 10 are checked against it.
	 */
	static int attackValue;
	/**
	 * Numerator of the "uses/threshold" text in drawLevelInfo, one entry per skill. Saved as
	 * 4-byte ints.
	 */
	static int[] skillUses;
	/**
	 * Hero level. addExperience and item 46 raise it by one at a time and stop at 99. It also
	 * indexes experienceSteps (clamped to 39) and drives cubicScale.
	 */
	static byte heroLevel;
	// 游戏币
	static int gold;
	/**
	 * Item 47 raises it by 2. Achievements 14, 15 and 16 pay at 2, 6 and 10.
	 */
	static int lineCount;
	/**
	 * Experience towards the next level. Each level-up resets it to 0.
	 */
	static int heroExp;
	/**
	 * Frame counter that updateLimit advances, capped at 2700. Several reload branches and action
	 * 8 clear it.
	 */
	static int questFrames;
	/** 标志数组 */
	static byte[] questStates;
	/**
	 * One flag per achievement index 0 to 19. collectBonus sets an entry to 1 the first time it
	 * pays, and drawItemList uses the flag to choose the row colour.
	 */
	byte[] achieved;
	static boolean finished;
	/**
	 * Number shown on the tier 8 to 10 tables drawn by paint. Several reload branches and action 9
	 * zero it.
	 */
	static int bonus;
	static final byte DIGIT_LIMIT = 9 ;
	/**
	 * Enables the countdown drawn by drawTimer. beginTurn sets it, and drawTimer clears it through
	 * beginTurn(false) when the count reaches 0.
	 */
	static boolean turnFlag = false;
	static int bannerX;
	/**
	 * Sub-state of the equipment screen (screen 8): 0 browsing, 1 choosing, 2 price popup, 3
	 * equip-or-discard popup, 4 equip-only popup.
	 */
	static int buyState;
	/**
	 * Within buyState 1: 0 means the two-entry specials column has focus, and 1 means the bag grid
	 * has focus.
	 */
	static int buyStage;
	static boolean dropping;
	/**
	 * Frames since turnLimit last dropped. drawTimer lowers turnLimit each time this reaches 8.
	 */
	int turnCounter;
	int turnLimit;
	static boolean loaded;
	/**
	 * pushDepth raises it by one, and drawScore shows it. drawScore clears it when its display
	 * ends, and every reload clears it too.
	 */
	private int stepCount;
	private int scrollY;
	private boolean dirty;
	/**
	 * Largest stepCount reached since the last reset. getLevel returns it for the difficulty
	 * grade.
	 */
	static int battleTicks;
	/**
	 * drawLevelName draws its text only while this is true, and bannerTicks turns it off after 20
	 * frames.
	 */
	static boolean showBanner = false;
	static int bannerTicks;
	/**
	 * Chooses which text row drawLevelName shows. setBanner sets it.
	 */
	static int frame;
	private final byte maxEnergy = 20;
	private final byte gridSpacing = 8;
	/**
	 * Ring of 20 floating labels, each 8 ints wide. Columns: 0 active, 1 kind, 2 x, 3 y, 4 value,
	 * 5 rise so far. update allocates it, and destroyGame clears the reference.
	 */
	static int[][] floatTexts;
	/**
	 * Each row is one floating number, and drawFloatNumbers reads columns 0 to 7. Column 0 is the
	 * active flag, 1 is the entity index, 2 is the x offset, 3 is the value drawn, 4 is the mode,
	 * 5 is the rising lift, 6 picks world (3) or actors, and 7 is a fixed lift.
	 */
	static int[][] floatNumbers;
	/**
	 * Row that the next addFloatText call will write. Old rows are overwritten in turn.
	 */
	static int nextFloatText;
	/**
	 * Shared by every nextColor call. Two callers in the same frame therefore get different
	 * colours.
	 */
	private byte colorIndex;
	/**
	 * Write position in floatNumbers for addFloatNumber. It cycles the same way as nextFloatText.
	 */
	private byte nextFloatNumber;
	/**
	 * While true, drawSlotPanel shows the health panel for enemy slot pauseValue. setPaused sets
	 * the three fields together.
	 */
	static boolean active;
	/**
	 * Enemy slot shown by drawSlotPanel. pauseCount counts that panel's frames, up to 20.
	 */
	static int pauseValue = 0;
	static int pauseCount = 0;
	/**
	 * Item id held in the weapon slot, or -1 for none. armorId works the same way. refreshStats
	 * adds BitUtils field 9 or 10 of the held item to attack or defence.
	 */
	int weaponId;
	int armorId;
	/**
	 * Four stat offsets added by refreshStats: [0] stamina cap, [1] attack, [2] defence, [3] the
	 * fourth stat. Items 48, 49 and 50 and equipping change them.
	 */
	static int[] itemOffsets;
	/**
	 * While true, drawMarker draws text row 2 rising above the hero, and pendingCount counts how
	 * far it has risen.
	 */
	static boolean pendingArmed;
	static int pendingCount;
	/**
	 * Glyph bytes and mode read from /word.dat by loadByteGrid. initGame passes them to the
	 * TextRenderer it builds.
	 */
	byte[][] fontGlyphs;
	byte fontMode;
	/** 文本渲染器。 */
	TextRenderer alert;
	/**
	 * Twelve entries, all 0xFFFFFF. initGame hands them to TextRenderer.setPalette.
	 */
	int[] colorPalette = new int[]{16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
			16777215, 16777215, 16777215};
	/**
	 * Text rows 0 to 255. getTileRow maps indexes from 256 upward into cells.
	 */
	short[][] tileMap;
	short[][] cells;
	/**
	 * Item name rows from /thing.str, indexed by item id in drawTextLine.
	 */
	short[][] textRows;
	/**
	 * While true, updateAutoAction does not take door transitions on ordinary stages. Scene 2 sets
	 * it to true, and reload 6 and action 9 clear it.
	 */
	boolean isDirty;
	/**
	 * Switches drawGameWorld to the win screen. Reload request 30 sets it, and initGame clears it.
	 */
	boolean gameWon;
	/**
	 * Becomes 1 once NPC 101 has paid the 1000-gold reward. It is saved, so the reward is not paid
	 * again after a reload.
	 */
	byte specialRewardPaid;
	/**
	 * Healing left from the held item 45. drawGameWorld fills it from the item count and spends
	 * it. drawReplyBoard shows it against the cap.
	 */
	int refillPool;
	/**
	 * Tells the "not enough gold" screen (21) which screen to go back to. showStatus maps 1 to 9
	 * to screen codes, and any other value goes back to screen 0.
	 */
	int shortGoldReturn;
	/**
	 * Reload request read by update and dispatchPendingAction: 100 new game, 101 continue, 1 to 30
	 * stage-specific entries. Each handled branch resets it to 0.
	 */
	int reloadRequest;
	/**
	 * Hero position and stage recorded by saveStageSnapshot. Reload request 5 restores them when
	 * the hero leaves stage 0.
	 */
	int savedHeroY;
	int savedHeroX;
	int savedStage;
	int lastMove;
	/**
	 * Door index for the next stage load, or -1 for none. When it is not -1, update places the
	 * hero beside Canvas.getDoor(col). setPhase sets it.
	 */
	int col;
	/**
	 * Vertical offsets ±4, ±3, ±2, ±1. drawScrollingNumber steps through them to bob its icon up
	 * and down.
	 */
	int[] dirOffsets;
	/**
	 * Gold amount waiting to be added on the next start. Record 3 keeps it between runs. initGame
	 * adds it to gold and zeroes it. Menu action 3 adds to it, and the final stage sets it to the
	 * current gold.
	 */
	int bonusScore;
	/**
	 * Gold paid by collectBonus for each achievement index. The last one, index 19, is paid when
	 * the nine listed achievements are all done.
	 */
	int[] scoreBonuses;
	/**
	 * Count of unlocked entries after the first in the handleSlotKey list, so there are lastUnlocked + 1
	 * entries. checkStageUnlock only ever raises it.
	 */
	int lastUnlocked;
	/**
	 * Visible row of the unlocked list, kept in 0..5 and never above lastUnlocked.
	 */
	int listRow;
	/**
	 * Best grade per stage group (1 to 5, lower is better); 0 means not cleared. drawGrid shows it
	 * as text row 39 + grade. isAllCollected requires all 11 entries to be nonzero.
	 */
	byte[] checkpointTimes;
	/**
	 * Together with mode, the whole content of record 2. initGame adds pending gold when subState
	 * is 0, and menu action 1 sets it to 1.
	 */
	byte subState;
	static byte mode;
	/**
	 * Saved in record 3 right after bonusScore. saveSettings sets it to 1 only when stageNumber
	 * equals the character code of '9'.
	 */
	byte direction;
	/**
	 * Becomes 1 when the item in firstSpecialId is bought. Once both special flags are 1,
	 * achievement 1 pays and NPC 101 can give its reward.
	 */
	static byte firstSpecialOwned;
	static byte secondSpecialOwned;
	//菜单选项文本
	String[] gameMenuLabels = new String[]{
			"\u5151\u6362\u6b66\u52cb",
			"\u7ee7\u7eed\u6e38\u620f",
			"\u6e38\u620f\u5e2e\u52a9",
			"\u97f3\u4e50\u8bbe\u7f6e",
			"\u6e38\u620f\u9000\u51fa",
			""
	};
	/** 当前显示的菜单选项 */
	int[] menuOptions;
	// 各物品用完后的一次性提示标记
	int[] bagPieces;

	/**
	 * Frame count for the fade overlay in drawGameWorld. It stops at 96, after which
	 * fadeHoldFrames counts to 20.
	 */
	static int fadeCounter;
	static int fadeHoldFrames;




	/**
	 * While true, drawFlash shows text row bannerId for 30 frames, and bannerTimer counts those
	 * frames.
	 */
	static boolean showFlash = false;
	static byte bannerId;
	static byte bannerTimer;

	/**
	 * Snapshot of up to 100 enemies, one row each: [0] present, [1] x, [2] y, [3] health from slot
	 * 2, [4] type, [5] variant, [6] target. saveStageSnapshot writes it, and reload request 5
	 * reads it.
	 */
	static int[][] gridCells;
	/**
	 * Snapshot of the type 2 NPCs: [0] present, [1] x, [2] y. Reload request 5 respawns each
	 * present entry and removes the others.
	 */
	static int[][] bonusTiles;
	/**
	 * Scroll offset of the unlocked list. The chosen entry is listRow + pageOffset.
	 */
	private int pageOffset;
	/**
	 * Frames that drawMessage has shown text row pendingIndex. setPendingState resets it.
	 */
	int messageTicks;
	boolean pendingFlag;
	int pendingIndex;
	/**
	 * Counts how many times updateTimer has run phase 1. The third run resets the game instead of
	 * replaying the script. Menu action 1 zeroes it.
	 */
	int loopCounter;

	/**
	 * Makes drawLoadingScreen choose one tip per load. It is cleared when progress reaches total,
	 * so the next load picks a new tip.
	 */
	private boolean introShown;
	/**
	 * While true, drawGameWorld draws the fade overlay instead of the status bars. It ends on its
	 * own after the hold, or when the right soft key is pressed during a script.
	 */
	static boolean isFading;
	private final int maxHealth = 128;
	/**
	 * Page shown by drawScreen and handleStateKey: 0 text, 1 purchase dialog, 2 "already bought"
	 * notice. setScreen sets it, and resetState returns it to 0.
	 */
	int screenIndex;
	/**
	 * Entry passed to purchaseDialog.getLabel and open. updateTimer also reads it to pick what
	 * happens when the page is left with the right soft key.
	 */
	int phase3;
	/**
	 * Makes sure the "item used up" hint for item 45 appears only once per run. It is never set
	 * back to false.
	 */
	boolean refillHintShown;
	private final byte spawnRate = 90;
	private final boolean loopEnabled = true;
	private final boolean visible = true;
	private final byte columns = 4;
	private final byte startIndex = 1;
	private final byte itemHeight = 20;
	// 每颗星的世界坐标 X
	static int[] starX = new int[90];
	// 每颗星的世界坐标 Y
	static int[] starY = new int[90];
	/**
	 * Horizontal speed per star. The update adds 4 to it, so stars drift steadily to one side.
	 */
	static int[] starSpeed = new int[90];
	/**
	 * Values 0 to 3 draw a 1-pixel dot, 4 to 7 a small cross, and 8 and above a full asterisk.
	 */
	static int[] starSize = new int[90];
	// ============================================================
	//  星空背景
	// ============================================================
	// 水平风速（可正可负）
	static int starWind;
	// 风速切换计时
	static int starTimer;
	// 是否初始化完成
	static boolean starsInitialized;
	/**
	 * Vertical pixels each star moves per frame, set to 2 when the stars are first scattered.
	 */
	static int starDriftY;
	/**
	 * Star positions are stored relative to this origin and wrapped inside a screen-sized box
	 * anchored at it. Drawing subtracts the origin again.
	 */
	static int starOriginX;
	static int starOriginY;
	/**
	 * Frames that a pending footer message has been shown. It resets after 20.
	 */
	int messageTimer;
	/**
	 * While true, drawGameWorld shows the "press this key" box, and handleKey closes it only on
	 * the key that matches promptKey.
	 */
	public boolean keyPromptOpen;
	/**
	 * Shows game.textBox in the footer for 20 frames when no script command is running.
	 */
	static boolean messagePending;
	private byte cursor2;
	private final byte rowHeight = 20;
	private final byte borderWidth = 2;
	private final byte margin = 30;
	private byte frameLimit;
	private final byte bodyColor = 8;
	/**
	 * Chooses the text of the choice dialog on screen 19: 0 shows row 147 and 1 shows row 286.
	 */
	byte buyChoice;
	/**
	 * Row selected on screen 11, from 0 to 4. Row 0 is the overview, and rows 1 to 4 map to skills
	 * 0 to 3.
	 */
	int focusIndex;
	final int maxSlots = 3;
	final int capacity = 4;
	final int tierA = 5;
	final int tierB = 6;
	final int tierC = 7;
	final int tierD = 8;
	final int tierE = 9;
	final int maxLevel = 15;
	/**
	 * Popup state of the unlocked list on screen 16: 0 none, 1 confirm entry, 2 confirm quit.
	 */
	int dialog;
	/**
	 * Cursor on the attack shop (0 to 2). It wraps at both ends.
	 */
	int attackShopIndex;
	/**
	 * Makes sure the "not enough funds" hint screen opens only once. After that, the crafting and
	 * buying screens show banner 13 instead.
	 */
	int byteCount;
	/**
	 * 0 browsing and 1 quantity popup on screen 5. duelBet is the quantity, kept within 1 to 10.
	 */
	int duelState;
	int duelBet;
	/**
	 * Left edge of the centred 176 × 210 panel. Java's >> binds more loosely than -, so this is
	 * (screenWidth − 176) / 2; a 240-pixel screen gives 32.
	 */
	final int originX = GameCanvas.screenWidth - 176 >> 1;
	final int originY = GameCanvas.screenHeight - 210 >> 1;
	/**
	 * Which special item the equipment screen points at while buyStage is 0: 0 means
	 * firstSpecialId and 1 means secondSpecialId.
	 */
	int column = 0;
	/**
	 * Item ids sold by the two single-item shops and by the equipment screen. They are also used
	 * as textRows indexes and BitUtils keys.
	 */
	int firstSpecialId = 33;
	int secondSpecialId = 44;
	/**
	 * Price checked and deducted by handleTradeKey and shown by drawBattleScreen. handleTravelKey
	 * and handleRelicKey use a literal 2000 instead.
	 */
	int firstSpecialPrice = 2000;
	int secondSpecialPrice = 2000;
	/**
	 * Highlighted option in the buyState 3 popup: 0 equip and 1 discard. It wraps between the two.
	 */
	int equipOption;
	/**
	 * Cursor into menuOptions on screen 1. It wraps over menuOptions.length.
	 */
	int gameMenuIndex;
	/**
	 * Sprite frame sequence for the hero portrait in drawMenu. It moves one step per repaint, so
	 * frames 0, 1, 2 and 1 each last two repaints.
	 */
	private final byte[] buffer = new byte[]{0, 0, 1, 1, 2, 2, 1, 1};
	private byte frameIndex;

	/**
	 * Highlighted row of the achievement list (0 to 5). scrollOffset is the first visible index,
	 * so the selected achievement is scroll + scrollOffset.
	 */
	int scroll;

	int gridStartX;
	int gridStartY;
	int scrollOffset;
	int cursorX21;
	int cursorY21;
	/**
	 * Bag popup level on screen 4: 0 none, 1 the three-option popup, 2 discard only, 3 use or
	 * discard. submenuOption is the highlighted option inside it.
	 */
	int rank;
	int submenuOption;
	/**
	 * Colour used for most panel text.
	 */
	int fgColor = 16777215;
	/**
	 * Counts repaints in updateAnimation. Every 21st repaint scrolls the description text by one
	 * line.
	 */
	int animTick;
	/**
	 * 0 browsing and 1 sale quantity popup on screen 35. cursor is the quantity, limited to the
	 * selected stack.
	 */
	int battleState;
	int cursor;
	/**
	 * 0 browsing and 1 confirm popup on the crafting screen (36).
	 */
	int dialogFlag;
	/**
	 * Cursor on the exchange shop (screen 22), from 0 to 2.
	 */
	int shopIndex;




	/**
	 * 游戏画布引用。
	 */
	GameCanvas game;
	// 屏幕ID
	static byte screen = 0;

	/**
	 * The shop handlers use MODE_WORLD as the screen code that returns to the field. The other
	 * MODE values match screen codes only by number.
	 */
	static final byte MODE_WORLD = 0;
	static final byte MODE_PLAY = 1;
	static final byte MODE_SETUP = 2;
	static final byte MODE_SHOP = 3;
	static final byte MODE_BATTLE = 4;
	static final byte MODE_TRAIN = 5;
	static final byte MODE_SAVE = 6;
	static final byte MODE_LOAD = 7;
	static final byte MODE_HELP = 8;
	static final byte MODE_RESULT = 9;
	static final byte MODE_ITEM = 10;
	static final byte MODE_MAP = 11;
	static final byte MODE_EVENT = 12;
	static final byte MODE_QUEST = 13;
	static final byte MODE_DUEL = 14;
	static final byte MODE_RELIC = 15;
	static final byte MODE_ENCOUNTER = 16;
	static final byte MODE_TALK = 17;
	static final byte MODE_UPGRADE = 18;
	static final byte MODE_CRAFT = 19;
	static final byte MODE_TRADE = 20;
	static final byte MODE_BUY = 21;
	static final byte MODE_SCROLL = 22;
	static final byte MODE_SLOT = 23;
	static final byte MODE_24 = 24;
	static final byte MODE_25 = 25;
	static final byte MODE_26 = 26;
	static final byte MODE_27 = 27;
	static final byte MODE_28 = 28;
	static final byte MODE_29 = 29;
	static final byte MODE_30 = 30;
	static final byte MODE_31 = 31;
	static final byte MODE_32 = 32;
	static final byte MODE_33 = 33;
	static final byte MODE_34 = 34;
	static final byte MODE_35 = 35;
	static final byte MODE_36 = 36;
	static final byte MODE_37 = 37;
	static final byte MODE_38 = 38;
	static final byte MODE_39 = 39;
	static final byte MODE_40 = 40;

	private final byte threshold = 16; //格子尺寸
	/**
	 * Transition progress. In the dot styles it is the square size, and in the bar styles it is
	 * the widest bar. start sets it to its largest value for the incoming transition, and
	 * beginTransition and reset set it to 0 for the outgoing one.
	 */
	private byte pauseFlags = 0;
	/**
	 * drawTransition draws the incoming transition only while this is true. The incoming or
	 * outgoing step clears it when it finishes.
	 */
	private boolean initialized = false;
	/**
	 * Frames since start(). The incoming transition begins shrinking only after this passes 10.
	 */
	private int delay = 0;
	/**
	 * State code that the outgoing transition passes to GameCanvas.setState: 3 from
	 * beginTransition and 2 from reset.
	 */
	private int nextScreen = 0;
	private final byte actionNone = 0;
	private final byte actionFirst = 1;
	private final byte actionSecond = 2;
	private final byte actionThird = 3;
	private final byte actionFourth = 4;
	private final byte KEY_LEFT = 5;
	private final byte actionSixth = 6;

	private final byte KEY_RIGHT = 7;
	private final byte KEY_FIRE = 8;

	/**
	 * drawTimedMessage shows entries 0 and 1 for guide step 11, 2 for step 12, 4 for 13, 5 for 15,
	 * 6 for 16, 7 for 17 and 8 for 18. The embedded # sequences are left in the strings for the
	 * text box to interpret.
	 */
	String[] helpTexts = new String[]{ //游戏帮助文本段落
			"#c1\u63094\u952e\u6216\u5de6\u952e\u5411\u5de6\u8d70\uff1b\u63096\u952e\u6216\u53f3\u952e\u5411\u53f3\u8d70\uff1b\u63092\u952e\u6216\u4e0a\u952e\u5411\u4e0a\u8d70\uff1b\u63098\u952e\u6216\u4e0b\u952e\u5411\u4e0b\u8d70\uff1b\u6309\u4f4f\u53ef\u4ee5\u4e00\u76f4\u8d70\u3002",
			"#c1\u73b0\u5728\u9760\u8fd1\u8463\u5353\u540e\u63095\u952e\u4e0e\u4ed6\u5bf9\u8bdd\u3002",
			"#c1\u63095\u6216\u5f00\u706b\u952e\u653b\u51fb\uff0c\u6309\u4f4f\u53ef\u4ee5\u6301\u7eed\u653b\u51fb\u3002\u73b0\u5728\u6740\u6389\u6240\u6709\u7684\u58eb\u5175",
			"\u6309\u786e\u8ba4\u952e\u8fdb\u5165\u5b9d\u5e93",
			"#c1\u5730\u56fe\u4e2d\u7ea2\u8272\u4eae\u70b9\u662f\u654c\u4eba\uff0c\u7eff\u8272\u4eae\u70b9\u662f\u81ea\u5df1\uff0c\u7d2b\u8272\u5e95\u7684\u573a\u666f\u662f\u5927\u672c\u8425\uff0c\u9ec4\u8272\u5e95\u7684\u573a\u666f\u662f\u654c\u603b\u5927\u5c06\u6240\u5728\u5730\u3002",
			"#c1\u65bd\u653e\u6280\u80fd\u9700\u8981\u6d88\u8017\u9738\u6c14\u4e39\uff0c\u4e0d\u540c\u7684\u6280\u80fd\u6d88\u8017\u7684\u6570\u91cf\u4e0d\u540c\u3002\u5e73\u65f6\u653b\u51fb\u654c\u4eba\u6216\u88ab\u653b\u51fb\u90fd\u4f1a\u79ef\u6512\u9738\u6c14\uff0c\u8fbe\u5230\u4e00\u5b9a\u7a0b\u5e8f\u5c31\u4f1a\u79ef\u7d2f\u4e00\u4e2a\u9738\u6c14\u4e39\u3002",
			"#c1\u63d0\u793a\uff1a\u5b9d\u5e93\u4e2d\u7684\u7269\u54c1\u90fd\u662f\u7a00\u6709\u5b9d\u7269\uff0c\u8fd9\u4e9b\u5b9d\u7269\u9700\u8981\u6b66\u52cb\u6765\u4e70\u3002\u6d88\u8d39\u7684\u6b66\u52cb\u8fbe\u5230\u4e00\u5b9a\u91cf\uff0c\u8fd8\u53ef\u4ee5\u5151\u6362\u5956\u54c1\u54e6\uff01",
			"#c1\u63d0\u793a\uff1a\u60f3\u8981\u79bb\u5f00\u5b9d\u5e93\uff0c\u53ea\u8981\u8d70\u51fa\u5730\u56fe\u5c31\u53ef\u4ee5\u4e86\u3002",
			"#c1\u73b0\u5728\u9760\u8fd1\u8463\u5353\u540e\u63095\u952e\u4e0e\u4ed6\u5bf9\u8bdd\u3002"
	};
	/**
	 * Text filled into the text box by drawHelpScreen (screen 2). It is paged when it is taller
	 * than the box.
	 */
	String controlsHelp = "#c1\u8d70\u8def\uff1a#c0\u4e0a\u3001\u4e0b\u65b9\u5411\u952e\u62162\u30018\u952e#r\u5de6\u3001\u53f3\u65b9\u5411\u952e\u62164\u30016\u952e#c1#r\u653b\u51fb\uff1a#c0\u5bfc\u822a\u4e2d\u5efa\u952e\u62165\u952e#r#c1\u4efb\u52a1\uff1a#c01\u952e#r#c1\u5730\u56fe\uff1a#c03\u952e#r#c1\u767d\u864e\u7360\u7259\uff08\u6ca1\u9a91\u9a6c\uff09\u3001\u9752\u9f99\u72c2\u96f7\uff08\u9a91\u9a6c\uff09\uff1a#c07\u952e#r#c1\u6731\u96c0\u70c8\u7130\uff08\u6ca1\u9a91\u9a6c\uff09\u3001\u7384\u6b66\u6d41\u661f\uff08\u9a91\u9a6c\uff09\uff1a#c09\u952e#r#c1\u5947\u95e8\u9041\u7532\uff08\u5168\u5c4f\u79d2\u6740\uff0c\u9996\u9886\u7ea7\u4eba\u7269\u9664\u5916\uff09\uff1a#c00\u952e#r#c1\u559d\u836f\uff1a#c0*\u952e#r#c1\u9a91\u9a6c\uff1a#c0#\u952e#r#c1\u6e38\u620f\u8fc7\u5173\u540e\u81ea\u52a8\u4fdd\u5b58";
	/**
	 * Indexed by focusIndex on screen 11. Entry 0 is shown alone, and entries 1 to 4 follow the
	 * usage text.
	 */
	String[] labels = new String[]{ //技能说明
			"\u5168\u5c4f\u654c\u4eba\u79d2\u6740\uff08\u9996\u9886\u7ea7\u4eba\u7269\u9664\u5916\uff09",
			"\u9a91\u9a6c\u6280\u80fd#r\u5bf9\u5168\u5c4f\u654c\u4eba\u65bd\u5c55\u96f7\u7535\u6280\u80fd\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u63d0\u5347\u3002",
			"\u9a91\u9a6c\u6280\u80fd#r\u843d\u77f3\u6d41\u661f\u96e8\u653b\u51fb\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u589e\u52a0\u3001\u6548\u679c\u66f4\u52a0\u534e\u4e3d\u3002",
			"\u8eab\u4f53\u5468\u56f4\u51fa\u73b0\u7360\u7259\u4fdd\u62a4\u81ea\u5df1\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u53d7\u4fdd\u62a4\u7684\u65f6\u95f4\u53d8\u957f\u3002",
			"\u65bd\u653e\u70c8\u7130\u9e1f\u5bf9\u654c\u4eba\u8fdb\u884c\u653b\u51fb\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u589e\u52a0\u3001\u6548\u679c\u66f4\u52a0\u534e\u4e3d\u3002"
	};
	/**
	 * Three pages of text for screens 32, 33 and 34. Each guide draw loads its entry into the text
	 * box only when the box is empty.
	 */
	String[] craftRecipes = { //打造装备、物品爆率及BOSS打法说明
			"#c1\u6253\u9020\u88c5\u5907#c0#r\u6728\u621f\uff1a\u6a80\u6728X5\uff1b\u653b\u51fb\u529b50#r\u94c1\u621f\uff1a\u94c1X5\uff1b\u653b\u51fb\u529b100#r\u4ea4\u5203\u621f\uff1a\u6a80\u6728X5\u3001\u94c1X5\uff1b\u653b\u51fb\u529b120#r\u524a\u94c1\u5341\u5b57\u621f\uff1a\u94a2X4\uff1b\u653b\u51fb\u529b160#r\u65cb\u98ce\u5341\u5b57\u621f\uff1a\u7cbe\u94a2X4\uff1b\u653b\u51fb\u529b200#r\u65b9\u5929\u753b\u621f\uff1a\u767e\u70bc\u94a2X4\uff1b\u653b\u51fb\u529b230#r\u9b3c\u795e\u621f\uff1a\u795e\u94c1X6\uff1b\u653b\u51fb\u529b250#r\u98de\u5c06\u621f\uff1a\u7384\u94c1X6\uff1b\u653b\u51fb\u529b300#r\u5927\u86c7\u76f8\u54ac\u621f\uff1a\u795e\u94c1X6\u3001\u7384\u94c1X6\uff1b\u653b\u51fb\u529b330#r\u72ee\u5b50\u5929\u5347\u621f\uff1a\u4e4c\u94a2X3\u3001\u767e\u5e74\u4e4c\u94a2X2\u3001\u5343\u5e74\u4e4c\u94a2X1\uff1b\u653b\u51fb\u529b360#r\u65e0\u53cc\u65b9\u5929\u621f\uff1a\u795e\u5668\u65e0\u6cd5\u5408\u6210\uff1b\u653b\u51fb\u529b500#r\u5e03\u8863\uff1a\u9ebb\u7ebfX5\uff1b\u9632\u5fa1\u529b2#r\u6bdb\u8863\uff1a\u6bdb\u7ebfX5\uff1b\u9632\u5fa1\u529b3#r\u76ae\u8884\uff1a\u9ebb\u7ebfX5+\u6bdb\u7ebfX5\uff1b\u9632\u5fa1\u529b4#r\u8d64\u94c1\u7532\uff1a\u8d64\u94c1X4\uff1b\u9632\u5fa1\u529b5#r\u9752\u94dc\u7532\uff1a\u9752\u94dcX4\uff1b\u9632\u5fa1\u529b6#r\u4eae\u94f6\u7532\uff1a\u4eae\u94f6X4\uff1b\u9632\u5fa1\u529b8#r\u9ec4\u91d1\u7532\uff1a\u9ec4\u91d1X6\uff1b\u9632\u5fa1\u529b9#r\u7834\u519b\u94e0\uff1a\u767d\u91d1X6\uff1b\u9632\u5fa1\u529b12#r\u9738\u738b\u94e0\uff1a\u9ec4\u91d1X6\u3001\u767d\u91d1X6\uff1b\u9632\u5fa1\u529b15#r\u517d\u9762\u8fde\u73af\u94e0\uff1a\u795e\u94a2X3\u3001\u767e\u5e74\u795e\u94a2X2\u3001\u5343\u5e74\u795e\u94a2X1\uff1b\u9632\u5fa1\u529b18#r\u9f99\u9b42\u7687\u6781\u7532\uff1a\u795e\u8863\u65e0\u6cd5\u5408\u6210\uff1b\u9632\u5fa1\u529b30",
			"#c1\u7269\u54c1\u7206\u7387#c0#r\u6b66\u52cb\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u6210\u54c1\u88c5\u5907\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u9738\u6c14\u4e39\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u91d1\u5e01\uff1a\u5168\u4f53\u654c\u4eba#r\u836f\u54c1\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u5b9d\u7bb1\uff1a2\u7ea7\u4ee5\u4e0a\u654c\u4eba#r\u9ebb\u7ebf\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u6bdb\u7ebf\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u6a80\u6728\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u94c1\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u7cbe\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u767e\u70bc\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u8d64\u94c1\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u9752\u94dc\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u4eae\u94f6\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u7384\u94c1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u795e\u94c1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u9ec4\u91d1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u767d\u91d1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u767e\u5e74\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u5343\u5e74\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u767e\u5e74\u795e\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u5343\u5e74\u795e\u94a2\uff1a9\u7ea7\u654c\u4eba",
			"#c1BOSS\u6253\u6cd5#c0#r\u8881\u7ecd\uff1a\u8881\u7ecd\u7684\u666e\u901a\u653b\u51fb\u6ca1\u6709\u4ec0\u4e48\u5a01\u80c1\uff0c\u4e0d\u8fc7\u5f53\u4ed6\u5438\u53d6\u4f60\u5230\u4ed6\u8eab\u8fb9\u7684\u65f6\u5019\uff0c\u4e00\u5b9a\u8981\u5411\u76f8\u53cd\u7684\u65b9\u5411\u8d70\u3002#r\u8463\u5353\uff1a\u8463\u5353\u7684\u901f\u5ea6\u4e0d\u5feb\uff0c\u4f46\u4ed6\u7684\u70b8\u5f39\u653b\u51fb\u5a01\u529b\u5f88\u5927\uff0c\u8fd9\u4e2a\u8981\u6ce8\u610f\u3002#r\u66f9\u64cd\uff1a\u88ab\u66f9\u64cd\u7684\u843d\u77f3\u8ba1\u6253\u4e2d\u53ef\u662f\u5f88\u75bc\u7684\uff0c\u6253\u4ed6\u4e0d\u53ef\u8d2a\u5200\uff1b\u5f53\u4ed6\u4f7f\u7528\u6311\u8845\u7684\u65f6\u5019\uff0c\u81ea\u5df1\u7684\u9738\u6c14\u503c\u4f1a\u51cf\u5c11\uff0c\u4f46\u8fd9\u662f\u653b\u51fb\u4ed6\u7684\u6700\u597d\u65f6\u673a\uff01"
	};
	static byte gameMode;
	static boolean autoPlay;
	static int bonusCount;
	static boolean levelCleared;
	static int lastScore;
	static boolean gameOver;
	int moveSpeed;
	int scrollX;
    static int frameCounter;
    static boolean over;
    static int eventType;
    private byte subPhase0;
    static boolean activeTouchMode;
    static byte musicMode;
    int[] statValues;
    int bottomHeight;
    int eventPhase;
    int updateCount;
    private byte waveIndex;
    private byte promptKey;

    static final byte menuStep = 3;

    boolean buffActive;

    static byte bannerState;

    static boolean levelComplete;

    int coin;

    int totalTurns;

    static final byte menuSize = 22;
    static int frameCount;
    int timer;
    int turn;
    int choice;

    private byte lastKey;

    int boostIndex;

    int merchantIndex;

    int guideIndex;

	static int term;
	static int globalIndex;
	static boolean globalFlag;
	static int globalState;
	static boolean refreshNeeded;
	
	private final byte fadeStep = 5;
	private final byte boxHeight = 40;
	private final byte padding = 20;
	private final byte baseIndex = 0;
	private final byte indexStep = 1;
	private final byte stepSize = 45;
	
	short[][] gridData;
	int currentRow = 0;
	int currentColumn = 0;
	int[] values;

	byte gameNum = 0;

	// Script command 25 stores its value here. While a command runs, a value of 1 sends type 102
	// units with a variant to state 4 instead of state 0.
	static int scriptValue;
	// While set, every unit that reaches CombatUnit's skip check is selected and skips its turn.
	static boolean skipAll;


	/**
	 * 创建GameScreen
	 * 
	 * @param game
	 *            父级
	 */
	public GameScreen(GameCanvas game) {
		// Keeps only the canvas. All other state comes from initGame, which must run before
		// anything draws.
		this.game = game;
	}








	/**
	 * Starts a 10-step countdown. drawTimer lowers turnLimit once every 8 frames, so it lasts 80
	 * frames before posting action 9.
	 */
	void beginTurn(boolean flag) {
		turnFlag = flag;
		turnCounter = 0;
		turnLimit = 10;
	}

	static void setCurrentStage(byte stage) {
		// Zeroing blinkTimer makes drawTimedMessage reload the footer text on the next frame
		// instead of continuing the old step's pages.
		blinkTimer = 0;
		guideStep = stage;
		guideTextIndex = 0;
	}

	void setSelection(boolean flag, int index) {
		heroPulled = flag;
		pullingEnemy = index;
	}

	public void pushDepth() {
		// Each call shows the counter again and restarts its 31-frame display. battleTicks keeps
		// the highest value seen: with stepCount going 6 to 7 and battleTicks 5, battleTicks
		// becomes 7.
		int depth = ++stepCount;
		scrollY = 0;
		dirty = true;
		if (depth > battleTicks) {
			battleTicks = depth;
		}
	}

	void setBanner(boolean flag, int count) {
		// bannerTicks restarts, so drawLevelName shows text code count for a fresh 20 frames.
		// Calling with false hides any banner at once.
		showBanner = flag;
		bannerTicks = 0;
		frame = count;
	}

	// base plus the triangular number of (n - 1)
	private int triangle(int base, int n) {
		// This equals base + n(n − 1) / 2. For example, base 100 and level 5 give 100 + 10 = 110,
		// and level 1 gives base.
		return base + (n - 1 + 1) * (n - 1) / 2;
	}

	// base plus 10 for every 6 levels past the first
	private int tierOffset(int base, int n) {
		// Integer division groups levels in sixes. Base 20 at level 13 gives 20 + (12 / 6) × 10 =
		// 40, and levels 1 to 6 give base.
		return (base + (n - 1) / 6 * 10);
	}

	private int tenthStep(int base, int n) {
		// Adds one per ten levels: base 8 at level 25 gives 8 + 24 / 10 = 10.
		return base + (n - 1) / 10;
	}

	private int cubicScale(int n) {
		// Grows with the square of level + 5. Level 1 gives 108, and level 15 gives 1200, the
		// MAX_PERIOD cap.
		return (n + 5) * (n + 5) * 3;
	}


	public void updateCounter() {
		// Slot 10 of the hero holds progress towards the next attack point. drawStatusBars draws
		// the same slot against cubicScale as the second bar.
		int value = LevelData.getSlotData(HERO_LAYER, 0, 10);
		int attackTemp = attackValue;
		int limit = cubicScale(heroLevel);
		if (limit > MAX_PERIOD) {
			limit = MAX_PERIOD;
		}

		// The counter grows by one per call. When it passes the period, it wraps by subtracting
		// the period and attackValue gains one, capped at MAX_VALUE. At level 1 the period is 108,
		// so the call that takes the counter from 108 to 109 stores 1 and adds the point.
		if (++value > limit) {
			value -= limit;
			if (++attackTemp > MAX_VALUE) {
				attackTemp = MAX_VALUE;
			}
			attackValue = attackTemp;
		}
		LevelData.setSlotData(HERO_LAYER, 0, 10, value);
	}


	public void addFloatText(int kind, int x, int y, int value) {
		// update must have allocated floatTexts before the first call. Column 5 is not written
		// here, so the row starts with the lift that drawFloatTexts last left at 0.
		floatTexts[nextFloatText][0] = 1;
		floatTexts[nextFloatText][1] = kind;
		// The label lands up to 20 pixels to either side of x, and 20 to 40 pixels above y,
		// depending on what Geometry.randomBetween returns.
		floatTexts[nextFloatText][2] = x - Geometry.randomBetween(-20, 20);
		floatTexts[nextFloatText][3] = y - Geometry.randomBetween(0, 20) - 20;
		floatTexts[nextFloatText][4] = value;
		nextFloatText++;
		if (nextFloatText >= 19) {
			nextFloatText = 0;
		}
	}

	// cycles red, green, yellow
	private int nextColor() {
		// The index moves on before the colour is chosen, so the first call after a zero index
		// gives green and the next gives yellow. Any value left at 3 or more falls back to white.
		colorIndex++;
		if (colorIndex >= 3) {
			colorIndex = 0;
		}
		if (colorIndex == 0) {
			return 0xff0000;
		} else if (colorIndex == 1) {
			return 0x00ff00;
		} else if (colorIndex == 2) {
			return 0xffff00;
		} else {
			return 0xffffff;
		}
	}

	void drawNumber(Graphics g, int value, int x, int y, int align, int color) {
		// The value goes through string concatenation, so negatives keep their sign character. The
		// glyphs come from uiImages through Geometry.drawDigits.
		Geometry.drawDigits(g, uiImages, "" + value, x, y, align, color);
	}


	private void drawFloatTexts(Graphics g) {
		// Kinds 1 to 3 draw a prefix text row (265, 266 or 267) in a cycling colour, with the
		// value as image digits 36 or 48 pixels to the right. Any other kind draws the BitUtils
		// text of the value with g.drawString.
		for (int i = 0; i < 20; i++) {
			if (floatTexts[i][0] == 1) {
				if (floatTexts[i][1] == 1) {
					TextRenderer.drawText(g, getTileRow(265), floatTexts[i][2], floatTexts[i][3] - floatTexts[i][5], nextColor());
					drawNumber(g, floatTexts[i][4], floatTexts[i][2] + 36, floatTexts[i][3] - floatTexts[i][5], 0, 68);
				} else if (floatTexts[i][1] == 2) {
					TextRenderer.drawText(g, getTileRow(266), floatTexts[i][2], floatTexts[i][3] - floatTexts[i][5], nextColor());
					drawNumber(g, floatTexts[i][4], floatTexts[i][2] + 48, floatTexts[i][3] - floatTexts[i][5], 0, 68);
				} else if (floatTexts[i][1] == 3) {
					TextRenderer.drawText(g, getTileRow(267), floatTexts[i][2], floatTexts[i][3] - floatTexts[i][5], nextColor());
					drawNumber(g, floatTexts[i][4], floatTexts[i][2] + 36, floatTexts[i][3] - floatTexts[i][5], 0, 68);
				} else {
					g.setColor(nextColor());
					g.drawString(BitUtils.getText(floatTexts[i][4], 1), floatTexts[i][2], floatTexts[i][3] - floatTexts[i][5], 0);
				}
				// The label rises 2 pixels per frame and is freed when the lift passes 20. It is
				// therefore drawn at lifts 0 to 20, which is 11 frames.
				floatTexts[i][5] += 2;
				if (floatTexts[i][5] > 20) {
					floatTexts[i][5] = 0;
					floatTexts[i][0] = 0;
				}
			}
		}
	}


	/**
	 * Same ring layout as floatNumbers. [3] base x, [4] type, [6] value. [2] is an x jitter, and [7] a
	 * value set only for type 1.
	 */
	void addFloatNumber(int x, int type, int kind, int value, Board board) {
		// In code terms: x goes to [3], the number drawFloatNumbers prints; kind goes to [1], the
		// entity index; type to [4]; and value to [6], which picks the hero layer when it is 3.
		floatNumbers[nextFloatNumber][0] = 1;
		floatNumbers[nextFloatNumber][1] = kind;
		floatNumbers[nextFloatNumber][3] = x;
		floatNumbers[nextFloatNumber][4] = type;
		floatNumbers[nextFloatNumber][6] = value;
		if (type == 1) {
			// Type 1 spreads the number across the width of entity kind's body in the given board
			// and gives it a fixed lift of 20 to 30. Other types get a small jitter and no fixed
			// lift.
			floatNumbers[nextFloatNumber][2] = Geometry.randomBetween(-(board.getBodyW(kind) >> 1), (board.getBodyW(kind) >> 1));
			floatNumbers[nextFloatNumber][7] = Geometry.randomBetween(20, 30);
		} else {
			floatNumbers[nextFloatNumber][2] = Geometry.randomBetween(-10, 5);
			floatNumbers[nextFloatNumber][7] = 0;
		}
		nextFloatNumber++;
		if (nextFloatNumber >= 19) {
			nextFloatNumber = 0;
		}
	}


	void setPaused(boolean flag, int count) {
		// Turns the drawSlotPanel health panel on or off for enemy slot count, and restarts its
		// roughly 21-frame display.
		active = flag;
		pauseValue = count;
		pauseCount = 0;
	}

	/**
	 * Base stats come from slots 2, 4, 6 and 8, and the derived stats go to 9, 3, 5 and 7. An
	 * index of -1 in weaponId or armorId adds no bonus. The fourth stat is capped at 99, not at
	 * MAX_VALUE.
	 */
	void refreshStats(int level) {
		int attackBonus = 0;
		int defenseBonus = 0;
		// Slot bonuses come from BitUtils field 9 for the weapon and field 10 for the armour.
		if (weaponId != -1) {
			attackBonus = BitUtils.lookupValue(weaponId, 9);
		}
		if (armorId != -1) {
			defenseBonus = BitUtils.lookupValue(armorId, 10);
		}
		// heroLevel is read here instead of the level parameter. Example: base stamina 100 at
		// level 5 gives 100 + 10 = 110, plus itemOffsets[0].
		int maxStamina = triangle(LevelData.getSlotData(HERO_LAYER, 0, 2), heroLevel) + itemOffsets[0];
		int attack = tierOffset(LevelData.getSlotData(HERO_LAYER, 0, 4), heroLevel) + itemOffsets[1] + attackBonus;
		int defense = tenthStep(LevelData.getSlotData(HERO_LAYER, 0, 6), heroLevel) + itemOffsets[2] + defenseBonus;
		int critRate = LevelData.getSlotData(HERO_LAYER, 0, 8) + itemOffsets[3];
		if (maxStamina > MAX_VALUE) {
			maxStamina = MAX_VALUE;
		}
		if (attack > MAX_VALUE) {
			attack = MAX_VALUE;
		}
		if (defense > MAX_VALUE) {
			defense = MAX_VALUE;
		}
		if (critRate > 99) {
			critRate = 99;
		}
		LevelData.setSlotData(HERO_LAYER, 0, 9, maxStamina);
		LevelData.setSlotData(HERO_LAYER, 0, 3, attack);
		LevelData.setSlotData(HERO_LAYER, 0, 5, defense);
		LevelData.setSlotData(HERO_LAYER, 0, 7, critRate);
	}


	void syncTimer() {
		// Copies the stamina cap (slot 9) into the current value (slot 1), which refills the bar
		// drawn by drawStatusBars. It must run after refreshStats whenever the cap has just
		// changed.
		LevelData.setSlotData(HERO_LAYER, 0, 1, LevelData.getSlotData(HERO_LAYER, 0, 9));
	}


	void setPendingFlag(boolean flag) {
		// Arms the rising marker. drawMarker adds 4 per frame and stops at 40, so it shows for 10
		// frames.
		pendingArmed = flag;
		pendingCount = 0;
	}



	/**
	 * At most one level is gained per call. Experience past the threshold is dropped, not carried.
	 * Levels 39 to 98 all share experienceSteps[39] as their threshold. At level 99 experience stops
	 * growing at that value.
	 */
	void addExperience(int x, int y, int gain) {
		// Example: at level 3 the threshold is experienceSteps[3] = 600. With heroExp 500 and a
		// gain of 300, the total is 800, the hero reaches level 4 and experience restarts at 0,
		// losing the 200 beyond the threshold.
		int experience = heroExp + gain;
		if (heroLevel < 99) {
			if (heroLevel < 39) {
				// A level-up recomputes the stats, refills stamina to the new cap and arms the
				// rising marker, in that order, so the refill uses the new cap.
				if (experience >= experienceSteps[heroLevel]) {
					experience = 0;
					heroLevel++;
					refreshStats(heroLevel);
					syncTimer();
					setPendingFlag(true);
				}
			} else {
				if (experience >= experienceSteps[39]) {
					experience = 0;
					heroLevel++;
					refreshStats(heroLevel);
					syncTimer();
					setPendingFlag(true);
				}
			}
		} else {
			if (experience >= experienceSteps[39]) {
				experience = experienceSteps[39];
			}
		}
		heroExp = experience;
	}


	/**
	 * Layout: short rows, byte cols, byte fontMode, then rows × cols bytes in row-major order.
	 * fontGlyphs is replaced before the cells are read, so an IOException leaves a partly filled
	 * grid.
	 */
	private void loadByteGrid(String relativePath) {
		// Offsets follow the file layout exactly, so the header bytes must come before the glyph
		// rows for the array to be sized before it is filled.
		DataReader reader = new DataReader(relativePath);
		try {
			short rows = reader.readShort();
			int cols = reader.readByte();
			fontMode = (byte) reader.readByte();
			fontGlyphs = new byte[rows][cols];
			for (int row = 0; row < fontGlyphs.length; row++) {
				for (int col = 0; col < fontGlyphs[row].length; col++) {
					fontGlyphs[row][col] = (byte) reader.readByte();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private short[][] loadShortGrid(String relativePath) {
		// File layout: a short row count, then for each row a short length followed by that many
		// shorts, so rows may differ in length. On IOException the method returns null, and
		// getTileRow would then fail on first use.
		DataReader reader = new DataReader(relativePath);
		try {
			short[][] grid = new short[reader.readShort()][];
			for (int row = 0; row < grid.length; row++) {
				grid[row] = new short[reader.readShort()];
				for (int col = 0; col < grid[row].length; col++) {
					grid[row][col] = reader.readShort();
				}
			}
			return grid;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	public void onTick() {
	}

	public void onHide() {
	}

	
	public short[] getTileRow(int n) {
		// Example: index 265 reads cells[9], and 48 reads tileMap[48]. Callers must stay inside
		// the loaded row counts.
		if (n < 256) {
			return tileMap[n];
		} else {
			return cells[n - 256];
		}
	}


	public boolean saveData() {
		// Record 2 is two bytes, subState then mode. loadData reads them back in the same order.
		// The buffer is reset both before and after, so other writes cannot share it.
		StorageUtil.reset();
		StorageUtil.allocate(2);

		StorageUtil.writeByte(subState);

		StorageUtil.writeByte(mode);

		StorageUtil.saveRecord( StorageUtil.getBuffer(), (byte) 2 );
		StorageUtil.reset();

		return true;

	}

	boolean loadData() {
		// The 1-byte probe read comes first. A first byte of -1 is treated as "no record", and the
		// method then returns false without touching subState or mode.
		if ( StorageUtil.loadRecord( (byte) 2, 1 )[0] == -1 ) {
			return false;
		}

		byte[] serialData = null;
		int index = 0;

		byte[] data = StorageUtil.loadRecord( (byte) 2, 2 );
		
		subState = data[index++];
		
		mode = data[index++];
		
		return true;
	}

	boolean saveSettings() {
		// Record 3 is five bytes: bonusScore as a 4-byte int, then direction. loadSettings must
		// read them in that order.
		StorageUtil.reset();
		StorageUtil.allocate( 5 );

		// stageNumber is compared with the character code of '9', not with the number 9.
		if ( stageNumber == '9' ) {
			direction = 1;
		}
		else {
			direction = 0;
		}

		StorageUtil.writeInt( bonusScore );
		
		StorageUtil.writeByte( direction );
		

		StorageUtil.saveRecord( StorageUtil.getBuffer(), (byte) 3 );
		StorageUtil.reset();
		return true;
	}

	boolean loadSettings() {
		// Same probe as loadData. When the record is missing, bonusScore and direction keep their
		// current values.
		if ( StorageUtil.loadRecord( (byte) 3, 1 )[0] == -1 ) {
			return false;
		}

		byte[] serialData = null;
		int index = 0;

		byte[] data = StorageUtil.loadRecord( (byte) 3, 5 );
		// The four bytes are passed in file order to StorageUtil.toInt, which rebuilds the int
		// written by writeInt.
		bonusScore = StorageUtil.toInt( data[index++], data[index++], data[index++], data[index++] );
		direction = data[index++];
		
		return true;
	}
	
	// byte length of the record written by saveProgress
	public int getSaveSize(){		
		// 13 covers heroLevel (1 byte) plus heroExp, attackValue and slot 10 (4 bytes each). The
		// arrays follow, with int arrays counted at 4 bytes per entry. The last 29 bytes are slot
		// 1 and gold (4+4), then npcFlag through specialRewardPaid. Any field added to saveProgress must
		// be counted here too, or the buffer overflows and loadProgress reads a short record.
		return 13
			+ skillLevels.length
			+ itemOffsets.length * 4
			+checkpointTimes.length
			+questStates.length
			+achieved.length
			+ skillUses.length * 4
			+ 4 + 4
			+ 1 + 1 + 4 + 4 + 1 + 1 + 4 + 4 + 1;
	}
	

	private void saveProgress() {

		// Zeroing bonusScore before saveSettings stores no pending gold, so a later initGame has
		// nothing extra to add from record 3.
		bonusScore=0;

		// The saved stamina is the cap, so a loaded game starts fully refilled.
		LevelData.setSlotData(HERO_LAYER, 0, 1, LevelData.getSlotData(HERO_LAYER, 0, 9));


		saveSettings();
		
		StorageUtil.reset();
		// With the array sizes from initGame the record is 120 bytes. The write order below must
		// match loadProgress byte for byte; swapping two fields moves every later value.
		StorageUtil.allocate(getSaveSize());
		StorageUtil.writeByte(heroLevel);
		StorageUtil.writeInt(heroExp);
		StorageUtil.writeInt(attackValue);
		StorageUtil.writeInt(LevelData.getSlotData(HERO_LAYER, 0, 10));
		
		int i;
		for (i = 0; i < skillLevels.length; i++) {
			StorageUtil.writeByte(skillLevels[i]);
		}

		for (i = 0; i < itemOffsets.length; i++) {
			StorageUtil.writeInt(itemOffsets[i]);
		}

		for (i = 0; i < checkpointTimes.length; i++) {
			StorageUtil.writeByte(checkpointTimes[i]);
		}
		for (i = 0; i < questStates.length; i++) {
			StorageUtil.writeByte(questStates[i]);
		}
		for (i = 0; i < achieved.length; i++) {
			StorageUtil.writeByte(achieved[i]);
		}
		
		for (i = 0; i < skillUses.length; i++) {
			StorageUtil.writeInt(skillUses[i]);
		}
		

		StorageUtil.writeInt(LevelData.getSlotData(HERO_LAYER, 0, 1));
		StorageUtil.writeInt(gold);

		
		StorageUtil.writeByte(npcFlag);
		

		StorageUtil.writeByte(bombFlag);
		

		StorageUtil.writeInt(weaponId);
		StorageUtil.writeInt(armorId);
		StorageUtil.writeByte(firstSpecialOwned);
		StorageUtil.writeByte(secondSpecialOwned);
		StorageUtil.writeInt(lastUnlocked);
		StorageUtil.writeInt(lineCount);
		StorageUtil.writeByte(specialRewardPaid);
		StorageUtil.saveRecord( StorageUtil.getBuffer(), (byte) 1 );
		StorageUtil.reset();
		// The bag is saved separately, after record 1 has been written and the buffer reset.
		player.saveState( 0 );

	}

	public boolean loadProgress() {

		// A first probe byte of -1 means nothing has been saved. The caller then keeps the
		// new-game values that initGame has already set.
		if (StorageUtil.loadRecord((byte) 1, 1)[0] == -1) {
			return false;
		}

		byte serialData[] = null;
		int index = 0;

		// Reads the same 120 bytes in saveProgress order. The arrays must already exist with their
		// initGame lengths, because the loops take their bounds from them.
		byte buf[] = StorageUtil.loadRecord((byte) 1, getSaveSize());
		heroLevel = buf[index++];
		heroExp = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		attackValue = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		LevelData.setSlotData(HERO_LAYER, 0, 10, StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]));

		int i;
		for (i = 0; i < skillLevels.length; i++) {
			skillLevels[i] = buf[index++];
		}

		for (i = 0; i < itemOffsets.length; i++) {
			itemOffsets[i] = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		}
		for (i = 0; i < checkpointTimes.length; i++) {
			checkpointTimes[i] = buf[index++];
		}

		for (i = 0; i < questStates.length; i++) {
			questStates[i] = buf[index++];
		}
		for (i = 0; i < achieved.length; i++) {
			achieved[i] = buf[index++];
		}

		for (i = 0; i < skillUses.length; i++) {
			skillUses[i] = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		}

		LevelData.setSlotData(HERO_LAYER, 0, 1, StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]));
		gold = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);

		npcFlag = buf[index++];

		bombFlag = buf[index++];

		weaponId = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		armorId = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		firstSpecialOwned = buf[index++];
		secondSpecialOwned = buf[index++];
		lastUnlocked = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		lineCount = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		specialRewardPaid = buf[index++];


		// A RecordStoreException from the bag load is swallowed, so the method still returns true
		// with an empty or partial bag.
		try {
			player.loadState(0);
		} catch (RecordStoreException e) {
		}

		return true;
	}

	public void initGame() { // 初始化主游戏的资源与变量
		// Registers sprite ids 200 and 202 to 208 plus 3 under their resource names and slot
		// numbers. The hero sprite 200 must be registered before spawnInSlot uses it on the next
		// line.
		SpriteDrawer.register((short) 200, "hero", 0);
		SpriteDrawer.register((short) 208, "tx004", 1);
		SpriteDrawer.register((short) 202, "tx001", 2);
		SpriteDrawer.register((short) 203, "tx002", 3);
		SpriteDrawer.register((short) 204, "tx003", 4);
		SpriteDrawer.register((short) 205, "tx005", 5);
		SpriteDrawer.register((short) 206, "tx006", 6);
		SpriteDrawer.register((short) 207, "shuzi", 7);
		SpriteDrawer.register((short) 3, "dj003", 8);
		// Puts the hero entry in slot 0 of the hero layer at (72, 400). Later reloads move it with
		// setPosition.
		game.heroLayer.spawnInSlot(0, 72, 400, (short) 200, (byte) 0, (byte) 0, false,
				"", (byte) 0, (byte) 0, (byte) 0, (short) 77);
		uiImages = ImageLoader.loadImages("/da/ui.dat");
		images = ImageLoader.loadImages("/da/dj003.dat");
		// Any IOException inside this block skips the rest of it, leaving the tables and dialogBox
		// that come after the failing call unset.
		try {
			BitUtils.load("/goods.bin");
			player = new BoardModel(226, 2);
			player.configure(1, 6, false);
			composeTable = new ComposeLoader("/compose.dat");
			composeTable.configure(1, 6, false);
			commerceTable = new CommerceLoader("/commerce0.bin");
			commerceTable.configure(1, 6, false);
			dialogBox = new FrameRenderer(uiImages, "/ui.bin");
		} catch (IOException e) {
			// 资源读取失败时忽略
		}
		// Sets up LevelData before refreshAll pulls the hero's slot data from the layer, and
		// before refreshStats writes the derived stats.
		LevelData.initialize(5);
		LevelData.setSlotSize(3, 1);
		LevelData.setSlotSize(1, 100);
		LevelData.refreshAll(game.heroLayer, 3);
		loadByteGrid("/word.dat");
		tileMap = loadShortGrid("/name.str");
		cells = loadShortGrid("/name1.str");
		textRows = loadShortGrid("/thing.str");
		// This is constructed after loadByteGrid and uses fontGlyphs and fontMode as they stand at
		// that point.
		alert = new TextRenderer(fontGlyphs, 12, 12, fontMode, true);
		TextRenderer.setPalette(colorPalette);
		// Values are indexes into gameMenuLabels. handleGameMenuKey maps value 1 to the field, 2
		// to help, 3 to sound and 4 to quit.
		menuOptions = new int[] { 1, 2, 3, 4 };
		heroLevel = 1;
		player.selectCategory(0);
		gold = 0;
		autoPlay = false;
		menuIndex = 0;
		npcFlag = 0;
		bombFlag = 0;
		isDirty = false;
		busy = false;
		moveCount = 0;
		pendingScene = 0;
		battleCounter = 0;
		battleTicks = 0;
		// -1 anchors the script banner at the right edge until a command sets 2.
		counter = -1;
		beginTurn(false);
		heroExp = 0;
		setBanner(false, 0);
		gameWon = false;
		attackValue = 0;
		levelCleared = false;
		specialRewardPaid = 0;
		lineCount = 0;
		refillPool = 0;
		questFrames = 0;
		bonusCount = 0;
		shortGoldReturn = 0;
		reloadRequest = 0;
		savedHeroY = 0;
		savedHeroX = 0;
		savedStage = 0;
		lastMove = -1;
		mode = 0;
		firstSpecialOwned = 0;
		col = -1;
		// -1 means an empty slot. refreshStats skips the field lookup for an empty slot.
		weaponId = -1;
		armorId = -1;
		// These lengths fix the size of record 1 in getSaveSize. Changing any of them changes the
		// saved layout.
		skillLevels = new byte[4];
		skillUses = new int[4];
		slotOffsets = new byte[4];
		itemOffsets = new int[4];
		skill0Damage = new int[4];
		skill1Damage = new int[4];
		skill3Damage = new int[4];
		experienceSteps = new int[40];
		questStates = new byte[11];
		dirOffsets = new int[8];
		scoreBonuses = new int[20];
		checkpointTimes = new byte[11];
		achieved = new byte[20];
		gridCells = new int[100][7];
		bonusTiles = new int[100][3];
		bagPieces = new int[] { 1, 1, 1, 1, 1, 1, 1 };
		moveSpeed = 1;
		soundOn = true;
		slotOffsets[0] = 0;
		slotOffsets[1] = 40;
		slotOffsets[2] = 80;
		slotOffsets[3] = 120;
		// Entry n is the experience needed to leave level n. The steps rise gradually up to level
		// 14, then jump to 10000 at 15 and 200000 at 19, and level 39 and up need 1000000.
		experienceSteps[0] = 0;
		experienceSteps[1] = 200;
		experienceSteps[2] = 400;
		experienceSteps[3] = 600;
		experienceSteps[4] = 800;
		experienceSteps[5] = 1000;
		experienceSteps[6] = 1200;
		experienceSteps[7] = 1400;
		experienceSteps[8] = 1600;
		experienceSteps[9] = 1800;
		experienceSteps[10] = 2000;
		experienceSteps[11] = 2200;
		experienceSteps[12] = 2600;
		experienceSteps[13] = 3000;
		experienceSteps[14] = 3600;
		experienceSteps[15] = 10000;
		experienceSteps[16] = 20000;
		experienceSteps[17] = 28000;
		experienceSteps[18] = 40000;
		experienceSteps[19] = 200000;
		experienceSteps[20] = 210000;
		experienceSteps[21] = 220000;
		experienceSteps[22] = 230000;
		experienceSteps[23] = 240000;
		experienceSteps[24] = 400000;
		experienceSteps[25] = 410000;
		experienceSteps[26] = 420000;
		experienceSteps[27] = 430000;
		experienceSteps[28] = 440000;
		experienceSteps[29] = 800000;
		experienceSteps[30] = 810000;
		experienceSteps[31] = 820000;
		experienceSteps[32] = 830000;
		experienceSteps[33] = 840000;
		experienceSteps[34] = 900000;
		experienceSteps[35] = 910000;
		experienceSteps[36] = 920000;
		experienceSteps[37] = 930000;
		experienceSteps[38] = 940000;
		experienceSteps[39] = 1000000;
		skill0Damage[0] = 0;
		skill0Damage[1] = 540;
		skill0Damage[2] = 1550;
		skill0Damage[3] = 2700;
		skill1Damage[0] = 0;
		skill1Damage[1] = 360;
		skill1Damage[2] = 540;
		skill1Damage[3] = 1550;
		skill3Damage[0] = 0;
		skill3Damage[1] = 250;
		skill3Damage[2] = 420;
		skill3Damage[3] = 750;
		// Drawn in order as the icon bob in drawScrollingNumber: -4, 4, -3, 3, -2, 2, -1, 1.
		dirOffsets[0] = -4;
		dirOffsets[1] = 4;
		dirOffsets[2] = -3;
		dirOffsets[3] = 3;
		dirOffsets[4] = -2;
		dirOffsets[5] = 2;
		dirOffsets[6] = -1;
		dirOffsets[7] = 1;
		// Gold paid the first time each achievement is collected. Index 0 pays when every
		// checkpoint is cleared, and index 19 when the nine listed in checkAchievements are all
		// done.
		scoreBonuses[0] = 300;
		scoreBonuses[1] = 600;
		scoreBonuses[2] = 100;
		scoreBonuses[3] = 400;
		scoreBonuses[4] = 1000;
		scoreBonuses[5] = 100;
		scoreBonuses[6] = 300;
		scoreBonuses[7] = 1000;
		scoreBonuses[8] = 100;
		scoreBonuses[9] = 200;
		scoreBonuses[10] = 400;
		scoreBonuses[11] = 100;
		scoreBonuses[12] = 200;
		scoreBonuses[13] = 400;
		scoreBonuses[14] = 100;
		scoreBonuses[15] = 300;
		scoreBonuses[16] = 1000;
		scoreBonuses[17] = 400;
		scoreBonuses[18] = 400;
		scoreBonuses[19] = 5000;
		bonusScore = 0;
		for (int i = 0; i < 11; i++) {
			checkpointTimes[i] = 0;
			questStates[i] = 0;
		}
		for (int i = 0; i < 20; i++) {
			achieved[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			skillUses[i] = 0;
		}
		lastUnlocked = 0;
		listRow = 0;
		// Restores bonusScore and direction from record 3 before the branch below, whether or not
		// a progress save exists.
		loadSettings();
		// hasSave must already be set by the caller. It decides whether record 1 overwrites the
		// defaults and which reload request update will handle.
		if (hasSave) { // 读取存档继续游戏
			loadProgress();
			refreshStats(heroLevel);
			// Request 101 makes update open the unlocked list (screen 16) after loading. Request
			// 100 runs the opening script on map 1.
			reloadRequest = 101;
		} else { // 新游戏
			reloadRequest = 100;
			// New-game skill levels. Only skill 2 starts below the maximum of 3.
			skillLevels[0] = 3;
			skillLevels[1] = 3;
			skillLevels[2] = 1;
			skillLevels[3] = 3;
			for (int i = 0; i < 4; i++) {
				itemOffsets[i] = 0;
			}
			refreshStats(heroLevel);
			syncTimer();
		}
		// bonusScore was zeroed before loadSettings, so any amount added below can only come from
		// the calls made after that point.
		loadData();
		// In subState 0 the pending gold is always added; in any other type it is added only on a
		// new game, so loading a save there drops it. It is zeroed right after, so it is never
		// added twice.
		if (subState == 0) {
			gold += bonusScore;
		} else if (!hasSave) {
			gold += bonusScore;
		}
		bonusScore = 0;
		if (gold > MAX_GOLD)
			gold = MAX_GOLD;
	}

	public void destroyGame() { // 清除主游戏的变量
		// Drops every loaded table and array. Drawing or handling keys after this fails until
		// initGame runs again.
		LevelData.clear();
		skillLevels = null;
		fontGlyphs = null;
		alert = null;
		tileMap = null;
		cells = null;
		skillUses = null;
		slotOffsets = null;
		floatTexts = null;
		floatNumbers = null;
		skill0Damage = null;
		skill1Damage = null;
		skill3Damage = null;
		itemOffsets = null;
		experienceSteps = null;
		questStates = null;
		textRows = null;
		menuOptions = null;
		uiImages = null;
		dialogBox = null;
		images = null;
		composeTable = null;
		commerceTable = null;
		dirOffsets = null;
		scoreBonuses = null;
		checkpointTimes = null;
		achieved = null;
		gridCells = null;
		bonusTiles = null;
		bagPieces = null;
	}

	/**
	 * This reads the static stageNumber.
	 */
	int getStage() {
		// Every tier and stage check in this class goes through this method.
		return stageNumber;
	}

	// 按关卡编号划分区段
	int getLevelTier() {
		// Maps stages to tiers: 3 and 4 give 1, 5 to 9 give 2, and so on up to 51 to 57 giving 11.
		// Stage 2 gives 12, stage 1 gives 13, and stage 0 or anything above 57 gives 0. For
		// example, stage 12 is tier 3.
		if (getStage() == 3 || getStage() == 4)
			return 1;
		else if (getStage() >= 5 && getStage() <= 9)
			return 2;
		else if (getStage() >= 10 && getStage() <= 16)
			return 3;
		else if (getStage() >= 17 && getStage() <= 23)
			return 4;
		else if (getStage() >= 24 && getStage() <= 28)
			return 5;
		else if (getStage() >= 29 && getStage() <= 34)
			return 6;
		else if (getStage() >= 35 && getStage() <= 39)
			return 7;
		else if (getStage() >= 40 && getStage() <= 42)
			return 8;
		else if (getStage() >= 43 && getStage() <= 46)
			return 9;
		else if (getStage() >= 47 && getStage() <= 50)
			return 10;
		else if (getStage() >= 51 && getStage() <= 57)
			return 11;
		else if (getStage() == 2)
			return 12;
		else if (getStage() == 1)
			return 13;
		else
			return 0;
	}

	// 保留对象原有位置与属性，只替换其动作编号
	void applyItemEffect(int slot, int variant) {
		// Reads every attribute of the entry before respawning it, so only the variant changes.
		// The entry is then marked live again after the respawn.
		int x = game.enemyLayer.getX(slot);
		int y = game.enemyLayer.getY(slot);
		short type = game.enemyLayer.getType(slot);
		byte param = game.enemyLayer.getParam(slot);
		byte target = game.enemyLayer.getTarget(slot);
		short value = game.enemyLayer.getValue(slot);
		game.enemyLayer.spawnInSlot(slot, x, y, type, (byte) variant, (byte) 0, false, "", param, target,
				(byte) 0, value);
		game.enemyLayer.setRemoved(slot, false);
	}

	void checkItemUpgrade(int slot) {
		// Picks a new variant for each live enemy from the tier and the enemy type. Example: in
		// tier 4, a type 102 enemy with extra 1 gets 19 on stage 28 and 11 elsewhere. Tiers 0 and
		// 13 leave every enemy as loaded.
		int tier = getLevelTier();
		if (tier == 1 || tier == 2 || tier == 12) {
			if (game.enemyLayer.getType(slot) == 102) {
				if (game.enemyLayer.getExtra(slot) == 1) {
					applyItemEffect(slot, 9);
				} else if (getStage() == 9) {
					applyItemEffect(slot, 18);
				}
			}
		} else if (tier == 3) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 10);
			} else if (game.enemyLayer.getType(slot) == 103 && getStage() == 16) {
				applyItemEffect(slot, 18);
			} else {
				applyItemEffect(slot, 1);
			}
		} else if (tier == 4 || tier == 5) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				if (getStage() == 28) {
					applyItemEffect(slot, 19);
				} else {
					applyItemEffect(slot, 11);
				}
			} else if (game.enemyLayer.getType(slot) == 104) {
				applyItemEffect(slot, 0);
			} else {
				applyItemEffect(slot, 2);
			}
		} else if (tier == 6) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 12);
			} else if (game.enemyLayer.getType(slot) == 103 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 9);
			} else {
				applyItemEffect(slot, 3);
			}
		} else if (tier == 7) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 13);
			} else if (game.enemyLayer.getType(slot) == 104) {
				applyItemEffect(slot, 1);
			} else {
				applyItemEffect(slot, 4);
			}
		} else if (tier == 8) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 14);
			} else {
				applyItemEffect(slot, 5);
			}
		} else if (tier == 9) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 15);
			} else {
				applyItemEffect(slot, 6);
			}
		} else if (tier == 10) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 16);
			} else {
				applyItemEffect(slot, 7);
			}
		} else if (tier == 11) {
			if (game.enemyLayer.getType(slot) == 102 && game.enemyLayer.getExtra(slot) == 1) {
				applyItemEffect(slot, 17);
			} else if (game.enemyLayer.getType(slot) == 105) {
				applyItemEffect(slot, 0);
			} else {
				applyItemEffect(slot, 8);
			}
		}
	}

	/**
	 * This writes the static pendingScene, so the count is shared across instances.
	 */
	void setCombo(int newCombo) {
		// Written through this, so update's scene check sees the value that a reload branch sets.
		this.pendingScene = newCombo;
	}

	int getPendingScene() {
		return pendingScene;
	}

	boolean isAllCollected() {
		// Returns false at the first stage group still at 0. Collecting bonus 0 therefore needs
		// all 11 entries set.
		for (int i = 0; i < 11; i++) {
			if (checkpointTimes[i] == 0)
				return false;
		}
		return true;
	}

	// 首次达成时发放奖励，游戏币上限 999999
	void collectBonus(int index) {
		// Pays only on the first call for an index, so calling it every frame, as
		// checkAchievements does, adds the gold once.
		if (achieved[index] == 0) {
			achieved[index] = 1;
			gold += scoreBonuses[index];
			if (gold > MAX_GOLD)
				gold = MAX_GOLD;
		}
	}

	int getLevel() {
		return battleTicks;
	}

	int getCoins() {
		return battleCounter;
	}

	byte getDifficulty() {
		// Grade 1 is the best. Stages 3 and 4 always return 1. Example: battleTicks 250 with 12
		// coins gives 2, but 250 with 20 coins fails every band and gives 5, as does any
		// battleTicks of 50 or less.
		if (getStage() == 3 || getStage() == 4)
			return 1;
		if (getLevel() > 300 && getCoins() < 10)
			return 1;
		else if (getLevel() > 200 && getLevel() <= 300 && getCoins() < 15)
			return 2;
		else if (getLevel() > 100 && getLevel() <= 200 && getCoins() < 20)
			return 3;
		else if (getLevel() > 50 && getLevel() <= 100 && getCoins() < 30)
			return 4;
		return 5;
	}

	void setPendingState(boolean flag, int index) {
		// drawMessage shows text row index for 20 frames. Passing false hides it at once.
		this.messageTicks = 0;
		this.pendingFlag = flag;
		this.pendingIndex = index;
	}

    /**
     * Acts on the request held in reloadRequest, reloads the map for stageNumber, places the hero, rebuilds
     * the NPC and object layers, and then resets the per-screen state before calling start().
     * reloadRequest is cleared to 0 inside whichever branch handled it.
     */
    public void update() {

        // Only scenes 8 and 10 set this again later in the same call.
        loaded = false;
        setBanner(false, 0);

        // These three requests are handled before Canvas.load. Request 100 sets stageNumber here, so
        // the map it loads is map 1.
        if (reloadRequest == 101) {
            // Continue: opens the unlocked list (screen 16) on the map selected by the saved
            // stageNumber.
            screen = 16;
            reloadRequest = 0;
        } else if (reloadRequest == 100) {
            stageNumber = 1;
            // The hero's slot state is refreshed to 14, facing 3, before the start script is
            // loaded.
            LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 14, (byte) 3);

            game.script.logAndLoad("start", "start");
            // With isActive true, handleKey handles only prompt and page keys until the script
            // clears it.
            CommandRunner.isActive = true;
            fadeCounter = 0;
            fadeHoldFrames = 0;
            reloadRequest = 0;

        } else if (reloadRequest == 1) {
            game.script.logAndLoad("begin", "begin");
            CommandRunner.isActive = true;

            // Request 1 moves the hero to (0, 400) on stage 2, which dispatchPendingAction set for
            // action 1.
            game.heroLayer.setPosition(0, 0, 400);
            showFlash = true;
            bannerId = 15;
            bannerTimer = 0;

            reloadRequest = 0;

        }

        // Loads the map selected by stageNumber. Any change to stageNumber has to happen above this line.
        Canvas.load(stageNumber, (byte) 0);

        Canvas.attachLayers(game.npcLayer, game.enemyLayer, game.effectLayer);

        if (col != -1) {

            // The entrance values are used as column, row, width, height and side. For example,
            // {10, 5, 4, 2, side}: side 2 puts the hero at row 4, column 13; side 3 at row 8,
            // column 13; side 1 at row 6, column 16. Any other side leaves the hero unmoved, but
            // its state is still set from entrance[4].
            short entrance[] = Canvas.getDoor((byte) col);

            // place the hero next to the entrance, on the side given by entrance[4]
            if (entrance[4] == 2) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (entrance[1] - 1)),
                        Canvas.rowToY((short) (entrance[0] + entrance[2] / 2 + 1)));
            } else if (entrance[4] == 3) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (entrance[1] + entrance[3] + 1)),
                        Canvas.rowToY((short) (entrance[0] + entrance[2] / 2 + 1)));
            } else if (entrance[4] == 1) {
                game.heroLayer.setPosition(0, Canvas.colToX((short) (entrance[1] + (entrance[3] >> 1))),
                        Canvas.rowToY((short) (entrance[0] + entrance[2] + 2)));
            }

            // Slot attribute values 13 to 16, 18 to 20 and 22 keep the hero on base state 13
            // through the door, and any other value resets it to 0. The same test appears in
            // request 5 and refreshIcon.
            if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17)
                    || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)
                    || (LevelData.getSlotAttr(3, 0, 0) == 22)) {
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 13, (byte) entrance[4]);
            } else {
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) entrance[4]);
            }

        }
        // Recounted on each reload. Only visible NPCs are counted, and only while stageNumber is 3 or
        // 4.
        moveCount = 0;

        // One pass over all 100 entries handles both the enemy and the NPC layer at the same
        // index.
        for (int t = 0; t < 100; t++) {

            if (reloadRequest == 5) {
                // Request 5 rebuilds each enemy from the gridCells snapshot and removes every
                // entry the snapshot left empty, so enemies beaten before leaving stay gone.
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

                // Fresh loads get their tier variant here. Restored enemies keep the variant
                // recorded in the snapshot.
                if (reloadRequest != 5) {
                    checkItemUpgrade(t);
                }

                if (stageNumber == 3 || stageNumber == 4) {
                    moveCount++;
                }
            }

            if (reloadRequest == 5) {
                // Type 2 NPCs from the snapshot are spawned again. A type 2 NPC that the snapshot
                // did not mark present is removed.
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
                // Every 16-pixel step of a type 2 object's body box marks that map cell as 1. A 32
                // × 16 box at (100, 200) marks the cells under x 100, 116 and 132 and under y 200
                // and 216.
                if (game.npcLayer.getType(t) == 2) {
                    // flag every map tile covered by the object's box
                    for (int x = game.npcLayer.getX(t) + game.npcLayer.getBodyX(t); x <= game.npcLayer.getX(t)
                            + game.npcLayer.getBodyX(t) + game.npcLayer.getBodyW(t); x += 16) {
                        for (int y = game.npcLayer.getY(t) + game.npcLayer.getBodyY(t); y <= game.npcLayer.getY(t)
                                + game.npcLayer.getBodyY(t) + game.npcLayer.getBodyH(t); y += 16) {
                            Canvas.setCell(Canvas.yToRow(y), Canvas.xToCol(x), (byte) 1);
                        }
                    }

                    // Each type 2 object also gets a parameter drawn from
                    // Geometry.randomBetween(4, 8).
                    game.npcLayer.setParam(t, (byte) Geometry.randomBetween(4, 8));
                }
            }

        }

        // Pulls the enemy layer into LevelData layer 1 after the respawns, so slot data such as
        // health in slot 2 matches the new entries.
        LevelData.refreshAll(game.enemyLayer, 1);

        // reloadRequest still holds its request value at this point, which is what lets request 5
        // suppress every stage script. It must not be cleared earlier for request 5. Scene 2 fires
        // on any stage except 0, and every other scene needs one exact stage.
        if (getPendingScene() == 2 && reloadRequest != 5 && getStage() != 0) {
            // Scene 2 runs the "ready3" script and also clears the battle counters, so the
            // difficulty grade starts fresh.
            game.script.logAndLoad("ready3", "ready3");
            CommandRunner.isActive = true;
            setCombo(0);


            battleCounter = 0;
            battleTicks = 0;


            isDirty = true;

        } else if (getPendingScene() == 3 && reloadRequest != 5 && getStage() == 9) {
            game.script.logAndLoad("t2", "t2");
            CommandRunner.isActive = true;
            setCombo(0);

        } else if (getPendingScene() == 4 && reloadRequest != 5 && getStage() == 16) {
            game.script.logAndLoad("th1", "th1");
            CommandRunner.isActive = true;
            setCombo(0);
            questFrames = 0;
        } else if (getPendingScene() == 5 && reloadRequest != 5 && getStage() == 22) {
            game.script.logAndLoad("f1", "f1");
            CommandRunner.isActive = true;
            setCombo(0);

        } else if (getPendingScene() == 6 && reloadRequest != 5 && getStage() == 23) {
            game.script.logAndLoad("f2", "f2");
            CommandRunner.isActive = true;
            setCombo(0);

        } else if (getPendingScene() == 7 && reloadRequest != 5 && getStage() == 28) {
            game.script.logAndLoad("fi1", "fi1");
            CommandRunner.isActive = true;
            setCombo(0);
            // Scene 7 also sets finished.
            finished = true;
        } else if (getPendingScene() == 8 && reloadRequest != 5 && getStage() == 34) {
            loaded = true;
            game.script.logAndLoad("s1", "s1");
            CommandRunner.isActive = true;
            setCombo(0);

        } else if (getPendingScene() == 9 && reloadRequest != 5 && getStage() == 39) {
            game.script.logAndLoad("se1", "se1");
            CommandRunner.isActive = true;
            setCombo(0);
        } else if (getPendingScene() == 10 && reloadRequest != 5 && getStage() == 57) {
            loaded = true;
            game.script.logAndLoad("el1", "el1");
            CommandRunner.isActive = true;
            setCombo(0);
        }

        if (reloadRequest == 3) {
            // Request 3 opens the first challenge on stage 3: it loads the ready script, centres
            // the camera on the first type 100 NPC and puts the hero at (200, 400).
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

            // A lastUnlocked of 0 means no level has been marked yet, so every flag starts at 1.
            if (lastUnlocked == 0) {
                for (int i = 0; i < skillLevels.length; i++) {
                    skillLevels[i] = 1;
                }
            }

            // setCombo(1) comes after the scene checks above, so it can only fire on a later
            // reload.
            setCombo(1);

            showFlash = true;
            bannerId = 65;
            bannerTimer = 0;
            reloadRequest = 0;
        } else if (reloadRequest == 6) {
            // Request 6 ends the stage 4 challenge: it adds 100 funds, records checkpoint 0 as 1,
            // unlocks list entry 1 and saves progress.
            game.heroLayer.setPosition(0, 260, 320);
            LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 2);
            isDirty = false;
            // Funds are raised first and clamped to 999999 further down, after the checkpoint
            // update.
            player.setFunds(player.getFunds() + 100);

            checkpointTimes[0] = 1;
            if (isAllCollected()) {
                collectBonus(0);
            }
            battleTicks = 0;
            battleCounter = 0;
            if (player.getFunds() > 999999) {
                player.setFunds(999999);
            }

            // Only raises lastUnlocked; a higher value is never lowered here.
            if (lastUnlocked < 1) {
                lastUnlocked = 1;
                listRow = 1;
                pageOffset = 0;
            }

            game.script.logAndLoad("ready4", "ready4");
            CommandRunner.isActive = true;

            score = 3;
            subPhase = 0;

            game.camera.centerOn(game.heroLayer.getX(0) / GameCanvas.tileSize,
                    game.heroLayer.getY(0) / GameCanvas.tileSize, GameCanvas.tileSize);

            // Saved after the reward and unlock, so the record holds the new lastUnlocked.
            saveProgress();

            reloadRequest = 0;

        } else {
            // Runs for every request other than 3 and 6, including the ones already cleared to 0
            // above. Those match no branch and only get the camera reset at the end.
            if (reloadRequest == 4) {
                game.heroLayer.setPosition(0, 286, 371);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);
                reloadRequest = 0;

            } else if (reloadRequest == 5) {

                // Snapshot entries with zero health are removed. The others get their recorded
                // health back in slot 2.
                for (int t = 0; t < 100; t++) {

                    if (!game.enemyLayer.isRemoved(t)) {
                        if (gridCells[t][3] == 0) {
                            game.enemyLayer.setRemoved(t, true);
                        } else {
                            LevelData.setSlotData(1, t, 2, gridCells[t][3]);

                        }

                    }
                }

                // Sends the screen code to 10, so the next frame draws drawHelpScreen2 and keys go
                // to onKeyCancel.
                screen = 10;

                if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17)
                        || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)
                        || (LevelData.getSlotAttr(3, 0, 0) == 22)) {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 13);
                } else {
                    LevelData.refreshSlot(game.heroLayer, 3, 0, (byte) 0);
                }

                // savedHeroX and savedHeroY serve as the hero position here.
                game.heroLayer.setPosition(0, savedHeroX, savedHeroY);

                reloadRequest = 0;
            } else if (reloadRequest == 7) {
                // Requests 7 to 30 each place the hero at a fixed spot, load a stage script and
                // clear the request. The odd requests in the list open a challenge, and the
                // following one pays its reward.
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t0", "t0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 63;
                bannerTimer = 0;

                reloadRequest = 0;
            } else if (reloadRequest == 8) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t1", "t1");
                CommandRunner.isActive = true;
                battleTicks = 0;
                battleCounter = 0;

                setCombo(3);
                reloadRequest = 0;
            } else if (reloadRequest == 9) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("t3", "t3");
                CommandRunner.isActive = true;

                player.setFunds(player.getFunds() + 500);

                // Keeps the best grade. A stored 3 with a new grade of 2 becomes 2; a stored 2
                // with a new grade of 4 stays 2; a stored 0 always takes the new grade.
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

                // Saved after the reward, the checkpoint and the counter reset, so a reload sees
                // all three.
                saveProgress();

                reloadRequest = 0;

            } else if (reloadRequest == 10) {
                game.heroLayer.setPosition(0, 308, 340);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("th0", "th0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 64;
                bannerTimer = 0;

                reloadRequest = 0;

                setCombo(4);

            } else if (reloadRequest == 11) {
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

                reloadRequest = 0;


            } else if (reloadRequest == 12) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("f0", "f0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 65;
                bannerTimer = 0;

                reloadRequest = 0;

                setCombo(6);

            } else if (reloadRequest == 13) {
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

                reloadRequest = 0;

            } else if (reloadRequest == 14) {
                game.heroLayer.setPosition(0, 176, 384);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);
                // Request 14 also sets dropping.
                dropping = true;

                game.script.logAndLoad("f4", "f4");
                CommandRunner.isActive = true;

                reloadRequest = 0;

            } else if (reloadRequest == 15) {
                game.heroLayer.setPosition(0, 252, 389);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("fi0", "fi0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 64;
                bannerTimer = 0;

                reloadRequest = 0;

                setCombo(7);
                reloadRequest = 0;

            } else if (reloadRequest == 16) {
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

                reloadRequest = 0;

            } else if (reloadRequest == 17) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("s0", "s0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 65;
                bannerTimer = 0;

                reloadRequest = 0;

                setCombo(8);
                reloadRequest = 0;

            } else if (reloadRequest == 18) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("s2", "s2");
                CommandRunner.isActive = true;

                // This reward is experience instead of funds. It can raise the hero at most one
                // level, because addExperience levels once per call.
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

                reloadRequest = 0;

            } else if (reloadRequest == 19) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("se0", "se0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 66;
                bannerTimer = 0;

                setCombo(9);
                reloadRequest = 0;

            } else if (reloadRequest == 20) {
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

                reloadRequest = 0;

            } else if (reloadRequest == 21) {
                game.heroLayer.setPosition(0, 249, 393);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("e0", "e0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 15;
                bannerTimer = 0;
                bonus = 0;
                questFrames = 0;

                reloadRequest = 0;

            } else if (reloadRequest == 22) {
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

                reloadRequest = 0;

            } else if (reloadRequest == 23) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("n0", "n0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 66;
                bannerTimer = 0;
                bonus = 0;
                questFrames = 0;

                reloadRequest = 0;

            } else if (reloadRequest == 24) {
                game.heroLayer.setPosition(0, 226, 400);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("n1", "n1");
                CommandRunner.isActive = true;

                // Requests 24 and 26 pay gold directly, clamped to MAX_GOLD, instead of raising
                // player funds.
                gold += 20;
                if (gold > MAX_GOLD) {
                    gold = MAX_GOLD;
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

                reloadRequest = 0;

            } else if (reloadRequest == 25) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("ten0", "ten0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 65;
                bannerTimer = 0;

                bonus = 0;
                questFrames = 0;
                reloadRequest = 0;

            } else if (reloadRequest == 26) {
                game.heroLayer.setPosition(0, 243, 385);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("ten1", "ten1");
                CommandRunner.isActive = true;

                gold += 50;
                if (gold > MAX_GOLD) {
                    gold = MAX_GOLD;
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

                reloadRequest = 0;

            } else if (reloadRequest == 27) {
                game.heroLayer.setPosition(0, 308, 340);
                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                game.script.logAndLoad("el0", "el0");
                CommandRunner.isActive = true;

                showFlash = true;
                bannerId = 15;
                bannerTimer = 0;

                reloadRequest = 0;

                setCombo(10);
                reloadRequest = 0;

            } else if (reloadRequest == 28) {

                // Request 28 returns to the unlocked list, as continuing a save does.
                screen = 16;
                reloadRequest = 0;

            } else if (reloadRequest == 29) {
                game.script.logAndLoad("t4", "t4");
                CommandRunner.isActive = true;
                game.heroLayer.setPosition(0, 286, 371);

                LevelData.refreshSlotWithState(game.heroLayer, 3, 0, (byte) 0, (byte) 3);

                reloadRequest = 0;

                reloadRequest = 0;
            } else if (reloadRequest == 30) {
                // gameWon switches drawGameWorld to the end screen before the closing script runs.
                gameWon = true;
                game.script.logAndLoad("over", "over");
                CommandRunner.isActive = true;

                reloadRequest = 0;

            }

            // Reached by every request except 3 and 6. The camera is centred on the hero's tile
            // only after the hero has been moved.
            score = 3;
            subPhase = 0;

            game.camera.centerOn(game.heroLayer.getX(0) / GameCanvas.tileSize,
                    game.heroLayer.getY(0) / GameCanvas.tileSize, GameCanvas.tileSize);
        }

        // Per-stage state resets for every request. Both float arrays are reallocated at 20 × 8,
        // the size drawFloatTexts and drawFloatNumbers loop over.
        heroPulled = false;

        lastIndex = -1;
        floatTexts = new int[20][8];
        floatNumbers = new int[20][8];
        loopCounter = 0;
        stepCount = 0;
        scrollY = 0;
        dirty = false;

        setBanner(false, 0);
        missilesLeft = 0;
        barrageStrikesLeft = 0;
        bombStrikesLeft = 0;

        setPendingFlag(false);
        setPaused(false, 0);

        // A guideStep of 18 is the only value that survives a reload.
        if (guideStep != 18) {
            guideStep = 0;
        }

        lastIndex = -1;
        setPendingState(false, 0);
        // Pauses input and the script and starts the incoming transition. Nothing in the new stage
        // reacts to keys until it finishes.
        start();
    }

    public void onEnter() {
    }

    public void refreshIcon() {

        // Attributes 12, 17, 19, 20, 21 and 22 are left as they are. Among the rest, 13 to 16 and
        // 18 go back to base state 13, and anything else to 0.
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

        // Any banner from the field is hidden when a menu opens.
        setBanner(false, 0);

    }

    public void drawLoadingScreen(Graphics g, int progress, int total) {
        // Clears the whole screen each call, so the tip, lines and bar are drawn on black.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // 首次进入时重置文本并随机显示一条提示
        if (!introShown) {
            introShown = true;
            game.textBox.clear();

            if (game.textBox.isEmpty()) {
                String[] tips = new String[]{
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
                // One tip is picked at random for the whole load, because introShown stays true
                // until progress reaches total.
                String tipLine = "小提示：#r" + tips[Geometry.randomBetween(0, tips.length)];
                game.textBox.setText(
                        tipLine,
                        GameCanvas.screenWidth - 40,
                        GameCanvas.screenHeight - 50,
                        false,
                        0,
                        0xFFFFFF);
            }
        }
        game.textBox.draw(g, 20, 20);

        // 底部分隔线
        g.setColor(154, 127, 80);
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
        // The bar width is the share of progress in total, scaled to the screen width.
        g.fillRect(0, GameCanvas.screenHeight - 26,
                Geometry.proportion(progress, total, GameCanvas.screenWidth), 4);

        // At full progress the text is cleared and the flag reset, so the next load shows a new
        // tip.
        if (progress == total) {
            introShown = false;
            game.textBox.clear();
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
                if (game.textBox.isEmpty()) {
                    // The box height is rounded down to whole lines: a 190-pixel area with
                    // 14-pixel lines gives 182. The text is loaded only into an empty box, so the
                    // pages survive repaints.
                    game.textBox.setText(
                            game.purchaseDialog.getLabel(phase3),
                            width,
                            height / game.textBox.getLineHeight() * game.textBox.getLineHeight(),
                            false, 0, 0xFFFFFF);
                }
                game.textBox.draw(g, startX, startY);

                // 页码
                if (game.textBox.getPageCount() > 1) {
                    g.drawString(
                            game.textBox.getCurrentPage() + " / " + game.textBox.getPageCount(),
                            GameCanvas.screenWidth / 2,
                            startY + height,
                            Graphics.HCENTER | Graphics.TOP);
                }
                break;

            case 1:
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                game.purchaseDialog.draw(g);

                // Once the dialog reaches its target state, it is moved on before the callback.
                // That makes onMenuAction run only once for that result.
                if (game.purchaseDialog.state == game.purchaseDialog.targetState) {
                    game.purchaseDialog.state = game.purchaseDialog.nextState;
                    onMenuAction(game.purchaseDialog.tiles); // 选中菜单回调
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
                // Action 3 adds 2000 gold and also records the 2000 as pending in record 3, which
                // initGame reads as bonusScore.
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
                // Action 1 writes subState 1 to record 2. That stops later starts with a save from
                // adding pending gold.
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
                if (gold > 999999)
                    gold = 999999;
                // Action 0 records mode 1, then restarts the field flow: it loads the ready4
                // script, clears busy, resets the guide step and saves progress.
                GameScreen.mode = 1;
                saveData();
                game.script.logAndLoad("ready4", "ready4");
                CommandRunner.isActive = true;
                GameScreen.busy = false;
                GameScreen.score = 3;
                GameScreen.subPhase = 0;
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
                game.textBox.draw(g, 20, 50);
                g.setColor(0xFFFFFF);
                g.drawString("按5键继续", centerX, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);

            }
        } else {
            // The camera follows the target set by score and subPhase and keeps it at the screen
            // centre.
            game.camera.scrollTo(score, subPhase, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1, 1);
            Canvas.drawBackground(g);
            // For these slot attribute values the whole screen is filled over the background. The
            // fill is white only on the first tick of the hero's animation steps 1 and 3.
            if (LevelData.getSlotAttr(3, 0, 0) == 12 || LevelData.getSlotAttr(3, 0, 0) == 17
                    || LevelData.getSlotAttr(3, 0, 0) == 19 || LevelData.getSlotAttr(3, 0, 0) == 20
                    || LevelData.getSlotAttr(3, 0, 0) == 22 || LevelData.getSlotAttr(3, 0, 0) == 21) {
                if (game.heroLayer.getFrameTimer(0) == 0 && (game.heroLayer.getFrame(0) == 1 || game.heroLayer.getFrame(0) == 3)) {
                    g.setColor(0xffffff);
                } else
                    g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

            game.npcLayer.draw(g, game.cameraView, false);
            game.enemyLayer.draw(g, game.cameraView, true);
            // On odd values of the hero's slot 0 (except on stage 2), the hero is not drawn, but
            // its animation still advances, so it flickers.
            if (LevelData.getSlotData(3, 0, 0) % 2 == 1 && getStage() != 2) {
                game.heroLayer.resetAnim(0);
                game.heroLayer.nextFrame(0);
            } else
                game.heroLayer.draw(g, game.cameraView, true);

            game.cameraView.drawOverlay(g);

            game.effectLayer.draw(g);

            game.shotLayer.draw(g);
            // Effects of type 206 are painted again after the shot layer, so they appear above
            // shots.
            for (int i = 0; i < 100; i++) {
                if (!game.effectLayer.isRemoved(i) && game.effectLayer.getType(i) == 206) {
                    game.effectLayer
                            .paintItem(g,
                                    i);
                }
            }

            drawMessage(g);

            // 绘制效果
            drawFloatNumbers(g);
            drawFloatTexts(g);

            drawScore(g);
            drawSlotPanel(g);
            drawMarker(g);
            // Outside a fade, stage 0 draws only a frame with text row 1 at the bottom right
            // instead of the status bars.
            if (!isFading) {
                if (getStage() != 0)
                    drawStatusBars(g);
                else {
                    dialogBox.drawFrame(g, 33, null, GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 20);
                    TextRenderer.drawText(g, getTileRow(1), GameCanvas.screenWidth - 20 - getTileRow(1).length * 6,
                            GameCanvas.screenHeight - 10 - 6, 0xFFFF00);
                }
            }

            else {
                g.setColor(0x0);
                Geometry.fadeRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 100);
                GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 4, 0xFFFFFF);
                game.textBox.draw(g, 10, 10);
                // Starting from 0, the counter reaches its 96 cap on the 97th frame. The hold then
                // needs 20 more frames before isFading clears.
                fadeCounter++;
                // fadeCounter stops at 96. After that fadeHoldFrames counts to 20, so starting from 0
                // the fade ends after 116 frames.
                if (fadeCounter > 96) {
                    fadeCounter = 96;
                    fadeHoldFrames++;
                    if (fadeHoldFrames >= 4 * 5) {
                        isFading = false;
                    }
                }
            }
            if (CommandRunner.inCommand) {
                if (banner != null) {
                    // counter 2 anchors the banner at the left edge, and any other value
                    // anchors it at the right. In both cases it sits directly above the footer
                    // box.
                    if (counter == 2)
                        g.drawImage(banner, 0, bottomBarY, Graphics.BOTTOM | Graphics.LEFT);

                    else
                        g.drawImage(banner, GameCanvas.screenWidth, bottomBarY, Graphics.BOTTOM | Graphics.RIGHT);

                }

                // While a script command runs, its text box fills the 48-pixel footer. This
                // happens after the fade, so it is drawn on top.
                drawBox(g, 1, 0,
                        bottomBarY,
                        GameCanvas.screenWidth, 48);
                game.textBox.draw(g, 15, bottomBarY + 4);
            } else {
                if (messagePending) {

                    drawBox(g, 1, 0,
                            bottomBarY,
                            GameCanvas.screenWidth, 48);
                    game.textBox.draw(g, 10, bottomBarY + 10);
                    // Counts frames only while no command runs. After 20 frames the message is
                    // dropped.
                    messageTimer++;
                    if (messageTimer >= 4 * 5) {
                        messageTimer = 0;
                        messagePending = false;
                    }
                }
            }
            drawTimer(g);
            drawTimedMessage(g);
            drawFlash(g);
            drawLevelName(g);
            // 绘制星空
            if (getLevelTier() == 3 || getLevelTier() == 5 || getLevelTier() == 8 || getLevelTier() == 11 || getLevelTier() == 12) {
                drawStarfield(g, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            // The tutorial popup of script command 9 names the key that closes it in handleKey.
            if (keyPromptOpen) {
                drawBox(g, 2, centerX - 74, centerY - 12, 148, 24);
                g.setColor(0xFFFFFF);
                // promptKey indexes the 10-character key string directly, so only values 0 to 9
                // can be shown.
                g.drawString("\u6309" + "79*#5 6 13".charAt(promptKey) + "\u952e\u7ee7\u7eed", centerX,
                        centerY - GameCanvas.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
            // Counts quest frames only for stage 16 (when no script is active) and stages 41 and
            // 42.
            updateLimit(); // 更新限制
        }
        // These steps run after drawing, even on the win screen, so each one only affects the next
        // frame.
        checkAchievements();
        updateAutoAction();
        // 体力低于七成且有回复道具时自动补充体力
        if (LevelData.getSlotData(3, 0, 1) < LevelData.getSlotData(3, 0, 9) * 70 / 100
                && player.getCountOf(45) > 0) {
            if (refillPool == 0) {
                refillPool = 1000 * player.getCountOf(45);
            } else if (refillPool != 0) {
                int gap = (LevelData.getSlotData(3, 0, 9)
                        - LevelData.getSlotData(3, 0, 1));
                // Example: a pool of 2000 and a gap of 400 fill stamina to the cap and leave 1600.
                // If the gap is larger than the pool, the whole pool is spent and every item 45 is
                // removed.
                if (gap <= refillPool) {
                    refillPool -= gap;
                    LevelData.setSlotData(3, 0, 1, LevelData.getSlotData(3, 0, 1) + gap);
                } else {
                    LevelData.setSlotData(3, 0, 1, LevelData.getSlotData(3, 0, 1) + refillPool);
                    refillPool -= refillPool;
                    player.remove(45, player.getCountOf(45));
                    // 道具用完时提示一次
                    if (player.getCountOf(45) == 0
                            && !refillHintShown) {
                        refillHintShown = true;
                        GameScreen.screen = 38;
                        alert.clear();
                        menuIndex = 3;
                    }
                }
            }
        }
        // Zero or negative stamina posts action 4, which is handled a few lines below in the same
        // frame.
        if (LevelData.getSlotData(3, 0, 1) <= 0) { // hp 0
            pendingAction = 4;
        }

        // While not paused, the event script takes one step every frame.
        if (!GameScreen.paused) {
            game.script.engine.step();
        }

        // Runs last, so an action posted by keys, the script or the checks above takes effect in
        // the same frame.
        dispatchPendingAction();
    }

    void setPendingAction(int action) {
        pendingAction = action;
    }

    int getPendingAction() {
        return pendingAction;
    }

    public void setScreen(int screen2, int page) {
        // The values are narrowed to bytes before being stored. The text box is cleared so the new
        // page loads its text on the next draw.
        screenIndex = (byte) screen2;
        phase3 = (byte) page;
        game.textBox.clear();
        // Moves GameCanvas into state 4, the phased flow drawn by drawScreen. resetState sets it
        // back to 3.
        GameCanvas.state = 4;
    }

    void saveStageSnapshot() {
        for (int i = 0; i < 100; i++) {
            // Only live enemies with health above 0 are recorded. Their current health goes in
            // column 3, which request 5 writes back.
            if (!game.enemyLayer.isRemoved(i) && LevelData.getSlotData(1, i, 2) > 0) {
                gridCells[i][0] = 1;
                gridCells[i][1] = game.enemyLayer.getX(i);
                gridCells[i][2] = game.enemyLayer.getY(i);
                gridCells[i][3] = LevelData.getSlotData(1, i, 2);
                gridCells[i][4] = game.enemyLayer.getType(i);
                gridCells[i][5] = game.enemyLayer.getVariant(i);

                gridCells[i][6] = game.enemyLayer.getTarget(i);
            } else
                gridCells[i][0] = 0;

            if (!game.npcLayer.isRemoved(i) && game.npcLayer.getType(i) == 2) {
                bonusTiles[i][0] = 1;
                bonusTiles[i][1] = game.npcLayer.getX(i);
                bonusTiles[i][2] = game.npcLayer.getY(i);
            } else
                bonusTiles[i][0] = 0;

        }

        // The hero's position and the stage are saved for action 7, which reloads this stage and
        // puts the hero back there.
        savedHeroX = game.heroLayer.getX(0);
        savedHeroY = game.heroLayer.getY(0);
        savedStage = getStage();

    }

    void dispatchPendingAction() {
        // Each branch clears pendingAction before returning. Branches that change the stage start
        // beginTransition, and the reload then happens after the transition.
        if (getPendingAction() == 1) {
            fadeCounter = 0;
            fadeHoldFrames = 0;
            setPendingAction(0);
            stageNumber = 2;
            reloadRequest = 1;
            beginTransition();

        } else if (getPendingAction() == 2) {
            // Action 2 sets request 2 and replaces itself with action 3, which the next call
            // handles by loading "next".
            reloadRequest = 2;
            setPendingAction(0);
            setPendingAction(3);
        } else if (getPendingAction() == 3) {
            game.script.logAndLoad("next", "next");
            setPendingAction(0);
        } else if (getPendingAction() == 4) {

            CommandRunner.isActive = false;
            setPendingAction(0);
            // Resetting switches to the outgoing transition with next state 2.
            reset();
        } else if (getPendingAction() == 5) {
            stageNumber = 3;
            reloadRequest = 3;

            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 6) {
            // Action 6 records the stage first, then moves to stage 0 through request 4. Action 7
            // later reverses this.
            saveStageSnapshot();
            stageNumber = 0;
            reloadRequest = 4;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 7) {
            stageNumber = (byte) savedStage;
            reloadRequest = 5;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 8) {
            screen = 14;
            questFrames = 0;
            finished = true;
            setPendingAction(0);
        } else if (getPendingAction() == 9) {
            // Action 9 is the end of a challenge stage. Each quest stage maps to the stage and
            // reward request of its group; for example, stage 9 goes back to stage 5 with request
            // 9.
            if (getStage() == 4) {
                stageNumber = 3;
                isDirty = false;
                reloadRequest = 6;
            } else if (getStage() == 9) {
                stageNumber = 5;
                isDirty = false;
                reloadRequest = 9;
            } else if (getStage() == 16) {
                stageNumber = 10;
                isDirty = false;
                reloadRequest = 11;
            } else if (getStage() == 23) {
                // Stage 23 goes to 17/13 on the first visit and records lastUnlocked 4. Later visits
                // go to 23/14.
                if (lastUnlocked < 4) {
                    stageNumber = 17;
                    reloadRequest = 13;
                    lastUnlocked = 4;
                } else {
                    stageNumber = 23;
                    reloadRequest = 14;
                }

            } else if (getStage() == 28) {
                stageNumber = 24;
                reloadRequest = 16;
            } else if (getStage() == 34) {
                stageNumber = 29;
                reloadRequest = 18;
            } else if (getStage() == 39) {
                stageNumber = 35;
                reloadRequest = 20;
            } else if (getStage() == 40 || getStage() == 41 || getStage() == 42) {
                stageNumber = 40;
                reloadRequest = 22;
            } else if (getStage() == 43 || getStage() == 44 || getStage() == 45 || getStage() == 46) {
                stageNumber = 43;
                reloadRequest = 24;
            } else if (getStage() == 47 || getStage() == 48 || getStage() == 49 || getStage() == 50) {
                stageNumber = 47;
                reloadRequest = 26;
            } else if (getStage() == 57) {

                // The last stage records its grade, saves, stores the whole of gold as pending in
                // record 3 and then loads the ending through request 30.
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
                reloadRequest = 30;

            }
            questFrames = 0;
            bonus = 0;
            // Every action 9 path, including a stage not listed, starts the transition after
            // zeroing questFrames and bonus.
            beginTransition();
            setPendingAction(0);
        } else if (getPendingAction() == 10) {
            setPendingAction(0);
            reset();
        } else if (getPendingAction() == 11) {
            // Actions 11 to 24 each start one challenge or reward stage: they set a fixed
            // stageNumber and reload request and begin the transition.
            stageNumber = 5;
            reloadRequest = 7;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 12) {
            stageNumber = 5;
            reloadRequest = 8;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 13) {
            stageNumber = 10;
            reloadRequest = 10;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 14) {
            stageNumber = 17;
            reloadRequest = 12;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 15) {
            setScreen(0, 1);
            // Action 15 opens page 1 of the phased flow without reloading.
            setPendingAction(0);

        } else if (getPendingAction() == 16) {
            // Action 16 replays the "f1" script. updateTimer posts it for its first two retries.
            game.script.logAndLoad("f1", "f1");
            setPendingAction(0);

        } else if (getPendingAction() == 17) {
            stageNumber = 24;
            reloadRequest = 15;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 18) {
            stageNumber = 17;
            reloadRequest = 13;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 19) {
            stageNumber = 29;
            reloadRequest = 17;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 20) {
            stageNumber = 35;
            reloadRequest = 19;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 21) {
            stageNumber = 40;
            reloadRequest = 21;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 22) {
            stageNumber = 43;
            reloadRequest = 23;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 23) {
            stageNumber = 47;
            reloadRequest = 25;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 24) {
            stageNumber = 51;
            reloadRequest = 27;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 25) {
            reloadRequest = 28;
            setPendingAction(0);
            beginTransition();
        } else if (getPendingAction() == 26) {
            stageNumber = 0;
            reloadRequest = 29;
            setPendingAction(0);
            beginTransition();
        }
    }

    /**
     * entrance goes into col, and the transition starts immediately.
     */
    void setPhase(int newPhase, int entrance) {
        // The stage is narrowed to a byte, so callers must pass ids that fit.
        stageNumber = (byte) newPhase;
        col = entrance;

        beginTransition();
    }

    boolean isQuestStep() {
        // The challenge stages. updateAutoAction skips them, so the hero can leave only through
        // action 9.
        return getStage() == 4 || getStage() == 9
                || getStage() == 16 || getStage() == 23
                || getStage() == 28 || getStage() == 34
                || getStage() == 39 || getStage() == 57;
    }

    // 玩家所在位置有切换目标时触发相应动作
    void updateAutoAction() {

        // resolveTarget returns the stage and entrance under the hero's position. A negative stage
        // means no exit there.
        if (!isQuestStep()) {
            short[] cell = Canvas.resolveTarget(game.heroLayer.getX(0),
                    game.heroLayer.getY(0));
            if (cell[0] >= 0) {

                // On stage 0 an exit always leads back to the snapshot stage through action 7.
                // Elsewhere the exit is taken only while isDirty is false.
                if (getStage() == 0) {
                    pendingAction = 7;
                } else if (!isDirty) {

                    setPhase(cell[0], cell[1]);
                }

            }
        }

    }

    void updateLimit() {
        // 关卡 16（命令未运行时）与关卡 41/42（questStates[7] >= 1 时）每帧 +1，上限 2700
        if (getStage() == 16 && !CommandRunner.isActive) {
            // Stops at 2700 because the pre-increment is followed by a clamp.
            if (++questFrames > 2700) questFrames = 2700;
        }
        else if (getStage() == 41 || getStage() == 42) {
            if (questStates[7] >= 1 && ++questFrames > 2700) questFrames = 2700;
        }
    }

    void checkAchievements() {
        // Thresholds are checked from lowest to highest each frame. Reaching the top tier in one
        // step pays all three bonuses at once.
        if (player.getFunds() >= 50000) collectBonus(2);
        if (player.getFunds() >= 500000) collectBonus(3);
        if (player.getFunds() >= 999999) collectBonus(4);

        if (player.getCountOf(45) >= 5)   collectBonus(5);
        if (player.getCountOf(45) >= 10)  collectBonus(6);
        if (player.getCountOf(45) >= 30)  collectBonus(7);

        if (attackValue >= 20)  collectBonus(8);
        if (attackValue >= 50)  collectBonus(9);
        if (attackValue >= 100) collectBonus(10);

        if (heroLevel >= 20) collectBonus(11);
        if (heroLevel >= 30) collectBonus(12);
        if (heroLevel >= 40) collectBonus(13);

        if (lineCount >= 2)  collectBonus(14);
        if (lineCount >= 6)  collectBonus(15);
        if (lineCount >= 10) collectBonus(16);

        if (npcFlag == 1) collectBonus(17);
        if (bombFlag == 1) collectBonus(18);

        // Index 19 needs the top tier of every group (0, 4, 7, 10, 13, 16) plus 1, 17 and 18.
        if (achieved[0] == 1 && achieved[1] == 1 && achieved[4]  == 1
         && achieved[7] == 1 && achieved[10] == 1 && achieved[13] == 1
         && achieved[16] == 1 && achieved[17] == 1 && achieved[18] == 1) {
            collectBonus(19);
        }
    }
    public void setPromptKey(byte phase) { this.promptKey = phase; }

    void drawStarfield(Graphics g, int w, int h) {
        // Stars are white. The cross helpers set the same colour again.
        g.setColor(255, 255, 255);

        // 首次初始化：在 w×h 范围内随机散布
        if (!starsInitialized) {
            starDriftY = 2;
            int i;
            for (i=0; i<90; i++) {
                // The first call scatters the stars over a box twice the screen size around the
                // origin, and gives them a speed of -5 to 5 and a size of 0 to 10.
                starX[i] = Geometry.randomBetween(-100, 100) * w / 100 + starOriginX;
                starY[i] = Geometry.randomBetween(-100, 100) * h / 100 + starOriginY;
                starSpeed[i] = Geometry.randomBetween(-5, 5);
                starSize[i] = Geometry.randomBetween(0, 10);
            }
            starsInitialized = true;
        }

        // 风速 + 切换计时
        if (starTimer > 1) {
            starTimer--;
        } else {
            starTimer = 20 + Geometry.randomBetween(-8, 8);
            starWind = Geometry.randomBetween(-2, 2);
            while (starWind == 0) starWind = Geometry.randomBetween(-2, 2);
        }

        int i;
        for (i=0; i<45; i++) {
            starX[i] = starX[i] + starSpeed[i] + 4;
            starY[i] = starY[i] + starDriftY;

            // 在以 (starOriginX, starOriginY) 为起点的 w×h 区域内循环回绕
            starX[i] = (starX[i] - starOriginX + w) % w + starOriginX;
            starY[i] = (starY[i] - starOriginY + h) % h + starOriginY;

            // When the wind changes, about 4 stars in 21 get their own random nonzero speed, and
            // the rest follow the shared wind.
            if (starTimer <= 1) {
                // 偶发：-10↔10 投一次；落在 [-10..-7] 时改成随机方向
                if (Geometry.randomBetween(-10, 10) < -6) {
                    starSpeed[i] = Geometry.randomBetween(-2, 2);
                    while (starSpeed[i] == 0) starSpeed[i] = Geometry.randomBetween(-2, 2);
                } else {
                    starSpeed[i] = starWind;
                }
            }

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
        // Draws a 3 × 3 X with its centre pixel.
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

    void drawCrossFull(Graphics g, int cx, int cy) {
        g.setColor(255, 255, 255);
        // Draws a 7 × 7 asterisk: two diagonals plus a horizontal and a vertical line.
        g.drawLine(cx-3, cy-3, cx+3, cy+3);
        g.drawLine(cx-3, cy+3, cx+3, cy-3);
        g.drawLine(cx-3, cy, cx+3, cy);
        g.drawLine(cx, cy+3, cx, cy-3);
    }

    void drawLevelName(Graphics g) {
        if (!showBanner) return;
        // The frame code picks a text row. The left edge is the centre minus half the width of the
        // 12-pixel glyphs, so a 4-glyph row starts 24 pixels left of centre. Codes 0 to 10 and 24
        // sit 10 pixels further right.
        if (frame == 0) {
            drawBox(g, 2, centerX-74, centerY-10, 148, 20);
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
        // The name hides once bannerTicks reaches 20.
        bannerTicks++;
        // Counts 20 frames from setBanner, then hides the name.
        if (bannerTicks >= 20) setBanner(false, 0);
    }

    void drawFlash(Graphics g) {
        if (!showFlash) return;
        // Text row bannerId is drawn in a cycling colour near the top of the screen for 30 frames.
        drawBox(g, 2, centerX-22, 40, 44, 22);
        TextRenderer.drawText(g, getTileRow(bannerId), centerX-getTileRow(bannerId).length*6, 45, nextColor());
        bannerTimer++;
        if (bannerTimer >= 30) {
            bannerTimer = 0;
            showFlash = false;
        }
    }

    void drawTimer(Graphics g) {
        // Does nothing on stage 0, so the countdown pauses there without being reset.
        if (!turnFlag || getStage() == 0) return;
        // Draws the remaining steps with the digit images from base 79 at the screen centre.
        drawDigitsLeft(g, centerX, centerY, turnLimit, 10, 79);
        if (++turnCounter >= 8) {
            turnCounter = 0;
            turnLimit--;
            // Reaching 0 posts action 9 and stops the timer, ending the challenge stage.
            if (turnLimit == 0) {
                turnLimit = 0;
                pendingAction = 9;
                beginTurn(false);
            }
        }
    }

    // 从右向左逐位绘制数字，末尾在左侧绘制图标 iconFrame
    void drawNumberWithIcon(Graphics g, int x, int y, int v, int sp, int base, int iconFrame) {
        // Draws the digits from right to left. Example: 305 with spacing 8 and x 166 draws 5 at
        // 166, 0 at 158 and 3 at 150. The icon then goes 16 pixels left of the next slot, at 126.
        do {
            int d = v % 10; v /= 10;
            g.drawImage(uiImages[base + d], x, y, 0);
            x -= sp;
        } while (v != 0);
        x -= 16;
        // Icon frame 3 is drawn 2 pixels higher than the others.
        if (iconFrame == 3) y -= 2;
        dialogBox.drawFrame(g, iconFrame, null, x, y);
    }

    void drawStatusBars(Graphics g) {
        // Bars (width 87 px)
        g.setColor(58, 7, 7);
        g.fillRect(30, 4, 87, 2);
        g.setColor(32, 220, 49);
        // First bar: current stamina (slot 1) over the cap (slot 9). Second bar: the slot 10
        // counter over the updateCounter period. Third bar: experience over its threshold. Each
        // bar is 87 pixels wide at full.
        g.fillRect(30, 4, Geometry.proportion(LevelData.getSlotData(3, 0, 1), LevelData.getSlotData(3, 0, 9), 87), 2);

        g.setColor(104, 67, 9);
        g.fillRect(30, 9, 87, 2);
        g.setColor(252, 175, 29);
        g.fillRect(30, 9, Geometry.proportion(LevelData.getSlotData(3, 0, 10), cubicScale(heroLevel), 87), 2);

        g.setColor(67, 27, 101);
        g.fillRect(30, 14, 87, 2);
        g.setColor(76, 105, 255);
        // experienceSteps 只取到下标 39
        if (heroLevel < 39)
            g.fillRect(30, 14, Geometry.proportion(heroExp, experienceSteps[heroLevel], 87), 2);
        else
            g.fillRect(30, 14, Geometry.proportion(heroExp, experienceSteps[39], 87), 2);

        // Numbers
        dialogBox.drawFrame(g, 0, null, 0, 0);
        // Funds and gold are drawn right-aligned at the top right with icons 2 and 3. attackValue
        // and heroLevel are drawn at fixed spots on frame 0.
        drawNumberWithIcon(g, GameCanvas.screenWidth-10, 0, player.getFunds(), 8, 68, 2);
        drawNumberWithIcon(g, GameCanvas.screenWidth-10, 18, gold, 8, 68, 3);
        drawNumber(g, attackValue, 139, 8, 0, 68);
        drawNumber(g, heroLevel, 63, 21, 0, 68);

        // Bottom bar — FrameRenderer subframe
        dialogBox.drawFrame(g, 4, null, 0, GameCanvas.screenHeight-20);

        dialogBox.drawFrame(g, 5, null, GameCanvas.screenWidth-40, GameCanvas.screenHeight-20);

        // The bottom-bar frames switch once bombFlag or npcFlag is set. Stage 2 always shows the
        // set versions.
        if (bombFlag != 1 && getStage() != 2) {
            dialogBox.drawFrame(g, 29, null, centerX-8, GameCanvas.screenHeight-5-20);
        } else {
            dialogBox.drawFrame(g, 8, null, centerX-8, GameCanvas.screenHeight-5-20);
        }

        int actionBtnW = 21;
        // Slot attributes 13 to 16 and 18 to 20 switch the two action buttons from frames 25 and
        // 26 to frames 6 and 10.
        int buttonFrame = (LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20) ? 6 : 25;
        dialogBox.drawFrame(g, buttonFrame, null, centerX-8-actionBtnW, GameCanvas.screenHeight-5-20);
        dialogBox.drawFrame(g, buttonFrame == 6 ? 10 : 26, null, centerX+8, GameCanvas.screenHeight-5-20);

        // Item slot FrameRenderer subframe
        int itemSlotW = 22;
        dialogBox.drawFrame(g, 7, null, centerX-8-actionBtnW-itemSlotW, GameCanvas.screenHeight-5-20);
        // The shortcut icon appears only when shortcut 0 holds an item with a positive count.
        // BitUtils field 4 gives the image index.
        if (player.getShortcutItem(0) != -1 && player.getShortcutCount(0) > 0) {
            g.drawImage(images[BitUtils.lookupValue(player.getShortcutItem(0), 4)], centerX-8-actionBtnW-itemSlotW+6, GameCanvas.screenHeight-5-20, 0);
        }

        if (npcFlag != 1 && getStage() != 2) {
            dialogBox.drawFrame(g, 28, null, centerX+8+actionBtnW, GameCanvas.screenHeight-5-20);
        } else {
            dialogBox.drawFrame(g, 9, null, centerX+8+actionBtnW, GameCanvas.screenHeight-5-20);
        }
    }

    void drawSlotPanel(Graphics g) {
        if (!active) return;
        // The portrait frame depends on the enemy type, and on the variant for types 102 and 103
        // (below 9 or not). Frame 24 replaces it once the enemy's health is 0.
        if (LevelData.getSlotData(1, pauseValue, 2) > 0) {
            if (game.enemyLayer.getType(pauseValue) == 104) {
                dialogBox.drawFrame(g, 22, null, 0, 40);
            } else if (game.enemyLayer.getType(pauseValue) == 105) {
                dialogBox.drawFrame(g, 23, null, 0, 40);
            } else if (game.enemyLayer.getType(pauseValue) == 101) {
                dialogBox.drawFrame(g, 17, null, 0, 40);
            } else if (game.enemyLayer.getType(pauseValue) == 102) {
                if (game.enemyLayer.getVariant(pauseValue) < 9) {
                    dialogBox.drawFrame(g, 18, null, 0, 40);
                } else {
                    dialogBox.drawFrame(g, 19, null, 0, 40);
                }
            } else if (game.enemyLayer.getType(pauseValue) == 103) {
                if (game.enemyLayer.getVariant(pauseValue) < 9) {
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
        // The health bar is slot 2 over slot 3, scaled to 56 pixels.
        g.fillRect(18, 45, Geometry.proportion(LevelData.getSlotData(1, pauseValue, 2), LevelData.getSlotData(1, pauseValue, 3), 56), 6);
        g.setColor(0xFFFFFF);

        if (LevelData.getSlotData(1, pauseValue, 8) != 0) {
            g.drawImage(uiImages[32], 77, 42, 0);
            drawNumber(g, LevelData.getSlotData(1, pauseValue, 8),
                    44+60, 44, 0, 68);
        }

        // count up pauseCount to 20 -> hide
        pauseCount++;
        // The panel is drawn 21 times before setPaused hides it.
        if (pauseCount > 20) {pauseCount = 0; setPaused(false, 0);}
    }

    void drawMarker(Graphics g) {
        if (!pendingArmed) return;
        // In the attribute states 13 to 16 and 18 to 20, the marker starts 80 pixels above the
        // hero's y. Otherwise it starts one body height above.
        if ((LevelData.getSlotAttr(3, 0, 0) >= 13 && LevelData.getSlotAttr(3, 0, 0) < 17) || (LevelData.getSlotAttr(3, 0, 0) >= 18 && LevelData.getSlotAttr(3, 0, 0) <= 20)) {
            TextRenderer.drawText(g, getTileRow(2), game.heroLayer.getX(0) - 12 - Canvas.getViewX(), game.heroLayer.getY(0)-80-pendingCount-Canvas.getViewY(), nextColor());
        } else {
            TextRenderer.drawText(g, getTileRow(2), game.heroLayer.getX(0) - 12 - Canvas.getViewX(), game.heroLayer.getY(0)-game.heroLayer.getBodyH(0)-pendingCount-Canvas.getViewY(), nextColor());
        }
        pendingCount += 4;
        if (pendingCount >= 40) {setPendingFlag(false);}
    }

    void drawMessage(Graphics g) {
        if (!pendingFlag) return;
        // Text row pendingIndex appears centred on frame 31. It hides itself after 20 frames.
        dialogBox.drawFrame(g, 31, null, centerX-30, centerY-10);
        TextRenderer.drawText(g, getTileRow(pendingIndex), centerX-getTileRow(pendingIndex).length*6, centerY-6, 0xFFFFFF);
        messageTicks++;
        if (messageTicks >= 20) {messageTicks = 0; setPendingState(false, 0);}
    }

    // 数字左侧绘制按 dirOffsets 上下浮动的图标
    void drawScrollingNumber(Graphics g, int x, int y, int v, int sp, int base) {
        // The icon sits 35 pixels left of x and bobs by dirOffsets. The digits run leftwards from
        // one spacing before the icon.
        x = x - 35;
        g.drawImage(uiImages[99], x, y - 3 + dirOffsets[waveIndex], 0);
        int cx = x - sp;
        do {
            int d = v % 10; v /= 10;
            g.drawImage(uiImages[base + d], cx, y, 0);
            cx -= sp;
        } while (v != 0);
        waveIndex++;
        if (waveIndex >= 8) waveIndex = 0;
    }

    void drawScore(Graphics g) {
        // The value moves with stepCount, so each pushDepth call shows the new count at once.
        if (!dirty) return;
        drawScrollingNumber(g, GameCanvas.screenWidth-10, 40, stepCount, 10, 79);
        // For slot attributes 12, 17, 19, 20, 21 and 22 scrollY never advances, so the value stays
        // visible until dirty is cleared elsewhere; otherwise it hides after 31 calls and stepCount
        // resets to 0.
        if (LevelData.getSlotAttr(3, 0, 0) != 12 && LevelData.getSlotAttr(3, 0, 0) != 17 && LevelData.getSlotAttr(3, 0, 0) != 19 && LevelData.getSlotAttr(3, 0, 0) != 20 && LevelData.getSlotAttr(3, 0, 0) != 21 && LevelData.getSlotAttr(3, 0, 0) != 22) {
            scrollY++;
            if (scrollY > 30) {scrollY=0; stepCount=0; dirty=false;}
        }
    }

    /**
     * Same right-to-left layout as drawNumberWithIcon without the icon; x is the position of the
     * last digit.
     */
    private void drawDigitsLeft(Graphics g, int x, int y, int v, int sp, int base) {
        // The do-while draws at least one digit, so 0 appears as a single "0".
        do {
            int d = v % 10; v /= 10;
            g.drawImage(uiImages[base + d], x, y, 0);
            x -= sp;
        } while (v != 0);
    }

    // Each active marker rises by 4 pixels per frame and is cleared once it has risen past 20.
    void drawFloatNumbers(Graphics graphics) {
        // The loop bound is fixed, so floatNumbers must hold at least 20 rows of at least 8 ints each.
        for (int i = 0; i < 20; i++) {
            if (GameScreen.floatNumbers[i][0] == 1) {
                // Type 1 draws with digit base 79 at the fixed lift in [7]; type 0 draws with base
                // 89 at the rising lift in [5]. A [6] of 3 takes the position from the hero layer,
                // and anything else from the enemy layer.
                if (GameScreen.floatNumbers[i][4] == 1) {
                    if (GameScreen.floatNumbers[i][6] == 3) {
                        this.drawDigitsLeft(graphics, this.game.heroLayer.getX(GameScreen.floatNumbers[i][1]) + GameScreen.floatNumbers[i][2] - Canvas.getViewX(),
                                this.game.heroLayer.getY(GameScreen.floatNumbers[i][1]) - this.game.heroLayer.getBodyH(GameScreen.floatNumbers[i][1]) - GameScreen.floatNumbers[i][7] - Canvas.getViewY(), GameScreen.floatNumbers[i][3], 10, 79);
                    }
                    else {
                        this.drawDigitsLeft(graphics, this.game.enemyLayer.getX(GameScreen.floatNumbers[i][1]) + GameScreen.floatNumbers[i][2] - Canvas.getViewX(),
                                this.game.enemyLayer.getY(GameScreen.floatNumbers[i][1]) - this.game.enemyLayer.getBodyH(GameScreen.floatNumbers[i][1]) - GameScreen.floatNumbers[i][7] - Canvas.getViewY(), GameScreen.floatNumbers[i][3], 10, 79);
                    }
                }
                else if (GameScreen.floatNumbers[i][4] == 0) {
                    if (GameScreen.floatNumbers[i][6] == 3) {
                        this.drawDigitsLeft(graphics, this.game.heroLayer.getX(GameScreen.floatNumbers[i][1]) + GameScreen.floatNumbers[i][2] - Canvas.getViewX(),
                                this.game.heroLayer.getY(GameScreen.floatNumbers[i][1]) - this.game.heroLayer.getBodyH(GameScreen.floatNumbers[i][1]) - GameScreen.floatNumbers[i][5] - Canvas.getViewY(), GameScreen.floatNumbers[i][3], 10, 89);
                    }
                    else {
                        this.drawDigitsLeft(graphics, this.game.enemyLayer.getX(GameScreen.floatNumbers[i][1]) + GameScreen.floatNumbers[i][2] - Canvas.getViewX(),
                                this.game.enemyLayer.getY(GameScreen.floatNumbers[i][1]) - this.game.enemyLayer.getBodyH(GameScreen.floatNumbers[i][1]) - GameScreen.floatNumbers[i][5] - Canvas.getViewY(), GameScreen.floatNumbers[i][3], 10, 89);
                    }
                }
                // The rise is added for every type, so type 1 markers also clear after 6 frames
                // even though they are drawn at a fixed height.
                GameScreen.floatNumbers[i][5] += 4;
                if (GameScreen.floatNumbers[i][5] > 20) {
                    GameScreen.floatNumbers[i][5] = 0;
                    GameScreen.floatNumbers[i][0] = 0;
                }
            }
        }
    }
    
    void setKeyPromptOpen(final boolean shown) {
        this.keyPromptOpen = shown;
    }
    
    boolean isKeyPromptOpen() {
        return this.keyPromptOpen;
    }
    
    boolean isSelectKey(final int keyCode) {
        // 53 is the MIDP code for the 5 key, and 8 matches the FIRE game action constant. The
        // other tests pair a digit key code with the UP (1), LEFT (2), RIGHT (5) or DOWN (6)
        // constant in the same way.
        return keyCode == 53 || keyCode == 8;
    }
    
    boolean isRightKey(final int keyCode) {
        return keyCode == 54 || keyCode == 5;
    }
    
    boolean isLeftKey(final int keyCode) {
        return keyCode == 52 || keyCode == 2;
    }
    
    boolean isRightSoftKey(final int keyCode) {
        return keyCode == -7;
    }
    
    int getPromptKey() {
        return this.promptKey;
    }
    
    int getNpcId() {
        return GameScreen.lastIndex;
    }
    
    void setTalking(final boolean isActive) {
        CommandRunner.isActive = isActive;
    }
    
    boolean isTalking() {
        return CommandRunner.isActive;
    }
    
    void handleKey(final int keyCode) {
        // While a script is active, keys only close the open prompt or page through the script
        // text. Movement and menus are ignored.
        if (CommandRunner.isActive) {
            if (this.isSelectKey(keyCode)) {
                // Each prompt can only be closed by its own key: select for promptKey 4, right for 6, '*'
                // for 2, 9 for 1, 7 for 0, '#' for 3, 1 for 8 and 3 for 9.
                if (this.isKeyPromptOpen()) {
                    if (this.getPromptKey() == 4) {
                        this.setKeyPromptOpen(false);
                    }
                }
                else if (CommandRunner.inCommand) {
                    // The select key pages through long script text. On the last page it ends the
                    // current command instead.
                    if (this.game.textBox.hasNextPage()) {
                        this.game.textBox.nextPage();
                    }
                    else {
                        CommandRunner.inCommand = false;
                    }
                }
            }
            else if (this.isRightKey(keyCode)) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 6) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (this.isRightSoftKey(keyCode)) {
                // The right soft key first cuts a fade short. On the win screen it ends the
                // closing text and sets needsRefresh.
                if (GameScreen.isFading) {
                    GameScreen.isFading = false;
                }
                else if (this.gameWon && CommandRunner.inCommand) {
                    CommandRunner.inCommand = false;
                    GameScreen.needsRefresh = true;
                }
            }
            else if (keyCode == 42) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 2) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (keyCode == 57) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 1) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (keyCode == 55) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 0) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (keyCode == 35) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 3) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (keyCode == 49) {
                if (this.isKeyPromptOpen() && this.getPromptKey() == 8) {
                    this.setKeyPromptOpen(false);
                }
            }
            else if (keyCode == 51 && this.isKeyPromptOpen() && this.getPromptKey() == 9) {
                this.setKeyPromptOpen(false);
            }
        }
        else if (keyCode == -7) {
            // Outside scripts the right soft key opens the status screen (7), or on stage 0
            // returns to the saved stage through action 7. This works only when no guide step is
            // active.
            if (this.getGuideStep() == 0) {
                if (this.getStage() == 0) {
                    this.setPendingAction(7);
                }
                else {
                    GameScreen.screen = 7;
                    this.refreshIcon();
                }
            }
        }
        else if (keyCode == -6) {
            // The left soft key opens the game menu (screen 1), and the 1 and 3 keys open screens
            // 12 and 13. None of them work on stage 0 or during a guide step.
            if (this.getGuideStep() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 1;
            this.refreshIcon();
        }
        else if (keyCode == 49) {
            if (this.getGuideStep() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 12;
            this.refreshIcon();
        }
        else if (keyCode == 51) {
            if (this.getGuideStep() != 0 || this.getStage() == 0) {
                return;
            }
            GameScreen.screen = 13;
            this.refreshIcon();
        }
        else if (this.isSelectKey(keyCode)) {
            // Talking needs an NPC in range, no active script, and the hero in slot attribute 0 or
            // 13. Otherwise the select key goes to the hero as an attack.
            if (this.getNpcId() != -1 && !this.isTalking() && (LevelData.getSlotAttr(3, 0, 0) == 0 || LevelData.getSlotAttr(3, 0, 0) == 13)) {
                if (this.game.npcLayer.getType(this.getNpcId()) == 100) {
                    // The quest NPC (type 100) starts the guide script at guide step 11, the
                    // normal talk at step 0, and opens the phased flow at step 18.
                    if (this.getGuideStep() == 11) {
                        GameScreen.busy = false;
                        GameScreen.score = 3;
                        GameScreen.subPhase = 0;
                        setCurrentStage((byte)0);
                        this.game.script.logAndLoad("ready1", "ready1");
                        this.setTalking(true);
                    }
                    else if (this.getGuideStep() == 0) {
                        this.game.script.logAndLoad("npc5", "npc5");
                        this.setTalking(true);
                    }
                    else if (this.getGuideStep() == 18) {
                        this.setScreen(0, 0);
                    }
                }
                else if (this.game.npcLayer.getType(this.getNpcId()) == 102) {
                    // NPC types 102 to 109 open the shop screens 20 and 22 to 28. Types 102, 103,
                    // 105, 107 and 108 go to the "already done" screen 19 instead once their
                    // purchase or cap is reached.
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
                    if (GameScreen.attackValue >= MAX_VALUE) {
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
                    if (GameScreen.firstSpecialOwned == 1) {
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
                    if (GameScreen.secondSpecialOwned == 1) {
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
                    // specialRewardPaid makes every later visit open "npc101".
                    if (GameScreen.firstSpecialOwned == 1 && GameScreen.secondSpecialOwned == 1 && this.specialRewardPaid == 0) {
                        GameScreen.gold += 1000;
                        this.game.script.logAndLoad("jx", "jx");
                        this.specialRewardPaid = 1;
                        this.setBanner(true, 24);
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
                this.game.heroLayer.onKeyPressed(keyCode);
            }
        }
        else {
            // Any other key while no script runs goes straight to the hero layer.
            this.game.heroLayer.onKeyPressed(keyCode);
        }
    }
    
    boolean isUpKey(final int keyCode) {
        return keyCode == 50 || keyCode == 1;
    }
    
    boolean isDownKey(final int keyCode) {
        return keyCode == 56 || keyCode == 6;
    }
    
    boolean isOkKey(final int keyCode) {
        return keyCode == 53 || keyCode == 8 || keyCode == -6;
    }
    
    void handleGameMenuKey(final int keyCode) {
        if (this.isUpKey(keyCode)) {
            // Both directions wrap over the menu length, and each move hides any banner.
            if (this.gameMenuIndex == 0) {
                this.gameMenuIndex = this.menuOptions.length - 1;
            }
            else {
                --this.gameMenuIndex;
            }
            this.setBanner(false, 0);
        }
        else if (this.isDownKey(keyCode)) {
            if (this.gameMenuIndex == this.menuOptions.length - 1) {
                this.gameMenuIndex = 0;
            }
            else {
                ++this.gameMenuIndex;
            }
            this.setBanner(false, 0);
        }
        else if (this.isOkKey(keyCode)) {
            // menuOptions values, not the cursor position, pick the target. Value 0 opens the
            // exchange page unless gold is already at MAX_GOLD.
            if (this.menuOptions[this.gameMenuIndex] == 1) {
                GameScreen.screen = 0;
            }
            else if (this.menuOptions[this.gameMenuIndex] == 2) {
                this.game.textBox.clear();
                GameScreen.screen = 2;
            }
            else if (this.menuOptions[this.gameMenuIndex] == 3) {
                GameScreen.screen = 3;
            }
            else if (this.menuOptions[this.gameMenuIndex] == 4) {
                GameScreen.screen = 39;
            }
            else if (this.menuOptions[this.gameMenuIndex] == 0) {
                if (this.getGold() >= MAX_GOLD) {
                    GameScreen.screen = 40;
                    this.alert.clear();
                    this.setBanner(false, 0);
                }
                else {
                    this.setScreen(0, 3);
                }
            }
        }
        else if (this.isRightSoftKey(keyCode)) {
            this.setBanner(false, 0);
            GameScreen.screen = 0;
        }
    }
    
    int getGold() {
        return GameScreen.gold;
    }
    
    void handlePagerKey(final int keyCode) {
        if (this.isDownKey(keyCode)) {
            // Down and up move through the help text pages, and the right soft key returns to the
            // game menu.
            this.game.textBox.nextPage();
        }
        else if (this.isUpKey(keyCode)) {
            this.game.textBox.previousPage();
        }
        else if (this.isRightSoftKey(keyCode)) {
            GameScreen.screen = 1;
        }
    }
    
    private void handleSoundKey(final int keyCode) {
        if (keyCode == -7) {
            GameScreen.screen = 1;
        }
        else if (keyCode == -6) {
            // Toggles the GameCanvas flag that drawSoundSettings shows. Nothing else changes.
            GameCanvas.soundOn = !GameCanvas.soundOn;
        }
    }
    
    private void handleQuitConfirmKey(final int keyCode) {
        if (keyCode == -7) {
            GameScreen.screen = 1;
        }
        else if (keyCode == -6) {
            // Confirming the quit starts the outgoing transition with next state 2.
            this.reset();
        }
    }
    
    void handleNoticeKey(final int keyCode) {
        if (keyCode == -7) {
            GameScreen.screen = 1;
        }
        else if (keyCode == -6) {
            GameScreen.screen = 1;
        }
    }
    
    void handleTalkKey(final int keyCode) {
        if (this.isRightSoftKey(keyCode) || this.isOkKey(keyCode)) {
            // On the status screen (7), OK or back returns to the field. Left opens the
            // achievement list, and right opens the equipment screen with the bag set to 5 × 4.
            GameScreen.screen = 0;
        }
        else if (this.isLeftKey(keyCode)) {
            GameScreen.screen = 9;
            this.alert.clear();
        }
        else if (this.isRightKey(keyCode)) {
            GameScreen.screen = 8;
            this.player.configure(5, 4, false);
            this.player.selectCategory(1);
        }
    }
    
    void handleScrollKey(final int keyCode) {
        if (this.isRightSoftKey(keyCode)) {
            GameScreen.screen = 0;
        }
        else if (this.isLeftKey(keyCode)) {
            GameScreen.screen = 10;
        }
        else if (this.isRightKey(keyCode)) {
            GameScreen.screen = 7;
        }
        else if (this.isUpKey(keyCode)) {
            // The row cursor moves first. Only when it is on row 0 does up scroll the list, and
            // never above offset 0.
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
        else if (this.isDownKey(keyCode)) {
            // Down moves the cursor to row 5 and then scrolls, undoing the scroll when index 20
            // would be reached. With row 5 and offset 14, a press tries 15, finds 5 + 15 = 20, and
            // stays at 14, so achievement 19 is the last one.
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
    
    void handleTradeKey(final int keyCode) {
        if (this.isRightSoftKey(keyCode)) {
            // Back steps out one level: from the popups to choosing, from choosing to browsing,
            // and from browsing to the field.
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 0;
            }
            else if (GameScreen.buyState == 1) {
                GameScreen.buyState = 0;
                this.setPendingState(false, 0);
            }
            else if (GameScreen.buyState == 2 || GameScreen.buyState == 3 || GameScreen.buyState == 4) {
                GameScreen.buyState = 1;
            }
        }
        else if (this.isLeftKey(keyCode)) {
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 7;
            }
            else if (GameScreen.buyState == 1 && GameScreen.buyStage == 1) {
                // Left in the grid moves back one cell. From the first cell of the first page it
                // returns focus to the specials column.
                if (this.player.getScrollTop() == 0 && this.player.getCursorRow() == 0) {
                    GameScreen.buyStage = 0;
                }
                else {
                    this.player.selectPrevious(1);
                }
            }
        }
        else if (this.isRightKey(keyCode)) {
            if (GameScreen.buyState == 0) {
                GameScreen.screen = 4;
                this.player.configure(1, 6, false);
                this.player.selectCategory(0);
                if (this.player.getListSize() > 0) {
                    this.game.textBox.clear();
                }
            }
            else if (GameScreen.buyState == 1) {
                // Right moves focus from the specials column to the grid only when the bag has
                // items.
                if (GameScreen.buyStage == 0) {
                    if (this.player.getListSize() > 0) {
                        GameScreen.buyStage = 1;
                    }
                }
                else {
                    this.player.selectNext(1);
                }
            }
        }
        else if (this.isUpKey(keyCode)) {
            if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    // Up and down toggle between the two specials when the column has focus, and
                    // move by a full row in the grid.
                    if (--this.column < 0) {
                        this.column = 1;
                    }
                }
                else {
                    this.player.selectPrevious(this.player.columns);
                }
            }
            else if (GameScreen.buyState == 3 && --this.equipOption < 0) {
                this.equipOption = 1;
            }
        }
        else if (this.isDownKey(keyCode)) {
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
            else if (GameScreen.buyState == 3 && ++this.equipOption > 1) {
                this.equipOption = 0;
            }
        }
        else if (this.isOkKey(keyCode)) {
            if (GameScreen.buyState == 0) {
                GameScreen.buyState = 1;
                GameScreen.buyStage = 0;
            }
            else if (GameScreen.buyState == 1) {
                if (GameScreen.buyStage == 0) {
                    if (this.column == 0) {
                        // Buying a special checks in order: already owned (message 18), gold below
                        // the price (message 22), then pays. Ownership is set before the pair
                        // check, so buying the second one pays achievement 1 at once.
                        if (GameScreen.firstSpecialOwned == 1) {
                            this.setPendingState(true, 18);
                        }
                        else if (this.getGold() < this.firstSpecialPrice) {
                            this.setPendingState(true, 22);
                        }
                        else {
                            GameScreen.firstSpecialOwned = 1;
                            if (GameScreen.firstSpecialOwned == 1 && GameScreen.secondSpecialOwned == 1) {
                                this.collectBonus(1);
                            }
                            this.setPendingState(true, 19);
                            GameScreen.gold -= this.firstSpecialPrice;
                            this.player.addItem(this.firstSpecialId, 1);
                            // The bought item's two stored values are cleared. This relies on
                            // addItem leaving the new entry last.
                            this.player.setItemValue(this.player.size() - 1, 0, 0);
                            this.player.setItemValue(this.player.size() - 1, 1, 0);
                            this.player.selectCategory(1);
                        }
                    }
                    else if (GameScreen.secondSpecialOwned == 1) {
                        this.setPendingState(true, 18);
                    }
                    else if (this.getGold() < this.secondSpecialPrice) {
                        this.setPendingState(true, 22);
                    }
                    else {
                        GameScreen.secondSpecialOwned = 1;
                        if (GameScreen.firstSpecialOwned == 1 && GameScreen.secondSpecialOwned == 1) {
                            this.collectBonus(1);
                        }
                        this.setPendingState(true, 19);
                        GameScreen.gold -= this.secondSpecialPrice;
                        this.player.addItem(this.secondSpecialId, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, 0);
                        this.player.setItemValue(this.player.size() - 1, 1, 0);
                        this.player.selectCategory(1);
                    }
                }
                else {
                    // The two shop items go to state 4, which only offers equipping. Any other bag
                    // item goes to state 3, where equipOption 1 discards it.
                    if (this.player.getSelectedItemId() != this.firstSpecialId && this.player.getSelectedItemId() != this.secondSpecialId) {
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
                if (this.equipOption == 0) {
                    // Bit 9 of the item id picks the slot. Slot A carries two stats (itemOffsets[1]
                    // and [3]) and slot B carries one (itemOffsets[2]), so itemOffsets needs at
                    // least 4 entries.
                    if (BitUtils.lookupValue(this.player.getSelectedItemId(), 9) != 0) {
                        // Equipping swaps items: the old weapon goes back into the bag carrying
                        // the current attack and fourth-stat offsets, and the new item's stored
                        // values become those offsets.
                        this.player.addItem(this.weaponId, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, GameScreen.itemOffsets[1]);
                        this.player.setItemValue(this.player.size() - 1, 1, GameScreen.itemOffsets[3]);
                        this.weaponId = this.player.getSelectedItemId();
                        GameScreen.itemOffsets[1] = this.player.getSelectedValue(0);
                        GameScreen.itemOffsets[3] = this.player.getSelectedValue(1);
                        this.player.removeSelected(1);
                    }
                    else {
                        this.player.addItem(this.armorId, 1);
                        this.player.setItemValue(this.player.size() - 1, 0, GameScreen.itemOffsets[2]);
                        this.armorId = this.player.getSelectedItemId();
                        GameScreen.itemOffsets[2] = this.player.getSelectedValue(0);
                        this.player.removeSelected(1);
                    }
                    // Derived stats are recomputed only after both the slot and itemOffsets have
                    // changed.
                    this.refreshStats(GameScreen.heroLevel);
                    this.player.selectCategory(1);
                    GameScreen.buyState = 1;
                }
                else {
                    // Discarding removes one of the selected stack. If the bag is then empty,
                    // focus returns to the specials column.
                    this.player.removeSelected(1);
                    this.player.selectCategory(1);
                    GameScreen.buyState = 1;
                    if (this.player.getListSize() == 0) {
                        GameScreen.buyStage = 0;
                    }
                }
            }
            else if (GameScreen.buyState == 4 && this.equipOption == 0) {
                if (BitUtils.lookupValue(this.player.getSelectedItemId(), 9) != 0) {
                    this.player.addItem(this.weaponId, 1);
                    this.player.setItemValue(this.player.size() - 1, 0, GameScreen.itemOffsets[1]);
                    this.player.setItemValue(this.player.size() - 1, 1, GameScreen.itemOffsets[3]);
                    this.weaponId = this.player.getSelectedItemId();
                    GameScreen.itemOffsets[1] = this.player.getSelectedValue(0);
                    GameScreen.itemOffsets[3] = this.player.getSelectedValue(1);
                    this.player.removeSelected(1);
                }
                else {
                    this.player.addItem(this.armorId, 1);
                    this.player.setItemValue(this.player.size() - 1, 0, GameScreen.itemOffsets[2]);
                    this.armorId = this.player.getSelectedItemId();
                    GameScreen.itemOffsets[2] = this.player.getSelectedValue(0);
                    this.player.removeSelected(1);
                }
                this.refreshStats(GameScreen.heroLevel);
                this.player.selectCategory(1);
                GameScreen.buyState = 1;
            }
        }
    }
    
    void setMenuIndex(final int menuIndex) {
        GameScreen.menuIndex = menuIndex;
    }

    /**
     * 物品栏按键处理
     */
    void onKeyAction(int keyCode) {
        if (isOkKey(keyCode)) {
            // OK on the list opens a popup by item id: ids 0 to 2 get rank 1 (shortcut, use,
            // discard), ids 3 to 22, 45 and 54 to 56 get rank 2 (discard only), and all others
            // rank 3 (use, discard).
            if (rank == 0) {
                // 按所选物品编号决定打开哪一层选项
                if (player.getListSize() > 0) {
                    if (player.getSelectedItemId() >= 0 && player.getSelectedItemId() <= 2) {
                        rank = 1;
                        submenuOption = 0;
                    } else if (player.getSelectedItemId() >= 3 && player.getSelectedItemId() <= 22 || player.getSelectedItemId() == 45
                            || player.getSelectedItemId() >= 54 && player.getSelectedItemId() <= 56) {
                        rank = 2;
                        submenuOption = 0;
                    } else {
                        rank = 3;
                        submenuOption = 0;
                    }
                }
            } else if (rank == 1) {
                if (submenuOption == 0) {
                    player.setShortcut(0);
                    rank = 0;
                } else if (submenuOption == 2) {
                    player.discardSelected();
                    player.selectCategory(0);
                    if (player.getListSize() > 0) {
                        game.textBox.clear();
                    }
                    rank = 0;
                } else if (submenuOption == 1) {
                    // A full stamina bar refuses the item with banner 19. Otherwise BitUtils field
                    // 7 of the item is added, up to the cap: 300 of 500 plus 300 gives 500.
                    if (LevelData.getSlotData(3, 0, 1) >= LevelData.getSlotData(3, 0, 9)) {
                        setBanner(true, 19);
                    } else {
                        int stamina = LevelData.getSlotData(3, 0, 1) + BitUtils.lookupValue(player.getSelectedItemId(), 7);
                        if (stamina > LevelData.getSlotData(3, 0, 9)) {
                            stamina = LevelData.getSlotData(3, 0, 9);
                        }
                        LevelData.setSlotData(3, 0, 1, stamina);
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
                if (submenuOption == 1) {
                    player.discardSelected();
                    player.selectCategory(0);
                    if (player.getListSize() > 0) {
                        game.textBox.clear();
                    }
                    rank = 0;
                } else if (submenuOption == 0) {
                    // 使用物品
                    if (player.getSelectedItemId() == 51) {
                        // Item 51 needs one item 54. Both are consumed, and the result is
                        // BitUtils.lookupValue on 54 with 13 plus a random offset from
                        // randomBetween(0, 5). Without a 54, nothing is consumed.
                        if (player.getCountOf(54) > 0) {
                            player.removeSelected(1);
                            // Item 51 and one 54 are consumed together. Items 52 and 53 below do
                            // the same with 55 and 56.
                            player.remove(54, 1);
                            player.addItem(BitUtils.lookupValue(54, 13 + Geometry.randomBetween(0, 5)), 1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            rank = 0;
                            // When the last one is used, a one-time hint opens screen 38.
                            // bagPieces keeps one flag per item, so each hint shows once.
                            if (player.getCountOf(51) == 0 && bagPieces[0] == 0) {
                                bagPieces[0] = 1;
                                screen = 38;
                                alert.clear();
                                setMenuIndex(2);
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
                                setMenuIndex(4);
                            }
                        } else {
                            setBanner(true, 21);
                        }
                    } else if (player.getSelectedItemId() == 53) {
                        if (player.getCountOf(56) > 0) {
                            player.removeSelected(1);
                            player.remove(56, 1);
                            // Item 53 draws from a wider random range than 51 and 52 (0 to 8
                            // instead of 0 to 5) when picking its result.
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
                                setMenuIndex(5);
                            }
                        } else {
                            setBanner(true, 22);
                        }
                    } else if (player.getSelectedItemId() == 48) {
                        // Items 48, 49 and 50 are refused with banner 25 once the stat they raise
                        // is at its cap. Otherwise they add 10 attack, 1 defence or 5 to the
                        // fourth stat through itemOffsets and recompute the stats.
                        if (LevelData.getSlotData(3, 0, 3) >= MAX_VALUE) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[1] += 10;
                            refreshStats(heroLevel);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(48) == 0 && bagPieces[3] == 0) {
                                bagPieces[3] = 1;
                                screen = 38;
                                alert.clear();
                                setMenuIndex(6);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 49) {
                        if (LevelData.getSlotData(3, 0, 5) >= MAX_VALUE) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[2]++;
                            refreshStats(heroLevel);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(49) == 0 && bagPieces[4] == 0) {
                                bagPieces[4] = 1;
                                screen = 38;
                                alert.clear();
                                setMenuIndex(7);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 50) {
                        if (LevelData.getSlotData(3, 0, 7) >= 99) {
                            setBanner(true, 25);
                        } else {
                            itemOffsets[3] += 5;
                            refreshStats(heroLevel);
                            player.removeSelected(1);
                            player.selectCategory(0);
                            if (player.getListSize() > 0) {
                                game.textBox.clear();
                            }
                            if (player.getCountOf(50) == 0 && bagPieces[5] == 0) {
                                bagPieces[5] = 1;
                                screen = 38;
                                alert.clear();
                                setMenuIndex(8);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 46) {
                        // Raises heroLevel by one, never past 99.
                        if (heroLevel >= 99) {
                            setBanner(true, 25);
                        } else {
                            heroLevel++;
                            if (heroLevel > 99) {
                                heroLevel = 99;
                            }
                            if (heroLevel >= 20) {
                                collectBonus(11);
                            }
                            if (heroLevel >= 30) {
                                collectBonus(12);
                            }
                            if (heroLevel >= 40) {
                                collectBonus(13);
                            }
                            // Stats are recomputed from the new heroLevel before syncTimer runs.
                            refreshStats(heroLevel);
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
                                setMenuIndex(9);
                            }
                            rank = 0;
                        }
                    } else if (player.getSelectedItemId() == 47) {
                        // Item 47 has no cap. Each use adds 2 and checks achievements 14 to 16 at
                        // once.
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
        } else if (isRightSoftKey(keyCode)) {
            // Back closes a popup without acting. With no popup open, it returns to the field.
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
                // Rank 1 wraps over three options and rank 3 over two. Rank 2 has one option, so
                // up and down do nothing.
                submenuOption--;
                if (submenuOption < 0) {
                    submenuOption = 2;
                }
            } else if (rank == 2) {
            } else if (rank == 3) {
                submenuOption--;
                if (submenuOption < 0) {
                    submenuOption = 1;
                }
            }
        } else if (isDownKey(keyCode)) {
            if (rank == 0) {
                if (player.getListSize() > 0) {
                    player.selectNext(1);
                    game.textBox.clear();
                }
            } else if (rank == 1) {
                submenuOption++;
                if (submenuOption > 2) {
                    submenuOption = 0;
                }
            } else if (rank == 2) {
            } else if (rank == 3) {
                submenuOption++;
                if (submenuOption > 1) {
                    submenuOption = 0;
                }
            }
        } else if (isLeftKey(keyCode)) {
            if (rank == 0) {
                // From the list, left opens the equipment screen and right opens the skill screen.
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
        if (isRightSoftKey(keyCode)) {
            // Screen 11 switches to the bag (4) on left and to screen 10 on right. Up and down
            // move the focused row and clear the description so it reloads.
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
        if (isRightSoftKey(keyCode)) {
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
            // OK on screen 10 returns to the field and posts action 6, which saves the stage and
            // moves to stage 0.
            screen = 0;
            setPendingAction(6);
        }
    }

    void onKeyUp(int keyCode) {
        if (isRightSoftKey(keyCode)) {
            screen = 0;
        }
    }

    void resetOnClear(int keyCode) {
        if (isRightSoftKey(keyCode)) {
            screen = 0;
        }
    }

    // 按关卡编号解锁新选项或显示一次性提示，否则开始下一回合
    void checkStageUnlock(int keyCode) {
        // For each stage, the first OK raises lastUnlocked and opens the unlock list on screen 15. A
        // later OK shows the stage hint on screen 17 once, and after that starts the turn. Stages
        // not listed here ignore OK.
        if (isOkKey(keyCode)) {
            // Runs on screen 14, so the result shown there leads first to the unlock list (15).
            // checkUnlocks handles that next OK, which shows the hint (17) or starts the turn.
            if ((getStage()) == 4) {
                if (lastUnlocked < 1) {
                    lastUnlocked = 1;
                    // Stage 4 also puts the list cursor on row 1 at the top of the page. It has no
                    // questStates hint.
                    listRow = 1;
                    pageOffset = 0;
                    screen = 15;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 9) {
                if (lastUnlocked < 2) {
                    // Stages 9 to 50 do not reset listRow or pageOffset. The new entry appears at
                    // the list end, where the cursor must be moved.
                    lastUnlocked = 2;
                    screen = 15;
                } else if (questStates[1] == 0) {
                    questStates[1] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 16) {
                if (lastUnlocked < 3) {
                    lastUnlocked = 3;
                    screen = 15;
                } else if (questStates[2] == 0) {
                    questStates[2] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 23) {
                if (lastUnlocked < 4) {
                    lastUnlocked = 4;
                    screen = 15;
                } else if (questStates[3] == 0) {
                    questStates[3] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 28) {
                if (lastUnlocked < 5) {
                    lastUnlocked = 5;
                    screen = 15;
                } else if (questStates[4] == 0) {
                    questStates[4] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 34) {
                if (lastUnlocked < 6) {
                    lastUnlocked = 6;
                    screen = 15;
                } else if (questStates[5] == 0) {
                    questStates[5] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 39) {
                if (lastUnlocked < 7) {
                    lastUnlocked = 7;
                    screen = 15;
                } else if (questStates[6] == 0) {
                    questStates[6] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 41 || (getStage()) == 42) {
                if (lastUnlocked < 8) {
                    lastUnlocked = 8;
                    screen = 15;
                } else if (questStates[7] == 0) {
                    questStates[7] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 44 || (getStage()) == 45 || (getStage()) == 46) {
                if (lastUnlocked < 9) {
                    lastUnlocked = 9;
                    screen = 15;
                } else if (questStates[8] == 0) {
                    questStates[8] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 48 || (getStage()) == 49 || (getStage()) == 50) {
                if (lastUnlocked < 10) {
                    lastUnlocked = 10;
                    screen = 15;
                } else if (questStates[9] == 0) {
                    questStates[9] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 57) {
                // Stage 57 has no list entry to unlock, only its hint.
                if (questStates[10] == 0) {
                    questStates[10] = 1;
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
        // On screen 20 the right soft key leaves. OK buys for 3000 gold, or goes to the "not
        // enough gold" screen with return code 1.
        if (keyCode == -7) {
            screen = 0;
        } else if (isOkKey(keyCode)) {
            // The balance is read through getGold(), and the price is then taken from
            // gold.
            if (getGold() < 3000) {
                screen = 21;
                alert.clear();
                shortGoldReturn = 1;
            } else {
                gold = gold - 3000;
                // Setting npcFlag also changes the NPC 102 dialog to the "already bought" screen
                // and the status bar frame.
                npcFlag = 1;
                setBanner(true, 11);
                screen = 0;
            }
        }
    }

    // 金币不足提示后按 shortGoldReturn 返回来源界面
    void showStatus(int keyCode) {
        // Only key -7 leaves this screen, and OK does nothing. Codes 1 and 9 also reset the alert.
        // An unknown or unset shortGoldReturn falls back to screen 0.
        if (keyCode == -7) {
            // Maps the return code to its screen. Codes 1 and 9 also clear the alert so the shop
            // text reloads.
            if (shortGoldReturn == 1) {
                screen = 20;
                alert.clear();
            } else if (shortGoldReturn == 2) {
                screen = 22;
            } else if (shortGoldReturn == 3) {
                screen = 23;
            } else if (shortGoldReturn == 4) {
                screen = 24;
            } else if (shortGoldReturn == 5) {
                screen = 25;
            } else if (shortGoldReturn == 6) {
                screen = 26;
            } else if (shortGoldReturn == 7) {
                screen = 27;
            } else if (shortGoldReturn == 8) {
                screen = 28;
            } else if (shortGoldReturn == 9) {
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
            // Potion purchase on screen 28. A successful buy adds one item 45, which raises the
            // cap that drawGameWorld uses for refillPool on its next fill.
            if (getGold() < 500) {
                screen = 21;
                alert.clear();
                shortGoldReturn = 8;
            } else {
                gold = gold - 500;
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
            // The bomb purchase on screen 37 returns to screen 37 through code 9 when gold is
            // short.
            if (getGold() < 2000) {
                screen = 21;
                alert.clear();
                shortGoldReturn = 9;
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
        // -7 returns to where the hint came from: the field (0, 3), the buy screen (10) or the bag.
        if (keyCode == -7) {
            // menuIndex says where the hint came from: 0 and 3 go back to the field, 10 to the
            // trade screen (5), and 2 and 4 to 9 to the bag. It is zeroed either way.
            if (menuIndex == 0 || menuIndex == 3) {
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
            menuIndex = 0;
        } else if (isOkKey(keyCode)) {
            // OK on a hint also posts action 6, so it leaves the current stage for stage 0.
            screen = 0;
            setPendingAction(6);
            menuIndex = 0;
        }
    }

    void openMainMenu(int keyCode) {
        if (keyCode == -7) {
            // Back on screen 18 posts action 4. drawResultDialog handles it on that same screen
            // through its own dispatch.
            setPendingAction(4);
        } else if (isOkKey(keyCode)) {
            screen = 0;
            setScreen(0, 2);
        }
    }

    // 按关卡编号显示一次性提示，否则开始下一回合
    void checkUnlocks(int keyCode) {
        // Same as checkStageUnlock without raising lastUnlocked. Stage 4 goes straight to the turn, and
        // stage 57 and unlisted stages ignore OK.
        if (isOkKey(keyCode)) {
            if ((getStage()) == 4) {
                screen = 0;
                beginTurn(true);
            } else if ((getStage()) == 9) {
                if (questStates[1] == 0) {
                    questStates[1] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 16) {
                if (questStates[2] == 0) {
                    questStates[2] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 23) {
                if (questStates[3] == 0) {
                    questStates[3] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 28) {
                if (questStates[4] == 0) {
                    questStates[4] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 34) {
                if (questStates[5] == 0) {
                    questStates[5] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 39) {
                if (questStates[6] == 0) {
                    questStates[6] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 41 || (getStage()) == 42) {
                if (questStates[7] == 0) {
                    questStates[7] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 44 || (getStage()) == 45 || (getStage()) == 46) {
                if (questStates[8] == 0) {
                    questStates[8] = 1;
                    screen = 17;
                } else {
                    screen = 0;
                    beginTurn(true);
                }
            } else if ((getStage()) == 48 || (getStage()) == 49 || (getStage()) == 50) {
                if (questStates[9] == 0) {
                    questStates[9] = 1;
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
            // The chosen entry is the visible row plus the page offset. Entry 0 starts stage 3,
            // and entries 1 to 10 post actions 11, 13, 14, 17, 19, 20, 21, 22, 23 and 24.
            int entryIndex = listRow + pageOffset;
            if (dialog == 0) {
                dialog = 1;
            } else if (dialog == 1) {
                if (entryIndex == 0) {
                    setPendingAction(5);
                } else if (entryIndex == 1) {
                    setPendingAction(11);
                } else if (entryIndex == 2) {
                    setPendingAction(13);
                } else if (entryIndex == 3) {
                    setPendingAction(14);
                } else if (entryIndex == 4) {
                    setPendingAction(17);
                } else if (entryIndex == 5) {
                    setPendingAction(19);
                } else if (entryIndex == 6) {
                    setPendingAction(20);
                } else if (entryIndex == 7) {
                    setPendingAction(21);
                } else if (entryIndex == 8) {
                    setPendingAction(22);
                } else if (entryIndex == 9) {
                    setPendingAction(23);
                } else if (entryIndex == 10) {
                    setPendingAction(24);
                }
                // The battle counters restart before any entry starts, so its grade counts only
                // the new run.
                battleCounter = 0;
                battleTicks=0;
                dialog = 0;
            } else if (dialog == 2) {
                setPendingAction(10);
                dialog = 0;
            }
        } else if (isRightSoftKey(keyCode)) {
            // Back from the list asks to quit (dialog 2), and back from either popup just closes
            // it.
            if (dialog == 0) {
                dialog = 2;
            } else if (dialog == 1 || dialog == 2) {
                dialog = 0;
            }
        } else if (isUpKey(keyCode)) {
            if (dialog == 0) {
                // Up scrolls the page only from the top row and stops at offset 0.
                if (listRow == 0) {
                    pageOffset--;
                    if (pageOffset < 0) {
                        pageOffset = 0;
                    }
                } else {
                    listRow--;
                    if (listRow < 0) {
                        listRow = 0;
                    }
                }
            }
        } else if (isDownKey(keyCode)) {
            if (dialog == 0) {
                listRow++;
                if (listRow > lastUnlocked) {
                    listRow = lastUnlocked;
                }
                // Past row 5 the cursor stays on the last row and the page scrolls instead. The
                // scroll is undone once it would pass the last entry. For example, with lastUnlocked =
                // 8, offsets run 0..3, and index 8 is the lowest reachable entry.
                if (listRow > 5) {
                    listRow = 5;
                    pageOffset++;
                    if (pageOffset + listRow > lastUnlocked) {
                        pageOffset--;
                    }
                }
            }
        }
    }

    void closeMenu(int keyCode) {
        if (isOkKey(keyCode)) {
            // OK on the hint screen (17) returns to the field and starts the 10-step timer.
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
            // The cursor wraps over the three goods. Each successful buy adds item 51, 52 or 53
            // and returns to the field.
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
                if (getGold() < 50) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 3;
                } else {
                    gold = gold - 50;
                    player.addItem(51, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            } else if (choice == 1) {
                if (getGold() < 100) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 3;
                } else {
                    gold = gold - 100;
                    player.addItem(52, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            } else if (choice == 2) {
                if (getGold() < 200) {
                    alert.clear();
                    screen = 21;
                    shortGoldReturn = 3;
                } else {
                    gold = gold - 200;
                    player.addItem(53, 1);
                    setBanner(true, 11);
                    screen = 0;
                }
            }
        }
    }

    void handleUpgradeKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isUpKey(keyCode)) // 上键
        {
            if (--shopIndex < 0) {
                shopIndex = 2;
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (++shopIndex > 2) {
                shopIndex = 0;
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            if (shopIndex == 0) {
                // Short on gold, the player goes to screen 21 with the alert reset. shortGoldReturn tells
                // that screen which shop sent it: 2 here, 4 for attack, 5 for items, 6 and 7 for
                // the two single purchases.
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 2;
                    return;
                }

                gold -= 200;
                // Gold buys funds: 200 gives 10000, 500 gives 30000, and 3000 gives 400000. The
                // total is clamped to 999999.
                player.setFunds(player.getFunds() + 10000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (shopIndex == 1) {
                if (getGold() < 500) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 2;
                    return;
                }

                gold -= 500;
                player.setFunds(player.getFunds() + 30000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (shopIndex == 2) {
                if (getGold() < 3000) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 2;
                    return;
                }

                gold -= 3000;
                player.setFunds(player.getFunds() + 400000);
                if (player.getFunds() > 999999) {
                    player.setFunds(999999);
                }

                setBanner(true, 11);
                screen = MODE_WORLD;
            }
        }
    }

    void handlePurchaseKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isUpKey(keyCode)) // 上键
        {
            if (--attackShopIndex < 0) {
                attackShopIndex = 2;
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (++attackShopIndex > 2) {
                attackShopIndex = 0;
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            if (attackShopIndex == 0) {
                if (getGold() < 40) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 4;
                    return;
                }

                gold -= 40;
                // Gold buys attack: 40 gives 1, 300 gives 10, and 2000 gives 100, capped at
                // MAX_VALUE.
                attackValue++;
                if (attackValue > MAX_VALUE) {
                    attackValue = MAX_VALUE;
                }

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (attackShopIndex == 1) {
                if (getGold() < 300) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 4;
                    return;
                }

                gold -= 300;
                attackValue += 10;
                if (attackValue > MAX_VALUE) {
                    attackValue = MAX_VALUE;
                }

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (attackShopIndex == 2) {
                if (getGold() < 2000) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 4;
                    return;
                }

                gold -= 2000;
                attackValue += 100;
                if (attackValue > MAX_VALUE) {
                    attackValue = MAX_VALUE;
                }

                setBanner(true, 11);
                screen = MODE_WORLD;
            }
        }
    }

    void handleTrainingKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isUpKey(keyCode)) // 上键
        {
            if (--boostIndex < 0) {
                boostIndex = 4;
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (++boostIndex > 4) {
                boostIndex = 0;
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            // Five goods: item 46 for 600, 47 for 2000, 48 and 49 for 200 each, and 50 for 150.
            // Each adds one item to the bag.
            if (boostIndex == 0) {
                if (getGold() < 600) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 5;
                    return;
                }

                gold -= 600;
                player.addItem(46, 1);

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (boostIndex == 1) {
                if (getGold() < 2000) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 5;
                    return;
                }

                gold -= 2000;
                player.addItem(47, 1);

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (boostIndex == 2) {
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 5;
                    return;
                }

                gold -= 200;
                player.addItem(48, 1);

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (boostIndex == 3) {
                if (getGold() < 200) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 5;
                    return;
                }

                gold -= 200;
                player.addItem(49, 1);

                setBanner(true, 11);
                screen = MODE_WORLD;

            } else if (boostIndex == 4) {
                if (getGold() < 150) {
                    screen = 21;
                    alert.clear();
                    shortGoldReturn = 5;
                    return;
                }

                gold -= 150;
                player.addItem(50, 1);

                setBanner(true, 11);
                screen = MODE_WORLD;
            }
        }
    }

    /**
     * Buys the item whose id is held in firstSpecialId for 2000 gold and sets firstSpecialOwned.
     */
    void handleTravelKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isOkKey(keyCode)) // 中键
        {
            if (getGold() < 2000) {
                screen = 21;
                alert.clear();
                shortGoldReturn = 6;
                return;
            }

            // Ownership is set after payment. The pair check then pays achievement 1 if the other
            // special was bought first.
            gold -= 2000;

            firstSpecialOwned = 1;
            // 两者都已购买时
            if (firstSpecialOwned == 1 && secondSpecialOwned == 1) {
                collectBonus(1);
            }

            player.addItem(firstSpecialId, 1);

            // Fields 0 and 1 are cleared on the last list entry. This relies on addItem leaving
            // the new item at index size() - 1.
            player.setItemValue(player.size() - 1, 0, 0);
            player.setItemValue(player.size() - 1, 1, 0);

            setBanner(true, 11);
            screen = MODE_WORLD;
        }
    }

    /**
     * Same flow as handleTravelKey, but it sets secondSpecialOwned and adds the item id held in secondSpecialId.
     */
    void handleRelicKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isOkKey(keyCode)) // 中键
        {
            if (getGold() < 2000) {
                screen = 21;
                alert.clear();
                shortGoldReturn = 7;
                return;
            }

            gold -= 2000;

            // Same order as handleTravelKey: pay, set ownership, then check the pair.
            secondSpecialOwned = 1;
            // 两者都已购买时
            if (firstSpecialOwned == 1 && secondSpecialOwned == 1) {
                collectBonus(1);
            }

            player.addItem(secondSpecialId, 1);

            player.setItemValue(player.size() - 1, 0, 0);
            player.setItemValue(player.size() - 1, 1, 0);

            setBanner(true, 11);
            screen = MODE_WORLD;
        }
    }

    /**
     * Hub for screen 30. Entry 0 opens trading on screen 5 with duelState cleared. Entry 1 opens
     * the inventory on screen 35. Entry 2 opens screen 36, the same id as MODE_36. Back from each
     * of these screens returns to 30.
     */
    void handleMerchantMenuKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isOkKey(keyCode)) // 中键：确认
        {
            if (merchantIndex == 0) {
                screen = 5;
                duelState = 0;
                game.textBox.clear();

            } else if (merchantIndex == 1) {
                screen = 35;
                player.configure(1, 6, false);
                // selectCategory(-1) is the category used only by this sell screen.
                player.selectCategory(-1);

                if (player.getListSize() > 0) {
                    game.textBox.clear();
                }

            } else if (merchantIndex == 2) {
                screen = 36;
                game.textBox.clear();
            }
        } else if (isUpKey(keyCode)) // 上键
        {
            if (--merchantIndex < 0) {
                merchantIndex = 2;
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (++merchantIndex > 2) {
                merchantIndex = 0;
            }
        }
    }

    void handleGuideMenuKey(int keyCode) {

        if (keyCode == -7) {
            screen = MODE_WORLD;

        } else if (isOkKey(keyCode)) {
            // Each guide entry opens its text screen (32 to 34) with a cleared box, so the page
            // loads its text on the next draw.
            if (guideIndex == 0) {
                screen = 32;
                game.textBox.clear();

            } else if (guideIndex == 1) {
                screen = 33;
                game.textBox.clear();

            } else if (guideIndex == 2) {
                screen = 34;
                game.textBox.clear();
            }
        } else if (isUpKey(keyCode)) {
            if (--guideIndex < 0) {
                guideIndex = 2;
            }
        } else if (isDownKey(keyCode)) {
            if (++guideIndex > 2) {
                guideIndex = 0;
            }
        }
    }

    void handleCraftingGuideKey(int keyCode) {

        if (keyCode == -7) {
            screen = 31;
        } else if (isOkKey(keyCode)) // 中
        {
            // OK pages forward and back returns to the guide menu. The same pattern is used by the
            // two guide handlers below.
            game.textBox.nextPage();
        }
    }

    void handleDropRateGuideKey(int keyCode) {

        if (keyCode == -7) {
            screen = 31;
        } else if (isOkKey(keyCode)) // 中
        {
            game.textBox.nextPage();
        }
    }

    void handleBossGuideKey(int keyCode) {

        if (keyCode == -7) {
            screen = 31;
        } else if (isOkKey(keyCode)) // 中
        {
            game.textBox.nextPage();
        }
    }

    void handleInventoryKey(int keyCode) {

        if (isUpKey(keyCode)) // 上键
        {
            if (battleState == 0 && player.getListSize() > 0) {
                player.selectPrevious(player.columns);
                game.textBox.clear();
            }

        } else if (isDownKey(keyCode)) // 下键
        {
            if (battleState == 0 && player.getListSize() > 0) {
                player.selectNext(player.columns);
                game.textBox.clear();
            }

        } else if (isRightSoftKey(keyCode)) // 返回键
        {
            if (battleState == 0) {
                screen = 30;
                setBanner(false, 0);
            } else if (battleState == 1) {
                battleState = 0;
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            if (battleState == 0) {
                // Item 33 and items 44 to 53 cannot be sold and show banner 12. Any other item
                // opens the quantity popup starting at 1.
                if (player.getSelectedItemId() == 33 || player.getSelectedItemId() >= 44
                        && player.getSelectedItemId() <= 53) {
                    setBanner(true, 12);
                } else if (player.getListSize() > 0) {
                    battleState = 1;
                    cursor = 1;
                    setBanner(false, 0);
                }

            } else if (battleState == 1) {
                battleState = 0;
                // The sale pays BitUtils field 3 × the quantity, clamped to 999999. A field of 50
                // with a quantity of 3 pays 150, then removes 3 from the stack.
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
        } else if (isLeftKey(keyCode)) // 左
        {
            if (battleState == 1 && --cursor < 1) {
                cursor = 1;
            }
        } else if (isRightKey(keyCode)) // 右
        {
            // The quantity is limited by the size of the selected stack.
            if (battleState == 1 && ++cursor > player.getSelectedCount()) {
                cursor = player.getSelectedCount();
            }
        }
    }

    void handleEncounterKey(int keyCode) {

        if (isUpKey(keyCode)) // 上键
        {
            if (dialogFlag == 0) {
                composeTable.selectPrevious(composeTable.columns);
                game.textBox.clear();
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (dialogFlag == 0) {
                composeTable.selectNext(composeTable.columns);
                game.textBox.clear();
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            if (dialogFlag == 0) {
                dialogFlag = 1;

            } else if (dialogFlag == 1) {
                // Crafting checks, in order: funds for the cost (field 2), carry space, then the
                // ingredients. Each failure shows its own banner.
                if (player.getFunds() >= composeTable.getRecipeField(
                        composeTable.getSelectedIndex(), 2)) {
                    if (composeTable.canCarry(
                            player, composeTable.getSelectedIndex(), 1)) {
                        if (composeTable.canAttempt(
                                player, composeTable.getSelectedIndex(), 1)) {
                            composeTable.takeIngredients(
                                    player, composeTable.getSelectedIndex(), 1);

                            // 随机判定是否成功
                            int roll = Geometry.randomBetween(0, 100);
                            // Success needs a roll below field 3. The ingredients and the funds
                            // are spent whether or not the roll succeeds.
                            if (roll < composeTable.getRecipeField(composeTable
                                    .getSelectedIndex(), 3)) {
                                player.addItem(
                                        composeTable.getRecipeField(composeTable.getSelectedIndex(), 1), 1);
                                player.setItemValue(player.size() - 1, 0, 0);
                                player.setItemValue(player.size() - 1, 1, 0);

                                setBanner(true, 16);
                            } else {
                                setBanner(true, 17);
                            }

                            player.setFunds(player.getFunds()
                                    - composeTable.getRecipeField(composeTable.getSelectedIndex(), 2));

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
                    setMenuIndex(10);
                } else {
                    setBanner(true, 13);
                }
            }

        } else if (isRightSoftKey(keyCode)) // 返回键
        {
            if (dialogFlag == 0) {
                screen = 30;
            } else if (dialogFlag == 1) {
                dialogFlag = 0;
                setBanner(false, 0);
            }
        }
    }

    void handleDuelKey(int keyCode) {

        if (isUpKey(keyCode)) // 上键
        {
            if (duelState == 0) {
                commerceTable.selectPrevious(commerceTable.columns);
                game.textBox.clear();
            }
        } else if (isDownKey(keyCode)) // 下键
        {
            if (duelState == 0) {
                commerceTable.selectNext(commerceTable.columns);
                game.textBox.clear();
            }
        } else if (isOkKey(keyCode)) // 中键
        {
            if (duelState == 0) {
                duelState = 1;
                duelBet = 1;

            } else if (duelState == 1) {
                // The cost is 20 × field 3 × quantity: a field of 15 and a quantity of 4 cost
                // 1200. Funds are deducted only when canBuy also passes.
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
                    setMenuIndex(10);

                } else {
                    setBanner(true, 13);
                }
                // Any OK in the popup ends it, whether the purchase succeeded or not.
                duelState = 0;
            }

        } else if (isRightSoftKey(keyCode)) // 返回键
        {
            if (duelState == 0) {
                screen = 30;
                setBanner(false, 0);

            } else if (duelState == 1) {
                duelState = 0;
                setBanner(false, 0);
            }

        } else if (isLeftKey(keyCode)) // 左
        {
            // Left and right change the quantity only while the popup is open, within 1 to 10.
            if (duelState == 1 && --duelBet < 1) {
                duelBet = 1;
            }

        } else if (isRightKey(keyCode)) // 右
        {
            if (duelState == 1 && ++duelBet > 10) {
                duelBet = 10;
            }
        }
    }

    public void dispatchKey(int keyCode) {
        // While paused (transitions, or whatever else sets it), every key is dropped.
        if (paused) {
            return;
        }
        // The case codes match render's, so each screen's drawing and keys stay paired. Screen 6,
        // the outgoing transition, has no handler.
        switch (screen) {
            case 0:
                handleKey(keyCode);
                break;
            case 1:
                handleGameMenuKey(keyCode);
                break;
            case 2:
                handlePagerKey(keyCode);
                break;
            case 3:
                handleSoundKey(keyCode);
                break;
            case 4:
                onKeyAction(keyCode);
                break;
            case 5:
                handleDuelKey(keyCode);
                break;
            case 7:
                handleTalkKey(keyCode);
                break;
            case 8:
                // On screens 8, 12 and 13, keys go to the talk handler while isTalking() is true.
                if (!isTalking())
                    handleTradeKey(keyCode);
                else
                    handleKey(keyCode);
                break;
            case 9:
                handleScrollKey(keyCode);
                break;
            case 10:
                onKeyCancel(keyCode);
                break;
            case 11:
                onKeyDown(keyCode);
                break;
            case 12:
                if (!isTalking())
                    onKeyUp(keyCode);
                else
                    handleKey(keyCode);
                break;
            case 13:
                if (!isTalking())
                    resetOnClear(keyCode);
                else
                    handleKey(keyCode);
                break;
            case 14:
                checkStageUnlock(keyCode);
                break;
            case 15:
                checkUnlocks(keyCode);
                break;
            case 16:
                handleSlotKey(keyCode);
                break;
            case 17:
                closeMenu(keyCode);
                break;
            case 18:
                openMainMenu(keyCode);
                break;
            case 19:
                onReset(keyCode);
                break;
            case 20:
                tryBuyItem(keyCode);
                break;
            case 21:
                showStatus(keyCode);
                break;
            case 22:
                handleUpgradeKey(keyCode);
                break;
            case 23:
                handleShopKey(keyCode);
                break;
            case 24:
                handlePurchaseKey(keyCode);
                break;
            case 25:
                handleTrainingKey(keyCode);
                break;
            case 26:
                handleTravelKey(keyCode);
                break;
            case 27:
                handleRelicKey(keyCode);
                break;
            case 28:
                tryBuyPotion(keyCode);
                break;
            case 29:
                openHelp(keyCode);
                break;
            case 30:
                handleMerchantMenuKey(keyCode);
                break;
            case 31:
                handleGuideMenuKey(keyCode);
                break;
            case 32:
                handleCraftingGuideKey(keyCode);
                break;
            case 33:
                handleDropRateGuideKey(keyCode);
                break;
            case 34:
                handleBossGuideKey(keyCode);
                break;
            case 35:
                handleInventoryKey(keyCode);
                break;
            case 36:
                handleEncounterKey(keyCode);
                break;
            case 37:
                tryBuyBomb(keyCode);
                break;
            case 38:
                handleMenuSelect(keyCode);
                break;
            case 39:
                handleQuitConfirmKey(keyCode);
                break;
            case 40:
                handleNoticeKey(keyCode);
                break;
        }
    }

    public void forwardKeyToScreen(int keyCode) {
        // 仅在屏幕0时把按键转给游戏场景
        if (paused) {
            return;
        }
        switch (screen) {
            case 0:
                // Key releases reach the hero only on the field and only while no script is
                // active, so it stops moving when a key is let go.
                if (!CommandRunner.isActive) {
                    game.heroLayer.onKeyReleased(keyCode);
                }
                break;
        }
    }

    public void updateTimer() {
        // 按 phase3 推进当前流程
        if (phase3 == 0) {
            // Leaving the flow from page 0 sets guide step 18, which survives reloads and makes
            // the quest NPC reopen the flow.
            setCurrentStage((byte) 18);

        } else if (phase3 == 1) {
            loopCounter++;
            // Page 1 replays the script on the first two exits. The third exit resets the game
            // instead and ends any script.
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
        // All three resets happen together, so the phased flow starts on its text page the next
        // time it opens.
        screenIndex = 0;
        phase3 = 0;
        GameCanvas.state = 3;
        game.textBox.clear();
    }

    public void handleStateKey(int vz) {
        switch (screenIndex) {
            case 0:
                // The text page pages with up and down, and leaves with the right soft key. Select
                // on the last page opens the purchase dialog for phase3.
                if (vz == 50 || vz == 1) {
                    game.textBox.previousPage();
                } else if (vz == 56 || vz == 6) {
                    game.textBox.nextPage();
                } else if (vz == -7) {
                    game.textBox.clear();
                    updateTimer();
                    resetState();
                } else if (vz == -6 || vz == 53 || vz == 8) {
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
                    // After a transition key, states 1 and 3 return to the text page, and any
                    // other state leaves the flow.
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

    private boolean isTransitionKey(int vz) {
        // Besides returning whether to step back, this moves the dialog along: state 1 restores
        // returnState on the left soft key, and state 3 confirms on select or closes on the right
        // soft key.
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
            // Positions are converted to screen space by subtracting the view origin before they
            // reach the camera.
            game.camera.x = game.npcLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.npcLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.width = 1;
            game.camera.height = 1;
            // An abs result of 0 means "none" and is replaced by defaultStep. Any other result
            // is narrowed to a byte.
            game.camera.maxStepX = Geometry
                    .abs(game.npcLayer.getSpeedX(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.npcLayer.getSpeedX(index));
            game.camera.maxStepY = Geometry
                    .abs(game.npcLayer.getSpeedY(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.npcLayer.getSpeedY(index));
        } else if (type == 1) {
            game.camera.x = game.enemyLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.enemyLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.width = 1;
            game.camera.height = 1;
            game.camera.maxStepX = Geometry
                    .abs(game.enemyLayer.getSpeedX(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.enemyLayer.getSpeedX(index));
            game.camera.maxStepY = Geometry
                    .abs(game.enemyLayer.getSpeedY(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.enemyLayer.getSpeedY(index));
        } else if (type == 4) {
            game.camera.x = game.effectLayer.getX(index)
                    - Canvas.getViewX();
            game.camera.y = game.effectLayer.getY(index)
                    - Canvas.getViewY();
            game.camera.width = 1;
            game.camera.height = 1;
            game.camera.maxStepX = Geometry
                    .abs(game.effectLayer.getSpeedX(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.effectLayer.getSpeedX(index));
            game.camera.maxStepY = Geometry
                    .abs(game.effectLayer.getSpeedY(index)) == 0 ? game.camera.defaultStep : (byte) Geometry
                    .abs(game.effectLayer.getSpeedY(index));
        }
    }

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

	/**
	 * 绘制帮助画面。
	 * @param g 图形上下文
	 */
	public void drawHelpScreen(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.setColor(255,255,255);
		g.drawString("游戏帮助",GameCanvas.screenWidth>>1,10,17);

		if(game.textBox.isEmpty())
		{
			// The help text is loaded only into an empty box, so the page stays put between
			// repaints.
			game.textBox.setText(controlsHelp,GameCanvas.screenWidth-40,GameCanvas.screenHeight-30-GameCanvas.font.getHeight()-10,false,0,0xffffff);
		}
		game.textBox.draw(g,20,10+GameCanvas.font.getHeight());
		if(game.textBox.getPageCount()>1)
		{
			g.drawString(new StringBuffer().append(game.textBox.getCurrentPage()).append(" / ").append(game.textBox.getPageCount()).toString(),GameCanvas.screenWidth/2,GameCanvas.screenHeight-25,17);
		}

		GameCanvas.drawSoftKeys(g,(byte)-1,(byte)1,0xffffff);
	}
	
	/**
	 * 渲染游戏世界。
	 * @param g 图形上下文
	 */
	void drawWorld(Graphics g)
	{
		// Each layer is drawn only where entries are live and in view. This draw has no camera
		// scroll or overlays, unlike drawGameWorld.
		Canvas.drawBackground(g);
		int i;
		// Layers draw in this order, so shots end up above effects, the hero, enemies and npcs;
		// removed or inactive entries are skipped.
		for(i=0;i<game.npcLayer.count();i++)
		{
			if(!game.npcLayer.isRemoved(i)&&game.npcLayer.isInView(i))
			{
				game.npcLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.enemyLayer.count();i++)
		{
			if(!game.enemyLayer.isRemoved(i)&&game.enemyLayer.isInView(i))
			{
				game.enemyLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.heroLayer.count();i++)
		{
			if(!game.heroLayer.isRemoved(i)&&game.heroLayer.isInView(i))
			{
				game.heroLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.effectLayer.count();i++)
		{
			if(!game.effectLayer.isRemoved(i)&&game.effectLayer.isInView(i))
			{
				game.effectLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.shotLayer.count();i++)
		{
			if(!game.shotLayer.isRemoved(i)&&game.shotLayer.isInView(i))
			{
				game.shotLayer.drawItem(g,i);
			}
		}
		// Stage 0 gets no status bars, as in drawGameWorld.
		if(getStage()!=0)
		{
			drawStatusBars(g);
		}
	}

	/**
	 * 绘制面板。
	 * @param g 图形上下文
	 */
	void drawPanel(Graphics g)
	{
		// Both buttons sit 23 pixels above the panel bottom. Screen 21 shows only the right one.
		drawBox(g,2,originX,originY,PANEL_W,PANEL_H);
		drawBox(g,2,originX+PANEL_W-45,originY+PANEL_H-23,40,20);
		if(screen==21)
		{
			// Right-aligned: the label ends 13 pixels before the panel edge, measured in 12-pixel
			// glyphs.
			TextRenderer.drawText(g,getTileRow(1),originX+PANEL_W-13-getTileRow(1).length*12,originY+PANEL_H-6-12,0xffffff);
		}
		else
		{
			drawBox(g,2,originX+5,originY+PANEL_H-23,40,20);
			TextRenderer.drawText(g,getTileRow(1),originX+PANEL_W-13-getTileRow(1).length*12,originY+PANEL_H-6-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(0),originX+13,originY+PANEL_H-6-12,0xffffff);
		}	
		g.setColor(0xffffff);
		// The three stat lines (attack, funds, gold) are drawn on every panel screen except 1, 18,
		// 19, 21, 29 and 30.
		if((screen!=19)&&(screen!=21)&&(screen!=18)&&(screen!=1)&&(screen!=29)&&(screen!=30))
		{
			TextRenderer.drawText(g,getTileRow(164),centerX+12-getTileRow(164).length*12,originY+PANEL_H-5-24-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(165),centerX-getTileRow(165).length*12,originY+PANEL_H-5-12-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(166),centerX-getTileRow(166).length*12,originY+PANEL_H-5-12,0xffffff);
			drawNumber(g,attackValue,centerX+12,originY+PANEL_H-5-36,0,68);
			drawNumber(g,player.getFunds(),centerX,originY+PANEL_H-5-24,0,68);
			drawNumber(g,gold,centerX,originY+PANEL_H-5-12,0,68);
		}
	}
	/**
	* 绘制带左右两个按钮的面板。
	* @param g 图形上下文
	*/
	void drawPanelButtons(Graphics g)
	{
		drawBox(g,2,originX,originY,PANEL_W,PANEL_H);
		drawBox(g,2,originX+PANEL_W-45,originY+PANEL_H-23,40,20);
		drawBox(g,2,originX+5,originY+PANEL_H-23,40,20);
		
		TextRenderer.drawText(g,getTileRow(1),originX+PANEL_W-13-getTileRow(1).length*12,originY+PANEL_H-6-12,0xffffff);
		
		TextRenderer.drawText(g,getTileRow(0),originX+13,originY+PANEL_H-6-12,0xffffff);
	}
	private void drawFrameWithDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		// The alert text loads only into an empty alert. Handlers clear it on entry so each screen
		// shows its own text.
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(146),166,200,false,0,0xffffff);
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

	/**
	 * 绘制菜单（包括对话框），文本由 menuIndex 决定。
	 * @param g 图形上下文
	 */
	void drawMenuDialog(Graphics g)
	{
		drawWorld(g);
		drawPanelButtons(g);
		if(alert.isEmpty())
		{
			// The hint text follows menuIndex. A value with no branch here, such as 1, loads
			// nothing.
			if(menuIndex==0)
			{
				alert.setText(getTileRow(273),166,200,false,0,0xffffff);
			}
			else if(menuIndex==3)
			{
				alert.setText(getTileRow(274),166,200,false,0,0xffffff);
			}
			else if(menuIndex==2)
			{
				alert.setText(getTileRow(276),166,200,false,0,0xffffff);	
			}
			else if(menuIndex==4)
			{
				alert.setText(getTileRow(277),166,200,false,0,0xffffff);	
			}
			else if(menuIndex==5)
			{
				alert.setText(getTileRow(278),166,200,false,0,0xffffff);	
			}
			else if(menuIndex==6)
			{
				alert.setText(getTileRow(279),166,200,false,0,0xffffff);	
			}
			else if(menuIndex==7)
			{
				alert.setText(getTileRow(280),166,200,false,0,0xffffff);	
			}
			else if(menuIndex==8)
			{
				alert.setText(getTileRow(281),166,200,false,0,0xffffff);
			}	
			else if(menuIndex==9)
			{
				alert.setText(getTileRow(282),166,200,false,0,0xffffff);
			}
			else if(menuIndex==10)
			{
				alert.setText(getTileRow(275),166,200,false,0,0xffffff);	
			}
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}
	
	/**
	 * 绘制信息对话框。
	 * @param g 图形上下文
	 */
	void drawInfoDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(268),166,200,false,0,0xffffff);	
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

	int getGuideStep()
	{
		return guideStep;
	}

	/** 绘制矩形边框，委托给 FrameRenderer */
	void drawBox(Graphics g,int type,int x,int y,int w,int h)
	{
		// Every framed box in this class is drawn through this call, with the window type as the
		// style.
		dialogBox.drawWindow(g,type,x,y,w,h);
	}

	/** 按当前状态在底部栏中逐页显示提示文本。 */
	void drawTimedMessage(Graphics g)
	{
		// Each guide step shows its own helpTexts entry in the footer, paging every 20 frames and
		// restarting from the first page. Step 14 shows nothing.
		if(getGuideStep()==11)
		{
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			if(blinkTimer==0)
			{
				if(guideTextIndex==0)
				{
					game.textBox.clear();
					game.textBox.setText(helpTexts[0],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
				}
				else if(guideTextIndex==1)
				{
					game.textBox.clear();
					game.textBox.setText(helpTexts[1],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
				}
			}
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			// blinkTimer counts frames. At 0 the text is reloaded. Every 20th frame the box either
			// turns a page, restarting the timer at 1 so no reload happens, or, when hasNextPage() is
			// false, drops back to 0 so the next frame calls clear() and setText() again. It stays
			// within 0 to 20, so the byte never overflows.
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
					guideTextIndex=(guideTextIndex+1)%2;
				}
			}
		}
		else if(getGuideStep()==12)
		{
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[2],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}
		else if (getGuideStep()==13)
		{
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[4],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}
		else if (getGuideStep()==15)
		{
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[5],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}
		else if (getGuideStep()==16)
		{
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[6],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}
		else if (getGuideStep()==17)
		{
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[7],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}
		else if (getGuideStep()==18)
		{
			if(blinkTimer==0)
			{
				game.textBox.clear();
				game.textBox.setText(helpTexts[8],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
			}
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			g.setColor(0xffffff);
			game.textBox.draw(g,15,bottomBarY+4);
			blinkTimer++;
			if(blinkTimer>=20)
			{
				blinkTimer=1;
				if(game.textBox.hasNextPage())
				{
					game.textBox.nextPage();
				}
				else
				{
					blinkTimer=0;
				}
			}
		}		
	}

	/**
	 * 绘制确认对话框。
	 * @param g 图形上下文
	 */
	void drawConfirmDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			// Text row 195 on screen 29. OK there opens the unlocked list.
			alert.setText(getTileRow(195),166,200,false,0,0xffffff);
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

	/**
	 * 绘制结果对话框，随后处理待执行的动作。
	 * @param g 图形上下文
	 */
	void drawResultDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(144),166,200,false,0,0xffffff);
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
		// Screen 18 runs no field frame, so the action posted by openMainMenu is handled here.
		dispatchPendingAction();
	}

	/**
	 * 根据 buyChoice 显示对应文本的对话框。
	 * @param g 图形上下文
	 */
	void drawChoiceDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			// Any other buyChoice value loads no text.
			if(buyChoice==0)
			{
				alert.setText(getTileRow(147),166,200,false,0,0xffffff);
			}
			else if(buyChoice==1)
			{
				alert.setText(getTileRow(286),166,200,false,0,0xffffff);
			}
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

	/**
	 * 绘制对话框（文本 194）。
	 * @param g 图形上下文
	 */
	void drawSaveDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(194),166,200,false,0,0xffffff);
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

	/**
	 * 绘制水平居中的文本行。
	 * @param g 图形上下文
	 * @param row 文本数组索引
	 * @param x 中心X坐标
	 * @param y 文本Y坐标
	 * @param color 颜色值
	 */
	void drawTextLine(Graphics g,int row,int x,int y,int color)
	{
		// Centred on x: half of a 12-pixel glyph per character.
		TextRenderer.drawText(g,textRows[row],x-textRows[row].length*6,y-6,color);
	}

	/** 
	 * 绘制物品网格及属性对比画面。
	 **/
	void drawBattleScreen(Graphics g)
	{
		drawWorld(g);
		dialogBox.drawFrame(g,12,null,originX,originY);
		g.setColor(0xffffff);
		// Each grid cell is 20 pixels apart and the icon comes from BitUtils field 4. The cursor
		// frame shows only while the grid has focus.
		if(player.getListSize()>0)
		{
			for(int i=0;i<player.rows;i++)
			{
				for(int j=0;j<player.columns;j++)
				{
					int item=player.getItemAt(j,i);
					int x=originX+58+j*20;
					int y=originY+44+i*20;
					if(item>=0)
					{
						g.drawImage(images[BitUtils.lookupValue(item,4)],x,y,0);
					}
					if(((player.getCursorRow()==i)&&(player.getCursorColumn()==j))&&(buyState!=0))
					{
						if(buyStage==1)
						{
							g.setColor(0xff0000);
							g.drawRect(x,y,16,16);
							g.setColor(0xffffff);
						}
					}
				}
			}
		}
		// Red frame on the chosen special: column 0 at the upper slot and 1 at 44 pixels lower.
		if((buyState!=0)&&(buyStage==0))
		{
			g.setColor(0xff0000);
			g.drawRect(originX+18,originY+44+44*column,32,32);
			g.setColor(0xffffff);
		}
		if(weaponId!=-1)
		{
			// Held values: the weapon's field 9 plus itemOffsets[1], and the armour's field 10
			// plus itemOffsets[2].
			drawNumber(g,BitUtils.lookupValue(weaponId,9)+itemOffsets[1],originX+54,originY+161,0,68);
			g.drawImage(images[BitUtils.lookupValue(weaponId,4)],originX+28,originY+35+91,0);
		}
		if(armorId!=-1)
		{
			drawNumber(g,BitUtils.lookupValue(armorId,10)+itemOffsets[2],originX+54,originY+175,0,68);
			g.drawImage(images[BitUtils.lookupValue(armorId,4)],originX+43,originY+35+91,0);
		}
		if(buyState!=0)
		{
			int defenceDiff=0;
			int attackDiff=0;
			int candidate;
			if(buyStage==0)
			{
				if(column==0)
				{
					candidate=firstSpecialId;
				}
				else
				{
					candidate=secondSpecialId;
				}
				// candidate serves both as a textRows index and as a packed value read through
				// BitUtils.lookupValue, so it must be a valid textRows index.
				drawTextLine(g,candidate,originX+PANEL_W-54,originY+150,0xffffff);
				g.drawImage(images[BitUtils.lookupValue(candidate,4)],originX+43+70,originY+44+82,0);
				if(weaponId!=-1)
				{
					// attackDiff compares the held item (field 9 plus itemOffsets[1]) with the
					// candidate, and defenceDiff does the same for field 10. Negative means the candidate is
					// higher and draws row 16 in green; positive draws row 17 in red; zero draws
					// no marker. Example: held 5 plus offset 2 against candidate 9 gives attackDiff = -2.
					attackDiff=BitUtils.lookupValue(weaponId,9)+itemOffsets[1]-BitUtils.lookupValue(candidate,9);
				}
				else
				{
					// With no weapon held, only the offset is compared with the candidate.
					attackDiff=itemOffsets[1]-BitUtils.lookupValue(candidate,9);
				}
				if(armorId!=-1)
				{
					defenceDiff=BitUtils.lookupValue(armorId,10)+itemOffsets[2]-(BitUtils.lookupValue(candidate,10));
				}
				else
				{
					defenceDiff=-BitUtils.lookupValue(candidate,10);
				}
			}
			else
			{
				// In stage 1 the candidate is the grid selection. Its shown values add
				// player.getSelectedValue(0), which the comparison also subtracts.
				candidate=player.getSelectedItemId();
				drawTextLine(g,candidate,originX+PANEL_W-54,originY+150,0xffffff);
				g.drawImage(images[BitUtils.lookupValue(candidate,4)],originX+43+70,originY+44+82,0);
				if(weaponId!=-1)
				{
					attackDiff=BitUtils.lookupValue(weaponId,9)+itemOffsets[1]-(BitUtils.lookupValue(candidate,9))-player.getSelectedValue(0);
				}
				else
				{
					attackDiff=itemOffsets[1]-BitUtils.lookupValue(candidate,9);
				}
				if(armorId!=-1)
				{
					defenceDiff=BitUtils.lookupValue(armorId,10)+itemOffsets[2]-(BitUtils.lookupValue(candidate,10))-player.getSelectedValue(0);
				}
				else
				{
					defenceDiff=-BitUtils.lookupValue(candidate,10);
				}
			}
			// Attack and defence rows appear only when the candidate has a nonzero value for that
			// stat.
			if(BitUtils.lookupValue(candidate,9)!=0)
			{
				if(buyStage==0)
				{
					drawNumber(g,BitUtils.lookupValue(candidate,9),originX+128,originY+161,0,68);
				}
				else
				{
					drawNumber(g,BitUtils.lookupValue(candidate,9)+player.getSelectedValue(0),originX+128,originY+161,0,68);
				}
				if(attackDiff<0)
				{
					TextRenderer.drawText(g,getTileRow(16),originX+PANEL_W-56,originY+161,0xff00);
				}
				else if(attackDiff>0)
				{
					TextRenderer.drawText(g,getTileRow(17),originX+PANEL_W-56,originY+161,0xff0000);
				}
			}
			if(BitUtils.lookupValue(candidate,10)!=0)
			{
				if(buyStage==0)
				{
					drawNumber(g,BitUtils.lookupValue(candidate,10),originX+128,originY+175,0,68);
				}
				else
				{
					drawNumber(g,BitUtils.lookupValue(candidate,10)+player.getSelectedValue(0),originX+128,originY+175,0,68);
				}
				if(defenceDiff<0)
				{
					TextRenderer.drawText(g,getTileRow(16),originX+PANEL_W-56,originY+175,0xff00);
				}
				else if(defenceDiff>0)
				{
					TextRenderer.drawText(g,getTileRow(17),originX+PANEL_W-56,originY+175,0xff0000);
				}
			}
			g.setColor(0xffffff);
		}
		if(buyState==2)
		{
			// The buyState 2 popup shows current gold and the chosen special's price.
			drawBox(g,2,centerX-60,centerY-33,120,66);
			TextRenderer.drawText(g,getTileRow(22),centerX-getTileRow(22).length*6,centerY+33-2-24-12,0xff0000);
			TextRenderer.drawText(g,getTileRow(20),centerX-20-getTileRow(20).length*6,centerY+33-2-48-12,0xffffff);
			drawNumber(g,gold,centerX+10,centerY+33-62,0,68);
			TextRenderer.drawText(g,getTileRow(21),centerX-20-getTileRow(21).length*6,centerY+33-2-36-12,0xffffff);
			// Column 0 shows firstSpecialPrice and any other column shows secondSpecialPrice.
			if(column==0)
			{
				drawNumber(g,firstSpecialPrice,centerX+10,centerY+33-50,0,68);
			}
			else
			{
				drawNumber(g,secondSpecialPrice,centerX+10,centerY+33-50,0,68);
			}
			TextRenderer.drawText(g,getTileRow(23),centerX-getTileRow(23).length*6,centerY+33-2-12-12,0xffffff);

			TextRenderer.drawText(g,getTileRow(24),centerX-60+3,centerY+33-2-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(25),centerX+60-3-getTileRow(25).length*12,centerY+33-2-12,0xffffff);
		}

		drawMessage(g);
		if(buyState==3)
		{
			drawBox(g,2,centerX-30,centerY-20,60,20);
			drawBox(g,2,centerX-30,centerY,60,20);
			g.setColor(0xff0000);
			// equipOption 0 or 1 frames the upper or lower 20-pixel option.
			g.drawRect(centerX-30,(centerY-20+equipOption*20),60,20);
			g.setColor(0xffffff);
			TextRenderer.drawText(g,getTileRow(26),centerX-getTileRow(26).length*6,centerY-10-6,0xffffff);
			TextRenderer.drawText(g,getTileRow(27),centerX-getTileRow(27).length*6,centerY+10-6,0xffffff);
		}
		else if(buyState==4)
		{
			drawBox(g,2,centerX-30,centerY-20,60,20);
			TextRenderer.drawText(g,getTileRow(26),centerX-getTileRow(26).length*6,centerY-10-6,0xffffff);
		}
		// The script also advances while this screen is open, once per repaint.
		if(!paused)
		{
			game.script.engine.step();
		}
	}

	/** 绘制选项列表。 */
	void drawOptionList(Graphics g)
	{
		// Rows are 30 pixels apart, starting 30 below the panel top.
		int itemHeight=30;
		int startY=30+originY;
		drawWorld(g);
		drawPanel(g);
		int i;
		for(i=0;i<menuOptions.length;i++)
		{
			if(menuOptions[i]==0)
			{
				g.setColor(0xff0000);
			}
			else
			{
				g.setColor(0xffffff);
			}

			// menuOptions holds gameMenuLabels indexes, and an option whose value is 0 is drawn in red.
			// Rows are 30 pixels apart, each centered on half the font height.
			g.drawString(gameMenuLabels[menuOptions[i]],centerX,startY+itemHeight*i-GameCanvas.font.getHeight()/2,0x11);
		}
		g.setColor(0xffffff);

		g.setColor(nextColor());
		// The cursor box is centered on row gameMenuIndex, reaching 15 pixels above and below its center
		// line.
		g.drawRect(centerX-40,startY+gameMenuIndex*itemHeight-itemHeight/2,80,itemHeight);
		drawLevelName(g);
	}

	void drawNoticeDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(286),166,200,false,0,0xffffff);
		}
		alert.draw(g,centerX-88+5,centerY-105+5);
	}

    private void drawQuitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("是否退出游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(graphics, (byte)2, (byte)3, 16777215);
    }

    void drawMenu(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 11, null, this.originX, this.originY);
        // Stats on the status screen: level, attack, fourth stat, stamina/cap, defence,
        // experience, funds and gold.
        this.drawNumber(graphics, heroLevel, this.originX + 122, this.originY + 45, 0, 68);
        this.drawNumber(graphics, attackValue, this.originX + 122, this.originY + 65, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 7), this.originX + 122, this.originY + 85, 0, 68);
        // Two values share this row, separated by uiImages[78].
        this.drawDigitsLeft(graphics, this.originX + 69 + 24, this.originY + 106, LevelData.getSlotData(3, 0, 1), 7, 68);
        // The separator sits between the two stamina numbers: the current value is drawn leftward
        // from the image and the cap after it.
        graphics.drawImage(this.uiImages[78], this.originX + 69 + 32, this.originY + 106, 0);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 9), this.originX + 69 + 40, this.originY + 106, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 3), this.originX + 69, this.originY + 124, 0, 68);
        this.drawNumber(graphics, LevelData.getSlotData(3, 0, 5), this.originX + 69, this.originY + 142, 0, 68);
        this.drawNumber(graphics, heroExp, this.originX + 69, this.originY + 160, 0, 68);
        this.drawNumber(graphics, this.player.getFunds(), this.originX + 32, this.originY + 178, 0, 68);
        this.drawNumber(graphics, gold, this.originX + 125, this.originY + 178, 0, 68);
        graphics.setColor(255, 255, 255);
        TextRenderer.drawText(graphics, this.getTileRow(267), this.originX + 95, this.originY + 177, 16777215);
        // The view offset is added to the panel position before the sprite is drawn.
        SpriteDrawer.drawSprite(graphics, this.originX + 44 + Canvas.getViewX(), this.originY + 88 + Canvas.getViewY(), (short)200, this.buffer[this.frameIndex], false);
        ++this.frameIndex;
        if(this.frameIndex >= this.buffer.length) {
            this.frameIndex = 0;
        }
    }

    void drawItemList(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 16, null, this.originX, this.originY);
        graphics.setColor(255, 0, 0);
        graphics.drawRect(this.originX + 39, this.originY + 41 + this.scroll * 17, 72, 16);

        // Shows 6 achievements from scrollOffset. achieved entries 0 to 19 choose a grey or white
        // row, so scrollOffset must stay at 14 or below.
        for(int index = this.scrollOffset; index < this.scrollOffset + 6; ++index) {
            int rowX = this.originX + 39;
            int rowY = this.originY + 41 + (index - this.scrollOffset) * 17;
            if(this.achieved[index] == 0) {
                TextRenderer.drawText(graphics, this.getTileRow(129), this.originX + 132 - this.getTileRow(129).length * 6, rowY + 2, 10592925);
                TextRenderer.drawText(graphics, this.getTileRow(index + 225), this.originX + 75 - this.getTileRow(index + 225).length * 6, rowY + 2, 10592925);
            } else {
                TextRenderer.drawText(graphics, this.getTileRow(122), this.originX + 132 - this.getTileRow(122).length * 6, rowY + 2, 16777215);
                TextRenderer.drawText(graphics, this.getTileRow(index + 225), this.originX + 75 - this.getTileRow(index + 225).length * 6, rowY + 2, 16777215);
            }
        }

        graphics.setColor(255, 255, 255);
        if(this.alert.isEmpty()) {
            // The description row is 245 + the selected index, loaded once per selection because
            // handleScrollKey clears the alert.
            this.alert.setText(this.getTileRow(this.scrollOffset + this.scroll + 245), 131, 36, false, 0, 16777215);
        }

        this.alert.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        // scroll bar marker
        graphics.drawImage(this.uiImages[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.scrollOffset + this.scroll, 18, 80), 0);
    }

    // advances the info panel text every 20 frames
    void updateAnimation() {
        ++this.animTick;
        // The text box scrolls one line every 21 repaints while a list panel is open.
        if(this.animTick > 20) {
            this.animTick = 0;
            this.game.textBox.scrollLine();
        }

    }

    void drawBoardPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 13, null, this.originX, this.originY);
        graphics.setColor(16777215);
        if(this.player.getListSize() > 0) {
            for(int rowIndex = 0; rowIndex < this.player.rows; ++rowIndex) {
                for(int columnIndex = 0; columnIndex < this.player.columns; ++columnIndex) {
                    int item = this.player.getItemAt(columnIndex, rowIndex);
                    int boxX = this.originX + 39;
                    // Cells are placed by row only; x ignores columnIndex.
                    int boxY = this.originY + 41 + rowIndex * 17;
                    if(item >= 0) {
                        this.drawTextLine(graphics, item, this.originX + 82, boxY + 2 + 6, 16777215);
                        graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                        // Counts under 10 are drawn 2 pixels further right, so one-digit and
                        // two-digit counts end at about the same edge.
                        if(this.player.getCountAt(columnIndex, rowIndex) < 10) {
                            this.drawNumber(graphics, this.player.getCountAt(columnIndex, rowIndex), this.originX + 134, boxY + 3, 0, 68);
                        } else {
                            this.drawNumber(graphics, this.player.getCountAt(columnIndex, rowIndex), this.originX + 132, boxY + 3, 0, 68);
                        }
                    }

                    if(this.player.getCursorRow() == rowIndex && this.player.getCursorColumn() == columnIndex) {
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

        if(this.battleState == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(205), centerX - this.getTileRow(205).length * 12, centerY - 12 - 12, this.fgColor);
            // The popup shows the sale price, field 3 × quantity, matching what handleInventoryKey
            // pays.
            this.drawNumber(graphics, BitUtils.lookupValue(this.player.getSelectedItemId(), 3) * this.cursor, centerX, centerY - 24, 0, 68);
            TextRenderer.drawText(graphics, this.getTileRow(206), centerX - this.getTileRow(206).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
            this.drawNumber(graphics, this.cursor, centerX - 2, centerY, 0, 68);
            graphics.drawImage(this.uiImages[14], centerX + 20, centerY, 0);
            Geometry.drawImageTransformed(this.uiImages[14], graphics, 2, centerX - 20, centerY);
        }

        this.drawLevelName(graphics);
        graphics.drawImage(this.uiImages[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.player.getSelectedIndex(), this.player.getListSize() - 1, 85), 0);
    }

    void drawReplyBoard(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 13, null, this.originX, this.originY);
        graphics.setColor(16777215);
        if(this.player.getListSize() > 0) {
            for(int rowIndex = 0; rowIndex < this.player.rows; ++rowIndex) {
                for(int columnIndex = 0; columnIndex < this.player.columns; ++columnIndex) {
                    int item = this.player.getItemAt(columnIndex, rowIndex);
                    int boxX = this.originX + 39;
                    int boxY = this.originY + 41 + rowIndex * 17;
                    if(item >= 0) {
                        this.drawTextLine(graphics, item, this.originX + 82, boxY + 2 + 6, 16777215);
                        graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                        if(this.player.getCountAt(columnIndex, rowIndex) < 10) {
                            this.drawNumber(graphics, this.player.getCountAt(columnIndex, rowIndex), this.originX + 134, boxY + 3, 0, 68);
                        } else {
                            this.drawNumber(graphics, this.player.getCountAt(columnIndex, rowIndex), this.originX + 132, boxY + 3, 0, 68);
                        }
                    }

                    if(this.player.getCursorRow() == rowIndex && this.player.getCursorColumn() == columnIndex) {
                        graphics.setColor(16711680);
                        graphics.drawRect(boxX, boxY, 85, 16);
                        graphics.setColor(16777215);
                    }
                }
            }

            if(this.game.textBox.isEmpty()) {
                // Item 45's description starts with the refill pool and its cap before the normal
                // text.
                if(this.player.getSelectedItemId() == 45) {
                    // Item 45 also shows refillPool against a cap of its held count times 1000,
                    // e.g. 3 held gives "/3000", then its description after the "#r" break.
                    this.game.textBox.setText(new StringBuffer().append("回复量：").append(this.refillPool).append("/").append(this.player.getCountOf(45) * 1000).append("#r").append(BitUtils.getText(this.player.getSelectedItemId(), 2)).toString(), 131, 36, false, 0, 16777215);
                } else {
                    this.game.textBox.setText(BitUtils.getText(this.player.getSelectedItemId(), 2), 131, 36, false, 0, 16777215);
                }
            }

            this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
            this.updateAnimation();
        }

        // rank picks a popup with three, one or two options stacked 20 pixels apart. submenuOption
        // must stay below that count, or the highlight falls outside the boxes.
        if(this.rank == 1) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY + 20, 60, 20);
            graphics.setColor(16711680);
            // Each option box is 20 pixels high, so submenuOption * 20 moves the outline one box.
            graphics.drawRect(centerX - 30, centerY - 20 + this.submenuOption * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(219), centerX - this.getTileRow(219).length * 6, centerY - 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(220), centerX - this.getTileRow(220).length * 6, centerY + 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY + 30 - 6, this.fgColor);
        } else if(this.rank == 2) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            graphics.setColor(16711680);
            graphics.drawRect(centerX - 30, centerY - 20 + this.submenuOption * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY - 10 - 6, this.fgColor);
        } else if(this.rank == 3) {
            this.drawBox(graphics, 2, centerX - 30, centerY - 20, 60, 20);
            this.drawBox(graphics, 2, centerX - 30, centerY, 60, 20);
            graphics.setColor(16711680);
            graphics.drawRect(centerX - 30, centerY - 20 + this.submenuOption * 20, 60, 20);
            graphics.setColor(this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(220), centerX - this.getTileRow(220).length * 6, centerY - 10 - 6, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(27), centerX - this.getTileRow(27).length * 6, centerY + 10 - 6, this.fgColor);
        }

        this.drawLevelName(graphics);
        graphics.drawImage(this.uiImages[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.player.getSelectedIndex(), this.player.getListSize() - 1, 85), 0);
    }

    void drawSkillPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 30, null, this.originX, this.originY);
        graphics.setColor(16777215);
        TextRenderer.drawText(graphics, this.getTileRow(209), this.originX + 90 - this.getTileRow(209).length * 6, this.originY + 18 - 6, 16777215);

        for(int rowIndex = 0; rowIndex < this.composeTable.rows; ++rowIndex) {
            for(int columnIndex = 0; columnIndex < this.composeTable.columns; ++columnIndex) {
                // Each cell shows the recipe's result item (field 1) and its funds cost (field 2).
                int item = this.composeTable.getRecipeField(this.composeTable.getItemAt(columnIndex, rowIndex), 1);
                int boxX = this.originX + 39;
                int boxY = this.originY + 41 + rowIndex * 17;
                if(item >= 0) {
                    this.drawTextLine(graphics, item, this.originX + 74, boxY + 2 + 6, 16777215);
                    graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                    this.drawNumber(graphics, this.composeTable.getRecipeField(this.composeTable.getItemAt(columnIndex, rowIndex), 2), this.originX + 117, boxY + 2, 0, 68);
                }

                if(this.composeTable.getCursorRow() == rowIndex && this.composeTable.getCursorColumn() == columnIndex) {
                    graphics.setColor(16711680);
                    graphics.drawRect(boxX, boxY, 70, 16);
                    graphics.setColor(16777215);
                }
            }
        }

        if(this.game.textBox.isEmpty()) {
            this.game.textBox.setText(BitUtils.getText(this.composeTable.getRecipeField(this.composeTable.getSelectedItemId(), 1), 2), 131, 36, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        this.updateAnimation();
        if(this.dialogFlag == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(215), centerX - this.getTileRow(215).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
        }

        this.drawLevelName(graphics);
        // The scroll marker assumes 20 recipes (index 0 to 19).
        graphics.drawImage(this.uiImages[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.composeTable.getSelectedIndex(), 19, 85), 0);
    }

    void drawEncounterPanel(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 30, null, this.originX, this.originY);
        graphics.setColor(this.fgColor);
        TextRenderer.drawText(graphics, this.getTileRow(208), this.originX + 90 - this.getTileRow(208).length * 6, this.originY + 18 - 6, this.fgColor);

        for(int rowIndex = 0; rowIndex < this.commerceTable.rows; ++rowIndex) {
            for(int columnIndex = 0; columnIndex < this.commerceTable.columns; ++columnIndex) {
                int item = this.commerceTable.getItemAt(columnIndex, rowIndex);
                int boxX = this.originX + 39;
                int boxY = this.originY + 41 + rowIndex * 17;
                if(item >= 0) {
                    this.drawTextLine(graphics, item, this.originX + 74, boxY + 2 + 6, 16777215);
                    graphics.drawImage(this.images[BitUtils.lookupValue(item, 4)], this.originX + 18, boxY, 0);
                    // The listed price is 20 × field 3, the same unit price handleDuelKey charges.
                    this.drawNumber(graphics, BitUtils.lookupValue(item, 3) * 20, this.originX + 117, boxY + 2, 0, 68);
                }

                if(this.commerceTable.getCursorRow() == rowIndex && this.commerceTable.getCursorColumn() == columnIndex) {
                    graphics.setColor(16711680);
                    graphics.drawRect(boxX, boxY, 70, 16);
                    graphics.setColor(16777215);
                }
            }
        }

        if(this.game.textBox.isEmpty()) {
            this.game.textBox.setText(BitUtils.getText(this.commerceTable.getSelectedItemId(), 1), 131, 36, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, this.originX + 18 + 5, this.originY + 144 + 5);
        this.updateAnimation();
        if(this.duelState == 1) {
            this.drawBox(graphics, 2, centerX - 70, centerY - 30, 140, 60);
            TextRenderer.drawText(graphics, this.getTileRow(210), centerX - this.getTileRow(210).length * 12, centerY - 12 - 12, this.fgColor);
            // The popup total is the unit price × quantity, as handleDuelKey checks.
            this.drawNumber(graphics, BitUtils.lookupValue(this.commerceTable.getSelectedItemId(), 3) * this.duelBet * 20, centerX, centerY - 24, 0, 68);
            TextRenderer.drawText(graphics, this.getTileRow(211), centerX - this.getTileRow(211).length * 6, centerY - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(24), centerX - 60, centerY + 24 - 12, this.fgColor);
            TextRenderer.drawText(graphics, this.getTileRow(25), centerX + 60 - this.getTileRow(25).length * 12, centerY + 24 - 12, this.fgColor);
            this.drawNumber(graphics, this.duelBet, centerX - 2, centerY, 0, 68);
            graphics.drawImage(this.uiImages[14], centerX + 20, centerY, 0);
            Geometry.drawImageTransformed(this.uiImages[14], graphics, 2, centerX - 20, centerY);
        }

        this.drawLevelName(graphics);
        // The scroll marker assumes 7 goods (index 0 to 6).
        graphics.drawImage(this.uiImages[67], this.originX + 151, this.originY + 42 + Geometry.scrollBarOffset(this.commerceTable.getSelectedIndex(), 6, 85), 0);
    }

    void drawLevelInfo(Graphics graphics) {
        this.drawWorld(graphics);
        this.dialogBox.drawFrame(graphics, 14, null, this.originX, this.originY);
        graphics.setColor(16711680);
        String progress = "";
        if(this.focusIndex == 0) {
            // Row 0 has a wider 112-pixel frame, and rows 1 to 4 use 85 pixels at their own
            // heights.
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
        // focusIndex minus one indexes skillLevels and skillUses, so rows 1 to 4 map to entries 0 to 3.
        // A flag of 3 shows "满级" instead of a ratio. Otherwise the text is "cost/threshold", e.g.
        // focusIndex 2, skillLevels[1] 1 and skillUses[1] 150 give "150/200". Only flag values 1 and 2
        // append a threshold.
        if(this.focusIndex != 0) {
            if(skillLevels[this.focusIndex - 1] == 3) {
                progress = new StringBuffer().append(progress).append("满级").toString();
            } else {
                progress = new StringBuffer().append(progress).append(skillUses[this.focusIndex - 1]).append("/").toString();
                if(this.focusIndex == 1) {
                    if(skillLevels[0] == 1) {
                        progress = new StringBuffer().append(progress).append(300).toString();
                    } else if(skillLevels[0] == 2) {
                        progress = new StringBuffer().append(progress).append(500).toString();
                    }
                } else if(this.focusIndex == 2) {
                    if(skillLevels[1] == 1) {
                        progress = new StringBuffer().append(progress).append(200).toString();
                    } else if(skillLevels[1] == 2) {
                        progress = new StringBuffer().append(progress).append(400).toString();
                    }
                } else if(this.focusIndex == 3) {
                    if(skillLevels[2] == 1) {
                        progress = new StringBuffer().append(progress).append(200).toString();
                    } else if(skillLevels[2] == 2) {
                        progress = new StringBuffer().append(progress).append(300).toString();
                    }
                } else if(this.focusIndex == 4) {
                    if(skillLevels[3] == 1) {
                        progress = new StringBuffer().append(progress).append(400).toString();
                    } else if(skillLevels[3] == 2) {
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
        // skillLevels[0..3] are drawn beside rows 1 to 4 and also decide the progress text above.
        this.drawNumber(graphics, skillLevels[0], this.originX + 138, this.originY + 67, 0, 68);
        this.drawNumber(graphics, skillLevels[1], this.originX + 138, this.originY + 85, 0, 68);
        this.drawNumber(graphics, skillLevels[2], this.originX + 138, this.originY + 108, 0, 68);
        this.drawNumber(graphics, skillLevels[3], this.originX + 138, this.originY + 126, 0, 68);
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
        // Text row 290 is centred in a cycling colour over frame 15.
        TextRenderer.drawText(graphics, this.getTileRow(290), centerX - this.getTileRow(290).length * 6, centerY, this.nextColor());
        this.drawLevelName(graphics);
    }
	
	/**
	 * Draws the world, the framed panel, the footer row, a per-tier table and the centred title,
	 * then advances the script unless paused. Repeated repaints keep redrawing all rows, since
	 * nothing here caches text or positions.
	 */
	void paint(Graphics g)
	{
		
		drawWorld(g);
		
		// The layout constants below assume this 176 x 210 panel. The footer maths uses PANEL_W and
		// PANEL_H directly.
		drawBox(g, 1, originX, originY, PANEL_W, PANEL_H);

		g.setColor(0xffff00);
		drawBox(g, 2, originX + 131, originY + 167 + 20, 40, 20);
		TextRenderer.drawText(g, getTileRow(0x1), originX + PANEL_W - 13 - getTileRow(0x1).length * 12, originY + PANEL_H - 6 - 12, 0xffff00);

	// The tier picks the table. Tier 1 uses 20-pixel rows and every other tier 15-pixel rows.
	// Tiers 0, 12 and 13 draw no rows.
	switch( getLevelTier() )
	{
		case 0x1:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 20, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 20 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 20 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 20 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 20 * 5 ,0xe73989);
		
			// Value columns start 60, 36 or 48 pixels right of the labels: 10 × 6, 10 × 6 × 3 / 5,
			// and 10 × 6 × 4 / 5.
			TextRenderer.drawText(g, getTileRow(34), originX + 10 + 10 * 6, originY + 30 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(35), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20, 0xffffff);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20 * 2 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 20 * 3 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(37), originX + 10 + 10 * 6, originY + 30 + 20 * 4 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(38), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20 * 5 ,0xffffff);
			break;

		case 0x2:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 6 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 9 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 7 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(53), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(63), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(69), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(74), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(75), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(69), originX + 10 + 10 * 6, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(76), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(77), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			TextRenderer.drawText(g, getTileRow(127), originX + 10 + 10 * 6, originY + 30 + 15 * 8 ,fgColor);
			TextRenderer.drawText(g, getTileRow(78), originX + 10 + 10 * 6, originY + 30 + 15 * 9 ,fgColor);			
			break;

		case 0x3:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 6 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 9 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 7 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(54), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(64), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(70), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(79), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(80), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(132), originX + 10 + 10 * 6, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(81), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(82), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			TextRenderer.drawText(g, getTileRow(133), originX + 10 + 10 * 6, originY + 30 + 15 * 8 ,fgColor);
			TextRenderer.drawText(g, getTileRow(83), originX + 10 + 10 * 6, originY + 30 + 15 * 9 ,fgColor);
			break;

		case 0x4:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(55), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(65), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(70), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(84), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(85), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(86), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(87), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(88), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			break;

		case 0x5:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 6 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 8 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 7 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(56), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(64), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(71), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(89), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(90), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(136), originX + 10 + 10 * 6, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(91), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(92), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			TextRenderer.drawText(g, getTileRow(93), originX + 10 + 10 * 6, originY + 30 + 15 * 8 ,fgColor);
			break;
			
		case 0x6:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(57), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(65), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(71), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(94), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(95), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(96), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(97), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(98), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			break;

		case 0x7:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 8 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(58), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(66), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(70), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(84), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(85), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(99), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(100), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(140), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			TextRenderer.drawText(g, getTileRow(101), originX + 10 + 10 * 6, originY + 30 + 15 * 8 ,fgColor);
			break;

		case 0x8:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);


			TextRenderer.drawText(g, getTileRow(272), originX + 10, originY + 30 + 15 * 8 ,0xff0000);

			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(59), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(15), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(72), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(102), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(103), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(104), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(105), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			// Tiers 8, 9 and 10 also show the bonus number on the last row.
			drawNumber(g, bonus, originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 8 ,0, 68);
			
			break;
		case 0x9:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);


			TextRenderer.drawText(g, getTileRow(272), originX + 10, originY + 30 + 15 * 8 ,0xff0000);

			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(60), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(66), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(73), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(106), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(107), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(108), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(109), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			drawNumber(g, bonus, originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 8 ,0, 68);
			
			break;
		case 0xa:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);


			TextRenderer.drawText(g, getTileRow(272), originX + 10, originY + 30 + 15 * 8 ,0xff0000);

			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6 ,0xfa863a);

			TextRenderer.drawText(g, getTileRow(61), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(65), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(73), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(111), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(112), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(113), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(114), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			drawNumber(g, bonus, originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 8 ,0, 68);
			break;
		case 0xb:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 5 ,0xe73989);
			TextRenderer.drawText(g, getTileRow(126), originX + 10, originY + 30 + 15 * 7,0xe73989);
			TextRenderer.drawText(g, getTileRow(125), originX + 10, originY + 30 + 15 * 6,0xfa863a);
		
			TextRenderer.drawText(g, getTileRow(62), originX + 10 + 10 * 6, originY + 30 ,fgColor);
			TextRenderer.drawText(g, getTileRow(15), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15, fgColor);
			TextRenderer.drawText(g, getTileRow(73), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 2 ,fgColor);
			TextRenderer.drawText(g, getTileRow(115), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 15 * 3 ,fgColor);
			TextRenderer.drawText(g, getTileRow(116), originX + 10 + 10 * 6, originY + 30 + 15 * 4 ,fgColor);
			TextRenderer.drawText(g, getTileRow(117), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 15 * 5 ,fgColor);
			TextRenderer.drawText(g, getTileRow(119), originX + 10 + 10 * 6, originY + 30 + 15 * 6 ,fgColor);
			TextRenderer.drawText(g, getTileRow(120), originX + 10 + 10 * 6, originY + 30 + 15 * 7 ,fgColor);
			break;
	}
		// The title is centred: its width is length × 12 and it is shifted by half that, written
		// as 3 × 2.
		TextRenderer.drawText(g, getTileRow(3), centerX - getTileRow(3).length * 3 * 2, originY + 10, fgColor);
		// The script step runs from paint and only after the frame is drawn. The screen
		// therefore shows the state from before this update, and logic advances once per repaint
		// unless paused.
		if(!paused) game.script.engine.step();

	}

    void drawResultBoard(Graphics graphics) {
        // The map is drawn as a bar of cells, each one eighth of the screen width. A stage's map
        // is scaled into one cell, so the map width must be at least that cell width and the
        // height at least 20.
        int cellWidth = GameCanvas.screenWidth / 8;
        int segments = 0;
        int barY = centerY - 10;
        int offset = 0;
        // scale world coordinates down to one bar cell
        int xDivisor = Canvas.getMapWidth() / cellWidth;
        int yDivisor = Canvas.getMapHeight() / 20;
        drawWorld(graphics);
        drawBox(graphics, 1, 0, centerY - 40, GameCanvas.screenWidth, 80);
        drawBox(graphics, 2, GameCanvas.screenWidth - 44, centerY + 40 - 23, 40, 20);
        TextRenderer.drawText(graphics, getTileRow(1), GameCanvas.screenWidth - 12 - getTileRow(1).length * 12,
                centerY + 40 - 7 - 12, 0xFFFF00);
        // The tier sets how many cells there are and the first stage of the group. Example: on a
        // 176-pixel screen, tier 2 has 5 cells of 22 pixels starting at 88 − 44 − 11 = 33.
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
        if (segments % 2 == 0) {
            startX = centerX - segments / 2 * cellWidth;
        } else {
            startX = centerX - segments / 2 * cellWidth - (cellWidth / 2);
        }
        // tiers 3 and 11 are drawn mirrored
        for (int cell = 0; cell < segments; cell++) {
            if (cell == 0) {
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    graphics.setColor(121, 11, 112);
                } else {
                    graphics.setColor(0xFFFF00);
                }
            } else if (cell == segments - 1) {
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    graphics.setColor(0xFFFF00);
                } else {
                    graphics.setColor(121, 11, 112);
                }
            } else {
                graphics.setColor(88, 89, 84);
            }
            graphics.fillRect(startX + cellWidth * cell, barY, cellWidth, 20);
            graphics.setColor(fgColor);
            graphics.drawRect(startX + cellWidth * cell, barY, cellWidth, 20);
        }
        // shift is the current stage's cell within the group: stage 7 in tier 2 (offset 5) is cell
        // 2.
        int shift = getStage() - offset;

        for (int enemy = 0; enemy < 100; enemy++) {
            if (!this.game.enemyLayer.isRemoved(enemy)) {
                graphics.setColor(0xff0000);
                if (getLevelTier() != 3 && getLevelTier() != 11) {
                    // Each live enemy is a 1-pixel dot, and the hero a 4 × 4 dot, placed in the
                    // current cell by the scaled map position.
                    graphics.fillRect(startX + shift * cellWidth + this.game.enemyLayer.getX(enemy) / xDivisor,
                            barY + this.game.enemyLayer.getY(enemy) / yDivisor - 5, 1, 1);
                } else {
                    graphics.fillRect(startX + (segments - 1 - shift) * cellWidth + this.game.enemyLayer.getX(enemy) / xDivisor,
                            barY + this.game.enemyLayer.getY(enemy) / yDivisor - 5, 1, 1);
                }
            }
        }
        graphics.setColor(0x00ff00);
        if (getLevelTier() != 3 && getLevelTier() != 11) {
            graphics.fillRect(startX + shift * cellWidth + this.game.heroLayer.getX(0) / xDivisor - 2,
                    barY + this.game.heroLayer.getY(0) / yDivisor - 5, 4, 4);
        } else {
            graphics.fillRect(startX + (segments - 1 - shift) * cellWidth + this.game.heroLayer.getX(0) / xDivisor - 2,
                    barY + this.game.heroLayer.getY(0) / yDivisor - 5, 4, 4);
        }
        graphics.setColor(fgColor);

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
        drawBox(graphics, 1, originX, originY, PANEL_W, PANEL_H);
        drawBox(graphics, 0, centerX - 40, originY + 30, 80, 40);
        graphics.setColor(nextColor());
        graphics.drawString("按5键继续", centerX, originY + PANEL_H - 40, 17);
        graphics.setColor(fgColor);
        // Grade text rows are 39 + grade (1 to 5), the same rows drawGrid shows for a recorded
        // checkpoint.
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
        // Shows battleTicks and battleCounter, the two numbers behind the grade.
        drawNumber(graphics, getLevel(), originX + 122, originY + 90, 0, 68);
        TextRenderer.drawText(graphics, getTileRow(46), originX + 50, originY + 120, fgColor);
        drawNumber(graphics, getCoins(), originX + 110, originY + 120, 0, 68);
    }

    void drawTitleText(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        // Text row 22 centred over the panel on screen 21.
        TextRenderer.drawText(graphics, getTileRow(22), centerX - getTileRow(22).length * 6, centerY - 6, 0xffffff);
    }

    void drawLoadMenu(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 1, originX, originY, PANEL_W, PANEL_H);
        graphics.setColor(nextColor());
        graphics.drawString("按5键继续", centerX, originY + PANEL_H - 40, 17);
        // The message and the "press 5" prompt both take nextColor, so they cycle.
        TextRenderer.drawText(graphics, getTileRow(47), centerX - getTileRow(47).length * 6, originY + 105 - 6, nextColor());
        TextRenderer.drawText(graphics, getTileRow(39), centerX - getTileRow(39).length * 6, originY + 10, 0xFFFFFF);
    }

    void drawSaveMenu(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 1, originX, originY, PANEL_W, PANEL_H);
        graphics.setColor(nextColor());
        graphics.drawString("按5键继续", centerX, originY + PANEL_H - 40, 17);
        TextRenderer.drawText(graphics, getTileRow(130), centerX - getTileRow(130).length * 6, originY + 105 - 6, nextColor());
        TextRenderer.drawText(graphics, getTileRow(39), centerX - getTileRow(39).length * 6, originY + 10, fgColor);
    }

    void drawGrid(Graphics graphics) {
        drawWorld(graphics);
        drawBox(graphics, 3, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.dialogBox.drawFrame(graphics, 27, null, originX, originY);
        graphics.setColor(0xff0000);
        // listRow is an on-screen row (0..5), not an absolute one, since pageOffset is not
        // added. The box top at 66 sits 8 pixels above the row text at 74, and it moves by the
        // same 20-pixel step.
        graphics.drawRect(originX + 15, originY + 66 + this.listRow * 20, 65, 16);

        TextRenderer.drawText(graphics, getTileRow(49), originX + 88 - getTileRow(49).length * 6, originY + 18 - 6, fgColor);

        TextRenderer.drawText(graphics, getTileRow(50), originX + 32 + 15 - getTileRow(50).length * 6, originY + 49 - 6,
                fgColor);
        TextRenderer.drawText(graphics, getTileRow(51), originX + 81 + 25 - getTileRow(51).length * 6, originY + 49 - 6,
                fgColor);
        TextRenderer.drawText(graphics, getTileRow(52), originX + 132 + 15 - getTileRow(52).length * 6, originY + 49 - 6,
                fgColor);
        // six visible rows starting at the current page offset
        for (int row = this.pageOffset; row < this.pageOffset + 6; row++) {
            // Rows above lastUnlocked are drawn with placeholder labels in all three columns.
            if (row <= this.lastUnlocked) {
                // Row 0 has a fixed name and status with no questStates lookup.
                if (row == 0) {

                    TextRenderer.drawText(graphics, getTileRow(34), originX + 32 + 15 - getTileRow(34).length * 6,
                            originY + 74 - 6, fgColor);

                    TextRenderer.drawText(graphics, getTileRow(36), originX + 132 + 15 - getTileRow(36).length * 6,
                            originY + 74 - 6, fgColor);

                } else {
                    // questStates values 0 and 1 choose their own labels. Every other value shares
                    // label 122.
                    if (questStates[row] == 0) {

                        TextRenderer.drawText(graphics, getTileRow(68), originX + 132 + 15 - getTileRow(68).length * 6,
                                originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                    } else if (questStates[row] == 1) {

                        TextRenderer.drawText(graphics, getTileRow(67), originX + 132 + 15 - getTileRow(67).length * 6,
                                originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                    } else {

                        TextRenderer.drawText(graphics, getTileRow(122), originX + 132 + 15 - getTileRow(122).length * 6,
                                originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                    }

                    TextRenderer.drawText(graphics, getTileRow(52 + row), originX + 32 + 15 - getTileRow(52 + row).length * 6,
                            originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                }
                // Unplayed rows show text 129. Cleared rows show the grade text at 39 +
                // checkpointTimes[row].
                if (this.checkpointTimes[row] == 0) {

                    TextRenderer.drawText(graphics, getTileRow(129), originX + 81 + 25 - getTileRow(129).length * 6,
                            originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                } else {

                    TextRenderer.drawText(graphics, getTileRow(this.checkpointTimes[row] + 39),
                            originX + 81 + 25 - getTileRow(this.checkpointTimes[row] + 39).length * 6,
                            originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                }
            } else {

                TextRenderer.drawText(graphics, getTileRow(121), originX + 32 + 15 - getTileRow(121).length * 6,
                        originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                TextRenderer.drawText(graphics, getTileRow(128), originX + 81 + 25 - getTileRow(128).length * 6,
                        originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

                TextRenderer.drawText(graphics, getTileRow(68), originX + 132 + 15 - getTileRow(68).length * 6,
                        originY + 74 + (row - this.pageOffset) * 20 - 6, fgColor);

            }
        }
        // Dialog 1 asks to start the chosen entry, and dialog 2 asks to quit.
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
        // handleSlotKey posts actions from this screen, and they are handled here because the
        // field frame is not running.
        dispatchPendingAction();
    }

    void drawExchangeShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        // The highlighted good's description is text row 152 + shopIndex, drawn in a cycling
        // colour.
        TextRenderer.drawText(graphics, getTileRow(this.shopIndex + 152),
                centerX - getTileRow(this.shopIndex + 152).length * 6 + 20, originY + 150, nextColor());

        TextRenderer.drawText(graphics, getTileRow(149), centerX - getTileRow(149).length * 6, originY + 30, fgColor);

        TextRenderer.drawText(graphics, getTileRow(150), centerX - getTileRow(150).length * 6, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(151), centerX - getTileRow(151).length * 6, originY + 90, fgColor);
        graphics.setColor(0xff0000);
        // The frame steps 30 pixels per option and sits 4 pixels above each label.
        graphics.drawRect(centerX - 40, originY + 30 * (this.shopIndex + 1) - 4, 80, 20);
    }

    void drawGoodsShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        // Two description rows: 167 + choice and 155 + choice.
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

    void drawAttackShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(this.attackShopIndex + 161),
                centerX - getTileRow(this.attackShopIndex + 161).length * 6 + 20, originY + 120, nextColor());
        TextRenderer.drawText(graphics, getTileRow(158), centerX - getTileRow(158).length * 6, originY + 30, fgColor);

        TextRenderer.drawText(graphics, getTileRow(159), centerX - getTileRow(159).length * 6 + 10, originY + 60, fgColor);

        TextRenderer.drawText(graphics, getTileRow(160), centerX - getTileRow(160).length * 6 + 14, originY + 90, fgColor);
        graphics.setColor(0xff0000);
        graphics.drawRect(centerX - 40, originY + 30 * (this.attackShopIndex + 1) - 4, 80, 20);
    }

    void drawItemShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);

        TextRenderer.drawText(graphics, getTileRow(this.boostIndex + 175), centerX - getTileRow(this.boostIndex + 175).length * 6,
                originY + 140 - 12, nextColor());
        // The highlighted good's description rows are 175 + boostIndex and 180 + boostIndex.
        // Option 1 adds row 185.
        TextRenderer.drawText(graphics, getTileRow(this.boostIndex + 180),
                centerX - getTileRow(this.boostIndex + 180).length * 6 + 5, originY + 140, nextColor());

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
        // Five options 20 pixels apart, unlike the 30-pixel spacing of the other shops.
        graphics.drawRect(centerX - 40, originY + 20 * (this.boostIndex + 1) - 4, 80, 20);
    }

    void drawFirstSpecialShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        // Fixed text rows 187 to 189 describe the first special. drawSecondSpecialShop uses 191 to
        // 193.
        TextRenderer.drawText(graphics, getTileRow(187), centerX - getTileRow(187).length * 6, originY + 100 - 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(188), centerX - getTileRow(188).length * 6 + 10, originY + 100, nextColor());
        TextRenderer.drawText(graphics, getTileRow(189), centerX - getTileRow(189).length * 6, originY + 100 + 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(186), centerX - getTileRow(186).length * 6, originY + 20, fgColor);
    }

    void drawSecondSpecialShop(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        TextRenderer.drawText(graphics, getTileRow(191), centerX - getTileRow(191).length * 6, originY + 100 - 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(192), centerX - getTileRow(192).length * 6 + 10, originY + 100, nextColor());
        TextRenderer.drawText(graphics, getTileRow(193), centerX - getTileRow(193).length * 6, originY + 100 + 12, nextColor());
        TextRenderer.drawText(graphics, getTileRow(190), centerX - getTileRow(190).length * 6, originY + 20, fgColor);
    }

    void drawMerchantMenu(Graphics graphics) {
        drawWorld(graphics);
        drawPanel(graphics);
        graphics.setColor(0xff0000);
        // Three options at a 40-pixel spacing. merchantIndex 0..2 moves the box onto them.
        graphics.drawRect(centerX - 40, originY + (this.merchantIndex + 1) * 40 - 4, 80, 20);
        TextRenderer.drawText(graphics, getTileRow(196), centerX - getTileRow(196).length * 6, originY + 40, fgColor);

        TextRenderer.drawText(graphics, getTileRow(197), centerX - getTileRow(197).length * 6, originY + 80, fgColor);

        TextRenderer.drawText(graphics, getTileRow(198), centerX - getTileRow(198).length * 6, originY + 120, fgColor);
    }

    void drawGuideMenu(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        graphics.setColor(0xff0000);

        // Same layout as drawMerchantMenu, but the box is 90 pixels wide instead of 80.
        graphics.drawRect(centerX - 40, originY + (this.guideIndex + 1) * 40 - 4, 90, 20);
        TextRenderer.drawText(graphics, getTileRow(199), centerX - getTileRow(199).length * 6, originY + 40, fgColor);
        TextRenderer.drawText(graphics, getTileRow(200), centerX - getTileRow(200).length * 6, originY + 80, fgColor);
        TextRenderer.drawText(graphics, getTileRow(201), centerX - getTileRow(201).length * 6 + 5, originY + 120, fgColor);
    }

    void drawCraftingGuide(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        if (this.game.textBox.isEmpty()) {
            // Only the first entry is loaded, and OK pages through it.
            this.game.textBox.setText(craftRecipes[0], 166, 180, false, 0, 16777215);
        }
        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    void drawDropRateGuide(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(craftRecipes[1], 166, 180, false, 0, 16777215);
        }

        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    void drawBossGuide(Graphics graphics) {
        drawWorld(graphics);
        drawPanelButtons(graphics);
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(craftRecipes[2], 166, 180, false, 0, 16777215);
        }
        this.game.textBox.draw(graphics, originX + 5, originY + 5);
    }

    public void render(Graphics graphics) {
        // Each frame starts with prepareFrame, draws the screen for the current code, then draws
        // the transition on top.
        this.game.prepareFrame(graphics);
        // The case values are the codes held in the static screen field. MODE_WORLD, MODE_ITEM,
        // MODE_27 and MODE_36 are some of these codes.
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
                drawExchangeShop(graphics);
                break;
            case 23:
                drawGoodsShop(graphics);
                break;
            case 24:
                drawAttackShop(graphics);
                break;
            case 25:
                drawItemShop(graphics);
                break;
            case 26:
                drawFirstSpecialShop(graphics);
                break;
            case 27:
                drawSecondSpecialShop(graphics);
                break;
            case 28:
                drawSaveDialog(graphics);
                break;
            case 29:
                drawConfirmDialog(graphics);
                break;
            case 30:
                drawMerchantMenu(graphics);
                break;
            case 31:
                drawGuideMenu(graphics);
                break;
            case 32:
                drawCraftingGuide(graphics);
                break;
            case 33:
                drawDropRateGuide(graphics);
                break;
            case 34:
                drawBossGuide(graphics);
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
            default:
                break;
        }
        // Runs after every screen, so the incoming transition covers whichever one is active.
        drawTransition(graphics);
    }

    /**
     * Marks the screen initialized and paused, and sets the pause flags.
     */
    public void start() {
        // Starts the incoming transition at full size (16 for dots, 32 for bars) and pauses input
        // and script until it ends.
        initialized = true;
        paused = true;
        this.pauseFlags = 16;
        this.delay = 0;
        if (this.transitionKind == 1) {
            this.pauseFlags = 32;
        }
    }

    /** Clears the pause flags and switches to screen 6. */
    public void reset() {
        // Sends render to screen 6, so the outgoing transition plays and then sets state 2.
        this.pauseFlags = 0;
        screen = 6;
        this.nextScreen = 2;
    }
	
	
	/**
	 * 开始场景过渡动画
	 */
	public void beginTransition(){
		// Prepares the outgoing animation: pauseFlags 0 starts the dots or bars from nothing, and
		// nextScreen 3 is the value setState receives when it finishes.
		paused = true;
		// Screen 6 sends render to drawTransitionOut, which grows from 0 and then hands over
		// nextScreen.
		pauseFlags = 0; //重置帧为0
		screen = 6;
		nextScreen = 3;
	}
	
	/**
	 * 绘制点状过场动画
	 * @param graphics
	 */
	private void drawDotPatternIn(Graphics graphics) {
		// 遍历绘制点
		for (int x = 0, maxX = GameCanvas.screenWidth / threshold; x <= maxX; x++) {
			for (int y = 0, maxY = GameCanvas.screenHeight / threshold; y <= maxY; y++) {
				// Each square is centred on a point every 16 pixels, offset by 8 from the corner.
				graphics.fillRect(
						(gridSpacing + x * threshold) - pauseFlags / 2,
						(gridSpacing + y * threshold) - pauseFlags / 2,
						pauseFlags, pauseFlags); // 渲染绘制点
			}
		}

		// 延迟结束后开始缩小
		if (delay > 10) {
			// The squares hold for 11 frames and then shrink by 2 per frame. From 16 they drop
			// below 0 on the ninth shrink, so the transition lasts 20 frames.
			pauseFlags -= 2; // 减少pauseFlags值
		}
		// 检查淡出是否完成
		if (pauseFlags < 0) {
			pauseFlags = 0;
			paused = false;
			initialized = false;
		}
		delay++;
	}

	/**
	 * 绘制条形描绘过场动画
	 * @param graphics
	 */
	private void drawBarWipeIn(Graphics graphics) {
		// Bar index i is drawn only while pauseFlags − 8 > i. The bars run from the right edge
		// leftwards, each narrower by its index.
		for (int index = 0; index < GameCanvas.screenWidth / threshold; index++) {
			if (pauseFlags - gridSpacing > index)
				graphics.fillRect(GameCanvas.screenWidth - index * threshold - threshold, 0,
						pauseFlags - index, GameCanvas.screenHeight);
		}
		// Bars hold for 11 frames and then shrink by 1 per frame until none is left.
		if (delay > 10)
			pauseFlags--;
		if (pauseFlags <= 0) {
			paused = false;
			initialized = false;
		}
		delay++;
	}

	/**
	 * 绘制过场动画
	 * 
	 * @param g
	 *            Graphics实例
	 */
	private void drawTransition(Graphics g) {
		// Skipped unless start() has set initialized and the incoming step has not finished.
		if (!initialized)
			return;
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);

		switch (transitionKind) {
		case 0:
			drawDotPatternIn(g);
			break;
		case 1:
			drawBarWipeIn(g);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点描绘出
	 * @param graphics
	 */
	private void drawDotPatternOut(Graphics graphics) {
		for (int x = 0, maxX = GameCanvas.screenWidth / threshold; x <= maxX; x++) {
			for (int y = 0, maxY = GameCanvas.screenHeight / threshold; y <= maxY; y++) {
				graphics.fillRect(
						(gridSpacing + x * threshold) - pauseFlags / 2,
						(gridSpacing + y * threshold) - pauseFlags / 2,
						pauseFlags, pauseFlags);
			}
		}
		// The squares grow 2 per frame from 0, so sizes 0 to 16 are drawn over 9 frames before
		// setState runs.
		pauseFlags += 2;
		if (pauseFlags > 16) {
			pauseFlags = 0;
			initialized = false;
			GameCanvas.setState((byte) nextScreen);
		}
	}

	/**
	 * 条形描绘出
	 * @param graphics
	 */
	private void drawBarWipeOut(Graphics graphics) {
		for (int index = 0; index < GameCanvas.screenWidth / threshold; index++) {
			if (pauseFlags - gridSpacing > index)
				graphics.fillRect(GameCanvas.screenWidth - index * threshold - threshold, 0,
						pauseFlags - index, GameCanvas.screenHeight);
		}
		// Bars grow 1 per frame, so the wipe takes 32 frames before setState runs.
		pauseFlags++;
		if (pauseFlags >= 32) {
			pauseFlags = 0;
			initialized = false;
			GameCanvas.setState((byte) nextScreen);
		}
	}

	private void drawTransitionOut(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);

		switch (transitionKind) {
		case 0:
			drawDotPatternOut(g);
			break;
		case 1:
			drawBarWipeOut(g);
			break;
		default:
			break;
		}
	}

	/**
	 * 释放对GameCanvas的引用
	 */
	public void releaseCanvas() {
		// After this, any draw or update that reaches the canvas fails.
		game = null;
	}
}
