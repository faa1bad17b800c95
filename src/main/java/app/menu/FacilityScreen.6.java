/*
 * Builds and draws several menu screens from one class. Static factories create screens for a
 * sortie, patrol spots, actor lists, station requests, ship items and plain messages, filling the
 * cursors array and the item vectors from the shared static game. The two draw methods read those
 * same fields on every frame: drawSortie renders sortie setup from cursors, slots and choices, and
 * drawPlanetInfo renders the Planet that cursors[0] selects in items. The static game must be set
 * before any factory or draw method runs, because each one reads game.ship or game's arrays with
 * no null check.
 */
package app.menu;

import app.game.Game;
import app.model.ActorSprite;
import app.model.District;
import app.model.Item;
import app.model.Planet;
import app.model.Request;
import app.unit.Actor;
import app.unit.Card;
import app.unit.Geometry;
import app.widget.Icon;
import java.util.Vector;

import kairo.android.anim.Pulse;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.SpriteSet;
import kairo.android.util.Lang;
import kairo.android.util.Strings;

public final class FacilityScreen extends Screen {
    /**
     * Shared by every instance and every static factory, so all screens read the same ship,
     * members and lists.
     */
    private static Game game;

    public static final int[][] ITEM_RANGE_0 = { { 35, 0 } };

    public static final int[][] ITEM_RANGE_2 = {
            { 5, 3 },
            { 23, 29, 24, 8 }
    };

    /**
     * Two label strings in each of rows 0, 1 and 4, and empty rows 2 and 3. enabledFlags also has
     * five entries, with true only at indexes 0 and 1.
     */
    protected static final String[][] priorityLabels = {
            {"\u901f\u5ea6\u512a\u5148", "\u63cf\u753b\u512a\u5148"}, // "Speed Priority", "Draw Priority"
            {"\u666e\u901a", "\u9ad8\u901f"}, // "Normal", "Fast"
            {}, {}, {"\u81ea\u52d5", "\u56fa\u5b9a"} // "Auto", "Fixed"
    };

    protected static final boolean[] enabledFlags = { true, true, false, false, false };

    /**
     * drawSortie uses this as the index into choices to find the highlighted row, so at 0 it reads
     * choices[0].
     */
    private static int bonusCount = 0;

