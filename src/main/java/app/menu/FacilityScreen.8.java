/*
 * Draws two facility menus on top of the shared Game renderer: a ranch pen with its animal picker,
 * and a creature book with a paged index and a detail card. Each draw method branches on page,
 * treats the cursor field as a small array of indices, and reads its data from the static game and
 * from dialog or candidates. Every selectable cell is registered as a touch area whose id puts a
 * per-list tag in the high bits and the row or entry index in the low bits, so touches can be
 * mapped back to entries. Drawing also writes state back: animal animation frames and sprite
 * positions change as they are drawn.
 */
package app.menu;
import core.Game;
import facility.Ranch;
import java.util.Vector;
import kairo.android.res.ResourceTable;
import kairo.android.text.Texts;
import kairo.android.ui.Graphics;
import kairo.android.ui.Task;
import kairo.android.ui.TextStyle;
import app.model.ActorSprite;
import app.model.Building;
import widget.Icon;

public final class FacilityScreen extends Screen {
    /**
     * Shared by all instances; every draw call reads sprites, item tables and renderers from it,
     * so it must be set before any drawing happens.
     */
    private static Game game;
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
    /**
     * Supplies the two background layers that the book detail page scrolls; layer 1 is drawn as
     * the far layer and layer 0 as the near one.
     */
    private Task atlas;
    public boolean enabled;
    public long elapsed;
    public FacilityScreen previousScreen = null;
    public int selection = 0;
    /**
     * Ranch being edited; its animals vector holds int pairs of creature id and current animation
     * frame, and both ranch pages need it non-null.
     */
    private Ranch dialog = null;
    /**
     * Animal choices for ranch page 1; a null entry stands for clearing the slot and is drawn as a
     * row without stats.
     */
    private Vector candidates = null;
    public int counter = 0;
    String[] labels = null;
    private int step = 0;
    public int mode;
    /**
     * Selects the sub-view inside each draw method: 0 for the overview or index, 1 for the picker
     * or detail card.
     */
    public int page;
    /**
     * Meaning depends on the view: on the ranch, [0] is the pen slot, [1] the chosen candidate and
     * [2] the first visible candidate; in the book, [0] is the column, [1] the row, [2] the index
     * page, [3] the creature shown in detail and [4] a fixed-point background scroll at 4096 per
     * step.
     */
    private int[] cursor;

