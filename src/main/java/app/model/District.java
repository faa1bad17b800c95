package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A patrol spot on a planet. Kind 3 is a repair shop and kind 4 a colony upgrade station; the
 * others are patrol areas with a price, a reward, drops and a progress that the patrol moves on.
 * Requests point at a district by its index.
 */
public final class District
{
  //---------------------------------------------------------------------------------
  public int id;
  public int planet;
  public String name;
  public String title;
  public int kind; //3=修理屋 4=ｺﾛﾆｰ強化
  // kind again; title is the name, requirement and cost the price; marks is the
  // same array as available. Set once from the record.
  public int type;
  public int grade;
  public int mode; //1=宇宙空間
  public int reward;
  // Rows of {chance in percent, district the patrol reward raises}.
  public int[][] drops;
  public int dropLimit;
  // Upgrade station: the action type each slot offers.
  public int[] prices;
  public int price;
  public int requirement;
  public int cost;
  public int rank;
  public int tier;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte state; //0=表示 1=未発見
  public int level;
  // Upgrade station: 1 while a slot is still on offer.
  public int[] available;
  public int[] marks;
  public int progress; //0-100%
  public byte finished;
  public byte result; //2=完全ｸﾘｱ

  //---------------------------------------------------------------------------------
  /**
   * Record: planet, name, kind, state, grade, mode, level, reward, drops (table), drop limit,
   * available slots (array), slot actions (array), price, rank, tier.
   */
  public static final District create(String record, int index)
  {
    District res = new District();
    RecordReader.load(record);
    res.id = index;
    res.planet = RecordReader.readInt();
    res.name = RecordReader.readString();
    res.title = res.name;
    res.kind = RecordReader.readInt();
    res.type = res.kind;
    res.state = (byte)RecordReader.readInt();
    res.grade = RecordReader.readInt();
    res.mode = RecordReader.readInt();
    res.level = RecordReader.readInt();
    res.reward = RecordReader.readInt();
    res.drops = Game.readIntTable();
    res.dropLimit = RecordReader.readInt();
    res.available = Game.readIntArray();
    res.marks = res.available;
    res.prices = Game.readIntArray();
    res.price = RecordReader.readInt();
    res.requirement = res.price;
    res.cost = res.price;
    res.rank = RecordReader.readInt();
    res.tier = RecordReader.readInt();
    return res;
  }

  /** How far the patrol has got, in percent. */
  public final int getProgress()
  {
    return progress;
  }

  /** Starts the patrol from the beginning: the spot is shown and its progress cleared. */
  public final void open()
  {
    state = 0;
    finished = 0;
    reset();
  }

  /** Drops the progress of a patrol that another one replaces. */
  public final void reset()
  {
    progress = 0;
  }

  /**
   * Applies a finish: a finished spot hides again until a request reveals it, and its patrol
   * starts over.
   */
  public final void refresh()
  {
    if(finished == 1)
    {
      state = 1;
      finished = 0;
      reset();
    }
  }

  /** Raises the spot's level: its rewards drop by a tenth a level. */
  public final void increase(int amount)
  {
    level += amount;
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save().
   */
  public final void load(InputStream stream)
  {
    state = StreamIO.readByte(stream);
    level = StreamIO.readInt(stream);
    for(int i=0; i<available.length; ++i)
    {
      available[i] = StreamIO.readByte(stream);
    }
    progress = StreamIO.readInt(stream);
    finished = StreamIO.readByte(stream);
    result = StreamIO.readByte(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeByte(stream, state);
    StreamIO.writeInt(stream, level);
    for(int i=0; i<available.length; ++i)
    {
      StreamIO.writeByte(stream, available[i]);
    }
    StreamIO.writeInt(stream, progress);
    StreamIO.writeByte(stream, finished);
    StreamIO.writeByte(stream, result);
  }
}
