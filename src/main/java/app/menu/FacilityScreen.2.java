/*
 * Runs a facility screen that spends one item on a tile, animates how its four stats change, and
 * then may reveal a recipe or upgrade the building. It also selects requests from two lists and
 * draws two kinds of choice menus. updateStep and updateSelection are per-frame updates, each
 * gated by mode3: 0 while the player is choosing, 1 while a choice plays out. Inside updateStep,
 * phase2 holds the step of the effect sequence, and cursorY2 counts frames within that step.
 * Clearing running stops the screen after a story unlock or after units are dispatched.
 */
package app.menu;

import app.model.Building;
import app.model.Item;
import app.model.Request;
import java.util.Vector;

import kairo.android.ui.Input;
import kairo.android.ui.TextBox;
import world.Tile;

public final class FacilityScreen extends Screen {

    private static core.Game game;

    private static Input keyState;

    /**
     * Row values in entries index into this array, so they must stay in the range 0 to 2.
     */
    private static final String[] choiceLabels =
        new String[] { "続きから", "最初から", "削除する" };

    public static final int[][] ITEM_RANGE_2 = new int[][] { new int[] { 5, 3 }, new int[] { 23, 29, 24, 8 } };

    public int level;

    public int kind;

    /**
     * Only column 0 of each row is read; it picks the label from choiceLabels.
     */
    private int[][] entries;

    private String title2;

    private String[] captionLines;

    /**
     * In updateStep, slot 0 is the highlighted item and slot 1 the scroll position. In
     * updateSelection, slot 0 is the tab (0 for items, 1 for itemsA), slot 1 the highlighted
     * request, and slot 2 the scroll position.
     */
    private int[] cursors;

    /**
     * Working copy of the actor's stats in the order upkeep, comfort, appeal, quality; it is
     * written back to the actor only when phase 4 is confirmed.
     */
    private int[] statValues2;

    private int[] costsB;

    /**
     * Per-stat frame countdown, set to 20 when a stat changes and counted down to 0 in phase 3.
     */
    private int[] barOffsetsY;

    private int[] backup;

    /**
     * Building type id chosen by the matching upgrade rule; phase 5 assigns it to actor.typeId.
     */
    private int bonusA;

    private int bonusB;

    private Vector itemsA;

    /**
     * Snapshot of the stats taken before the item is applied; phase 5 copies it back onto the
     * actor after retiling.
     */
    private int[] levels;

    /**
     * Index into game.recipes of a recipe found this use, or Integer.MIN_VALUE when none was
     * found.
     */
    private int foundIndex;

    private String message;

    /**
     * Signed change per stat after scaling and affinity; a zero entry means that stat does not
     * move.
     */
    private int[] deltas2;

    /**
     * When present, slot 0 advances by 157 each frame and slot 1 is set once slot 0 passes 4096,
     * which takes 27 frames (157 × 27 = 4239).
     */
    private int[] animState;

    /**
     * Set when at least one delta counts as favourable, meaning upkeep goes down or any other stat
     * goes up; it triggers sound 28 in phase 2.
     */
    private boolean flagA = false;

    /**
     * Set when an upgrade rule matched; phase 4 then checks unlocks 35 and 36.
     */
    private boolean flagB = false;

    /**
     * Set when the item changed nothing and no recipe was found; phase 4 then checks unlock 48.
     */
    private boolean flagC = false;

    /**
     * Set when the actor's item-effect result has 0 in slot 1. The item can then only lower upkeep
     * and raise the other stats.
     */
    private boolean flagD = false;

    private int phase2;

    private int animOffset;

    /**
     * Frame counter for the current phase2 step; loop-based steps use it modulo the animation
     * frame count.
     */
    private int cursorY2;

    private int bounceTimer;

    private boolean ready;

    private int messageTimer;

    public boolean visible;

    public boolean running = true;

    public FacilityScreen next = null;

    public int cursor3 = 0;

    public int blinkTimer = 0;

    private Tile actor = null;

    private Vector items = null;

    private kairo.android.anim.Scroller effect = null;

    public int counter = 0;

    public boolean locked = false;

    public String windowTitle = "メッセージ";

    private String detail = "";

    private kairo.android.anim.Scroller iconBase = null;

    public int mode3;

