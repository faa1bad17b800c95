/*
 * Drives the menu, title, item, request, research, camera and notice screens by key presses and
 * frames, then checks the game state each one leaves behind. Each test starts a fresh game with
 * Play.newGame and opens a screen with Play.open. Play.press, Play.soft and Play.frames feed it
 * input, and level() reads the screen on top of Play.screens to see which dialog followed. The
 * title test instead sends keys through Main.frame by way of mainPress, because the title is
 * reached from a new Main rather than from Play.open.
 */
package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Main;
import app.Play;
import app.core.Game;
import app.core.Settings;
import app.entity.Actor;
import app.entity.Meter;
import app.model.Item;
import app.model.Request;
import java.util.Vector;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

/**
 * The command and system menus, the title and high scores, items, requests, the research lab, the
 * camera cuts, the clear-point tally, the facility list and the notice.
 */
class MenuAndLabScreensTest
{
  /**
   * Set at the start of every test from Play.newGame; facility() and the assertions read it.
   */
  private Game game;
  /**
   * Only the title test assigns this, and mainPress needs it set first.
   */
  private Main main;

  /**
   * Scans the map's facilities in the order getFacilities yields them and returns the first whose
   * type has the given category, or null when none matches; callers dereference the result, so a
   * missing category fails with a NullPointerException.
   */
  private Actor facility(int category)
  {
    for(Object actor : game.map.getFacilities())
    {
      if(((Actor)actor).getType().category == category) return (Actor)actor;
    }
    return null;
  }

  private int level()
  {
    // -1 stands for an empty screen stack, so tests can assert that every dialog has closed;
    // otherwise the top screen is cast to FacilityScreen.
    return Play.screens.size() == 0 ? -1 : ((FacilityScreen)Play.screens.top()).level;
  }

  /** A key through the real start's frame. */
  private void mainPress(int bits)
  {
    // The key goes down and up before any update, so the updates below see one complete press.
    Input.getInstance().keyDown(bits);
    Input.getInstance().keyUp(bits);
    // Each of the two rounds updates input, then runs one frame of Main on Play.screen.
    for(int i=0; i<2; ++i)
    {
      Input.getInstance().update();
      main.frame(Play.screen);
    }
  }

  private FacilityScreen commandMenu()
  {
    // The four rows are patrol, status, info and system-with-exit, in that order.
    Vector entries = new Vector();
    entries.addElement(FacilityScreen.PATROL_MENU);
    entries.addElement(FacilityScreen.STATUS_MENU);
    entries.addElement(FacilityScreen.INFO_MENU);
    entries.addElement(FacilityScreen.SYSTEM_MENU_WITH_EXIT);
    FacilityScreen menu = Play.open(FacilityScreen.fromSourceEntries(entries));
    menu.applyParam(786432, 3);
    return menu;
  }

  @Test
  void commandSubmenuBacksOutToItsRowsAndKey9ClosesTheMenuFromTheSystemSubmenuOnly()
  {
    game = Play.newGame();
    FacilityScreen menu = commandMenu();
    // SELECT enters the first row's submenu and LEFT backs out to the rows.
    Play.press(Input.SELECT);
    Play.press(Input.LEFT);
    // back on the rows, up moves the row: info, then status, whose first entry is the units
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.soft(3);
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    // Choosing the units entry closes the command menu and leaves a level-36 screen on top.
    assertFalse(Play.isOpen(menu));
    assertEquals(36, level());
    Play.soft(3);
    // key 9 is the left soft key only in the system submenu
    menu = commandMenu();
    // Opened as built, SELECT followed by key 9 closes the whole menu.
    Play.press(Input.SELECT);
    Play.soft(9);
    assertFalse(Play.isOpen(menu));
    menu = commandMenu();
    // With 1 passed to applyParam instead of 3, SOFT1 inside the submenu leaves the menu open.
    menu.applyParam(786432, 1);
    Play.press(Input.SELECT);
    Play.press(Input.SOFT1);
    assertTrue(Play.isOpen(menu));
  }