    private SpriteSet atlas;
    /**
     * Each row is {orderId, count}, appended by addPendingOrder.
     */
    private int[][] entries;
    /**
     * Indexes into game.members, where a negative value marks an empty slot that is drawn as
     * dashes and skipped in the card preview.
     */
    private int[] slots;
    /**
     * In drawSortie, choices[bonusCount] picks the highlighted row (0 to 5), indexOf2(choices, n)
     * gives a hint position for row n, and a last element of 6 swaps the launch button for red
     * warning text.
     */
    private int[] choices;
    private District currentShip;
    /**
     * Animation counter that each drawSortie call advances by 6144, wrapped modulo 0x7fffffff so
     * it stays non-negative.
     */
    private int phase;
    private String title2;
    private String[] captionLines;
    private Vector itemsA;
    public boolean enabled;
    public int value;
    public FacilityScreen subScreen = null;
    public int cursor3 = 0;
    public int offset = 0;
    private Actor actor = null;
    private Planet player = null;
    /**
     * Holds Districts, ActorSprites (after a leading null), Requests or Items, depending on the
     * factory; drawPlanetInfo casts its elements to Planet.
     */
    private Vector items = null;
    public int scrollX = 0;
    public int scrollOffset = 0;
    String[] texts = null;
    public boolean locked = false;
    public String caption = "\u30e1\u30c3\u30bb\u30fc\u30b8";
    public String note = "";
    public boolean hidden = false;
    private boolean hasSpecial = false;
    public byte style = 1;
    private ScreenPart element;
    public int level;
    public int mode3;
    /**
     * Per-screen integer state whose meaning depends on which factory built the screen.
     */
    private int[] cursors;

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
        screen.title2 = title;
        screen.captionLines = Strings.split(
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
        panel.drawString(Font.parse("10, , +1"), "HP",
                17F, 28F);
        panel.drawString(Font.parse("10, -5, +1"), "\u653b",
                83F, 28F); // "Attack"
        panel.drawString(Font.parse("10, +3, +1"), "\u65e9",
                126F, 28F); // "Fast"
        panel.drawString(Font.parse("10, +8, +1"), "\u77e5",
                167F, 28F); // "Knowledge"

        panel.setColor(Graphics.COLOR_VALUE);

        // Number of units per row, clamped to at least 1: cursors[3] = 7 with cursors[6] = 2 gives
        // 3.
        int unitGroupCount = cursors[3] / cursors[6];
        if (unitGroupCount <= 0) {
            unitGroupCount = 1;
        }

        // HP shown for the current row count: each extra row adds a share scaled by intellect
        int groupSize = game.ship.intellect;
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
        panel.drawString(Font.parse("10, -5, +1"), "" + (effectiveAtk /= 100), 76F, 28F, 4);
        panel.drawString(Font.parse("10, +2, +1"), "" + game.ship.attack(), 122F, 28F, 4);
        panel.drawString(Font.parse("10, +10, +1"), "" + game.ship.speed(), 160F, 28F, 4);
        panel.drawString(Font.parse("10, +8, +1"), "" + game.ship.intellect, 202F, 28F, 4);

        // Draw ship preview area
        Game.drawFrame(panel, 12, 44, 66, 81);
        panel.clipRect(14F, 46F, 63F, 78F);

        phase = (phase + 6144) % 0x7fffffff;
        int animOffset = phase;
        // With no units, the preview sprites stay at offset 0 and do not scroll.
        if (cursors[3] <= 0)
            animOffset = 0;

        int frameIndex;
        // Mode 1 divides the offset by 1 instead of 3, so it scrolls three times faster: phase
        // 12288 gives frame 3 instead of 1 after the 4096 division.
        if (currentShip != null && currentShip.mode == 1)
            frameIndex = animOffset / 1;
        else
            frameIndex = animOffset / 3;

        frameIndex /= 4096;

        int[] sizeA = atlas.frames[1].data(0, 0);
        game.sprites.draw(panel, atlas, 1,
                14 + frameIndex, 46 - sizeA[5] + 40 - 5, sizeA[4]);

        // The second sprite uses the offset without the mode divisor.
        frameIndex = animOffset / 4096;

        int[] sizeB = atlas.frames[0].data(0, 0);
        game.sprites.draw(panel, atlas, 0,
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
        int capacity = game.ship.capacity;
        // Example: stock 8 and capacity 5 give 5.
        int secondMax = game.ship.stock() < capacity ? game.ship.stock() : capacity;

        game.drawNumber(panel, 30, (long) cursors[4], 145, 79, 4);
        // Second-row arrows appear only when the ship has positive capacity and a hint position
        // exists.
        if (game.ship.capacity > 0) {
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
        panel.drawString(Font.parse("10, -1, +1"), "\u5217\u3067\u305f\u305f\u304b\u3046", 120F, 101F); // "Fight in rows"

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
            if (actorSprite.state == 0 && actorSprite.count > 0) {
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
                panel.drawString(Font.parse("10, , +1"), "mil.",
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
            panel.drawString(Font.parse("10, , +1"), "\u6ede\u5728\u9031\u9593",
                    17F, 154F); // "Weeks stayed"

            panel.setColor(Graphics.COLOR_TEXT);
            panel.drawString(Font.parse("10, , +1"), insertText("<0>\u9031", Game.formatNumber((long) planet.stayWeeks)),
                    122F, 154F, 4);
            District[] districts = planet.districts();

            for (int i = 0; i < districts.length; i++) {
                // Districts with state 1 are skipped; only types 3 and 4 get a line.
                if (districts[i].state != 1) {
                    if (districts[i].type == 3) {
                        game.parts.draw(panel, 133 - (Lang.isJapanese() ? 0 : 3), 132F, 34, 1);
                        panel.drawString(Font.parse("10, -3, +1"), districts[i].name, 152F,
                                134F);
                    }
                    if (districts[i].type == 4) {
                        game.parts.draw(panel, 133 - (Lang.isJapanese() ? 0 : 3), 152F, 34, 2);
                        panel.drawString(Font.parse("10, -3, +1"),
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
            if (item.state == 0) {
                shipScreen.items.addElement(item);
            }
        }
        return shipScreen;
    }
}
