package app.model;

import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * A story event: its title and whether it has happened (state 0). Requests and scripts wait for
 * events; event texts name it by its title.
 */
public final class GameEvent
{
  //---------------------------------------------------------------------------------
  public String title;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte state; //0=発生済み

  //---------------------------------------------------------------------------------
  /** Record: title, state. */
  public static final GameEvent create(String record, int index)
  {
    GameEvent res = new GameEvent();
    RecordReader.load(record);
    res.title = RecordReader.readString();
    res.state = (byte)RecordReader.readInt();
    return res;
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
