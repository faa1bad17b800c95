/*
 * Stands in for the game engine's text style, parsed from the menus' spec strings
 * "size, dx, dy[, align]", e.g. "10, -5, +1" or "12, 169, , 2":
 * size is the font size; dx and dy move the text, a signed value ("+18", "-5") by that many
 * pixels and an unsigned one ("169") to that coordinate; an empty field leaves it; align, when
 * given, replaces the anchor of the draw call (2 centre, 4 right, else left).
 */
package kairo.android.ui;

public final class TextStyle
{
  //---------------------------------------------------------------------------------
  final int size;
  private final String dx;
  private final String dy;
  private final int align;

  //---------------------------------------------------------------------------------
  private TextStyle(int size, String dx, String dy, int align)
  {
    this.size = size;
    this.dx = dx;
    this.dy = dy;
    this.align = align;
  }

  public static TextStyle parse(String spec)
  {
    String[] fields = (spec + ",,,").split(",", -1);
    String size = fields[0].trim();
    String align = fields[3].trim();
    return new TextStyle(size.length() == 0 ? Font.DEFAULT_SIZE : Integer.parseInt(size), fields[1].trim(),
        fields[2].trim(), align.length() == 0 ? -1 : Integer.parseInt(align));
  }

  public static TextStyle of(String spec)
  {
    return parse(spec);
  }

  float moveX(float x)
  {
    return move(dx, x);
  }

  float moveY(float y)
  {
    return move(dy, y);
  }

  int anchor(int anchor)
  {
    return align < 0 ? anchor : align;
  }

  private static float move(String field, float value)
  {
    if(field.length() == 0)
    {
      return value;
    }
    char sign = field.charAt(0);
    if(sign == '+' || sign == '-')
    {
      return value + Integer.parseInt(field);
    }
    return Integer.parseInt(field);
  }
}
