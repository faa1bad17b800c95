/*
 * Stands in for the game engine's animation of a sprite sheet: a run of frames, each made of
 * parts, and the frame it is showing. Each part is the record the sheet's data would give:
 * {part, page, srcX, srcY, width, height, dx, dy} (page indexes the sheet's panels; dx, dy move
 * the part from where the frame is drawn). Task fills the records with its placeholder layout and
 * the sizes of data/sheets.txt. A frame number past the end counts round from the first.
 */
package kairo.android.ui;

public final class Stats
{
  //---------------------------------------------------------------------------------
  private final int[][][] frames;
  private int frame;

  //---------------------------------------------------------------------------------
  Stats(int[][][] frames)
  {
    this.frames = frames;
  }

  public int count()
  {
    return frames.length;
  }

  public int frameCount()
  {
    return count();
  }

  public int getFrameCount()
  {
    return count();
  }

  public int getCount()
  {
    return count();
  }

  /** The record of one part of one frame. */
  public int[] get(int frame, int part)
  {
    return frames[Math.floorMod(frame, frames.length)][part];
  }

  public int[] frameInfo(int frame, int part)
  {
    return get(frame, part);
  }

  public int[] getBounds(int frame, int part)
  {
    return get(frame, part);
  }

  public int[] getRect(int frame, int part)
  {
    return get(frame, part);
  }

  public int[] data(int frame, int part)
  {
    return get(frame, part);
  }

  public int[] getFrame(int frame, int part)
  {
    return get(frame, part);
  }

  public int[] getRegion(int frame, int part)
  {
    return get(frame, part);
  }

  /** The frame being shown. */
  int current()
  {
    return frame;
  }

  /** Width of the frame being shown. */
  public int getWidth()
  {
    return get(frame, 0)[4];
  }

  /** Shows frame from now on. */
  public void play(int frame)
  {
    this.frame = Math.floorMod(frame, frames.length);
  }

  public void setState(int frame)
  {
    play(frame);
  }

  public void reset()
  {
    play(0);
  }

  public void rewind()
  {
    play(0);
  }

  /** Steps to the next frame, round to the first after the last. */
  public void advance()
  {
    play(frame + 1);
  }

  public void update()
  {
    advance();
  }
}
