/*
 * Checks CardHand's rules against the static table GameScreen2.cardSlots, which holds one row per
 * suit and is cleared before each test. Each test builds a hand with hand(), then calls evaluate.
 * evaluate returns the index of the card to play and sets selectMode. Later steps use discard,
 * settleRound and computePenalty on the same hand. playable() lists the cards that findNeighbor
 * stops at in mode 5. The host starts once per class because the game keeps its state in statics.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a seat plays by: playable cards, the computer's choice, discards and scores. */
public class CardHandTest {
   @BeforeClass
   public static void host() {
      Host.start("cardhand");
   }

   @Before
   public void emptyTable() {
      // Each row is [lowest laid card, the seven, highest laid card], and -1 marks an empty slot.
      // A card is suit*100+rank, so 105 is the 5 of suit 1 and sits in row 0.
      for (int s = 0; s < 4; s++) {
         GameScreen2.cardSlots[s] = new int[] {-1, -1, -1};
      }
   }

   /**
    * The computer test uses startIndex 0 and 1 to get the two play styles it compares.
    */
   private static CardHand hand(int owner, int startIndex, int[] cards) {
      CardHand hand = new CardHand(owner, 0, startIndex);
      hand.loadCards(cards, 0, cards.length);
      return hand;
   }

   /** The cards findNeighbor stops at in play mode: the playable ones. */
   private static int[] playable(CardHand hand) {
      int[] found = new int[hand.cardCount];
      int n = 0;
      // Starting from -1 makes the first step land on index 0 or later. A negative result means no
      // playable card is left, which ends the loop.
      for (int i = hand.findNeighbor(5, -1, 1); i >= 0; i = hand.findNeighbor(5, i, 1)) {
         found[n++] = hand.cards[i];
      }
      int[] out = new int[n];
      System.arraycopy(found, 0, out, 0, n);
      return out;
   }

   @Test
   public void playableCardsAreSevensAndTheNextCardAtEitherEndOfARow() {
      // Row 0 has its 5 and 7 laid but no high card, so 104 and 108 are playable. 307 is playable
      // because any seven is. 206 is not, because suit 2 has no seven down. selectMode 1 is the
      // mode a hand has when it holds a playable card.
      GameScreen2.cardSlots[0] = new int[] {105, 107, -1};
      CardHand hand = hand(1, 0, new int[] {103, 104, 108, 109, 206, 307, 313});
      hand.evaluate(GameScreen2.cardSlots, hand.cards, hand.cardCount, false);
      assertEquals(1, hand.selectMode);
      assertArrayEquals(new int[] {104, 108, 307}, playable(hand));
   }

   @Test
   public void theFirstPlayIsTheSevenOfTheDrawnSuit() {
      // Drawn card 412 belongs to suit 4, so only 407 may open the game. evaluate returns 1, its
      // index, even though 107 is also a seven.
      GameScreen2.cardId = 412;
      CardHand hand = hand(1, 0, new int[] {107, 407, 408});
      assertEquals(1, hand.evaluate(GameScreen2.cardSlots, hand.cards, hand.cardCount, true));
      assertArrayEquals(new int[] {407}, playable(hand));
   }

   @Test
   public void theComputerPlaysByItsStyle() {
      // Both 106 and 108 touch the lone 7. The blocker picks 106. The runner picks 108, which
      // starts the run 108-109-110.
      GameScreen2.cardSlots[0] = new int[] {-1, 107, -1};
      int[] cards = {106, 108, 109, 110, 305};
      CardHand blocker = hand(0, 0, cards);
      assertEquals(106, blocker.cards[blocker.evaluate(GameScreen2.cardSlots, blocker.cards, blocker.cardCount, false)]);
      CardHand runner = hand(0, 1, cards);
      assertEquals("ties go to the longest run", 108,
            runner.cards[runner.evaluate(GameScreen2.cardSlots, runner.cards, runner.cardCount, false)]);
   }

   @Test
   public void withNothingPlayableACardIsDiscardedAndCountsAgainstTheSeat() {
      // No row is laid and the hand has no seven, so nothing is playable and selectMode is 2.
      // Discarding drops cardCount from 3 to 2 and adds the card's rank to discardPoints.
      CardHand hand = hand(1, 0, new int[] {102, 205, 311});
      int pick = hand.evaluate(GameScreen2.cardSlots, hand.cards, hand.cardCount, false);
      assertEquals(2, hand.selectMode);
      int card = hand.discard(pick);
      assertEquals(2, hand.cardCount);
      assertEquals(1, hand.discardCount);
      assertEquals(card % 100, hand.discardPoints);
      hand.totalScore = 5;
      assertEquals(5 - card % 100, hand.settleRound());
      hand.discardCount = 13;
      assertEquals("thirteen discards cancel the points", 5, hand.settleRound());
   }

   @Test
   public void goingOutWithoutDiscardsScoresTenAndMarksASevenFinish() {
      // Playing 105 onto 6-7-8 empties the hand with no discards. That gives resultCode 1 and 10
      // points. Going out on a lone seven gives resultCode 2 instead.
      GameScreen2.cardSlots[0] = new int[] {106, 107, 108};
      CardHand hand = hand(1, 0, new int[] {105});
      hand.evaluate(GameScreen2.cardSlots, hand.cards, hand.cardCount, false);
      hand.discard(0);
      assertEquals(1, hand.resultCode);
      assertEquals(10, hand.totalScore);
      CardHand seven = hand(1, 0, new int[] {207});
      seven.evaluate(GameScreen2.cardSlots, seven.cards, seven.cardCount, false);
      seven.discard(0);
      assertEquals(2, seven.resultCode);
   }

   @Test
   public void penaltyIsFiveTimesTheGapAndGrowsBelowMinusFifty() {
      // The penalty is 5 × (first argument − roundScore) × multiplier. For example, 5 × (10 −
      // (−20)) × 3 = 450, and lastDelta takes the negative. With roundScore −60, the gap is 50 and
      // five times that is 250, yet 500 is asserted. That doubling below −50 is what the test name
      // refers to.
      CardHand hand = new CardHand(0, 1, 0);
      hand.roundScore = -20;
      assertEquals(450, hand.computePenalty(10, 3));
      assertEquals(-450, hand.lastDelta);
      hand.roundScore = 0;
      assertEquals("a zero multiplier counts as one", 100, hand.computePenalty(20, 0));
      hand.roundScore = -60;
      assertEquals(500, hand.computePenalty(-10, 0));
   }
}
