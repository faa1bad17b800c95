/*
 * Stands in for the game engine's draw surface.
 * It paints with java.awt.Graphics2D on one screen image of Display's size, which the Window
 * shows scaled up. Coordinates are relative to the origin (setOrigin, translate); text is placed
 * by its top-left corner and an anchor (2 centre, 4 right, anything else left). The menus call
 * most members under several names: each concept has one implementation here and every other
 * spelling is a one-line delegation to it. The rectangle of the last button, list row or caption
 * drawn is kept in lastRect (also lastBounds, buttonRect, lastButton, caption): {x, y, w, h},
 * relative to the origin.
 */
package kairo.android.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import kairo.android.geom.FixedPoint;

public final class Graphics
{
  //---------------------------------------------------------------------------------
  public static final int COLOR_TEXT = 0x1E1E1E;
  public static final int TEXT = COLOR_TEXT;
  public static final int TEXT_COLOR = COLOR_TEXT;
  public static final int COLOR_LABEL = 0x1C1CFF;
  public static final int TEXT_LABEL = COLOR_LABEL;
  // Column headings and captions just under a window's title bar, on its light panel.
  public static final int COLOR_HEADER = 0x203C78;
  // The headings and rows that the special-unit storage, the tourist card and the repair house
  // (TEXT_TITLE, WHITE) draw on light panels: the text colour.
  public static final int TEXT_TITLE = COLOR_TEXT;
  public static final int WHITE = COLOR_TEXT;
  public static final int COLOR_HIGHLIGHT = 0xFF5A00;
  public static final int COLOR_SELECT = COLOR_HIGHLIGHT;
  public static final int COLOR_SELECTED = COLOR_HIGHLIGHT;
  public static final int TEXT_SELECTED = COLOR_HIGHLIGHT;
  public static final int TEXT_OUTLINE = COLOR_HIGHLIGHT;
  public static final int COLOR_CURSOR = 0xFF9D12;
  public static final int CURSOR = COLOR_CURSOR;
  public static final int CURSOR_COLOR = COLOR_CURSOR;
  public static final int COLOR_DIM = 0x808080;
  public static final int COLOR_VALUE = 0x0000FF;
  public static final int GREEN = 0x00A000;
  public static final int POSITIVE = GREEN;
  public static final int SHADOW_COLOR = 0x000000;

  /** Text styles for setStyle: each picks a text colour (STYLE_COLORS). */
  public static final int STYLE_NORMAL = 0;
  public static final int STYLE_PLAIN = 1;
  public static final int STYLE_DIM = 2;
  public static final int STYLE_RIGHT = 3;
  public static final int STYLE_FOCUS = 4;
  private static final int[] STYLE_COLORS = { COLOR_TEXT, COLOR_TEXT, COLOR_DIM, 0xD00000, COLOR_CURSOR };

  /** Blank sprite-sheet pages are drawn as a plain grey frame of the region's size. */
  private static final int PLACEHOLDER = 0xA0A0A0;
  /** A list row (drawListItem) starts here, where the sortie list's rows begin. */
  private static final int LIST_X = 103;
  /** setCaption puts its button at the lower right: the right edge of the value column, last line. */
  private static final int CAPTION_RIGHT = 218;
  private static final int CAPTION_Y = 186;

  //---------------------------------------------------------------------------------
  private static int offsetX;
  private static int offsetY;

  //---------------------------------------------------------------------------------
  private final BufferedImage image;
  private final Graphics2D surface;
  private int originX;
  private int originY;
  private int color;
  private Font font = new Font(Font.DEFAULT_SIZE);
  public final int[] lastRect = new int[4];
  public final int[] lastBounds = lastRect;
  public final int[] buttonRect = lastRect;
  public final int[] lastButton = lastRect;
  public final int[] caption = lastRect;

  //---------------------------------------------------------------------------------
  /** A draw surface on a new screen image of Display's size. */
  public Graphics()
  {
    image = new BufferedImage(Display.getWidth(), Display.getHeight(), BufferedImage.TYPE_INT_RGB);
    surface = image.createGraphics();
    surface.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    setColor(COLOR_TEXT);
  }

  public BufferedImage getImage()
  {
    return image;
  }

  //---------------------------------------------------------------------------------
  // colour and blend

  public static int rgb(int r, int g, int b)
  {
    return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
  }

