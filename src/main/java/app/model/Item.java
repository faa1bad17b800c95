package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * An item the colony holds: goods for sale (category 4), captured creatures (5), food (6) and
 * the rest. Used on a facility it changes the facility's stats; put into a lab it is researched
 * into its product (target kind 0 an item, 1 a special unit). Goods also have a price, quality
 * and stock that grow each time research produces them again.
 */
public final class Item
{
  //---------------------------------------------------------------------------------
  public int id;
  public String name;
  public String description;
  public int category; //4=販売品 5=捕獲ﾓﾝｽﾀｰ 6=たべもの
  // The category again, under two more names; set once from the record.
  public int kind;
  public int type;
  public int icon;

  //---------------------------------------------------------------------------------
  // Effect on a facility's upkeep, comfort, entertainment (appeal) and culture (quality).
  public int upkeepEffect;
  public int comfortEffect;
  public int entertainment;
  public int culture;
  // Entertainment and culture again, under second names.
  public int appealEffect;
  public int qualityEffect;
  // The facility category the item suits best, and the one it suits worst.
  private int goodCategory;
  private int badCategory;

  //---------------------------------------------------------------------------------
  // Research product: kind 0 an item, 1 a special unit, anything else junk.
  private int targetKind;
  private int targetId;

  //---------------------------------------------------------------------------------
  // Goods: price, quality and stock, with the caps that growth stops at.
  public int price;
  public int quality;
  public int stock;
  public int maxPower;
  public int maxSkill;
  public int maxStamina;

  //---------------------------------------------------------------------------------
  //保存される状態
  private int count;
  public byte status; //0=まだ使っていない(new)
  public byte ownState; //0=入手済み
  public byte researchState; //0=開発済み
  public int uses; //研究・生産された回数
  public byte pending = 1; //1=まだ一度も生産されていない
  public int timer;

  //---------------------------------------------------------------------------------
  private static final int MAX_COUNT = 999;

  /**
   * Record: name, description, category, icon, price, quality, stock, max price, max quality,
   * max stock, upkeep, comfort, entertainment and culture effects, good and bad facility
   * category, research target kind and id, count, own state, research state.
   */
  public static final Item create(String record, int index)
  {
    Item res = new Item();
    RecordReader.load(record);
    res.id = index;
    res.name = RecordReader.readString();
    res.description = RecordReader.readString();
    res.category = RecordReader.readInt();
    res.kind = res.category;
    res.type = res.category;
    res.icon = RecordReader.readInt();
    res.price = RecordReader.readInt();
    res.quality = RecordReader.readInt();
    res.stock = RecordReader.readInt();
    res.maxPower = RecordReader.readInt();
    res.maxSkill = RecordReader.readInt();
    res.maxStamina = RecordReader.readInt();
    res.upkeepEffect = RecordReader.readInt();
    res.comfortEffect = RecordReader.readInt();
    res.entertainment = RecordReader.readInt();
    res.culture = RecordReader.readInt();
    res.appealEffect = res.entertainment;
    res.qualityEffect = res.culture;
    res.goodCategory = RecordReader.readInt();
    res.badCategory = RecordReader.readInt();
    res.targetKind = RecordReader.readInt();
    res.targetId = RecordReader.readInt();
    res.count = RecordReader.readInt();
    res.ownState = (byte)RecordReader.readInt();
    res.researchState = (byte)RecordReader.readInt();
    return res;
  }

  //---------------------------------------------------------------------------------
  public final int getCount()
  {
    return count;
  }

  public final int count()
  {
    return getCount();
  }

  /** Adds to the count, kept between 0 and MAX_COUNT; getting one marks the item as owned. */
  public final void add(int amount)
  {
    count += amount;
    if(count < 0) count = 0;
    if(MAX_COUNT < count) count = MAX_COUNT;
    if(amount > 0) ownState = 0;
  }

  public final void addCount(int amount)
  {
    add(amount);
  }

  public final void grow(int amount)
  {
    add(amount);
  }

  /**
   * How the item suits a facility category: 0 suits it well (its good effects count double), 2
   * suits it badly (they count half) and 1 is neutral.
   */
  public final int getAffinity(int facilityCategory)
  {
    if(facilityCategory == goodCategory) return 0;
    if(facilityCategory == badCategory) return 2;
    return 1;
  }

  //---------------------------------------------------------------------------------
  public final int getTargetKind()
  {
    return targetKind;
  }

  public final int getType()
  {
    return getTargetKind();
  }

  public final int category()
  {
    return getTargetKind();
  }

  public final int getTargetId()
  {
    return targetId;
  }

  public final int getIndex()
  {
    return getTargetId();
  }

  /** Name of what research makes of this item. */
  public final String getProductName()
  {
    Game game = Game.getInstance();
    if(targetKind == 0 && Game.isValidIndex(game.items, targetId)) return game.items[targetId].name;
    if(targetKind == 1 && Game.isValidIndex(game.cards, targetId)) return game.cards[targetId].name;
    return "ガラクタ";
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save().
   */
  public final void load(InputStream stream)
  {
    count = StreamIO.readInt(stream);
    status = StreamIO.readByte(stream);
    ownState = StreamIO.readByte(stream);
    researchState = StreamIO.readByte(stream);
    uses = StreamIO.readInt(stream);
    pending = StreamIO.readByte(stream);
    timer = StreamIO.readInt(stream);
    price = StreamIO.readInt(stream);
    quality = StreamIO.readInt(stream);
    stock = StreamIO.readInt(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeInt(stream, count);
    StreamIO.writeByte(stream, status);
    StreamIO.writeByte(stream, ownState);
    StreamIO.writeByte(stream, researchState);
    StreamIO.writeInt(stream, uses);
    StreamIO.writeByte(stream, pending);
    StreamIO.writeInt(stream, timer);
    StreamIO.writeInt(stream, price);
    StreamIO.writeInt(stream, quality);
    StreamIO.writeInt(stream, stock);
  }
}
