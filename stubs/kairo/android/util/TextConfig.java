/*
 * Stands in for the game engine's text settings. The stand-in's Graphics draws the menus'
 * markup, position tags (<po=m>) included, so they need not be stripped; convertTags turns the
 * break tags into newlines for code that splits lines itself.
 */
package kairo.android.util;

public final class TextConfig
{
  //---------------------------------------------------------------------------------
  private TextConfig()
  {
  }

  public static boolean supportsPositionTags()
  {
    return true;
  }

  public static String convertTags(String text)
  {
    return StringUtil.replace(text, "<br>", "\n");
  }
}
