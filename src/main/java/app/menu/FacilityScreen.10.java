/*
 * Drives a facility menu screen: update runs a small per-mode state machine (save, settings, help
 * text, notices and yes/no dialogs), and the draw helpers paint the shop slot and item-change
 * pages and the two status pages. State is shared through instance fields: phase picks the step or
 * page, cursors holds selection and scroll, dialog keeps a pending child dialog whose answer is
 * read on a later update, and lineIndex with button track the help line. When leaving, update
 * passes through the result of exitScreen, show or controller.quit. The draw code reads game data
 * (catalog, stats, skills) and registers touch areas whose ids carry a page tag in the high bits
 * and an index in the low bits.
 */
package app.menu;

import app.data.Catalog;
import app.data.Facility;
import app.data.SlotDef;
import app.game.Game;
import app.model.Item;
import app.ui.Icon;
import java.util.Vector;

import kairo.android.sound.Sound;
import kairo.android.ui.FontSpec;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.ui.TextBox;
import kairo.android.util.Lang;

/**
 * Facility screen: saving, settings, help text, exit dialogs,
 * shop slot pages and status pages.
 */
public final class FacilityScreen extends Screen {
	/**
	 * Static, so every instance of this screen shares one game and one input reference.
	 */
	private static Game game;
	private static Input input;
	/**
	 * Created on the first update of modes 4 and 5 and then left non-null, so the next update
	 * reads its answer instead of opening another dialog.
	 */
	public FacilityScreen dialog = null;

	public boolean active;
	/**
	 * In save mode this steps 0, 1, 2 (background, save once, wait to close); the shop page draws
	 * the slot list at 0 and the item-change list at 2; the status page draws page 0 or 1 and
	 * shows phase+1 in its title.
	 */
	public int phase;
	public static final int[][] ITEM_RANGE_2 = { { 5, 3 }, { 23, 29, 24, 8 } };
	public static final int[][] ITEM_RANGE_3 = { { 22, 4 }, { 45, 21, 30, 26, 27 } };

	/**
	 * On the item-change page [1] is an absolute index into items and [2] is the first visible
	 * one, so the rows [2] to [2]+6 are drawn.
	 */
	private int[] cursors;	// [0]=slot or column, [1]=item or row, [2]=scroll

	private int menuMode;
	private int frameCount;
	public int optionIndex = 0;
	public int blinkTimer = 0;
	private Facility actor = null;
	private Vector items = null;
	public int counter = 0;
	private int lineIndex = 0;
	private TextBox button = null;
	/**
	 * Skill grid by row and column; entries index game.skills, and a negative entry is an empty
	 * cell.
	 */
	private int[][] grid = null;
	private Controller controller;
	public int value;

	// Labels, parameter keys, flags for values stored inverted, and option counts for the settings page.
	protected static final String[] tabNames = { "画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転" };
	protected static final int[] keyMasks    = { 393216, 458752, 524288, 589824, 720896 };
	protected static final boolean[] enabledFlags = { true, true, false, false, false };
	/**
	 * Each count bounds the wrap-around in handleTabInput, so BGM and sound effect cycle through
	 * six values and the rest through two.
	 */
	protected static final int[] optionCounts = { 2, 2, 6, 6, 2 };

