/*
 * Checks the screens opened over the town map by driving them with keys and reading the effects
 * back from the game. Each test resets the shared Game and screen stack with Play.newGame and
 * stores the result in the game field. It then finds its target in game.town, either the first
 * actor of a building category or the first empty lot, and opens the matching FacilityScreen
 * factory. Afterwards it checks money, town actors, expedition fields, item counts and which
 * screens remain on the stack.
 */
package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Play;
import app.core.Game;
import app.entity.Actor;
import app.model.Building;
import app.model.Crop;
import app.model.District;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

/**
 * The screens the game opens over the map: build on a lot, the ticker, the sortie form, the money
 * grant, the planet list, and the farm, house, ranch and factory.
 */
class FacilityScreensTest
{
  /**
   * Reassigned at the start of each test, and again partway through the farm test, so the helpers
   * always scan the current game's town.
   */
  private Game game;

  /**
   * Scans the town's actors in order and returns the first whose building has the given category,
   * or null. Callers use the result without a null check, so a new game's town must hold each
   * category they ask for.
   */
  private Actor facility(int category)
  {
    for(Object actor : game.town.actors)
    {
      if(((Actor)actor).getType().category == category) return (Actor)actor;
    }
    return null;
  }

  /**
   * Returns the first tile, row by row, with a negative typeId and no occupant, or null. The
   * six-build loop calls it again after each build and relies on a built lot no longer matching.
   */
  private Actor emptyLot()
  {
    for(Actor[] row : game.town.tiles)
    {
      for(Actor tile : row)
      {
        if(tile.typeId < 0 && tile.occupant == 0) return tile;
      }
    }
    return null;
  }

  /**
   * Casts the top of the shared stack, so it throws if the top screen is not a FacilityScreen.
   */
  private FacilityScreen top()
  {
    return (FacilityScreen)Play.screens.top();
  }

  /** Confirm on the "use item" button opens the item list for the facility; a use counts on it. */
  private void usesAnItemOn(Actor actor)
  {
    Play.press(Input.SELECT);
    // The item list has level 45; its first entry is item 0, which the next confirm uses.
    assertEquals(45, top().level);
    int count = game.items[0].getCount();
    Play.press(Input.SELECT);
    assertEquals(1, actor.itemCounts[0]);
    // The use is counted on the facility and taken from the game's item stock, one each.
    assertEquals(count - 1, game.items[0].getCount());
  }

  @Test
  void buildingOnAnEmptyLotSpendsTheCostAndPlacesTheFacility()
  {
    game = Play.newGame();
    Actor lot = emptyLot();
    long money = game.player.getMoney();
    FacilityScreen screen = Play.open(FacilityScreen.fromActorList(lot));
    // The second entry of the list is the category 1 building, and the second confirm builds it.
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    Building factory = lot.getType();
    assertEquals(1, factory.category);
    assertEquals(money - factory.cost, game.player.getMoney());
    // The lot actor itself joins the town's actors; no new actor is created for the building.
    assertTrue(game.town.actors.contains(lot));
    assertFalse(Play.isOpen(screen));
  }

  @Test
  void shortMoneyBuildsNothingAndEveryCategoryStaysOnOfferAfterABuild()
  {
    game = Play.newGame();
    // one of each of the six categories, then a lot with no money left
    for(int i=0; i<6; ++i)
    {
      Play.open(FacilityScreen.fromActorList(emptyLot()));
      // Moving down i rows picks the i-th category, so the loop builds one of each from 0 to 5.
      for(int j=0; j<i; ++j) Play.press(Input.DOWN);
      Play.press(Input.SELECT);
      Play.press(Input.SELECT);
    }
    // This drains the money to 0, as the later assert on getMoney confirms.
    game.player.addResource(3, -game.player.getMoney());
    Actor lot = emptyLot();
    FacilityScreen screen = Play.open(FacilityScreen.fromActorList(lot));
    Play.press(Input.SELECT);
    // With no money, confirm opens a level-2 message instead of building, so the lot keeps typeId
    // -1 and the build screen stays open.
    assertEquals(2, top().level);
    assertEquals(-1, lot.typeId);
    assertEquals(0, game.player.getMoney());
    assertTrue(Play.isOpen(screen));
  }

