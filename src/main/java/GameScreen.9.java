import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.ui.text.TextRenderer;
import engine.core.data.store.BoardModel;
import engine.core.data.store.BitUtils;
import engine.world.Canvas;

/**
 * 游戏屏幕类。
 */
public class GameScreen
{
	public static boolean musicEnabled=true;
	final static short STRING_BASE=0xcb;
	public final static String channelTag="N73";

	public static boolean paused;
	public static int score;
	static final byte MODE_ITEM=10;

	/**
	 * Fixed once when the class initializes, so GameCanvas.screenWidth and height must already hold the
	 * screen size by then; later changes are not picked up.
	 */
	final static int centerX=GameCanvas.screenWidth/2;

	final static int centerY=GameCanvas.screenHeight/2;

	/**
	 * Top of the 48-pixel message bar along the bottom edge.
	 */
	final static int bottomBarY=GameCanvas.screenHeight-48;

	final static int noValue=9999;

	static int term;

	static byte screen=0;

	static byte blinkTimer=0;

	static int state;

	static int subState3;

	static int buyState;

	static int buyStage;

	int colIndex;
	/**
	 * Index 1 is added to field 9 and index 2 to field 10 of held items, so at least 3 entries are
	 * needed.
	 */
	static int[] itemOffsets;

	BoardModel player;
	static int menuIndex;

	static int counter;
	/** 图片数组引用。 */
	public Image[] images;

	/** 窗口框架渲染器。 */
	public FrameRenderer dialogBox;

	/** 文本渲染器。 */
	TextRenderer alert;

	static int gold;

	static int attackValue;

	String[] helpTexts;
	short[][] textRows;

	boolean ready;

	/**
	 * 游戏画布引用。
	 */
	GameCanvas game;

	/** 菜单选项名称 */
	String[] labels2;
	/** 当前显示的菜单选项 */
	int[] menuOptions;
	int[] bagPieces;
	final int maxSlots;
	final int capacity;
	int lastSlotA;
	int byteCount;
	/**
	 * 面板X坐标。
	 */
	final int originX;
	/**
	 * 面板Y坐标。
	 */
	final int originY;
	int column;
	int frame2;
	int secondItem;
	int countA;
	int coins;
	int row3Index;
	byte buyChoice;
	String controlsHelp;
	int cursor4;

	private final byte bodyColor;

