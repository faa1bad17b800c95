/*
 * A facility menu screen that drives an expedition-setup form and draws the research result panel.
 * updateExpedition runs in three states held in mode3: in 0 it edits the selected row, in 1 it
 * waits for an item-picking child menu and copies its choice back, and 2 is read by drawResearch
 * to show the result and animated stat bonuses. The form values live in the cursors array: funds
 * in 3, members in 4, departure mode in 5, units in 6, and hold counters in 7 and 8, with the two
 * item slots kept in itemSlots. On confirm these values are copied into
 * game.player.expeditionParams before game.expedition is set up and opened.
 */
package app.menu;

import app.core.Game;
import app.model.Building2;
import app.model.District;
import app.model.Enemy;
import app.model.Item;
import app.model.Planet;
import app.ui.Icon;
import app.unit.Actor;
import app.unit.Card;
import kairo.android.geom.Point;
import kairo.android.text.Lang;
import kairo.android.ui.FontStyle;
import kairo.android.ui.Input;
import kairo.android.ui.Painter;
import kairo.android.util.MathUtil;

public final class FacilityScreen extends Screen {
	private static Game game;
	private static Input input;

	public static final int[][] ITEM_RANGE_0 = { {35, 0} };
	public static final int[][] ITEM_RANGE_1 = { {22, 4}, 			{45, 21, 30, 26, 27}};
	public static final int[][] ITEM_RANGE_2 = { {5, 3}, {23, 29, 24, 8}};
	public static final int[][] ITEM_RANGE_4 = { {12, 5}, {13, 14, 15, 16, 17, 44}};

	protected static final int[] keyMasks = {0x060000, 0x070000, 0x080000, 0x090000, 0x0B0000};
	/**
	 * Row index into rowKinds; because it is static, all instances share it and it survives
	 * between openings of the screen.
	 */
	private static int bonusCount = 0;

	public int[] selectedValues;
	private Building2 menuOwner;
	private int sliderSlot;
	private Point pos;
	private int[] costs;
	private int[] bonusValues;
	private int[] deltas;
	private int[] slotsD;
	private int[] bonusOffsets;
	private boolean active;
	private int[] itemSlots;
	private int[] rowKinds;
	private District district;
	private boolean districtOwned;
	public boolean done;
	public long time;
	public int result;
	public boolean running = true;
	public FacilityScreen childMenu = null;
	public int scrollOffset = 0;
	public int scrollMax = 0;
	private Actor actor = null;
	private Planet curPlanet = null;
	private Item reward = null;
	public int category = 0;
	String[] labels = null;
	public Card card = null;
	public int counter = 0;
	public byte stepSize = 1;
	private ScreenManager screenManager;
	public int value;
	public int mode3;
	private int[] cursors;

