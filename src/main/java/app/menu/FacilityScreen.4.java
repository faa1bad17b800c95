/*
 * Builds configured instances of this screen, each factory calling the two-int constructor and
 * then filling only the fields its mode reads, so most fields stay unset for any given mode.
 * fromCommand is the dispatcher that maps a menu command to one of the other factories, and
 * fromItemDetail resolves a message's speaker and hands off to fromEntry. State is shared through
 * the static game reference and the static lastSelected and autoAdvance values. Several factories
 * also change game-wide data, which makes call order matter. fromBattleResult adds NPC experience
 * into catalog.bonusExp and clears game.battleRewards, while fromBattleTurn adds that bonus into
 * its reward total and then zeroes it.
 */
package app.menu;

import app.core.Game;
import app.entity.Actor;
import app.entity.Card;
import app.entity.Catalog;
import app.menu.Controller;
import app.model.Building;
import app.model.Building2;
import app.model.District;
import app.model.Item;
import app.model.Message;
import app.model.Unit;
import java.util.Vector;

import kairo.android.anim.Scroller;
import kairo.android.ui.Canvas;
import kairo.android.ui.Task;
import kairo.android.ui.TextBox;
import kairo.android.ui.UiLayer;
import kairo.android.util.StringUtil;
import kairo.android.util.TextConfig;

// Static factory methods that build this screen in its various modes from menu commands,
// message text, scripts, party data and battle results, with the fields they set.
public final class FacilityScreen extends BaseScreen {

	/**
	 * Every factory except fromCommand reads this static reference directly, so it must point at
	 * the running game before any of them is called.
	 */
	private static Game game;
	private static UiLayer uiLayer;
	/**
	 * These tables have the int[][] shape that fromSourceEntries reads, with row 0 as a pair, and
	 * several values in their second rows match command codes handled by fromCommand.
	 */
	public static final int[][] ITEM_RANGE_0 = {
			{ 35, 0 }
	};
	public static final int[][] ITEM_RANGE_1 = {
			{ 39, 1 },
			{}
	};
	public static final int[][] ITEM_RANGE_2 = {
			{ 5, 3 },
			{
					23,
					29,
					24,
					8
			}
	};
	public static final int[][] ITEM_RANGE_3 = {
			{ 22, 4 },
			{
					45,
					21,
					30,
					26,
					27
			}
	};
	public static final int[][] ITEM_RANGE_4 = {
			{ 12, 5 },
			{
					13,
					14,
					15,
					16,
					17,
					44
			}
	};
	/**
	 * fromSourceEntries clamps this to the last index of the list it receives, so an empty list
	 * leaves it at -1.
	 */
	private static int lastSelected = 0;
	public static int counter = 0;
	protected static final int[] keyMasks = {
			393216,
			458752,
			524288,
			589824,
			720896
	};
	protected static final boolean[] enabledFlags = {
			true,
			true,
			false,
			false,
			false
	};
	protected static final int[] optionCounts = {
			2,
			2,
			6,
			6,
			2
	};
	/**
	 * Because this is static, a value set by one instance, as fromScript does for script kind 0,
	 * is seen by all of them.
	 */
	private static boolean autoAdvance = true;

	public int selectedIndex;

	public int colIndex;

	public int[] cellCosts;
	private String[] itemTitles;
	private String helpText;
	private int kind;
	private int maxValue;
	private Task atlas;
	private int cursorIndex;
	private int pageIndex;
	private boolean confirmed3;

	private int[][] entries;

	private Building2 menuOwner;

	private int amountA;
	private int amountB;
	private boolean confirmed4;
	private int completeRowY;
	private int cursor;
	private int mode2;
	private boolean active;
	private Controller cursor2;
	private Controller detailPanel;

	/**
	 * Per-category reward sums that fromBattleResult builds from the battle reward records;
	 * budgetAmounts starts as a copy of them.
	 */
	private int[] indexesA;
	private int[] budgetAmounts;
	/**
	 * fromBattleResult fills these with 20, 40, 60 and 80.
	 */
	private int[] budgetOffsets;
	private int[] baselineStats;
	private int[] previousLevels;

	/**
	 * Derived cards for the battle result; countsA, backup and costs2 run parallel to it, one
	 * entry per card.
	 */
	private Vector entries2;

