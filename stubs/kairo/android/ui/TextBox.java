/*
 * Stands in for the game engine's text box. It lays its text out in lines (breaking at '\n' and
 * "<br>", and where a line would pass the box's width unless made with wrap false; a position tag
 * such as <po=c> places the lines from there on in the box's width), types it out
 * over its duration, one update per frame of Window.FRAME_MILLIS, shows the page of lineCount
 * lines (or as many as its height holds) that the typing has reached, draws any part of it
 * scrolled, and says when all of it is out. With no duration the whole text shows at once.
 */
package kairo.android.ui;

import java.util.ArrayList;

public final class TextBox
{
  //---------------------------------------------------------------------------------
  private String text = "";
  private int width;
  private int height;
  private int fontSize = Font.DEFAULT_SIZE;
  private final boolean wrap;
  private int color = -1;
  private int spacing = 2;
  private int lineCount;
  private int align;
  private int maxLength = Integer.MAX_VALUE;
  private int duration;
  private int elapsed;
  private String[] lines;
  // Each line's alignment from the position tags before it (<po=c>, <po=m> centred, <po=r> right,
  // <po=l> left); -1: the box's.
  private int[] lineAligns;

  //---------------------------------------------------------------------------------
  public TextBox()
  {
    this(true);
  }

  /** A box whose lines also break at its width (wrap), or only at line breaks. */
  public TextBox(boolean wrap)
  {
    this.wrap = wrap;
  }

  public void setSize(float width, float height)
  {
    this.width = (int)width;
    this.height = (int)height;
    lines = null;
  }

  public void setPosition(float width, float height)
  {
    setSize(width, height);
  }

  public void setFontSize(int size)
  {
    fontSize = size;
    lines = null;
  }

  /** The text colour; until one is set the box draws in the Graphics' colour. */
  public void setColor(int rgb)
  {
    color = rgb & 0xFFFFFF;
  }

  public void setStyle(int style)
  {
    setColor(Graphics.styleColor(style));
  }

  public void setLineSpacing(int spacing)
  {
    this.spacing = spacing;
  }

  public void setSpacing(int spacing)
  {
    setLineSpacing(spacing);
  }

  /** Lines to a page; 0 takes as many as the height holds, or all of them without a height. */
  public void setLineCount(int count)
  {
    lineCount = count;
  }

  /** Places each line in the box's width: 2 centred, 4 at the right, anything else at the left. */
  public void setAlign(int align)
  {
    this.align = align;
  }

  public void setMaxLength(int length)
  {
    maxLength = length;
    setText(text);
  }

  /** Milliseconds the typing of the whole text takes. */
  public void setDuration(int millis)
  {
    duration = millis;
  }

  public void setInterval(int millis)
  {
    setDuration(millis);
  }

  public void setWait(int millis)
  {
    setDuration(millis);
  }

  /** Sets the text and starts typing it from the first character. */
  public void setText(String text)
  {
    this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    elapsed = 0;
    lines = null;
  }

  /** One frame of typing. */
  public void update()
  {
    if(!isFinished())
    {
      elapsed += Window.FRAME_MILLIS;
    }
  }

  /** Shows the whole text at once. */
  public void skip()
  {
    elapsed = duration;
  }

  public void show()
  {
    skip();
  }

  public boolean isFinished()
  {
    return typed() >= length();
  }

  public boolean isComplete()
  {
    return isFinished();
  }

