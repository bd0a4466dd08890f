/*
 * Starts one match with random opponents and lets the computer and the player play a full round.
 * It then steps through the score screens until the main menu returns. The name-ascending order
 * makes test a_ finish the round that test b_ scores. The GameScreen2 in game is shared by both
 * tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 and 5: a round of Sevens against three random opponents, then the match's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
   private static GameScreen2 game;

   @BeforeClass
   public static void startAMatch() {
      Host.start("match");
      Host.toMainMenu();
      Host.menuEntry(0);
      Host.waitForSelect(12);
      Host.action(Canvas.FIRE);
      Host.waitForSelect(15);
      Host.action(Canvas.FIRE);
      Host.waitForScreen(OptionDialog.class, 5000);
      Host.action(Canvas.FIRE);
      Host.waitForScreen(GameScreen2.class, 5000);
      game = (GameScreen2) GameScreen.current;
   }

   /**
    * scene and activeSeat are private, so they are read through reflection on each call.
    */
   private static int scene() {
      return (Integer) Host.field(game, "scene");
   }

   private static int activeSeat() {
      return (Integer) Host.field(game, "activeSeat");
   }

   private static void waitForScene(final int scene, long millis) {
      Host.waitFor(new Host.Condition() {
         public boolean holds() {
            return scene() == scene;
         }
      }, millis);
   }

   @Test
   public void a_roundIsDealtAndPlayedBySevensRules() throws Exception {
      // Scene 7 with a subState of at least 1 is the point where the test expects all four hands
      // to be dealt.
      Host.waitFor(new Host.Condition() {
         public boolean holds() {
            return scene() == 7 && (Short) Host.field(game, "subState") >= 1;
         }
      }, 10000);
      Set characters = new HashSet();
      Set cards = new HashSet();
      for (int i = 0; i < 4; i++) {
         characters.add(new Integer(GameScreen2.avatarIds[i]));
         assertEquals(13, game.seats[i].cardCount);
         for (int c = 0; c < 13; c++) {
            cards.add(new Integer(game.seats[i].cards[c]));
         }
      }
      assertEquals("four different characters", 4, characters.size());
      assertEquals("52 different cards", 52, cards.size());
      // The drawn card's suit times 100 plus 7 gives its seven, so 412 gives 407.
      int seven = GameScreen2.cardId / 100 * 100 + 7;
      assertTrue("the holder of the drawn suit's 7 starts", game.seats[activeSeat()].containsCard(seven / 100, 7, true));

      boolean looked = false;
      // The round may take up to eight minutes. Scene 15 ends the loop.
      long end = System.currentTimeMillis() + 480000;
      while (scene() != 15) {
         Host.before(end);
         // The player's turn is scene 8 with turnState 2 on seat 0. The first time, right soft
         // goes to scene 14 and back. Left soft then opens menu mode 2, which FIRE leaves. After
         // that, FIRE plays the chosen card.
         if (scene() == 8 && game.turnState == 2 && activeSeat() == 0) {
            if (!looked) {
               looked = true;
               Host.press(Host.RIGHT_SOFT);
               waitForScene(14, 5000);
               Host.press(Host.RIGHT_SOFT);
               waitForScene(8, 5000);
               Host.press(Host.LEFT_SOFT);
               Host.waitForMenu(2);
               Host.action(Canvas.FIRE);
               Host.waitForScreen(GameScreen2.class, 5000);
            }
            Host.action(Canvas.FIRE);
         }
         Host.sleep(50);
      }
      assertTrue("the player took a turn", looked);
      // A row with its 7 laid counts 1 plus the cards down to its low end and up to its high end.
      // For example, {103,107,111} gives 1+4+4 = 9, the cards 3 to 11.
      int laid = 0;
      for (int s = 0; s < 4; s++) {
         int[] row = GameScreen2.cardSlots[s];
         if (row[1] != -1) {
            assertEquals((s + 1) * 100 + 7, row[1]);
            laid += 1 + (row[0] == -1 ? 0 : 7 - row[0] % 100) + (row[2] == -1 ? 0 : row[2] % 100 - 7);
         }
      }
      int discarded = 0;
      for (int i = 0; i < 4; i++) {
         assertEquals(0, game.seats[i].cardCount);
         discarded += game.seats[i].discardCount;
      }
      assertEquals("every card is laid in sequence or discarded", 52, laid + discarded);
   }

   @Test
   public void b_roundScoresMoveChipsAndALostStakeEndsTheMatch() {
      // Setting every stake to 1 means that any loss in the round drops a seat to zero chips.
      int best = Integer.MIN_VALUE;
      int sum = 0;
      for (int i = 0; i < 4; i++) {
         best = Math.max(best, game.seats[i].roundScore);
         Game.player.chips[i] = 1;
      }
      assertEquals("the ranking puts the best round first", best, game.seats[Game.player.order[0]].roundScore);
      int matches = Game.scoreD + Game.scoreE;
      long end = System.currentTimeMillis() + 180000;
      while (!(GameScreen.current instanceof Menu)) {
         Host.before(end);
         // Left soft leaves scene 15, and FIRE advances every other screen until the main menu
         // appears.
         Host.press(scene() == 15 ? Host.LEFT_SOFT : GameScreen.canvas.getKeyCode(Canvas.FIRE));
         Host.sleep(200);
      }
      for (int i = 0; i < 4; i++) {
         sum += game.seats[i].lastDelta;
         // Each stake of 1 changes by the round's delta and is clamped at 0.
         assertEquals(Math.max(0, 1 + game.seats[i].lastDelta), Game.player.chips[i]);
      }
      assertEquals("chips only change hands", 0, sum);
      assertEquals(matches + 1, Game.scoreD + Game.scoreE);
      // Exactly one of scoreD and scoreE grows by one per match. scoreD grows only when the
      // player's seat 0 ranks first.
      assertEquals(Game.player.order[0] == 0 ? 1 : 0, Game.scoreD);
      Host.waitForMenu(1);
   }
}
