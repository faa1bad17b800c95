package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Main;
import app.Play;
import app.core.Game;
import app.entity.Actor;
import app.model.ActorSprite;
import app.model.District;
import app.model.Planet;
import java.util.Vector;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

/**
 * The colony and battle screens: monster book, income table, colony upgrade, wait, patrol list,
 * battle result, patrol bonus and shop.
 */
class ColonyBattleScreensTest
{
  private Game game;

  private static FacilityScreen top()
  {
    return (FacilityScreen)Play.screens.top();
  }

  private static int cursor(FacilityScreen screen, int i)
  {
    return screen.getValue(851968 + (i << 16), 0);
  }

  /** Runs frames, confirming every other frame while the screen is in one of the waiting phases. */
  private static int confirmUntilClosed(FacilityScreen screen, int... waits)
  {
    int n = 0;
    for(; Play.isOpen(screen) && n < 600; ++n)
    {
      for(int wait : waits)
      {
        if(n % 2 == 0 && (wait < 0 || screen.mode3 == wait)) Input.getInstance().keyDown(Input.SELECT);
      }
      Input.getInstance().keyUp(Input.SELECT);
      Play.frame();
    }
    return n;
  }

  @Test
  void monsterBookPagesTheGridAndStepsTheDetailOverUnlockedEntriesOnly()
  {
    game = Play.newGame();
    FacilityScreen book = Play.open(FacilityScreen.fromCommand(30, null));
    assertEquals(26, book.level);
    // right column, fifth row: entry 7 + 4 = 11; the detail steps past the hidden 12 to 15 to 0
    for(int i=12; i<16; ++i) assertEquals(1, game.creatures[i].hidden);
    Play.press(Input.RIGHT);
    for(int i=0; i<4; ++i) Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    assertEquals(1, book.mode3);
    assertEquals(11, cursor(book, 3));
    Play.press(Input.RIGHT);
    assertEquals(0, cursor(book, 3));
    Play.press(Input.LEFT);
    Play.press(Input.LEFT);
    assertEquals(10, cursor(book, 3));
    // back puts the grid cursor on the entry shown: page 0, right column, row 3
    Play.soft(3);
    assertEquals(0, book.mode3);
    assertEquals(1, cursor(book, 0));
    assertEquals(3, cursor(book, 1));
    // right from the right column goes to the next page, and from the last page back to page 0
    Play.press(Input.RIGHT);
    assertEquals(1, cursor(book, 2));
    Play.press(Input.RIGHT);
    Play.press(Input.RIGHT);
    assertEquals(0, cursor(book, 2));
    Play.soft(3);
    assertFalse(Play.isOpen(book));
  }

  @Test
  void incomeTableTogglesBetweenTheMonthAndTheYearAndCloses()
  {
    Play.newGame();
    FacilityScreen table = Play.open(FacilityScreen.fromCommand(27, null));
    assertEquals(1, cursor(table, 0));
    Play.press(Input.RIGHT);
    assertEquals(2, cursor(table, 0));
    Play.press(Input.LEFT);
    assertEquals(1, cursor(table, 0));
    Play.soft(3);
    assertFalse(Play.isOpen(table));
  }

  @Test
  void colonyUpgradeChargesTheCostAndAppliesItsType()
  {
    game = Play.newGame();
    District yard = game.districts[1];
    long money = game.player.getMoney();
    int cost = game.player.getCost(0);
    FacilityScreen upgrade = Play.open(FacilityScreen.fromPartyMember(yard));
    Play.press(Input.SELECT);
    assertEquals(2, top().level);
    Play.press(Input.SELECT);
    assertEquals(4096 + 102, game.player.score);
    assertEquals(money - cost, game.player.getMoney());
    assertEquals(1, game.player.usedCounts[0]);
    assertEquals(0, yard.available[0]);
    // the list lost work speed: the first row is now the sortie point limit
    int limit = game.player.memberLimit;
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(limit + 1, game.player.memberLimit);
    // colony expansion fades out, raises the stage and closes
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    Play.frames(45);
    assertEquals(1, game.player.stage);
    assertFalse(Play.isOpen(upgrade));
  }

