/*
 * Stands in for the game engine's environment flags: large text, which also means the compact
 * layout, goes with a large screen.
 */
package kairo.android.env;

import kairo.android.util.Device;

public final class Env
{
  //---------------------------------------------------------------------------------
  private Env()
  {
  }

  public static boolean isLargeText()
  {
    return Device.isLargeScreen();
  }

  public static boolean isCompactLayout()
  {
    return isLargeText();
  }
}
