package app.model;

import kairo.android.util.RecordReader;

/**
 * A creature met on a patrol, which an expedition sets out to fight.
 */
public final class Enemy
{
  //---------------------------------------------------------------------------------
  public String name;

  //---------------------------------------------------------------------------------
  /** Record: name. */
  public static final Enemy create(String record, int index)
  {
    Enemy res = new Enemy();
    RecordReader.load(record);
    res.name = RecordReader.readString();
    return res;
  }
}
