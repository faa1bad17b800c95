/*
 * Runs a facility screen. drawPanel paints one of two views: a scrollable item list with a details
 * box, or an item-use animation with a stat table. updateState advances a small mode machine for
 * demolition confirmation and for stocking items into the actor's slots. Both read the shared
 * fields mode3, cursors, items and actor. items must hold at least one entry before any row is
 * read, and actor must be set for the use view and for the stock and demolish paths. Dialogs
 * opened by updateState are polled on later calls through the dialog field and its scale.
 */
package app.menu;

import app.model.Building;
import app.model.Item;
import entity.Actor;
import entity.SlotDef;
import core.Game;
import widget.Icon;
import kairo.android.anim.Scroller;
import kairo.android.env.Env;
import kairo.android.math.MathUtil;
import kairo.android.media.SoundBank;
import java.util.Vector;
import kairo.android.ui.FontSpec;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;

public final class FacilityScreen extends Screen
{
	/* ゲーム参照 */
	private static Game game;
	/* 入力 */
	private static Input input;

	public static int counter = 0;
	public int level;
	public int mode3;

	protected static final int[] keyMasks = {393216, 458752, 524288, 589824, 720896};

	protected static final boolean[] enabledFlags =
	{true, true, false, false, false};
	/**
	 * Per-stat vertical offset added to each value's y inside its clipped cell, indexed like
	 * statValues2 (0 upkeep, 1 fee, 2 entertainment, 3 culture); a nonzero offset pushes the
	 * number partly out of its clip.
	 */
	private int[] barOffsetsY;
	/**
	 * The same kind of vertical offset, applied to the delta numbers instead of the values.
	 */
	private int[] costsB;
	private int phase2;
	private int animOffset;
	private int cursorY2;
	/**
	 * Change per stat in the same index order, drawn in phase 3, and in phase 2 once effect has
	 * finished.
	 */
	private int[] deltas2;
	/**
	 * Stat values printed in the table; after phase 0 each is compared with the actor's current
	 * value to pick its colour.
	 */
	private int[] statValues2;
	/**
	 * animState[0] is fed to MathUtil.interpolate for the falling sprites and animState[1]
	 * switches to the landed frame; null hides them.
	 */
	private int[] animState;
	private int bounceTimer;
	private boolean ready;
	/**
	 * Index into game.iconImages drawn before the detail text; Integer.MIN_VALUE means the text is
	 * drawn alone and centred.
	 */
	private int foundIndex;
	private int messageTimer;

	private String message;
	public boolean active2;
	public FacilityScreen dialog = null;
	public int value = 0;
	/* カーソル指示 */
	private int[] cursors;
	private Actor actor;
	private Vector items;
	private Scroller effect;
	public int scrollOffset;
	/* グリッド */
	private int[][] grid;
	private String detail = "";
	private boolean flagD;
	private Scroller iconBase;

