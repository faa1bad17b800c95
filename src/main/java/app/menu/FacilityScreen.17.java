/*
 * Drives a facility-related menu screen with three sub-screens, all switched by mode3.
 * updateSelection3 handles a paged grid for picking researches into cellCosts slots, optionally
 * charging knowledge points. drawMenu2 renders either a per-category list of facilities with money
 * totals or the rows of one category. updateState2 runs a timed drop animation and then rolls and
 * commits a reward to the town, an equipment entry or a research. The shared cursors array is
 * reused with different meanings in each routine, and getValue exposes parts of it to touch
 * handling through tagged keys.
 */
package app.menu;

import app.core.Game;
import app.model.Building;
import app.model.Building2;
import app.model.EquipItem;
import app.town.Actor;
import app.town.SlotDef;
import app.ui.Icon;
import java.util.Vector;

import kairo.android.geom.FixedPoint;
import kairo.android.res.Assets;
import kairo.android.text.TextUtil;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.ui.Stats;
import kairo.android.ui.TextStyle;

public final class FacilityScreen extends Screen {
	private static Game game;

	private static Input input;

	protected static final int[] optionCounts = { 2, 2, 6, 6, 2 };


	/**
	 * Sub-screen state: 0 is the main list or grid, 1 is the detail view or the falling phase, and
	 * 2 is the result display.
	 */
	public int mode3;

	public boolean active2;


	/**
	 * One research index per slot, with -1 marking an empty slot; when it is null, a grid confirm
	 * opens detail mode instead of assigning.
	 */
	public int[] cellCosts;

	private EquipItem reward = null;

	/**
	 * Fixed-point position of the falling sprite, where 4096 is one unit; it stays null until the
	 * animation frame tagged -99 is reached.
	 */
	private FixedPoint pos;

	private int[] bonusValues;

	/**
	 * Random town deltas in the order rate, output, input, upkeep; they are added to game.town
	 * only on the final confirm.
	 */
	private int[] deltas;

	private int[] costs;

	/**
	 * The same four effects shown against current totals: the level and input deltas as rolled,
	 * and output and upkeep as projected minus the town's present totals.
	 */
	private int[] slotsD;

	private boolean active;

	/**
	 * Selection mode used on confirm: 1 assigns a research for free, 2 charges its cost from
	 * knowledgePoints, and other values leave unplaced entries untouched.
	 */
	private int mode2;

	private int cursor;

	private Building2 menuOwner;

	private static int lastSelected = 0;

	private static int bonusCount = 0;

	/**
	 * Each element is an Object[] holding an int[] (category index, money amount), a Vector of
	 * Actor facilities, and a further int[] that getValue reads.
	 */
	private Vector items = null;

	private String[] categoryNames;

	private int[] bonusOffsets;

	/**
	 * Multi-purpose counters whose meaning depends on the routine and mode. In the grid, 0, 1 and
	 * 2 are column, row and page. In the list, 0 is the selected category, 1 the selected facility
	 * and 2 the scroll offset. In the animation, 2 counts frames, 3 is the animation frame, 4 is
	 * velocity, 5 is tick count, 7 is the growth choice and 8 and 9 a phase and its wrap flag.
	 */
	private int[] cursors;

	public int position;

	public int cursor3 = 0;

	public int counter = 0;

	public int value;