	/**
	 * 绘制帮助画面。
	 * @param g 图形上下文
	 */
	public void drawHelpScreen(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.setColor(255,255,255);
		// Anchor 17 is HCENTER|TOP.
		g.drawString("游戏帮助",GameCanvas.screenWidth>>1,10,17);

		if(game.textBox.isEmpty())
		{
			game.textBox.setText(controlsHelp,GameCanvas.screenWidth-40,GameCanvas.screenHeight-30-GameCanvas.font.getHeight()-10,false,0,0xffffff);
		}
		game.textBox.draw(g,20,10+GameCanvas.font.getHeight());
		if(game.textBox.getPageCount()>1)
		{
			// The page counter appears only when the text spans more than one page.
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
		Canvas.drawBackground(g);
		int i;
		// Layers draw in this order, so shots end up above effects, the hero, enemies and npcs;
		// removed or inactive entries are skipped.
		for(i=0;i<game.npcLayer.count();i++)
		{
			if(!game.npcLayer.isRemoved(i)&&game.npcLayer.isActive(i))
			{
				game.npcLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.enemyLayer.count();i++)
		{
			if(!game.enemyLayer.isRemoved(i)&&game.enemyLayer.isActive(i))
			{
				game.enemyLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.heroLayer.count();i++)
		{
			if(!game.heroLayer.isRemoved(i)&&game.heroLayer.isActive(i))
			{
				game.heroLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.effectLayer.count();i++)
		{
			if(!game.effectLayer.isRemoved(i)&&game.effectLayer.isActive(i))
			{
				game.effectLayer.drawItem(g,i);
			}
		}

		for(i=0;i<game.shotLayer.count();i++)
		{
			if(!game.shotLayer.isRemoved(i)&&game.shotLayer.isActive(i))
			{
				game.shotLayer.drawItem(g,i);
			}
		}
		// Status bars are drawn last, over the world, and only when getStage() is non-zero.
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
		drawBox(g,2,originX,originY,176,210);
		drawBox(g,2,originX+176-45,originY+210-23,40,20);
		// Screen 21 gets only the right-hand button.
		if(screen==21)
		{
			// Glyphs are 12 pixels wide, so this right-aligns row 1 13 pixels from the panel's
			// right edge; a 2-glyph row starts at originX+139.
			TextRenderer.drawText(g,getTileRow(1),originX+176-13-getTileRow(1).length*12,originY+210-6-12,0xffffff);
		}
		else
		{
			drawBox(g,2,originX+5,originY+210-23,40,20);
			TextRenderer.drawText(g,getTileRow(1),originX+176-13-getTileRow(1).length*12,originY+210-6-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(0),originX+13,originY+210-6-12,0xffffff);
		}	
		g.setColor(0xffffff);
		// The attack, player value and gold rows are hidden on screens 1, 18, 19, 21, 29 and 30.
		if((screen!=19)&&(screen!=21)&&(screen!=18)&&(screen!=1)&&(screen!=29)&&(screen!=30))
		{
			TextRenderer.drawText(g,getTileRow(164),centerX+12-getTileRow(164).length*12,originY+210-5-24-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(165),centerX-getTileRow(165).length*12,originY+210-5-12-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(166),centerX-getTileRow(166).length*12,originY+210-5-12,0xffffff);
			drawNumber(g,attackValue,centerX+12,originY+210-5-36,0,68);
			drawNumber(g,player.getFunds(),centerX,originY+210-5-24,0,68);
			drawNumber(g,gold,centerX,originY+210-5-12,0,68);
		}
	}
	/**
	* 绘制带左右两个按钮的面板。
	* @param g 图形上下文
	*/
	void drawPanelButtons(Graphics g)
	{
		drawBox(g,2,originX,originY,176,210);
		drawBox(g,2,originX+176-45,originY+210-23,40,20);
		drawBox(g,2,originX+5,originY+210-23,40,20);
		
		TextRenderer.drawText(g,getTileRow(1),originX+176-13-getTileRow(1).length*12,originY+210-6-12,0xffffff);
		
		TextRenderer.drawText(g,getTileRow(0),originX+13,originY+210-6-12,0xffffff);
	}
	private void drawFrameWithDialog(Graphics g)
	{
		drawWorld(g);
		drawPanel(g);
		if(alert.isEmpty())
		{
			alert.setText(getTileRow(146),166,200,false,0,0xffffff);
		}
		// 88 is half the 176-pixel panel width. The 5-pixel margin matches the 166 by 200 text
		// area inside the 176 by 210 panel.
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
			// menuIndex 1, and any value outside 0 and 2 to 10, loads no new text; the alert draws
			// whatever it already holds.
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

	int getState()
	{
		return state;
	}

	/** 绘制矩形边框，委托给 FrameRenderer */
	void drawBox(Graphics g,int type,int x,int y,int w,int h)
	{
		dialogBox.drawWindow(g,type,x,y,w,h);
	}

	/** 按当前状态在底部栏中逐页显示提示文本。 */
	void drawTimedMessage(Graphics g)
	{
		// States 11 to 13 and 15 to 18 each show one helpTexts entry in the 48-pixel bar, and any
		// other state draws nothing. State 18 reads index 8, so helpTexts needs at least 9
		// entries. blinkTimer is shared by all states, so after a state change the new text loads
		// only once the timer reaches 0.
		if(getState()==11)
		{
			drawBox(g,1,0,bottomBarY,GameCanvas.screenWidth,48);
			if(blinkTimer==0)
			{
				if(subState3==0)
				{
					game.textBox.clear();
					game.textBox.setText(helpTexts[0],GameCanvas.screenWidth-30,44,false,0,0xFFFFFF);
				}
				else if(subState3==1)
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
					// State 11 alternates between helpTexts[0] and helpTexts[1] each time the text
					// is reloaded.
					subState3=(subState3+1)%2;
				}
			}
		}
		else if(getState()==12)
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
		else if (getState()==13)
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
		else if (getState()==15)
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
		else if (getState()==16)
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
		else if (getState()==17)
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
		else if (getState()==18)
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
		// Runs after the dialog is drawn, so this frame still shows the dialog.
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
	 * @param i 文本数组索引
	 * @param x 中心X坐标
	 * @param y 文本Y坐标
	 * @param c 颜色值
	 */
	void drawTextLine(Graphics g,int i,int x,int y,int c)
	{
		// Centers on x using half the 12-pixel glyph width and on y using half a 12-pixel line; a
		// 4-glyph row at x=100 starts at 76.
		TextRenderer.drawText(g,textRows[i],x-textRows[i].length*6,y-6,c);
	}

	/** 
	 * 绘制物品网格及属性对比画面。
	 **/
	void drawBattleScreen(Graphics g)
	{
		drawWorld(g);
		dialogBox.drawFrame(g,12,null,originX,originY);
		g.setColor(0xffffff);
		if(player.getListSize()>0)
		{
			for(int i=0;i<player.rows;i++)
			{
				for(int j=0;j<player.columns;j++)
				{
					int v=player.getItemAt(j,i);
					int x=originX+58+j*20;
					int y=originY+44+i*20;
					// A negative cell is empty and draws no image. Icons sit on a 20-pixel pitch,
					// so column 2 of row 1 lands at originX+98, originY+64.
					if(v>=0)
					{
						g.drawImage(images[BitUtils.lookupValue(v,4)],x,y,0);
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
		if((buyState!=0)&&(buyStage==0))
		{
			g.setColor(0xff0000);
			// In stage 0 the cursor frames one of the two slot icons, stacked 44 pixels apart by
			// column.
			g.drawRect(originX+18,originY+44+44*column,32,32);
			g.setColor(0xffffff);
		}
		if(lastSlotA!=-1)
		{
			drawNumber(g,BitUtils.lookupValue(lastSlotA,9)+itemOffsets[1],originX+54,originY+161,0,68);
			g.drawImage(images[BitUtils.lookupValue(lastSlotA,4)],originX+28,originY+35+91,0);
		}
		if(colIndex!=-1)
		{
			drawNumber(g,BitUtils.lookupValue(colIndex,10)+itemOffsets[2],originX+54,originY+175,0,68);
			g.drawImage(images[BitUtils.lookupValue(colIndex,4)],originX+43,originY+35+91,0);
		}
		if(buyState!=0)
		{
			int dn=0;
			int en=0;
			int ss;
			if(buyStage==0)
			{
				if(column==0)
				{
					ss=frame2;
				}
				else
				{
					ss=secondItem;
				}
				// ss serves both as a textRows index and as a packed value read through
				// BitUtils.lookupValue, so it must be a valid textRows index.
				drawTextLine(g,ss,originX+176-54,originY+150,0xffffff);
				g.drawImage(images[BitUtils.lookupValue(ss,4)],originX+43+70,originY+44+82,0);
				if(lastSlotA!=-1)
				{
					// en compares the held item (field 9 plus itemOffsets[1]) with the candidate
					// ss, and dn does the same for field 10. Negative means the candidate is
					// higher and draws row 16 in green; positive draws row 17 in red; zero draws
					// no marker. Example: held 5 plus offset 2 against candidate 9 gives en = -2.
					en=BitUtils.lookupValue(lastSlotA,9)+itemOffsets[1]-BitUtils.lookupValue(ss,9);
				}
				else
				{
					en=itemOffsets[1]-BitUtils.lookupValue(ss,9);
				}
				if(colIndex!=-1)
				{
					dn=BitUtils.lookupValue(colIndex,10)+itemOffsets[2]-(BitUtils.lookupValue(ss,10));
				}
				else
				{
					dn=-BitUtils.lookupValue(ss,10);
				}
			}
			else
			{
				// In stage 1 the candidate is the grid selection. Its shown values add
				// player.getSelectedValue(0), which the comparison also subtracts.
				ss=player.getSelectedItemId();
				drawTextLine(g,ss,originX+176-54,originY+150,0xffffff);
				g.drawImage(images[BitUtils.lookupValue(ss,4)],originX+43+70,originY+44+82,0);
				if(lastSlotA!=-1)
				{
					en=BitUtils.lookupValue(lastSlotA,9)+itemOffsets[1]-(BitUtils.lookupValue(ss,9))-player.getSelectedValue(0);
				}
				else
				{
					en=itemOffsets[1]-BitUtils.lookupValue(ss,9);
				}
				if(colIndex!=-1)
				{
					dn=BitUtils.lookupValue(colIndex,10)+itemOffsets[2]-(BitUtils.lookupValue(ss,10))-player.getSelectedValue(0);
				}
				else
				{
					dn=-BitUtils.lookupValue(ss,10);
				}
			}
			if(BitUtils.lookupValue(ss,9)!=0)
			{
				if(buyStage==0)
				{
					drawNumber(g,BitUtils.lookupValue(ss,9),originX+128,originY+161,0,68);
				}
				else
				{
					drawNumber(g,BitUtils.lookupValue(ss,9)+player.getSelectedValue(0),originX+128,originY+161,0,68);
				}
				if(en<0)
				{
					TextRenderer.drawText(g,getTileRow(16),originX+176-56,originY+161,0xff00);
				}
				else if(en>0)
				{
					TextRenderer.drawText(g,getTileRow(17),originX+176-56,originY+161,0xff0000);
				}
			}
			if(BitUtils.lookupValue(ss,10)!=0)
			{
				if(buyStage==0)
				{
					drawNumber(g,BitUtils.lookupValue(ss,10),originX+128,originY+175,0,68);
				}
				else
				{
					drawNumber(g,BitUtils.lookupValue(ss,10)+player.getSelectedValue(0),originX+128,originY+175,0,68);
				}
				if(dn<0)
				{
					TextRenderer.drawText(g,getTileRow(16),originX+176-56,originY+175,0xff00);
				}
				else if(dn>0)
				{
					TextRenderer.drawText(g,getTileRow(17),originX+176-56,originY+175,0xff0000);
				}
			}
			g.setColor(0xffffff);
		}
		if(buyState==2)
		{
			drawBox(g,2,centerX-60,centerY-33,120,66);
			TextRenderer.drawText(g,getTileRow(22),centerX-getTileRow(22).length*6,centerY+33-2-24-12,0xff0000);
			TextRenderer.drawText(g,getTileRow(20),centerX-20-getTileRow(20).length*6,centerY+33-2-48-12,0xffffff);
			drawNumber(g,gold,centerX+10,centerY+33-62,0,68);
			TextRenderer.drawText(g,getTileRow(21),centerX-20-getTileRow(21).length*6,centerY+33-2-36-12,0xffffff);
			// Column 0 shows countA and any other column shows coins.
			if(column==0)
			{
				drawNumber(g,countA,centerX+10,centerY+33-50,0,68);
			}
			else
			{
				drawNumber(g,coins,centerX+10,centerY+33-50,0,68);
			}
			TextRenderer.drawText(g,getTileRow(23),centerX-getTileRow(23).length*6,centerY+33-2-12-12,0xffffff);

			TextRenderer.drawText(g,getTileRow(24),centerX-60+3,centerY+33-2-12,0xffffff);
			TextRenderer.drawText(g,getTileRow(25),centerX+60-3-getTileRow(25).length*12,centerY+33-2-12,0xffffff);
		}

		// Messages are drawn before the buyState 3 and 4 boxes so those boxes stay on top.
		drawMessage(g);
		if(buyState==3)
		{
			drawBox(g,2,centerX-30,centerY-20,60,20);
			drawBox(g,2,centerX-30,centerY,60,20);
			g.setColor(0xff0000);
			// row3Index 0 or 1 frames the upper or lower 20-pixel option.
			g.drawRect(centerX-30,(centerY-20+row3Index*20),60,20);
			g.setColor(0xffffff);
			TextRenderer.drawText(g,getTileRow(26),centerX-getTileRow(26).length*6,centerY-10-6,0xffffff);
			TextRenderer.drawText(g,getTileRow(27),centerX-getTileRow(27).length*6,centerY+10-6,0xffffff);
		}
		else if(buyState==4)
		{
			drawBox(g,2,centerX-30,centerY-20,60,20);
			TextRenderer.drawText(g,getTileRow(26),centerX-getTileRow(26).length*6,centerY-10-6,0xffffff);
		}
		if(!paused)
		{
			game.script.engine.step();
		}
	}

	/** 绘制选项列表。 */
	void drawOptionList(Graphics g)
	{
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

			// menuOptions holds labels2 indexes, and an option whose value is 0 is drawn in red.
			// Rows are 30 pixels apart, each centered on half the font height.
			g.drawString(labels2[menuOptions[i]],centerX,startY+itemHeight*i-GameCanvas.font.getHeight()/2,0x11);
		}
		g.setColor(0xffffff);

		g.setColor(nextColor());
		// The cursor box is centered on row cursor4, reaching 15 pixels above and below its center
		// line.
		g.drawRect(centerX-40,startY+cursor4*itemHeight-itemHeight/2,80,itemHeight);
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

} // class GameScreen
