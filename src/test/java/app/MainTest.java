/*
 * Drives Main frame by frame with simulated key presses and checks which screens are open by their
 * level numbers on the Play.screens stack, which every test treats as FacilityScreen objects. Each
 * test first builds the game with Play.newGame() and then creates Main, which opens a level 53
 * screen that SELECT closes, leaving the map with no screen (level -1). From there the tests open
 * command menu entries, save and continue, finish a lab's research, pan the view and run a week of
 * updates, asserting on the shared Game state.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.Game;
import app.entity.Actor;
import app.menu.FacilityScreen;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

class MainTest
{
  private Main main;

  /**
   * Input is updated before each frame so that key events queued by press reach main.frame in that
   * same frame.
   */
  private void frames(int n)
  {
    for(int i=0; i<n; ++i)
    {
      Input.getInstance().update();
      main.frame(Play.screen);
    }
  }

  /**
   * The key goes down and up before any frame runs, so it counts as one press; the two frames
   * after it let the screen act on it.
   */
  private void press(int bits)
  {
    Input.getInstance().keyDown(bits);
    Input.getInstance().keyUp(bits);
    frames(2);
  }

  /**
   * -1 means the stack is empty, so only the map shows; otherwise this is the level of the top
   * screen.
   */
  private int level()
  {
    return Play.screens.size() == 0 ? -1 : ((FacilityScreen)Play.screens.top()).level;
  }

  /**
   * Searches the whole stack, not only the top, so a screen still counts as open while another
   * window covers it.
   */
  private boolean isOpen(int level)
  {
    for(int i=0; i<Play.screens.size(); ++i)
    {
      if(((FacilityScreen)Play.screens.get(i)).level == level) return true;
    }
    return false;
  }

  /** Opens the command menu on row, and the submenu's entry sub (or none when sub < 0). */
  private void choose(int row, int sub)
  {
    press(Input.SOFT1);
    assertEquals(0, level());
    ((FacilityScreen)Play.screens.top()).applyParam(786432, row);
    // After applyParam sets the row, SELECT opens that row; when sub is negative the row is used
    // on its own, like row 0 in the table below.
    press(Input.SELECT);
    if(sub < 0) return;
    // The entry is reached by pressing DOWN from the first one: sub 3 gives three presses.
    for(int i=0; i<sub; ++i) press(Input.DOWN);
    press(Input.SELECT);
  }

  @Test
  void everyCommandMenuEntryOpensItsScreenAndClosesBackToTheMenu()
  {
    Game game = Play.newGame();
    main = new Main();
    assertEquals(53, level());
    press(Input.SELECT);
    assertEquals(-1, level());
    // {row, entry, level}; the high score entry shows the notice that it comes with the full version
    int[][] entries = { { 0, -1, 30 }, { 1, 0, 46 }, { 1, 1, 47 }, { 2, 0, 36 }, { 2, 1, 37 }, { 2, 2, 42 },
        { 2, 3, 45 }, { 3, 0, 50 }, { 3, 1, 20 }, { 3, 2, 26 }, { 3, 3, 38 }, { 3, 4, 27 }, { 4, 0, 3 },
        { 4, 1, 1 }, { 4, 2, 1 }, { 4, 3, 1 }, { 4, 4, 1 } };
    for(int[] entry : entries)
    {
      choose(entry[0], entry[1]);
      assertTrue(isOpen(entry[2]), "row " + entry[0] + " entry " + entry[1]);
      // a conversation window (level 3) closes on confirm, the other screens on back
      for(int i=0; i<20 && level() > 0; ++i) press(level() == 3 ? Input.SELECT : Input.SOFT2);
      frames(1);
      // the item list closes the menu with itself (game.subMenu.close()); the others return to it
      assertEquals(entry[2] == 45 ? -1 : 0, level(), "back from row " + entry[0] + " entry " + entry[1]);
      // From the menu (level 0) one back press closes it, so every entry starts from the bare map.
      if(level() == 0) press(Input.SOFT2);
      assertEquals(-1, level());
    }
    // planet move and space go to the space map: no screen
    choose(1, 2);
    assertEquals(1, game.flow.scene);
    assertEquals(-1, level());
  }

  @Test
  void aSaveMadeFromTheSystemMenuIsLoadedByContinueAfterARestart()
  {
    Game game = Play.newGame();
    main = new Main();
    press(Input.SELECT);
    game.player.addResource(3, 4321);
    // The money is read after the resource is added, so a later match shows the save kept this
    // amount.
    long money = game.player.getMoney();
    choose(4, 1);
    assertTrue(isOpen(1));
    // Forty frames give the save screen (level 1) time to finish before hasSave is checked.
    frames(40);
    assertTrue(game.hasSave());
    game.newGame();
    assertTrue(game.player.getMoney() != money);
    main = new Main();
    assertEquals(53, level());
    press(Input.SELECT);
    assertEquals(money, game.player.getMoney());
  }

  @Test
  void toTitleFromTheSystemMenuThenContinueGivesTheSavedGameBackOrANewOneWithNoSaveAndStartOverAFreshOne()
  {
    Game game = Play.newGame();
    main = new Main();
    press(Input.SELECT);
    choose(4, 1);
    frames(40);
    for(int i=0; i<5 && level() >= 0; ++i) press(Input.SOFT2);
    long money = game.player.getMoney();
    game.player.addResource(3, 4321);
    // Row 4 entry 5 returns to the level 53 screen; continuing there loads the save, so the 4321
    // added afterwards is lost.
    choose(4, 5);
    assertEquals(53, level());
    press(Input.SELECT);
    assertEquals(-1, level());
    assertEquals(money, game.player.getMoney());
    game.deleteSave();
    game.player.addResource(3, 4321);
    choose(4, 5);
    press(Input.SELECT);
    assertEquals(money, game.player.getMoney());
    // start over: the last game's stage, weeks and patrol target don't carry into the new one
    game.player.stage = 1;
    game.player.weeks = 5;
    game.player.targetDistrict = 3;
    choose(4, 5);
    // This key sequence on level 53 starts over, and the asserts then check the new game's
    // defaults.
    press(Input.DOWN);
    press(Input.SELECT);
    press(Input.LEFT);
    press(Input.SELECT);
    assertEquals(-1, level());
    assertEquals(0, game.player.stage);
    assertEquals(0, game.player.weeks);
    assertEquals(Integer.MIN_VALUE, game.player.targetDistrict);
    assertEquals(1, game.map.scale);
  }

  @Test
  void aResearchRunToItsEndShowsItsResultOnceAndFreesTheLab()
  {
    Game game = Play.newGame();
    main = new Main();
    press(Input.SELECT);
    Actor lab = (Actor)game.map.findActors(3).firstElement();
    // With 5 frames remaining the lab is still busy after 4 frames; two more open the result
    // screen (level 40) and clear researchId.
    lab.researchId = game.entries[1].index;
    lab.remainingTime = 5;
    frames(4);
    assertEquals(-1, level());
    frames(2);
    assertEquals(40, level());
    assertEquals(Integer.MIN_VALUE, lab.researchId);
    frames(90);
    press(Input.SELECT);
    frames(20);
    assertEquals(-1, level());
  }

  @Test
  void afterTheFacilityListsJumpTheCommandMenuShowsOverTheMapWhereTheJumpEnded()
  {
    Play.newGame();
    main = new Main();
    press(Input.SELECT);
    choose(3, 0);
    // the lab, the third category: the view pans to it and the list closes
    press(Input.DOWN);
    press(Input.DOWN);
    press(Input.SELECT);
    press(Input.SELECT);
    frames(45);
    assertEquals(0, level());
    // The pixel at (120, 120) shows that the map behind the menu was drawn where the jump ended.
    assertEquals(0x906040, Play.screen.getImage().getRGB(120, 120) & 0xFFFFFF);
  }

  @Test
  void aWeekOnTheMapPaysEveryFacilitysUpkeep()
  {
    Game game = Play.newGame();
    long upkeep = 0;
    for(Object facility : game.map.actors) upkeep += ((Actor)facility).getUpkeep();
    long money = game.player.getMoney();
    // A full week of updates takes the summed upkeep from the money, and the ledger records the
    // same sum.
    for(int i=0; i<Game.WEEK_FRAMES; ++i) game.update();
    assertTrue(upkeep > 0);
    assertEquals(money - upkeep, game.player.getMoney());
    assertEquals(upkeep, game.player.ledger[0][4][1]);
  }

  @Test
  void key7OnTheCommandMenuOpensTheSaveScreen()
  {
    Play.newGame();
    main = new Main();
    press(Input.SELECT);
    press(Input.SOFT1);
    // NUM0 shifted left by 7 is the bit of the 7 key.
    press(Input.NUM0 << 7);
    assertTrue(isOpen(1));
  }
}
