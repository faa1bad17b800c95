/*
 * The menus' touch areas. While a screen draws, it registers the areas a touch may hit, each with
 * the id the screen reads back: the upper 16 bits pick what the touch sets (a cursor, a row, a
 * setting) and the lower 16 bits carry the value, or a small id (2, 4) stands for the confirm
 * key. Coordinates are relative to the Graphics origin at the time of the call.
 *
 * The areas of a frame are collected here and handed to the engine's Input at the end of the
 * frame (commit, called by Blueprint.draw), under their index in this frame's list, so that two
 * areas with one id (the minus and plus areas of a volume row) stay apart. The next frame,
 * touched() gives the area that was hit; Screen.refresh passes its id, and its option's group
 * code, to the top screen's applyParam.
 *
 * End of frame: setDefaultKey(n) and its spellings name the id a touch outside every area gives
 * (a one-button message closes wherever it is touched). current().cancel() drops the areas
 * collected so far. The style argument of the registrations is the engine's highlight look and
 * the touch option's sound and pulse are its effects: the stand-in has neither art nor sound.
 */
package app.input;

import app.menu.Blueprint;
import app.menu.Screen;
import java.util.Vector;
import kairo.android.touch.TouchOption;
import kairo.android.ui.Display;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;

public final class Icon
{
  //---------------------------------------------------------------------------------
  /** TouchOption flag of a scroll bar whose list fits: nothing to scroll. */
  private static final int NO_SCROLL = 512;
  private static final Icon current = new Icon();

  //---------------------------------------------------------------------------------
  /** This frame's areas: {x, y, w, h, id, group} in screen pixels. */
  private final Vector<int[]> areas = new Vector<int[]>();
  /** The areas handed to Input at the end of the last frame; Input reports their index. */
  private final Vector<int[]> sent = new Vector<int[]>();
  private int defaultKey = -1;

  //---------------------------------------------------------------------------------
  private Icon()
  {
  }

  public static Icon current()
  {
    return current;
  }

  /** Drops the areas and the default key collected in this frame: no touch reaches the screen. */
  public void cancel()
  {
    areas.removeAllElements();
    defaultKey = -1;
  }

  /**
   * Hands this frame's areas to Input, the default key's whole-screen area first so that every
   * other area lies over it, and starts the next frame's list.
   */
  public static void commit()
  {
    current.sent.removeAllElements();
    if(current.defaultKey >= 0)
    {
      current.sent.addElement(new int[] { 0, 0, Display.getWidth(), Display.getHeight(), current.defaultKey, 0 });
    }
    current.sent.addAll(current.areas);
    for(int i=0; i<current.sent.size(); ++i)
    {
      int[] area = current.sent.elementAt(i);
      Input.getInstance().addTouchArea(area[0], area[1], area[2], area[3], i);
    }
    current.cancel();
  }

  /** The area touched in this frame, {x, y, w, h, id, group}, or null. */
  public static int[] touched()
  {
    int index = Input.getInstance().getTouched();
    return index >= 0 && index < current.sent.size() ? current.sent.elementAt(index) : null;
  }

  //---------------------------------------------------------------------------------
  // Registering an area

  /**
   * An area of w x h at x, y reporting id. The option may widen it (margin), give a second code
   * that the touch applies too (group), or make it a slider of steps + 1 stops, each stop k
   * reporting id | k.
   */
  public static void addTouchArea(Graphics g, int style, int x, int y, int w, int h, int id, TouchOption option)
  {
    x += g.getOriginX();
    y += g.getOriginY();
    int group = 0;
    if(option != null)
    {
      if(option.margin != null)
      {
        x -= option.margin[0];
        y -= option.margin[1];
        w += option.margin[0] + option.margin[2];
        h += option.margin[1] + option.margin[3];
      }
      group = option.group;
      if(option.slider != null && option.steps > 0)
      {
        for(int k=0; k<=option.steps; ++k)
        {
          int left = x + w * k / (option.steps + 1);
          current.areas.addElement(new int[] { left, y, x + w * (k + 1) / (option.steps + 1) - left, h, id | k, group });
        }
        return;
      }
    }
    current.areas.addElement(new int[] { x, y, w, h, id, group });
  }

