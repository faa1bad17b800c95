/*
 * Builds and draws the facility-management menu screens. Static factory methods construct a
 * FacilityScreen from two numeric constructor arguments and fill only the fields that screen uses,
 * such as actor, items, text boxes, cursors or rates. The private draw helpers read those fields
 * back every frame, paint panels through Painter, and register touch areas with Icon. A hit id
 * keeps the region tag in its high bits and the row or button index in its low bits. Every static
 * and instance method dereferences the shared static game, so it must be set before any factory or
 * draw call.
 */
package app.menu;

import app.city.Actor;
import app.city.Catalog;
import app.game.Game;
import app.input.Icon;
import app.model.ActorSprite;
import app.model.Building;
import app.model.District;
import app.model.Message;
import app.model.Unit;
import kairo.android.anim.Scroller;
import kairo.android.data.Args;
import kairo.android.math.MathUtil;

import java.util.Vector;

import kairo.android.ui.Painter;
import kairo.android.ui.Task;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextStyle;
import kairo.android.util.Env;
import kairo.android.util.StringUtil;

// Drawing helpers and factory methods that build facility menus, lists and message panels.
public final class FacilityScreen extends Screen {
    /**
     * Shared by all screens and static helpers; it is dereferenced with no null check throughout.
     */
    private static Game game;

    public static final int[][] ITEM_RANGE_1 = new int[][]{new int[]{39, 1}, new int[0]};
    public static final int[][] ITEM_RANGE_3 = new int[][]{new int[]{22, 4}, new int[]{45, 21, 30, 26, 27}};
    public static final int[][] ITEM_RANGE_4 = new int[][]{new int[]{12, 5}, new int[]{13, 14, 15, 16, 17, 44}};

    /**
     * Advanced modulo 100000 on every drawList call, so it wraps from 99999 back to 0 and never
     * overflows.
     */
    public static int counter = 0;
    /**
     * createTextList stores the event index here, and drawEvent uses colIndex to pick the actor
     * sprite it copies.
     */
    public int selectedIndex;
    public int colIndex;

    /**
     * Set to 2 by createTextList.
     */
    private int kind;
    /**
     * Page count computed by createTextBlock from the laid-out text height.
     */
    private int maxValue;
    private Task atlas;

    private int cursorIndex;
    private int offsetY;
    private int lineHeight;
    /**
     * Three budget tiers filled by createBudget; money holds the summed income of all town actors.
     */
    private int[] ratesB;
    private int money;

    public boolean active;
    public long elapsed;
    public boolean running = true;
    private Actor actor = null;
    private Unit player = null;
    /**
     * Building types with group 0, in buildingTypes order; drawBuild indexes this vector with
     * cursors[0].
     */
    private Vector items = null;
    private District nameStyle = null;
    public int step = 0;

    private String prefix = null;
    /**
     * Pages of the formatted message split on tabs; lineIndex is the page shown in button.
     */
    private String[] hints = null;
    private int lineIndex = 0;
    private TextBox button = null;
    public String label = "";
    private String[] messageLines = null;
    private Scroller animation = null;
    /**
     * Lazily created copy of an actor sprite for drawEvent scene 2, reused on later frames so its
     * animation state persists.
     */
    private ActorSprite selectedUnit = null;
    public int[] cellCounts = null;

    public int category = 0;
    private TextBox inputView = null;
    private Blueprint blueprint;
    public int level;
    public int mode3;

    /**
     * Integer slots whose meaning depends on the factory: fixed-point coordinates in createTile,
     * scene values in drawEvent, and the list row plus yes/no choice in drawBuild.
     */
    private int[] cursors;