	private int[] countsA;
	private int[] backup;
	private int[] costs2;

	/**
	 * Four counters used by fromBattleTurn: player experience, hero experience, reward total and
	 * drop. Each starts at 0 and moves toward its entry in scrollTarget, and a drop target of
	 * Integer.MIN_VALUE means no drop.
	 */
	private long[] scrollPos;
	private long[] scrollTarget;
	private int[] flags;
	private int frame;
	public boolean active2;
	public long elapsed;
	public int cursor4;
	public FacilityScreen dialog = null;
	public int cursor3 = 0;
	public int blinkTimer = 0;
	private Actor actor = null;
	private Unit player = null;
	/**
	 * What the elements are depends on the mode: Object[] groups for command 26, Units in
	 * fromNodeList, Object[] index/price pairs in fromPartyMember, and Buildings in fromActorList.
	 */
	private Vector items = null;
	private District nameStyle = null;
	private Scroller effect = null;
	private Controller enemyUnit = null;
	private Item reward = null;
	public int scrollX = 0;
	public int scrollOffset = 0;
	String[] labels = null;
	String[] labels2 = null;
	private Vector actionTable = null;
	private int[] itemCounts = null;
	private int focusIndex = 0;
	public int scale = 1;
	public boolean confirmed = false;
	private String prefix = null;
	/**
	 * Pages of text shown one at a time in button, with lineIndex as the current page; every
	 * factory that sets them starts at page 0.
	 */
	private String[] hints = null;
	private int lineIndex = 0;
	private TextBox button = null;
	public String label = "";
	private String[] messageLines = null;
	private Scroller animation = null;
	public Card icon = null;
	public int[] cellCounts = null;
	public byte mode = 1;
	public byte fadeTarget = 1;
	private int layoutMode = 1;
	private Blueprint blueprint;
	public int level;
	public int mode3;
	/**
	 * Most factories write up to cursors[3] without allocating this array, while fromScript
	 * replaces it with a new array of seven or two entries for some script kinds.
	 */
	private int[] cursors;

	/**
	 * Not every command returns a screen. Commands 32 and 40 only navigate or show a notice, and
	 * command 35 with no units or slots shows a message and falls through to return null. The
	 * facilityScreen argument is read only for command 44 and must be non-null there.
	 */
	public static FacilityScreen fromCommand(int cmd, FacilityScreen facilityScreen) {
		Game g = Game.getInstance();
		if (cmd == 35) {
			if (g.town.unitCount > 0 && g.town.slotCount > 0) {
				return createPatrolMenu();
			}
			Game.showMessage(54, "");
		}
		if (cmd == 32) {
			g.flow.goTo(1);
		}
		if ((cmd == 3) || (cmd == 41)) {
			Vector v = g.town.findActors(3);
			// Actors that already have a target are removed. Walking backwards keeps removal from
			// skipping elements: if index 2 is removed, index 1 is still checked next.
			for (int i = v.size() - 1; i >= 0; i--) {
				if (((Actor) v.elementAt(i)).targetId != Integer.MIN_VALUE) {
					v.removeElementAt(i);
				}
			}
			if (v.size() > 0) {
				return forFacility((Actor) v.firstElement());
			}
			Game.showNotice(20);
		}
		if (cmd == 40) {
			if (g.catalog.lockCount == 0) {
				g.flow.goTo(1);
			} else {
				Game.showNotice(19);
			}
		}
		FacilityScreen facilityScreen1 = null;
		if (cmd == 21) {
			facilityScreen1 = createWithMode(g.catalog.selectedTab());
		}
		if (cmd == 43) {
			facilityScreen1 = createStationMenu();
		}
		if (cmd == 26) {
			facilityScreen1 = new FacilityScreen(38, 1);
			facilityScreen1.items = new Vector();
			// Each group is {flag, entries, int[2] state, label}. Flag 0 marks a stock list from
			// Game.listStock, and flag 1 marks the card group that the -1 type triggers.
			int[] storageTypes = {
					4,
					5,
					-1
			};
			String[] labels = {
					"\u8ca9\u58f2\u54c1",
					"\u6355\u7372\uff8f\uff7c\uff9d",
					"\u7279\u6b8a\uff76\uff72\uff9b"
			};
			for (int i = 0; i < storageTypes.length; i++) {
				if (storageTypes[i] >= 0) {
					Vector v = Game.listStock(storageTypes[i]);
					facilityScreen1.items.addElement(new Object[] {
							new int[] { 0 },
							v,
							new int[2],
							labels[i]
					});
					continue;
				}
				// The last group lists the cards nobody holds yet
				Vector v = new Vector();
				for (int k = 0; k < game.cards.length; k++) {
					Card pc = game.cards[k];
					if (pc.owner == 0) {
						v.addElement(pc);
					}
				}
				facilityScreen1.items.addElement(new Object[] {
						new int[] { 1 },
						v,
						new int[2],
						labels[i]
				});
			}
		}
		if (cmd == 23) {
			facilityScreen1 = createSlotGrid();
		}
		if (cmd == 24) {
			facilityScreen1 = new FacilityScreen(42, 1);
		}
		if (cmd == 30) {
			facilityScreen1 = createUnlocked();
		}
		if (cmd == 29) {
			// With a null list, fromValueSlider leaves the cursors as the constructor set them.
			facilityScreen1 = fromValueSlider(null, Integer.MIN_VALUE, 0);
		}
		if (cmd == 27) {
			facilityScreen1 = new FacilityScreen(27, 1);
			facilityScreen1.cursors[0] = 1;
		}
		if (cmd == 45) {
			facilityScreen1 = createFacilityMenu();
		}
		if (cmd == 8) {
			facilityScreen1 = forProduct((Actor) null);
		}
		if (cmd == 13) {
			facilityScreen1 = createWithMode(3);
		}
		if (cmd == 14) {
			facilityScreen1 = createWithMode(0);
		}
		if (cmd == 15) {
			facilityScreen1 = createWithMode(1);
		}
		if (cmd == 16) {
			facilityScreen1 = createWithMode(2);
		}
		if (cmd == 17) {
			facilityScreen1 = createWithMode(4);
		}
		if (cmd == 44) {
			facilityScreen.blueprint.apply(g.selection);
		}
		return facilityScreen1;
	}

