package app.core;

import app.entity.Actor;
import java.util.Vector;

/**
 * The units ("カイロくん"): one object whichever name a menu reads it by (Game's stockpile, troops,
 * status, staff). The units live in the town's houses; total is their count and capacity the room
 * the houses have. Both are counted again from the houses each frame (Game.update), so a change
 * made on a house (Request takes units from them) shows in total.
 */
public final class Troops
{
  //---------------------------------------------------------------------------------
  /** The houses that hold units, oldest first. */
  public final Vector entries = new Vector();
  public int total;
  public int capacity;

  //---------------------------------------------------------------------------------
  /** The entries of the given facility category. */
  public Vector select(int category)
  {
    Vector res = new Vector();
    for(int i=0; i<entries.size(); ++i)
    {
      Actor actor = (Actor)entries.elementAt(i);
      if(actor.getType().category == category) res.addElement(actor);
    }
    return res;
  }

  /** The houses that still hold a unit. */
  public Vector getMembers()
  {
    Vector res = new Vector();
    for(int i=0; i<entries.size(); ++i)
    {
      Actor actor = (Actor)entries.elementAt(i);
      if(actor.units > 0) res.addElement(actor);
    }
    return res;
  }

  /**
   * Counts the units and the room of the houses again; entries are all the town's houses again
   * too (the repair house drops from them the houses it fills up).
   */
  public void recount()
  {
    Vector houses = Game.getInstance().town.findActors(Town.HOUSE);
    entries.removeAllElements();
    total = 0;
    capacity = 0;
    for(int i=0; i<houses.size(); ++i)
    {
      Actor actor = (Actor)houses.elementAt(i);
      entries.addElement(actor);
      total += actor.value();
      capacity += actor.getType().capacity;
    }
  }
}
