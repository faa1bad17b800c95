/*
 * Stands in for the game engine's device properties, read off the stand-in's display: a large
 * screen is one wider than the menus' 240 layout, the orientation is 1 (landscape) when the
 * display is wider than tall, else 0, and the text is drawn in the JVM's default font.
 */
package kairo.android.util;

import kairo.android.ui.Display;

public final class Device
{
  //---------------------------------------------------------------------------------
  private Device()
  {
  }

  public static boolean isLargeScreen()
  {
    return Display.getWidth() > Display.LAYOUT;
  }

  public static int getOrientation()
  {
    return Display.getWidth() > Display.getHeight() ? 1 : 0;
  }

  /** The stand-in's Font draws with the JVM's default font. */
  public static boolean usesDefaultFont()
  {
    return true;
  }
}