	private boolean updateExpedition() {
		if (mode3 == 0) {
			// The right-hand button is BUTTONS[0] when cursors[5] is neither 0 nor 2, otherwise
			// BUTTONS[3]; rows of kind 3 or 4 (item slots) also get BUTTONS[16] on the left.
			if (this.cursors[5] != 0 && this.cursors[5] != 2) {
				int kind = rowKinds[FacilityScreen.bonusCount];
				if (kind != 3 && kind != 4) {
					setButtons(Game.BUTTONS[0], Game.BUTTONS[0]);
				} else {
					setButtons(Game.BUTTONS[16], Game.BUTTONS[0]);
				}
			} else {
				int kind = rowKinds[FacilityScreen.bonusCount];
				if (kind != 3 && kind != 4) {
					setButtons(Game.BUTTONS[0], Game.BUTTONS[3]);
				} else {
					setButtons(Game.BUTTONS[16], Game.BUTTONS[3]);
				}
			}
			if (Game.isButtonPressed(3)) {
				return onCancel();
			}
			// Button 16 empties the item slot of the current row, then the remaining item is moved
			// into slot 0 so a single item always sits in the first slot.
			if (Game.isButtonPressed(16)) {
				int kind = rowKinds[FacilityScreen.bonusCount];
				if (kind == 3) {
					itemSlots[0] = -1;
				}
				if (kind == 4) {
					itemSlots[1] = -1;
				}
				//空いた枠を前に詰める
				if (itemSlots[0] == -1 && itemSlots[1] != -1) {
					itemSlots[0] = itemSlots[1];
					itemSlots[1] = -1;
				}
			} else {
				// When the last row is of kind 6, the method returns before any row is moved or
				// edited.
				if (rowKinds[rowKinds.length - 1] == 6) {
					return true;
				}
				// step starts at 1 each frame and is only raised by the hold counters below.
				int step = 1;
				int previous = FacilityScreen.bonusCount;
				FacilityScreen.bonusCount = wrapIndex(FacilityScreen.bonusCount, rowKinds.length, 0);
				int kind = rowKinds[FacilityScreen.bonusCount];
				if (previous != kind) {
					this.cursors[7] = 0;
					this.cursors[8] = 0;
				}
				//押し続けるほど増減量を大きくする
				if (kind == 0) {
					// Holding mask 65536 lowers the funds by a step that grows with cursors[7]:
					// counts 11 to 20 give 5, 21 to 30 give 10, 31 to 40 give 50 and above 40 give
					// 100. For example, on the 25th held frame 10 is taken off. Funds never drop
					// below 1, and this key is ignored when money is not above 0.
					if (input.isHeld(65536) && game.status.money > 0) {
						this.cursors[7]++;
						if (10 < this.cursors[7]) {
							step = 5;
						}
						if (20 < this.cursors[7]) {
							step = 10;
						}
						if (30 < this.cursors[7]) {
							step = 50;
						}
						if (40 < this.cursors[7]) {
							step = 100;
						}
						this.cursors[3] -= step;
						if (this.cursors[3] <= 0) {
							this.cursors[3] = 1;
						}
					} else {
						this.cursors[7] = 0;
					}
					// Holding mask 262144 raises the funds with the same speed-up on cursors[8],
					// then caps them first at current money and then at 999. For example, with 500
					// money, 495 plus 10 gives 505, which becomes 500.
					if (input.isHeld(262144)) {
						this.cursors[8]++;
						if (10 < this.cursors[8]) {
							step = 5;
						}
						if (20 < this.cursors[8]) {
							step = 10;
						}
						if (30 < this.cursors[8]) {
							step = 50;
						}
						if (40 < this.cursors[8]) {
							step = 100;
						}
						this.cursors[3] += step;
						if (game.status.money < this.cursors[3]) {
							this.cursors[3] = game.status.money;
						}
						if (999 < this.cursors[3]) {
							this.cursors[3] = 999;
						}
					} else {
						this.cursors[8] = 0;
					}
				}
				// Members use the same held-key speed-up, with a floor of 0 and a cap at the
				// smaller of available members and memberLimit.
				if (kind == 1) {
					if (input.isHeld(65536)) {
						this.cursors[7]++;
						if (10 < this.cursors[7]) {
							step = 5;
						}
						if (20 < this.cursors[7]) {
							step = 10;
						}
						if (30 < this.cursors[7]) {
							step = 50;
						}
						if (40 < this.cursors[7]) {
							step = 100;
						}
						this.cursors[4] -= step;
						if (this.cursors[4] < 0) {
							this.cursors[4] = 0;
						}
					} else {
						this.cursors[7] = 0;
					}
					if (input.isHeld(262144)) {
						this.cursors[8]++;
						if (10 < this.cursors[8]) {
							step = 5;
						}
						if (20 < this.cursors[8]) {
							step = 10;
						}
						if (30 < this.cursors[8]) {
							step = 50;
						}
						if (40 < this.cursors[8]) {
							step = 100;
						}
						this.cursors[4] += step;
						if (game.player.getAvailableMembers() < this.cursors[4]) {
							this.cursors[4] = game.player.getAvailableMembers();
						}
						if (game.player.memberLimit < this.cursors[4]) {
							this.cursors[4] = game.player.memberLimit;
						}
					} else {
						this.cursors[8] = 0;
					}
				} else if (kind == 2) {
					// The unit count is passed through wrapIndex with getUnitCount() + 1 and a
					// minimum of 1, and is then forced to at least 1.
					this.cursors[6] = wrapIndex(this.cursors[6], game.player.getUnitCount() + 1, 1);
					if (this.cursors[6] <= 0) {
						this.cursors[6] = 1;
					}
				} else if (kind != 3 && kind != 4) {
					// Confirm on the kind 5 row acts only when funds are above 0; all five form
					// values are stored in expeditionParams before either expedition branch runs.
					if (kind == 5 && input.isTriggered(1048576) && this.cursors[3] > 0) {
						game.player.expeditionParams[0] = this.cursors[3];
						game.player.expeditionParams[1] = this.cursors[4];
						game.player.expeditionParams[2] = this.cursors[6];
						game.player.expeditionParams[3] = itemSlots[0];
						game.player.expeditionParams[4] = itemSlots[1];
						// With departure mode 2 the expedition goes to this screen's district. The
						// district is opened if it is not owned, progress is cleared when the
						// target changes, every other district is reset, and district.cost is
						// taken from resource 1 before the expedition (type 3) is opened.
						if (this.cursors[5] == 2) {
							Planet planet = game.planets[game.player.homePlanet];
							if (!districtOwned) {
								district.open();
							}
							if (game.player.targetDistrict != district.id) {
								game.player.progressTime = 0L;
								game.player.progressTotal = 0L;
							}
							game.player.targetDistrict = district.id;
							for (int ix = 0; ix < game.districts.length; ix++) {
								if (game.districts[ix].id != district.id) {
									game.districts[ix].reset();
								}
							}
							game.player.addResource(1, (long) -district.cost);
							game.transition.begin(2);
							game.expedition.setup(3, -1, this.cursors[3], null, this.cursors[6], planet, itemSlots[0], itemSlots[1], this.cursors[4], false, district);
							screenManager.open(game.expedition);
							return Game.closeMenu();
						}
						// In any other mode the expedition fights an enemy on the planet at the
						// player's position, and auto is set only when mode is 1.
						boolean auto = this.cursors[5] == 1;
						Planet planet = game.planetAt(game.player.position.x / 4096, game.player.position.y / 4096);
						int[][] table = planet.getEncounterTable();
						int[] entry;
						//出現率で抽選する
						do {
							entry = table[Game.random(table.length)];
						} while (Game.random(100) > entry[1]);
						int enemyIndex = entry[0];
						Enemy enemy = game.enemies[enemyIndex];
						game.transition.begin(2);
						game.expedition.setup(2, 0, this.cursors[3], enemy, this.cursors[6], planet, itemSlots[0], itemSlots[1], this.cursors[4], auto, null);
						screenManager.open(game.expedition);
						return Game.closeMenu();
					}
				} else if (input.isTriggered(1048576)) {
					int slot = kind == 4 ? 1 : 0;
					running = false;
					listView.freeze();
					childMenu = fromValueSlider(itemSlots, slot, 1);
					mode3 = 1;
					return showSubMenu(childMenu);
				}
			}
		} else if (mode3 == 1 && childMenu != null) {
			// Once the child exists, its selection for its own slot is written back into
			// itemSlots, and the screen returns to editing.
			itemSlots[childMenu.sliderSlot] = childMenu.selectedValues[childMenu.sliderSlot];
			childMenu = null;
			mode3 = 0;
		}
		return true;
	}

