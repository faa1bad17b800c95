package app.model;

import app.core.Game;
import kairo.android.util.RecordReader;

/**
 * What the colony's rank is worth: a base value and what each rank adds to it.
 */
public final class LevelCurve
{
  //---------------------------------------------------------------------------------
  private int base;
  // steps[r]: what reaching rank r adds.
  private int[] steps;

  //---------------------------------------------------------------------------------
  /** Record: base, steps (array). */
  public static final LevelCurve create(String record, int index)
  {
    LevelCurve res = new LevelCurve();
    RecordReader.load(record);
    res.base = RecordReader.readInt();
    res.steps = Game.readIntArray();
    return res;
  }

  /**
   * What a rank adds, or with total what all ranks up to it add. A rank past the last step adds
   * nothing more.
   */
  public final int valueAt(int rank, boolean total)
  {
    if(!total)
    {
      return 0 <= rank && rank < steps.length ? steps[rank] : 0;
    }
    int sum = 0;
    for(int r=0; r<=rank && r<steps.length; ++r)
    {
      sum += steps[r];
    }
    return sum;
  }

  /** The value at the colony's current rank. */
  public final int baseValue()
  {
    return base + valueAt(Game.getInstance().player.rank, true);
  }
}
