/*
 * Draws the panels of a facility menu onto a Graphics surface. These are a ledger summary for one
 * period, a paged list of District destinations for a Partner, a grid of rank gauges (or Card
 * gauges, depending on mode3), and a relationship panel with animated values and slide-in bars.
 * Every method reads shared instance state: cursors picks the period, page and row; scrollPos,
 * scrollTarget and flags carry animated values and vertical offsets; previousLevels and costs2
 * hold earlier ranks that are compared with current ones. The static game supplies sprites, player
 * and request data, so it must be set before any draw method runs. The only state the methods
 * change is starting the Scroller effect.
 */
package app.menu;

import app.model.District;
import app.model.Partner;
import app.model.Request;
import app.data.Card;
import app.data.Catalog;
import app.core.Game;
import app.widget.Icon;
import kairo.android.anim.Scroller;
import kairo.android.text.Strings;
import kairo.android.ui.Graphics;
import kairo.android.ui.Panel;
import kairo.android.ui.TextStyle;
import java.util.Vector;

public final class FacilityScreen extends Screen {
	private static Game game;
	public static final int ITEM_RANGE_1[][] = { { 35, 0 } };
	public static final int ITEM_RANGE_2[][] = { 
		{ 5, 3 }, 
		{ 23, 29, 24, 8 } };
	public static int counter = 0;
	/**
	 * Indexed by cursors[0], which runs 0 to 2 in drawSummaryPanel; the same index selects the row
	 * of player.ledger, so the label and the figures always refer to the same period.
	 */
	private static final String[] periodLabels = { "\u9031\u9593", "\u6708\u9593", "\u5e74\u9593" };
	private int amountA;
	private int amountB;
	private int completeRowY;
	/**
	 * budgetAmounts holds the number drawn right-aligned under each of the four gauges in
	 * drawMainView, and budgetOffsets shifts that number vertically, one entry per gauge.
	 */
	private int[] budgetAmounts;
	private int[] budgetOffsets;
	/**
	 * Rank last recorded for each gauge; when it differs from the current rank, drawMainView draws
	 * a marker and starts the effect.
	 */
	private int[] previousLevels;
	/**
	 * Card list for modes 5 and 6 of drawMainView; backup and costs2 are parallel arrays per card,
	 * holding the number drawn under the card and its earlier rank.
	 */
	private Vector entries2;
	private int[] backup;
	private int[] costs2;
	/**
	 * Index 0 holds the friendship delta and target, index 2 the reward value, and index 3 a
	 * planet index or Integer.MIN_VALUE; flags holds the matching vertical offsets.
	 */
	private long scrollPos[];
	private long scrollTarget[];
	private int[] flags;
	private Partner player = null;
	private Vector items = null;
	private District nameStyle = null;
	private Scroller effect = null;
	public int scrollX = 0;
	public int scrollOffset = 0;
	String[] messages = null;
	public int level;
	public int mode3;
	/**
	 * In the summary, index 0 is the period; in the route list, index 0 is the row within the page
	 * and index 1 the page. In the relationship panel, index 0 is the clip height and index 1 the
	 * stage that reveals the bottom bars at 4 and 5.
	 */
	private int[] cursors;