	private boolean updateSelection3() {
		if (mode3 == 0) {
			if ((cellCosts != null) && (cellCosts[cursor] >= 0)) {
				setSoftkeys(Game.SOFTKEYS[16], Game.SOFTKEYS[3]);
			} else {
				setSoftkeys(Game.SOFTKEYS[0], Game.SOFTKEYS[3]);
			}

			if (Game.isSoftkeyPressed(3)) {
				return finish();

			} else if (Game.isSoftkeyPressed(16)) {
				cellCosts[cursor] = -1;
				return finish();
			}

			// Ten entries make a page. For example, 25 researches give a last page of 2, which
			// drops to 1 when the last research is hidden.
			int lastPageIndex = game.researches.length / 10;

			if (game.researches[game.researches.length - 1].hidden == 1) {
				lastPageIndex--;
			}

			if (lastPageIndex <= 0) {
				lastPageIndex = 0;
			}

			// Left moves back one column; stepping past column 0 wraps to column 4 on the previous
			// page, and past page 0 wraps to the last page.
			if (input.isRepeated(65536)) {
				cursors[0] -= 1;

				if (cursors[0] < 0) {
					cursors[0] = 4;
					cursors[2] -= 1;

					if (cursors[2] < 0) {
						cursors[2] = lastPageIndex;
					}
				}
			}

			if (input.isRepeated(262144)) {
				cursors[0] += 1;

				if (4 < cursors[0]) {
					cursors[0] = 0;
					cursors[2] += 1;

					if (lastPageIndex < cursors[2]) {
						cursors[2] = 0;
					}
				}
			}

			cursors[1] = wrapIndex(cursors[1], 2, 0);

			if (input.isPressed(1048576)) {
				// 5 columns, 2 rows, 10 entries per page
				int index = cursors[1] * 5 + cursors[0] + (cursors[2] * 10);

				if ((index < game.researches.length)
						&& (game.researches[index].hidden == 0)) {
					// With no slot array there is nothing to assign into, so confirm only switches
					// to the detail sub-screen.
					if (cellCosts == null) {
						mode3 = 1;

					} else {
						if (game.researches[index].stock() <= 0) {
							return true;
						}

						int cellCost = 0;

						// Counts how many slots already hold this research so it cannot be placed
						// twice.
						for (int slot = 0; slot < cellCosts.length; slot++) {
							if ((cellCosts[slot] >= 0)
									&& (cellCosts[slot] == index)) {
								cellCost++;
							}
						}

						// Picking the research already in the current slot just closes the screen;
						// a research held by another slot falls through, and nothing changes.
						if (cellCosts[cursor] == index) {
							if ((mode2 == 1) || (mode2 == 2)) {
								return finish();
							}

						} else if (cellCost == 0) {
							if (mode2 == 1) {
								game.researches[index].selected = 1;
								cellCosts[cursor] = index;
								return finish();
							}

							if (mode2 == 2) {
								if (game.player.knowledgePoints >= game.researches[index].cost) {
									game.researches[index].selected = 1;
									game.player.knowledgePoints -= game.researches[index].cost;
									cellCosts[cursor] = index;
									return finish();
								} else {
									// The screen is deactivated before the dialog is pushed, so it
									// stops taking input while the shortage message is shown.
									setActive(false);
									pushDialog(createChoice(createMessage(
											"<0>\u304C\n\u305F\u308A\u307E\u305B\u3093\u3002",
											TextUtil.normalize("\u77E5\u8B58ﾎﾟｲﾝﾄ")), 0));
								}
							}
						}
					}
				}
			}

		} else if (mode3 == 1) {
			setSoftkeys(Game.SOFTKEYS[0], Game.SOFTKEYS[3]);

			if (Game.isSoftkeyPressed(3)) {
				mode3 = 0;
			}

		}

		return true;
	}