  //---------------------------------------------------------------------------------
  /** Breaks the text into lines no wider than the box. */
  public void layout()
  {
    ArrayList<String> result = new ArrayList<String>();
    ArrayList<Integer> aligns = new ArrayList<Integer>();
    int position = -1;
    Font font = new Font(fontSize);
    String[] paragraphs = text.replace("<br>", "\n").split("\n", -1);
    for(int i = 0; i < paragraphs.length; i++)
    {
      String rest = paragraphs[i];
      for(int tag = rest.indexOf("<po="); tag >= 0 && rest.indexOf('>', tag) > 0; tag = rest.indexOf("<po="))
      {
        char to = tag + 4 < rest.length() ? rest.charAt(tag + 4) : 'c';
        position = to == 'r' ? 4 : to == 'l' ? 0 : 2;
        rest = rest.substring(0, tag) + rest.substring(rest.indexOf('>', tag) + 1);
      }
      while(wrap && width > 0 && rest.length() > 1 && font.stringWidth(rest) > width)
      {
        int end = rest.length() - 1;
        while(end > 1 && font.stringWidth(rest.substring(0, end)) > width)
        {
          end--;
        }
        result.add(rest.substring(0, end));
        aligns.add(position);
        rest = rest.substring(end);
      }
      result.add(rest);
      aligns.add(position);
    }
    lines = result.toArray(new String[result.size()]);
    lineAligns = new int[aligns.size()];
    for(int i = 0; i < lineAligns.length; i++)
    {
      lineAligns[i] = aligns.get(i);
    }
  }

  private String[] lines()
  {
    if(lines == null)
    {
      layout();
    }
    return lines;
  }

  private int length()
  {
    int length = 0;
    String[] all = lines();
    for(int i = 0; i < all.length; i++)
    {
      length += all[i].length();
    }
    return length;
  }

  /** Characters typed so far. */
  private int typed()
  {
    int length = length();
    return duration <= 0 || elapsed >= duration ? length : (int)((long)length * elapsed / duration);
  }

  private int pitch()
  {
    return fontSize + spacing;
  }

  public int getTextHeight()
  {
    return lines().length * pitch() - spacing;
  }

  private int pageLines()
  {
    if(lineCount > 0)
    {
      return lineCount;
    }
    return height > 0 ? Math.max(1, (height + spacing) / pitch()) : Math.max(1, lines().length);
  }

  /** Draws the typed part of one line of the box at x, y (the box's top-left corner). */
  private void drawLine(Graphics g, int line, float x, float y, int shown)
  {
    String part = lines[line].substring(0, Math.max(0, Math.min(lines[line].length(), shown)));
    int anchor = lineAligns[line] < 0 ? align : lineAligns[line];
    float at = (anchor & 2) != 0 ? x + width / 2 : (anchor & 4) != 0 ? x + width : x;
    g.text(fontSize, part, at, y, anchor, color == -1 ? g.colorNow() : color, -1);
  }

  /** Draws the page the typing has reached. */
  public void draw(Graphics g, float x, float y)
  {
    String[] all = lines();
    int typed = typed();
    int line = 0;
    int before = 0;
    while(line < all.length - 1 && before + all[line].length() < typed)
    {
      before += all[line].length();
      line++;
    }
    int first = line / pageLines() * pageLines();
    int shown = typed;
    for(int i = 0; i < first; i++)
    {
      shown -= all[i].length();
    }
    for(int i = first; i < all.length && i < first + pageLines(); i++)
    {
      drawLine(g, i, x, y + (i - first) * pitch(), shown);
      shown -= all[i].length();
    }
  }

  /** Draws the typed text moved up by offset pixels, only the lines that lie wholly in the box. */
  public void drawScrolled(Graphics g, float x, float y, int offset)
  {
    String[] all = lines();
    int shown = typed();
    for(int i = 0; i < all.length; i++)
    {
      int top = i * pitch() - offset;
      if(top >= 0 && (height <= 0 || top + fontSize <= height))
      {
        drawLine(g, i, x, y + top, shown);
      }
      shown -= all[i].length();
    }
  }

  /** Draws a text, its lines centred on x 120 of the 240 layout around y 96, in rgb. */
  public static void draw(Graphics g, String text, int rgb)
  {
    String[] parts = text.replace("<br>", "\n").split("\n", -1);
    int pitch = g.getFont().getHeight();
    for(int i = 0; i < parts.length; i++)
    {
      g.text(g.getFont().getSize(), parts[i], Display.LAYOUT / 2, 96 - parts.length * pitch / 2 + i * pitch, 2,
          rgb & 0xFFFFFF, -1);
    }
  }
}
