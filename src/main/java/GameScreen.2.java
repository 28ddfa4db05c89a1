import java.io.IOException;
import javax.microedition.lcdui.Image;
import engine.core.data.store.CommerceLoader;
import engine.core.data.store.ComposeLoader;
import engine.core.data.store.BitUtils;
import engine.core.data.store.BoardModel;
import engine.ui.text.TextRenderer;
import lib.gfx.ImageLoader;
import lib.gfx.SpriteDrawer;

public class GameScreen { // 定义游戏类，该类中集了游戏所需的各种游戏算法及各功能集成
	public boolean hasSave; // 是否有游戏存档
	/**
	 * Static fields are shared by every GameScreen, and initGame resets most of them.
	 */
	static byte gameMode;
	static boolean autoPlay;
	static int moveCount;
	BoardModel goodsList;
	ComposeLoader composeTable;
	CommerceLoader commerceTable;
	static int selectedIndex;
	static byte[] slotOffsets;
	static int battleCounter;
	static int[] levelThresholdA;
	static int[] levelThresholdB;
	static int[] levelThresholdC;
	int[] scoreSteps;
	static int combo2;
	static int hitCount;
	public Image[] images2;
	public Image[] images;
	public FrameRenderer dialogBox;
	static byte[] flags;
	static byte phase2;
	static boolean soundOn;
	static byte difficulty;
	static byte volume;
	static int turnCount;
	static int[] levelCosts;
	static byte currentLevel;
	static int gold; // 游戏币
	static int stageCount;
	static int comboScore;
	static int lineCount;
	static byte[] flags2;
	byte[] achieved;
	static int bonusCount;
	static boolean levelCleared;
	static int battleTicks;
	static int lastScore;
	static int[][] boardA;
	static int[][] boardB;
	int selectedSlot;
	int selectedItem;
	static int[] itemOffsets;
	byte[][] tileMap2;
	byte fontMode;
	TextRenderer alert;
	int[] colorPalette;
	short[][] tileMap;
	short[][] cells;
	short[][] textRows;
	boolean dragging;
	boolean bombEffectOn;
	byte stage;
	int animFrame;
	int animDelay;
	int gameState;
	int cursorRow;
	int cursorCol;
	int bonusScore;
	int lastMove;
	int lastDirection;
	int[] dirOffsets;
	int pendingGold;
	int[] scoreBonuses;
	int starCount;
	int starIndex;
	byte[] checkpointTimes;
	byte gameType;
	static byte bombFlag;
	static byte dialogFlag;
	int[] menuOptions;
	int[] bagPieces;
	static int[][] gridCells;
	static int[][] bonusTiles;
	int pendingTimer;
	boolean pendingFlag;
	int pendingIndex;
	static boolean gameOver;
	final int maxHP;
	int moveSpeed;
	int scrollX;
	int scrollY;
	private final byte[] buffer;
	GameCanvas game;
	static final byte MODE_OPTION = 27;
	private final byte KEY_RIGHT;
	private final byte KEY_FIRE;

