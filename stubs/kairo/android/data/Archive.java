/*
 * Stands in for the game engine's resource archive, which holds the sprite sheets' images and
 * data. No archive ships with the game, so an Archive only names the entry a Task asks for, and
 * Task builds its placeholder frames.
 */
package kairo.android.data;

public final class Archive
{
  //---------------------------------------------------------------------------------
  private final int archive;
  private final int entry;

  //---------------------------------------------------------------------------------
  private Archive(int archive, int entry)
  {
    this.archive = archive;
    this.entry = entry;
  }

  public static Archive open(int archive, int entry)
  {
    return new Archive(archive, entry);
  }
}