  @Test
  void settingsRowsChangeTheFlagsWhichBackSaves()
  {
    game = Play.newGame();
    int[] flags = game.config.flags;
    // Start values are set so that each row's change can be seen; the speed lock is on.
    flags[6] = 0;
    flags[7] = 1;
    flags[8] = 5;
    flags[9] = 0;
    flags[11] = -1;
    flags[Settings.SPEED_LOCK] = 1;
    FacilityScreen settings = Play.open(FacilityScreen.createWithMode(1));
    // One horizontal key per row, each followed by DOWN, covering flags 6, 7, 8, 9 and 11 in turn.
    int[] keys = { Input.RIGHT, Input.RIGHT, Input.RIGHT, Input.LEFT, Input.RIGHT };
    for(int key : keys)
    {
      Play.press(key);
      Play.press(Input.DOWN);
    }
    // display and speed are kept flipped; the speed stays while it is locked; volumes wrap at 5
    assertEquals(1, flags[6]);
    assertEquals(1, flags[7]);
    // RIGHT on volume 5 wraps flags[8] to 0, and LEFT on 0 wraps flags[9] to 5.
    assertEquals(0, flags[8]);
    assertEquals(5, flags[9]);
    assertTrue(flags[11] != -1);
    // With the lock off, four UPs return to the speed row, and RIGHT now flips flags[7] from 1 to
    // 0.
    flags[Settings.SPEED_LOCK] = 0;
    Play.press(Input.UP);
    Play.press(Input.UP);
    Play.press(Input.UP);
    Play.press(Input.UP);
    Play.press(Input.RIGHT);
    assertEquals(0, flags[7]);
    Play.soft(3);
    assertFalse(Play.isOpen(settings));
    // flags[8] is changed after back, so loadConfig must restore the saved 0 rather than keep 3.
    flags[8] = 3;
    game.loadConfig();
    assertEquals(0, flags[8]);
    assertEquals(0, flags[7]);
  }

  @Test
  void highScoreEntryOnlyShowsTheFullVersionNoticeAndNoToQuitKeepsTheGame()
  {
    game = Play.newGame();
    // Mode 3 does not stay open itself; it pushes a level-3 screen, which three SELECTs clear.
    FacilityScreen notice = Play.open(FacilityScreen.createWithMode(3));
    assertFalse(Play.isOpen(notice));
    assertEquals(3, level());
    for(int i=0; i<3; ++i) Play.press(Input.SELECT);
    assertEquals(-1, level());
    // Mode 4 needs one frame before its level-2 question appears; soft key 3 answers no and
    // empties the stack.
    FacilityScreen quit = Play.open(FacilityScreen.createWithMode(4));
    Play.frame();
    assertEquals(2, level());
    Play.soft(3);
    assertFalse(Play.isOpen(quit));
    assertEquals(-1, level());
  }

  @Test
  void titleStartsOverAndDeletesOnlyAfterTheirWarningsAreAnsweredYes()
  {
    game = Play.newGame();
    // Money is changed and saved, so a restart shows up as a different amount.
    game.player.addResource(0, 1234);
    long money = game.player.getMoney();
    game.save(false);
    main = new Main();
    // DOWN then SELECT picks the second title entry, whose warning is level 2; soft key 3 declines
    // it.
    mainPress(Input.DOWN);
    mainPress(Input.SELECT);
    assertEquals(2, level());
    Play.soft(3);
    // Two SELECTs on the first entry reach level 53 with the saved money untouched.
    mainPress(Input.SELECT);
    mainPress(Input.SELECT);
    assertEquals(53, level());
    assertEquals(money, game.player.getMoney());
    // SELECT, LEFT and SELECT answer yes to the warning; the stack empties and the money no longer
    // matches the save.
    mainPress(Input.SELECT);
    mainPress(Input.LEFT);
    mainPress(Input.SELECT);
    assertEquals(-1, level());
    assertTrue(game.player.getMoney() != money);
    assertTrue(game.hasSave());
    main = new Main();
    // The third entry, confirmed the same way, deletes the save and returns to level 53.
    mainPress(Input.DOWN);
    mainPress(Input.DOWN);
    mainPress(Input.SELECT);
    mainPress(Input.LEFT);
    mainPress(Input.SELECT);
    assertFalse(game.hasSave());
    assertEquals(53, level());
  }

