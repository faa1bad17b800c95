package app.core;

import java.util.Vector;
import kairo.android.ui.Display;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;

/**
 * The message log at the foot of the map: the lines events and results add, shown three at a time.
 * In mode 3 it asks about its last line: confirm answers 0 (yes), the right soft key 1 (no), and
 * isDone() then holds with the answer in result. Game.update() steps it each frame.
 */
public final class MessageLog extends Vector
{
  //---------------------------------------------------------------------------------
  public static final int LINES = 3;

  //---------------------------------------------------------------------------------
  public boolean shown = true;
  public boolean enabled = true;
  public int result = -1;
  private int mode;
  private boolean answered;

  //---------------------------------------------------------------------------------
  public void setMode(int mode)
  {
    this.mode = mode;
    answered = false;
    result = -1;
  }

  /** True when there is nothing to wait for: a question has been answered. */
  public boolean isDone()
  {
    return mode != 3 || answered;
  }

  /** Shows the log again from its start. */
  public void open()
  {
    shown = true;
    enabled = true;
    answered = false;
  }

  public void update()
  {
    if(mode != 3 || answered || !enabled) return;
    Input input = Input.getInstance();
    if(input.isPressed(Input.SELECT))
    {
      result = 0;
      answered = true;
    }else if(input.isPressed(Input.SOFT2))
    {
      result = 1;
      answered = true;
    }
  }

  /** Draws the last three lines in a strip at the foot of the screen (placeholder art). */
  public void draw(Graphics g)
  {
    if(!shown || size() == 0) return;
    g.setColor(0x000000);
    g.fillRect(0, Display.HEIGHT - LINES * 14 - 4, Display.WIDTH, LINES * 14 + 4);
    g.setColor(0xFFFFFF);
    int first = Math.max(0, size() - LINES);
    for(int i=first; i<size(); ++i)
    {
      g.drawString((String)elementAt(i), 4, Display.HEIGHT - LINES * 14 + (i - first) * 14);
    }
    if(mode == 3 && !answered)
    {
      g.drawString("はい / いいえ", Display.WIDTH - 4, Display.HEIGHT - 14, 4);
    }
  }
}