  public void setColor(int rgb)
  {
    color = rgb & 0xFFFFFF;
    surface.setColor(new Color(color));
  }

  public void setColor(int r, int g, int b)
  {
    setColor(rgb(r, g, b));
  }

  public void setRgb(int r, int g, int b)
  {
    setColor(r, g, b);
  }

  public void setRGB(int r, int g, int b)
  {
    setColor(r, g, b);
  }

  public void setColorRgb(int r, int g, int b)
  {
    setColor(r, g, b);
  }

  int colorNow()
  {
    return color;
  }

  public void setStyle(int style)
  {
    setColor(styleColor(style));
  }

  static int styleColor(int style)
  {
    return STYLE_COLORS[style];
  }

  /**
   * Mode 0 paints opaque; any other mode blends the source at src/255 over what is there (the
   * menus pass dst = 255 - src, which is exactly that).
   */
  public void setBlend(int mode, int src, int dst)
  {
    float alpha = mode == 0 ? 1f : Math.max(0, Math.min(255, src)) / 255f;
    surface.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
  }

  //---------------------------------------------------------------------------------
  // origin

  public void setOrigin(int x, int y)
  {
    originX = x;
    originY = y;
  }

  public void translate(int x, int y)
  {
    originX += x;
    originY += y;
  }

  /** Puts the origin at x, y on the screen: the patrol bonus lays its panel and then its bottom bars so. */
  public static void translate(Graphics g, int x, int y)
  {
    g.setOrigin(x, y);
  }

  public static void moveOrigin(Graphics g, int x, int y)
  {
    g.translate(x, y);
  }

  public int getOriginX()
  {
    return originX;
  }

  public int getOriginY()
  {
    return originY;
  }

  public int getTranslateX()
  {
    return getOriginX();
  }

  public int getTranslateY()
  {
    return getOriginY();
  }

  /** The offset of the layout on the display, in 1/4096 pixel; begin and end apply and undo it. */
  public static void setOffset(int x, int y)
  {
    offsetX = x;
    offsetY = y;
  }

  public static void begin(Graphics g)
  {
    g.translate(-offsetX / 4096, -offsetY / 4096);
  }

  public static void end(Graphics g)
  {
    g.translate(offsetX / 4096, offsetY / 4096);
  }

  /**
   * Puts a w x h box into an areaW x areaH area at x, y: anchor 2 centres it, 4 puts it at the
   * right edge (and 2 also centres it vertically). Returns the box's {x, y}.
   */
  public static int[] clipAround(int w, int h, int x, int y, int areaW, int areaH, int anchor)
  {
    return new int[] { (int)alignX(x, w - areaW, anchor), (anchor & 2) != 0 ? y + (areaH - h) / 2 : y };
  }

  public static void transform(FixedPoint view, FixedPoint target, int width, int height, int percent)
  {
    Panel.project(view, target, width, height, percent);
  }

  //---------------------------------------------------------------------------------
  // clip and frame state

  public void setClip(float x, float y, float w, float h)
  {
    surface.setClip((int)x + originX, (int)y + originY, (int)w, (int)h);
  }

  public void clipRect(float x, float y, float w, float h)
  {
    setClip(x, y, w, h);
  }

  public void setClipRect(float x, float y, float w, float h)
  {
    setClip(x, y, w, h);
  }

  public void clipTo(float x, float y, float w, float h)
  {
    setClip(x, y, w, h);
  }

  public void clipWithin(float x, float y, float w, float h)
  {
    setClip(x, y, w, h);
  }

  public void resetClip()
  {
    surface.setClip(null);
  }

  public void clearClip()
  {
    resetClip();
  }

  public void restoreClip()
  {
    resetClip();
  }

  public void resetState()
  {
    resetClip();
  }

  public void restore()
  {
    resetClip();
  }

  /** Closes a frame: the next one starts with no clip, the origin at 0, 0 and opaque paint. */
  public void endFrame()
  {
    resetClip();
    setOrigin(0, 0);
    setBlend(0, 255, 0);
  }

  //---------------------------------------------------------------------------------
  // rectangles, lines and image regions

  public void fillRect(float x, float y, float w, float h)
  {
    surface.fillRect((int)x + originX, (int)y + originY, (int)w, (int)h);
  }

  public void drawRect(float x, float y, float w, float h)
  {
    surface.drawRect((int)x + originX, (int)y + originY, (int)w, (int)h);
  }