	/**
	 * Updates the screen for the current menu mode:
	 *   0 = save, 1 = settings, 2 = help text, 3 = high score notice,
	 *   4 = exit dialog, 5 = connect dialog.
	 */
	private boolean update() {
		// Defaults to true, so a mode that does nothing this update keeps the screen open.
		boolean leave = true;
		if (menuMode == 0) {
			if (phase == 0) {
				setBackground(Game.PALETTE[0], Game.PALETTE[0]);
				phase = 1;
			} else if (phase == 1) {
				// The save runs one update after phase 0 set the background; on failure an error
				// choice is shown and the screen exits at once, so phase 2 is never reached.
				try {
					game.save(false);
				} catch (Exception ex) {
					ex.printStackTrace();
					show(createChoice("セーブに失敗しました", 0));
					return exitScreen();
				}
				phase = 2;
			} else if (phase == 2) {
				setBackground(Game.PALETTE[0], Game.PALETTE[3]);
				// Either this key or button 3 closes the screen once the save is done.
				if (input.isDown(1048576)) {
					return exitScreen();
				}
				if (Game.isButtonPressed(3)) {
					return exitScreen();
				}
			}
		}

		if (menuMode == 1) {
			leave = handleTabInput();
		} else if (menuMode == 2) {
			setBackground(Game.PALETTE[0], Game.PALETTE[3]);
			if (Game.isButtonPressed(3)) {
				return exitScreen();
			}
			// The help line is only refreshed when it changes; the second-to-last entry is not shown.
			int prev = lineIndex;
			lineIndex = wrapIndex(lineIndex, game.helpTexts.length - 1, 1);
			// A null button forces the first build even when the index did not move; afterwards
			// the box is only rewritten when the index changed.
			if (lineIndex == game.helpTexts.length - 2 || (lineIndex == prev && button != null)) {
				// nothing new to show
			} else {
				// The text box is built lazily, once, with a position and alignment that depend on
				// the language.
				if (button == null) {
					button = new TextBox();
					if (Lang.isJapanese()) {
						button.setPosition(146.0f, 124.0f);
						button.setAlign(4);
					} else {
						button.setPosition(186.0f, 124.0f);
						button.setAlign(8);
						button.setSpacing(10);
					}
					button.setDuration(3000);
					button.setColor(Graphics.COLOR_TEXT);
				}
				// Tabs in the help text become line breaks.
				button.setText(game.helpTexts[lineIndex].replace('\t', '\n'));
				button.show();
			}
		} else if (menuMode == 3) {
			// The notice is shown and the screen exits in the same update.
			show(fromEntry(-1, "ハイスコアは<br>正式版でご利用頂けます!!", null, ""));
			leave = exitScreen();
		} else if (menuMode == 4) {
			if (dialog == null) {
				dialog = createOptions("ゲームを終了します", 1, 1, "はい,いいえ");
				leave = show(dialog);
			} else {
				// Answer 0 (the first option) quits the game; any other answer just closes the
				// screen.
				leave = dialog.answer == 0 ? controller.quit() : exitScreen();
			}
		} else if (menuMode == 5) {
			if (dialog == null) {
				dialog = createChoice("ゲームを終了して\nサンプルポータルへ接続します", 1);
				leave = show(dialog);
			} else {
				int answer = dialog.answer;
				// Any answer closes the screen.
				leave = exitScreen();
			}
		}
		return leave;
	}

