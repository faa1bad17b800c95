package app.core;

/**
 * The battle book-keeping the result screens read (Game's catalog, battleState): experience
 * carried to the next result, the drop count, the party leader and the pending flag. The category
 * levels and stats are the player's (catalog.levelOf is player.getRank; the stats are
 * player.stats()).
 */
public final class BattleCatalog
{
  //---------------------------------------------------------------------------------
  public long bonusExp;
  public long extraExp;
  public int dropCount;
  public int battleTarget = Integer.MIN_VALUE;
  /** The index in game.planets of the planet that leads the party. */
  public int leaderIndex;
  /** Locked battle commands; command 40 goes to the battle only when none is locked. */
  public int lockCount;
  public boolean pending;
  /**
   * The building categories closed to building (the build list leaves them out), parallel to
   * Catalog.buildingIds; a new game leaves all of them open. Not the player's unlocked flags,
   * which mark the categories built once (the build list marks the others as new).
   */
  public int[] builtFlags;

  //---------------------------------------------------------------------------------
  public int levelOf(int category, int extra)
  {
    return Game.getInstance().player.getRank(category, extra);
  }
}