  public void drawBox(int x, int y, int w, int h)
  {
    drawRect(x, y, w, h);
  }

  public void drawLine(float x1, float y1, float x2, float y2)
  {
    surface.drawLine((int)x1 + originX, (int)y1 + originY, (int)x2 + originX, (int)y2 + originY);
  }

  /** Clears to black, whatever the colour and blend. */
  public void clearRect(float x, float y, float w, float h)
  {
    java.awt.Composite composite = surface.getComposite();
    surface.setComposite(AlphaComposite.Src);
    surface.setColor(Color.BLACK);
    fillRect(x, y, w, h);
    surface.setComposite(composite);
    setColor(color);
  }

  /** Draws the w x h region at sx, sy of a page; the pages are blank, so a plain grey frame. */
  public void drawRegion(Panel page, float x, float y, int sx, int sy, int w, int h)
  {
    if(w <= 0 || h <= 0)
    {
      return;
    }
    surface.setColor(new Color(PLACEHOLDER));
    drawRect(x, y, w - 1, h - 1);
    setColor(color);
  }

  public void draw(Panel page, float x, float y, int sx, int sy, int w, int h)
  {
    drawRegion(page, x, y, sx, sy, w, h);
  }

  //---------------------------------------------------------------------------------
  // fonts

  public Font getFont()
  {
    return font;
  }

  public Font font()
  {
    return getFont();
  }

  public void setFont(Font font)
  {
    this.font = font;
  }

  /** {x, y, w, h} of the text centred on the screen, x relative to the origin. */
  public int[] measureString(String text)
  {
    int w = font.stringWidth(text);
    return new int[] { (Display.getWidth() - w) / 2 - originX, 0, w, font.getHeight() };
  }

  //---------------------------------------------------------------------------------
  // text: one line in the current colour, by its top-left corner and anchor

  static float alignX(float x, float w, int anchor)
  {
    if((anchor & 2) != 0)
    {
      return x - w / 2;
    }
    return (anchor & 4) != 0 ? x - w : x;
  }

  /** Draws one line of text at size size in rgb, with a 1-pixel edge in edge unless edge is -1. */
  void text(int size, String text, float x, float y, int anchor, int rgb, int edge)
  {
    surface.setFont(Font.awt(size));
    FontMetrics metrics = surface.getFontMetrics();
    int left = (int)alignX(x, metrics.stringWidth(text), anchor) + originX;
    int base = (int)y + originY + metrics.getAscent();
    if(edge != -1)
    {
      surface.setColor(new Color(edge));
      for(int d = 0; d < 4; d++)
      {
        surface.drawString(text, left + (d == 0 ? -1 : d == 1 ? 1 : 0), base + (d == 2 ? -1 : d == 3 ? 1 : 0));
      }
    }
    surface.setColor(new Color(rgb));
    surface.drawString(text, left, base);
    setColor(color);
  }

  public void drawString(String text, float x, float y, int anchor)
  {
    text(font.getSize(), text, x, y, anchor, color, -1);
  }

  public void drawString(String text, float x, float y)
  {
    drawString(text, x, y, 0);
  }

  public void drawText(String text, float x, float y)
  {
    drawString(text, x, y, 0);
  }

  public void draw(String text, float x, float y)
  {
    drawString(text, x, y, 0);
  }

  /** Reads the markup tags too: the ledger and patrol lists draw <co=...> and <po=m> with it. */
  public void drawAligned(String text, float x, float y, int anchor)
  {
    drawMarkup(text, x, y, anchor);
  }

  public void drawStringAligned(String text, float x, float y, int anchor)
  {
    drawString(text, x, y, anchor);
  }

  public void drawTextAligned(String text, float x, float y, int anchor)
  {
    drawString(text, x, y, anchor);
  }

  public void drawStringAnchored(String text, float x, float y, int anchor)
  {
    drawString(text, x, y, anchor);
  }

  public void drawLabel(String text, float x, float y, int anchor)
  {
    drawString(text, x, y, anchor);
  }

  public void draw(String text, float x, float y, int anchor)
  {
    drawString(text, x, y, anchor);
  }

  /** The text in the current colour with a 1-pixel edge in edgeColor. */
  public void draw(String text, float x, float y, int edgeColor, int anchor)
  {
    text(font.getSize(), text, x, y, anchor, color, edgeColor & 0xFFFFFF);
  }

