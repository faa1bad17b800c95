/*
 * The base of the menu screens (FacilityScreen): one screen on the stack that Blueprint keeps.
 *
 * Life cycle. push(child) puts a child on top of the stack (Blueprint.open), which calls its
 * loadImages. From the next frame on, Blueprint runs the child's refresh once a frame, while the
 * screens below wait; every screen on the stack is drawn, the lowest first. finish() takes a
 * screen off the stack (Blueprint.close); its onLeave runs at the end of that frame's update, and
 * the screen below runs again from the next frame. The parent reads the answer the child left in
 * its own fields (FacilityScreen's dialog.scale, dialog.result, ...). push and finish return
 * whether this screen is still the one that runs (the top): false after either.
 *
 * Input. The base refresh passes this frame's touch (app.input.Icon) to applyParam: the touched
 * area's id, with its lower 16 bits as the value, then its option's group code. applyParam and
 * getValue handle the codes a screen does not handle itself: code 0 is the confirm key (the
 * buttons' ids 2 and 4), code 1 presses the Input key bit 1 << value (a volume row's minus and plus
 * areas press LEFT and RIGHT), any other code is game.config.flags[code], which game.saveConfig
 * keeps: the settings page's display, speed, BGM, sound and rotation rows are codes 6, 7, 8, 9
 * and 11 (the speed lock beside them is flag 13).
 *
 * Soft keys. setSoftKeys(left, right) and its spellings put two labels of Game's key table
 * (Game.keyCodes and its other names) on the left and right soft keys: they write
 * Game.softKeys[0] and [1], and Game.isPressed(n) tells whether the soft key showing keyCodes[n]
 * was pressed. Label "" (index 0) is no key. Key repeat is the engine Input's: isRepeated fires on
 * the press and then every few frames while the key is held.
 */
package app.menu;

import app.core.Game;
import app.input.Icon;
import java.io.IOException;
import kairo.android.ui.Display;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.util.Device;
import kairo.android.util.RecordReader;
import kairo.android.view.BaseView;

public abstract class Screen extends BaseView
{
  //---------------------------------------------------------------------------------
  /** The height of the title bar of Game.drawWindow, above a window's content. */
  private static final int WINDOW_TITLE = 24;
  private static final int MESSAGE_WIDTH = 200;
  private static final int MESSAGE_HEIGHT = 110;
  /** The unit of the game's money: ten thousand yen. */
  private static final String MONEY_UNIT = "万";

  /** The size and orientation of the device's screen, under the names the screens read. */
  protected static final Metrics display = new Metrics();
  protected static final Metrics screen = display;
  protected static final Metrics view = display;
  protected static final Metrics config = display;
  /** The settings page's columns and arrows. */
  protected static final Layout layout = new Layout();

  //---------------------------------------------------------------------------------
  protected Screen(int kind)
  {
    super(kind);
  }

  //---------------------------------------------------------------------------------
  // Hooks

  /**
   * One frame of this screen while it is on top. The base passes the touch of this frame to
   * applyParam. Returns whether this screen still runs.
   */
  public boolean refresh() throws IOException, InterruptedException
  {
    int[] area = Icon.touched();
    if(area != null)
    {
      applyParam(area[4], (short)area[4]);
      if(area[5] != 0)
      {
        applyParam(area[5], (short)area[5]);
      }
    }
    return isTop();
  }

  /**
   * The base of this screen's picture: the origin at 0, 0 and no clip, and under the lowest
   * screen of the stack the picture that Blueprint froze behind the menus.
   */
  public void draw(Graphics g)
  {
    g.resetClip();
    g.setOrigin(0, 0);
    if(Blueprint.getInstance().indexOf(this) == 0)
    {
      Blueprint.getInstance().paintBackdrop(g);
    }
  }

  /**
   * Called when the screen opens. A screen that opens over no other keeps the last frame (the
   * game's picture) as the picture behind it.
   */
  public boolean loadImages() throws IOException
  {
    if(Blueprint.getInstance().indexOf(this) == 0)
    {
      Blueprint.getInstance().stop();
    }
    return true;
  }

