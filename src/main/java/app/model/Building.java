package app.model;

import app.core.Game;
import java.util.Arrays;
import kairo.android.ui.Graphics;
import kairo.android.util.RecordReader;

/**
 * A facility type that can stand on the map: its category (5 house, 1 factory, 3 lab, 6 food farm,
 * 10 souvenir shop, 8 ranch), what it costs and takes to build, what it holds or makes, its
 * footprint of map tiles and the upgrades that turn it into another type.
 */
public final class Building
{
  //---------------------------------------------------------------------------------
  public int id;
  public String name;
  public String description;
  public int category;
  // The category again; maxOutput is production; tiles and parts are the layout.
  // Set once from the record.
  public int type;
  // 0 for the types offered when a farm picks what to plant.
  public int group;
  public int image;
  public int capacity;
  // Units made in a week.
  public int production;
  public int maxOutput;
  // Zero-based; shown from 1.
  public int level;
  public int cost;
  public int duration;
  // 0 once the type may be built.
  public int lockState;
  // Footprint: one tile type per map cell, rows by columns.
  public int[][] layout;
  public int[][] tiles;
  public int[][] parts;
  // The same footprint holding the building type that stands on each cell.
  public int[][] cells;
  // Rows of {stat, minimum, new type}: a stat reaching its minimum turns the facility into the
  // new type. Stats are 0 upkeep, 1 comfort, 2 entertainment, 3 culture.
  public int[][] upgrades;

  //---------------------------------------------------------------------------------
  /**
   * Record: name, description, category, group, image, capacity, production, level, cost,
   * duration, lock state, footprint (table), upgrades (table).
   */
  public static final Building create(String record, int index)
  {
    Building res = new Building();
    RecordReader.load(record);
    res.id = index;
    res.name = RecordReader.readString();
    res.description = RecordReader.readString();
    res.category = RecordReader.readInt();
    res.type = res.category;
    res.group = RecordReader.readInt();
    res.image = RecordReader.readInt();
    res.capacity = RecordReader.readInt();
    res.production = RecordReader.readInt();
    res.maxOutput = res.production;
    res.level = RecordReader.readInt();
    res.cost = RecordReader.readInt();
    res.duration = RecordReader.readInt();
    res.lockState = RecordReader.readInt();
    res.layout = Game.readIntTable();
    res.tiles = res.layout;
    res.parts = res.layout;
    res.cells = new int[res.layout.length][];
    for(int row=0; row<res.cells.length; ++row)
    {
      res.cells[row] = new int[res.layout[row].length];
      Arrays.fill(res.cells[row], index);
    }
    res.upgrades = Game.readIntTable();
    return res;
  }

  public final int getRows()
  {
    return layout.length;
  }

  public final int getCols()
  {
    return layout[0].length;
  }

  /**
   * Draws the footprint as isometric tiles: cell (row, col) at x + 30*(col-row), y + 15*(row+col),
   * one tile-sheet frame per cell's tile type.
   */
  public final void draw(Graphics g, int x, int y)
  {
    Game game = Game.getInstance();
    for(int row=0; row<layout.length; ++row)
    {
      for(int col=0; col<layout[row].length; ++col)
      {
        game.tileSprites.draw(g, x + (col - row) * 30 + 14, y + (row + col) * 15, game.tileTypes[layout[row][col]].frame);
      }
    }
  }

  public final void drawPreview(Graphics g, int x, int y)
  {
    draw(g, x, y);
  }
}