	/**
	 * Fills the message template with text. Where position tags are unsupported, it strips them
	 * and turns the break tags into newlines before splitting, so each break becomes its own title
	 * line.
	 */
	public static FacilityScreen fromText(int type, String text) {
		FacilityScreen facilityScreen = new FacilityScreen(2, 1);
		text = StringUtil.format(game.messageTemplates[type], text);
		if ((!TextConfig.supportsPositionTags()) && (text.indexOf("<po=m>") != -1)) {
			text = text.replaceAll("<po=m>", "").replaceAll("<br>", "\n");
		}
		String[] lines = StringUtil.split(text, "\n");
		facilityScreen.itemTitles = lines;
		facilityScreen.cursor4 = game.messageIcons[type];
		facilityScreen.cursors[0] = 0;
		return facilityScreen;
	}

	/**
	 * Script kind 3 builds the level-up screen with sprites, a sound and two text pages. Every
	 * other kind builds a message screen whose page index is overridden here for kinds 0, 1, 2 and
	 * 4 to 7 and otherwise kept from game.scriptPages.
	 */
	public static FacilityScreen fromScript(int type, String text, Unit unit) {
		FacilityScreen facilityScreen;
		if (game.scriptKinds[type] != 3) {
			facilityScreen = new FacilityScreen(5, 0);
			facilityScreen.cursorIndex = game.scriptKinds[type];
			facilityScreen.pageIndex = game.scriptPages[type];
			facilityScreen.player = unit;
			// Kind 7 formats the script with the unit's name and ignores the text argument.
			String[] lines = StringUtil.split(facilityScreen.cursorIndex == 7 ? StringUtil.format(game.scriptTexts[type], unit.name) : StringUtil.format(game.scriptTexts[type], text), "\n");
			facilityScreen.messageLines = lines;
			if (facilityScreen.cursorIndex == 0) {
				facilityScreen.cursors = new int[7];
				// The values rise from 0 to 10, fall back to 0 and are padded with zeros to 26
				// entries.
				facilityScreen.cellCounts = new int[] {
						0,
						1,
						2,
						3,
						4,
						5,
						6,
						7,
						8,
						9,
						10,
						9,
						8,
						7,
						6,
						5,
						4,
						3,
						2,
						1,
						0,
						0,
						0,
						0,
						0,
						0
				};
				autoAdvance = true;
				facilityScreen.cursors[1] = -4;
				facilityScreen.pageIndex = 11;
			}
			if (facilityScreen.cursorIndex == 1) {
				facilityScreen.pageIndex = 12;
			}
			if (facilityScreen.cursorIndex == 2) {
				facilityScreen.cursors = new int[2];
				facilityScreen.pageIndex = 11;
			}
			if ((facilityScreen.cursorIndex == 4) || (facilityScreen.cursorIndex == 5) || (facilityScreen.cursorIndex == 6) || (facilityScreen.cursorIndex == 7)) {
				facilityScreen.cursors = new int[2];
				facilityScreen.pageIndex = 11;
			}
			facilityScreen.confirmed3 = false;
			facilityScreen.animation = new Scroller(0);
		} else {
			facilityScreen = new FacilityScreen(41, 4);
			facilityScreen.animation = new Scroller(0);
			facilityScreen.confirmed3 = false;
			facilityScreen.messageLines = StringUtil.split("", "\n");
			// enemyUnit takes the sprite for levelIndex()-1 and detailPanel the one for
			// levelIndex(), so levelIndex() must be at least 1 here.
			facilityScreen.enemyUnit = new Controller(unit.spriteIds[unit.levelIndex() - 1][0]);
			facilityScreen.enemyUnit.x = 208.0F;
			facilityScreen.enemyUnit.y = 109.0F;
			facilityScreen.enemyUnit.facing = 2;
			facilityScreen.detailPanel = new Controller(unit.spriteIds[unit.levelIndex()][0]);
			facilityScreen.cursor2 = new Controller();
			facilityScreen.cursor2.x = 99.0F;
			facilityScreen.cursor2.y = 23.0F;
			facilityScreen.layoutMode = 1;
			facilityScreen.effect = new Scroller(3);
			facilityScreen.player = unit;
			game.audio.clips[77].play(0);
			// The first page is formatted with the unit's name and the second with its culture
			// level; the box starts on the first page and advances every 250 ms.
			facilityScreen.hints = new String[] {
					insertText("<po=c><0>\u306e\u77e5\u8b58\u304c\u305f\u307e\u308a\u2026", facilityScreen.player.name),
					insertNumber("<po=c>\u6587\u5316\u30ec\u30d9\u30eb<0>\u306b\n\u306a\u308a\u307e\u3057\u305f!!", facilityScreen.player.cultureLevel())
			};
			facilityScreen.button = new TextBox();
			facilityScreen.button.setPosition(185.0F, 69.0F);
			facilityScreen.button.setInterval(250);
			facilityScreen.button.setStyle(Canvas.DEFAULT_STYLE);
			facilityScreen.button.setLineCount(6);
			facilityScreen.button.setText(facilityScreen.hints[facilityScreen.lineIndex]);
		}
		return facilityScreen;
	}

