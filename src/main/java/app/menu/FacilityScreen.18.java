/*
 * Draws one frame of a multi-purpose menu screen, choosing what to paint from `level` and, inside
 * some levels, from `menuMode`, `mode3` and `kind`. The static tables near the top describe the
 * five rows of the settings panel and are all indexed by the same row number. Each control is
 * painted and registered as a touch area through `Icon` in the same pass, so input handling can
 * map a touch to the code given here. Most fields are filled in by other code before their level
 * is shown; `draw` mainly reads them and moves a few animation counters forward. The frame is
 * ended in a `finally` block, so it is closed even when nothing level-specific is drawn.
 */
package app.menu;

import app.model.ActorSprite;
import model.Blueprint;
import model.Unit;

import entity.Actor;
import entity.Card;
import entity.Meter;
import core.Game;
import input.Icon;

import kairo.android.touch.TouchOption;
import kairo.android.ui.Graphics;
import kairo.android.ui.Panel;
import kairo.android.ui.Task;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextStyle;
import kairo.android.util.Lang;

public final class FacilityScreen extends Screen {
   /**
    * Labels for the settings rows. The row index used here also indexes labelPairs, keyMasks and
    * enabledFlags, so these arrays must keep the same length and order.
    */
   protected static final String[] tabNames = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
   /**
    * Option labels for each settings row. Rows 2 and 3 are empty because draw shows those rows as
    * a number with minus, plus and slider areas instead of a label pair.
    */
   protected static final String[][] labelPairs = {{"速度優先", "描画優先"}, {"普通", "高速"}, new String[0], new String[0], {"自動", "固定"}};
   /**
    * Each mask is passed to getValue to read the row's current setting. It is also OR-ed with a
    * 16-bit option value to form that option's touch code.
    */
   protected static final int[] keyMasks = {393216, 458752, 524288, 589824, 720896};
   /**
    * For a row flagged true, the stored value is flipped with (value + 1) % 2 before it is
    * compared with the option index, so a stored 0 highlights option 1. Row 1 gets the same flip
    * even though its flag is false.
    */
   protected static final boolean[] enabledFlags = {true, true, false, false, false};
   protected static final int[] optionCounts = {2, 2, 6, 6, 2};
   /**
    * In level 3 with kind 0, a non-negative value picks a character pose, and -1, -2 and -3 pick
    * fixed icons. For kinds 1 to 3 it indexes actorSprites, cards or the item icon.
    */
   public int selectedIndex;
   private static Game game;
   private int kind;
   private TextBox button = null;
   private Task atlas;
   private ScreenData screenData;
   public int level;
   public int blinkTimer = 0;
   /**
    * Static, so the highlighted row of the level 0 list is kept across instances of the screen.
    */
   private static int lastSelected = 0;
   private Actor actor = null;
   private int maxValue;
   private String helpText;
   private String[] itemTitles;
   private ActorSprite[] sprites;
   /**
    * Per-row counts for the level 0 list. A negative entry means no count sprite is drawn for that
    * row.
    */
   private int[] itemCounts = null;
   /**
    * Controls how far the level 0 rows have grown in. Values above 3 are treated as 3, which means
    * fully shown.
    */
   private int lastCount = 0;
   private int lastValue;
   private Meter enemyUnit = null;
   /**
    * Highlighted settings row (0 to 4). It also chooses the help text drawn under the rows.
    */
   public int cursor3 = 0;
   /**
    * Row of the level 0 list that owns the labels2 submenu. The submenu is drawn only while this
    * equals lastSelected.
    */
   private int focusIndex = 0;
   private int hintOffset = 0;
   /**
    * Rows of the level 0 list. When labels2 is non-null it is drawn as a submenu, and the arrow
    * cursor is hidden.
    */
   String[] labels = null;
   String[] labels2 = null;
   public int scale = 1;
   public String title = "メッセージ";
   /**
    * Inside level 1: 0 shows the save message, 1 the settings panel, 2 the help pages.
    */
   private int menuMode;
   /**
    * Zero-based help page index. It is shown one-based in the window title.
    */
   private int lineIndex = 0;
   public String label = "";
   public boolean confirmed = false;
   public int mode3;
   public int scrollX = 0;
   public int scrollOffset = 0;
   private int frameCount;
   public static int counter = 0;
   public int cursor4;
   /**
    * Timestamp in milliseconds. While it is non-zero and less than 500 ms old, the current touch
    * interaction is cancelled after each frame.
    */
   public long elapsed;
   public int delayFrames;
   public boolean active2;
   public boolean running = true;
   /**
    * cursors[0] is the selection in level 2, the page in level 4, the submenu cursor in level 0
    * and the scroll phase on the help credits page. cursors[2] drives the level 48 fade.
    */
   private int[] cursors;
   public boolean confirmed2 = false;
   public static final int[][] ITEM_RANGE_0 = new int[][]{{35, 0}};
   public static final int[][] ITEM_RANGE_1 = new int[][]{{39, 1}, new int[0]};
   public static final int[][] ITEM_RANGE_2 = new int[][]{{5, 3}, {23, 29, 24, 8}};
   public static final int[][] ITEM_RANGE_3 = new int[][]{{22, 4}, {45, 21, 30, 26, 27}};
   public static final int[][] ITEM_RANGE_4 = new int[][]{{12, 5}, {13, 14, 15, 16, 17, 44}};

