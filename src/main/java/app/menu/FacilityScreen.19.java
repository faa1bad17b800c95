/*
 * A menu screen that slides a text panel down, lets its text box play out, holds it and slides it
 * back up, and loads an image atlas picked by its level. updateAnimation drives offsetY through
 * the phases in mode3, and paint draws the panel shifted by that offset. loadImages builds a Task
 * atlas from an archive for most levels, and applyParam decodes the upper 16 bits of a key to
 * choose which cursor or field receives a value.
 */
package app.menu;
import app.model.District;

import d.Game;
import java.io.IOException;
import java.util.Vector;
import kairo.android.data.Archive;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import kairo.android.ui.Task;
import kairo.android.util.Device;

public final class FacilityScreen extends Screen {
   private static Game game;
   private static int lastSelected = 0;
   public static int counter = 0;
   private static int bonusCount = 0;
   private int menuMode;
   private Task atlas;
   private int cursorIndex;
   /**
    * Current slide offset; paint subtracts it from y, and updateAnimation eases it toward
    * targetOffsetY and back to zero.
    */
   private int offsetY;
   private int targetOffsetY;
   /**
    * Counts consecutive frames for which the text box has reported finished.
    */
   private int holdFrames;
   private District currentShip;
   public boolean confirmed;
   public int cursor3 = 0;
   private Vector items = null;
   private TextBox inputView = null;
   public boolean confirmed2 = false;
   public int level;
   public int mode3;
   /**
    * Selection values indexed 0 to 5; applyParam writes them and loadImages reads index 5 at level
    * 16.
    */
   private int[] cursors;

   /**
    * Draws a 10-wide left strip, a 40-wide right strip and a middle strip filling the gap, then
    * the text box; with x=0 and right=240 the middle strip starts at 10 and is 190 wide. A
    * non-default font shifts the text down 1 pixel.
    */
   public final void paint(Graphics g, int x, int y, int right) {
      g.setColor(Graphics.rgb(255, 255, 255));
      y -= this.offsetY;
      Game.drawStrip(g, x, y, 10, game.palette.colors[13], 0, 10);
      Game.drawStrip(g, right - 40, y, 40, game.palette.colors[13], 200, 40);
      Game.drawStrip(g, x + 10, y, right - x - 50, game.palette.colors[13], 10, 190);
      if (!Device.usesDefaultFont()) {
         this.inputView.setFontSize(10);
      }

      this.inputView.draw(g, x + 5 + 2, (Device.usesDefaultFont() ? 0 : 1) + (y + 6 + 1));
      if (!Device.usesDefaultFont()) {
         g.getFont().setSize(12);
      }

      g.restore();
   }

   @Override
   public final boolean loadImages() throws IOException {
      super.loadImages();
      // Cursor indices 4 to 7 share image set 2, and any other index uses its own number, so index
      // 3 loads img3.inf.
      if (this.level == 5) {
         game.sounds.clips[77].play(0);
         int index = this.cursorIndex;
         if (this.cursorIndex == 4 || this.cursorIndex == 5 || this.cursorIndex == 6 || this.cursorIndex == 7) {
            index = 2;
         }

         if (this.atlas != null) {
            this.atlas.release();
            this.atlas = null;
         }

         this.atlas = new Task("img" + index + ".inf", "seb" + index + ".inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 4) {
         this.atlas = new Task("newsimg.inf", "newsseb.inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 16) {
         int image;
         // Priority order: cursors[5] equal to 1 selects image 9, then a current ship in state 1
         // selects 10, and otherwise the main player's rank is used.
         if (this.cursors[5] == 1) {
            image = 9;
         } else if (this.currentShip != null && this.currentShip.state == 1) {
            image = 10;
         } else {
            image = game.players[game.mainPlayer.index].rank;
         }

         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_" + image + ".inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 37) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_9.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 41) {
         this.atlas = new Task("evolution_img.inf", "evolution_seb.inf");
         this.atlas.load(Archive.open(1, 7));
      }

      if (this.level == 26) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_9.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 1) {
         if (this.menuMode == 2) {
            if (this.atlas != null) {
               this.atlas.release();
            }

            this.atlas = null;
            this.atlas = new Task("img_0.inf", "seb.inf");
            this.atlas.load(Archive.open(1, 16));
         }
      } else if (this.level == 53) {
         this.addPendingOrder(0);
         this.addPendingOrder(1);
         this.addPendingOrder(2);
      }

      if (this.level == 54) {
         if (this.atlas != null) {
            this.atlas.release();
         }

         this.atlas = null;
         this.atlas = new Task("img_4.inf", "seb.inf");
         this.atlas.load(Archive.open(1, 16));
      }

      if (this.level == 55) {
         this.setSlots(Game.slots[0], Game.slots[0]);
      }

      return true;
   }

