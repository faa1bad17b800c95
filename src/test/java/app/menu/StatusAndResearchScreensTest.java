package app.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Play;
import app.core.Game;
import app.core.Player;
import app.core.Town;
import app.entity.Actor;
import app.entity.Meter;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

/**
 * The status pages (units and skills, special units, colony), the blueprints, and the results the
 * game shows: a tourist's visit, a finished research, a planet's culture level-up, and the repair
 * house's recovery courses.
 */
class StatusAndResearchScreensTest
{
  private Game game;

  /** cursors[i] as the touch code 13 + i reads it. */
  private static int cursor(FacilityScreen screen, int i)
  {
    return screen.getValue((13 + i) << 16, 0);
  }

  private FacilityScreen top()
  {
    return (FacilityScreen)Play.screens.top();
  }

  private void press(int key, int times)
  {
    for(int i=0; i<times; ++i) Play.press(key);
  }

  @Test
  void unitStatusTurnsToTheSkillGridAndWalksIt()
  {
    game = Play.newGame();
    FacilityScreen status = Play.open(FacilityScreen.fromCommand(23, null));
    assertEquals(36, status.level);
    Play.press(Input.RIGHT);
    assertEquals(1, status.mode3);
    assertEquals(0, cursor(status, 0));
    // rows wrap over the seven rows of skills
    Play.press(Input.UP);
    assertEquals(6, cursor(status, 1));
    press(Input.RIGHT, 2);
    assertEquals(0, status.mode3);
    Play.press(Input.LEFT);
    assertEquals(1, status.mode3);
    assertEquals(1, cursor(status, 0));
    Play.soft(3);
    assertFalse(Play.isOpen(status));
  }

  @Test
  void specialUnitStorageShowsACardAndHidesTheLastPageWhileItsLastCardIsLocked()
  {
    game = Play.newGame();
    FacilityScreen storage = Play.open(FacilityScreen.fromCommand(29, null));
    Play.press(Input.SELECT);
    assertEquals(1, storage.mode3);
    Play.soft(3);
    assertEquals(0, storage.mode3);
    // left of the first card: the last column of the last page shown
    Play.press(Input.LEFT);
    assertEquals(1, cursor(storage, 2));
    press(Input.LEFT, 3);
    // card 11 is locked: no detail
    Play.press(Input.SELECT);
    assertEquals(0, storage.mode3);
    game.cards[game.cards.length - 1].lockState = 0;
    press(Input.RIGHT, 4);
    assertEquals(2, cursor(storage, 2));
    Play.soft(3);
    assertFalse(Play.isOpen(storage));
  }