	/**
	 * Each ledger row adds column 0 to totalIncome and column 1 to totalExpense, even where a cell
	 * is hidden: column 0 is hidden on rows 0 and 4, column 1 on row 2. Row i is drawn at y =
	 * i*16+52, so row 3 sits at 100.
	 */
	private void drawSummaryPanel(Graphics g) {
		Game.drawWindow(g, -1, Strings.localize("\u53ce\u652f\u8868") + " " + cursors[0] + "/2", 220, 170, 0, true);
		g.setClipRect(9.0f, 25.0f, 207.0f, 17.0f);
		game.header.draw(g, 18.0f, 53.0f, 1);
		game.sprites.draw(g, 196.0f, 28.0f, 47);
		g.resetState();
		g.setStyle(Graphics.STYLE_NORMAL);
		g.draw(
				TextStyle.parse("10, , +1"),
				createTextBlock("<0>\u53ce\u652f",
						Strings.localize(periodLabels[cursors[0]])), 34.0f,
				30.0f);
		g.draw(TextStyle.parse("10, -17, +1"), "\u53ce\u5165", 108.0f, 30.0f);
		g.draw(TextStyle.parse("10, -21, +1"), "\u652f\u51fa", 168.0f, 30.0f);
		Game.drawPanelFrame(g, 12, 44, 197, 106);
		long totalIncome = 0L;
		long totalExpense = 0L;
		g.setColor(232, 255, 199);
		int offsetY = 0;
		// One stripe more than there are category names leaves room for the total row; stripe i is
		// 6 px tall at y = i*16+58.
		for (int i = 0; i < Catalog.categoryNames.length + 1; i++)
			g.drawRect(30.0f, i * 16 + 64 - 6, 161.0f, 6.0f);

		// The row count follows the ledger, but labels come from Catalog.categoryNames, so the
		// ledger must not have more rows than there are names.
		long[][] budget = game.player.ledger[cursors[0]];
		for (int i = 0; i < budget.length; i++) {
			offsetY = i * 16 + 52;
			g.setStyle(Graphics.STYLE_NORMAL);
			g.draw(Catalog.categoryNames[i], 34.0f, i * 16 + 52);

			if (i != 0 && i != 4) {
				g.setStyle(Graphics.STYLE_DIM);
				g.draw(formatMoney(budget[i][0], "\u4e07"), 132.0f, i * 16 + 52,
						4);
			}

			totalIncome += budget[i][0];

			if (i != 2) {
				g.setStyle(Graphics.STYLE_RIGHT);
				g.draw(formatMoney(budget[i][1], "\u4e07"), 192.0f, i * 16 + 52,
						4);
			}

			totalExpense += budget[i][1];
		}

		// offsetY still holds the last row's y, so the total lands 16 px below it; with an empty
		// ledger it stays 0 and the total is drawn at y 16.
		offsetY += 16;
		g.setStyle(Graphics.STYLE_NORMAL);
		g.draw("\u5408\u8a08", 34.0f, offsetY);
		g.setStyle(Graphics.STYLE_DIM);
		g.draw(formatMoney(totalIncome, "\u4e07"), 132.0f, offsetY, 4);
		g.setStyle(Graphics.STYLE_RIGHT);
		g.draw(formatMoney(totalExpense, "\u4e07"), 192.0f, offsetY, 4);
		g.setStyle(Graphics.STYLE_PLAIN);
		g.draw("\u6765\u5ba2", 121.0f, 154.0f);
		// Period 2 shows visitorsSpecial; the other periods show visitorsDefault.
		long visitors = game.player.visitorsDefault;
		if (cursors[0] == 2)
			visitors = game.player.visitorsSpecial;
		g.drawAligned(createTextBlock(
				"<co=28,28,255><0></co>\u4eba",
				Game.formatCount(visitors)), 192.0f, 154.0f, 4);
	}

