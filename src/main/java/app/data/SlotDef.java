package app.data;

import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A special move the units can learn: an attack (kind 0 or 2) or a recovery (kind 1), with what
 * it costs to use. state 0 means learned; only the learned state changes in play and is saved.
 */
public final class SlotDef
{
  //---------------------------------------------------------------------------------
  public int id;
  public String name;
  public String description;
  public int kind; //0,2=攻撃 1=回復
  // Where the status page lists it (0 and 2 the upper rows, 1 the lower rows); also which
  // tutorial flag learning it raises.
  public int type;
  // The average colony level that teaches it, or -1 when only research teaches it.
  public int requiredLevel;
  public int effect;
  public int pointCost;
  public int hpCost;
  // Strength in hundredths (150 is 1.5 times); a recovery's percentage.
  public int power;
  public int rarity;

  //---------------------------------------------------------------------------------
  public byte state;

  //---------------------------------------------------------------------------------
  /**
   * Record: name, description, kind, type, initial state, required level, effect, point cost,
   * hp cost, power, rarity.
   */
  public static final SlotDef create(String record, int index)
  {
    SlotDef res = new SlotDef();
    RecordReader.load(record);
    res.id = index;
    res.name = RecordReader.readString();
    res.description = RecordReader.readString();
    res.kind = RecordReader.readInt();
    res.type = RecordReader.readInt();
    res.state = (byte)RecordReader.readInt();
    res.requiredLevel = RecordReader.readInt();
    res.effect = RecordReader.readInt();
    res.pointCost = RecordReader.readInt();
    res.hpCost = RecordReader.readInt();
    res.power = RecordReader.readInt();
    res.rarity = RecordReader.readInt();
    return res;
  }

  /** Money a move of effect 4 costs, in 万: one tenth of its power, at least 1. */
  public final int moneyCost()
  {
    return power / 10 > 0 ? power / 10 : 1;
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
