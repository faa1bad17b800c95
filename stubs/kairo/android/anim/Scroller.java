/*
 * Stands in for the game engine's frame counter for menu effects. It counts the
 * frames it is updated while running; its value (frame) goes up by one every step frames, where
 * step is what it was made with (0 counts as 1). It runs from the start until stopped; start and
 * reset count again from 0, and it is done once stopped.
 */
package kairo.android.anim;

public final class Scroller
{
  //---------------------------------------------------------------------------------
  private final int step;
  private int elapsed;
  private boolean running = true;

  //---------------------------------------------------------------------------------
  public Scroller(int step)
  {
    this.step = Math.max(1, step);
  }

  /** Counts one frame. */
  public void update()
  {
    if(running)
    {
      elapsed++;
    }
  }

  /** Skips to the next value. */
  public void advance()
  {
    if(running)
    {
      elapsed += step;
    }
  }

  public int getElapsed()
  {
    return elapsed;
  }

  public int getFrame()
  {
    return elapsed / step;
  }

  public int getValue()
  {
    return getFrame();
  }

  /** On for one value, off for the next. */
  public boolean isBlinkOn()
  {
    return getFrame() % 2 == 0;
  }

  public void reset()
  {
    elapsed = 0;
    running = true;
  }

  public void start()
  {
    reset();
  }

  public void stop()
  {
    running = false;
  }

  public boolean isDone()
  {
    return !running;
  }

  public boolean isFinished()
  {
    return isDone();
  }

  public boolean isReady()
  {
    return isDone();
  }
}
