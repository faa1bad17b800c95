/*
 * Stands in for the game engine's table of sound ids. Sound is silent in the stand-in; the id
 * only names the menu sound the command menu asks for.
 */
package kairo.media.res;

public final class SoundIds
{
  //---------------------------------------------------------------------------------
  public static final int MENU = 0;

  //---------------------------------------------------------------------------------
  private SoundIds()
  {
  }
}
