package app.core;

import app.entity.Actor;
import app.entity.Meter;
import app.model.ActorSprite;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.ui.Graphics;
import kairo.android.util.RecordReader;

/**
 * The town map: one object whichever name a menu reads it by (Game's map, town, world, builder).
 * Every cell of the grid holds a tile Actor; a facility is the tile at its top-left corner, and
 * the other tiles it covers carry its type id and an occupant mark. An Actor's col and row are
 * its cell, its x and y the map pixel position of the cell's tile.
 */
public final class Town
{
  //---------------------------------------------------------------------------------
  /**
   * A cell's tile on the map: isometric, a column 30 right and 15 down, a row 30 left and 15 down;
   * its diamond fills TILE_W x TILE_H pixels from its position.
   */
  public static final int TILE_W = 60;
  public static final int TILE_H = 30;
  /** The facility category that houses the units. */
  public static final int HOUSE = 5;
  /** Frames one run of an effect lasts. */
  public static final int EFFECT_FRAMES = 20;

  //---------------------------------------------------------------------------------
  public Actor[][] tiles;
  public Actor[][] cells;
  /** The facilities, in the order they were placed. */
  public final Vector actors = new Vector();
  public int level;
  /** The recovery price scale, which the colony stage raises. */
  public int scale = 1;
  public int slotCount;
  public boolean paused;
  /** The field scene's layers: 0 holds the unit groups, 1 the actors that carry items. */
  public final Layer[] layers = { new Layer(), new Layer() };
  /** Effects shown over the map: {kind, x, y, frames left}. */
  public final Vector effects = new Vector();

  /** A layer of the field scene. */
  public static final class Layer
  {
    public Vector[] groups = new Vector[0];
    public ActorSprite[] actors = new ActorSprite[0];
  }

  //---------------------------------------------------------------------------------
  /**
   * Builds a new town from data/town.txt [start]: rows, columns, level, slotCount, then the
   * facilities as a table of {type id, row, column, units}.
   */
  public void reset()
  {
    RecordReader.load("town/start");
    int rows = RecordReader.readInt();
    int cols = RecordReader.readInt();
    level = RecordReader.readInt();
    slotCount = RecordReader.readInt();
    int[][] placed = Game.readIntTable();
    build(rows, cols);
    for(int i=0; i<placed.length; ++i)
    {
      Actor actor = tiles[placed[i][1]][placed[i][2]];
      place(actor, placed[i][0], 0, true, false);
      actor.units = placed[i][3];
    }
    setLevel(level);
    paused = false;
  }

  private void build(int rows, int cols)
  {
    tiles = new Actor[rows][cols];
    cells = tiles;
    actors.removeAllElements();
    Game.getInstance().troops.entries.removeAllElements();
    for(int r=0; r<rows; ++r)
    {
      for(int c=0; c<cols; ++c)
      {
        tiles[r][c] = new Actor(c, r);
      }
    }
    Game.getInstance().tiles = tiles;
  }

  //---------------------------------------------------------------------------------
  /** Makes actor's tile the facility typeId and marks the tiles it covers. */
  public void place(Actor actor, int typeId, int direction, boolean occupy, boolean refresh)
  {
    actor.build(typeId);
    mark(actor, typeId, occupy ? 1 : 0);
    if(actors.indexOf(actor) < 0)
    {
      actors.addElement(actor);
      if(actor.getType().category == HOUSE)
      {
        Game.getInstance().troops.entries.addElement(actor);
      }
    }
  }

  private void mark(Actor actor, int typeId, int occupant)
  {
    int rows = actor.getType().getRows();
    int cols = actor.getType().getCols();
    for(int r=actor.row; r<actor.row + rows && r<tiles.length; ++r)
    {
      for(int c=actor.col; c<actor.col + cols && c<tiles[r].length; ++c)
      {
        tiles[r][c].typeId = typeId;
        tiles[r][c].occupant = occupant;
      }
    }
  }

  /** Takes the facility off the map: its tiles become free ground again. */
  public void remove(Actor actor, int dx, int dy, boolean keep, boolean refresh)
  {
    mark(actor, -1, 0);
    actors.removeElement(actor);
    Game.getInstance().troops.entries.removeElement(actor);
  }

  public void refresh(Actor actor, int dx, int dy, boolean keep, boolean refresh) { remove(actor, dx, dy, keep, refresh); }
  public void demolish(Actor actor, int dx, int dy, boolean keep, boolean refresh) { remove(actor, dx, dy, keep, refresh); }

  //---------------------------------------------------------------------------------
  /** Every facility of the town. */
  public Vector getFacilities()
  {
    Vector res = new Vector();
    for(int i=0; i<actors.size(); ++i)
    {
      res.addElement(actors.elementAt(i));
    }
    return res;
  }

  /** The facilities of the given category. */
  public Vector findActors(int category)
  {
    Vector res = new Vector();
    for(int i=0; i<actors.size(); ++i)
    {
      Actor actor = (Actor)actors.elementAt(i);
      if(actor.getType().category == category) res.addElement(actor);
    }
    return res;
  }