	private void drawMenu2(Graphics p) {
		if (mode3 == 0) {
			Game.drawWindow(p, -1, "\u65BD\u8A2D\u4E00\u89A7", 220, 166, 0, false);

			p.setClip(9, 25, 207, 17);

			game.headerIcon.draw(p, 18, 53, 1);

			p.clearClip();

			p.setColor(Graphics.COLOR_HEADER);

			p.drawStyledText(TextStyle.parse("10, , +1"), "\u540D\u524D", 41, 30);
			p.drawStyledText(TextStyle.parse("10, -16, +1"), "\u5EFA\u7BC9",
					116, 30);
			p.drawStyledText(TextStyle.parse("10, +12, +1"),
					"\u5148\u6708\u5229\u76CA", 158, 30);

			Game.drawPanel(p, 12, 44, 197, 102);

			if (items.size() > 0) {
				Graphics.moveOrigin(p, 0, -2);

				int budget = 0;

				// Rows are 16 pixels apart (row << 4). Each row's money amount is summed into
				// budget for the total line, and negative amounts are drawn in red.
				for (int row = 0; row < items.size(); row++) {
					if (cursors[0] == row) {
						p.setColor(Graphics.COLOR_CURSOR);

						p.fillRect(17, (row << 4) + 51 - 1, 189, 15);
						Game.drawCursor(p, true, 17, (row << 4) + 51 - 1, 189, 15, 3);
					}

					Object[] temp = (Object[]) items.elementAt(row);
					int[] data = (int[]) temp[0];
					Vector facilities = (Vector) temp[1];
					budget += data[1];

					p.setColor(Graphics.COLOR_TEXT);

					p.drawText(categoryNames[data[0]], 20, (row << 4) + 48 + 4);

					p.drawTextAligned(formatCount("<0>\u500B",
							facilities.size()), 140, (row << 4) + 48 + 4, 4);

					if (data[1] < 0) {
						p.setRgb(255, 0, 0);

					} else {
						p.setColor(Graphics.COLOR_TEXT);
					}

					p.drawTextAligned(formatMoney(data[1], "\u4E07"), 205, (row << 4) + 48 + 4, 4);
					// Tag 851968 is 13 << 16, so in getValue the low bits become the row and the
					// high part selects cursors[0].
					Icon.addTouch(p, 3, 17, (row << 4) + 51 - 1, 189, 15, 851968
							| row);
				}

				Graphics.moveOrigin(p, 0, 2);

				p.setColor(Graphics.COLOR_TEXT);
				p.drawMarkup(formatCount(
						"<co=128,128,128>\u5408\u8A08</co> <0>\u7A2E\u985E",
						items.size()));

				if (budget < 0) {
					p.setRgb(255, 0, 0);

				} else {
					p.setColor(Graphics.COLOR_TEXT);
				}

				p.drawTextAligned(formatMoney(
						budget, "\u4E07"), 205, 150, 4);
			} else {
				p.setColor(Graphics.COLOR_HEADER);
				p.drawTextAligned("\u65BD\u8A2D\u304C\u3042\u308A\u307E\u305B\u3093",
						110, 52, 2);
			}

		} else if (mode3 == 1) {
			Game.drawWindow(p, -1, "\u65BD\u8A2D\u4E00\u89A7", 232, 166, 0, false);
			Game.drawPanel(p, 9, 44, 212, 102);

			Object[] temp = (Object[]) items.elementAt(cursors[0]);
			Vector facilities = (Vector) temp[1];
			// Detail mode lists only the category selected in the list, and reads the column label
			// from the first facility, so the category's Vector is expected to be non-empty.
			int[] realOffset = cursors;
			drawCompare(p, 225, 45, 102, facilities.size(), 6, 983040, 917504);

			String columnLabel = "\u898B\u5B66";
			int id = ((Actor) facilities.elementAt(0)).definition().category;

			if ((id == 10) || (id == 6)) {
				columnLabel = "\u4FA1\u683C";
			}

			p.setColor(Graphics.COLOR_HEADER);
			p.drawStyledText(TextStyle.parse("9, , +1"), "\u540D\u524D", 25, 30);
			p.drawStyledText(TextStyle.parse("9, +10, +1"), "\u6559\u990A", 99, 30);
			p.drawStyledText(TextStyle.parse("9, +12, +1"), "\u5A2F\u697D", 134, 30);
			p.drawStyledText(TextStyle.parse("9, +1, +1"), columnLabel, 167, 30);
			p.drawStyledText(TextStyle.parse("9, -2, +1"), "\u7DAD\u6301", 197, 30);

			int line = 0;

			// six visible rows starting at the scroll offset
			for (int row = this.cursors[2]; row < this.cursors[2] + 6; row++) {
				if (row < facilities.size()) {
					Actor actor = (Actor) facilities.elementAt(row);
					Building building = actor.definition();

					if (this.cursors[1] == row) {
						p.setColor(Graphics.COLOR_CURSOR);
						p.fillRect(13, (line << 4) + 51 - 1 - 2, 206, 15);
						Game.drawCursor(p, true, 14,
								(line << 4) + 51 - 1 - 2, 204, 15, 3);
					}

					p.setColor(Graphics.COLOR_TEXT);
					p.drawStyledText(TextStyle.parse("9, , +2"), building.name,
							17, (line << 4) + 48 + 4 - 2);

					p.drawStyledTextAligned(TextStyle.parse("9, +15, +2"),
							"" + actor.stat(1), 113, (line << 4) + 48 + 4 - 2, 2);

					p.drawStyledTextAligned(TextStyle.parse("9, +7, +2"),
							"" + actor.stat(0), 147, (line << 4) + 48 + 4 - 2, 2);

					p.drawStyledTextAligned(TextStyle.parse("9, , +2"),
							"" + actor.price(true), 180, (line << 4) + 48 + 4 - 2, 2);

					p.drawStyledTextAligned(TextStyle.parse("9, , +2"), "" + actor.maintenance(),
							211, (line << 4) + 48 + 4 - 2, 2);

					// Tag 917504 is 14 << 16, which getValue maps to cursors[1], the selected
					// facility.
					Icon.addTouchTagged(p, 11, 13, (line << 4) + 51 - 1 - 2, 206,
							15, 917504 | row, Assets.get(16));
				}

				line++;
			}

			p.setColor(Graphics.COLOR_TEXT);
			p.drawTextAligned("\u30BF\u30C3\u30C1\u3067\u305D\u306E\u65BD\u8A2D\u3078\u79FB\u52D5\u3057\u307E\u3059",
					116, 150, 2);
		} else if (mode3 == 2) {
			game.resultView.draw(p);
			game.resultView.drawBackground(p, true);
			game.resultView.drawForeground(p, false, true);
		}
	}

