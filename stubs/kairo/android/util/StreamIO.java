/*
 * Stands in for the game engine's stream helper: reads and writes bytes and big-endian ints on the
 * save streams. An I/O failure is thrown on as an UncheckedIOException.
 */
package kairo.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.EOFException;
import java.io.UncheckedIOException;

public final class StreamIO
{
  private StreamIO()
  {
  }

  public static byte readByte(InputStream stream)
  {
    try
    {
      int b = stream.read();
      if(b < 0) throw new EOFException();
      return (byte)b;
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public static int readInt(InputStream stream)
  {
    int res = 0;
    for(int i=0; i<4; ++i)
    {
      res = (res << 8) | (readByte(stream) & 0xff);
    }
    return res;
  }

  public static void writeByte(OutputStream stream, int value)
  {
    try
    {
      stream.write(value);
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public static void writeInt(OutputStream stream, int value)
  {
    for(int i=24; i>=0; i-=8)
    {
      writeByte(stream, value >> i);
    }
  }
}
