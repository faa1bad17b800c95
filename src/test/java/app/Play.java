package app;

import app.core.Game;
import app.menu.Blueprint;
import app.menu.Screen;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;

/**
 * Runs the game without a window for the tests: a new game with its save files in a temporary
 * folder, screens opened on the one screen stack, and frames run as the window runs them (the
 * keys, the top screen's refresh, the drawing).
 */
public final class Play
{
  public static final Graphics screen = new Graphics();
  public static final Blueprint screens = Blueprint.getInstance();

  private Play()
  {
  }

  /** A new game with no screen open and no key down. */
  public static Game newGame()
  {
    try
    {
      if(System.getProperty("game.save.dir") == null)
      {
        System.setProperty("game.save.dir", Files.createTempDirectory("save").toString());
      }
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
    Game game = Game.getInstance();
    game.load();
    game.deleteSave();
    game.newGame();
    while(screens.size() > 0)
    {
      screens.close(screens.top());
    }
    screens.update();
    Input.getInstance().keyUp(-1);
    Input.getInstance().update();
    return game;
  }

  public static <T extends Screen> T open(T screen)
  {
    screens.open(screen);
    frame();
    return screen;
  }

  /** One frame: the keys, the top screen's update, the drawing. */
  public static void frame()
  {
    Input.getInstance().update();
    screens.update();
    screens.draw(screen);
  }

  public static void frames(int n)
  {
    for(int i=0; i<n; ++i) frame();
  }

  /** A key pressed and released before the next frame, then that frame and one more. */
  public static void press(int bits)
  {
    Input.getInstance().keyDown(bits);
    Input.getInstance().keyUp(bits);
    frames(2);
  }

  /** Presses the soft key that shows the label Game.keyCodes[index] now. */
  public static void soft(int index)
  {
    press(Game.keyCodes[index].equals(Game.softKeys[0]) ? Input.SOFT1 : Input.SOFT2);
  }

  public static boolean isOpen(Screen screen)
  {
    return screens.indexOf(screen) >= 0;
  }
}
