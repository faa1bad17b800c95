/*
 * Stands in for the game engine's sprite sheet (image atlas; the type of the game's sheets, e.g.
 * game.iconSheet), loaded from an image file and a frame-data file ("img_4.inf", "seb.inf") out
 * of an Archive.
 * No image ships with the game, so load gives every sheet the same blank placeholder layout:
 * ANIMATIONS animations of FRAMES frames, each frame made of PARTS FRAME_SIZE square parts, each
 * animation on a blank page of its own, drawn as a plain grey frame. 128 animations cover the highest
 * animation the menus ask of a sheet (93). The frame data are the records of data/sheets.txt named
 * by the data file (see frameData): they give some animations, frames or parts their own size and
 * offset, and more frames where they name a later one; a sheet with no record keeps the layout.
 * The animations are also called frames, layers, components, clips and slots,
 * and the pages panels and images: the same arrays under each name. An animation number past the last
 * counts round from the first. colors is the sheet's palette (game.palette.colors): a blank sheet's
 * palette is PALETTE_SIZE black entries.
 */
package kairo.android.ui;

import kairo.android.data.Archive;
import kairo.android.util.RecordReader;

public final class Task
{
  //---------------------------------------------------------------------------------
  private static final int ANIMATIONS = 128;
  private static final int FRAMES = 4;
  private static final int FRAME_SIZE = 32;
  private static final int PARTS = 4;
  private static final int PALETTE_SIZE = 16;

  //---------------------------------------------------------------------------------
  private final String imageFile;
  private final String dataFile;
  public Stats[] animations;
  public Stats[] frames;
  public Stats[] layers;
  public Stats[] components;
  public Stats[] clips;
  public Stats[] slots;
  public Panel[] panels;
  public Panel[] images;
  public int[] colors = new int[0];

  //---------------------------------------------------------------------------------
  /** A sheet with nothing loaded yet. */
  public Task(String imageFile, String dataFile)
  {
    this.imageFile = imageFile;
    this.dataFile = dataFile;
    hold(new Stats[0], new Panel[0]);
  }

  private void hold(Stats[] animations, Panel[] pages)
  {
    this.animations = animations;
    frames = animations;
    layers = animations;
    components = animations;
    clips = animations;
    slots = animations;
    panels = pages;
    images = pages;
  }

  /**
   * Loads the sheet: the placeholder layout with the sizes of the frame data. Animation a is page
   * a, as wide as its widest part, its frames stacked down it.
   */
  public void load(Archive archive)
  {
    int[][] data = frameData();
    Stats[] loaded = new Stats[ANIMATIONS];
    Panel[] pages = new Panel[ANIMATIONS];
    for(int a = 0; a < ANIMATIONS; a++)
    {
      int frames = FRAMES;
      for(int[] entry : data)
      {
        if(entry[0] < 0 || entry[0] == a) frames = Math.max(frames, entry[1] + 1);
      }
      int[][][] records = new int[frames][PARTS][];
      int width = 0;
      int height = 0;
      for(int f = 0; f < frames; f++)
      {
        for(int p = 0; p < PARTS; p++)
        {
          records[f][p] = new int[] { p, a, 0, 0, FRAME_SIZE, FRAME_SIZE, 0, 0 };
          for(int[] entry : data)
          {
            if((entry[0] < 0 || entry[0] == a) && (entry[1] < 0 || entry[1] == f) && (entry[2] < 0 || entry[2] == p))
            {
              System.arraycopy(entry, 3, records[f][p], 4, 4);
            }
          }
          width = Math.max(width, records[f][p][4]);
          height = Math.max(height, records[f][p][5]);
        }
      }
      for(int f = 0; f < frames; f++)
      {
        for(int p = 0; p < PARTS; p++) records[f][p][3] = f * height;
      }
      loaded[a] = new Stats(records);
      pages[a] = new Panel(width, frames * height);
    }
    hold(loaded, pages);
    colors = new int[PALETTE_SIZE];
  }

  /**
   * The frame data of the sheet: the record of data/sheets.txt named as the data file, a count and
   * then rows of {animation, frame, part, width, height, dx, dy}, where animation, frame or part -1
   * is all of them and a later row wins. No record: no rows.
   */
  private int[][] frameData()
  {
    try
    {
      RecordReader.load("sheets/" + dataFile);
    }catch(IllegalArgumentException e)
    {
      return new int[0][];
    }
    int[][] res = new int[RecordReader.readInt()][7];
    for(int i = 0; i < res.length; i++)
    {
      for(int j = 0; j < 7; j++) res[i][j] = RecordReader.readInt();
    }
    return res;
  }

  /** Drops what was loaded. */
  public void release()
  {
    hold(new Stats[0], new Panel[0]);
    colors = new int[0];
  }

  public void dispose()
  {
    release();
  }

  /** Steps every animation one frame. */
  public void update()
  {
    for(int i = 0; i < animations.length; i++)
    {
      animations[i].advance();
    }
  }

  public void tick()
  {
    update();
  }

  //---------------------------------------------------------------------------------
  /** Draws one part of a frame of an animation at x, y (nothing while the sheet is not loaded). */
  public void draw(Graphics g, float x, float y, int animation, int frame, int part)
  {
    if(animations.length == 0)
    {
      return;
    }
    int[] record = animations[Math.floorMod(animation, animations.length)].get(frame, part);
    // A part on a negative page is a mark in the frame data, not a picture.
    if(record[1] < 0)
    {
      return;
    }
    g.drawRegion(panels[record[1]], x + record[6], y + record[7], record[2], record[3], record[4], record[5]);
  }

  /** Draws a frame of an animation at x, y. */
  public void draw(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame, 0);
  }

  public void drawVariant(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame);
  }

  public void drawFrame(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame);
  }

  public void drawCell(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame);
  }

  public void drawPart(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame);
  }

  public void drawSprite(Graphics g, float x, float y, int animation, int frame)
  {
    draw(g, x, y, animation, frame);
  }

  /** Draws the frame animation animation is showing at x, y. */
  public void draw(Graphics g, float x, float y, int animation)
  {
    if(animations.length > 0)
    {
      draw(g, x, y, animation, animations[Math.floorMod(animation, animations.length)].current());
    }
  }

  public void drawIndex(Graphics g, float x, float y, int animation)
  {
    draw(g, x, y, animation);
  }

  public void drawAt(Graphics g, float x, float y, int animation)
  {
    draw(g, x, y, animation);
  }

  public void drawSprite(Graphics g, float x, float y, int animation)
  {
    draw(g, x, y, animation);
  }

  public void drawBackground(Graphics g, float x, float y, int animation)
  {
    draw(g, x, y, animation);
  }

  public void drawAnimation(Graphics g, float x, float y, int animation)
  {
    draw(g, x, y, animation);
  }
}
