package app.model;

import kairo.android.util.RecordReader;

/**
 * A tourist who visits the colony: portrait, home planet, level and what interests them. The
 * visit result screen shows one of these next to the tourist's Meter.
 */
public final class Unit
{
  //---------------------------------------------------------------------------------
  public int imageIndex;
  public String homeName;
  private int level;
  private String interest;

  //---------------------------------------------------------------------------------
  /** Record: portrait frame, home planet name, level, interest. */
  public static final Unit create(String record, int index)
  {
    Unit res = new Unit();
    RecordReader.load(record);
    res.imageIndex = RecordReader.readInt();
    res.homeName = RecordReader.readString();
    res.level = RecordReader.readInt();
    res.interest = RecordReader.readString();
    return res;
  }

  public final int getLevel()
  {
    return level;
  }

  public final String getInterest()
  {
    return interest;
  }
}
