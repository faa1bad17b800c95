/*
 * Builds the facility menu screens and draws two of their panels: a paged clear-point tally and an
 * animated high-score page. It also runs a two-step spend action that draws an amount out of the
 * stockpile. The game and input singletons are kept in static fields, filled by whichever
 * constructor runs first. Per-screen state lives in the cursors array, whose slots act as row
 * progress, page number and frame or cooldown counters depending on the panel. Both draw methods
 * and updateSpendStep need the constructor that allocates cursors.
 */
package app.menu;

import app.core.Game;
import app.data.Catalog;
import app.data.SlotDef;
import app.entity.Actor;
import app.entity.Card;
import app.entity.Meter;
import app.input.Icon;
import app.model.ActorSprite;
import app.model.Building;
import app.model.Building2;
import app.model.Crop;
import app.model.District;
import app.model.Enemy;
import app.model.Item;
import app.model.Message;
import app.model.Planet;
import app.model.Request;
import app.model.Unit;
import app.model.VisitorStats;
import app.unit.Geometry;
import java.io.IOException;
import java.util.Vector;
import kairo.android.anim.Pulse;
import kairo.android.anim.Scroller;
import kairo.android.data.Archive;
import kairo.android.env.Env;
import kairo.android.geom.FixedPoint;
import kairo.android.touch.TouchOption;
import kairo.android.ui.Display;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.ui.Panel;
import kairo.android.ui.Stats;
import kairo.android.ui.Task;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextStyle;
import kairo.android.util.Device;
import kairo.android.util.Lang;
import kairo.android.util.MathUtil;
import kairo.android.util.StringUtil;
import kairo.android.util.TextConfig;
import kairo.android.view.BaseView;
import kairo.media.res.SoundIds;

public final class FacilityScreen extends Screen {
  /**
   * Shared by every instance and assigned only while still null, so the first screen built sets it
   * for all later ones.
   *
   * Shared by every instance; all factories and update methods reach the map, player data and
   * view through it, so it must be set before any of them runs.
   *
   * Every factory except fromCommand reads this static reference directly, so it must point at
   * the running game before any of them is called.
   *
   * Shared by all screens and static helpers; it is dereferenced with no null check throughout.
   *
   * Shared by every instance and every static factory, so all screens read the same ship,
   * members and lists.
   *
   * Shared by all instances; every draw call reads sprites, item tables and renderers from it,
   * so it must be set before any drawing happens.
   *
   * Static, so every instance of this screen shares one game and one input reference.
   *
   * Static, so every FacilityScreen shares one Game and one Input; both must be set before
   * updateStoryEvent or updateBuild runs.
   *
   * Static, so every instance shares the same game and input.
   *
   * Static, so all instances share one game and one input state; refresh dereferences both
   * without null checks, so they must be set before the first frame runs.
   */
  /* ゲーム参照 */
  private static Game game;

  /**
   * Shared key reader, tested with isPressed on the 0x00100000 mask in the list states.
   */
  /* 入力 */
  private static Input input;

  private static final String[] SAVE_MENU_LABELS = { "\u7d9a\u304d\u304b\u3089", "\u6700\u521d\u304b\u3089",
      "\u524a\u9664\u3059\u308b" };

  /**
   * Indexed by the numbers in the menu tables below; some labels repeat at different indexes (0
   * and 18, for one), so a table entry names a slot, not a distinct text.
   */
  private static final String[] commandLabels = { "\u6307\u4ee4\u5ba4", "\uff8a\uff9f\uff84\uff9b\uff70\uff99",
      "\u4f9d\u983c\u4e00\u89a7", "\u7814\u7a76\u5ba4", "\u7814\u7a76\u958b\u767a",
      "\u30b9\u30c6\u30fc\u30bf\u30b9", "\u7279\u6b8a\u5009\u5eab", "\u751f\u7523\u30da\u30fc\u30b9",
      "\u30a2\u30a4\u30c6\u30e0", "\u7551", "\u98df\u6599\uff7c\uff6e\uff6f\uff8c\uff9f",
      "\uff7a\uff9b\uff86\uff70\u5f37\u5316", "\u30b7\u30b9\u30c6\u30e0", "\u30cf\u30a4\u30b9\u30b3\u30a2",
      "\u30bb\u30fc\u30d6", "\u8a2d\u5b9a\u5909\u66f4", "\u904a\u3073\u65b9",
      "\uff79\uff9e\uff70\uff91\u7d42\u4e86", "\u6307\u4ee4\u5ba4", "\u7814\u7a76\u5ba4", "\u79fb\u52d5",
      "\u60d1\u661f\u4e00\u89a7", "\u60c5\u5831", "\uff76\uff72\uff9b\u304f\u3093", "\u30b3\u30ed\u30cb\u30fc",
      "\u7279\u6b8a\u5009\u5eab", "\u8a2d\u8a08\u56f3", "\u53ce\u652f\u8868",
      "\uff8a\uff9f\uff84\uff9b\uff70\uff99", "\u7279\u6b8a\uff76\uff72\uff9b",
      " \uff93\uff9d\uff7d\uff80\uff70 ", "\u5bb6\u96fb", "\u5b87\u5b99", "\uff7c\uff6e\uff6f\uff8c\uff9f",
      "\uff84\uff70\uff85\uff92\uff9d\uff84", "\uff8a\uff9f\uff84\uff9b\uff70\uff99",
      "\uff8a\uff9f\uff84\uff9b\uff70\uff99", "\uff7a\uff9b\uff86\uff70\u5f37\u5316", "\u4fee\u7406\u306e\u9928",
      "\u884c\u52d5", "\u60d1\u661f\u79fb\u52d5", "\u7814\u7a76\u3059\u308b",
      "\uff84\uff70\uff85\uff92\uff9d\uff84", "\u4f9d\u983c\u4e00\u89a7", "\uff80\uff72\uff84\uff99\u3078",
      "\u65bd\u8a2d\u4e00\u89a7" };

  // Menu tables: {title label index, id} followed by the item label indexes into MENU_LABELS
  public static final int[][] PATROL_MENU = { { 35, 0 } };

  /**
   * The second row is empty, so this menu has a title and id but no items.
   */
  public static final int[][] ACTION_MENU = { { 39, 1 }, new int[0] };

  public static final int[][] STATUS_MENU = { { 5, 3 }, { 23, 29, 24, 8 } };

  public static final int[][] INFO_MENU = { { 22, 4 }, { 45, 21, 30, 26, 27 } };

  public static final int[][] SYSTEM_MENU = { { 12, 5 }, { 13, 14, 15, 16, 44 } };

  /**
   * Same as SYSTEM_MENU with label 17 inserted before 44, and it shares id 5.
   */
  public static final int[][] SYSTEM_MENU_WITH_EXIT = { { 12, 5 }, { 13, 14, 15, 16, 17, 44 } };

  /**
   * fromSourceEntries clamps this to the last index of the list it receives, so an empty list
   * leaves it at -1.
   *
   * Static, so the highlighted row of the level 0 list is kept across instances of the screen.
   *
   * Static, so the top-level row of screen 0 survives closing and reopening the menu; it is only
   * moved by wrapIndex against the current label count.
   */
  private static int lastSelected = 0;

  /**
   * Advanced modulo 100000 on every drawList call, so it wraps from 99999 back to 0 and never
   * overflows.
   */
  public static int counter = 0;

  /**
   * tabNames, priorityLabels, keyMasks, invertedRows and optionCounts are parallel five-entry
   * tables indexed by tab; the two tabs with an empty priorityLabels row are the ones whose
   * optionCounts is 6.
   *
   * Labels for the settings rows. The row index used here also indexes labelPairs, keyMasks and
   * invertedRows, so these arrays must keep the same length and order.
   */
  // Labels, parameter keys, flags for values stored inverted, and option counts for the settings page.
  protected static final String[] tabNames = { "画面", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "効果音", "画面回転" };

  /**
   * Two label strings in each of rows 0, 1 and 4, and empty rows 2 and 3. invertedRows also has
   * five entries, with true only at indexes 0 and 1.
   */
  protected static final String[][] priorityLabels = {
          {"\u901f\u5ea6\u512a\u5148", "\u63cf\u753b\u512a\u5148"}, // "Speed Priority", "Draw Priority"
          {"\u666e\u901a", "\u9ad8\u901f"}, // "Normal", "Fast"
          {}, {}, {"\u81ea\u52d5", "\u56fa\u5b9a"} // "Auto", "Fixed"
  };

  /**
   * These three five-entry tables are indexed together. Every key mask is a multiple of 65536,
   * the same form as the 0xe0000 base used for list rows, so a row index can be OR-ed into the
   * low 16 bits.
   *
   * Each mask is passed to getValue to read the row's current setting. It is also OR-ed with a
   * 16-bit option value to form that option's touch code.
   */
  protected static final int[] keyMasks = new int[]{
      393216,
      458752,
      524288,
      589824,
      720896
  };

  /**
   * For a row flagged true, the stored value is flipped with (value + 1) % 2 before it is
   * compared with the option index, so a stored 0 highlights option 1. Row 1 gets the same flip
   * even though its flag is false.
   */
  protected static final boolean[] invertedRows = {
          true,
          true,
          false,
          false,
          false
  };

  /**
   * Each count bounds the wrap-around in handleTabInput, so BGM and sound effect cycle through
   * six values and the rest through two.
   */
  protected static final int[] optionCounts = {2, 2, 6, 6, 2};

  /**
   * Because this is static, a value set by one instance, as fromScript does for script kind 0,
   * is seen by all of them.
   *
   * When true, cursors[0] and cursors[1] wrap back to 0 after passing their limit in updateStoryEvent;
   * when false they hold at that limit.
   */
  private static boolean autoAdvance = true;

  /**
   * Set by createSelection to the position of choice 5 in choices, or to 0 when the map count is
   * not positive and the last choice becomes 6.
   *
   * drawSortie uses this as the index into choices to find the highlighted row, so at 0 it reads
   * choices[0].
   *
   * Row index into rowKinds; because it is static, all instances share it and it survives
   * between openings of the screen.
   */
  private static int bonusCount = 0;

  private static final String[] PERIOD_LABELS = { "\u9031\u9593", "\u6708\u9593", "\u5e74\u9593" };

  /**
   * STAT_LIMITS, STAT_RATES, STAT_TITLES and STAT_UNITS have twelve entries each, parallel to
   * rowKinds; indexes 5 and 11, the page total rows, carry the larger limit and a rate of 0.
   */
  private static final int[] STAT_LIMITS = { 400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000 };

  private static final int[] STAT_RATES = { 1, 100, 100, 20, 100, 0, 100, 100, 100, 100, -100, 0 };

  private static final String[] summaryLabels = { "\u6700\u7d42\u7dcf\u8cc7\u7523",
      "\uff9c\uff72\uff9b\u304f\u3093\u5b8c\u5168\u9000\u6cbb\u306e\u9031\u6570",
      "\u4f9d\u983c\u3092\u3053\u306a\u3057\u305f\u6570", "\u5168\u60d1\u661f\u306e\u4eba\u53e3",
      "\uff8a\uff9f\uff84\uff9b\uff70\uff99\u5b8c\u5168\u30af\u30ea\u30a2\u6570", "<0>P",
      "\u767a\u898b\u3055\u308c\u305f\u98df\u7269", "\u767a\u898b\u3057\u305f\u307f\u3084\u3052\u54c1",
      "\u767a\u898b\u3057\u305f\uff93\uff9d\uff7d\uff80\uff70",
      "\u767a\u898b\u3057\u305f\uff71\uff72\uff83\uff91", "\u5168\u6ec5\u56de\u6570\u2026", "<0>P !!" };

  private static final String[] STAT_UNITS = { "<0>\u4e07\u5186", "<0>\u9031", "<0>", "<0>\u5104\u4eba", "<0>",
      "\u5c0f\u8a08", "<0>\u7a2e", "<0>\u7a2e", "<0>\u7a2e", "<0>\u7a2e", "<0>\u56de", "\u5408\u8a08" };

  // Row index at which each clear point page ends
  private static final int[] levelTableC = { 6, 12 };

  // 2 = the row takes two lines, 1 = the row is a single summary line
  private static final int[] rowKinds = { 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 1 };

  private static boolean initialized = false;

  private static boolean loaded = false;

  /**
   * createTextList stores the event index here, and drawEvent uses colIndex to pick the actor
   * sprite it copies.
   *
   * In level 3 with kind 0, a non-negative value picks a character pose, and -1, -2 and -3 pick
   * fixed icons. For kinds 1 to 3 it indexes actorSprites, cards or the item icon.
   */
  public int selectedIndex;

  public int colIndex;

  public int[] cellValues;

  public int[] rowValues;

  /**
   * Set to 2 by createTextList.
   */
  private int kind;

  private ActorSprite[] sprites;

  private int spriteCount;

  private String[] itemTitles;

  private String detail = "";

  private int cursorX;

  private int cursorY;

  private int cursorFrame;

  /**
   * Supplies the two background layers that the book detail page scrolls; layer 1 is drawn as
   * the far layer and layer 0 as the near one.
   */
  private Task atlas;

  private int targetOffsetY;

  /**
   * Counts consecutive frames for which the text box has reported finished.
   */
  private int holdFrames;

  private boolean ready;

  private int scrollCounter;

  private int autoScroll;

  /**
   * Skill grid by row and column; entries index game.skills, and a negative entry is an empty
   * cell.
   */
  /* グリッド */
  private int[][] grid;

  private Building building;

  private int delay;

  /**
   * Frames to wait at the start of refresh before any branch runs.
   */
  public int delayFrames;

  private boolean active;

  private int gridCols;

  private int gridRows;

  private int levelCount;

  /**
   * Fixed-point position of the falling sprite, where 4096 is one unit; it stays null until the
   * animation frame tagged -99 is reached.
   */
  private FixedPoint pos;

  private int[] costs;

  private int[] extraCosts;

  private int[] amounts;

  private int[] limits;

  private int[] indexes;

  private boolean focused;

  private Meter statusMeter;

  private int lastValue;

  private int maxLevel;

  private Meter progressMeter;

  private int[] order;

  /**
   * Three budget tiers filled by createBudget; money holds the summed income of all town actors.
   *
   * Price of each recovery course, indexed like the 20/60/100% labels in drawPurchase; -1 marks
   * a course drawn as sold out.
   */
  private int[] ratesB;

  /**
   * Upper bound on the recovery estimate that drawPurchase shows, applied after the percentage
   * is worked out.
   */
  private int money;

  /**
   * Indexes into game.members, where a negative value marks an empty slot that is drawn as
   * dashes and skipped in the card preview.
   */
  private int[] slots;

  private int[] slotStates;

  private int frame;

  private int[] offsets;

  private int[] brightness;

  private District targetDistrict;

  private boolean selected;

  private int layoutFlag;

  /**
   * In drawSortie, choices[bonusCount] picks the highlighted row (0 to 5), indexOf2(choices, n)
   * gives a hint position for row n, and a last element of 6 swaps the launch button for red
   * warning text.
   */
  private int[] choices;

  /**
   * Per-row vertical offsets taken from MathUtil.curve while screen 32 reveals a row; each is
   * reset to 0 once its row settles.
   */
  private int[] flags;

  /**
   * Weighted score per slot, built by buildStats; statLabels and summaryTexts hold the formatted
   * raw values for the same slots.
   *
   * Final totals for screen 49's twelve rows; entry 11 is compared with the best score.
   */
  private long[] statValues;

  /**
   * Random town deltas in the order rate, output, input, upkeep; they are added to game.town
   * only on the final confirm.
   */
  private int[] deltas;

  private int achievedIndex;

  private int yOffset;

  /**
   * Parallel to recipients: the amount each Card still has to receive in phase 5.
   */
  private int[]                recipientAmounts;

  /**
   * Only column 0 of each row is read; it picks the label from choiceLabels.
   *
   * Each row is {orderId, count}, appended by addPendingOrder.
   */
  private int[][] entries;

  /**
   * Snapshot of the stats taken before the item is applied; phase 5 copies it back onto the
   * actor after retiling.
   */
  private int[] levels;

  private int[] prices;

  private int[] stocks;

  private int[] ranks;

  private int slotCount;

  private long[] sums;

  private long[] maxima;

  private int[] ranking;

  private int rowStart;

  private String[] statLabels;

  private long[] previousValues;

  /**
   * Running totals for screen 49, raised toward statValues one row at a time.
   */
  private long[] currentValues;

  private String answerLabels;

  private String[] pageTexts;

  private int rowCursor;

  private int costTotal;

  private int scrollSpeed;

  private int[] gains;

  private int[] losses;

  private int[] balances;

  private int autoScrollDelay;

  /**
   * Divisor for the gradual transfers in phases 1 and 5: each frame moves remaining/tickDivisor,
   * and the divisor shrinks whenever that quotient is 0.
   */
  private int tickDivisor;

  /**
   * Animation counter that each drawSortie call advances by 6144, wrapped modulo 0x7fffffff so
   * it stays non-negative.
   */
  private int phase;

  /**
   * While true, screen 41 advances its shake every frame; cleared in phase 4 to stop it.
   */
  private boolean finished = false;

  private int[] counts;

  private int bounceTimer;

  private int frameCount;

  private String message;

  private Vector rowList;

  private Vector columnList;

  private Vector[] pages;

  private String[] names;

  private int[] values;

  private String[] summaryTexts;

  public boolean enabled;

  public int frameIndex;

  /**
   * Timestamp in milliseconds. While it is non-zero and less than 500 ms old, the current touch
   * interaction is cancelled after each frame.
   */
  public long elapsed;

  public int result;

  private int lastIndex = Integer.MIN_VALUE;

  /**
   * Cleared by updateBuild when event 49 is pending or when the not-enough-money dialog opens.
   *
   * Set true at the start of every handled frame; branches clear it when they push a child or
   * pause.
   */
  public boolean running = true;

  /**
   * Created on the first update of modes 4 and 5 and then left non-null, so the next update
   * reads its answer instead of opening another dialog.
   *
   * Holds the message dialog that updateBuild opens when the selected building costs more than
   * the player has.
   *
   * Confirmation screen opened before removing the actor; a scale of 0 on it is treated as
   * acceptance, and any other value cancels back to mode3 0.
   *
   * Child screen whose answer a branch reads back; cleared after the answer is consumed.
   */
  public FacilityScreen dialog = null;

  /**
   * Highlighted settings row (0 to 4). It also chooses the help text drawn under the rows.
   */
  public int cursor3 = 0;

  public int blinkTimer = 0;

  /**
   * Ranch being edited; its animals vector holds int pairs of creature id and current animation
   * frame, and both ranch pages need it non-null.
   */
  private Actor actor = null;

  private Planet player = null;

  /**
   * What the elements are depends on the mode: Object[] groups for command 26, Units in
   * fromNodeList, Object[] index/price pairs in fromPartyMember, and Buildings in fromActorList.
   *
   * Building types with group 0, in buildingTypes order; drawBuild indexes this vector with
   * cursors[0].
   *
   * Holds Districts, ActorSprites (after a leading null), Requests or Items, depending on the
   * factory; drawPlanetInfo casts its elements to Planet.
   *
   * Animal choices for ranch page 1; a null entry stands for clearing the slot and is drawn as a
   * row without stats.
   *
   * updateBuild casts its elements to Building, while drawBlueprintList casts them to Object[]
   * tab entries, so its contents must match whichever routine reads it.
   *
   * Backing list for the current selection: buildings with status 0 on the shop page, or a
   * leading null followed by stocked type-0 sprites on the event page.
   *
   * While the upgrade list is shown, holds Object[] entries whose element 1 is an int[] starting
   * with the upgrade type; phases 2 and 3 replace it with Strings for the stat-gain and skill
   * messages.
   *
   * Each element is an Object[] holding an int[] (category index, money amount), a Vector of
   * Actor facilities, and a further int[] that getValue reads.
   */
  private Vector items = null;

  private District nameStyle = null;

  /**
   * Stopped in phase 3 once a skill check unlocks nothing more.
   */
  private Scroller effect = null;

  private Meter enemyUnit = null;

  private Item reward = null;

  private boolean pressed = false;

  public int scrollX = 0;

  public int scrollOffset = 0;

  /**
   * Rows of the level 0 list. When labels2 is non-null it is drawn as a submenu, and the arrow
   * cursor is hidden.
   */
  String[] labels = null;

  String[] labels2 = null;

  private Vector items2 = null;

  /**
   * Controls how far the level 0 rows have grown in. Values above 3 are treated as 3, which means
   * fully shown.
   */
  private int lastCount = 0;

  private int subCount = 0;

  private int[] marks = null;

  private int markCount = 0;

  /**
   * Answer of a choice screen: 0 for the first option, 1 otherwise; screens 24, 22, 28 and 30
   * treat 0 as yes.
   */
  public int scale = 1;

  /**
   * Set only when screen 2 is left with the cancel key, so a parent can tell cancel from a
   * choice.
   */
  public boolean confirmed = false;

  public String title = "メッセージ";

  private String prefix = null;

  /**
   * Pages of text shown one at a time in button, with lineIndex as the current page; every
   * factory that sets them starts at page 0.
   *
   * Pages of the formatted message split on tabs; lineIndex is the page shown in button.
   */
  private String[] hints = null;

  /**
   * Zero-based help page index. It is shown one-based in the window title.
   */
  private int lineIndex = 0;

  private TextBox inputView = null;

  public String label = "";

  private String[] messageLines = null;

  private Scroller animation = null;

  /**
   * Lazily created copy of an actor sprite for drawEvent scene 2, reused on later frames so its
   * animation state persists.
   */
  private ActorSprite selectedUnit = null;

  public Card icon = null;

  /**
   * Only its length is read: it sets the wrap limit (length - 1) * 2 for cursors[0] and
   * cursors[1] in updateStoryEvent.
   */
  public int[] cellCounts = null;

  public int category = 0;

  private TextBox button = null;

  public boolean pinned = false;

  private boolean hasSpecial = false;

  /**
   * Set to 0 when the sequence finishes in phase 7.
   */
  public byte mode = 1;

  public byte fadeTarget = 1;

  public boolean cleared = false;

  /**
   * Raised while screen 41 shakes and lowered 21 frames into its phase 4.
   */
  private boolean busy = false;

  /**
   * Sign applied to the shake offset; flipped after each 40-frame sweep so the shake alternates
   * direction.
   */
  private int layoutMode = 1;

  private boolean waiting = false;

  private String inputText = "";

  private boolean scrolling = false;

  private boolean dragging = false;

  private boolean paused = false;

  private boolean dirty = false;

  private Scroller iconBase = null;

  private Blueprint blueprint;

  public int level;

  /**
   * Selects the sub-view inside each draw method: 0 for the overview or index, 1 for the picker
   * or detail card.
   *
   * In save mode this steps 0, 1, 2 (background, save once, wait to close); the shop page draws
   * the slot list at 0 and the item-change list at 2; the status page draws page 0 or 1 and
   * shows phase+1 in its title.
   *
   * Selects the sub-view: 0 is the grid or building list, 1 is the card detail or the purchase
   * confirmation.
   *
   * Phase of the upgrade sequence, 0 to 9; advancePhase changes it and drawUpgrade chooses what
   * to draw from it.
   *
   * Sub-screen state: 0 is the main list or grid, 1 is the detail view or the falling phase, and
   * 2 is the result display.
   *
   * Phase counter within a level; its meaning differs per branch.
   */
  public int mode3;

  /**
   * In updateStep, slot 0 is the highlighted item and slot 1 the scroll position. In
   * updateSelection, slot 0 is the tab (0 for items, 1 for itemsA), slot 1 the highlighted
   * request, and slot 2 the scroll position.
   *
   * Per-state scratch numbers whose meaning depends on the update method: index and
   * scroll-offset pairs in the list states, start and target coordinates plus a frame counter in
   * the camera moves, and capped counts in createSelection.
   *
   * Most factories write up to cursors[3] without allocating this array, while fromScript
   * replaces it with a new array of seven or two entries for some script kinds.
   *
   * Integer slots whose meaning depends on the factory: fixed-point coordinates in createTile,
   * scene values in drawEvent, and the list row plus yes/no choice in drawBuild.
   *
   * Per-screen integer state whose meaning depends on which factory built the screen.
   *
   * Per-screen cursor state read by the paint methods: [0] summary page or graph (or the chosen
   * child actor), [1] focused list row, [2] first visible row, [4] focused button, [5] column
   * page of the crop list.
   *
   * Meaning depends on the view: on the ranch, [0] is the pen slot, [1] the chosen candidate and
   * [2] the first visible candidate; in the book, [0] is the column, [1] the row, [2] the index
   * page, [3] the creature shown in detail and [4] a fixed-point background scroll at 4096 per
   * step.
   *
   * In the summary, index 0 is the period; in the route list, index 0 is the row within the page
   * and index 1 the page. In the relationship panel, index 0 is the clip height and index 1 the
   * stage that reveals the bottom bars at 4 and 5.
   *
   * On the item-change page [1] is an absolute index into items and [2] is the first visible
   * one, so the rows [2] to [2]+6 are drawn.
   *
   * When cursorIndex is 0, updateStoryEvent writes indices 0 to 6, so the array needs at least seven
   * slots; drawDesignPage reads slot 0 as column, 1 as row and 2 as page.
   *
   * Per-page cursor state shared by the update and draw methods; for example, on the catalog
   * page [0] is the column, [1] the row, [2] the page and [3] the absolute entry index.
   *
   * Element 0 is the selected upgrade row when drawing and the stat index while counting in
   * phase 1. Element 1 is the first visible row and the recipient index in phase 5. Element 2
   * sets the fade in phases 3 and 4.
   *
   * The slots are shared but mean different things per method: in drawRequests they are tab,
   * selected request and first visible row; in drawResearchLab they are selected building, first
   * visible building, selected item and first visible item.
   *
   * Multi-purpose counters whose meaning depends on the routine and mode. In the grid, 0, 1 and
   * 2 are column, row and page. In the list, 0 is the selected category, 1 the selected facility
   * and 2 the scroll offset. In the animation, 2 counts frames, 3 is the animation frame, 4 is
   * velocity, 5 is tick count, 7 is the growth choice and 8 and 9 a phase and its wrap flag.
   *
   * cursors[0] is the selection in level 2, the page in level 4, the submenu cursor in level 0
   * and the scroll phase on the help credits page. cursors[2] drives the level 48 fade.
   *
   * Selection values indexed 0 to 5; applyParam writes them and loadImages reads index 5 at level
   * 16.
   *
   * Generic per-screen state: selection rows, pages, fade levels or timers, depending on
   * the level.
   */
  /* カーソル指示 */
  private int[] cursors;

  /**
   * Row values in entries index into this array, so they must stay in the range 0 to 2.
   */
  private static final String[] choiceLabels =
      new String[] { "続きから", "最初から", "削除する" };

  public static final int[][] ITEM_RANGE_2 = {
          { 5, 3 },
          {
                  23,
                  29,
                  24,
                  8
          }
  };

  private String messageTitle;

  private String[] captionLines;

  /**
   * Working copy of the actor's stats in the order upkeep, comfort, appeal, quality; it is
   * written back to the actor only when phase 4 is confirmed.
   *
   * Stat values printed in the table; after phase 0 each is compared with the actor's current
   * value to pick its colour.
   */
  private int[] statValues2;

  /**
   * The same kind of vertical offset, applied to the delta numbers instead of the values.
   */
  private int[] costsB;

  /**
   * Per-stat frame countdown, set to 20 when a stat changes and counted down to 0 in phase 3.
   *
   * Per-stat vertical offset added to each value's y inside its clipped cell, indexed like
   * statValues2 (0 upkeep, 1 fee, 2 entertainment, 3 culture); a nonzero offset pushes the
   * number partly out of its clip.
   */
  private int[] barOffsetsY;

  /**
   * Building type id chosen by the matching upgrade rule; phase 5 assigns it to actor.typeId.
   */
  private int upgradeTypeId;

  private int bonusB;

  private Vector itemsA;

  /**
   * Index into game.recipes of a recipe found this use, or Integer.MIN_VALUE when none was
   * found.
   *
   * Index into game.iconImages drawn before the detail text; Integer.MIN_VALUE means the text is
   * drawn alone and centred.
   */
  private int foundIndex;

  /**
   * Signed change per stat after scaling and affinity; a zero entry means that stat does not
   * move.
   *
   * Change per stat in the same index order, drawn in phase 3, and in phase 2 once effect has
   * finished.
   */
  private int[] deltas2;

  /**
   * When present, slot 0 advances by 157 each frame and slot 1 is set once slot 0 passes 4096,
   * which takes 27 frames (157 × 27 = 4239).
   *
   * animState[0] is fed to MathUtil.interpolate for the falling sprites and animState[1]
   * switches to the landed frame; null hides them.
   */
  private int[] animState;

  /**
   * Set when at least one delta counts as favourable, meaning upkeep goes down or any other stat
   * goes up; it triggers sound 28 in phase 2.
   */
  private boolean improved = false;

  /**
   * Set when an upgrade rule matched; phase 4 then checks unlocks 35 and 36.
   */
  private boolean upgraded = false;

  /**
   * Set when the item changed nothing and no recipe was found; phase 4 then checks unlock 48.
   */
  private boolean noEffect = false;

  /**
   * Set when the actor's item-effect result has 0 in slot 1. The item can then only lower upkeep
   * and raise the other stats.
   */
  private boolean firstUse = false;

  private int phase2;

  private int animOffset;

  /**
   * Frame counter for the current phase2 step; loop-based steps use it modulo the animation
   * frame count.
   */
  private int cursorY2;

  private int messageTimer;

  public boolean visible;

  public FacilityScreen next = null;

  public boolean locked = false;

  public String windowTitle = "メッセージ";

  /**
   * Each ITEM_RANGE table starts with a two-value row; all but the first add a second row of
   * further values, which in ITEM_RANGE_1 is empty.
   *
   * These tables have the int[][] shape that fromSourceEntries reads, with row 0 as a pair, and
   * several values in their second rows match command codes handled by fromCommand.
   *
   * Each table has a first row of two ids and, optionally, a second row of ids, the shape the
   * screen 0 branch reads from actionTable: with no second row it opens the first row's first
   * id, otherwise it lists the second row's ids as a submenu.
   */
  public static final int[][] ITEM_RANGE_0 = new int[][]{
      {35, 0}
  };

  public static final int[][] ITEM_RANGE_1 = new int[][]{
      {39, 1},
      new int[0]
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

  public static int subIndex = 0;

  /**
   * Five rows, as keyMasks holds five values; the third and fourth rows are empty arrays, so a
   * row may have zero labels instead of two.
   *
   * Two-choice labels per setting index; indexes 2 and 3 have none.
   *
   * Option labels for each settings row. Rows 2 and 3 are empty because draw shows those rows as
   * a number with minus, plus and slider areas instead of a label pair.
   *
   * Parallel to keyMasks and optionCounts by index; the entries whose count is 6 carry no labels
   * here.
   */
  protected static final String[][] labelPairs = new String[][]{
      {"速度優先", "描画優先"},
      {"普通", "高速"},
      new String[0],
      new String[0],
      {"自動", "固定"}
  };

  /**
   * stepForward and stepBack record which way the last wrapIndex call moved; clampIndex reads
   * them, so its offset is only meaningful when it is called after wrapIndex in the same frame.
   */
  private static boolean stepForward = false;

  private static boolean stepBack = false;

  public int primaryValue;

  public int secondaryValue;

  /**
   * Inside level 1: 0 shows the save message, 1 the settings panel, 2 the help pages.
   */
  private int menuMode;

  private boolean districtOwned;

  private Vector eligibleCrops;

  private Vector[] categoryItems;

  private String[] categoryNames;

  private int[] codes;

  public boolean active2;

  public boolean showing = true;

  public int[] extraValues = null;

  public int extraIndex = 0;

  public boolean extraFlag = false;

  public byte labelOrder = 1;

  /**
   * Slot numbers to mark in the design grid: the entry at index cursor gets the selected mark
   * and the other entries get a plain frame; null turns marking off.
   *
   * One research index per slot, with -1 marking an empty slot; when it is null, a grid confirm
   * opens detail mode instead of assigning.
   */
  public int[] cellCosts;

  /**
   * Page count computed by createTextBlock from the laid-out text height.
   *
   * Option count for screen 4, which keeps its cursor within 0 to maxValue - 1 using modular
   * stepping.
   */
  private int maxValue;

  private int cursorIndex;

  private int pageIndex;

  /**
   * Set on the first updateStoryEvent call so that game.play runs at most once per screen instance.
   */
  private boolean confirmed3;

  private Building2 menuOwner;

  /**
   * Slid from 240 to 214 in screen 32's phase 4, then used as the start of the completeRowY
   * slide.
   */
  private int amountA;

  /**
   * When zero or less, screen 32 skips the phase 4 slide entirely.
   */
  private int amountB;

  /**
   * Gates screen 32's phase 5: the sound and the second slide happen only when it is true.
   */
  private boolean fullyCleared;

  private int completeRowY;

  private int cursor;

  /**
   * Selection mode used on confirm: 1 assigns a research for free, 2 charges its cost from
   * the player's points, and other values leave unplaced entries untouched.
   */
  private int pickMode;

  private Meter beam;

  private Meter evolvedSprite;

  /**
   * Per-category reward sums that fromBattleResult builds from the battle reward records;
   * pendingGains starts as a copy of them.
   */
  private int[] indexesA;

  /**
   * fromBattleResult fills these with 20, 40, 60 and 80.
   *
   * fadeTimers drop by 3 per frame in phase 0; pendingGains holds per-stat points still owed to
   * the colony; oldStats is subtracted from the colony's new stats in phase 2 to get each delta.
   *
   * pendingGains holds the number drawn right-aligned under each of the four gauges in
   * drawMainView, and fadeTimers shifts that number vertically, one entry per gauge.
   */
  private int[]                fadeTimers,pendingGains,oldStats;

  /**
   * Rank last recorded for each gauge; when it differs from the current rank, drawMainView draws
   * a marker and starts the effect.
   */
  private int[] previousLevels;

  /**
   * Derived cards for the battle result; countsA, backup and costs2 run parallel to it, one
   * entry per card.
   *
   * Card list for modes 5 and 6 of drawMainView; backup and costs2 are parallel arrays per card,
   * holding the number drawn under the card and its earlier rank.
   */
  private Vector entries2;

  private int[] countsA;

  private int[] costs2;

  /**
   * Four counters used by fromBattleTurn: player experience, hero experience, reward total and
   * drop. Each starts at 0 and moves toward its entry in scrollTarget, and a drop target of
   * Integer.MIN_VALUE means no drop.
   *
   * Index 0 holds the friendship delta and target, index 2 the reward value, and index 3 a
   * planet index or Integer.MIN_VALUE; flags holds the matching vertical offsets.
   *
   * Values shown by screen 32; entries 0 and 2 are stepped toward the matching scrollTarget
   * entries.
   */
  private long[] scrollPos;

  /**
   * Amounts screen 32 grants on close: [0] energy, [1] supply, [2] the amount added under kind
   * 1, [3] a building index, or Integer.MIN_VALUE for none.
   */
  private long[] scrollTarget;

  public int cursor4;

  private Vector actionTable = null;

  /**
   * Per-row counts for the level 0 list. A negative entry means no count sprite is drawn for that
   * row.
   */
  private int[] itemCounts = null;

  /**
   * Row of the level 0 list that owns the labels2 submenu. The submenu is drawn only while this
   * equals lastSelected.
   */
  private int focusIndex = 0;

  /**
   * Current slide offset; paint subtracts it from y, and updateAnimation eases it toward
   * targetOffsetY and back to zero.
   */
  private int offsetY;

  public int step = 0;

  public int value;

  public FacilityScreen subScreen = null;

  public int offset = 0;

  String[] texts = null;

  public String caption = "\u30e1\u30c3\u30bb\u30fc\u30b8";

  public String note = "";

  public boolean hidden = false;

  public byte style = 1;

  /**
   * Multiplies each of the 12 raw stats into a score in buildStats. Slots 5 and 11 weigh zero
   * because they hold the subtotal and total, which are filled in after weighting. Slot 10
   * weighs -100, so each penalty lowers the score.
   */
  private static final int[] STAT_WEIGHTS = {1, 100, 100, 20, 100, 0, 100, 100, 100, 100, -100, 0};

  /**
   * Display templates for the same 12 slots; buildStats puts the formatted raw value in place of
   * <0>.
   */
  private static final String[] STAT_LABELS = {"<0>万円", "<0>週", "<0>", "<0>億人", "<0>", "小計", "<0>種", "<0>種", "<0>種", "<0>種", "<0>回", "合計"};

  /**
   * Used as loop bounds in buildStats: the subtotal sums weighted slots 0 to 4 and the total
   * sums slots 0 to 10.
   *
   * Screen 49 counts rows 0 to 5 in its first pass and continues with rows 6 to 11 in the
   * second; cursors[1] picks which bound applies.
   */
  private static final int[] HISTORY_SPANS = {6, 12};

  public int selection = 0;

  public static final int[][] menuGroups = {{5, 3}, {23, 29, 24, 8}};

  public static final int[][] itemGroups = {{12, 5}, {13, 14, 15, 16, 17, 44}};

  public static int lastMode = 0;

  // High bits of the touch area ids used by the screen's lists
  protected static final int[] touchIds = {393216, 458752, 524288, 589824, 720896};

  /**
   * Parallel to touchIds and touchSizes: the three arrays are read at the same position and must
   * keep the same length.
   */
  protected static final boolean[] touchEnabled = {true, true, false, false, false};

  protected static final int[] touchSizes = {2, 2, 6, 6, 2};

  public FacilityScreen previousScreen = null;

  /**
   * Indexed by cursors[0], which runs 0 to 2 in drawSummaryPanel; the same index selects the row
   * of player.ledger, so the label and the figures always refer to the same period.
   */
  private static final String[] periodLabels = { "\u9031\u9593", "\u6708\u9593", "\u5e74\u9593" };

  String[] messages = null;

  private Controller controller = Controller.getInstance();

  private int[] bonusValues;

  /**
   * The same four effects shown against current totals: the level and input deltas as rolled,
   * and output and upkeep as projected minus the town's present totals.
   */
  private int[] shownGains;

  private int[] bonusOffsets;

  public boolean done;

  public long time;

  public int scrollMax = 0;

  private Planet curPlanet = null;

  public Card card = null;

  public byte stepSize = 1;

  /**
   * Frames phase 4 waits before reading input; set to 20 whenever a batch of three messages is
   * shown.
   */
  private int                  messageWait;

  /**
   * Snapshot of colony.stats() taken in phase 2, after all pending points were added.
   */
  public int[]                 newStats;

  /**
   * Index of the next message in items that phase 3 shows.
   */
  private int                  messageIndex;

  /**
   * One countdown per actor of world layer 1, built in phase 7 and stepped in phase 8.
   */
  private int[]                slotTimers;

  public int position;

  public static int sharedValue = 0;

  /**
   * Per-frame step for each of the twelve rows that screen 49 counts up: rows 5 and 11 climb by
   * one million per frame, every other row by 400.
   */
  private static final int[] rewardLimits = {400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000};

  /**
   * Frame counter for screen 41's shake; half of it indexes ratesA, so each entry is held for
   * two frames.
   */
  private int queuedTotal;

  /**
   * Built lazily on the first screen 41 frame; 20 entries give one 40-frame shake sweep.
   */
  private int[] ratesA;

  private int animFrame;

  public boolean checked = false;

  /**
   * Leaves cursors null, so the panel and spend methods, which index cursors, cannot run on a
   * screen built this way.
   */
  public FacilityScreen() {
    super(4);
    if (input == null)
      input = Input.getInstance(); 
    if (game == null)
      game = Game.getInstance(); 
    this.blueprint = Blueprint.getInstance();
  }

  /**
   * cursors needs at least three slots for the draw methods and updateSpendStep, which read
   * indexes 0 to 2; a cursorCount of zero or less leaves cursors null.
   */
  public FacilityScreen(int level, int cursorCount) {
    super(4);
    this.level = level;
    if (input == null)
      input = Input.getInstance(); 
    if (game == null)
      game = Game.getInstance(); 
    this.blueprint = Blueprint.getInstance();
    this.mode3 = 0;
    if (cursorCount > 0)
      this.cursors = new int[cursorCount]; 
  }

  private void drawClearPointPanel(Graphics painter) {
    Game.drawWindow(painter, -1, "クリアポイント", 228, 204, 0, false);
    Game.drawPanel(painter, 8, 28, 213, 153);
    painter.setRgb(232, 255, 199);
    // Five light stripes every 30 px from y 31 match the pitch of two-line rows, which use 15 px
    // per line.
    for (int i = 0; i < 5; i++)
      painter.fillRect(9.0F, (i * 30 + 30 + 1), 212.0F, 14.0F); 
    int index = 0;
    int row = 0;
    // Page 1 starts where page 0 ended, at index 6; page 0 starts at 0.
    if (this.cursors[1] > 0)
      index = levelTableC[this.cursors[1] - 1]; 
    // cursors[0] is the last revealed row: the loop draws from the page start up to it and never
    // past the page end. Example: on page 0 with cursors[0] = 3, rows 0 to 3 are drawn.
    for (; index <= this.cursors[0] && index < levelTableC[this.cursors[1]]; index++) {
      // The last row of a page is the total line
      if (index == levelTableC[this.cursors[1]] - 1) {
        painter.setColor(Graphics.rgb(30, 30, 30));
        // The total line is placed at fixed y 186 below the panel rather than at the running row
        // position.
        painter.drawAligned(this.summaryTexts[index], 120.0F, 186.0F, 2);
        painter.drawString(this.statLabels[index], 31.0F, 186.0F);
        break;
      } 
      painter.setColor(Graphics.rgb(60, 100, 200));
      painter.drawString(this.summaryTexts[index], 14.0F, (row * 15 + 32));
      // A two-line row puts its name on one line and its value on the next; a kind-1 row keeps
      // both on one line. Example: row 0 draws its name at y 32 and its value at y 47, and the
      // next entry starts at y 62.
      if (rowKinds[index] == 2)
        row++; 
      painter.setColor(Graphics.rgb(0, 0, 60));
      painter.drawAligned(this.statLabels[index] + " =", 144.0F, (row * 15 + 32), 4);
      // Non-negative values are prefixed with a plus; negative ones get two spaces instead.
      String str = "+ ";
      if (this.currentValues[index] < 0L)
        str = "  "; 
      painter.drawAligned(str + Game.formatNumber(this.currentValues[index])
          + (Lang.showsPointUnit() ? "P" : ""), 218.0F, (row * 15 + 32), 4);
      row++;
    } 
    // The next button appears only once cursors[0] reaches the page end (6 or 12), one past the
    // total row's index, so it shows after the whole page is revealed.
    if (this.cursors[0] == levelTableC[this.cursors[1]]) {
      painter.setCaption("次へ", Graphics.TEXT_COLOR, Graphics.SHADOW_COLOR);
      Game.drawCaptionButton(painter, true, painter.caption, 3);
      Icon.draw(painter, 4, painter.caption);
    } 
  }

  private boolean updateSpendStep() {
    // Step 0: choose an amount and ask for confirmation; step 1: apply it
    if (this.mode3 == 0) {
      // cursors[2] counts down one per call and stops at 0; a completed spend sets it back to 30.
      this.cursors[2] = this.cursors[2] - 1;
      if (this.cursors[2] < 0)
        this.cursors[2] = 0; 
      handleCursor(Game.KEYS[0], Game.KEYS[3]);
      // Key 3 leaves through closeScreen and returns its result instead of true.
      if (Game.isKeyPressed(3))
        return closeScreen(); 
      // Wraps the choice into ratesB; the percentage table below has three entries, so ratesB must
      // not hold more than three.
      this.cursors[0] = wrapIndex(this.cursors[0], this.ratesB.length, 0);
      int price = this.ratesB[this.cursors[0]];
      // A spend starts only on the 1048576 key, and only for a choice with a positive price that
      // the current funds cover.
      if (input.isPressed(Input.SELECT) && price > 0 && price <= game.account.getMoney()) {
        // Amount is 20, 60 or 100 percent of stockpile capacity, rounded down; if that rounds to 0
        // the full capacity is used, and the result is then capped at money. Example: capacity 50
        // with choice 0 gives 10; capacity 4 with choice 0 gives 0, so 4.
        int amount = (new int[] { 20, 60, 100 })[this.cursors[0]] * game.stockpile.capacity / 100;
        if (amount <= 0)
          amount = game.stockpile.capacity; 
        if (this.money - amount < 0)
          amount = this.money; 
        this.running = false;
        // When the capped amount is 0 or less (money at 0, say), message 53 is shown and mode3
        // stays 0.
        if (amount <= 0) {
          Game.showMessage(53);
        } else {
          Game.showPrompt(51, -3, "" + amount);
          this.mode3 = 1;
        } 
      } 
    } else if (this.mode3 == 1) {
      // Step 1 recomputes the amount exactly as step 0 did instead of keeping the prompted value.
      int price = this.ratesB[this.cursors[0]];
      int amount = (new int[] { 20, 60, 100 })[this.cursors[0]] * game.stockpile.capacity / 100;
      if (amount <= 0)
        amount = game.stockpile.capacity; 
      int left = (this.money - amount < 0) ? this.money : amount;
      // Consume from the newest entries first
      for (int i = game.stockpile.entries.size() - 1; i >= 0 && left > 0; i--) {
        Actor entry = (Actor)game.stockpile.entries.elementAt(i);
        int remaining = entry.remaining();
        // Empty entries are dropped on the way. An entry is removed only when the amount still
        // needed exceeds its remainder, so an exact match stays in place with nothing left.
        // Example: needing 10 over remainders 4 (oldest) and 8 (newest) takes all 8 and removes
        // that entry, then takes 2 of the 4.
        if (remaining == 0) {
          game.stockpile.entries.removeElementAt(i);
        } else if (left - remaining > 0) {
          entry.used += remaining;
          game.stockpile.entries.removeElementAt(i);
          left -= remaining;
        } else {
          entry.used += left;
          left = 0;
        } 
      } 
      // money is rebuilt from what is left in the entries, not reduced by the amount, so it
      // reflects partial use exactly.
      this.money = 0;
      for (int i = 0; i < game.stockpile.entries.size(); i++) {
        Actor entry = (Actor)game.stockpile.entries.elementAt(i);
        this.money += entry.remaining();
      } 
      // total is rebuilt only from the entries that select(5) returns, not from every entry.
      game.stockpile.total = 0;
      Vector vector = game.stockpile.select(5);
      for (int i = 0; i < vector.size(); i++) {
        Actor entry = (Actor)vector.elementAt(i);
        game.stockpile.total += entry.value();
      } 
      // The price is charged with code 3 only after the stock is consumed; mode3 then returns to 0
      // for the next choice.
      game.account.changeFunds(3, (long) -price);
      this.cursors[2] = 30;
      setActive(true);
      this.mode3 = 0;
    } 
    return true;
  }

  private void drawHighScorePanel(Graphics painter) {
    // The title shows page cursors[1]+1 of 2; page 0 holds clear points and page 1 money.
    Game.drawWindow(painter, 0, Lang.localize("ハイスコア") + " " + (this.cursors[1] + 1) + "/2", 180, 180, 0,
        true);
    painter.setColor(Graphics.TEXT_COLOR);
    painter.drawAligned((this.cursors[1] == 0) ? "最高クリアポイント" : format("<0>年までの最高資金", 16),
        90.0F, 33.0F, 2);
    // The clip confines the scrolling scene to the strip from y 50 to 122.
    painter.clipRect(7.0F, 50.0F, 167.0F, 72.0F);
    // cursors[0] advances 2048 per frame in units of 1/4096 px, so the front layer moves half a
    // pixel per frame and the back layer a third of that. Example: after 12 frames, 24576 gives
    // frontX 6 and backX 2.
    this.cursors[0] = (int) ((this.cursors[0] + 2048L) % Integer.MAX_VALUE);
    int backX = this.cursors[0] / 3 / 4096;
    int[] backInfo = this.atlas.animations[1].frameInfo(0, 0);
    game.renderer.drawSprite(painter, this.atlas, 1, backX + 7, 66 - backInfo[5] + 40 - 5 - 8, backInfo[4]);
    int frontX = this.cursors[0] / 4096;
    int[] frontInfo = this.atlas.animations[0].frameInfo(0, 0);
    game.renderer.drawSprite(painter, this.atlas, 0, frontX + 7, 93, frontInfo[4]);
    // cursors[2] is the frame counter for the character animations; the second member runs four
    // frames ahead so the two are out of step.
    this.cursors[2] = (this.cursors[2] + 1) % Integer.MAX_VALUE;
    if (game.account != null && game.account.members != null) {
      // Member slots 3 and 4 are drawn only when set; -1 marks an empty slot.
      if (game.account.members[3] != -1)
        game.characters[game.account.members[3]].draw(painter, 130, 113, 0,
            this.cursors[2] % game.characterSprite.animations[0].frameCount()); 
      if (game.account.members[4] != -1)
        game.characters[game.account.members[4]].draw(painter, 150, 119, 0,
            (this.cursors[2] + 4) % game.characterSprite.animations[0].frameCount()); 
    } 
    // Animation 11 is reset before drawing, so all three copies show the same frame; each copy
    // sits 20 px right and 6 px lower than the last.
    game.effectSprite.animations[11].reset();
    for (int i = 0; i < 3; i++)
      game.effectSprite.drawAnimation(painter, i * 20 + 25 + 40, i * 6 + 117 - 8, 11); 
    painter.resetClip();
    // Scores are reloaded on every draw; page 1 replaces the clear-point best with the money best.
    game.loadClearScores();
    long best = game.bestClearPoints();
    if (this.cursors[1] == 1) {
      game.loadMoneyScores();
      best = game.bestMoney();
    } 
    // The holder line comes from highScores.labels, indexed by page.
    String holder = game.highScores.labels[this.cursors[1]];
    painter.setColor(Graphics.rgb(30, 30, 30));
    painter.drawAligned(holder, 90.0F, 131.0F, 2);
    painter.setColor(Graphics.rgb(60, 100, 200));
    painter.drawString("\uff8a\uff72\uff7d\uff7a\uff71", 28.0F, 154.0F);
    String str;
    // Any page other than 0 or 1 shows an empty score.
    if (this.cursors[1] == 0) {
      str = Game.formatNumber(best) + "P";
    } else if (this.cursors[1] == 1) {
      str = formatMoney(best);
    } else {
      str = "";
    } 
    painter.setColor(Graphics.rgb(200, 100, 60));
    // x works out to 156 minus the text width, so the score's right edge always sits at x 156.
    painter.drawString(str, (186 - painter.getFont().stringWidth(str) - 40 + 10), 154.0F);
  }

  /*
   * Runs a facility screen that spends one item on a tile, animates how its four stats change, and
   * then may reveal a recipe or upgrade the building. It also selects requests from two lists and
   * draws two kinds of choice menus. updateStep and updateSelection are per-frame updates, each
   * gated by mode3: 0 while the player is choosing, 1 while a choice plays out. Inside updateStep,
   * phase2 holds the step of the effect sequence, and cursorY2 counts frames within that step.
   * Clearing running stops the screen after a story unlock or after units are dispatched.
   */

    // Picks an item for the facility, then phase2 steps through the effect animation.
    private boolean updateStep() {
        // Closes at once when there is nothing to pick.
        if (items.size() <= 0) {
            return closeScreen();
        } else if (mode3 == 0) {
            setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
            if (Game.isKeyPressed(3)) {
                game.subMenu.close();
                return closeScreen();
            }
            int[] values = Game.moveCursor(cursors[0], cursors[1], items.size(), 6, false);
            cursors[0] = values[0];
            cursors[1] = values[1];
            // Needs the confirm key and a target tile; without them the frame ends with only the
            // cursor moved.
            if (!input.isPressed(Input.SELECT) || actor == null) {
                return true;
            }
            Item item = (Item)items.elementAt(cursors[0]);
            // Items with no count left are ignored, so a count can never go below zero here.
            if (item.getCount() <= 0) {
                return true;
            }
            iconBase = null;
            noEffect = false;
            upgraded = false;
            item.status = 1;
            item.addCount(-1);
            detail = "";
            foundIndex = Integer.MIN_VALUE;
            phase2 = 0;
            ready = false;
            messageTimer = 20;
            message = "";
            int[] itemStats = { item.upkeepEffect, item.comfortEffect, item.appealEffect, item.qualityEffect };
            statValues2 = new int[] {
                actor.upkeep,
                actor.comfort,
                actor.appeal,
                actor.quality
            };
            levels = new int[statValues2.length];
            for (int s = 0; s < statValues2.length; s++) {
                levels[s] = statValues2[s];
                // An effect that would take a stat to zero or below is dropped entirely, not
                // clamped. For example, with stat 3 and effect -5, the sum is -2, so the effect
                // becomes 0 and that stat stays at 3.
                if (statValues2[s] + itemStats[s] <= 0) {
                    itemStats[s] = 0;
                }
            }
            costsB = new int[4];
            barOffsetsY = new int[4];
            animOffset = 0;
            cursorY2 = 0;
            effect = new kairo.android.anim.Scroller(10);
            effect.reset();
            deltas2 = new int[4];
            // Slot 0 is used as a percentage that scales every item effect, and slot 1 decides
            // firstUse.
            int[] actorStats = actor.getItemEffect(item.id);
            firstUse = actorStats[1] == 0;
            if (firstUse) {
                iconBase = new kairo.android.anim.Scroller(10);
            }
            // The use count per item is capped at 99. These counts are later copied into a byte
            // array, so they must fit in a byte.
            actor.itemCounts[item.id]++;
            if (99 < actor.itemCounts[item.id]) {
                actor.itemCounts[item.id] = 99;
            }
            improved = false;
            // Affinity 0 favours the tile: positive non-upkeep deltas double, negative ones halve,
            // and upkeep does the opposite. Affinity 2 reverses this. Any other value leaves the
            // deltas unchanged.
            int mode = item.getAffinity(actor.getType().category);
            for (int s = 0; s < deltas2.length; s++) {
                // For example, effect 10 at 150 percent gives 15; with affinity 0 a comfort delta
                // becomes 30 and an upkeep delta becomes 7. Integer division truncates toward
                // zero, so -5 / 2 gives -2.
                deltas2[s] = itemStats[s] * actorStats[0] / 100;
                if (firstUse) {
                    // Under firstUse, only upkeep decreases and increases of the other stats are
                    // kept.
                    if (s != 0 && deltas2[s] < 0) {
                        deltas2[s] = 0;
                    }
                    if (s == 0 && deltas2[s] > 0) {
                        deltas2[s] = 0;
                    }
                }
                if (mode == 0) {
                    if (s != 0) {
                        if (deltas2[s] > 0) {
                            deltas2[s] *= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] /= 2;
                        }
                    } else {
                        if (deltas2[s] > 0) {
                            deltas2[s] /= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] *= 2;
                        }
                    }
                }
                if (mode == 2) {
                    if (s != 0) {
                        if (deltas2[s] > 0) {
                            deltas2[s] /= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] *= 2;
                        }
                    } else {
                        if (deltas2[s] > 0) {
                            deltas2[s] *= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] /= 2;
                        }
                    }
                }
                // Once any favourable delta has been found, improved stays set for the rest of the
                // loop.
                if (!improved) {
                    if (s == 0 && deltas2[s] < 0) {
                        improved = true;
                    } else if (s != 0 && deltas2[s] > 0) {
                        improved = true;
                    }
                }
            }
            animState = null;
            game.effectSprites.animations[77].play(0);
            setSoftKeys(Game.keyCodes[0], Game.keyCodes[0]);
            mode3 = 1;
            setActive(true);
        } else if (mode3 == 1) {
            if (animState != null) {
                animState[0] = animState[0] + 157;
                if (4096 < animState[0]) {
                    animState[1] = 0;
                    animState[1] = 1;
                }
            }
            boolean pressed = input.isPressed(Input.SELECT);
            // Panel slide-in: animOffset eases from 0 toward 84 over the first 38 frames. The step
            // ends after frame 50, or earlier on a press.
            if (phase2 == 0) {
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 84, 40, cursorY2, 100);
                }
                if (50 < cursorY2 || pressed) {
                    animOffset = 84;
                    phase2 = 1;
                    cursorY2 = 0;
                }
            } else if (phase2 == 1) {
                // Waits for one full loop of animation 10; a press skips the rest of the loop.
                cursorY2 = (cursorY2 + 1) % game.animSprites.animations[10].getFrameCount();
                if (cursorY2 == 0 || pressed) {
                    foundIndex = Integer.MIN_VALUE;
                    int t = 0;
                    for (int s = 0; s < deltas2.length; s++) {
                        if (deltas2[s] != 0) {
                            t = 1;
                        }
                    }
                    // No stat would change. Category 6 tiles may still complete a recipe from the
                    // accumulated item counts, which goes to phase 9; otherwise phase 8 shows the
                    // no-effect state.
                    if (t == 0) {
                        if (actor.getType().category == 6) {
                            for (int s = 0; s < game.recipes.length; s++) {
                                if (game.recipes[s].matches(actor.itemCounts)) {
                                    detail = format("<0>を発見した", game.recipes[s].name);
                                    foundIndex = s;
                                    t = 2;
                                    break;
                                }
                            }
                        }
                        if (t == 2) {
                            firstUse = false;
                            animOffset = 0;
                            cursorY2 = 0;
                            phase2 = 9;
                            return true;
                        }
                        if (t == 0) {
                            noEffect = true;
                            bounceTimer = 20;
                            phase2 = 8;
                            return true;
                        }
                    }
                    phase2 = 2;
                    cursorY2 = 10;
                }
            } else if (phase2 == 2) {
                effect.update();
                // Applies the deltas once the scroller value passes 3, clamping each stat at 0.
                // Only stats that changed get the 20-frame bar animation.
                if (3 < effect.getValue() || pressed) {
                    for (int s = 0; s < deltas2.length; s++) {
                        statValues2[s] += deltas2[s];
                        if (statValues2[s] < 0) {
                            statValues2[s] = 0;
                        }
                        if (deltas2[s] != 0) {
                            barOffsetsY[s] = 20;
                        }
                    }
                    if (improved) {
                        game.playSound(28);
                    }
                    phase2 = 3;
                }
            } else if (phase2 == 3) {
                boolean settled = true;
                // Each changed stat moves its bar one frame toward zero; the step settles once
                // every offset is 0, or on a press.
                for (int s = 0; s < barOffsetsY.length; s++) {
                    if (barOffsetsY[s] != 0) {
                        if (barOffsetsY[s] > 0) {
                            barOffsetsY[s]--;
                            costsB[s]--;
                            settled = false;
                        } else {
                            barOffsetsY[s]++;
                            costsB[s]++;
                            settled = false;
                        }
                    }
                }
                if (settled || pressed) {
                    for (int s = 0; s < barOffsetsY.length; s++) {
                        barOffsetsY[s] = 0;
                        costsB[s] = 20;
                    }
                    phase2 = 4;
                    // A recipe match takes priority over a building upgrade and skips the upgrade
                    // rules entirely.
                    if (actor.getType().category == 6) {
                        for (int s = 0; s < game.recipes.length; s++) {
                            if (game.recipes[s].matches(actor.itemCounts)) {
                                detail = format("<0>を発見した", game.recipes[s].name);
                                foundIndex = s;
                                game.playSound(35);
                                animOffset = 0;
                                cursorY2 = 0;
                                phase2 = 9;
                                return true;
                            }
                        }
                    }
                    int[][] rules = actor.getType().upgrades;
                    // With no upgrade rules, phase2 is already 4, so the next frame waits for
                    // confirmation.
                    if (rules.length == 0) {
                        return true;
                    }
                    int[] sums = new int[4];
                    int threshold = Integer.MIN_VALUE;
                    // Each rule is read as stat index, minimum value, new type id. Stats are
                    // checked in order, and the first stat with a matching rule wins. For example,
                    // with rules {1, 50, 7} and {2, 10, 9}, comfort 60 selects type 7 even if
                    // appeal would also match.
                    for (int s = 0; s < deltas2.length; s++) {
                        sums[s] += statValues2[s];
                        if (sums[s] < 0) {
                            sums[s] = 0;
                        }
                        for (int attempt = 0; attempt < rules.length; attempt++) {
                            int[] entry = rules[attempt];
                            if (entry[0] == s && entry[1] <= sums[s]) {
                                threshold = entry[2];
                                break;
                            }
                        }
                        if (threshold != Integer.MIN_VALUE) {
                            break;
                        }
                    }
                    if (threshold != Integer.MIN_VALUE) {
                        upgraded = true;
                        bonusB = 10;
                        cursorY2 = 0;
                        upgradeTypeId = threshold;
                        phase2 = 5;
                    }
                }
            } else if (phase2 == 4) {
                setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
                // Nothing is committed until confirm or cancel; both commit the same way.
                if (!pressed && !Game.isKeyPressed(3)) {
                    return true;
                }
                actor.upkeep = statValues2[0];
                actor.comfort = statValues2[1];
                actor.appeal = statValues2[2];
                actor.quality = statValues2[3];
                // Clears the state of the recipe found during this use.
                if (foundIndex != Integer.MIN_VALUE) {
                    game.recipes[foundIndex].state = 0;
                }
                if (upgraded) {
                    if (actor.getType().category == 5 && Game.checkFlag(35)) {
                        running = false;
                    }
                    if (actor.getType().category == 1 && Game.checkFlag(36)) {
                        running = false;
                    }
                }
                if (noEffect && Game.checkFlag(48)) {
                    running = false;
                }
                Building building = actor.getType();
                // Three specific buildings in category 5, group 12, each end the screen and
                // trigger their own unlock.
                if (building.category == 5 && building.group == 12) {
                    if (building.id == 32) {
                        running = false;
                        Game.checkFlag(56);
                    }
                    if (building.id == 35) {
                        running = false;
                        Game.checkFlag(55);
                    }
                    if (building.id == 38) {
                        running = false;
                        Game.checkFlag(57);
                    }
                }
                mode3 = 0;
            } else if (phase2 == 5) {
                // Waits for one loop of build animation 53 before swapping the building type.
                cursorY2 = (cursorY2 + 1) % game.buildSprites.animations[53].getFrameCount();
                if (cursorY2 == 0 || pressed) {
                    game.playSound(35);
                    actor.typeId = upgradeTypeId;
                    Building building = actor.getType();
                    detail = building.name;
                    animOffset = 0;
                    int startCol = actor.col;
                    int startRow = actor.row;
                    // Item counts are copied out before retiling and written back afterwards, so
                    // they end up the same as before, whatever setPart does.
                    byte[] saved = new byte[actor.itemCounts.length];
                    for (int s = 0; s < saved.length; s++) {
                        saved[s] = actor.itemCounts[s];
                    }
                    // Rebuild every tile the upgraded building covers.
                    for (int s = 0; s < actor.getType().getRows(); s++) {
                        for (int attempt = 0; attempt < actor.getType().getCols(); attempt++) {
                            // The top-left tile is the actor itself and takes part [0][0]. Every
                            // other covered tile is addressed as map.tiles[row][column], offset
                            // from the actor's position.
                            if (attempt == 0 && s == 0) {
                                actor.setPart(game.map, building.parts[s][attempt]);
                                actor.typeId = building.id;
                            } else {
                                game.map.tiles[startRow + s][startCol + attempt].typeId = building.id;
                                game.map.tiles[startRow + s][startCol + attempt].setPart(game.map, building.parts[s][attempt]);
                            }
                        }
                    }
                    actor.upkeep = levels[0];
                    actor.comfort = levels[1];
                    actor.appeal = levels[2];
                    actor.quality = levels[3];
                    for (int s = 0; s < saved.length; s++) {
                        actor.itemCounts[s] = saved[s];
                    }
                    Building newBuilding = actor.getType();
                    messageTimer = 20;
                    // The message shows the new capacity for category 5 buildings and the new
                    // weekly production for category 1 buildings.
                    if (newBuilding.category == 5) {
                        message = formatValue("住めるﾎﾟﾑくんの数が <co=25,25,255><0></co>体に増えた", newBuilding.capacity);
                    }
                    if (newBuilding.category == 1) {
                        message = formatValue("1週間の生産体数が <co=25,25,255><0></co>体に増えた", newBuilding.production);
                    }
                    boolean hasStats = false;
                    // Uses the same favourable test as improved to decide whether to start animState.
                    for (int s = 0; s < deltas2.length; s++) {
                        if (deltas2[s] != 0) {
                            if (s == 0 && deltas2[s] < 0) {
                                hasStats = true;
                            } else if (s != 0 && deltas2[s] > 0) {
                                hasStats = true;
                            }
                        }
                    }
                    if (hasStats) {
                        animState = new int[2];
                    }
                    phase2 = 6;
                }
            } else if (phase2 == 6) {
                ready = true;
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 59, 40, cursorY2, 100);
                }
                // After the second slide-in, phase 10 shows the upgrade message.
                if (50 < cursorY2 || pressed) {
                    animOffset = 59;
                    phase2 = 10;
                    cursorY2 = 0;
                }
            } else if (phase2 == 7) {
                setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
                if (!input.isPressed(Input.SELECT) && !Game.isKeyPressed(3)) {
                    return true;
                }
                mode3 = 0;
            } else if (phase2 == 8) {
                // Counts from 20 down to -20, which is 41 frames, unless a press cuts it short.
                bounceTimer--;
                if (bounceTimer < -20 || pressed) {
                    bounceTimer = -20;
                    phase2 = 4;
                }
            } else if (phase2 == 9) {
                ready = true;
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 59, 40, cursorY2, 100);
                }
                // animState starts after frame 40 of the reveal, or immediately on a press.
                if ((40 < cursorY2 && animState == null) || pressed) {
                    animState = new int[2];
                }
                if (50 < cursorY2 || pressed) {
                    animOffset = 59;
                    phase2 = 4;
                    cursorY2 = 0;
                }
            } else if (phase2 == 10) {
                // Sound 28 plays on the first frame of the countdown, since messageTimer starts at
                // 20. The countdown runs to -40 before returning to phase 4.
                if (messageTimer == 20 || pressed) {
                    game.playSound(28);
                }
                messageTimer--;
                if (messageTimer < -40 || pressed) {
                    messageTimer = -40;
                    phase2 = 4;
                }
            }
        }
        return true;
    }

    private void drawMenu(kairo.android.ui.Graphics g) {
        drawWindow(g, "メッセージ");
        // Centres a 240 × 240 area on the display and draws everything else relative to it.
        int xOffset = (display.getWidth() - 240) / 2;
        int yOffset = (display.getHeight() - 240) / 2;
        g.translate(xOffset, yOffset);
        TextBox.draw(g, messageTitle, kairo.android.ui.Graphics.rgb(6, 6, 6));
        int maxWidth = 0;
        for (int idx = 0; idx < captionLines.length; idx++) {
            int w = g.getFont().stringWidth(captionLines[idx]);
            if (maxWidth < w) {
                maxWidth = w;
            }
        }
        // Slots are at least 96 wide, or 1.5 times the widest caption. For example, captions up to
        // 110 wide give maxWidth 112 and slotW 168, so three captions sit at x = -48, 120 and 288.
        maxWidth += 2;
        int slotW;
        if (96 < maxWidth) {
            slotW = maxWidth * 15 / 10;
        } else {
            slotW = 96;
        }
        for (int idx = 0; idx < captionLines.length; idx++) {
            int x = 120 - (captionLines.length - 1) * slotW / 2 + idx * slotW;
            if (idx == cursor3) {
                g.setColor(255, 157, 18);
                g.fillRect(x - maxWidth / 2 - 5, 154.0F, maxWidth + 10, 14.0F);
            }
            g.setColor(kairo.android.ui.Graphics.rgb(7, 7, 7));
            if (idx == cursor3) {
                g.setColor(30, 30, 30);
            }
            g.drawString(captionLines[idx], x, 155.0F, 2);
            // Each caption's touch area matches its highlight rectangle, and the caption index is
            // combined into the id with 131072.
            Icon.addTouchArea(g, 3, x - maxWidth / 2 - 5, 154, maxWidth + 10, 14, 131072 | idx);
        }
    }

    private boolean updateSelection() {
        if (mode3 == 0) {
            setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
            if (Game.isKeyPressed(3)) {
                return closeScreen();
            }
            int oldMode = cursors[0];
            // Slot 0 wraps between the two tabs. Changing tab resets the highlight and scroll so
            // they cannot index past the end of the other list.
            cursors[0] = wrapIndex(cursors[0], 2, 1);
            Vector list = items;
            if (cursors[0] == 1) {
                list = itemsA;
            }
            if (oldMode != cursors[0]) {
                cursors[1] = 0;
                cursors[2] = 0;
            }
            if (list.size() > 0) {
                int[] picks = Game.moveCursor(cursors[1], cursors[2], list.size(), 4, false);
                cursors[1] = picks[0];
                cursors[2] = picks[1];
                if (input.isPressed(1048576)) {
                    mode3 = 1;
                }
            }
        } else if (mode3 == 1) {
            setSoftKeys(Game.keyCodes[0], Game.keyCodes[3]);
            Vector list = items;
            if (cursors[0] == 1) {
                list = itemsA;
            }
            if (Game.isKeyPressed(3)) {
                // Cancel sets flag to 1 on every request whose reserved field is 0, then returns
                // to the tab view.
                for (int idx = 0; idx < list.size(); idx++) {
                    Request request = (Request)list.elementAt(idx);
                    if (request.reserved == 0) {
                        request.status = 1;
                    }
                }
                mode3 = 0;
            } else {
                if (list.size() <= 0) {
                    return true;
                }
                cursors[1] = wrapIndex(cursors[1], list.size(), 1);
                cursors[2] = clampIndex(cursors[1], cursors[2], list.size(), 4);
                Request request = (Request)list.elementAt(cursors[1]);
                // The highlighted request gets reserved 0 every frame, so the flag loop below also
                // marks it.
                request.reserved = 0;
                // Only the first tab can be acted on, and only for requests whose ready field is
                // 1.
                if (input.isPressed(Input.SELECT) && cursors[0] == 0 && request.suspended == 1) {
                    for (int idx = 0; idx < list.size(); idx++) {
                        Request other = (Request)list.elementAt(idx);
                        if (other.reserved == 0) {
                            other.status = 1;
                        }
                    }
                    request.suspended = 0;
                    // The countdown is cost × 250; for example, cost 4 gives 1000.
                    request.timeLeft = request.cost * Game.WEEK_FRAMES;
                    // A non-negative buildingIndex reveals that patrol spot and announces it.
                    if (request.buildingIndex >= 0) {
                        game.districts[request.buildingIndex].state = 0;
                        game.showMessage(1, "新しいﾊﾟﾄﾛｰﾙ先が発見されました。");
                    }
                    // Each unit listed in onEnter is assigned the negated power minus 1000. Any
                    // assignment also stops the screen.
                    for (int s = 0; s < request.onEnter.length; s++) {
                        running = false;
                        game.actions[request.onEnter[s]].assign(-(request.client) - 1000, request.getTargetLabel());
                    }
                    mode3 = 0;
                }
            }
        }
        return true;
    }

    // Draws the continue / restart / delete list, shifted to stay on screen.
    private void drawEntryList(kairo.android.ui.Graphics g) {
        int slot = 24;
        // Each row is 24 pixels high plus 3, so three entries give a height of 75.
        int h = entries.length * slot + 3;
        int[] perChar = new int[] { 74, 80, 45 };
        // Only the middle width, 80, is used for the overflow test.
        int containerW = perChar[1];
        int screenW = display.getWidth();
        int screenH = display.getHeight();
        int xOffset;
        // Shifts the list back inside the display when it would overflow. For example, translateX
        // 200 with screen width 240 gives xOffset = 240 − 80 − 200 = -40.
        if (g.getTranslateX() + containerW > screenW) {
            xOffset = screenW - containerW - g.getTranslateX();
        } else {
            xOffset = 0;
        }
        int yOffset;
        if (g.getTranslateY() + h > screenH) {
            yOffset = screenH - h - g.getTranslateY();
        } else {
            yOffset = 0;
        }
        String[] slotLabels = new String[entries.length];
        for (int idx = 0; idx < entries.length; idx++) {
            slotLabels[idx] = choiceLabels[entries[idx][0]];
        }
        drawList(g, slotLabels, xOffset, yOffset, cursor3, blinkTimer);
        int[] dims = game.uiSprites.animations[5].getFrame(0, 0);
        // Slots 4 and 5 of the frame data are used as width and height, each scaled by 125/100;
        // for example, 40 becomes 50.
        int w = dims[4] * 125 / 100;
        int itemH = dims[5] * 125 / 100;
        for (int idx = 0; idx < slotLabels.length; idx++) {
            Icon.addTouchArea(g, 9, xOffset, yOffset + itemH * idx, w, itemH + 2, 131072 | idx);
        }
    }

  /*
   * Runs a family of menu screens over the game map. Each screen runs frame by frame through one
   * update method, which branches on the sub-state in mode3 and keeps its scratch numbers in the
   * cursor array. Static factories build the variants: a facility list grouped by category, a mode
   * screen with preset sprites, and a selection screen that restores saved unit slots from the
   * player data. The update methods read keys through handleInput and the shared Input and Game
   * helpers, open message or confirm dialogs and read their choice on later frames, and end by
   * calling close. Every camera move follows one pattern: interpolate a focus or pan position over a
   * fixed number of frames, project it into game.view.position, then shift it by the view's top
   * inset.
   */

    // state 0: research list, 1: item list, 2: removal confirmation, 3: start confirmation
    private boolean updateResearch() {
        // handled stays true unless a branch returns the result of close or openDialog directly,
        // so the method reports true while the screen keeps running.
        boolean handled = true;
        if (this.mode3 == 0) {
            // keyCodes[12] and keyCodes[3] are passed here, and the same indices 12 and 3 are
            // tested with isTriggered below.
            handleInput(Game.keyCodes[12], Game.keyCodes[3]);
            if (Game.isTriggered(3)) {
                return close();
            }
            // Index 12 asks to remove the facility. Integer.MIN_VALUE in researchId marks an idle
            // actor, so a running research only gets a message, and an idle actor gets the removal
            // confirmation in state 2.
            if (Game.isTriggered(12)) {
                this.showing = false;
                this.blueprint.refresh();
                if (this.actor.researchId != Integer.MIN_VALUE) {
                    this.dialog = createChoice("研究中です\n完了までおまちください", 0);
                } else {
                    this.dialog = createDialog(formatText("<0>を撤去しますか", this.actor.getType().name));
                    this.mode3 = 2;
                }
                openDialog(this.dialog);
                return handled;
            }
            // With an empty research list there is nothing to scroll or pick, so the frame ends
            // here.
            if (this.items.size() <= 0) {
                return handled;
            }
            // moveCursor gets the index and offset for a list of items.size() entries with a
            // window argument of 6; cursor[0] keeps the index and cursor[1] the offset.
            int[] scroll = Game.moveCursor(this.cursors[0], this.cursors[1], this.items.size(), 6, false);
            this.cursors[0] = scroll[0];
            this.cursors[1] = scroll[1];
            // A pick is ignored while research is running, so only an idle actor can start one.
            if (!input.isPressed(0x00100000) || this.actor.researchId != Integer.MIN_VALUE) {
                return handled;
            }
            Building2 research = (Building2) this.items.elementAt(this.cursors[0]);
            // Points are checked here, before any item choice, so the kind 0 path does not check
            // them again when state 3 deducts the cost.
            if (research.getCost() > game.playerData.points) {
                setActive(false);
                return openDialog(createChoice(formatText("<0>がたりません",
                        Lang.translate("知識ﾎﾟｲﾝﾄ")), 0));
            }
            // Research whose kind is not 0 needs no item and goes straight to the start
            // confirmation; kind 0 needs an item from eligibleCrops first.
            if (research.kind != 0) {
                setActive(false);
                this.dialog = createChoice(formatText("<0>を開始します", research.name), 1);
                this.mode3 = 3;
                return openDialog(this.dialog);
            }
            if (this.eligibleCrops.size() <= 0) {
                setActive(false);
                return openDialog(createChoice("アイテムがありません", 0));
            }
            // Falls through to the end of the method, which sets mode3 to 1 and hands later
            // frames to the item list.
            setActive(true);
        } else {
            if (this.mode3 == 1) {
                // The item list passes keyCodes[0] in place of keyCodes[12]. cursor[2] and
                // cursor[3] hold its index and offset, so the research choice in cursor[0] is
                // kept.
                handleInput(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isTriggered(3)) {
                    setActive(true);
                    this.mode3 = 0;
                    return handled;
                }
                int[] scroll = Game.moveCursor(this.cursors[2], this.cursors[3], this.eligibleCrops.size(), 6, false);
                this.cursors[2] = scroll[0];
                this.cursors[3] = scroll[1];
                if (input.isPressed(0x00100000)) {
                    Item item = (Item) this.eligibleCrops.elementAt(this.cursors[2]);
                    setActive(false);
                    this.dialog = createChoice(formatText("<0>の\n研究を開始します", item.name), 1);
                    this.mode3 = 3;
                    handled = openDialog(this.dialog);
                }
                return handled;
            }
            if (this.mode3 == 2) {
                // While dialog is null nothing happens; choice 0 confirms the removal, and any
                // other choice returns to the research list.
                if (this.dialog != null) {
                    if (this.dialog.scale == 0) {
                        // Clears every map cell under the actor's footprint, rows by cols starting
                        // at actor.row and actor.col. For example, a 2 by 3 facility at row 5,
                        // column 7 clears rows 5 to 6 and columns 7 to 9.
                        for (int row = 0; row < this.actor.getType().getRows(); row++) {
                            for (int col = 0; col < this.actor.getType().getCols(); col++) {
                                game.map.cells[this.actor.row + row][this.actor.col + col].layer.type = 0;
                                game.map.cells[this.actor.row + row][this.actor.col + col].counter = 0;
                            }
                        }
                        // The map refresh comes after every cell is reset and before the screen
                        // closes.
                        game.map.refresh(this.actor, 0, 0, false, true);
                        return close();
                    }
                    this.mode3 = 0;
                    this.dialog = null;
                }
                return handled;
            }
            if (this.mode3 != 3) {
                return handled;
            }
            // Choice 0 commits the start: points drop by getCost, and the actor's remaining and
            // total time both become duration times 250, so a duration of 4 gives 1000.
            if (this.dialog.scale == 0) {
                Building2 research = (Building2) this.items.elementAt(this.cursors[0]);
                // Item-free research sets itemId to Integer.MIN_VALUE and marks the research state
                // 1.
                if (research.kind != 0) {
                    game.playerData.points -= research.getCost();
                    this.actor.remainingTime = research.level * Game.WEEK_FRAMES;
                    this.actor.totalTime = research.level * Game.WEEK_FRAMES;
                    this.actor.itemId = Integer.MIN_VALUE;
                    this.actor.researchId = research.index;
                    research.state = 1;
                    research.count++;
                    return close();
                }
                // Kind 0 research uses the item picked in state 1 at cursor[2]; the item is marked
                // status 1 and one unit is removed with addCount(-1) before researchId is set.
                Item item = (Item) this.eligibleCrops.elementAt(this.cursors[2]);
                item.status = 1;
                this.actor.remainingTime = research.level * Game.WEEK_FRAMES;
                this.actor.totalTime = research.level * Game.WEEK_FRAMES;
                this.actor.itemId = item.id;
                item.addCount(-1);
                game.playerData.points -= research.getCost();
                this.actor.researchId = research.index;
                research.count++;
                return close();
            }
            // On any other choice the dialog is dropped. Item-free research returns to the
            // research list, while kind 0 falls through to state 1 so another item can be picked.
            this.dialog = null;
            if (((Building2) this.items.elementAt(this.cursors[0])).kind != 0) {
                this.mode3 = 0;
                return handled;
            }
        }
        this.mode3 = 1;
        return handled;
    }

    // Positions are fixed-point values scaled by 4096.
    private boolean updateCameraPan() {
        // cursor[2] is a counter that runs down and then up in steps of 25. cursor[3] and
        // cursor[4] hold the start position, cursor[0] and cursor[1] the target, and cursor[5] the
        // frame of the 80-frame pan.
        boolean handled = true;
        if (this.mode3 == 0) {
            handleInput(Game.keyCodes[0], Game.keyCodes[0]);
            // Falling by 25 per frame, a counter that starts at 0 passes -200 on the ninth frame,
            // at -225.
            this.cursors[2] -= 25;
            if (this.cursors[2] < -200) {
                // Once the counter is below -200 the pan restarts from startPos, the view switches
                // to mode 4 and is projected onto that start, and the start is saved in cursor[3]
                // and cursor[4].
                game.playerData.panPos.x = game.playerData.startPos.x;
                game.playerData.panPos.y = game.playerData.startPos.y;
                game.view.setMode(4);
                // project receives the view position, the pan point, and the view width and height
                // times 100 over scale; for example, width 240 at scale 200 gives 120. Subtracting
                // bounds.top times 4096 then shifts the result by the top inset in fixed point.
                Panel.project(game.view.position, game.playerData.panPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);
                game.view.position.y -= game.view.bounds.top * 4096;
                this.cursors[3] = game.playerData.panPos.x;
                this.cursors[4] = game.playerData.panPos.y;
                this.mode3 = 1;
            }
        } else if (this.mode3 == 1) {
            // Rising by 25 from -225, the counter exceeds 255 after 20 frames, at 275, and is then
            // held at 255.
            this.cursors[2] += 25;
            if (255 < this.cursors[2]) {
                // Coordinates are divided by 4096 before interpolate and multiplied back
                // afterwards, so the pan moves in whole units and fractions are dropped; for
                // example, 10240 enters as 2 and loses its half unit.
                game.playerData.panPos.x = MathUtil.interpolate(this.cursors[3] / 4096, this.cursors[0] / 4096, 80, this.cursors[5], 100) * 4096;
                game.playerData.panPos.y = MathUtil.interpolate(this.cursors[4] / 4096, this.cursors[1] / 4096, 80, this.cursors[5], 100) * 4096;
                Panel.project(game.view.position, game.playerData.panPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);
                game.view.position.y -= game.view.bounds.top * 4096;
                this.cursors[2] = 255;
                this.mode3 = 2;
            }
        } else if (this.mode3 == 2) {
            // Frames 1 to 80 move the pan; on frame 81 view mode 1 is set and the screen closes.
            this.cursors[5]++;
            if (this.cursors[5] <= 80) {
                game.playerData.panPos.x = MathUtil.interpolate(this.cursors[3] / 4096, this.cursors[0] / 4096, 80, this.cursors[5], 100) * 4096;
                game.playerData.panPos.y = MathUtil.interpolate(this.cursors[4] / 4096, this.cursors[1] / 4096, 80, this.cursors[5], 100) * 4096;
                Panel.project(game.view.position, game.playerData.panPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);
                game.view.position.y -= game.view.bounds.top * 4096;
            } else {
                game.view.setMode(1);
                handled = close();
            }
        }
        return handled;
    }

    /**
     * Builds the facility list: for each code in categories, in order, it gathers the map's
     * facilities whose type has that category, sums their hp and sorts them by descending rank.
     */
    private static FacilityScreen createFacilityMenu() {
        FacilityScreen screen = new FacilityScreen(50, 3);
        // An index i into categories also indexes categoryNames, so the two arrays must keep the
        // same length and order.
        int[] categories = {5, 1, 3, 6, 10, 8};

        // 分類された施設の情報を記録する
        screen.categoryNames = new String[]{"サンプルハウス", "ｻﾝﾌﾟﾙくん工場", "研究施設", "たべもの農園", "おみやげ屋", "どうぶつ牧場"};
        Vector idList = game.map.getFacilities();
        screen.categoryItems = new Vector[categories.length];

        for (int i = 0; i < screen.categoryItems.length; i++) {
            screen.categoryItems[i] = new Vector();
        }

        // Each items entry is an Object[] of an int[] holding the category index and total hp,
        // followed by the Vector of actors. Categories with no facilities are skipped, so an
        // entry's position need not equal its category index.
        screen.items = new Vector();
        for (int i = 0; i < categories.length; i++) {
            Vector actorList = new Vector();
            int totalHp = 0;
            for (int j = 0; j < idList.size(); j++) {
                Actor actor = (Actor) idList.elementAt(j);
                if (actor.getType().category == categories[i]) {
                    totalHp += actor.hp;
                    actorList.addElement(actor);
                }
            }

            if (actorList.size() > 0) {
                // Exchange sort: each position j is compared with every later actor, from the end
                // down, and swapped when the later actor has a higher rank. This leaves ranks in
                // descending order.
                for (int j = 0; j < actorList.size() - 1; j++) {
                    for (int k = actorList.size() - 1; k > j; k--) {
                        Actor actor1 = (Actor) actorList.elementAt(j);
                        Actor actor2 = (Actor) actorList.elementAt(k);
                        if (actor1.getRank() < actor2.getRank()) {
                            actorList.setElementAt(actor2, j);
                            actorList.setElementAt(actor1, k);
                        }
                    }
                }

                screen.items.addElement(new Object[]{new int[]{i, totalHp}, actorList});
            }
        }

        return screen;
    }

    private boolean updateItemChoice() {

        // Runs once per frame in every state; state 2 calls handleInput again, with keyCodes[0]
        // for both arguments.
        handleInput(Game.keyCodes[0], Game.keyCodes[3]);

        if (this.mode3 == 0) {
            if (Game.isTriggered(3)) {
                return close();
            }

            if (this.items.size() > 0) {
                // wrapIndex in mode 0 moves the category cursor with the 0x00080000 and 0x00020000
                // masks, wrapping at both ends.
                this.cursors[0] = wrapIndex(this.cursors[0], this.items.size(), 0);
                if (input.isPressed(0x00100000)) {
                    // Entering a category resets its actor index and scroll offset, so the
                    // position from a previous category never carries over.
                    this.cursors[1] = 0;
                    this.cursors[2] = 0;
                    this.mode3 = 1;
                    setActive(true);
                }
            }
        } else if (this.mode3 == 1) {

            if (Game.isTriggered(3)) {
                setActive(true);
                this.mode3 = 0;
            } else {
                // The second element of the chosen items entry is its actor Vector.
                Vector vector = (Vector) ((Object[]) this.items.elementAt(this.cursors[0]))[1];

                int[] scroll = Game.moveCursor(this.cursors[1], this.cursors[2], vector.size(), 6, false);
                this.cursors[1] = scroll[0];
                this.cursors[2] = scroll[1];

                if (input.isPressed(0x00100000)) {
                    // A fresh zeroed array makes codes[4], the frame counter for state 2, start at
                    // 0. codes[0] and codes[1] hold the current focus in whole units, and codes[2]
                    // and codes[3] the actor position offset by 30 and 15.
                    this.codes = new int[5];
                    this.codes[0] = game.playerData.focusPos.x / 4096;
                    this.codes[1] = game.playerData.focusPos.y / 4096;

                    Actor actor = (Actor) vector.elementAt(this.cursors[1]);
                    this.codes[2] = actor.x + 30;
                    this.codes[3] = actor.y + 15;

                    game.view.setMode(5);
                    Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);

                    game.view.position.y -= game.view.bounds.top * 4096;
                    this.mode3 = 2;
                }
            }
        } else if (this.mode3 == 2) {
            handleInput(Game.keyCodes[0], Game.keyCodes[0]);
            // The focus moves from the old position to the actor over 40 frames; on frame 41 view
            // mode 0 is set and the screen closes.
            this.codes[4]++;
            if (this.codes[4] > 40) {
                game.view.setMode(0);
                return close();
            }
            game.playerData.focusPos.x = MathUtil.interpolate(this.codes[0], this.codes[2], 40, this.codes[4], 100) * 4096;
            game.playerData.focusPos.y = MathUtil.interpolate(this.codes[1], this.codes[3], 40, this.codes[4], 100) * 4096;

            // color holds the view scale for the projection below; for example, a height of 320 at
            // scale 200 becomes 160.
            int color = game.view.scale;
            Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / color, (game.view.bounds.height * 100) / color, 100);
            game.view.position.y -= game.view.bounds.top * 4096;
        }
        return true;

    }

    private boolean updateCursorMove() {
        // Unlike in updateCameraPan, cursor[0] to cursor[3] are already whole units here, so they
        // go to interpolate without dividing and only the result is scaled by 4096.
        boolean returnCode = true;
        handleInput(Game.keyCodes[0], Game.keyCodes[0]);

        // cursor[4] counts frames; frames 1 to 80 move the focus, and frame 81 restores view mode
        // 0 and closes.
        this.cursors[4]++;

        if (this.cursors[4] <= 80) {
            game.playerData.focusPos.x = MathUtil.interpolate(this.cursors[0], this.cursors[2], 80, this.cursors[4], 100) * 4096;
            game.playerData.focusPos.y = MathUtil.interpolate(this.cursors[1], this.cursors[3], 80, this.cursors[4], 100) * 4096;

            Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);

            game.view.position.y -= game.view.bounds.top * 4096;
        } else {
            game.view.setMode(0);
            returnCode = close();
        }
        return returnCode;
    }

    /**
     * Works like updateCursorMove but over 10 frames and without key handling; on frame 11 it
     * passes the final focus position to game.view.moveTo and then closes.
     */
    private boolean updateCursorJump() {
        boolean returnCode = true;

        this.cursors[4]++;

        if (this.cursors[4] <= 10) {
            game.playerData.focusPos.x = MathUtil.interpolate(this.cursors[0], this.cursors[2], 10, this.cursors[4], 100) * 4096;
            game.playerData.focusPos.y = MathUtil.interpolate(this.cursors[1], this.cursors[3], 10, this.cursors[4], 100) * 4096;

            Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);

            game.view.position.y -= game.view.bounds.top * 4096;
        } else {

            game.view.moveTo(game.playerData.focusPos.x, game.playerData.focusPos.y);
            returnCode = close();
        }

        return returnCode;
    }

    private boolean updateSubmenu() {
        handleInput(Game.keyCodes[0], Game.keyCodes[3]);

        // Only one key acts per frame, checked in this order. For example, with three captionLines
        // entries, moving back from 0 gives (0 - 1 + 3) % 3 = 2.
        if (input.isRepeated(Input.RIGHT)) {
            cursor3 = (cursor3 + 1) % this.captionLines.length;
        } else if (input.isRepeated(Input.LEFT)) {
            cursor3 = (cursor3 - 1 + this.captionLines.length) % this.captionLines.length;
        } else if (input.isPressed(Input.SELECT)) {
            // Confirming stores the highlighted index in result; the index-3 trigger closes
            // without changing result.
            this.result = this.cursor3;
            return close();
        } else if (Game.isTriggered(3)) {
            return close();
        }

        return true;
    }

    /**
     * Returns the highlighted entries row when confirmed and null otherwise. On cancel, result
     * becomes -1 and the screen closes, and null is returned as well.
     */
    private int[] updateEntryList() {
        int[] selection;
        // blinkTimer climbs by one per frame and is capped at 3; a confirm sets it to 3 at once.
        this.blinkTimer++;
        if (3 < this.blinkTimer) {
            this.blinkTimer = 3;
        }

        this.blueprint.refresh();
        // The two directions are separate checks, so if both repeat in one frame the moves cancel.
        // For example, with 4 icons, moving back from 0 gives (0 + 4 - 1) % 4 = 3.
        if (input.isRepeated(Input.UP)) {
            this.cursor3 = (this.cursor3 + this.entries.length - 1) % this.entries.length;
        }

        if (input.isRepeated(Input.DOWN)) {
            this.cursor3 = (this.cursor3 + 1) % this.entries.length;
        }

        // Side keys also confirm or cancel when this is the top screen or sits over an idle one
        boolean nextHit = false;
        if (this.level == 0) {
            nextHit = true;
        } else {
            // The screen just below this one in blueprint must be of kind 4 before it is
            // cast to FacilityScreen, and its level must be 0.
            int current = this.blueprint.indexOf(this);
            if (current > 0) {
                BaseView entry = this.blueprint.get(current - 1);
                if (entry.getKind() == 4 && ((FacilityScreen) entry).level == 0) {
                    nextHit = true;
                }
            }
        }

        if (input.isPressed(Input.SELECT) || (nextHit && input.isPressed(Input.RIGHT))) {
            this.blinkTimer = 3;
            this.blueprint.refresh();
            selection = this.entries[this.cursor3];
        } else if (Game.isTriggered(3) || (nextHit && input.isPressed(Input.LEFT))) {
            this.result = -1;
            close();
            selection = null;
        } else {
            selection = null;
        }

        return selection;
    }

    /**
     * Moves index one step through a list of limit entries, with the keys chosen by mode. For
     * example, with limit 5, forward from index 4 gives 0 and back from index 0 gives 4.
     */
    public static int wrapIndex(int index, int limit, int mode) {
        int result = index;
        // With limit 0 the index comes back unchanged, and the step flags keep their previous
        // values.
        if (limit == 0) {
            return result;
        }

        Input input = Input.getInstance();

        // Both flags are reset first, so any mode other than 0 or 1 only range-checks the index
        // and leaves clampIndex with no step.
        stepForward = false;
        stepBack = false;
        if (mode == 0) {
            stepForward = input.isRepeated(0x00080000);
            stepBack = input.isRepeated(0x00020000);
        }
        if (mode == 1) {
            stepForward = input.isRepeated(0x00040000);
            stepBack = input.isRepeated(0x00010000);
        }
        if (stepForward) {
            result = (result + 1) % limit;
        }

        // If both keys repeat in one frame, the back step undoes the forward step and an in-range
        // index stays unchanged.
        if (stepBack) {
            result = (result - 1 + limit) % limit;
        }

        // These checks pull an out-of-range index back: one that is too large, such as 7 with
        // limit 5, becomes 0, and a negative one becomes limit - 1.
        if (limit - 1 < result) {
            result = 0;
        }

        if (result < 0) {
            result = limit - 1;
        }

        return result;
    }

    // Keeps the visible window of a list around the index after the last wrapIndex move
    private static int clampIndex(int index, int offset, int limit, int maxVisible) {
        // Returns a scroll offset for a window of maxVisible rows. For example, with limit 10,
        // maxVisible 6 and offset 0, stepping forward to index 6 gives offset 1, and wrapping back
        // from 0 to 9 gives 10 - 6 = 4.
        int result = offset;
        if (stepBack) {
            if (index < result) {
                result--;
            }

            if (index == limit - 1) {
                // When limit is smaller than maxVisible this value is negative, and the final
                // check turns it into 0.
                result = limit - maxVisible;
            }

            if (index <= 0) {
                result = 0;
            }
        }

        if (stepForward) {
            if (result + maxVisible - 1 < index) {
                result++;
            }

            if (index <= 0) {
                result = 0;
            }
        }

        if (result < 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Returns the position of the first element equal to target, or -1 when nothing matches or
     * values is null.
     */
    private static int indexOf2(int[] values, int target) {
        int result = -1;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == target) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only mode 2 gets sprites: three, built from spriteData entries 1, 11 and 37 and placed in
     * one row at y 121 with anchor 4.
     */
    public static FacilityScreen createWithMode(int mode) {
        FacilityScreen screen = new FacilityScreen(1, 5);
        screen.menuMode = mode;
        if (screen.menuMode == 2) {
            screen.sprites = new ActorSprite[3];
            for (int i = 0; i < screen.sprites.length; i++) {
                screen.sprites[i] = new ActorSprite();
            }
            screen.sprites[0].setData(game.spriteData[1]);
            screen.sprites[0].posX = 113;
            screen.sprites[0].posY = 121;
            screen.sprites[0].anchor = 4;
            screen.sprites[0].start();

            screen.sprites[1].setData(game.spriteData[11]);
            screen.sprites[1].posX = 134;
            screen.sprites[1].posY = 121;
            screen.sprites[1].anchor = 4;
            screen.sprites[1].start();
            Stats stats = screen.sprites[1].getFrame();
            // The second sprite's offsetX is half the width of its current frame, read after
            // start().
            screen.sprites[1].offsetX = stats.getWidth() / 2;

            screen.sprites[2].setData(game.spriteData[37]);
            screen.sprites[2].posX = 161;
            screen.sprites[2].posY = 121;
            screen.sprites[2].anchor = 4;
            screen.sprites[2].start();

        }

        return screen;
    }

    /**
     * savedSelection stays in the player data between calls. It is created on first use with five
     * entries; the last two are the saved slots, with -1 for none.
     */
    public static FacilityScreen createSelection(int slotIndex, District district, boolean isSpecial) {
        FacilityScreen screen = new FacilityScreen(16, 9);
        screen.targetDistrict = district;
        screen.districtOwned = isSpecial;

        if (game.playerData.savedSelection == null) {
            game.playerData.savedSelection = new int[]{
                game.troops.total,
                game.playerData.points,
                game.playerData.getTotal(),
                -1,
                -1
            };
            screen.cursors[3] = game.playerData.savedSelection[0];
        }

        int originalPlanet = game.troops.total;
        // The map count is capped at 999, so 1500 becomes 999, and the capped value is written
        // both to cursor[3] and to savedSelection[0].
        if (999 < originalPlanet) {
            originalPlanet = 999;
        }
        screen.cursors[3] = originalPlanet;
        game.playerData.savedSelection[0] = originalPlanet;

        // savedSelection[1] keeps the raw points, while cursor[4] is capped at memberLimit.
        screen.cursors[4] = game.playerData.points;
        game.playerData.savedSelection[1] = game.playerData.points;

        if (game.playerData.memberLimit() < screen.cursors[4]) {
            screen.cursors[4] = game.playerData.memberLimit();
        }

        screen.cursors[6] = game.playerData.getTotal();
        game.playerData.savedSelection[2] = game.playerData.getTotal();

        screen.cursors[5] = slotIndex;
        // Counts the units with a positive amount, capped at 2; this count decides how many of
        // choices 3 and 4 are offered.
        int partyCount = 0;
        for (int i = 0; i < game.units.length; i++) {
            if (game.units[i].getAmount() > 0) {
                partyCount++;
            }
        }
        if (2 < partyCount) {
            partyCount = 2;
        }

        screen.slots = new int[2];
        screen.slots[0] = game.playerData.savedSelection[3];
        screen.slots[1] = game.playerData.savedSelection[4];
        // A saved slot is cleared in both slots and savedSelection when its index is not valid for
        // game.units or that unit has no amount left.
        for (int i = 0; i < screen.slots.length; i++) {
            if (!Game.isValidIndex(game.units, screen.slots[i])) {
                screen.slots[i] = -1;
                game.playerData.savedSelection[3 + i] = -1;
            } else if (game.units[screen.slots[i]].getAmount() <= 0) {
                screen.slots[i] = -1;
                game.playerData.savedSelection[3 + i] = -1;
            }

        }

        // Moves a lone second slot into the first, so slots[0] is always filled before slots[1].
        if (screen.slots[0] == -1 && screen.slots[1] != -1) {
            screen.slots[0] = screen.slots[1];
            screen.slots[1] = -1;
        }

        // Each party member adds one choice: 0 members give {0, 1, 2, 5}, 1 member gives {0, 1, 2,
        // 3, 5}, and 2 give {0, 1, 2, 3, 4, 5}.
        if (partyCount == 0) {
            screen.choices = new int[]{0, 1, 2, 5};
        } else if (partyCount == 1) {
            screen.choices = new int[]{0, 1, 2, 3, 5};
        } else if (partyCount == 2) {
            screen.choices = new int[]{0, 1, 2, 3, 4, 5};
        }

        // With no map count, the last choice (5) becomes 6 and bonusCount is 0; otherwise
        // bonusCount is the index of 5, for example 4 with one party member.
        if (game.troops.total <= 0) {
            bonusCount = 0;
            screen.choices[screen.choices.length - 1] = 6;
        } else {
            for (int i = 0; i < screen.choices.length; i++) {
                if (screen.choices[i] == 5) {
                    bonusCount = i;
                }
            }
        }

        // Empty slots fall back to the first units with a positive amount and state 0, and the
        // second slot must differ from the first. These defaults go only into slots, not into
        // savedSelection.
        if (screen.slots[0] == -1) {
            for (int i = 0; i < game.units.length; i++) {
                if (game.units[i].getAmount() > 0 && game.units[i].state == 0) {
                    screen.slots[0] = i;
                    break;
                }
            }
        }

        if (screen.slots[1] == -1) {
            for (int i = 0; i < game.units.length; i++) {
                if (game.units[i].getAmount() > 0 && game.units[i].state == 0 && i != screen.slots[0]) {
                    screen.slots[1] = i;
                    return screen;
                }
            }
        }
        return screen;

    }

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
  // Static factory methods that build this screen in its various modes from menu commands,
  // message text, scripts, party data and battle results, with the fields they set.

	/**
	 * Not every command returns a screen. Commands 32 and 40 only navigate or show a notice, and
	 * command 35 with no units or slots shows a message and falls through to return null. The
	 * facilityScreen argument is read only for command 44 and must be non-null there.
	 */
	public static FacilityScreen fromCommand(int cmd, FacilityScreen facilityScreen) {
		Game g = Game.getInstance();
		if (cmd == 35) {
			if (g.troops.total > 0 && g.town.slotCount > 0) {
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
				if (((Actor) v.elementAt(i)).researchId != Integer.MIN_VALUE) {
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
			facilityScreen1 = fromNodeList(g.player.getCurrentPlanet());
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
	public static FacilityScreen fromScript(int type, String text, Planet unit) {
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
			// enemyUnit takes the sprite for cultureLevel()-1 and evolvedSprite the one for
			// cultureLevel(), so cultureLevel() must be at least 1 here.
			facilityScreen.enemyUnit = new Meter(unit.spriteIds[unit.cultureLevel() - 1][0]);
			facilityScreen.enemyUnit.x = 208.0F;
			facilityScreen.enemyUnit.y = 109.0F;
			facilityScreen.enemyUnit.facing = 2;
			facilityScreen.evolvedSprite = new Meter(unit.spriteIds[unit.cultureLevel()][0]);
			facilityScreen.beam = new Meter();
			facilityScreen.beam.x = 99.0F;
			facilityScreen.beam.y = 23.0F;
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
			facilityScreen.button.setStyle(Graphics.STYLE_NORMAL);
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
		facilityScreen2.button.setStyle(Graphics.STYLE_NORMAL);
		facilityScreen2.button.setLineCount(4);
		facilityScreen2.button.setText(facilityScreen2.hints[facilityScreen2.lineIndex]);
		return facilityScreen2;
	}

	/**
	 * Lists units with status 0 whose tile has no occupant. cursors[0] points at the given unit's
	 * position in that filtered list, so a unit that is the third match gives 2, and a unit that
	 * is filtered out leaves the cursor unchanged.
	 */
	public static FacilityScreen fromNodeList(Planet unit) {
		FacilityScreen facilityScreen1 = new FacilityScreen(20, 4);
		facilityScreen1.items = new Vector();
		for (int k = 0; k < game.planets.length; k++) {
			Planet courier = game.planets[k];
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
		facilityScreen2.player = game.planets[game.catalog.leaderIndex];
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

	public static FacilityScreen fromBattleTurn(District bonusInfo, Planet playerUnit, int playerExp, int heroExp, boolean withHero) {
		FacilityScreen facilityScreen1 = new FacilityScreen(32, 3);
		facilityScreen1.fullyCleared = withHero;
		facilityScreen1.nameStyle = bonusInfo;
		facilityScreen1.player = playerUnit;
		facilityScreen1.scrollPos = new long[4];
		facilityScreen1.scrollTarget = new long[4];
		facilityScreen1.scrollPos[0] = 0L;
		facilityScreen1.scrollTarget[0] = playerExp;
		// A player already at or past nextExp gets no experience counted. A gain that would reach
		// nextExp restores stamina to the maximum right away.
		if (facilityScreen1.player.friendshipMax <= facilityScreen1.player.friendship) {
			facilityScreen1.scrollTarget[0] = 0L;
		}
		if ((0L < facilityScreen1.scrollTarget[0]) && (facilityScreen1.player.friendshipMax <= facilityScreen1.player.friendship + facilityScreen1.scrollTarget[0])) {
			facilityScreen1.player.supply = facilityScreen1.player.maxSupply;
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
		facilityScreen1.pendingGains = new int[4];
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
		facilityScreen1.recipientAmounts = new int[facilityScreen1.entries2.size()];
		for (int i2 = 0; i2 < facilityScreen1.countsA.length; i2++) {
			facilityScreen1.countsA[i2] = 1;
			facilityScreen1.recipientAmounts[i2] = 1;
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
			facilityScreen1.pendingGains[i2] = facilityScreen1.indexesA[i2];
		}
		facilityScreen1.fadeTimers = new int[4];
		for (int i2 = 0; i2 < facilityScreen1.fadeTimers.length; i2++) {
			facilityScreen1.fadeTimers[i2] = (i2 + 1) * 20;
		}
		// Snapshots of the catalog stats and of the level for each of the four categories, taken
		// when the screen is built.
		facilityScreen1.oldStats = game.player.stats();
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
		facilityScreen.button.setStyle(Graphics.STYLE_NORMAL);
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

	public static FacilityScreen fromFrame(Meter controller) {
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
			for (int j = 0; j < game.buildingTypes.length; j++) {
				if ((game.buildingTypes[j].category == Catalog.buildingTypes[i]) && (game.buildingTypes[j].lockState == 0)) {
					facilityScreen.items.addElement(game.buildingTypes[j]);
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
		facilityScreen.answerLabels = typeLabel;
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
	 * 37%10/5 is nonzero, and cursors[0] is 37%5 = 2. For 3 the digits are 0, 0 and 3. A negative
	 * value leaves the cursors untouched.
	 */
	public static FacilityScreen fromValueSlider(int[] typeList, int index, int pageId) {
		FacilityScreen facilityScreen = new FacilityScreen(37, 3);
		facilityScreen.pickMode = pageId;
		facilityScreen.cellCosts = typeList;
		facilityScreen.cursor = index;
		if (typeList != null) {
			index = typeList[index];
			if (index >= 0) {
				facilityScreen.cursors[2] = index / 10;
				facilityScreen.cursors[1] = index % 10 / 5;
				if (facilityScreen.cursors[1] != 0) {
					facilityScreen.cursors[1] = 1;
				}
				facilityScreen.cursors[0] = index % 5;
			}
		}
		return facilityScreen;
	}

  /*
   * Builds and draws the facility-management menu screens. Static factory methods construct a
   * FacilityScreen from two numeric constructor arguments and fill only the fields that screen uses,
   * such as actor, items, text boxes, cursors or rates. The private draw helpers read those fields
   * back every frame, paint panels through Graphics, and register touch areas with Icon. A hit id
   * keeps the region tag in its high bits and the row or button index in its low bits. Every static
   * and instance method dereferences the shared static game, so it must be set before any factory or
   * draw call.
   */
  // Drawing helpers and factory methods that build facility menus, lists and message panels.

    /**
     * Draws a 2x2 grid of caption/value cells 98 px apart horizontally and 20 px vertically, so
     * cell (row 1, col 1) starts at x=112, y=151. Each cell has a 40 px caption area and a 54 px
     * value area. Only the bottom row gets a closing line under it.
     */
    private static void drawCostGrid(Graphics painter, Actor actor) {
        Game.drawPanel(painter, 12, 129, 198, 43);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                int x = 14 + j * 98;
                int y = 131 + i * 20;
                painter.setRgb(111, 141, 176);
                painter.drawRect(x, y, 96, 19);
                painter.drawLine(x + 40 + 1, y + 1, x + 40 + 1, y + 19 - 1);
                painter.setRgb(54, 79, 109);
                painter.drawLine(x, y, x + 97 - 1, y);
                painter.setRgb(50, 74, 255);
                painter.fillRect(x + 1, y + 1, 40, 19 - 1);
                painter.setRgb(210, 255, 248);
                painter.fillRect(x + 42, y + 1, 54, 19 - 1);
                if (i == 1) {
                    painter.setRgb(54, 79, 109);
                    painter.drawLine(x, y + 20 - 1, x + 97 - 1, y + 20 - 1);
                }
            }
        }
        Building b2 = actor.getBuilding();
        // Passed as the last drawStyledString argument: 1 in large-text mode, otherwise 2.
        int k = Env.isLargeText() ? 1 : 2;
        painter.setRgb(255, 255, 255);
        painter.drawStyledString(TextStyle.parse("10, +18, +1"), "\u6559\u990a", 17, 135, k);
        // Building type 6 gets a different caption in the lower-left cell than every other type.
        if (b2.type != 6) {
            painter.drawStyledString(TextStyle.parse("10, +18, +1"), "\u898b\u5b66\u6599", 17, 155, k);
        } else {
            painter.drawStyledString(TextStyle.parse("10, +18, +1"), "\u4fa1\u683c", 17, 155, k);
        }
        painter.drawStyledString(TextStyle.parse("10, +18, +1"), "\u5a2f\u697d", 115, 135, k);
        painter.drawStyledString(TextStyle.parse("10, +18, +1"), "\u7dad\u6301\u8cbb", 115, 155, k);
        // Values are drawn at fixed positions: stat 1 and fee in the left column, stat 0 and
        // upkeep in the right column.
        game.drawNumber(painter, 79, (long) actor.getStat(1), 90, 137, 4);
        game.drawNumber(painter, 79, (long) actor.getStat(0), 188, 137, 4);
        Game.drawDigits(painter, "" + actor.getFee(true), 79, 107, 157, 4, (byte) 0);
        Game.drawDigits(painter, "" + actor.getUpkeep(), 79, 205, 157, 4, (byte) 0);
    }

    /**
     * Draws a vertical menu of frame-5 sprites scaled to 125% and registers a hit area per row.
     * scroll runs from 0 to 3 as a reveal: each row is clipped to scroll/3 of its width and
     * height, so scroll 1 shows a third and any value above 3 is clamped to fully shown.
     */
    private void drawList(Graphics painter, String[] items, int x, int y, int selectedIndex, int scroll) {
        counter = ++counter % 100000;
        if (3 < scroll) {
            scroll = 3;
        }
        // Entries 4 and 5 of the frame rect serve as width and height here, scaled by 125/100, so
        // a width of 80 becomes 100.
        int[] metrics = game.uiSprites.frames[5].getRect(0, 0);
        int width = metrics[4] * 125 / 100;
        int height = metrics[5] * 125 / 100;
        // The list must end 24 px above the view's bottom edge. The loop below lowers y one pixel
        // at a time until rows fit: 4 rows of 20 px starting at y=200 under a limit of 256 end
        // with y=176.
        int lineHeight = view.getHeight() - 24;
        // Move the list up until it fits above the bottom edge.
        for (; lineHeight < items.length * height + y; y--) {
        }
        for (int i = 0; i < items.length; i++) {
            painter.setClip(x, y + i * height, width * scroll / 3, height * scroll / 3);
            Game.drawScaledFrame(painter, game.uiSprites, 5, 125, 1, x, y + i * height);
            // The hit area always covers the full row, even while the reveal clip is smaller, and
            // its id 0xd0000 | i lets the handler recover the row from the low bits.
            Icon.addHitArea(painter, 9, x, y + i * height, width, height, 0xd0000 | i);
        }
        painter.resetClip();
        // The highlight variant 0 is drawn after resetClip, so the selected row shows fully
        // regardless of scroll.
        Game.drawScaledFrame(painter, game.uiSprites, 5, 125, 0, x, y + selectedIndex * height);
        for (int i = 0; i < items.length; i++) {
            if (selectedIndex == i) {
                painter.setColor(Graphics.COLOR_HIGHLIGHT);
            } else {
                painter.setColor(Graphics.COLOR_TEXT);
            }
            // The text offset inside a row scales the font height minus 7 by 125%, the same factor
            // as the row sprites; small text is nudged one pixel lower below.
            int textY = y + i * height + (125 * (painter.getFont().getHeight() - 7)) / 100;
            String itemText = items[i];
            int textX = Env.isLargeText() ? x : x + 10;
            if (!Env.isLargeText()) {
                textY += 1;
            }
            // Large text starts at x with flag 256; otherwise the text is indented 10 px and drawn
            // with flag 1.
            painter.drawStringInWidth(itemText, textX, textY, width, Env.isLargeText() ? 256 : 1);
        }
        game.uiSprites.frames[4].rewind();
        // The arrow marker sits 8 px inside the right edge and 8 px below the top of the selected
        // row.
        game.uiSprites.draw(painter, (x + width) - 8, y + (selectedIndex * height) + 8, 4);
    }

    /**
     * Draws a message window. When lineIndex is 1, the first two comma-separated entries of
     * options become buttons at x=60 and x=140 with hit ids 0|baseId and 1|baseId. These two ids
     * differ only when baseId's low bit is clear. Any other lineIndex draws a single highlighted
     * confirm button and sets default key 4 instead of registering hit rects.
     */
    private static void drawMessage(Graphics painter, String[] messageLines, int lineIndex, int selection, String options, int baseId) {
        Game.drawWindow(painter, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8", 200, 110, 1, false);
        if (lineIndex == 1) {
            String[] split = StringUtil.split(options, ",");
            painter.drawButton(split[0], 60, 93, Graphics.COLOR_TEXT, 0 == selection, Graphics.COLOR_HIGHLIGHT, 2, 4, 1);
            Game.drawCursor(painter, 0 == selection, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 0 | baseId);
            painter.drawButton(split[1], 140, 93, Graphics.COLOR_TEXT, 1 == selection, Graphics.COLOR_HIGHLIGHT, 2, 4, 1);
            Game.drawCursor(painter, 1 == selection, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 1 | baseId);
        } else {
            painter.drawButton("\u4e86\u89e3", 100, 93, Graphics.COLOR_TEXT, true, Graphics.COLOR_HIGHLIGHT, 2, 4, 1);
            Game.drawCursor(painter, true, painter.lastBounds, 3);
            Icon.setDefaultKey(4);
        }
        painter.setColor(Graphics.COLOR_TEXT);
        for (int i = 0; i < messageLines.length; i++) {
            // Lines are spaced 18 px and centred on 51. With 3 lines the offset is 7*2+4 = 18, so
            // they land at y=33, 51 and 69.
            painter.drawTagged(messageLines[i], 100, ((i * 18) + 51) - (((messageLines.length - 1) * 7) + 4));
            String s = "text[" + i + "] = " + messageLines[i];
        }
        // Puts the painter origin back at 0,0 once the window content is done.
        painter.setOrigin(0, 0);
    }

    /**
     * Also asks blueprint to refresh, so blueprint must be non-null when this is called.
     */
    private void setActive(boolean flag) {
        this.running = flag;
        blueprint.refresh();
    }

    /**
     * Registers a type-12 slider carrying baseValue, baseValue2 and layer. Flag 512 is set when
     * baseValue <= baseValue2. The return is true exactly when that flag is not set: for 5 and 3
     * there is no flag and the result is true.
     */
    public static boolean drawCompare(Graphics painter, int x, int y, int scale, int baseValue, int baseValue2, int scale2, int layer) {
        int flag1 = baseValue <= baseValue2 ? 1 : 0;
        int[] values = new int[3];
        values[0] = baseValue;
        values[1] = baseValue2;
        values[2] = layer;
        Icon.addSlider(painter, 12, x, y, 3, scale, scale2, TouchOption.ofValues(values).withFlags(flag1 != 0 ? 512 : 0));
        return baseValue2 < baseValue;
    }

    /**
     * Stores 1 in cursors[0] and the given progress in cursors[1].
     */
    public static FacilityScreen createProgress(int progress) {
        FacilityScreen screen = new FacilityScreen(17, 2);
        screen.cursors[0] = 1;
        screen.cursors[1] = progress;
        return screen;
    }

    /**
     * The input box is 240x24 with white text and a 3000-character limit. The font is 12 in
     * large-text mode, otherwise 10. lineHeight is set to 24 to match the box height, and
     * scrolling starts at offsetY 0.
     */
    public static FacilityScreen createTextInput(int category, String defaultText) {
        FacilityScreen screen = new FacilityScreen(14, 0);
        screen.category = category;

        screen.inputView = new TextBox();

        screen.inputView.setFontSize(Env.isLargeText() ? 12 : 10);
        screen.inputView.setSize(240.0f, 24.0f);
        screen.inputView.setMaxLength(3000);
        screen.inputView.setColor(Graphics.rgb(255, 255, 255));
        screen.inputView.setLineSpacing(4);

        screen.inputView.setText(defaultText);

        screen.offsetY = 0;
        screen.targetOffsetY = 24;
        return screen;
    }

    /**
     * The base rate is the company rank times 5. Each tier is 20%, 60% or 100% of town scale times
     * base, floored at base. Tier 1 is then raised to at least 3 times tier 0, and tier 2 to at
     * least 5 times tier 0. Example: rank 2 and scale 4 give base 10 and raw values 8, 24, 40,
     * which become 10, 30, 50.
     */
    private static FacilityScreen createBudget(District district) {
        FacilityScreen screen = new FacilityScreen(43, 3);
        screen.nameStyle = district;

        int base = game.company.getRank() * 5;
        screen.cursors[1] = base;
        screen.ratesB = new int[3];
        screen.money = 0;
        // The income of every actor in the town is summed into money; an empty town leaves it at
        // 0.
        for (int i = 0; i < game.town.actors.size(); i++) {
            Actor townActor = (Actor) game.town.actors.elementAt(i);
            screen.money += townActor.getIncome();
        }
        int[] percents = new int[]{20, 60, 100};
        for (int i = 0; i < screen.ratesB.length; i++) {
            screen.ratesB[i] = ((game.town.scale * base) * percents[i]) / 100;
            if (screen.ratesB[i] < base) {
                screen.ratesB[i] = base;
            }
        }
        if (screen.ratesB[0] < base) {
            screen.ratesB[0] = base;
        }
        if (screen.ratesB[1] < screen.ratesB[0] * 3) {
            screen.ratesB[1] = screen.ratesB[0] * 3;
        }
        if (screen.ratesB[2] < screen.ratesB[0] * 5) {
            screen.ratesB[2] = screen.ratesB[0] * 5;
        }
        return screen;
    }

    /**
     * Joins the message lines with tabs, substitutes the event title through StringUtil.format,
     * then splits the result back on tabs. Each substituted line becomes one page in hints. index
     * must be a valid index into game.events; the text box starts on page 0.
     */
    public static FacilityScreen createTextList(Message message, int index) {
        int i;
        String text = "";
        for (i = 0; i < message.lines.length; i++) {
            text = text + message.lines[i] + "\t";
        }
        text = StringUtil.format(text, game.events[index].title);
        FacilityScreen screen = new FacilityScreen(3, 1);
        screen.kind = 2;

        screen.label = game.events[index].title;
        screen.prefix = "";
        screen.selectedIndex = index;
        screen.hints = StringUtil.tokenize(text, "\t");
        screen.lineIndex = 0;
        screen.button = new TextBox();

        screen.button.setSize(172.0f, 60.0f);
        screen.button.setMaxLength(3000);
        screen.button.setColor(Graphics.COLOR_TEXT);
        screen.button.setLineSpacing(4);
        screen.button.setText(screen.hints[screen.lineIndex]);
        return screen;
    }

    /**
     * Only building types with group 0 are offered, kept in their original array order, and
     * drawBuild's cursors[0] indexes this list.
     */
    public static FacilityScreen createTownView(Actor actor) {
        FacilityScreen panel = new FacilityScreen(21, 6);
        panel.actor = actor;
        panel.items = new Vector();
        for (int i = 0; i < game.buildingTypes.length; i++) {
            if (game.buildingTypes[i].group == 0) {
                panel.items.addElement(game.buildingTypes[i]);
            }
        }
        return panel;
    }

    public static FacilityScreen createTitle(String message) {
        return createFromText(message, "");
    }

    /**
     * Delegates to fromLinesWithId with the caller's baseId, 0 as third argument and a fixed pair
     * of comma-separated options; createDialog below uses baseId 1 and third argument 1.
     */
    public static FacilityScreen createChoice(String prompt, int baseId) {
        return fromLinesWithId(prompt, baseId, 0, "\u306f\u3044,\u3044\u3044\u3048");
    }

    /**
     * cursorIndex selects the scene drawn in the upper picture panel. Scene 2 shows a copied actor
     * sprite, 4 to 6 show a facility of type 8, 10 or 3, 7 shows a person with the player's
     * appearance, 0 layers atlas variants chosen by cursors, and 1 shows two atlas frames. The
     * lower panel then reveals messageLines as the animation advances.
     */
    private void drawEvent(Graphics painter) {
        Game.drawWindow(painter, -1, "\u30a4\u30d9\u30f3\u30c8", 209, 200, 0, false);
        Game.drawPanel(painter, 12, 27, 184, 95);
        atlas.draw(painter, 14.0f, 29.0f, 0);
        painter.setClip(14.0f, 29.0f, 181.0f, 92.0f);
        if (cursorIndex == 2) {
            if (selectedUnit == null) {
                ActorSprite hero = game.actorSprites[colIndex];
                selectedUnit = new ActorSprite();
                selectedUnit.copyFrom(hero);
                selectedUnit.action = 0;
            }
            selectedUnit.update();
            selectedUnit.posX = 104;
            selectedUnit.posY = 98;
            selectedUnit.draw(painter);
            int[] shadowXs = new int[]{32, 54, 154, 176};
            int[] outY = new int[2];
            // When cursors[1] is 0, cursors[0] is interpolated into a vertical position for ground
            // frame 75 at four fixed x positions; otherwise frame 77 is rewound and drawn at
            // y=119.
            if (cursors[1] == 0) {
                MathUtil.interpolate(0L, 147L, 0L, 76L, 0L, 119L, cursors[0], outY);
                for (int k = 0; k < shadowXs.length; k++) {
                    game.groundSprites.draw(painter, shadowXs[k], outY[1], 75);
                }
            } else {
                game.groundSprites.frames[77].rewind();
                for (int m = 0; m < shadowXs.length; m++) {
                    game.groundSprites.draw(painter, shadowXs[m], 119.0f, 77);
                }
            }
        }
        if (cursorIndex == 4 || cursorIndex == 5 || cursorIndex == 6 || cursorIndex == 7) {
            if (cursorIndex == 7) {
                painter.setRgb(233, 255, 221);
                painter.fillRect(68.0f, 34.0f, 73.0f, 81.0f);
                painter.setClip(69.0f, 35.0f, 71.0f, 79.0f);
                game.personSprites.draw(painter, 0.0f, -120.0f, 6);
                painter.resetClip();

                game.personSprites.draw(painter, 75.0f, 80.0f, 1);
                game.personSprites.drawVariant(painter, 75.0f, 78.0f, 2, player.appearance);
            } else {
                int type = -1;
                if (cursorIndex == 4) {
                    type = 8;
                }
                if (cursorIndex == 5) {
                    type = 10;
                }
                if (cursorIndex == 6) {
                    type = 3;
                }
                Building byType = null;
                // The loop does not stop at a match, so the last facility with the wanted type is
                // the one drawn.
                for (int j = 0; j < game.facilities.length; j++) {
                    Building b = game.facilities[j];
                    if (b.type == type) {
                        byType = b;
                    }
                }
                byType.draw(painter, 76, 68);
            }
            int[] shadowXs = new int[]{32, 54, 154, 176};
            int[] outY = new int[2];
            if (cursors[1] == 0) {
                MathUtil.interpolate(0L, 147L, 0L, 76L, 0L, 119L, cursors[0], outY);
                for (int i = 0; i < shadowXs.length; i++) {
                    game.groundSprites.draw(painter, shadowXs[i], outY[1], 75);
                }
            } else {
                game.groundSprites.frames[77].rewind();
                for (int i2 = 0; i2 < shadowXs.length; i2++) {
                    game.groundSprites.draw(painter, shadowXs[i2], 119.0f, 77);
                }
            }
        }
        if (cursorIndex == 0) {
            atlas.drawVariant(painter, 13.0f, 78.0f, 2, cursors[5]);
            atlas.drawVariant(painter, 132.0f, 84.0f, 1, cursors[2]);
            // cursors[4] is a fixed-point x divided by 4096 and shifted by -31; cursors[3] picks
            // the vehicle variant.
            game.vehicleSprites.drawVariant(painter, (cursors[4] / 4096) - 40 + 9, 35.0f, 39, cursors[3]);
            atlas.drawVariant(painter, 147.0f, 42.0f, 3, cursors[6]);
            // cellCounts, indexed by half of cursors[0], lifts this layer. For the next layer a
            // negative cursors[1] is clamped to 0 before halving.
            atlas.drawVariant(painter, 64.0f, 86 - cellCounts[cursors[0] / 2] + 6, 4, 0);
            atlas.draw(painter, 96.0f, (71 - cellCounts[(cursors[1] < 0 ? 0 : cursors[1]) / 2]) + 6, 5);
        }
        if (cursorIndex == 1) {
            atlas.draw(painter, 76.0f, 86.0f, 1);
            atlas.draw(painter, 112.0f, 71.0f, 2);
        }
        painter.resetClip();
        Game.drawPanel(painter, 12, 126, 184, 68);
        // The text clip grows 2 px per animation frame up to 68: frame 20 shows 40 px, and from
        // frame 34 on the whole panel shows along with the indicator sprite 8.
        int maxLines = animation.getFrame() * 2;
        if (68 < maxLines) {
            maxLines = 68;
            game.uiSprites.update();
            game.uiSprites.draw(painter, 183.0f, 180.0f, 8);
        }
        painter.setClip(12.0f, 126.0f, 184.0f, maxLines);
        for (int i3 = 0; i3 < messageLines.length; i3++) {
            painter.setColor(Graphics.COLOR_TEXT);
            int lineY;
            if (Env.isLargeText()) {
                // Large text places line i at 16*i + 138, so the first line sits at y=138.
                lineY = (((((16 * i3) + 132) - 4) + 16) - 8) + 2;
            } else {
                // Small text centres the block on y=166. With a 12 px font and 3 lines the block
                // spans (36+12)/2 = 24, so lines start at 142.
                lineY = 166 - (((painter.getFont().getHeight() * messageLines.length) + ((messageLines.length - 1) * 6)) / 2) + i3 * (painter.getFont().getHeight() + 6);
                // The tag is written back into messageLines, so the "<p" check keeps it from being
                // prepended again on later frames.
                if (messageLines[i3].indexOf("<p") == -1) {
                    messageLines[i3] = "<po=m>" + messageLines[i3];
                }
            }
            painter.drawTagged(messageLines[i3], 104.0f, lineY);
        }
        painter.resetClip();
        Icon.finish(TouchOption.of(2));
    }

    public static FacilityScreen createIcon(int iconId) {
        FacilityScreen screen = new FacilityScreen(29, 1);
        screen.cursors[0] = iconId;
        return screen;
    }

    /**
     * Converts the two unit values into cursors[0] = 20*(owner-target)+20 and cursors[1] =
     * 10*(owner+target)+5, then scales both by 4096 into fixed point. Owner 2 and target 1 give 40
     * and 35, stored as 163840 and 143360. cursors[2] starts at 255.
     */
    public static FacilityScreen createTile(int ownerUnit, int targetUnit) {
        FacilityScreen screen = new FacilityScreen(48, 6);
        screen.cursors[0] = (ownerUnit * 20 - targetUnit * 20) + 20;
        screen.cursors[1] = (ownerUnit * 10 + targetUnit * 10) + 5;
        screen.cursors[0] *= 4096;
        screen.cursors[1] *= 4096;
        screen.cursors[2] = 255;
        return screen;
    }

    public static FacilityScreen createTownPanel(Actor actor) {
        FacilityScreen panel = new FacilityScreen(22, 6);
        panel.actor = actor;
        return panel;
    }

    private static FacilityScreen createDialog(String prompt) {
        return fromLinesWithId(prompt, 1, 1, "\u306f\u3044,\u3044\u3044\u3048");
    }

    /**
     * Lays out the formatted text in a 146x106 box and derives the page count from it. Rows are
     * counted at 18 px and 6 rows make a page, rounded up. A text height of 210 gives 216/18 = 12
     * rows and (12+5)/6 = 2 pages.
     */
    public static FacilityScreen createTextBlock(String message, String baseText) {
        FacilityScreen screen = new FacilityScreen(4, 1);
        String text = StringUtil.format(message, baseText);

        screen.button = new TextBox(Env.isLargeText());
        screen.button.setSize(146.0f, 106.0f);
        screen.button.setColor(Graphics.rgb(37, 35, 54));
        screen.button.setLineSpacing(6);
        screen.button.setText(text);
        screen.button.layout();
        screen.maxValue = (6 + screen.button.getTextHeight()) / 18;
        screen.maxValue = ((screen.maxValue + 5) / 6);
        return screen;
    }

    /**
     * mode3 0 draws the building list with a tile preview, cost and duration for the row in
     * cursors[0]. mode3 1 draws a yes/no confirmation for that same building, with cursors[1]
     * marking the highlighted answer. items must hold at least the row cursors[0] points at.
     */
    private void drawBuild(Graphics painter) {
        if (this.mode3 == 0) {
            Game.drawWindow(painter, -1, "\u5efa\u8a2d", 222, 196, 0, false);
            painter.setClip(9.0f, 25.0f, 207.0f, 17.0f);
            game.groundSprites.draw(painter, 18.0f, 53.0f, 1);
            game.uiSprites.draw(painter, 201.0f, 28.0f, 47);
            painter.resetClip();
            Game.drawPanel(painter, 8, 44, 107, 128);
            for (int i = 0; i < this.items.size(); i++) {
                Building b = (Building) this.items.elementAt(i);
                // Rows are 19 px apart. The selected row gets a filled bar at y = 53 + 19*i, and
                // its description appears as the window caption.
                if (i == cursors[0]) {
                    painter.setColor(Graphics.COLOR_HIGHLIGHT);
                    painter.fillRect(18.0f, (i * 19) + 57 - 4, 89.0f, 15.0f);
                    painter.setColor(Graphics.COLOR_HEADER);
                    painter.drawStringAnchored(b.description, 111.0f, 29.0f, 2);
                }
                for (int j = 0; j < Catalog.unlockTypes.length; j++) {
                    // Mark building types that are not unlocked yet.
                    if (b.type == Catalog.unlockTypes[j] && game.company.unlocked[j] == 0) {
                        game.uiSprites.draw(painter, 4.0f, ((i * 19) + 61) - 2 - 4, 58);
                    }
                }
                painter.setColor(Graphics.COLOR_TEXT);
                painter.drawButton(b.name, 62, ((i * 19) + 59) - 4, Graphics.COLOR_TEXT, false, Graphics.COLOR_HIGHLIGHT, 2, 2, 0);
                Game.drawCursorRect(painter, i == cursors[0], 18, ((i * 19) + 57) - 4, 89, 15, 2);
                // Uses the same 0xd0000 | row id scheme as drawList, so row taps decode
                // identically.
                Icon.addHitRect(painter, painter.lastBounds, 0xd0000 | i);
            }
            // The right-hand column is drawn 4 px to the right; the matching -4 translation later
            // restores the origin before the footer text.
            Graphics.moveOrigin(painter, 4, 0);
            Game.drawPanel(painter, 116, 44, 94, 81);
            painter.clipRect(118.0f, 46.0f, 91.0f, 78.0f);
            Building selected = (Building) this.items.elementAt(cursors[0]);
            // The tile preview is isometric: x = 30*(col-row) + 135 and y = 15*(row+col) + 76, so
            // tile row 1, column 2 lands at (165, 121).
            for (int row = 0; row < selected.tiles.length; row++) {
                for (int col = 0; col < selected.tiles[row].length; col++) {
                    game.tileSprites.draw(painter, col * 30 - row * 30 + 104 + 7 + 24, row * 15 + col * 15 + 60 + 16,
                            game.tileTypes[selected.tiles[row][col]].frame);
                }
            }
            painter.resetClip();
            Game.drawPanel(painter, 116, 129, 94, 43);
            painter.setColor(Graphics.COLOR_LABEL);
            painter.drawString("\u8cbb\u7528", 121.0f, 138.0f);
            painter.drawString("\u671f\u9593", 121.0f, 154.0f);
            // The cost turns red when it exceeds the company's current money.
            if (selected.cost <= game.company.getMoney()) {
                painter.setColor(Graphics.COLOR_TEXT);
            } else {
                painter.setRgb(255, 0, 0);
            }
            painter.drawStringAnchored(formatWithUnit((long) selected.cost, "\u4e07"), 204.0f, 138.0f, 4);
            painter.setColor(Graphics.COLOR_TEXT);
            painter.drawStringAnchored(formatInt("<0>\u9031", selected.duration), 204.0f, 154.0f, 4);
            Graphics.moveOrigin(painter, -4, 0);
            // The footer reports how many buildings of the selected type already exist in the
            // town, using a different line and colour when there are none.
            Vector vector = game.town.findBuildings(selected.type);
            if (vector.size() > 0) {
                painter.setRgb(0, 78, 255);
                painter.drawStringAnchored(formatInt("\uff7a\uff9b\uff86\uff70\u5185\u306b <0>\u3064\u5b58\u5728\u3057\u307e\u3059", vector.size()),
                        111.0f, 178.0f, 2);
            } else {
                painter.setColor(Graphics.COLOR_TEXT);
                painter.drawStringAnchored("\uff7a\uff9b\uff86\uff70\u5185\u306b\u5b58\u5728\u3057\u307e\u305b\u3093", 111.0f, 178.0f, 2);
            }
        }
        if (this.mode3 == 1) {
            // Uses the row chosen in the list, so the confirmation always refers to the building
            // highlighted in mode3 0.
            Building b2 = (Building) this.items.elementAt(cursors[0]);
            Game.drawWindow(painter, -1, "\u30e1\u30c3\u30bb\u30fc\u30b8", 200, 146, 0, false);
            Game.drawPanel(painter, 6, 26, 189, 96);
            painter.setClip(8.0f, 28.0f, 185.0f, 58.0f);
            b2.draw(painter, 72, 36);
            painter.resetClip();
            painter.setColor(Graphics.COLOR_TEXT);
            painter.drawStringAnchored(formatString("<0>\u3092\u5efa\u7bc9\u3057\u307e\u3059\u304b", b2.name), 100.0f, 90.0f, 2);
            painter.drawTaggedAnchored(formatString("<co=28,28,255>\u8cbb\u7528</co>\u3000<0>", formatNumber((long) b2.cost)), 100.0f, 106.0f, 2);

            painter.drawButton("\u306f\u3044", 46, 129, Graphics.COLOR_TEXT, this.cursors[1] == 0, Graphics.COLOR_HIGHLIGHT, 1, 0, 1);
            Game.drawCursor(painter, this.cursors[1] == 0, painter.lastBounds, 3);
            // Hit ids 0xE0000 and 0xE0001 distinguish the two answers; the index matches the
            // cursors[1] value that highlights each button.
            Icon.addHitRect(painter, painter.lastBounds, 0x000E0000);

            painter.drawButton("\u3044\u3044\u3048", 120, 129, Graphics.COLOR_TEXT, this.cursors[1] == 1, Graphics.COLOR_HIGHLIGHT, 1, 0, 1);
            Game.drawCursor(painter, this.cursors[1] == 1, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 0x000E0000 + 1);
        }
    }

  /*
   * Builds and draws several menu screens from one class. Static factories create screens for a
   * sortie, patrol spots, actor lists, station requests, ship items and plain messages, filling the
   * cursors array and the item vectors from the shared static game. The two draw methods read those
   * same fields on every frame: drawSortie renders sortie setup from cursors, slots and choices, and
   * drawPlanetInfo renders the Planet that cursors[0] selects in items. The static game must be set
   * before any factory or draw method runs, because each one reads game.ship or game's arrays with
   * no null check.
   */

    /**
     * Stores the ship position divided by 4096 in cursors[0] and [1], the given point offset by 30
     * and 15 in [2] and [3], and zero in [4]; for example, position.x 81920 gives cursors[0] = 20.
     */
    public static FacilityScreen createAtPosition(int x, int y) {
        FacilityScreen screen = new FacilityScreen(55, 5);
        screen.cursors[0] = (game.ship.position.x / 4096);
        screen.cursors[1] = (game.ship.position.y / 4096);
        screen.cursors[2] = x + 30;
        screen.cursors[3] = y + 15;
        screen.cursors[4] = 0;
        return screen;
    }

    public static FacilityScreen createForOwner(Actor actor) {
        FacilityScreen screen = new FacilityScreen(24, 1);
        screen.actor = actor;
        return screen;
    }

    /**
     * An empty message becomes the default word, and any other message is split on tabs, so "A\tB"
     * gives captionLines {"A","B"}; message must be non-null because its length is read.
     */
    public static FacilityScreen createFromText(String title, String message) {
        FacilityScreen screen = new FacilityScreen();
        screen.level = 56;
        screen.scrollX = 0;
        screen.scrollOffset = 0;
        screen.cursor3 = 0;
        screen.messageTitle = title;
        screen.captionLines = StringUtil.split(
            message.length() == 0 ? "\u4e86\u89e3" : message, "\t"); // "Understood"
        return screen;
    }

    /**
     * Grows entries by exactly one row on every call, copying the old rows first. Duplicate ids
     * are not merged, so adding the same id twice leaves two {id, 1} rows. The array is created
     * empty on first use.
     */
    private void addPendingOrder(int orderId) {
        if (entries == null)
            entries = new int[0][];
        int[][] newEntries = new int[entries.length + 1][];
        if (entries.length > 0)
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
        newEntries[newEntries.length - 1] = new int[] { orderId, 1 };
        entries = newEntries;
    }

    private void drawSortie(Graphics panel) {
        // The whole sortie window is drawn only while mode3 is 0.
        if (mode3 != 0)
            return;

        // Draw window frame and title
        Game.drawWindow(panel, -1, "\u51fa\u6483\u6e96\u5099",
                222, 196, 0, false); // "Sortie preparation"

        // Draw stat labels
        panel.setColor(Graphics.COLOR_LABEL);
        panel.drawString(TextStyle.parse("10, , +1"), "HP",
                17F, 28F);
        panel.drawString(TextStyle.parse("10, -5, +1"), "\u653b",
                83F, 28F); // "Attack"
        panel.drawString(TextStyle.parse("10, +3, +1"), "\u65e9",
                126F, 28F); // "Fast"
        panel.drawString(TextStyle.parse("10, +8, +1"), "\u77e5",
                167F, 28F); // "Knowledge"

        panel.setColor(Graphics.COLOR_VALUE);

        // Number of units per row, clamped to at least 1: cursors[3] = 7 with cursors[6] = 2 gives
        // 3.
        int unitGroupCount = cursors[3] / cursors[6];
        if (unitGroupCount <= 0) {
            unitGroupCount = 1;
        }

        // HP shown for the current row count: each extra row adds a share scaled by intellect
        int groupSize = game.ship.intelligence;
        int effectiveAtk = game.ship.hp;
        // Worked example: hp 50, intellect 20, 3 groups gives 2*50*20/100 = 20 extra, so 70; times
        // 100 is 7000; rounding down to a multiple of 3 gives 6999; dividing by 100 then shows 69.
        int additionalAtk = 1 < unitGroupCount ? (unitGroupCount - 1) * effectiveAtk * groupSize / 100 : 0;
        effectiveAtk += additionalAtk;
        effectiveAtk *= 100;
        if (1 < unitGroupCount) {
            effectiveAtk = unitGroupCount * (effectiveAtk / unitGroupCount);
        }

        // The compound /= divides the stored value in place just before it is turned into text.
        panel.drawString(TextStyle.parse("10, -5, +1"), "" + (effectiveAtk /= 100), 76F, 28F, 4);
        panel.drawString(TextStyle.parse("10, +2, +1"), "" + game.ship.attack(), 122F, 28F, 4);
        panel.drawString(TextStyle.parse("10, +10, +1"), "" + game.ship.speed(), 160F, 28F, 4);
        panel.drawString(TextStyle.parse("10, +8, +1"), "" + game.ship.intelligence, 202F, 28F, 4);

        // Draw ship preview area
        Game.drawFrame(panel, 12, 44, 66, 81);
        panel.clipRect(14F, 46F, 63F, 78F);

        phase = (int) ((phase + 6144L) % 0x7fffffff);
        int animOffset = phase;
        // With no units, the preview sprites stay at offset 0 and do not scroll.
        if (cursors[3] <= 0)
            animOffset = 0;

        int frameIndex;
        // Mode 1 divides the offset by 1 instead of 3, so it scrolls three times faster: phase
        // 12288 gives frame 3 instead of 1 after the 4096 division.
        if (targetDistrict != null && targetDistrict.mode == 1)
            frameIndex = animOffset / 1;
        else
            frameIndex = animOffset / 3;

        frameIndex /= 4096;

        int[] sizeA = atlas.frames[1].data(0, 0);
        game.renderer.draw(panel, atlas, 1,
                14 + frameIndex, 46 - sizeA[5] + 40 - 5, sizeA[4]);

        // The second sprite uses the offset without the mode divisor.
        frameIndex = animOffset / 4096;

        int[] sizeB = atlas.frames[0].data(0, 0);
        game.renderer.draw(panel, atlas, 0,
                14 + frameIndex, 81, sizeB[4]);

        if (cursors[3] > 0) {
            game.unitSprites.frames[11].reset();
            // Draws cursors[6] formation units from the last index down to the first, each placed
            // by Geometry.
            for (int i = cursors[6] - 1; i >= 0; i--) {
                int yPos = Geometry.formationY(i, cursors[6]) - 30;
                int xPos = Geometry.formationX(0, i);
                game.unitSprites.draw(panel, xPos + 45, yPos, 11);
            }

            // validIndex counts only filled slots, so cards sit side by side: slots {-1, 4} draws
            // member 4 at x = 28.
            int validIndex = 0;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] >= 0) {
                    Card card = game.members[slots[i]];
                    card.pose = 0;
                    card.update();
                    card.draw(panel, validIndex * 32 + 28, 130);
                    validIndex++;
                }
            }
        }

        panel.restoreClip();

        // Draw sortie settings panel
        int panelX = 83;
        int panelY = 44;
        Game.drawFrame(panel, panelX, panelY, 127, 81);
        // The row index 0 to 5 that is highlighted in the settings panel and the member list.
        int choice = choices[bonusCount];

        // First row
        game.parts.draw(panel, 85F, 55F, 28);
        int firstSelected = choice == 0 ? 1 : 0;
        // The first row is highlighted only when choice is 0 and the last choice is not 6.
        if ((choices[choices.length - 1] == 6 ? 0 : firstSelected) != 0) {
            panel.setColor(Graphics.COLOR_HIGHLIGHT);
            panel.fillRect(112F, 56F, 37F, 13F);
        }

        int firstHint = indexOf2(choices, 0);
        // A result of -1 means no hint for this row, so the pulsing icon is skipped.
        if (firstHint != -1) {
            Icon.draw(panel, 3, 112, 56, 37, 13, 0x130000 | firstHint, Pulse.get().value(60, 60, 10, 10));
        }

        game.drawNumber(panel, 30, (long) cursors[3], 145, 57, 4);
        // Adjust arrows for the first row are hidden in the same case that shows the warning text.
        if (choices[choices.length - 1] != 6) {
            Game.drawArrows(panel, 104, 58, 49, firstHint);
        }

        game.parts.draw(panel, 162F, 58F, 25, 13);
        game.drawNumber(panel, 25, (long) game.troops.total, 194, 58, 4);
        game.parts.draw(panel, 196F, 58F, 50);

        // Second row
        game.parts.draw(panel, 85F, 78F, 72);
        if (choice == 1) {
            panel.setColor(Graphics.COLOR_HIGHLIGHT);
            panel.fillRect(112F, 78F, 37F, 13F);
        }

        int secondHint = indexOf2(choices, 1);
        if (secondHint != -1) {
            Icon.draw(panel, 3, 112, 78, 37, 13, 0x130000 | secondHint, Pulse.get().value(60, 60, 10, 10));
        }

        // Upper bound is the smaller of stock and capacity
        int capacity = game.ship.memberLimit;
        // Example: stock 8 and capacity 5 give 5.
        int secondMax = game.ship.stock() < capacity ? game.ship.stock() : capacity;

        game.drawNumber(panel, 30, (long) cursors[4], 145, 79, 4);
        // Second-row arrows appear only when the ship has positive capacity and a hint position
        // exists.
        if (game.ship.memberLimit > 0) {
            if (secondHint != -1) {
                Game.drawArrows(panel, 104, 80, 49, secondHint);
            }
        }

        game.parts.draw(panel, 162F, 80F, 25, 13);
        game.drawNumber(panel, 25, (long) secondMax, 194, 80, 4);
        game.parts.draw(panel, 196F, 80F, 57);

        // Third row: number of rows
        if (choice == 2) {
            panel.setColor(Graphics.COLOR_HIGHLIGHT);
            panel.fillRect(103F, 100F, 91F, 13F);
        }

        int rowHint = indexOf2(choices, 2);
        // The row-count hint and arrows appear only when the ship allows more than one row.
        if (rowHint != -1 && 1 < game.ship.maxRows()) {
            Icon.draw(panel, 3, 103, 100, 91, 13, 0x130000 | rowHint, Pulse.get().value(60, 60, 10, 10));
        }

        game.drawNumber(panel, 30, (long) cursors[6], 107, 101);
        panel.setColor(Graphics.COLOR_TEXT);
        panel.drawString(TextStyle.parse("10, -1, +1"), "\u5217\u3067\u305f\u305f\u304b\u3046", 120F, 101F); // "Fight in rows"

        if (1 < game.ship.maxRows()) {
            Game.drawArrows(panel, 94, 102, 103, rowHint);
        }

        // Draw sortie member list
        Game.drawFrame(panel, 12, 129, 198, 43);

        panel.setColor(Graphics.COLOR_TEXT);
        panel.drawString("\u51fa\u6483\u30e1\u30f3\u30d0\u30fc", 24F, 136F); // "Sortie members"

        if (slots.length > 0) {
            for (int i = 0; i < slots.length; i++) {
                String unitName = "----------";
                if (slots[i] >= 0) {
                    unitName = game.members[slots[i]].name;
                }
                // Rows are 19 pixels apart, so slot 1 sits at y = 155.
                int rowY = 137 - 1 + i * 19;
                boolean selected;
                // Choice 3 selects slot 0 and choice 4 selects slot 1, so slots past the second
                // are never highlighted.
                if (choice == 3 && i == 0 || choice == 4 && i == 1) {
                    selected = true;
                } else {
                    selected = false;
                }
                panel.drawListItem(unitName, rowY, Graphics.COLOR_TEXT, selected, Graphics.COLOR_HIGHLIGHT);
                Game.drawCursor(panel, selected, panel.lastRect, 3);
                int memberHint = indexOf2(choices, i == 0 ? 3 : 4);
                if (memberHint != -1) {
                    Icon.draw(panel, 3, panel.lastRect, 0x130000 | memberHint,
                            Pulse.get(0x100).valueAt(panel.lastRect));
                }
            }
        }

        // Draw final status
        if (choices[choices.length - 1] == 6) {
            panel.setColor(0xff, 0, 0);
            panel.drawString("\u30ab\u30a4\u30ed\u304f\u3093\u304c\u3044\u307e\u305b\u3093", 111F, 179F, 2);
        } else {
            panel.drawButton("\u51fa\u6483\u3059\u308b", 111, 179, Graphics.COLOR_TEXT, choice == 5,
                    Graphics.COLOR_HIGHLIGHT, 2, 2, 1); // "Launch sortie"

            Game.drawCursor(panel, choice == 5, panel.lastRect, 3);
            int check = indexOf2(choices, 5);
            if (check != -1) {
                Icon.draw(panel, 3, panel.lastRect, 0x130000 | check,
                        Pulse.get(0x100).valueAt(panel.lastRect));
            }
        }
    }

    /**
     * While the ship is moving, returns a message screen. Otherwise it lists the districts with
     * state 0 grouped by type: 3 first, then 4, then 0 or 2. hasSpecial is set if any district in
     * the last group has grade 2. The cursor is placed on a four-column grid at the ship's last
     * spot. An empty list also gives a message screen.
     */
    public static FacilityScreen createPatrolMenu() {
        FacilityScreen screen;
        if (game.ship.moveState != 0) {
            screen = fromEntry(-1,
                    "\u73fe\u5728\u79fb\u52d5\u4e2d\u3067\u3059\u3002\n\u30d1\u30c8\u30ed\u30fc\u30eb\u306f\u60d1\u661f\u306b\u3064\u3044\u3066\u304b\u3089\u306b\u3057\u307e\u3057\u3087\u3046", "",
                    ""); // "Currently moving. Let's patrol after arriving at a planet."
        } else {
            FacilityScreen listScreen = new FacilityScreen(30, 2);
            listScreen.player = game.planets[game.ship.planetIndex];
            listScreen.items = new Vector();
            District[] districts = listScreen.player.districts();
            for (int i = 0; i < districts.length; i++) {
                District d = districts[i];
                if (d.state == 0 && d.type == 3)
                    listScreen.items.addElement(d);
            }
            for (int i = 0; i < districts.length; i++) {
                District d = districts[i];
                if (d.state == 0 && d.type == 4)
                    listScreen.items.addElement(d);
            }
            listScreen.hasSpecial = false;
            for (int i = 0; i < districts.length; i++) {
                District d = districts[i];
                if (d.state == 0 && (d.type == 0 || d.type == 2)) {
                    if (d.grade == 2)
                        listScreen.hasSpecial = true;
                    listScreen.items.addElement(d);
                }
            }

            listScreen.mode3 = 0;
            listScreen.cursors[0] = 0;
            listScreen.cursors[1] = 0;
            for (int i = 0; i < listScreen.items.size(); i++) {
                // Index 6 gives row 1, column 2; if ids repeat, the last match wins.
                if (((District) listScreen.items.elementAt(i)).id == game.ship.lastSpotId) {
                    listScreen.cursors[1] = i / 4;
                    listScreen.cursors[0] = i % 4;
                }
            }
            screen = listScreen.items.size() > 0 ? listScreen
                    : fromEntry(-1,
                    "\u30e0\u30e0\u30e0\u2026\n\u30ef\u30a4\u30ed\u661f\u306f\u30d1\u30c8\u30ed\u30fc\u30eb\u5834\u6240\u304c\u307e\u3060\u898b\u5f53\u305f\u3089\u306a\u3044\u3088\u3046\u3067\u3059\u2026\u3002",
                    "", ""); // "No patrol spot found yet."
        }
        return screen;
    }

    /**
     * Element 0 is always null, followed by every actor sprite with state 0 and a positive count,
     * in game order.
     */
    public static FacilityScreen createListFor(Actor actor) {
        FacilityScreen listScreen = new FacilityScreen(23, 3);
        listScreen.actor = actor;
        listScreen.items = new Vector();
        listScreen.items.addElement(null);

        for (int i = 0; i < game.actors.length; i++) {
            ActorSprite actorSprite = game.actors[i];
            if (actorSprite.state == 0 && actorSprite.stock > 0) {
                listScreen.items.addElement(actorSprite);
            }
        }
        return listScreen;
    }

    private void drawPlanetInfo(Graphics panel) {
        // cursors[0] must be a valid index into items, and that element must be a Planet; the page
        // counter shows it 1-based.
        Planet planet = (Planet) items.elementAt(cursors[0]);

        // Draw window with page counter
        Game.drawWindow(panel, -1, Lang.text("\u60d1\u661f\u60c5\u5831") + " " + (cursors[0] + 1) + "/" + items.size(),
                222, 196, 0, true); // "Planet info"
        Game.drawFrame(panel, 12, 44, 198, 81);

        // Draw planet name
        panel.setColor(Graphics.COLOR_TEXT);
        panel.drawString(planet.name, 111F, 28F, 2);

        // Draw planet view frame
        panel.setClip(14F, 46F, 195F, 78F);

        // Draw planet image
        game.backgrounds.draw(panel, 14F, -116F, 6);
        game.backgrounds.draw(panel, 26F, 91F, 2, planet.imageId);

        // Draw inhabitants of an explored planet
        if (planet.exploreState() == 0) {
            // Draws the inhabitants for the planet's current stage, stepping 16 pixels left per
            // creature and passing cursors[3] to each draw.
            for (int idx = 0; idx < planet.inhabitants[planet.stage()].length; idx++) {
                int index = planet.inhabitants[planet.stage()][idx];
                game.creatures[index].draw(panel, 2, 90 - idx * 16, 121, cursors[3]);
            }
        }

        // Draw status tabs background
        for (int i = 0; i < 2; i++) {
            panel.setColor(105, 139, 179);
            panel.drawRect(104F, 47F + i * 39, 100F, 36F);
            panel.setColor(29, 55, 70);
            panel.fillRect(105F, 48F + i * 39, 99F, 35F);
        }

        // Draw population and growth gauge
        if (planet.exploreState() == 0) {
            game.parts.draw(panel, 110F, 55F, 52, 0);
            // Outside Japanese, the population is multiplied by 100 and followed by a "mil."
            // label.
            game.drawNumber(panel, 25, Lang.isJapanese() ? (long) planet.population() : planet.population() * 100,
                    177, 56, 4);
            game.parts.draw(panel, 182F, 56F, 82);
            if (!Lang.isJapanese()) {
                panel.setColor(254, 255, 134);
                panel.drawString(TextStyle.parse("10, , +1"), "mil.",
                        182F, 56F);
            }

            // Only the last digit of growth counts: growth 37 gives a gauge of 70.
            int foodPercentage = planet.growth % 10 * 10;
            Game.drawGauge(panel, 91, 112, 70, foodPercentage);
        } else {
            game.parts.draw(panel, 110F, 55F, 52, 0);
            Game.drawGauge(panel, 91, 112, 70, 0);
        }

        // Draw culture status box
        if (planet.exploreState() == 0) {
            game.parts.draw(panel, 112F, 91F, 34, 0);
            panel.setColor(255, 255, 255);
            panel.drawString(insertNumber("\u6587\u5316\uff9a\uff8d\uff9e\uff99 <0>", planet.cultureLevel()),
                    136F, 93F);
            game.parts.draw(panel, 112F, 110F, 92, 0, 0);

            // One full segment per culture level, each 17 pixels to the right of the previous one.
            for (int lvl = 0; lvl < planet.cultureLevel(); lvl++) {
                game.parts.draw(panel, 113 + lvl * 17, 111F, 92, 0, 1);
            }

            if (planet.cultureLevel() != 5) {
                // Partially filled segment for the progress toward the next level
                int[] frameInfo = game.parts.frames[92].data(0, 2);
                // The partial segment is cut to the frame width times progress over 100: width 16
                // with progress 50 draws 8 pixels.
                panel.drawRegion(game.parts.images[frameInfo[1]], 113 + planet.cultureLevel() * 17,
                        111F, frameInfo[2], frameInfo[3],
                        frameInfo[4] * planet.cultureProgress() / 100, frameInfo[5]);
            } else {
                game.parts.draw(panel, 143F, 108F, 83);
            }
        } else {
            game.parts.draw(panel, 112F, 91F, 34, 0);
            panel.setColor(255, 255, 255);
            panel.drawString(
                    "\u6587\u5316\uff9a\uff8d\uff9e\uff99 ",
                    136F, 93F);
            game.parts.draw(panel, 112F, 110F, 92, 0, 0);
        }

        panel.restoreClip();

        Game.drawFrame(panel, 12, 129, 198, 43);

        // Draw rating gauge
        game.parts.draw(panel, 19F, 135F, 52, 1);
        Game.drawGauge(panel, 81, 53, 137, planet.rating());
        // A rating of 100 or more adds part 83 beside the gauge.
        if (100 <= planet.rating()) {
            game.parts.draw(panel, 72F, 137F, 83);
        }

        // Draw stay period and district list
        if (planet.exploreState() == 0) {
            panel.setColor(Graphics.COLOR_LABEL);
            panel.drawString(TextStyle.parse("10, , +1"), "\u6ede\u5728\u9031\u9593",
                    17F, 154F); // "Weeks stayed"

            panel.setColor(Graphics.COLOR_TEXT);
            panel.drawString(TextStyle.parse("10, , +1"), insertText("<0>\u9031", Game.formatNumber((long) planet.stayWeeks)),
                    122F, 154F, 4);
            District[] districts = planet.districts();

            for (int i = 0; i < districts.length; i++) {
                // Districts with state 1 are skipped; only types 3 and 4 get a line.
                if (districts[i].state != 1) {
                    if (districts[i].type == 3) {
                        game.parts.draw(panel, 133 - (Lang.isJapanese() ? 0 : 3), 132F, 34, 1);
                        panel.drawString(TextStyle.parse("10, -3, +1"), districts[i].name, 152F,
                                134F);
                    }
                    if (districts[i].type == 4) {
                        game.parts.draw(panel, 133 - (Lang.isJapanese() ? 0 : 3), 152F, 34, 2);
                        panel.drawString(TextStyle.parse("10, -3, +1"),
                                "\uff7a\uff9b\uff86\uff70\u5f37\u5316", 152F, 154F); // "Colony upgrade"
                    }
                }
            }
        } else {
            panel.setColor(Graphics.COLOR_VALUE);
            panel.drawString("\u672a\u958b\u306e\u60d1\u661f\u3067\u3059", 111F, 154F,
                    2); // "Unexplored planet"
        }

        // Draw move button or current status
        int isVisited = 0;
        String statusText = "";

        if (game.ship.moveState == 0) {
            if (game.ship.planetIndex != planet.index) {
                isVisited = 1;
            } else {
                statusText = insertText("<0>\u306b\u6ede\u5728\u4e2d\u3067\u3059", planet.name);
            }
        }

        if (game.ship.moveState == 1) {
            if (game.ship.planetIndex != planet.index) {
                isVisited = 1;
            } else {
                statusText = insertText("<0>\u3078\u79fb\u52d5\u4e2d\u3067\u3059", planet.name);
            }
        }

        if (isVisited != 0) {
            panel.drawButton("\u79fb\u52d5", 111, 179, Graphics.COLOR_TEXT, true, Graphics.COLOR_HIGHLIGHT, 2, 0, 0);
            Game.drawCursor(panel, true, panel.lastRect, 3);
            Icon.draw(panel, 2, panel.lastRect);
        } else {
            panel.drawString(statusText, 111, 178, 2);
            // Markers frame the centered text, 28 pixels left of its left edge and 14 pixels right
            // of its right edge.
            int startX = 111 - panel.font().stringWidth(statusText) / 2 - 28;
            int endX = 111 + panel.font().stringWidth(statusText) / 2 + 14;
            game.parts.draw(panel, startX, 176F, 28);
            game.parts.draw(panel, endX, 176F, 28);
        }
    }

    /**
     * Sets reserved to 1 on every request. Expired requests go into items and those with active 0
     * go into itemsA, so one request can appear in both lists.
     */
    public static FacilityScreen createStationMenu() {
        FacilityScreen screen = new FacilityScreen(46, 3);
        screen.items = new Vector();
        screen.itemsA = new Vector();
        Request[] requests = game.requests;

        for (int i = 0; i < requests.length; i++) {
            Request request = requests[i];
            request.reserved = 1;
            if (request.isExpired()) {
                screen.items.addElement(request);
            }
            if (request.active == 0) {
                screen.itemsA.addElement(request);
            }
        }

        return screen;
    }

    /**
     * Lists only items with state 0, keeping their order in game.items.
     */
    public static FacilityScreen createShipMenu(Actor actor) {
        FacilityScreen shipScreen = new FacilityScreen(35, 3);
        shipScreen.actor = actor;
        shipScreen.items = new Vector();
        Item[] models = game.items;

        for (int idx = 0; idx < models.length; idx++) {
            Item item = models[idx];
            if (item.ownState == 0) {
                shipScreen.items.addElement(item);
            }
        }
        return shipScreen;
    }

  /*
   * Builds and paints the modal screens for the game's facilities: a farm page with crop yield,
   * climate match, stock and a monthly harvest graph; a crop list split over two column pages; a
   * factory page with an isometric layout and output; a weighted year-end score table; a map view
   * set-up for the season; and a list of items to use. Static factory methods create a screen with a
   * screen id and option count. They fill actor, items and cursors from the shared static game
   * state. The paint methods then branch on mode and on cursors to choose what to draw, and they
   * register touch keys through Icon so input can map back to a button or list row.
   */

    /**
     * In mode 0 this draws the farm page for the actor's current crop. In mode 2 it draws the
     * scrolling crop list, whose two column pages are chosen by cursors[5].
     */
    private void drawFarm(Graphics canvas) {
        if (this.mode3 == 0) {
            Game.drawWindow(canvas, -1, this.actor.getBuilding().name, 222, 196, 0, false);
            Game.drawPanel(canvas, 12, 44, 197, 81);
            Crop item = game.crops[this.actor.cropId];
            Planet planet = game.company.currentPlanet();
            canvas.drawMarkup(fill("<co=1e1e1e><0></co><co=808080>を栽培中</co>", item.name), 111.0F, 27.0F, 2);
            // Places the crop icon just left of the centred title: half the title text width comes
            // off the centre x of 111, then 16 and 3 more pixels. A text 80 wide gives an icon at
            // x 52.
            item.drawIcon(canvas, 111 - canvas.getFont().stringWidth(item.name + "を栽培中") / 2 - 16 - 3, 25);
            int[] cursors = this.cursors;
            this.drawCompare(canvas, 214, 46, 80, 2, 1, 1048576, 851968);
            // When cursors[0] is 0 the climate and yield summary is drawn; any other value draws
            // the monthly harvest graph instead.
            if (this.cursors[0] == 0) {
                canvas.setColor(Graphics.COLOR_LABEL);
                canvas.drawStringAligned(fill("<0>の気候", planet.climateName), 76.0F, 53.0F, 2);
                canvas.drawStyledText(TextStyle.parse("12, +6, "), "収穫量", 55.0F, 70.0F);
                canvas.drawStyledText(TextStyle.parse("12, +2, "), "今年の収穫量", 41.0F, 88.0F);
                canvas.drawString("現在の収穫量", 41.0F, 106.0F);
                canvas.setColor(Graphics.COLOR_TEXT);
                String fairMark = planet.climate == item.goodClimate ? "○" : "△";
                // The bad-climate test comes last, so × wins over ○ when the planet's climate
                // matches both fields; a climate that matches neither shows △.
                String climateMark = planet.climate == item.badClimate ? "×" : fairMark;
                canvas.drawStyledText(TextStyle.parse("12, 169, , 2"), climateMark, 163.0F, 53.0F);
                canvas.drawStyledTextAligned(TextStyle.parse("12, 169, , 2"), item.getYieldText(), 169.0F, 70.0F, 2);
                canvas.drawStyledTextAligned(TextStyle.parse("12, 169, , 2"), fill("<0>個", Game.formatNumber((long) this.actor.harvestCount)), 185.0F, 88.0F, 4);
                canvas.setRgb(111, 141, 176);
                canvas.drawRect(14.0F, 103.0F, 193.0F, 19.0F);
                // the layout shifts right when the default language is not active
                canvas.drawLine((float) (75 + (!Lang.isDefaultLanguage() ? 16 : 0)), 104.0F, 75 + (!Lang.isDefaultLanguage() ? 16 : 0), 121.0F);
                canvas.setRgb(54, 79, 109);
                canvas.drawLine(14.0F, 103.0F, 207.0F, 103.0F);
                canvas.setRgb(50, 74, 255);
                // The blue label cell and the pale value cell always meet at x 75 or 91 and end
                // together at x 207, because the 16 pixels added to one cell's width are taken
                // from the other.
                canvas.fillRect(15.0F, 104.0F, 60 + (!Lang.isDefaultLanguage() ? 16 : 0), 18.0F);
                canvas.setRgb(210, 255, 248);
                canvas.fillRect((float) (76 + (!Lang.isDefaultLanguage() ? 16 : 0)), 104.0F, (float) (131 - (!Lang.isDefaultLanguage() ? 16 : 0)), 18.0F);
                canvas.setRgb(255, 255, 255);
                canvas.drawStyledText(TextStyle.parse("10, , +1"), "在庫/収穫", 18.0F, 107.0F);
                game.drawNumber(canvas, 79, (long) this.actor.stock, (!Lang.isDefaultLanguage() ? 13 : 0) + 131, 108, 4);
                Task iconSheet = game.iconSheet;
                int iconX = 136 + (!Lang.isDefaultLanguage() ? 13 : 0);
                iconSheet.draw(canvas, (float) iconX, 108.0F, 79, 15);

                int techLevel;
                int techIndex;
                // The displayed yield is picked from yieldTable by company level 3 minus 2. Level
                // 5 gives entry 3, while levels 0 and 1 give a negative index and fall back to the
                // table's last entry.
                if ((techIndex = game.company.levels[3] - 2) < 0) {
                    techLevel = this.actor.yieldTable[this.actor.yieldTable.length - 1];
                } else {
                    techLevel = this.actor.yieldTable[techIndex];
                }

                game.drawValue(canvas, (long) techLevel, 146 + (!Lang.isDefaultLanguage() ? 13 : 0));
            } else {
                canvas.setRgb(222, 236, 245);
                canvas.fillRect(16.0F, 47.0F, 190.0F, 58.0F);
                canvas.setRgb(6, 56, 255);
                canvas.fillRect(17.0F, 92.0F, 188.0F, 12.0F);
                int maxVal = 0;
                int total = 0;

                // Sums the twelve months and finds the largest one in a single pass; the total
                // only decides whether any graph is drawn.
                for (int month = 0; month < 12; ++month) {
                    total += this.actor.getMonthlyHarvest(month);
                    if (maxVal < this.actor.getMonthlyHarvest(month)) {
                        maxVal = this.actor.getMonthlyHarvest(month);
                    }
                }

                if (total > 0) {
                    // Adding 10 before rounding down makes the scale always greater than the
                    // largest month and at least 10. A peak of 37 gives a scale of 40, and a peak
                    // of 40 gives 50, so no bar goes past 42 pixels.
                    maxVal += 10;
                    // graph scale rounded down to a multiple of ten
                    int scale = maxVal / 10 * 10;
                    for (int month = 0; month < 12; ++month) {
                        // Each bar is a percentage of the scale, then mapped onto 42 pixels, with
                        // integer division at every step. A month of 25 on a scale of 40 gives
                        // 2500/40 = 62, then 62*42/100 = 26 pixels.
                        int barHeight = this.actor.getMonthlyHarvest(month) * 100 / scale * 42 / 100;
                        // Bars stand 15 pixels apart, starting at x 20, and rise from the baseline
                        // at y 89.
                        Game.drawBar(canvas, month * 15 + 14 + 6, 89 - barHeight + 8 - 8, barHeight);
                    }

                    // A second pass joins the tops of neighbouring bars with a green line, shifted
                    // 4 pixels right. December has no next month, so it draws no segment.
                    for (int month = 0; month < 12; ++month) {
                        int barHeight = this.actor.getMonthlyHarvest(month) * 100 / scale * 42 / 100;
                        int lineX = month * 15 + 14 + 6 + 1;
                        int lineY = 89 - barHeight + 8 - 8;
                        if (month + 1 < 12) {
                            int nextHeight = this.actor.getMonthlyHarvest(month + 1) * 100 / scale * 42 / 100;
                            canvas.setRgb(0, 192, 0);
                            lineX += 3;
                            canvas.drawLine(lineX, lineY, (month + 1) * 15 + 14 + 6 + 1 + 3, 89 - nextHeight + 8 - 8);
                        }
                    }
                }

                canvas.setRgb(225, 225, 225);

                for (int month = 1; month < 13; ++month) {
                    canvas.drawString("" + month, month * 15 + 7, 92.0F);
                }

                canvas.setColor(Graphics.COLOR_LABEL);
                canvas.drawString("今年の収穫数", 40.0F, 108.0F);
                canvas.setColor(Graphics.COLOR_TEXT);
                canvas.drawStringAligned(fill("<0>個", Game.formatNumber((long) this.actor.harvestCount)), 185.0F, 108.0F, 4);
            }

            // Both farm pages share the actor info block and two buttons. cursors[4] picks which
            // button is focused, and the two key codes differ by one so input can tell them apart.
            this.drawCostGrid(canvas, this.actor);
            canvas.drawButton("ｱｲﾃﾑを使う", 36, 179, Graphics.COLOR_TEXT, this.cursors[4] == 0, Graphics.COLOR_SELECT, 1, 2, 1);
            Game.drawSelection(canvas, this.cursors[4] == 0, canvas.lastRect, 3);
            Icon.addKey(canvas, canvas.lastRect, 1114112);
            canvas.drawButton("作物変更", 136, 179, Graphics.COLOR_TEXT, this.cursors[4] == 1, Graphics.COLOR_SELECT, 1, 2, 1);
            Game.drawSelection(canvas, this.cursors[4] == 1, canvas.lastRect, 3);
            Icon.addKey(canvas, canvas.lastRect, 1114113);
        }

        if (this.mode3 == 2) {
            // The window title carries the column page as 1/2 or 2/2, from cursors[5] plus one.
            Game.drawWindow(canvas, -1, this.actor.getBuilding().name + " " + (this.cursors[5] + 1) + "/2", 222, 196, 0, true);
            Game.drawPanel(canvas, 12, 44, 198, 127);
            canvas.setColor(Graphics.COLOR_HEADER);
            canvas.drawString("名前", 44.0F, 28.0F);
            if (this.cursors[5] == 0) {
                canvas.drawStyledText(TextStyle.parse("12, -7, "), "収穫", 127.0F, 28.0F);
                canvas.drawStyledText(TextStyle.parse("12, -6, "), "期間", 176.0F, 28.0F);
            }

            if (this.cursors[5] == 1) {
                canvas.drawStyledText(TextStyle.parse("12, +12, "), "価格", 127.0F, 28.0F);
                canvas.drawStyledText(TextStyle.parse("12, +2, "), "娯楽", 176.0F, 28.0F);
            }

            int top = this.cursors[2];
            // The scroll bar spans every entry in items with 7 rows visible. cursors[2] holds the
            // first visible row.
            this.drawCompare(canvas, 214, 45, 128, this.items.size(), 7, 983040, 917504);
            // The child actor chosen by cursors[0] sets which crop gets the "currently grown"
            // highlight in the list.
            Actor selected = (Actor) this.actor.getChildren().elementAt(this.cursors[0]);
            if (this.items.size() > 0) {
                int row = 0;

                // At most seven rows are drawn, 18 pixels apart from y 46. The index test stops at
                // the end of the list, so row counts only the rows actually drawn.
                for (int index = top; index < top + 7; ++index) {
                    if (index < this.items.size()) {
                        Crop item = (Crop) this.items.elementAt(index);
                        canvas.setRgb(235, 235, 235);
                        if (selected.cropId == item.id) {
                            Game.drawHighlight(canvas, 37, row * 18 + 46, 171, 16);
                        }

                        // Only the focused row (cursors[1]) writes the planet's climate and that
                        // crop's mark at the bottom of the window. The order is the same as on the
                        // summary page, so × overrides ○.
                        if (top + row == this.cursors[1]) {
                            canvas.setColor(Graphics.COLOR_SELECT);
                            canvas.fillRect(37.0F, (float) (row * 18 + 46), 171.0F, 16.0F);
                            Planet planet = game.company.currentPlanet();
                            canvas.setColor(Graphics.COLOR_LABEL);
                            canvas.drawString(fill("<0>の気候", planet.climateName), 40.0F, 178.0F);
                            canvas.setColor(Graphics.COLOR_TEXT);
                            String climateMark = "△";
                            if (planet.climate == item.goodClimate) {
                                climateMark = "○";
                            }

                            if (planet.climate == item.badClimate) {
                                climateMark = "×";
                            }

                            canvas.drawString(climateMark, 159.0F, 178.0F);
                        }

                        canvas.setRgb(206, 255, 150);
                        canvas.fillRect(19.0F, (float) (row * 18 + 46), 18.0F, 16.0F);
                        item.drawIcon(canvas, 20, row * 18 + 47);
                        Game.drawSelectionBox(canvas, top + row == this.cursors[1], 19, row * 18 + 46, 75, 16, 3);
                        canvas.setColor(Graphics.COLOR_TEXT);
                        canvas.drawString(item.name, 40.0F, (float) (row * 18 + 49 + 0));
                        // Column page 0 shows harvest amount and growing weeks; page 1 shows price
                        // in 万 and entertainment.
                        if (this.cursors[5] == 0) {
                            canvas.drawString("" + item.harvestAmount, 140.0F, (float) (row * 18 + 49 + 0));
                            canvas.drawStyledText(TextStyle.parse("12, -18, "), formatCount("<0>週", item.growWeeks), 179.0F, (float) (row * 18 + 49 + 0));
                        }

                        if (this.cursors[5] == 1) {
                            canvas.drawStyledTextAligned(TextStyle.parse("12, +17, "), formatMoney((long) item.price, "万"), 151.0F, (float) (row * 18 + 49 + 0), 4);
                            canvas.drawStringAligned("" + item.entertainment, 189.0F, (float) (row * 18 + 49 + 0), 2);
                        }

                        // The touch key is 0xe0000 OR-ed with the absolute list index, not the
                        // visible row, so a tap maps straight to an element of items.
                        Icon.addAreaWithOption(canvas, 11, 37, row * 18 + 46, 171, 16, 0xe0000 | index, TouchOption.of(16));
                        ++row;
                    }
                }
            }
        }

    }

    /**
     * Builds the result screen by gathering 12 raw stats from the game, weighting them into
     * scores, adding a subtotal and a total, and formatting each slot's label.
     */
    public static FacilityScreen buildStats() {
        int labelIndex = 0;
        FacilityScreen screen = new FacilityScreen(49, 2);
        long[] values = new long[12];
        screen.summaryTexts = new String[12];
        screen.statLabels = new String[12];
        screen.statValues = new long[12];
        screen.currentValues = new long[12];
        values[0] = game.company.getFunds();
        // For scoring, slot 1 holds weeks left out of 720, clamped at zero. It is overwritten with
        // weeks elapsed once the scores exist, so the label shows elapsed weeks.
        values[1] = (long) (720 - game.company.weeks);
        if (values[1] < 0L) {
            values[1] = 0L;
        }

        values[2] = 0L;

        int index;
        for (index = 0; index < game.targets.length; ++index) {
            if (game.targets[index].active == 0) {
                ++values[2];
            }
        }

        values[3] = 0L;

        // Only planets with status 0 add to the summed population.
        for (index = 0; index < game.planets.length; ++index) {
            Planet planet = game.planets[index];
            if (planet.status == 0) {
                values[3] += (long) planet.getPopulation();
            }
        }

        values[4] = 0L;

        for (index = 0; index < game.routes.length; ++index) {
            if (game.routes[index].result == 2) {
                ++values[4];
            }
        }

        values[6] = 0L;

        for (index = 0; index < game.items.length; ++index) {
            if (game.items[index].category == 1 && game.items[index].ownState == 0) {
                ++values[6];
            }
        }

        values[7] = 0L;

        for (index = 0; index < game.items.length; ++index) {
            if (game.items[index].category == 4 && game.items[index].researchState == 0) {
                ++values[7];
            }
        }

        values[8] = 0L;

        for (index = 0; index < game.species.length; ++index) {
            if (game.species[index].hidden == 0) {
                ++values[8];
            }
        }

        values[9] = 0L;

        for (index = 0; index < game.items.length; ++index) {
            if (game.items[index].category == 6 && game.items[index].ownState == 0) {
                ++values[9];
            }
        }

        values[10] = (long) game.company.penaltyCount;

        for (index = 0; index < values.length; ++index) {
            screen.statValues[index] = values[index] * (long) STAT_WEIGHTS[index];
        }

        int sumIndex;
        // Funds keep weight 1 and are then divided by 1000, so 2,500,000 scores 2500.
        screen.statValues[0] /= 1000L;

        // At this point slot 5 has weight zero, so it adds nothing to the total and the subtotal
        // is never counted twice. For example, funds 2500, 20 weeks left (2000), 3 targets (300),
        // 5 population (100) and 2 routes (200) give a subtotal of 5100.
        for (sumIndex = 0; sumIndex < HISTORY_SPANS[0] - 1; ++sumIndex) {
            values[5] += screen.statValues[sumIndex];
        }

        for (sumIndex = 0; sumIndex < HISTORY_SPANS[1] - 1; ++sumIndex) {
            values[11] += screen.statValues[sumIndex];
        }

        screen.statValues[5] = values[5];
        // A negative sum, for example from many penalties, is clamped to zero in both arrays so
        // the score and its label agree.
        if (screen.statValues[5] < 0L) {
            screen.statValues[5] = 0L;
            values[5] = 0L;
        }

        screen.statValues[11] = values[11];
        if (screen.statValues[11] < 0L) {
            screen.statValues[11] = 0L;
            values[11] = 0L;
        }

        values[1] = (long) game.company.weeks;
        if (values[1] < 0L) {
            values[1] = 0L;
        }

        for (; labelIndex < screen.statValues.length; ++labelIndex) {
            // Outside the default language, the population slot is formatted at 100 times its raw
            // value; every other slot uses the raw value.
            if (!Lang.isDefaultLanguage() && labelIndex == 3) {
                screen.summaryTexts[labelIndex] = StringUtil.replace(Lang.translate(summaryLabels[labelIndex]), "<0>", Game.formatNumber(values[labelIndex] * 100L));
                screen.statLabels[labelIndex] = StringUtil.replace(Lang.translate(STAT_LABELS[labelIndex]), "<0>", Game.formatNumber(values[labelIndex] * 100L));
            } else {
                screen.summaryTexts[labelIndex] = StringUtil.replace(Lang.translate(summaryLabels[labelIndex]), "<0>", Game.formatNumber(values[labelIndex]));
                screen.statLabels[labelIndex] = StringUtil.replace(Lang.translate(STAT_LABELS[labelIndex]), "<0>", Game.formatNumber(values[labelIndex]));
            }
        }

        return screen;
    }

    /**
     * Builds the facility item screen. A flag is taken from the category-6 items in stock: it is 0
     * if any of them has status 0, and 1 otherwise.
     */
    public static FacilityScreen forFacility(Actor actor) {
        FacilityScreen screen = new FacilityScreen(47, 4);
        screen.actor = actor;
        screen.items = new Vector();
        screen.eligibleCrops = new Vector();
        int flag = 1;

        int index;
        for (index = 0; index < game.items.length; ++index) {
            Item item = game.items[index];
            if (item.getCount() > 0 && item.category == 6) {
                if (item.status == 0) {
                    flag = 0;
                }

                screen.eligibleCrops.addElement(item);
            }
        }

        for (index = 0; index < game.entries.length; ++index) {
            if (game.entries[index].visible != 0) {
                if (game.entries[index].state == 0) {
                    // Only entries in state 0 get the flag written; other listed entries keep
                    // their own enabled value.
                    game.entries[index].enabled = (byte) flag;
                }

                // Non-hidden entries are listed when they are in state 0 or have no remaining
                // count left.
                if (game.entries[index].state == 0 || game.entries[index].count <= 0) {
                    screen.items.addElement(game.entries[index]);
                }
            }
        }

        return screen;
    }

    /**
     * In mode 0 this draws the factory page: the building's tile layout on the left, its level and
     * maximum weekly output on the right, and one use-item button.
     */
    private void paintFacility(Graphics canvas) {
        if (this.mode3 == 0) {
            Game.drawWindow(canvas, -1, this.actor.getBuilding().name, 222, 196, 0, false);
            // Clipping to the title strip keeps the background and corner icon from spilling into
            // the window body.
            canvas.clipRect(9.0F, 25.0F, 205.0F, 17.0F);
            game.ui.drawBackground(canvas, 18.0F, 53.0F, 1);
            game.iconSheet.drawIndex(canvas, 201.0F, 28.0F, 47);
            canvas.resetClip();
            canvas.setColor(Graphics.COLOR_HEADER);
            canvas.drawStringAligned(this.actor.getBuilding().description, 111.0F, 29.0F, 2);
            Game.drawPanel(canvas, 12, 44, 94, 81);
            canvas.setClip(14.0F, 46.0F, 91.0F, 78.0F);
            Building building = this.actor.getBuilding();

            // isometric tile layout of the building
            for (int row = 0; row < building.layout.length; ++row) {
                for (int col = 0; col < building.layout[row].length; ++col) {
                    // Each column step moves a tile 30 pixels right and 15 down, and each row step
                    // moves it 30 left and 15 down, forming a diamond grid with its origin at (31,
                    // 76).
                    game.tileSprites.draw(canvas, col * 30 - row * 30 + 13 + 7 + 11, row * 15 + col * 15 + 45 + 31, game.tileTypes[building.layout[row][col]].imageIndex);
                }
            }

            canvas.resetClip();
            Game.drawPanel(canvas, 111, 44, 99, 81);
            canvas.setColor(Graphics.COLOR_LABEL);
            canvas.drawString("工場ﾚﾍﾞﾙ", 115.0F, 57.0F);
            canvas.setColor(Graphics.COLOR_TEXT);
            // Building levels are stored from zero and shown from one.
            canvas.drawStyledText(TextStyle.parse("12, +15, "), "" + (this.actor.getBuilding().level + 1), 186.0F, 57.0F);
            canvas.setColor(Graphics.COLOR_HEADER);
            canvas.drawString("最大", 115.0F, 81.0F);
            canvas.setRgb(217, 255, 208);
            canvas.fillRect(112.0F, 95.0F, 98.0F, 17.0F);
            game.drawNumber(canvas, 30, (long) building.maxOutput, 148, 98, 4);
            canvas.drawMarkupWithFont(TextStyle.parse("10, -2, +1"), "<co=1c1cff>体/週</co><co=808080>生産</co>", 153.0F, 98.0F);
            this.drawCostGrid(canvas, this.actor);
            canvas.drawButton("アイテムを使う", 111, 179, Graphics.COLOR_TEXT, true, Graphics.COLOR_SELECT, 2, 2, 1);
            Game.drawSelection(canvas, true, canvas.lastRect, 2);
            Icon.addButton(canvas, 4, canvas.lastRect);
        }

    }

    /**
     * Sets up the season map view: it records the company's tile position and the first type-2
     * meter's position in cursors, then points the camera at the company.
     */
    public static FacilityScreen forSeason() {
        FacilityScreen screen = new FacilityScreen(51, 5);

        for (int i = 0; i < game.meters.size(); ++i) {
            Meter meter = (Meter) game.meters.elementAt(i);
            if (meter.type == 2) {
                screen.enemyUnit = meter;
                break;
            }
        }

        // positions are stored as fixed point with 12 fractional bits
        screen.cursors[0] = game.company.position.x / 4096;
        screen.cursors[1] = game.company.position.y / 4096;
        // enemyUnit is read here without a check, so game.meters must contain a meter of type 2
        // for this to work.
        screen.cursors[2] = screen.enemyUnit.getX();
        screen.cursors[3] = screen.enemyUnit.getY() - 16;
        game.camera.setMode(5);
        // The viewport size is divided by the camera scale, read as a percentage. A width of 240
        // at scale 200 gives 120.
        Graphics.transform(game.camera.target, game.company.position, game.camera.viewport.width * 100 / game.camera.scale, game.camera.viewport.height * 100 / game.camera.scale, 100);
        // The viewport top is multiplied by 4096 so it matches the fixed-point target.
        game.camera.target.y -= game.camera.viewport.top * 4096;
        return screen;
    }

    /**
     * With an actor, this lists category-6 items that are in stock; with no actor, it lists
     * category-6 items whose ownState is 0.
     */
    private static FacilityScreen forProduct(Actor actor) {
        FacilityScreen screen = new FacilityScreen(45, 2);
        screen.items = new Vector();
        int index;
        if (actor != null) {
            for (index = 0; index < game.items.length; ++index) {
                if (game.items[index].getCount() > 0 && game.items[index].category == 6) {
                    screen.items.addElement(game.items[index]);
                }
            }
        } else {
            for (index = 0; index < game.items.length; ++index) {
                if (game.items[index].ownState == 0 && game.items[index].category == 6) {
                    screen.items.addElement(game.items[index]);
                }
            }
        }

        screen.actor = actor;
        game.ui.components[77].setState(0);
        // An empty list returns a plain message screen in place of the item screen, so callers may
        // get either kind.
        return screen.items.size() <= 0 ? createChoice("アイテムがありません", 0) : screen;
    }

  /*
   * Draws two facility menus on top of the shared Game renderer: a ranch pen with its animal picker,
   * and a creature book with a paged index and a detail card. Each draw method branches on page,
   * treats the cursor field as a small array of indices, and reads its data from the static game and
   * from dialog or candidates. Every selectable cell is registered as a touch area whose id puts a
   * per-list tag in the high bits and the row or entry index in the low bits, so touches can be
   * mapped back to entries. Drawing also writes state back: animal animation frames and sprite
   * positions change as they are drawn.
   */

    /**
     * Page 0 shows the pen, the slot list and the ranch info; page 1 shows the candidate table for
     * the slot in cursor[0] and the details of the chosen candidate.
     */
    private void drawRanch(Graphics g) {
        if (mode3 == 0) {
            Game.drawWindow(g, -1, actor.getBuilding().name, 222, 196, 0, false);
            // The clip keeps the header and icon sprites inside the title strip.
            g.clipRect(9.0F, 25.0F, 207.0F, 17.0F);
            game.headerSprite.draw(g, 18.0F, 53.0F, 1);
            game.iconSprite.draw(g, 201.0F, 28.0F, 47);
            g.resetClip();
            Game.drawPanel(g, 12, 44, 94, 80);
            g.clipRect(14.0F, 46.0F, 91.0F, 77.0F);
            Building building = actor.getBuilding();
            building.draw(g, 28, 74);
            // slot counts every layout cell, filled or not, so animals fill pen cells in row-major
            // order and cells past the last animal stay empty.
            int slot = 0;
            for (int row = 0; row < building.layout.length; row++) {
                for (int column = 0; column < building.layout[row].length; column++) {
                    // Isometric placement: each column steps 30 right and 15 down, each row 30
                    // left and 15 down.
                    int x = column * 30 - row * 30;
                    int y = row * 15 + column * 15;
                    if (slot < actor.placedItems.size()) {
                        int[] entry = (int[]) actor.placedItems.elementAt(slot);
                        ActorSprite sprite = game.creatures[entry[0]];
                        // The advanced frame is stored back into the entry, so the animation state
                        // lives in the ranch data and moves one step per draw.
                        entry[1] = sprite.advanceFrame(entry[1]);
                        x += 30;
                        // Example: row 1, column 0 gives x of -30, then 0, so drawX is 28 and
                        // drawY is 104 before the tweak below makes them 44 and 116.
                        int drawX = x + 28;
                        int drawY = y + 15 + 74;
                        // Adjust positions so the animals stand inside the pen
                        if (actor.placedItems.size() == 1) {
                            // A lone animal gets its own vertical offset, which overrides the
                            // per-cell tweaks below.
                            drawY += 26;
                        } else if (row == 0 && column == 0) {
                            drawY += 12;
                        } else if (row == 0 && column == 1) {
                            drawX -= 2;
                        } else if (row == 1 && column == 0) {
                            drawX += 16;
                            drawY += 12;
                        }
                        sprite.drawAt(g, 0, entry[1], drawX, drawY, true);
                    }
                    slot++;
                }
            }
            g.resetClip();
            Game.drawPanel(g, 111, 44, 99, 80);
            int free = actor.getCapacity();
            if (free > 0) {
                g.setColor(Graphics.COLOR_HIGHLIGHT);
                // formatCount fills the <0> placeholder with the free amount.
                g.drawTextAligned(formatCount("あと <0>匹 放牧できます", free), 111.0F, 29.0F, 2);
            } else {
                g.setColor(Graphics.COLOR_HIGHLIGHT);
                g.drawStyledTextAligned(TextStyle.parse("12, +6, "), "最大まで放牧されています",
                        111.0F, 29.0F, 2);
            }
            // One row per animal plus one per free unit; for example, 2 animals and 1 free give
            // three rows, and the last one reads as unset.
            for (int i = 0; i < actor.placedItems.size() + free; i++) {
                if (i < actor.placedItems.size()) {
                    int[] entry = (int[]) actor.placedItems.elementAt(i);
                    String name = game.creatures[entry[0]].name;
                    g.drawListLabel(TextStyle.parse("9, -5, +2"), name, 122, i * 18 + 64 - 3, Graphics.COLOR_TEXT,
                            this.cursors[0] == i, Graphics.COLOR_SELECTED, 1, 2, 1);
                    Game.drawSelection(g, this.cursors[0] == i, g.lastBounds, 2);
                } else {
                    g.drawListLabel(TextStyle.parse("9, -5, +2"), "設定なし", 122, i * 18 + 64 - 3, Graphics.COLOR_TEXT,
                            this.cursors[0] == i, Graphics.COLOR_SELECTED, 1, 2, 1);
                    Game.drawSelection(g, this.cursors[0] == i, g.lastBounds, 2);
                }
                // The low bits of the id hold the slot number, so a tap maps straight to a value
                // for cursor[0].
                Icon.registerBounds(g, g.lastBounds, 0xd0000 | i);
            }
            drawCostGrid(g, actor);
            g.setColor(Graphics.COLOR_TEXT);
            g.drawTextAligned("タッチで変更できます", 111.0F, 178.0F, 2);
        } else if (mode3 == 1) {
            Game.drawWindow(g, -1, actor.getBuilding().name, 222, 212, 0, false);
            g.setColor(Graphics.COLOR_HIGHLIGHT);
            g.drawStyledText(TextStyle.parse("9, , +1"), "名前", 33.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +4, +1"), "体数", 89.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +11, +1"), "ｻｲｽﾞ", 123.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +1, +1"), "教養", 154.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +6, +1"), "娯楽", 185.0F, 30.0F);
            Game.drawPanel(g, 7, 45, 202, 102);
            int[] cursor = this.cursors;
            // The bar spans the whole candidate list, with a six-row window that starts at
            // cursor[2].
            drawCompare(g, 214, 46, 101, items.size(), 6, 983040, 917504);
            int index = this.cursors[2];
            int row = 0;
            // Draws at most six rows from cursor[2]; indexes past the end of the list are skipped
            // but still advance the row.
            while (index < this.cursors[2] + 6) {
                if (index < items.size()) {
                    ActorSprite sprite = (ActorSprite) items.elementAt(index);
                    int placed;
                    if (sprite != null) {
                        placed = 0;
                        // Flags a candidate whose id already appears among the pen's animals, so
                        // its name is drawn in the highlight colour.
                        for (int i = 0; i < actor.placedItems.size(); i++) {
                            int[] entry = (int[]) actor.placedItems.elementAt(i);
                            if (sprite.id == entry[0]) {
                                placed = 1;
                            }
                        }
                    } else {
                        placed = 0;
                    }
                    // cursor[1] is an absolute list index, so the row is highlighted where the
                    // window start plus the row equals it.
                    if (this.cursors[2] + row == this.cursors[1]) {
                        g.setColor(Graphics.COLOR_SELECTED);
                        g.fillRect(11.0F, row * 16 + 49, 195.0F, 15.0F);
                        Game.drawSelectionRect(g, true, 11, row * 16 + 49, 195, 15, 3);
                    }
                    g.setColor(Graphics.COLOR_TEXT);
                    if (sprite == null) {
                        g.drawStyledText(TextStyle.parse("9, , +1"), "[設定解除]", 19.0F, row * 16 + 51);
                        g.drawStyledTextAligned(TextStyle.parse("9, +10, +1"), "--", 108.0F, row * 16 + 51, 4);
                        g.drawStyledText(TextStyle.parse("9, +10, +1"), "--", 129.0F, row * 16 + 51);
                        g.drawStyledTextAligned(TextStyle.parse("9, +2, +1"), "--", 174.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +2, +1"), "--", 202.0F, row * 16 + 51, 4);
                    } else {
                        if (placed != 0) {
                            g.setColor(Graphics.COLOR_HIGHLIGHT);
                        }
                        g.drawStyledText(TextStyle.parse("9, -2, +1"), sprite.name, 21.0F, row * 16 + 51);
                        g.drawStyledTextAligned(TextStyle.parse("9, +10, +1"), Game.formatNumber((long) sprite.stock),
                                108.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +9, +1"), sprite.sizeLabel(), 137.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +5, +1"), Game.formatNumber((long) sprite.culture),
                                174.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +3, +1"), Game.formatNumber((long) sprite.entertainment),
                                202.0F, row * 16 + 51, 4);
                    }
                    // The id carries the absolute candidate index, not the row, so taps still map
                    // correctly after scrolling.
                    Icon.addAreaWithOption(g, 11, 11, row * 16 + 49, 195, 15, 0xe0000 | index, TouchOption.of(16));
                }
                index++;
                row++;
            }
            Game.drawPanel(g, 7, 151, 202, 36);
            g.setColorRgb(211, 240, 229);
            g.fillRect(13.0F, 152.0F, 72.0F, 35.0F);
            g.setColor(Graphics.COLOR_LABEL);
            g.drawStyledText(TextStyle.parse("10, -6, +1"), "教養", 95.0F, 156.0F);
            g.drawStyledText(TextStyle.parse("10, , +1"), "娯楽", 160.0F, 156.0F);
            g.drawStyledText(TextStyle.parse("10, -5, +1"), "見学料", 94.0F, 172.0F);
            // cursor[1] must be a valid index into candidates, since elementAt is called here
            // without a bounds check.
            ActorSprite selected = (ActorSprite) items.elementAt(this.cursors[1]);
            if (selected != null) {
                g.setClip(13.0F, 152.0F, 72.0F, 34.0F);
                // Size class 3 sprites are placed lower so that they fit the clipped preview box.
                if (selected.sizeClass() != 3) {
                    selected.posX = 48;
                    selected.posY = 185;
                    selected.animFrame = 0;
                    selected.refresh();
                    selected.draw(g);
                } else {
                    selected.posX = 50;
                    selected.posY = 215;
                    selected.animFrame = 0;
                    selected.refresh();
                    selected.draw(g);
                }
                g.resetClip();
                g.setColor(Graphics.COLOR_TEXT);
                g.drawStyledTextAligned(TextStyle.parse("10, +5, +1"), Game.formatNumber((long) selected.culture),
                        141.0F, 156.0F, 4);
                g.drawStyledTextAligned(TextStyle.parse("10, , +1"), Game.formatNumber((long) selected.entertainment),
                        204.0F, 156.0F, 4);
                g.drawStyledTextAligned(TextStyle.parse("10, -5, +1"), formatWithUnit((long) selected.fee, "万"),
                        184.0F, 172.0F, 4);
                // The space the current slot holds is added back, because the choice replaces that
                // animal. Example: 1 free unit plus 2 held by the slot, with a candidate needing
                // 2, gives 3 / 2 = 1 head; integer division drops the remainder.
                int heads = (actor.getCapacity() + actor.spaceUsedBy(this.cursors[0])) / selected.getSize();
                g.setColor(Graphics.COLOR_HIGHLIGHT);
                if (heads > 0) {
                    // Both placeholders come from one tab-joined argument string: the size label
                    // fills <0> and the head count fills <1>.
                    g.drawTextAligned(formatText("<0>ｻｲｽﾞ <1>頭分の空きがあります",
                            selected.sizeLabel() + "\t" + heads), 111.0F, 194.0F, 2);
                } else {
                    g.drawTextAligned("空きがありません", 111.0F, 194.0F, 2);
                }
            } else {
                // The clear-slot entry has no stats, so dashes fill the value fields.
                g.setColor(Graphics.COLOR_TEXT);
                g.drawTextAligned("--", 141.0F, 156.0F, 4);
                g.drawTextAligned("--", 204.0F, 156.0F, 4);
                g.drawText("--", 160.0F, 172.0F);
            }
        }
    }

    /**
     * Page 0 draws the paged index with a summary of the selected entry; page 1 draws the detail
     * card for creature cursor[3].
     */
    private void drawBook(Graphics g) {
        if (mode3 == 0) {
            int pages = game.creatures.length / 14;
            // Fourteen entries per page, rounded up. Example: 30 creatures give 2 full pages plus
            // a remainder, so pageCount is 3.
            int pageCount = game.creatures.length % 14 != 0 ? pages + 1 : pages;
            Game.drawWindow(g, -1, Lang.translate("図鑑") + " " + (cursors[2] + 1) + "/" + pageCount, 236, 196, 0, true);
            Game.drawPanel(g, 6, 26, 223, 125);
            for (int row = 0; row < 7; row++) {
                for (int column = 0; column < 2; column++) {
                    // Entries run down each column first: the left column holds page offsets 0 to
                    // 6 and the right one 7 to 13. Example: page 2, column 0, row 1 gives index
                    // 29.
                    int index = cursors[2] * 14 + (column * 7 + row);
                    int y = row * 17;
                    int x = column * 111;
                    int selected;
                    if (cursors[0] == column && cursors[1] == row) {
                        selected = 1;
                    } else {
                        selected = 0;
                    }
                    // Cells past the end of the array are still drawn as filled boxes and
                    // registered as touch areas, so the grid stays full on the last page.
                    if (index < game.creatures.length) {
                        g.setColorRgb(160, 202, 165);
                        g.drawRect(x + 7, y + 29, 110.0F, 17.0F);
                        g.setColorRgb(220, 228, 255);
                        g.drawRect(x + 8, y + 30, 108.0F, 15.0F);
                        ActorSprite sprite = game.creatures[index];
                        // Hidden entries show their number and a placeholder name but never their
                        // real name.
                        if (sprite.hidden == 0) {
                            if (selected != 0) {
                                g.setColor(Graphics.COLOR_SELECTED);
                                g.fillRect(x + 9, y + 31, 107.0F, 14.0F);
                                Game.drawSelectionRect(g, true, x + 9, y + 31, 107, 14, 3);
                            }
                            g.setColor(Graphics.COLOR_TEXT);
                            g.drawStyledText(TextStyle.parse("9, -2, +2"), sprite.name, x + 32, y + 32);
                        } else {
                            if (selected != 0) {
                                g.setColor(Graphics.COLOR_SELECTED);
                                g.fillRect(x + 9, y + 31, 107.0F, 14.0F);
                                Game.drawSelectionRect(g, true, x + 9, y + 31, 107, 14, 3);
                            } else {
                                g.setColor(Graphics.COLOR_HIGHLIGHT);
                                g.fillRect(x + 9, y + 31, 107.0F, 14.0F);
                            }
                            g.setColorRgb(255, 255, 255);
                            g.drawStyledText(TextStyle.parse("10, , +1"), "????", x + 32, y + 32);
                        }
                        // Shows the 1-based creature id, not the grid position.
                        game.drawNumber(g, 62, (long) (sprite.id + 1), x + 19, y + 34, 2);
                    } else if (selected != 0) {
                        g.setColor(Graphics.COLOR_SELECTED);
                        g.fillRect(x + 9, y + 31, 107.0F, 14.0F);
                        Game.drawSelectionRect(g, true, x + 9, y + 31, 107, 14, 3);
                    } else {
                        g.setColor(Graphics.COLOR_HIGHLIGHT);
                        g.fillRect(x + 9, y + 31, 107.0F, 14.0F);
                    }
                    // Addition binds before the bitwise or, so the low bits hold row * 1000 +
                    // column; for example, row 3, column 1 gives 3001.
                    Icon.register(g, 24, x + 7, y + 29, 110, 17, row * 1000 + column | 0x170000);
                }
            }
            // Recomputes the selected index with the same column-first rule as the grid; the
            // summary is drawn only when that index exists and the creature is not hidden.
            int slot = cursors[0] * 7 + cursors[1];
            int index = cursors[2] * 14 + slot;
            ActorSprite sprite = null;
            if (index < game.creatures.length) {
                sprite = game.creatures[index];
            }
            Game.drawPanel(g, 19, 156, 198, 34);
            if (sprite != null && sprite.hidden == 0) {
                g.setClip(22.0F, 159.0F, 60.0F, 28.0F);
                if (sprite.sizeClass() != 3) {
                    sprite.posX = 48;
                    sprite.posY = 187;
                    sprite.animFrame = 0;
                    sprite.refresh();
                    sprite.draw(g);
                } else {
                    sprite.posX = 50;
                    sprite.posY = 219;
                    sprite.animFrame = 0;
                    sprite.refresh();
                    sprite.draw(g);
                }
                g.resetClip();
                g.setColor(Graphics.COLOR_TEXT);
                g.drawTextAligned(sprite.name, 145.0F, 159.0F, 2);
                g.drawText("倒した数", 86.0F, 176.0F);
                g.drawTextAligned(formatCount("<0>回", sprite.defeatCount), 204.0F, 176.0F, 4);
            }
        }
        // Detail page; cursor[3] must be a valid creature index, since the array is read without a
        // check.
        if (mode3 == 1) {
            Game.drawWindow(g, -1, Lang.translate("図鑑") + " " + (cursors[3] + 1) + "/" + game.creatures.length, 236, 196, 0,
                    true);
            Game.drawPanel(g, 12, 44, 213, 129);
            ActorSprite sprite = game.creatures[cursors[3]];
            int offset;
            // A visible size class 3 creature pushes both background layers and the sprite 24
            // down.
            if (sprite.hidden == 0 && sprite.sizeClass() == 3) {
                offset = 24;
            } else {
                offset = 0;
            }
            g.setClip(14.0F, 46.0F, 210.0F, 57.0F);
            // Background layers scroll at different speeds
            int farScroll = -cursors[4] / 3 / 4096;
            int[] farFrame = atlas.layers[1].getFrame(0, 0);
            // The far layer's y works out to 81 + offset minus element 5 of its frame, measured up
            // from the row where the near layer is drawn.
            game.sheetRenderer.drawLayer(g, atlas, 1, farScroll + 14, 46 - farFrame[5] + 40 - 5 + offset, farFrame[4]);
            // Both layers divide the fixed-point scroll by 4096, and the far one also divides it
            // by 3. Example: cursor[4] of 122880 moves the near layer 30 left and the far layer
            // 10.
            int nearScroll = -cursors[4] / 4096;
            int[] nearFrame = atlas.layers[0].getFrame(0, 0);
            game.sheetRenderer.drawLayer(g, atlas, 0, nearScroll + 14, offset + 81, nearFrame[4]);
            if (sprite.hidden == 0) {
                if (sprite.sizeClass() != 3) {
                    sprite.posX = 120;
                    sprite.posY = 87;
                    sprite.animFrame = 0;
                    sprite.refresh();
                    sprite.draw(g);
                } else {
                    sprite.posX = 120;
                    sprite.posY = offset + 87;
                    sprite.animFrame = 0;
                    sprite.refresh();
                    sprite.draw(g);
                }
            }
            g.resetClip();
            g.setColor(Graphics.COLOR_LABEL);
            g.drawStyledText(TextStyle.parse("10, , +1"), "HP", 19.0F, 106.0F);
            g.drawStyledText(TextStyle.parse("10, -8, +1"), "攻撃", 95.0F, 106.0F);
            g.drawStyledText(TextStyle.parse("10, , +1"), "早さ", 162.0F, 106.0F);
            g.drawStyledText(TextStyle.parse("12, -9, +1"), "盗めるもの", 54.0F, 158.0F);
            g.drawText("倒した数", 62.0F, 178.0F);
            g.setColorRgb(175, 184, 241);
            g.drawRect(14.0F, 120.0F, 209.0F, 35.0F);
            g.setColorRgb(226, 232, 251);
            g.drawRect(15.0F, 121.0F, 207.0F, 33.0F);
            g.setColorRgb(136, 141, 136);
            g.drawRect(16.0F, 122.0F, 205.0F, 31.0F);
            g.setColorRgb(41, 49, 94);
            g.fillRect(17.0F, 123.0F, 204.0F, 30.0F);
            game.iconSprite.draw(g, 14.0F, 120.0F, 76);
            // Four icons in a 2 by 2 grid, 96 apart across and 16 apart down; frame i picks each
            // icon.
            for (int i = 0; i < 4; i++) {
                int y = i / 2 * 16 + 106;
                int x = i % 2 * 96 + 34;
                game.iconSprite.drawFrame(g, x + 3 - 1, y + 2 + 21 + 12 - 16, 44, i);
            }
            if (sprite.hidden == 0) {
                g.setColor(Graphics.COLOR_HIGHLIGHT);
                g.drawTextAligned(sprite.name, 118.0F, 28.0F, 2);
                if (sprite.statsHidden == 0) {
                    g.drawStyledTextAligned(TextStyle.parse("10, -8, +1"), Game.formatNumber((long) sprite.hp), 85.0F, 106.0F, 4);
                    g.drawStyledTextAligned(TextStyle.parse("10, , +1"), Game.formatNumber((long) sprite.attack), 154.0F, 106.0F, 4);
                    g.drawStyledTextAligned(TextStyle.parse("10, , +1"), Game.formatNumber((long) sprite.speed), 220.0F, 106.0F, 4);
                    if (sprite.stealItems.length > 0) {
                        // The loop runs once and always reads the first entry, so only one
                        // stealable item is shown; entry[0] indexes game.items.
                        for (int i = 0; i <= 0; i++) {
                            int[] entry = sprite.stealItems[0];
                            String itemName = game.items[entry[0]].name;
                            g.drawStyledTextAligned(TextStyle.parse("12, +9, +1"), itemName, 188.0F, 158.0F, 4);
                        }
                    } else {
                        g.drawStyledTextAligned(TextStyle.parse("12, +9, +1"), "なし", 188.0F, 158.0F, 4);
                    }
                }
                g.drawTextAligned(formatText("<0>回", Game.formatNumber((long) sprite.defeatCount)), 170.0F, 178.0F, 4);
                g.setColorRgb(255, 255, 255);
                // Values use the same 2 by 2 layout as the icons, but with a 17 row step, starting
                // at y 124.
                for (int i = 0; i < sprite.elementValues.length; i++) {
                    int y = i / 2 * 17;
                    int x = i % 2 * 96;
                    g.drawTextAligned(Game.formatNumber((long) sprite.elementValues[i]), (float) (x + 104 + 16),
                            (float) (y + 139 - 1 + 2 - 16), 4);
                }
            }
            // Overdraws placeholders. A hidden creature masks everything and shows zero defeats.
            // When only statsHidden is set, the name, defeat count and element values drawn above
            // stay visible, and just the stats and the item are masked.
            if (sprite.hidden == 1 || sprite.statsHidden == 1) {
                g.setColor(Graphics.COLOR_HIGHLIGHT);
                if (sprite.hidden == 1) {
                    g.drawTextAligned("????", 118.0F, 28.0F, 2);
                }
                g.drawStyledTextAligned(TextStyle.parse("10, -8, +1"), "????", 85.0F, 106.0F, 4);
                g.drawStyledTextAligned(TextStyle.parse("10, , +1"), "????", 154.0F, 106.0F, 4);
                g.drawStyledTextAligned(TextStyle.parse("10, , +1"), "????", 220.0F, 106.0F, 4);
                g.drawTextAligned("????", 188.0F, 158.0F, 4);
                if (sprite.hidden == 1) {
                    g.drawTextAligned(formatCount("<0>回", 0), 170.0F, 178.0F, 4);
                }
                if (sprite.hidden == 1) {
                    g.setColorRgb(255, 255, 255);
                    for (int i = 0; i < sprite.elementValues.length; i++) {
                        int y = i / 2 * 17;
                        g.drawTextAligned("????", (float) (i % 2 * 96 + 104 + 16), (float) (y + 139 - 1 + 2 - 16), 4);
                    }
                }
            }
        }
    }

  /*
   * Draws the panels of a facility menu onto a Graphics surface. These are a ledger summary for one
   * period, a paged list of District destinations for a Planet, a grid of rank gauges (or Card
   * gauges, depending on mode3), and a relationship panel with animated values and slide-in bars.
   * Every method reads shared instance state: cursors picks the period, page and row; scrollPos,
   * scrollTarget and flags carry animated values and vertical offsets; previousLevels and costs2
   * hold earlier ranks that are compared with current ones. The static game supplies sprites, player
   * and request data, so it must be set before any draw method runs. The only state the methods
   * change is starting the Scroller effect.
   */

	/**
	 * Each ledger row adds column 0 to totalIncome and column 1 to totalExpense, even where a cell
	 * is hidden: column 0 is hidden on rows 0 and 4, column 1 on row 2. Row i is drawn at y =
	 * i*16+52, so row 3 sits at 100.
	 */
	private void drawSummaryPanel(Graphics g) {
		Game.drawWindow(g, -1, Lang.localize("\u53ce\u652f\u8868") + " " + cursors[0] + "/2", 220, 170, 0, true);
		g.setClipRect(9.0f, 25.0f, 207.0f, 17.0f);
		game.header.draw(g, 18.0f, 53.0f, 1);
		game.sprites.draw(g, 196.0f, 28.0f, 47);
		g.resetState();
		g.setStyle(Graphics.STYLE_NORMAL);
		g.draw(
				TextStyle.parse("10, , +1"),
				format("<0>\u53ce\u652f",
						Lang.localize(periodLabels[cursors[0]])), 34.0f,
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
		g.drawAligned(format(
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
			String title = format("<0>\u306e\uff8a\uff9f\uff84\uff9b\uff70\uff99",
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
						String freemsg = Lang.localize("\u7121\u6599");
						if (district.kind == 3) {
							// Since 5*20/100 is 1, the estimate is scale times staff count,
							// floored at five per staff member. With scale 3 and 4 staff: 12 is
							// below 20, so 20 is shown.
							int spcnt = game.town.scale;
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
							&& sel != null && request.buildingIndex == sel.id)
						route = request;
				}
				if (route != null) {
					g.setStyle(Graphics.STYLE_PLAIN);
					// Ceiling of countdown/250: a countdown of 600 gives 2 with a remainder, so 3
					// is shown.
					int leftw = route.timeLeft / Game.WEEK_FRAMES;
					if (route.timeLeft % Game.WEEK_FRAMES != 0)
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
						25, pendingGains[i], x
								+ 107, y + 11
								+ fadeTimers[i]);
				game.sprites.draw(g, newx - 11, y + 12
						+ fadeTimers[i], 25,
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
						25, recipientAmounts[i], x + 107, y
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
		game.header.draw(g, 28 - (Lang.isJapanese() ? 0 : 10), 31.0f, 1);
		game.sprites.draw(g,
				176 + (Lang.isJapanese() ? 0 : 10), 7.0f, 47);
		g.resetState();
		g.setColor(4, 58, 19);
		g.draw(
				format("<0> \u30dc\u30fc\u30ca\u30b9",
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
		String buf = format("<0>\u3068\u306e\u53cb\u597d\u5ea6",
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
			g.draw(game.buildings[(int) scrollTarget[3]].name,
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

			String txt = format("<0>\u3092\u5b8c\u5168\uff78\uff98\uff71\u3057\u307e\u3057\u305f",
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
					game.catalog.dropCount);

			g.setColor(4, 58, 19);
			g.draw(txt, barh_w / 2 - 4 - 4 - (Lang.isJapanese() ? 0 : 20), bary + 6 + 1,
					Graphics.rgb(171, 247, 147), 2);

			game.sprites.draw(g, screenW - 51, bary + 3, 80, 0);
			game.drawValue(g, 41, amountB, screenW - 41, bary + 8);
			g.resetState();
		}
		Icon.flush(2);
	}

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
  /**
   * Facility screen: saving, settings, help text, exit dialogs,
   * shop slot pages and status pages.
   */

	/**
	 * Updates the screen for the current menu mode:
	 *   0 = save, 1 = settings, 2 = help text, 3 = high score notice,
	 *   4 = exit dialog, 5 = connect dialog.
	 */
	private boolean update() {
		// Defaults to true, so a mode that does nothing this update keeps the screen open.
		boolean leave = true;
		if (menuMode == 0) {
			if (mode3 == 0) {
				setBackground(Game.PALETTE[0], Game.PALETTE[0]);
				mode3 = 1;
			} else if (mode3 == 1) {
				// The save runs one update after phase 0 set the background; on failure an error
				// choice is shown and the screen exits at once, so phase 2 is never reached.
				try {
					game.save(false);
				} catch (Exception ex) {
					ex.printStackTrace();
					show(createChoice("セーブに失敗しました", 0));
					return exitScreen();
				}
				mode3 = 2;
			} else if (mode3 == 2) {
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
				dialog = fromLinesWithId("ゲームを終了します", 1, 1, "はい,いいえ");
				leave = show(dialog);
			} else {
				// Answer 0 (the first option) quits the game; any other answer just closes the
				// screen.
				leave = dialog.scale == 0 ? controller.quit() : exitScreen();
			}
		} else if (menuMode == 5) {
			if (dialog == null) {
				dialog = createChoice("ゲームを終了して\nサンプルポータルへ接続します", 1);
				leave = show(dialog);
			} else {
				int answer = dialog.scale;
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
		if (mode3 == 0) {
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
			g2.drawString(TextStyle.parse("10, , +1"), "商品", 40, 31);

			g2.drawString(TextStyle.parse("10, -1, +1"), "在庫", 109, 31);
			g2.drawString(TextStyle.parse("10, -7, +1"), "教養", 149, 31);
			g2.drawString(TextStyle.parse("10, , +1"), "価格", 185, 31);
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
					g2.drawString(TextStyle.parse("12, -2, "), game.itemCatalog[f[0]].culture + "", 163, i * 17 + 46 + 1 + 1, 2);
					g2.drawString(TextStyle.parse("12, +3, "), formatMoney(game.itemCatalog[f[0]].price, "万"), 209, i * 17 + 46 + 1 + 1, 4);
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
			g2.drawString(TextStyle.parse("12, -4, "), "維持費", 23, 125);
			Game.drawNumber(g2, actor.upkeep() + "", 79, 141, 126, 2, (byte) 0);
			// Hint line at the bottom.
			g2.drawEdgedString("タッチで商品を変更", 111, 146, Graphics.COLOR_TEXT, false, Graphics.COLOR_SELECTED, 2, 0, 0);
		} else if (mode3 == 2) {
			Game.drawFrame(g2, -1, "商品変更", 222, 196, 0, false);
			Game.drawPanel(g2, 7, 44, 204, 127);
			// Item change page: candidate list with scroll bar.
			int[] cl = cursors;
			drawCompare(g2, 215, 45, 127, items.size(), 7, 983040, 917504);
			// Column headers.
			g2.setColor(Graphics.COLOR_DIM);
			g2.drawString(TextStyle.parse("10, -2, +1"), "商品", 44, 28);
			g2.drawString(TextStyle.parse("10, , +1"), "在庫", 104, 28);
			g2.drawString(TextStyle.parse("10, -8, +1"), "教養", 146, 28);
			g2.drawString(TextStyle.parse("10, -2, +1"), "価格", 184, 28);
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
					g2.drawString(TextStyle.parse("12, -2, "), it.culture + "", 160, idx * 17 + 52, 2);
					g2.drawString(TextStyle.parse("12, +2, "), formatMoney(it.price, "万"), 206, idx * 17 + 52, 4);
					// The id uses the absolute index i, so a tap picks the same item whatever the
					// scroll position.
					Icon.addTouchArea(g2, 11, 17, idx * 17 + 49, 191, 16, 0xe0000 | i, TouchOption.of(16));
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
		if (input.isPressed(Input.UP)) {
			// Steps to the previous option with wrap-around, so 0 goes to 4.
			cursor3 = (cursor3 - 1 + tabNames.length) % tabNames.length;
		}
		if (input.isPressed(Input.DOWN)) {
			cursor3 = (cursor3 + 1) % tabNames.length;
		}
		// From here i is the index as displayed, not as stored.
		int i = getValue(keyMasks[cursor3], 0);
		// Inverted parameters are flipped, so a stored 0 shows as 1.
		if (invertedRows[cursor3]) {
			i = (i + 1) % 2;
		}
		// For rotation a stored -1 shows as 0 and any other stored value shows as 1.
		if (cursor3 == 4) {
			if (i == -1) {
				i = 0;
			} else {
				i = 1;
			}
		}
		int j;
		// While flag 13 is 1 the speed option ignores the step keys.
		if (cursor3 == 1 && game.config.flags[13] == 1) {
			j = i;
		} else {
			if (input.isPressed(Input.LEFT)) {
				// Steps back with wrap-around: BGM at 0 with six options goes to 5.
				j = (i - 1 + optionCounts[cursor3]) % optionCounts[cursor3];
			} else {
				j = i;
			}
			// Applied after the backward step, so pressing both keys in one update leaves the
			// value unchanged.
			if (input.isPressed(Input.RIGHT)) {
				j = (j + 1) % optionCounts[cursor3];
			}
		}
		// Only on a change is the index mapped back to storage form (flipped again, or for
		// rotation 0 to -1 and 1 to the device orientation) before applyParam writes it.
		if (i != j) {
			if (invertedRows[cursor3]) {
				j = (j + 1) % 2;
			}
			if (cursor3 == 4) {
				if (j == 0) {
					j = -1;
				} else {
					j = Device.getOrientation();
				}
			}
			applyParam(keyMasks[cursor3], j);
		}

		if (Game.isButtonPressed(3)) {
			// A failing config save is ignored, and the screen still exits.
			try {
				game.saveConfig();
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
		Game.drawFrame(g2, -1, Lang.translate("ステータス") + " " + (1 + mode3) + "/2", 222, 196, 0, true);
		if (mode3 == 0) {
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
			g2.drawString(TextStyle.parse("12, -8"), "1体あたり…", 82, 40);
			g2.setColor(Graphics.COLOR_LABEL);
			g2.drawString(TextStyle.parse("10, -8, +1"), Lang.isJapanese() ? "知力" : "Int", 82, 56);
			g2.drawString(TextStyle.parse("10, -8, +1"), "HP", 82, 72);

			g2.drawString(TextStyle.parse("10, -12, +1"), "早さ", 137, 56);
			g2.drawString(TextStyle.parse("10, -12, +1"), "攻撃", 137, 72);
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
			if (mode3 == 1) {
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
							if (fu.state == 0) {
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
							if (fu.state == 0) {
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
					if (fu.state == 0) {
						g2.setColor(Graphics.COLOR_TEXT);
						g2.drawString(TextStyle.parse("10, , +1"), fu.description, 111, 159, 2);
						// The details take one of three forms: a point cost (effect not 4) with
						// power or recovery, else an HP cost with power, else a money cost for
						// effect 4.
						if (fu.pointCost > 0 && fu.effect != 4) {
							g2.setColor(Graphics.COLOR_LABEL);
							g2.drawString(TextStyle.parse("10, -5, +1"), Lang.translate("知識ﾎﾟｲﾝﾄ"), 33, 176);
							if (fu.kind != 1) {
								g2.drawString(TextStyle.parse("10, , +1"), "威力", 136, 176);
								g2.setColor(Graphics.COLOR_TEXT);
								g2.drawString(TextStyle.parse("10, -5, +1"), fu.pointCost + "", 128, 176, 4);
								// Effect 10 hides the multiplier.
								if (fu.effect == 10) {
									g2.drawString(TextStyle.parse("10, +5, +1"), "??倍", 194, 176, 4);
								} else {
									// power is in hundredths, shown to one truncated decimal: 150
									// gives "1.5倍", 125 gives "1.2倍".
									g2.drawString(TextStyle.parse("10, +5, +1"), fillTemplate("<0>倍", fu.power / 100 + "." + fu.power % 100 / 10), 194, 176, 4);
								}
							} else {
								g2.drawString(TextStyle.parse("10, , +1"), "回復", 136, 176);
								g2.setColor(Graphics.COLOR_TEXT);
								g2.drawString(TextStyle.parse("10, -5, +1"), fu.pointCost + "", 128, 176, 4);
								// For kind 1 power is a recovery percentage, shown as given.
								g2.drawString(TextStyle.parse("10, +5, +1"), fu.power + "%", 194, 176, 4);
							}
						} else if (fu.hpCost > 0) {
							g2.setColor(Graphics.COLOR_LABEL);
							g2.drawString(TextStyle.parse("10, -5, +1"), "消費する体力", 33, 176);
							g2.drawString(TextStyle.parse("10, , +1"), "威力", 136, 176);
							g2.setColor(Graphics.COLOR_TEXT);
							g2.drawString(TextStyle.parse("10, -5, +1"), fu.hpCost + "%", 128, 176, 4);
							g2.drawString(TextStyle.parse("10, +5, +1"), fillTemplate("<0>倍", fu.power / 100 + "." + fu.power % 100 / 10), 194, 176, 4);
						} else {
							if (fu.effect == 4) {
								g2.drawMarkup(TextStyle.parse("10, , +1"), fillTemplate("<co=1c1cff>消費するお金</co>　<co=1e1e1e><0></co>", formatMoney(fu.moneyCost(), "万円")), 111, 176, 2);
							}
						}
					}
				}
			}
		}
	}

  /*
   * Runs a facility menu screen. The per-frame updater advances counters and atlas animations,
   * passes pageIndex to game.play once, and closes the screen on a confirm press after an opening
   * delay. One draw routine pages through the shared card collection in a two-by-five grid or shows
   * one card in detail. Another draws tabbed lists of items or cards with their research hints.
   * Input handling picks a building from items, checks the player's money, then asks for a two-way
   * confirmation before placing it and charging its cost, with mode3 switching between the list and
   * the confirmation step.
   */

    /**
     * Advances one frame; returns true unless the confirm press calls finish(), whose value is
     * then passed back.
     */
    private boolean updateStoryEvent()
    {
        boolean result = true;

        if (cursorIndex == 0)
        {
            // Each of these counters loops over its animation's frame count; with 8 frames, for
            // example, cursors[2] runs 0 to 7 and back to 0.
            cursors[2] = (cursors[2] + 1) % this.atlas.animations[1].frameCount();

            cursors[3] = (cursors[3] + 1) % game.sharedAnimations.animations[39].frameCount();

            // cursors[4] is fixed point with 4096 as one unit, so each frame adds about 1.2; the
            // 201st step reaches 987915, whose integer part 241 exceeds 240, and the counter
            // restarts at 0.
            cursors[4] += 4915;
            if (240 < cursors[4] / 4096)
                cursors[4] = 0;

            cursors[5] = (cursors[5] + 1) % this.atlas.animations[2].frameCount();
            cursors[6] = (cursors[6] + 1) % this.atlas.animations[3].frameCount();
            cursors[0]++;
            // With four cellCounts entries the limit is 6, so cursors[0] counts 0 to 6 and then
            // either wraps to 0 or stays at 6, depending on autoAdvance.
            if ((this.cellCounts.length - 1) * 2 < cursors[0])
            {
                if (autoAdvance)
                    cursors[0] = 0;
                else
                    cursors[0] = (this.cellCounts.length - 1) * 2;
            }

            cursors[1]++;
            if ((this.cellCounts.length - 1) * 2 < cursors[1])
            {
                if (autoAdvance)
                    cursors[1] = 0;
                else
                    cursors[1] = (this.cellCounts.length - 1) * 2;
            }
        }
        if (cursorIndex == 1)
        {
            // In this mode every atlas animation is stepped instead of the counters above.
            for (int i = 0; i < this.atlas.animations.length; i++)
            {
                this.atlas.animations[i].advance();
            }

        }

        if ((cursorIndex == 2) || (cursorIndex == 4) || (cursorIndex == 5) || (cursorIndex == 6) || (cursorIndex == 7))
        {
            // Adds 157 per frame; starting from 0, it first passes 4096 on the 27th frame (4239),
            // after which cursors[1] ends up as 1.
            cursors[0] = cursors[0] + 5 * 25 + 32;
            if (4096 < cursors[0])
            {
                cursors[1] = 0;
                cursors[1] = 1;
            }
        }

        this.animation.update();

        // The elapsed time is doubled; presses are ignored until it exceeds 68, so a press during
        // the opening animation cannot close the screen.
        int i = this.animation.getElapsed() * 2;

        if (!confirmed3)
        {
            confirmed3 = true;
            // A negative pageIndex skips the game.play call.
            if (0 <= pageIndex)
            {
                game.play(pageIndex);
            }
        }

        if ((68 < i) && input.isPressed(1048576))
        {
            result = finish();
        }

        return result;
    }

    /**
     * Both modes compute the card index as row * 5 + column + page * 10, so each page holds ten
     * cards in two rows of five.
     */
    private void drawDesignPage(Graphics painter)
    {
        if (mode3 == 0)
        {
            // The page total is cards.length / 10 in integer division, and the shown page number
            // is cursors[2] + 1.
            Game.drawTitledFrame(painter, -1, Lang.get("特殊カイロくん倉庫") + " " + (cursors[2] + 1) + "/" + game.cards.length / 10, 222, 196, 0, false);

            Game.drawBox(painter, 12, 29, 199, 49);
            painter.setRgb(195, 220, 196);
            painter.drawLine(59.0F, 28.0F, 59.0F, 78.0F);

            Game.drawBox(painter, 12, 82, 198, 107);
            // The clip keeps the background animations inside the preview box; resetClip must come
            // before the grid is drawn, or the cells would be cut off.
            painter.setClip(14.0F, 31.0F, 44.0F, 45.0F);

            int[] bounds = this.atlas.animations[1].getBounds(0, 0);
            game.animator.draw(painter, this.atlas, 1, 14, 46 - bounds[5] + 40 - 5 - 20, bounds[4]);

            bounds = this.atlas.animations[0].getBounds(0, 0);
            game.animator.draw(painter, this.atlas, 0, 14, 61, bounds[4]);

            painter.resetClip();

            int index = cursors[1] * 5 + cursors[0] + cursors[2] * 10;
            // On a partly filled page the selection can point past the last card, and then no
            // preview is drawn.
            if (index < game.cards.length)
            {
                Card card = game.cards[index];
                // lockState 0 shows the card, its badge, name, value and description; any other
                // value draws only placeholder image 63.
                if (card.lockState == 0)
                {
                    card.pose = 1;
                    card.prepare();
                    card.draw(painter, 31, 70);
                    Game gameCopy = game;
                    Game.drawBadge(painter, 44, 70, card.grade, card.grade);

                    painter.setColor(Graphics.COLOR_TEXT);
                    painter.drawAligned(card.name, 114.0F, 34.0F, 2);
                    game.drawNumber(painter, 30, card.value, 202, 34, 4);
                    // The value icon shifts 10 pixels left per digit; a three-digit value places
                    // it at x = 155.
                    game.imageSheet.draw(painter, 190 - (int) Game.digitCount(card.value) * 10 - 5, 33.0F, 72);

                    painter.setColor(Graphics.COLOR_LABEL);
                    painter.drawStyledAligned(TextStyle.parse("10, , +1"), card.description, 134.0F, 57.0F, 2);
                }
                else
                {
                    game.imageSheet.draw(painter, 29.0F, 46.0F, 63);
                }
            }

            for (int row = 0; row < 2; row++)
            {
                for (int col = 0; col < 5; col++)
                {
                    // Cell placement example: column 2, row 1 on page 0 is slot 7 at x = 94, y =
                    // 136.
                    int slot = row * 5 + col + cursors[2] * 10;
                    int x = col * 38 + 18;
                    int y = row * 51 + 85;
                    int highlighted;
                    if ((cursors[0] == col) && (cursors[1] == row))
                    {
                        highlighted = 1;
                    }
                    else
                    {
                        highlighted = 0;
                    }

                    if (slot < game.cards.length)
                    {
                        if (slot < game.cards.length)
                        {
                            Card card = game.cards[slot];
                            // The cursor cell is filled orange, a shown card green and a locked
                            // card grey.
                            if (highlighted != 0)
                            {
                                painter.setRgb(255, 169, 91);
                                painter.fillRect(x, y, 36.0F, 49.0F);
                                painter.setRgb(255, 180, 83);
                                painter.drawRect(x, y, 35.0F, 48.0F);
                                painter.setRgb(161, 73, 0);
                                painter.fillRect(x + 1, y + 32, 34.0F, 16.0F);
                            }
                            else if (card.lockState == 0)
                            {
                                painter.setRgb(210, 255, 205);
                                painter.fillRect(x, y, 36.0F, 49.0F);
                                painter.setRgb(213, 236, 213);
                                painter.drawRect(x, y, 35.0F, 48.0F);
                                painter.setRgb(0, 187, 217);
                                painter.fillRect(x + 1, y + 32, 34.0F, 16.0F);
                            }
                            else
                            {
                                painter.setRgb(136, 144, 136);
                                painter.fillRect(x, y, 36.0F, 49.0F);

                                painter.setRgb(136, 144, 136);
                                painter.drawRect(x, y, 35.0F, 48.0F);
                                painter.setRgb(24, 73, 88);
                                painter.fillRect(x + 1, y + 32, 34.0F, 16.0F);
                            }

                            // Every cellCosts entry is compared with slot: a slot held by the
                            // entry at index cursor gets the selected mark, and a slot held by any
                            // other entry gets a frame.
                            if (this.cellCosts != null)
                            {
                                for (int j = 0; j < this.cellCosts.length; j++)
                                {
                                    if ((cursor == j) && (this.cellCosts[j] == slot))
                                    {
                                        Game.drawSelectedMark(painter, x + 2, y + 2, 32, 45);
                                    }
                                    else if ((cursor != j) && (this.cellCosts[j] == slot))
                                    {
                                        Game.drawSelectionFrame(painter, x + 2, y + 2, 32, 45, 1);
                                    }
                                }
                            }

                            if (card.lockState == 0)
                            {
                                card.pose = 1;
                                card.draw(painter, x + 14, y + 31);


                                // j is the number of digits beyond the first; the count icon moves
                                // 8 pixels left per extra digit, so a count of 150 puts it at x +
                                // 3.
                                int j = (int) Game.digitCount(card.count()) - 1;
                                game.imageSheet.draw(painter, x + 19 - j * 8, y + 26, 64);
                                game.drawNumber(painter, 25, card.count(), x + 27 + 10, y + 24, 4);
                                // A card with viewed 0 gets marker image 58 just above the cell.
                                if (card.viewed == 0)
                                {
                                    game.imageSheet.draw(painter, x + 6, y - 4, 58);
                                }
                                game.imageSheet.drawPart(painter, x + 4, y + 36 - 1, 41, 10);
                                // Levels are stored from 0 and displayed from 1.
                                game.drawNumber(painter, 41, card.getLevel(0) + 1, x + 32, y + 37 - 1, 4);
                            }
                            else
                            {
                                game.imageSheet.draw(painter, x + 10, y + 11, 63);
                            }
                        }
                        else if (highlighted != 0)
                        {
                            painter.setRgb(255, 180, 83);
                            painter.fillRect(x, y, 36.0F, 49.0F);
                        }
                        else
                        {
                            painter.setRgb(136, 144, 136);
                            painter.fillRect(x, y, 36.0F, 49.0F);
                        }

                        // touch area id: 0x160000 plus row * 1000 + column
                        Icon.register(painter, 3, x, y, 36, 49, 1441792 + row * 1000 + col);
                    }
                }
            }

            // The cursor is drawn in a second pass after all the cells, so no later cell can paint
            // over it.
            for (int row = 0; row < 2; row++)
            {
                for (int col = 0; col < 5; col++)
                {
                    int x = col * 38 + 18;
                    int y = row * 51 + 85;
                    if (cursors[0] == col && cursors[1] == row)
                    {

                        Game.drawCursor(painter, true, x, y, 36, 49, 2);
                    }
                }
            }

            Game.drawSideArrows(painter, 6, 125, 204, false);
            // Two wide touch areas flank the grid, one starting at x = -102 and one at x = 207,
            // with ids 983040 and 983041.
            Icon.register(painter, 4, -102, 65, 120, 120, 983040);
            Icon.register(painter, 4, 207, 65, 120, 120, 983041);
        }
        else if (mode3 == 1)
        {
            // Uses the same index as the grid view but performs no bounds check, so this mode
            // requires the selection to point at an existing card.
            int index = cursors[1] * 5 + cursors[0] + cursors[2] * 10;

            Card card = game.cards[index];

            Game.drawTitledFrame(painter, -1, card.name, 222, 142, 0, false);


            Game.drawBox(painter, 12, 28, 198, 67);
            painter.setClip(14.0F, 30.0F, 56.0F, 63.0F);


            int[] bounds = this.atlas.animations[1].getBounds(0, 0);
            game.animator.draw(painter, this.atlas, 1, 14, 46 - bounds[5] + 40 - 5 - 16, bounds[4]);

            bounds = this.atlas.animations[0].getBounds(0, 0);
            game.animator.draw(painter, this.atlas, 0, 14, 65, bounds[4]);

            card.pose = 1;
            card.prepare();
            card.draw(painter, 35, 75);
            Game gameCopy = game;
            Game.drawBadge(painter, 46, 76, card.grade, card.grade);

            game.imageSheet.drawPart(painter, 29.0F, 81.0F, 41, 10);
            game.drawNumber(painter, 41, card.getLevel(0) + 1, 56, 81, 4);

            painter.resetClip();

            painter.setColor(Graphics.COLOR_TEXT);
            painter.drawAligned(card.name, 146.0F, 34.0F, 2);
            game.drawNumber(painter, 25, card.count(), 150, 53, 4);

            game.imageSheet.draw(painter, 154.0F, 53.0F, 50);
            painter.drawStyled(TextStyle.parse("12, -15, "), "居ます", 169.0F, 52.0F);

            painter.drawText("経験値", 102.0F, 69.0F);

            // Experience equal to the total for maxLevel counts as maxed: image 67 replaces the
            // number and the gauge is drawn full.
            if (card.getExperience() - card.experienceFor(card.maxLevel) == 0)
            {
                game.imageSheet.draw(painter, 157.0F, 69.0F, 67);
            }
            else
            {
                painter.drawAligned(Game.formatNumber(card.getExperience()), 184.0F, 69.0F, 4);
            }

            // progress towards the next level, in percent
            int b1 = card.getLevel(0);
            // Worked example: with thresholds of 200 for the current level and 500 for the next,
            // and 350 experience, l1 = 300, l2 = 150 and the gauge shows 50 percent.
            long l1 = card.experienceFor(b1 + 1) - card.experienceFor(b1);
            long l2 = card.getExperience() - card.experienceFor(b1);
            int row;
            if (card.getExperience() - card.experienceFor(card.maxLevel) == 0)
            {
                row = 100;
            }
            else
            {
                row = (int) (l2 * 100L / l1);
            }

            Game gameCopy2 = game;
            Game.drawGauge(painter, 42, 108, 85, row);

            Game.drawBox(painter, 12, 98, 198, 37);
            painter.setColor(Graphics.COLOR_LABEL);
            painter.drawText("作り方", 27.0F, 103.0F);



            Item item = null;
            // Takes the first research of target kind 1 whose target id equals the card type; item
            // is reset to null after each miss, so it stays null when nothing matches.
            for (int i = 0; i < game.researches.length; i++)
            {
                item = game.researches[i];
                if ((item.getTargetKind() == 1) && (card.type == item.getTargetId()))
                {
                    break;
                }
                item = null;
            }


            painter.setColor(Graphics.COLOR_TEXT);
            if (item != null)
            {
                painter.drawAligned(format("<0>を研究", item.name), 111.0F, 119.0F, 2);
            }
            else
            {
                painter.drawAligned("開発できません", 111.0F, 119.0F, 2);
            }
        }

    }

    /**
     * Handles one frame of input; returns what finish() or openDialog() returned, and true
     * otherwise.
     */
    private boolean updateBuild()
    {
        boolean result = true;
        int i = 0;

        // A pending event 49 stops the screen before any key is handled.
        if (Game.isEventPending(49))
        {
            running = false;
        }
        else if (mode3 == 0)
        {
            bindKeys(Game.keyCodes[0], Game.keyCodes[3]);

            if (Game.isKeyPressed(3))
            {
                result = finish();
            }
            else
            {
                // cursors[0] is passed through wrapIndex with the item count; the Building at that
                // index is the one a confirm press tries to buy.
                cursors[0] = wrapIndex(cursors[0], items.size(), 0);

                if (input.isPressed(1048576))
                {
                    // Affordable when the cost is at most the player's money, so an exact amount
                    // is enough.
                    if (((Building) items.elementAt(cursors[0])).cost <= game.player.getMoney())
                    {
                        // Enters the confirmation step with choice 0 preselected.
                        setActive(true);
                        cursors[1] = 0;
                        mode3 = 1;
                    }
                    else
                    {
                        // If money is short, a message dialog takes over, this screen stops
                        // running, the blueprint is cancelled and openDialog's result is returned.
                        dialog = createChoice("お金が足りません", 0);
                        running = false;
                        blueprint.cancel();
                        result = openDialog(dialog);
                    }
                }
            }
        }
        else if (mode3 == 1)
        {
            bindKeys(Game.keyCodes[0], Game.keyCodes[3]);

            if (Game.isKeyPressed(3))
            {
                mode3 = 0;
            }

            // The confirmation step has two choices: 0 places the building and 1 returns to the
            // list.
            cursors[1] = wrapIndex(cursors[1], 2, 1);

            if (input.isPressed(1048576))
            {
                if (cursors[1] == 0)
                {
                    Building building = (Building) items.elementAt(cursors[0]);
                    // Places the building for actor, then charges its cost as a negative amount to
                    // funds slot 0.
                    game.builder.place(actor, building.id, 0, true, false);
                    game.player.addFunds(0, (long) -building.cost);

                    // Every index whose Catalog id matches is marked unlocked, so duplicate ids in
                    // buildingIds are all set.
                    for (; i < Catalog.buildingIds.length; i++)
                    {
                        if (building.category == Catalog.buildingIds[i])
                        {
                            game.player.unlocked[i] = 1;
                        }
                    }
                    result = finish();
                }
                else
                {
                    mode3 = 0;
                }



            }

        }

        return result;
    }

    /**
     * Each items entry is an Object[] holding kinds (int[]), the Vector to list, positions (int[])
     * and a String tab label, in slots 0 to 3.
     */
    private void drawBlueprintList(Graphics painter)
    {


        Game.drawTitledFrame(painter, -1, "設計図", 222, 200, 0, false);

        for (int i = 0; i < this.items.size(); i++)
        {
            String label = (String) ((Object[]) this.items.elementAt(i))[3];
            int fill = Graphics.rgb(209, 229, 198);
            int border = Graphics.rgb(226, 233, 219);
            int text = Graphics.rgb(147, 167, 142);
            if (cursors[0] == i)
            {
                fill = Graphics.rgb(153, 198, 129);
                border = Graphics.rgb(247, 247, 237);
                text = Graphics.rgb(15, 55, 4);
            }
            painter.setColor(fill);
            // Tabs sit 66 pixels apart starting at x = 14, so tab 2 spans x = 146 to 208.
            painter.drawRect(i * 66 + 14, 25.0F, 62.0F, 17.0F);
            painter.setColor(border);
            painter.fillRect(i * 66 + 15, 26.0F, 61.0F, 16.0F);
            painter.setColor(text);
            painter.drawStyledAligned(TextStyle.parse("10, , +1"), label, i * 66 + 45, 29.0F, 2);
            Icon.register(painter, 3, i * 66 + 14, 25, 62, 17, 851968 + i);
        }
        // The side arrows follow the selected tab.
        Game.drawSideArrows(painter, cursors[0] * 66 + 5, 29, 74, false);

        Game.drawBox(painter, 12, 45, 198, 112);

        Object[] entry = (Object[]) items.elementAt(cursors[0]);
        int[] kinds = (int[]) entry[0];
        Vector list = (Vector) entry[1];
        int[] positions = (int[]) entry[2];

        // Six rows are visible; 1572864 is also the base of the per-row touch ids registered
        // below.
        drawCompare(painter, 214, 46, 112, list.size(), 6, 1638400, 1572864);

        Graphics.moveOrigin(painter, 0, 1);
        Game.drawBox(painter, 12, 161, 198, 33);


        // For an empty list, a message and image 12 go in the lower box and the row loop draws
        // nothing.
        if (list.size() <= 0)
        {
            painter.setColor(Graphics.COLOR_TEXT);
            painter.drawText("何も持っていません", 46.0F, 171.0F);

            game.imageSheet.draw(painter, 160.0F, 169.0F, 12);
        }

        Graphics.moveOrigin(painter, 0, 1);

        // positions[0] is the selected entry, positions[1] the first visible one
        int i = positions[1];

        // Shows six entries starting at positions[1]; with positions[1] = 3, entries 3 to 8 fill
        // rows 0 to 5, and entry 5 sits at y = 84.
        for (int row = 0; i < positions[1] + 6; row++)
        {
            if (i < list.size())
            {
                Item item;
                // A kinds[0] of 0 lists Item objects; any other value lists Card objects.
                if (kinds[0] == 0)
                {
                    painter.setRgb(100, 198, 253);
                    painter.fillRect(22.0F, row * 18 + 48, 17.0F, 17.0F);
                    item = (Item) list.elementAt(i);
                    Game gameRef = game;
                    Game.drawItemIcon(painter, item.id, 23, row * 18 + 49);

                    if (i == positions[0])
                    {
                        Game.drawCursor(painter, true, 22, row * 18 + 48, 162, 17, 3);
                    }
                    painter.setRgb(15, 55, 4);
                    painter.drawText(item.name, 42.0F, row * 18 + 50);

                    // Only category 5 items show a count in their row.
                    if (item.category == 5)
                    {
                        painter.drawAligned(format("<0>個", Game.formatNumber(item.count())), 194.0F, row * 18 + 50, 4);
                    }

                    if (positions[0] == i)
                    {
                        // For the selected category 4 item, shows its price in units of 万, its
                        // quality and its stock, then the last matching research name, since this
                        // loop does not stop at a match.
                        if (item.category == 4)
                        {
                            painter.setColor(Graphics.COLOR_LABEL);
                            painter.drawStyled(TextStyle.parse("10, , +1"), "価格", 21.0F, 164.0F);
                            painter.drawStyled(TextStyle.parse("10, -10, +1"), "品質", 99.0F, 164.0F);
                            painter.drawStyled(TextStyle.parse("10, +4, +1"), "在庫", 153.0F, 164.0F);

                            painter.setColor(Graphics.COLOR_TEXT);
                            painter.drawStyledAligned(TextStyle.parse("10, -8, +1"), formatWithUnit((long) item.price, "万"), 91.0F, 164.0F, 4);
                            painter.drawStyledAligned(TextStyle.parse("10, +5, +1"), Game.formatNumber(item.quality), 145.0F, 164.0F, 4);
                            painter.drawStyledAligned(TextStyle.parse("10, +4, +1"), Game.formatNumber(item.stock), 199.0F, 164.0F, 4);

                            String str = "";
                            for (int j = 0; j < game.researches.length; j++)
                            {
                                Item other = game.researches[j];
                                if ((other.getTargetKind() == 0) && (other.getTargetId() == item.id))
                                {
                                    str = other.name;
                                }
                            }

                            painter.setColor(Graphics.COLOR_TEXT);
                            if (str.length() > 0)
                            {
                                painter.drawAligned(format("<0> を研究", str), 111.0F, 180.0F, 2);
                            }
                            else
                            {
                                painter.drawAligned("開発できません", 111.0F, 180.0F, 2);
                            }
                        }
                        // Category 5 collects the names of every matching research joined by
                        // newlines, then draws one line per name, 16 pixels apart from y = 164.
                        if (item.category == 5)
                        {
                            String str = "";
                            for (int j = 0; j < this.game.researches.length; j++)
                            {
                                Item other = this.game.researches[j];
                                if ((other.getTargetKind() == 0) && (other.getTargetId() == item.id))
                                {
                                    str = str + other.name + "\n";
                                }
                            }

                            painter.setColor(Graphics.COLOR_TEXT);
                            if (0 < str.length())
                            {
                                String[] strs = StringUtil.split(str, "\n");
                                for (int j = 0; j < strs.length; j++)
                                {
                                    painter.drawAligned(format("<0> を研究", strs[j]), 111.0F, j * 16 + 164, 2);
                                }
                            }
                            else
                            {
                                painter.drawAligned("開発できません", 111.0F, 180.0F, 2);
                            }
                        }
                    }
                }
                else
                {
                    Card card = (Card) list.elementAt(i);
                    if (i == positions[0])
                    {
                        Game.drawCursor(painter, true, 22, row * 18 + 48, 162, 17, 3);
                    }
                    painter.setRgb(15, 55, 4);
                    painter.drawText(card.name, 42.0F, row * 18 + 50);
                    painter.drawAligned(format("<0>体", Game.formatNumber(card.count())), 194.0F, row * 18 + 50, 4);


                    if (positions[0] == i)
                    {
                        String str = "";
                        // Cards are matched to researches of target kind 1 by type, and the last
                        // match is the one shown.
                        for (int j = 0; j < this.game.researches.length; j++)
                        {
                            Item item2 = this.game.researches[j];
                            if ((item2.getTargetKind() == 1) && (item2.getTargetId() == card.type))
                            {
                                str = item2.name;
                            }
                        }

                        painter.setColor(Graphics.COLOR_TEXT);
                        if (str.length() > 0)
                        {
                            painter.drawAligned(format("<0> を研究", str), 111.0F, 172.0F, 2);
                        }
                        else
                        {
                            painter.drawAligned("開発できません", 111.0F, 172.0F, 2);
                        }
                    }

                }
                // The touch id adds the list index i, not the row, so a tap identifies the entry
                // itself even when the list is scrolled.
                Icon.register(painter, 11, 39, row * 18 + 48, 162, 17, 1572864 + i);
            }

            i++;
        }

    }

  /*
   * A facility menu screen that drives an expedition-setup form and draws the research result panel.
   * updateExpedition runs in three states held in mode3: in 0 it edits the selected row, in 1 it
   * waits for an item-picking child menu and copies its choice back, and 2 is read by drawResearch
   * to show the result and animated stat bonuses. The form values live in the cursors array: funds
   * in 3, members in 4, departure mode in 5, units in 6, and hold counters in 7 and 8, with the two
   * item slots kept in slots. On confirm these values are copied into
   * game.player.expeditionParams before game.expedition is set up and opened.
   */

	private boolean updateExpedition() {
		if (mode3 == 0) {
			// The right-hand button is BUTTONS[0] when cursors[5] is neither 0 nor 2, otherwise
			// BUTTONS[3]; rows of kind 3 or 4 (item slots) also get BUTTONS[16] on the left.
			if (this.cursors[5] != 0 && this.cursors[5] != 2) {
				int kind = choices[FacilityScreen.bonusCount];
				if (kind != 3 && kind != 4) {
					setButtons(Game.BUTTONS[0], Game.BUTTONS[0]);
				} else {
					setButtons(Game.BUTTONS[16], Game.BUTTONS[0]);
				}
			} else {
				int kind = choices[FacilityScreen.bonusCount];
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
				int kind = choices[FacilityScreen.bonusCount];
				if (kind == 3) {
					slots[0] = -1;
				}
				if (kind == 4) {
					slots[1] = -1;
				}
				//空いた枠を前に詰める
				if (slots[0] == -1 && slots[1] != -1) {
					slots[0] = slots[1];
					slots[1] = -1;
				}
			} else {
				// When the last row is of kind 6, the method returns before any row is moved or
				// edited.
				if (choices[choices.length - 1] == 6) {
					return true;
				}
				// step starts at 1 each frame and is only raised by the hold counters below.
				int step = 1;
				int previous = FacilityScreen.bonusCount;
				FacilityScreen.bonusCount = wrapIndex(FacilityScreen.bonusCount, choices.length, 0);
				int kind = choices[FacilityScreen.bonusCount];
				if (previous != FacilityScreen.bonusCount) {
					this.cursors[7] = 0;
					this.cursors[8] = 0;
				}
				//押し続けるほど増減量を大きくする
				if (kind == 0) {
					// Holding mask 65536 lowers the funds by a step that grows with cursors[7]:
					// counts 11 to 20 give 5, 21 to 30 give 10, 31 to 40 give 50 and above 40 give
					// 100. For example, on the 25th held frame 10 is taken off. Funds never drop
					// below 1, and this key is ignored when money is not above 0.
					if (input.isHeld(Input.LEFT) && game.stockpile.total > 0) {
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
						if (game.stockpile.total < this.cursors[3]) {
							this.cursors[3] = game.stockpile.total;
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
						game.player.expeditionParams[3] = slots[0];
						game.player.expeditionParams[4] = slots[1];
						// With departure mode 2 the expedition goes to this screen's district. The
						// district is opened if it is not owned, progress is cleared when the
						// target changes, every other district is reset, and district.cost is
						// taken from resource 1 before the expedition (type 3) is opened.
						if (this.cursors[5] == 2) {
							Planet planet = game.planets[game.player.homePlanet];
							if (!districtOwned) {
								targetDistrict.open();
							}
							if (game.player.targetDistrict != targetDistrict.id) {
								game.player.progressTime = 0L;
								game.player.progressTotal = 0L;
							}
							game.player.targetDistrict = targetDistrict.id;
							for (int ix = 0; ix < game.districts.length; ix++) {
								if (game.districts[ix].id != targetDistrict.id) {
									game.districts[ix].reset();
								}
							}
							game.player.addResource(1, (long) -targetDistrict.cost);
							game.transition.begin(2);
							game.expedition.setup(3, -1, this.cursors[3], null, this.cursors[6], planet, slots[0], slots[1], this.cursors[4], false, targetDistrict);
							blueprint.open(game.expedition);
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
						game.expedition.setup(2, 0, this.cursors[3], enemy, this.cursors[6], planet, slots[0], slots[1], this.cursors[4], auto, null);
						blueprint.open(game.expedition);
						return Game.closeMenu();
					}
				} else if (input.isTriggered(1048576)) {
					int slot = kind == 4 ? 1 : 0;
					running = false;
					blueprint.stop();
					dialog = fromValueSlider(slots, slot, 1);
					mode3 = 1;
					return push(dialog);
				}
			}
		} else if (mode3 == 1 && dialog != null) {
			// Once the child exists, its selection for its own slot is written back into
			// slots, and the screen returns to editing.
			slots[dialog.cursor] = dialog.cellCosts[dialog.cursor];
			dialog = null;
			mode3 = 0;
		}
		return true;
	}

	private void drawResearch(Graphics painter)
	{
		Game.drawWindow(painter, -1, "研究", 222, 168, 0, false);
		painter.setColor(Graphics.TEXT_COLOR);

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

				int[] xy = Graphics.clipAround(124, 0, 0, 0, 222, 1, 2);
				x1 = xy[0];

				if (uniq == null) {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					//アイコン
					game.iconSprites.draw(painter, x1+3-1, y1+3-1, 93, (bld.kind == 0 ? 0 : 1));

					painter.setColor(Graphics.COLOR_LABEL);
					painter.drawString(TextStyle.of("10, , +1"), bld.name, x1 + 70, y1 + 5, 0x2);

				} else if (uniq.getType() == 0) {
					Item item = game.items[uniq.getIndex()];

					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					//アイコン
					Game.drawItemIcon(painter, item.icon, x1+3-1, y1+3-1);

					painter.setColor(Graphics.COLOR_LABEL);
					painter.drawString(TextStyle.of("10, , +1"), item.name, x1 + 70, y1 + 5, 0x2);

				} else if (uniq.getType() == 1) {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 36);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 35);

					Card card = game.cards[uniq.getIndex()];
					card.pose = 1;
					card.draw(painter, x1+18, y1+16+17);

					painter.setColor(Graphics.COLOR_LABEL);
					painter.drawString(TextStyle.of("10, , +1"), card.name, x1 + 70, y1 + 5+8, 0x2);

				} else {
					painter.setRgb(143, 214, 255);
					painter.drawBox(x1, y1, 123, 20);
					painter.setRgb(253, 254, 250);
					painter.fillRect(x1+1, y1+1, 122, 19);

					painter.setRgb(255, 0, 0);
					painter.drawString(TextStyle.of("10, , +1"), "ガラクタ", x1 + 70 - 17 + 8, y1 + 5, 0x2);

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
		Graphics.moveOrigin(painter, 0, 2);

		y1 = 112 + 12;
		Game.drawFrame(painter, 12, y1, 198, 35);
		if (menuOwner.kind == 1) {
			painter.setColor(Graphics.COLOR_LABEL);
			painter.drawString(Lang.isJapanese()?"知力":"Int", 20, y1+4);
			painter.drawString(TextStyle.of("12, -3, "), "早さ", 20 + 92, y1+4);
			painter.drawString("HP", 20, y1+20);
			painter.drawString(TextStyle.of("12, -3, "), "攻撃", 20 + 92, y1+20);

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

			painter.setColor(Graphics.TEXT_COLOR);
			painter.drawString(Game.formatNumber(game.player.intelligence + dst[0]), 20 + 58, y1+4, 0x4);
			painter.drawString(TextStyle.of("12, +10, "), Game.formatNumber(speed), 20 + 150, y1+4, 0x4);

			painter.drawString(Game.formatNumber(game.player.hp + dst[2]), 20 + 58, y1+20, 0x4);
			painter.drawString(TextStyle.of("12, +10, "), Game.formatNumber(ap), 20 + 150, y1+20, 0x4);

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
				for (int ix2=0; ix2<shownGains.length; ix2++) {
					painter.setClip(frame[ix2][0], frame[ix2][1]-3, 33, 14);

					if (shownGains[ix2] != 0) {
						painter.setColor(Graphics.rgb(0, 108, 255));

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

						painter.drawString("+" + shownGains[ix2], cx + pos[ix2][0]+shift, pos[ix2][1] + bonusOffsets[ix2], 0x4);
					}
					painter.clearClip();
				}
			}


		} else if (menuOwner.kind == 2) {
			if (mode3 == 2) {
				painter.setColor(Graphics.rgb(0, 108, 255));
				painter.setClip(13, y1+3, 197, 32);

				String mes = "必殺技 <0>を覚えた";
				// The learned skill is looked up in game.skills by menuOwner.maxUnits; kinds 2, 4
				// and 3 differ only in their message.
				mes = format(mes, game.skills[menuOwner.maxUnits].name);
				painter.drawString(mes, 12 + 99, y1+14 + bonusOffsets[0], 2);
			}

		} else if (menuOwner.kind == 4) {
			if (mode3 == 2) {
				painter.setColor(Graphics.rgb(0, 108, 255));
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
					painter.setColor(Graphics.rgb(0, 108, 255));
					painter.setClip(13, y1+3, 197, 32);

					String mes = "戦闘に持っていける";
					painter.drawString(mes, 12 + 99, y1+14-8 + bonusOffsets[0] - 2, 0x2);

					mes = "<0>の上限がｱｯﾌﾟした";
					mes = format(mes, Lang.translate("知識ﾎﾟｲﾝﾄ"));
					painter.drawString(mes, 12 + 99, y1+14-8 + (8+8) + bonusOffsets[0] - 2, 0x2);
				}
				if (rarelity == 3) {
					painter.setColor(Graphics.rgb(0, 108, 255));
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
						painter.setColor(Graphics.COLOR_LABEL);
						painter.drawString("価格", 69+0, 128+0);
						painter.drawString("品質", 20, 144+0);
						painter.drawString("在庫", 128, 144+0);
						painter.setColor(Graphics.TEXT_COLOR);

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
								int color = Graphics.TEXT_COLOR;
								String str = "" + bonusValues[ix];
								if (bonusValues[ix] > 0) {
									color = Graphics.rgb(0, 108, 255);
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
					painter.setColor(Graphics.TEXT_COLOR);

					String mes = "<0>が完成しました。";
					mes = format(mes, card.name);

					painter.drawString(mes, 110, 136-0, 0x2);
				}
			}
		}

		Icon.paintFixed(2);
	}

  /*
   * Runs the per-frame input handling and drawing for several pages of a facility menu: a shop page
   * that assigns party members to a building, an event page that places sprites into a facility's
   * grid, a statistics page, a recovery-purchase page and a catalog browser. Each update method is a
   * small state machine keyed on mode3 and keeps its cursors in the shared cursors array, whose
   * slots mean different things on each page. The update methods return the boolean from close() or
   * openDialog(), or true when neither ran. Removal is two-step: a confirm dialog is opened, and a
   * later frame reads dialog.scale to decide whether to remove the actor from game.town.
   */
  // Update and drawing code for the facility, event, status, recovery purchase and catalog pages
  // of this screen.

    /**
     * mode3 0 is the main menu, 1 waits for the removal confirmation, and 2 is the building list
     * whose confirm resets party members onto the chosen building.
     */
    private boolean updateFarm() {
        boolean outOfBoundsFlag = true;
        // Held key 61 only clears running and skips all other handling for this frame.
        if (Game.isKeyHeld(61)) {
            running = false;
        } else if (mode3 == 0) {
            setSoftKeys(Game.keys[12], Game.keys[3]);
            if (Game.wasPressed(3)) {
                outOfBoundsFlag = close();
            } else if (Game.wasPressed(12)) {
                running = false;
                blueprint.stop();
                mode3 = 1;
                // Switching to mode3 1 before the dialog opens makes the next frames poll its
                // result instead of reading menu input.
                dialog = createDialog(fillText("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", actor.getType().name));
                openDialog(dialog);
            } else {
                int[] cur = Game.moveCursor(cursors[0], cursors[3], 2, 1, false);
                cursors[0] = cur[0];
                cursors[3] = cur[1];
                // cursors[4] wraps over two options: 0 opens the party-member screen and 1 builds
                // the building list.
                cursors[4] = wrapIndex(cursors[4], 2, 1);
                if (input.isPressed(1048576)) {
                    if (cursors[4] == 0) {
                        running = false;
                        outOfBoundsFlag = openDialog(forProduct(actor));
                    } else {
                        // Only buildings whose status is 0 are offered, and the list is rebuilt
                        // each time this option is chosen.
                        items = new Vector();
                        for (int i1 = 0; i1 < game.crops.length; i1++) {
                            if (game.crops[i1].status == 0) {
                                items.addElement(game.crops[i1]);
                            }
                        }
                        setActive(true);
                        cursors[1] = 0;
                        cursors[2] = 0;
                        cursors[5] = 0;
                        mode3 = 2;
                    }
                }
            }
        } else if (mode3 == 1) {
            // Nothing happens while dialog is null, so this mode stays idle until a dialog has
            // been assigned.
            if (dialog != null) {
                if (dialog.scale == 0) {
                    game.town.remove(actor, 0, 0, false, true);
                    outOfBoundsFlag = close();
                } else {
                    mode3 = 0;
                    dialog = null;
                }
            }
        } else if (mode3 == 2) {
            setSoftKeys(Game.keys[0], Game.keys[3]);
            if (Game.wasPressed(3)) {
                mode3 = 0;
            } else if (input.isPressed(Input.SELECT) && items.size() > 0) {
                Vector party = actor.getMembers();
                // One rolled choice per party member, read as levels[i2]; each value must be 0 to
                // 3 to index the cost table.
                int[] levels = Game.rollChoices(3);
                int[] cost = { 0, 20, 40, 60 };
                for (int i2 = 0; i2 < party.size(); i2++) {
                    Actor girl = (Actor) party.elementAt(i2);
                    Crop building = (Crop) items.elementAt(cursors[1]);
                    // Multiplying before dividing keeps integer precision: rank 2 with choice 3
                    // gives 2*250*60/100 = 300, so progress starts at -300.
                    int starCost = building.rank * 250 * cost[levels[i2]] / 100;
                    // Members already assigned to this building keep their progress; only the
                    // others have records, counters, animation and timer reset.
                    if (building.id != girl.cropId) {
                        for (int i3 = 0; i3 < girl.records.length; i3++) {
                            girl.records[i3] = 0;
                        }
                        girl.recordCount = 0;
                        girl.cropId = building.id;
                        girl.progress = -starCost;
                        girl.startProgress = -starCost;
                        girl.anim.frame = 0;
                        girl.timer = 0;
                    }
                }
                // The selection is read again after the loop so the event is posted with the
                // building name even when the party is empty.
                Crop building = (Crop) items.elementAt(cursors[1]);
                mode3 = 0;
                running = false;
                Game.postEvent(47, -1, building.name);
            } else {
                cursors[5] = wrapIndex(cursors[5], 2, 1);
                cursors[1] = wrapIndex(cursors[1], items.size(), 0);
                // Keeps the scroll offset in cursors[2] such that the selected row in cursors[1]
                // stays within a 7-row window.
                cursors[2] = clampIndex(cursors[1], cursors[2], items.size(), 7);
            }
        }
        return outOfBoundsFlag;
    }

    /**
     * Draws the event page: the title box, the framed scene with its moving sprite, a row of
     * icons, the lower text frame and an optional marker.
     */
    private void drawEventPanel(Graphics g) {
        int BOX_STATUS_Y = 200;
        Game.drawBox(g, -1, "イベント", 209, BOX_STATUS_Y, 0, false);
        Game.drawFrame(g, 12, 27, 184, 95);
        atlas.draw(g, 12 + 2, 27 + 2, 0);
        g.setClip(14.0F, 29.0F, 181.0F, 92.0F);
        g.clearRect(14.0F, 29.0F, 181.0F, 92.0F);
        Game.drawText(g, beam.getValue(), beam.getLimit(), busy, cursorFrame);
        // While the scroller is still running and mode3 is below 4 the moving unit is drawn;
        // otherwise the detail sprite takes over in the same position, direction and frame so the
        // swap does not jump.
        if ((!effect.isDone()) && mode3 < 4) {
            enemyUnit.draw(g);
        } else {
            evolvedSprite.x = enemyUnit.x;
            evolvedSprite.y = enemyUnit.y;
            evolvedSprite.facing = enemyUnit.facing;
            evolvedSprite.frame = enemyUnit.frame;
            evolvedSprite.draw(g);
        }
        int[] infoY = { 32, 54, 147 + 7, 176 };
        int[] infoCur = new int[2];
        // With cursors[2] at 0 the icon height is taken from a bezier curve evaluated at
        // cursors[1] and written to infoCur[1]; otherwise frame 77 is restarted and drawn at a
        // fixed 119.
        if (cursors[2] == 0) {
            MathUtil.bezier(0L, 147L, 0L, 76L, 0L, 119L, cursors[1], infoCur);
            for (int i = 0; i < infoY.length; i++) {
                game.icons.draw(g, infoY[i], infoCur[1], 75);
            }
        } else {
            game.icons.frames[77].reset();
            for (int i = 0; i < infoY.length; i++) {
                game.icons.draw(g, infoY[i], 119.0F, 77);
            }
        }
        g.resetClip();
        Game.drawFrame(g, 12, 126, 184, 68);
        // The text box sits at 158 in the early modes; in mode 4 it moves to 146 and is hidden
        // once finished is set.
        if (mode3 <= 2) {
            button.draw(g, 12, 158);
        } else if (mode3 == 4) {
            if (!finished) {
                button.draw(g, 12, 146);
            }
        }
        // The marker animates and draws only once cursors[3] passes 40.
        if (40 < cursors[3]) {
            game.marks.update();
            game.marks.draw(g, 175 + 12, 175 + 12, 8);
        }
        g.resetClip();
        Icon.finish(4);
    }

    /**
     * mode3 0 picks a slot, 1 picks a sprite for it, and 2 waits for the removal confirmation, as
     * in updateFarm.
     */
    private boolean updateRanch() {
        boolean outOfBoundsFlag = true;
        if (mode3 == 0) {
            setSoftKeys(Game.keys[12], Game.keys[3]);
            if (Game.wasPressed(3)) {
                outOfBoundsFlag = close();
            } else if (Game.wasPressed(12)) {
                running = false;
                blueprint.stop();
                mode3 = 2;
                dialog = createDialog(fillText("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", actor.getType().name));
                openDialog(dialog);
            } else {
                // Slots cover the remaining capacity plus every placed item, so filled slots come
                // first and index placedItems directly.
                int size = actor.getCapacity() + actor.placedItems.size();
                cursors[0] = wrapIndex(cursors[0], size, 0);
                if (input.isPressed(1048576)) {
                    cursors[1] = 0;
                    cursors[2] = 0;
                    if (cursors[0] < actor.placedItems.size()) {
                        // Index 0 is skipped because items holds null there as the remove entry;
                        // reading its id would fail.
                        for (int i2 = 0; i2 < items.size(); i2++) {
                            if (i2 == 0) {
                                continue;
                            }
                            ActorSprite unit = (ActorSprite) items.elementAt(i2);
                            int[] event = (int[]) actor.placedItems.elementAt(cursors[0]);
                            if (event[0] == unit.id) {
                                // When the chosen slot is filled, the list opens on the sprite
                                // already placed there; otherwise it starts at the top.
                                cursors[1] = i2;
                            }
                        }
                    }
                    setActive(true);
                    int[] cur = Game.moveCursor(cursors[1], cursors[2], items.size(), 7, false);
                    cursors[1] = cur[0];
                    cursors[2] = cur[1];
                    mode3 = 1;
                }
            }
        } else if (mode3 == 1) {
            setSoftKeys(Game.keys[18], Game.keys[3]);
            if (Game.wasPressed(3)) {
                setActive(true);
                mode3 = 0;
            } else if (Game.wasPressed(18)) {
                // Key 18 jumps the list back to its first entry and scroll position.
                cursors[1] = 0;
                cursors[2] = 0;
            } else {
                int[] cur = Game.moveCursor(cursors[1], cursors[2], items.size(), 6, false);
                cursors[1] = cur[0];
                cursors[2] = cur[1];
                if (input.isPressed(1048576)) {
                    if (cursors[1] != 0) {
                        ActorSprite sprite = (ActorSprite) items.elementAt(cursors[1]);
                        // Too little capacity shows a message and returns with mode3 still 1, so
                        // the list stays open.
                        if (actor.getCapacity() - sprite.getSize() < 0) {
                            return openDialog(createChoice("\u3053\u308c\u4ee5\u4e0a\u30bb\u30c3\u30c8\u3067\u304d\u307e\u305b\u3093", 0));
                        }
                        // A sprite with no stock is ignored and the list stays open.
                        if (sprite.stock <= 0) {
                            return outOfBoundsFlag;
                        }
                        // Layout of a placed item: [0] sprite id, [1] animation state, [3] and [4]
                        // x and y scaled by 4096, [5] x plus a random offset of up to 6 pixels,
                        // [6] 3 or 2, [7] and [8] random values.
                        int[] event = new int[9];
                        event[0] = sprite.id;
                        event[2] = 0;
                        event[7] = Game.randomInt(2);
                        event[8] = Game.randomRange(30, 60);
                        event[6] = 3;
                        if (event[5] < 0) {
                            event[6] = 2;
                        }
                        // Stock moves from the sprite to the facility; the remove branch below
                        // moves it back.
                        sprite.stock--;
                        actor.placedItems.addElement(event);
                        // The list is rebuilt with the null remove entry first and only stocked
                        // type-0 sprites, so a sprite whose last unit was just placed drops out.
                        items = new Vector();
                        items.addElement(null);
                        for (int i2 = 0; i2 < game.creatures.length; i2++) {
                            ActorSprite other = game.creatures[i2];
                            if (other.type == 0 && other.stock > 0) {
                                items.addElement(other);
                            }
                        }
                        {
                            // Lay the placed items out on the facility's grid
                            Building layout = actor.getType();
                            // i3 advances once per cell in row-major order, so the nth placed item
                            // lands in the nth cell; cells past the item count are left alone.
                            int i3 = 0;
                            for (int i1 = 0; i1 < layout.cells.length; i1++) {
                                for (int i7 = 0; i7 < layout.cells[i1].length; i7++) {
                                    // Isometric projection: each column steps 30 right and 15
                                    // down, and each row steps 30 left and 15 down.
                                    int x3 = (i7 * 30) - (i1 * 30);
                                    int startY = (i1 * 15) + (i7 * 15);
                                    if (i3 < actor.placedItems.size()) {
                                        int[] event2 = (int[]) actor.placedItems.elementAt(i3);
                                        event2[1] = game.creatures[event2[0]].advanceFrame(event2[1]);
                                        x3 += 30;
                                        startY += 15;
                                        // A lone item only gets the 26-pixel drop, because this
                                        // check comes before the per-cell tweaks.
                                        if (actor.placedItems.size() == 1) {
                                            startY += 26;
                                        } else if (i1 == 0 && i7 == 0) {
                                            startY += 12;
                                        } else if (i1 == 0 && i7 == 1) {
                                            x3 += -2;
                                        } else if (i1 == 1 && i7 == 0) {
                                            // For example, row 1, column 0 gives x = 0 + 30 + 16 =
                                            // 46 and y = 15 + 15 + 12 = 42 before scaling.
                                            x3 += 16;
                                            startY += 12;
                                        }
                                        // Positions are stored times 4096, so x 30 becomes 122880;
                                        // with an offset of -6, [5] becomes 122880 - 24576 =
                                        // 98304, which is 24 pixels.
                                        event2[3] = (x3 << 12);
                                        event2[5] = (event2[3] + Game.randomRange(-6, 6) * 4096);
                                        event2[4] = (startY << 12);
                                    }
                                    i3++;
                                }
                            }
                        }
                    } else if (actor.placedItems.size() > 0) {
                        // The remove entry only returns stock when the chosen slot is filled; for
                        // an empty slot it just rebuilds the list.
                        if (cursors[0] < actor.placedItems.size()) {
                            int[] anEvent = (int[]) actor.placedItems.elementAt(cursors[0]);
                            game.creatures[anEvent[0]].stock++;
                            actor.placedItems.removeElementAt(cursors[0]);
                        }
                        items = new Vector();
                        items.addElement(null);
                        for (int i2 = 0; i2 < game.creatures.length; i2++) {
                            ActorSprite other = game.creatures[i2];
                            if (other.type == 0 && other.stock > 0) {
                                items.addElement(other);
                            }
                        }
                    }
                    setActive(true);
                    mode3 = 0;
                }
            }
        } else if (mode3 == 2) {
            if (dialog != null) {
                if (dialog.scale == 0) {
                    game.town.remove(actor, 0, 0, false, true);
                    outOfBoundsFlag = close();
                } else {
                    mode3 = 0;
                    dialog = null;
                }
            }
        }
        return outOfBoundsFlag;
    }

    /**
     * Builds a screen whose items are the sprites with lockState 0, in sprite order.
     */
    private static FacilityScreen createUnlocked() {
        FacilityScreen screen = new FacilityScreen(26, 5);
        screen.items = new Vector();
        for (int j = 0; j < game.creatures.length; j++) {
            if (game.creatures[j].hidden == 0) {
                screen.items.addElement(game.creatures[j]);
            }
        }
        return screen;
    }

    /**
     * Draws the company statistics page: name, portrait and face, title, trust, speed, shield and
     * three counts.
     */
    private static void drawStats(Graphics g) {
        Game.drawBox(g, -1, "\uff7a\uff9b\uff86\uff70\uff7d\uff83\uff70\uff80\uff7d", 222, 196, 0, false);
        g.setColor(Graphics.TEXT_COLOR);
        g.drawStringAligned(game.company.name, 111, 28, 2);
        Game.drawFrame(g, 12, 44, 63, 53);                      // ベースフレーム描画
        g.setClip(12 + 2, 44 + 2, 63 - 3, 53 - 3);              // 切り取り範囲指定
        game.portraits.draw(g, 12 + 2, 44 + 2, 6);              // キャラ描画
        game.drawFace(g, 25, 48);                               // 顔描画
        g.resetClip();                                          // 切り取り範囲解除
        Game.drawFrame(g, 79, 44, 130, 53);
        g.setColor(Graphics.GREEN);
        g.drawString("称号", 79 + 11, 10 + 44);
        g.drawString("宇宙信頼度", 79 + 11, 31 + 44);
        g.setColor(Graphics.TEXT_COLOR);
        g.drawStringAligned(game.company.getTitle(), 160, 54, 2);         // プレイヤーの称号
        g.drawStringAligned("" + game.catalog.dropCount, 196, 31 + 44, 4);
        Game.drawFrame(g, 12, 101, 198, 31);
        g.setColor(Graphics.GREEN);
        g.drawString("速度", 25, 112);
        g.drawString("\uff7c\uff70\uff99\uff84\uff9e", 108, 112);
        // Speed is shown scaled by 100/4096 plus 1, so a speed of 8192 is drawn as 201.
        game.drawNumber(g, 25, (long) (game.company.score * 100 / 4096 + 1), 108 - 29, 112 + 1, 2);
        game.drawNumber(g, 41, (long) game.company.getShield(), 172, 113);
        game.marks.drawPart(g, 156, 112 + 1, 41, 10);
        Game.drawFrame(g, 12, 135, 198, 54);
        g.setColor(Graphics.GREEN);
        g.drawString("今年の来客数", 25, 141);
        g.drawString("依頼達成数", 25, 157);
        g.drawString("\uff8a\uff9f\uff84\uff9b\uff70\uff99\u5b8c\u5168\uff78\uff98\uff71\u6570", 25, 173);
        g.setColor(Graphics.TEXT_COLOR);
        g.drawStringAligned(fillText("<0>人", Game.formatNumber(game.company.visitorsSpecial)), 196, 141, 4);
        int count = 0;
        // Counts requests in state 0 and, further down, patrols whose result is 2.
        for (int i = 0; i < game.requests.length; i++) {
            if (game.requests[i].active == 0) {
                count++;
            }
        }
        g.drawStringAligned(fillText("<0>回", Game.formatNumber((long) count)), 196, 157, 4);
        count = 0;
        for (int i = 0; i < game.patrols.length; i++) {
            if (game.patrols[i].result == 2) {
                count++;
            }
        }
        g.drawStringAligned(fillText("<0>回", Game.formatNumber((long) count)), 196, 173, 4);
    }

    /**
     * Draws the recovery purchase page: one row per course with its price or a sold-out note, the
     * current and maximum stamina, and an estimate for the selected course.
     */
    private void drawPurchase(Graphics g) {
        String buyRates[] = {"20%", "60%", "100%"};
        String courseLabel = Lang.localize("回復コース");
        String buyMax = Lang.localize("売り切れ");
        Game.drawBox(g, -1, game.company.getShop().title, 222, 196, 0, false);
        Game.drawFrame(g, 12, 27, 198, 95);
        g.setClip(13, 28, 196, 26);
        for (int i = 0; i < 2; i++) {
            game.icons.draw(g, i * 18 + 22 + 4, 61.0F, 5);
        }
        game.marks.draw(g, 188, 58, 70);
        g.resetClip();
        g.setRgb(195, 220, 196);
        g.drawLine(12, 55, 209, 55);
        g.setColor(Graphics.WHITE);
        g.drawStringAligned(nameStyle.name, 115, 36, 2);   //  キャラの名前
        if (cursors[2] > 0) {
            game.marks.draw(g, 130, 27, 0x47);
        }
        int iw = Graphics.WHITE;
        g.setColor(Graphics.CURSOR_COLOR);
        // The highlight follows cursors[0], with rows 18 pixels apart starting at y 63.
        g.fillRect(20, (cursors[0] * 18) + 65 - 2, 183, 15);
        Game.drawSelection(g, true, 20, (cursors[0] * 18) + 65 - 2, 183, 15, 3);
        for (int i = 0; i < ratesB.length; i++) {
            if (ratesB[i] != -1) {
                g.setColor(iw);
                g.drawString(buyRates[i] + (Lang.isJapanese() ? "" : " ") + courseLabel, 20 + 12, (i * 18) + 67 - 2);
                // A price above the company's money is drawn in red, but the row can still be
                // selected.
                if (ratesB[i] <= game.company.getMoney()) {
                    g.setColor(Graphics.WHITE);
                } else {
                    g.setRgb(255, 0, 0);
                }
                g.drawStringAligned(formatMoney((long) ratesB[i]), 195, (i * 18) + 67 - 2, 4);
            } else {
                g.setRgb(255, 0, 0);
                g.drawStringAligned(buyMax, 110, (i * 18) + 67 - 2, 2);
            }
            // Each row gets a touch area whose id carries the row index in its low bits, 0xd0000 |
            // i.
            Icon.addArea(g, 3, 20 + 12, (i * 18) + 67 - 2, 183, 15, 0xd0000 | i);
        }
        Game.drawFrame(g, 12, 126, 198, 50);
        g.setColor(Graphics.WHITE);
        g.drawString("現在のカイロくん", 20 + 12, 126 + 8);
        game.drawNumber(g, 25, (long) game.stockpile.total, 128, 155, 4);
        game.marks.drawPart(g, 130, 155, 25, 13);
        game.drawNumber(g, 25, (long) game.stockpile.capacity, 167, 155, 4);
        game.marks.draw(g, 170, 155, 50);
        game.marks.drawPart(g, 83, 151, 49, 0);
        int price = ratesB[cursors[0]];
        // A sold-out course (-1), a zero price or an unaffordable one shows the cannot-buy message
        // instead of an estimate.
        if (price <= 0 || price > game.company.getMoney()) {
            g.setRgb(255, 0, 0);
            g.drawStringAligned("購入できません", 111, 180, 2);
        } else {
            int[] rates = {20, 60, 100};
            int buyMoney = game.stockpile.capacity;
            // For example, maxStamina 150 with the 60% course gives 150*60/100 = 90.
            int buyH = (buyMoney * rates[cursors[0]]) / 100;
            // When the percentage rounds down to zero, as with maxStamina 3 at 20%, the full
            // maximum is used instead.
            if (buyH <= 0) {
                buyH = game.stockpile.capacity;
            }
            // The estimate is capped by the money field, so with money 50 the 90 above becomes 50;
            // money at or below 0 leads to the no-effect message.
            if (money - buyH < 0) {
                buyH = money;
            }
            g.setColor(Graphics.WHITE);
            if (buyH > 0) {
                g.drawMarkup(fillNumber("おおよそ <co=25,25,255><0>体</co> 回復しそうです",
                        buyH), 111, 180, 2);
            } else {
                g.drawMarkup("効果がなさそうです", 111, 180, 2);
            }
        }
    }

    /**
     * mode3 0 moves a grid cursor over pages of the catalog, and 1 steps between unlocked entries
     * by absolute index.
     */
    private boolean updateCatalog() {
        boolean outOfBoundsFlag = true;
        int step = 0;
        if (mode3 == 0) {
            setSoftKeys(Game.keys[0], Game.keys[3]);
            if (Game.wasPressed(3)) {
                outOfBoundsFlag = close();
            } else {
                // Pages of 14 entries, two columns of 7
                int lastPage = game.creatures.length / 14;
                // Rounds up to a whole number of pages and then makes it zero-based: 30 sprites
                // give 30/14 = 2, plus 1 for the remainder, minus 1, so pages 0 to 2.
                if (game.creatures.length % 14 != 0) {
                    lastPage++;
                }
                lastPage--;
                cursors[1] = wrapIndex(cursors[1], 7, 0);
                if (input.isRepeated(65536)) {
                    // Moving left from column 0 goes to column 1 of the previous page, and wraps
                    // from page 0 to the last page.
                    cursors[0]--;
                    if (cursors[0] < 0) {
                        cursors[0] = 1;
                        cursors[2]--;
                        if (cursors[2] < 0) {
                            cursors[2] = lastPage;
                        }
                    }
                }
                if (input.isRepeated(262144)) {
                    // Moving right from column 1 goes to column 0 of the next page, and wraps from
                    // the last page to page 0.
                    cursors[0]++;
                    if (1 < cursors[0]) {
                        cursors[0] = 0;
                        cursors[2]++;
                        if (lastPage < cursors[2]) {
                            cursors[2] = 0;
                        }
                    }
                }
                if (input.isPressed(1048576)) {
                    setActive(true);
                    // Page 2, column 1, row 3 gives 7 + 3 + 28 = 38; with 30 sprites the last page
                    // is partly empty, so this is clamped to 29.
                    cursors[3] = cursors[0] * 7 + cursors[1] + cursors[2] * 14;
                    if (game.creatures.length - 1 < cursors[3]) {
                        cursors[3] = game.creatures.length - 1;
                    }
                    mode3 = 1;
                }
            }
        } else if (mode3 == 1) {
            setSoftKeys(Game.keys[0], Game.keys[3]);
            if (Game.wasPressed(3)) {
                mode3 = 0;
                // Converts the index back to the grid: 29 gives page 2, offset 1, column 0, row 1.
                cursors[2] = cursors[3] / 14;
                int offset = cursors[3] - cursors[2] * 14;
                cursors[0] = offset / 7;
                cursors[1] = offset % 7;
            } else {
                int anyUnlocked = 0;
                for (int i = 0; i < game.creatures.length; i++) {
                    if (game.creatures[i].hidden == 0) {
                        anyUnlocked = 1;
                    }
                }
                // The scan above skips stepping when every entry is locked.
                if (anyUnlocked != 0) {
                    // Step to the next or previous unlocked entry
                    if (input.isRepeated(262144)) {
                        // The step == 0 term forces at least one move; stepping then continues
                        // until an unlocked entry is reached or every position has been tried,
                        // which may land back on the start.
                        for (; step < game.creatures.length && (step == 0 || game.creatures[cursors[3]].hidden != 0); step++) {
                            cursors[3] = (cursors[3] + 1) % game.creatures.length;
                        }
                    } else if (input.isRepeated(65536)) {
                        for (; step < game.creatures.length && (step == 0 || game.creatures[cursors[3]].hidden != 0); step++) {
                            // Adding the length before the modulo keeps the index from going
                            // negative when stepping back from 0.
                            cursors[3] = (cursors[3] - 1 + game.creatures.length) % game.creatures.length;
                        }
                    }
                }
            }
        }
        return outOfBoundsFlag;
    }

  /*
   * Draws the colony upgrade screen and steps the per-frame sequence that follows an upgrade. mode3
   * names the phase, and advancePhase moves it from fading timers, through counting pending stat
   * points into the colony, announcing stat gains and newly unlocked skills, and paying amounts out
   * to recipient cards, to opening item-carrying actors, until finish() ends it. drawUpgrade renders
   * the same phases, so both methods read the shared items vector, the cursors array and mode3. Most
   * phases wait for input 1048576 or button 17 before moving on, and the same input skips a counting
   * phase by granting everything left at once.
   */

    /**
     * Draws the screen for the current mode3: the upgrade list with previews in phase 0, only the
     * stage in phase 2, and in phases 3 and 4 the stage with its overlay under a black fade; other
     * phases draw nothing here.
     */
    private void drawUpgrade(Graphics g) {
        if(mode3==0) {
            Game.drawWindow(g,-1,"コロニー強化",222,196,0,false);
            Game.drawBox(g,12,27,49,111);
            g.setRgb(25,40,61);
            g.fillRect(14f,29f,46f,46f);
            g.setClip(14f,29f,46f,46f);
            game.drawPortrait(g,18,31);
            g.clearClip();
            for(int i=0;i<3;i++) {game.icons.drawCell(g,16f,87+i*16,88,i);}
            Game.drawBox(g,66,27,144,111);
            Game.drawBox(g,12,142,199,33);
            int type=-1;
            // With an empty list, type stays -1, so no preview is highlighted, no help text is
            // drawn and no prompt appears.
            if(items.size()>0) { type=((int[])((Object[])items.elementAt(cursors[0]))[1])[0]; }
            // the selected upgrade type is previewed in a different color
            int bonus=0;
            int color=25;
            // Type 2 previews the next rank's value on top of the base, drawn in color 77 instead
            // of the usual 25.
            if(type==2) {color=77;bonus=game.levels.valueAt(game.colony.rank+1,false);}
            game.drawNumber(g,color,(long)(bonus+game.levels.baseValue()),57,87,4);
            color=25;bonus=0;
            if(type==0) {color=77;bonus=102;}
            // Worked number: with rate 4096 the plain value is 409600/4096+1 = 101, and the type 0
            // preview adds 102, giving 419800/4096+1 = 103 after integer division.
            game.drawNumber(g,color,(long)((bonus+game.colony.score)*100/4096+1),57,103,4);
            color=25;bonus=0;
            if(type==1) {color=77;bonus=1;}
            game.drawNumber(g,color,(long)(bonus+game.colony.memberLimit()),57,119,4);
            int row=0;
            // Shows at most six rows starting at cursors[1], each 16 pixels tall; indexes past the
            // end of the list are skipped.
            for(int i=cursors[1];i<cursors[1]+6;i++,row++) {
                if(i<items.size()) {
                    int[]   entry=(int[])(((Object[])items.elementAt(i))[1]);
                    if(i==cursors[0]) {
                        g.setColor(Graphics.CURSOR);
                        g.fillRect(67,row*16+36-2,143f,16f);
                        Game.drawCursor(g,true,67,row*16+36-2,143,16,2);
                    }
                    g.setColor(Graphics.TEXT);
                    String s=Catalog.upgradeName(entry[0]);
                    g.setColor(Graphics.TEXT);
                    g.drawStyledText(TextStyle.parse("10, , +1"),s,73f,row*16+38-1);
                    // Cost text is drawn in the positive color when money covers it, otherwise in
                    // red.
                    if(game.colony.costOf(entry[0])<=game.colony.money()) {g.setColor(Graphics.POSITIVE);}
                    else {                          g.setRgb(0xff,0x0,0x0);}
                    g.drawStyledTextAligned(TextStyle.parse("10, , +1"),formatAmount((long)game.colony.costOf(entry[0]),"万"),204f,row*16+38-1,4);
                    // The item index is ORed into the low bits of the tag, so each row gets its
                    // own value.
                    Icon.place(g,3,67,row*16+36-2,143,16,0xd0000|i);
                }
            }
            // upgrade type -> index of its help text
            int help=-1;
            if(type==2) {help=0;}
            if(type==0) {help=1;}
            if(type==1) {help=2;}
            if(type==3) {help=3;}
            // Types outside 0 to 3 have no help text.
            if(help!=-1) {
                String[] lines=StringUtil.split(game.upgradeHelp[help],"\n");
                g.setColor(Graphics.TEXT);
                for(int i=0;i<lines.length;i++) {
                    TextStyle f=TextStyle.parse("12, -10, +7");
                    g.drawTextLine(f,lines[i],28,146+i*((Device.isLargeScreen())?16:12)-1+((Device.isLargeScreen())?0:6));
                }
            }
            g.setClip(11f,175f,200f,19f);
            game.sprites.draw(g,22f,202f,5);
            game.icons.draw(g,196f,198f,69);
            g.clearClip();
            if(type>=0) {
                // Same affordability test as the row colors, applied to the selected type.
                if(game.colony.costOf(type)<=game.colony.money()) {
                    g.setColor(Graphics.TEXT);
                    g.drawLabel("タッチで強化できます",111f,180f,2);
                } else {
                    g.setRgb(0xff,0x0,0x0);
                    g.drawLabel("お金が足りません",111f,180f,2);
                }
            }
        } else if(mode3==2) {
            game.stage.draw(g);
        } else if(mode3==3||mode3==4) {
            game.stage.draw(g);
            game.stage.drawOverlay(g,true);
            int trans=255-cursors[2];
            // Example: cursors[2] of 0 gives trans 255, and 300 clamps to 0.
            if(trans<0) {trans=0;} if(255<trans) {trans=255;}
            g.setRgb(0,0,0);
            g.setBlend(1,trans,255-trans);
            g.fillRect(0,0,display.getWidth(),display.getHeight());
            // Blend mode is reset right after the fill so later drawing is not faded.
            g.setBlend(0,0xff,0x0);
        }
    }

    // Steps the upgrade sequence by one frame; mode3 selects the phase.
    private boolean advancePhase() {
        // The world updates each frame before the phase logic, whatever the phase.
        game.world.update();
        setActive(true);
        if(mode3==0) {
            setButtons(Game.buttons[0],Game.buttons[0]);
            boolean done=true;
            // Phase 0 ends only when every timer has reached 0; each frame lowers each one by 3,
            // clamping at 0.
            for(int i=0;i<fadeTimers.length;i++) {
                fadeTimers[i]-=3;
                if(fadeTimers[i]<0) {fadeTimers[i]=0;} else {done=false;}
            }
            if(done) {
                tickDivisor=3;mode3=1;
            } else if(input.isPressed(1048576)) {
                for(int i=0;i<fadeTimers.length;i++) {fadeTimers[i]=0;}
                for(int i=0;i<pendingGains.length;i++) {game.colony.addStat(i,pendingGains[i]);}
                mode3=2;
            }
        } else if(mode3==1) {
            // counts the pending points into the colony a little each frame
            if(input.isPressed(1048576)) {
                for(int i=0;i<pendingGains.length;i++) {game.colony.addStat(i,pendingGains[i]);}
                tickDivisor=3;mode3=2;
            } else if(cursors[0]<pendingGains.length) {
                // Example with 10 pending and divisor 3: transfers of 3, 2, 1, 1 and 1 leave 2.
                // Then 2/3 is 0, so the divisor drops to 2 and 1 moves. Next the divisor drops to
                // 1 and the last 1 moves.
                int v=(pendingGains[cursors[0]]/tickDivisor);
                if(v==0) {
                    tickDivisor--;
                    if(tickDivisor>0) {
                        v=(pendingGains[cursors[0]]/tickDivisor);
                        pendingGains[cursors[0]]-=v;
                        game.colony.addStat(cursors[0],v);
                    } else {
                        // Taken once even a divisor of 1 yields 0; the stat is closed at 0, the
                        // divisor returns to 3 and cursors[0] moves to the next stat.
                        tickDivisor=1;
                        pendingGains[cursors[0]]--;
                        if(pendingGains[cursors[0]]>0) {game.colony.addStat(cursors[0],1);} else {tickDivisor=3;pendingGains[cursors[0]]=0;cursors[0]++;}
                        return(true);
                    }
                } else {
                    pendingGains[cursors[0]]-=v;
                    game.colony.addStat(cursors[0],v);
                }
            } else {
                tickDivisor=3;mode3=2;
            }
        } else if(mode3==2) {
            setButtons(Game.buttons[0],Game.buttons[17]);
            game.world.paused=true;
            // Waits with the world paused until input 1048576 or button 17 is pressed; until then
            // each frame returns here.
            if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);}}
            setButtons(Game.buttons[0],Game.buttons[0]);
            game.world.paused=false;
            newStats=game.colony.stats();
            int speedBefore=game.colony.totalSpeed();
            int magicBefore=game.colony.totalMagic();
            int attackBefore=game.colony.attack;
            int defenseBefore=game.colony.defense;
            // Each base stat grows by the delta between the stat arrays; totals are read before
            // and after so the messages can report the change in totals.
            game.colony.attack=game.colony.attack+(newStats[0]-oldStats[0]);
            game.colony.defense=game.colony.defense+(newStats[1]-oldStats[1]);
            game.colony.magic=game.colony.magic+(newStats[2]-oldStats[2]);
            game.colony.speed=game.colony.speed+(newStats[3]-oldStats[3]);
            items=new Vector();messageIndex=0;
            int speedAfter=game.colony.totalSpeed();
            int magicAfter=game.colony.totalMagic();
            int attackAfter=game.colony.attack;
            int defenseAfter=game.colony.defense;
            for(int i=0;i<newStats.length;i++) {
                int gain=newStats[i]-oldStats[i];
                // Magic and speed report the change in their totals, attack and defense the change
                // in their fields, and indexes from 4 up the raw delta.
                if(i==2) {
                    gain=magicAfter-magicBefore;
                } else if(i==3) {
                    gain=speedAfter-speedBefore;
                } else {
                    if(i==0) {gain=attackAfter-attackBefore;}
                    else if(i==1) {gain=defenseAfter-defenseBefore;}
                }
                if(gain!=0) {
                    // Stat name and gain are passed as one tab-joined string to fill the <0> and
                    // <1> placeholders.
                    items.addElement(new String(format("<0>が <1>アップした",Catalog.statName(i)+"\t"+gain)));
                }
            }
            // With no gains, the messages and the skill check are skipped and payouts follow.
            if(items.size()==0) {
                mode3=5;
            } else {
                game.playSound(10);
                for(int i=0;i<game.world.layers[0].groups.length;i++) {
                    if(game.world.layers[0].groups[i].size()>0) {
                        Meter   m=(Meter)(game.world.layers[0].groups[i].firstElement());
                        // An effect is placed 12 pixels above the first Meter of every non-empty
                        // group.
                        game.addEffect(0x8,(int)m.x,(int)m.y-12,1);
                    }
                }
                mode3=3;
            }
        } else if(mode3==3) {
            // shows the queued messages three at a time
            if(messageIndex<items.size()) {
                // Always adds three lines, padding with empty strings, so every batch is exactly
                // three lines.
                for(int i=messageIndex;i<messageIndex+3;i++) {
                    if(i<items.size()) {
                        String s=(String)(items.elementAt(i));
                        game.addMessage(s);
                    } else {
                        game.addMessage("");
                    }
                }
                messageWait=20;
                messageIndex+=3;
                mode3=4;
            } else {
                game.messageLog.removeAllElements();
                messageIndex=0;items=new Vector();
                int average=0;
                // Skills unlock against the integer mean of the four stat levels. For example,
                // levels 5, 6, 7 and 9 give 27/4 = 6, which unlocks requirements 0 to 6 but not 7.
                for(int i=0;i<4;i++) {average+=game.colony.statLevel(i,0);} average=average/4;
                for(int i=0;i<game.skills.length;i++) {
                    SlotDef sd=game.skills[i];
                    if(sd.state==1&&sd.requiredLevel>=0&&sd.requiredLevel<=average) {
                        // State 0 keeps the skill from unlocking again, so the next pass through
                        // this branch finds none and ends with effect.stop() and phase 5.
                        sd.state=0;
                        items.addElement(new String(format("<0>を覚えた",sd.name)));
                    }
                }
                if(items.size()>0) {
                    mode3=3;
                } else {
                    effect.stop();
                    mode3=5;
                }
            }
        } else if(mode3==4) {
            // Starting from 20, 21 frames pass before input is read.
            messageWait--;
            if(messageWait<0) {
                messageWait=0;
                game.world.paused=true;
                setButtons(Game.buttons[0],Game.buttons[17]);
                if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);} }
                mode3=3;
            }
        } else if(mode3==5) {
            setButtons(Game.buttons[0],Game.buttons[0]);
            // With no recipients, the sequence goes straight to the item check.
            if(entries2.size()<=0) {
                mode3=7;
            } else {
                // Skip grants every remaining amount at once.
                if(input.isPressed(1048576)) {
                    for(int i=0;i<recipientAmounts.length;i++) {
                        ((Card)entries2.elementAt(i)).gain(recipientAmounts[i]);
                    }
                    tickDivisor=3;mode3=6;return(true);
                }
                // Guards the division below: a divisor of 0 is reset to 3.
                if(tickDivisor==0) {tickDivisor=3;}
                // Same shrinking-divisor transfer as phase 1, over recipients with cursors[1] as
                // the index.
                if(cursors[1]<recipientAmounts.length) {
                    int v=(recipientAmounts[cursors[1]]/tickDivisor);
                    if(v==0) {
                        tickDivisor--;
                        if(tickDivisor>0) {
                            v=(recipientAmounts[cursors[1]]/tickDivisor);
                            recipientAmounts[cursors[1]]-=v;
                            ((Card)entries2.elementAt(cursors[1])).gain(v);
                        } else {
                            tickDivisor=1;
                            recipientAmounts[cursors[1]]--;
                            if(recipientAmounts[cursors[1]]>0) {
                                ((Card)entries2.elementAt(cursors[1])).gain(1);
                            } else {tickDivisor=3;recipientAmounts[cursors[1]]=0;cursors[1]++;}
                        }
                    } else {
                        recipientAmounts[cursors[1]]-=v;
                        ((Card)entries2.elementAt(cursors[1])).gain(v);
                    }
                } else {
                    mode3=6;
                }
            }
        } else if(mode3==6||mode3==9) {
            // Same confirm wait as phase 2, then on to the item check.
            setButtons(Game.buttons[0],Game.buttons[17]);
            game.world.paused=true;
            if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);} }
            setButtons(Game.buttons[0],Game.buttons[0]);
            game.world.paused=false;
            mode3=7;
        } else if(mode3==7) {
            // An itemId of Integer.MIN_VALUE marks an actor with no item; any non-null actor still
            // holding one switches to phase 8.
            ActorSprite[] actors=game.world.layers[1].actors;
            if(actors!=null) {
                for(int i=0;i<actors.length;i++) {if(actors[i]!=null&&actors[i].itemId!=Integer.MIN_VALUE) {mode3=8;}}
            }
            if(mode3==7) {
                // No items left: mode is reset, the world resumes and finish()'s result is
                // returned, the only return here not fixed at true.
                mode=0;
                setButtons(Game.buttons[0],Game.buttons[0]);
                game.world.paused=false;
                return(finish());
            } else {
                // staggered start for each actor that still carries an item
                int count=0;
                // Non-null actors get timers 30, 60, 90 and so on in array order, including actors
                // without items; null slots keep 0.
                slotTimers=new int[actors.length];
                for(int i=0;i<slotTimers.length;i++) {
                    if(actors[i]!=null) {
                        slotTimers[i]=(count+1)*30;count++;
                    }
                }
            }
        } else if(mode3==8) {
            ActorSprite[] actors=game.world.layers[1].actors;
            for(int i=0;i<slotTimers.length;i++) {
                // A timer of 30 is 19 after 11 frames, which is below 20, so that actor starts
                // opening, with its frame reset only once.
                slotTimers[i]--;
                if(actors[i]!=null&&slotTimers[i]<20) {
                    if(!actors[i].opening) {actors[i].animFrame=0;}
                    actors[i].opening=true;
                }
                // On the last frame of animation set 10, the item is handed over once and itemId
                // is cleared.
                if(actors[i]!=null&&actors[i].animFrame==game.effectSprites.animations[10].frameCount()-1) {
                    if(actors[i].itemId!=Integer.MIN_VALUE) {
                        game.addMessage(format("<0>を手に入れた",game.goods[actors[i].itemId].name));
                        game.goods[actors[i].itemId].add(1);
                        actors[i].itemId=Integer.MIN_VALUE;
                    }
                }
            }
            // Done only when every timer is at or below -10 and every non-null actor is empty and
            // on its last frame; with timers 30 and 60, at least 70 frames pass.
            boolean done=true;
            for(int i=0;i<actors.length;i++) {
                if(-10<slotTimers[i]) {done=false;}
                if(actors[i]!=null&&actors[i].itemId!=Integer.MIN_VALUE) {done=false;}
                if(actors[i]!=null&&actors[i].animFrame!=game.effectSprites.animations[10].frameCount()-1) {done=false;}
            }
            // Phase 9 waits for confirmation like phase 6, after which phase 7 finds no items and
            // finishes.
            if(done) {mode3=9;}
        }
        return(true);
    }

  /*
   * Runs a facility screen. drawPanel paints one of two views: a scrollable item list with a details
   * box, or an item-use animation with a stat table. updateShopPage advances a small mode machine for
   * demolition confirmation and for stocking items into the actor's slots. Both read the shared
   * fields mode3, cursors, items and actor. items must hold at least one entry before any row is
   * read, and actor must be set for the use view and for the stock and demolish paths. Dialogs
   * opened by updateShopPage are polled on later calls through the dialog field and its scale.
   */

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
				g.drawStyledText(TextStyle.parse("10, , +1"), "アイテム名", 49, 28);

				// With an actor the header shows both a count and a use-count column; without one
				// the count header moves to x 184 into the freed column.
				if (actor != null) {
					g.drawStyledText(TextStyle.parse("10, -7, +1"), "個数", 143, 28);
					g.drawStyledText(TextStyle.parse("10, +1, +1"), "回数", 184, 28);
				}
				else g.drawStyledText(TextStyle.parse("10, -18, +1"), "個数", 184, 28);

				// スクロールバー
				drawCompare(g, 215, 45, 100, items.size(), 6, 917504, 851968);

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

						if (item.status == 0)
							game.icons.draw(g, 22, 46 + i2 * 16 + 2, 58);

						g.setColor(Graphics.COLOR_TEXT);
						g.drawString(item.name, 48, 49 + i2 * 16);

						if (actor != null)
							g.drawStyledTextAligned(TextStyle.parse("12, -7, "), format("<0>個", Game.formatNumber((long) item.getCount())), 168, 49 + i2 * 16, 4);
						else g.drawStyledTextAligned(TextStyle.parse("12, -7, "), format("<0>個", Game.formatNumber((long) item.getCount())), 206, 49 + i2 * 16, 4);

						if (actor != null)
						{
							g.setColor(Graphics.COLOR_HEADER);
							g.drawStyledTextAligned(TextStyle.parse("12, -3, "), format("<0>回", actor.itemCounts[item.id]), 206, 49 + i2 * 16, 4);
						}
						// The touch id ORs 0xd0000 with the absolute list index so a tap
						// identifies its row; a sound is passed only when an actor is set.
						Icon.addTouchArea(g, 11, 13, 46 + i2 * 16, 197, 16, 0xd0000 | i, actor != null ? TouchOption.of(16) : null);
					}
				}

				// 說明
				Game.drawBox(g, 12, 148, 199, 44);

				g.setColor(Graphics.COLOR_LABEL);
				if (actor != null)
					g.drawStyledText(TextStyle.parse("10, , +1"), "相性", 18, 175);

				g.drawStyledText(TextStyle.parse("10, , +1"), "教養", 81, 175);
				g.drawStyledText(TextStyle.parse("10, +10, +1"), "娯楽", 147, 175);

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
				if (firstUse && 2 <= phase2 && iconBase.isBlinkOn()) game.icons.draw(g, 92, 33, 89);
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
				g.drawStyledTextAligned(TextStyle.parse("10, +18, +1"), "教養", 17, 117, gy);

				// Buildings of category 6 label the lower-left cell as a price instead of an
				// admission fee.
				if (building.category != 6)
					g.drawStyledTextAligned(TextStyle.parse("10, +18, +1"), "見学料", 17, 137, gy);
				else g.drawStyledTextAligned(TextStyle.parse("10, +18, +1"), "価格", 17, 137, gy);

				g.drawStyledTextAligned(TextStyle.parse("10, +18, +1"), "娯楽", 115, 117, gy);
				g.drawStyledTextAligned(TextStyle.parse("10, +18, +1"), "維持費", 115, 137, gy);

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
						{actor.upkeep, actor.comfort, actor.appeal, actor.quality};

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

	private boolean updateShopPage()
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
				dialog = createDialog(format("<0>を撤去しますか", actor.getBuilding().name));
				showDialog(dialog);
			}
			else
			{
				// In browse mode cursors[0] wraps against game.player.slotCount, not items.size().
				cursors[0] = wrapIndex(cursors[0], game.player.slotCount, 0);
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
							dialog = createChoice(format("<0>の在庫を破棄して\n商品を入れ替えます", game.items[slot[0]].name), 1);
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

  /*
   * Draws two facility menus from this screen's state: a request board with two tabs and a research
   * facility with a building list and an item picker. The integer mode3 picks the view in each
   * method: 0 draws the list and 1 draws the detail or selection page. The cursors array holds
   * selections and scroll positions, and the vector fields supply the rows. Each drawn row also
   * registers a touch area whose id ORs a base constant with the row's list index, so input code can
   * map a tap back to that entry. Neither method changes any field.
   */

    /**
     * With mode3 0 this shows up to four requests from items (tab 0) or itemsA (tab 1), starting
     * at cursors[2]. With mode3 1 it shows the request at cursors[1] from the same tab's list. Any
     * other mode3 value draws nothing.
     */
    private void drawRequests(Graphics g) {
        String tabNames[] = { "\u672A\u89E3\u6C7A", "\uFF78\uFF98\uFF71\u6E08" };
        if (mode3 == 0) {
            Game.drawWindow(g, -1, "\u4F9D\u983C", 222, 200, 0, false);
            Game.drawPanel(g, 12, 44, 199, 150);
            // Tabs sit 66 px apart, so tab 1's frame starts at x 10+66+4-1 = 79. The tab whose
            // index equals cursors[0] gets the darker frame and text.
            for (int i = 0; i < tabNames.length; i++) {
                int frameColor = Graphics.rgb(209, 229, 198);
                int fillColor = Graphics.rgb(226, 233, 219);
                int textColor = Graphics.rgb(147, 167, 142);
                if (cursors[0] == i) {
                    frameColor = Graphics.rgb(153, 198, 129);
                    fillColor = Graphics.rgb(247, 247, 237);
                    textColor = Graphics.rgb(15, 55, 4);
                }
                g.setColor(frameColor);
                g.drawRect(10 + i * 66 + 4 - 1, 25, 62, 17);
                g.setColor(fillColor);
                g.fillRect(10 + i * 66 + 5 - 1, 26, 61, 16);
                g.setColor(textColor);
                g.drawString(TextStyle.of("10, , +1"), tabNames[i], 10 + i * 66 + 35 - 1, 29, 2);
            }

            // The pointer follows the active tab: x is 4 for tab 0 and 70 for tab 1.
            Game.drawPointer(g, 5 + 66 * cursors[0] - 1, 29, 74);
            // The list and the tab name default to tab 0 and switch together, so the count and the
            // empty message always describe the same tab.
            Vector list = items;
            String tabName = tabNames[0];
            if (cursors[0] == 1) {
                tabName = tabNames[1];
                list = itemsA;
            }
            g.setColor(Graphics.COLOR_HEADER);
            if (list.size() > 0)
                g.drawString(formatCount("\u5168 <0>\u4EF6", list.size()), 207, 28, 4);
            drawCompare(g, 214, 45, 148, list.size(), 4, 983040, 917504);
            if (list.size() <= 0) {
                g.setColor(Graphics.COLOR_HEADER);
                // Only the Japanese branch puts the tab name into the template through formatText;
                // the other branch passes the template to Lang.translate unchanged.
                g
                        .drawString(
                                Lang.isJapanese()
                                        ? formatText("<0>\u306F\u3042\u308A\u307E\u305B\u3093", Lang
                                                .translate(tabName))
                                        : Lang.translate("<0>\u306F\u3042\u308A\u307E\u305B\u3093"), 111,
                                64, 2);
            }
            else {
                // Indices run from cursors[2] through cursors[2]+3, and indices past the end are
                // skipped, so a short last page leaves empty rows. Rows are 38 px apart, so the
                // boxes start at y 45, 83, 121 and 159.
                for (int index = cursors[2], row = 0; index < cursors[2] + 4; row++, index++)
                    if (index < list.size()) {
                        Request request = (Request) list.elementAt(index);
                        int rowY = row * 38;
                        g.setColor(187, 187, 187);
                        g.drawRect(13, rowY + 45, 196, 36);
                        game.sprites.drawSprite(g, 14, rowY + 46, 84);
                        g.setColor(220, 229, 239);
                        g.drawRect(14, rowY + 46, 194, 34);
                        // The highlight compares the list index with cursors[1], not the row
                        // number, so it scrolls with the list.
                        if (index == cursors[1]) {
                            g.setColor(Graphics.COLOR_SELECT);
                            g.fillRect(15, rowY + 47, 23, 33);
                            g.fillRect(45, rowY + 48, 159, 15);
                            Game.drawSelection(g, true, 45, rowY + 48, 159, 15, 2);
                        }
                        request.drawIcon(g, 27, rowY + 80);
                        if (cursors[0] == 1)
                            game.sprites.drawSprite(g, 16, rowY + 56, 85);
                        if (request.status == 0)
                            game.sprites.drawSprite(g, 15, rowY + 47, 58);
                        g.setColor(Graphics.COLOR_TEXT);
                        g.drawString(TextStyle.of("10, , +1"), request.getText(), 123, rowY + 51, 2);
                        // Three states are checked in order. active 0 shows a fixed label;
                        // otherwise ready 1 shows request.cost in weeks; otherwise the remaining
                        // countdown is shown in red.
                        if (request.active == 0) {
                            g.setColor(Graphics.COLOR_LABEL);
                            g.drawString("\uFF78\uFF98\uFF71\u6E08\u307F", 203, rowY + 67, 4);
                        }
                        else if (request.suspended == 1) {
                            g.setColor(Graphics.COLOR_HEADER);
                            g.drawString(TextStyle.of("12, -70, "), "\u671F\u9650", 146, rowY + 67);
                            g.setColor(Graphics.COLOR_LABEL);
                            g.drawString(formatCount("<0>\u9031", request.cost), 203, rowY + 67, 4);
                        }
                        else {
                            g.setColor(Graphics.COLOR_HEADER);
                            g.drawString(TextStyle.of("12, -70, "), "\u6B8B\u308A", 146, rowY + 67);
                            // round the remaining ticks up to whole weeks
                            int weeks = request.timeLeft / Game.WEEK_FRAMES;
                            // For example, a countdown of 501 gives 501/250 = 2 with remainder 1,
                            // so 3 weeks are shown; exactly 500 gives 2.
                            if (request.timeLeft % Game.WEEK_FRAMES != 0)
                                weeks++;
                            g.setColor(255, 0, 0);
                            g.drawString(formatCount("<0>\u9031", weeks), 203, rowY + 67, 4);
                        }
                        // The touch area covers the whole row box. The index sits in the low bits
                        // of the id, so it stays recoverable only while it is below the constant's
                        // lowest set bit.
                        Icon.addTouchArea(g, 11, 13, rowY + 45, 196, 36, 917504 | index,
                                TouchOption.of(16).withMargin(0, 0, 5, -5));
                    }

            }
        }
        else if (mode3 == 1) {
            Vector list = items;
            if (cursors[0] == 1)
                list = itemsA;
            // The title shows a 1-based position: cursors[1] = 0 in a list of five reads 1/5.
            Game.drawWindow(g, -1, formatText("<0>\u4F9D\u983C", Lang.translate(tabNames[cursors[0]])) + " "
                    + (1 + cursors[1]) + "/" + list.size(), 222, 200, 0, true);
            game.sprites.drawSprite(g, 15, 37, 84);
            g.setColor(68, 147, 149);
            g.drawRect(15, 37, 24, 34);
            // elementAt is not guarded, so cursors[1] must be a valid index in the chosen list. On
            // an empty list Vector throws ArrayIndexOutOfBoundsException.
            Request request = (Request) list.elementAt(cursors[1]);
            request.drawIcon(g, 29, 68);
            if (request.status == 0)
                game.sprites.drawSprite(g, 15, 67, 58);
            Game.drawPanel(g, 48, 31, 162, 43);
            game.sprites.drawSprite(g, 37, 48, 86);
            game.sprites.drawSprite(g, 7, 27, 90);
            game.drawNumber(g, 25, (long) (request.type + 1), 22, 26);
            String detail = request.getDetail();
            // Outside Japanese, the <po=m> markers are removed before the text is split into
            // lines.
            if (!Lang.isJapanese())
                detail = detail.replaceAll("<po=m>", "");
            g.setColor(Graphics.COLOR_TEXT);
            String lines[] = StringUtil.split(detail, "<br>");
            if (lines.length > 0) {
                String longest = "";
                // maxLength starts at Integer.MIN_VALUE, so the first line always becomes the
                // candidate, even if it is empty. After that, only a strictly longer line replaces
                // it, so ties keep the earliest line.
                int maxLength = 0x80000000;
                for (int i = 0; i < lines.length; i++)
                    if (maxLength < lines[i].length()) {
                        maxLength = lines[i].length();
                        longest = lines[i];
                    }

                // Every line takes its x from the first element of the array that measureString
                // returns for the longest line.
                int origin[];
                if (Lang.isJapanese()) {
                    origin = g.measureString(longest);
                }
                else {
                    // The same Font object is set to size 10 for measuring and then to 12
                    // afterward. It is passed back to setFont both times, so the Graphics always
                    // holds the current size.
                    Font font = g.getFont();
                    font.setSize(10);
                    g.setFont(font);
                    origin = g.measureString(longest);
                    font.setSize(12);
                    g.setFont(font);
                }
                // The block is centred vertically around y 52. With three lines, offset = 2*7/2 =
                // 7, so lineY is 45, 59 and 73, and the text is drawn 8 px higher at 37, 51 and
                // 65. Two lines give 7/2 = 3 through integer division.
                int offset = ((lines.length - 1) * 7) / 2;
                int i = 0;
                while (i < lines.length) {
                    int lineY = 52 - offset + i * 14;
                    g.drawString(TextStyle.of("10, , +1"), lines[i], origin[0], lineY - 2 - 2 - 4);
                    i++;
                }
            }
            Game.drawPanel(g, 12, 79, 199, 100);
            g.setColor(255, 237, 229);
            g.fillRect(25, 90, 174, 7);
            g.fillRect(25, 106, 174, 7);
            g.fillRect(25, 122, 174, 7);
            g.setColor(Graphics.COLOR_LABEL);
            g.drawString(TextStyle.of("12, -5, "), "\u5834\u6240", 41, 85 - 2);
            g.drawString("\u5FC5\u9700\u54C1", 35, 99);
            // A request that is ready, or no longer active, shows its cost as the period;
            // otherwise the countdown is rounded up to weeks as in the list view. Japanese text is
            // drawn at x 106, and other languages at x 150 with the extra argument 2.
            if (request.suspended == 1 || request.active == 0) {
                g.setColor(Graphics.COLOR_LABEL);
                g.drawString(TextStyle.of("12, +6, "), "\u671F\u9593", 41, 115);
                g.setColor(Graphics.COLOR_TEXT);
                if (Lang.isJapanese())
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", request.cost),
                            106, 115);
                else
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", request.cost),
                            150, 115, 2);
            }
            else {
                g.setColor(Graphics.COLOR_LABEL);
                g.drawString(TextStyle.of("12, -10, "), "\u6B8B\u308A", 41, 115);
                g.setColor(255, 0, 0);
                // round the remaining ticks up to whole weeks
                int weeks = request.timeLeft / Game.WEEK_FRAMES;
                if (request.timeLeft % Game.WEEK_FRAMES != 0)
                    weeks++;
                if (Lang.isJapanese())
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", weeks), 106, 115);
                else
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", weeks), 150, 115, 2);
            }
            g.setColor(Graphics.COLOR_TEXT);
            // Mode 2 shows a route from startPlanet to goalPlanet; every other mode shows only goalPlanet.
            // Both values index game.planets directly.
            if (request.mode != 2)
                if (Lang.isJapanese())
                    g.drawString(game.planets[request.goalPlanet].name, 106, 85 - 2);
                else
                    g.drawString(TextStyle.of("10, -10, +1"), game.planets[request.goalPlanet].name, 150, 85 - 2, 2);
            else
                g.drawString(TextStyle.of("10, +10, +1"), game.planets[request.startPlanet].name + "\u2192"
                        + game.planets[request.goalPlanet].name, 132, 85 - 2, 2);
            String requiredText = request.getRewardText();
            // Only mode 3 colours the required text by canAfford: label colour when true, red when
            // false. Other modes use the plain text colour.
            if (request.mode == 3) {
                if (request.canAfford())
                    g.setColor(Graphics.COLOR_LABEL);
                else
                    g.setColor(255, 0, 0);
            }
            else {
                g.setColor(Graphics.COLOR_TEXT);
            }
            g.drawString(TextStyle.of("10, +10, +1"), requiredText, 132, 101 - 2, 2);
            g.setColor(246, 214, 172);
            g.drawRect(25, 130, 173, 47);
            g.drawRect(25, 130, 56, 47);
            g.setColor(255, 242, 229);
            g.drawRect(26, 131, 54, 45);
            g.setColor(255, 224, 204);
            g.fillRect(27, 132, 53, 44);
            g.setColor(255, 250, 208);
            g.fillRect(82, 131, 116, 46);
            g.setColor(Graphics.COLOR_LABEL);
            g.drawString(TextStyle.of("12, -10, "), "\u5831\u916C", 41, 149 - 2);
            if (request.rewards.length > 0) {
                // Rewards are stacked 18 px apart and shifted up by 9*(n-1)/2 to stay centred. Two
                // rewards give offset 4, so they are drawn at y 139 and 157. A single reward has
                // offset 0 and uses baseY 148 instead of 143.
                int offset = (9 * (request.rewards.length - 1)) / 2;
                int baseY = 143;
                if (offset == 0)
                    baseY = 147 + 1;
                g.setColor(Graphics.COLOR_TEXT);
                for (int i = 0; i < request.rewards.length; i++) {
                    // Each reward row starts with its kind. For kind 0, slot 1 indexes
                    // game.itemTypes and slot 2 is the count; for kind 1, slot 1 is an amount. Any
                    // other kind draws nothing.
                    int kind = request.rewards[i][0];
                    if (kind == 0) {
                        g.drawString(game.itemTypes[request.rewards[i][1]].name, 85, (baseY + i * 18) - offset);
                        g.drawString(
                                Lang.isJapanese() ? formatText("<0>\u500B", Game.formatNumber((long) request.rewards[i][2]))
                                        : "x" + Game.formatNumber((long) request.rewards[i][2]), 195, (baseY + i * 18)
                                        - offset, 4);
                    }
                    if (kind == 1)
                        g.drawString(formatAmount((long) request.rewards[i][1], "\u4E07"), 85, (baseY + i * 18) - offset);
                }

            }
            // The button appears only on tab 0 for a request with ready 1. Its touch area, id 4,
            // uses g.lastBounds, so it must be added right after drawTextButton.
            if (cursors[0] == 0) {
                if (request.suspended == 1) {
                    g.drawTextButton("\u5F15\u304D\u53D7\u3051\u308B", 111, 184, Graphics.COLOR_TEXT, true,
                            Graphics.COLOR_SELECT, 2, 2, 0);
                    Game.drawSelection(g, true, g.lastBounds, 2);
                    Icon.addTouchArea(g, 4, g.lastBounds);
                }
                else {
                    g.drawString("\u5F15\u304D\u53D7\u3051\u3066\u3044\u307E\u3059", 111, 184, 2);
                }
            }
            else {
                g.setColor(Graphics.COLOR_LABEL);
                g.drawString("\u89E3\u6C7A\u6E08\u307F\u3067\u3059", 111, 184, 2);
            }
        }
    }

    /**
     * With mode3 0 this lists items as Building2 rows, starting at cursors[1], with the selection
     * at cursors[0]. With mode3 1 it lists eligibleCrops, starting at cursors[3], with the
     * selection at cursors[2].
     */
    private void drawResearchLab(Graphics g) {
        if (mode3 == 0) {
            Game.drawWindow(g, -1, actor.getSpec().name, 222, 200, 0, false);
            // The clip limits the frame sprite to the header strip; it is reset before the header
            // text is drawn.
            g.clipRect(9, 25, 207, 17);
            game.frameImage.drawSprite(g, 18, 53, 1);
            g.resetClip();
            g.setColor(Graphics.COLOR_HEADER);
            g.drawString("\u7814\u7A76\u5185\u5BB9", 38, 29);
            g.drawString("\u77E5\u8B58\uFF8E\uFF9F\uFF72\uFF9D\uFF84", 152, 29);
            Game.drawPanel(g, 12, 44, 198, 106);
            drawCompare(g, 214, 45, 105, items.size(), 6, 917504, 851968);
            int row = 0;
            // Six rows, 17 px apart, starting at the list index in cursors[1].
            for (int index = cursors[1]; index < cursors[1] + 6; index++, row++)
                if (index < items.size()) {
                    Building2 building2 = (Building2) items.elementAt(index);
                    // The last argument picks sprite frame 1 for a nonzero kind and frame 0
                    // otherwise.
                    game.sprites.drawSprite(g, 14, 47 + row * 17 - 1, 93, building2.kind != 0 ? 1 : 0);
                    if (cursors[0] == index) {
                        g.setColor(Graphics.COLOR_SELECT);
                        g.fillRect(31, 47 + row * 17, 170, 15);
                    }
                    g.setColor(231, 231, 226);
                    g.drawRect(30, 46 + row * 17, 133, 17);
                    g.drawRect(163, 46 + row * 17, 46, 17);
                    // A positive output is drawn as a number: in style 25 when the player's
                    // points reach it, and in style 78 otherwise. Zero or less draws two
                    // sprites instead.
                    if (building2.getOutput() > 0) {
                        // the required points are drawn in another style when not yet reached
                        if (building2.getOutput() <= game.player.points)
                            game.drawNumber(g, 25, (long) building2.getOutput(), 194, 50 + row * 17, 4);
                        else
                            game.drawNumber(g, 78, (long) building2.getOutput(), 194, 50 + row * 17, 4);
                    }
                    else {
                        game.sprites.drawSprite(g, 11 + 167, 50 + row * 17, 25, 15);
                        game.sprites.drawSprite(g, 20 + 167, 50 + row * 17, 25, 15);
                    }
                    if (cursors[0] == index)
                        Game.drawSelection(g, true, 31, 47 + row * 17, 170, 15, 2);
                    g.setColor(Graphics.COLOR_TEXT);
                    g.drawString(TextStyle.of("10, , +1"), building2.name, 35, 49 + row * 17);
                    // The marker sprite is drawn only when enabled and kind are both 0.
                    if (building2.enabled == 0 && building2.kind == 0)
                        game.sprites.drawSprite(g, 10, 50 + row * 17 - 1, 58);
                    Icon.addTouchArea(g, 11, 31, 47 + row * 17, 170, 15, 851968 | index, TouchOption.of(16));
                }

            Game.drawPanel(g, 12, 155, 198, 23);
            g.setColor(111, 141, 176);
            g.drawRect(14, 157, 194, 19);
            g.drawLine(75, 158, 75, 175);
            g.setColor(54, 79, 109);
            g.drawLine(14, 157, 208, 157);
            g.setColor(50, 74, 255);
            g.fillRect(15, 158, 60, 18);
            g.setColor(210, 255, 248);
            g.fillRect(76, 158, 132, 18);
            g.setColor(255, 255, 255);
            g.drawString("\u7DAD\u6301\u8CBB", 23, 161);
            Game.drawNumberText(g, "" + actor.getUpkeep(), 79, 141, 162, 2, (byte) 0);
            // Integer.MIN_VALUE in researchId means no research is running; any other value
            // replaces the button with red text. The else branch reads items at cursors[0]
            // unguarded, so items must not be empty there.
            if (actor.researchId != 0x80000000) {
                g.setColor(255, 0, 0);
                g.drawString("\u7814\u7A76\u4E2D\u3067\u3059", 111, 183, 2);
            }
            else if (((Building2) items.elementAt(cursors[0])).kind != 0)
                g.drawTextButton("\u30BF\u30C3\u30C1\u3067\u7814\u7A76\u958B\u59CB\u3057\u307E\u3059", 111, 183,
                        Graphics.COLOR_TEXT, false, Graphics.COLOR_SELECT, 2, 0, 0);
            else
                g.drawTextButton("\u30BF\u30C3\u30C1\u3067\uFF71\uFF72\uFF83\uFF91\u3092\u9078\u629E\u3057\u307E\u3059", 111, 183,
                        Graphics.COLOR_TEXT, false, Graphics.COLOR_SELECT, 2, 0, 0);
        }
        else if (mode3 == 1) {
            Game.drawWindow(g, -1, "\u30A2\u30A4\u30C6\u30E0\u9078\u629E", 222, 196, 0, false);
            g.clipRect(9, 25, 207, 17);
            game.frameImage.drawSprite(g, 18, 53, 1);
            game.sprites.drawSprite(g, 201, 28, 47);
            g.resetClip();
            g.setColor(Graphics.COLOR_HEADER);
            g.drawString("\u30A2\u30A4\u30C6\u30E0\u540D", 49, 28);
            g.drawString(TextStyle.of("12, -10, "), "\u500B\u6570", 156, 28);
            drawCompare(g, 215, 45, 100, eligibleCrops.size(), 6, 1048576, 983040);
            Game.drawPanel(g, 12, 44, 199, 101);
            int row = 0;
            // Six rows, 16 px high, starting at cursors[3]; the row whose index equals cursors[2]
            // is highlighted and framed.
            for (int index = cursors[3]; index < cursors[3] + 6; index++, row++)
                if (index < eligibleCrops.size()) {
                    if (index == cursors[2]) {
                        g.setColor(Graphics.COLOR_SELECT);
                        g.fillRect(13, 46 + row * 16, 197, 16);
                        Game.drawSelection(g, true, 13, 46 + row * 16, 197, 16, 3);
                    }
                    Item item = (Item) eligibleCrops.elementAt(index);
                    Game.drawItemIcon(g, item.icon, 26, 46 + row * 16);
                    // The marker sprite is drawn for items whose step is 0.
                    if (item.status == 0)
                        game.sprites.drawSprite(g, 22, 48 + row * 16, 58);
                    g.setColor(Graphics.COLOR_TEXT);
                    g.drawString(item.name, 48, 49 + row * 16);
                    g.drawString(TextStyle.of("12, -15, "), formatText("<0>\u500B", Game.formatNumber((long) item.getCount())), 192,
                            49 + row * 16, 4);
                    Icon.addTouchArea(g, 11, 13, 46 + row * 16, 197, 16, 983040 | index, TouchOption.of(16));
                }

            Game.drawPanel(g, 12, 150, 199, 40);
            // cursors[2] must be a valid index in eligibleCrops. A positive reserved count shows
            // the product name and the count; otherwise one fixed line is centred lower in the
            // panel.
            Item selected = (Item) eligibleCrops.elementAt(cursors[2]);
            g.setColor(Graphics.COLOR_TEXT);
            if (selected.uses > 0) {
                g.drawString(formatText("<0>\u304C\u3067\u304D\u307E\u3059", selected.getProductName()), 111, 158 - 3, 2);
                g.drawString(TextStyle.of("12, -10, "), "\u7814\u7A76\u56DE\u6570", 61, 178 - 3);
                g.drawString(TextStyle.of("12, +15, +2"), formatText("<0>\u56DE", Game.formatNumber((long) selected.uses)), 155,
                        176 - 3, 4);
            }
            else {
                g.drawString("\u4F55\u304C\u3067\u304D\u308B\u304B\u308F\u304B\u308A\u307E\u305B\u3093", 111, 168 - 3, 2);
            }
        }
    }

  /*
   * Drives a facility-related menu screen with three sub-screens, all switched by mode3.
   * updateCardPicker handles a paged grid for picking researches into cellCosts slots, optionally
   * charging knowledge points. drawFacilityList renders either a per-category list of facilities with money
   * totals or the rows of one category. updateResearchResult runs a timed drop animation and then rolls and
   * commits a reward to the town, an equipment entry or a research. The shared cursors array is
   * reused with different meanings in each routine, and getValue exposes parts of it to touch
   * handling through tagged keys.
   */

	private boolean updateCardPicker() {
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
			int lastPageIndex = game.cards.length / 10;

			if (game.cards[game.cards.length - 1].lockState == 1) {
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

				if ((index < game.cards.length)
						&& (game.cards[index].lockState == 0)) {
					// With no slot array there is nothing to assign into, so confirm only switches
					// to the detail sub-screen.
					if (cellCosts == null) {
						mode3 = 1;

					} else {
						if (game.cards[index].count() <= 0) {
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
							if ((pickMode == 1) || (pickMode == 2)) {
								return finish();
							}

						} else if (cellCost == 0) {
							if (pickMode == 1) {
								game.cards[index].viewed = 1;
								cellCosts[cursor] = index;
								return finish();
							}

							if (pickMode == 2) {
								if (game.player.points >= game.cards[index].cost) {
									game.cards[index].viewed = 1;
									game.player.points -= game.cards[index].cost;
									cellCosts[cursor] = index;
									return finish();
								} else {
									// The screen is deactivated before the dialog is pushed, so it
									// stops taking input while the shortage message is shown.
									setActive(false);
									push(createChoice(format(
											"<0>\u304C\n\u305F\u308A\u307E\u305B\u3093\u3002",
											Lang.translate("\u77E5\u8B58ﾎﾟｲﾝﾄ")), 0));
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

	private void drawFacilityList(Graphics p) {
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
							15, 917504 | row, TouchOption.of(16));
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

	private boolean updateResearchResult() {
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

						int baseOutput = game.player.speed + outputDelta;
						int newOutput = game.player.speed + outputDelta;
						// The projection applies the percentage rate plus the level delta to the
						// shifted base. For example, output 100, delta 10, rate 20 and level 5
						// give 110 + 110 * 25 / 100 = 137.
						newOutput = baseOutput + (newOutput * (game.player.intelligence + levelDelta)) / 100;
						int baseUpkeep = game.player.attack + upkeepDelta;
						int newUpkeep = game.player.attack + upkeepDelta;
						newUpkeep = baseUpkeep + (newUpkeep * (game.player.intelligence + levelDelta)) / 100;
						shownGains = new int[] { levelDelta, newOutput - game.player.speed(), inputDelta,
								newUpkeep - game.player.attack() };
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
					Item equip = game.items[reward.getTargetId()];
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

							if ((equip.maxPower * 2) < (equip.price + bonusValues[0])) {
								bonusValues[0] = (5 + grade) - 1;
							}

							if (equip.maxSkill < (equip.quality + bonusValues[1])) {
								if (Game.roll(100) <= (grade * 5)) {
									bonusValues[1] = Game.randomBetween(
											0, 2);
								}
							}

							if (equip.maxStamina < (equip.stock + bonusValues[2])) {
								bonusValues[2] = equip.maxStamina
										- equip.stock;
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
					game.cards[reward.getTargetId()].addLevel(1);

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
						game.player.intelligence += deltas[0];
						game.player.speed += deltas[1];
						game.player.hp += deltas[2];
						game.player.attack += deltas[3];
					}

					if ((menuOwner.kind == 2) || (menuOwner.kind == 4)
							|| (menuOwner.kind == 3)) {
						game.skills[menuOwner.maxUnits].state = 0;
						SlotDef slot = game.skills[menuOwner.maxUnits];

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
						Item equip = game.items[reward.getTargetId()];
						equip.price += bonusValues[0];
						equip.quality += bonusValues[1];
						equip.stock += bonusValues[2];
					}

					if ((reward != null) && (reward.category() == 0) && (game.items[reward.getTargetId()].type == 4)) {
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

  /*
   * Draws one frame of a multi-purpose menu screen, choosing what to paint from `level` and, inside
   * some levels, from `menuMode`, `mode3` and `kind`. The static tables near the top describe the
   * five rows of the settings panel and are all indexed by the same row number. Each control is
   * painted and registered as a touch area through `Icon` in the same pass, so input handling can
   * map a touch to the code given here. Most fields are filled in by other code before their level
   * is shown; `draw` mainly reads them and moves a few animation counters forward. The frame is
   * ended in a `finally` block, so it is closed even when nothing level-specific is drawn.
   */

   @Override
   public final void draw(Graphics g) {
      // Base content is drawn first, so everything below paints over it.
      super.draw(g);
      // Level 53 centres a 240-pixel-tall layout vertically. For example, a 320-pixel screen gives
      // an origin y of scrollOffset + 40.
      if (this.level == 53) {
         g.setOrigin(this.scrollX, this.scrollOffset + (screen.getHeight() - 240) / 2);
      }

      try {
         // While active2 is set, delayFrames is positive or running is false, no level content is
         // drawn. The finally block still ends the frame.
         if (!this.active2 && this.delayFrames <= 0 && this.running) {
            if (this.level == 0) {
               game.map.drawLayer(g, true, true);
               // The row size is elements 4 and 5 of the frame-2 icon rect scaled to 125%. An
               // 80-pixel width gives rowWidth 100.
               int[] rect = game.icons.frames[2].getRect(0, 0);
               int rowWidth = rect[4] * 125 / 100;
               int rowHeight = rect[5] * 125 / 100;
               String[] items = this.labels;
               int selected = lastSelected;
               int count = this.lastCount;
               boolean showCursor = this.labels2 == null;
               int[] counts = this.itemCounts;
               // Caps the grow-in at 3 rows' worth. Each row's clip is scaled by visible / 3, so
               // with lastCount 1 and rowWidth 100 every row is clipped to 33 pixels wide,
               // reaching full size at 3.
               int visible = count < 3 ? count : 3;

               // Rows grow in as the open animation advances.
               for (int i = 0; i < items.length; ++i) {
                  g.clipTo(2.0F, (float)(i * rowHeight + 25), (float)(rowWidth * visible / 3), (float)(rowHeight * visible / 3));
                  Game.drawScaledSprite(g, game.icons, 2, 125, 1, 2, i * rowHeight + 25);
                  if (counts[i] >= 0) {
                     Game.drawScaledSprite(g, game.icons, 37, 125, counts[i], 6, i * rowHeight + 25 + 2);
                  }

                  Panel.reset();
                  // The touch code carries the row index in its low bits, so a touch on a row
                  // reports which row was hit.
                  Icon.addArea(g, 8, 2, rowHeight * i + 25, rowWidth, rowHeight, 786432 | i);
               }

               // The clip is lifted so the selected row can be drawn again at full size, with
               // frame 0 over its frame-1 background, whatever the grow-in state.
               g.restoreClip();
               Game.drawScaledSprite(g, game.icons, 2, 125, 0, 2, selected * rowHeight + 25);
               if (counts[selected] >= 0) {
                  Game.drawScaledSprite(g, game.icons, 37, 125, counts[selected], 6, selected * rowHeight + 25 + 2);
               }

               for (int i = 0; i < items.length; ++i) {
                  if (selected == i) {
                     g.setColor(Graphics.TEXT_SELECTED);
                  } else {
                     g.setColor(Graphics.TEXT);
                  }

                  // The text y follows the font height. A 15-pixel font gives (15 - 7) * 125 / 100
                  // = 10 pixels below the row top, plus one more in non-compact languages.
                  int textY = i * rowHeight + 25 + (g.getFont().getHeight() - 7) * 125 / 100;
                  String text = items[i];
                  if (!Lang.isCompact()) {
                     ++textY;
                  }

                  // Text starts 24 pixels in and is fitted into rowWidth - 18, so it stays clear
                  // of the cursor arrow at the right edge.
                  g.drawStringInWidth(text, 24, textY, rowWidth - 18, 256);
               }

               // The animated arrow is drawn only when there is no submenu, at the right edge of
               // the selected row.
               if (showCursor) {
                  game.icons.frames[4].advance();
                  game.icons.drawAt(g, rowWidth + 2 - 8, selected * rowHeight + 25 + 8, 4);
               }

               // The submenu is drawn next to the selected row only when that row is the one that
               // owns it.
               if (this.labels2 != null && this.focusIndex == lastSelected) {
                  this.drawList(g, this.labels2, rowWidth + 2, lastSelected * rowHeight + 25, this.cursors[0], this.subCount);
               }

               // Ends the list's touch-area registration for this frame.
               Icon.finishList(TouchOption.of(2));
            }

            if (this.level == 1) {
               if (this.menuMode == 0) {
                  // mode3 values 0 and 1 both show the in-progress save message. Value 2 shows the
                  // completion message, and any other value shows nothing.
                  if (this.mode3 == 0 || this.mode3 == 1) {
                     this.drawMessage(g, new String[]{"ゲームセーブ中"}, 0, -1, "", -1);
                  }

                  if (this.mode3 == 2) {
                     this.drawMessage(g, new String[]{"ゲームセーブ完了"}, 0, -1, "", -1);
                  }
               }

               if (this.menuMode == 1) {
                  // Elements 9 and 6 of the returned array give the content's left x and top y.
                  // Element 7 gives the right edge for the option columns, and element 8 the y of
                  // the help text.
                  int[] frame = this.drawFrame(g, 210, 210, "設定", 8, 8, 39);
                  int left = frame[9] + 10;
                  int y = frame[6] + 10;
                  int columnLeft = left + 65;
                  int columnRight = frame[7] - 15;

                  // y moves down 24 pixels per row, and i is incremented at the end of the body.
                  // Every row, including the slider rows, therefore advances y.
                  for (int i = 0; i < tabNames.length; y += 24) {
                     // The cursor highlight is 36 pixels wide by default, 54 for rows 2 and 3 and
                     // 48 for row 4. It is 2 wider in compact languages; otherwise a fixed 56 is
                     // used.
                     int highlightWidth = 36;
                     if (i != 2 && i != 3) {
                        if (i == 4) {
                           highlightWidth = 48;
                        }
                     } else {
                        highlightWidth = 54;
                     }

                     if (this.cursor3 == i) {
                        g.setRgb(159, 189, 255);
                        if (Lang.isCompact()) {
                           highlightWidth += 2;
                           g.fillRect((float)(left - 1), (float)(y - 1), (float)highlightWidth, 14.0F);
                        } else {
                           g.fillRect((float)(left - 1), (float)(y - 1), 56.0F, 14.0F);
                        }
                     }

                     int areaLeft = left + 30;
                     // The row-select area runs from x = -120 to areaLeft. Its code 131072 | i
                     // moves the cursor to row i without changing the value.
                     Icon.addArea(g, 6, -120, y - 6, areaLeft + 120, 24, 131072 | i);
                     g.setRgb(30, 30, 30);
                     g.drawText(tabNames[i], (float)left, (float)y);
                     // For row 1 and flagged rows the stored value is flipped, so a stored 0
                     // becomes 1 and selects the second label.
                     int value = getValue(keyMasks[i], 0);
                     if (invertedRows[i] || 1 == i) {
                        value = (value + 1) % 2;
                     }

                     if (i != 2 && i != 3) {
                        for (int option = 0; option < labelPairs[i].length; ++option) {
                           int[] range = layout.columnRange(columnLeft, columnRight, option);
                           boolean chosen = false;
                           // Row 4 has no flip. Option 0 is chosen when the value is -1, and
                           // option 1 for any other value.
                           if (i == 4) {
                              if (option == 0 && value == -1) {
                                 chosen = true;
                              }

                              if (option == 1 && value != -1) {
                                 chosen = true;
                              }
                           } else if (value == option) {
                              chosen = true;
                           }

                           if (chosen) {
                              g.setRgb(159, 189, 255);
                              // The 54-pixel highlight is centred on the column midpoint, starting
                              // 27 pixels to its left.
                              g.fillRect((float)(range[0] + (range[1] - range[0]) / 2 - 26 - 1), (float)(y - 1), 54.0F, 14.0F);
                           }

                           g.setRgb(30, 30, 30);
                           // When save flag 13 is 1, the second speed option is drawn in grey, and
                           // the check below adds no touch area for it.
                           if (i == 1 && option == 1 && game.save.flags[13] == 1) {
                              g.setRgb(128, 128, 128);
                           }

                           if (i == 4 && option == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           g.drawString(labelPairs[i][option], (float)(range[0] + (range[1] - range[0]) / 2), (float)y, 2);
                           if (i != 1 || option != 1 || game.save.flags[13] != 1) {
                              int optionValue;
                              // The value sent back mirrors the read-side flip. For row 1 and
                              // flagged rows, option 0 sends 1 and option 1 sends 0. Row 4 sends
                              // -1 for option 0 and the current orientation for option 1.
                              if (i == 4) {
                                 if (option == 0) {
                                    optionValue = -1;
                                 } else {
                                    optionValue = config.getOrientation();
                                 }
                              } else if (i == 1) {
                                 optionValue = (option + 1) % 2;
                              } else if (invertedRows[i]) {
                                 optionValue = (option + 1) % 2;
                              } else {
                                 optionValue = option;
                              }

                              // The low 16 bits carry the option value, the rest the setting's key.
                              if (option == 0) {
                                 Icon.addAreaWithOption(g, 6, areaLeft, y - 6, range[1] + 2 - areaLeft, 24,
                                         keyMasks[i] | (short)optionValue & 0xffff, TouchOption.create().group(131072 | i));
                              } else {
                                 Icon.addAreaWithOption(g, 6, range[0] - 2, y - 6, 240, 24,
                                         keyMasks[i] | (short)optionValue & 0xffff, TouchOption.create().group(131072 | i));
                              }
                           }
                        }

                        // frameCount % 20 / 5 gives a 0 to 3 pixel bob, so the left arrow drifts
                        // left and the right arrow drifts right as frames pass.
                        layout.arrows.drawFrameAt(g, columnLeft - 7 - this.frameCount % 20 / 5, y + 4 - 3, 40, 0);
                        layout.arrows.drawFrameAt(g, columnRight + 0 + this.frameCount % 20 / 5, y + 4 - 3, 40, 1);
                     } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        // Volume rows show the raw value, with no flip, followed by a minus area,
                        // a plus area and a 4-step slider between them.
                        g.drawNumber((long)value, (float)(columnLeft - 12), (float)y);
                        Icon.addAreaWithOption(g, 21, areaLeft, y - 6, columnLeft + 20 - areaLeft, 24, 131072 | i,
                                TouchOption.create().group(65552));
                        Icon.addAreaWithOption(g, 20, columnRight - 20, y - 6, 240, 24, 131072 | i,
                                TouchOption.create().group(65554));
                        Icon.addAreaWithOption(g, 19, columnLeft + 25, y - 6, columnRight - columnLeft - 50, 24, keyMasks[i],
                                TouchOption.slider(g.getOriginX() + columnLeft + 25, g.getOriginY(), columnRight - columnLeft - 50).steps(4).group(131072 | i));
                     }

                     ++i;
                  }

                  // The help text under the rows depends on which row the cursor is on.
                  int textY = frame[8] + 4 + 4;
                  if (this.cursor3 == 0) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("速度優先にすると一部の演出や", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("表示が削除されます", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  } else if (this.cursor3 == 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("ゲームの動作速度を変更します", (float)(frame[9] + 15), (float)textY, 17);
                     g.setColor(Graphics.rgb(200, 0, 0));
                     g.drawText("ｹﾞｰﾑをｸﾘｱすると変更できます", (float)(frame[9] + 15), (float)(textY + 18));
                  } else if (this.cursor3 == 2 || this.cursor3 == 3) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("ゲーム中のボリュームを", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("設定します", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  } else if (this.cursor3 == 4) {
                     g.setColor(Graphics.rgb(200, 0, 0));
                     g.drawString("横画面モードは", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("正式版でご利用頂けます!!", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  }
               }

               if (this.menuMode == 2) {
                  int width;
                  if (Lang.isCompact()) {
                     width = 180;
                  } else {
                     width = 220;
                  }

                  // The page counter's total is helpPages.length - 1. With 6 entries it reads
                  // "/5", and index 4 (length - 2) is the credits page drawn instead of text.
                  Game.drawWindow(g, 0, Lang.translate("遊び方") + " " + (this.lineIndex + 1) + "/" + (game.helpPages.length - 1), width, 180, 0, false);
                  Game.drawPageArrows(g, 20, 6, width - 40);
                  if (this.lineIndex != game.helpPages.length - 2) {
                     if (this.button != null) {
                        this.button.draw(g, 19.0F, 42.0F);
                     }
                  } else {
                     g.setColor(Graphics.TEXT);
                     g.drawString("このゲームについて", (float)(width / 2), 49.0F, 2);
                     g.clipTo(Lang.isCompact() ? 7.0F : 27.0F, 66.0F, 167.0F, 64.0F);
                     // The scroll phase advances 2048 per frame, wrapping below Integer.MAX_VALUE.
                     // Divided by 4096, the near layer moves half a pixel per frame and the far
                     // layer a sixth of a pixel.
                     this.cursors[0] = (int) ((this.cursors[0] + 2048L) % Integer.MAX_VALUE);
                     int originX = g.getOriginX();
                     // Non-compact layouts shift the scene 20 pixels right. The original origin is
                     // put back before the clip is restored.
                     if (!Lang.isCompact()) {
                        g.setOrigin(originX + 20, g.getOriginY());
                     }

                     // Two layers scrolling at different speeds.
                     int farOffset = this.cursors[0] / 3 / 4096;
                     int[] farRect = this.atlas.frames[1].getRect(0, 0);
                     // The far layer's y is 101 minus its height, which places its bottom edge at
                     // y 101.
                     game.renderer.drawSlice(g, this.atlas, 1, farOffset + 7, 66 - farRect[5] + 40 - 5, farRect[4]);
                     int nearOffset = this.cursors[0] / 4096;
                     int[] nearRect = this.atlas.frames[0].getRect(0, 0);
                     game.renderer.drawSlice(g, this.atlas, 0, nearOffset + 7, 101, nearRect[4]);
                     game.miscSprites.frames[79].advance();

                     for (int star = 0; star < 3; ++star) {
                        game.miscSprites.draw(g, star * 20 + 25, 121.0F, 79);
                     }

                     // Each sprite is updated and drawn once per frame, so its animation speed is
                     // tied to the frame rate.
                     for (int index = 0; index < this.sprites.length; ++index) {
                        this.sprites[index].update();
                        this.sprites[index].draw(g);
                     }

                     if (!Lang.isCompact()) {
                        g.setOrigin(originX, g.getOriginY());
                     }

                     g.restoreClip();
                     g.drawString(new StringBuilder()
                             .append(Lang.translate("星になったｶｲﾛくん"))
                             .append(Lang.isCompact() ? "Lite" : " Lite").toString(), (float)(width / 2), 138.0F, 2);
                     g.drawString("(C)ミナトゲームス", (float)(width / 2), 153.0F, 2);
                  }

                  Icon.finish(TouchOption.of(2));
               }
            }

            if (this.level == 2) {
               // The message list uses cursor4 and cursors[0] as its selection state and reports
               // touches with code 851968.
               this.drawMessage(g, this.itemTitles, this.cursor4, this.cursors[0], this.answerLabels, 851968);
            }

            if (this.level == 3) {
               Game.drawWindow(g, 1, "会話ウィンドウ", 205, 133, 1, false);
               g.setColor(Graphics.TEXT);
               this.button.draw(g, 19.0F, 38.0F);
               // The completion icon appears only after the text box has finished showing its
               // text.
               if (this.button.isComplete()) {
                  game.icons.tick();
                  game.icons.draw(g, 183.0F, 96.0F, 8);
               }

               if (this.kind == 0) {
                  if (this.selectedIndex >= 0) {
                     game.faces.frames[2].reset();
                     // lastValue is set to 0 just before it is passed, so the pose drawn is always
                     // pose 0.
                     this.lastValue = 0;
                     game.characters[this.selectedIndex].drawPose(g, 2, 175, 131, this.lastValue);
                  } else if (this.selectedIndex == -1) {
                     game.icons.draw(g, 162.0F, 105.0F, 12);
                  } else if (this.selectedIndex == -2) {
                     game.icons.draw(g, 170.0F, 131.0F, 69);
                  } else if (this.selectedIndex == -3) {
                     game.icons.draw(g, 178.0F, 131.0F, 70);
                  }

                  game.icons.draw(g, 162.0F, 103.0F, 14);
               } else if (this.kind == 1) {
                  // The shared sprite from game.actorSprites has its frame and position
                  // overwritten every time this dialog is drawn.
                  ActorSprite sprite = game.actorSprites[this.selectedIndex];
                  sprite.animFrame = 0;
                  sprite.update();
                  sprite.posX = 30;
                  sprite.posY = 130;
                  sprite.draw(g);
                  game.icons.draw(g, 43.0F, 103.0F, 14);
               } else if (this.kind == 2) {
                  // The card is clipped to a 43 by 25 window so only its top part shows in the
                  // dialog.
                  g.clipTo(10.0F, 106.0F, 43.0F, 25.0F);
                  Card card = game.cards[this.selectedIndex];
                  card.pose = 1;
                  card.update();
                  card.x = 30;
                  card.y = 130;
                  card.draw(g);
                  g.restoreClip();
                  game.icons.draw(g, 43.0F, 103.0F, 14);
               } else if (this.kind == 3) {
                  Game.drawItemIcon(g, this.selectedIndex, 175, 131, 0);
                  game.icons.draw(g, 162.0F, 103.0F, 14);
               }

               g.setColor(Graphics.TEXT);
               g.drawString(this.label, 102.0F, 112.0F, 2);
               g.restoreClip();
               Icon.finishDialog(2);
            }

            if (this.level == 4) {
               String heading = Lang.translate("新聞");
               // The page counter and arrows appear only when there is more than one page.
               // cursors[0] is the zero-based page shown one-based.
               Game.drawWindow(g, -1, 1 < this.maxValue ? heading + " " + (this.cursors[0] + 1) + "/" + this.maxValue : heading, 179, 182, 0, false);
               if (1 < this.maxValue) {
                  Game.drawPageArrows(g, 20, 6, 139);
               }

               this.atlas.draw(g, 10.0F, 25.0F, 0);
               Game.drawBox(g, 10, 52, 158, 122);
               // Each page is six 18-pixel lines, so page 2 (cursors[0] = 1) scrolls the text 108
               // pixels.
               this.button.drawScrolled(g, 18.0F, 61.0F, this.cursors[0] * 18 * 6);
               Icon.finish(TouchOption.of(2));
            }

            if (this.level == 5) {
               this.drawEvent(g);
            }

            if (this.level == 6) {
               this.drawBuild(g);
            }

            if (this.level == 24) {
               this.paintFacility(g);
            }

            if (this.level == 16) {
               this.drawSortie(g);
            }

            if (this.level == 20) {
               this.drawPlanetInfo(g);
            }

            if (this.level == 21) {
               this.drawFarm(g);
            }

            if (this.level == 22 && this.mode3 == 0) {
               Game.drawWindow(g, -1, this.actor.getType().name, 222, 196, 0, false);
               g.clipWithin(9.0F, 25.0F, 207.0F, 17.0F);
               game.miscSprites.draw(g, 18.0F, 53.0F, 1);
               game.icons.draw(g, 201.0F, 28.0F, 47);
               g.restoreClip();
               g.setColor(Graphics.TEXT_TITLE);
               g.drawString(this.actor.getType().description, 111.0F, 29.0F, 2);
               Game.drawBox(g, 12, 44, 94, 80);
               g.clipWithin(14.0F, 46.0F, 91.0F, 77.0F);
               this.actor.getType().drawPreview(g, 28, 74);
               g.restoreClip();
               Game.drawBox(g, 111, 44, 99, 80);
               g.setColor(Graphics.TEXT_LABEL);
               g.drawText("住宅ﾚﾍﾞﾙ", 116.0F, 57.0F);
               g.drawText("収容体数", 116.0F, 84.0F);
               g.setColor(Graphics.TEXT);
               // The housing level is stored zero-based and shown one-based.
               g.drawStyledAligned(TextStyle.parse("12, +9, "), "" + (this.actor.getType().level + 1), 192.0F, 57.0F, 2);
               // Shows the actor's units over the type's capacity inside the "<0>" slot of the
               // template.
               g.drawString(format("<0>体", this.actor.units + "/" + this.actor.getType().capacity), 207.0F, 100.0F, 4);
               this.drawCostGrid(g, this.actor);
               g.drawButtonLabel("アイテムを使う", 111, 179, Graphics.TEXT, true, Graphics.TEXT_OUTLINE, 2, 2, 1);
               Game.drawButtonFrame(g, true, g.buttonRect, 2);
               Icon.addButtons(g, 4, g.buttonRect);
            }

            if (this.level == 23) {
               this.drawRanch(g);
            }

            if (this.level == 26) {
               this.drawBook(g);
            }

            if (this.level == 27) {
               this.drawSummaryPanel(g);
            }

            if (this.level == 28) {
               this.drawUpgrade(g);
            }

            if (this.level == 30) {
               this.drawRouteList(g);
            }

            if (this.level == 31) {
               this.drawMainView(g);
            }

            if (this.level == 32) {
               this.drawRelationshipPanel(g);
            }

            if (this.level == 35) {
               this.drawShopPage(g);
            }

            if (this.level == 36) {
               this.drawStatusPage(g);
            }

            if (this.level == 37) {
               this.drawDesignPage(g);
            }

            if (this.level == 38) {
               this.drawBlueprintList(g);
            }

            if (this.level == 39) {
               Game.drawWindow(g, -1, "観光客", 222, 152, 0, false);
               Game.drawBox(g, 12, 27, 53, 100);
               g.setRgb(24, 24, 24);
               g.fillRect(14.0F, 29.0F, 50.0F, 51.0F);
               g.clipTo(14.0F, 29.0F, 50.0F, 51.0F);
               // Both the unit record and the character pose are looked up through indexes held by
               // enemyUnit.
               Unit unit = game.visitors[this.enemyUnit.unitIndex];
               game.portraits.drawFrame(g, 9.0F, 61.0F, 2, unit.imageIndex);
               g.restoreClip();
               g.setRgb(163, 163, 163);
               g.drawRect(14.0F, 80.0F, 49.0F, 45.0F);
               g.setRgb(47, 76, 117);
               g.fillRect(15.0F, 81.0F, 48.0F, 44.0F);
               g.setRgb(65, 98, 110);
               g.fillRect(15.0F, 109.0F, 48.0F, 16.0F);
               game.characters[this.enemyUnit.characterIndex].drawPose(g, 1, 38, 108, 0);
               game.icons.drawFrame(g, 24.0F, 109.0F, 34, 0);
               Game.drawBox(g, 68, 27, 143, 101);
               g.drawText("" + unit.getLevel(), 47.0F, 113.0F);
               g.setColor(Graphics.TEXT);
               g.drawString(format("<0>の住民", unit.homeName), 138.0F, 33.0F, 2);
               g.setRgb(195, 220, 196);
               g.drawLine(68.0F, 47.0F, 211.0F, 47.0F);
               g.setColor(Graphics.TEXT_TITLE);
               g.drawStyled(TextStyle.parse("12, -37, "), "観光結果", 162.0F, 55.0F);
               g.setRgb(225, 255, 190);
               int knowledgeWidth;
               if (Lang.isCompact()) {
                  knowledgeWidth = 0;
               } else {
                  knowledgeWidth = 5;
               }

               // The two bars start at x 71 and are 100 pixels wide in compact languages, 105
               // otherwise.
               knowledgeWidth += 100;
               g.fillRect(71.0F, 75.0F, (float)knowledgeWidth, 15.0F);
               int satisfactionWidth;
               if (Lang.isCompact()) {
                  satisfactionWidth = 0;
               } else {
                  satisfactionWidth = 5;
               }

               satisfactionWidth += 100;
               g.fillRect(71.0F, 91.0F, (float)satisfactionWidth, 15.0F);
               int knowledgeValueX;
               if (Lang.isCompact()) {
                  knowledgeValueX = 0;
               } else {
                  knowledgeValueX = 5;
               }

               // The value boxes start at x 172 and are 38 pixels wide in compact languages.
               // Otherwise they start at 177 and are 33 wide, so their right edge stays at 210.
               knowledgeValueX += 172;
               g.fillRect((float)knowledgeValueX, 75.0F, (float)(38 - (Lang.isCompact() ? 0 : 5)), 15.0F);
               int satisfactionValueX;
               if (Lang.isCompact()) {
                  satisfactionValueX = 0;
               } else {
                  satisfactionValueX = 5;
               }

               satisfactionValueX += 172;
               g.fillRect((float)satisfactionValueX, 91.0F, (float)(38 - (Lang.isCompact() ? 0 : 5)), 15.0F);
               g.setColor(Graphics.TEXT_LABEL);
               g.drawStyled(TextStyle.parse("9, -1, +2"), "知識", 73.0F, 77.0F);
               g.drawStyled(TextStyle.parse("9, -1, +2"), "満足", 73.0F, 93.0F);
               g.drawStyled(TextStyle.parse("10, -10, +1"), "興味", 83.0F, 111.0F);
               g.setColor(Graphics.TEXT);
               String knowledge = "" + this.enemyUnit.knowledgeGain;
               // Positive gains get a leading "+". Zero and negative gains are shown as their
               // plain number.
               String knowledgeText = this.enemyUnit.knowledgeGain > 0 ? "+" + knowledge : knowledge;
               g.drawStyledAligned(TextStyle.parse("10, +5, +1"), knowledgeText, 202.0F, 77.0F, 4);
               String satisfaction = "" + this.enemyUnit.satisfactionGain;
               String satisfactionText = this.enemyUnit.satisfactionGain > 0 ? "+" + satisfaction : satisfaction;
               g.drawStyledAligned(TextStyle.parse("10, +5, +1"), satisfactionText, 202.0F, 93.0F, 4);
               int knowledgeGaugeX;
               if (Lang.isCompact()) {
                  knowledgeGaugeX = 0;
               } else {
                  knowledgeGaugeX = 26;
               }

               // Gauges start at x 99 in compact languages and 125 otherwise.
               knowledgeGaugeX += 99;
               VisitorStats knowledgeStats = this.enemyUnit.getStats();
               // The gauge percentage is knowledge * 100 / maxKnowledge in integer maths. For
               // example, 30 of 120 gives 25.
               Game.drawGauge(g, 33, knowledgeGaugeX, 78, knowledgeStats.knowledge * 100 / knowledgeStats.maxKnowledge);
               int satisfactionGaugeX;
               if (Lang.isCompact()) {
                  satisfactionGaugeX = 0;
               } else {
                  satisfactionGaugeX = 26;
               }

               satisfactionGaugeX += 99;
               VisitorStats satisfactionStats = this.enemyUnit.getStats();
               Game.drawGauge(g, 33, satisfactionGaugeX, 94, satisfactionStats.satisfaction * 100 / satisfactionStats.maxSatisfaction);
               g.setColor(Graphics.TEXT);
               g.drawStyled(TextStyle.parse("10, +6, +1"), unit.getInterest(), 112.0F, 111.0F);
               g.drawButtonLabel("閉じる", 111, 134, Graphics.TEXT, true, Graphics.TEXT_OUTLINE, 2, 2, 1);
               Game.drawButtonFrame(g, true, g.buttonRect, 3);
               Icon.finishDialog(4);
            }

            if (this.level == 40) {
               this.drawResearch(g);
            }

            if (this.level == 41) {
               this.drawEventPanel(g);
            }

            if (this.level == 42) {
               this.drawStats(g);
            }

            if (this.level == 43) {
               this.drawPurchase(g);
            }

            if (this.level == 45) {
               this.drawPanel(g);
            }

            if (this.level == 46) {
               this.drawRequests(g);
            }

            if (this.level == 47) {
               this.drawResearchLab(g);
            }

            if (this.level == 48) {
               // mode3 2 draws only the map. Values 0 and 1 add the fade overlay, and other values
               // draw nothing here.
               if (this.mode3 != 0 && this.mode3 != 1) {
                  if (this.mode3 == 2) {
                     game.map.draw(g);
                     game.map.drawObjects(g, true);
                     game.map.drawLayer(g, false, true);
                  }
               } else {
                  game.map.draw(g);
                  game.map.drawObjects(g, true);
                  game.map.drawLayer(g, false, true);
                  // The overlay opacity is 255 - cursors[2], clamped to 0..255. cursors[2] = 100
                  // gives 155; values above 255 give a fully clear overlay.
                  int alpha = 255 - this.cursors[2];
                  if (alpha < 0) {
                     alpha = 0;
                  }

                  if (255 < alpha) {
                     alpha = 255;
                  }

                  g.setRgb(0, 0, 0);
                  g.setBlend(1, alpha, 255 - alpha);
                  g.fillRect(0.0F, 0.0F, (float)screen.getWidth(), (float)screen.getHeight());
                  // The blend mode is reset right after the overlay so later drawing in this frame
                  // is not tinted.
                  g.setBlend(0, 255, 0);
               }
            }

            if (this.level == 49) {
               this.drawClearPointPanel(g);
            }

            if (this.level == 50) {
               this.drawFacilityList(g);
            }

            if (this.level == 51) {
               game.map.draw(g);
               game.map.drawObjects(g, true);
               game.map.drawLayer(g, false, true);
            }

            if (this.level == 53) {
               this.drawEntryList(g);
               Icon.finishList(TouchOption.of(2));
            }

            if (this.level == 54) {
               this.drawHighScorePanel(g);
            }

            if (this.level == 55) {
               game.map.draw(g);
               game.map.drawObjects(g, true);
               game.map.drawLayer(g, false, true);
            }

            if (this.level == 56) {
               this.drawMenu(g);
            }

            Graphics.moveOrigin(g, 0, 0);
         }
      } finally {
         // Runs even when a level throws or nothing was drawn, so every frame is closed.
         g.endFrame();
         // A touch that began within 500 ms of elapsed being set is cancelled after the frame.
         if (this.elapsed != 0L && System.currentTimeMillis() - this.elapsed < 500L) {
            Icon.current().cancel();
         }
      }
   }

  /*
   * A menu screen that slides a text panel down, lets its text box play out, holds it and slides it
   * back up, and loads an image atlas picked by its level. updateAnimation drives offsetY through
   * the phases in mode3, and paint draws the panel shifted by that offset. loadImages builds a Task
   * atlas from an archive for most levels, and applyParam decodes the upper 16 bits of a key to
   * choose which cursor or field receives a value.
   */

   /**
    * Draws a 10-wide left strip, a 40-wide right strip and a middle strip filling the gap, then
    * the text box; with x=0 and right=240 the middle strip starts at 10 and is 190 wide. A
    * non-default font shifts the text down 1 pixel.
    */
   public final void paint(Graphics g, int x, int y, int right) {
      g.setColor(Graphics.rgb(255, 255, 255));
      y -= this.offsetY;
      Game.drawStrip(g, x, y, 10, game.palette.colors[13], 0, 10);
      Game.drawStrip(g, right - 40, y, 40, game.palette.colors[13], 200, 40);
      Game.drawStrip(g, x + 10, y, right - x - 50, game.palette.colors[13], 10, 190);
      if (!Device.usesDefaultFont()) {
         this.inputView.setFontSize(10);
      }

      this.inputView.draw(g, x + 5 + 2, (Device.usesDefaultFont() ? 0 : 1) + (y + 6 + 1));
      if (!Device.usesDefaultFont()) {
         g.getFont().setSize(12);
      }

      g.restore();
   }

   @Override
   public final boolean loadImages() throws IOException {
      super.loadImages();
      // Cursor indices 4 to 7 share image set 2, and any other index uses its own number, so index
      // 3 loads img3.inf.
      if (this.level == 5) {
         game.sounds.clips[77].play(0);
         int index = this.cursorIndex;
         if (this.cursorIndex == 4 || this.cursorIndex == 5 || this.cursorIndex == 6 || this.cursorIndex == 7) {
            index = 2;
         }

         if (this.atlas != null) {
            this.atlas.release();
            this.atlas = null;
         }

         this.atlas = new Task("img" + index + ".inf", "seb" + index + ".inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 4) {
         this.atlas = new Task("newsimg.inf", "newsseb.inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 16) {
         int image;
         // Priority order: cursors[5] equal to 1 selects image 9, then a current ship in state 1
         // selects 10, and otherwise the main player's rank is used.
         if (this.cursors[5] == 1) {
            image = 9;
         } else if (this.targetDistrict != null && this.targetDistrict.state == 1) {
            image = 10;
         } else {
            image = game.players[game.mainPlayer.index].rank;
         }

         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_" + image + ".inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 37) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_9.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 41) {
         this.atlas = new Task("evolution_img.inf", "evolution_seb.inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 26) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_9.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 1) {
         if (this.menuMode == 2) {
            if (this.atlas != null) {
               this.atlas.release();
            }

            this.atlas = null;
            this.atlas = new Task("img_0.inf", "seb.inf");
            this.atlas.load(Archive.open(1, 16));
         }
      } else if (this.level == 53) {
         this.addPendingOrder(0);
         this.addPendingOrder(1);
         this.addPendingOrder(2);
      }

      if (this.level == 54) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_4.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 55) {
         this.setSlots(Game.slots[0], Game.slots[0]);
      }

      return true;
   }

   @Override
   public final void applyParam(int key, int value) {
      // the upper 16 bits of the key select the parameter
      int masked = key & -65536;
      switch (masked) {
         case 131072:
            this.cursor3 = value;
            break;
         case 786432:
            lastSelected = value;
            break;
         case 851968:
         case 917504:
         case 983040:
         case 1048576:
         case 1114112:
         case 1179648:
            // Keys 13<<16 to 18<<16 map to columns 0 to 5, so 851968 writes cursors[0] and 1179648
            // writes cursors[5].
            int column = (key >> 16) - 13;
            // Here the value is a step that wraps, and 0 counts as -1. With 25 ships artMax is 2,
            // so stepping up from 2 wraps to 0 and stepping down from 0 wraps to 2; the first two
            // cursors are then reset.
            if (this.level == 37 && this.mode3 == 0 && column == 2) {
               int artMax = game.ships.length / 10;
               if (game.ships[game.ships.length - 1].lockState == 1) {
                  artMax--;
               }

               if (value == 0) {
                  value = -1;
               }

               this.cursors[column] += value;
               if (this.cursors[column] < 0) {
                  this.cursors[column] = artMax;
               }

               if (artMax < this.cursors[column]) {
                  this.cursors[column] = 0;
               }

               this.cursors[0] = 0;
               this.cursors[1] = 0;
            } else if (Game.canChange(this.cursors, column)) {
               this.cursors[column] = value;
            }
            break;
         case 1245184:
            bonusCount = value;
            break;
         // The value packs two fields in base 1000: 2015 gives cursors[1]=2 and cursors[0]=15.
         case 1376256:
            this.cursors[1] = value / 1000;
            this.cursors[0] = value % 1000;
            break;
         case 1441792:
            this.cursors[0] = value % 1000;
            this.cursors[1] = value / 1000;
            break;
         case 1507328:
            this.cursors[0] = value % 1000;
            this.cursors[1] = value / 1000;
            break;
         case 1572864:
         case 1638400:
            // Keys 24<<16 and 25<<16 write slot 0 or 1 of the int array held as element 2 of the
            // item selected by cursors[0].
            int nbr = (key >> 16) - 24;
            int[] characteristics = (int[])((Object[])this.items.elementAt(this.cursors[0]))[2];
            characteristics[nbr] = value;
            break;
         default:
            // Only the masked key is passed on, so the lower 16 bits are dropped.
            super.applyParam(masked, value);
      }

   }

   /**
    * Returns true only on the frame the slide-out reaches zero, and false in every other phase.
    */
   public final boolean updateAnimation() {
      if (this.mode3 == 0) {
         // Moves a quarter of the remaining distance plus 1, so it always advances; from 0 toward
         // 100 it goes to 26 and then 45, and an overshoot is clamped before the next phase
         // starts.
         this.offsetY += (this.targetOffsetY - this.offsetY) / 4 + 1;
         if (this.targetOffsetY < this.offsetY) {
            this.offsetY = this.targetOffsetY;
            this.mode3 = 1;
            game.playSound(7);
         }
      } else if (this.mode3 == 1) {
         this.inputView.update();
         if (this.inputView.isFinished()) {
            ++this.holdFrames;
            // The text must stay finished for more than 30 frames, and pinned must be false,
            // before the slide-out begins; any unfinished frame resets the count.
            if (30 < this.holdFrames && !this.pinned) {
               this.mode3 = 2;
            }
         } else {
            this.holdFrames = 0;
         }
      } else {
         // Slides back by a quarter of the offset plus 1, so an offset of 100 becomes 74 and then
         // 55 until it reaches zero.
         this.offsetY -= this.offsetY / 4 + 1;
         if (this.offsetY <= 0) {
            return true;
         }
      }

      return false;
   }

  /*
   * Drives one of many modal menu screens, chosen by level, through a per-frame refresh that
   * reads input, updates state and opens or closes child screens. Each refresh first runs the
   * superclass update and any start-up delay. It then drops input for the frame if several of four
   * tested keys are held at once, and runs the branch for the current level. Branches keep their
   * working state in the shared cursors array and use mode3 as a phase counter. A branch opens a
   * child with push and reads the answer the child leaves in scale, confirmed or result. finish
   * closes the screen, and onLeave restores the message log flags and releases the atlas.
   */
  /**
   * One class serves every sub-screen; refresh never changes level, so an instance keeps the
   * behavior it was built with for its whole life.
   */

    /**
     * Advances this screen by one frame and always returns true; closing goes through finish
     * rather than through the return value.
     */
    @Override
    public final boolean refresh() throws IOException, InterruptedException {
        super.refresh();
        active2 = false;
        // While a delay is pending, each call only resets the image and counts down. The call that
        // brings it to zero goes on with the rest of the frame; with delayFrames 2, the first call
        // returns early and the second runs a full update.
        if (delayFrames > 0) {
            this.blueprint.stop();
            delayFrames -= 1;
            if (delayFrames > 0) {
                return true;
            }
        }
        // Runs once; "continue" ends this frame's update early.
        for (int i = 0; i <= 0; i++) {
            // Counts how many of four keys are held; the first sets 1 and the others add 1, so any
            // two held together give a count above 1.
            int pressed = 0;
            if (input.isDown(131072)) {
                pressed = 1;
            }
            if (input.isDown(524288)) {
                pressed++;
            }
            if (input.isDown(65536)) {
                pressed++;
            }
            if (input.isDown(262144)) {
                pressed++;
            }
            // With more than one of these keys held, the keys are cleared so the branch below does
            // not act on conflicting input this frame.
            if (pressed > 1) {
                input.clearKeys();
            }
            running = true;
            // Screen 0 is a two-level command menu: labels2 is null at the top level and holds the
            // submenu labels once a row with a second id row is confirmed.
            if (level == 0) {
                this.blueprint.stop();
                game.messageLog.shown = true;
                lastCount++;
                // Frame counter capped at 3, so it only tells the first three frames apart from
                // later ones.
                if (3 < lastCount) {
                    lastCount = 3;
                }
                if (this.labels2 == null) {
                    setKeyRepeat(Game.keyCodes[9], Game.keyCodes[3]);
                    // Key 7 skips the list and opens sub-screen 14 directly, then closes this
                    // menu.
                    if (Game.isPressed(7)) {
                        FacilityScreen next = fromCommand(14, this);
                        this.labels2 = null;
                        if (next != null) {
                            push(next);
                        }
                        finish();
                    } else if (Game.isPressed(9)) {
                        Input.playSe(SoundIds.MENU);
                    } else if (!Game.isPressed(3) && !input.isTriggered(Input.LEFT)) {
                        // Moves the top-level row within the label count; the static keeps the row
                        // for the next time the menu opens.
                        lastSelected = wrapIndex(lastSelected, this.labels.length, 0);
                        // Confirming reads the action entry for the row. With a second row it
                        // becomes a submenu: for an entry shaped like ITEM_RANGE_2, labels2 gets
                        // commandLabels 23, 29, 24 and 8, and choosing the third later opens
                        // sub-screen 24. Without one, the first id opens at once.
                        if (input.isTriggered(Input.SELECT) || input.isTriggered(Input.RIGHT)) {
                            focusIndex = lastSelected;
                            int[][] itemRange = (int[][]) this.actionTable.elementAt(lastSelected);
                            // Each new submenu starts on its first line.
                            this.cursors[0] = 0;
                            if (1 < itemRange.length) {
                                this.labels2 = new String[itemRange[1].length];
                                for (int idx = 0; idx < this.labels2.length; idx++) {
                                    this.labels2[idx] = new String(this.commandLabels[itemRange[1][idx]]);
                                }
                            } else {
                                FacilityScreen next = fromCommand(itemRange[0][0], this);
                                this.labels2 = null;
                                if (next != null) {
                                    push(next);
                                }
                                finish();
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    // The message log is hidden only while a submenu is open; onLeave shows it
                    // again.
                    game.messageLog.shown = false;
                    subCount++;
                    // A submenu whose entry starts with id 12 uses other repeat keys, and key 9
                    // closes the whole screen from inside it.
                    if (((int[][]) this.actionTable.elementAt(lastSelected))[0][0] == 12) {
                        setKeyRepeat(Game.keyCodes[9], Game.keyCodes[3]);
                        if (Game.isPressed(9)) {
                            Input.playSe(SoundIds.MENU);
                            finish();
                            continue;
                        }
                    } else {
                        setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    }
                    this.cursors[0] = wrapIndex(this.cursors[0], this.labels2.length, 0);
                    // Either the key tested by 65536 or key 3 backs out to the top level;
                    // lastSelected is kept, so the same row stays highlighted.
                    if (!input.isTriggered(Input.LEFT)) {
                        if (Game.isPressed(3)) {
                            this.cursors[0] = 0;
                            subCount = 0;
                            this.labels2 = null;
                        }
                    } else {
                        this.cursors[0] = 0;
                        subCount = 0;
                        this.labels2 = null;
                    }
                    // Opens the sub-screen whose id sits at the highlighted position in the
                    // entry's second row.
                    if (input.isTriggered(Input.SELECT)) {
                        FacilityScreen next = fromCommand(((int[][]) this.actionTable.elementAt(lastSelected))[1][this.cursors[0]], this);
                        if (next != null) {
                            push(next);
                        }
                        finish();
                    }
                }
            } else if (level == 1) {
                update();
            } else if (level == 2) {
                // Screen 2 is a choice prompt; cursor4 0 has a single answer, while 1 and 2 let
                // cursors[0] toggle between two answers.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (this.cursor4 == 0) {
                    // Cancel on a one-answer prompt still yields scale 0, but sets confirmed so
                    // the parent can tell it was cancelled.
                    if (Game.isPressed(3)) {
                        confirmed = true;
                        scale = 0;
                        finish();
                        continue;
                    }
                }
                if (this.cursor4 == 1 || this.cursor4 == 2) {
                    // Cancel on a two-answer prompt always yields scale 1 with confirmed set.
                    if (Game.isPressed(3)) {
                        confirmed = true;
                        scale = 1;
                        result = scale; // the answer the title reads
                        finish();
                        continue;
                    }
                    if (input.isRepeated(Input.LEFT) || input.isRepeated(Input.RIGHT)) {
                        if (this.cursors[0] == 0) {
                            this.cursors[0] = 1;
                        } else {
                            this.cursors[0] = 0;
                        }
                    }
                }
                // Confirm turns the highlighted answer into scale (0 or 1) and also stores it in
                // result.
                if (input.isTriggered(Input.SELECT)) {
                    if (this.cursor4 == 0) {
                        scale = 0;
                    }
                    if (this.cursor4 == 1 || this.cursor4 == 2) {
                        if (this.cursors[0] == 0) {
                            scale = 0;
                        } else {
                            scale = 1;
                        }
                    }
                    result = scale;
                    finish();
                }
            } else if (level == 3) {
                // Screen 3 pages through hints: confirm first completes the line being typed, then
                // loads the next one, and closes after the last.
                this.button.update();
                if (input.isTriggered(Input.SELECT)) {
                    if (this.button.isFinished()) {
                        lineIndex++;
                        if (lineIndex < this.hints.length) {
                            this.button.setText(this.hints[lineIndex]);
                        } else {
                            finish();
                        }
                    } else {
                        this.button.skip();
                    }
                }
            } else if (level == 4) {
                // Screen 4 steps a cursor modulo maxValue; with 5 options, stepping back from 0
                // gives (0 - 1 + 5) % 5 = 4.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (input.isRepeated(65536)) {
                    this.cursors[0] = ((this.cursors[0] - 1) + maxValue) % maxValue;
                }
                if (input.isRepeated(262144)) {
                    this.cursors[0] = ((this.cursors[0] + 1) + maxValue) % maxValue;
                }
                // Confirm advances by one without wrapping and closes once the cursor reaches
                // maxValue.
                if (input.isTriggered(Input.SELECT)) {
                    this.cursors[0] = this.cursors[0] + 1;
                    if (this.cursors[0] >= maxValue) {
                        finish();
                        continue;
                    }
                }
                if (Game.isPressed(3)) {
                    finish();
                }
            } else if (level == 5) {
                updateStoryEvent();
            } else if (level == 6) {
                updateBuild();
            } else if (level == 24) {
                // Screen 24 is the menu of a placed facility. While flag 61 holds it only pauses;
                // key 12 asks whether to remove it, and confirm opens the screen forProduct builds
                // for it.
                if (Game.checkFlag(61)) {
                    running = false;
                } else if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[12], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else if (Game.isPressed(12)) {
                        running = false;
                        this.blueprint.stop();
                        // mode3 1 marks a pending removal prompt, so the next branch knows an
                        // answer is expected from dialog.
                        this.mode3 = 1;
                        this.dialog = createDialog(format("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", this.actor.getType().name));
                        push(this.dialog);
                    } else if (input.isTriggered(1048576)) {
                        running = false;
                        FacilityScreen menu = forProduct(this.actor);
                        push(menu);
                    }
                } else if (this.mode3 == 1 && this.dialog != null) {
                    // Answer 0 removes the facility from the map and closes; any other answer
                    // returns to the menu.
                    if (this.dialog.scale == 0) {
                        game.map.remove(this.actor, 0, 0, false, true);
                        finish();
                    } else {
                        this.mode3 = 0;
                        this.dialog = null;
                    }
                }
            } else if (level == 16) {
                updateExpedition();
            } else if (level == 17) {
                // Screen 17 applies a single grant and closes in the same frame: cursors[0] 0
                // raises the building indexed by cursors[1], and 1 adds cursors[1] under kind 3.
                if (this.cursors[0] == 0) {
                    game.buildings[this.cursors[1]].increase(1);
                } else if (this.cursors[0] == 1) {
                    game.planet.add(3, (long) this.cursors[1]);
                }
                finish();
            } else if (level == 20) {
                // Screen 20 lists planets; cursors[3] cycles through the slot count every frame,
                // independent of input.
                int count = game.economy.slots[2].getCount();
                this.cursors[3] = (this.cursors[3] + 1) % count;
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                } else {
                    this.cursors[0] = wrapIndex(this.cursors[0], this.items.size(), 1);
                    Planet districtRef = (Planet) this.items.elementAt(this.cursors[0]);
                    this.cursors[2] = 0;
                    boolean canRecall = false;
                    // A planet can be picked only if it is not the current one and moveState is 0
                    // or 1; any other moveState leaves canRecall false.
                    if (game.planet.moveState == 0 && game.planet.planetIndex != districtRef.id) {
                        canRecall = true;
                    }
                    if (game.planet.moveState == 1 && game.planet.planetIndex != districtRef.id) {
                        canRecall = true;
                    }
                    if (canRecall && input.isTriggered(Input.SELECT)) {
                        // Selecting moves to the tile at the planet's row and column, then the
                        // list closes.
                        game.planet.select(game.tiles[districtRef.row][districtRef.column], false);
                        finish();
                    }
                }
            } else if (level == -1) {
                // Screen -1 closes on its first frame.
                finish();
            } else if (level == 21) {
                updateFarm();
            } else if (level == 22) {
                // Screen 22 matches screen 24 except that its removal prompt uses mode3 2.
                if (Game.checkFlag(61)) {
                    running = false;
                } else if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[12], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else if (Game.isPressed(12)) {
                        running = false;
                        this.blueprint.stop();
                        this.mode3 = 2;
                        this.dialog = createDialog(format("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", this.actor.getType().name));
                        push(this.dialog);
                    } else if (input.isTriggered(1048576)) {
                        running = false;
                        FacilityScreen screenProduct = forProduct(this.actor);
                        push(screenProduct);
                    }
                } else if (this.mode3 == 2 && this.dialog != null) {
                    if (this.dialog.scale == 0) {
                        game.map.remove(this.actor, 0, 0, false, true);
                        finish();
                    } else {
                        this.mode3 = 0;
                        this.dialog = null;
                    }
                }
            } else if (level == 23) {
                updateRanch();
            } else if (level == 26) {
                updateCatalog();
            } else if (level == 27) {
                // Screen 27 toggles cursors[0] between 1 and 2 on either stepping key until
                // cancelled.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                } else if (input.isRepeated(Input.LEFT) || input.isRepeated(Input.RIGHT)) {
                    if (this.cursors[0] == 1) {
                        this.cursors[0] = 2;
                    } else {
                        this.cursors[0] = 1;
                    }
                }
            } else if (level == 28) {
                // Screen 28 is an action shop. Phase 0 picks an item, 1 applies the answer, 2
                // waits on the message log, and 3 and 4 fade out and back in around a stage
                // change. It closes at once if the player's state is 1.
                if (this.player.status == 1) {
                    finish();
                } else if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        if (!Game.checkFlag(26)) {
                            Game.checkFlag(27);
                        }
                        finish();
                    } else if (this.items.size() > 0) {
                        // Moves the cursor pair over the item list, with 6 as the helper's fixed
                        // argument; the returned pair replaces both cursors.
                        int[] play = Game.wrapSelection(this.cursors[0], this.cursors[1], this.items.size(), 6, false);
                        this.cursors[0] = play[0];
                        this.cursors[1] = play[1];
                        if (input.isTriggered(Input.SELECT)) {
                            // Each item is an Object array: [0] holds type data and [1] holds the
                            // action id used both for getCost and for the kind tested below.
                            int[] oct = (int[]) ((Object[]) this.items.elementAt(this.cursors[0]))[1];
                            // The prompt opens only when the cost does not exceed current funds;
                            // otherwise confirm does nothing.
                            if (game.planet.getCost(oct[0]) <= game.planet.getFunds()) {
                                this.dialog = createChoice(format("<0>\u3092\u3057\u307e\u3059", Catalog.upgradeName(oct[0])), 1);
                                running = false;
                                blueprint.stop();
                                this.mode3 = 1;
                                push(this.dialog);
                            }
                        }
                    }
                } else if (this.mode3 == 1) {
                    if (this.dialog != null) {
                        int answer = this.dialog.scale;
                        this.dialog = null;
                        // Only answer 0 acts. Kinds 0, 1 and 3 each raise their own event; kind 0
                        // also adds 102 to the score and kind 1 counts a visit.
                        if (answer == 0) {
                            Object[] dir = (Object[]) this.items.elementAt(this.cursors[0]);
                            int[] type = (int[]) dir[0];
                            int[] cost = (int[]) dir[1];
                            if (cost[0] == 0) {
                                game.planet.score += 102;
                                running = false;
                                Game.setEvent(24);
                            } else if (cost[0] == 1) {
                                game.planet.memberLimit++;
                                running = false;
                                Game.setEvent(23);
                            } else if (cost[0] == 3) {
                                running = false;
                                Game.setEvent(25);
                            }
                            // Kind 3 is not charged here; phase 2 charges it only if the message
                            // log ends with result 0.
                            if (cost[0] == 3) {
                                this.mode3 = 2;
                                game.messageLog.setMode(3);
                                continue;
                            }
                            // Every other kind is charged at once, counted in usedCounts, unmarked
                            // and removed from the list, with the cursor reset to the first item.
                            game.planet.add(3, (long) -game.planet.getCost(cost[0]));
                            game.planet.usedCounts[cost[0]]++;
                            boolean flag5 = cost[0] == 2;
                            this.nameStyle.marks[type[0]] = 0;
                            this.items.removeElementAt(this.cursors[0]);
                            this.cursors[0] = 0;
                            this.cursors[1] = 0;
                            // Kind 2 starts the stage change: fade level 255, event 7 and phase 3.
                            if (flag5) {
                                Game.moveTo(0, game.layout.bounds[3] / 2);
                                this.cursors[2] = 255;
                                Game.setEvent(7);
                                running = false;
                                this.mode3 = 3;
                                continue;
                            }
                        }
                        this.mode3 = 0;
                        this.dialog = null;
                    }
                } else if (this.mode3 == 2) {
                    if (game.messageLog.isDone()) {
                        if (game.messageLog.result == 0) {
                            int[] tmpX = (int[]) ((Object[]) this.items.elementAt(this.cursors[0]))[1];
                            game.planet.add(3, (long) -game.planet.getCost(tmpX[0]));
                        }
                        if (!Game.checkFlag(26)) {
                            Game.checkFlag(27);
                        }
                        game.messageLog.setMode(0);
                        finish();
                    }
                } else if (this.mode3 == 3) {
                    // Fade-out step of 25 per frame: from 255 it first drops below -200 on the
                    // 19th frame, at -220.
                    this.cursors[2] = this.cursors[2] - 25;
                    if (this.cursors[2] < -200) {
                        game.planet.stage++;
                        // Stages 2 and 5 also raise the map level, and stage 4 moves the period to
                        // the last one in Catalog.
                        if (game.planet.stage == 2 || game.planet.stage == 5) {
                            game.map.level++;
                            game.map.setLevel(game.map.level);
                        }
                        if (game.planet.stage == 4) {
                            game.planet.period = Catalog.periodCount - 1;
                        }
                        game.map.applyStage(game.planet.stage, true);
                        game.messageLog.clear();
                        game.messageLog.open();
                        this.mode3 = 4;
                    }
                } else if (this.mode3 == 4) {
                    // Fade-in from -220 passes 255 on the 20th frame and is clamped. It then
                    // raises event stage + 7, so stage 3 raises event 10.
                    this.cursors[2] = this.cursors[2] + 25;
                    if (255 < this.cursors[2]) {
                        this.cursors[2] = 255;
                        Game.moveTo(0, game.layout.bounds[3]);
                        Game.setEvent((game.planet.stage + 8) - 1);
                        if (!Game.checkFlag(26)) {
                            Game.checkFlag(27);
                        }
                        finish();
                    }
                }
            } else if (level == 29) {
                // Screen 29 is a timer: cursors[0] drops by one per frame and the screen closes
                // once it goes below zero.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[0]);
                this.cursors[0] = this.cursors[0] - 1;
                if (this.cursors[0] < 0) {
                    finish();
                }
            } else if (level == 30) {
                // Screen 30 pages a district list four rows at a time; with hasSpecial set, flag
                // 60 pauses it.
                if (this.hasSpecial && Game.checkFlag(60)) {
                    running = false;
                } else if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else {
                        // Page count is the item count divided by 4, rounded up: 10 items give 3
                        // pages, and the last page has 10 - 8 = 2 rows.
                        int pages = this.items.size() / 4;
                        if (this.items.size() % 4 != 0) {
                            pages++;
                        }
                        if (1 < pages) {
                            this.cursors[1] = wrapIndex(this.cursors[1], pages, 1);
                        }
                        int maxRow = this.items.size() - (this.cursors[1] * 4);
                        if (4 < maxRow) {
                            maxRow = 4;
                        }
                        this.cursors[0] = wrapIndex(this.cursors[0], maxRow, 0);
                        if (input.isTriggered(Input.SELECT)) {
                            int pageStart = this.cursors[1] * 4;
                            // The absolute item index is the page start plus the row; the bounds
                            // check guards a partial last page.
                            int active = this.cursors[0] + pageStart;
                            if (active < this.items.size()) {
                                District districtRef = (District) this.items.elementAt(active);
                                // Kinds 3 and 4 open their own screens, which start not running;
                                // other districts need a zero requirement or enough funds.
                                if (districtRef.kind == 3) {
                                    running = false;
                                    Game.checkFlag(50);
                                    Game.checkFlag(active);
                                    FacilityScreen next = createBudget(districtRef);
                                    next.running = false;
                                    push(next);
                                } else if (districtRef.kind == 4) {
                                    running = false;
                                    Game.checkFlag(46);
                                    FacilityScreen next = fromPartyMember(districtRef);
                                    next.running = false;
                                    push(next);
                                } else if (districtRef.requirement == 0 || districtRef.requirement <= game.planet.getFunds()) {
                                    int itemPhase = districtRef.getProgress();
                                    // Progress 0 or 100 starts a fresh selection; anything in
                                    // between goes to phase 1 to ask whether to resume.
                                    if (itemPhase == 0 || itemPhase == 100) {
                                        setActive(false);
                                        push(createSelection(2, districtRef, false));
                                    } else {
                                        this.mode3 = 1;
                                    }
                                }
                            }
                        }
                    }
                } else if (this.mode3 == 1) {
                    // Phase 1 first builds and pushes the prompt, then on a later frame reads its
                    // answer.
                    int idx = this.cursors[1] * 4 + this.cursors[0];
                    District districtRef = (District) this.items.elementAt(idx);
                    if (this.dialog == null) {
                        this.dialog = fromLinesWithId(format("\u73fe\u5728<0>%\u5730\u70b9\u306b\u3044\u307e\u3059", districtRef.getProgress()), 1, 0, "\u3064\u3065\u304d\u304b\u3089,\u306f\u3058\u3081\u304b\u3089");
                        setActive(false);
                        push(this.dialog);
                    } else {
                        // Answer 0 is passed to createSelection as its third argument; a cancelled
                        // prompt (confirmed set) opens nothing and returns to the list.
                        boolean flag = this.dialog.scale == 0;
                        boolean flag2 = this.dialog.confirmed;
                        this.mode3 = 0;
                        this.dialog = null;
                        if (!flag2) {
                            this.dialog = null;
                            setActive(false);
                            this.mode3 = 0;
                            push(createSelection(2, districtRef, flag));
                        }
                    }
                } else if (this.mode3 == 2) {
                    if (this.dialog.scale == 0) {
                        this.dialog = null;
                        District districtRef = (District) this.items.elementAt(this.cursors[0]);
                        int phase = districtRef.getProgress();
                        if (phase == 0 || phase == 100) {
                            setActive(false);
                            this.mode3 = 0;
                            push(createSelection(2, districtRef, false));
                        } else {
                            this.mode3 = 1;
                        }
                    } else {
                        this.mode3 = 0;
                    }
                }
            } else if (level == 31) {
                advancePhase();
            } else if (level == 32) {
                // Screen 32 reveals a reward tally. Phase 0 raises cursors[0] by 8 per frame to
                // 120, so from 0 it reaches 128 on the 16th frame and is clamped. Phase 1 then
                // steps through rows with cursors[1].
                if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[0]);
                    this.cursors[0] = this.cursors[0] + 8;
                    if (120 < this.cursors[0]) {
                        this.cursors[0] = 120;
                        this.mode3 = 1;
                        this.cursors[1] = 0;
                        this.cursors[2] = 0;
                    }
                } else if (this.mode3 == 1) {
                    if (this.cursors[1] == 0) {
                        // A zero energy amount skips its row.
                        if (this.scrollTarget[0] == 0L) {
                            this.cursors[1] = 1;
                        } else {
                            // cursors[2] is a 0 to 4096 progress: at 292 per frame it hits the cap
                            // on the 15th frame, and MathUtil.curve turns it into the row's
                            // vertical offset.
                            this.cursors[2] = this.cursors[2] + 292;
                            if (4096 < this.cursors[2]) {
                                this.cursors[2] = 4096;
                            }
                            int[] lineY = new int[2];
                            MathUtil.curve(0L, 20L, 0L, -16L, 0L, 0L, this.cursors[2], lineY);
                            this.flags[0] = lineY[1];
                            long diff = this.scrollTarget[0] - this.scrollPos[0];
                            // The row ends when the progress caps or on confirm; either way the
                            // shown value jumps to the target.
                            if (this.cursors[2] == 4096 || input.isTriggered(Input.SELECT)) {
                                this.cursors[1] = 1;
                                this.cursors[2] = 0;
                                this.scrollPos[0] = this.scrollTarget[0];
                                this.flags[0] = 0;
                            } else if (50L < diff) {
                                this.scrollPos[0] += 20L;
                            } else if (25L < diff) {
                                this.scrollPos[0] += 5L;
                            } else if (10L < diff) {
                                this.scrollPos[0] += 3L;
                            } else if (diff != 0L) {
                                this.scrollPos[0] += 1L;
                            }
                        }
                    } else if (this.cursors[1] == 1) {
                        // Row 1 has no animation and moves on after one frame.
                        this.cursors[1] = 2;
                    } else if (this.cursors[1] == 2) {
                        this.cursors[2] = this.cursors[2] + 292;
                        if (4096 < this.cursors[2]) {
                            this.cursors[2] = 4096;
                        }
                        int[] lineY = new int[2];
                        MathUtil.curve(0L, 20L, 0L, -18L, 0L, 0L, this.cursors[2], lineY);
                        this.flags[2] = lineY[1];
                        // Row 2 closes an eighth of the remaining gap per frame; a gap of 800 adds
                        // 100, and once the step rounds to 0 (gap under 8) the value snaps to the
                        // target.
                        long step = (this.scrollTarget[2] - this.scrollPos[2]) / 8L;
                        if (this.cursors[2] == 4096 || input.isTriggered(Input.SELECT)) {
                            this.scrollPos[2] = this.scrollTarget[2];
                            this.flags[2] = 0;
                            this.cursors[1] = 3;
                            this.cursors[2] = 0;
                        } else if (0L < step) {
                            this.scrollPos[2] += step;
                        } else {
                            this.scrollPos[2] = this.scrollTarget[2];
                        }
                    } else if (this.cursors[1] == 3) {
                        // Integer.MIN_VALUE marks no building reward, so row 3 is skipped.
                        if (this.scrollTarget[3] == -2147483648L) {
                            this.cursors[1] = 4;
                        } else {
                            this.cursors[2] = this.cursors[2] + 292;
                            if (4096 < this.cursors[2]) {
                                this.cursors[2] = 4096;
                            }
                            int[] lineY = new int[2];
                            MathUtil.curve(0L, 20L, 0L, -18L, 0L, 0L, this.cursors[2], lineY);
                            this.flags[3] = lineY[1];
                            if (this.cursors[2] == 4096 || input.isTriggered(Input.SELECT)) {
                                this.flags[3] = 0;
                                this.cursors[1] = 4;
                            }
                        }
                    } else if (this.cursors[1] == 4) {
                        // Row 4 slides rowY from 240 to 214 over 20 frames, only when amountB is
                        // positive.
                        if (this.amountB > 0) {
                            this.animFrame++;
                            if (this.animFrame <= 20) {
                                this.amountA = MathUtil.interpolate(240, 214, 20, this.animFrame, 100);
                            } else {
                                this.animFrame = 0;
                                this.cursors[1] = 5;
                            }
                        } else {
                            this.animFrame = 0;
                            this.cursors[1] = 5;
                        }
                    } else if (this.cursors[1] == 5) {
                        // Row 5 plays sound 34 on its first frame and slides completeRowY 26 units
                        // above rowY over 20 frames.
                        if (this.fullyCleared) {
                            if (this.animFrame == 0) {
                                game.playSound(34);
                            }
                            this.animFrame++;
                            if (this.animFrame <= 20) {
                                this.completeRowY = MathUtil.interpolate(this.amountA, this.amountA - 26, 20, this.animFrame, 100);
                            } else {
                                this.animFrame = 0;
                                this.cursors[1] = 6;
                            }
                        } else {
                            this.cursors[1] = 6;
                        }
                    } else {
                        setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                        // Confirm or cancel applies the rewards: energy and supply are added and
                        // clamped to their maxima, the kind 1 amount is added, and the building is
                        // raised unless the sentinel is set.
                        if (input.isTriggered(Input.SELECT) || Game.isPressed(3)) {
                            Planet planet = this.player;
                            planet.friendship = (int) (planet.friendship + this.scrollTarget[0]);
                            if (this.player.friendshipMax < this.player.friendship) {
                                this.player.friendship = this.player.friendshipMax;
                            }
                            planet = this.player;
                            planet.supply = (int) (planet.supply + this.scrollTarget[1]);
                            if (this.player.maxSupply < this.player.supply) {
                                this.player.supply = this.player.maxSupply;
                            }
                            game.planet.add(1, this.scrollTarget[2]);
                            if (this.scrollTarget[3] != -2147483648L) {
                                game.buildings[(int) this.scrollTarget[3]].increase(1);
                            }
                            this.cleared = true;
                            finish();
                        }
                    }
                }
            } else if (level == 35) {
                updateShopPage();
            } else if (level == 36) {
                // Screen 36 moves over grid: mode3 0 means no column is focused, and either
                // stepping key enters mode 1 at the last or the first column.
                if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else {
                        boolean up = input.isRepeated(Input.LEFT);
                        boolean down = input.isRepeated(Input.RIGHT);
                        if (up || down) {
                            this.mode3 = 1;
                            if (up) {
                                this.cursors[0] = this.grid[0].length - 1;
                            }
                            if (down) {
                                this.cursors[0] = 0;
                            }
                        }
                    }
                } else if (this.mode3 == 1) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else {
                        // Stepping past either end of the column range leaves the cursor on the
                        // edge and drops back to mode 0.
                        if (input.isRepeated(65536)) {
                            this.cursors[0] = this.cursors[0] - 1;
                            if (this.cursors[0] < 0) {
                                this.cursors[0] = 0;
                                this.mode3 = 0;
                            }
                        }
                        if (input.isRepeated(262144)) {
                            this.cursors[0] = this.cursors[0] + 1;
                            if (this.grid[0].length - 1 < this.cursors[0]) {
                                this.cursors[0] = this.grid[0].length - 1;
                                this.mode3 = 0;
                            }
                        }
                        // cursors[1] wraps over the grid's rows independently of the column
                        // cursor.
                        this.cursors[1] = wrapIndex(this.cursors[1], this.grid.length, 0);
                    }
                }
            } else if (level == 37) {
                updateCardPicker();
            } else if (level == 38) {
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                } else {
                    // Screen 38 lists groups; each group keeps its own cursor pair in element [2],
                    // so switching groups keeps every group's position.
                    this.cursors[0] = wrapIndex(this.cursors[0], this.items.size(), 1);
                    Object[] sub = (Object[]) this.items.elementAt(this.cursors[0]);
                    Vector subItems = (Vector) sub[1];
                    int[] subCursor = (int[]) sub[2];
                    int[] tmp = Game.wrapSelection(subCursor[0], subCursor[1], subItems.size(), 6, false);
                    subCursor[0] = tmp[0];
                    subCursor[1] = tmp[1];
                }
            } else if (level == 39) {
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3) || input.isTriggered(Input.SELECT)) {
                    finish();
                }
            } else if (level == 40) {
                updateResearchResult();
            } else if (level == 41) {
                // Screen 41 plays an animated sequence in phases 0 to 4, with a shake layered over
                // it while finished is set.
                if (ratesA == null) {
                    ratesA = new int[]{0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 2, 1, 1, 0, 0};
                }
                if (finished) {
                    queuedTotal++;
                    // The shake offset is ratesA at half the frame count, times layoutMode: at
                    // frame 9 it is ratesA[4] = 2. After 40 frames the sign flips and counting
                    // restarts.
                    if (queuedTotal / 2 < ratesA.length) {
                        cursorFrame = ratesA[queuedTotal / 2];
                        cursorFrame *= layoutMode;
                    } else {
                        layoutMode *= -1;
                        queuedTotal = 0;
                    }
                }
                if (this.mode3 == 0) {
                    this.enemyUnit.update();
                    // Phase 0 raises beam by about 2.676 per frame until it stops at 99.
                    this.enemyUnit.y = (float) (this.enemyUnit.y - 2.6760000228881835);
                    if (this.enemyUnit.y < 99.0F) {
                        this.enemyUnit.y = 99.0F;
                        this.enemyUnit.timer = 0;
                        this.mode3 = 1;
                    }
                } else if (this.mode3 == 1) {
                    this.beam.timer++;
                    // Phase 1 moves sprite.value from 23 to 69 over 36 frames, starts the shake
                    // and text after frame 50, and moves on after frame 60.
                    if (this.beam.timer <= 36) {
                        this.beam.value = MathUtil.interpolate(23, 69, 36, this.beam.timer, 100);
                    } else {
                        if (50 < this.beam.timer) {
                            this.busy = true;
                            this.finished = true;
                            this.button.update();
                        }
                        if (60 < this.beam.timer) {
                            this.mode3 = 2;
                        }
                    }
                } else if (this.mode3 == 2) {
                    this.button.update();
                    this.effect.update();
                    // Phase 2 advances the effect once its frame is past 6 and stops it past 12,
                    // starting a 25-frame pause.
                    if (6 < this.effect.getFrame()) {
                        this.effect.advance();
                    }
                    if (12 < this.effect.getFrame()) {
                        this.cursors[0] = 25;
                        this.effect.stop();
                        this.mode3 = 3;
                    }
                } else if (this.mode3 == 3) {
                    this.cursors[0] = this.cursors[0] - 1;
                    if (this.cursors[0] < 0) {
                        this.mode3 = 4;
                        this.cursors[0] = 20;
                        this.beam.timer = 0;
                        // Phase 4 shows the second hint with a wait of 1000 and restarts the
                        // countdown from 20.
                        this.button.setText(this.hints[1]);
                        this.button.setWait(1000);
                    }
                } else if (this.mode3 == 4) {
                    this.cursors[0] = this.cursors[0] - 1;
                    // Counting down from 20, busy clears on the 21st frame. From the 43rd frame
                    // the sprite value falls by 2 per frame and the shake stops.
                    if (this.cursors[0] < 0) {
                        this.busy = false;
                    }
                    if (this.cursors[0] < -22) {
                        this.beam.value -= 2.0F;
                        this.finished = false;
                    }
                    if (!this.finished) {
                        this.button.update();
                        // Adds 157 per frame and wraps to 0 past 4096, on the 27th step from 0;
                        // cursors[2] records that a wrap happened.
                        this.cursors[1] = this.cursors[1] + 157;
                        if (4096 < this.cursors[1]) {
                            this.cursors[1] = 0;
                            this.cursors[2] = 1;
                        }
                        this.cursors[3] = this.cursors[3] + 1;
                        if (this.cursors[3] == 1) {
                            game.playMusic(11);
                        }
                        // Music starts on the first frame of this stage; confirm is accepted only
                        // after 40 frames and queues event 38 with the player's code.
                        if (40 < this.cursors[3] && input.isTriggered(Input.SELECT)) {
                            Game.queueEvent(38, this.player.code);
                            finish();
                        }
                    }
                }
            } else if (level == 42) {
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                }
            } else if (level == 43) {
                updateSpendStep();
            } else if (level == 45) {
                updateStep();
            } else if (level == 46) {
                updateSelection();
            } else if (level == 47) {
                updateResearch();
            } else if (level == 48) {
                updateCameraPan();
            } else if (level == 49) {
                // Screen 49 counts its rows up one at a time. Each frame adds that row's step and
                // bounds the total by the row's final value through Game.limit.
                if (this.cursors[0] < HISTORY_SPANS[this.cursors[1]]) {
                    currentValues[this.cursors[0]] = Game.limit(currentValues[this.cursors[0]] + rewardLimits[this.cursors[0]], statValues[this.cursors[0]]);
                    // Reaching the final value, or confirm, sets the row exactly to its final
                    // value and moves on, so a row always ends on its stat.
                    if (currentValues[this.cursors[0]] >= statValues[this.cursors[0]] || input.isTriggered(Input.SELECT)) {
                        currentValues[this.cursors[0]] = statValues[this.cursors[0]];
                        this.cursors[0] = this.cursors[0] + 1;
                    }
                } else if (input.isTriggered(1048576)) {
                    // Once the span's rows are done, confirm starts the second span; after it the
                    // screen settles the result.
                    this.cursors[1] = this.cursors[1] + 1;
                    if (this.cursors[1] >= 2) {
                        int eventId = 30;
                        // A new best score stores it, copies the rank into the layout and raises
                        // event 29 instead of 30. Progress is then updated and state saved before
                        // closing.
                        if (game.getBestScore() < statValues[11]) {
                            game.setBestScore(statValues[11]);
                            game.layout.values[0] = game.planet.rank;
                            eventId = 29;
                        }
                        Game.queueEvent(eventId, Game.formatAmount(statValues[11]));
                        game.updateProgress();
                        game.saveState();
                        finish();
                    }
                }
            } else if (level == 50) {
                updateItemChoice();
            } else if (level == 51) {
                updateCursorMove();
            } else if (level != 52) {
                if (level == 53) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    // A pending warning dialog answering 0 closes the screen; any other answer
                    // drops it and polls the slots again.
                    if (this.dialog != null) {
                        if (this.dialog.result == 0) {
                            finish();
                            continue;
                        }
                        this.dialog = null;
                    }
                    int[] tmp = updateEntryList();
                    if (tmp != null) {
                        int idx = tmp[0];
                        // Slot choice 0 closes at once. Choices 1 and 2 record result and push
                        // a warning dialog whose answer is checked on a later frame.
                        if (idx == 0) {
                            result = 0;
                            finish();
                            continue;
                        }
                        if (idx == 1) {
                            result = 1;
                            this.dialog = createDialog("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059");
                            push(this.dialog);
                            continue;
                        }
                        if (idx == 2) {
                            result = 2;
                            this.dialog = createDialog("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059");
                            push(this.dialog);
                            continue;
                        }
                    }
                }
                if (level == 54) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    // Screen 54 toggles cursors[1] between 0 and 1 on either stepping key.
                    if (input.isRepeated(Input.LEFT) || input.isRepeated(Input.RIGHT)) {
                        this.cursors[1] = (this.cursors[1] + 1) % 2;
                    }
                    if (Game.isPressed(3)) {
                        finish();
                    }
                } else if (level == 55) {
                    updateCursorJump();
                } else if (level == 56) {
                    updateSubmenu();
                }
            }
        }
        return true;
    }

    /**
     * Runs when the screen is left: it shows and enables the message log again, since screen 0's
     * submenu hides it, and disposes the atlas once, nulling it so it is not reused.
     */
    @Override
    public final boolean onLeave() {
        super.onLeave();
        if (game.messageLog != null) {
            game.messageLog.shown = true;
            game.messageLog.enabled = true;
        }
        if (this.atlas != null) {
            this.atlas.dispose();
            this.atlas = null;
        }
        if (level == 16) {
            if (this.atlas != null) {
                this.atlas.dispose();
            }
            this.atlas = null;
        }
        return true;
    }

    /**
     * True only for screen 0, the command menu.
     */
    public final boolean isIdle() {
        return level == 0;
    }

    /**
     * Debug label built from level and mode3, the two values that decide which branch and phase
     * refresh runs.
     */
    @Override
    public final String toString() {
        return "FacilityScreen:" + level + ":" + mode3;
    }
}
