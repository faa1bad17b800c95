/*
 * Stands in for the game engine's point in fixed point, 4096 to the pixel.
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
