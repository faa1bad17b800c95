/*
 * Stands in for the game engine's sprite sheet (image atlas; also spelled Sprite and SpriteSet in
 * the menus, and the type of the game's sheets, e.g. game.iconSheet in piece 7), loaded from an
 * image file and a frame-data file ("img_4.inf", "seb.inf") out of an Archive.
 * Neither file ships with the game, so load gives every sheet the same blank placeholder layout:
 * ANIMATIONS animations of FRAMES frames, each frame one FRAME_SIZE square part on one blank page,
 * drawn as a plain grey frame. 128 animations cover the highest animation the menus ask of a sheet
 * (93); 32 pixels keep a frame inside the places the menus draw them: the rows of the command menu
 * (frame 2 at 125 %, stacked from y 25), the 57-pixel band of the parallax layers and the 181x92
 * event pictures. The animations are also called frames, layers, sets, components, clips and slots,
 * and the pages panels and images: the same arrays under each name. An animation number past the last
 * counts round from the first. colors is the sheet's palette (game.palette.colors): a blank sheet's
 * palette is PALETTE_SIZE black entries.
 */
package kairo.android.ui;

import kairo.android.data.Archive;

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
  public Stats[] sets;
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
    sets = animations;
    components = animations;
    clips = animations;
    slots = animations;
    panels = pages;
    images = pages;
  }

  /** Loads the sheet: the placeholder layout, animation a's frame f at column f, row a of page 0. */
  public void load(Archive archive)
  {
    Stats[] loaded = new Stats[ANIMATIONS];
    for(int a = 0; a < ANIMATIONS; a++)
    {
      int[][][] records = new int[FRAMES][PARTS][];
      for(int f = 0; f < FRAMES; f++)
      {
        for(int p = 0; p < PARTS; p++)
        {
          records[f][p] = new int[] { p, 0, f * FRAME_SIZE, a * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, 0, 0 };
        }
      }
      loaded[a] = new Stats(records);
    }
    hold(loaded, new Panel[] { new Panel(FRAMES * FRAME_SIZE, ANIMATIONS * FRAME_SIZE) });
    colors = new int[PALETTE_SIZE];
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

  public void drawTile(Graphics g, float x, float y, int animation)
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