  /** Sets the value that the upper 16 bits of key name (see the top of this file). */
  public void applyParam(int key, int value)
  {
    int code = key >>> 16;
    if(code == 0)
    {
      press(Input.SELECT);
    }
    else if(code == 1)
    {
      press(1 << value);
    }
    else
    {
      Game.getInstance().config.flags[code] = value;
    }
  }

  /** The value that the upper 16 bits of key name: game.config.flags[code] (arg is not needed). */
  public int getValue(int key, int arg)
  {
    return Game.getInstance().config.flags[key >>> 16];
  }

  /**
   * Called once the screen has left the stack. Its soft keys go with it; the screen that runs
   * next puts up its own.
   */
  public boolean onLeave()
  {
    setSoftKeys(Game.keyCodes[0], Game.keyCodes[0]);
    return true;
  }

  /** A key that goes down and up at once: it counts as pressed in the next frame. */
  private static void press(int bits)
  {
    Input.getInstance().keyDown(bits);
    Input.getInstance().keyUp(bits);
  }

  private boolean isTop()
  {
    return Blueprint.getInstance().top() == this;
  }

  //---------------------------------------------------------------------------------
  // The screen stack

  /** Opens child on top of this screen. */
  public boolean push(Screen child)
  {
    Blueprint.getInstance().open(child);
    return isTop();
  }

  public boolean openDialog(Screen child)
  {
    return push(child);
  }

  public boolean show(Screen child)
  {
    return push(child);
  }

  public boolean showDialog(Screen child)
  {
    return push(child);
  }

  /** Closes this screen. */
  public boolean finish()
  {
    Blueprint.getInstance().close(this);
    return isTop();
  }

  public boolean close()
  {
    return finish();
  }

  public boolean closeScreen()
  {
    return finish();
  }

  public boolean exitScreen()
  {
    return finish();
  }

  public boolean onCancel()
  {
    return finish();
  }

  //---------------------------------------------------------------------------------
  // Soft keys

  public void setSoftKeys(String left, String right)
  {
    Game.softKeys[0] = left;
    Game.softKeys[1] = right;
  }