	/**
	 * The speaker code picks the label. -1 gives the player name, -2 the company name, -3 a fixed
	 * label, 0 or above a character name, and lower codes a group name. For -1005, Java's
	 * remainder keeps the sign, giving -5, and negating gives group 5. selectedIndex keeps the
	 * decoded index, or the raw code for -1 to -3.
	 */
	public static FacilityScreen fromEntry(int facilityType, String text, String prefix, String label) {
		if (prefix != null) {
			text = StringUtil.format(text, prefix);
		}
		FacilityScreen facilityScreen2 = new FacilityScreen(3, 1);
		facilityScreen2.kind = 0;
		facilityScreen2.label = label;
		if (facilityType == -1) {
			facilityScreen2.label = Game.playerName();
		} else if (facilityType == -2) {
			facilityScreen2.label = Game.companyName();
		} else if (facilityType == -3) {
			facilityScreen2.label = "\u4fee\u7406\u696d\u8005";
		} else if (facilityType >= 0) {
			facilityScreen2.label = game.characters[facilityType].name;
		} else {
			// Codes below -3 carry a group index offset by -1000
			facilityType %= 1000;
			facilityScreen2.kind = 3;
			facilityType *= -1;
			facilityScreen2.label = game.groupNames[facilityType];
		}
		facilityScreen2.prefix = prefix;
		facilityScreen2.selectedIndex = facilityType;
		// Each tab-separated piece of the formatted text becomes one page, shown at a 3000 ms
		// interval.
		facilityScreen2.hints = StringUtil.tokenize(text, "\t");
		facilityScreen2.lineIndex = 0;
		facilityScreen2.button = new TextBox();
		facilityScreen2.button.setPosition(172.0F, 60.0F);
		facilityScreen2.button.setInterval(3000);
		facilityScreen2.button.setStyle(Canvas.DEFAULT_STYLE);
		facilityScreen2.button.setLineCount(4);
		facilityScreen2.button.setText(facilityScreen2.hints[facilityScreen2.lineIndex]);
		return facilityScreen2;
	}