  /** A number that ends at x. */
  public void drawNumber(long value, float x, float y)
  {
    drawString(String.valueOf(value), x, y, 4);
  }

  public void drawString(TextStyle style, String text, float x, float y, int anchor)
  {
    drawStyledTextAligned(style, text, x, y, anchor);
  }

  public void drawString(TextStyle style, String text, float x, float y)
  {
    drawStyledTextAligned(style, text, x, y, 0);
  }

  public void drawStyled(TextStyle style, String text, float x, float y)
  {
    drawStyledTextAligned(style, text, x, y, 0);
  }

  public void drawStyledText(TextStyle style, String text, float x, float y)
  {
    drawStyledTextAligned(style, text, x, y, 0);
  }

  public void drawTextLine(TextStyle style, String text, float x, float y)
  {
    drawStyledTextAligned(style, text, x, y, 0);
  }

  public void draw(TextStyle style, String text, float x, float y)
  {
    drawStyledTextAligned(style, text, x, y, 0);
  }

  public void draw(TextStyle style, String text, float x, float y, int anchor)
  {
    drawStyledTextAligned(style, text, x, y, anchor);
  }

  public void drawStyledAligned(TextStyle style, String text, float x, float y, int anchor)
  {
    drawStyledTextAligned(style, text, x, y, anchor);
  }

  public void drawStyledTextAligned(TextStyle style, String text, float x, float y, int anchor)
  {
    text(style.size, text, style.moveX(x), style.moveY(y), style.anchor(anchor), color, -1);
  }

  public void drawStyledString(TextStyle style, String text, float x, float y, int anchor)
  {
    drawStyledTextAligned(style, text, x, y, anchor);
  }

  /** Lines split at '\n', each placed by the anchor; reads the markup tags (the item-use message has <co=...>). */
  public void drawWrapped(String text, float x, float y, int anchor)
  {
    drawMarkup(text, x, y, anchor);
  }

  /**
   * Fits the text into width: flag 256 squeezes a wider text to the width, otherwise whatever
   * passes the width is cut off.
   */
  public void drawStringInWidth(String text, float x, float y, int width, int flags)
  {
    int w = font.stringWidth(text);
    if(w <= width)
    {
      drawString(text, x, y, 0);
      return;
    }
    java.awt.geom.AffineTransform transform = surface.getTransform();
    Shape clip = surface.getClip();
    if((flags & 256) != 0)
    {
      surface.translate(x + originX, 0);
      surface.scale(width / (double)w, 1);
      surface.translate(-x - originX, 0);
    }
    else
    {
      surface.clipRect((int)x + originX, (int)y + originY, width, font.getHeight());
    }
    drawString(text, x, y, 0);
    surface.setTransform(transform);
    surface.setClip(clip);
  }

  //---------------------------------------------------------------------------------
  // markup: <co=r,g,b> or <co=rrggbb> ... </co> colour a run, <br> breaks the line, <po=c> or
  // <po=m> centres the lines from there on x (<po=r> puts their ends there); any other tag is
  // dropped

  private void markup(int size, String text, float x, float y, int anchor)
  {
    String[] lines = text.replace("<br>", "\n").split("\n", -1);
    FontMetrics metrics = surface.getFontMetrics(Font.awt(size));
    int lineAnchor = anchor;
    for(int i = 0; i < lines.length; i++)
    {
      ArrayList<Object> runs = new ArrayList<Object>();
      int rgb = color;
      int width = 0;
      String line = lines[i];
      int at = 0;
      while(at < line.length())
      {
        int open = line.indexOf('<', at);
        int close = open < 0 ? -1 : line.indexOf('>', open);
        int end = close < 0 ? line.length() : open;
        if(end > at)
        {
          String run = line.substring(at, end);
          runs.add(run);
          runs.add(rgb);
          width += metrics.stringWidth(run);
        }
        if(close < 0)
        {
          break;
        }
        String tag = line.substring(open + 1, close);
        if(tag.startsWith("co="))
        {
          rgb = parseColor(tag.substring(3));
        }
        else if(tag.equals("/co"))
        {
          rgb = color;
        }
        else if(tag.startsWith("po="))
        {
          lineAnchor = tag.startsWith("po=r") ? 4 : tag.startsWith("po=l") ? 0 : 2;
        }
        at = close + 1;
      }
      float left = alignX(x, width, lineAnchor);
      for(int r = 0; r < runs.size(); r += 2)
      {
        String run = (String)runs.get(r);
        text(size, run, left, y + i * metrics.getHeight(), 0, (Integer)runs.get(r + 1), -1);
        left += metrics.stringWidth(run);
      }
    }
  }

