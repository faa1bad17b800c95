/*
 * Draws two facility menus from this screen's state: a request board with two tabs and a research
 * facility with a building list and an item picker. The integer mode3 picks the view in each
 * method: 0 draws the list and 1 draws the detail or selection page. The cursors array holds
 * selections and scroll positions, and the vector fields supply the rows. Each drawn row also
 * registers a touch area whose id ORs a base constant with the row's list index, so input code can
 * map a tap back to that entry. Neither method changes any field.
 */
package app.menu;

import app.entity.Actor;
import app.game.Game;
import app.model.Building2;
import app.model.Item;
import app.model.Request;
import app.touch.Icon;
import java.util.Vector;

import kairo.android.input.TouchOption;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextStyle;
import kairo.android.util.Lang;
import kairo.android.util.StringUtil;

public final class FacilityScreen extends Screen {

    private static Game game;
    public static final int[][] ITEM_RANGE_2 = { { 5, 3 }, { 23, 29, 24, 8 } };
    public static final int[][] ITEM_RANGE_3 = { { 22, 4 }, { 45, 21, 30, 26, 27 } };
    protected static final boolean[] enabledFlags = { true, true, false, false, false };
    protected static final int[] optionCounts = { 2, 2, 6, 6, 2 };
    private Actor actor = null;
    private Vector items = null;
    public int level;
    public int mode3;
    private Vector itemsA;
    private Vector eligibleCrops;
    /**
     * The slots are shared but mean different things per method: in drawRequests they are tab,
     * selected request and first visible row; in drawResearch2 they are selected building, first
     * visible building, selected item and first visible item.
     */
    private int[] cursors;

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
                        if (request.flag == 0)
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
                        else if (request.ready == 1) {
                            g.setColor(Graphics.COLOR_HEADER);
                            g.drawString(TextStyle.of("12, -70, "), "\u671F\u9650", 146, rowY + 67);
                            g.setColor(Graphics.COLOR_LABEL);
                            g.drawString(formatCount("<0>\u9031", request.cost), 203, rowY + 67, 4);
                        }
                        else {
                            g.setColor(Graphics.COLOR_HEADER);
                            g.drawString(TextStyle.of("12, -70, "), "\u6B8B\u308A", 146, rowY + 67);
                            // round the remaining ticks up to whole weeks
                            int weeks = request.countdown / 250;
                            // For example, a countdown of 501 gives 501/250 = 2 with remainder 1,
                            // so 3 weeks are shown; exactly 500 gives 2.
                            if (request.countdown % 250 != 0)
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
            if (request.flag == 0)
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
            if (request.ready == 1 || request.active == 0) {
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
                int weeks = request.countdown / 250;
                if (request.countdown % 250 != 0)
                    weeks++;
                if (Lang.isJapanese())
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", weeks), 106, 115);
                else
                    g.drawString(TextStyle.of("10, -10, +1"), formatCount("<0>\u9031\u4EE5\u5185", weeks), 150, 115, 2);
            }
            g.setColor(Graphics.COLOR_TEXT);
            // Mode 2 shows a route from targetA to targetB; every other mode shows only targetB.
            // Both values index game.places directly.
            if (request.mode != 2)
                if (Lang.isJapanese())
                    g.drawString(game.places[request.targetB].name, 106, 85 - 2);
                else
                    g.drawString(TextStyle.of("10, -10, +1"), game.places[request.targetB].name, 150, 85 - 2, 2);
            else
                g.drawString(TextStyle.of("10, +10, +1"), game.places[request.targetA].name + "\u2192"
                        + game.places[request.targetB].name, 132, 85 - 2, 2);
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
                if (request.ready == 1) {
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
    private void drawResearch2(Graphics g) {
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
                    // knowledgePoints reach it, and in style 78 otherwise. Zero or less draws two
                    // sprites instead.
                    if (building2.getOutput() > 0) {
                        // the required points are drawn in another style when not yet reached
                        if (building2.getOutput() <= game.player.knowledgePoints)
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
                        Game.drawSelection(g, true, 17, 46 + row * 16, 197, 16, 3);
                    }
                    Item item = (Item) eligibleCrops.elementAt(index);
                    Game.drawItemIcon(g, item.icon, 26, 46 + row * 16);
                    // The marker sprite is drawn for items whose step is 0.
                    if (item.step == 0)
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
            if (selected.reserved > 0) {
                g.drawString(formatText("<0>\u304C\u3067\u304D\u307E\u3059", selected.getProductName()), 111, 158 - 3, 2);
                g.drawString(TextStyle.of("12, -10, "), "\u7814\u7A76\u56DE\u6570", 61, 178 - 3);
                g.drawString(TextStyle.of("12, +15, +2"), formatText("<0>\u56DE", Game.formatNumber((long) selected.reserved)), 155,
                        176 - 3, 4);
            }
            else {
                g.drawString("\u4F55\u304C\u3067\u304D\u308B\u304B\u308F\u304B\u308A\u307E\u305B\u3093", 111, 168 - 3, 2);
            }
        }
    }

}