	/**
	 * Draws nothing when player is null. Items are shown four per page; the page count is a
	 * ceiling, so 9 items give 2 plus 1 for the remainder, 3 pages. The page number is added to
	 * the title only when there is more than one page.
	 */
	private void drawRouteList(Graphics g) {
		if (player != null) {
			String title = createTextBlock("<0>\u306e\uff8a\uff9f\uff84\uff9b\uff70\uff99",
					player.name);
			int pageCount = items.size() / 4;
			if (items.size() % 4 != 0)
				pageCount++;
			Game.drawWindow(g, -1,
					1 < pageCount ? title + " " + (cursors[1] + 1) + "/"
							+ pageCount : title, 222, 196, 0, false);
			Game.drawPanelFrame(g, 12, 27, 199, 30);
			g.clipRect(14.0f, 29.0f, 195.0f, 26.0f);
			game.faces.draw(g, 14.0f, -171.0f, 6);
			game.faces.draw(g, 18.0f, 32.0f, 8, player.face);
			g.setColor(255, 255, 255);
			g.draw(player.name, 40.0f, 35.0f);
			game.sprites.draw(g, 108.0f, 35.0f, 52, 1);
			Game.drawGauge(g, 53, 142, 38, player.getProgress());
			if (100 <= player.getProgress())
				game.sprites.draw(g, 162.0f, 36.0f, 83);
			g.resetState();
			Game.drawPanelFrame(g, 12, 60, 198, 115);
			g.setStyle(Graphics.STYLE_NORMAL);
			g.draw("\u884c\u304d\u5148", 62.0f, 64.0f);
			g.draw("\u8cbb\u7528", 164.0f, 64.0f);
			int j = 0;
			// i walks the indices of page cursors[1]. j is the row 0 to 3, giving y = j*23+78, and
			// is compared with cursors[0] for the highlight. Indices past the end of the list are
			// skipped on the last page.
			for (int i = cursors[1] * 4; i < cursors[1] * 4 + 4; i++, j++)
				if (i < items.size()) {
					District district = (District) items.elementAt(i);
					g.setColor(145, 176, 128);
					g.fillRect(16.0f, j * 23 + 78, 190.0f, 22.0f);
					g.setColor(246, 255, 241);
					g.fillRect(17.0f, j * 23 + 79, 188.0f, 20.0f);
					g.setColor(126, 188, 92);
					g.fillRect(18.0f, j * 23 + 80, 186.0f, 18.0f);
					if (j == cursors[0]) {
						g.setStyle(Graphics.STYLE_FOCUS);
					} else {
						g.setColor(247, 255, 231);
					}
					g.drawRect(19.0f, j * 23 + 81, 185.0f, 17.0f);
					Game.drawFrameHighlight(g, j == cursors[0], 19, j * 23 + 81,
							181, 17, 2);
					Icon.draw(g, 10, 19, j * 23 + 81, 185, 17, 0xD0000 | j);
					g.setStyle(Graphics.STYLE_PLAIN);
					g.draw(district.name, 54.0f, j * 23 + 84);
					// The first matching case picks the icon: kind 4, kind 3, the player's current
					// district, kind 2, rank 0, then a nonzero tier (which uses frame tier-1).
					if (district.kind == 4)
						game.sprites.draw(g, 27.0f, j * 23 + 78 + 6 - 1 - 2 + 1, 34, 2);
					else if (district.kind == 3)
						game.sprites.draw(g, 27.0f, j * 23 + 78 + 6 - 1 - 2 + 1, 34, 1);
					else if (district.id == game.player.currentId)
						game.sprites.draw(g, 27.0f, j * 23 + 78 + 6 - 2, 28);
					else if (district.kind == 2)
						game.sprites.draw(g, 28.0f, j * 23 + 78 + 7 - 2, 87);
					else if (district.rank == 0)
						game.sprites.draw(g, 23.0f, j * 23 + 78 + 6, 58);
					else if (district.tier != 0)
						game.sprites.draw(g, 24.0f, j * 23 + 78 + 3, 73,
								district.tier - 1);
					// A positive price is drawn in red when it exceeds the player's money. A zero
					// price shows a free label, except kind 3 and kind 4, which show an estimate
					// instead.
					if (district.price > 0) {
						if (district.price <= game.player.getMoney())
							g.setStyle(Graphics.STYLE_PLAIN);
						else {
							g.setColor(255, 0, 0);
						}
						g.draw(
								formatMoney(
										district.price, "\u4e07"), 197.0f,
								j * 23 + 78 + 6, 4);
					} else {
						g.setStyle(Graphics.STYLE_PLAIN);
						String freemsg = Strings.localize("\u7121\u6599");
						if (district.kind == 3) {
							// Since 5*20/100 is 1, the estimate is scale times staff count,
							// floored at five per staff member. With scale 3 and 4 staff: 12 is
							// below 20, so 20 is shown.
							int spcnt = game.company.scale;
							spcnt *= game.player.getStaffCount();
							spcnt *= 5;
							spcnt *= 20;
							spcnt /= 100;
							if (spcnt < game.player.getStaffCount() * 5)
								spcnt = game.player.getStaffCount() * 5;
							freemsg = formatMoney(spcnt, "\u4e07") + "\uff5e";
						}
						if (district.kind == 4) {
							freemsg = formatMoney(500L, "\u4e07") + "\uff5e";
						}
						g.draw(freemsg, 197.0f, j * 23 + 78 + 6, 4);
					}
				}
			if (1 < pageCount)
				Game.drawScrollBar(g, 6, 119, 204);

			District sel = null;
			// Selected index = page*4 + row; an index past the list leaves sel null.
			int district_no = cursors[1] * 4 + cursors[0];
			if (district_no < items.size())
				sel = (District) items.elementAt(district_no);
			if (sel == null || sel.price == 0 || sel.price <= game.player.getMoney()) {
				Request route = null;
				// Looks for a request in mode 0 or 1 aimed at the selected district; when several
				// match, the last one wins.
				for (int i = 0; i < game.requests.length; i++) {
					Request request = game.requests[i];
					if ((request.mode == 0 || request.mode == 1)
							&& request.buildingIndex == sel.id)
						route = request;
				}
				if (route != null) {
					g.setStyle(Graphics.STYLE_PLAIN);
					// Ceiling of countdown/250: a countdown of 600 gives 2 with a remainder, so 3
					// is shown.
					int leftw = route.countdown / 250;
					if (route.countdown % 250 != 0)
						leftw++;
					g.drawAligned(
							formatText(
									"<po=m>\u671f\u9650\u307e\u3067\u6b8b\u308a <co=0,0,255><0>\u9031\u9593",
									leftw), 103.0f, 186.0f, 2);
				} else {
					g.setStyle(Graphics.STYLE_NORMAL);
					g.draw("\u884c\u304d\u5148\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044", 31.0f, 180.0f);
				}
			} else {
				g.setColor(255, 0, 0);
				g.draw("\u304a\u91d1\u304c\u305f\u308a\u307e\u305b\u3093", 111.0f, 180.0f, 2);
			}
			game.sprites.draw(g, 169.0f, 172.0f, 12);

		}
	}