	/**
	 * Lists units with status 0 whose tile has no occupant. cursors[0] points at the given unit's
	 * position in that filtered list, so a unit that is the third match gives 2, and a unit that
	 * is filtered out leaves the cursor unchanged.
	 */
	public static FacilityScreen fromNodeList(Unit unit) {
		FacilityScreen facilityScreen1 = new FacilityScreen(20, 4);
		facilityScreen1.items = new Vector();
		for (int k = 0; k < game.units.length; k++) {
			Unit courier = game.units[k];
			if ((courier.status == 0) && (game.tiles[courier.gridY][courier.gridX].occupant == 0)) {
				if ((unit != null) && (courier.id == unit.id)) {
					facilityScreen1.cursors[0] = facilityScreen1.items.size();
				}
				facilityScreen1.items.addElement(courier);
			}
		}
		return facilityScreen1;
	}

	/**
	 * Adds an entry of {slot index, price} for each slot marked 1 in item.available; the player is
	 * the unit at the catalog's leader index.
	 */
	public static FacilityScreen fromPartyMember(District item) {
		FacilityScreen facilityScreen2 = new FacilityScreen(28, 4);
		facilityScreen2.nameStyle = item;
		facilityScreen2.player = game.units[game.catalog.leaderIndex];
		facilityScreen2.cursors[2] = 255;
		facilityScreen2.items = new Vector();
		for (int k = 0; k < item.available.length; k++) {
			if (item.available[k] == 1) {
				facilityScreen2.items.addElement(new Object[] {
						new int[] { k },
						new int[] { item.prices[k] }
				});
			}
		}
		return facilityScreen2;
	}

	public static FacilityScreen fromBattleTurn(District bonusInfo, Unit playerUnit, int playerExp, int heroExp, boolean withHero) {
		FacilityScreen facilityScreen1 = new FacilityScreen(32, 3);
		facilityScreen1.confirmed4 = withHero;
		facilityScreen1.nameStyle = bonusInfo;
		facilityScreen1.player = playerUnit;
		facilityScreen1.scrollPos = new long[4];
		facilityScreen1.scrollTarget = new long[4];
		facilityScreen1.scrollPos[0] = 0L;
		facilityScreen1.scrollTarget[0] = playerExp;
		// A player already at or past nextExp gets no experience counted. A gain that would reach
		// nextExp restores stamina to the maximum right away.
		if (facilityScreen1.player.nextExp <= facilityScreen1.player.exp) {
			facilityScreen1.scrollTarget[0] = 0L;
		}
		if ((0L < facilityScreen1.scrollTarget[0]) && (facilityScreen1.player.nextExp <= facilityScreen1.player.exp + facilityScreen1.scrollTarget[0])) {
			facilityScreen1.player.stamina = facilityScreen1.player.maxStamina;
		}
		facilityScreen1.scrollPos[1] = 0L;
		facilityScreen1.scrollTarget[1] = heroExp;
		long total = bonusInfo.reward;
		int levelIndex = bonusInfo.level - 1;
		if (levelIndex < 0) {
			levelIndex = 0;
		}
		// Reward drops by 10% per level, capped at ten levels, plus the pending bonuses
		total = total - (10 < levelIndex ? 10 : levelIndex) * 10 * bonusInfo.reward / 100 + game.catalog.bonusExp;
		game.catalog.bonusExp = 0L;
		total += game.catalog.extraExp;
		game.catalog.extraExp = 0L;
		facilityScreen1.scrollPos[2] = 0L;
		facilityScreen1.scrollTarget[2] = total;
		facilityScreen1.scrollTarget[3] = -2147483648L;
		if (bonusInfo.drops.length > 0) {
			facilityScreen1.scrollTarget[3] = 0L;
			// Up to 100 tries pick a random drop and accept it when Game.random(100) is at most
			// drop[0]. If no try succeeds, the drop target stays 0.
			for (int k = 0; k < 100; k++) {
				int[] drop = bonusInfo.drops[Game.random(bonusInfo.drops.length)];
				if (Game.random(100) <= drop[0]) {
					facilityScreen1.scrollTarget[3] = drop[1];
					break;
				}
			}
		}
		facilityScreen1.flags = new int[4];
		for (int i = 0; i < facilityScreen1.flags.length; i++) {
			facilityScreen1.flags[i] = 20;
		}
		// Clamps the roll so catalog.dropCount never passes dropLimit. With limit 5, count 4 and
		// roll 3, amountB becomes 1, and with count already 5 it becomes 0.
		facilityScreen1.amountB = Game.random(1, 3);
		if (bonusInfo.dropLimit < game.catalog.dropCount + facilityScreen1.amountB) {
			if (game.catalog.dropCount < bonusInfo.dropLimit) {
				facilityScreen1.amountB = bonusInfo.dropLimit - game.catalog.dropCount;
			} else {
				facilityScreen1.amountB = 0;
			}
		}
		game.catalog.dropCount += facilityScreen1.amountB;
		game.catalog.battleTarget = Integer.MIN_VALUE;
		facilityScreen1.frame = 0;
		facilityScreen1.amountA = 240;
		facilityScreen1.completeRowY = 240;
		facilityScreen1.mode3 = 0;
		return facilityScreen1;
	}

