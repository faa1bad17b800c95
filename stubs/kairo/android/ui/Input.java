/*
 * Stands in for the game engine's key and touch input: one Input (getInstance) that holds which
 * keys are down, pressed this frame and repeating, fed by the Window's keyboard and mouse.
 *
 * Keys are bits: LEFT 65536, UP 131072, RIGHT 262144, DOWN 524288, SELECT 1048576 (confirm),
 * SOFT1 and SOFT2 the left and right soft keys. The Window maps java.awt keys onto them (see
 * Window). The menus ask isPressed (pressed this frame, also isTriggered), isDown (held, also
 * isHeld) and isRepeated (pressed this frame, then every REPEAT_INTERVAL frames once held for
 * REPEAT_DELAY frames), and clearKeys drops this frame's keys.
 *
 * For the window (and for tests that run frames without one):
 *   keyDown(bits), keyUp(bits)  a key went down or up; a key that goes down and up between two
 *                               frames still counts as pressed in the next one
 *   touch(x, y)                 the mouse was pressed at x, y in screen pixels
 *   update()                    once a frame, before the game's frame: turns the keys into this
 *                               frame's state, hit-tests the last touch against the touch areas
 *                               and then forgets the areas, so each frame's drawing registers anew
 *
 * For app.input.Icon, the touch-area registry:
 *   addTouchArea(x, y, w, h, id)  a rectangle in screen pixels (add the Graphics' getOriginX/Y to
 *                                 coordinates given relative to the origin) that reports id when
 *                                 touched; a later area lies over an earlier one
 *   getTouched()                  the id of the area touched in this frame, or -1
 */
package kairo.android.ui;

import java.util.ArrayList;

public final class Input
{
  //---------------------------------------------------------------------------------
  /** The digit keys 0 to 9 are the bits NUM0 << digit. */
  public static final int NUM0 = 1;
  public static final int LEFT = 1 << 16;
  public static final int UP = 1 << 17;
  public static final int RIGHT = 1 << 18;
  public static final int DOWN = 1 << 19;
  public static final int SELECT = 1 << 20;
  public static final int SOFT1 = 1 << 21;
  public static final int SOFT2 = 1 << 22;
  private static final int REPEAT_DELAY = 8;
  private static final int REPEAT_INTERVAL = 3;
  private static final Input INSTANCE = new Input();

  //---------------------------------------------------------------------------------
  private int keys;
  private int latched;
  private final int[] heldFrames = new int[32];
  private int down;
  private int pressed;
  private int repeated;
  private final ArrayList<int[]> areas = new ArrayList<int[]>();
  private int[] pendingTouch;
  private int touched = -1;

  //---------------------------------------------------------------------------------
  private Input()
  {
  }

  public static Input getInstance()
  {
    return INSTANCE;
  }

  public void keyDown(int bits)
  {
    keys |= bits;
    latched |= bits;
  }

  public void keyUp(int bits)
  {
    keys &= ~bits;
  }

  public void touch(int x, int y)
  {
    pendingTouch = new int[] { x, y };
  }

  public void update()
  {
    down = keys | latched;
    latched = 0;
    pressed = 0;
    repeated = 0;
    for(int bit = 0; bit < 32; bit++)
    {
      if((down & 1 << bit) == 0)
      {
        heldFrames[bit] = 0;
        continue;
      }
      int held = ++heldFrames[bit];
      if(held == 1)
      {
        pressed |= 1 << bit;
      }
      if(held == 1 || held > REPEAT_DELAY && (held - REPEAT_DELAY) % REPEAT_INTERVAL == 0)
      {
        repeated |= 1 << bit;
      }
    }
    touched = -1;
    for(int i = areas.size() - 1; pendingTouch != null && i >= 0; i--)
    {
      int[] area = areas.get(i);
      if(pendingTouch[0] >= area[0] && pendingTouch[0] < area[0] + area[2] && pendingTouch[1] >= area[1]
          && pendingTouch[1] < area[1] + area[3])
      {
        touched = area[4];
        break;
      }
    }
    pendingTouch = null;
    areas.clear();
  }

  //---------------------------------------------------------------------------------
  public boolean isPressed(int bits)
  {
    return (pressed & bits) != 0;
  }

  public boolean isTriggered(int bits)
  {
    return isPressed(bits);
  }

  public boolean isDown(int bits)
  {
    return (down & bits) != 0;
  }

  public boolean isHeld(int bits)
  {
    return isDown(bits);
  }

  public boolean isRepeated(int bits)
  {
    return (repeated & bits) != 0;
  }

  /** Drops this frame's keys; a key still held does not count as pressed again. */
  public void clearKeys()
  {
    down = 0;
    pressed = 0;
    repeated = 0;
  }

  /** Sound effects and music are silent in the stand-in. */
  public static void playSe(int sound)
  {
  }

  //---------------------------------------------------------------------------------
  public void addTouchArea(int x, int y, int w, int h, int id)
  {
    areas.add(new int[] { x, y, w, h, id });
  }

  public int getTouched()
  {
    return touched;
  }
}