	/**
	 * Shop page: slot list with stock, culture and price, upkeep row;
	 * plus the item change page (candidate list with scroll bar).
	 */
	private void drawShopPage(Graphics g2) {
		if (phase == 0) {
			Game.drawFrame(g2, -1, actor.getType().name, 222, 163, 0, false);
			g2.setClip(9, 144, 207, 16);
			game.sprites.draw(g2, 18, 171, 1);
			game.icons.draw(g2, 201, 146, 47);
			g2.clearClip();

			Game.drawPanel(g2, 7, 28, 208, 86);
			// Slot list with a header row.
			g2.setColor(195, 220, 196);
			g2.drawLine(7, 44, 215, 44);
			g2.setColor(Graphics.COLOR_LABEL);
			g2.drawString(FontSpec.parse("10, , +1"), "商品", 40, 31);

			g2.drawString(FontSpec.parse("10, -1, +1"), "在庫", 109, 31);
			g2.drawString(FontSpec.parse("10, -7, +1"), "教養", 149, 31);
			g2.drawString(FontSpec.parse("10, , +1"), "価格", 185, 31);
			// Rows are 17 px apart; for slot 2 the highlight starts at y = 2*17+46 = 80.
			for (int i = 0; i < game.stats.slotCount; ++i) {
				// f[0] indexes itemCatalog, or is negative for an empty slot; f[1] fills the stock
				// column.
				int[] f = actor.slots[i];
				if (cursors[0] == i) {
					g2.setColor(Graphics.COLOR_SELECTED);
					g2.fillRect(15, i * 17 + 44 + 1 + 1, 196, 16);
				}
				if (f[0] >= 0) {
					String name = game.itemCatalog[f[0]].name;
					g2.setColor(95, 184, 215);
					g2.fillRect(15, i * 17 + 45 + 1, 16, 16);
					Game.drawItemIcon(g2, f[0], 15, i * 17 + 45 + 1);
					g2.setColor(Graphics.COLOR_TEXT);
					g2.drawString(name,
							34, i * 17 + 46 + 1 + 1);

					g2.drawString(String.valueOf(f[1]) + "", 121, i * 17 + 46 + 1 + 1, 2);
					g2.drawString(FontSpec.parse("12, -2, "), game.itemCatalog[f[0]].culture + "", 163, i * 17 + 46 + 1 + 1, 2);
					g2.drawString(FontSpec.parse("12, +3, "), formatMoney(game.itemCatalog[f[0]].price, "万"), 209, i * 17 + 46 + 1 + 1, 4);
				} else {
					g2.setColor(Graphics.COLOR_DIM);

					g2.drawString("設定なし", 34 + 3, i * 17 + 46 + 1 + 1);
				}
				if (cursors[0] == i) {
					Game.drawCursor(g2, true, 15, i * 17 + 44 + 1, 190, 15, 3);
				}
				// The touch id keeps the slot index in the low bits, so slot 3 registers as
				// 0xd0003.
				Icon.addTouchArea(g2, 3, 15, i * 17 + 44 + 1 + 1, 196, 16, 0xd0000 | i);
			}

			// Upkeep row.
			Game.drawPanel(g2, 7, 119, 208, 23);
			g2.setColor(111, 141, 176);
			g2.drawRect(9, 121, 204, 19);
			g2.drawLine(70, 122, 70, 139);
			g2.setColor(54, 79, 109);
			g2.drawLine(9, 121, 213, 121);
			g2.setColor(50, 74, 255);
			g2.fillRect(10, 122, 70, 18);
			g2.setColor(210, 255, 248);
			g2.fillRect(71, 122, 142, 18);

			g2.setColor(255, 255, 255);
			g2.drawString(FontSpec.parse("12, -4, "), "維持費", 23, 125);
			Game.drawNumber(g2, actor.upkeep() + "", 79, 141, 126, 2, (byte) 0);
			// Hint line at the bottom.
			g2.drawEdgedString("タッチで商品を変更", 111, 146, Graphics.COLOR_TEXT, false, Graphics.COLOR_SELECTED, 2, 0, 0);
		} else if (phase == 2) {
			Game.drawFrame(g2, -1, "商品変更", 222, 196, 0, false);
			Game.drawPanel(g2, 7, 44, 204, 127);
			// Item change page: candidate list with scroll bar.
			int[] cl = cursors;
			drawCompare(g2, 215, 45, 127, items.size(), 7, 983040, 917504);
			// Column headers.
			g2.setColor(Graphics.COLOR_DIM);
			g2.drawString(FontSpec.parse("10, -2, +1"), "商品", 44, 28);
			g2.drawString(FontSpec.parse("10, , +1"), "在庫", 104, 28);
			g2.drawString(FontSpec.parse("10, -8, +1"), "教養", 146, 28);
			g2.drawString(FontSpec.parse("10, -2, +1"), "価格", 184, 28);
			// Becomes true when the selected candidate already sits in a slot, which picks the
			// hint text at the bottom.
			boolean in = false;
			// i is the absolute item index and idx the visible row; with cursors[2]=5 and 9 items,
			// items 5 to 8 fill rows 0 to 3 and the size check skips the rest.
			for (int i = cursors[2], idx = 0; i < cursors[2] + 7; ++i, ++idx) {
				if (i < items.size()) {
					Item it = (Item) items.elementAt(i);
					// Shade items already placed in a slot
					boolean dim = false;
					// Checks every slot; a match shades the row and dims the name, and several
					// matches draw the shade again.
					for (int j = 0; j < actor.slots.length; ++j) {
						if (it.id == actor.slots[j][0]) {
							Game.drawShade(g2, 17, idx * 17 + 49, 191, 16);
							dim = true;
							if (cursors[1] == i) {
								in = true;
							}
						}
					}
					if (cursors[1] == i) {
						g2.setColor(Graphics.COLOR_SELECTED);
						g2.fillRect(17, idx * 17 + 49, 191, 16);
					}
					g2.setColor(95, 184, 215);
					g2.fillRect(14, idx * 17 + 52 - 3, 16, 16);
					Game.drawItemIcon(g2, it.id, 14, idx * 17 + 52 - 3);
					if (cursors[1] == i) {
						Game.drawCursor(g2, true, 15, idx * 17 + 49, 191, 16, 3);
					}
					g2.setColor(Graphics.COLOR_TEXT);
					if (dim) {
						g2.setColor(Graphics.COLOR_DIM);
					}
					g2.drawString(it.name, 31, idx * 17 + 52);
					g2.setColor(Graphics.COLOR_TEXT);
					// Stock, culture and price columns.
					g2.drawString(String.valueOf(it.stock) + "", 118, idx * 17 + 52, 2);
					g2.drawString(FontSpec.parse("12, -2, "), it.culture + "", 160, idx * 17 + 52, 2);
					g2.drawString(FontSpec.parse("12, +2, "), formatMoney(it.price, "万"), 206, idx * 17 + 52, 4);
					// The id uses the absolute index i, so a tap picks the same item whatever the
					// scroll position.
					Icon.addTouchArea(g2, 11, 17, idx * 17 + 49, 191, 16, 0xe0000 | i, Sound.effect(16));
				}
			}
			g2.setColor(Graphics.COLOR_TEXT);
			g2.drawString(in ? "設定されています" : "タッチで変更できます", 111, 178, 2);
		}
	}

