/*
 * Stands in for the game engine's environment flags (also spelled kairo.android.util.Env in the
 * menus): large text, which also means the compact layout of pieces 5 and 15, goes with a large
 * screen.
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