  @Test
  void aSortieSlotTakesTheCardChosenInThePicker()
  {
    game = Play.newGame();
    Play.open(FacilityScreen.createSelection(0, null, false));
    // up from the launch row to the first special-unit row
    press(Input.UP, 2);
    Play.press(Input.SELECT);
    FacilityScreen picker = top();
    assertEquals(37, picker.level);
    assertArrayEquals(new int[] { 0, 1 }, picker.cellCosts);
    press(Input.RIGHT, 2);
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(picker));
    assertEquals(16, top().level);
    assertArrayEquals(new int[] { 2, 1 }, picker.cellCosts);
    assertEquals(1, game.cards[2].viewed);
  }

  @Test
  void thePickerStartsOnTheSlotsCardTakesNoCardItCannotAndItsClearKeyEmptiesTheSlot()
  {
    game = Play.newGame();
    FacilityScreen picker = Play.open(FacilityScreen.fromValueSlider(new int[] { 12, 1 }, 0, 1));
    assertEquals(2, cursor(picker, 0));
    assertEquals(0, cursor(picker, 1));
    assertEquals(1, cursor(picker, 2));
    // card 13: none in stock; card 1: in the other slot
    Play.press(Input.RIGHT);
    Play.press(Input.SELECT);
    press(Input.LEFT, 7);
    Play.press(Input.SELECT);
    assertTrue(Play.isOpen(picker));
    assertArrayEquals(new int[] { 12, 1 }, picker.cellCosts);
    Play.soft(16);
    assertFalse(Play.isOpen(picker));
    assertArrayEquals(new int[] { -1, 1 }, picker.cellCosts);
  }

  @Test
  void blueprintsListWhatIsHeldInEachGroupEachKeepingItsOwnRow()
  {
    game = Play.newGame();
    game.items[4].add(1);
    game.items[5].add(3);
    game.cards[3].owner = 1;
    FacilityScreen blueprints = Play.open(FacilityScreen.fromCommand(26, null));
    assertEquals(38, blueprints.level);
    // goods in stock: two
    press(Input.DOWN, 3);
    assertEquals(1, blueprints.getValue(24 << 16, 0));
    // capture machines: one
    Play.press(Input.RIGHT);
    press(Input.DOWN, 2);
    assertEquals(0, blueprints.getValue(24 << 16, 0));
    // special units nobody holds, six rows shown
    Play.press(Input.RIGHT);
    press(Input.DOWN, game.cards.length);
    assertEquals(game.cards.length - 2, blueprints.getValue(24 << 16, 0));
    assertEquals(game.cards.length - 7, blueprints.getValue(25 << 16, 0));
    Play.press(Input.RIGHT);
    assertEquals(0, cursor(blueprints, 0));
    assertEquals(1, blueprints.getValue(24 << 16, 0));
    Play.soft(3);
    assertFalse(Play.isOpen(blueprints));
  }

  @Test
  void touristCardShowsTheVisitAndClosesOnConfirm()
  {
    game = Play.newGame();
    Meter tourist = new Meter();
    tourist.unitIndex = 1;
    tourist.characterIndex = 2;
    tourist.knowledgeGain = 12;
    tourist.getStats().knowledge = 30;
    FacilityScreen card = Play.open(FacilityScreen.fromFrame(tourist));
    Play.frames(3);
    assertTrue(Play.isOpen(card));
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(card));
  }

  private Actor lab()
  {
    return (Actor)game.town.findActors(3).firstElement();
  }

  /** The result of research type with item plays, settles and is confirmed. */
  private void finishResearch(int type, int item)
  {
    FacilityScreen result = Play.open(FacilityScreen.fromActorAction(lab(), type, item));
    Play.frames(90);
    assertTrue(Play.isOpen(result));
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(result));
  }

  @Test
  void researchResultRollsTheStatsAndCommitsThemOnConfirm()
  {
    game = Play.newGame();
    Player player = game.player;
    int[] before = { player.intelligence, player.speed, player.hp, player.attack };
    FacilityScreen result = Play.open(FacilityScreen.fromActorAction(lab(), 1, Integer.MIN_VALUE));
    // the product pops out of the lab and lands, then the gains slide in
    Play.frames(90);
    assertEquals(2, result.mode3);
    assertArrayEquals(before, new int[] { player.intelligence, player.speed, player.hp, player.attack });
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(result));
    // the ranges of research 1 (改良型ｴﾝｼﾞﾝ): level 1-2, output 1-3, input 0-2, upkeep 1-3
    int[] gains = { player.intelligence - before[0], player.speed - before[1], player.hp - before[2], player.attack - before[3] };
    int[][] ranges = { { 1, 2 }, { 1, 3 }, { 0, 2 }, { 1, 3 } };
    for(int i=0; i<4; ++i) assertTrue(ranges[i][0] <= gains[i] && gains[i] <= ranges[i][1], "stat " + i + ": " + gains[i]);
  }

  @Test
  void researchGivesWhatItsKindOrItemMakes()
  {
    game = Play.newGame();
    // research 4 teaches its skill
    finishResearch(4, Integer.MIN_VALUE);
    assertEquals(0, game.skills[4].state);
    // item 1 makes a special unit
    int units = game.cards[0].count();
    finishResearch(0, 1);
    assertEquals(units + 1, game.cards[0].count());
    // item 0 makes goods: the first time opens them, later times may raise them
    finishResearch(0, 0);
    assertEquals(0, game.items[4].pending);
    assertEquals(0, game.events[22].state);
    int[] goods = { game.items[4].price, game.items[4].quality, game.items[4].stock };
    finishResearch(0, 0);
    assertEquals(2, game.items[4].uses);
    assertTrue(game.items[4].price >= goods[0] && game.items[4].quality >= goods[1] && game.items[4].stock >= goods[2]);
    // item 3 makes junk: only the try counts
    finishResearch(0, 3);
    assertEquals(1, game.items[3].uses);
  }

  @Test
  void cultureLevelUpPlaysThroughAndThenRaisesTheExchangeEvent()
  {
    game = Play.newGame();
    FacilityScreen scene = Play.open(FacilityScreen.fromScript(3, "", game.planets[0]));
    assertEquals(41, scene.level);
    // the rise, the light and the shake; then the new level's words, and the music starts
    for(int i=0; i<300 && cursor(scene, 3) == 0; ++i) Play.frame();
    Play.press(Input.SELECT);
    assertTrue(Play.isOpen(scene));
    Play.frames(40);
    Play.press(Input.SELECT);
    assertFalse(Play.isOpen(scene));
    assertEquals(0, game.events[38].state);
    assertTrue(game.messageLog.contains(game.planets[0].name + "との交流が深まった"));
  }

  @Test
  void colonyStatusOpensFromTheStatusMenuAndClosesOnBack()
  {
    game = Play.newGame();
    FacilityScreen colony = Play.open(FacilityScreen.fromCommand(24, null));
    assertEquals(42, colony.level);
    Play.frames(2);
    Play.soft(3);
    assertFalse(Play.isOpen(colony));
  }

  /** The repair house, as the patrol list opens it: it heads the list. */
  private FacilityScreen repairHouse()
  {
    if(Play.screens.size() == 0) Play.open(FacilityScreen.createPatrolMenu());
    Play.press(Input.SELECT);
    assertEquals(43, top().level);
    return top();
  }

  @Test
  void repairHouseChargesTheCourseAndRefillsTheHousesAfterTheRepairmansWord()
  {
    game = Play.newGame();
    FacilityScreen repair = repairHouse();
    long money = game.player.getMoney();
    int units = game.stockpile.total;
    int capacity = game.stockpile.capacity;
    // the 20% course
    Play.press(Input.SELECT);
    assertEquals(3, top().level);
    assertEquals(money, game.player.getMoney());
    while(top() != repair) Play.press(Input.SELECT);
    assertEquals(money - 5 * game.player.getRank(), game.player.getMoney());
    assertEquals(units + capacity / 5, game.stockpile.total);
    // the 100% course fills every house, and the houses still count once the map runs
    press(Input.DOWN, 2);
    Play.press(Input.SELECT);
    while(top() != repair) Play.press(Input.SELECT);
    game.stockpile.recount();
    assertEquals(capacity, game.stockpile.total);
    assertEquals(capacity, game.stockpile.capacity);
  }

  @Test
  void repairHouseChargesNothingWhenFundsAreShortOrNoUnitIsMissing()
  {
    game = Play.newGame();
    FacilityScreen repair = repairHouse();
    game.player.addResource(3, 4 - game.player.getMoney());
    Play.press(Input.SELECT);
    assertEquals(repair, top());
    assertEquals(4, game.player.getMoney());
    Play.soft(3);
    for(Object actor : game.town.findActors(Town.HOUSE))
    {
      ((Actor)actor).used = ((Actor)actor).getType().capacity - ((Actor)actor).units;
    }
    game.player.addResource(3, 1000);
    repairHouse();
    Play.press(Input.SELECT);
    assertEquals(2, top().level);
    assertEquals(1004, game.player.getMoney());
  }
}
