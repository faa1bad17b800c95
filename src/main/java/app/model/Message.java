package app.model;

/**
 * One scripted message: its title, who speaks it and its lines, one page each. speaker 0 and up
 * is a character, -1 the player, -2 the company and -3 the repairer; a group other than -1 makes
 * the group the speaker.
 */
public final class Message
{
  //---------------------------------------------------------------------------------
  public String title;
  public int speaker;
  public int group;
  public String[] lines;

}
