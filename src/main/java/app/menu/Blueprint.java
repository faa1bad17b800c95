/*
 * The screen manager: the one stack of open views (Blueprint.getInstance(), the `blueprint`
 * field of every FacilityScreen). The menus' screens (app.menu.Screen, kind 4) are views; so is
 * an engine scene the menus open, such as the battle of a sortie (open(game.expedition)). The top
 * view runs; the screens are drawn, the lowest first.
 *
 * For the start (once a frame, after Input.update, as the Window's frame runs):
 *   Blueprint blueprint = Blueprint.getInstance();
 *   blueprint.update();        runs the top screen's refresh, then the onLeave of the screens
 *                              closed in it; an engine scene on top ends at once, since the
 *                              stand-in has no scenes (the screen below runs next)
 *   (when size() == 0, no menu is open: the game itself runs and draws the frame)
 *   blueprint.draw(screen);    draws the screens, hands their touch areas to Input and keeps the
 *                              picture for stop()
 * Opening: open(view) puts a view on top (the first screen, the title's save menu, or a menu
 * the game opens); apply(view) closes every view and opens view alone ("to title" in the
 * system menu opens game.selection, the title's save menu). A view has left the stack when
 * indexOf(view) < 0; the answer a screen leaves stays in its fields (the title's `result`).
 * Also: top(), size(), get(i), close(view) (what Screen.finish calls), drawing() (the screen
 * being drawn, whose getValue places a scroll bar's knob).
 *
 * The picture behind the menus. A screen that stops running while a child opens over it clears
 * its `running` flag, so it draws nothing, and calls stop() (also spelled refresh and
 * cancel): the last frame's picture is kept and drawn under the lowest screen, so a dialog
 * shows over its parent as it last looked. A screen that opens over no other keeps the game's
 * picture the same way. Which picture is decided when the next frame is drawn: while the
 * screen that froze still runs on top (level 0 and the title's list freeze every frame), or once it
 * has closed, the picture as it was under it; while it waits under a child, the picture with it.
 */
package app.menu;

import app.input.Icon;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;
import kairo.android.ui.Graphics;
import kairo.android.view.BaseView;

public final class Blueprint
{
  //---------------------------------------------------------------------------------
  private static final Blueprint instance = new Blueprint();

  //---------------------------------------------------------------------------------
  /** The open views, the lowest first. */
  private final Vector<BaseView> views = new Vector<BaseView>();
  /** Closed screens whose onLeave is still to run. */
  private final Vector<Screen> leaving = new Vector<Screen>();
  /** The screen being drawn (null between frames). */
  private Screen drawing;
  /** The last frame's picture, and the picture frozen behind the screens (null: none). */
  private BufferedImage lastFrame;
  private BufferedImage backdrop;
  /** The last frame's picture before its top screen drew; what stop() kept of both, and the top then. */
  private BufferedImage lastUnder;
  private BufferedImage keptFrame;
  private BufferedImage keptUnder;
  private BaseView frozenBy;
  /** The screens whose picture is the backdrop while they wait under a child, and the picture under each. */
  private final Vector<BaseView> waiting = new Vector<BaseView>();
  private final Vector<BufferedImage> under = new Vector<BufferedImage>();

  //---------------------------------------------------------------------------------
  private Blueprint()
  {
  }

  public static Blueprint getInstance()
  {
    return instance;
  }

  //---------------------------------------------------------------------------------
  // The frame

