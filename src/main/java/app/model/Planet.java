package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A planet of the star map: where it lies, its climate, its people and their culture, its
 * patrol districts and the creatures met there, and the colony's friendship with it.
 */
public final class Planet
{
  //---------------------------------------------------------------------------------
  public int id;
  public int index;
  public String name;
  public String code;
  public int category; //0=通常の惑星
  public int score;
  public int imageId;
  public int face;
  public int appearance;
  public int climate;
  public String climateName;
  // Grid position on the star map, also read as gridX/gridY and column/row; index is id.
  // Set once from the record.
  public int posX;
  public int posY;
  public int gridX;
  public int gridY;
  public int column;
  public int row;
  // Creature indexes living there, one row per stage of its culture.
  public int[][] inhabitants;
  // Sprite of each culture level; the first column is the animation.
  public int[][] spriteIds;
  // Rows of {enemy index, chance in percent}.
  private int[][] encounters;
  private int population;
  public int friendshipMax;
  public int maxSupply;

  //---------------------------------------------------------------------------------
  // Request's working key when it sorts planets by distance; not saved.
  public int sortKey;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte status; //0=航行できる
  public int stayWeeks;
  public int growth;
  public int culture;
  public int friendship;
  public int supply;

  //---------------------------------------------------------------------------------
  private static final int CULTURE_PER_LEVEL = 100;
  private static final int MAX_CULTURE_LEVEL = 5;

  /**
   * Record: name, event code, category, score, image, face, appearance, climate, climate name,
   * x, y, inhabitants (table), sprites (table), encounters (table), population, max friendship,
   * max supply, status, culture.
   */
  public static final Planet create(String record, int index)
  {
    Planet res = new Planet();
    RecordReader.load(record);
    res.id = index;
    res.index = index;
    res.name = RecordReader.readString();
    res.code = RecordReader.readString();
    res.category = RecordReader.readInt();
    res.score = RecordReader.readInt();
    res.imageId = RecordReader.readInt();
    res.face = RecordReader.readInt();
    res.appearance = RecordReader.readInt();
    res.climate = RecordReader.readInt();
    res.climateName = RecordReader.readString();
    res.posX = RecordReader.readInt();
    res.posY = RecordReader.readInt();
    res.gridX = res.posX;
    res.gridY = res.posY;
    res.column = res.posX;
    res.row = res.posY;
    res.inhabitants = Game.readIntTable();
    res.spriteIds = Game.readIntTable();
    res.encounters = Game.readIntTable();
    res.population = RecordReader.readInt();
    res.friendshipMax = RecordReader.readInt();
    res.maxSupply = RecordReader.readInt();
    res.supply = res.maxSupply;
    res.status = (byte)RecordReader.readInt();
    res.culture = RecordReader.readInt();
    return res;
  }

  public final int getState()
  {
    return status;
  }

  /** 0 once the colony has stayed there, 1 while it is unexplored. */
  public final int exploreState()
  {
    return stayWeeks > 0 ? 0 : 1;
  }

  //---------------------------------------------------------------------------------
  /** Culture level 0 to 5: every 100 culture points make a level. */
  public final int cultureLevel()
  {
    int level = culture / CULTURE_PER_LEVEL;
    return level < MAX_CULTURE_LEVEL ? level : MAX_CULTURE_LEVEL;
  }

  /** Percent of the way to the next culture level. */
  public final int cultureProgress()
  {
    return culture % CULTURE_PER_LEVEL;
  }

  /** Which row of inhabitants lives there now: it moves on every two culture levels. */
  public final int stage()
  {
    int stage = cultureLevel() / 2;
    return stage < inhabitants.length ? stage : inhabitants.length - 1;
  }

  /** People, in ten thousands: a tenth more for each culture level. */
  public final int population()
  {
    return population * (10 + cultureLevel()) / 10;
  }

  public final int getPopulation()
  {
    return population();
  }

  /** Friendship in percent of its maximum. */
  public final int rating()
  {
    return friendship * 100 / friendshipMax;
  }

  public final int getProgress()
  {
    return rating();
  }

  /** The districts that lie on this planet, in table order. */
  public final District[] districts()
  {
    District[] all = Game.getInstance().districts;
    int n = 0;
    for(int i=0; i<all.length; ++i)
    {
      if(all[i].planet == id) ++n;
    }
    District[] res = new District[n];
    n = 0;
    for(int i=0; i<all.length; ++i)
    {
      if(all[i].planet == id) res[n++] = all[i];
    }
    return res;
  }

  public final int[][] getEncounterTable()
  {
    return encounters;
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save().
   */
  public final void load(InputStream stream)
  {
    status = StreamIO.readByte(stream);
    stayWeeks = StreamIO.readInt(stream);
    growth = StreamIO.readInt(stream);
    culture = StreamIO.readInt(stream);
    friendship = StreamIO.readInt(stream);
    supply = StreamIO.readInt(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeByte(stream, status);
    StreamIO.writeInt(stream, stayWeeks);
    StreamIO.writeInt(stream, growth);
    StreamIO.writeInt(stream, culture);
    StreamIO.writeInt(stream, friendship);
    StreamIO.writeInt(stream, supply);
  }
}