   @Override
   public final void draw(Graphics g) {
      // Base content is drawn first, so everything below paints over it.
      super.draw(g);
      // Level 53 centres a 240-pixel-tall layout vertically. For example, a 320-pixel screen gives
      // an origin y of scrollOffset + 40.
      if (this.level == 53) {
         g.setOrigin(this.scrollX, this.scrollOffset + (screen.getHeight() - 240) / 2);
      }

      try {
         // While active2 is set, delayFrames is positive or running is false, no level content is
         // drawn. The finally block still ends the frame.
         if (!this.active2 && this.delayFrames <= 0 && this.running) {
            if (this.level == 0) {
               game.map.drawLayer(g, true, true);
               // The row size is elements 4 and 5 of the frame-2 icon rect scaled to 125%. An
               // 80-pixel width gives rowWidth 100.
               int[] rect = game.icons.frames[2].getRect(0, 0);
               int rowWidth = rect[4] * 125 / 100;
               int rowHeight = rect[5] * 125 / 100;
               String[] items = this.labels;
               int selected = lastSelected;
               int count = this.lastCount;
               boolean showCursor = this.labels2 == null;
               int[] counts = this.itemCounts;
               // Caps the grow-in at 3 rows' worth. Each row's clip is scaled by visible / 3, so
               // with lastCount 1 and rowWidth 100 every row is clipped to 33 pixels wide,
               // reaching full size at 3.
               int visible = count < 3 ? count : 3;

               // Rows grow in as the open animation advances.
               for (int i = 0; i < items.length; ++i) {
                  g.clipTo(2.0F, (float)(i * rowHeight + 25), (float)(rowWidth * visible / 3), (float)(rowHeight * visible / 3));
                  Game.drawScaledSprite(g, game.icons, 2, 125, 1, 2, i * rowHeight + 25);
                  if (counts[i] >= 0) {
                     Game.drawScaledSprite(g, game.icons, 37, 125, counts[i], 6, i * rowHeight + 25 + 2);
                  }

                  Panel.reset();
                  // The touch code carries the row index in its low bits, so a touch on a row
                  // reports which row was hit.
                  Icon.addArea(g, 8, 2, rowHeight * i + 25, rowWidth, rowHeight, 786432 | i);
               }

               // The clip is lifted so the selected row can be drawn again at full size, with
               // frame 0 over its frame-1 background, whatever the grow-in state.
               g.restoreClip();
               Game.drawScaledSprite(g, game.icons, 2, 125, 0, 2, selected * rowHeight + 25);
               if (counts[selected] >= 0) {
                  Game.drawScaledSprite(g, game.icons, 37, 125, counts[selected], 6, selected * rowHeight + 25 + 2);
               }

               for (int i = 0; i < items.length; ++i) {
                  if (selected == i) {
                     g.setColor(Graphics.TEXT_SELECTED);
                  } else {
                     g.setColor(Graphics.TEXT);
                  }

                  // The text y follows the font height. A 15-pixel font gives (15 - 7) * 125 / 100
                  // = 10 pixels below the row top, plus one more in non-compact languages.
                  int textY = i * rowHeight + 25 + (g.getFont().getHeight() - 7) * 125 / 100;
                  String text = items[i];
                  if (!Lang.isCompact()) {
                     ++textY;
                  }

                  // Text starts 24 pixels in and is fitted into rowWidth - 18, so it stays clear
                  // of the cursor arrow at the right edge.
                  g.drawStringInWidth(text, 24, textY, rowWidth - 18, 256);
               }

               // The animated arrow is drawn only when there is no submenu, at the right edge of
               // the selected row.
               if (showCursor) {
                  game.icons.frames[4].advance();
                  game.icons.drawAt(g, rowWidth + 2 - 8, selected * rowHeight + 25 + 8, 4);
               }

               // The submenu is drawn next to the selected row only when that row is the one that
               // owns it.
               if (this.labels2 != null && this.focusIndex == lastSelected) {
                  this.drawList(g, this.labels2, rowWidth + 2, lastSelected * rowHeight + 25, this.cursors[0], this.hintOffset);
               }

               // Ends the list's touch-area registration for this frame.
               Icon.finishList(TouchOption.of(2));
            }

            if (this.level == 1) {
               if (this.menuMode == 0) {
                  // mode3 values 0 and 1 both show the in-progress save message. Value 2 shows the
                  // completion message, and any other value shows nothing.
                  if (this.mode3 == 0 || this.mode3 == 1) {
                     this.drawMessage(g, new String[]{"ゲームセーブ中"}, 0, -1, "", -1);
                  }

                  if (this.mode3 == 2) {
                     this.drawMessage(g, new String[]{"ゲームセーブ完了"}, 0, -1, "", -1);
                  }
               }

               if (this.menuMode == 1) {
                  // Elements 9 and 6 of the returned array give the content's left x and top y.
                  // Element 7 gives the right edge for the option columns, and element 8 the y of
                  // the help text.
                  int[] frame = this.drawFrame(g, 210, 210, "設定", 8, 8, 39);
                  int left = frame[9] + 10;
                  int y = frame[6] + 10;
                  int columnLeft = left + 65;
                  int columnRight = frame[7] - 15;

                  // y moves down 24 pixels per row, and i is incremented at the end of the body.
                  // Every row, including the slider rows, therefore advances y.
                  for (int i = 0; i < tabNames.length; y += 24) {
                     // The cursor highlight is 36 pixels wide by default, 54 for rows 2 and 3 and
                     // 48 for row 4. It is 2 wider in compact languages; otherwise a fixed 56 is
                     // used.
                     int highlightWidth = 36;
                     if (i != 2 && i != 3) {
                        if (i == 4) {
                           highlightWidth = 48;
                        }
                     } else {
                        highlightWidth = 54;
                     }

                     if (this.cursor3 == i) {
                        g.setRgb(159, 189, 255);
                        if (Lang.isCompact()) {
                           highlightWidth += 2;
                           g.fillRect((float)(left - 1), (float)(y - 1), (float)highlightWidth, 14.0F);
                        } else {
                           g.fillRect((float)(left - 1), (float)(y - 1), 56.0F, 14.0F);
                        }
                     }

                     int areaLeft = left + 30;
                     // The row-select area runs from x = -120 to areaLeft. Its code 131072 | i
                     // moves the cursor to row i without changing the value.
                     Icon.addArea(g, 6, -120, y - 6, areaLeft + 120, 24, 131072 | i);
                     g.setRgb(30, 30, 30);
                     g.drawText(tabNames[i], (float)left, (float)y);
                     // For row 1 and flagged rows the stored value is flipped, so a stored 0
                     // becomes 1 and selects the second label.
                     int value = getValue(keyMasks[i], 0);
                     if (enabledFlags[i] || 1 == i) {
                        value = (value + 1) % 2;
                     }

                     if (i != 2 && i != 3) {
                        for (int option = 0; option < labelPairs[i].length; ++option) {
                           int[] range = layout.columnRange(columnLeft, columnRight, option);
                           boolean chosen = false;
                           // Row 4 has no flip. Option 0 is chosen when the value is -1, and
                           // option 1 for any other value.
                           if (i == 4) {
                              if (option == 0 && value == -1) {
                                 chosen = true;
                              }

                              if (option == 1 && value != -1) {
                                 chosen = true;
                              }
                           } else if (value == option) {
                              chosen = true;
                           }

                           if (chosen) {
                              g.setRgb(159, 189, 255);
                              // The 54-pixel highlight is centred on the column midpoint, starting
                              // 27 pixels to its left.
                              g.fillRect((float)(range[0] + (range[1] - range[0]) / 2 - 26 - 1), (float)(y - 1), 54.0F, 14.0F);
                           }

                           g.setRgb(30, 30, 30);
                           // When save flag 13 is 1, the second speed option is drawn in grey, and
                           // the check below adds no touch area for it.
                           if (i == 1 && option == 1 && game.save.flags[13] == 1) {
                              g.setRgb(128, 128, 128);
                           }

                           if (i == 4 && option == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           g.drawString(labelPairs[i][option], (float)(range[0] + (range[1] - range[0]) / 2), (float)y, 2);
                           if (i != 1 || option != 1 || game.save.flags[13] != 1) {
                              int optionValue;
                              // The value sent back mirrors the read-side flip. For row 1 and
                              // flagged rows, option 0 sends 1 and option 1 sends 0. Row 4 sends
                              // -1 for option 0 and the current orientation for option 1.
                              if (i == 4) {
                                 if (option == 0) {
                                    optionValue = -1;
                                 } else {
                                    optionValue = config.getOrientation();
                                 }
                              } else if (i == 1) {
                                 optionValue = (option + 1) % 2;
                              } else if (enabledFlags[i]) {
                                 optionValue = (option + 1) % 2;
                              } else {
                                 optionValue = option;
                              }

                              // The low 16 bits carry the option value, the rest the setting's key.
                              if (option == 0) {
                                 Icon.addAreaWithOption(g, 6, areaLeft, y - 6, range[1] + 2 - areaLeft, 24,
                                         keyMasks[i] | (short)optionValue & 0xffff, TouchOption.create().group(131072 | i));
                              } else {
                                 Icon.addAreaWithOption(g, 6, range[0] - 2, y - 6, 240, 24,
                                         keyMasks[i] | (short)optionValue & 0xffff, TouchOption.create().group(131072 | i));
                              }
                           }
                        }

                        // frameCount % 20 / 5 gives a 0 to 3 pixel bob, so the left arrow drifts
                        // left and the right arrow drifts right as frames pass.
                        layout.arrows.drawFrameAt(g, columnLeft - 7 - this.frameCount % 20 / 5, y + 4 - 3, 40, 0);
                        layout.arrows.drawFrameAt(g, columnRight + 0 + this.frameCount % 20 / 5, y + 4 - 3, 40, 1);
                     } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        // Volume rows show the raw value, with no flip, followed by a minus area,
                        // a plus area and a 4-step slider between them.
                        g.drawNumber((long)value, (float)(columnLeft - 12), (float)y);
                        Icon.addAreaWithOption(g, 21, areaLeft, y - 6, columnLeft + 20 - areaLeft, 24, 131072 | i,
                                TouchOption.create().group(65552));
                        Icon.addAreaWithOption(g, 20, columnRight - 20, y - 6, 240, 24, 131072 | i,
                                TouchOption.create().group(65554));
                        Icon.addAreaWithOption(g, 19, columnLeft + 25, y - 6, columnRight - columnLeft - 50, 24, keyMasks[i],
                                TouchOption.slider(g.getOriginX() + columnLeft + 25, g.getOriginY(), columnRight - columnLeft - 50).steps(4).group(131072 | i));
                     }

                     ++i;
                  }

                  // The help text under the rows depends on which row the cursor is on.
                  int textY = frame[8] + 4 + 4;
                  if (this.cursor3 == 0) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("速度優先にすると一部の演出や", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("表示が削除されます", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  } else if (this.cursor3 == 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("ゲームの動作速度を変更します", (float)(frame[9] + 15), (float)textY, 17);
                     g.setColor(Graphics.rgb(200, 0, 0));
                     g.drawText("ｹﾞｰﾑをｸﾘｱすると変更できます", (float)(frame[9] + 15), (float)(textY + 18));
                  } else if (this.cursor3 == 2 || this.cursor3 == 3) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("ゲーム中のボリュームを", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("設定します", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  } else if (this.cursor3 == 4) {
                     g.setColor(Graphics.rgb(200, 0, 0));
                     g.drawString("横画面モードは", (float)(frame[9] + 15), (float)textY, 17);
                     g.drawString("正式版でご利用頂けます!!", (float)(frame[9] + 15), (float)(textY + 18), 17);
                  }
               }

               if (this.menuMode == 2) {
                  int width;
                  if (Lang.isCompact()) {
                     width = 180;
                  } else {
                     width = 220;
                  }

                  // The page counter's total is helpPages.length - 1. With 6 entries it reads
                  // "/5", and index 4 (length - 2) is the credits page drawn instead of text.
                  Game.drawWindow(g, 0, Lang.translate("遊び方") + " " + (this.lineIndex + 1) + "/" + (game.helpPages.length - 1), width, 180, 0, false);
                  Game.drawPageArrows(g, 20, 6, width - 40);
                  if (this.lineIndex != game.helpPages.length - 2) {
                     if (this.button != null) {
                        this.button.draw(g, 19.0F, 42.0F);
                     }
                  } else {
                     g.setColor(Graphics.TEXT);
                     g.drawString("このゲームについて", (float)(width / 2), 49.0F, 2);
                     g.clipTo(Lang.isCompact() ? 7.0F : 27.0F, 66.0F, 167.0F, 64.0F);
                     // The scroll phase advances 2048 per frame, wrapping below Integer.MAX_VALUE.
                     // Divided by 4096, the near layer moves half a pixel per frame and the far
                     // layer a sixth of a pixel.
                     this.cursors[0] = (this.cursors[0] + 2048) % Integer.MAX_VALUE;
                     int originX = g.getOriginX();
                     // Non-compact layouts shift the scene 20 pixels right. The original origin is
                     // put back before the clip is restored.
                     if (!Lang.isCompact()) {
                        g.setOrigin(originX + 20, g.getOriginY());
                     }

                     // Two layers scrolling at different speeds.
                     int farOffset = this.cursors[0] / 3 / 4096;
                     int[] farRect = this.atlas.frames[1].getRect(0, 0);
                     // The far layer's y is 101 minus its height, which places its bottom edge at
                     // y 101.
                     game.renderer.drawSlice(g, this.atlas, 1, farOffset + 7, 66 - farRect[5] + 40 - 5, farRect[4]);
                     int nearOffset = this.cursors[0] / 4096;
                     int[] nearRect = this.atlas.frames[0].getRect(0, 0);
                     game.renderer.drawSlice(g, this.atlas, 0, nearOffset + 7, 101, nearRect[4]);
                     game.miscSprites.frames[79].advance();

                     for (int star = 0; star < 3; ++star) {
                        game.miscSprites.draw(g, star * 20 + 25, 121.0F, 79);
                     }

                     // Each sprite is updated and drawn once per frame, so its animation speed is
                     // tied to the frame rate.
                     for (int index = 0; index < this.sprites.length; ++index) {
                        this.sprites[index].update();
                        this.sprites[index].draw(g);
                     }

                     if (!Lang.isCompact()) {
                        g.setOrigin(originX, g.getOriginY());
                     }

                     g.restoreClip();
                     g.drawString(new StringBuilder()
                             .append(Lang.translate("星になったｶｲﾛくん"))
                             .append(Lang.isCompact() ? "Lite" : " Lite").toString(), (float)(width / 2), 138.0F, 2);
                     g.drawString("(C)ミナトゲームス", (float)(width / 2), 153.0F, 2);
                  }

                  Icon.finish(TouchOption.of(2));
               }
            }

            if (this.level == 2) {
               // The message list uses cursor4 and cursors[0] as its selection state and reports
               // touches with code 851968.
               this.drawMessage(g, this.itemTitles, this.cursor4, this.cursors[0], this.helpText, 851968);
            }

            if (this.level == 3) {
               Game.drawWindow(g, 1, "会話ウィンドウ", 205, 133, 1, false);
               g.setColor(Graphics.TEXT);
               this.button.draw(g, 19.0F, 38.0F);
               // The completion icon appears only after the text box has finished showing its
               // text.
               if (this.button.isComplete()) {
                  game.icons.tick();
                  game.icons.draw(g, 183.0F, 96.0F, 8);
               }

               if (this.kind == 0) {
                  if (this.selectedIndex >= 0) {
                     game.faces.frames[2].reset();
                     // lastValue is set to 0 just before it is passed, so the pose drawn is always
                     // pose 0.
                     this.lastValue = 0;
                     game.characters[this.selectedIndex].drawPose(g, 2, 175, 131, this.lastValue);
                  } else if (this.selectedIndex == -1) {
                     game.icons.draw(g, 162.0F, 105.0F, 12);
                  } else if (this.selectedIndex == -2) {
                     game.icons.draw(g, 170.0F, 131.0F, 69);
                  } else if (this.selectedIndex == -3) {
                     game.icons.draw(g, 178.0F, 131.0F, 70);
                  }

                  game.icons.draw(g, 162.0F, 103.0F, 14);
               } else if (this.kind == 1) {
                  // The shared sprite from game.actorSprites has its frame and position
                  // overwritten every time this dialog is drawn.
                  ActorSprite sprite = game.actorSprites[this.selectedIndex];
                  sprite.frame = 0;
                  sprite.update();
                  sprite.x = 30;
                  sprite.y = 130;
                  sprite.draw(g);
                  game.icons.draw(g, 43.0F, 103.0F, 14);
               } else if (this.kind == 2) {
                  // The card is clipped to a 43 by 25 window so only its top part shows in the
                  // dialog.
                  g.clipTo(10.0F, 106.0F, 43.0F, 25.0F);
                  Card card = game.cards[this.selectedIndex];
                  card.frame = 1;
                  card.update();
                  card.x = 30;
                  card.y = 130;
                  card.draw(g);
                  g.restoreClip();
                  game.icons.draw(g, 43.0F, 103.0F, 14);
               } else if (this.kind == 3) {
                  Game.drawItemIcon(g, this.selectedIndex, 175, 131, 0);
                  game.icons.draw(g, 162.0F, 103.0F, 14);
               }

               g.setColor(Graphics.TEXT);
               g.drawString(this.label, 102.0F, 112.0F, 2);
               g.restoreClip();
               Icon.finishDialog(2);
            }

            if (this.level == 4) {
               String heading = Lang.translate("新聞");
               // The page counter and arrows appear only when there is more than one page.
               // cursors[0] is the zero-based page shown one-based.
               Game.drawWindow(g, -1, 1 < this.maxValue ? heading + " " + (this.cursors[0] + 1) + "/" + this.maxValue : heading, 179, 182, 0, false);
               if (1 < this.maxValue) {
                  Game.drawPageArrows(g, 20, 6, 139);
               }

               this.atlas.draw(g, 10.0F, 25.0F, 0);
               Game.drawBox(g, 10, 52, 158, 122);
               // Each page is six 18-pixel lines, so page 2 (cursors[0] = 1) scrolls the text 108
               // pixels.
               this.button.drawScrolled(g, 18.0F, 61.0F, this.cursors[0] * 18 * 6);
               Icon.finish(TouchOption.of(2));
            }

            if (this.level == 5) {
               this.createBudget(g);
            }

            if (this.level == 6) {
               this.drawBuild(g);
            }

            if (this.level == 24) {
               this.paintFacility(g);
            }

            if (this.level == 16) {
               this.drawPreparation(g);
            }

            if (this.level == 20) {
               this.drawPlanetInfo(g);
            }

            if (this.level == 21) {
               this.paintPageOne(g);
            }

            if (this.level == 22 && this.mode3 == 0) {
               Game.drawWindow(g, -1, this.actor.getType().name, 222, 196, 0, false);
               g.clipWithin(9.0F, 25.0F, 207.0F, 17.0F);
               game.miscSprites.draw(g, 18.0F, 53.0F, 1);
               game.icons.draw(g, 201.0F, 28.0F, 47);
               g.restoreClip();
               g.setColor(Graphics.TEXT_TITLE);
               g.drawString(this.actor.getType().description, 111.0F, 29.0F, 2);
               Game.drawBox(g, 12, 44, 94, 80);
               g.clipWithin(14.0F, 46.0F, 91.0F, 77.0F);
               this.actor.getType().drawPreview(g, 28, 74);
               g.restoreClip();
               Game.drawBox(g, 111, 44, 99, 80);
               g.setColor(Graphics.TEXT_LABEL);
               g.drawText("住宅ﾚﾍﾞﾙ", 116.0F, 57.0F);
               g.drawText("収容体数", 116.0F, 84.0F);
               g.setColor(Graphics.TEXT);
               // The housing level is stored zero-based and shown one-based.
               g.drawStyledAligned(TextStyle.parse("12, +9, "), "" + (this.actor.getType().level + 1), 192.0F, 57.0F, 2);
               // Shows residentCount over the type's capacity inside the "<0>" slot of the
               // template.
               g.drawString(createTextBlock("<0>体", this.actor.residentCount + "/" + this.actor.getType().capacity), 207.0F, 100.0F, 4);
               this.drawCostGrid(g, this.actor);
               g.drawButtonLabel("アイテムを使う", 111, 179, Graphics.TEXT, true, Graphics.TEXT_OUTLINE, 2, 2, 1);
               Game.drawButtonFrame(g, true, g.buttonRect, 2);
               Icon.addButtons(g, 4, g.buttonRect);
            }

            if (this.level == 23) {
               this.drawMainView(g);
            }

            if (this.level == 26) {
               this.paintCatalog(g);
            }

            if (this.level == 27) {
               this.drawSummaryPanel(g);
            }

            if (this.level == 28) {
               this.drawScreen(g);
            }

            if (this.level == 30) {
               this.drawRouteList(g);
            }

            if (this.level == 31) {
               this.drawRelationshipPanel(g);
            }

            if (this.level == 32) {
               this.drawShopPage(g);
            }

            if (this.level == 35) {
               this.drawStatusPage(g);
            }

            if (this.level == 36) {
               this.drawDesignPage(g);
            }

            if (this.level == 37) {
               this.drawDesignDetail(g);
            }

            if (this.level == 38) {
               this.drawBlueprintList(g);
            }

            if (this.level == 39) {
               Game.drawWindow(g, -1, "観光客", 222, 152, 0, false);
               Game.drawBox(g, 12, 27, 53, 100);
               g.setRgb(24, 24, 24);
               g.fillRect(14.0F, 29.0F, 50.0F, 51.0F);
               g.clipTo(14.0F, 29.0F, 50.0F, 51.0F);
               // Both the unit record and the character pose are looked up through indexes held by
               // enemyUnit.
               Unit unit = game.units[this.enemyUnit.unitIndex];
               game.portraits.drawFrame(g, 9.0F, 61.0F, 2, unit.imageIndex);
               g.restoreClip();
               g.setRgb(163, 163, 163);
               g.drawRect(14.0F, 80.0F, 49.0F, 45.0F);
               g.setRgb(47, 76, 117);
               g.fillRect(15.0F, 81.0F, 48.0F, 44.0F);
               g.setRgb(65, 98, 110);
               g.fillRect(15.0F, 109.0F, 48.0F, 16.0F);
               game.characters[this.enemyUnit.characterIndex].drawPose(g, 1, 38, 108, 0);
               game.icons.drawFrame(g, 24.0F, 109.0F, 34, 0);
               Game.drawBox(g, 68, 27, 143, 101);
               g.drawText("" + unit.getLevel(), 47.0F, 113.0F);
               g.setColor(Graphics.TEXT);
               g.drawString(createTextBlock("<0>の住民", unit.homeName), 138.0F, 33.0F, 2);
               g.setRgb(195, 220, 196);
               g.drawLine(68.0F, 47.0F, 211.0F, 47.0F);
               g.setColor(Graphics.TEXT_TITLE);
               g.drawStyled(TextStyle.parse("12, -37, "), "観光結果", 162.0F, 55.0F);
               g.setRgb(225, 255, 190);
               int knowledgeWidth;
               if (Lang.isCompact()) {
                  knowledgeWidth = 0;
               } else {
                  knowledgeWidth = 5;
               }

               // The two bars start at x 71 and are 100 pixels wide in compact languages, 105
               // otherwise.
               knowledgeWidth += 100;
               g.fillRect(71.0F, 75.0F, (float)knowledgeWidth, 15.0F);
               int satisfactionWidth;
               if (Lang.isCompact()) {
                  satisfactionWidth = 0;
               } else {
                  satisfactionWidth = 5;
               }

               satisfactionWidth += 100;
               g.fillRect(71.0F, 91.0F, (float)satisfactionWidth, 15.0F);
               int knowledgeValueX;
               if (Lang.isCompact()) {
                  knowledgeValueX = 0;
               } else {
                  knowledgeValueX = 5;
               }

               // The value boxes start at x 172 and are 38 pixels wide in compact languages.
               // Otherwise they start at 177 and are 33 wide, so their right edge stays at 210.
               knowledgeValueX += 172;
               g.fillRect((float)knowledgeValueX, 75.0F, (float)(38 - (Lang.isCompact() ? 0 : 5)), 15.0F);
               int satisfactionValueX;
               if (Lang.isCompact()) {
                  satisfactionValueX = 0;
               } else {
                  satisfactionValueX = 5;
               }

               satisfactionValueX += 172;
               g.fillRect((float)satisfactionValueX, 91.0F, (float)(38 - (Lang.isCompact() ? 0 : 5)), 15.0F);
               g.setColor(Graphics.TEXT_LABEL);
               g.drawStyled(TextStyle.parse("9, -1, +2"), "知識", 73.0F, 77.0F);
               g.drawStyled(TextStyle.parse("9, -1, +2"), "満足", 73.0F, 93.0F);
               g.drawStyled(TextStyle.parse("10, -10, +1"), "興味", 83.0F, 111.0F);
               g.setColor(Graphics.TEXT);
               String knowledge = "" + this.enemyUnit.knowledgeGain;
               // Positive gains get a leading "+". Zero and negative gains are shown as their
               // plain number.
               String knowledgeText = this.enemyUnit.knowledgeGain > 0 ? "+" + knowledge : knowledge;
               g.drawStyledAligned(TextStyle.parse("10, +5, +1"), knowledgeText, 202.0F, 77.0F, 4);
               String satisfaction = "" + this.enemyUnit.satisfactionGain;
               String satisfactionText = this.enemyUnit.satisfactionGain > 0 ? "+" + satisfaction : satisfaction;
               g.drawStyledAligned(TextStyle.parse("10, +5, +1"), satisfactionText, 202.0F, 93.0F, 4);
               int knowledgeGaugeX;
               if (Lang.isCompact()) {
                  knowledgeGaugeX = 0;
               } else {
                  knowledgeGaugeX = 26;
               }

               // Gauges start at x 99 in compact languages and 125 otherwise.
               knowledgeGaugeX += 99;
               Blueprint knowledgeStats = this.enemyUnit.getStats();
               // The gauge percentage is knowledge * 100 / maxKnowledge in integer maths. For
               // example, 30 of 120 gives 25.
               Game.drawGauge(g, 33, knowledgeGaugeX, 78, knowledgeStats.knowledge * 100 / knowledgeStats.maxKnowledge);
               int satisfactionGaugeX;
               if (Lang.isCompact()) {
                  satisfactionGaugeX = 0;
               } else {
                  satisfactionGaugeX = 26;
               }

               satisfactionGaugeX += 99;
               Blueprint satisfactionStats = this.enemyUnit.getStats();
               Game.drawGauge(g, 33, satisfactionGaugeX, 94, satisfactionStats.satisfaction * 100 / satisfactionStats.maxSatisfaction);
               g.setColor(Graphics.TEXT);
               g.drawStyled(TextStyle.parse("10, +6, +1"), unit.getInterest(), 112.0F, 111.0F);
               g.drawButtonLabel("閉じる", 111, 134, Graphics.TEXT, true, Graphics.TEXT_OUTLINE, 2, 2, 1);
               Game.drawButtonFrame(g, true, g.buttonRect, 3);
               Icon.finishDialog(4);
            }

            if (this.level == 40) {
               this.drawResearch(g);
            }

            if (this.level == 41) {
               this.drawEventPanel(g);
            }

            if (this.level == 42) {
               this.drawStats(g);
            }

            if (this.level == 43) {
               this.drawPurchase(g);
            }

            if (this.level == 45) {
               this.drawRequests(g);
            }

            if (this.level == 46) {
               this.drawResearchProgress(g);
            }

            if (this.level == 47) {
               this.drawMenuList(g);
            }

            if (this.level == 48) {
               // mode3 2 draws only the map. Values 0 and 1 add the fade overlay, and other values
               // draw nothing here.
               if (this.mode3 != 0 && this.mode3 != 1) {
                  if (this.mode3 == 2) {
                     game.map.draw(g);
                     game.map.drawObjects(g, true);
                     game.map.drawLayer(g, false, true);
                  }
               } else {
                  game.map.draw(g);
                  game.map.drawObjects(g, true);
                  game.map.drawLayer(g, false, true);
                  // The overlay opacity is 255 - cursors[2], clamped to 0..255. cursors[2] = 100
                  // gives 155; values above 255 give a fully clear overlay.
                  int alpha = 255 - this.cursors[2];
                  if (alpha < 0) {
                     alpha = 0;
                  }

                  if (255 < alpha) {
                     alpha = 255;
                  }

                  g.setRgb(0, 0, 0);
                  g.setBlend(1, alpha, 255 - alpha);
                  g.fillRect(0.0F, 0.0F, (float)screen.getWidth(), (float)screen.getHeight());
                  // The blend mode is reset right after the overlay so later drawing in this frame
                  // is not tinted.
                  g.setBlend(0, 255, 0);
               }
            }

            if (this.level == 49) {
               this.drawClearPointPanel(g);
            }

            if (this.level == 50) {
               this.drawHighScorePanel(g);
            }

            if (this.level == 51) {
               game.map.draw(g);
               game.map.drawObjects(g, true);
               game.map.drawLayer(g, false, true);
            }

            if (this.level == 53) {
               this.drawEntryList(g);
               Icon.finishList(TouchOption.of(2));
            }

            if (this.level == 54) {
               this.drawMenu(g);
            }

            if (this.level == 55) {
               game.map.draw(g);
               game.map.drawObjects(g, true);
               game.map.drawLayer(g, false, true);
            }

            if (this.level == 56) {
               this.drawOptionMenu(g);
            }

            Graphics.moveOrigin(g, 0, 0);
         }
      } finally {
         // Runs even when a level throws or nothing was drawn, so every frame is closed.
         g.endFrame();
         // A touch that began within 500 ms of elapsed being set is cancelled after the frame.
         if (this.elapsed != 0L && System.currentTimeMillis() - this.elapsed < 500L) {
            Icon.current().cancel();
         }
      }
   }
}
