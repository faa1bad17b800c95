package app.entity;

import app.core.Game;
import app.core.Town;
import app.model.Building;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.util.StreamIO;

/**
 * A cell of the colony map and the facility standing on it. Every facility has its type, its
 * stats (upkeep, comfort, entertainment, culture) and the items used on it; what else it keeps
 * depends on its category: a house its residents, a lab its research, a food farm its crop and
 * harvest, a ranch the creatures it keeps, a shop the goods on its shelves.
 */
public final class Actor
{
  //---------------------------------------------------------------------------------
  // The cell: its column col and row row, x and y the map pixel position of its tile (Town), the
  // layer it shows, and who stands on it.
  public final int x;
  public final int y;
  public final int col;
  public final int row;
  public final Layer layer = new Layer();
  public int occupant;
  public int counter;

  //---------------------------------------------------------------------------------
  // The facility: its type (-1 on an empty cell) and stats.
  public int typeId = -1;
  public int upkeep;
  public int comfort; //見学料
  public int appeal; //娯楽
  public int quality; //教養
  // Profit of last month.
  public int hp;
  // Times each item was used on it, at most 99.
  public byte[] itemCounts;

  //---------------------------------------------------------------------------------
  // House: the units living there, and those a recovery course brought back.
  public int units;
  public int used;

  //---------------------------------------------------------------------------------
  // Lab: the research running (Integer.MIN_VALUE when idle), its time, and the item put in.
  public int researchId = Integer.MIN_VALUE;
  public int remainingTime;
  public int totalTime;
  public int itemId = Integer.MIN_VALUE;

  //---------------------------------------------------------------------------------
  // Food farm: the crop, this year's harvest, the stock, the yield by technology level and the
  // plots worked (the farm itself first). A plot keeps its monthly harvest in records, its
  // growth in progress, and its worker's animation.
  public int cropId;
  public int harvestCount;
  public int stock;
  public int[] yieldTable;
  public int[] records = new int[12];
  public int recordCount;
  public int progress;
  public int startProgress;
  public final Meter anim = new Meter();
  public int timer;
  private final Vector members = new Vector();

  //---------------------------------------------------------------------------------
  // Ranch: the creatures kept, each {creature, animation frame, ...}.
  public final Vector placedItems = new Vector();

  //---------------------------------------------------------------------------------
  // Shop: each shelf holds {item or Integer.MIN_VALUE, stock}; slots is the same array.
  public int[][] stockSlots;
  public int[][] slots;

  //---------------------------------------------------------------------------------
  private static final int SHELVES = 4;
  private static final int HOUSE = 5;
  private static final int FARM = 6;
  private static final int TECH_LEVELS = 5;

  /** The ground layer of a cell: type 0 is bare ground. */
  public static final class Layer
  {
    public int type;
  }

  //---------------------------------------------------------------------------------
  /** An empty cell of the map at a column and row. */
  public Actor(int col, int row)
  {
    x = (col - row) * Town.TILE_W / 2;
    y = (col + row) * Town.TILE_H / 2;
    this.col = col;
    this.row = row;
  }

  /**
   * Puts a facility of a type on the cell: its stats start from the type's, the item counts
   * and the shelves are empty, and a food farm gets its plots.
   */
  public final void build(int typeId)
  {
    this.typeId = typeId;
    Building type = getType();
    upkeep = type.cost / 10;
    comfort = type.level * 5 + 5;
    appeal = type.capacity * 2;
    quality = type.level * 5;
    itemCounts = new byte[Game.getInstance().items.length];
    stockSlots = new int[SHELVES][];
    for(int i=0; i<stockSlots.length; ++i)
    {
      stockSlots[i] = new int[] { Integer.MIN_VALUE, 0 };
    }
    slots = stockSlots;
    yieldTable = new int[TECH_LEVELS];
    for(int i=0; i<yieldTable.length; ++i)
    {
      yieldTable[i] = type.production * (i + 2) / 2;
    }
    members.removeAllElements();
    if(type.category == FARM)
    {
      members.addElement(this);
      members.addElement(new Actor(col, row));
    }
  }