	private boolean updateState2() {
		boolean cache = true;

		if (mode3 == 0) {
			setSoftkeys(Game.SOFTKEYS[0], Game.SOFTKEYS[0]);
			// Waits 11 update ticks before the drop starts: the counter goes from 0 past 10.
			cursors[2] += 1;

			if (10 < cursors[2]) {
				mode3 = 1;
				cursors[2] = 0;
				cursors[3] = 0;
			}

		} else if (mode3 == 1) {
			Stats stats = game.resources.animations[31];
			cursors[3] += 1;

			if ((cursors[3] >= 0) && (cursors[3] < stats.count())) {
				int message = stats.get(cursors[3], 0)[1];
				if (message == -99) {

					pos = new FixedPoint();
					int[] items = stats.get(cursors[3], 3);
					// 4096 is 1.0 in fixed point
					pos.x = 4096 * (items[6] + 5);
					pos.y = 4096 * (items[7] + 11);

					// Initial velocity of -13107, about -3.2 units in 4096-based fixed point, so
					// the sprite first moves upward.
					cursors[4] = -13107;
					cursors[5] = 0;
					cursors[6] = 0;
				}
			}

			boolean landed = false;

			if (pos != null) {
				cursors[5]++;
				// Gravity grows with the square of the tick count: tick 1 adds 6, tick 2 adds 24,
				// tick 3 adds 54. Once the velocity turns positive the increment is halved and
				// cursors[6] records that the sprite is falling.
				int moveY = cursors[5] * cursors[5] * 6;

				if (cursors[4] > 0) {
					moveY /= 2;
					cursors[6] = 1;
				}

				cursors[4] += moveY;
				pos.y += cursors[4];

				if (reward == null) {
					// A y greater than the floor is clamped back to it and counts as landed. The
					// floor is -69632 (-17 units) normally and -102400 (-25 units) for rewards
					// whose category is not 0.
					if (-69632 < pos.y) {
						pos.y = -69632;
						landed = true;
					}
				} else {
					if (reward.category() == 0) {
						if (-69632 < pos.y) {
							pos.y = -69632;
							landed = true;
						}
					} else {
						if (-102400 < pos.y) {
							pos.y = -102400;
							landed = true;
						}
					}
				}
			}

			if (landed) {
				cursors[2]++;
			}

			// Only after more than 10 landed ticks does the screen switch to results and roll the
			// outcome, once.
			if (landed && (10 < cursors[2])) {
				mode3 = 2;

				if (reward == null) {
					if (menuOwner.kind == 1) {

						game.playSound(28);

						int levelDelta = Game.randomBetween(
								menuOwner.levelUps[0],
								menuOwner.levelUps[1]);
						int outputDelta = Game.randomBetween(
								menuOwner.outputs[0],
								menuOwner.outputs[1]);
						int inputDelta = Game.randomBetween(
								menuOwner.inputs[0],
								menuOwner.inputs[1]);
						int upkeepDelta = Game.randomBetween(
								menuOwner.upkeep[0],
								menuOwner.upkeep[1]);
						deltas = new int[] { levelDelta, outputDelta, inputDelta, upkeepDelta };

						int baseOutput = game.town.output + outputDelta;
						int newOutput = game.town.output + outputDelta;
						// The projection applies the percentage rate plus the level delta to the
						// shifted base. For example, output 100, delta 10, rate 20 and level 5
						// give 110 + 110 * 25 / 100 = 137.
						newOutput = baseOutput + (newOutput * (game.town.rate + levelDelta)) / 100;
						int baseUpkeep = game.town.upkeep + upkeepDelta;
						int newUpkeep = game.town.upkeep + upkeepDelta;
						newUpkeep = baseUpkeep + (newUpkeep * (game.town.rate + levelDelta)) / 100;
						slotsD = new int[] { levelDelta, newOutput - game.town.totalOutput(), inputDelta,
								newUpkeep - game.town.totalUpkeep() };
						bonusOffsets = new int[deltas.length];

						for (int idx = 0; idx < deltas.length; idx++) {
							if (deltas[idx] != 0) {
								// Nonzero effects get a 20-pixel offset that mode 2 shrinks by 2
								// per tick.
								bonusOffsets[idx] = 20;
							}
						}

					} else {
						game.playSound(35);
						bonusOffsets = new int[1];
						bonusOffsets[0] = 50;
					}

				} else if (reward.category() == 0) {
					EquipItem equip = game.entries[reward.targetIndex()];
					equip.uses += 1;
					equip.timer = 0;
					reward.uses += 1;

					if (equip.type == 4) {
						if (equip.pending == 1) {
							game.playSound(35);

						} else {
							game.playSound(28);

							bonusValues = new int[3];
							// Grade is 0 to 2 and scales all three bonuses. Each bonus is then
							// capped: power against twice maxPower, skill re-rolled small with a
							// grade-based chance, and stamina cut to what is left below
							// maxStamina.
							int grade = game.rng.nextInt(3);

							bonusValues[0] = Game
									.randomBetween(grade, grade + 1) * 10;
							bonusValues[1] = Game.randomBetween(grade, grade + 1)
									+ Game.randomBetween(0, 2);
							bonusValues[2] = Game.randomBetween(grade, grade + 1);

							if ((equip.maxPower * 2) < (equip.power + bonusValues[0])) {
								bonusValues[0] = (5 + grade) - 1;
							}

							if (equip.maxSkill < (equip.skill + bonusValues[1])) {
								if (Game.roll(100) <= (grade * 5)) {
									bonusValues[1] = Game.randomBetween(
											0, 2);
								}
							}

							if (equip.maxStamina < (equip.stamina + bonusValues[2])) {
								bonusValues[2] = equip.maxStamina
										- equip.stamina;
							}

							costs = new int[3];

							for (int idx = 0; idx < costs.length; idx++) {
								// Offsets of 20, 40 and 60 make the three bonus lines settle one
								// after another at 3 per tick.
								costs[idx] = 20 * (idx + 1);
							}
						}

						equip.pending = 0;

					} else {
						cursors[7] = game.rng.nextInt(3);
						equip.grow(cursors[7]);
					}

				} else if (reward.category() == 1) {
					game.playSound(35);

					reward.uses += 1;
					game.researches[reward.targetIndex()].addLevel(1);

				} else {
					game.playSound(36);
					reward.uses += 1;
					active = true;
					costs = new int[1];
					costs[0] = 50;
				}
			}
		} else if (mode3 == 2) {
			boolean settled = true;

			if (reward != null) {
				// Reward results animate costs, and town results animate bonusOffsets. A value
				// counts as unsettled while it is still 0 or more after the decrement, so 20 at 2
				// per tick needs 11 ticks before it settles.
				if (costs != null) {
					for (int idx = 0; idx < costs.length; idx++) {
						costs[idx] -= 3;

						if (costs[idx] < 0) {
							costs[idx] = 0;

						} else {
							settled = false;
						}
					}
				}
			} else {
				if (bonusOffsets != null) {
					for (int idx = 0; idx < bonusOffsets.length; idx++) {
						bonusOffsets[idx] -= 2;

						if (bonusOffsets[idx] < 0) {
							bonusOffsets[idx] = 0;

						} else {
							settled = false;
						}
					}
				}
			}

			if (!active) {
				// Advances a phase by 157 per tick. It passes 4096 on the 27th tick (157 * 27 =
				// 4239), then resets to 0 and sets cursors[9].
				cursors[8] = cursors[8] + 157;

				if (4096 < cursors[8]) {
					cursors[8] = 0;
					cursors[9] = 1;
				}
			}

			if (settled) {
				setSoftkeys(Game.SOFTKEYS[0], Game.SOFTKEYS[3]);

				if (Game.isSoftkeyPressed(3) || input.isPressed(1048576)) {
					// The rolled deltas are committed only here, on confirm, after the result
					// display has settled.
					if (menuOwner.kind == 1) {
						game.town.rate += deltas[0];
						game.town.output += deltas[1];
						game.town.input += deltas[2];
						game.town.upkeep += deltas[3];
					}

					if ((menuOwner.kind == 2) || (menuOwner.kind == 4)
							|| (menuOwner.kind == 3)) {
						game.slots[menuOwner.maxUnits].state = 0;
						SlotDef slot = game.slots[menuOwner.maxUnits];

						if ((slot.type == 0) || (slot.type == 2)) {
							Game.setFlag(58);
						}

						if (slot.type == 3) {
							Game.setFlag(59);
						}
					}

					// bonusValues is set only on the type-4 path with pending not 1, so other
					// rewards leave the entry's stats unchanged.
					if ((bonusValues != null) && (reward != null)
							&& (reward.category() == 0)) {
						EquipItem equip = game.entries[reward.targetIndex()];
						int maxDeffence = equip.power;
						equip.power = maxDeffence + bonusValues[0];
						equip.skill += bonusValues[1];
						equip.stamina += bonusValues[2];
					}

					if ((reward != null) && (reward.category() == 0) && (game.entries[reward.targetIndex()].type == 4)) {
						Game.showEvent(22, "");
					}

					cache = finish();
				}
			}
		}

		return cache;
	}

	@Override
	public final int getValue(int key, int arg) {
		int result = 0;
		// the upper 16 bits select which value is asked for
		switch (key & 0xFFFF0000) {
			case 786432:
				result = lastSelected;
				break;
			case 131072:
				result = this.cursor3;
				break;
			case 1572864:
			case 1638400:
				// Selectors 24 and 25 (1572864, 1638400) read index 0 or 1 of the third array in
				// the selected category's entry.
				result = ((int[]) ((Object[]) this.items.elementAt(this.cursors[0]))[2])[((key & 0xFFFF0000) >> 16) - 24];
				break;
			case 1245184:
				result = bonusCount;
				break;
			case 851968:
			case 917504:
			case 983040:
			case 1048576:
			case 1114112:
			case 1179648:
				// Selectors 13 to 18 read cursors[0] to cursors[5], guarded by Game.inRange; if
				// the check fails, the result stays 0.
				if (Game.inRange(this.cursors, ((key & 0xFFFF0000) >> 16) - 13))
					result = this.cursors[((key & 0xFFFF0000) >> 16) - 13];
				break;
			default:
				// Unknown selectors are passed on with the low 16 bits cleared.
				result = super.getValue(key & 0xFFFF0000, arg);
		}

		return result;
	}
}