  @Test
  void colonyUpgradeRefusesShortMoneyAndTheSurveyWaitsForTheLogsAnswer()
  {
    game = Play.newGame();
    Main main = new Main();
    Runnable frame = () -> { Input.getInstance().update(); main.frame(Play.screen); };
    Input.getInstance().keyDown(Input.SELECT);
    Input.getInstance().keyUp(Input.SELECT);
    frame.run();
    frame.run();
    FacilityScreen upgrade = FacilityScreen.fromPartyMember(game.districts[1]);
    Play.screens.open(upgrade);
    for(int i=0; i<3; ++i) Play.press(Input.DOWN);
    game.player.addResource(0, 100 - game.player.getMoney());
    Play.press(Input.SELECT);
    assertEquals(1, Play.screens.size());
    game.player.addResource(0, 10000);
    long money = game.player.getMoney();
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(2, upgrade.mode3);
    assertEquals(money, game.player.getMoney());
    // the special survey is charged when the message log's question is answered yes
    Input.getInstance().keyDown(Input.SELECT);
    Input.getInstance().keyUp(Input.SELECT);
    frame.run();
    frame.run();
    assertEquals(money - game.player.getCost(3), game.player.getMoney());
    assertFalse(Play.isOpen(upgrade));
  }

  @Test
  void waitScreenClosesAfterItsFrames()
  {
    Play.newGame();
    FacilityScreen wait = Play.open(FacilityScreen.createIcon(3));
    Play.frames(2);
    assertTrue(Play.isOpen(wait));
    Play.frames(1);
    assertFalse(Play.isOpen(wait));
  }

  @Test
  void patrolListOpensTheScreenOfTheChosenDistrictsKind()
  {
    // rows: the repair house (kind 3), the colony upgrade yard (kind 4), a free patrol spot
    int[] levels = { 43, 28, 16 };
    for(int row=0; row<levels.length; ++row)
    {
      game = Play.newGame();
      FacilityScreen list = Play.open(FacilityScreen.fromCommand(35, null));
      assertEquals(30, list.level);
      for(int i=0; i<row; ++i) Play.press(Input.DOWN);
      Play.press(Input.SELECT);
      assertEquals(levels[row], top().level, "row " + row);
    }
  }

  @Test
  void patrolSpotNeedsItsPriceAndAsksWhetherToResumeAHalfDonePatrol()
  {
    game = Play.newGame();
    FacilityScreen list = Play.open(FacilityScreen.fromCommand(35, null));
    for(int i=0; i<3; ++i) Play.press(Input.DOWN);
    District cave = game.districts[3];
    game.player.addResource(0, cave.requirement - 1 - game.player.getMoney());
    Play.press(Input.SELECT);
    assertEquals(list, top());
    game.player.addResource(0, 1);
    cave.progress = 50;
    Play.press(Input.SELECT);
    Play.frame();
    assertEquals(2, top().level);
    Play.press(Input.SELECT);
    Play.frame();
    assertEquals(16, top().level);
  }

  @Test
  void battleResultCountsTheExperienceTeachesSkillsPaysTheCardsAndOpensTheBoxes()
  {
    game = Play.newGame();
    game.battleRewards.addElement(new int[] { 200, 200, 200, 200, 30 });
    game.battleRewards.addElement(new int[] { 50, 50, 50, 50, 10 });
    // card 2 raises the banked experience by 50%, card 3 every gain by 20%
    Vector cards = new Vector();
    cards.addElement(game.cards[2]);
    cards.addElement(game.cards[3]);
    long cardExp = game.cards[3].getExperience();
    // two boxes open 30 frames apart; each stops on its last frame
    ActorSprite box = new ActorSprite();
    box.itemId = 4;
    ActorSprite box2 = new ActorSprite();
    box2.itemId = 4;
    game.world.layers[1].actors = new ActorSprite[] { box, box2 };
    int boxes = game.goods[4].getCount();
    int attack = game.player.attack;
    FacilityScreen result = Play.open(FacilityScreen.fromBattleResult(game.districts[2], cards));
    assertEquals(0, game.battleRewards.size());
    assertEquals(60, game.catalog.bonusExp);
    confirmUntilClosed(result, 2, 4, 6, 9);
    assertFalse(Play.isOpen(result));
    for(int i=0; i<4; ++i) assertEquals(300, game.player.getValueOf(i));
    assertEquals(attack + 4, game.player.attack);
    assertEquals(0, game.skills[2].state);
    assertEquals(1, game.skills[3].state);
    assertEquals(cardExp + 1, game.cards[3].getExperience());
    assertEquals(boxes + 2, game.goods[4].getCount());
    assertEquals(Integer.MIN_VALUE, box2.itemId);
  }