  @Test
  void theTickerHoldsItsTextThenSlidesOutAndReportsDone()
  {
    game = Play.newGame();
    FacilityScreen ticker = FacilityScreen.createTextInput(0, "コロニーに新しい施設ができました");
    int frames = 0;
    for(boolean done = false; !done && frames < 200; ++frames)
    {
      // The ticker is driven directly, off the stack: updateAnimation returns true on the frame it
      // is done, and it must take more than 30 frames.
      done = ticker.updateAnimation();
      ticker.paint(Play.screen, 0, 240, 240);
    }
    assertTrue(frames > 30 && frames < 200, "frames " + frames);
    FacilityScreen pinned = FacilityScreen.createTextInput(0, "お知らせ");
    pinned.pinned = true;
    // A pinned ticker never reports done, even after 200 frames.
    for(int i=0; i<200; ++i) assertFalse(pinned.updateAnimation());
  }

  @Test
  void aPatrolSortieTakesTheFormsValuesPaysTheDistrictAndClosesTheMenu()
  {
    game = Play.newGame();
    District district = game.districts[3];
    long money = game.player.getMoney();
    FacilityScreen screen = Play.open(FacilityScreen.createSelection(2, district, false));
    for(int i=0; i<5; ++i) Play.press(Input.UP);
    Play.press(Input.LEFT);
    Play.press(Input.LEFT);
    Play.press(Input.DOWN);
    Play.press(Input.LEFT);
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    // Level 37 follows the form. The presses leave the sortie two units under the troop total, one
    // point under the member limit and starting at member 5, as the asserts read back.
    assertEquals(37, top().level);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    assertEquals(3, game.expedition.kind);
    assertSame(district, game.expedition.district);
    assertEquals(game.troops.total - 2, game.expedition.units);
    assertEquals(game.player.memberLimit - 1, game.expedition.points);
    assertEquals(5, game.expedition.firstMember);
    assertEquals(money - district.cost, game.player.getMoney());
    // Mode 2 sets expedition kind 3, pays the district's cost and empties the whole stack, not
    // only the form.
    assertEquals(0, Play.screens.size());
  }

  @Test
  void aBattleSortieFightsAnEnemyOfThePlanetAutomaticallyInMode1()
  {
    game = Play.newGame();
    Play.open(FacilityScreen.createSelection(1, null, false));
    // Mode 1 with no district needs one confirm: kind 2, automatic, with an enemy, on the home
    // planet.
    Play.press(Input.SELECT);
    assertEquals(2, game.expedition.kind);
    assertTrue(game.expedition.auto);
    assertTrue(game.expedition.enemy != null);
    assertSame(game.planets[game.player.homePlanet], game.expedition.planet);
    assertEquals(0, Play.screens.size());
  }

  @Test
  void theGrantAddsItsMoneyAndCloses()
  {
    game = Play.newGame();
    long money = game.player.getMoney();
    // The grant pays and closes within the single frame Play.open runs.
    FacilityScreen screen = Play.open(FacilityScreen.createProgress(250));
    assertEquals(money + 250, game.player.getMoney());
    assertFalse(Play.isOpen(screen));
  }

  @Test
  void thePlanetListTravelsToAnotherPlanetButNotToTheCurrentOneAndASortieFightsThere()
  {
    game = Play.newGame();
    FacilityScreen screen = Play.open(FacilityScreen.fromNodeList(game.player.getCurrentPlanet()));
    Play.press(Input.SELECT);
    // Confirm on the current planet does nothing: the screen stays open and planetIndex stays 0.
    assertTrue(Play.isOpen(screen));
    assertEquals(0, game.player.planetIndex);
    Play.press(Input.RIGHT);
    Play.press(Input.SELECT);
    assertEquals(1, game.player.planetIndex);
    // The player's x becomes the destination tile's x times 4096.
    assertEquals(game.tiles[game.planets[1].row][game.planets[1].column].x * 4096, game.player.position.x);
    assertFalse(Play.isOpen(screen));
    // After the trip, a battle sortie is set on planet 1 instead of the home planet.
    Play.open(FacilityScreen.createSelection(1, null, false));
    Play.press(Input.SELECT);
    assertSame(game.planets[1], game.expedition.planet);
  }