	/**
	 * Handles input on the settings page.
	 * Returns true while staying, or the result of exitScreen() when leaving.
	 */
	private boolean handleTabInput() {
		setBackground(Game.PALETTE[0], Game.PALETTE[3]);
		frameCount++;
		// Cycles 0 to 19.
		blinkTimer = (++blinkTimer) % 20;
		if (keys.isPressed(131072)) {
			// Steps to the previous option with wrap-around, so 0 goes to 4.
			optionIndex = (optionIndex - 1 + tabNames.length) % tabNames.length;
		}
		if (keys.isPressed(524288)) {
			optionIndex = (optionIndex + 1) % tabNames.length;
		}
		// From here i is the index as displayed, not as stored.
		int i = getValue(keyMasks[optionIndex], 0);
		// Inverted parameters are flipped, so a stored 0 shows as 1.
		if (enabledFlags[optionIndex]) {
			i = (i + 1) % 2;
		}
		// For rotation a stored -1 shows as 0 and any other stored value shows as 1.
		if (optionIndex == 4) {
			if (i == -1) {
				i = 0;
			} else {
				i = 1;
			}
		}
		int j;
		// While flag 13 is 1 the speed option ignores the step keys.
		if (optionIndex == 1 && game.config.flags[13] == 1) {
			j = i;
		} else {
			if (keys.isPressed(65536)) {
				// Steps back with wrap-around: BGM at 0 with six options goes to 5.
				j = (i - 1 + optionCounts[optionIndex]) % optionCounts[optionIndex];
			} else {
				j = i;
			}
			// Applied after the backward step, so pressing both keys in one update leaves the
			// value unchanged.
			if (keys.isPressed(262144)) {
				j = (j + 1) % optionCounts[optionIndex];
			}
		}
		// Only on a change is the index mapped back to storage form (flipped again, or for
		// rotation 0 to -1 and 1 to the device orientation) before applyParam writes it.
		if (i != j) {
			if (enabledFlags[optionIndex]) {
				j = (j + 1) % 2;
			}
			if (optionIndex == 4) {
				if (j == 0) {
					j = -1;
				} else {
					j = Device.getOrientation();
				}
			}
			applyParam(keyMasks[optionIndex], j);
		}

		if (Game.isButtonPressed(3)) {
			// A failing config save is ignored, and the screen still exits.
			try {
				currentGame.saveConfig();
			} catch (Exception e) {
			}
			return exitScreen();
		}
		return true;
	}

