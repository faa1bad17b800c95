/*
 * Stands in for the game engine's image page (the "panels"/"images" of a sprite sheet) and its
 * camera helper. No image data ships with the game, so a page is a blank placeholder of its size:
 * drawing a region of it paints a plain grey rectangle (see Graphics.drawRegion).
 */
package kairo.android.ui;

import kairo.android.geom.FixedPoint;

public final class Panel
{
  //---------------------------------------------------------------------------------
  private final int width;
  private final int height;

  //---------------------------------------------------------------------------------
  public Panel(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  /** Draws the whole page with its top-left corner at x, y. */
  public void drawAt(Graphics g, int x, int y)
  {
    g.drawRegion(this, x, y, 0, 0, width, height);
  }

  /**
   * Moves view (fixed point, 4096 = 1 pixel) the given percentage of the way towards the place
   * where target sits in the middle of a width x height view: 100 puts it there at once.
   */
  public static void project(FixedPoint view, FixedPoint target, int width, int height, int percent)
  {
    view.x += (int)(((long)target.x - width * 4096L / 2 - view.x) * percent / 100);
    view.y += (int)(((long)target.y - height * 4096L / 2 - view.y) * percent / 100);
  }

  /**
   * The engine resets its page drawing state here; the stand-in's pages are plain rectangles
   * that keep no state, so there is nothing to reset.
   */
  public static void reset()
  {
  }
}
