/*
 * Runs a facility menu screen. The per-frame updater advances counters and atlas animations,
 * passes pageIndex to game.play once, and closes the screen on a confirm press after an opening
 * delay. One draw routine pages through the shared card collection in a two-by-five grid or shows
 * one card in detail. Another draws tabbed lists of items or cards with their research hints.
 * Input handling picks a building from items, checks the player's money, then asks for a two-way
 * confirmation before placing it and charging its cost, with mode3 switching between the list and
 * the confirmation step.
 */
package app.menu;

import core.Game;
import java.util.Vector;

import kairo.android.anim.Scroller;
import kairo.android.ui.Input;
import kairo.android.ui.Painter;
import kairo.android.ui.Task;
import kairo.android.ui.TextStyle;
import kairo.android.util.Lang;
import kairo.android.util.Util;
import app.model.Building;
import app.model.Item;
import touch.Icon;
import unit.Actor;
import unit.Card;
import unit.Catalog;

public final class FacilityScreen extends Screen {
    public static final int[][] ITEM_RANGE_3 = { { 22, 4 }, { 45, 21, 30, 26, 27 } };
    public static final int[][] ITEM_RANGE_4 = { { 12, 5 }, { 13, 14, 15, 16, 17, 44 } };
    /**
     * When true, cursors[0] and cursors[1] wrap back to 0 after passing their limit in update2;
     * when false they hold at that limit.
     */
    private static boolean autoAdvance = true;

    public int level;
    /**
     * Selects the sub-view: 0 is the grid or building list, 1 is the card detail or the purchase
     * confirmation.
     */
    public int mode3;
    /**
     * Set on the first update2 call so that game.play runs at most once per screen instance.
     */
    private boolean confirmed3;
    private int cursor;
    public boolean active2;
    /**
     * When cursorIndex is 0, update2 writes indices 0 to 6, so the array needs at least seven
     * slots; drawDesignPage reads slot 0 as column, 1 as row and 2 as page.
     */
    private int[] cursors;

    /**
     * Static, so every FacilityScreen shares one Game and one Input; both must be set before
     * update2 or handleInput runs.
     */
    private static Game game;
    private static Input input;

    /**
     * Cleared by handleInput when event 49 is pending or when the not-enough-money dialog opens.
     */
    public boolean running = true;
    /**
     * Holds the message dialog that handleInput opens when the selected building costs more than
     * the player has.
     */
    public FacilityScreen dialog = null;

    private Actor actor = null;

    /**
     * handleInput casts its elements to Building, while drawBlueprintList casts them to Object[]
     * tab entries, so its contents must match whichever routine reads it.
     */
    private Vector items = null;
    public int scrollOffset = 0;
    private Scroller animation = null;
    private int cursorIndex;
    private Task atlas;
    private int pageIndex;
    /**
     * Only its length is read: it sets the wrap limit (length - 1) * 2 for cursors[0] and
     * cursors[1] in update2.
     */
    public int[] cellCounts = null;
    /**
     * Slot numbers to mark in the design grid: the entry at index cursor gets the selected mark
     * and the other entries get a plain frame; null turns marking off.
     */
    public int[] cellCosts;
    private Blueprint blueprint;



    /**
     * Advances one frame; returns true unless the confirm press calls finish(), whose value is
     * then passed back.
     */
    private boolean update2()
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
    private void drawDesignPage(Painter painter)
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

                    painter.setColor(Painter.TITLE_COLOR);
                    painter.drawAligned(card.name, 114.0F, 34.0F, 2);
                    game.drawNumber(painter, 30, card.value, 202, 34, 4);
                    // The value icon shifts 10 pixels left per digit; a three-digit value places
                    // it at x = 155.
                    game.imageSheet.draw(painter, 190 - (int) Game.digitCount(card.value) * 10 - 5, 33.0F, 72);

                    painter.setColor(Painter.LABEL_COLOR);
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
                                    if (this.cellCosts[cursor] == slot)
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

            painter.setColor(Painter.TITLE_COLOR);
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
            painter.setColor(Painter.LABEL_COLOR);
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


            painter.setColor(Painter.TITLE_COLOR);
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
    private boolean handleInput()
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
                        if (building.id == Catalog.buildingIds[i])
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
    private void drawBlueprintList(Painter painter)
    {


        Game.drawTitledFrame(painter, -1, "設計図", 222, 200, 0, false);

        for (int i = 0; i < this.items.size(); i++)
        {
            String label = (String) ((Object[]) this.items.elementAt(i))[3];
            int fill = Painter.rgb(209, 229, 198);
            int border = Painter.rgb(226, 233, 219);
            int text = Painter.rgb(147, 167, 142);
            if (cursors[0] == i)
            {
                fill = Painter.rgb(153, 198, 129);
                border = Painter.rgb(247, 247, 237);
                text = Painter.rgb(15, 55, 4);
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
        drawScrollBar(painter, 214, 46, 112, list.size(), 6, 1638400, 1572864);

        Painter.configure(painter, 0, 1);
        Game.drawBox(painter, 12, 161, 198, 33);


        // For an empty list, a message and image 12 go in the lower box and the row loop draws
        // nothing.
        if (list.size() <= 0)
        {
            painter.setColor(Painter.DEFAULT_COLOR);
            painter.drawText("何も持っていません", 46.0F, 171.0F);

            game.imageSheet.draw(painter, 160.0F, 169.0F, 12);
        }

        Painter.configure(painter, 0, 1);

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
                            painter.setColor(Painter.LABEL_COLOR);
                            painter.drawStyled(TextStyle.parse("10, , +1"), "価格", 21.0F, 164.0F);
                            painter.drawStyled(TextStyle.parse("10, -10, +1"), "品質", 99.0F, 164.0F);
                            painter.drawStyled(TextStyle.parse("10, +4, +1"), "在庫", 153.0F, 164.0F);

                            painter.setColor(Painter.DEFAULT_COLOR);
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

                            painter.setColor(Painter.DEFAULT_COLOR);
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

                            painter.setColor(Painter.DEFAULT_COLOR);
                            if (0 < str.length())
                            {
                                String[] strs = Util.split(str, "\n");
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

                        painter.setColor(Painter.DEFAULT_COLOR);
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



}
