package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A dish a food farm can discover: the items it takes, and whether it has been found (state 0).
 * It is found when enough of each item has been used on the farm.
 */
public final class Recipe
{
  //---------------------------------------------------------------------------------
  public String name;
  // Rows of {item, times used}.
  private int[][] needs;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte state; //0=発見済み

  //---------------------------------------------------------------------------------
  /** Record: name, state, needs (table of {item, times used}). */
  public static final Recipe create(String record, int index)
  {
    Recipe res = new Recipe();
    RecordReader.load(record);
    res.name = RecordReader.readString();
    res.state = (byte)RecordReader.readInt();
    res.needs = Game.readIntTable();
    return res;
  }

  /** True for a recipe not found yet whose every item was used at least as often as it needs. */
  public final boolean matches(byte[] itemCounts)
  {
    if(state == 0)
    {
      return false;
    }
    for(int i=0; i<needs.length; ++i)
    {
      if(itemCounts[needs[i][0]] < needs[i][1])
      {
        return false;
      }
    }
    return true;
  }

  public final void load(InputStream stream)
  {
    state = StreamIO.readByte(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeByte(stream, state);
  }
}