  @Test
  void usingAnItemOnAFacilityChangesItsStatsAndCountsTheUse()
  {
    game = Play.newGame();
    Actor factory = facility(1);
    Item item = game.items[0];
    // Stats are copied before the use so that each change can be checked against the item's
    // effect.
    int[] stats = { factory.upkeep, factory.comfort, factory.appeal, factory.quality };
    int count = item.getCount();
    Play.open(FacilityScreen.createForOwner(factory));
    // The first SELECT opens the level-45 item screen; the second uses the item, and 200 frames
    // let the effect play before the last SELECT.
    Play.press(Input.SELECT);
    assertEquals(45, level());
    Play.press(Input.SELECT);
    Play.frames(200);
    Play.press(Input.SELECT);
    // the first use keeps only the good changes: all of this item's
    assertEquals(stats[0] + item.upkeepEffect, factory.upkeep);
    assertEquals(stats[1] + item.comfortEffect, factory.comfort);
    assertEquals(stats[2] + item.appealEffect, factory.appeal);
    assertEquals(stats[3] + item.qualityEffect, factory.quality);
    assertEquals(count - 1, item.getCount());
    // itemCounts is indexed by item id and records one use.
    assertEquals(1, factory.itemCounts[item.id]);
    assertEquals(45, level());
  }

  @Test
  void anItemThatBringsAHouseToItsUpgradeRuleTurnsItIntoTheNewType()
  {
    game = Play.newGame();
    Actor house = facility(5);
    // The asserts read the rule's second value as a comfort threshold and its third as the type id
    // the house becomes.
    int[] rule = house.getType().upgrades[0];
    // Comfort is set so that adding the first item's comfort effect lands exactly on the
    // threshold: a threshold of 50 with an effect of 10 gives 40.
    house.comfort = rule[1] - game.items[0].comfortEffect;
    Play.open(FacilityScreen.createTownPanel(house));
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    Play.frames(250);
    Play.press(Input.SELECT);
    assertEquals(rule[2], house.typeId);
  }

  @Test
  void acceptingARequestStartsItsCountdownAndRevealsItsPatrolSpot()
  {
    game = Play.newGame();
    // WEEK_FRAMES + 1 updates pass one week, after which the board holds at least two requests.
    for(int i=0; i<Game.WEEK_FRAMES + 1; ++i) game.update();
    Request request = game.requests[0];
    Request second = game.requests[1];
    int spot = request.buildingIndex;
    // The request's district is in state 1 before acceptance and in state 0 after it.
    assertEquals(1, game.districts[spot].state);
    FacilityScreen board = Play.open(FacilityScreen.createStationMenu());
    // a look at the second one's detail marks it seen
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.soft(3);
    assertEquals(1, second.status);
    assertEquals(0, request.status);
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(0, request.suspended);
    // Acceptance sets timeLeft to cost times 250, so a cost of 3 gives 750 frames.
    assertEquals(request.cost * 250, request.timeLeft);
    assertEquals(0, game.districts[spot].state);
    // the spot is announced and the client speaks
    assertEquals(3, level());
    // SELECTs step through the messages until level 46 is on top, capped at ten presses.
    for(int i=0; i<10 && level() != 46; ++i) Play.press(Input.SELECT);
    // an accepted request is not accepted again
    request.timeLeft = 1;
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(1, request.timeLeft);
    Play.soft(3);
    Play.soft(3);
    assertFalse(Play.isOpen(board));
  }

  @Test
  void startingAResearchSpendsKnowledgePointsAndTheChosenItem()
  {
    game = Play.newGame();
    Actor lab = facility(3);
    // 100 points is enough to pay for the first entry.
    game.playerData.points = 100;
    Play.open(FacilityScreen.forFacility(lab));
    Play.press(Input.SELECT);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(-1, level());
    // Points fall by exactly the entry's cost, and remainingTime is the entry's level times 250,
    // so level 2 gives 500 frames.
    assertEquals(100 - game.entries[0].getCost(), game.playerData.points);
    assertEquals(1, game.items[1].getCount());
    assertEquals(1, lab.itemId);
    assertEquals(game.entries[0].index, lab.researchId);
    assertEquals(game.entries[0].level * 250, lab.remainingTime);
  }

