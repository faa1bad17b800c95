/*
 * Builds and paints the modal screens for the game's facilities: a farm page with crop yield,
 * climate match, stock and a monthly harvest graph; a crop list split over two column pages; a
 * factory page with an isometric layout and output; a weighted year-end score table; a map view
 * set-up for the season; and a list of items to use. Static factory methods create a screen with a
 * screen id and option count. They fill actor, items and cursors from the shared static game
 * state. The paint methods then branch on mode and on cursors to choose what to draw, and they
 * register touch keys through Icon so input can map back to a button or list row.
 */
package app.menu;

import core.Game;
import entity.Actor;
import entity.Meter;
import java.util.Vector;

import kairo.android.input.InputOption;
import kairo.android.ui.FontSpec;
import kairo.android.ui.Graphics;
import kairo.android.ui.Task;
import kairo.android.util.Lang;
import kairo.android.util.StringUtil;
import app.model.Building;
import model.Crop;
import app.model.Item;
import app.model.Planet;
import touch.Icon;

public final class FacilityScreen extends Screen {
    private static Game game;
    public static final int[][] ITEM_RANGE_0 = {{35, 0}};
    public static final int[][] ITEM_RANGE_1 = {{39, 1}, new int[0]};
    public static final int[][] ITEM_RANGE_2 = {{5, 3}, {23, 29, 24, 8}};
    public static int counter = 0;
    /**
     * These three five-entry tables are indexed together. Every key mask is a multiple of 65536,
     * the same form as the 0xe0000 base used for list rows, so a row index can be OR-ed into the
     * low 16 bits.
     */
    protected static final int[] keyMasks = {393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] enabledFlags = {true, true, false, false, false};
    protected static final int[] optionCounts = {2, 2, 6, 6, 2};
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
     */
    private static final int[] HISTORY_SPANS = {6, 12};
    private String[] statLabels;
    /**
     * Weighted score per slot, built by buildStats; statLabels and summaryTexts hold the formatted
     * raw values for the same slots.
     */
    private long[] statValues;
    private long[] currentValues;
    private Vector eligibleCrops;
    private String[] summaryTexts;
    public boolean active;
    public boolean running = true;
    public int selection = 0;
    public int blinkTimer = 0;
    private Actor actor = null;
    private Planet player = null;
    private Vector items = null;
    private Meter enemyUnit = null;
    public int scrollOffset = 0;
    String[] labels = null;
    public boolean confirmed = false;
    public String title = "メッセージ";
    public String label = "";
    public byte fadeTarget = 1;
    private Blueprint blueprint;
    public int level;
    public int mode;
    /**
     * Per-screen cursor state read by the paint methods: [0] summary page or graph (or the chosen
     * child actor), [1] focused list row, [2] first visible row, [4] focused button, [5] column
     * page of the crop list.
     */
    private int[] cursors;

