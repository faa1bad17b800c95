package app.core;

import app.data.Catalog;
import app.entity.Actor;
import app.model.District;
import app.model.Planet;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.geom.FixedPoint;
import kairo.android.util.RecordReader;
import kairo.android.util.StreamIO;

/**
 * The player's state: one object whichever name a menu reads it by (Game's player, company,
 * account, colony, planet, playerData, ship, stats, mainPlayer). Money is one value; every
 * change of it is booked in the ledger under its category for the week, the month and the year.
 */
public final class Player
{
  //---------------------------------------------------------------------------------
  /** Ledger periods: this week, this month, this year (the income/expense table's tabs). */
  public static final int PERIODS = 3;
  /** Weeks in a month and in a year, for the ledger's period roll-over. */
  public static final int MONTH_WEEKS = 4;
  public static final int YEAR_WEEKS = 48;
  /** The four stat categories (levels and experience). */
  public static final int CATEGORIES = 4;

  //---------------------------------------------------------------------------------
  private long money;
  /** ledger[period][category] = {income, expense}. */
  public long[][][] ledger;
  public String name = "";
  /** The player's own name (the company's name is name). */
  public String owner = "";
  /** Knowledge points. */
  public int points;
  public int rank;
  /** The speed rate a type-0 colony upgrade raises (4096 = x1). */
  public int score;
  public int stage;
  public int period;
  public int weeks;
  public int penaltyCount;
  public int battles;
  public int wipeouts;
  public int slotCount;
  /** The sortie point limit; a type-1 colony upgrade raises it. */
  public int memberLimit;
  public int intelligence;
  public int speed;
  public int hp;
  public int attack;
  public int defense;
  public int magic;
  public int moveState;
  public int planetIndex;
  public int homePlanet;
  public int currentId;
  public int lastSpotId = Integer.MIN_VALUE;
  public int targetDistrict = Integer.MIN_VALUE;
  public long progressTime;
  public long progressTotal;
  public long visitorsDefault;
  public long visitorsSpecial;
  /** Index of this player in Game.players. */
  public int index;
  public int[] unlocked;
  /** Character indexes of the company's members; -1 is an empty slot. */
  public int[] members;
  public int[] usedCounts;
  /** The category levels, kept in step with experience. */
  public int[] levels = new int[CATEGORIES];
  private long[] experience = new long[CATEGORIES];
  /** The sortie form: count, points, rows, item slot 0, item slot 1 (one array, two names). */
  public final int[] expeditionParams = new int[5];
  public int[] savedSelection = expeditionParams;
  /** The map position in fixed point (12 fractional bits), one object, two names. */
  public final FixedPoint position = new FixedPoint();
  public final FixedPoint focusPos = position;
  public final FixedPoint panPos = new FixedPoint();
  public final FixedPoint startPos = new FixedPoint();
  /** Base costs of the colony upgrades by type; the cost grows with each use. */
  private int[] upgradeCosts;
  private String[] titles;

  //---------------------------------------------------------------------------------
  /**
   * Sets up a new game from the record data/player.txt [start]: money, points, rank,
   * memberLimit, slotCount, the four stats (intelligence, speed, hp, attack), defense, magic,
   * start cell (column, row: the position is its tile's centre), home planet, members, upgrade
   * costs, titles (count, then that many), company name, player name.
   */
  public void reset(int unlockCount)
  {
    RecordReader.load("player/start");
    money = RecordReader.readInt();
    points = RecordReader.readInt();
    rank = RecordReader.readInt();
    memberLimit = RecordReader.readInt();
    slotCount = RecordReader.readInt();
    intelligence = RecordReader.readInt();
    speed = RecordReader.readInt();
    hp = RecordReader.readInt();
    attack = RecordReader.readInt();
    defense = RecordReader.readInt();
    magic = RecordReader.readInt();
    Actor start = new Actor(RecordReader.readInt(), RecordReader.readInt());
    position.x = (start.x + Town.TILE_W / 2) * 4096;
    position.y = (start.y + Town.TILE_H / 2) * 4096;
    homePlanet = RecordReader.readInt();
    members = Game.readIntArray();
    upgradeCosts = Game.readIntArray();
    titles = new String[RecordReader.readInt()];
    for(int i=0; i<titles.length; ++i)
    {
      titles[i] = RecordReader.readString();
    }
    name = RecordReader.readString();
    owner = RecordReader.readString();
    startPos.x = panPos.x = position.x;
    startPos.y = panPos.y = position.y;
    planetIndex = homePlanet;
    currentId = homePlanet;
    score = 4096;
    stage = period = weeks = penaltyCount = battles = wipeouts = moveState = 0;
    lastSpotId = targetDistrict = Integer.MIN_VALUE;
    progressTime = progressTotal = visitorsDefault = visitorsSpecial = 0;
    ledger = new long[PERIODS][Catalog.categoryNames.length][2];
    unlocked = new int[unlockCount];
    usedCounts = new int[upgradeCosts.length];
    experience = new long[CATEGORIES];
    refreshLevels();
    expeditionParams[0] = 0;
    expeditionParams[1] = points;
    expeditionParams[2] = 1;
    expeditionParams[3] = -1;
    expeditionParams[4] = -1;
  }