  /** The facilities of the given building type. */
  public Vector findBuildings(int type)
  {
    Vector res = new Vector();
    for(int i=0; i<actors.size(); ++i)
    {
      Actor actor = (Actor)actors.elementAt(i);
      if(actor.getType().type == type) res.addElement(actor);
    }
    return res;
  }

  //---------------------------------------------------------------------------------
  /** The map level opens the map: each level shows a third more of its rows. */
  public void setLevel(int level)
  {
    this.level = level;
    int[] bounds = Game.getInstance().layout.bounds;
    bounds[0] = 0;
    bounds[1] = 0;
    bounds[2] = (tiles[0].length + tiles.length) * TILE_W / 2;
    bounds[3] = (tiles[0].length + Math.min(tiles.length, tiles.length * (level + 1) / 3)) * TILE_H / 2;
  }

  /** The colony stage sets the recovery price scale; refresh re-marks every facility. */
  public void applyStage(int stage, boolean refresh)
  {
    scale = stage + 1;
    if(refresh)
    {
      for(int i=0; i<actors.size(); ++i)
      {
        Actor actor = (Actor)actors.elementAt(i);
        mark(actor, actor.typeId, 1);
      }
    }
  }

  public void addEffect(int kind, int x, int y, int frames)
  {
    effects.addElement(new int[] { kind, x, y, EFFECT_FRAMES * frames });
  }

  /** Advances the field scene's actors and effects unless it is paused. */
  public void update()
  {
    if(paused) return;
    for(int i=effects.size() - 1; i>=0; --i)
    {
      int[] effect = (int[])effects.elementAt(i);
      if(--effect[3] <= 0) effects.removeElementAt(i);
    }
    for(int i=0; i<layers[1].actors.length; ++i)
    {
      if(layers[1].actors[i] != null) layers[1].actors[i].update();
    }
  }

  //---------------------------------------------------------------------------------
  // Placeholder drawing of the map (the engine's field renderer is not part of the project):
  // the ground and the facilities as the diamonds of their tiles, and the markers, all relative
  // to the view.
  public void draw(Graphics g)
  {
    View view = Game.getInstance().view;
    g.setColor(0);
    g.fillRect(0, 0, view.bounds.width, view.bounds.height);
    fillTiles(g, 0x80B060, false);
  }

  /** The facilities: the tiles that carry a facility's type id. */
  public void drawObjects(Graphics g, boolean all)
  {
    fillTiles(g, 0x906040, true);
  }

  /**
   * Fills the diamond of each tile (only the facilities' when built), a pixel inside its edge,
   * one line of pixels at a time.
   */
  private void fillTiles(Graphics g, int color, boolean built)
  {
    View view = Game.getInstance().view;
    g.setColor(color);
    for(int r=0; r<tiles.length; ++r)
    {
      for(int c=0; c<tiles[r].length; ++c)
      {
        if(built && tiles[r][c].typeId < 0) continue;
        int x = tiles[r][c].x - view.position.x / 4096;
        int y = tiles[r][c].y - view.position.y / 4096;
        for(int i=1; i<TILE_H; ++i)
        {
          int half = Math.min(i, TILE_H - i) * TILE_W / TILE_H;
          g.fillRect(x + TILE_W / 2 - half + 1, y + i, 2 * half - 2, 1);
        }
      }
    }
  }

  public void drawOverlay(Graphics g, boolean all) { drawObjects(g, all); }
  public void drawBackground(Graphics g, boolean all) { drawObjects(g, all); }
  public void drawForeground(Graphics g, boolean top, boolean markers) { drawLayer(g, top, markers); }

  /** The effects, and the markers when markers is set. */
  public void drawLayer(Graphics g, boolean top, boolean markers)
  {
    View view = Game.getInstance().view;
    g.setColor(0xFFFF80);
    for(int i=0; i<effects.size(); ++i)
    {
      int[] effect = (int[])effects.elementAt(i);
      g.drawRect(effect[1] - view.position.x / 4096 - 4, effect[2] - view.position.y / 4096 - 4, 8, 8);
    }
    if(!markers) return;
    Vector meters = Game.getInstance().meters;
    g.setColor(0xFF4040);
    for(int i=0; i<meters.size(); ++i)
    {
      Meter meter = (Meter)meters.elementAt(i);
      g.fillRect(meter.getX() - view.position.x / 4096 - 2, meter.getY() - view.position.y / 4096 - 2, 4, 4);
    }
  }

  //---------------------------------------------------------------------------------
  public void save(OutputStream out)
  {
    Game.writeInts(out, new int[] { tiles.length, tiles[0].length, level, scale, slotCount, actors.size() });
    for(int i=0; i<actors.size(); ++i)
    {
      Actor actor = (Actor)actors.elementAt(i);
      Game.writeInts(out, new int[] { actor.typeId, actor.row, actor.col });
      actor.save(out);
    }
  }

  public void load(InputStream in)
  {
    int[] head = new int[6];
    Game.readInts(in, head);
    build(head[0], head[1]);
    for(int i=0; i<head[5]; ++i)
    {
      int[] a = new int[3];
      Game.readInts(in, a);
      Actor actor = tiles[a[1]][a[2]];
      place(actor, a[0], 0, true, false);
      actor.load(in);
    }
    setLevel(head[2]);
    scale = head[3];
    slotCount = head[4];
  }
}
