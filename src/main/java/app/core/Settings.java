package app.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * What is kept across games in the settings file (Game's config, save, highScores, layout): the
 * option flags (indexed by a settings key's upper 16 bits: 6 screen, 7 speed (1 normal), 8 BGM and
 * 9 sound volume (0-5), 11 rotation (-1 automatic); 13 locks the fast speed until the game is
 * cleared; 12 counts the clears), the best
 * scores with their holders' names, and the map layout.
 */
public final class Settings
{
  //---------------------------------------------------------------------------------
  public static final int SPEED_LOCK = 13;
  public static final int CLEARS = 12;

  //---------------------------------------------------------------------------------
  public final int[] flags = new int[16];
  /** Holder names: [0] best clear points, [1] best money. */
  public final String[] labels = { "", "" };
  public long clearPoints;
  public long money;
  /** values[0] is the colony rank of the best clear. */
  public final int[] values = new int[4];
  /** The map's shown area in pixels: x, y, width, height (Town.setLevel). */
  public final int[] bounds = new int[4];

  //---------------------------------------------------------------------------------
  public Settings()
  {
    flags[7] = 1;
    flags[8] = 3;
    flags[9] = 3;
    flags[11] = -1;
    flags[SPEED_LOCK] = 1;
  }

  public void save(OutputStream out)
  {
    Game.writeInts(out, flags);
    Game.writeLong(out, clearPoints);
    Game.writeLong(out, money);
    Game.writeInts(out, values);
    Game.writeString(out, labels[0]);
    Game.writeString(out, labels[1]);
  }

  public void load(InputStream in)
  {
    Game.readInts(in, flags);
    clearPoints = Game.readLong(in);
    money = Game.readLong(in);
    Game.readInts(in, values);
    labels[0] = Game.readString(in);
    labels[1] = Game.readString(in);
  }
}