  private static int parseColor(String value)
  {
    if(value.indexOf(',') < 0)
    {
      return Integer.parseInt(value.trim(), 16);
    }
    String[] parts = value.split(",");
    return rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
  }

  public void drawMarkup(String text, float x, float y, int anchor)
  {
    markup(font.getSize(), text, x, y, anchor);
  }

  public void drawMarkup(String text)
  {
    drawMarkup(text, 0, 0, 0);
  }

  /** Centres each line on x (the dialog and event texts are placed at their window's middle). */
  public void drawTagged(String text, float x, float y)
  {
    drawMarkup(text, x, y, 2);
  }

  public void drawTaggedAnchored(String text, float x, float y, int anchor)
  {
    drawMarkup(text, x, y, anchor);
  }

  public void drawRichText(String text, float x, float y, int anchor)
  {
    drawMarkup(text, x, y, anchor);
  }

  public void drawMarkup(TextStyle style, String text, float x, float y, int anchor)
  {
    markup(style.size, text, style.moveX(x), style.moveY(y), style.anchor(anchor));
  }

  public void drawMarkupWithFont(TextStyle style, String text, float x, float y)
  {
    drawMarkup(style, text, x, y, 0);
  }

  //---------------------------------------------------------------------------------
  // buttons, list rows and captions: a label with padding, outlined in selectColor when
  // selected, else in color when frame is not 0; the box is kept in lastRect

  private void button(TextStyle style, String text, float x, float y, int textColor, boolean selected,
      int selectColor, int anchor, int padding, int frame)
  {
    int size = style == null ? font.getSize() : style.size;
    if(style != null)
    {
      x = style.moveX(x);
      y = style.moveY(y);
      anchor = style.anchor(anchor);
    }
    FontMetrics metrics = surface.getFontMetrics(Font.awt(size));
    int w = metrics.stringWidth(text) + padding * 2;
    lastRect[0] = (int)alignX(x, w, anchor);
    lastRect[1] = (int)y - padding;
    lastRect[2] = w;
    lastRect[3] = metrics.getHeight() + padding * 2;
    if(selected || frame != 0)
    {
      surface.setColor(new Color(selected ? selectColor : textColor));
      drawRect(lastRect[0], lastRect[1], lastRect[2] - 1, lastRect[3] - 1);
    }
    text(size, text, lastRect[0] + padding, y, 0, textColor, -1);
  }

  public void drawButton(String text, int x, int y, int textColor, boolean selected, int selectColor,
      int anchor, int padding, int frame)
  {
    button(null, text, x, y, textColor, selected, selectColor, anchor, padding, frame);
  }

  public void drawButtonLabel(String text, int x, int y, int textColor, boolean selected, int selectColor,
      int anchor, int padding, int frame)
  {
    drawButton(text, x, y, textColor, selected, selectColor, anchor, padding, frame);
  }

  public void drawTextButton(String text, int x, int y, int textColor, boolean selected, int selectColor,
      int anchor, int padding, int frame)
  {
    drawButton(text, x, y, textColor, selected, selectColor, anchor, padding, frame);
  }

  public void drawEdgedString(String text, int x, int y, int textColor, boolean selected, int selectColor,
      int anchor, int padding, int frame)
  {
    drawButton(text, x, y, textColor, selected, selectColor, anchor, padding, frame);
  }

  public void drawListLabel(TextStyle style, String text, int x, int y, int textColor, boolean selected,
      int selectColor, int anchor, int padding, int frame)
  {
    button(style, text, x, y, textColor, selected, selectColor, anchor, padding, frame);
  }

  public void drawListItem(String text, int y, int textColor, boolean selected, int selectColor)
  {
    drawButton(text, LIST_X, y, textColor, selected, selectColor, 0, 2, 0);
  }

  /** A caption button at the lower right, its text in textColor over a shadow in shadowColor. */
  public void setCaption(String text, int textColor, int shadowColor)
  {
    text(font.getSize(), text, CAPTION_RIGHT - 1, CAPTION_Y + 1, 4, shadowColor, -1);
    drawButton(text, CAPTION_RIGHT, CAPTION_Y, textColor, false, textColor, 4, 2, 0);
  }
}