  //---------------------------------------------------------------------------------
  // Money
  public long getMoney()
  {
    return money;
  }

  public long getFunds() { return getMoney(); }
  public long money() { return getMoney(); }

  /** Adds amount (negative = spend) and books it in every period under the ledger category. */
  public void addResource(int category, long amount)
  {
    money += amount;
    for(int p=0; p<PERIODS; ++p)
    {
      ledger[p][category][amount >= 0 ? 0 : 1] += Math.abs(amount);
    }
  }

  public void addFunds(int category, long amount) { addResource(category, amount); }
  public void changeFunds(int category, long amount) { addResource(category, amount); }
  public void add(int category, long amount) { addResource(category, amount); }

  /**
   * One week passes: a week more at the planet stayed at; the week's ledger starts over, and so
   * do the month's and the year's.
   */
  public void advanceWeek()
  {
    ++weeks;
    if(moveState == 0) ++getCurrentPlanet().stayWeeks;
    clearLedger(0);
    if(weeks % MONTH_WEEKS == 0) clearLedger(1);
    if(weeks % YEAR_WEEKS == 0)
    {
      clearLedger(2);
      visitorsDefault += visitorsSpecial;
      visitorsSpecial = 0;
    }
  }

  private void clearLedger(int period)
  {
    for(int c=0; c<ledger[period].length; ++c)
    {
      ledger[period][c][0] = 0;
      ledger[period][c][1] = 0;
    }
  }

  //---------------------------------------------------------------------------------
  // Colony upgrades (level 28): the cost of type t grows with each use.
  public int getCost(int type)
  {
    return upgradeCosts[type] * (usedCounts[type] + 1);
  }

  public int costOf(int type) { return getCost(type); }

  //---------------------------------------------------------------------------------
  // Categories: experience and the levels that Catalog's cumulative costs give it.
  /** The level of category i for its experience plus extra. */
  public int getRank(int i, int extra)
  {
    long value = experience[i] + extra;
    int level = 0;
    while(level < 99 && Catalog.getCumulativeCost(level + 1) <= value)
    {
      ++level;
    }
    return level;
  }

  public int level(int i, int extra) { return getRank(i, extra); }
  public int statLevel(int i, int extra) { return getRank(i, extra); }

  public long getValueOf(int i)
  {
    return experience[i];
  }

  public long experience(int i) { return getValueOf(i); }

  /** Adds experience to category i. */
  public void addStat(int i, int value)
  {
    experience[i] += value;
    refreshLevels();
  }

  private void refreshLevels()
  {
    for(int i=0; i<CATEGORIES; ++i)
    {
      levels[i] = getRank(i, 0);
    }
  }

  /** The stat bonuses the category levels give: attack, defense, magic, speed. */
  public int[] stats()
  {
    int[] res = new int[CATEGORIES];
    for(int i=0; i<CATEGORIES; ++i)
    {
      res[i] = levels[i] * 2;
    }
    return res;
  }

  //---------------------------------------------------------------------------------
  // Stats with the intelligence rate applied (as the research result projects them).
  public int speed()
  {
    return speed + speed * intelligence / 100;
  }

  public int attack()
  {
    return attack + attack * intelligence / 100;
  }

  public int totalSpeed() { return speed(); }

  public int totalMagic()
  {
    return magic + magic * intelligence / 100;
  }

  public int getShield()
  {
    return defense;
  }

