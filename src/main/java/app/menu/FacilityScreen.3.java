/*
 * Runs a family of menu screens over the game map. Each screen runs frame by frame through one
 * update method, which branches on the sub-state in state2 and keeps its scratch numbers in the
 * cursor array. Static factories build the variants: a facility list grouped by category, a mode
 * screen with preset sprites, and a selection screen that restores saved unit slots from the
 * player data. The update methods read keys through handleInput and the shared Input and Game
 * helpers, open message or confirm dialogs and read their choice on later frames, and end by
 * calling close. Every camera move follows one pattern: interpolate a focus or pan position over a
 * fixed number of frames, project it into game.view.position, then shift it by the view's top
 * inset.
 */
package app.menu;

import app.model.ActorSprite;
import app.model.District;
import app.model.Item;
import app.model.Planet;
import app.model.Research;
import core.Game;
import java.util.Vector;
import kairo.android.text.TextUtil;
import kairo.android.ui.Input;
import kairo.android.ui.Panel;
import kairo.android.ui.Stats;
import kairo.android.util.MathUtil;
import kairo.android.view.BaseView;
import world.Actor;
import world.Card;

public final class FacilityScreen extends Screen {

    /**
     * Shared by every instance; all factories and update methods reach the map, player data and
     * view through it, so it must be set before any of them runs.
     */
    private static Game game;
    /**
     * Shared key reader, tested with isPressed on the 0x00100000 mask in the list states;
     * updateSubmenu and updateGridMove read keyInput instead.
     */
    private static Input input;
    /**
     * Each ITEM_RANGE table starts with a two-value row; all but the first add a second row of
     * further values, which in ITEM_RANGE_1 is empty.
     */
    public static final int[][] ITEM_RANGE_0 = new int[][]{
        {35, 0}
    };
    public static final int[][] ITEM_RANGE_1 = new int[][]{
        {39, 1},
        new int[0]
    };
    public static final int[][] ITEM_RANGE_2 = new int[][]{
        {5, 3},
        {23, 29, 24, 8}
    };
    public static final int[][] ITEM_RANGE_3 = new int[][]{
        {22, 4},
        {45, 21, 30, 26, 27}
    };
    public static final int[][] ITEM_RANGE_4 = new int[][]{
        {12, 5},
        {13, 14, 15, 16, 17, 44}
    };
    public static int subIndex = 0;
    /**
     * Five rows, as keyMasks holds five values; the third and fourth rows are empty arrays, so a
     * row may have zero labels instead of two.
     */
    protected static final String[][] labelPairs = new String[][]{
        {"速度優先", "描画優先"},
        {"普通", "高速"},
        new String[0],
        new String[0],
        {"自動", "固定"}
    };
    protected static final int[] keyMasks = new int[]{
        393216,
        458752,
        524288,
        589824,
        720896
    };
    /**
     * Set by createSelection to the position of choice 5 in choices, or to 0 when the map count is
     * not positive and the last choice becomes 6.
     */
    private static int bonusCount = 0;
    /**
     * stepForward and stepBack record which way the last wrapIndex call moved; clampIndex reads
     * them, so its offset is only meaningful when it is called after wrapIndex in the same frame.
     */
    private static boolean stepForward = false;
    private static boolean stepBack = false;
    public int primaryValue;
    public int secondaryValue;
    private int menuMode;
    private ActorSprite[] sprites;
    private int[][] iconList;
    private int[] slots;
    private int[] choices;
    private District currentShip;
    private boolean sound;
    private String[] yesWord;
    private Vector itemList;
    private Vector[] categoryItems;
    private String[] categoryNames;
    private int[] codes;
    public boolean active2;
    public boolean showing = true;
    public FacilityScreen dialog = null;
    public int fadeTarget = 0;
    public int activeTimer = 0;
    private Actor actor = null;
    private Planet player = null;
    private Vector items = null;
    public int selectedIndex = 0;
    public int colIndex = 0;
    String[] labels2 = null;
    public String label = "";
    public Card icon = null;
    public int[] extraValues = null;
    public int extraIndex = 0;
    public boolean extraFlag = false;
    public byte labelOrder = 1;
    private MoreSupportLink moreSupportLink;
    public int countdown;
    public int state2;
    /**
     * Per-state scratch numbers whose meaning depends on the update method: index and
     * scroll-offset pairs in the list states, start and target coordinates plus a frame counter in
     * the camera moves, and capped counts in createSelection.
     */
    private int[] cursor;

