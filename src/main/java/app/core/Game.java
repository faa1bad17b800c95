package app.core;

import kairo.android.util.RecordReader;

/**
 * The game: one instance that every screen and model reaches through getInstance().
 */
public final class Game
{
  private static Game instance = null;

  //---------------------------------------------------------------------------------
  public static Game getInstance()
  {
    if(instance == null)
    {
      instance = new Game();
    }
    return instance;
  }

  //---------------------------------------------------------------------------------
  // Reads from the selected record: a count, then that many values.
  public static int[] readIntArray()
  {
    int[] res = new int[RecordReader.readInt()];
    for(int i=0; i<res.length; ++i)
    {
      res[i] = RecordReader.readInt();
    }
    return res;
  }

  public static int[][] readIntTable()
  {
    int[][] res = new int[RecordReader.readInt()][];
    for(int i=0; i<res.length; ++i)
    {
      res[i] = readIntArray();
    }
    return res;
  }
}