	/**
	 * Each battle reward record adds its first four fields to the four categories and its fifth to
	 * NPC experience. The cards in facility then scale these: effect type 8 scales experience and
	 * type 7 scales every category.
	 */
	public static FacilityScreen fromBattleResult(District player, Vector facility) {
		FacilityScreen facilityScreen1 = new FacilityScreen(31, 3);
		facilityScreen1.indexesA = new int[4];
		facilityScreen1.budgetAmounts = new int[4];
		long npcExp = 0L;
		for (int i2 = 0; i2 < game.battleRewards.size(); i2++) {
			int[] partyBonus = (int[]) game.battleRewards.elementAt(i2);
			facilityScreen1.indexesA[0] += partyBonus[0];
			facilityScreen1.indexesA[1] += partyBonus[1];
			facilityScreen1.indexesA[2] += partyBonus[2];
			facilityScreen1.indexesA[3] += partyBonus[3];
			npcExp += (long) partyBonus[4];
		}
		facilityScreen1.entries2 = new Vector();
		for (int i2 = 0; i2 < facility.size(); i2++) {
			Card base = (Card) facility.elementAt(i2);
			facilityScreen1.entries2.addElement(game.cards[base.baseIndex].derive(base));
		}
		for (int i2 = 0; i2 < facility.size(); i2++) {
			Card base = (Card) facility.elementAt(i2);
			if (base.effectType == 8) {
				// Rates compound and truncate: two cards at rate 50 turn 100 into 150 and then
				// 225.
				npcExp = npcExp * (base.effectRate + 100) / 100L;
			}
			if (base.effectType == 7) {
				for (int i3 = 0; i3 < facilityScreen1.indexesA.length; i3++) {
					facilityScreen1.indexesA[i3] = facilityScreen1.indexesA[i3] * (base.effectRate + 100) / 100;
				}
			}
		}
		facilityScreen1.countsA = new int[facilityScreen1.entries2.size()];
		facilityScreen1.backup = new int[facilityScreen1.entries2.size()];
		for (int i2 = 0; i2 < facilityScreen1.countsA.length; i2++) {
			facilityScreen1.countsA[i2] = 1;
			facilityScreen1.backup[i2] = 1;
		}
		facilityScreen1.costs2 = new int[facilityScreen1.entries2.size()];
		for (int i2 = 0; i2 < facilityScreen1.entries2.size(); i2++) {
			Card item1 = (Card) facilityScreen1.entries2.elementAt(i2);
			facilityScreen1.costs2[i2] = item1.amount(0);
		}
		// NPC experience is only banked into catalog.bonusExp when a district is given, and
		// fromBattleTurn later adds it to its reward.
		if (player != null) {
			game.catalog.bonusExp += npcExp;
		}
		for (int i2 = 0; i2 < facilityScreen1.indexesA.length; i2++) {
			facilityScreen1.budgetAmounts[i2] = facilityScreen1.indexesA[i2];
		}
		facilityScreen1.budgetOffsets = new int[4];
		for (int i2 = 0; i2 < facilityScreen1.budgetOffsets.length; i2++) {
			facilityScreen1.budgetOffsets[i2] = (i2 + 1) * 20;
		}
		// Snapshots of the catalog stats and of the level for each of the four categories, taken
		// when the screen is built.
		facilityScreen1.baselineStats = game.catalog.statsSnapshot();
		facilityScreen1.previousLevels = new int[4];
		for (int i2 = 0; i2 < 4; i2++) {
			facilityScreen1.previousLevels[i2] = game.catalog.levelOf(i2, 0);
		}
		facilityScreen1.fadeTarget = 1;
		facilityScreen1.mode = 1;
		facilityScreen1.effect = new Scroller(10);
		// Clearing the records and the pending flag keeps the same rewards from being counted by a
		// later call.
		game.battleRewards.removeAllElements();
		game.battleState.pending = false;
		return facilityScreen1;
	}

