package app.model;

import app.core.Game;
import kairo.android.ui.Graphics;
import kairo.android.util.RecordReader;

/**
 * A crop a food farm can grow: the climates it likes and dislikes, how long it grows, how much it
 * yields and what it sells for.
 */
public final class Crop
{
  //---------------------------------------------------------------------------------
  public int id;
  public String name;
  public int icon;
  public int goodClimate;
  public int badClimate;
  public int growWeeks;
  // The growing weeks again, under a second name.
  public int rank;
  public int harvestAmount;
  public int price;
  public int entertainment;

  public byte status; //0=栽培できる

  //---------------------------------------------------------------------------------
  /**
   * Record: name, icon, good climate, bad climate, growing weeks, harvest amount, price,
   * entertainment, status.
   */
  public static final Crop create(String record, int index)
  {
    Crop res = new Crop();
    RecordReader.load(record);
    res.id = index;
    res.name = RecordReader.readString();
    res.icon = RecordReader.readInt();
    res.goodClimate = RecordReader.readInt();
    res.badClimate = RecordReader.readInt();
    res.growWeeks = RecordReader.readInt();
    res.rank = res.growWeeks;
    res.harvestAmount = RecordReader.readInt();
    res.price = RecordReader.readInt();
    res.entertainment = RecordReader.readInt();
    res.status = (byte)RecordReader.readInt();
    return res;
  }

  public final void drawIcon(Graphics g, int x, int y)
  {
    Game.drawItemIcon(g, icon, x, y);
  }

  /** The harvest as a word: 多い from 20, 普通 from 10, else 少ない. */
  public final String getYieldText()
  {
    if(20 <= harvestAmount) return "多い";
    if(10 <= harvestAmount) return "普通";
    return "少ない";
  }
}
