package app.model;

import app.core.Game;
import app.entity.Actor;
import kairo.android.util.RecordReader;
import kairo.android.util.StringUtil;

/**
 * One step of a script that requests and events run: kind 0 has the speaker say a message, 1
 * marks an event as happened, 2 gives items and 3 opens a planet to travel. A message's text is a
 * template whose <0>, <1>, ... the caller's tab-separated arguments fill.
 */
public final class ScriptAction
{
  //---------------------------------------------------------------------------------
  private int kind;
  private int value;
  private int amount;
  private String text;

  //---------------------------------------------------------------------------------
  /** Record: kind, value, amount, text. */
  public static final ScriptAction create(String record, int index)
  {
    ScriptAction res = new ScriptAction();
    RecordReader.load(record);
    res.kind = RecordReader.readInt();
    res.value = RecordReader.readInt();
    res.amount = RecordReader.readInt();
    res.text = RecordReader.readString();
    return res;
  }

  /**
   * Runs the step. speaker says who talks (-client-1000 for a request's client, see
   * FacilityScreen.fromEntry); a message shows through message template value. target is the
   * facility a step applies to, or null; no step of the data applies to one.
   */
  public final void execute(Actor target, int speaker, String args)
  {
    Game game = Game.getInstance();
    if(kind == 0)
    {
      Game.showPrompt(value, speaker, StringUtil.format(text, args));
    }
    else if(kind == 1)
    {
      game.events[value].state = 0;
    }
    else if(kind == 2)
    {
      game.items[value].add(amount);
    }
    else if(kind == 3)
    {
      game.planets[value].status = 0;
    }
  }

  public final void assign(int speaker, String args)
  {
    execute(null, speaker, args);
  }
}