    /**
     * In mode 0 this draws the farm page for the actor's current crop. In mode 2 it draws the
     * scrolling crop list, whose two column pages are chosen by cursors[5].
     */
    private void paintPageOne(Graphics canvas) {
        if (this.mode == 0) {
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
            this.drawScrollBar(canvas, 214, 46, 80, 2, 1, 1048576, 851968);
            // When cursors[0] is 0 the climate and yield summary is drawn; any other value draws
            // the monthly harvest graph instead.
            if (this.cursors[0] == 0) {
                canvas.setColor(Graphics.COLOR_LABEL);
                canvas.drawStringAligned(fill("<0>の気候", planet.climateName), 76.0F, 53.0F, 2);
                canvas.drawStringWithFont(FontSpec.parse("12, +6, "), "収穫量", 55.0F, 70.0F);
                canvas.drawStringWithFont(FontSpec.parse("12, +2, "), "今年の収穫量", 41.0F, 88.0F);
                canvas.drawString("現在の収穫量", 41.0F, 106.0F);
                canvas.setColor(Graphics.COLOR_TEXT);
                String fairMark = planet.climate == item.goodClimate ? "○" : "△";
                // The bad-climate test comes last, so × wins over ○ when the planet's climate
                // matches both fields; a climate that matches neither shows △.
                String climateMark = planet.climate == item.badClimate ? "×" : fairMark;
                canvas.drawStringWithFont(FontSpec.parse("12, 169, , 2"), climateMark, 163.0F, 53.0F);
                canvas.drawStringWithFontAligned(FontSpec.parse("12, 169, , 2"), item.getYieldText(), 169.0F, 70.0F, 2);
                canvas.drawStringWithFontAligned(FontSpec.parse("12, 169, , 2"), fill("<0>個", Game.formatNumber((long) this.actor.harvestCount)), 185.0F, 88.0F, 4);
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
                canvas.drawStringWithFont(FontSpec.parse("10, , +1"), "在庫/収穫", 18.0F, 107.0F);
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
            this.drawActorInfo(canvas, this.actor);
            canvas.drawButton("ｱｲﾃﾑを使う", 36, 179, Graphics.COLOR_TEXT, this.cursors[4] == 0, Graphics.COLOR_SELECT, 1, 2, 1);
            Game.drawSelection(canvas, this.cursors[4] == 0, canvas.lastRect, 3);
            Icon.addKey(canvas, canvas.lastRect, 1114112);
            canvas.drawButton("作物変更", 136, 179, Graphics.COLOR_TEXT, this.cursors[4] == 1, Graphics.COLOR_SELECT, 1, 2, 1);
            Game.drawSelection(canvas, this.cursors[4] == 1, canvas.lastRect, 3);
            Icon.addKey(canvas, canvas.lastRect, 1114113);
        }

        if (this.mode == 2) {
            // The window title carries the column page as 1/2 or 2/2, from cursors[5] plus one.
            Game.drawWindow(canvas, -1, this.actor.getBuilding().name + " " + (this.cursors[5] + 1) + "/2", 222, 196, 0, true);
            Game.drawPanel(canvas, 12, 44, 198, 127);
            canvas.setColor(Graphics.COLOR_HEADER);
            canvas.drawString("名前", 44.0F, 28.0F);
            if (this.cursors[5] == 0) {
                canvas.drawStringWithFont(FontSpec.parse("12, -7, "), "収穫", 127.0F, 28.0F);
                canvas.drawStringWithFont(FontSpec.parse("12, -6, "), "期間", 176.0F, 28.0F);
            }

            if (this.cursors[5] == 1) {
                canvas.drawStringWithFont(FontSpec.parse("12, +12, "), "価格", 127.0F, 28.0F);
                canvas.drawStringWithFont(FontSpec.parse("12, +2, "), "娯楽", 176.0F, 28.0F);
            }

            int top = this.cursors[2];
            // The scroll bar spans every entry in items with 7 rows visible. cursors[2] holds the
            // first visible row.
            this.drawScrollBar(canvas, 214, 45, 128, this.items.size(), 7, 983040, 917504);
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
                            canvas.drawStringWithFont(FontSpec.parse("12, -18, "), fillInt("<0>週", item.growWeeks), 179.0F, (float) (row * 18 + 49 + 0));
                        }

                        if (this.cursors[5] == 1) {
                            canvas.drawStringWithFontAligned(FontSpec.parse("12, +17, "), withUnit((long) item.price, "万"), 151.0F, (float) (row * 18 + 49 + 0), 4);
                            canvas.drawStringAligned("" + item.entertainment, 189.0F, (float) (row * 18 + 49 + 0), 2);
                        }

                        // The touch key is 0xe0000 OR-ed with the absolute list index, not the
                        // visible row, so a tap maps straight to an element of items.
                        Icon.addRegion(canvas, 11, 37, row * 18 + 46, 171, 16, 0xe0000 | index, InputOption.of(16));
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
            if (game.targets[index].status == 0) {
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
            if (game.routes[index].status == 2) {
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
            if (game.species[index].status == 0) {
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
     * if any of them has useState 0, and 1 otherwise.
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
                if (item.useState == 0) {
                    flag = 0;
                }

                screen.eligibleCrops.addElement(item);
            }
        }

        for (index = 0; index < game.entries.length; ++index) {
            if (game.entries[index].hidden == 0) {
                if (game.entries[index].state == 0) {
                    // Only entries in state 0 get the flag written; other listed entries keep
                    // their own itemFlag.
                    game.entries[index].itemFlag = (byte) flag;
                }

                // Non-hidden entries are listed when they are in state 0 or have no remaining
                // count left.
                if (game.entries[index].state == 0 || game.entries[index].remaining <= 0) {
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
        if (this.mode == 0) {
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
                    game.tileSheet.drawTile(canvas, col * 30 - row * 30 + 13 + 7 + 11, row * 15 + col * 15 + 45 + 31, game.tiles[building.layout[row][col]].imageIndex);
                }
            }

            canvas.resetClip();
            Game.drawPanel(canvas, 111, 44, 99, 81);
            canvas.setColor(Graphics.COLOR_LABEL);
            canvas.drawString("工場ﾚﾍﾞﾙ", 115.0F, 57.0F);
            canvas.setColor(Graphics.COLOR_TEXT);
            // Building levels are stored from zero and shown from one.
            canvas.drawStringWithFont(FontSpec.parse("12, +15, "), "" + (this.actor.getBuilding().level + 1), 186.0F, 57.0F);
            canvas.setColor(Graphics.COLOR_HEADER);
            canvas.drawString("最大", 115.0F, 81.0F);
            canvas.setRgb(217, 255, 208);
            canvas.fillRect(112.0F, 95.0F, 98.0F, 17.0F);
            game.drawNumber(canvas, 30, (long) building.maxOutput, 148, 98, 4);
            canvas.drawMarkupWithFont(FontSpec.parse("10, -2, +1"), "<co=1c1cff>体/週</co><co=808080>生産</co>", 153.0F, 98.0F);
            this.drawActorInfo(canvas, this.actor);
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
}