    // Picks an item for the facility, then phase2 steps through the effect animation.
    private boolean updateStep() {
        // Closes at once when there is nothing to pick.
        if (items.size() <= 0) {
            return closeScreen();
        } else if (mode3 == 0) {
            setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[3]);
            if (core.Game.isKeyPressed(3)) {
                game.subMenu.close();
                return closeScreen();
            }
            int[] values = core.Game.moveCursor(cursors[0], cursors[1], items.size(), 6, false);
            cursors[0] = values[0];
            cursors[1] = values[1];
            // Needs the confirm key and a target tile; without them the frame ends with only the
            // cursor moved.
            if (!keyState.isPressed(1048576) || actor == null) {
                return true;
            }
            Item item = (Item)items.elementAt(cursors[0]);
            // Items with no count left are ignored, so a count can never go below zero here.
            if (item.getCount() <= 0) {
                return true;
            }
            iconBase = null;
            flagC = false;
            flagB = false;
            item.status = 1;
            item.addCount(-1);
            detail = "";
            foundIndex = Integer.MIN_VALUE;
            phase2 = 0;
            ready = false;
            messageTimer = 20;
            message = "";
            int[] itemStats = { item.upkeepEffect, item.comfortEffect, item.appealEffect, item.qualityEffect };
            statValues2 = new int[] {
                actor.upkeep,
                actor.comfort,
                actor.appeal,
                actor.quality
            };
            levels = new int[statValues2.length];
            for (int s = 0; s < statValues2.length; s++) {
                levels[s] = statValues2[s];
                // An effect that would take a stat to zero or below is dropped entirely, not
                // clamped. For example, with stat 3 and effect -5, the sum is -2, so the effect
                // becomes 0 and that stat stays at 3.
                if (statValues2[s] + itemStats[s] <= 0) {
                    itemStats[s] = 0;
                }
            }
            costsB = new int[4];
            barOffsetsY = new int[4];
            animOffset = 0;
            cursorY2 = 0;
            effect = new kairo.android.anim.Scroller(10);
            effect.reset();
            deltas2 = new int[4];
            // Slot 0 is used as a percentage that scales every item effect, and slot 1 decides
            // flagD.
            int[] actorStats = actor.getItemEffect(item.id);
            flagD = actorStats[1] == 0;
            if (flagD) {
                iconBase = new kairo.android.anim.Scroller(10);
            }
            // The use count per item is capped at 99. These counts are later copied into a byte
            // array, so they must fit in a byte.
            actor.itemCounts[item.id]++;
            if (99 < actor.itemCounts[item.id]) {
                actor.itemCounts[item.id] = 99;
            }
            flagA = false;
            // Affinity 0 favours the tile: positive non-upkeep deltas double, negative ones halve,
            // and upkeep does the opposite. Affinity 2 reverses this. Any other value leaves the
            // deltas unchanged.
            int mode = item.getAffinity(actor.getType().category);
            for (int s = 0; s < deltas2.length; s++) {
                // For example, effect 10 at 150 percent gives 15; with affinity 0 a comfort delta
                // becomes 30 and an upkeep delta becomes 7. Integer division truncates toward
                // zero, so -5 / 2 gives -2.
                deltas2[s] = itemStats[s] * actorStats[0] / 100;
                if (flagD) {
                    // Under flagD, only upkeep decreases and increases of the other stats are
                    // kept.
                    if (s != 0 && deltas2[s] < 0) {
                        deltas2[s] = 0;
                    }
                    if (s == 0 && deltas2[s] > 0) {
                        deltas2[s] = 0;
                    }
                }
                if (mode == 0) {
                    if (s != 0) {
                        if (deltas2[s] > 0) {
                            deltas2[s] *= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] /= 2;
                        }
                    } else {
                        if (deltas2[s] > 0) {
                            deltas2[s] /= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] *= 2;
                        }
                    }
                }
                if (mode == 2) {
                    if (s != 0) {
                        if (deltas2[s] > 0) {
                            deltas2[s] /= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] *= 2;
                        }
                    } else {
                        if (deltas2[s] > 0) {
                            deltas2[s] *= 2;
                        }
                        if (deltas2[s] < 0) {
                            deltas2[s] /= 2;
                        }
                    }
                }
                // Once any favourable delta has been found, flagA stays set for the rest of the
                // loop.
                if (!flagA) {
                    if (s == 0 && deltas2[s] < 0) {
                        flagA = true;
                    } else if (s != 0 && deltas2[s] > 0) {
                        flagA = true;
                    }
                }
            }
            animState = null;
            game.effectSprites.animations[77].play(0);
            setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[0]);
            mode3 = 1;
            setActive(true);
        } else if (mode3 == 1) {
            if (animState != null) {
                animState[0] = animState[0] + 157;
                if (4096 < animState[0]) {
                    animState[1] = 0;
                    animState[1] = 1;
                }
            }
            boolean pressed = keyState.isPressed(1048576);
            // Panel slide-in: animOffset eases from 0 toward 84 over the first 38 frames. The step
            // ends after frame 50, or earlier on a press.
            if (phase2 == 0) {
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 84, 40, cursorY2, 100);
                }
                if (50 < cursorY2 || pressed) {
                    animOffset = 84;
                    phase2 = 1;
                    cursorY2 = 0;
                }
            } else if (phase2 == 1) {
                // Waits for one full loop of animation 10; a press skips the rest of the loop.
                cursorY2 = (cursorY2 + 1) % game.animSprites.animations[10].getFrameCount();
                if (cursorY2 == 0 || pressed) {
                    foundIndex = Integer.MIN_VALUE;
                    int t = 0;
                    for (int s = 0; s < deltas2.length; s++) {
                        if (deltas2[s] != 0) {
                            t = 1;
                        }
                    }
                    // No stat would change. Category 6 tiles may still complete a recipe from the
                    // accumulated item counts, which goes to phase 9; otherwise phase 8 shows the
                    // no-effect state.
                    if (t == 0) {
                        if (actor.getType().category == 6) {
                            for (int s = 0; s < game.recipes.length; s++) {
                                if (game.recipes[s].matches(actor.itemCounts)) {
                                    detail = createChoice("<0>を発見した", game.recipes[s].name);
                                    foundIndex = s;
                                    t = 2;
                                    break;
                                }
                            }
                        }
                        if (t == 2) {
                            flagD = false;
                            animOffset = 0;
                            cursorY2 = 0;
                            phase2 = 9;
                            return true;
                        }
                        if (t == 0) {
                            flagC = true;
                            bounceTimer = 20;
                            phase2 = 8;
                            return true;
                        }
                    }
                    phase2 = 2;
                    cursorY2 = 10;
                }
            } else if (phase2 == 2) {
                effect.update();
                // Applies the deltas once the scroller value passes 3, clamping each stat at 0.
                // Only stats that changed get the 20-frame bar animation.
                if (3 < effect.getValue() || pressed) {
                    for (int s = 0; s < deltas2.length; s++) {
                        statValues2[s] += deltas2[s];
                        if (statValues2[s] < 0) {
                            statValues2[s] = 0;
                        }
                        if (deltas2[s] != 0) {
                            barOffsetsY[s] = 20;
                        }
                    }
                    if (flagA) {
                        game.playSound(28);
                    }
                    phase2 = 3;
                }
            } else if (phase2 == 3) {
                boolean settled = true;
                // Each changed stat moves its bar one frame toward zero; the step settles once
                // every offset is 0, or on a press.
                for (int s = 0; s < barOffsetsY.length; s++) {
                    if (barOffsetsY[s] != 0) {
                        if (barOffsetsY[s] > 0) {
                            barOffsetsY[s]--;
                            costsB[s]--;
                            settled = false;
                        } else {
                            barOffsetsY[s]++;
                            costsB[s]++;
                            settled = false;
                        }
                    }
                }
                if (settled || pressed) {
                    for (int s = 0; s < barOffsetsY.length; s++) {
                        barOffsetsY[s] = 0;
                        costsB[s] = 20;
                    }
                    phase2 = 4;
                    // A recipe match takes priority over a building upgrade and skips the upgrade
                    // rules entirely.
                    if (actor.getType().category == 6) {
                        for (int s = 0; s < game.recipes.length; s++) {
                            if (game.recipes[s].matches(actor.itemCounts)) {
                                detail = createChoice("<0>を発見した", game.recipes[s].name);
                                foundIndex = s;
                                game.playSound(35);
                                animOffset = 0;
                                cursorY2 = 0;
                                phase2 = 9;
                                return true;
                            }
                        }
                    }
                    int[][] rules = actor.getType().upgrades;
                    // With no upgrade rules, phase2 is already 4, so the next frame waits for
                    // confirmation.
                    if (rules.length == 0) {
                        return true;
                    }
                    int[] sums = new int[4];
                    int threshold = Integer.MIN_VALUE;
                    // Each rule is read as stat index, minimum value, new type id. Stats are
                    // checked in order, and the first stat with a matching rule wins. For example,
                    // with rules {1, 50, 7} and {2, 10, 9}, comfort 60 selects type 7 even if
                    // appeal would also match.
                    for (int s = 0; s < deltas2.length; s++) {
                        sums[s] += statValues2[s];
                        if (sums[s] < 0) {
                            sums[s] = 0;
                        }
                        for (int attempt = 0; attempt < rules.length; attempt++) {
                            int[] entry = rules[attempt];
                            if (entry[0] == s && entry[1] <= sums[s]) {
                                threshold = entry[2];
                                break;
                            }
                        }
                        if (threshold != Integer.MIN_VALUE) {
                            break;
                        }
                    }
                    if (threshold != Integer.MIN_VALUE) {
                        flagB = true;
                        bonusB = 10;
                        cursorY2 = 0;
                        bonusA = threshold;
                        phase2 = 5;
                    }
                }
            } else if (phase2 == 4) {
                setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[3]);
                // Nothing is committed until confirm or cancel; both commit the same way.
                if (!pressed && !core.Game.isKeyPressed(3)) {
                    return true;
                }
                actor.upkeep = statValues2[0];
                actor.comfort = statValues2[1];
                actor.appeal = statValues2[2];
                actor.quality = statValues2[3];
                // Clears the state of the recipe found during this use.
                if (foundIndex != Integer.MIN_VALUE) {
                    game.recipes[foundIndex].state = 0;
                }
                if (flagB) {
                    if (actor.getType().category == 5 && core.Game.unlock(35)) {
                        running = false;
                    }
                    if (actor.getType().category == 1 && core.Game.unlock(36)) {
                        running = false;
                    }
                }
                if (flagC && core.Game.unlock(48)) {
                    running = false;
                }
                Building building = actor.getType();
                // Three specific buildings in category 5, group 12, each end the screen and
                // trigger their own unlock.
                if (building.category == 5 && building.group == 12) {
                    if (building.id == 32) {
                        running = false;
                        core.Game.unlock(56);
                    }
                    if (building.id == 35) {
                        running = false;
                        core.Game.unlock(55);
                    }
                    if (building.id == 38) {
                        running = false;
                        core.Game.unlock(57);
                    }
                }
                mode3 = 0;
            } else if (phase2 == 5) {
                // Waits for one loop of build animation 53 before swapping the building type.
                cursorY2 = (cursorY2 + 1) % game.buildSprites.animations[53].getFrameCount();
                if (cursorY2 == 0 || pressed) {
                    game.playSound(35);
                    actor.typeId = bonusA;
                    Building building = actor.getType();
                    detail = building.name;
                    animOffset = 0;
                    int startCol = actor.x;
                    int startRow = actor.y;
                    // Item counts are copied out before retiling and written back afterwards, so
                    // they end up the same as before, whatever setPart does.
                    byte[] saved = new byte[actor.itemCounts.length];
                    for (int s = 0; s < saved.length; s++) {
                        saved[s] = actor.itemCounts[s];
                    }
                    // Rebuild every tile the upgraded building covers.
                    for (int s = 0; s < actor.getType().getRows(); s++) {
                        for (int attempt = 0; attempt < actor.getType().getCols(); attempt++) {
                            // The top-left tile is the actor itself and takes part [0][0]. Every
                            // other covered tile is addressed as map.tiles[row][column], offset
                            // from the actor's position.
                            if (attempt == 0 && s == 0) {
                                actor.setPart(game.map, building.parts[s][attempt]);
                                actor.typeId = building.id;
                            } else {
                                game.map.tiles[startRow + s][startCol + attempt].typeId = building.id;
                                game.map.tiles[startRow + s][startCol + attempt].setPart(game.map, building.parts[s][attempt]);
                            }
                        }
                    }
                    actor.upkeep = levels[0];
                    actor.comfort = levels[1];
                    actor.appeal = levels[2];
                    actor.quality = levels[3];
                    for (int s = 0; s < saved.length; s++) {
                        actor.itemCounts[s] = saved[s];
                    }
                    Building newBuilding = actor.getType();
                    messageTimer = 20;
                    // The message shows the new capacity for category 5 buildings and the new
                    // weekly production for category 1 buildings.
                    if (newBuilding.category == 5) {
                        message = formatValue("住めるﾎﾟﾑくんの数が <co=25,25,255><0></co>体に増えた", newBuilding.capacity);
                    }
                    if (newBuilding.category == 1) {
                        message = formatValue("1週間の生産体数が <co=25,25,255><0></co>体に増えた", newBuilding.production);
                    }
                    boolean hasStats = false;
                    // Uses the same favourable test as flagA to decide whether to start animState.
                    for (int s = 0; s < deltas2.length; s++) {
                        if (deltas2[s] != 0) {
                            if (s == 0 && deltas2[s] < 0) {
                                hasStats = true;
                            } else if (deltas2[s] > 0) {
                                hasStats = true;
                            }
                        }
                    }
                    if (hasStats) {
                        animState = new int[2];
                    }
                    phase2 = 6;
                }
            } else if (phase2 == 6) {
                ready = true;
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 59, 40, cursorY2, 100);
                }
                // After the second slide-in, phase 10 shows the upgrade message.
                if (50 < cursorY2 || pressed) {
                    animOffset = 59;
                    phase2 = 10;
                    cursorY2 = 0;
                }
            } else if (phase2 == 7) {
                setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[3]);
                if (!keyState.isPressed(1048576) && !core.Game.isKeyPressed(3)) {
                    return true;
                }
                mode3 = 0;
            } else if (phase2 == 8) {
                // Counts from 20 down to -20, which is 41 frames, unless a press cuts it short.
                bounceTimer--;
                if (bounceTimer < -20 || pressed) {
                    bounceTimer = -20;
                    phase2 = 4;
                }
            } else if (phase2 == 9) {
                ready = true;
                cursorY2++;
                if (cursorY2 < 39) {
                    animOffset = kairo.android.util.MathUtil.ease(0, 59, 40, cursorY2, 100);
                }
                // animState starts after frame 40 of the reveal, or immediately on a press.
                if ((40 < cursorY2 && animState == null) || pressed) {
                    animState = new int[2];
                }
                if (50 < cursorY2 || pressed) {
                    animOffset = 59;
                    phase2 = 4;
                    cursorY2 = 0;
                }
            } else if (phase2 == 10) {
                // Sound 28 plays on the first frame of the countdown, since messageTimer starts at
                // 20. The countdown runs to -40 before returning to phase 4.
                if (messageTimer == 20 || pressed) {
                    game.playSound(28);
                }
                messageTimer--;
                if (messageTimer < -40 || pressed) {
                    messageTimer = -40;
                    phase2 = 4;
                }
            }
        }
        return true;
    }

    private void drawMenu(kairo.android.ui.Graphics g) {
        drawWindow(g, "メッセージ");
        // Centres a 240 × 240 area on the display and draws everything else relative to it.
        int xOffset = (display.getWidth() - 240) / 2;
        int yOffset = (display.getHeight() - 240) / 2;
        g.translate(xOffset, yOffset);
        TextBox.draw(g, title2, kairo.android.ui.Graphics.rgb(6, 6, 6));
        int maxWidth = 0;
        for (int idx = 0; idx < captionLines.length; idx++) {
            int w = g.getFont().stringWidth(captionLines[idx]);
            if (maxWidth < w) {
                maxWidth = w;
            }
        }
        // Slots are at least 96 wide, or 1.5 times the widest caption. For example, captions up to
        // 110 wide give maxWidth 112 and slotW 168, so three captions sit at x = -48, 120 and 288.
        maxWidth += 2;
        int slotW;
        if (96 < maxWidth) {
            slotW = maxWidth * 15 / 10;
        } else {
            slotW = 96;
        }
        for (int idx = 0; idx < captionLines.length; idx++) {
            int x = 120 - (captionLines.length - 1) * slotW / 2 + idx * slotW;
            if (idx == cursor3) {
                g.setColor(255, 157, 18);
                g.fillRect(x - maxWidth / 2 - 5, 154.0F, maxWidth + 10, 14.0F);
            }
            g.setColor(kairo.android.ui.Graphics.rgb(7, 7, 7));
            if (idx == cursor3) {
                g.setColor(30, 30, 30);
            }
            g.drawString(captionLines[idx], x, 155.0F, 2);
            // Each caption's touch area matches its highlight rectangle, and the caption index is
            // combined into the id with 131072.
            hud.Icon.addTouchArea(g, 3, x - maxWidth / 2 - 5, 154, maxWidth + 10, 14, 131072 | idx);
        }
    }

    private boolean updateSelection() {
        if (mode3 == 0) {
            setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[3]);
            if (core.Game.isKeyPressed(3)) {
                return closeScreen();
            }
            int oldMode = cursors[0];
            // Slot 0 wraps between the two tabs. Changing tab resets the highlight and scroll so
            // they cannot index past the end of the other list.
            cursors[0] = wrapIndex(cursors[0], 2, 1);
            Vector list = items;
            if (cursors[0] == 1) {
                list = itemsA;
            }
            if (oldMode != cursors[0]) {
                cursors[1] = 0;
                cursors[2] = 0;
            }
            if (list.size() > 0) {
                int[] picks = core.Game.moveCursor(cursors[1], cursors[2], list.size(), 4, false);
                cursors[1] = picks[0];
                cursors[2] = picks[1];
                if (keyState.isPressed(1048576)) {
                    mode3 = 1;
                }
            }
        } else if (mode3 == 1) {
            setSoftKeys(core.Game.keyLabels[0], core.Game.keyLabels[3]);
            Vector list = items;
            if (cursors[0] == 1) {
                list = itemsA;
            }
            if (core.Game.isKeyPressed(3)) {
                // Cancel sets flag to 1 on every request whose reserved field is 0, then returns
                // to the tab view.
                for (int idx = 0; idx < list.size(); idx++) {
                    Request request = (Request)list.elementAt(idx);
                    if (request.reserved == 0) {
                        request.flag = 1;
                    }
                }
                mode3 = 0;
            } else {
                if (list.size() <= 0) {
                    return true;
                }
                cursors[1] = wrapIndex(cursors[1], list.size(), 1);
                cursors[2] = clampIndex(cursors[1], cursors[2], list.size(), 4);
                Request request = (Request)list.elementAt(cursors[1]);
                // The highlighted request gets reserved 0 every frame, so the flag loop below also
                // marks it.
                request.reserved = 0;
                // Only the first tab can be acted on, and only for requests whose ready field is
                // 1.
                if (keyState.isPressed(1048576) && cursors[0] == 0 && request.ready == 1) {
                    for (int idx = 0; idx < list.size(); idx++) {
                        Request other = (Request)list.elementAt(idx);
                        if (other.reserved == 0) {
                            other.flag = 1;
                        }
                    }
                    request.ready = 0;
                    // The countdown is cost × 250; for example, cost 4 gives 1000.
                    request.countdown = request.cost * 250;
                    // A non-negative buildingIndex reveals that patrol spot and announces it.
                    if (request.buildingIndex >= 0) {
                        game.patrolSpots[request.buildingIndex].hidden = 0;
                        game.showMessage(1, "新しいﾊﾟﾄﾛｰﾙ先が発見されました。");
                    }
                    // Each unit listed in onEnter is assigned the negated power minus 1000. Any
                    // assignment also stops the screen.
                    for (int s = 0; s < request.onEnter.length; s++) {
                        running = false;
                        game.units[request.onEnter[s]].assign(-(request.power) - 1000, request.getTargetLabel());
                    }
                    mode3 = 0;
                }
            }
        }
        return true;
    }

    // Draws the continue / restart / delete list, shifted to stay on screen.
    private void drawEntryList(kairo.android.ui.Graphics g) {
        int slot = 24;
        // Each row is 24 pixels high plus 3, so three entries give a height of 75.
        int h = entries.length * slot + 3;
        int[] perChar = new int[] { 74, 80, 45 };
        // Only the middle width, 80, is used for the overflow test.
        int containerW = perChar[1];
        int screenW = display.getWidth();
        int screenH = display.getHeight();
        int xOffset;
        // Shifts the list back inside the display when it would overflow. For example, translateX
        // 200 with screen width 240 gives xOffset = 240 − 80 − 200 = -40.
        if (g.getTranslateX() + containerW > screenW) {
            xOffset = screenW - containerW - g.getTranslateX();
        } else {
            xOffset = 0;
        }
        int yOffset;
        if (g.getTranslateY() + h > screenH) {
            yOffset = screenH - h - g.getTranslateY();
        } else {
            yOffset = 0;
        }
        String[] slotLabels = new String[entries.length];
        for (int idx = 0; idx < entries.length; idx++) {
            slotLabels[idx] = choiceLabels[entries[idx][0]];
        }
        drawMenuList(g, slotLabels, xOffset, yOffset, cursor3, blinkTimer);
        int[] dims = game.uiSprites.animations[5].getFrame(0, 0);
        // Slots 4 and 5 of the frame data are used as width and height, each scaled by 125/100;
        // for example, 40 becomes 50.
        int w = dims[4] * 125 / 100;
        int itemH = dims[5] * 125 / 100;
        for (int idx = 0; idx < slotLabels.length; idx++) {
            hud.Icon.addTouchArea(g, 9, xOffset, yOffset + itemH * idx, w, itemH + 2, 131072 | idx);
        }
    }

}