  //---------------------------------------------------------------------------------
  // Rank, staff and the sortie limits.
  public int getRank()
  {
    return rank;
  }

  public int getStaffCount() { return getRank(); }

  public String getTitle()
  {
    return titles[Math.min(rank, titles.length - 1)];
  }

  /** Knowledge points free for a sortie. */
  public int getAvailableMembers()
  {
    return points;
  }

  public int stock() { return getAvailableMembers(); }

  public int memberLimit()
  {
    return memberLimit;
  }

  /** Sortie rows: one more for every two ranks, up to 3. */
  public int getUnitCount()
  {
    return Math.min(3, 1 + rank / 2);
  }

  public int getTotal() { return getUnitCount(); }
  public int maxRows() { return getUnitCount(); }

  //---------------------------------------------------------------------------------
  // Planets and districts.
  public Planet getCurrentPlanet()
  {
    return Game.getInstance().planets[planetIndex];
  }

  public Planet currentPlanet() { return getCurrentPlanet(); }

  /** The district the player is in (the shop whose title the repair house shows). */
  public District getShop()
  {
    District[] districts = Game.getInstance().districts;
    for(int i=0; i<districts.length; ++i)
    {
      if(districts[i].id == currentId) return districts[i];
    }
    return districts[0];
  }

  /** Moves to the map tile; the planet there becomes the current one. */
  public void select(Actor tile, boolean travel)
  {
    position.x = tile.x * 4096;
    position.y = tile.y * 4096;
    planetIndex = Game.getInstance().planetAt(tile.x, tile.y).index;
    moveState = travel ? 1 : 0;
  }

  //---------------------------------------------------------------------------------
  public void save(OutputStream out)
  {
    Game.writeLong(out, money);
    for(int p=0; p<PERIODS; ++p)
    {
      for(int c=0; c<ledger[p].length; ++c)
      {
        Game.writeLong(out, ledger[p][c][0]);
        Game.writeLong(out, ledger[p][c][1]);
      }
    }
    int[] values = { points, rank, score, stage, period, weeks, penaltyCount, battles, wipeouts,
        slotCount, memberLimit, intelligence, speed, hp, attack, defense, magic, moveState, planetIndex,
        homePlanet, currentId, lastSpotId, targetDistrict, position.x, position.y, panPos.x, panPos.y };
    Game.writeInts(out, values);
    Game.writeLong(out, progressTime);
    Game.writeLong(out, progressTotal);
    Game.writeLong(out, visitorsDefault);
    Game.writeLong(out, visitorsSpecial);
    for(int i=0; i<CATEGORIES; ++i)
    {
      Game.writeLong(out, experience[i]);
    }
    Game.writeInts(out, unlocked);
    Game.writeInts(out, members);
    Game.writeInts(out, usedCounts);
    Game.writeInts(out, expeditionParams);
  }

  public void load(InputStream in)
  {
    money = Game.readLong(in);
    for(int p=0; p<PERIODS; ++p)
    {
      for(int c=0; c<ledger[p].length; ++c)
      {
        ledger[p][c][0] = Game.readLong(in);
        ledger[p][c][1] = Game.readLong(in);
      }
    }
    int[] v = new int[27];
    Game.readInts(in, v);
    points = v[0]; rank = v[1]; score = v[2]; stage = v[3]; period = v[4]; weeks = v[5];
    penaltyCount = v[6]; battles = v[7]; wipeouts = v[8]; slotCount = v[9]; memberLimit = v[10];
    intelligence = v[11]; speed = v[12]; hp = v[13]; attack = v[14]; defense = v[15]; magic = v[16];
    moveState = v[17]; planetIndex = v[18]; homePlanet = v[19]; currentId = v[20]; lastSpotId = v[21];
    targetDistrict = v[22]; position.x = v[23]; position.y = v[24]; panPos.x = v[25]; panPos.y = v[26];
    progressTime = Game.readLong(in);
    progressTotal = Game.readLong(in);
    visitorsDefault = Game.readLong(in);
    visitorsSpecial = Game.readLong(in);
    for(int i=0; i<CATEGORIES; ++i)
    {
      experience[i] = Game.readLong(in);
    }
    refreshLevels();
    Game.readInts(in, unlocked);
    Game.readInts(in, members);
    Game.readInts(in, usedCounts);
    Game.readInts(in, expeditionParams);
  }
}
