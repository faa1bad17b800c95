/*
 * Stands in for the game engine's string helpers.
 */
package kairo.android.util;

import java.util.ArrayList;

public final class StringUtil
{
  //---------------------------------------------------------------------------------
  private StringUtil()
  {
  }

  /** Every field between separators, empty ones included: "a,,b" gives a, "", b. */
  public static String[] split(String text, String separator)
  {
    ArrayList<String> fields = new ArrayList<String>();
    int at = 0;
    for(int next = text.indexOf(separator); next >= 0; next = text.indexOf(separator, at))
    {
      fields.add(text.substring(at, next));
      at = next + separator.length();
    }
    fields.add(text.substring(at));
    return fields.toArray(new String[fields.size()]);
  }

  /** The non-empty fields between separators. */
  public static String[] tokenize(String text, String separator)
  {
    ArrayList<String> tokens = new ArrayList<String>();
    String[] fields = split(text, separator);
    for(int i = 0; i < fields.length; i++)
    {
      if(fields[i].length() > 0)
      {
        tokens.add(fields[i]);
      }
    }
    return tokens.toArray(new String[tokens.size()]);
  }

  public static String replace(String text, String from, String to)
  {
    return text.replace(from, to);
  }

  /** Fills a template: <0>, <1>, ... become the tab-separated fields of args. */
  public static String format(String template, String args)
  {
    return RecordReader.format(template, args);
  }
}
