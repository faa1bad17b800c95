/*
 * Runs the per-frame input handling and drawing for several pages of a facility menu: a shop page
 * that assigns party members to a building, an event page that places sprites into a facility's
 * grid, a statistics page, a recovery-purchase page and a catalog browser. Each update method is a
 * small state machine keyed on mode3 and keeps its cursors in the shared cursors array, whose
 * slots mean different things on each page. The update methods return the boolean from close() or
 * openDialog(), or true when neither ran. Removal is two-step: a confirm dialog is opened, and a
 * later frame reads dialog.scale to decide whether to remove the actor from game.town.
 */
package app.menu;

import app.model.ActorSprite;
import app.model.Building;
import app.model.District;
import model.Layout;
import java.util.Vector;

import kairo.android.ui.TextBox;
import kairo.android.ui.Sprite;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.text.TextUtil;
import kairo.android.anim.Scroller;
import kairo.android.math.MathUtil;
import hud.Icon;
import core.Game;
import entity.Meter;
import entity.Actor;

// Update and drawing code for the facility, event, status, recovery purchase and catalog pages
// of this screen.
public final class FacilityScreen
        extends Screen
{
    private static Game game;
    private static Input input;
    public static final int[][] ITEM_RANGE_1 = {new int[] { 39, 1 }, new int[0]};
    public static final int[][] ITEM_RANGE_2 = {
        new int[] { 5, 3 }, new int[] { 23, 29, 24, 8 }
    };
    public static int counter = 0;
    private Sprite atlas;
    private Meter cursor2;
    private int cursorFrame;
    private Meter detailPanel;
    /**
     * Price of each recovery course, indexed like the 20/60/100% labels in drawPurchase; -1 marks
     * a course drawn as sold out.
     */
    private int[] ratesB;
    /**
     * Upper bound on the recovery estimate that drawPurchase shows, applied after the percentage
     * is worked out.
     */
    private int money;
    public boolean active2;
    public long elapsed;
    public boolean running = true;
    /**
     * Confirmation screen opened before removing the actor; a scale of 0 on it is treated as
     * acceptance, and any other value cancels back to mode3 0.
     */
    public FacilityScreen dialog = null;
    public int cursor3 = 0;
    private Actor actor = null;
    /**
     * Backing list for the current selection: buildings with status 0 on the shop page, or a
     * leading null followed by stocked type-0 sprites on the event page.
     */
    private Vector items = null;
    private District nameStyle = null;
    private Scroller effect = null;
    private Meter enemyUnit = null;
    public int scrollOffset = 0;
    String[] labels = null;
    String[] labels2 = null;
    public int scale = 1;
    public boolean confirmed = false;
    private TextBox button = null;
    public int category = 0;
    private boolean busy = false;
    private boolean finished = false;
    private Blueprint blueprint;
    public int level;
    public int mode3;
    /**
     * Per-page cursor state shared by the update and draw methods; for example, on the catalog
     * page [0] is the column, [1] the row, [2] the page and [3] the absolute entry index.
     */
    private int[] cursors;

    /**
     * mode3 0 is the main menu, 1 waits for the removal confirmation, and 2 is the building list
     * whose confirm resets party members onto the chosen building.
     */
    private boolean updateShop() {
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
                dialog = createConfirm(fillText("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", actor.getLayout().name));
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
                        outOfBoundsFlag = openDialog(fromPartyMember(actor));
                    } else {
                        // Only buildings whose status is 0 are offered, and the list is rebuilt
                        // each time this option is chosen.
                        items = new Vector();
                        for (int i1 = 0; i1 < game.buildings.length; i1++) {
                            if (game.buildings[i1].status == 0) {
                                items.addElement(game.buildings[i1]);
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
            } else if (input.isPressed(1048576)) {
                Vector party = actor.getMembers();
                // One rolled choice per party member, read as levels[i2]; each value must be 0 to
                // 3 to index the cost table.
                int[] levels = Game.rollChoices(3);
                int[] cost = { 0, 20, 40, 60 };
                for (int i2 = 0; i2 < party.size(); i2++) {
                    Actor girl = (Actor) party.elementAt(i2);
                    Building building = (Building) items.elementAt(cursors[1]);
                    // Multiplying before dividing keeps integer precision: rank 2 with choice 3
                    // gives 2*250*60/100 = 300, so progress starts at -300.
                    int starCost = building.rank * 250 * cost[levels[i2]] / 100;
                    // Members already assigned to this building keep their progress; only the
                    // others have records, counters, animation and timer reset.
                    if (building.id != girl.planId) {
                        for (int i3 = 0; i3 < girl.records.length; i3++) {
                            girl.records[i3] = 0;
                        }
                        girl.recordCount = 0;
                        girl.planId = building.id;
                        girl.progress = -starCost;
                        girl.startProgress = -starCost;
                        girl.anim.frame = 0;
                        girl.timer = 0;
                    }
                }
                // The selection is read again after the loop so the event is posted with the
                // building name even when the party is empty.
                Building building = (Building) items.elementAt(cursors[1]);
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
        Game.drawText(g, cursor2.getValue(), cursor2.getLimit(), busy, cursorFrame);
        // While the scroller is still running and mode3 is below 4 the moving unit is drawn;
        // otherwise the detail sprite takes over in the same position, direction and frame so the
        // swap does not jump.
        if ((!effect.isDone()) && mode3 < 4) {
            enemyUnit.draw(g);
        } else {
            detailPanel.posX = enemyUnit.posX;
            detailPanel.posY = enemyUnit.posY;
            detailPanel.direction = enemyUnit.direction;
            detailPanel.frame = enemyUnit.frame;
            detailPanel.draw(g);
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
     * in updateShop.
     */
    private boolean updateEvent() {
        boolean outOfBoundsFlag = true;
        if (mode3 == 0) {
            setSoftKeys(Game.keys[12], Game.keys[3]);
            if (Game.wasPressed(3)) {
                outOfBoundsFlag = close();
            } else if (Game.wasPressed(12)) {
                running = false;
                blueprint.stop();
                mode3 = 2;
                dialog = createConfirm(fillText("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", actor.getLayout().name));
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
                            return openDialog(createMessage("\u3053\u308c\u4ee5\u4e0a\u30bb\u30c3\u30c8\u3067\u304d\u307e\u305b\u3093", 0));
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
                        for (int i2 = 0; i2 < game.sprites.length; i2++) {
                            ActorSprite other = game.sprites[i2];
                            if (other.type == 0 && other.stock > 0) {
                                items.addElement(other);
                            }
                        }
                        {
                            // Lay the placed items out on the facility's grid
                            Layout layout = actor.getLayout();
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
                                        event2[1] = game.sprites[event2[0]].animate(event2[1]);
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
                            game.sprites[anEvent[0]].stock++;
                            actor.placedItems.removeElementAt(cursors[0]);
                        }
                        items = new Vector();
                        items.addElement(null);
                        for (int i2 = 0; i2 < game.sprites.length; i2++) {
                            ActorSprite other = game.sprites[i2];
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
        for (int j = 0; j < game.sprites.length; j++) {
            if (game.sprites[j].lockState == 0) {
                screen.items.addElement(game.sprites[j]);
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
        g.drawStringAligned("" + game.company.trust, 196, 31 + 44, 4);
        Game.drawFrame(g, 12, 101, 198, 31);
        g.setColor(Graphics.GREEN);
        g.drawString("速度", 25, 112);
        g.drawString("\uff7c\uff70\uff99\uff84\uff9e", 108, 112);
        // Speed is shown scaled by 100/4096 plus 1, so a speed of 8192 is drawn as 201.
        game.drawNumberAligned(g, 25, (long) (game.company.speed * 100 / 4096 + 1), 108 - 29, 112 + 1, 2);
        game.drawNumber(g, 41, (long) game.company.getShield(), 172, 113);
        game.marks.drawPart(g, 156, 112 + 1, 41, 10);
        Game.drawFrame(g, 12, 135, 198, 54);
        g.setColor(Graphics.GREEN);
        g.drawString("今年の来客数", 25, 141);
        g.drawString("依頼達成数", 25, 157);
        g.drawString("\uff8a\uff9f\uff84\uff9b\uff70\uff99\u5b8c\u5168\uff78\uff98\uff71\u6570", 25, 173);
        g.setColor(Graphics.TEXT_COLOR);
        g.drawStringAligned(fillText("<0>人", Game.formatNumber((long) game.company.visitorsThisYear)), 196, 141, 4);
        int count = 0;
        // Counts requests in state 0 and, further down, patrols whose result is 2.
        for (int i = 0; i < game.requests.length; i++) {
            if (game.requests[i].state == 0) {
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
        String alia = TextUtil.localize("回復コース");
        String buyMax = TextUtil.localize("売り切れ");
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
                g.drawString(buyRates[i] + (TextUtil.isJapanese() ? "" : " ") + alia, 20 + 12, (i * 18) + 67 - 2);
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
        game.drawNumberAligned(g, 25, (long) game.town.stamina, 128, 155, 4);
        game.marks.drawPart(g, 130, 155, 25, 13);
        game.drawNumberAligned(g, 25, (long) game.town.maxStamina, 167, 155, 4);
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
            int buyMoney = game.town.maxStamina;
            // For example, maxStamina 150 with the 60% course gives 150*60/100 = 90.
            int buyH = (buyMoney * rates[cursors[0]]) / 100;
            // When the percentage rounds down to zero, as with maxStamina 3 at 20%, the full
            // maximum is used instead.
            if (buyH <= 0) {
                buyH = game.town.maxStamina;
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
                int lastPage = game.sprites.length / 14;
                // Rounds up to a whole number of pages and then makes it zero-based: 30 sprites
                // give 30/14 = 2, plus 1 for the remainder, minus 1, so pages 0 to 2.
                if (game.sprites.length % 14 != 0) {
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
                    if (game.sprites.length - 1 < cursors[3]) {
                        cursors[3] = game.sprites.length - 1;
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
                for (int i = 0; i < game.sprites.length; i++) {
                    if (game.sprites[i].lockState == 0) {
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
                        for (; step < game.sprites.length && (step == 0 || game.sprites[cursors[3]].lockState != 0); step++) {
                            cursors[3] = (cursors[3] + 1) % game.sprites.length;
                        }
                    } else if (input.isRepeated(65536)) {
                        for (; step < game.sprites.length && (step == 0 || game.sprites[cursors[3]].lockState != 0); step++) {
                            // Adding the length before the modulo keeps the index from going
                            // negative when stepping back from 0.
                            cursors[3] = (cursors[3] - 1 + game.sprites.length) % game.sprites.length;
                        }
                    }
                }
            }
        }
        return outOfBoundsFlag;
    }

}
