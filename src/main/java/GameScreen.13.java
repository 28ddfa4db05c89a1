import javax.microedition.lcdui.Graphics;

public class GameScreen {

	GameCanvas game;
	static byte screen = 0;
	public static boolean paused;
	static int globalIndex;
	static boolean globalFlag;
	static int globalState;
	static boolean refreshNeeded;
	
	private final byte fadeStep = 5;
	private final byte threshold = 16; //格子尺寸
	private byte pauseFlags = 0;
	private byte transitionKind = 0;
	private boolean initialized = false;
	private int delay = 0;
	private int nextScreen = 0;
	
	
	/**
	 * 开始场景过渡动画
	 */
	public void beginTransition(){
		// Prepares the outgoing animation: pauseFlags 0 starts the dots or bars from nothing, and
		// nextScreen 3 is the value setState receives when it finishes.
		paused = true;
		pauseFlags = 0; //重置帧为0
		screen = 6;
		nextScreen = 3;
	}
	
	byte counter;
	private final byte boxHeight = 40;
	private final byte padding = 20;
	private final byte columns = 4;
	private final byte borderWidth = 2;
	private final byte rowHeight = 20;
	private final byte margin = 30;
	private final byte itemHeight = 20;
	private final byte startIndex = 1;
	private final byte maxEnergy = 20;
	private final byte spawnRate = 90;
	private final byte bodyColor = 8;
	private final byte baseIndex = 0;
	private final byte indexStep = 1;
	private final byte stepSize = 45;
	private final int maxRange = 128;
	private final boolean primaryEnabled = true;
	private final boolean secondaryEnabled = true;
	
	final int stateThree = 3;
	final int stateFour = 4;
	final int stateFive = 5;
	final int stateSix = 6;
	final int stateSeven = 7;
	final int stateEight = 8;
	final int stateNine = 9;
	final int stateFifteen = 15;
	
	/**
	 * 16777215 is 0xFFFFFF, white, for all twelve entries.
	 */
	int[] lineColors = new int[]{16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
			16777215, 16777215, 16777215};
	short[][] gridData;
	int currentRow = 0;
	int currentColumn = 0;
	int[] values;
	int selectedItem = 0;
	int spacingX = 33;
	int spacingY = 44;
	int timeLimit = 2000;
	int timeRemaining = 2000;
	private final byte[] frameOffsets = new byte[]{0, 0, 1, 1, 2, 2, 1, 1};
	
