/*
 * Round-trips the saved state through SaveStore with Game.persistState: true writes and false
 * reads. It also checks the defaults for a blank or short record, and Game.toDigits' digit layout.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The saved state's layout and the digit rows the score screens draw. */
public class GameTest {
   @BeforeClass
   public static void host() throws Exception {
      Host.start("game");
      SaveStore.open(600, null, null);
   }

   @Test
   public void savedStateIsReadBackFromTheStore() throws Exception {
      Game.musicOn = false;
      Game.scoreA = 12345;
      Game.scoreE = 7;
      Game.slots[9] = 1;
      Game.counters[3] = 2;
      // resetState clears the fields, and reopening the store reloads the written bytes. The read
      // can then only get the values from the record.
      Game.persistState(true);
      Game.resetState();
      SaveStore.open(600, null, null);
      Game.persistState(false);
      assertFalse(Game.musicOn);
      assertEquals(12345, Game.scoreA);
      assertEquals(7, Game.scoreE);
      assertEquals(1, Game.slots[9]);
      assertEquals(2, Game.counters[3]);
   }

   @Test
   public void anUnwrittenOrShortRecordGivesTheDefaults() throws Exception {
      // A record that was never written gives the defaults: music on and title 4. So does a record
      // shorter than the layout.
      SaveStore.data = new byte[600];
      Game.musicOn = false;
      Game.persistState(false);
      assertTrue("a record never written", Game.musicOn);
      assertEquals(4, Game.slots[13]);
      SaveStore.data = new byte[] {1, 1, 0, 1, 0};
      SaveStore.dataLength = 5;
      Game.persistState(false);
      assertTrue("a short record", Game.musicOn);
      assertEquals(1, Game.slots[4]);
      // Reopening puts back the 600-byte store for the tests that follow.
      SaveStore.open(600, null, null);
   }

   @Test
   public void numbersSplitIntoDigitsLeastSignificantFirst() {
      // Digits run least significant first after a leading byte that matches the number of symbols
      // drawn. For -305 that is 3 digits plus a sign, for 7 one digit plus a sign, and for
      // unsigned 0 a single digit. Signed output ends in 13 for a negative and 12 for a positive.
      assertArrayEquals(new byte[] {4, 5, 0, 3, 13}, Game.toDigits(-305, 5, true));
      assertArrayEquals(new byte[] {2, 7, 12}, Game.toDigits(7, 3, true));
      assertArrayEquals(new byte[] {1, 0, 0}, Game.toDigits(0, 3, false));
   }
}