  @Test
  void theFarmChangesTheCropOfEveryPlotAndUsesAnItemOnTheFarm()
  {
    game = Play.newGame();
    Actor farm = facility(6);
    Play.open(FacilityScreen.createTownView(farm));
    // "change crop", the third crop of the list
    Play.press(Input.RIGHT);
    Play.press(Input.SELECT);
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    // The third crop has index 2, and every plot of the farm takes it.
    for(Object plot : farm.getMembers()) assertEquals(2, ((Actor)plot).cropId);
    // Left goes back to the use-item button that usesAnItemOn expects under the cursor.
    Play.press(Input.LEFT);
    usesAnItemOn(farm);

    // with no crop that can be grown the list is empty, and confirm there changes nothing
    game = Play.newGame();
    farm = facility(6);
    // With every crop at status 1 the list is empty, so the confirm below leaves the farm screen
    // on top and every plot at crop 0.
    for(Crop crop : game.crops) crop.status = 1;
    FacilityScreen screen = Play.open(FacilityScreen.createTownView(farm));
    Play.press(Input.RIGHT);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    assertSame(screen, top());
    for(Object plot : farm.getMembers()) assertEquals(0, ((Actor)plot).cropId);
  }

  @Test
  void theHouseUsesAnItemOnTheHouse()
  {
    game = Play.newGame();
    Actor house = facility(5);
    Play.open(FacilityScreen.createTownPanel(house));
    usesAnItemOn(house);
  }

  @Test
  void theFactoryUsesAnItemOnTheFactory()
  {
    game = Play.newGame();
    Actor factory = facility(1);
    Play.open(FacilityScreen.createForOwner(factory));
    usesAnItemOn(factory);
  }

  @Test
  void theRanchPutsACreatureOutToGrazeAndTakesItBack()
  {
    game = Play.newGame();
    Actor ranch = facility(8);
    int room = ranch.getCapacity();
    Play.open(FacilityScreen.createListFor(ranch));
    Play.press(Input.SELECT);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    assertEquals(1, ranch.placedItems.size());
    // Placing a creature takes one from its stock, dropping it from 2 to 1, and lowers the ranch's
    // free room by the creature's size.
    assertEquals(1, game.creatures[0].stock);
    assertEquals(room - game.creatures[0].getSize(), ranch.getCapacity());
    // the slot again, the list's first entry ("clear the slot")
    Play.press(Input.SELECT);
    Play.soft(18);
    Play.press(Input.SELECT);
    assertEquals(0, ranch.placedItems.size());
    // Clearing the slot returns the creature to stock and frees the slot.
    assertEquals(2, game.creatures[0].stock);
  }

  @Test
  void aFullRanchTakesNoMoreCreatures()
  {
    game = Play.newGame();
    Actor ranch = facility(8);
    FacilityScreen screen = Play.open(FacilityScreen.createListFor(ranch));
    // the largest creature and a smallest fill the room (4); then another smallest does not fit
    Play.press(Input.SELECT);
    for(int i=0; i<3; ++i) Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    for(int i=0; i<2; ++i) Play.press(Input.UP);
    Play.press(Input.SELECT);
    assertEquals(0, ranch.getCapacity());
    Play.press(Input.SELECT);
    Play.press(Input.SELECT);
    // With the room at 0, the third placement opens a level-2 message, so only two creatures stay
    // placed and creature 0 keeps a stock of 1.
    assertEquals(2, top().level);
    assertEquals(2, ranch.placedItems.size());
    assertEquals(1, game.creatures[0].stock);
    assertTrue(Play.isOpen(screen));
  }

  @Test
  void eachFacilityScreenRemovesItsFacilityOnYesOnly()
  {
    game = Play.newGame();
    int[] categories = { 6, 5, 8, 1 };
    for(int category : categories)
    {
      Actor actor = facility(category);
      // Categories 6, 5 and 8 each have their own factory; any other category, here only 1, uses
      // createForOwner.
      FacilityScreen screen = Play.open(category == 6 ? FacilityScreen.createTownView(actor)
          : category == 5 ? FacilityScreen.createTownPanel(actor)
          : category == 8 ? FacilityScreen.createListFor(actor) : FacilityScreen.createForOwner(actor));
      // the first frame of a farm, house or factory screen shows the tutorial note (event 61)
      Play.frame();
      Play.soft(12);
      // Confirm right after soft key 12 answers no, so the facility stays and its screen remains
      // on top.
      Play.press(Input.SELECT);
      assertTrue(game.town.actors.contains(actor), "category " + category);
      assertSame(screen, top());
      // the screen puts its soft keys back a frame after the dialog closed
      Play.frame();
      Play.soft(12);
      // Left moves to yes before confirming, which removes the facility from the town and closes
      // its screen.
      Play.press(Input.LEFT);
      Play.press(Input.SELECT);
      assertFalse(game.town.actors.contains(actor), "category " + category);
      assertFalse(Play.isOpen(screen));
    }
  }
}