    /**
     * Page 0 shows the pen, the slot list and the ranch info; page 1 shows the candidate table for
     * the slot in cursor[0] and the details of the chosen candidate.
     */
    private void drawRanch(Graphics g) {
        if (page == 0) {
            Game.drawWindow(g, -1, dialog.getBuilding().name, 222, 196, 0, false);
            // The clip keeps the header and icon sprites inside the title strip.
            g.clipRect(9.0F, 25.0F, 207.0F, 17.0F);
            game.headerSprite.draw(g, 18.0F, 53.0F, 1);
            game.iconSprite.draw(g, 201.0F, 28.0F, 47);
            g.resetClip();
            Game.drawPanel(g, 12, 44, 94, 80);
            g.clipRect(14.0F, 46.0F, 91.0F, 77.0F);
            Building building = dialog.getBuilding();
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
                    if (slot < dialog.animals.size()) {
                        int[] entry = (int[]) dialog.animals.elementAt(slot);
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
                        if (dialog.animals.size() == 1) {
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
            int free = dialog.freeSpace();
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
            for (int i = 0; i < dialog.animals.size() + free; i++) {
                if (i < dialog.animals.size()) {
                    int[] entry = (int[]) dialog.animals.elementAt(i);
                    String name = game.creatures[entry[0]].name;
                    g.drawListLabel(TextStyle.parse("9, -5, +2"), name, 122, i * 18 + 64 - 3, Graphics.COLOR_TEXT,
                            this.cursor[0] == i, Graphics.COLOR_SELECTED, 1, 2, 1);
                    Game.drawSelection(g, this.cursor[0] == i, g.lastBounds, 2);
                } else {
                    g.drawListLabel(TextStyle.parse("9, -5, +2"), "設定なし", 122, i * 18 + 64 - 3, Graphics.COLOR_TEXT,
                            this.cursor[0] == i, Graphics.COLOR_SELECTED, 1, 2, 1);
                    Game.drawSelection(g, this.cursor[0] == i, g.lastBounds, 2);
                }
                // The low bits of the id hold the slot number, so a tap maps straight to a value
                // for cursor[0].
                Icon.registerBounds(g, g.lastBounds, 0xd0000 | i);
            }
            drawRanchInfo(g, dialog);
            g.setColor(Graphics.COLOR_TEXT);
            g.drawTextAligned("タッチで変更できます", 111.0F, 178.0F, 2);
        } else if (page == 1) {
            Game.drawWindow(g, -1, dialog.getBuilding().name, 222, 212, 0, false);
            g.setColor(Graphics.COLOR_HIGHLIGHT);
            g.drawStyledText(TextStyle.parse("9, , +1"), "名前", 33.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +4, +1"), "体数", 89.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +11, +1"), "ｻｲｽﾞ", 123.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +1, +1"), "教養", 154.0F, 30.0F);
            g.drawStyledText(TextStyle.parse("9, +6, +1"), "娯楽", 185.0F, 30.0F);
            Game.drawPanel(g, 7, 45, 202, 102);
            int[] cursor = this.cursor;
            // The bar spans the whole candidate list, with a six-row window that starts at
            // cursor[2].
            drawScrollBar(g, 214, 46, 101, candidates.size(), 6, 983040, 917504);
            int index = this.cursor[2];
            int row = 0;
            // Draws at most six rows from cursor[2]; indexes past the end of the list are skipped
            // but still advance the row.
            while (index < this.cursor[2] + 6) {
                if (index < candidates.size()) {
                    ActorSprite sprite = (ActorSprite) candidates.elementAt(index);
                    int placed;
                    if (sprite != null) {
                        placed = 0;
                        // Flags a candidate whose id already appears among the pen's animals, so
                        // its name is drawn in the highlight colour.
                        for (int i = 0; i < dialog.animals.size(); i++) {
                            int[] entry = (int[]) dialog.animals.elementAt(i);
                            if (sprite.id == entry[0]) {
                                placed = 1;
                            }
                        }
                    } else {
                        placed = 0;
                    }
                    // cursor[1] is an absolute list index, so the row is highlighted where the
                    // window start plus the row equals it.
                    if (this.cursor[2] + row == this.cursor[1]) {
                        g.setColor(Graphics.COLOR_SELECTED);
                        g.fillRect(11.0F, row * 16 + 49, 195.0F, 15.0F);
                        Game.drawSelectionRect(g, true, 15, row * 16 + 49, 195, 15, 3);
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
                        g.drawStyledTextAligned(TextStyle.parse("9, +10, +1"), Game.formatNumber((long) sprite.ownedCount),
                                108.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +9, +1"), sprite.sizeLabel(), 137.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +5, +1"), Game.formatNumber((long) sprite.culture),
                                174.0F, row * 16 + 51, 4);
                        g.drawStyledTextAligned(TextStyle.parse("9, +3, +1"), Game.formatNumber((long) sprite.entertainment),
                                202.0F, row * 16 + 51, 4);
                    }
                    // The id carries the absolute candidate index, not the row, so taps still map
                    // correctly after scrolling.
                    Icon.registerWithEffect(g, 11, 11, row * 16 + 49, 195, 15, 0xe0000 | index, ResourceTable.get(16));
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
            ActorSprite selected = (ActorSprite) candidates.elementAt(this.cursor[1]);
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
                int heads = (dialog.freeSpace() + dialog.spaceUsedBy(this.cursor[0])) / selected.spaceNeeded();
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
        if (page == 0) {
            int pages = game.creatures.length / 14;
            // Fourteen entries per page, rounded up. Example: 30 creatures give 2 full pages plus
            // a remainder, so pageCount is 3.
            int pageCount = game.creatures.length % 14 != 0 ? pages + 1 : pages;
            Game.drawWindow(g, -1, Texts.translate("図鑑") + " " + (cursor[2] + 1) + "/" + pageCount, 236, 196, 0, true);
            Game.drawPanel(g, 6, 26, 223, 125);
            for (int row = 0; row < 7; row++) {
                for (int column = 0; column < 2; column++) {
                    // Entries run down each column first: the left column holds page offsets 0 to
                    // 6 and the right one 7 to 13. Example: page 2, column 0, row 1 gives index
                    // 29.
                    int index = cursor[2] * 14 + (column * 7 + row);
                    int y = row * 17;
                    int x = column * 111;
                    int selected;
                    if (cursor[0] == column && cursor[1] == row) {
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
            int slot = cursor[0] * 7 + cursor[1];
            int index = cursor[2] * 14 + slot;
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
        if (page == 1) {
            Game.drawWindow(g, -1, Texts.translate("図鑑") + " " + (cursor[3] + 1) + "/" + game.creatures.length, 236, 196, 0,
                    true);
            Game.drawPanel(g, 12, 44, 213, 129);
            ActorSprite sprite = game.creatures[cursor[3]];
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
            int farScroll = -cursor[4] / 3 / 4096;
            int[] farFrame = atlas.layers[1].getFrame(0, 0);
            // The far layer's y works out to 81 + offset minus element 5 of its frame, measured up
            // from the row where the near layer is drawn.
            game.sheetRenderer.drawLayer(g, atlas, 1, farScroll + 14, 46 - farFrame[5] + 40 - 5 + offset, farFrame[4]);
            // Both layers divide the fixed-point scroll by 4096, and the far one also divides it
            // by 3. Example: cursor[4] of 122880 moves the near layer 30 left and the far layer
            // 10.
            int nearScroll = -cursor[4] / 4096;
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
}