    // state 0: research list, 1: item list, 2: removal confirmation, 3: start confirmation
    private boolean updateResearch() {
        // handled stays true unless a branch returns the result of close or openDialog directly,
        // so the method reports true while the screen keeps running.
        boolean handled = true;
        if (this.state2 == 0) {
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
                this.moreSupportLink.refresh();
                if (this.actor.researchId != Integer.MIN_VALUE) {
                    this.dialog = createMessage("研究中です\n完了までおまちください", 0);
                } else {
                    this.dialog = createConfirm(formatText("<0>を撤去しますか", this.actor.getType().name));
                    this.state2 = 2;
                }
                openDialog(this.dialog);
                return handled;
            }
            // With an empty research list there is nothing to scroll or pick, so the frame ends
            // here.
            if (this.items.size() <= 0) {
                return handled;
            }
            // scrollList gets the index and offset for a list of items.size() entries with a
            // window argument of 6; cursor[0] keeps the index and cursor[1] the offset.
            int[] scroll = Game.scrollList(this.cursor[0], this.cursor[1], this.items.size(), 6, false);
            this.cursor[0] = scroll[0];
            this.cursor[1] = scroll[1];
            // A pick is ignored while research is running, so only an idle actor can start one.
            if (!input.isPressed(0x00100000) || this.actor.researchId != Integer.MIN_VALUE) {
                return handled;
            }
            Research research = (Research) this.items.elementAt(this.cursor[0]);
            // Points are checked here, before any item choice, so the kind 0 path does not check
            // them again when state 3 deducts the cost.
            if (research.getCost() > game.playerData.points) {
                setListFocus(false);
                return openDialog(createMessage(formatText("<0>がたりません",
                        TextUtil.convert("知識ﾎﾟｲﾝﾄ")), 0));
            }
            // Research whose kind is not 0 needs no item and goes straight to the start
            // confirmation; kind 0 needs an item from itemList first.
            if (research.kind != 0) {
                setListFocus(false);
                this.dialog = createMessage(formatText("<0>を開始します", research.name), 1);
                this.state2 = 3;
                return openDialog(this.dialog);
            }
            if (this.itemList.size() <= 0) {
                setListFocus(false);
                return openDialog(createMessage("アイテムがありません", 0));
            }
            // Falls through to the end of the method, which sets state2 to 1 and hands later
            // frames to the item list.
            setListFocus(true);
        } else {
            if (this.state2 == 1) {
                // The item list passes keyCodes[0] in place of keyCodes[12]. cursor[2] and
                // cursor[3] hold its index and offset, so the research choice in cursor[0] is
                // kept.
                handleInput(Game.keyCodes[0], Game.keyCodes[3]);
                if (Game.isTriggered(3)) {
                    setListFocus(true);
                    this.state2 = 0;
                    return handled;
                }
                int[] scroll = Game.scrollList(this.cursor[2], this.cursor[3], this.itemList.size(), 6, false);
                this.cursor[2] = scroll[0];
                this.cursor[3] = scroll[1];
                if (input.isPressed(0x00100000)) {
                    Item item = (Item) this.itemList.elementAt(this.cursor[2]);
                    setListFocus(false);
                    this.dialog = createMessage(formatText("<0>の\n研究を開始します", item.name), 1);
                    this.state2 = 3;
                    handled = openDialog(this.dialog);
                }
                return handled;
            }
            if (this.state2 == 2) {
                // While dialog is null nothing happens; choice 0 confirms the removal, and any
                // other choice returns to the research list.
                if (this.dialog != null) {
                    if (this.dialog.choice == 0) {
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
                    this.state2 = 0;
                    this.dialog = null;
                }
                return handled;
            }
            if (this.state2 != 3) {
                return handled;
            }
            // Choice 0 commits the start: points drop by getCost, and the actor's remaining and
            // total time both become duration times 250, so a duration of 4 gives 1000.
            if (this.dialog.choice == 0) {
                Research research = (Research) this.items.elementAt(this.cursor[0]);
                // Item-free research sets itemId to Integer.MIN_VALUE and marks the research state
                // 1.
                if (research.kind != 0) {
                    game.playerData.points -= research.getCost();
                    this.actor.remainingTime = research.duration * 250;
                    this.actor.totalTime = research.duration * 250;
                    this.actor.itemId = Integer.MIN_VALUE;
                    this.actor.researchId = research.id;
                    research.state = 1;
                    research.count++;
                    return close();
                }
                // Kind 0 research uses the item picked in state 1 at cursor[2]; the item is marked
                // status 1 and one unit is removed with addCount(-1) before researchId is set.
                Item item = (Item) this.itemList.elementAt(this.cursor[2]);
                item.status = 1;
                this.actor.remainingTime = research.duration * 250;
                this.actor.totalTime = research.duration * 250;
                this.actor.itemId = item.id;
                item.addCount(-1);
                game.playerData.points -= research.getCost();
                this.actor.researchId = research.id;
                research.count++;
                return close();
            }
            // On any other choice the dialog is dropped. Item-free research returns to the
            // research list, while kind 0 falls through to state 1 so another item can be picked.
            this.dialog = null;
            if (((Research) this.items.elementAt(this.cursor[0])).kind != 0) {
                this.state2 = 0;
                return handled;
            }
        }
        this.state2 = 1;
        return handled;
    }

