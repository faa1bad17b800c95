package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.ui.Graphics;
import kairo.android.ui.Stats;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A character sprite of the character sheet and, for the creatures of the book, the creature's
 * data: strength, what can be stolen from it, what it brings to a ranch and how many the colony
 * keeps. The sprite has a position, an anchor, an animation and the frame it shows.
 */
public final class ActorSprite
{
  //---------------------------------------------------------------------------------
  public int id;
  public String name;
  // 0 for the creatures a ranch can keep.
  public int type;
  // The type again, under a second name.
  public int state;
  public int hp;
  public int attack;
  public int speed;
  // Rows of {item, chance in percent}.
  public int[][] stealItems;
  public int[] elementValues;
  public int culture;
  public int entertainment;
  public int fee;
  // 1 small, 2 medium, 3 large.
  private int size;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte hidden; //1=図鑑に未登録
  public byte statsHidden; //1=能力が不明
  public int stock; //飼育できる数
  public int defeatCount;

  //---------------------------------------------------------------------------------
  // The sprite: animation of the character sheet, its frame, and where it is drawn. The anchor
  // 4 puts the position at the frame's right edge, anything else at its centre; offsetX moves
  // it further left. A field actor may carry an item (Integer.MIN_VALUE for none) and open to
  // hand it over.
  private int animation;
  public int animFrame;
  public int posX;
  public int posY;
  public int anchor;
  public int offsetX;
  public int action;
  public int itemId = Integer.MIN_VALUE;
  public boolean opening;

  //---------------------------------------------------------------------------------
  private static final String[] SIZE_LABELS = { "S", "M", "L" };

  /**
   * Record: name, animation, type, hidden, stats hidden, hp, attack, speed, steal items (table),
   * element values (array), culture, entertainment, fee, size, stock, defeat count.
   */
  public static final ActorSprite create(String record, int index)
  {
    ActorSprite res = new ActorSprite();
    RecordReader.load(record);
    res.id = index;
    res.name = RecordReader.readString();
    res.animation = RecordReader.readInt();
    res.type = RecordReader.readInt();
    res.state = res.type;
    res.hidden = (byte)RecordReader.readInt();
    res.statsHidden = (byte)RecordReader.readInt();
    res.hp = RecordReader.readInt();
    res.attack = RecordReader.readInt();
    res.speed = RecordReader.readInt();
    res.stealItems = Game.readIntTable();
    res.elementValues = Game.readIntArray();
    res.culture = RecordReader.readInt();
    res.entertainment = RecordReader.readInt();
    res.fee = RecordReader.readInt();
    res.size = RecordReader.readInt();
    res.stock = RecordReader.readInt();
    res.defeatCount = RecordReader.readInt();
    return res;
  }

  //---------------------------------------------------------------------------------
  public final int sizeClass()
  {
    return size;
  }

  public final String sizeLabel()
  {
    return SIZE_LABELS[size - 1];
  }

  /** Room it takes in a ranch pen: one place per size step. */
  public final int getSize()
  {
    return size;
  }

  //---------------------------------------------------------------------------------
  /** Takes the animation and action from a row of the game's sprite data and rewinds. */
  public final void setData(int[] data)
  {
    animation = data[0];
    action = data.length > 1 ? data[1] : 0;
    animFrame = 0;
  }

  /** Starts the animation from its first frame. */
  public final void start()
  {
    animFrame = 0;
  }

  public final void copyFrom(ActorSprite other)
  {
    id = other.id;
    name = other.name;
    animation = other.animation;
    size = other.size;
    action = other.action;
    animFrame = other.animFrame;
    posX = other.posX;
    posY = other.posY;
    anchor = other.anchor;
    offsetX = other.offsetX;
  }

  /** The animation showing the current frame. */
  public final Stats getFrame()
  {
    Stats stats = Game.getInstance().charaSprites.animations[animation];
    stats.play(animFrame);
    return stats;
  }

  /** The frame after the given one, round to the first after the last. */
  public final int advanceFrame(int frame)
  {
    return (frame + 1) % Game.getInstance().charaSprites.animations[animation].frameCount();
  }

  /** The next frame; an opening sprite stops on its last frame. */
  public final void update()
  {
    if(!opening || advanceFrame(animFrame) != 0) animFrame = advanceFrame(animFrame);
  }

  public final void refresh()
  {
    update();
  }

  //---------------------------------------------------------------------------------
  /** Draws a frame standing on (x, y); action picks the part row (the way it faces). */
  public final void draw(Graphics g, int action, int x, int y, int frame)
  {
    Stats stats = Game.getInstance().charaSprites.animations[animation];
    int[] part = stats.get(frame, 0);
    Game.getInstance().charaSprites.draw(g, x - part[4] / 2, y - part[5], animation, frame, action & 3);
  }

  public final void drawAt(Graphics g, int action, int frame, int x, int y, boolean standing)
  {
    draw(g, action, x, y, frame);
  }

  /** Draws the current frame at the position, by the anchor. */
  public final void draw(Graphics g)
  {
    int width = getFrame().getWidth();
    int x = anchor == 4 ? posX - width / 2 : posX;
    draw(g, action, x - offsetX, posY, animFrame);
  }

  //---------------------------------------------------------------------------------
  /**
   * The read order and field widths must match save().
   */
  public final void load(InputStream stream)
  {
    hidden = StreamIO.readByte(stream);
    statsHidden = StreamIO.readByte(stream);
    stock = StreamIO.readInt(stream);
    defeatCount = StreamIO.readInt(stream);
  }

  public final void save(OutputStream stream)
  {
    StreamIO.writeByte(stream, hidden);
    StreamIO.writeByte(stream, statsHidden);
    StreamIO.writeInt(stream, stock);
    StreamIO.writeInt(stream, defeatCount);
  }
}