	private void drawMainView(Graphics g) {
		// Centers the 240x240 layout on the display, in units of 1/4096 pixel; a display 320 wide
		// gives -(80*4096/2) = -163840.
		Graphics.setOffset(
				-((Display.getWidth() - 240) * 4096 / 2),
				-((Display.getHeight() - 240) * 4096 / 2));
		Graphics.begin(g);
		int i;
		if (mode3 == 0 || mode3 == 1 || mode3 == 2) {
			boolean effect_start = false;
			// A 2x2 grid: i/2 picks the row and i%2 the column, so i=3 lands at x 124, y 201.
			for (i = 0; i < 4; i++) {
				int y = 175 + i / 2 * 26;
				int x = 9 + i % 2 * 115;
				game.sprites.draw(g, x, y, 43);
				game.sprites.draw(g, x + 3, y + 2, 44, i);
				game.sprites.draw(g, x + 34, y + 2, 41, 10);
				int rank = game.player.getRank(i, 0);
				long next = Catalog
						.getCumulativeCost(rank + 1);
				long prev = Catalog
						.getCumulativeCost(rank);
				// Progress within the current rank is (value - cumulative(rank)) * 100 /
				// (cumulative(rank+1) - cumulative(rank)); with cumulative costs 1000 and 1500 and
				// a value of 1250, this gives 50.
				long cost = next - prev;
				long acv = game.player.getValueOf(i)
						- Catalog.getCumulativeCost(rank);
				int pv = (int) (acv * 100L / cost);
				game.drawValue(g, 41, rank, x + 62 + 8, y
						+ 2, 4);
				// At rank 99 a zero percent is shown as a full gauge.
				if (rank == 99 && pv == 0)
					pv = 100;
				Game.drawGauge(g, 42, x + 3, y
						+ 15, pv);
				g.clipRect(x + 3, y + 10, 104.0f, 10.0f);

				int newx = Game.drawNumberRight(g,
						25, budgetAmounts[i], x
								+ 107, y + 11
								+ budgetOffsets[i]);
				game.sprites.draw(g, newx - 11, y + 12
						+ budgetOffsets[i], 25,
						14);
				g.resetState();
				// Any gauge whose rank changed sets effect_start. The marker appears only while
				// effect.isReady() is true, and the effect is started once, after the loop.
				if (previousLevels[i] != rank)
					effect_start = true;
				if (previousLevels[i] != rank
						&& effect.isReady()) {
					game.sprites.draw(g, x + 32, y + 1,
							54);
				}
			}

			if (effect_start)
				effect.start();
		}

		if (mode3 == 5 || mode3 == 6) {
			boolean effect_start = false;
			for (i = 0; i < entries2.size(); i++) {
				int y = 175 + i / 2 * 26;
				int x = 9 + i % 2 * 113;
				g.setColor(57, 137, 179);
				g.fillRect(x, y, 108.0f, 39.0f);
				g.setColor(43, 74, 165);
				g.drawRect(x + 1, y + 1, 107.0f, 38.0f);
				g.setColor(57, 137, 179);
				g.fillRect(i * 113 + 13, 177.0f, 27.0f, 27.0f);
				g.setColor(17, 97, 139);
				g.drawRect(i * 113 + 14, 178.0f, 26.0f, 26.0f);
				g.clipRect(i * 113 + 14, 178.0f, 26.0f, 26.0f);
				Card card = (Card) entries2.elementAt(i);
				// Card variant 3 is used when remaining is zero or less; otherwise variant 1.
				int t = 1;
				if (card.remaining <= 0)
					t = 3;
				card.draw(g, i * 113 + 27, 206, t, 0);
				g.resetState();
				g.setColor(255, 255, 255);
				g.draw(TextStyle.parse("10, , +1"), card.title,
						i * 113 + 77, 180.0f, 2);
				game.sprites.draw(g, x + 34, y + 2 + 19, 41,
						10);
				int rank = card.getRank(0);
				long next = card.getCumulativeCost(rank + 1);
				long prev = card.getCumulativeCost(rank);
				long cost = next - prev;
				long acv = card.getValue()
						- card.getCumulativeCost(rank);
				// A zero cost span counts as 100 percent, which avoids dividing by zero.
				int pv = cost != 0L ? (int) (acv * 100L / cost) : 100;
				// A card whose rank moved shows rank+1 with its gauge; an unchanged rank shows
				// sprite 67 and a full gauge.
				if (card.savedRank != rank) {
					game.drawValue(g, 41, rank + 1, x + 62, y
							+ 2 + 19, 4);
					Game.drawGauge(g, 42, x + 3, y + 15
							+ 19, pv);
				} else {
					game.sprites.draw(g, x + 62, y + 2 + 19, 67);
					Game.drawGauge(g, 42, x + 3, y + 15
							+ 19, 100);
				}
				g.clipRect(x + 3, y + 10 + 19, 104.0f, 10.0f);
				int newx = Game.drawNumberRight(g,
						25, backup[i], x + 107, y
								+ 11 + 19);
				game.sprites.draw(g, newx - 11, y + 12
						+ 19, 25, 14);
				g.resetState();
				if (costs2[i] != rank)
					effect_start = true;
				if (costs2[i] != rank
						&& effect.isReady()) {
					game.sprites.draw(g, x + 32, y + 1
							+ 19, 54);
				}
			}

			if (effect_start)
				effect.start();
		}
		Graphics.end(g);
		Icon.flush(2);
	}