	/**
	 * Joins the message lines with tabs, leaving a trailing tab, so that tokenize splits them back
	 * into one page per line; kind 1 marks a speaker-indexed entry.
	 */
	public static FacilityScreen fromItemEntry(Message message, int slotIndex) {
		String text = "";
		for (int i = 0; i < message.lines.length; i++) {
			text += message.lines[i] + "\t";
		}
		FacilityScreen facilityScreen = new FacilityScreen(3, 1);
		facilityScreen.kind = 1;
		facilityScreen.label = game.speakers[slotIndex].name;
		facilityScreen.prefix = "";
		facilityScreen.selectedIndex = slotIndex;
		facilityScreen.hints = StringUtil.tokenize(text, "\t");
		facilityScreen.lineIndex = 0;
		facilityScreen.button = new TextBox();
		facilityScreen.button.setPosition(172.0F, 60.0F);
		facilityScreen.button.setInterval(3000);
		facilityScreen.button.setStyle(Canvas.DEFAULT_STYLE);
		facilityScreen.button.setLineCount(4);
		facilityScreen.button.setText(facilityScreen.hints[facilityScreen.lineIndex]);
		return facilityScreen;
	}

	/**
	 * A speaker of 0 or above wins; otherwise slotIndex is used if given, with -1 to -3 kept as
	 * they are. A group other than -1 overrides everything and is encoded as -group-1000, so group
	 * 5 gives -1005, which fromEntry decodes back to 5.
	 */
	public static FacilityScreen fromItemDetail(Message message, int slotIndex, String targetName) {
		String text = "";
		for (int i = 0; i < message.lines.length; i++) {
			text += message.lines[i] + "\t";
		}
		int typeCode = message.speaker;
		if (slotIndex != Integer.MIN_VALUE) {
			typeCode = slotIndex;
		}
		if (message.speaker >= 0) {
			typeCode = message.speaker;
		}
		slotIndex = message.speaker == -1 ? -1 : typeCode;
		slotIndex = message.speaker == -2 ? -2 : slotIndex;
		slotIndex = message.speaker == -3 ? -3 : slotIndex;
		if (message.group != -1) {
			slotIndex = -message.group - 1000;
		}
		return fromEntry(slotIndex, text, targetName, message.title);
	}

	public static FacilityScreen fromFrame(Controller controller) {
		FacilityScreen facilityScreen = new FacilityScreen(39, 1);
		facilityScreen.enemyUnit = controller;
		return facilityScreen;
	}

