/*
 * Builds the facility menu screens and draws two of their panels: a paged clear-point tally and an
 * animated high-score page. It also runs a two-step spend action that draws an amount out of the
 * stockpile. The game and input singletons are kept in static fields, filled by whichever
 * constructor runs first. Per-screen state lives in the cursors array, whose slots act as row
 * progress, page number and frame or cooldown counters depending on the panel. Both draw methods
 * and updateSpendStep need the constructor that allocates cursors.
 */
package app.menu;

import core.Game;
import entity.Actor;
import entity.Card;
import entity.Meter;
import java.util.Vector;
import kairo.android.geom.Position;
import kairo.android.ui.Input;
import kairo.android.ui.Painter;
import kairo.android.ui.Sprite;
import kairo.android.ui.TextBox;
import kairo.android.util.Lang;
import kairo.android.view.Scroller;
import app.model.ActorSprite;
import model.Building;
import app.model.District;
import app.model.Item;
import app.model.Planet;
import widget.Icon;

public final class FacilityScreen extends Screen {
  /**
   * Shared by every instance and assigned only while still null, so the first screen built sets it
   * for all later ones.
   */
  private static Game game;
  
  private static Input keyState;
  
  private static final String[] SAVE_MENU_LABELS = { "\u7d9a\u304d\u304b\u3089", "\u6700\u521d\u304b\u3089",
      "\u524a\u9664\u3059\u308b" };
  
