/*
 * Checks the message, conversation, newspaper and event screens. Each test opens a screen on the
 * shared screen stack with Play.open, which runs one frame, then presses keys through Play.press
 * or Play.soft, which run two frames each. Whether a screen has closed is read from the stack with
 * Play.isOpen. Its answer is read from fields such as scale, confirmed and result, which stay
 * readable after it closes. Every test begins with Play.newGame, so no screen or key is left over
 * from the test before.
 */
package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Play;
import app.core.Game;
import app.model.Message;
import kairo.android.ui.Input;
import org.junit.jupiter.api.Test;

/** The message and story screens: levels -1 (closes), 2 (message, yes/no), 3 (conversation), 4 (news), 5 (event). */
class DialogScreensTest
{
  /** Presses confirm until the screen closes; the number of presses it took. */
  private static int confirmsToClose(FacilityScreen screen)
  {
    int presses = 0;
    // The cap of 20 stops a screen that ignores confirm from looping for ever; the helper then
    // returns 20, which fails any expected count.
    while(Play.isOpen(screen) && presses < 20)
    {
      Play.press(Input.SELECT);
      ++presses;
    }
    return presses;
  }

  @Test
  void levelMinusOneClosesOnItsFirstFrame()
  {
    Play.newGame();
    // Play.open has already run one frame, so a screen that closes in its first update is off the
    // stack before isOpen looks.
    assertFalse(Play.isOpen(Play.open(new FacilityScreen(-1, 1))));
  }

  @Test
  void aMessageClosesOnConfirmAndAYesNoQuestionLeavesItsAnswerForTheTitle()
  {
    Game game = Play.newGame();
    FacilityScreen notice = Play.open(FacilityScreen.fromText(16, "配達"));
    // One confirm closes the plain message, and scale is read only after it has closed.
    assertEquals(1, confirmsToClose(notice));
    assertEquals(0, notice.scale);
    FacilityScreen reward = Play.open(FacilityScreen.createChoice("500万円もらった\n", 0));
    Play.soft(3);
    assertFalse(Play.isOpen(reward));
    // The back soft key closes the choice, and the test still expects confirmed to be set.
    assertTrue(reward.confirmed);
    assertEquals(0, reward.scale);

    // the title's "delete the save?" question: back keeps the save, yes (left, confirm) deletes it
    FacilityScreen title = Play.open(game.selection);
    Play.press(Input.DOWN);
    Play.press(Input.DOWN);
    Play.press(Input.SELECT);
    FacilityScreen question = (FacilityScreen)Play.screens.top();
    assertEquals(2, question.level);
    // Back answers the question with result 1; after one more frame the title is still open.
    Play.soft(3);
    assertEquals(1, question.result);
    Play.frame();
    assertTrue(Play.isOpen(title));
    Play.press(Input.SELECT);
    // Confirm on the same entry puts a question on top again, so it is read from the stack instead
    // of reusing the earlier reference.
    question = (FacilityScreen)Play.screens.top();
    Play.press(Input.LEFT);
    Play.press(Input.SELECT);
    assertEquals(0, question.scale);
    Play.frame();
    // Once the question is answered yes, one more frame closes the title and leaves result 2 on
    // it.
    assertFalse(Play.isOpen(title));
    assertEquals(2, title.result);
  }

  @Test
  void aConversationPagesThroughItsLinesAndClosesAfterTheLast()
  {
    Game game = Play.newGame();
    FacilityScreen talk = Play.open(FacilityScreen.fromEntry(-1, "<0>まで\tよろしく", "ﾜｲﾛ星", ""));
    // Speaker code -1 labels the window with the player's name.
    assertEquals(Game.playerName(), talk.label);
    // each page: the first confirm shows the rest of its text, the second turns the page
    assertEquals(4, confirmsToClose(talk));

    // The codes pair with the expected labels by index: -2 gives the company name, -3 a fixed
    // label, 2 character 2's name and -1005 group name 5. Each window is closed straight off the
    // stack without running a frame.
    String[] speakers = { Game.companyName(), "修理業者", game.characters[2].name, game.groupNames[5] };
    int[] codes = { -2, -3, 2, -1005 };
    for(int i=0; i<codes.length; ++i)
    {
      assertEquals(speakers[i], Play.open(FacilityScreen.fromEntry(codes[i], "a", null, "")).label);
      Play.screens.close(Play.screens.top());
    }
    Message message = new Message();
    message.lines = new String[] { "<0>の話", "つづき", "おわり" };
    FacilityScreen item = Play.open(FacilityScreen.fromItemEntry(message, 1));
    assertEquals(game.actorSprites[1].name, item.label);
    // Three lines at two confirms each take 6 presses; the label comes from actor sprite 1, the
    // index passed in.
    assertEquals(6, confirmsToClose(item));
    // the event's window shows each page at once
    FacilityScreen event = Play.open(FacilityScreen.createTextList(message, 7));
    assertEquals(game.events[7].title, event.label);
    // Three lines at one confirm each take 3 presses.
    assertEquals(3, confirmsToClose(event));
  }

  @Test
  void theNewspaperTurnsItsPagesBothWaysAndClosesAfterTheLast()
  {
    Play.newGame();
    // Twenty lines at six a page fill pages of 6, 6, 6 and 2, and one confirm per page closes the
    // paper after 4.
    String news = "ニュース <0>\n".repeat(20);
    FacilityScreen paper = Play.open(FacilityScreen.createTextBlock(news, "ﾜｲﾛ星"));
    // six lines a page: four pages
    assertEquals(4, confirmsToClose(paper));
    paper = Play.open(FacilityScreen.createTextBlock(news, "ﾜｲﾛ星"));
    // right turns to page 2, left twice wraps to the last
    Play.press(Input.RIGHT);
    Play.press(Input.LEFT);
    Play.press(Input.LEFT);
    // Because the cursor is on the last page, a single confirm closes the paper.
    assertEquals(1, confirmsToClose(paper));
    paper = Play.open(FacilityScreen.createTextBlock(news, "ﾜｲﾛ星"));
    // The back soft key closes the paper from its first page.
    Play.soft(3);
    assertFalse(Play.isOpen(paper));
  }

  @Test
  void everyEventSceneIgnoresConfirmWhileItOpensThenCloses()
  {
    Game game = Play.newGame();
    for(int i=0; i<game.scriptKinds.length; ++i)
    {
      if(game.scriptKinds[i] == 3) continue;
      FacilityScreen scene = Play.open(FacilityScreen.fromScript(i, "ﾓｸﾓｸ星", game.planets[1]));
      // This confirm lands while the scene is still opening and is ignored; after the 40 frames
      // the next confirm closes it.
      Play.press(Input.SELECT);
      assertTrue(Play.isOpen(scene), "kind " + game.scriptKinds[i]);
      Play.frames(40);
      Play.press(Input.SELECT);
      assertFalse(Play.isOpen(scene), "kind " + game.scriptKinds[i]);
    }
  }
}