  @Test
  void researchNeedsEnoughPointsAnIdleLabAndNoItemWhenItsKindIsNotZero()
  {
    game = Play.newGame();
    Actor lab = facility(3);
    lab.itemId = 1;
    // Points are exactly the second entry's cost, so that entry can start and leaves 0, while the
    // third costs more.
    game.playerData.points = game.entries[1].getCost();
    Play.open(FacilityScreen.forFacility(lab));
    // the third needs more points than there are: only a message
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    // Integer.MIN_VALUE stands for no research here and, in itemId, for no item.
    assertEquals(Integer.MIN_VALUE, lab.researchId);
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(0, game.playerData.points);
    assertEquals(game.entries[1].index, lab.researchId);
    assertEquals(Integer.MIN_VALUE, lab.itemId);
    // a busy lab takes no other research
    game.playerData.points = 100;
    Play.open(FacilityScreen.forFacility(lab));
    for(int i=0; i<3; ++i) Play.press(Input.SELECT);
    assertEquals(47, level());
    assertEquals(100, game.playerData.points);
  }

  @Test
  void fadeCutSceneEndsWithTheCameraOnTheTile()
  {
    game = Play.newGame();
    // Positions are compared in units of 4096, so tile (5, 2) puts the pan position at 80 by 75
    // after 120 frames.
    FacilityScreen cut = Play.open(FacilityScreen.createTile(5, 2));
    Play.frames(120);
    assertFalse(Play.isOpen(cut));
    assertEquals(80 * 4096, game.playerData.panPos.x);
    assertEquals(75 * 4096, game.playerData.panPos.y);
    assertEquals(1, game.view.mode);
  }

  @Test
  void panToTheMarkedSpotEndsThereAndGivesTheViewBack()
  {
    game = Play.newGame();
    Meter mark = new Meter();
    // A type-2 meter at (150, 120) is the mark the season pan moves to.
    mark.type = 2;
    mark.x = 150;
    mark.y = 120;
    game.meters.addElement(mark);
    FacilityScreen pan = Play.open(FacilityScreen.forSeason());
    // The view is in mode 5 while the pan runs and returns to 0 when the pan ends.
    assertEquals(5, game.view.mode);
    Play.frames(85);
    game.meters.removeAllElements();
    assertFalse(Play.isOpen(pan));
    assertEquals(150 * 4096, game.playerData.focusPos.x);
    // Focus x matches the mark's 150, while y ends at 104 rather than 120.
    assertEquals(104 * 4096, game.playerData.focusPos.y);
    assertEquals(0, game.view.mode);
  }

  @Test
  void quickJumpCentresTheViewOnThePoint()
  {
    game = Play.newGame();
    // Point (100, 60) leaves a focus x of 130 after 12 frames.
    FacilityScreen jump = Play.open(FacilityScreen.createAtPosition(100, 60));
    Play.frames(12);
    assertFalse(Play.isOpen(jump));
    assertEquals(130 * 4096, game.playerData.focusPos.x);
    int x = game.view.position.x;
    // Moving the view to (130, 75) in 4096 units leaves x unchanged, which shows the jump has
    // already centred it.
    game.view.moveTo(130 * 4096, 75 * 4096);
    assertEquals(game.view.position.x, x);
  }