	private void drawPanel(Graphics g)
	{
		// Nothing is drawn for an empty list, which also keeps items.elementAt(cursors[0]) further
		// down from running on it.
		if (items.size() > 0) {
			if (mode3 == 0) {

				// 「アイテム一覧」
				Game.drawWindow(g, -1, "アイテム一覧", 222, 196, 0, false);

				g.clipRect(9, 25, 207, 17);
				game.uiSprites.draw(g, 18, 53, 1);
				g.resetClip();
				// ヘッダ
				g.setColor(Graphics.COLOR_HEADER);
				g.drawText(FontSpec.parse("10, , +1"), "アイテム名", 49, 28);

				// With an actor the header shows both a count and a use-count column; without one
				// the count header moves to x 184 into the freed column.
				if (actor != null) {
					g.drawText(FontSpec.parse("10, -7, +1"), "個数", 143, 28);
					g.drawText(FontSpec.parse("10, +1, +1"), "回数", 184, 28);
				}
				else g.drawText(FontSpec.parse("10, -18, +1"), "個数", 184, 28);

				// スクロールバー
				drawScrollBar(g, 215, 45, 100, items.size(), 6, 917504, 851968);

				// フレーム
				Game.drawBox(g, 12, 44, 199, 101);

				// items
				for (int i = cursors[1], i2 = 0; i < cursors[1] + 6; i++, i2++)
				{
					// Rows past the list end are skipped, leaving blanks in the six-row window; i2
					// is the screen row, so y = 46 + 16*i2, e.g. i2 = 2 gives 78.
					if (i < items.size())
					{
						if (i == cursors[0])
						{
							if (actor != null)
							{
								g.setColor(Graphics.COLOR_HIGHLIGHT);
								g.fillRect(13, 46 + i2 * 16, 197, 16);
							}
							Game.drawCursor(g, true, 17, 46 + i2 * 16, 197, 16, 3);
						}
						Item item = (Item) items.elementAt(i);
						int ic = item.id;
						Game.drawItemIcon(g, ic, 26, 46 + i2 * 16);

						if (item.kind == 0)
							game.icons.draw(g, 22, 46 + i2 * 16 + 2, 58);

						g.setColor(Graphics.COLOR_TEXT);
						g.drawString(item.name, 48, 49 + i2 * 16);

						if (actor != null)
							g.drawTextAligned(FontSpec.parse("12, -7, "), createTextBlock("<0>個", Game.formatNumber((long) item.getCount())), 168, 49 + i2 * 16, 4);
						else g.drawTextAligned(FontSpec.parse("12, -7, "), createTextBlock("<0>個", Game.formatNumber((long) item.getCount())), 206, 49 + i2 * 16, 4);

						if (actor != null)
						{
							g.setColor(Graphics.COLOR_HEADER);
							g.drawTextAligned(FontSpec.parse("12, -3, "), createNumberText("<0>回", actor.usageCounts[item.id]), 206, 49 + i2 * 16, 4);
						}
						// The touch id ORs 0xd0000 with the absolute list index so a tap
						// identifies its row; a sound is passed only when an actor is set.
						Icon.addTouchArea(g, 11, 13, 46 + i2 * 16, 197, 16, 0xd0000 | i, actor != null ? SoundBank.get(16) : null);
					}
				}

				// 說明
				Game.drawBox(g, 12, 148, 199, 44);

				g.setColor(Graphics.COLOR_LABEL);
				if (actor != null)
					g.drawText(FontSpec.parse("10, , +1"), "相性", 18, 175);

				g.drawText(FontSpec.parse("10, , +1"), "教養", 81, 175);
				g.drawText(FontSpec.parse("10, +10, +1"), "娯楽", 147, 175);

				// The details box always describes cursors[0], so that index must lie inside the
				// list.
				Item item = (Item) items.elementAt(cursors[0]);
				g.setColor(Graphics.COLOR_TEXT);
				g.drawStringAligned(item.description, 111, 155, 2);

				if (actor != null)
					game.icons.drawFrame(g, Env.isCompactLayout() ? 53 : 61, Env.isCompactLayout() ? 173 : 174, 74, item.getAffinity(actor.getBuilding().category));

				if (item.culture > 0)
				{
					// Positive culture uses style 77 with frame 14, negative uses 78 with frame
					// 15; the sign icon x is end - (digits+1)*10 + 3, e.g. culture 25 with the
					// non-compact end 147 gives 120.
					game.drawNumber(g, 77, item.culture, (Env.isCompactLayout() ? 0 : 10) + 137, 176, 4);
					game.icons.drawFrame(g, (Env.isCompactLayout() ? 0 : 10) + 137 - ((int) Game.digitCount(item.culture) + 1) * 10 + 3, 177, 77, 14);
				}
				else if (item.culture < 0)
				{
					game.drawNumber(g, 78, item.culture, (Env.isCompactLayout() ? 0 : 10) + 137, 176, 4);
					game.icons.drawFrame(g, (Env.isCompactLayout() ? 0 : 10) + 137 - ((int) Game.digitCount(item.culture) + 1) * 10 + 3, 177, 78, 15);
				}

				if (item.entertainment > 0)
				{
					// Entertainment follows the same rule with its end x at 203, or 205 outside
					// the compact layout.
					game.drawNumber(g, 77, item.entertainment, (Env.isCompactLayout() ? 0 : 2) + 203, 176, 4);
					game.icons.drawFrame(g, (Env.isCompactLayout() ? 0 : 2) + 203 - ((int) Game.digitCount(item.entertainment) + 1) * 10 + 3, 177, 77, 14);
				}
				else if (item.entertainment < 0)
				{
					game.drawNumber(g, 78, item.entertainment, (Env.isCompactLayout() ? 0 : 2) + 203, 176, 4);
					game.icons.drawFrame(g, (Env.isCompactLayout() ? 0 : 2) + 203 - ((int) Game.digitCount(item.entertainment) + 1) * 10 + 3, 177, 78, 15);
				}
			}
			else if (mode3 == 1)
			{
				// 「アイテムをつかう」
				Game.drawWindow(g, -1, "アイテムをつかう", 222, 178, 0, false);
				Icon.resetAreas(2);
				Item item = (Item) items.elementAt(cursors[0]);
				Game.drawBox(g, 12, 26, 198, 128);
				g.setClip(14, 28, 195, 88);
				Building building = actor.getBuilding();
				// In phase 5 the building is not drawn; four character sprites replace it.
				if (phase2 != 5) building.draw(g, 84, 68);
				if (phase2 == 0) Game.drawItemIcon(g, item.id, 103, animOffset);
				if (phase2 == 1) game.effectSprites.drawFrame(g, 111, animOffset + 6, 10, cursorY2);

				if (phase2 == 5)
				{
					for (int i = 0; i < 2; i++)
					{
						for (int i2 = 0; i2 < 2; i2++)
						{
							// With x = 84 + 30*(i2-i) and y = 68 + 15*(i+i2), the four sprites
							// land at (84,68), (114,83), (54,83) and (84,98), a diamond.
							game.charaSprites.drawFrame(g, i2 * 30 - i * 30 + 100 - 16, i * 15 + i2 * 15 + 92 - 40 + 16, 53, cursorY2);
						}
					}
				}
				if (flagD && 2 <= phase2 && iconBase.isBlinkOn()) game.icons.draw(g, 92, 33, 89);
				// The result banner shows in phases 6, 7 and 9 or whenever ready is set, at the
				// same animOffset that moves the item icon.
				if (phase2 == 6 || phase2 == 7 || ready || phase2 == 9){
					g.setRGB(253, 254, 250);
					g.fillRect(27, animOffset - 1, 168, 20);
					g.setRGB(143, 214, 255);
					g.drawRect(27, animOffset - 1, 167, 19);

					if (foundIndex != Integer.MIN_VALUE)
					{
						// With an icon, the text is centred 8 px right of 111 and the 16 px icon
						// sits just left of it: a text width of 60 gives xoffset 73 and the icon
						// box at 71.
						int xoffset = 111 - g.getFont().stringWidth(detail) / 2 - 8;
						g.setRGB(95, 184, 215);
						g.fillRect(xoffset - 2, animOffset + 1, 16, 16);
						game.iconImages[foundIndex].drawAt(g, xoffset - 2, animOffset + 1);
						g.setColor(Graphics.COLOR_LABEL);
						g.drawStringAligned(detail, 111 + 8, animOffset + 4, 2);
					}
					else
					{
						g.setColor(Graphics.COLOR_LABEL);
						g.drawStringAligned(detail, 111, animOffset + 4, 2);
					}
				}

				// Until animState[1] is set, the four sprites at posX take their y from v[1];
				// after that they are drawn with frame 77 at the fixed y 113.
				if (animState != null)
				{
					int[] posX =
					{32, 54, 171, 193};
					int[] v = new int[2];
					// 降下アニメーション
					if (animState[1] == 0)
					{
						MathUtil.interpolate(0, 147, 0, 76, 0, 113, animState[0], v);
						for (int i = 0; i < posX.length; i++) game.uiSprites.draw(g, posX[i], v[1], 75);
					}
					// 着地
					else
					{
						// Frame 77 is reset on every landed draw, before the four copies are
						// painted.
						game.uiSprites.frames[77].reset();

						for (int i = 0; i < posX.length; i++) game.uiSprites.draw(g, posX[i], 113, 77);
					}
				}
				g.resetClip();

				// Draws a 2x2 stat table: cells 96 px wide at x 14 and 112, rows at y 113 and 133,
				// a 40 px label area and a 54 px value area; only the second row gets a bottom
				// edge line.
				for (int i = 0; i < 2; i++)
				{
					for (int i2 = 0; i2 < 2; i2++)
					{
						int xoffset = i2 * 98 + 14, yoffset = i * 20 + 113;

						g.setRGB(111, 141, 176);
						g.drawRect(xoffset, yoffset, 96, 19);
						g.drawLine(xoffset + 40 + 1, yoffset + 1, xoffset + 40 + 1, yoffset + 19 - 1);
						g.setRGB(54, 79, 109);
						g.drawLine(xoffset, yoffset, xoffset + 97 - 1, yoffset);
						g.setRGB(50, 74, 255);
						g.fillRect(xoffset + 1, yoffset + 1, 40, 18);
						g.setRGB(210, 255, 248);
						g.fillRect(xoffset + 42, yoffset + 1, 54, 18);
						if (i == 1) {
							g.setRGB(54, 79, 109);
							g.drawLine(xoffset, yoffset + 20 - 1, xoffset + 97 - 1, yoffset + 20 - 1);
						}
					}
				}
				int gy = Env.isCompactLayout() ? 1 : 2;

				g.setRGB(255, 255, 255);
				g.drawTextAligned(FontSpec.parse("10, +18, +1"), "教養", 17, 117, gy);

				// Buildings of category 6 label the lower-left cell as a price instead of an
				// admission fee.
				if (building.category != 6)
					g.drawTextAligned(FontSpec.parse("10, +18, +1"), "見学料", 17, 137, gy);
				else g.drawTextAligned(FontSpec.parse("10, +18, +1"), "価格", 17, 137, gy);

				g.drawTextAligned(FontSpec.parse("10, +18, +1"), "娯楽", 115, 117, gy);
				g.drawTextAligned(FontSpec.parse("10, +18, +1"), "維持費", 115, 137, gy);

				// Values are shown in every phase except 1, 2 and 8.
				if (phase2 == 0 || phase2 == 3 || phase2 == 4 || phase2 == 5 || phase2 == 6 || phase2 == 7 || phase2 == 9 || phase2 == 10)
				{
					boolean check = phase2 != 0; // 使用後
					int[] colors =
					{79, 79, 79, 79};
					// 使用前の値との差で色を変える(維持費は下がると良い)
					if (check)
					{
						int[] values =
						{actor.upkeep, actor.fee, actor.entertainment, actor.culture};

						for (int i = 0; i < values.length; i++)
						{
							// Fee, entertainment and culture get 77 when the actor's value is
							// below statValues2 and 78 when above; upkeep, index 0, uses the
							// opposite mapping, following the note that lower upkeep is better.
							if (i != 0)
							{
								if (values[i] == statValues2[i]) colors[i] = 79;
								else if (values[i] < statValues2[i]) colors[i] = 77;
								else if (values[i] > statValues2[i]) colors[i] = 78;
							}
							else
							{
								if (values[i] == statValues2[i]) colors[i] = 79;
								else if (values[i] > statValues2[i]) colors[i] = 77;
								else if (values[i] < statValues2[i]) colors[i] = 78;
							}
						}
					}

					// Each value is clipped to its cell so only the part shifted by barOffsetsY
					// inside it shows; culture is top-left, entertainment top-right, fee
					// bottom-left and upkeep bottom-right.
					g.setClip(55, 118, 55, 10);
					Game.drawColoredNumber(g, colors[3], statValues2[3], 91, barOffsetsY[3] + 118);
					g.resetClip();
					g.setClip(153, 118, 55, 10);
					Game.drawColoredNumber(g, colors[2], statValues2[2], 189, barOffsetsY[2] + 118);
					g.resetClip();

					g.setClip(55, 138, 55, 11);
					// Fee and upkeep are drawn as money text, with a backslash prefix and
					// Game.formatNumber.
					Game.drawSpriteText(g, "\\" + Game.formatNumber(statValues2[1]), colors[1], 116, barOffsetsY[1] + 138, 4, (byte) 0);
					g.resetClip();

					g.setClip(153, 138, 55, 11);
					Game.drawSpriteText(g, "\\" + Game.formatNumber(statValues2[0]), colors[0], 214, barOffsetsY[0] + 138, 4, (byte) 0);
					g.resetClip();
				}
				// && binds tighter than ||, so deltas appear in phase 3 always, and in phase 2
				// only after effect reports finished.
				if (phase2 == 2 && effect.isFinished() || phase2 == 3)
				{
					// values holds each delta's end position and coordinates its clip origin, both
					// ordered upkeep, fee, entertainment, culture to match deltas2.
					int[][] values =
					{{189, 138},
							{91, 138},
							{189, 118},
							{91, 118}};
					int[][] coordinates =
					{
							{153, 138},
							{55, 138},
							{153, 118},
							{55, 118}};
					for (int i = 0; i < deltas2.length; i++) // stat changes
					{
						g.setClip(coordinates[i][0], coordinates[i][1], 55, 11);
						int[] position = values[i];
						if (i != 0)
						{
							if (deltas2[i] > 0)
							{
								game.drawNumber(g, 77, deltas2[i], position[0], position[1] + costsB[i], 4);
								game.icons.drawFrame(g, position[0] - ((int) Game.digitCount(deltas2[i]) + 1) * 10 + 3, position[1] + 1 + costsB[i], 77, 14);
							}
							else if (deltas2[i] < 0)
							{
								game.drawNumber(g, 78, deltas2[i], position[0], position[1] + 1 + costsB[i], 4);
								game.icons.drawFrame(g, position[0] - ((int) Game.digitCount(deltas2[i]) + 1) * 10 + 3, position[1] + 1 - 1 + 1 + costsB[i], 78, 15);
							}
						}
						else
						{
							// For upkeep the styles swap: a positive delta draws with 78 and a
							// negative one with 77, matching the colour rule above.
							if (deltas2[i] > 0)
							{
								game.drawNumber(g, 78, deltas2[i], position[0], position[1] + costsB[i], 4);
								game.icons.drawFrame(g, position[0] - ((int) Game.digitCount(deltas2[i]) + 1) * 10 + 3, position[1] + 1 + costsB[i], 78, 14);
							}
							else if (deltas2[i] < 0)
							{
								game.drawNumber(g, 77, deltas2[i], position[0], position[1] + 1 + costsB[i], 4);
								game.icons.drawFrame(g, position[0] - ((int) Game.digitCount(deltas2[i]) + 1) * 10 + 3, position[1] + 1 - 1 + 1 + costsB[i], 77, 15);
							}
						}
						g.resetClip();
					}
				}
				else if (phase2 == 4 || phase2 == 7)
				{
					// Phases 4 and 7 show a confirm button in place of the deltas.
					g.drawButton("了解", 111, 161, Graphics.COLOR_TEXT, true, Graphics.COLOR_HIGHLIGHT, 2, 0, 0);
					Game.drawButtonCursor(g, true, g.lastButton, 2);
				}
				if (phase2 == 8)
				{
					g.setRGB(255, 0, 0);
					// bounceTimer is clamped at 0 so the text settles at y 160; while positive it
					// sits lower and the 20 px clip cuts it off.
					int alpha = bounceTimer;
					if (alpha < 0) alpha = 0;
					g.setClip(3, 156, 217, 20);
					g.drawStringAligned("効果がなかった", 111, 160 + alpha, 2);

					g.resetClip();
				}

				if (phase2 == 10)
				{
					// messageTimer drives the wrapped message the same way, settling at y 160.
					int alpha = messageTimer;
					if (alpha < 0) alpha = 0;
					g.setClip(3, 156, 217, 20);
					g.setColor(Graphics.COLOR_TEXT);
					g.drawWrapped(message, 111, alpha + 160, 2);
					g.resetClip();
				}
			}
		}
	}