	/**
	 * Status pages: page 1 shows per-unit stats, four levels with gauges
	 * and battle counts; page 2 shows the skill grid with details of the
	 * selected skill.
	 */
	private void drawStatusPage(Graphics g2) {
		Game.drawFrame(g2, -1, Lang.translate("ステータス") + " " + (1 + phase) + "/2", 222, 196, 0, true);
		if (phase == 0) {
			Game.drawPanel(g2, 12, 27, 198, 128);
			{
				// Sprite
				game.sprites.frames[74].reset();
				game.sprites.draw(g2, 43, 83, 74);
			}
			Game.drawPanel(g2, 71, 31, 129, 61);
			game.icons.draw(g2, 73, 64, 97);
			g2.setColor(119, 148, 120);
			// Per-unit stats header
			g2.drawString(FontSpec.parse("12, -8"), "1体あたり…", 82, 40);
			g2.setColor(Graphics.COLOR_LABEL);
			g2.drawString(FontSpec.parse("10, -8, +1"), Lang.isJapanese() ? "知力" : "Int", 82, 56);
			g2.drawString(FontSpec.parse("10, -8, +1"), "HP", 82, 72);

			g2.drawString(FontSpec.parse("10, -12, +1"), "早さ", 137, 56);
			g2.drawString(FontSpec.parse("10, -12, +1"), "攻撃", 137, 72);
			// Right-aligned stat values (Int/HP/speed/attack)
			game.drawDigits(g2, 25, game.stats.intelligence, Lang.isJapanese() ? 134 : 122, 57, 4);
			game.drawDigits(g2, 25, game.stats.hp, Lang.isJapanese() ? 134 : 122, 73, 4);
			game.drawDigits(g2, 25, game.stats.speed(), Lang.isJapanese() ? 195 : 197, 57, 4);
			game.drawDigits(g2, 25, game.stats.attack(), Lang.isJapanese() ? 195 : 197, 73, 4);
			g2.setColor(175, 184, 241);
			g2.drawRect(15, 97, 191, 53);
			g2.setColor(226, 232, 251);
			g2.drawRect(16, 98, 189, 51);
			g2.setColor(136, 141, 136);
			g2.drawRect(17, 99, 187, 49);
			g2.setColor(41, 49, 94);
			g2.fillRect(18, 100, 186, 48);
			// The four levels sit in a 2 by 2 grid: i=3 is drawn at x=122, y=126.
			for (int i = 0; i < 4; ++i) {
				int y = 102 + i / 2 * 24;
				int x = 34 + i % 2 * 88;
				game.icons.drawFrame(g2, x + 3, y + 2, 44, i);
				game.icons.drawFrame(g2, x + 34, y + 2, 41, 10);
				int z = game.stats.level(i, 0);
				// unit is the experience from level z to z+1, and x2 the percentage of it gained;
				// with levelExp 100 and 300 and experience 150, x2 = 50*100/200 = 25.
				long unit = Catalog.levelExp(z + 1) -
						Catalog.levelExp(z);
				int x2 = (int) ((game.stats.experience(i) -
						Catalog.levelExp(z)) * 100L / unit);
				// Level number (right-aligned)
				game.drawDigits(g2, 41, z, x + 62 + 8, y + 2, 4);
				// At level 255 or higher the gauge is forced full.
				if (255 <= z) {
					x2 = 100;
				}
				Game.drawGauge(g2, 42, x + 3, y + 15, x2);
			}
			g2.setColor(Graphics.COLOR_LABEL);
			g2.drawString("戦闘した回数", 35, 161);
			g2.drawString("全滅した回数", 35, 177);
			// Right-aligned counts.
			g2.setColor(Graphics.COLOR_DIM);
			// Counts are formatted, placed into the template and right-aligned at x=190.
			String s = fillTemplate("<0>回", Game.formatNumber(game.stats.battles));
			g2.drawString(s, 35 + 155, 161, 4);

			s = fillTemplate("<0>回", Game.formatNumber(game.stats.wipeouts));
			g2.drawString(s, 35 + 155, 177, 4);

		} else {
			if (phase == 1) {
				g2.setColor(Graphics.COLOR_TEXT);
				g2.drawString("特技一覧", 111, 27, 2);
				Game.drawPanel(g2, 12, 43, 198, 108);
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[i].length; j++) {
						// Columns are 107 px apart and rows 15 px, and each cell is 88 by 15
						// including its border.
						int x = 14 + j * 107, y = 45 + i * 15;
						g2.setColor(221, 233, 215);
						g2.drawRect(x, y, 87, 14);

						if (grid[i][j] >= 0) {
							SlotDef fu = game.skills[grid[i][j]];
							// lockState 0 fills the cell by kind and later draws the name; any
							// other state is grey and nameless, like an empty cell.
							if (fu.lockState == 0) {
								if (fu.kind == 0 || fu.kind == 2) {

									g2.setColor(224, 255, 209);
									g2.fillRect(x + 1, y + 1, 86, 13);
								}

								if (fu.kind == 1) {
									g2.setColor(170, 231, 249);
									g2.fillRect(x + 1, y + 1, 86, 13);
								}
							} else {
								g2.setColor(147, 163, 167);
								g2.fillRect(x + 1, y + 1, 86, 13);
							}
						} else {

							g2.setColor(147, 163, 167);
							g2.fillRect(x + 1, y + 1, 86, 13);
						}

						if (i == cursors[1] && j == cursors[0]) {
							g2.setColor(Graphics.COLOR_SELECTED);
							g2.fillRect(x, y, 88, 15);

							Game.drawCursor(g2, true, x, y, 88, 15, 2);
						}
						if (grid[i][j] >= 0) {
							SlotDef fu = game.skills[grid[i][j]];
							if (fu.lockState == 0) {
								g2.setColor(70, 94, 81);
								g2.drawString(fu.name, x + 45, y + 2, 2);
							}
						}
						// The touch rectangle is inset one pixel inside the drawn border.
						x += 1;
						y += 1;

						// Row and column are packed as i*1000+j below the page tag: row 2, column
						// 1 gives 2001 | 0x150000.
						Icon.addTouchArea(g2, 3, x, y, 86, 13, i *
								1000 + j | 21 << 16);
					}
				}
				Game.drawPanel(g2, 12, 154, 198, 37);
				// The details panel shows only the cell under cursors[1] (row) and cursors[0]
				// (column), which must be inside the grid.
				if (grid[cursors[1]][cursors[0]] >= 0) {
					SlotDef fu = game.skills[grid[cursors[1]][cursors[0]]];
					if (fu.lockState == 0) {
						g2.setColor(Graphics.COLOR_TEXT);
						g2.drawString(FontSpec.parse("10, , +1"), fu.description, 111, 159, 2);
						// The details take one of three forms: a point cost (effect not 4) with
						// power or recovery, else an HP cost with power, else a money cost for
						// effect 4.
						if (fu.pointCost > 0 && fu.effect != 4) {
							g2.setColor(Graphics.COLOR_LABEL);
							g2.drawString(FontSpec.parse("10, -5, +1"), Lang.translate("知識ﾎﾟｲﾝﾄ"), 33, 176);
							if (fu.kind != 1) {
								g2.drawString(FontSpec.parse("10, , +1"), "威力", 136, 176);
								g2.setColor(Graphics.COLOR_TEXT);
								g2.drawString(FontSpec.parse("10, -5, +1"), fu.pointCost + "", 128, 176, 4);
								// Effect 10 hides the multiplier.
								if (fu.effect == 10) {
									g2.drawString(FontSpec.parse("10, +5, +1"), "??倍", 194, 176, 4);
								} else {
									// power is in hundredths, shown to one truncated decimal: 150
									// gives "1.5倍", 125 gives "1.2倍".
									g2.drawString(FontSpec.parse("10, +5, +1"), fillTemplate("<0>倍", fu.power / 100 + "." + fu.power % 100 / 10), 194, 176, 4);
								}
							} else {
								g2.drawString(FontSpec.parse("10, , +1"), "回復", 136, 176);
								g2.setColor(Graphics.COLOR_TEXT);
								g2.drawString(FontSpec.parse("10, -5, +1"), fu.pointCost + "", 128, 176, 4);
								// For kind 1 power is a recovery percentage, shown as given.
								g2.drawString(FontSpec.parse("10, +5, +1"), fu.power + "%", 194, 176, 4);
							}
						} else if (fu.hpCost > 0) {
							g2.setColor(Graphics.COLOR_LABEL);
							g2.drawString(FontSpec.parse("10, -5, +1"), "消費する体力", 33, 176);
							g2.drawString(FontSpec.parse("10, , +1"), "威力", 136, 176);
							g2.setColor(Graphics.COLOR_TEXT);
							g2.drawString(FontSpec.parse("10, -5, +1"), fu.hpCost + "%", 128, 176, 4);
							g2.drawString(FontSpec.parse("10, +5, +1"), fillTemplate("<0>倍", fu.power / 100 + "." + fu.power % 100 / 10), 194, 176, 4);
						} else {
							if (fu.effect == 4) {
								g2.drawMarkup(FontSpec.parse("10, , +1"), fillTemplate("<co=1c1cff>消費するお金</co>　<co=1e1e1e><0></co>", formatMoney(fu.moneyCost(), "万円")), 111, 176, 2);
							}
						}
					}
				}
			}
		}
	}

}
