/*
 * Goes from new game through character select and its info text to the confirm dialog. There it
 * takes the second option, picks three opponents by turning the carousel, and starts the game.
 * turn() waits for each carousel move to finish, because seatOrder[7] is read only after the move
 * settles.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: new game, character select, confirm, and choosing the three opponents by hand. */
public class NewGameTest {
   /** Turns the carousel one step and waits for the move to end. */
   private static void turn() {
      // The rotated field stays true while the carousel is moving, so reading seatOrder earlier
      // would give the old frame.
      Host.action(Canvas.RIGHT);
      Host.waitFor(new Host.Condition() {
         public boolean holds() {
            return !((Boolean) Host.field(GameScreen.current, "rotated"));
         }
      }, 5000);
   }

   @Test
   public void picksACharacterAndThreeOpponents() {
      Host.start("newgame");
      Host.toMainMenu();
      Host.menuEntry(0);
      Host.waitForSelect(12);
      // 48 is the key code of the 0 key. The first press must show the character's text right
      // away.
      Host.press(48);
      assertNotNull("the character's text at once", Host.field(GameScreen.current, "pageLines"));
      Host.action(Canvas.DOWN);
      Host.press(48);
      int[] cleared = {-1, -1, -1, -1, -1, -1, -1, -1};
      assertArrayEquals("all eight seats free", cleared, Game.player.seatStates);
      // seatOrder[7] is the framed character. One RIGHT turn frames (framed + 7) % 8, so 0 becomes
      // 7.
      int framed = Game.player.seatOrder[7];
      turn();
      int mine = Game.player.seatOrder[7];
      assertEquals((framed + 7) % 8, mine);
      Host.press(48);
      assertTrue((Boolean) Host.field(GameScreen.current, "infoVisible"));
      String[] text = (String[]) Host.field(GameScreen.current, "pageLines");
      assertTrue(Game.strings[10 + mine].startsWith(text[0]));
      // The second 0 press closes the info, and FIRE picks the framed character. In mode 15 its
      // seat state is 1.
      Host.press(48);
      Host.action(Canvas.FIRE);
      Host.waitForSelect(15);
      assertEquals(1, Game.player.seatStates[mine]);
      Host.action(Canvas.FIRE);
      Host.waitForScreen(OptionDialog.class, 5000);
      // RIGHT moves the dialog to its second option, which leads to opponent selection (mode 14).
      Host.action(Canvas.RIGHT);
      Host.action(Canvas.FIRE);
      Host.waitForSelect(14);
      int[] expected = new int[4];
      expected[0] = mine;
      for (int i = 1; i < 4; i++) {
         turn();
         expected[i] = Game.player.seatOrder[7];
         Host.action(Canvas.FIRE);
      }
      Host.waitForSelect(15);
      Host.action(Canvas.FIRE);
      Host.waitForScreen(GameScreen2.class, 5000);
      assertEquals(mine, GameScreen2.avatarIds[0]);
      // Seat 0 must be the player. The other seats are compared as a sorted set because the
      // seating order of the picks is not asserted.
      int[] seated = (int[]) GameScreen2.avatarIds.clone();
      Arrays.sort(seated);
      Arrays.sort(expected);
      assertArrayEquals(expected, seated);
   }
}