	private boolean updateState()
	{
		// mode3 0 is browsing, 1 a pending demolition confirmation, 2 picking an item for stock
		// slot cursors[0], and 3 a pending overwrite confirmation.
		if (mode3 == 0)
		{
			setSoftKeys(Game.keyCodes[12], Game.keyCodes[3]);
			// Key 3 closes the screen and returns closeScreen's result; key 12 deactivates the
			// screen and opens the demolition question.
			if (Game.isPressed(3)) return closeScreen();
			else if (Game.isPressed(12)) // 撤去の確認
			{
				setActive(false);
				mode3 = 1;
				dialog = createDialog(createTextBlock("<0>を撤去しますか", actor.getBuilding().name));
				showDialog(dialog);
			}
			else
			{
				// In browse mode cursors[0] wraps against game.selector.count, not items.size().
				cursors[0] = wrapIndex(cursors[0], game.selector.count, 0);
				if (input.isTriggered(1048576)) mode3 = 2;
			}
		}
		else if (mode3 == 1)
		{
			// 撤去確認の結果
			if (dialog != null)
			{
				// A dialog scale of 0 is taken as yes: the actor is demolished and the screen
				// closes. Any other scale returns to browsing. While dialog is null the mode stays
				// 1.
				if (dialog.scale == 0)
				{
					game.world.demolish(actor, 0, 0, false, true);
					return closeScreen();
				}
				else
				{
					mode3 = 0;
					dialog = null;
				}
			}
		}
		else if (mode3 == 2)
		{
			setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
			if (Game.isPressed(3))
			{
				setActive(true);
				mode3 = 0;
			}

			else
			{
				// Scrolling moves cursors[1] and cursors[2] with 7 passed as the page size, while
				// cursors[0] keeps the target slot.
				int[] scrolled = Game.scroll(cursors[1], cursors[2], items.size(), 7, false);
				cursors[1] = scrolled[0];
				cursors[2] = scrolled[1];

				if (input.isTriggered(1048576))
				{
					// 既に並んでいる商品は選べない
					boolean check = true;
					// The loop has no break: once any slot holds the item at cursors[1], check
					// stays false, so the press does nothing and mode 2 stays open.
					for (int i = 0; i < actor.stockSlots.length; i++)
					{
						int[] slot = actor.stockSlots[i];
						check = ((Item) items.elementAt(cursors[1])).id == slot[0] ? false : check;
					}
					if (check)
					{
						int[] slot = actor.stockSlots[cursors[0]];
						// Integer.MIN_VALUE marks an empty slot, which is filled at once with its
						// count reset to 0; an occupied slot asks first.
						if (slot[0] != Integer.MIN_VALUE) // 上書き
						{
							dialog = createChoice(createTextBlock("<0>の在庫を破棄して\n商品を入れ替えます", game.itemTable[slot[0]].name), 1);
							showDialog(dialog);
							mode3 = 3;
						}
						else
						{
							slot[0] = ((Item) items.elementAt(cursors[1])).id;
							slot[1] = 0;
							setActive(true);

							mode3 = 0;
						}
					}
				}
			}
		}
		else if (mode3 == 3)
		{
			// 入れ替え確認の結果
			if (dialog.scale == 0)
			{
				// A confirmed replacement writes the item at cursors[1] into slot cursors[0] and
				// resets its count to 0, discarding the old stock; a cancel goes back to picking.
				int[] slot = actor.stockSlots[cursors[0]];
				slot[0] = ((Item) items.elementAt(cursors[1])).id;
				slot[1] = 0;
				dialog = null;
				mode3 = 0;
			}
			else
			{
				dialog = null;
				mode3 = 2;
			}
		}
		// Every path except the two closeScreen returns yields true.
		return true;
	}