  @Test
  void patrolBonusPaysFriendshipRewardAndTheDropAndRaisesTrustUpToTheSpotsLimit()
  {
    game = Play.newGame();
    Planet planet = game.planets[0];
    planet.friendship = 10;
    District meadow = game.districts[2];
    game.catalog.bonusExp = 50;
    game.catalog.dropCount = meadow.dropLimit - 1;
    long money = game.player.getMoney();
    int[] levels = new int[game.districts.length];
    for(int i=0; i<levels.length; ++i) levels[i] = game.districts[i].level;
    FacilityScreen bonus = Play.open(FacilityScreen.fromBattleTurn(meadow, planet, 30, 5, true));
    assertEquals(meadow.dropLimit, game.catalog.dropCount);
    assertEquals(0, game.catalog.bonusExp);
    confirmUntilClosed(bonus, -1);
    assertEquals(40, planet.friendship);
    assertEquals(money + meadow.reward + 50, game.player.getMoney());
    int raised = 0;
    for(int i=0; i<levels.length; ++i) raised += game.districts[i].level - levels[i];
    assertEquals(1, raised);
  }

  @Test
  void patrolBonusGivesNoFriendshipAtItsMaximumAndLessRewardOnALevelledSpot()
  {
    game = Play.newGame();
    Planet planet = game.planets[0];
    planet.friendship = planet.friendshipMax;
    planet.supply = 10;
    District meadow = game.districts[2];
    meadow.level = 3;
    game.catalog.dropCount = meadow.dropLimit;
    long money = game.player.getMoney();
    FacilityScreen bonus = Play.open(FacilityScreen.fromBattleTurn(meadow, planet, 30, 5, false));
    assertEquals(meadow.dropLimit, game.catalog.dropCount);
    confirmUntilClosed(bonus, -1);
    assertEquals(planet.friendshipMax, planet.friendship);
    // no friendship gain, so the supply is not filled up: only the second gain is added
    assertEquals(15, planet.supply);
    assertEquals(money + meadow.reward * 8 / 10, game.player.getMoney());
  }

  @Test
  void shopPutsGoodsOnShelvesReplacesStockOnlyWhenConfirmedAndCanBeRemoved()
  {
    game = Play.newGame();
    Actor shop = null;
    for(Object actor : game.town.actors)
    {
      if(((Actor)actor).getType().category == 10) shop = (Actor)actor;
    }
    FacilityScreen screen = Play.open(FacilityScreen.createShipMenu(shop));
    // shelf 1 gets the third item on offer
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    assertEquals(2, shop.stockSlots[1][0]);
    assertEquals(0, screen.mode3);
    // the same goods cannot go on a second shelf
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(Integer.MIN_VALUE, shop.stockSlots[0][0]);
    // on a full shelf new goods replace the stock only after a yes
    Play.soft(3);
    Play.press(Input.DOWN);
    shop.stockSlots[1][1] = 7;
    Play.press(Input.SELECT);
    Play.press(Input.UP);
    Play.press(Input.SELECT);
    Play.press(Input.RIGHT);
    Play.press(Input.SELECT);
    assertEquals(2, shop.stockSlots[1][0]);
    assertEquals(2, screen.mode3);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertEquals(1, shop.stockSlots[1][0]);
    assertEquals(0, shop.stockSlots[1][1]);
    // key 12 asks to remove the shop; yes takes it off the map and closes
    Play.frame();
    Play.soft(12);
    Play.press(Input.LEFT);
    Play.press(Input.SELECT);
    assertFalse(game.town.actors.contains(shop));
    assertFalse(Play.isOpen(screen));
  }
}