   @Override
   public final void applyParam(int key, int value) {
      // the upper 16 bits of the key select the parameter
      int masked = key & -65536;
      switch (masked) {
         case 131072:
            this.cursor3 = value;
            break;
         case 786432:
            lastSelected = value;
            break;
         case 851968:
         case 917504:
         case 983040:
         case 1048576:
         case 1114112:
         case 1179648:
            // Keys 13<<16 to 18<<16 map to columns 0 to 5, so 851968 writes cursors[0] and 1179648
            // writes cursors[5].
            int column = (key >> 16) - 13;
            // Here the value is a step that wraps, and 0 counts as -1. With 25 ships artMax is 2,
            // so stepping up from 2 wraps to 0 and stepping down from 0 wraps to 2; the first two
            // cursors are then reset.
            if (this.level == 37 && this.mode3 == 0 && column == 2) {
               int artMax = game.ships.length / 10;
               if (game.ships[game.ships.length - 1].kind == 1) {
                  artMax--;
               }

               if (value == 0) {
                  value = -1;
               }

               this.cursors[column] += value;
               if (this.cursors[column] < 0) {
                  this.cursors[column] = artMax;
               }

               if (artMax < this.cursors[column]) {
                  this.cursors[column] = 0;
               }

               this.cursors[0] = 0;
               this.cursors[1] = 0;
            } else if (Game.canChange(this.cursors, column)) {
               this.cursors[column] = value;
            }
            break;
         case 1245184:
            bonusCount = value;
            break;
         // The value packs two fields in base 1000: 2015 gives cursors[1]=2 and cursors[0]=15.
         case 1376256:
            this.cursors[1] = value / 1000;
            this.cursors[0] = value % 1000;
            break;
         case 1441792:
            this.cursors[0] = value % 1000;
            this.cursors[1] = value / 1000;
            break;
         case 1507328:
            this.cursors[0] = value % 1000;
            this.cursors[1] = value / 1000;
            break;
         case 1572864:
         case 1638400:
            // Keys 24<<16 and 25<<16 write slot 0 or 1 of the int array held as element 2 of the
            // item selected by cursors[0].
            int nbr = (key >> 16) - 24;
            int[] characteristics = (int[])((Object[])this.items.elementAt(this.cursors[0]))[2];
            characteristics[nbr] = value;
            break;
         default:
            // Only the masked key is passed on, so the lower 16 bits are dropped.
            super.applyParam(masked, value);
      }

   }

   /**
    * Returns true only on the frame the slide-out reaches zero, and false in every other phase.
    */
   public final boolean updateAnimation() {
      if (this.mode3 == 0) {
         // Moves a quarter of the remaining distance plus 1, so it always advances; from 0 toward
         // 100 it goes to 26 and then 45, and an overshoot is clamped before the next phase
         // starts.
         this.offsetY += (this.targetOffsetY - this.offsetY) / 4 + 1;
         if (this.targetOffsetY < this.offsetY) {
            this.offsetY = this.targetOffsetY;
            this.mode3 = 1;
            game.playSound(7);
         }
      } else if (this.mode3 == 1) {
         this.inputView.update();
         if (this.inputView.isFinished()) {
            ++this.holdFrames;
            // The text must stay finished for more than 30 frames, and confirmed2 must be false,
            // before the slide-out begins; any unfinished frame resets the count.
            if (30 < this.holdFrames && !this.confirmed2) {
               this.mode3 = 2;
            }
         } else {
            this.holdFrames = 0;
         }
      } else {
         // Slides back by a quarter of the offset plus 1, so an offset of 100 becomes 74 and then
         // 55 until it reaches zero.
         this.offsetY -= this.offsetY / 4 + 1;
         if (this.offsetY <= 0) {
            return true;
         }
      }

      return false;
   }

}
