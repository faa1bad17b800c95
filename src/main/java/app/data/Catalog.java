package app.data;

/**
 * Static tables shared by the menus: the facility categories in their menu order, the ledger
 * rows, the experience curve, and the names of colony stats and colony upgrades.
 */
public final class Catalog
{
  //---------------------------------------------------------------------------------
  // Facility categories in menu order: house, factory, lab, food farm, souvenir shop, ranch.
  // The player's unlocked flags run parallel to this list.
  public static final int[] buildingTypes = { 5, 1, 3, 6, 10, 8 };
  public static final int[] buildingIds = buildingTypes;
  public static final int[] unlockTypes = buildingTypes;

  // Rows of the income and expense table, by ledger category.
  public static final String[] categoryNames = { "建設費", "出撃費", "観光収入", "依頼", "維持費" };

  // Weekly, monthly and yearly periods.
  public static final int periodCount = 3;

  //---------------------------------------------------------------------------------
  private static final String[] statNames = { "攻撃", "HP", "知力", "早さ" };
  private static final String[] upgradeNames = { "作業速度ｱｯﾌﾟ", "出撃枠ｱｯﾌﾟ", "ｺﾛﾆｰ拡張", "特別調査" };

  //---------------------------------------------------------------------------------
  private Catalog()
  {
  }

  /**
   * Experience needed in total to reach a level: 50 * level * (level + 1), so level 1 needs 100,
   * level 2 needs 300 and level 3 needs 600.
   */
  public static long getCumulativeCost(int level)
  {
    if(level <= 0)
    {
      return 0L;
    }
    return 50L * level * (level + 1);
  }

  public static long levelExp(int level)
  {
    return getCumulativeCost(level);
  }

  /** Name of a colony upgrade type (0 work speed, 1 sortie points, 2 colony stage, 3 survey). */
  public static String upgradeName(int type)
  {
    if(type < 0 || upgradeNames.length <= type)
    {
      return "";
    }
    return upgradeNames[type];
  }

  /** Name of a colony stat; indexes past the four named ones get a numbered name. */
  public static String statName(int index)
  {
    if(index < statNames.length)
    {
      return statNames[index];
    }
    return "能力" + (index + 1);
  }
}