  public void setKeyRepeat(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void setSoftkeys(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void setButtons(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void handleInput(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void setBackground(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void bindKeys(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void handleCursor(String left, String right)
  {
    setSoftKeys(left, right);
  }

  public void setSlots(String left, String right)
  {
    setSoftKeys(left, right);
  }

  //---------------------------------------------------------------------------------
  // Templates: <0>, <1>, ... replaced by the TAB-separated fields of the text, or by a number

  public static String format(String template, String text)
  {
    return RecordReader.format(template, text);
  }

  public static String format(String template, long value)
  {
    return format(template, String.valueOf(value));
  }

  public static String formatText(String template, String text)
  {
    return format(template, text);
  }

  public static String formatText(String template, long value)
  {
    return format(template, value);
  }

  public static String formatString(String template, String text)
  {
    return format(template, text);
  }

  public static String fill(String template, String text)
  {
    return format(template, text);
  }

  public static String fillTemplate(String template, String text)
  {
    return format(template, text);
  }

  public static String fillText(String template, String text)
  {
    return format(template, text);
  }

  public static String insertText(String template, String text)
  {
    return format(template, text);
  }

  public static String formatCount(String template, long value)
  {
    return format(template, value);
  }

  public static String formatInt(String template, long value)
  {
    return format(template, value);
  }

  public static String formatValue(String template, long value)
  {
    return format(template, value);
  }

  public static String fillNumber(String template, long value)
  {
    return format(template, value);
  }

  public static String insertNumber(String template, long value)
  {
    return format(template, value);
  }

  //---------------------------------------------------------------------------------
  // Numbers and money

  /** The number with its digits grouped: 1234567 gives "1,234,567". */
  public static String formatNumber(long value)
  {
    return Game.formatNumber(value);
  }

  /** An amount followed by its unit: 1234 and "万" give "1,234万". */
  public static String formatMoney(long value, String unit)
  {
    return formatNumber(value) + unit;
  }

  /** An amount of the game's money, in its unit (万). */
  public static String formatMoney(long value)
  {
    return formatMoney(value, MONEY_UNIT);
  }

  public static String formatAmount(long value, String unit)
  {
    return formatMoney(value, unit);
  }

  public static String formatWithUnit(long value, String unit)
  {
    return formatMoney(value, unit);
  }

  //---------------------------------------------------------------------------------
  // Windows

  /**
   * A message window titled title in the middle of the screen, the size of the level-2 message,
   * drawn with Game's window. The origin stays where it was: the caller lays out its content
   * on the whole screen.
   */
  protected void drawWindow(Graphics g, String title)
  {
    int x = g.getOriginX();
    int y = g.getOriginY();
    Game.drawWindow(g, 0, title, MESSAGE_WIDTH, MESSAGE_HEIGHT, 1, false);
    g.setOrigin(x, y);
  }

  /**
   * A w x h menu window titled title in the middle of the screen, holding a panel for rows and,
   * under it, a panel helpHeight high (for a help text); margin is the margin at the sides, gap
   * the margin under the title, between the panels and at the bottom. The origin is left at the
   * window's top left corner, as Game's windows leave it. Returns the layout, in the window's
   * coordinates where not said otherwise: {0, 1 the window's x and y on the screen, 2 w, 3 h, 4 the panels'
   * width, 5 the rows panel's height, 6 the rows panel's top, 7 the panels' right edge, 8 the
   * lower panel's top, 9 the panels' left edge}.
   */
  protected int[] drawFrame(Graphics g, int w, int h, String title, int margin, int gap, int helpHeight)
  {
    Game.drawWindow(g, 0, title, w, h, 0, false);
    int top = WINDOW_TITLE + gap;
    int lower = h - gap - helpHeight;
    Game.drawPanel(g, margin, top, w - 2 * margin, lower - gap - top);
    Game.drawPanel(g, margin, lower, w - 2 * margin, helpHeight);
    return new int[] { g.getOriginX(), g.getOriginY(), w, h, w - 2 * margin, lower - gap - top, top, w - margin, lower, margin };
  }

  //---------------------------------------------------------------------------------
  /** The device's screen as the screens read it: its size and its orientation. */
  public static final class Metrics
  {
    public int getWidth()
    {
      return Display.getWidth();
    }

    public int getHeight()
    {
      return Display.getHeight();
    }

    /** 1 when the screen is wider than tall (landscape), else 0. */
    public int getOrientation()
    {
      return Device.getOrientation();
    }
  }

  /** The settings page's layout: each row's two option columns and the arrows beside them. */
  public static final class Layout
  {
    private static final int COLUMNS = 2;
    public final Arrows arrows = new Arrows();

    /** The left and right edge of column (0 or 1) when left..right is cut into the columns. */
    public int[] columnRange(int left, int right, int column)
    {
      return new int[] { left + (right - left) * column / COLUMNS, left + (right - left) * (column + 1) / COLUMNS };
    }
  }

  /**
   * A row's arrows: frame 0 points left, frame 1 right, 7 pixels high from x, y. The animation
   * names the art, which the stand-in has not: they are drawn as small triangles.
   */
  public static final class Arrows
  {
    private static final int HALF = 3;

    public void drawFrameAt(Graphics g, int x, int y, int animation, int frame)
    {
      g.setColor(Graphics.COLOR_CURSOR);
      for(int row=0; row<=2 * HALF; ++row)
      {
        int d = HALF - Math.abs(row - HALF);
        if(frame == 0)
        {
          g.drawLine(x + HALF - d, y + row, x + HALF, y + row);
        }
        else
        {
          g.drawLine(x, y + row, x + d, y + row);
        }
      }
      g.setColor(Graphics.COLOR_TEXT);
    }
  }
}
