/*
 * Holds one building definition read from a text record, plus its per-save state. create fills the
 * fixed fields in record order and copies initialVisible into visible. load and save move only
 * visible, enabled and count, in that order. getOutput derives the output from baseOutput and
 * count.
 */
package app.model;

import app.core.Game;
import java.io.InputStream;
import java.io.OutputStream;

public final class Building2
{
  //---------------------------------------------------------------------------------
  public int index;
  public String name;
  public int kind; //1のときcountに応じて出力が増える
  private byte initialVisible;
  public int level;
  public int[] outputs;
  public int[] inputs;
  public int[] upkeep;
  public int[] levelUps;
  public int maxUnits;
  public String description;

  //---------------------------------------------------------------------------------
  public byte visible;
  public byte enabled;
  // 1 once a lab has started this research without an item; not saved.
  public byte state;

  //---------------------------------------------------------------------------------
  public int count;
  /**
   * Set only by create and never saved, so after load the output comes from the record value plus
   * the saved count.
   */
  private int baseOutput;
    
  //---------------------------------------------------------------------------------
  private static Game engine = null;
  
  //---------------------------------------------------------------------------------
  //コンストラクタ
  public Building2()
  {
    visible = 1;
    enabled = 0;
    level = 0; 
    count = 0;
  }
  
  public static final Building2 create(final String record, int index)
  {
    Building2 res = new Building2();
    // The Game instance is fetched once and shared by every Building2 through this static field.
    if(engine == null)
    {
      engine = Game.getInstance();
    }
    // The reads below consume the record field by field, so their order must match the record
    // layout.
    kairo.android.util.RecordReader.load(record);
    res.index = index;
    res.name = kairo.android.util.RecordReader.readString();
    res.kind = kairo.android.util.RecordReader.readInt();
    res.initialVisible = (byte)kairo.android.util.RecordReader.readInt();
    res.baseOutput = kairo.android.util.RecordReader.readInt();
    res.level = kairo.android.util.RecordReader.readInt();
    res.outputs = Game.readIntArray();
    res.inputs = Game.readIntArray();
    res.upkeep = Game.readIntArray();
    res.levelUps = Game.readIntArray();
    res.maxUnits = kairo.android.util.RecordReader.readInt();
    res.description = "";
    // A new building starts with the record's visibility; load may overwrite it later.
    res.visible = res.initialVisible;
    return res;
  }

  public final int getOutput()
  {
    if(kind == 1)
    {
      // Example: with kind 1, baseOutput 5 and count 2 give 5 * 3 = 15; any other kind returns 5
      // whatever count is.
      return baseOutput * (count+1);
    }
    
    return baseOutput;
  }

  public final int getCost()
  {
    // Cost is the same value as output, so for kind 1 it also grows with count.
    return getOutput();
  }

  public final void load(final InputStream stream)
  {
    visible = kairo.android.util.StreamIO.readByte(stream);
    enabled = kairo.android.util.StreamIO.readByte(stream);
    // A byte, a byte and an int; the order and widths must match save, or every later field in the
    // stream shifts.
    count = kairo.android.util.StreamIO.readInt(stream);
  }
  
  public final void save(final OutputStream stream)
  {
    kairo.android.util.StreamIO.writeByte(stream, visible);
    kairo.android.util.StreamIO.writeByte(stream, enabled);
    kairo.android.util.StreamIO.writeInt(stream, count);
  }

}