  public static void addTouchArea(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void addHitArea(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void register(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void addArea(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void place(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void addTouch(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void draw(Graphics g, int style, int x, int y, int w, int h, int id)
  {
    addTouchArea(g, style, x, y, w, h, id, null);
  }

  public static void draw(Graphics g, int style, int x, int y, int w, int h, int id, TouchOption option)
  {
    addTouchArea(g, style, x, y, w, h, id, option);
  }

  public static void addTouchTagged(Graphics g, int style, int x, int y, int w, int h, int id, TouchOption option)
  {
    addTouchArea(g, style, x, y, w, h, id, option);
  }

  public static void addAreaWithOption(Graphics g, int style, int x, int y, int w, int h, int id, TouchOption option)
  {
    addTouchArea(g, style, x, y, w, h, id, option);
  }

  //---------------------------------------------------------------------------------
  // Registering a rectangle {x, y, w, h} (Graphics.lastRect and its names): its values are read
  // at once, since the next button overwrites that array.

  public static void addHitRect(Graphics g, int[] rect, int id)
  {
    addTouchArea(g, 0, rect[0], rect[1], rect[2], rect[3], id, null);
  }

  public static void registerBounds(Graphics g, int[] rect, int id)
  {
    addHitRect(g, rect, id);
  }

  public static void addKey(Graphics g, int[] rect, int id)
  {
    addHitRect(g, rect, id);
  }

  public static void addTouchArea(Graphics g, int id, int[] rect)
  {
    addHitRect(g, rect, id);
  }

  public static void draw(Graphics g, int id, int[] rect)
  {
    addHitRect(g, rect, id);
  }

  public static void addButton(Graphics g, int id, int[] rect)
  {
    addHitRect(g, rect, id);
  }

  public static void addButtons(Graphics g, int id, int[] rect)
  {
    addHitRect(g, rect, id);
  }

  public static void draw(Graphics g, int style, int[] rect, int id, TouchOption option)
  {
    addTouchArea(g, style, rect[0], rect[1], rect[2], rect[3], id, option);
  }

  //---------------------------------------------------------------------------------
  /**
   * A list's scroll bar, w x h at x, y: option.values holds {rows, rows shown, the cursor's key}
   * and key is the first shown row's, read with getValue of the screen being drawn. Unless the
   * NO_SCROLL flag says the list fits, it draws the track and the knob, and a touch on the track
   * scrolls: the track is cut into one area per first row r, reporting key | r.
   */
  public static void addSlider(Graphics g, int style, int x, int y, int w, int h, int key, TouchOption option)
  {
    if((option.flags & NO_SCROLL) != 0)
    {
      return;
    }
    int rows = option.values[0];
    int positions = rows - option.values[1] + 1;
    Screen screen = Blueprint.getInstance().drawing();
    int first = screen == null ? 0 : Math.max(0, Math.min(positions - 1, screen.getValue(key, 0)));
    int knob = Math.max(4, h * option.values[1] / rows);
    g.setColor(Graphics.COLOR_DIM);
    g.fillRect(x, y, w, h);
    g.setColor(Graphics.COLOR_CURSOR);
    g.fillRect(x, y + (h - knob) * first / (positions - 1), w, knob);
    g.setColor(Graphics.COLOR_TEXT);
    // Each area is 4 pixels wider on both sides than the thin track, so that it can be hit.
    for(int r=0; r<positions; ++r)
    {
      int rowTop = y + h * r / positions;
      addTouchArea(g, style, x - 4, rowTop, w + 8, y + h * (r + 1) / positions - rowTop, key | r, null);
    }
  }

  //---------------------------------------------------------------------------------
  // End of frame: the id a touch outside every area gives

  public static void setDefaultKey(int id)
  {
    current.defaultKey = id;
  }

  public static void flush(int id)
  {
    setDefaultKey(id);
  }

  public static void paintFixed(int id)
  {
    setDefaultKey(id);
  }

  public static void finish(int id)
  {
    setDefaultKey(id);
  }

  public static void finishDialog(int id)
  {
    setDefaultKey(id);
  }

  public static void resetAreas(int id)
  {
    setDefaultKey(id);
  }

  public static void finish(TouchOption option)
  {
    setDefaultKey(option.value);
  }

  public static void finishList(TouchOption option)
  {
    setDefaultKey(option.value);
  }
}
