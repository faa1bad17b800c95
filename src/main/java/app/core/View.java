package app.core;

import kairo.android.geom.FixedPoint;
import kairo.android.ui.Display;

/**
 * The map view: one object whichever name a menu reads it by (Game's view, camera). position (also
 * target) is the top-left corner in fixed point (12 fractional bits); bounds (also viewport) is
 * the part of the screen the map shows; scale is a percentage.
 */
public final class View
{
  //---------------------------------------------------------------------------------
  /** The screen area the map is shown in. */
  public static final class Bounds
  {
    public int top;
    public int width;
    public int height;
  }

  //---------------------------------------------------------------------------------
  public final FixedPoint position = new FixedPoint();
  public final FixedPoint target = position;
  public final Bounds bounds = new Bounds();
  public final Bounds viewport = bounds;
  public int scale = 100;
  /** How the view follows the map: 0 follows the player, others are set by the cut-scenes. */
  public int mode;

  //---------------------------------------------------------------------------------
  public View()
  {
    bounds.top = 0;
    bounds.width = Display.LAYOUT;
    bounds.height = Display.LAYOUT;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /** Centres the view on the fixed-point map position. */
  public void moveTo(int x, int y)
  {
    position.x = x - bounds.width * 4096 * 100 / scale / 2;
    position.y = y - bounds.height * 4096 * 100 / scale / 2 - bounds.top * 4096;
  }
}
