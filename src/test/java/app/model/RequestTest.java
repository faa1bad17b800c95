/*
 * Runs Request through its life: create reads a record, update checks the conditions and picks the
 * planets, process runs an accepted request one frame per call, advanceTimer counts down the
 * cooldown after a failure, and save and load carry the state. Acceptance is done by hand, as the
 * request board does it: suspended is set to 0 and timeLeft to cost times 250. The level helper
 * reads the dialogs pushed onto game.dialogs to see which messages appeared.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Play;
import app.core.Game;
import app.menu.FacilityScreen;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class RequestTest
{
  /** Planets a request may pick: category 0 and open (1, 2, 3 in the data; 0 is home, 4 closed). */
  private static final List<Integer> TRAVEL = List.of(1, 2, 3);

  private Game game;

  /** A request made from its record and started, then accepted the way the request board does. */
  private Request accepted(int index)
  {
    // Starts a new game on every call, so a second accepted() in one test also resets the game.
    game = Play.newGame();
    Request request = Request.create("requests/" + index, index);
    // update must succeed before acceptance, because it is what picks the planets.
    assertTrue(request.update());
    request.suspended = 0;
    request.timeLeft = request.cost * 250;
    return request;
  }

  private static int[] state(Request r)
  {
    // The twelve fields that save and load must carry, in a fixed order so assertArrayEquals can
    // compare them.
    return new int[] { r.pending, r.active, r.cooldown, r.suspended, r.status, r.timeLeft, r.rewardPending, r.client,
        r.startPlanet, r.goalPlanet, r.firstVisit, r.finishDelay };
  }

  private int level(int dialog)
  {
    // Dialogs are appended in order, so index 0 is the earliest.
    return ((FacilityScreen)game.dialogs.elementAt(dialog)).level;
  }

  @Test
  void aDeliveryStartsTimesOutWaitsAndIsPaidOnceWhenDelivered()
  {
    game = Play.newGame();
    Request request = Request.create("requests/3", 3);
    assertEquals(3, request.mode);
    // effect {0, 0, 2} is the delivery of two of item 0 that is checked later.
    assertArrayEquals(new int[] { 0, 0, 2 }, request.effect);
    assertEquals(1, request.pending);
    assertTrue(request.update());
    assertEquals(0, request.pending);
    assertTrue(TRAVEL.contains(request.goalPlanet));
    assertTrue(request.client == 1 || request.client == 5);
    assertTrue(request.isExpired());

    // accepted, and the time runs out away from the goal: a warning 3 weeks before, then the reset
    request.suspended = 0;
    request.timeLeft = 751;
    // Each of the 751 calls returns false while the time runs out away from the goal.
    for(int i=0; i<751; ++i) assertFalse(request.process());
    // The time-out leaves the request suspended with its cooldown set to delay and two dialogs
    // queued.
    assertEquals(1, request.suspended);
    assertEquals(1, request.firstVisit);
    assertEquals(request.delay, request.cooldown);
    assertEquals(2, game.dialogs.size());
    assertEquals(2, level(0));
    assertEquals(3, level(1));
    assertFalse(request.isExpired());
    // advanceTimer returns true only on the delay-th call and false afterwards, and isExpired
    // turns true again at that point.
    for(int i=1; i<request.delay; ++i) assertFalse(request.advanceTimer());
    assertTrue(request.advanceTimer());
    assertTrue(request.isExpired());
    assertFalse(request.advanceTimer());

    // accepted again and delivered at the goal: finished 40 frames later, then paid once
    game.dialogs.removeAllElements();
    request.suspended = 0;
    request.timeLeft = request.cost * 250;
    // Putting the player on the goal planet makes process deliver.
    game.player.planetIndex = request.goalPlanet;
    int carrots = game.items[0].getCount();
    long money = game.player.getMoney();
    // The first 39 calls take the two of item 0 but return false; the 40th returns true.
    for(int i=1; i<40; ++i) assertFalse(request.process());
    assertEquals(carrots - 2, game.items[0].getCount());
    int goods = game.items[4].getCount();
    assertTrue(request.process());
    assertEquals(0, request.active);
    assertEquals(1, game.dialogs.size());
    // Two more calls pay the reward: 300 money and two of item 4, plus a level-2 dialog.
    request.process();
    request.process();
    assertEquals(money + 300, game.player.getMoney());
    assertEquals(goods + 2, game.items[4].getCount());
    assertEquals(2, game.dialogs.size());
    assertEquals(2, level(1));
    assertFalse(request.isExpired());
  }

  @Test
  void updateStartsOnlyWhenEveryConditionHolds()
  {
    game = Play.newGame();
    Request request = Request.create("requests/0", 0);
    // Each set of {kind, value} pairs fails on a fresh game, and each failure leaves pending at 1.
    int[][][] failing = { { { 0, 1 } }, { { 1, 2 } }, { { 2, 9 } }, { { 3, 5 } }, { { 4, 0 } }, { { 0, 2 }, { 1, 1 } } };
    for(int[][] conditions : failing)
    {
      request.conditions = conditions;
      assertFalse(request.update(), Arrays.deepToString(conditions));
      assertEquals(1, request.pending);
    }
    // These changes make all four conditions below hold together.
    game.player.planetIndex = 1;
    game.player.rank = 2;
    game.events[9].state = 0;
    game.planets[4].status = 0;
    request.conditions = new int[][] { { 0, 1 }, { 1, 2 }, { 2, 9 }, { 3, 5 } };
    assertTrue(request.update());
    assertEquals(0, request.pending);
    // A started request is no longer pending, so a second update returns false.
    assertFalse(request.update());
  }

  @Test
  void eachModePicksItsStartAndGoal()
  {
    game = Play.newGame();
    game.player.planetIndex = 2;
    // Thirty rounds sample the random picks.
    for(int i=0; i<30; ++i)
    {
      Request hunt = Request.create("requests/0", 0);
      hunt.update();
      // A hunt has no start planet and takes the player's planet as its goal.
      assertEquals(Integer.MIN_VALUE, hunt.startPlanet);
      assertEquals(2, hunt.goalPlanet);

      Request escort = Request.create("requests/2", 2);
      escort.update();
      assertTrue(TRAVEL.contains(escort.startPlanet));
      assertTrue(TRAVEL.contains(escort.goalPlanet));
      // An escort starts neither on the player's planet nor on its own goal.
      assertNotEquals(2, escort.startPlanet);
      assertNotEquals(escort.startPlanet, escort.goalPlanet);

      Request delivery = Request.create("requests/3", 3);
      delivery.update();
      assertEquals(Integer.MIN_VALUE, delivery.startPlanet);
      assertTrue(TRAVEL.contains(delivery.goalPlanet));
    }

    // an escort needs two open planets: with one it waits
    game.planets[2].status = 1;
    game.planets[3].status = 1;
    Request escort = Request.create("requests/2", 2);
    assertFalse(escort.update());
    assertEquals(1, escort.pending);
  }

  @Test
  void anEscortFinishesAtTheGoalOnlyAfterTheStart()
  {
    Request request = accepted(2);
    game.player.planetIndex = request.goalPlanet;
    // At the goal before the start has been visited, finishDelay stays 0.
    request.process();
    assertEquals(0, request.finishDelay);
    game.player.planetIndex = request.startPlanet;
    // Visiting the start clears firstVisit and queues one dialog.
    request.process();
    assertEquals(0, request.firstVisit);
    assertEquals(1, game.dialogs.size());
    game.player.planetIndex = request.goalPlanet;
    // Back at the goal, the 40th call finishes the escort and raises event 30.
    for(int i=1; i<40; ++i) assertFalse(request.process());
    assertTrue(request.process());
    assertEquals(0, game.events[30].state);
  }

  @Test
  void anExplorationTriggersAtTheGoalAndEndsWithItsPatrolSpot()
  {
    Request request = accepted(1);
    game.player.planetIndex = request.goalPlanet;
    // At the goal, two calls queue the trigger dialog; progress 1 on building 8 lets the next call
    // finish.
    request.process();
    request.process();
    assertEquals(1, game.dialogs.size());
    game.buildings[8].progress = 1;
    assertTrue(request.process());
    assertEquals(1, game.buildings[8].finished);

    request = accepted(1);
    // Timing out with building 8 in state 0 sets it back to 1.
    game.buildings[8].state = 0;
    request.timeLeft = 1;
    request.process();
    assertEquals(1, request.suspended);
    assertEquals(1, game.buildings[8].state);
  }

  @Test
  void aDeliveryAtTheGoalTakesUnitsPointsOrMoney()
  {
    Request request = accepted(3);
    game.player.planetIndex = request.goalPlanet;
    // {kind, amount} for units, points and money: each is taken once and starts the 39-frame
    // finish countdown.
    int[][] effects = { { 1, 3 }, { 2, 20 }, { 3, 200 } };
    for(int[] effect : effects)
    {
      request.effect = effect;
      request.finishDelay = 0;
      // Recounting first makes staff.total match the map before it is read.
      game.stockpile.recount();
      int units = game.staff.total;
      int points = game.player.points;
      long money = game.player.getMoney();
      request.process();
      game.stockpile.recount();
      assertEquals(effect[0] == 1 ? units - 3 : units, game.staff.total);
      assertEquals(effect[0] == 2 ? points - 20 : points, game.player.points);
      assertEquals(effect[0] == 3 ? money - 200 : money, game.player.getMoney());
      assertEquals(39, request.finishDelay);
    }
    // When 1000 points are asked, the delivery does not start and finishDelay stays 0.
    request.effect = new int[] { 2, 1000 };
    request.finishDelay = 0;
    request.process();
    assertEquals(0, request.finishDelay);
  }

  @Test
  void canAffordComparesTheDeliveryWithWhatThePlayerHas()
  {
    game = Play.newGame();
    Request request = Request.create("requests/4", 4);
    game.stockpile.recount();
    int[] have = { game.items[0].getCount(), game.staff.total, game.player.points, (int)game.player.getMoney() };
    for(int kind=0; kind<4; ++kind)
    {
      // Kind 0 keeps its amount in the third slot and the others in the second; exactly what is
      // held passes, and one more fails.
      request.effect = kind == 0 ? new int[] { 0, 0, have[0] } : new int[] { kind, have[kind] };
      assertTrue(request.canAfford(), "kind " + kind);
      request.effect[kind == 0 ? 2 : 1]++;
      assertFalse(request.canAfford(), "kind " + kind);
    }
    request.effect = new int[] { 3, 1 };
    // In mode 2, even 1 money is refused.
    request.mode = 2;
    assertFalse(request.canAfford());
  }

  @Test
  void textsNameTheTargetsAndTheReward()
  {
    game = Play.newGame();
    Request escort = Request.create("requests/2", 2);
    escort.startPlanet = 1;
    escort.goalPlanet = 3;
    assertEquals("ﾓｸﾓｸ星からｱｸｱ星への護衛", escort.getText());
    assertEquals("ﾓｸﾓｸ星からｱｸｱ星まで<br>護衛をお願いします", escort.getDetail());
    assertEquals("なし", escort.getRewardText());
    Request delivery = Request.create("requests/3", 3);
    assertEquals("へﾆﾝｼﾞﾝを配達", delivery.getText());
    assertEquals("ﾆﾝｼﾞﾝ 2個", delivery.getRewardText());
    delivery.effect = new int[] { 3, 1200 };
    // Money rewards print the amount with a thousands separator.
    assertEquals("お金 1,200万", delivery.getRewardText());
  }

  @Test
  void saveThenLoadGivesBackTheState()
  {
    Request saved = accepted(2);
    // One process call after acceptance moves the state away from the defaults before saving.
    saved.process();
    saved.cooldown = 7;
    saved.status = 1;
    saved.rewardPending = 0;
    saved.finishDelay = 12;
    saved.firstVisit = 0;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    saved.save(out);
    Request loaded = Request.create("requests/2", 2);
    loaded.load(new ByteArrayInputStream(out.toByteArray()));
    assertArrayEquals(state(saved), state(loaded));
    // startPlanet comes back set rather than Integer.MIN_VALUE.
    assertNotEquals(Integer.MIN_VALUE, loaded.startPlanet);
  }
}
