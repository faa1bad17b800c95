/*
 * Stands in for the game engine's display: the size of the screen the game draws on.
 * The menus lay everything out on a 240x240 square and centre it with (width - 240) / 2,
 * so the stand-in's screen is that square; the window shows it scaled.
 */
package kairo.android.ui;

public final class Display
{
  //---------------------------------------------------------------------------------
  public static final int WIDTH = 240;
  public static final int HEIGHT = 240;
  /** The side of the square every menu is laid out on. */
  public static final int LAYOUT = 240;

  //---------------------------------------------------------------------------------
  private Display()
  {
  }

  public static int getWidth()
  {
    return WIDTH;
  }

  public static int getHeight()
  {
    return HEIGHT;
  }

  /** The space left on each side of the 240-wide layout. */
  public static int getMargin()
  {
    return (getWidth() - LAYOUT) / 2;
  }
}
