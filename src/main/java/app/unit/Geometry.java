package app.unit;

/**
 * Places the units of a sortie formation in the preview box: rows stand 12 pixels apart around
 * the box's middle, and each row and column shifts the unit sideways like the isometric map.
 */
public final class Geometry
{
  //---------------------------------------------------------------------------------
  private static final int CENTER_Y = 112;
  private static final int ROW_STEP = 12;
  private static final int COLUMN_STEP = 16;
  private static final int ROW_SHIFT = 6;

  //---------------------------------------------------------------------------------
  private Geometry()
  {
  }

  /** X of the unit in a column and row; row 0, column 0 is 0. */
  public static int formationX(int column, int row)
  {
    return column * COLUMN_STEP - row * ROW_SHIFT;
  }

  /** Y of a row in a formation of rowCount rows, centred: 3 rows give 100, 112 and 124. */
  public static int formationY(int row, int rowCount)
  {
    return CENTER_Y + row * ROW_STEP - (rowCount - 1) * ROW_STEP / 2;
  }
}