  //---------------------------------------------------------------------------------
  public final Building getType()
  {
    return Game.getInstance().buildingTypes[typeId];
  }

  public final Building getBuilding()
  {
    return getType();
  }

  public final Building getShape()
  {
    return getType();
  }

  public final Building getSpec()
  {
    return getType();
  }

  public final Building definition()
  {
    return getType();
  }

  /** Shows a part of a facility on this cell: the part becomes the cell's layer. */
  public final void setPart(Town map, int part)
  {
    layer.type = part;
  }

  public final int getRank()
  {
    return getType().level;
  }

  //---------------------------------------------------------------------------------
  /** Stat 0 entertainment, 1 culture, 2 comfort, 3 upkeep. */
  public final int getStat(int index)
  {
    switch(index)
    {
      case 0: return appeal;
      case 1: return quality;
      case 2: return comfort;
      default: return upkeep;
    }
  }

  public final int stat(int index)
  {
    return getStat(index);
  }

  /** The fee a visitor pays (or a farm's price); culture raises it by its percent. */
  public final int getFee(boolean withCulture)
  {
    return withCulture ? comfort + comfort * quality / 100 : comfort;
  }

  public final int price(boolean withCulture)
  {
    return getFee(withCulture);
  }

  public final int getUpkeep()
  {
    return upkeep;
  }

  public final int upkeep()
  {
    return getUpkeep();
  }

  public final int maintenance()
  {
    return getUpkeep();
  }

  /**
   * How an item works on the facility: {percent of its effect, 0 for a first use}. Each earlier
   * use takes 20 percent off, down to 20; a first use keeps only the effects that help.
   */
  public final int[] getItemEffect(int item)
  {
    int uses = itemCounts[item];
    int percent = 100 - uses * 20;
    return new int[] { percent < 20 ? 20 : percent, uses == 0 ? 0 : 1 };
  }

  //---------------------------------------------------------------------------------
  /** House: the places still free for units; other facilities house none. */
  public final int remaining()
  {
    if(getType().category != HOUSE)
    {
      return 0;
    }
    int free = getType().capacity - units - used;
    return free > 0 ? free : 0;
  }

  public final int getIncome()
  {
    return remaining();
  }

  /** House: the units living there. */
  public final int value()
  {
    return units + used;
  }

  //---------------------------------------------------------------------------------
  /** Ranch: the room left in the pen. */
  public final int getCapacity()
  {
    int free = getType().capacity;
    for(int i=0; i<placedItems.size(); ++i)
    {
      free -= spaceUsedBy(i);
    }
    return free;
  }

  /** Ranch: the room the creature in a slot takes, 0 for an empty slot. */
  public final int spaceUsedBy(int slot)
  {
    if(slot < 0 || placedItems.size() <= slot)
    {
      return 0;
    }
    int[] entry = (int[])placedItems.elementAt(slot);
    return Game.getInstance().creatures[entry[0]].getSize();
  }

  //---------------------------------------------------------------------------------
  /** Food farm: the plots worked, the farm itself first. */
  public final Vector getMembers()
  {
    return members;
  }

  public final Vector getChildren()
  {
    return getMembers();
  }

