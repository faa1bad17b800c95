/*
 * Stands in for the game engine's record reader. The engine is not part of this project; this plain
 * version reads text data files from the class path.
 *
 * load("file/record") reads the resource /data/<file>.txt (once; it is cached) and selects the record
 * whose header line is [record]. The record's values follow its header, separated by TABs or line
 * breaks; blank lines, and lines before the first header, are skipped. readString() and readInt()
 * hand out the values in order.
 */
package kairo.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordReader
{
  private static final Map<String, Map<String, List<String>>> files = new HashMap<>();
  private static List<String> values;
  private static int position;

  private RecordReader()
  {
  }

  /** Selects the record; the next read returns its first value. */
  public static void load(String name)
  {
    int slash = name.lastIndexOf('/');
    String file = name.substring(0, slash);
    Map<String, List<String>> records = files.get(file);
    if(records == null)
    {
      records = parse(file);
      files.put(file, records);
    }
    values = records.get(name.substring(slash + 1));
    if(values == null)
    {
      throw new IllegalArgumentException("no record " + name);
    }
    position = 0;
  }

  public static String readString()
  {
    if(position >= values.size())
    {
      throw new IllegalStateException("record has no more values");
    }
    return values.get(position++);
  }

  public static int readInt()
  {
    return Integer.parseInt(readString().trim());
  }

  /** Replaces <0>, <1>, ... in the template with the TAB-separated fields of args. */
  public static String format(String template, String args)
  {
    String[] fields = args.split("\t", -1);
    String res = template;
    for(int i=0; i<fields.length; ++i)
    {
      res = res.replace("<" + i + ">", fields[i]);
    }
    return res;
  }

  private static Map<String, List<String>> parse(String file)
  {
    Map<String, List<String>> records = new HashMap<>();
    InputStream in = RecordReader.class.getResourceAsStream("/data/" + file + ".txt");
    if(in == null)
    {
      throw new IllegalArgumentException("no data file " + file);
    }
    try(BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
    {
      List<String> current = null;
      String line;
      while((line = reader.readLine()) != null)
      {
        if(line.isEmpty()) continue;
        if(line.startsWith("[") && line.endsWith("]"))
        {
          current = new ArrayList<>();
          records.put(line.substring(1, line.length() - 1), current);
        }else if(current != null)
        {
          for(String value : line.split("\t", -1)) current.add(value);
        }
      }
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
    return records;
  }
}