    // Positions are fixed-point values scaled by 4096.
    private boolean updateCameraPan() {
        // cursor[2] is a counter that runs down and then up in steps of 25. cursor[3] and
        // cursor[4] hold the start position, cursor[0] and cursor[1] the target, and cursor[5] the
        // frame of the 80-frame pan.
        boolean handled = true;
        if (this.state2 == 0) {
            handleInput(Game.keyCodes[0], Game.keyCodes[0]);
            // Falling by 25 per frame, a counter that starts at 0 passes -200 on the ninth frame,
            // at -225.
            this.cursor[2] -= 25;
            if (this.cursor[2] < -200) {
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
                this.cursor[3] = game.playerData.panPos.x;
                this.cursor[4] = game.playerData.panPos.y;
                this.state2 = 1;
            }
        } else if (this.state2 == 1) {
            // Rising by 25 from -225, the counter exceeds 255 after 20 frames, at 275, and is then
            // held at 255.
            this.cursor[2] += 25;
            if (255 < this.cursor[2]) {
                // Coordinates are divided by 4096 before interpolate and multiplied back
                // afterwards, so the pan moves in whole units and fractions are dropped; for
                // example, 10240 enters as 2 and loses its half unit.
                game.playerData.panPos.x = MathUtil.interpolate(this.cursor[3] / 4096, this.cursor[0] / 4096, 80, this.cursor[5], 100) * 4096;
                game.playerData.panPos.y = MathUtil.interpolate(this.cursor[4] / 4096, this.cursor[1] / 4096, 80, this.cursor[5], 100) * 4096;
                Panel.project(game.view.position, game.playerData.panPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);
                game.view.position.y -= game.view.bounds.top * 4096;
                this.cursor[2] = 255;
                this.state2 = 2;
            }
        } else if (this.state2 == 2) {
            // Frames 1 to 80 move the pan; on frame 81 view mode 1 is set and the screen closes.
            this.cursor[5]++;
            if (this.cursor[5] <= 80) {
                game.playerData.panPos.x = MathUtil.interpolate(this.cursor[3] / 4096, this.cursor[0] / 4096, 80, this.cursor[5], 100) * 4096;
                game.playerData.panPos.y = MathUtil.interpolate(this.cursor[4] / 4096, this.cursor[1] / 4096, 80, this.cursor[5], 100) * 4096;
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
        FacilityScreen DrawScreen_doNinja = new FacilityScreen(50, 3);
        // An index i into categories also indexes categoryNames, so the two arrays must keep the
        // same length and order.
        int[] categories = {5, 1, 3, 6, 10, 8};

        // 分類された施設の情報を記録する
        DrawScreen_doNinja.categoryNames = new String[]{"サンプルハウス", "ｻﾝﾌﾟﾙくん工場", "研究施設", "たべもの農園", "おみやげ屋", "どうぶつ牧場"};
        Vector idList = game.map.getFacilities();
        DrawScreen_doNinja.categoryItems = new Vector[categories.length];

        for (int i = 0; i < DrawScreen_doNinja.categoryItems.length; i++) {
            DrawScreen_doNinja.categoryItems[i] = new Vector();
        }

        // Each items entry is an Object[] of an int[] holding the category index and total hp,
        // followed by the Vector of actors. Categories with no facilities are skipped, so an
        // entry's position need not equal its category index.
        DrawScreen_doNinja.items = new Vector();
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

                DrawScreen_doNinja.items.addElement(new Object[]{new int[]{i, totalHp}, actorList});
            }
        }

        return DrawScreen_doNinja;
    }