  /**
   * Indexed by the numbers in the menu tables below; some labels repeat at different indexes (0
   * and 18, for one), so a table entry names a slot, not a distinct text.
   */
  private static final String[] MENU_LABELS = { "\u6307\u4ee4\u5ba4", "\uff8a\uff9f\uff84\uff9b\uff70\uff99",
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
  
  private static int lastSelected = 0;
  
  public static int counter = 0;
  
  /**
   * tabNames, priorityLabels, keyMasks, enabledFlags and optionCounts are parallel five-entry
   * tables indexed by tab; the two tabs with an empty priorityLabels row are the ones whose
   * optionCounts is 6.
   */
  protected static final String[] tabNames = { "画面", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "効果音", "画面回転" };
  
  protected static final String[][] priorityLabels = new String[][] { 
      { "速度優先", "描画優先" }, { "普通", "高速" }, new String[0], new String[0], { "自動", "固定" } };
  
  protected static final int[] keyMasks = new int[] { 393216, 458752, 524288, 589824, 720896 };
  
  protected static final boolean[] enabledFlags = new boolean[] { true, true, false, false, false };
  
  protected static final int[] optionCounts = new int[] { 2, 2, 6, 6, 2 };
  
  private static boolean autoAdvance = true;
  
  private static int bonusCount = 0;
  
  private static final String[] PERIOD_LABELS = { "\u9031\u9593", "\u6708\u9593", "\u5e74\u9593" };
  
  /**
   * STAT_LIMITS, STAT_RATES, STAT_TITLES and STAT_UNITS have twelve entries each, parallel to
   * rowKinds; indexes 5 and 11, the page total rows, carry the larger limit and a rate of 0.
   */
  private static final int[] STAT_LIMITS = { 400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000 };
  
  private static final int[] STAT_RATES = { 1, 100, 100, 20, 100, 0, 100, 100, 100, 100, -100, 0 };
  
  private static final String[] STAT_TITLES = { "\u6700\u7d42\u7dcf\u8cc7\u7523",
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
  
  public int selectedIndex;
  
  public int colIndex;
  
  public int[] cellValues;
  
  public int[] rowValues;
  
  private int kind;
  
  private ActorSprite[] sprites;
  
  private int spriteCount;
  
  private String[] itemTitles;
  
  private String detail;
  
  private int cursorX;
  
  private int cursorY;
  
  private int cursorFrame;
  
  private Sprite atlas;
  
  private int lineHeight;
  
  private int holdFrames;
  
  private boolean ready;
  
  private int scrollCounter;
  
  private int autoScroll;
  
  private int[][] grid;
  
  private Building building;
  
  private int delay;
  
  private int delayFrames;
  
  private boolean active;
  
  private int gridCols;
  
  private int gridRows;
  
  private int levelCount;
  
  private Position pos;
  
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
  
  private int[] ratesB;
  
  private int money;
  
  private int[] slots;
  
  private int[] slotStates;
  
  private int frame;
  
  private int[] offsets;
  
  private int[] brightness;
  
  private District currentShip;
  
  private boolean selected;
  
  private int layoutFlag;
  
  private int[] choices;
  
  private int[] flags;
  
  private int[] statValues;
  
  private int[] deltas;
  
  private int achievedIndex;
  
  private int yOffset;
  
  private int[] backup;
  
  private Vector entries;
  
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
  
  private long[] currentValues;
  
  private String helpText;
  
  private String[] pageTexts;
  
  private int rowCursor;
  
  private int costTotal;
  
  private int scrollSpeed;
  
  private int[] gains;
  
  private int[] losses;
  
  private int[] balances;
  
  private int autoScrollDelay;
  
  private int tickDivisor;
  
  private int phase;
  
  private boolean finished;
  
  private int[] counts;
  
  private int bounceTimer;
  
  private int frameCount;
  
  private String message;
  
  private Vector rowList;
  
  private Vector columnList;
  
  private Vector[] pages;
  
  private String[] names;
  
  private int[] values;
  
  private String[] statNames;
  
  public boolean enabled;
  
  public int frameIndex;
  
  public long elapsed;
  
  public int result;
  
  private int lastIndex = Integer.MIN_VALUE;
  
  public boolean running = true;
  
  public FacilityScreen dialog = null;
  
  public int cursor3 = 0;
  
  public int blinkTimer = 0;
  
  private Actor actor = null;
  
  private Planet player = null;
  
  private Vector items = null;
  
  private District nameStyle = null;
  
  private Scroller effect = null;
  
  private Meter enemyUnit = null;
  
  private Item reward = null;
  
  private boolean pressed = false;
  
  public int scrollX = 0;
  
  public int scrollOffset = 0;
  
  String[] labels = null;
  
  String[] labels2 = null;
  
  private Vector items2 = null;
  
  private int lastCount = 0;
  
  private int hintOffset = 0;
  
  private int[] marks = null;
  
  private int markCount = 0;
  
  public int scale = 1;
  
  public boolean confirmed = false;
  
  public String title = "メッセージ";
  
  private String prefix = null;
  
  private String[] hints = null;
  
  private int lineIndex = 0;
  
  private TextBox inputView = null;
  
  public String label = "";
  
  private String[] messageLines = null;
  
  private Scroller animation = null;
  
  private ActorSprite selectedUnit = null;
  
  public Card icon = null;
  
  public int[] cellCounts = null;
  
  public int category = 0;
  
  private TextBox button = null;
  
  public boolean confirmed2 = false;
  
  private boolean hasSpecial = false;
  
  public byte mode = 1;
  
  public byte fadeTarget = 1;
  
  public boolean cleared = false;
  
  private int[][] layout = null;
  
  private boolean busy = false;
  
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
  
  public int mode3;
  
  private int[] cursors;
  
  /**
   * Leaves cursors null, so the panel and spend methods, which index cursors, cannot run on a
   * screen built this way.
   */
  public FacilityScreen() {
    super(4);
    if (keyState == null)
      keyState = Input.getInstance(); 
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
    if (keyState == null)
      keyState = Input.getInstance(); 
    if (game == null)
      game = Game.getInstance(); 
    this.blueprint = Blueprint.getInstance();
    this.mode3 = 0;
    if (cursorCount > 0)
      this.cursors = new int[cursorCount]; 
  }
  
  private void drawClearPointPanel(Painter painter) {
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
        painter.setColor(Painter.rgb(30, 30, 30));
        // The total line is placed at fixed y 186 below the panel rather than at the running row
        // position.
        painter.drawAligned(this.statNames[index], 120.0F, 186.0F, 2);
        painter.drawString(this.statLabels[index], 31.0F, 186.0F);
        break;
      } 
      painter.setColor(Painter.rgb(60, 100, 200));
      painter.drawString(this.statNames[index], 14.0F, (row * 15 + 32));
      // A two-line row puts its name on one line and its value on the next; a kind-1 row keeps
      // both on one line. Example: row 0 draws its name at y 32 and its value at y 47, and the
      // next entry starts at y 62.
      if (rowKinds[index] == 2)
        row++; 
      painter.setColor(Painter.rgb(0, 0, 60));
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
      painter.setCaption("次へ", Painter.TEXT_COLOR, Painter.SHADOW_COLOR);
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
      if (keyState.isPressed(1048576) && price > 0 && price <= game.account.funds()) {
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
  
  private void drawHighScorePanel(Painter painter) {
    // The title shows page cursors[1]+1 of 2; page 0 holds clear points and page 1 money.
    Game.drawWindow(painter, 0, Lang.localize("ハイスコア") + " " + (this.cursors[1] + 1) + "/2", 180, 180, 0,
        true);
    painter.setColor(Painter.TEXT_COLOR);
    painter.drawAligned((this.cursors[1] == 0) ? "最高クリアポイント" : format("<0>年までの最高資金", 16),
        90.0F, 33.0F, 2);
    // The clip confines the scrolling scene to the strip from y 50 to 122.
    painter.clipRect(7.0F, 50.0F, 167.0F, 72.0F);
    // cursors[0] advances 2048 per frame in units of 1/4096 px, so the front layer moves half a
    // pixel per frame and the back layer a third of that. Example: after 12 frames, 24576 gives
    // frontX 6 and backX 2.
    this.cursors[0] = (this.cursors[0] + 2048) % Integer.MAX_VALUE;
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
    painter.setColor(Painter.rgb(30, 30, 30));
    painter.drawAligned(holder, 90.0F, 131.0F, 2);
    painter.setColor(Painter.rgb(60, 100, 200));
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
    painter.setColor(Painter.rgb(200, 100, 60));
    // x works out to 156 minus the text width, so the score's right edge always sits at x 156.
    painter.drawString(str, (186 - painter.getFont().stringWidth(str) - 40 + 10), 154.0F);
  }
}
