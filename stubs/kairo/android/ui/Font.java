/*
 * Stands in for the game engine's font: a size on the JVM's default (Dialog) font, measured with
 * java.awt metrics. Japanese text shows as boxes where no CJK font is installed.
 */
package kairo.android.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class Font
{
  //---------------------------------------------------------------------------------
  public static final int DEFAULT_SIZE = 12;
  private static final java.awt.Graphics2D METRICS =
      new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

  //---------------------------------------------------------------------------------
  private int size;

  //---------------------------------------------------------------------------------
  public Font(int size)
  {
    this.size = size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public int getSize()
  {
    return size;
  }

  static java.awt.Font awt(int size)
  {
    return new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
  }

  static FontMetrics metrics(int size)
  {
    return METRICS.getFontMetrics(awt(size));
  }

  public int getHeight()
  {
    return metrics(size).getHeight();
  }

  public int stringWidth(String text)
  {
    return metrics(size).stringWidth(text);
  }

  public int measure(String text)
  {
    return stringWidth(text);
  }
}
