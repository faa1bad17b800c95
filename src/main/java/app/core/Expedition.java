package app.core;

import app.model.District;
import app.model.Enemy;
import app.model.Planet;
import kairo.android.view.BaseView;

/**
 * A sortie as the preparation screen (level 16) sets it up: kind 2 fights an enemy on a planet,
 * kind 3 patrols a district. It is a view the screen stack opens (Blueprint.open); the battle
 * itself is the engine's scene and not part of the project.
 */
public final class Expedition extends BaseView
{
  //---------------------------------------------------------------------------------
  /** The view kind of an engine scene (the menus' screens are kind 4). */
  public static final int SCENE = 2;

  //---------------------------------------------------------------------------------
  public int kind;
  public int phase;
  public int units;
  public Enemy enemy;
  public int rows;
  public Planet planet;
  public int firstMember;
  public int secondMember;
  public int points;
  public boolean auto;
  public District district;

  //---------------------------------------------------------------------------------
  public Expedition()
  {
    super(SCENE);
  }

  public void setup(int kind, int phase, int units, Enemy enemy, int rows, Planet planet,
      int firstMember, int secondMember, int points, boolean auto, District district)
  {
    this.kind = kind;
    this.phase = phase;
    this.units = units;
    this.enemy = enemy;
    this.rows = rows;
    this.planet = planet;
    this.firstMember = firstMember;
    this.secondMember = secondMember;
    this.points = points;
    this.auto = auto;
    this.district = district;
  }
}
