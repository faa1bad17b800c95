package app.model;

import app.core.Game;
import kairo.android.ui.Graphics;
import kairo.android.util.RecordReader;

/**
 * A character who speaks in conversations and appears on the screens: a name and the animation
 * of the character sheet that draws them, one row of parts per pose.
 */
public final class Persona
{
  //---------------------------------------------------------------------------------
  public String name;
  private int animation;

  //---------------------------------------------------------------------------------
  /** Record: name, animation. */
  public static final Persona create(String record, int index)
  {
    Persona res = new Persona();
    RecordReader.load(record);
    res.name = RecordReader.readString();
    res.animation = RecordReader.readInt();
    return res;
  }

  /** Draws the character standing on (x, y) in a pose and frame. */
  public final void draw(Graphics g, int x, int y, int pose, int frame)
  {
    Game.getInstance().charaSprites.draw(g, x - 16, y - 32, animation, frame, pose & 3);
  }

  public final void drawPose(Graphics g, int pose, int x, int y, int frame)
  {
    draw(g, x, y, pose, frame);
  }
}
