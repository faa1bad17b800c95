/*
 * Stands in for the game engine's language settings. The game's text is written in Japanese and it ships no other language, so the language
 * is Japanese: translate gives the Japanese text as written, and the layout flags (compact,
 * default language, point unit) are those of Japanese.
 */
package kairo.android.util;

public final class Lang
{
  //---------------------------------------------------------------------------------
  /** The language the game's text is written in, the only one it has. */
  private static final String LANGUAGE = "ja";

  //---------------------------------------------------------------------------------
  private Lang()
  {
  }

  public static boolean isJapanese()
  {
    return LANGUAGE.equals("ja");
  }

  public static boolean isCompact()
  {
    return isJapanese();
  }

  public static boolean isDefaultLanguage()
  {
    return isJapanese();
  }

  public static boolean showsPointUnit()
  {
    return isJapanese();
  }

  /** The text in the game's language; the text is written in it, so it comes back as it is. */
  public static String translate(String text)
  {
    return text;
  }

  public static String localize(String text)
  {
    return translate(text);
  }

  public static String text(String text)
  {
    return translate(text);
  }

  public static String get(String text)
  {
    return translate(text);
  }
}
