/*
 * Tests GameTables on a fresh table per test: player ranking, bonus tallies, title unlocks, seat
 * collection, random seating and array rotation. restoreSeats supplies the four CardHand objects
 * that the ranking and bonus tests fill in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The table's rules: ranking, bonuses, titles, seats. */
public class GameTablesTest {
   private GameTables tables;
   private CardHand[] hands;

   @BeforeClass
   public static void host() {
      Host.start("tables");
   }

   @Before
   public void newTable() {
      // init must run before restoreSeats. A new instance per test keeps the order, chips and
      // counts from leaking between tests.
      tables = new GameTables();
      tables.init();
      hands = tables.restoreSeats(new int[] {0, 1, 2, 3});
   }

   @Test
   public void roundRankingBreaksTiesByDiscardPointsThenSeatZero() {
      // Scores 5, 20, 5, 30 rank seats 3 and 1 first. The tie at 5 goes to seat 0 over seat 2.
      // Next, seat 2 ties seat 1 at 20 but holds 4 discard points to seat 1's 0, and it now ranks
      // ahead.
      int[] scores = {5, 20, 5, 30};
      for (int i = 0; i < 4; i++) {
         hands[i].roundScore = scores[i];
      }
      tables.sortPlayers(hands, false);
      assertArrayEquals(new int[] {3, 1, 0, 2}, tables.order);
      hands[2].roundScore = 20;
      hands[2].discardPoints = 4;
      tables.sortPlayers(hands, false);
      assertArrayEquals(new int[] {3, 2, 1, 0}, tables.order);
   }

   @Test
   public void matchRankingAddsTheRoundsChipsBeforeClampingAtZero() {
      // The sums with the round's deltas are 30, 20, 50, 10, which give the order 2, 0, 1, 3.
      // chips[0] ends at 0, as asserted.
      int[] chips = {-100, 0, 50, 10};
      int[] deltas = {130, 20, 0, 0};
      for (int i = 0; i < 4; i++) {
         tables.chips[i] = chips[i];
         hands[i].lastDelta = deltas[i];
      }
      tables.sortPlayers(hands, true);
      assertArrayEquals(new int[] {2, 0, 1, 3}, tables.order);
      assertEquals(0, tables.chips[0]);
   }

   @Test
   public void bonusesFillTheirEntriesAndTheSum() {
      // A seven finish on seat 1 and events on seats 1 and 2 fill only entries 1 and 3 and the
      // last entry.
      hands[1].resultCode = 2;
      hands[1].lastEvent = 3;
      hands[2].lastEvent = 1;
      tables.addBonus(hands, 1);
      tables.addBonus(hands, 2);
      assertArrayEquals(new int[] {0, 4, 0, 3, 0, 14}, tables.handCounts);
   }

   @Test
   public void anAceClosingARowUnderItsKingIsABonusEvent() {
      // The ace sits below row 0's 2 under its king, so it is the playable card. pendingSave is
      // cleared first so the assertion proves that applyPlay set it.
      GameScreen2.cardSlots[0] = new int[] {102, 107, 113};
      GameScreen2.pendingSave = false;
      CardHand hand = hands[0];
      hand.loadCards(new int[] {101, 205}, 0, 2);
      hand.evaluate(GameScreen2.cardSlots, hand.cards, hand.cardCount, false);
      tables.applyPlay(hand, 0, hand.selectMode);
      assertEquals(101, tables.pendingAction);
      assertEquals(1, hand.lastEvent);
      assertEquals(5, hand.totalScore);
      assertTrue(GameScreen2.pendingSave);
   }

   @Test
   public void titlesUnlockAtTheirThresholdsOnce() {
      // With every slot at -1, two requests unlock slots 6 and 12 and one unlocks nothing. A slot
      // that is already set is never returned again.
      Arrays.fill(Game.slots, -1);
      assertEquals(6, tables.findSlot(1, 6));
      assertEquals(12, tables.findSlot(2, 10));
      assertEquals(-1, tables.findSlot(0, 2));
      Game.slots[6] = 1;
      assertEquals("already unlocked", -1, tables.findSlot(1, 5));
   }

   @Test
   public void seatsAreCollectedWithThePlayerFirst() {
      // Non-negative states are taken and -1 is free. The seat holding 1 comes first. The rest are
      // sorted because only their set is fixed.
      tables.seatStates = new int[] {-1, 0, -1, 1, 0, -1, 0, -1};
      int[] taken = tables.collectSeats(true);
      assertEquals(3, taken[0]);
      Arrays.sort(taken);
      assertArrayEquals(new int[] {1, 3, 4, 6}, taken);
      int[] free = tables.collectSeats(false);
      Arrays.sort(free);
      assertArrayEquals(new int[] {0, 2, 5, 7}, free);
   }

   @Test
   public void randomOpponentsTakeOnlyFreeSeats() {
      // Seat 0 is marked 1 and must stay untouched. The picks are random, so the test counts the 0
      // marks in seats 1 to 7 rather than checking positions.
      int[] states = {1, -1, -1, -1, -1, -1, -1, -1};
      tables.fillRandomSeats(3, states);
      int opponents = 0;
      for (int i = 1; i < 8; i++) {
         opponents += states[i] == 0 ? 1 : 0;
      }
      assertEquals(3, opponents);
      assertEquals(1, states[0]);
   }

   @Test
   public void rotateToBringsAValueFirstOrLeavesTheArray() {
      // Rotating left until 1 leads turns {3,5,1,6} into {1,6,3,5}. A value that is absent leaves
      // the array as it is.
      int[] seats = {3, 5, 1, 6};
      tables.rotateTo(seats, 1);
      assertArrayEquals(new int[] {1, 6, 3, 5}, seats);
      tables.rotateTo(seats, 9);
      assertArrayEquals(new int[] {1, 6, 3, 5}, seats);
   }
}
