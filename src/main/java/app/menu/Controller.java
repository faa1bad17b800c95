/*
 * The running program as the menus see it: one Controller (getInstance), which FacilityScreen
 * keeps in its `controller` field. The system menu's "quit the game" answer calls quit().
 */
package app.menu;

public final class Controller
{
  //---------------------------------------------------------------------------------
  private static final Controller instance = new Controller();

  //---------------------------------------------------------------------------------
  private Controller()
  {
  }

  public static Controller getInstance()
  {
    return instance;
  }

  /**
   * Ends the game: every screen is closed and left (their images are released), then the
   * program ends, which also closes the window. Returns false, as finish does: the menu no
   * longer runs.
   */
  public boolean quit()
  {
    Blueprint blueprint = Blueprint.getInstance();
    blueprint.clear();
    blueprint.leave();
    System.exit(0);
    return false;
  }
}