	private void drawRelationshipPanel(Graphics g) {
		// camera places the 208x120 panel on screen. The strip behind it is tiled from frame 46's
		// region, whose width is imgInfo[4] and height imgInfo[5]: whole tiles first, then the
		// leftover width, so a 50-px tile gives 4 tiles plus 8 px.
		int[] camera = Graphics.clipAround(208, 120, 0, 0,
				Display.getWidth(), Display.getHeight(), 2);
		int pos_x = camera[0], pos_y = camera[1];
		g.clipRect(pos_x, pos_y, 208.0f, cursors[0]);
		int[] imgInfo = game.sprites.frames[46].getRegion(0, 0);
		int sx_count = 208 / imgInfo[4];
		int last_w = 208 - imgInfo[4] * sx_count;
		Panel panel = game.sprites.panels[imgInfo[1]];
		for (int i = 0; i < sx_count; i++) {
			int dx3 = panel.getWidth() * i;
			g.draw(panel, pos_x + dx3, pos_y + 2, 0, 0,
					imgInfo[4], imgInfo[5]);
		}
		if (last_w != 0) {
			int dx3 = panel.getWidth() * sx_count;
			g.draw(panel, pos_x + dx3, pos_y + 2, 0, 0,
					last_w, imgInfo[5]);
		}
		// From here on, coordinates are relative to the panel's top-left corner.
		Graphics.translate(g, camera[0], camera[1]);
		g.setColor(41, 121, 195);
		g.fillRect(0.0f, 0.0f, 207.0f, 119.0f);
		g.setColor(124, 255, 149);
		g.fillRect(1.0f, 1.0f, 205.0f, 117.0f);
		g.setClipRect(0.0f, 0.0f, 208.0f, 21.0f);
		game.header.draw(g, 28 - (Strings.isWideLayout() ? 0 : 10), 31.0f, 1);
		game.sprites.draw(g,
				176 + (Strings.isWideLayout() ? 0 : 10), 7.0f, 47);
		g.resetState();
		g.setColor(4, 58, 19);
		g.draw(
				createTextBlock("<0> \u30dc\u30fc\u30ca\u30b9",
						nameStyle.name), 104.0f, 7.0f,
				Graphics.rgb(162, 245, 138), 2);
		String[] labels = { "\u53cb\u597d\u5ea6", "\u5b89\u5168\u5ea6", "\u5831\u916c", "\uff71\uff72\uff83\uff91" };
		for (int i = 2; i < labels.length; i++) {
			g.setColor(6, 98, 31);
			g.draw(
					labels[i], 20.0f, i * 18 + 46,
					Graphics.rgb(171, 247, 147), 1);
		}
		int bufSize = 0;
		String buf = createTextBlock("<0>\u3068\u306e\u53cb\u597d\u5ea6",
				player.name);
		bufSize = g.getFont().measure(buf);
		// Half the text width places the face left of the centered text, at 104 - half - 14.
		bufSize /= 2;
		g.setColor(4, 58, 19);
		g.draw(buf, 114.0f, 30.0f, Graphics.rgb(171, 247, 147), 2);
		game.faces.draw(g, 104 - bufSize - 10 - 4, 24.0f, 8,
				player.face);
		// The animated delta in scrollPos[0] is added to friendship and capped at friendshipMax.
		// For example, 80 plus 30 with a max of 100 gives 100, so the percent is 100 and the max
		// marker is drawn. The marker moves 10 px left per unit of measureWidth.
		int friendshipToDraw = player.friendship;
		friendshipToDraw += (int) scrollPos[0];
		boolean maxOver = false;
		if (player.friendshipMax <= friendshipToDraw) {
			friendshipToDraw = player.friendshipMax;
			maxOver = true;
		}
		int percent = friendshipToDraw * 100 / player.friendshipMax;
		Game.drawGauge(g, 81, 68, 65, percent);
		game.drawValue(g, 55, percent, 104, 50, 2);
		if (maxOver) {
			game.sprites.draw(g, (int) (104L - Game
					.measureWidth(percent) * 10L) - 24, 52.0f, 67);
		}

		g.setClipRect(30.0f, 29.0f, 57.0f, 36.0f);

		// The target percent is floored at 1, so the target value never shows 0 or less.
		int percentAlt = (int) scrollTarget[0] * 100 / player.friendshipMax;
		if (percentAlt <= 0)
			percentAlt = 1;
		game.drawValue(g, 55, percentAlt, 167, flags[0] + 46 + 4, 4);
		game.sprites.draw(g, (int) (159L - Game
				.measureWidth(percentAlt) * 10L - 12L + 8L),
				flags[0] + 46 + 4, 55, 10);
		g.resetState();
		g.setClipRect(51.0f, 74.0f, 146.0f, 20.0f);
		Game.drawLabel(g, "\\" + scrollPos[2], 25, 157, flags[2] + 84, 4, (byte) 0);

		g.resetState();
		g.setClipRect(59.0f, 93.0f, 136.0f, 22.0f);
		g.setColor(4, 58, 19);
		// Integer.MIN_VALUE marks an empty planet slot
		if (scrollTarget[3] != -2147483648L) {
			g.draw(game.planets[(int) scrollTarget[3]].name,
					124.0f, flags[3] + 101, 2);
		}
		g.resetState();
		// The bottom bars are drawn in screen space: the 240-tall layout is aligned to the
		// display's bottom edge, and the width excludes the margin on each side.
		int margin = Display.getMargin();
		int screenW = Display.getWidth() - margin * 2;
		Graphics.translate(g, margin, Display.getHeight() - 240);
		int barh_w;
		int bar_count;
		int w_left;
		// At stage 5 or above, the completion bar at completeRowY is added, clipped to the 26 px
		// above amountA. Stage 4 or above always draws the trust bar at amountA, so stage 5 shows
		// both bars.
		if (5 <= cursors[1]) {
			int bary = amountA - 26;

			g.clipRect(0.0f, bary, screenW, 26.0f);

			barh_w = screenW - 2;
			// Same tiling as the top strip: whole tiles of width imgInfo[4], then the leftover
			// w_left.
			bar_count = barh_w / imgInfo[4];
			w_left = barh_w - imgInfo[4] * bar_count;
			for (int i = 0; i < bar_count; i++) {
				g.draw(panel, panel.getWidth() * i + 1, completeRowY + 2, 0, 0, imgInfo[4], 25);
			}
			if (w_left != 0) {
				g.draw(panel, panel.getWidth() * bar_count + 1, completeRowY + 2, 0, 0, w_left, 25);

			}

			g.setColor(41, 121, 195);
			g.fillRect(1.0f, completeRowY, barh_w - 1, 24.0f);
			g.setColor(124, 255, 149);
			g.fillRect(2.0f, completeRowY + 1, barh_w - 1 - 2, 22.0f);

			String txt = createTextBlock("<0>\u3092\u5b8c\u5168\uff78\uff98\uff71\u3057\u307e\u3057\u305f",
					nameStyle.name);
			g.setColor(4, 58, 19);
			g.draw(txt, barh_w / 2, completeRowY + 6 + 1, Graphics.rgb(171, 247, 147), 2);

			game.sprites.draw(g, 6.0f, completeRowY + 4, 73, 1);
			game.sprites.draw(g, screenW - 25, completeRowY + 4, 73, 1);

			g.resetState();
		}

		if (4 <= cursors[1]) {
			int bary = amountA;

			g.clipRect(0.0f, 240.0f - 26, screenW, 26.0f);

			barh_w = screenW - 2;
			bar_count = barh_w / imgInfo[4];
			w_left = barh_w - imgInfo[4] * bar_count;
			for (int i = 0; i < bar_count; i++) {
				g.draw(panel, panel.getWidth() * i + 1, bary + 2, 0, 0, imgInfo[4], 25);
			}
			if (w_left != 0) {

				g.draw(panel, panel.getWidth() * bar_count + 1, bary + 2, 0, 0, w_left, 25);
			}
			g.setColor(41, 121, 195);
			g.fillRect(1.0f, bary, barh_w - 1, 24.0f);
			g.setColor(124, 255, 149);
			g.fillRect(2.0f, bary + 1, barh_w - 1 - 2, 22.0f);
			// The text carries the player's trust value, while the number at the right edge is
			// amountB.
			String txt = formatText("\u5b87\u5b99\u4fe1\u983c\u5ea6\u304c <0> \u306b\u306a\u3063\u305f!!",
					game.player.trust);

			g.setColor(4, 58, 19);
			g.draw(txt, barh_w / 2 - 4 - 4 - (Strings.isWideLayout() ? 0 : 20), bary + 6 + 1,
					Graphics.rgb(171, 247, 147), 2);

			game.sprites.draw(g, screenW - 51, bary + 3, 80, 0);
			game.drawValue(g, 41, amountB, screenW - 41, bary + 8);
			g.resetState();
		}
		Icon.flush(2);
	}

}
