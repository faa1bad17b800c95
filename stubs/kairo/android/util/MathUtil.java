/*
 * Stands in for the game engine's easing helpers.
 */
package kairo.android.util;

public final class MathUtil
{
  //---------------------------------------------------------------------------------
  private MathUtil()
  {
  }

  /**
   * The value on the way from from to to at frame t of frames, eased out: strength 0 moves
   * evenly, 100 starts fast and slows to a stop. Frames at or past the end give to.
   */
  public static int interpolate(int from, int to, int frames, int t, int strength)
  {
    long p = frames <= 0 ? 4096 : Math.max(0, Math.min(4096, t * 4096L / frames));
    long eased = p + strength * p * (4096 - p) / (100 * 4096);
    return (int)(from + (to - from) * eased / 4096);
  }

  public static int ease(int from, int to, int frames, int t, int strength)
  {
    return interpolate(from, to, frames, t, strength);
  }

  /**
   * The point at t (0 to 4096) on the quadratic Bezier curve from x0, y0 past x1, y1 to x2, y2,
   * written to out as {x, y}.
   */
  public static void interpolate(long x0, long y0, long x1, long y1, long x2, long y2, int t, int[] out)
  {
    long s = Math.max(0, Math.min(4096, t));
    long u = 4096 - s;
    out[0] = (int)((u * u * x0 + 2 * u * s * x1 + s * s * x2) / (4096L * 4096L));
    out[1] = (int)((u * u * y0 + 2 * u * s * y1 + s * s * y2) / (4096L * 4096L));
  }

  public static void curve(long x0, long y0, long x1, long y1, long x2, long y2, int t, int[] out)
  {
    interpolate(x0, y0, x1, y1, x2, y2, t, out);
  }

  public static void curvePoint(long x0, long y0, long x1, long y1, long x2, long y2, int t, int[] out)
  {
    interpolate(x0, y0, x1, y1, x2, y2, t, out);
  }

  public static void bezier(long x0, long y0, long x1, long y1, long x2, long y2, int t, int[] out)
  {
    interpolate(x0, y0, x1, y1, x2, y2, t, out);
  }
}