	public void initGame() { // 初始化主游戏的资源与变量
		// Slots 0 to 8 are each registered once.
		SpriteDrawer.register((short) 200, "hero", 0);
		SpriteDrawer.register((short) 208, "tx004", 1);
		SpriteDrawer.register((short) 202, "tx001", 2);
		SpriteDrawer.register((short) 203, "tx002", 3);
		SpriteDrawer.register((short) 204, "tx003", 4);
		SpriteDrawer.register((short) 205, "tx005", 5);
		SpriteDrawer.register((short) 206, "tx006", 6);
		SpriteDrawer.register((short) 207, "shuzi", 7);
		SpriteDrawer.register((short) 3, "dj003", 8);
		game.heroLayer.spawnInSlot(0, 72, 400, (short) 200, (byte) 0, (byte) 0, false,
				"", (byte) 0, (byte) 0, (byte) 0, (short) 77);
		images2 = ImageLoader.loadImages("/da/ui.dat");
		images = ImageLoader.loadImages("/da/dj003.dat");
		// A failing load skips every later assignment in this block, and those fields keep the
		// values they had before.
		try {
			BitUtils.load("/goods.bin");
			goodsList = new BoardModel(226, 2);
			goodsList.configure(1, 6, false);
			composeTable = new ComposeLoader("/compose.dat");
			composeTable.configure(1, 6, false);
			commerceTable = new CommerceLoader("/commerce0.bin");
			commerceTable.configure(1, 6, false);
			dialogBox = new FrameRenderer(images2, "/ui.bin");
		} catch (IOException e1) {
			// 资源读取失败时忽略
		}
		LevelData.initialize(5);
		LevelData.setSlotSize(3, 1);
		LevelData.setSlotSize(1, 100);
		LevelData.refreshAll(game.heroLayer, 3);
		loadFont("/word.dat");
		tileMap = loadStrings("/name.str");
		cells = loadStrings("/name1.str");
		textRows = loadStrings("/thing.str");
		// This is constructed after loadFont and uses tileMap2 and fontMode as they stand at that
		// point.
		alert = new TextRenderer(tileMap2, 12, 12, fontMode, true);
		TextRenderer.setPalette(colorPalette);
		menuOptions = new int[] { 1, 2, 3, 4 };
		currentLevel = 1;
		goodsList.selectCategory(0);
		gold = 0;
		autoPlay = false;
		moveCount = 0;
		difficulty = 0;
		volume = 0;
		dragging = false;
		hitCount = 0;
		combo2 = 0;
		battleCounter = 0;
		battleTicks = 0;
		selectedIndex = -1;
		resetSelection(false);
		comboScore = 0;
		setHint(false, 0);
		bombEffectOn = false;
		turnCount = 0;
		levelCleared = false;
		stage = 0;
		stageCount = 0;
		animFrame = 0;
		lineCount = 0;
		bonusCount = 0;
		animDelay = 0;
		gameState = 0;
		cursorRow = 0;
		cursorCol = 0;
		bonusScore = 0;
		lastMove = -1;
		bombFlag = 0;
		dialogFlag = 0;
		lastDirection = -1;
		selectedSlot = -1;
		selectedItem = -1;
		flags = new byte[4];
		levelCosts = new int[4];
		slotOffsets = new byte[4];
		itemOffsets = new int[4];
		levelThresholdA = new int[4];
		levelThresholdB = new int[4];
		levelThresholdC = new int[4];
		// These are 40 ascending steps, and every index is filled below.
		scoreSteps = new int[40];
		flags2 = new byte[11];
		dirOffsets = new int[8];
		// collectBonus reads this together with achieved at the same index, and both hold 20
		// entries.
		scoreBonuses = new int[20];
		checkpointTimes = new byte[11];
		achieved = new byte[20];
		gridCells = new int[100][7];
		bonusTiles = new int[100][3];
		bagPieces = new int[] { 1, 1, 1, 1, 1, 1, 1 };
		moveSpeed = 1;
		// These overwrite the zeros set above, so the 1s are what take effect.
		volume = 1;
		difficulty = 1;
		soundOn = true;
		slotOffsets[0] = 0;
		slotOffsets[1] = 40;
		slotOffsets[2] = 80;
		slotOffsets[3] = 120;
		scoreSteps[0] = 0;
		scoreSteps[1] = 200;
		scoreSteps[2] = 400;
		scoreSteps[3] = 600;
		scoreSteps[4] = 800;
		scoreSteps[5] = 1000;
		scoreSteps[6] = 1200;
		scoreSteps[7] = 1400;
		scoreSteps[8] = 1600;
		scoreSteps[9] = 1800;
		scoreSteps[10] = 2000;
		scoreSteps[11] = 2200;
		scoreSteps[12] = 2600;
		scoreSteps[13] = 3000;
		scoreSteps[14] = 3600;
		scoreSteps[15] = 10000;
		scoreSteps[16] = 20000;
		scoreSteps[17] = 28000;
		scoreSteps[18] = 40000;
		scoreSteps[19] = 200000;
		scoreSteps[20] = 210000;
		scoreSteps[21] = 220000;
		scoreSteps[22] = 230000;
		scoreSteps[23] = 240000;
		scoreSteps[24] = 400000;
		scoreSteps[25] = 410000;
		scoreSteps[26] = 420000;
		scoreSteps[27] = 430000;
		scoreSteps[28] = 440000;
		scoreSteps[29] = 800000;
		scoreSteps[30] = 810000;
		scoreSteps[31] = 820000;
		scoreSteps[32] = 830000;
		scoreSteps[33] = 840000;
		scoreSteps[34] = 900000;
		scoreSteps[35] = 910000;
		scoreSteps[36] = 920000;
		scoreSteps[37] = 930000;
		scoreSteps[38] = 940000;
		scoreSteps[39] = 1000000;
		levelThresholdA[0] = 0;
		levelThresholdA[1] = 540;
		levelThresholdA[2] = 1550;
		levelThresholdA[3] = 2700;
		levelThresholdB[0] = 0;
		levelThresholdB[1] = 360;
		levelThresholdB[2] = 540;
		levelThresholdB[3] = 1550;
		levelThresholdC[0] = 0;
		levelThresholdC[1] = 250;
		levelThresholdC[2] = 420;
		levelThresholdC[3] = 750;
		dirOffsets[0] = -4;
		dirOffsets[1] = 4;
		dirOffsets[2] = -3;
		dirOffsets[3] = 3;
		dirOffsets[4] = -2;
		dirOffsets[5] = 2;
		dirOffsets[6] = -1;
		dirOffsets[7] = 1;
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
		pendingGold = 0;
		for (int i = 0; i < 11; i++) {
			checkpointTimes[i] = 0;
			flags2[i] = 0;
		}
		for (int i = 0; i < 20; i++) {
			achieved[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			levelCosts[i] = 0;
		}
		starCount = 0;
		starIndex = 0;
		loadSettings();
		// A save resumes in state 101. A new game starts in 100 and sets its own flags and item
		// offsets, and also resets the hero.
		if (hasSave) { // 读取存档继续游戏
			loadGame();
			loadLevel(currentLevel);
			gameState = 101;
		} else { // 新游戏
			gameState = 100;
			flags[0] = 3;
			flags[1] = 3;
			flags[2] = 1;
			flags[3] = 3;
			for (int i = 0; i < 4; i++) {
				itemOffsets[i] = 0;
			}
			loadLevel(currentLevel);
			resetHero();
		}
		// pendingGold was zeroed before loadSettings, so any amount added below can only come from
		// the calls made after that point.
		loadRecords();
		// In gameType 0 the pending gold is always added; in any other type it is added only on a
		// new game, so loading a save there drops it. It is zeroed right after, so it is never
		// added twice.
		if (gameType == 0) {
			gold += pendingGold;
		} else if (!hasSave) {
			gold += pendingGold;
		}
		pendingGold = 0;
		if (gold > 999999)
			gold = 999999;
	}

	/**
	 * Static arrays are nulled too, so they stay unusable in every instance until initGame runs
	 * again. Scalars such as gold and hasSave are kept.
	 */
	public void destroyGame() { // 清除主游戏的变量
		LevelData.clear();
		flags = null;
		tileMap2 = null;
		alert = null;
		tileMap = null;
		cells = null;
		levelCosts = null;
		slotOffsets = null;
		boardA = null;
		boardB = null;
		levelThresholdA = null;
		levelThresholdB = null;
		levelThresholdC = null;
		itemOffsets = null;
		scoreSteps = null;
		flags2 = null;
		textRows = null;
		menuOptions = null;
		images2 = null;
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
	 * This reads the static phase2, not the instance field stage.
	 */
	int getStage() {
		return phase2;
	}

	// 按关卡编号划分区段
	int getLevelTier() {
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
	void applyItemEffect(int spec2, int newId) {
		int a = game.enemyLayer.getX(spec2);
		int aa = game.enemyLayer.getY(spec2);
		short s = game.enemyLayer.getType(spec2);
		byte b = game.enemyLayer.getParam(spec2);
		byte ba = game.enemyLayer.getTarget(spec2);
		short ss = game.enemyLayer.getValue(spec2);
		game.enemyLayer.spawnInSlot(spec2, a, aa, s, (byte) newId, (byte) 0, false, "", b, ba,
				(byte) 0, ss);
		game.enemyLayer.setRemoved(spec2, false);
	}

	/**
	 * Tiers 1, 2 and 12 change only sprite 102. Every other listed tier always calls
	 * applyItemEffect, and tiers 0 and 13 leave the object untouched. For example, stage 16 is
	 * tier 3, so a sprite 103 there gets 18.
	 */
	void checkItemUpgrade(int spec) {
		int tier = getLevelTier();
		if (tier == 1 || tier == 2 || tier == 12) {
			if (game.enemyLayer.getType(spec) == 102) {
				if (game.enemyLayer.getExtra(spec) == 1) {
					applyItemEffect(spec, 9);
				} else if (getStage() == 9) {
					applyItemEffect(spec, 18);
				}
			}
		} else if (tier == 3) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 10);
			} else if (game.enemyLayer.getType(spec) == 103 && getStage() == 16) {
				applyItemEffect(spec, 18);
			} else {
				applyItemEffect(spec, 1);
			}
		} else if (tier == 4 || tier == 5) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				if (getStage() == 28) {
					applyItemEffect(spec, 19);
				} else {
					applyItemEffect(spec, 11);
				}
			} else if (game.enemyLayer.getType(spec) == 104) {
				applyItemEffect(spec, 0);
			} else {
				applyItemEffect(spec, 2);
			}
		} else if (tier == 6) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 12);
			} else if (game.enemyLayer.getType(spec) == 103 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 9);
			} else {
				applyItemEffect(spec, 3);
			}
		} else if (tier == 7) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 13);
			} else if (game.enemyLayer.getType(spec) == 104) {
				applyItemEffect(spec, 1);
			} else {
				applyItemEffect(spec, 4);
			}
		} else if (tier == 8) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 14);
			} else {
				applyItemEffect(spec, 5);
			}
		} else if (tier == 9) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 15);
			} else {
				applyItemEffect(spec, 6);
			}
		} else if (tier == 10) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 16);
			} else {
				applyItemEffect(spec, 7);
			}
		} else if (tier == 11) {
			if (game.enemyLayer.getType(spec) == 102 && game.enemyLayer.getExtra(spec) == 1) {
				applyItemEffect(spec, 17);
			} else if (game.enemyLayer.getType(spec) == 105) {
				applyItemEffect(spec, 0);
			} else {
				applyItemEffect(spec, 8);
			}
		}
	}

	/**
	 * This writes the static combo2, so the count is shared across instances.
	 */
	void setCombo(int newCount) {
		this.combo2 = newCount;
	}

	int getCombo() {
		return combo2;
	}

	/**
	 * All 11 entries must be nonzero, and the first zero returns false.
	 */
	boolean isAllCollected() {
		for (int i = 0; i < 11; i++) {
			if (checkpointTimes[i] == 0)
				return false;
		}
		return true;
	}

	// 首次达成时发放奖励，游戏币上限 999999
	void collectBonus(int i) {
		if (achieved[i] == 0) {
			achieved[i] = 1;
			gold += scoreBonuses[i];
			if (gold > 999999)
				gold = 999999;
		}
	}

	int getLevel() {
		return battleTicks;
	}

	int getCoins() {
		return battleCounter;
	}

	/**
	 * Stages 3 and 4 always give 1. Otherwise each band needs both more ticks and fewer counts,
	 * and anything else gives 5. For example, battleTicks 250 with battleCounter 12 gives 2, but
	 * with battleCounter 15 it gives 5. With 50 ticks or fewer the result is always 5.
	 */
	byte getDifficulty() {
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

	/**
	 * The timer restarts at 0 on every call.
	 */
	void setPendingState(boolean newCount, int index) {
		this.pendingTimer = 0;
		this.pendingFlag = newCount;
		this.pendingIndex = index;
	}

}