	/**
	 * 绘制点状过场动画
	 * @param graphics
	 */
	private void drawDotPatternIn(Graphics graphics) {
		// 遍历绘制点
		for (int x = 0, maxX = GameCanvas.screenWidth / threshold; x <= maxX; x++) {
			for (int y = 0, maxY = GameCanvas.screenHeight / threshold; y <= maxY; y++) {
				// Each square is centred on its cell because gridSpacing (8) is half of threshold
				// (16): with pauseFlags 10, the square in cell (1, 0) starts at x = 8 + 16 - 5 =
				// 19 and is 10 px wide.
				graphics.fillRect(
						(gridSpacing + x * threshold) - pauseFlags / 2,
						(gridSpacing + y * threshold) - pauseFlags / 2,
						pauseFlags, pauseFlags); // 渲染绘制点
			}
		}

		// 延迟结束后开始缩小
		if (delay > 10) {
			// Squares stay full size while delay is 0 to 10, so the covered screen holds for 11
			// calls before shrinking by 2 px per call.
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
		for (int index = 0; index < GameCanvas.screenWidth / threshold; index++) {
			// Bar index appears only once pauseFlags exceeds index + 8. Index 0 is the rightmost
			// column, so bars start at the right edge and spread left one column per frame, each
			// growing 1 px per frame after it appears.
			if (pauseFlags - gridSpacing > index)
				graphics.fillRect(GameCanvas.screenWidth - index * threshold - threshold, 0,
						pauseFlags - index, GameCanvas.screenHeight);
		}
		// The same 11-call hold as the dot pattern, then the bars narrow by 1 px per call. The
		// overlay ends once pauseFlags reaches 0.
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
		if (!initialized)
			return;
		
		// Resets the clip to the whole screen so the overlay is not limited by whatever clip the
		// previous drawing left set.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);

		// Any transitionKind other than 0 or 1 draws nothing and leaves pauseFlags and delay
		// unchanged, so the overlay never ends.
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
		// The loops run up to and including screen/16, so one extra row and column is drawn. A
		// 180-px width gives columns 0..11, and column 11, centred at 184, covers the strip past
		// the last full cell.
		for (int x = 0, maxX = GameCanvas.screenWidth / threshold; x <= maxX; x++) {
			for (int y = 0, maxY = GameCanvas.screenHeight / threshold; y <= maxY; y++) {
				graphics.fillRect(
						(gridSpacing + x * threshold) - pauseFlags / 2,
						(gridSpacing + y * threshold) - pauseFlags / 2,
						pauseFlags, pauseFlags);
			}
		}
		// Sizes 0, 2, ..., 16 are drawn over nine calls. The ninth call sets 18, which passes the
		// > 16 test, so the last frame drawn fills every cell.
		pauseFlags += 2;
		if (pauseFlags > 16) {
			pauseFlags = 0;
			initialized = false;
			// The screen changes only after pauseFlags and initialized are reset, so the next
			// screen starts with no overlay state left over.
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
		// Widths up to 31 are drawn. The call that draws 31 raises the value to 32 and changes the
		// screen. On that frame bar index is 31 - index wide, which fills its 16-px column only
		// while index is at most 15.
		pauseFlags++;
		if (pauseFlags >= 32) {
			pauseFlags = 0;
			initialized = false;
			GameCanvas.setState((byte) nextScreen);
		}
	}

	/**
	 * Unlike drawTransition, this does not check initialized. Each call advances the outgoing
	 * animation by one frame, and the finishing call switches to nextScreen.
	 */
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
	 * Minus binds tighter than >>, so this is (screenWidth - 176) / 2, which centres a 176-px-wide
	 * area; a 240-px screen gives 32. It is computed once when the object is built, so
	 * GameCanvas.screenWidth must already hold its final value.
	 */
	final int originX = GameCanvas.screenWidth - 176 >> 1;
	/**
	 * The same centring for a 210-px-high area; a 320-px screen gives 55.
	 */
	final int originY = GameCanvas.screenHeight - 210 >> 1;
	
	/**
	 * Half of threshold. The dot patterns use it as the cell-centre offset, and the bar wipes use
	 * it as the lead pauseFlags needs before a bar appears.
	 */
	private final byte gridSpacing = 8;
	int textColor = 16777215;
	private final byte actionNone = 0;
	private final byte actionFirst = 1;
	private final byte actionSecond = 2;
	private final byte actionThird = 3;
	private final byte actionFourth = 4;
	private final byte KEY_LEFT = 5;
	private final byte actionSixth = 6;
	private final byte KEY_RIGHT = 7;
	private final byte KEY_FIRE = 8;
	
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

	String controlsHelp = "#c1\u8d70\u8def\uff1a#c0\u4e0a\u3001\u4e0b\u65b9\u5411\u952e\u62162\u30018\u952e#r\u5de6\u3001\u53f3\u65b9\u5411\u952e\u62164\u30016\u952e#c1#r\u653b\u51fb\uff1a#c0\u5bfc\u822a\u4e2d\u5efa\u952e\u62165\u952e#r#c1\u4efb\u52a1\uff1a#c01\u952e#r#c1\u5730\u56fe\uff1a#c03\u952e#r#c1\u767d\u864e\u7360\u7259\uff08\u6ca1\u9a91\u9a6c\uff09\u3001\u9752\u9f99\u72c2\u96f7\uff08\u9a91\u9a6c\uff09\uff1a#c07\u952e#r#c1\u6731\u96c0\u70c8\u7130\uff08\u6ca1\u9a91\u9a6c\uff09\u3001\u7384\u6b66\u6d41\u661f\uff08\u9a91\u9a6c\uff09\uff1a#c09\u952e#r#c1\u5947\u95e8\u9041\u7532\uff08\u5168\u5c4f\u79d2\u6740\uff0c\u9996\u9886\u7ea7\u4eba\u7269\u9664\u5916\uff09\uff1a#c00\u952e#r#c1\u559d\u836f\uff1a#c0*\u952e#r#c1\u9a91\u9a6c\uff1a#c0#\u952e#r#c1\u6e38\u620f\u8fc7\u5173\u540e\u81ea\u52a8\u4fdd\u5b58";

	String[] labels = new String[]{ //技能说明
			"\u5168\u5c4f\u654c\u4eba\u79d2\u6740\uff08\u9996\u9886\u7ea7\u4eba\u7269\u9664\u5916\uff09",
			"\u9a91\u9a6c\u6280\u80fd#r\u5bf9\u5168\u5c4f\u654c\u4eba\u65bd\u5c55\u96f7\u7535\u6280\u80fd\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u63d0\u5347\u3002",
			"\u9a91\u9a6c\u6280\u80fd#r\u843d\u77f3\u6d41\u661f\u96e8\u653b\u51fb\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u589e\u52a0\u3001\u6548\u679c\u66f4\u52a0\u534e\u4e3d\u3002",
			"\u8eab\u4f53\u5468\u56f4\u51fa\u73b0\u7360\u7259\u4fdd\u62a4\u81ea\u5df1\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u53d7\u4fdd\u62a4\u7684\u65f6\u95f4\u53d8\u957f\u3002",
			"\u65bd\u653e\u70c8\u7130\u9e1f\u5bf9\u654c\u4eba\u8fdb\u884c\u653b\u51fb\uff0c\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u5347\u653b\u51fb\u529b\u589e\u52a0\u3001\u6548\u679c\u66f4\u52a0\u534e\u4e3d\u3002"
	};

	//菜单选项文本
	String[] labels2 = new String[]{
			"\u5151\u6362\u6b66\u52cb",
			"\u7ee7\u7eed\u6e38\u620f",
			"\u6e38\u620f\u5e2e\u52a9",
			"\u97f3\u4e50\u8bbe\u7f6e",
			"\u6e38\u620f\u9000\u51fa",
			""
	};
	
	String[] craftRecipes = { //打造装备、物品爆率及BOSS打法说明
			"#c1\u6253\u9020\u88c5\u5907#c0#r\u6728\u621f\uff1a\u6a80\u6728X5\uff1b\u653b\u51fb\u529b50#r\u94c1\u621f\uff1a\u94c1X5\uff1b\u653b\u51fb\u529b100#r\u4ea4\u5203\u621f\uff1a\u6a80\u6728X5\u3001\u94c1X5\uff1b\u653b\u51fb\u529b120#r\u524a\u94c1\u5341\u5b57\u621f\uff1a\u94a2X4\uff1b\u653b\u51fb\u529b160#r\u65cb\u98ce\u5341\u5b57\u621f\uff1a\u7cbe\u94a2X4\uff1b\u653b\u51fb\u529b200#r\u65b9\u5929\u753b\u621f\uff1a\u767e\u70bc\u94a2X4\uff1b\u653b\u51fb\u529b230#r\u9b3c\u795e\u621f\uff1a\u795e\u94c1X6\uff1b\u653b\u51fb\u529b250#r\u98de\u5c06\u621f\uff1a\u7384\u94c1X6\uff1b\u653b\u51fb\u529b300#r\u5927\u86c7\u76f8\u54ac\u621f\uff1a\u795e\u94c1X6\u3001\u7384\u94c1X6\uff1b\u653b\u51fb\u529b330#r\u72ee\u5b50\u5929\u5347\u621f\uff1a\u4e4c\u94a2X3\u3001\u767e\u5e74\u4e4c\u94a2X2\u3001\u5343\u5e74\u4e4c\u94a2X1\uff1b\u653b\u51fb\u529b360#r\u65e0\u53cc\u65b9\u5929\u621f\uff1a\u795e\u5668\u65e0\u6cd5\u5408\u6210\uff1b\u653b\u51fb\u529b500#r\u5e03\u8863\uff1a\u9ebb\u7ebfX5\uff1b\u9632\u5fa1\u529b2#r\u6bdb\u8863\uff1a\u6bdb\u7ebfX5\uff1b\u9632\u5fa1\u529b3#r\u76ae\u8884\uff1a\u9ebb\u7ebfX5+\u6bdb\u7ebfX5\uff1b\u9632\u5fa1\u529b4#r\u8d64\u94c1\u7532\uff1a\u8d64\u94c1X4\uff1b\u9632\u5fa1\u529b5#r\u9752\u94dc\u7532\uff1a\u9752\u94dcX4\uff1b\u9632\u5fa1\u529b6#r\u4eae\u94f6\u7532\uff1a\u4eae\u94f6X4\uff1b\u9632\u5fa1\u529b8#r\u9ec4\u91d1\u7532\uff1a\u9ec4\u91d1X6\uff1b\u9632\u5fa1\u529b9#r\u7834\u519b\u94e0\uff1a\u767d\u91d1X6\uff1b\u9632\u5fa1\u529b12#r\u9738\u738b\u94e0\uff1a\u9ec4\u91d1X6\u3001\u767d\u91d1X6\uff1b\u9632\u5fa1\u529b15#r\u517d\u9762\u8fde\u73af\u94e0\uff1a\u795e\u94a2X3\u3001\u767e\u5e74\u795e\u94a2X2\u3001\u5343\u5e74\u795e\u94a2X1\uff1b\u9632\u5fa1\u529b18#r\u9f99\u9b42\u7687\u6781\u7532\uff1a\u795e\u8863\u65e0\u6cd5\u5408\u6210\uff1b\u9632\u5fa1\u529b30",
			"#c1\u7269\u54c1\u7206\u7387#c0#r\u6b66\u52cb\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u6210\u54c1\u88c5\u5907\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u9738\u6c14\u4e39\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u91d1\u5e01\uff1a\u5168\u4f53\u654c\u4eba#r\u836f\u54c1\uff1a\u9996\u9886\u7ea7\u4eba\u7269#r\u5b9d\u7bb1\uff1a2\u7ea7\u4ee5\u4e0a\u654c\u4eba#r\u9ebb\u7ebf\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u6bdb\u7ebf\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u6a80\u6728\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u94c1\uff1a2\u7ea7\u654c\u4eba\u30013\u7ea7\u654c\u4eba#r\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u7cbe\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u767e\u70bc\u94a2\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u8d64\u94c1\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u9752\u94dc\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u4eae\u94f6\uff1a4\u7ea7\u654c\u4eba\u30015\u7ea7\u654c\u4eba#r\u7384\u94c1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u795e\u94c1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u9ec4\u91d1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u767d\u91d1\uff1a6\u7ea7\u654c\u4eba\u30017\u7ea7\u654c\u4eba\u30018\u7ea7\u654c\u4eba#r\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u767e\u5e74\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u5343\u5e74\u4e4c\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u767e\u5e74\u795e\u94a2\uff1a9\u7ea7\u654c\u4eba#r\u5343\u5e74\u795e\u94a2\uff1a9\u7ea7\u654c\u4eba",
			"#c1BOSS\u6253\u6cd5#c0#r\u8881\u7ecd\uff1a\u8881\u7ecd\u7684\u666e\u901a\u653b\u51fb\u6ca1\u6709\u4ec0\u4e48\u5a01\u80c1\uff0c\u4e0d\u8fc7\u5f53\u4ed6\u5438\u53d6\u4f60\u5230\u4ed6\u8eab\u8fb9\u7684\u65f6\u5019\uff0c\u4e00\u5b9a\u8981\u5411\u76f8\u53cd\u7684\u65b9\u5411\u8d70\u3002#r\u8463\u5353\uff1a\u8463\u5353\u7684\u901f\u5ea6\u4e0d\u5feb\uff0c\u4f46\u4ed6\u7684\u70b8\u5f39\u653b\u51fb\u5a01\u529b\u5f88\u5927\uff0c\u8fd9\u4e2a\u8981\u6ce8\u610f\u3002#r\u66f9\u64cd\uff1a\u88ab\u66f9\u64cd\u7684\u843d\u77f3\u8ba1\u6253\u4e2d\u53ef\u662f\u5f88\u75bc\u7684\uff0c\u6253\u4ed6\u4e0d\u53ef\u8d2a\u5200\uff1b\u5f53\u4ed6\u4f7f\u7528\u6311\u8845\u7684\u65f6\u5019\uff0c\u81ea\u5df1\u7684\u9738\u6c14\u503c\u4f1a\u51cf\u5c11\uff0c\u4f46\u8fd9\u662f\u653b\u51fb\u4ed6\u7684\u6700\u597d\u65f6\u673a\uff01"
	};

	/**
	 * 创建GameScreen
	 * 
	 * @param game
	 *            父级
	 */
	public GameScreen(GameCanvas game) {
		this.game = game;
	}

	/**
	 * 释放对GameCanvas的引用
	 */
	public void releaseCanvas() {
		// Drops the back-reference to the canvas; game is null from here on.
		game = null;
	}

	byte gameNum = 0;
	
}