    /**
     * Draws a 2x2 grid of caption/value cells 98 px apart horizontally and 20 px vertically, so
     * cell (row 1, col 1) starts at x=112, y=151. Each cell has a 40 px caption area and a 54 px
     * value area. Only the bottom row gets a closing line under it.
     */
    private static void drawCostGrid(Painter painter, Actor actor) {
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
    private void drawList(Painter painter, String[] items, int x, int y, int selectedIndex, int scroll) {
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
                painter.setColor(Painter.COLOR_SELECTED_TEXT);
            } else {
                painter.setColor(Painter.COLOR_TEXT);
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
    private static void drawMessage(Painter painter, String[] messageLines, int lineIndex, int selection, String options, int baseId) {
        Game.drawWindow(painter, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8", 200, 110, 1, false);
        if (lineIndex == 1) {
            String[] split = StringUtil.split(options, ",");
            painter.drawButton(split[0], 60, 93, Painter.COLOR_TEXT, 0 == selection, Painter.COLOR_SELECTION, 2, 4, 1);
            Game.drawCursor(painter, 0 == selection, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 0 | baseId);
            painter.drawButton(split[1], 140, 93, Painter.COLOR_TEXT, 1 == selection, Painter.COLOR_SELECTION, 2, 4, 1);
            Game.drawCursor(painter, 1 == selection, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 1 | baseId);
        } else {
            painter.drawButton("\u4e86\u89e3", 100, 93, Painter.COLOR_TEXT, true, Painter.COLOR_SELECTION, 2, 4, 1);
            Game.drawCursor(painter, true, painter.lastBounds, 3);
            Icon.setDefaultKey(4);
        }
        painter.setColor(Painter.COLOR_TEXT);
        for (int i = 0; i < messageLines.length; i++) {
            // Lines are spaced 18 px and centred on 51. With 3 lines the offset is 7*2+4 = 18, so
            // they land at y=33, 51 and 69.
            painter.drawTagged(messageLines[i], 100, ((i * 18) + 51) - (((messageLines.length - 1) * 7) + 4));
            String s = "text[" + i + "] = " + messageLines[i];
        }
        // Puts the painter origin back at 0,0 once the window content is done.
        Painter.setOrigin(painter, 0, 0);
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
    public static boolean drawCompare(Painter painter, int x, int y, int scale, int baseValue, int baseValue2, int scale2, int layer) {
        int flag1 = baseValue <= baseValue2 ? 1 : 0;
        int[] values = new int[3];
        values[0] = baseValue;
        values[1] = baseValue2;
        values[2] = layer;
        Icon.addSlider(painter, 12, x, y, 3, scale, scale2, Args.ofValues(values).withFlags(flag1 != 0 ? 512 : 0));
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
        screen.inputView.setTextColor(Painter.rgb(255, 255, 255));
        screen.inputView.setLineSpacing(4);

        screen.inputView.setText(defaultText);

        screen.offsetY = 0;
        screen.lineHeight = 24;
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
        screen.button.setTextColor(Painter.COLOR_TEXT);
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
     * Delegates to createQuestion with the caller's baseId, 0 as third argument and a fixed pair
     * of comma-separated options; createDialog below uses baseId 1 and third argument 1.
     */
    public static FacilityScreen createChoice(String prompt, int baseId) {
        return createQuestion(prompt, baseId, 0, "\u306f\u3044,\u3044\u3044\u3048");
    }

    /**
     * cursorIndex selects the scene drawn in the upper picture panel. Scene 2 shows a copied actor
     * sprite, 4 to 6 show a facility of type 8, 10 or 3, 7 shows a person with the player's
     * appearance, 0 layers atlas variants chosen by cursors, and 1 shows two atlas frames. The
     * lower panel then reveals messageLines as the animation advances.
     */
    private void drawEvent(Painter painter) {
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
            selectedUnit.x = 104;
            selectedUnit.y = 98;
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
            painter.setColor(Painter.COLOR_TEXT);
            int lineY;
            if (Env.isLargeText()) {
                // Large text places line i at 16*i + 138, so the first line sits at y=138.
                lineY = (((((16 * i3) + 132) - 4) + 16) - 8) + 2;
            } else {
                // Small text centres the block on y=166. With a 12 px font and 3 lines the block
                // spans (36+12)/2 = 24, so lines start at 142.
                lineY = 166 - (((painter.getFont().getHeight() * messageLines.length) + ((messageLines.length - 1) * 6)) / 2);
                // The tag is written back into messageLines, so the "<p" check keeps it from being
                // prepended again on later frames.
                if (messageLines[i3].indexOf("<p") == -1) {
                    messageLines[i3] = "<po=m>" + messageLines[i3];
                }
            }
            painter.drawTagged(messageLines[i3], 104.0f, lineY);
        }
        painter.resetClip();
        Icon.setParams(Args.ofValue(2));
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
        return createQuestion(prompt, 1, 1, "\u306f\u3044,\u3044\u3044\u3048");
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
        screen.button.setTextColor(Painter.rgb(37, 35, 54));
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
    private void drawBuild(Painter painter) {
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
                    painter.setColor(Painter.COLOR_SELECTION);
                    painter.fillRect(18.0f, (i * 19) + 57 - 4, 89.0f, 15.0f);
                    painter.setColor(Painter.COLOR_CAPTION);
                    painter.drawStringAnchored(b.description, 111.0f, 29.0f, 2);
                }
                for (int j = 0; j < Catalog.unlockTypes.length; j++) {
                    // Mark building types that are not unlocked yet.
                    if (b.type == Catalog.unlockTypes[j] && game.company.unlocked[j] == 0) {
                        game.uiSprites.draw(painter, 4.0f, ((i * 19) + 61) - 2 - 4, 58);
                    }
                }
                painter.setColor(Painter.COLOR_TEXT);
                painter.drawButton(b.name, 62, ((i * 19) + 59) - 4, Painter.COLOR_TEXT, false, Painter.COLOR_SELECTION, 2, 2, 0);
                Game.drawCursorRect(painter, i == cursors[0], 18, ((i * 19) + 57) - 4, 89, 15, 2);
                // Uses the same 0xd0000 | row id scheme as drawList, so row taps decode
                // identically.
                Icon.addHitRect(painter, painter.lastBounds, 0xd0000 | i);
            }
            // The right-hand column is drawn 4 px to the right; the matching -4 translation later
            // restores the origin before the footer text.
            Painter.translateOrigin(painter, 4, 0);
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
            painter.setColor(Painter.COLOR_LABEL);
            painter.drawString("\u8cbb\u7528", 121.0f, 138.0f);
            painter.drawString("\u671f\u9593", 121.0f, 154.0f);
            // The cost turns red when it exceeds the company's current money.
            if (selected.cost <= game.company.getMoney()) {
                painter.setColor(Painter.COLOR_TEXT);
            } else {
                painter.setRgb(255, 0, 0);
            }
            painter.drawStringAnchored(formatWithUnit((long) selected.cost, "\u4e07"), 204.0f, 138.0f, 4);
            painter.setColor(Painter.COLOR_TEXT);
            painter.drawStringAnchored(formatInt("<0>\u9031", selected.duration), 204.0f, 154.0f, 4);
            Painter.translateOrigin(painter, -4, 0);
            // The footer reports how many buildings of the selected type already exist in the
            // town, using a different line and colour when there are none.
            Vector vector = game.town.findBuildings(selected.type);
            if (vector.size() > 0) {
                painter.setRgb(0, 78, 255);
                painter.drawStringAnchored(formatInt("\uff7a\uff9b\uff86\uff70\u5185\u306b <0>\u3064\u5b58\u5728\u3057\u307e\u3059", vector.size()),
                        111.0f, 178.0f, 2);
            } else {
                painter.setColor(Painter.COLOR_TEXT);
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
            painter.setColor(Painter.COLOR_TEXT);
            painter.drawStringAnchored(formatString("<0>\u3092\u5efa\u7bc9\u3057\u307e\u3059\u304b", b2.name), 100.0f, 90.0f, 2);
            painter.drawTaggedAnchored(formatString("<co=28,28,255>\u8cbb\u7528</co>\u3000<0>", formatNumber((long) b2.cost)), 100.0f, 106.0f, 2);

            painter.drawButton("\u306f\u3044", 46, 129, Painter.COLOR_TEXT, this.cursors[1] == 0, Painter.COLOR_SELECTION, 1, 0, 1);
            Game.drawCursor(painter, this.cursors[1] == 0, painter.lastBounds, 3);
            // Hit ids 0xE0000 and 0xE0001 distinguish the two answers; the index matches the
            // cursors[1] value that highlights each button.
            Icon.addHitRect(painter, painter.lastBounds, 0x000E0000);

            painter.drawButton("\u3044\u3044\u3048", 120, 129, Painter.COLOR_TEXT, this.cursors[1] == 1, Painter.COLOR_SELECTION, 1, 0, 1);
            Game.drawCursor(painter, this.cursors[1] == 1, painter.lastBounds, 3);
            Icon.addHitRect(painter, painter.lastBounds, 0x000E0000 + 1);
        }
    }
}
