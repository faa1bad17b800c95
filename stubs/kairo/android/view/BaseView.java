/*
 * Stands in for the game engine's view, the base of the game's screens (app.menu.Screen): a
 * view knows its kind, the number it was made with (the menus' screens are kind 4).
 */
package kairo.android.view;

public class BaseView
{
  //---------------------------------------------------------------------------------
  private final int kind;

  //---------------------------------------------------------------------------------
  protected BaseView(int kind)
  {
    this.kind = kind;
  }

  public int getKind()
  {
    return kind;
  }
}
