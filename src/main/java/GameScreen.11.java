import javax.microedition.lcdui.Graphics;
import engine.ui.text.TextRenderer;

/**
 * Paints the in-game panel over the world. The content of the panel's table depends on the current
 * level tier.
 */
public class GameScreen  
{
	static final short RES_STR_BASE = 203;

	/**
	 * Static and public, so one flag gates the session update for all screens. While it is true,
	 * paint still draws but the game does not advance.
	 */
	public static boolean paused;

	static final int NULL_STRING = 9999;
	
	/**
	 * Draws the world, the framed panel, the footer row, a per-tier table and the centred title,
	 * then advances the session unless paused. Repeated repaints keep redrawing all rows, since
	 * nothing here caches text or positions.
	 */
	void paint(Graphics g)
	{
		
		// The world is drawn first so the panel and every text row paint over it. Reordering these
		// calls would hide the table under the world.
		drawWorld(g);
		
		// The layout constants below assume this 176 x 210 panel. The footer maths uses 176 and
		// 210 directly.
		drawBox(g, 1, originX, originY, 176, 210);

		// The colour is set on g before the second box, and g keeps it for any later call that
		// does not set its own.
		g.setColor(0xffff00);
		drawBox(g, 2, originX + 131, originY + 167 + 20, 40, 20);
		// Right-aligns the row inside the 176-wide box at 12 px per glyph, with its right edge 13
		// px in from the box edge. For a 4-glyph row, x = originX + 163 - 48 = originX + 115. The
		// baseline offset 210 - 6 - 12 = 192 puts the row inside the small box drawn just above,
		// which spans originY + 187 to originY + 207.
		TextRenderer.drawText(g, getTileRow(0x1), originX + 176 - 13 - getTileRow(0x1).length * 12, originY + 210 - 6 - 12, 0xffff00);

	// Each tier draws a two-column table. Labels sit at originX + 10 and values at one of three x
	// offsets: 10 * 6 = 60, 60 * 3 / 5 = 36 or 60 * 4 / 5 = 48 px. Integer maths is exact here
	// because 180 and 240 divide by 5. A tier outside 1 to 11 draws no table, only the box, footer
	// and title.
	switch( getLevelTier() )
	{
		case 0x1:
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 20, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 20 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 20 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 20 * 4 ,0xff);
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 20 * 5 ,0xe73989);
		
			// Tier 1 draws its values in fixed white, while every other tier uses fgColor.
			TextRenderer.drawText(g, getTileRow(34), originX + 10 + 10 * 6, originY + 30 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(35), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20, 0xffffff);
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20 * 2 ,0xffffff);
			// Row 36 is drawn again one slot lower, at the 48 px offset instead of 36.
			TextRenderer.drawText(g, getTileRow(36), originX + 10 + 10 * 6 * 4 / 5, originY + 30 + 20 * 3 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(37), originX + 10 + 10 * 6, originY + 30 + 20 * 4 ,0xffffff);
			TextRenderer.drawText(g, getTileRow(38), originX + 10 + 10 * 6 * 3 / 5, originY + 30 + 20 * 5 ,0xffffff);
			break;

		case 0x2:
			// From tier 2 on, rows are 15 px apart instead of 20, to fit up to ten slots (0 to 9).
			// Left labels may skip slots, so each value must use the same multiplier as the label
			// it belongs to. Here slot 5 on the left is empty while the right column fills it.
			TextRenderer.drawText(g, getTileRow(28), originX + 10, originY + 30, 0xff00);
			TextRenderer.drawText(g, getTileRow(29), originX + 10, originY + 30 + 15, 0xff0000);
			TextRenderer.drawText(g, getTileRow(30), originX + 10, originY + 30 + 15 * 2 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(31), originX + 10, originY + 30 + 15 * 3 ,0xff0000);
			TextRenderer.drawText(g, getTileRow(32), originX + 10, originY + 30 + 15 * 4 ,0xff);
			// Label rows 28 to 33 appear in every tier with the same colours. Only their slots
			// move, to leave room for the tier's extra rows.
			TextRenderer.drawText(g, getTileRow(33), originX + 10, originY + 30 + 15 * 6 ,0xe73989);
			// Row 126 goes to slot 9 and row 125 to slot 7. The drawing order does not follow the
			// screen order, so move slots by their multiplier, not by line position.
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


			// Tiers 8 to 10 add row 272 at slot 8 on the left. The bonus number drawn at the end
			// of the case sits on the same slot in the value column.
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
			// Shows the static bonus counter beside the slot 8 label, at the 48 px value offset.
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
		// Centres the title on centerX by moving left half its width at the same 12 px per glyph
		// (length * 6). A 5-glyph row starts at centerX - 30. If the glyph width changes, this
		// line and the right-aligned footer must change together.
		TextRenderer.drawText(g, getTileRow(3), centerX - getTileRow(3).length * 3 * 2, originY + 10, fgColor);
		// The script step runs from paint and only after the frame is drawn. The screen
		// therefore shows the state from before this update, and logic advances once per repaint
		// unless paused.
		if(!paused) game.script.engine.step();

	}

	GameCanvas game;

	private final byte bodyColor;
	/**
	 * Final, so the panel origin is fixed for the life of this screen. Every coordinate in paint
	 * is relative to it.
	 */
	final int originX, originY;
	int fgColor;
	/**
	 * Computed once when the class initializes. If GameCanvas.screenWidth changes afterwards, this
	 * value does not follow it.
	 */
	static final int centerX = GameCanvas.screenWidth / 2;
	/**
	 * Static, so these values are shared by every GameScreen instance rather than held per screen.
	 */
	static int counter, bonus;
	static byte phase;
}
