package app.model;

import kairo.android.util.RecordReader;

/**
 * A kind of map tile: the frame of the tile sheet it is drawn with.
 */
public final class TileType
{
  //---------------------------------------------------------------------------------
  public int frame;
  public int imageIndex;

  //---------------------------------------------------------------------------------
  /** Record: frame. */
  public static final TileType create(String record, int index)
  {
    TileType res = new TileType();
    RecordReader.load(record);
    res.frame = RecordReader.readInt();
    res.imageIndex = res.frame;
    return res;
  }
}
