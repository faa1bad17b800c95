package app.entity;

import app.core.Game;
import app.data.Catalog;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.ui.Graphics;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A special unit (特殊ｶｲﾛくん): how many the colony has, the experience they share and the level
 * it gives, and the picture drawn for them. Research makes more of them; battles raise their
 * experience.
 */
public final class Card
{
  //---------------------------------------------------------------------------------
  public int baseIndex;
  public String name;
  // title is the name again; value the cost; savedRank the max level.
  public String title;
  public String description;
  public int type;
  public int grade;
  // Knowledge points it costs to take one into a sortie.
  public int cost;
  public int value;
  public int maxLevel;
  public int savedRank;
  // Its battle effect: type 7 raises every category's gain by the rate in percent, 8 raises the
  // experience gained.
  public int effectType;
  public int effectRate;
  public int owner;
  // 0 when it can go on a sortie.
  public int state;

  //---------------------------------------------------------------------------------
  // Drawing: pose picks the animation row, x and y where draw(Graphics) puts it.
  public int pose;
  public int x;
  public int y;
  private int frame;
  // How many of this unit came back from the last battle.
  public int remaining;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte lockState; //0=倉庫に表示される
  public byte viewed; //0=新しい
  private int count;
  private long experience;

  //---------------------------------------------------------------------------------
  /**
   * Record: name, description, type, grade, cost, max level, effect type, effect rate, owner,
   * state, lock state, count, experience.
   */
  public static final Card create(String record, int index)
  {
    Card res = new Card();
    RecordReader.load(record);
    res.baseIndex = index;
    res.name = RecordReader.readString();
    res.title = res.name;
    res.description = RecordReader.readString();
    res.type = RecordReader.readInt();
    res.grade = RecordReader.readInt();
    res.cost = RecordReader.readInt();
    res.value = res.cost;
    res.maxLevel = RecordReader.readInt();
    res.savedRank = res.maxLevel;
    res.effectType = RecordReader.readInt();
    res.effectRate = RecordReader.readInt();
    res.owner = RecordReader.readInt();
    res.state = RecordReader.readInt();
    res.lockState = (byte)RecordReader.readInt();
    res.count = RecordReader.readInt();
    res.experience = RecordReader.readInt();
    res.remaining = res.count;
    return res;
  }

  //---------------------------------------------------------------------------------
  public final int count()
  {
    return count;
  }

  public final int getAmount()
  {
    return count();
  }

  /** Research made more of this unit: count goes up and the unit shows in the storage. */
  public final void addLevel(int amount)
  {
    count += amount;
    lockState = 0;
  }

  //---------------------------------------------------------------------------------
  /** Total experience a level needs; a higher grade needs more. */
  public final long experienceFor(int level)
  {
    return Catalog.getCumulativeCost(level) * (grade + 2) / 2;
  }

  public final long getCumulativeCost(int level)
  {
    return experienceFor(level);
  }

  public final long getExperience()
  {
    return experience;
  }

  public final long getValue()
  {
    return getExperience();
  }

  /** The level the experience reaches, with extra experience added, capped at maxLevel. */
  public final int getLevel(int extra)
  {
    int level = 0;
    while(level < maxLevel && experienceFor(level + 1) <= experience + extra)
    {
      ++level;
    }
    return level;
  }

  public final int getRank(int extra)
  {
    return getLevel(extra);
  }

  public final int amount(int extra)
  {
    return getLevel(extra);
  }

  /** Adds experience, stopping at what maxLevel needs. */
  public final void gain(int amount)
  {
    experience += amount;
    if(experienceFor(maxLevel) < experience)
    {
      experience = experienceFor(maxLevel);
    }
  }

  /**
   * The unit that gets a battle's experience: this catalog entry, which takes over how many of
   * the party's base came back.
   */
  public final Card derive(Card base)
  {
    remaining = base.count();
    return this;
  }

  //---------------------------------------------------------------------------------
  /** Starts the pose from its first frame. */
  public final void prepare()
  {
    frame = 0;
  }

  public final void update()
  {
    ++frame;
  }

  public final void draw(Graphics g, int x, int y, int pose, int frame)
  {
    Game.getInstance().unitSprites.draw(g, x - 16, y - 32, type * 4 + pose, frame);
  }

  public final void draw(Graphics g, int x, int y)
  {
    draw(g, x, y, pose, frame);
  }

  public final void draw(Graphics g)
  {
    draw(g, x, y);
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save().
   */
  public final void load(InputStream stream)
  {
    lockState = StreamIO.readByte(stream);
    viewed = StreamIO.readByte(stream);
    count = StreamIO.readInt(stream);
    experience = StreamIO.readInt(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeByte(stream, lockState);
    StreamIO.writeByte(stream, viewed);
    StreamIO.writeInt(stream, count);
    StreamIO.writeInt(stream, (int)experience);
  }
}
