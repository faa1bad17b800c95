/*
 * Stands in for the game engine's pulsing touch hint: a TouchOption (the last argument of an
 * Icon registration) that asks Icon to pulse the area's hint. get(flags) makes one;
 * value(a, b, c, d), or valueAt(rect) with a {x, y, w, h} rectangle, gives its four numbers,
 * kept in pulse for Icon to read.
 */
package kairo.android.anim;

import kairo.android.touch.TouchOption;

public final class Pulse extends TouchOption
{
  //---------------------------------------------------------------------------------
  public int[] pulse;

  //---------------------------------------------------------------------------------
  private Pulse(int flags)
  {
    super(flags);
  }

  public static Pulse get(int flags)
  {
    return new Pulse(flags);
  }

  public static Pulse get()
  {
    return get(0);
  }

  public Pulse value(int a, int b, int c, int d)
  {
    pulse = new int[] { a, b, c, d };
    return this;
  }

  public Pulse valueAt(int[] rect)
  {
    return value(rect[0], rect[1], rect[2], rect[3]);
  }
}