  /** Runs one frame of the top view. */
  public void update()
  {
    BaseView top = top();
    if(top instanceof Screen)
    {
      try
      {
        ((Screen)top).refresh();
      }
      catch(IOException e)
      {
        throw new UncheckedIOException(e);
      }
      catch(InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
    else if(top != null)
    {
      close(top);
    }
    leave();
  }

  /**
   * Draws the open screens, the lowest first; only the top screen's touch areas count. Then the
   * frame's touch areas go to Input and its picture is kept.
   */
  public void draw(Graphics g)
  {
    // A screen kept in the backdrop that has closed since gives back the picture under it.
    for(int i=waiting.size() - 1; i>=0; --i)
    {
      if(indexOf(waiting.elementAt(i)) < 0)
      {
        backdrop = under.elementAt(i);
        waiting.removeElementAt(i);
        under.removeElementAt(i);
      }
    }
    if(frozenBy != null)
    {
      // A screen that froze and now waits under a child shows as it was; one that still runs on
      // top, or has closed, is not kept in its own background (no trace of a closed submenu).
      boolean waits = indexOf(frozenBy) >= 0 && top() != frozenBy;
      if(waits && !waiting.contains(frozenBy))
      {
        waiting.addElement(frozenBy);
        under.addElement(copy(keptUnder, null));
      }
      backdrop = waits ? keptFrame : keptUnder;
      frozenBy = null;
    }
    for(int i=0; i<views.size(); ++i)
    {
      if(i == views.size() - 1)
      {
        Icon.current().cancel();
        lastUnder = copy(g.getImage(), lastUnder);
      }
      if(views.elementAt(i) instanceof Screen)
      {
        drawing = (Screen)views.elementAt(i);
        drawing.draw(g);
      }
    }
    drawing = null;
    Icon.commit();
    lastFrame = copy(g.getImage(), lastFrame);
    if(views.isEmpty())
    {
      lastUnder = copy(lastFrame, lastUnder);
    }
  }

  //---------------------------------------------------------------------------------
  // The stack

  /** Opens view on top of the others; a screen loads its images. */
  public void open(BaseView view)
  {
    views.addElement(view);
    try
    {
      if(view instanceof Screen)
      {
        ((Screen)view).loadImages();
      }
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** Takes view off the stack; a screen's onLeave runs at the end of this frame's update. */
  public void close(BaseView view)
  {
    if(views.removeElement(view) && view instanceof Screen)
    {
      leaving.addElement((Screen)view);
    }
  }

  /** Closes every view and opens view alone, with nothing behind it. */
  public void apply(BaseView view)
  {
    clear();
    lastFrame = null;
    lastUnder = null;
    waiting.clear();
    under.clear();
    open(view);
  }

  /** Closes every view, the top first. */
  void clear()
  {
    for(int i=views.size() - 1; i>=0; --i)
    {
      close(views.elementAt(i));
    }
  }

  /** Runs the onLeave of the closed screens. */
  void leave()
  {
    while(leaving.size() > 0)
    {
      Screen screen = leaving.elementAt(0);
      leaving.removeElementAt(0);
      screen.onLeave();
    }
  }

  /** The screen that draw is drawing now, or null. */
  public Screen drawing()
  {
    return drawing;
  }

  /** The view that runs, or null when none is open. */
  public BaseView top()
  {
    return views.isEmpty() ? null : views.lastElement();
  }

  public int size()
  {
    return views.size();
  }

  public BaseView get(int index)
  {
    return views.elementAt(index);
  }

  /** The place of view on the stack, 0 the lowest, or -1 when it is not open. */
  public int indexOf(BaseView view)
  {
    return views.indexOf(view);
  }

  //---------------------------------------------------------------------------------
  // The picture behind the screens

  /** Keeps the last frame's picture to draw behind the screens. */
  public void stop()
  {
    if(lastFrame == null)
    {
      backdrop = null;
      return;
    }
    frozenBy = top();
    keptFrame = copy(lastFrame, keptFrame);
    keptUnder = copy(lastUnder, keptUnder);
  }

  public void refresh()
  {
    stop();
  }

  public void cancel()
  {
    stop();
  }

  /** Draws the frozen picture over the whole screen image. */
  void paintBackdrop(Graphics g)
  {
    if(backdrop != null)
    {
      Graphics2D surface = g.getImage().createGraphics();
      surface.drawImage(backdrop, 0, 0, null);
      surface.dispose();
    }
  }

  /** Copies the picture from into to, made when null or of another size; returns to. */
  private static BufferedImage copy(BufferedImage from, BufferedImage to)
  {
    if(to == null || to.getWidth() != from.getWidth() || to.getHeight() != from.getHeight())
    {
      to = new BufferedImage(from.getWidth(), from.getHeight(), BufferedImage.TYPE_INT_RGB);
    }
    Graphics2D surface = to.createGraphics();
    surface.drawImage(from, 0, 0, null);
    surface.dispose();
    return to;
  }
}
