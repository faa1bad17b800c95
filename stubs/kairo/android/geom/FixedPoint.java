/*
 * Stands in for the game engine's point in fixed point, 4096 to the pixel (also spelled
 * Position and Point in the menus).
 */
package kairo.android.geom;

public final class FixedPoint
{
  //---------------------------------------------------------------------------------
  public int x;
  public int y;

  //---------------------------------------------------------------------------------
  public FixedPoint()
  {
  }
}
