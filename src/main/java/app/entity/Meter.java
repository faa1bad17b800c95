package app.entity;

import app.core.Game;
import app.model.VisitorStats;
import kairo.android.ui.Graphics;
import kairo.android.ui.Stats;

/**
 * A sprite that moves on the field or across a scene: a unit of the colony, a tourist, the
 * vehicles and banners of the event scenes. It has a position, the way it faces, an animation
 * frame and a timer; a tourist also carries what the visit gave it.
 */
public final class Meter
{
  //---------------------------------------------------------------------------------
  public float x;
  public float y;
  public int facing;
  public int frame;
  public int timer;
  // A free value a scene animates, such as the height of a banner.
  public float value;
  // 2 marks the colony's own ship on the field.
  public int type;

  //---------------------------------------------------------------------------------
  // A tourist: the visitor record, the character drawn for it and what the visit gave.
  public int unitIndex;
  public int characterIndex;
  public int knowledgeGain;
  public int satisfactionGain;
  private final VisitorStats stats = new VisitorStats(100, 100);

  //---------------------------------------------------------------------------------
  // Animation of the character sheet this sprite shows.
  private final int animation;

  //---------------------------------------------------------------------------------
  public Meter()
  {
    this(0);
  }

  public Meter(int animation)
  {
    this.animation = animation;
  }

  /** One step: the animation moves on a frame and the timer counts up. */
  public final void update()
  {
    Stats anim = Game.getInstance().charaSprites.animations[animation];
    frame = (frame + 1) % anim.frameCount();
    ++timer;
  }

  /** Draws the current frame at the position; facing picks the row of the animation's parts. */
  public final void draw(Graphics g)
  {
    Game.getInstance().charaSprites.draw(g, x, y, animation, frame, facing & 3);
  }

  public final int getX()
  {
    return (int)x;
  }

  public final int getY()
  {
    return (int)y;
  }

  public final int getValue()
  {
    return (int)value;
  }

  /** The top of the banner's travel: the y the scene placed the sprite at. */
  public final int getLimit()
  {
    return (int)y;
  }

  public final VisitorStats getStats()
  {
    return stats;
  }
}
