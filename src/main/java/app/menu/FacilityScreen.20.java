/*
 * Drives one of many modal menu screens, chosen by screenId, through a per-frame refresh that
 * reads input, updates state and opens or closes child screens. Each refresh first runs the
 * superclass update and any start-up delay. It then drops input for the frame if several of four
 * tested keys are held at once, and runs the branch for the current screenId. Branches keep their
 * working state in the shared cursors array and use mode3 as a phase counter. A branch opens a
 * child with push and reads the answer the child leaves in scale, confirmed or saveChoice. finish
 * closes the screen, and onLeave restores the message log flags and releases the atlas.
 */
package app.menu;

import app.core.Game;
import app.entity.Catalog;
import app.entity.Entry;
import app.entity.Facility;
import app.entity.Sprite;
import app.model.District;
import app.model.Planet;

import java.io.IOException;
import java.util.Vector;

import kairo.android.anim.Animator;
import kairo.android.ui.Input;
import kairo.android.ui.Task;
import kairo.android.ui.TextBox;
import kairo.android.util.MathUtil;
import kairo.media.res.SoundIds;

/**
 * One class serves every sub-screen; refresh never changes screenId, so an instance keeps the
 * behavior it was built with for its whole life.
 */
public final class FacilityScreen extends Screen {
    /**
     * Static, so all instances share one game and one input state; refresh dereferences both
     * without null checks, so they must be set before the first frame runs.
     */
    private static Game game;
    private static Input keyState;
    /**
     * Each table has a first row of two ids and, optionally, a second row of ids, the shape the
     * screen 0 branch reads from actionTable: with no second row it opens the first row's first
     * id, otherwise it lists the second row's ids as a submenu.
     */
    public static final int[][] ITEM_RANGE_0 = {{35, 0}};
    public static final int[][] ITEM_RANGE_1 = {{39, 1}, new int[0]};
    public static final int[][] ITEM_RANGE_2 = {{5, 3}, {23, 29, 24, 8}};
    public static final int[][] ITEM_RANGE_3 = {{22, 4}, {45, 21, 30, 26, 27}};
    public static final int[][] ITEM_RANGE_4 = {{12, 5}, {13, 14, 15, 16, 17, 44}};
    /**
     * Static, so the top-level row of screen 0 survives closing and reopening the menu; it is only
     * moved by wrapIndex against the current label count.
     */
    private static int lastSelected = 0;
    public static int sharedValue = 0;
    /**
     * Parallel to keyMasks and optionCounts by index; the entries whose count is 6 carry no labels
     * here.
     */
    protected static final String[][] labelPairs = {{"\u901f\u5ea6\u512a\u5148", "\u63cf\u753b\u512a\u5148"}, {"\u666e\u901a", "\u9ad8\u901f"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    protected static final int[] keyMasks = {393216, 458752, 524288, 589824, 720896};
    protected static final int[] optionCounts = {2, 2, 6, 6, 2};
    /**
     * Per-frame step for each of the twelve rows that screen 49 counts up: rows 5 and 11 climb by
     * one million per frame, every other row by 400.
     */
    private static final int[] rewardLimits = {400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 400, 1000000};
    /**
     * Screen 49 counts rows 0 to 5 in its first pass and continues with rows 6 to 11 in the
     * second; cursors[1] picks which bound applies.
     */
    private static final int[] HISTORY_SPANS = {6, 12};
    public int selectedIndex;
    public int[] cellValues;
    private int menuMode;
    /**
     * Option count for screen 4, which keeps its cursor within 0 to maxValue - 1 using modular
     * stepping.
     */
    private int maxValue;
    private Task atlas;
    /**
     * Slid from 240 to 214 in screen 32's phase 4, then used as the start of the completeRowY
     * slide.
     */
    private int rowY;
    /**
     * When zero or less, screen 32 skips the phase 4 slide entirely.
     */
    private int amountB;
    /**
     * Gates screen 32's phase 5: the sound and the second slide happen only when it is true.
     */
    private boolean confirmed4;
    private int completeRowY;
    private Sprite sprite;
    private int cursorFrame;
    /**
     * Frame counter for screen 41's shake; half of it indexes ratesA, so each entry is held for
     * two frames.
     */
    private int queuedTotal;
    /**
     * Built lazily on the first screen 41 frame; 20 entries give one 40-frame shake sweep.
     */
    private int[] ratesA;
    /**
     * Values shown by screen 32; entries 0 and 2 are stepped toward the matching scrollTarget
     * entries.
     */
    private long[] scrollPos;
    /**
     * Amounts screen 32 grants on close: [0] energy, [1] supply, [2] the amount added under kind
     * 1, [3] a building index, or Integer.MIN_VALUE for none.
     */
    private long[] scrollTarget;
    /**
     * Per-row vertical offsets taken from MathUtil.curve while screen 32 reveals a row; each is
     * reset to 0 once its row settles.
     */
    private int[] flags;
    private int animFrame;
    /**
     * Final totals for screen 49's twelve rows; entry 11 is compared with the best score.
     */
    private long[] statValues;
    /**
     * Running totals for screen 49, raised toward statValues one row at a time.
     */
    private long[] currentValues;
    public boolean active2;
    /**
     * Frames to wait at the start of refresh before any branch runs.
     */
    public int delayFrames;
    public long elapsed;
    public int cursor4;
    private int lastIndex = Integer.MIN_VALUE;
    /**
     * Set true at the start of every handled frame; branches clear it when they push a child or
     * pause.
     */
    public boolean running = true;
    /**
     * Child screen whose answer a branch reads back; cleared after the answer is consumed.
     */
    public FacilityScreen dialog = null;
    public int blinkTimer = 0;
    public int frameCount = 0;
    private Facility actor = null;
    private Planet player = null;
    private Vector items = null;
    private District nameStyle = null;
    private Animator effect = null;
    private Sprite cursor2 = null;
    public int scrollX = 0;
    public int scrollOffset = 0;
    String[] labels = null;
    String[] labels2 = null;
    private Vector actionTable = null;
    private int lastCount = 0;
    private int subCount = 0;
    private int focusIndex = 0;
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
    public String title = "\u30e1\u30c3\u30bb\u30fc\u30b8";
    private String[] hints = null;
    private int lineIndex = 0;
    private TextBox button = null;
    public String caption = "";
    public Entry entry = null;
    public int[] cellCounts = null;
    public int selection = 0;
    public boolean checked = false;
    private boolean hasSpecial = false;
    public byte mode = 1;
    public boolean cleared = false;
    private int[][] grid = null;
    /**
     * Raised while screen 41 shakes and lowered 21 frames into its phase 4.
     */
    private boolean busy = false;
    /**
     * Sign applied to the shake offset; flipped after each 40-frame sweep so the shake alternates
     * direction.
     */
    private int layoutMode = 1;
    /**
     * While true, screen 41 advances its shake every frame; cleared in phase 4 to stop it.
     */
    private boolean finished = false;
    private ImageAtlasBox image;
    public int screenId;
    /**
     * Phase counter within a screenId; its meaning differs per branch.
     */
    public int mode3;
    /**
     * Generic per-screen state: selection rows, pages, fade levels or timers, depending on
     * screenId.
     */
    private int[] cursors;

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
            this.image.reset();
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
            if (screenId == 0) {
                this.image.reset();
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
                        FacilityScreen next = createSubScreen(14, this);
                        this.labels2 = null;
                        if (next != null) {
                            push(next);
                        }
                        finish();
                    } else if (Game.isPressed(9)) {
                        Input.playSe(SoundIds.MENU);
                    } else if (!Game.isPressed(3) && !keyState.isTriggered(65536)) {
                        // Moves the top-level row within the label count; the static keeps the row
                        // for the next time the menu opens.
                        lastSelected = wrapIndex(lastSelected, this.labels.length, 0);
                        // Confirming reads the action entry for the row. With a second row it
                        // becomes a submenu: for an entry shaped like ITEM_RANGE_2, labels2 gets
                        // commandLabels 23, 29, 24 and 8, and choosing the third later opens
                        // sub-screen 24. Without one, the first id opens at once.
                        if (keyState.isTriggered(1048576) || keyState.isTriggered(262144)) {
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
                                FacilityScreen next = createSubScreen(itemRange[0][0], this);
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
                    if (!keyState.isTriggered(65536)) {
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
                    if (keyState.isTriggered(1048576)) {
                        FacilityScreen next = createSubScreen(((int[][]) this.actionTable.elementAt(lastSelected))[1][this.cursors[0]], this);
                        if (next != null) {
                            push(next);
                        }
                        finish();
                    }
                }
            } else if (screenId == 1) {
                updateScreen1();
            } else if (screenId == 2) {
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
                        finish();
                        continue;
                    }
                    if (keyState.isRepeated(65536) || keyState.isRepeated(262144)) {
                        if (this.cursors[0] == 0) {
                            this.cursors[0] = 1;
                        } else {
                            this.cursors[0] = 0;
                        }
                    }
                }
                // Confirm turns the highlighted answer into scale (0 or 1) and also stores it in
                // saveChoice.
                if (keyState.isTriggered(1048576)) {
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
                    saveChoice = scale;
                    finish();
                }
            } else if (screenId == 3) {
                // Screen 3 pages through hints: confirm first completes the line being typed, then
                // loads the next one, and closes after the last.
                this.button.update();
                if (keyState.isTriggered(1048576)) {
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
            } else if (screenId == 4) {
                // Screen 4 steps a cursor modulo maxValue; with 5 options, stepping back from 0
                // gives (0 - 1 + 5) % 5 = 4.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (keyState.isRepeated(65536)) {
                    this.cursors[0] = ((this.cursors[0] - 1) + maxValue) % maxValue;
                }
                if (keyState.isRepeated(262144)) {
                    this.cursors[0] = ((this.cursors[0] + 1) + maxValue) % maxValue;
                }
                // Confirm advances by one without wrapping and closes once the cursor reaches
                // maxValue.
                if (keyState.isTriggered(1048576)) {
                    this.cursors[0] = this.cursors[0] + 1;
                    if (this.cursors[0] >= maxValue) {
                        finish();
                        continue;
                    }
                }
                if (Game.isPressed(3)) {
                    finish();
                }
            } else if (screenId == 5) {
                updateScreen5();
            } else if (screenId == 6) {
                updateScreen6();
            } else if (screenId == 24) {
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
                        this.image.reset();
                        // mode3 1 marks a pending removal prompt, so the next branch knows an
                        // answer is expected from dialog.
                        this.mode3 = 1;
                        this.dialog = createDialog(createChoice("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", this.actor.getType().name));
                        push(this.dialog);
                    } else if (keyState.isTriggered(1048576)) {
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
            } else if (screenId == 16) {
                updateScreen16();
            } else if (screenId == 17) {
                // Screen 17 applies a single grant and closes in the same frame: cursors[0] 0
                // raises the building indexed by cursors[1], and 1 adds cursors[1] under kind 3.
                if (this.cursors[0] == 0) {
                    game.buildings[this.cursors[1]].increase(1);
                } else if (this.cursors[0] == 1) {
                    game.planet.add(3, (long) this.cursors[1]);
                }
                finish();
            } else if (screenId == 20) {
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
                    // A planet can be picked only if it is not the current one and moveMode is 0
                    // or 1; any other moveMode leaves canRecall false.
                    if (game.planet.moveMode == 0 && game.planet.currentId != districtRef.id) {
                        canRecall = true;
                    }
                    if (game.planet.moveMode == 1 && game.planet.currentId != districtRef.id) {
                        canRecall = true;
                    }
                    if (canRecall && keyState.isTriggered(1048576)) {
                        // Selecting moves to the tile at the planet's row and column, then the
                        // list closes.
                        game.planet.select(game.tiles[districtRef.row][districtRef.column], false);
                        finish();
                    }
                }
            } else if (screenId == -1) {
                // Screen -1 closes on its first frame.
                finish();
            } else if (screenId == 21) {
                updateScreen21();
            } else if (screenId == 22) {
                // Screen 22 matches screen 24 except that its removal prompt uses mode3 2.
                if (Game.checkFlag(61)) {
                    running = false;
                } else if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[12], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else if (Game.isPressed(12)) {
                        running = false;
                        this.image.reset();
                        this.mode3 = 2;
                        this.dialog = createDialog(createChoice("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", this.actor.getType().name));
                        push(this.dialog);
                    } else if (keyState.isTriggered(1048576)) {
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
            } else if (screenId == 23) {
                updateScreen23();
            } else if (screenId == 26) {
                updateScreen26();
            } else if (screenId == 27) {
                // Screen 27 toggles cursors[0] between 1 and 2 on either stepping key until
                // cancelled.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                } else if (keyState.isRepeated(65536) || keyState.isRepeated(262144)) {
                    if (this.cursors[0] == 1) {
                        this.cursors[0] = 2;
                    } else {
                        this.cursors[0] = 1;
                    }
                }
            } else if (screenId == 28) {
                // Screen 28 is an action shop. Phase 0 picks an item, 1 applies the answer, 2
                // waits on the message log, and 3 and 4 fade out and back in around a stage
                // change. It closes at once if the player's state is 1.
                if (this.player.state == 1) {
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
                        if (keyState.isTriggered(1048576)) {
                            // Each item is an Object array: [0] holds type data and [1] holds the
                            // action id used both for getCost and for the kind tested below.
                            int[] oct = (int[]) ((Object[]) this.items.elementAt(this.cursors[0]))[1];
                            // The prompt opens only when the cost does not exceed current funds;
                            // otherwise confirm does nothing.
                            if (game.planet.getCost(oct[0]) <= game.planet.getFunds()) {
                                this.dialog = createOptionDialog(createChoice("<0>\u3092\u3057\u307e\u3059", Catalog.getActionName(oct[0])), 1);
                                running = false;
                                selectImage.reset();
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
                                game.planet.visits++;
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
            } else if (screenId == 29) {
                // Screen 29 is a timer: cursors[0] drops by one per frame and the screen closes
                // once it goes below zero.
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[0]);
                this.cursors[0] = this.cursors[0] - 1;
                if (this.cursors[0] < 0) {
                    finish();
                }
            } else if (screenId == 30) {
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
                        if (keyState.isTriggered(1048576)) {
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
                                    FacilityScreen next = createDistrictScreen(districtRef);
                                    next.running = false;
                                    push(next);
                                } else if (districtRef.kind == 4) {
                                    running = false;
                                    Game.checkFlag(46);
                                    FacilityScreen next = createDistrictDetail(districtRef);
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
                        this.dialog = createTextBlock(format("\u73fe\u5728<0>%\u5730\u70b9\u306b\u3044\u307e\u3059", districtRef.getProgress()), 1, 0, "\u3064\u3065\u304d\u304b\u3089,\u306f\u3058\u3081\u304b\u3089");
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
            } else if (screenId == 31) {
                updateScreen31();
            } else if (screenId == 32) {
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
                            if (this.cursors[2] == 4096 || keyState.isTriggered(1048576)) {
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
                        if (this.cursors[2] == 4096 || keyState.isTriggered(1048576)) {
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
                            if (this.cursors[2] == 4096 || keyState.isTriggered(1048576)) {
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
                                this.rowY = MathUtil.interpolate(240, 214, 20, this.animFrame, 100);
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
                        if (this.confirmed4) {
                            if (this.animFrame == 0) {
                                game.playSound(34);
                            }
                            this.animFrame++;
                            if (this.animFrame <= 20) {
                                this.completeRowY = MathUtil.interpolate(this.rowY, this.rowY - 26, 20, this.animFrame, 100);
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
                        if (keyState.isTriggered(1048576) || Game.isPressed(3)) {
                            Planet planet = this.player;
                            planet.energy = (int) (planet.energy + this.scrollTarget[0]);
                            if (this.player.maxEnergy < this.player.energy) {
                                this.player.energy = this.player.maxEnergy;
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
            } else if (screenId == 35) {
                updateScreen35();
            } else if (screenId == 36) {
                // Screen 36 moves over grid: mode3 0 means no column is focused, and either
                // stepping key enters mode 1 at the last or the first column.
                if (this.mode3 == 0) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    if (Game.isPressed(3)) {
                        finish();
                    } else {
                        boolean up = keyState.isRepeated(65536);
                        boolean down = keyState.isRepeated(262144);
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
                        if (keyState.isRepeated(65536)) {
                            this.cursors[0] = this.cursors[0] - 1;
                            if (this.cursors[0] < 0) {
                                this.cursors[0] = 0;
                                this.mode3 = 0;
                            }
                        }
                        if (keyState.isRepeated(262144)) {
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
            } else if (screenId == 37) {
                updateScreen37();
            } else if (screenId == 38) {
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
            } else if (screenId == 39) {
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3) || keyState.isTriggered(1048576)) {
                    finish();
                }
            } else if (screenId == 40) {
                updateScreen40();
            } else if (screenId == 41) {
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
                    this.cursor2.update();
                    // Phase 0 raises cursor2 by about 2.676 per frame until it stops at 99.
                    this.cursor2.y = (float) (this.cursor2.y - 2.6760000228881835);
                    if (this.cursor2.y < 99.0F) {
                        this.cursor2.y = 99.0F;
                        this.cursor2.timer = 0;
                        this.mode3 = 1;
                    }
                } else if (this.mode3 == 1) {
                    this.sprite.timer++;
                    // Phase 1 moves sprite.value from 23 to 69 over 36 frames, starts the shake
                    // and text after frame 50, and moves on after frame 60.
                    if (this.sprite.timer <= 36) {
                        this.sprite.value = MathUtil.interpolate(23, 69, 36, this.sprite.timer, 100);
                    } else {
                        if (50 < this.sprite.timer) {
                            this.busy = true;
                            this.finished = true;
                            this.button.update();
                        }
                        if (60 < this.sprite.timer) {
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
                        this.sprite.timer = 0;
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
                        this.sprite.value -= 2.0F;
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
                        if (40 < this.cursors[3] && keyState.isTriggered(1048576)) {
                            Game.queueEvent(38, this.player.code);
                            finish();
                        }
                    }
                }
            } else if (screenId == 42) {
                setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isPressed(3)) {
                    finish();
                }
            } else if (screenId == 43) {
                updateScreen43();
            } else if (screenId == 45) {
                updateScreen45();
            } else if (screenId == 46) {
                updateScreen46();
            } else if (screenId == 47) {
                updateScreen47();
            } else if (screenId == 48) {
                updateScreen48();
            } else if (screenId == 49) {
                // Screen 49 counts its rows up one at a time. Each frame adds that row's step and
                // bounds the total by the row's final value through Game.limit.
                if (this.cursors[0] < HISTORY_SPANS[this.cursors[1]]) {
                    currentValues[this.cursors[0]] = Game.limit(currentValues[this.cursors[0]] + rewardLimits[this.cursors[0]], statValues[this.cursors[0]]);
                    // Reaching the final value, or confirm, sets the row exactly to its final
                    // value and moves on, so a row always ends on its stat.
                    if (currentValues[this.cursors[0]] >= statValues[this.cursors[0]] || keyState.isTriggered(1048576)) {
                        currentValues[this.cursors[0]] = statValues[this.cursors[0]];
                        this.cursors[0] = this.cursors[0] + 1;
                    }
                } else if (keyState.isTriggered(1048576)) {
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
            } else if (screenId == 50) {
                updateScreen50();
            } else if (screenId == 51) {
                updateScreen51();
            } else if (screenId != 52) {
                if (screenId == 53) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    // A pending warning dialog answering 0 closes the screen; any other answer
                    // drops it and polls the slots again.
                    if (this.dialog != null) {
                        if (this.dialog.saveChoice == 0) {
                            finish();
                            continue;
                        }
                        this.dialog = null;
                    }
                    int[] tmp = pollSaveSelection();
                    if (tmp != null) {
                        int idx = tmp[0];
                        // Slot choice 0 closes at once. Choices 1 and 2 record saveChoice and push
                        // a warning dialog whose answer is checked on a later frame.
                        if (idx == 0) {
                            saveChoice = 0;
                            finish();
                            continue;
                        }
                        if (idx == 1) {
                            saveChoice = 1;
                            this.dialog = createDialog("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059");
                            push(this.dialog);
                            continue;
                        }
                        if (idx == 2) {
                            saveChoice = 2;
                            this.dialog = createDialog("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059");
                            push(this.dialog);
                            continue;
                        }
                    }
                }
                if (screenId == 54) {
                    setKeyRepeat(Game.keyCodes[0], Game.keyCodes[3]);
                    // Screen 54 toggles cursors[1] between 0 and 1 on either stepping key.
                    if (keyState.isRepeated(65536) || keyState.isRepeated(262144)) {
                        this.cursors[1] = (this.cursors[1] + 1) % 2;
                    }
                    if (Game.isPressed(3)) {
                        finish();
                    }
                } else if (screenId == 55) {
                    updateScreen55();
                } else if (screenId == 56) {
                    updateScreen56();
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
        if (screenId == 16) {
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
        return screenId == 0;
    }

    /**
     * Debug label built from screenId and mode3, the two values that decide which branch and phase
     * refresh runs.
     */
    @Override
    public final String toString() {
        return "SubForm:" + screenId + ":" + mode3;
    }
}
