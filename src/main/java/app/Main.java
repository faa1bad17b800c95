package app;

import app.core.Game;
import app.menu.Blueprint;
import app.menu.FacilityScreen;
import java.util.Vector;
import kairo.android.view.BaseView;
import kairo.android.ui.Graphics;
import kairo.android.ui.Window;

/**
 * The start: loads the data, creates the game and opens the window on the title's save menu
 * (level 53: continue / start over / delete). Then the game runs: with no menu open it ticks (the
 * requests among it), shows the dialogs the tick queued and draws the map; the menu key (the left
 * soft key, "メニュー") opens the level-0 command menu, and a screen opened from it returns to it.
 */
public final class Main
{
  //---------------------------------------------------------------------------------
  private final Game game;
  private final Blueprint screens = Blueprint.getInstance();
  private FacilityScreen title;
  private FacilityScreen menu;
  /**
   * An inert screen (level 52), open under the command menu and what it opens; game.subMenu, so a
   * screen that closes the menu closes it.
   */
  private FacilityScreen session;
  /** Set when a screen opened from the command menu has closed: the menu opens again next frame. */
  private boolean back;

  //---------------------------------------------------------------------------------
  public static void main(String[] args)
  {
    final Main main = new Main();
    final Graphics screen = new Graphics();
    Window.open("Colony", screen, () -> main.frame(screen));
  }

  public Main()
  {
    game = Game.getInstance();
    game.load();
    session = new FacilityScreen(52, 1);
    game.subMenu = session;
    openTitle();
  }

  //---------------------------------------------------------------------------------
  /** One frame, after the window has read the keys: the update, then the drawing. */
  public void frame(Graphics g)
  {
    // The title that "to title" in the system menu opened (command 44) runs like the start's.
    if(title == null && screens.top() == game.selection) title = game.selection;
    if(title != null)
    {
      screens.update();
      if(screens.indexOf(title) < 0) closeTitle();
    }else if(screens.size() > 0)
    {
      BaseView top = screens.top();
      // The log's question (the colony upgrade's special survey waits on it) is answered under the menus.
      game.messageLog.update();
      screens.update();
      // Back on the session screen: a screen opened from the command menu returns to the menu,
      // after one frame of the map, so the menu shows over the map as that screen left it (the
      // facility list's jump moves the view); the menu closing itself returns to the map. A
      // screen that closes the menu (level 45, Game.closeMenu()) closes the session screen with it.
      if(session != null && screens.top() == session)
      {
        back = top != menu;
        session.finish();
      }
    }else if(back)
    {
      back = false;
      openMenu();
    }else
    {
      game.update();
      if(game.dialogs.size() > 0)
      {
        screens.open((FacilityScreen)game.dialogs.elementAt(0));
        game.dialogs.removeElementAt(0);
      }else
      {
        Game.softKeys[0] = Game.keyCodes[9];
        Game.softKeys[1] = Game.keyCodes[0];
        if(Game.isPressed(9)) openMenu();
      }
    }
    draw(g);
  }

  private void draw(Graphics g)
  {
    if(title == null && screens.size() == 0)
    {
      game.map.draw(g);
      game.map.drawObjects(g, true);
      game.map.drawLayer(g, false, true);
      game.messageLog.draw(g);
    }
    screens.draw(g);
    if(!game.messageLog.isDone()) game.messageLog.draw(g);
    game.transition.draw(g);
  }

  //---------------------------------------------------------------------------------
  private void openTitle()
  {
    title = game.selection;
    screens.open(title);
  }

  /**
   * The title's answer: 0 continue (the saved game, or a new one when there is no save), 1 start
   * over, 2 delete the save; cancel stays on the title.
   */
  private void closeTitle()
  {
    int choice = title.result;
    title = null;
    game.selection = new FacilityScreen(53, 1);
    if(choice == 0 && game.loadState()) return;
    if(choice == 0 || choice == 1)
    {
      game.newGame();
      return;
    }
    if(choice == 2) game.deleteSave();
    openTitle();
  }

  /** The command menu over the menu tables; the action row holds the actions fromCommand runs. */
  private void openMenu()
  {
    Vector entries = new Vector();
    entries.addElement(FacilityScreen.PATROL_MENU);
    entries.addElement(new int[][] { FacilityScreen.ACTION_MENU[0], { 43, 41, 40, 32 } });
    entries.addElement(FacilityScreen.STATUS_MENU);
    entries.addElement(FacilityScreen.INFO_MENU);
    entries.addElement(FacilityScreen.SYSTEM_MENU_WITH_EXIT);
    if(screens.indexOf(session) < 0) screens.open(session);
    menu = FacilityScreen.fromSourceEntries(entries);
    screens.open(menu);
  }
}