  @Test
  void facilityListJumpsTheCameraToTheChosenFacility()
  {
    // {rows down the list, category}: the lab, and a house (one cell)
    for(int[] pick : new int[][] { { 2, 3 }, { 0, 5 } })
    {
      game = Play.newGame();
      Actor chosen = facility(pick[1]);
      // Command 45 opens the facility list; the number of DOWNs picks the row.
      FacilityScreen list = Play.open(FacilityScreen.fromCommand(45, null));
      for(int i=0; i<pick[0]; ++i) Play.press(Input.DOWN);
      Play.press(Input.SELECT);
      // The second SELECT confirms, which starts a mode-5 pan that ends within 45 frames.
      Play.press(Input.SELECT);
      assertEquals(5, game.view.mode);
      Play.frames(45);
      assertFalse(Play.isOpen(list));
      assertEquals(0, game.view.mode);
      // the map drawn as the game draws it shows the facility at the centre of the screen
      game.map.draw(Play.screen);
      game.map.drawObjects(Play.screen, true);
      // The screen centre, pixel (120, 120), shows the facility's colour while it stands.
      assertEquals(0x906040, Play.screen.getImage().getRGB(120, 120) & 0xFFFFFF, "category " + pick[1]);
      // Removing the facility makes the next draw show the ground colour at the same pixel.
      game.map.remove(chosen, 0, 0, false, false);
      game.map.draw(Play.screen);
      game.map.drawObjects(Play.screen, true);
      assertEquals(0x80B060, Play.screen.getImage().getRGB(120, 120) & 0xFFFFFF, "without category " + pick[1]);
    }
  }

  @Test
  void clearPointTallyKeepsOnlyABetterBestAndTheHighScoreTablePages()
  {
    game = Play.newGame();
    // With clearPoints at 0, any tally greater than zero is a new best.
    game.config.clearPoints = 0;
    int clears = game.config.flags[Settings.CLEARS];
    FacilityScreen tally = Play.open(FacilityScreen.buildStats());
    // Up to 30 SELECTs walk the tally, stopping early once it closes.
    for(int i=0; i<30 && Play.isOpen(tally); ++i) Play.press(Input.SELECT);
    assertFalse(Play.isOpen(tally));
    long best = game.getBestScore();
    assertTrue(best > 0);
    assertEquals(clears + 1, game.config.flags[Settings.CLEARS]);
    // Finishing adds one to the clear count, turns the speed lock off and saves.
    assertEquals(0, game.config.flags[Settings.SPEED_LOCK]);
    assertTrue(game.hasSave());
    // A stored best one above the tally must survive, since only a better score replaces it.
    game.config.clearPoints = best + 1;
    tally = Play.open(FacilityScreen.buildStats());
    for(int i=0; i<30 && Play.isOpen(tally); ++i) Play.press(Input.SELECT);
    assertEquals(best + 1, game.getBestScore());
    // outside code shows the table: two pages, back closes it
    FacilityScreen table = Play.open(new FacilityScreen(54, 3));
    Play.press(Input.RIGHT);
    // Code 14 << 16 reads the page: RIGHT moves it from 0 to 1, and a second RIGHT wraps it back
    // to 0.
    assertEquals(1, table.getValue(14 << 16, 0));
    Play.press(Input.RIGHT);
    assertEquals(0, table.getValue(14 << 16, 0));
    Play.soft(3);
    assertFalse(Play.isOpen(table));
  }

  @Test
  void inertScreenStaysWhateverTheKeys()
  {
    game = Play.newGame();
    // Screen 52 with 1 ignores SELECT and both soft keys.
    FacilityScreen session = Play.open(new FacilityScreen(52, 1));
    Play.press(Input.SELECT);
    Play.press(Input.SOFT1);
    Play.press(Input.SOFT2);
    assertTrue(Play.isOpen(session));
  }

  @Test
  void noticeCaptionsWrapAndConfirmLeavesTheChosenOne()
  {
    game = Play.newGame();
    // The tab splits the captions into two choices: RIGHT goes from 0 to 1, the second RIGHT wraps
    // to 0, and LEFT wraps back to 1, so SELECT leaves result 1.
    FacilityScreen notice = Play.open(FacilityScreen.createFromText("お知らせ", "はい\tいいえ"));
    Play.press(Input.RIGHT);
    Play.press(Input.RIGHT);
    Play.press(Input.LEFT);
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(notice));
    assertEquals(1, notice.result);
    notice = Play.open(FacilityScreen.createFromText("お知らせ", "はい\tいいえ"));
    Play.press(Input.RIGHT);
    // Back by soft key 3 closes with result 0, even though RIGHT had moved to the second choice.
    Play.soft(3);
    assertFalse(Play.isOpen(notice));
    assertEquals(0, notice.result);
    // A notice built from a title alone closes on SELECT.
    notice = Play.open(FacilityScreen.createTitle("お知らせ"));
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(notice));
  }
}