	private void drawResearch(Painter painter)
	{
		Game.drawWindow(painter, -1, "研究", 222, 168, 0, false);
		painter.setColor(Painter.TEXT_COLOR);

		painter.drawString("研究完了", 70.5F + 40.5F, 12 + 16, 0x2);
		int x1;
		int y1 = 44 + 1;

		Game.drawFrame(painter, 12, y1, 198, 76);
		painter.setClip(13, y1+1, 196, 74);
		// The building image comes from the type named by the first cell of the actor's shape. The
		// research animation frame cursors[3] is drawn only while it lies within the frame count
		// of sprite set 31.
		game.buildingSprites.draw(painter, 81.0F, 90.0F, game.buildingTypes[actor.getShape().cells[0][0]].image);

		if (cursors[3] >= 0 && cursors[3] < game.researchSprites.frames[31].getFrameCount()) {
			game.researchSprites.draw(painter, 81.0F, 90.0F, 31, cursors[3]);
		}

		//成果物イラスト
		if (pos != null) {
			// The result picture is placed relative to the panel origin (81, 90) using pos divided
			// by 4096.
			x1 = pos.x / 4096 + 81;
			y1 = pos.y / 4096 + 90;

			// With cursors[6] at 0 a plain sprite is drawn, and with 1 a labelled box shows the
			// reward. A null reward shows the owning building with an icon variant chosen by its
			// kind; type 0 shows an item; type 1 shows a card in a taller box; any other type
			// shows a red label.
			if (cursors[6] == 0) {
				game.researchSprites.draw(painter, x1, y1, 32);
			} else if (cursors[6] == 1) {
				Building2 bld = this.menuOwner;
				Item uniq = this.reward;

				int[] xy = Painter.layout(124, 0, 0, 0, 222, 1, 2);
				x1 = xy[0];

				if (uniq == null) {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					//アイコン
					game.iconSprites.draw(painter, x1+3-1, y1+3-1, 93, (bld.kind == 0 ? 0 : 1));

					painter.setColor(Painter.LABEL_COLOR);
					painter.drawString(FontStyle.of("10, , +1"), bld.name, x1 + 70, y1 + 5, 0x2);

				} else if (uniq.getType() == 0) {
					Item item = game.items[uniq.getIndex()];

					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					//アイコン
					Game.drawItemIcon(painter, item.icon, x1+3-1, y1+3-1);

					painter.setColor(Painter.LABEL_COLOR);
					painter.drawString(FontStyle.of("10, , +1"), item.name, x1 + 70, y1 + 5, 0x2);

				} else if (uniq.getType() == 1) {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 36);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 35);

					Card card = game.cards[uniq.getIndex()];
					card.pose = 1;
					card.draw(painter, x1+18, y1+16+17);

					painter.setColor(Painter.LABEL_COLOR);
					painter.drawString(FontStyle.of("10, , +1"), card.name, x1 + 70, y1 + 5+8, 0x2);

				} else {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					painter.setRgb(255, 0, 0);
					painter.drawString(FontStyle.of("10, , +1"), "ガラクタ", x1 + 70 - 17 + 8, y1 + 5, 0x2);

				}
			}
		}


		//-------------------------------------------------------------------------
		//選択項目枠
		//-------------------------------------------------------------------------
		int[] bys = new int[]{12+12, 34+12, 163+12, 185+12};

		//-------------------------------------------------------------------------
		//能力値
		//-------------------------------------------------------------------------
		painter.clearClip();
		Painter.setTextStyle(painter, 0, 2);

		y1 = 112 + 12;
		Game.drawFrame(painter, 12, y1, 198, 35);
		if (menuOwner.kind == 1) {
			painter.setColor(Painter.LABEL_COLOR);
			painter.drawString(Lang.isJapanese()?"知力":"Int", 20, y1+4);
			painter.drawString(FontStyle.of("12, -3, "), "早さ", 20 + 92, y1+4);
			painter.drawString("HP", 20, y1+20);
			painter.drawString(FontStyle.of("12, -3, "), "攻撃", 20 + 92, y1+20);

			//補正値を考慮
			int[] dst = new int[4];
			// dst stays all zero outside mode 2. In mode 2 a delta is counted only once its
			// bonusOffsets entry is 0, so the totals change only when that row's "+n" text has
			// reached rest.
			if (mode3 == 2) {
				for (int ix=0; ix<deltas.length; ix++) {
					if (bonusOffsets[ix] == 0) dst[ix] = deltas[ix];
				}
			}

			// Speed and attack are scaled by intelligence as a percentage with integer division.
			// For example, speed 40 with intelligence 25 gives 40 + 40*25/100 = 50.
			int speed = game.player.speed + dst[1];
			speed += speed * (game.player.intelligence + dst[0]) / 100;

			int ap = game.player.attack + dst[3];
			ap += ap * (game.player.intelligence + dst[0]) / 100;

			painter.setColor(Painter.TEXT_COLOR);
			painter.drawString(Game.formatNumber(game.player.intelligence + dst[0]), 20 + 58, y1+4, 0x4);
			painter.drawString(FontStyle.of("12, +10, "), Game.formatNumber(speed), 20 + 150, y1+4, 0x4);

			painter.drawString(Game.formatNumber(game.player.hp + dst[2]), 20 + 58, y1+20, 0x4);
			painter.drawString(FontStyle.of("12, +10, "), Game.formatNumber(ap), 20 + 150, y1+20, 0x4);

			//------------------------------------------------------
			//修正後の値を表示
			if (mode3 == 2) {
				//ステータス枠の描画
				int[][] frame = {{79, y1+5}, {170, y1+5}
							   , {79, y1+21}, {170, y1+21}
				};
				int[][] pos = {{79+23, y1+4}, {170+20, y1+4}
							 , {79+23, y1+20}, {170+20, y1+20}
				};

				int cx = 0;		//クライアント領域x座標
				// Each of the four stats gets its own clip box, so the "+n" text sliding by
				// bonusOffsets is cut off outside that box; zero values are skipped.
				for (int ix2=0; ix2<slotsD.length; ix2++) {
					painter.setClip(frame[ix2][0], frame[ix2][1]-3, 33, 14);

					if (slotsD[ix2] != 0) {
						painter.setColor(Painter.rgb(0, 108, 255));

						int shift = 0;
						// Outside Japanese, the right-column values are moved 13 pixels further
						// right.
						if (Lang.isJapanese()) {
							shift = 0;
						} else if (ix2 % 2 == 0) {
							shift = 0;
						} else {
							shift = 13;
						}

						painter.drawString("+" + slotsD[ix2], cx + pos[ix2][0]+shift, pos[ix2][1] + bonusOffsets[ix2], 0x4);
					}
					painter.clearClip();
				}
			}


		} else if (menuOwner.kind == 2) {
			if (mode3 == 2) {
				painter.setColor(Painter.rgb(0, 108, 255));
				painter.setClip(13, y1+3, 197, 32);

				String mes = "必殺技 <0>を覚えた";
				// The learned skill is looked up in game.skills by menuOwner.maxUnits; kinds 2, 4
				// and 3 differ only in their message.
				mes = format(mes, game.skills[menuOwner.maxUnits].name);
				painter.drawString(mes, 12 + 99, y1+14 + bonusOffsets[0], 2);
			}

		} else if (menuOwner.kind == 4) {
			if (mode3 == 2) {
				painter.setColor(Painter.rgb(0, 108, 255));
				painter.setClip(13, y1+3, 197, 32);

				String mes = "回復 <0>を覚えた";
				mes = format(mes, game.skills[menuOwner.maxUnits].name);
				painter.drawString(mes, 12+99, y1+14 + bonusOffsets[0], 2);
			}

		} else if (menuOwner.kind == 3) {
			if (mode3 == 2) {
				// For kind 3, the message depends on skill rarity: 4 announces a higher limit and
				// 3 a larger formation; other rarities draw nothing.
				int rarelity = game.skills[menuOwner.maxUnits].rarity;
				if (rarelity == 4) {
					painter.setColor(Painter.rgb(0, 108, 255));
					painter.setClip(13, y1+3, 197, 32);

					String mes = "戦闘に持っていける";
					painter.drawString(mes, 12 + 99, y1+14-8 + bonusOffsets[0] - 2, 0x2);

					mes = "<0>の上限がｱｯﾌﾟした";
					mes = format(mes, Lang.translate("知識ﾎﾟｲﾝﾄ"));
					painter.drawString(mes, 12 + 99, y1+14-8 + (8+8) + bonusOffsets[0] - 2, 0x2);
				}
				if (rarelity == 3) {
					painter.setColor(Painter.rgb(0, 108, 255));
					painter.setClip(13, y1+3, 197, 32);

					String mes = "戦闘の最大隊列数がｱｯﾌﾟした";
					painter.drawString(mes, 12 + 99, y1+14 + bonusOffsets[0], 0x2);
				}
			}
		}


		//-------------------------------------------------------------------------
		//研究結果の演出
		//-------------------------------------------------------------------------
		if (mode3 == 2) {
			// When active is false, the success effect is drawn at the four x positions in bys.
			// While cursors[9] is 0 its height follows MathUtil.curvePoint driven by cursors[8];
			// afterwards frame 77 plays at a fixed height of 116. When active is true, a failure
			// line is drawn instead, moved vertically by costs[0].
			if (!active) {
				painter.setClip(13, 46, 196, 74);

				int[] pt = new int[2];
				if (cursors[9] == 0) {
					MathUtil.curvePoint(0, 136, 0, 84, 0, 116, cursors[8], pt);
					for (int ix2=0; ix2<bys.length; ix2++) {
						game.effectSprites.draw(painter, bys[ix2], pt[1]+0, 75);
					}
				} else {
					game.effectSprites.frames[77].update();
					for (int ix2=0; ix2<bys.length; ix2++) {
						game.effectSprites.draw(painter, bys[ix2], 116+0, 77);
					}
				}

				painter.clearClip();
			} else {
				painter.setClip(13, 127, 197, 32);

				painter.setRgb(255, 0, 0);
				painter.drawString("研究に失敗しました…", 12+99, costs[0] + 138, 0x2);

				painter.clearClip();
			}


			//研究結果表示
			if (reward != null) {
				if (reward.getType() == 0) {
					Item item = game.items[reward.getIndex()];
					// Items of kind 4 show price, quality and stock. Every other item kind shows
					// how much it increased by, using cursors[7].
					if (item.kind == 4) {
						painter.setColor(Painter.LABEL_COLOR);
						painter.drawString("価格", 69+0, 128+0);
						painter.drawString("品質", 20, 144+0);
						painter.drawString("在庫", 128, 144+0);
						painter.setColor(Painter.TEXT_COLOR);

						painter.drawString(formatAmount((long) item.price, "万"), 145, 128, 0x4);
						painter.drawString(Game.formatNumber(item.quality), 84, 144, 0x4);
						painter.drawString(Game.formatNumber(item.stock), 186, 144, 0x4);

						//複数項目の表示
						if (costs != null) {
							// Each bonus is drawn clipped beside its stat and moved vertically by
							// the matching costs entry. Positive bonuses are drawn in blue with a
							// "+" sign, others in the plain text colour.
							int[] destX = {166, 104, 206};
							for (int ix=0; ix<costs.length; ix++) {
								int y = 144;
								if (ix == 0) y = 128;
								painter.setClip(destX[ix]-25+1, y-2, 25, 15);
								int color = Painter.TEXT_COLOR;
								String str = "" + bonusValues[ix];
								if (bonusValues[ix] > 0) {
									color = Painter.rgb(0, 108, 255);
									str = "+" + bonusValues[ix];
								}
								painter.setColor(color);

								painter.drawString(str, destX[ix], y+costs[ix], 0x4);
								painter.clearClip();
							}
						}

					} else {
						String mes = "<co=30,30,30><0>が</co><co=28,28,255><1>個</co><co=30,30,30>増えた</co>";
						// The name and count are joined with a tab to fill the two placeholders of
						// the rich-text message.
						mes = format(mes, item.name + "\t" + cursors[7]);
						painter.drawRichText(mes, 110, 136-0, 0x2);
					}
				} else if (reward.getType() == 1) {
					Card card = game.cards[reward.getIndex()];
					painter.setColor(Painter.TEXT_COLOR);

					String mes = "<0>が完成しました。";
					mes = format(mes, card.name);

					painter.drawString(mes, 110, 136-0, 0x2);
				}
			}
		}

		Icon.paintFixed(2);
	}

}
