import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import engine.world.Board;
import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.ComposeLoader;
import engine.core.io.DataReader;
import engine.ui.text.TextRenderer;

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
	static final byte SLOT_COUNT = 3;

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
	static final String SAVE_PATH = "/" + SAVE_KEY + ".dat";

	public static final String channelTag = "N73";
	public static final String GAME_NAME = "sgzj";
	public static final boolean FLAG_F = false;
	private byte lastSelect = 0;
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

	public static boolean paused;


	public boolean hasSave;


	private final byte kindBase;
	public static int score;
	public static int subPhase;
	static byte phase;
	static final int PANEL_W = 176;
	static final int PANEL_H = 210;
	/**
	 * These are evaluated once when the class is initialized. Later changes to the screen size are
	 * not seen.
	 */
	static final int centerX = GameCanvas.screenWidth / 2;
	static final int centerY = GameCanvas.screenHeight / 2;
	static final int MARGIN_TOP = 48;
	static final int BOTTOM_Y = GameCanvas.screenHeight - MARGIN_TOP;
	static final int LIMIT_C = 99;

	static final int MAX_SCORE = 9999;
	static final int MAX_COUNT = 99;
	static final int MAX_GOLD = 999999;
	static final int MAX_PERIOD = 1200;
	static final int MAX_VALUE = 9999;
	static byte dialogFlag2;
	static byte stage;
	static boolean paused2;
	static int cursorIndex;
	static boolean busy;
	static int seed;
	static int lastIndex;
	static byte blinkTimer = 0;
	static int combo;
	static boolean needsRefresh;
	static int subState3;
	static int menuIndex;
	BoardModel player;
	ComposeLoader composeTable;
	CommerceLoader commerceTable;
	static Image banner;
	static int counter;
	static byte[] slotOffsets;
	static int battleCounter;
	static int[] levelThresholdA;
	static int[] levelThresholdB;
	static int[] levelThresholdC;
	int[] scoreSteps;

	static int combo2;

	static int moveCount;
	static int pendingAction;
	public Image[] images2;
	public Image[] images;
	public FrameRenderer renderer;
	static byte[] flags;
	static byte phase2;
	static boolean soundOn;
	static byte npcFlag;
	static byte bombFlag;
	static int attackValue;
	static int[] levelCosts;
	static byte level3;
	static int gold;
	static int bonusA;
	static int cursorX;
	static int cursorY;
	static byte[] flags2;
	byte[] saveBuf;
	static boolean finished;
	static int bonus;
	static final byte DIGIT_LIMIT = 9 ;
	static boolean turnFlag;
	static int bannerX;
	static int buyState;
	static int buyStage;
	static boolean dropping;
	int turnCounter;
	int turnLimit;
	static boolean loaded;
	private int stepCount;
	private int scrollY;
	private boolean dirty;
	static int battleTicks;
	static boolean showBanner;
	static int cursor5;
	static int frame;
	private final byte maxEnergy;
	private final byte gridSpacing;
	static int[][] boardA;
	static int[][] boardB;
	static int entryIndexA;
	private byte direction2;
	private byte entryIndexB;
	static boolean active;
	static int pauseValue;
	static int pauseCount;
	int lastSlotA;
	int colIndex;
	static int[] itemOffsets;
	static boolean pendingArmed;
	static int pendingCount;
	byte[][] tileMap2;
	byte boardSize;
	TextRenderer textRenderer;
	int[] cellTypes;
	short[][] tileMap;
	short[][] cells;
	short[][] cellCosts;
	boolean isDirty;
	boolean gameWon;
	byte difficulty;
	int autoProgress;
	int dropY;
	int nextPhase;
	int animDelay;
	int animFrame;
	int row;
	int lastMove;
	int col;
	int[] dirOffsets;
	int bonusScore;
	int[] scoreBonuses;
	int level2;
	int hintTimer;
	byte[] checkpointTimes;
	byte subState;
	static byte mode;
	byte direction;
	static byte difficulty2;
	static byte flagB;
	String[] labels2;
	int[] menuOptions;
	int[] bagPieces;

	static int fadeCounter;
	static int fadeStep2;




	static boolean showBanner2;
	static byte bannerId;
	static byte bannerTimer;

	static int[][] gridCells;
	static int[][] bonusTiles;
	private int cursorStep;
	int cursor3;
	boolean pendingFlag;
	int pendingIndex;
	int loopCounter;

	private boolean introShown;
	static boolean isFading;
	private final int maxHealth;
	int screenIndex;
	int phase3;
	boolean isTriggered;
	private final byte spawnRate;
	private final boolean loopEnabled;
	private final boolean visible;
	private final byte angle;
	private final byte columns;
	private final byte startIndex;
	private final byte itemHeight;
	static int[] curveA = new int[90];
	static int[] curveB = new int[90];
	static int[] curveC = new int[90];
	static int[] curveD = new int[90];
	static int lineIndex;
	static int nextLine;
	static boolean finished2;
	static int tickA;
	static int tickB;
	static int tickC;
	int tickD;

	private final byte kindCount;
	private final byte kindMax;
	public boolean active2;
	static boolean flashEnabled;
	private byte cursor2;
	private final byte colStart;
	private final byte rowHeight;
	private final byte rowStart;
	private final byte borderWidth;
	private final byte margin;
	private byte frameLimit;
	private final byte bodyColor;
	byte buyChoice;
	int focusIndex;
	final int maxSlots;
	final int capacity;
	final int tierA;
	final int tierB;
	final int tierC;
	final int tierD;
	final int tierE;
	final int maxLevel;
	int dialog;
	int menuIndex2;
	int byteCount;
	int duelState;
	int duelBet;
	final int originX;
	final int originY;
	int column;
	int frame2;
	int drawMode;
	int countA;
	int coins;
	int row3Index;
	int cursor4;
	private final byte[] buffer;
	private byte frameIndex;

	int scroll;

	int gridStartX;
	int gridStartY;
	int scrollOffset;
	int cursorX21;
	int cursorY21;
	int rank;
	int subState2;
	int fgColor;
	int animTick;
	int battleState;
	int cursor;
	int dialogFlag;
	int shopIndex;




	GameCanvas owner;
	static byte modeState = 0;

	static final byte MODE_TITLE = 0;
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

	private final byte actionStart;
	private byte pauseFlags;
	private boolean initialized;
	private int activeSlot;
	private int activeCount;
	private final byte actionNone;
	private final byte actionFirst;
	private final byte actionSecond;
	private final byte actionThird;
	private final byte actionFourth;
	private final byte actionFifth;
	private final byte actionSixth;

	private final byte KEY_RIGHT;
	private final byte KEY_LEFT;

	String[] helpTexts;
	String controlsHelp;
	String[] labels;
	String[] craftRecipes;








	void beginTurn(boolean turn) {
		turnFlag = turn;
		turnCounter = 0;
		turnLimit = 10;
	}

	static void setCurrentStage(byte stage) {
		blinkTimer = 0;
		combo = stage;
		subState3 = 0;
	}

	void setSelection(boolean flag, int index) {
		paused2 = flag;
		cursorIndex = index;
	}

	/**
	 * battleTicks keeps the deepest stepCount reached and never decreases here.
	 */
	public void pushDepth() {
		int depth = ++stepCount;
		scrollY = 0;
		dirty = true;
		if (depth > battleTicks) {
			battleTicks = depth;
		}
	}

	void setBanner(boolean flag, int count) {
		showBanner = flag;
		cursor5 = 0;
		frame = count;
	}

	// base plus the triangular number of (n - 1)
	private int triangle(int base, int n) {
		// Example: base 50, n = 4 gives 50 + 4·3/2 = 56.
		return base + (n - 1 + 1) * (n - 1) / 2;
	}

	// base plus 10 for every 6 levels past the first
	private int tierOffset(int base, int n) {
		// Example: n = 13 gives base + 12/6·10 = base + 20.
		return (base + (n - 1) / 6 * 10);
	}

	/**
	 * base plus 1 for every 10 levels past the first. For example, n = 21 gives base + 2.
	 */
	private int tenthStep(int base, int n) {
		return base + (n - 1) / 10;
	}

	private int cubicScale(int n) {
		return (n + 5) * (n + 5) * 3;
	}


	public void updateCounter() {
		int value = LevelData.getSlotData(SLOT_COUNT, 0, 10);
		int attackTemp = attackValue;
		// Example: level 1 gives (6)²·3 = 108. From level 15, (20)²·3 = 1200 reaches MAX_PERIOD.
		int limit = cubicScale(level3);
		if (limit > MAX_PERIOD) {
			limit = MAX_PERIOD;
		}

		// Only one limit's worth is consumed per call. The remainder carries over, and attackValue
		// rises by at most 1, capped at 9999.
		if (++value > limit) {
			value -= limit;
			if (++attackTemp > MAX_VALUE) {
				attackTemp = MAX_VALUE;
			}
			attackValue = attackTemp;
		}
		LevelData.setSlotData(SLOT_COUNT, 0, 10, value);
	}


	/**
	 * Columns: [0] active, [1] kind, [2] x, [3] y, [4] value, [5] rise offset. x jitters by ±20,
	 * and y starts 20 to 40 pixels higher.
	 */
	public void addFloatText(int kind, int x, int y, int value) {
		boardA[entryIndexA][0] = 1;
		boardA[entryIndexA][1] = kind;
		boardA[entryIndexA][2] = x - Geometry.randomBetween(-20, 20);
		boardA[entryIndexA][3] = y - Geometry.randomBetween(0, 20) - 20;
		boardA[entryIndexA][4] = value;
		entryIndexA++;
		// The index wraps to 0 and overwrites the oldest entry. Writes only reach rows 0 to 18.
		if (entryIndexA >= 19) {
			entryIndexA = 0;
		}
	}

	// cycles red, green, yellow
	private int nextColor() {
		direction2++;
		if (direction2 >= 3) {
			direction2 = 0;
		}
		if (direction2 == 0) {
			return 0xff0000;
		} else if (direction2 == 1) {
			return 0x00ff00;
		} else if (direction2 == 2) {
			return 0xffff00;
		} else {
			return 0xffffff;
		}
	}

	void drawNumber(Graphics g, int value, int x, int y, int align, int color) {
		Geometry.drawDigits(g, images2, "" + value, x, y, align, color);
	}


	/**
	 * nextColor() is called once per drawn entry, so the colours shift every frame as well as
	 * between entries.
	 */
	private void drawFloatTexts(Graphics g) {
		for (int i = 0; i < 20; i++) {
			if (boardA[i][0] == 1) {
				if (boardA[i][1] == 1) {
					// Labels 265 to 267 are at least 256, so getTileRow reads cells[9] to
					// cells[11].
					TextRenderer.drawText(g, getTileRow(265), boardA[i][2], boardA[i][3] - boardA[i][5], nextColor());
					drawNumber(g, boardA[i][4], boardA[i][2] + 36, boardA[i][3] - boardA[i][5], 0, 68);
				} else if (boardA[i][1] == 2) {
					TextRenderer.drawText(g, getTileRow(266), boardA[i][2], boardA[i][3] - boardA[i][5], nextColor());
					drawNumber(g, boardA[i][4], boardA[i][2] + 48, boardA[i][3] - boardA[i][5], 0, 68);
				} else if (boardA[i][1] == 3) {
					TextRenderer.drawText(g, getTileRow(267), boardA[i][2], boardA[i][3] - boardA[i][5], nextColor());
					drawNumber(g, boardA[i][4], boardA[i][2] + 36, boardA[i][3] - boardA[i][5], 0, 68);
				} else {
					g.setColor(nextColor());
					g.drawString(BitUtils.getText(boardA[i][4], 1), boardA[i][2], boardA[i][3] - boardA[i][5], 0);
				}
				// Each frame raises the text by 2 pixels. After the offset passes 20 (11 frames)
				// the entry is freed.
				boardA[i][5] += 2;
				if (boardA[i][5] > 20) {
					boardA[i][5] = 0;
					boardA[i][0] = 0;
				}
			}
		}
	}


	/**
	 * Same ring layout as boardB. [3] base x, [4] type, [6] value. [2] is an x jitter, and [7] a
	 * value set only for type 1.
	 */
	void addParticle(int x, int type, int kind, int value, Board board) {
		boardB[entryIndexB][0] = 1;
		boardB[entryIndexB][1] = kind;
		boardB[entryIndexB][3] = x;
		boardB[entryIndexB][4] = type;
		boardB[entryIndexB][6] = value;
		if (type == 1) {
			// Type 1 spreads across half of the board's width on each side of x.
			boardB[entryIndexB][2] = Geometry.randomBetween(-(board.getSpanW(kind) >> 1), (board.getSpanW(kind) >> 1));
			boardB[entryIndexB][7] = Geometry.randomBetween(20, 30);
		} else {
			boardB[entryIndexB][2] = Geometry.randomBetween(-10, 5);
			boardB[entryIndexB][7] = 0;
		}
		entryIndexB++;
		if (entryIndexB >= 19) {
			entryIndexB = 0;
		}
	}


	void setPaused(boolean flag, int count) {
		active = flag;
		pauseValue = count;
		pauseCount = 0;
	}

	/**
	 * Base stats come from slots 2, 4, 6 and 8, and the derived stats go to 9, 3, 5 and 7. An
	 * index of -1 in lastSlotA or colIndex adds no bonus. The fourth stat is capped at 99, not at
	 * MAX_VALUE.
	 */
	void refreshStats(int level) {
		int longBonus = 0;
		int colBonus = 0;
		if (lastSlotA != -1) {
			longBonus = BitUtils.lookupValue(lastSlotA, 9);
		}
		if (colIndex != -1) {
			colBonus = BitUtils.lookupValue(colIndex, 10);
		}
		int valueA = triangle(LevelData.getSlotData(SLOT_COUNT, 0, 2), level3) + itemOffsets[0];
		int valueB = tierOffset(LevelData.getSlotData(SLOT_COUNT, 0, 4), level3) + itemOffsets[1] + longBonus;
		int valueC = tenthStep(LevelData.getSlotData(SLOT_COUNT, 0, 6), level3) + itemOffsets[2] + colBonus;
		int valueD = LevelData.getSlotData(SLOT_COUNT, 0, 8) + itemOffsets[3];
		if (valueA > MAX_VALUE) {
			valueA = MAX_VALUE;
		}
		if (valueB > MAX_VALUE) {
			valueB = MAX_VALUE;
		}
		if (valueC > MAX_VALUE) {
			valueC = MAX_VALUE;
		}
		if (valueD > 99) {
			valueD = 99;
		}
		LevelData.setSlotData(SLOT_COUNT, 0, 9, valueA);
		LevelData.setSlotData(SLOT_COUNT, 0, 3, valueB);
		LevelData.setSlotData(SLOT_COUNT, 0, 5, valueC);
		LevelData.setSlotData(SLOT_COUNT, 0, 7, valueD);
	}


	void syncTimer() {
		LevelData.setSlotData(SLOT_COUNT, 0, 1, LevelData.getSlotData(SLOT_COUNT, 0, 9));
	}


	void setPendingFlag(boolean flag) {
		pendingArmed = flag;
		pendingCount = 0;
	}



	/**
	 * At most one level is gained per call. Experience past the threshold is dropped, not carried.
	 * Levels 39 to 98 all share scoreSteps[39] as their threshold. At level 99 experience stops
	 * growing at that value.
	 */
	void addExperience(int x, int y, int gain) {
		int nextValue = cursorX + gain;
		if (level3 < 99) {
			if (level3 < 39) {
				if (nextValue >= scoreSteps[level3]) {
					nextValue = 0;
					level3++;
					refreshStats(level3);
					syncTimer();
					setPendingFlag(true);
				}
			} else {
				if (nextValue >= scoreSteps[39]) {
					nextValue = 0;
					level3++;
					refreshStats(level3);
					syncTimer();
					setPendingFlag(true);
				}
			}
		} else {
			if (nextValue >= scoreSteps[39]) {
				nextValue = scoreSteps[39];
			}
		}
		cursorX = nextValue;
	}


	/**
	 * Layout: short rows, byte cols, byte boardSize, then rows × cols bytes in row-major order.
	 * tileMap2 is replaced before the cells are read, so an IOException leaves a partly filled
	 * grid.
	 */
	private void loadByteGrid(String relativePath) {
		DataReader reader = new DataReader(relativePath);
		try {
			short rows = reader.readShort();
			int cols = reader.readByte();
			boardSize = (byte) reader.readByte();
			tileMap2 = new byte[rows][cols];
			for (int row = 0; row < tileMap2.length; row++) {
				for (int col = 0; col < tileMap2[row].length; col++) {
					tileMap2[row][col] = (byte) reader.readByte();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * A row-count short comes first. Each row then starts with its own length short, so rows can
	 * differ in length. This returns null on an IOException.
	 */
	private short[][] loadShortGrid(String relativePath) {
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

	
	/**
	 * Indices below 256 select tileMap. Higher ones are rebased into cells, so 260 gives cells[4].
	 */
	public short[] getTileRow(int n) {
		if (n < 256) {
			return tileMap[n];
		} else {
			return cells[n - 256];
		}
	}


	public boolean saveData() {
		StorageUtil.reset();
		StorageUtil.allocate(2);

		StorageUtil.writeByte(subState);

		StorageUtil.writeByte(mode);

		StorageUtil.saveRecord( StorageUtil.getBuffer(), (byte) 2 );
		StorageUtil.reset();

		return true;

	}

	boolean loadData() {
		// A first byte of -1 means there is no record 2. The record holds two bytes: subState,
		// then mode.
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
		StorageUtil.reset();
		// 5 bytes: bonusScore as an int, then direction as one byte.
		StorageUtil.allocate( 5 );

		// phase2 is compared with the character code of '9', not with the number 9.
		if ( phase2 == '9' ) {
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
		if ( StorageUtil.loadRecord( (byte) 3, 1 )[0] == -1 ) {
			return false;
		}

		byte[] serialData = null;
		int index = 0;

		// The read order, an int then a byte, mirrors saveSettings.
		byte[] data = StorageUtil.loadRecord( (byte) 3, 5 );
		bonusScore = StorageUtil.toInt( data[index++], data[index++], data[index++], data[index++] );
		direction = data[index++];
		
		return true;
	}
	
	// byte length of the record written by saveProgress
	public int getSaveSize(){		
		// 13 covers level3 (1 byte) plus cursorX, attackValue and slot 10 (4 bytes each). The
		// arrays follow, with int arrays counted at 4 bytes per entry. The last 29 bytes are slot
		// 1 and gold (4+4), then npcFlag through difficulty. Any field added to saveProgress must
		// be counted here too, or the buffer overflows and loadProgress reads a short record.
		return 13
			+ flags.length
			+ itemOffsets.length * 4
			+checkpointTimes.length
			+flags2.length
			+saveBuf.length
			+ levelCosts.length * 4
			+ 4 + 4
			+ 1 + 1 + 4 + 4 + 1 + 1 + 4 + 4 + 1;
	}
	

	/**
	 * The write order here must match the read order in loadProgress exactly. Fields carry no
	 * tags, so a swap or insertion shifts every later value.
	 */
	private void saveProgress() {

		// bonusScore is cleared before saveSettings runs, so the settings record always stores 0
		// for it.
		bonusScore=0;

		// Slot 9 is copied into slot 1 first, so the value written near the end of the record is
		// the refreshed one.
		LevelData.setSlotData(SLOT_COUNT, 0, 1, LevelData.getSlotData(SLOT_COUNT, 0, 9));


		saveSettings();
		
		StorageUtil.reset();
		StorageUtil.allocate(getSaveSize());
		StorageUtil.writeByte(level3);
		StorageUtil.writeInt(cursorX);
		StorageUtil.writeInt(attackValue);
		StorageUtil.writeInt(LevelData.getSlotData(SLOT_COUNT, 0, 10));
		
		int i;
		for (i = 0; i < flags.length; i++) {
			StorageUtil.writeByte(flags[i]);
		}

		for (i = 0; i < itemOffsets.length; i++) {
			StorageUtil.writeInt(itemOffsets[i]);
		}

		for (i = 0; i < checkpointTimes.length; i++) {
			StorageUtil.writeByte(checkpointTimes[i]);
		}
		for (i = 0; i < flags2.length; i++) {
			StorageUtil.writeByte(flags2[i]);
		}
		for (i = 0; i < saveBuf.length; i++) {
			StorageUtil.writeByte(saveBuf[i]);
		}
		
		for (i = 0; i < levelCosts.length; i++) {
			StorageUtil.writeInt(levelCosts[i]);
		}
		

		StorageUtil.writeInt(LevelData.getSlotData(SLOT_COUNT, 0, 1));
		StorageUtil.writeInt(gold);

		
		StorageUtil.writeByte(npcFlag);
		

		StorageUtil.writeByte(bombFlag);
		

		StorageUtil.writeInt(lastSlotA);
		StorageUtil.writeInt(colIndex);
		StorageUtil.writeByte(difficulty2);
		StorageUtil.writeByte(flagB);
		StorageUtil.writeInt(level2);
		StorageUtil.writeInt(bonusA);
		StorageUtil.writeByte(difficulty);
		StorageUtil.saveRecord( StorageUtil.getBuffer(), (byte) 1 );
		StorageUtil.reset();
		// The player's state is saved separately, after record 1 has been written.
		player.saveState( 0 );

	}

	/**
	 * This returns false only when the first byte of record 1 is -1. Every array must already have
	 * the same length it had at save time, because getSaveSize() sets how many bytes are read.
	 */
	public boolean loadProgress() {

		if (StorageUtil.loadRecord((byte) 1, 1)[0] == -1) {
			return false;
		}

		byte serialData[] = null;
		int index = 0;

		byte buf[] = StorageUtil.loadRecord((byte) 1, getSaveSize());
		level3 = buf[index++];
		// Java evaluates arguments left to right, so the four index++ reads take consecutive bytes
		// in the order writeInt produced them.
		cursorX = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		attackValue = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		LevelData.setSlotData(SLOT_COUNT, 0, 10, StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]));

		int i;
		for (i = 0; i < flags.length; i++) {
			flags[i] = buf[index++];
		}

		for (i = 0; i < itemOffsets.length; i++) {
			itemOffsets[i] = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		}
		for (i = 0; i < checkpointTimes.length; i++) {
			checkpointTimes[i] = buf[index++];
		}

		for (i = 0; i < flags2.length; i++) {
			flags2[i] = buf[index++];
		}
		for (i = 0; i < saveBuf.length; i++) {
			saveBuf[i] = buf[index++];
		}

		for (i = 0; i < levelCosts.length; i++) {
			levelCosts[i] = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		}

		LevelData.setSlotData(SLOT_COUNT, 0, 1, StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]));
		gold = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);

		npcFlag = buf[index++];

		bombFlag = buf[index++];

		lastSlotA = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		colIndex = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		difficulty2 = buf[index++];
		flagB = buf[index++];
		level2 = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		bonusA = StorageUtil.toInt(buf[index++], buf[index++], buf[index++], buf[index++]);
		difficulty = buf[index++];


		// A RecordStoreException from the player state is swallowed. The method still returns
		// true, with the record 1 fields already applied.
		try {
			player.loadState(0);
		} catch (RecordStoreException e) {
		}

		return true;
	}



}