	private static FacilityScreen createSlotGrid()
	{
		FacilityScreen gs = new FacilityScreen(36, 2);
		// All cells start at -1, so grid cells no slot reaches stay -1.
		gs.grid = new int[7][2];
		for (int i = 0; i < gs.grid.length; i++)
			for (int j = 0; j < gs.grid[i].length; j++) gs.grid[i][j] = -1;
		int number = 0;
		int gx = 0, gy = 5, gx2 = 0;
		// 種別 0,2 は上の5行、種別 1 は下の2行に並べる
		for (int i = 1; i < game.slotDefs.length; i++)
		{
			// The loop starts at 1, so game.slotDefs[0] is never placed.
			SlotDef slot = game.slotDefs[i];
			// Types 0 and 2 fill rows 0 to 4 column by column: the sixth such slot wraps number to
			// 0 and lands at grid[0][1]. The grid holds ten, and an eleventh would index column 2,
			// past the array.
			if (slot.type == 0 || slot.type == 2)
			{
				gs.grid[number][gx] = slot.id;
				number++;
				number %= 5;
				if (number == 0) gx++;
			}
			if (slot.type == 1)
			{
				// Type 1 fills rows 5 and 6 across: the first two go to grid[5][0] and grid[5][1],
				// the next two to row 6, and a fifth would reach row 7. Other types are not
				// placed.
				gs.grid[gy][gx2] = slot.id;
				gx2++;
				gx2 %= 2;
				if (gx2 == 0) gy++;
			}
		}
		return gs;
	}

}