	/**
	 * Takes, for each building type not yet built, the first unlocked building of that category.
	 * It then reorders them by the fixed category list below, and any category missing from that
	 * list is dropped from the result.
	 */
	public static FacilityScreen fromActorList(Actor actor) {
		FacilityScreen facilityScreen = new FacilityScreen(6, 2);
		facilityScreen.actor = actor;
		facilityScreen.items = new Vector();
		for (int i = 0; i < Catalog.buildingTypes.length; i++) {
			if (game.catalog.builtFlags[i] != 0) {
				continue;
			}
			for (int j = 0; j < game.buildings.length; j++) {
				if ((game.buildings[j].category == Catalog.buildingTypes[i]) && (game.buildings[j].lockState == 0)) {
					facilityScreen.items.addElement(game.buildings[j]);
					break;
				}
			}
		}
		int[] orderKeys = {
				5,
				1,
				3,
				6,
				10,
				8
		};
		Vector unique = new Vector();
		for (int i = 0; i < orderKeys.length; i++) {
			for (int j = 0; j < facilityScreen.items.size(); j++) {
				Building mi = (Building) facilityScreen.items.elementAt(j);
				if (orderKeys[i] == mi.category) {
					unique.addElement(mi);
				}
			}
		}
		facilityScreen.items = unique;
		return facilityScreen;
	}

	/**
	 * An itemId of Integer.MIN_VALUE means there is no reward item.
	 */
	public static FacilityScreen fromActorAction(Actor actor, int type, int itemId) {
		FacilityScreen facilityScreen = new FacilityScreen(40, 10);
		facilityScreen.actor = actor;
		if (itemId != Integer.MIN_VALUE) {
			facilityScreen.reward = game.rewardItems[itemId];
		}
		facilityScreen.menuOwner = game.facilityTypes[type];
		game.audio.clips[77].play(0);
		facilityScreen.cursors[3] = -1;
		facilityScreen.active = false;
		return facilityScreen;
	}

	/**
	 * Works like fromText, except the caller supplies the body, icon id, starting cursor and label
	 * directly, and tags are converted rather than stripped.
	 */
	private static FacilityScreen fromLinesWithId(String body, int id, int cursorPos, String typeLabel) {
		FacilityScreen facilityScreen = new FacilityScreen(2, 1);
		body = TextConfig.convertTags(body);
		String[] lines = StringUtil.tokenize(body, "\n");
		facilityScreen.itemTitles = lines;
		facilityScreen.cursor4 = id;
		facilityScreen.cursors[0] = cursorPos;
		facilityScreen.helpText = typeLabel;
		return facilityScreen;
	}

	/**
	 * Each entry is an int[][] whose entry[0][0] indexes commandLabels and whose entry[0][1] gives
	 * the item count.
	 */
	public static FacilityScreen fromSourceEntries(Vector sourceEntries) {
		FacilityScreen facilityScreen = new FacilityScreen(0, 1);
		if (sourceEntries.size() - 1 < lastSelected) {
			lastSelected = sourceEntries.size() - 1;
		}
		facilityScreen.actionTable = sourceEntries;
		facilityScreen.labels = new String[sourceEntries.size()];
		facilityScreen.itemCounts = new int[sourceEntries.size()];
		for (int i = 0; i < facilityScreen.labels.length; i++) {
			int[][] entry = (int[][]) facilityScreen.actionTable.elementAt(i);
			facilityScreen.labels[i] = new String(commandLabels[entry[0][0]]);
			facilityScreen.itemCounts[i] = entry[0][1];
		}
		facilityScreen.labels2 = null;
		facilityScreen.focusIndex = 0;
		return facilityScreen;
	}

	/**
	 * Splits the chosen value into cursor digits. For 37, cursors[2] is 3, cursors[1] is 1 because
	 * 37/5 is nonzero, and cursors[0] is 37%5 = 2. For 3 the digits are 0, 0 and 3. A negative
	 * value leaves the cursors untouched.
	 */
	public static FacilityScreen fromValueSlider(int[] typeList, int index, int pageId) {
		FacilityScreen facilityScreen = new FacilityScreen(37, 3);
		facilityScreen.mode2 = pageId;
		facilityScreen.cellCosts = typeList;
		facilityScreen.cursor = index;
		if (typeList != null) {
			index = typeList[index];
			if (index >= 0) {
				facilityScreen.cursors[2] = index / 10;
				facilityScreen.cursors[1] = index / 5;
				if (facilityScreen.cursors[1] != 0) {
					facilityScreen.cursors[1] = 1;
				}
				facilityScreen.cursors[0] = index % 5;
			}
		}
		return facilityScreen;
	}

}