    private boolean updateItemChoice() {

        // Runs once per frame in every state; state 2 calls handleInput again, with keyCodes[0]
        // for both arguments.
        handleInput(Game.keyCodes[0], Game.keyCodes[3]);

        if (this.state2 == 0) {
            if (Game.isTriggered(3)) {
                return close();
            }

            if (this.items.size() > 0) {
                // wrapIndex in mode 0 moves the category cursor with the 0x00080000 and 0x00020000
                // masks, wrapping at both ends.
                this.cursor[0] = wrapIndex(this.cursor[0], this.items.size(), 0);
                if (input.isPressed(0x00100000)) {
                    // Entering a category resets its actor index and scroll offset, so the
                    // position from a previous category never carries over.
                    this.cursor[1] = 0;
                    this.cursor[2] = 0;
                    this.state2 = 1;
                    setListFocus(true);
                }
            }
        } else if (this.state2 == 1) {

            if (Game.isTriggered(3)) {
                setListFocus(true);
                this.state2 = 0;
            } else {
                // The second element of the chosen items entry is its actor Vector.
                Vector vector = (Vector) ((Object[]) this.items.elementAt(this.cursor[0]))[1];

                int[] flag = Game.scrollList(this.cursor[1], this.cursor[2], vector.size(), 6, false);
                this.cursor[1] = flag[0];
                this.cursor[2] = flag[1];

                if (input.isPressed(0x00100000)) {
                    // A fresh zeroed array makes codes[4], the frame counter for state 2, start at
                    // 0. codes[0] and codes[1] hold the current focus in whole units, and codes[2]
                    // and codes[3] the actor position offset by 30 and 15.
                    this.codes = new int[5];
                    this.codes[0] = game.playerData.focusPos.x / 4096;
                    this.codes[1] = game.playerData.focusPos.y / 4096;

                    Actor actor = (Actor) vector.elementAt(this.cursor[1]);
                    this.codes[2] = actor.x + 30;
                    this.codes[3] = actor.y + 15;

                    game.view.setMode(5);
                    Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);

                    game.view.position.y -= game.view.bounds.top * 4096;
                    this.state2 = 2;
                }
            }
        } else if (this.state2 == 2) {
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
        this.cursor[4]++;

        if (this.cursor[4] <= 80) {
            game.playerData.focusPos.x = MathUtil.interpolate(this.cursor[0], this.cursor[2], 80, this.cursor[4], 100) * 4096;
            game.playerData.focusPos.y = MathUtil.interpolate(this.cursor[1], this.cursor[3], 80, this.cursor[4], 100) * 4096;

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
     * passes the final focus position to sharedGame.view.moveTo and then closes.
     */
    private boolean updateCursorJump() {
        boolean returnCode = true;

        this.cursor[4]++;

        if (this.cursor[4] <= 10) {
            game.playerData.focusPos.x = MathUtil.interpolate(this.cursor[0], this.cursor[2], 10, this.cursor[4], 100) * 4096;
            game.playerData.focusPos.y = MathUtil.interpolate(this.cursor[1], this.cursor[3], 10, this.cursor[4], 100) * 4096;

            Panel.project(game.view.position, game.playerData.focusPos, (game.view.bounds.width * 100) / game.view.scale, (game.view.bounds.height * 100) / game.view.scale, 100);

            game.view.position.y -= game.view.bounds.top * 4096;
        } else {

            sharedGame.view.moveTo(game.playerData.focusPos.x, game.playerData.focusPos.y);
            returnCode = close();
        }

        return returnCode;
    }

    private boolean updateSubmenu() {
        handleInput(Game.keyCodes[0], Game.keyCodes[3]);

        // Only one key acts per frame, checked in this order. For example, with three yesWord
        // entries, moving back from 0 gives (0 - 1 + 3) % 3 = 2.
        if (keyInput.isRepeated(0x00040000)) {
            fadeTarget = (fadeTarget + 1) % this.yesWord.length;
        } else if (keyInput.isRepeated(0x00010000)) {
            fadeTarget = (fadeTarget - 1 + this.yesWord.length) % this.yesWord.length;
        } else if (keyInput.isPressed(0x00100000)) {
            // Confirming stores the highlighted index in result; the index-3 trigger closes
            // without changing result.
            this.result = this.fadeTarget;
            return close();
        } else if (Game.isTriggered(3)) {
            return close();
        }

        return true;
    }

    /**
     * Returns the highlighted iconList row when confirmed and null otherwise. On cancel, result
     * becomes -1 and the screen closes, and null is returned as well.
     */
    private int[] updateGridMove() {
        int[] selection;
        // activeTimer climbs by one per frame and is capped at 3; a confirm sets it to 3 at once.
        this.activeTimer++;
        if (3 < this.activeTimer) {
            this.activeTimer = 3;
        }

        this.moreSupportLink.refresh();
        // The two directions are separate checks, so if both repeat in one frame the moves cancel.
        // For example, with 4 icons, moving back from 0 gives (0 + 4 - 1) % 4 = 3.
        if (keyInput.isRepeated(0x00020000)) {
            this.fadeTarget = (this.fadeTarget + this.iconList.length - 1) % this.iconList.length;
        }

        if (keyInput.isRepeated(0x00080000)) {
            this.fadeTarget = (this.fadeTarget + 1) % this.iconList.length;
        }

        // Side keys also confirm or cancel when this is the top screen or sits over an idle one
        boolean nextHit = false;
        if (this.countdown == 0) {
            nextHit = true;
        } else {
            // The screen just below this one in moreSupportLink must be of kind 4 before it is
            // cast to FacilityScreen, and its countdown must be 0.
            int current = this.moreSupportLink.indexOf(this);
            if (current > 0) {
                BaseView entry = this.moreSupportLink.get(current - 1);
                if (entry.getKind() == 4 && ((FacilityScreen) entry).countdown == 0) {
                    nextHit = true;
                }
            }
        }

        if (keyInput.isPressed(0x00100000) || (nextHit && keyInput.isPressed(0x00040000))) {
            this.activeTimer = 3;
            this.moreSupportLink.refresh();
            selection = this.iconList[this.fadeTarget];
        } else if (Game.isTriggered(3) || (nextHit && keyInput.isPressed(0x00010000))) {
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
        FacilityScreen DrawScreen_doNinja = new FacilityScreen(1, 5);
        DrawScreen_doNinja.menuMode = mode;
        if (DrawScreen_doNinja.menuMode == 2) {
            DrawScreen_doNinja.sprites = new ActorSprite[3];
            for (int i = 0; i < DrawScreen_doNinja.sprites.length; i++) {
                DrawScreen_doNinja.sprites[i] = new ActorSprite();
            }
            DrawScreen_doNinja.sprites[0].setData(game.spriteData[1]);
            DrawScreen_doNinja.sprites[0].x = 113;
            DrawScreen_doNinja.sprites[0].y = 121;
            DrawScreen_doNinja.sprites[0].anchor = 4;
            DrawScreen_doNinja.sprites[0].start();

            DrawScreen_doNinja.sprites[1].setData(game.spriteData[11]);
            DrawScreen_doNinja.sprites[1].x = 134;
            DrawScreen_doNinja.sprites[1].y = 121;
            DrawScreen_doNinja.sprites[1].anchor = 4;
            DrawScreen_doNinja.sprites[1].start();
            Stats stats = DrawScreen_doNinja.sprites[1].getFrame();
            // The second sprite's offsetX is half the width of its current frame, read after
            // start().
            DrawScreen_doNinja.sprites[1].offsetX = stats.getWidth() / 2;

            DrawScreen_doNinja.sprites[2].setData(game.spriteData[37]);
            DrawScreen_doNinja.sprites[2].x = 161;
            DrawScreen_doNinja.sprites[2].y = 121;
            DrawScreen_doNinja.sprites[2].anchor = 4;

        }

        return DrawScreen_doNinja;
    }

    /**
     * savedSelection stays in the player data between calls. It is created on first use with five
     * entries; the last two are the saved slots, with -1 for none.
     */
    public static FacilityScreen createSelection(int slotIndex, District district, boolean isSpecial) {
        FacilityScreen DrawScreen_doNinja = new FacilityScreen(16, 9);
        DrawScreen_doNinja.currentShip = district;
        DrawScreen_doNinja.sound = isSpecial;

        if (game.playerData.savedSelection == null) {
            game.playerData.savedSelection = new int[]{
                game.map.count,
                game.playerData.points,
                game.playerData.getTotal(),
                -1,
                -1
            };
            DrawScreen_doNinja.cursor[3] = game.playerData.savedSelection[0];
        }

        int originalPlanet = game.map.count;
        // The map count is capped at 999, so 1500 becomes 999, and the capped value is written
        // both to cursor[3] and to savedSelection[0].
        if (999 < originalPlanet) {
            originalPlanet = 999;
        }
        DrawScreen_doNinja.cursor[3] = originalPlanet;
        game.playerData.savedSelection[0] = originalPlanet;

        // savedSelection[1] keeps the raw points, while cursor[4] is capped at getPointLimit.
        DrawScreen_doNinja.cursor[4] = game.playerData.points;
        game.playerData.savedSelection[1] = game.playerData.points;

        if (game.playerData.getPointLimit() < DrawScreen_doNinja.cursor[4]) {
            DrawScreen_doNinja.cursor[4] = game.playerData.getPointLimit();
        }

        DrawScreen_doNinja.cursor[6] = game.playerData.getTotal();
        game.playerData.savedSelection[2] = game.playerData.getTotal();

        DrawScreen_doNinja.cursor[5] = slotIndex;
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

        DrawScreen_doNinja.slots = new int[2];
        DrawScreen_doNinja.slots[0] = game.playerData.savedSelection[3];
        DrawScreen_doNinja.slots[1] = game.playerData.savedSelection[4];
        // A saved slot is cleared in both slots and savedSelection when its index is not valid for
        // game.units or that unit has no amount left.
        for (int i = 0; i < DrawScreen_doNinja.slots.length; i++) {
            if (!Game.isValidIndex(game.units, DrawScreen_doNinja.slots[i])) {
                DrawScreen_doNinja.slots[i] = -1;
                game.playerData.savedSelection[3 + i] = -1;
            } else if (game.units[DrawScreen_doNinja.slots[i]].getAmount() <= 0) {
                DrawScreen_doNinja.slots[i] = -1;
                game.playerData.savedSelection[3 + i] = -1;
            }

        }

        // Moves a lone second slot into the first, so slots[0] is always filled before slots[1].
        if (DrawScreen_doNinja.slots[0] == -1 && DrawScreen_doNinja.slots[1] != -1) {
            DrawScreen_doNinja.slots[0] = DrawScreen_doNinja.slots[1];
            DrawScreen_doNinja.slots[1] = -1;
        }

        // Each party member adds one choice: 0 members give {0, 1, 2, 5}, 1 member gives {0, 1, 2,
        // 3, 5}, and 2 give {0, 1, 2, 3, 4, 5}.
        if (partyCount == 0) {
            DrawScreen_doNinja.choices = new int[]{0, 1, 2, 5};
        } else if (partyCount == 1) {
            DrawScreen_doNinja.choices = new int[]{0, 1, 2, 3, 5};
        } else if (partyCount == 2) {
            DrawScreen_doNinja.choices = new int[]{0, 1, 2, 3, 4, 5};
        }

        // With no map count, the last choice (5) becomes 6 and bonusCount is 0; otherwise
        // bonusCount is the index of 5, for example 4 with one party member.
        if (game.map.count <= 0) {
            bonusCount = 0;
            DrawScreen_doNinja.choices[DrawScreen_doNinja.choices.length - 1] = 6;
        } else {
            for (int i = 0; i < DrawScreen_doNinja.choices.length; i++) {
                if (DrawScreen_doNinja.choices[i] == 5) {
                    bonusCount = i;
                }
            }
        }

        // Empty slots fall back to the first units with a positive amount and state 0, and the
        // second slot must differ from the first. These defaults go only into slots, not into
        // savedSelection.
        if (DrawScreen_doNinja.slots[0] == -1) {
            for (int i = 0; i < game.units.length; i++) {
                if (game.units[i].getAmount() > 0 && game.units[i].state == 0) {
                    DrawScreen_doNinja.slots[0] = i;
                    break;
                }
            }
        }

        if (DrawScreen_doNinja.slots[1] == -1) {
            for (int i = 0; i < game.units.length; i++) {
                if (game.units[i].getAmount() > 0 && game.units[i].state == 0 && i != DrawScreen_doNinja.slots[0]) {
                    DrawScreen_doNinja.slots[1] = i;
                    return DrawScreen_doNinja;
                }
            }
        }
        return DrawScreen_doNinja;

    }

}