  /** Food farm: the harvest of a month (0 January) over all plots. */
  public final int getMonthlyHarvest(int month)
  {
    int total = 0;
    for(int i=0; i<members.size(); ++i)
    {
      total += ((Actor)members.elementAt(i)).records[month];
    }
    return total;
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save(). The facility's type must be built
   * (build) before its state is loaded.
   */
  public final void load(InputStream stream)
  {
    typeId = StreamIO.readInt(stream);
    layer.type = StreamIO.readInt(stream);
    occupant = StreamIO.readInt(stream);
    counter = StreamIO.readInt(stream);
    if(typeId < 0)
    {
      return;
    }
    build(typeId);
    upkeep = StreamIO.readInt(stream);
    comfort = StreamIO.readInt(stream);
    appeal = StreamIO.readInt(stream);
    quality = StreamIO.readInt(stream);
    hp = StreamIO.readInt(stream);
    for(int i=0; i<itemCounts.length; ++i)
    {
      itemCounts[i] = StreamIO.readByte(stream);
    }
    units = StreamIO.readInt(stream);
    used = StreamIO.readInt(stream);
    researchId = StreamIO.readInt(stream);
    remainingTime = StreamIO.readInt(stream);
    totalTime = StreamIO.readInt(stream);
    itemId = StreamIO.readInt(stream);
    harvestCount = StreamIO.readInt(stream);
    stock = StreamIO.readInt(stream);
    for(int i=0; i<stockSlots.length; ++i)
    {
      stockSlots[i][0] = StreamIO.readInt(stream);
      stockSlots[i][1] = StreamIO.readInt(stream);
    }
    int n = StreamIO.readInt(stream);
    placedItems.removeAllElements();
    for(int i=0; i<n; ++i)
    {
      int[] entry = new int[9];
      for(int j=0; j<entry.length; ++j)
      {
        entry[j] = StreamIO.readInt(stream);
      }
      placedItems.addElement(entry);
    }
    for(int i=0; i<members.size(); ++i)
    {
      ((Actor)members.elementAt(i)).loadPlot(stream);
    }
    if(members.size() == 0)
    {
      loadPlot(stream);
    }
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeInt(stream, typeId);
    StreamIO.writeInt(stream, layer.type);
    StreamIO.writeInt(stream, occupant);
    StreamIO.writeInt(stream, counter);
    if(typeId < 0)
    {
      return;
    }
    StreamIO.writeInt(stream, upkeep);
    StreamIO.writeInt(stream, comfort);
    StreamIO.writeInt(stream, appeal);
    StreamIO.writeInt(stream, quality);
    StreamIO.writeInt(stream, hp);
    for(int i=0; i<itemCounts.length; ++i)
    {
      StreamIO.writeByte(stream, itemCounts[i]);
    }
    StreamIO.writeInt(stream, units);
    StreamIO.writeInt(stream, used);
    StreamIO.writeInt(stream, researchId);
    StreamIO.writeInt(stream, remainingTime);
    StreamIO.writeInt(stream, totalTime);
    StreamIO.writeInt(stream, itemId);
    StreamIO.writeInt(stream, harvestCount);
    StreamIO.writeInt(stream, stock);
    for(int i=0; i<stockSlots.length; ++i)
    {
      StreamIO.writeInt(stream, stockSlots[i][0]);
      StreamIO.writeInt(stream, stockSlots[i][1]);
    }
    StreamIO.writeInt(stream, placedItems.size());
    for(int i=0; i<placedItems.size(); ++i)
    {
      int[] entry = (int[])placedItems.elementAt(i);
      for(int j=0; j<entry.length; ++j)
      {
        StreamIO.writeInt(stream, entry[j]);
      }
    }
    for(int i=0; i<members.size(); ++i)
    {
      ((Actor)members.elementAt(i)).savePlot(stream);
    }
    if(members.size() == 0)
    {
      savePlot(stream);
    }
  }

  // A plot: its crop, growth and monthly harvest.
  private void loadPlot(InputStream stream)
  {
    cropId = StreamIO.readInt(stream);
    progress = StreamIO.readInt(stream);
    startProgress = StreamIO.readInt(stream);
    recordCount = StreamIO.readInt(stream);
    for(int i=0; i<records.length; ++i)
    {
      records[i] = StreamIO.readInt(stream);
    }
  }

  private void savePlot(OutputStream stream)
  {
    StreamIO.writeInt(stream, cropId);
    StreamIO.writeInt(stream, progress);
    StreamIO.writeInt(stream, startProgress);
    StreamIO.writeInt(stream, recordCount);
    for(int i=0; i<records.length; ++i)
    {
      StreamIO.writeInt(stream, records[i]);
    }
  }
}
