/*
 * Keeps one seat's hand of up to 13 cards, each stored as suit * 100 + rank and kept sorted by
 * suit and then rank, together with that seat's pile of face-down discards and its scores.
 * evaluate() rates every held card against the shared table rows and either chooses a card to play
 * (selectMode 1) or one to discard (selectMode 2). It fills the scores, primaryScores,
 * secondaryScores and runLengths arrays, which discard(), findNeighbor() and paintSelected() read
 * afterwards, so evaluate must run before them in each turn. discard() removes the chosen card,
 * closes the gap and updates the pile and its points. settleRound() turns totalScore and
 * discardPoints into the round result, and the paint methods draw the hand or the pile at the
 * seat's screen origin.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CardHand {

    /**
     * Screen origin (x, y) for each of the four seats, copied into origin by the constructor;
     * seatIndex must be 0..3.
     */
    private static final int[][] seatOffsets = {{78, 210}, {85, 47}, {42, 41}, {0, 47}};

    /**
     * Index 0 is the horizontal step in pixels between cards drawn by the paint methods.
     */
    public static final int[] cardSpacing = {12, 0};
    public static int[] stepTable = {2, 0, 2, 1, 1, 2, 0, 1, 3};
    /**
     * Indexed by startIndex to set direction when ownerId is 0; it has 8 entries, so startIndex
     * must be 0..7 for those hands.
     */
    public static int[] startFlags = {0, 1, 0, 1, 1, 0, 0, 0};

    public int seatIndex;
    // Cards are encoded as suit * 100 + rank.
    public int[] cards = new int[13];
    /**
     * Per-card rating from the last evaluate; -99 marks a card that cardStatus found unplayable
     * while a play is being chosen.
     */
    private int[] scores = new int[13];
    /**
     * Cards given up face-down, in the order discarded; their ranks are summed into discardPoints.
     */
    private int[] discardPile = new int[13];
    /**
     * computeScore result for each hand position, used as a tie-breaker when choosing cards.
     */
    private int[] primaryScores = new int[13];
    /**
     * computeBonus result for each hand position; discard() also checks it to decide whether to
     * set the GameScreen2 flags.
     */
    private int[] secondaryScores = new int[13];
    /**
     * countRun result for each playable position: how many same-suit cards in unbroken sequence
     * lead away from 7.
     */
    private int[] runLengths = new int[13];
    /**
     * Shared work buffer, filled by compactCards and reused by paintSelected to mark the raised
     * card.
     */
    private int[] scratch = new int[13];
    public int cardCount;
    public int discardCount;
    public int discardPoints;
    public int totalScore;
    /**
     * Five counters that are zeroed by clearCounters.
     */
    private int[] counters;
    /**
     * 0 or a startFlags value; zero and non-zero reverse the comparisons in scoreCard,
     * findBestSlot and findWorstSlot.
     */
    private int direction;
    private int panelWidth;
    private int panelHeight;
    public int cellWidth;
    public int cellHeight;
    public int[] origin;
    /**
     * 1 after evaluate chose a card to play, 2 after it chose a discard; discard() and
     * paintSelected branch on it.
     */
    public int selectMode;
    /**
     * Set by discard() when the hand runs out with nothing discarded: 2 if the last card was a 7,
     * otherwise 1.
     */
    public int resultCode;
    public int lastEvent;
    /**
     * Set by findSpecialPair when every held card is an ace or a king; findNeighbor and
     * paintSelected then stop skipping those ranks.
     */
    private boolean allSpecial = false;
    public boolean isActive = true;
    public int lastPick;
    public int lastDiscard;
    public int lastAction;
    /**
     * Set by loadCards when the hand receives the 7 of the suit of GameScreen2.cardId.
     */
    private boolean specialDrawn;
    public int roundScore;
    public int totalRoundScore;
    public int lastDelta;
    /**
     * Number of pixels the selected card is raised in paintSelected.
     */
    public int rowOffset;
    /**
     * 1 marks a human seat (isHuman); 0 makes direction come from startFlags.
     */
    private int ownerId;
    private int startIndex;

    /**
     * Starts with an empty hand and no discards, and places the seat on screen from
     * seatOffsets[seatIndex].
     */
    public CardHand(int ownerId, int seatIndex, int startIndex) {
        this.cardCount = 0;
        this.discardCount = 0;
        this.discardPoints = 0;
        this.totalScore = 0;
        this.counters = new int[]{0, 0, 0, 0, 0};
        this.origin = new int[]{0, 0};
        this.selectMode = 0;
        this.resultCode = 0;
        this.lastEvent = 0;
        this.isActive = true;
        this.lastPick = -1;
        this.lastDiscard = -1;
        this.lastAction = 0;
        this.specialDrawn = false;
        this.rowOffset = 0;
        this.ownerId = ownerId;
        this.seatIndex = seatIndex;
        this.startIndex = startIndex;
        boolean startIsCard = this.ownerId == 0;
        // Hands with any ownerId other than 0 always use direction 0.
        this.direction = startIsCard ? startFlags[startIndex] : 0;
        this.panelWidth = 264;
        this.panelHeight = 264;
        this.cellWidth = 60;
        this.cellHeight = 48;
        // This value overrides the 0 set for rowOffset above.
        this.rowOffset = 12;
        this.origin[0] = seatOffsets[seatIndex][0];
        this.origin[1] = seatOffsets[seatIndex][1];
    }

    public boolean isHuman() {
        return ownerId == 1;
    }

    /**
     * Returns the first position holding the card, or 0 when the card is absent, which cannot be
     * told apart from position 0; pickBest calls it only after containsCard has confirmed the card
     * is held.
     */
    public int indexOf(int suit, int rank) {
        int place = 0;
        for (int i = 0; i < cardCount; i++) {
            int csuit = cards[i] / 100;
            int crank = cards[i] % 100;
            if (csuit == suit && crank == rank) {
                place = i;
                break;
            }
        }
        return place;
    }

    /**
     * With isHand the hand is searched. Otherwise only the current end card of that suit's table
     * row is compared: column 0 for ranks below 7, column 2 above 7 and column 1 for 7. For
     * example containsCard(2, 12, false) is true only when the high end of suit 2's row is the 12.
     * suit must be at least 1.
     */
    public boolean containsCard(int suit, int rank, boolean isHand) {
        boolean found = false;
        int i, csuit, crank;
        if (isHand) {
            for (i = 0; i < cardCount; i++) {
                csuit = cards[i] / 100;
                crank = cards[i] % 100;
                if (csuit == suit && crank == rank) {
                    found = true;
                    break;
                }
            }
        } else if (rank < 7) {
            crank = GameScreen2.cardSlots[suit - 1][0] % 100;
            if (crank == rank) {
                found = true;
            }
        } else if (rank > 7) {
            crank = GameScreen2.cardSlots[suit - 1][2] % 100;
            if (crank == rank) {
                found = true;
            }
        } else {
            crank = GameScreen2.cardSlots[suit - 1][1] % 100;
            if (crank == rank) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Empties the hand for a new round; discardCount, discardPoints, totalScore and
     * totalRoundScore are left unchanged.
     */
    public void reset() {
        this.cardCount = 0;
        this.roundScore = 0;
        this.lastDelta = 0;
        this.isActive = true;
        this.clearCounters();
    }

    public void clearCounters() {
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = 0;
        }
        this.lastPick = -1;
        this.lastDiscard = -1;
    }

    /**
     * Orders by suit first and then by rank, returning -1, 0 or 1; for example 312 sorts before
     * 401.
     */
    private int compareCards(int a, int b) {
        int bSuit = b / 100;
        int bRank = b % 100;
        int aSuit = a / 100;
        int aRank = a % 100;
        int result;
        if (aSuit > bSuit) {
            result = 1;
        } else if (aSuit == bSuit) {
            if (aRank > bRank) {
                result = 1;
            } else if (aRank == bRank) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    public boolean isSpecialDrawn() {
        return specialDrawn;
    }

    /**
     * Writes into cards starting at index 0 whatever cardCount already is, so the hand should be
     * empty (see reset) before it is called. Only the count new cards are sorted.
     */
    public void loadCards(int[] src, int srcPos, int count) {
        for (int i = 0; i < count; i++) {
            cards[i] = src[i + srcPos];
            // The expression keeps the suit of GameScreen2.cardId and sets the rank to 7; for
            // cardId 305 it gives 307.
            if (cards[i] == GameScreen2.cardId / 100 * 100 + 7) {
                specialDrawn = true;
            }
        }
        sortCards(cards, 0, count);
        this.cardCount += count;
    }

    /**
     * Selection sort over [start, end): each pass swaps the smallest remaining card by
     * compareCards into position i.
     */
    private void sortCards(int[] arr, int start, int end) {
        try {
            for (int i = start; i < end; i++) {
                int best = i;
                for (int j = i + 1; j < end; j++) {
                    if (compareCards(arr[j], arr[best]) == -1) {
                        best = j;
                    }
                }
                swap(arr, i, best);
            }
        } catch (Exception e) {
        }
    }

    private void swap(int[] arr, int a, int b) {
        int tmp = arr[b];
        arr[b] = arr[a];
        arr[a] = tmp;
    }

    /**
     * Moves every non-zero entry to the front in its existing order and zeroes the rest. Sorted
     * order survives a removal because discard() sets the removed slot to 0 first.
     */
    private void compactCards(int[] arr) {
        int count = 0;
        for (int i = 0; i < 13; i++) {
            if (arr[i] != 0) {
                scratch[count++] = arr[i];
                arr[i] = 0;
            }
        }
        for (int i = 0; i < count; i++) {
            arr[i] = scratch[i];
        }
    }

    private void compactHand() {
        compactCards(cards);
    }

    public void refresh() {
    }

    /**
     * Counts consecutive same-suit ranks next to the card in the sorted hand, upward for ranks of
     * 7 or more and downward for 7 or less, so a 7 counts both ways. Example: with 305, 306, 307,
     * 308 and index at 307, the upward pass finds 308 (1) and the downward pass finds 306 and 305
     * (2), giving 3.
     */
    public int countRun(int index) {
        int len = 0;
        int suit = cards[index] / 100;
        int rank = cards[index] % 100;
        if (rank >= 7) {
            for (int i = index + 1; i < cardCount && cards[i] / 100 == suit
                    && cards[i] % 100 == rank + (i - index); i++) {
                len++;
            }
        }
        if (rank <= 7) {
            // Here i - index is negative, so rank + (i - index) asks for the rank below the
            // previous card.
            for (int i = index - 1; i >= 0 && cards[i] / 100 == suit
                    && cards[i] % 100 == rank + (i - index); i--) {
                len++;
            }
        }
        return len;
    }

    /**
     * Stores both component scores for this position and combines them. In mode 1 (playing)
     * direction 0 gives primary minus bonus; otherwise the bonus is used, halved for a 7. Mode 2
     * (discarding) is the same but without the halving. Any other mode returns 0.
     */
    public int scoreCard(int[] arr, int total, int card, int index, int mode) {
        int score = 0;
        int rank = card % 100;
        primaryScores[index] = computeScore(arr, total, card, index);
        secondaryScores[index] = computeBonus(arr, total, card, index, mode);
        switch (mode) {
            case 1:
                if (direction == 0) {
                    score = primaryScores[index] - secondaryScores[index];
                } else {
                    int mod = rank == 7 ? 2 : 1;
                    score = secondaryScores[index] / mod;
                }
                break;
            case 2:
                if (direction == 0) {
                    score = primaryScores[index] - secondaryScores[index];
                } else {
                    score = secondaryScores[index];
                }
                break;
        }
        return score;
    }

    /**
     * Aces and kings score 0. Otherwise the method totals ranks on the card's side of 7 that are
     * neither in this hand's unbroken same-suit stretch nor in this seat's discards, then divides
     * by 3, or by 6 for a 7, rounding half up.
     */
    public int computeScore(int[] arr, int total, int card, int index) {
        int sum = 0;
        int asc = 0;
        int desc = 0;
        int score = 0;
        int suit = card / 100;
        int rank = card % 100;
        if (rank != 1 && rank != 13) {
            int i, ii;
            if (rank >= 7) {
                // Since the hand is sorted, this sums the card's own rank and every higher
                // same-suit rank that follows it, stopping at the first card of another suit.
                for (ii = index; ii < total; ii++) {
                    int iiSuit = arr[ii] / 100;
                    int iiRank = arr[ii] % 100;
                    if (suit == iiSuit) {
                        asc += iiRank;
                    } else {
                        break;
                    }
                }
                // Adds the ranks between 7 and the card, 8 up to rank - 1, so that together with
                // asc they are taken out of 63, which is 8 + 9 + ... + 13.
                for (ii = 8; ii < rank; ii++) {
                    desc += ii;
                }
                // Example: card 309 with 310 next and then another suit: asc = 19, desc = 8, sum =
                // 63 - 19 - 8 = 36, before discards.
                sum = 63 - asc - desc;
                for (i = 0; i < discardCount; i++) {
                    int discSuit = discardPile[i] / 100;
                    int discRank = discardPile[i] % 100;
                    if (suit == discSuit && discRank > rank) {
                        sum -= discRank;
                    }
                }
            }
            if (rank <= 7) {
                asc = 0;
                desc = 0;
                // Mirror of the pass above, walking down from the card; 21 below is 1 + 2 + ... +
                // 6, and desc covers ranks 6 down to rank + 1.
                for (ii = index; ii >= 0; ii--) {
                    int iiSuit = arr[ii] / 100;
                    int iiRank = arr[ii] % 100;
                    if (suit == iiSuit) {
                        asc += iiRank;
                    } else {
                        break;
                    }
                }
                for (ii = 6; ii > rank; ii--) {
                    desc += ii;
                }
                sum += 21 - asc - desc;
                for (i = 0; i < discardCount; i++) {
                    int discRank = discardPile[i] % 100;
                    int discSuit = discardPile[i] / 100;
                    if (suit == discSuit && discRank < rank) {
                        sum -= discRank;
                    }
                }
            }
            // A 7 runs both passes and has its own rank taken out twice, so 14 is added back and
            // the total is spread over both sides. Example: a lone 307 gives 56 + 14 + 14 = 84,
            // and 84 * 10 / 6 = 140, which scores 14.
            if (rank == 7) {
                sum += 14;
                sum = sum * 10 / 6;
                score = sum / 10 + (sum % 10 >= 5 ? 1 : 0);
            } else {
                // The extra decimal digit rounds half up: sum 38 gives 380 / 3 = 126, which
                // becomes 13, while sum 37 gives 123, which becomes 12.
                sum = sum * 10 / 3;
                score = sum / 10 + (sum % 10 >= 5 ? 1 : 0);
            }
        }
        return score;
    }

    /**
     * Walks outward from the card through same-suit cards on its side of 7, upward for 8 or more,
     * downward for 6 or less, and both ways for a 7. In mode 1 it skips the unbroken run next to
     * the card and adds every rank after the first gap; in mode 2 it adds every rank on that side
     * plus the card's own. Aces and kings give 0 in mode 1 and their rank otherwise.
     */
    public int computeBonus(int[] arr, int total, int card, int index, int mode) {
        int score = 0;
        boolean bonusMode = mode == 1;
        int suit = card / 100;
        int rank = card % 100;
        int cSuit;
        int cRank;
        if (rank != 1 && rank != 13) {
            if (rank >= 7) {
                bonusMode = mode == 1;
                int ii;
                for (ii = index + 1; ii < total; ii++) {
                    cSuit = arr[ii] / 100;
                    cRank = arr[ii] % 100;
                    if (suit == cSuit) {
                        if (arr[ii - 1] / 100 == cSuit) {
                            // Once a gap is seen, bonusMode stays false for the rest of the walk.
                            // Example in mode 1: card 308 followed by 309, 311 and 312 skips 309
                            // and adds 11 + 12 = 23.
                            if (bonusMode && cRank == arr[ii - 1] % 100 + 1) {
                                bonusMode = true;
                            } else {
                                bonusMode = false;
                            }
                            if (!bonusMode) {
                                score += cRank;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            if (rank <= 7) {
                bonusMode = mode == 1;
                for (int ii = index - 1; ii >= 0; ii--) {
                    cSuit = arr[ii] / 100;
                    cRank = arr[ii] % 100;
                    if (suit == cSuit) {
                        if (arr[ii + 1] / 100 == cSuit) {
                            if (bonusMode && cRank == arr[ii + 1] % 100 - 1) {
                                bonusMode = true;
                            } else {
                                bonusMode = false;
                            }
                            if (!bonusMode) {
                                score += cRank;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            // A 7 in mode 2 adds its own rank once here, not once per side.
            if (mode == 2) {
                score += rank;
            }
        } else {
            if (mode == 1) {
                score = 0;
            } else {
                score = rank;
            }
        }
        return score;
    }

    /**
     * Adds 2 to the multiplier when roundScore is -50 or lower, and treats a multiplier of 0 as 1
     * otherwise. Example: roundScore -60, base -20, multiplier 1 gives mult 3 and lastDelta = -40
     * * 5 * 3 = -600, so 600 is returned.
     */
    public int computePenalty(int base, int multiplier) {
        int mult = multiplier;
        if (roundScore <= -50) {
            mult += 2;
        }
        if (mult == 0) {
            mult = 1;
        }
        lastDelta = (roundScore - base) * 5 * mult;
        return -lastDelta;
    }

    /**
     * Rates whether the card can be placed now: 3 for a 7, 2 for the next card below a row's low
     * end, 1 for the next card above its high end, and -99 otherwise. With isHand only the 7 of
     * GameScreen2.cardId's suit qualifies. Otherwise a row counts as started when its column 1 is
     * not -1, and a 6 or an 8 is then always accepted.
     */
    private int cardStatus(int[][] table, int[] hand, int index, boolean isHand) {
        int score = -99;
        int suit = hand[index] / 100;
        int rank = hand[index] % 100;
        int slot;
        if (isHand) {
            if (suit == GameScreen2.cardId / 100 && rank == 7) {
                score = 3;
            }
        } else if (rank == 7) {
            score = 3;
        } else if (rank < 7) {
            slot = table[suit - 1][1];
            if (slot != -1 && (rank == 6 || rank == table[suit - 1][0] % 100 - 1)) {
                score = 2;
            }
        } else {
            slot = table[suit - 1][1];
            if (slot != -1 && (rank == 8 || rank == table[suit - 1][2] % 100 + 1)) {
                score = 1;
            }
        }
        return score;
    }

    /**
     * count is the number of playable cards. The best-rated card is taken first; an ace, king, 2
     * or 12 may be swapped for another playable card that has a run behind it, and an ace or king
     * whose partner is also playable is chosen between at random.
     */
    private int pickBest(int[] hand, int count) {
        int plusIndex = -1;
        int minIndex = -1;
        // The cutoff passed to findBestSlot here admits every rated card in either direction.
        int plusScore = this.direction == 0 ? -99 : 99;
        int checkScore;
        if (count > 1) {
            minIndex = this.findBestSlot(plusIndex, plusScore, true);
            checkScore = this.scores[minIndex];
            switch (hand[minIndex] % 100) {
                case 1:
                    // The king of this suit is held and the row's high end is the 12, so ace and
                    // king are both playable; the ace is kept when GameScreen.randomInt(0, 2)
                    // returns 0, otherwise the king is returned.
                    if (this.containsCard(hand[minIndex] / 100, 13, true)
                            && this.containsCard(hand[minIndex] / 100, 12, false)) {
                        if (GameScreen.randomInt(0, 2) == 0) {
                            return minIndex;
                        }

                        return this.indexOf(hand[minIndex] / 100, 13);
                    }

                    // When the row's high end is already the king, the ace is kept.
                    if (this.containsCard(hand[minIndex] / 100, 13, false)) {
                        return minIndex;
                    }

                    // Looks for another card, not an ace or king, that passes the best card's
                    // score as cutoff, and prefers it only if it has a run.
                    plusIndex = this.findBestSlot(minIndex, checkScore, false);
                    if (plusIndex != -1 && this.runLengths[plusIndex] > 0) {
                        return plusIndex;
                    }

                    return minIndex;
                case 2:
                case 12:
                    // For a 2 or a 12 the alternative may itself be an ace or a king.
                    plusIndex = this.findBestSlot(minIndex, checkScore, true);
                    if (plusIndex != -1 && this.runLengths[plusIndex] > 0) {
                        return plusIndex;
                    }

                    return minIndex;
                case 13:
                    if (this.containsCard(hand[minIndex] / 100, 1, true)
                            && this.containsCard(hand[minIndex] / 100, 2, false)) {
                        if (GameScreen.randomInt(0, 2) == 0) {
                            return minIndex;
                        }

                        return this.indexOf(hand[minIndex] / 100, 1);
                    }

                    if (this.containsCard(hand[minIndex] / 100, 1, false)) {
                        return minIndex;
                    }

                    plusIndex = this.findBestSlot(minIndex, checkScore, false);
                    if (plusIndex != -1 && this.runLengths[plusIndex] > 0) {
                        return plusIndex;
                    }

                    return minIndex;
                default:
                    return minIndex;
            }
        } else {
            // With a single playable card the search returns that card.
            minIndex = this.findBestSlot(plusIndex, plusScore, true);
            return minIndex;
        }
    }

    /**
     * Starts from the card findWorstSlot rates highest to give up. While the hand is active, an
     * ace or king is replaced by a random ace or king when the hand holds nothing else, or else by
     * the worst card of another rank. Needs cardCount > 0, because worst is used as an index
     * without a check.
     */
    private int pickDiscard(int[] hand) {
        int worst = -1;
        boolean cardMode = true;
        int cardScore = this.direction == 0 ? 99 : -99;
        int chosen = -1;
        worst = findWorstSlot(worst, cardScore, cardMode);
        int worstScore = scores[worst];
        if (isActive && (hand[worst] % 100 == 1 || hand[worst] % 100 == 13)) {
            chosen = findSpecialPair();
            if (chosen == -1) chosen = findWorstSlot(worst, worstScore, false);
        }

        // In direction 0 an ace that is still chosen is kept only if the row's low end is not the
        // 3 or its high end is not the king, or else if a second discard candidate has a bonus of
        // at least 5.
        if (direction == 0 && chosen == -1 && hand[worst] % 100 == 1) {
            if (containsCard(hand[worst] / 100, 3, false)
                    && containsCard(hand[worst] / 100, 13, false)) {
                int second = findWorstSlot(worst, worstScore, true);
                if (second != -1 && secondaryScores[second] >= 5) chosen = worst;
            } else {
                chosen = worst;
            }
        }

        if (chosen == -1) chosen = worst;
        return chosen;
    }

    /**
     * Resets the rating arrays for all 13 slots and rates every card with cardStatus. If any card
     * is playable, only those cards get a run length and a mode 1 score, and the rest stay at -99;
     * otherwise every card gets a mode 2 discard score. countRun and the slot searches read
     * this.cards and cardCount while the rest reads hand and count, so both must describe the same
     * hand.
     */
    public int evaluate(int[][] table, int[] hand, int count, boolean isHand) {
        int eligible = 0;
        boolean hasEligible = false;
        for (int i = 0; i < 13; i++) {
            scores[i] = -99;
            runLengths[i] = 0;
            primaryScores[i] = 0;
            secondaryScores[i] = 0;
        }
        for (int i = 0; i < count; i++) {
            scores[i] = cardStatus(table, hand, i, isHand);
            if (scores[i] > 0) hasEligible = true;
        }
        if (hasEligible) {
            for (int i = 0; i < count; i++) {
                if (scores[i] > 0) {
                    runLengths[i] = countRun(i);
                    scores[i] = scoreCard(hand, count, hand[i], i, 1);
                    eligible++;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                scores[i] = scoreCard(hand, count, hand[i], i, 2);
            }
        }
        // selectMode is set here so that discard() and the drawing code treat the returned index
        // as a play or as a discard.
        if (hasEligible) {
            int picked = pickBest(hand, eligible);
            selectMode = 1;
            return picked;
        } else {
            int discardPick = pickDiscard(hand);
            selectMode = 2;
            return discardPick;
        }
    }

    /**
     * Returns -1 and clears allSpecial unless every held card is an ace or a king; in that case it
     * sets allSpecial and picks the position of a random ace, or of a random king when no ace is
     * held.
     */
    private int findSpecialPair() {
        int picked = -1;
        boolean allSame = true;
        int[][] pairs = new int[2][4];
        int aceCount = 0;
        int kingCount = 0;
        for (int i = 0; i < pairs[0].length; i++) {
            pairs[0][i] = -1;
            pairs[1][i] = -1;
        }
        for (int i = 0; i < cardCount; i++) {
            if (cards[i] % 100 != 1 && cards[i] % 100 != 13) {
                allSame = false;
                break;
            }
        }
        if (allSame) {
            allSpecial = true;
            for (int i = 0; i < cardCount; i++) {
                if (cards[i] % 100 == 1) {
                    pairs[0][aceCount] = i;
                    ++aceCount;
                }
                if (cards[i] % 100 == 13) {
                    pairs[1][kingCount] = i;
                    ++kingCount;
                }
            }
            // Row 0 holds ace positions and row 1 king positions; the random value indexes only
            // the filled entries of the chosen row.
            picked = pairs[aceCount > 0 ? 0 : 1][(GameScreen.randomInt(0,
                    aceCount > 0 ? aceCount : kingCount))];
        } else {
            allSpecial = false;
        }
        return picked;
    }

    /**
     * Chooses a card to play among rated cards passing cutoff, other than exclude, and, when
     * allowSpecial is false, not an ace or king. Direction 0 takes the lowest score and direction
     * non-zero the highest. Ties go to the longer run, and if that run is 0, to the lower primary
     * score (direction 0) or the lower rank. Returns -1 when nothing qualifies.
     */
    private int findBestSlot(int exclude, int cutoff, boolean allowSpecial) {
        int best = -1;
        if (direction == 0) {
            for (int i = 0; i < cardCount; i++) {
                if (scores[i] >= cutoff
                        && exclude != i
                        && scores[i] != -99
                        && (allowSpecial
                        || (!allowSpecial && cards[i] % 100 != 1
                        && cards[i] % 100 != 13))
                        && (best < 0
                        || (scores[i] != -99 && scores[i] < scores[best]))) {
                    best = i;
                }
            }
            // The tie-break passes compare only against the current best's score, so they do not
            // test exclude or the cutoff again.
            if (best != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[best] == scores[i]
                            && (allowSpecial || (!allowSpecial
                            && cards[i] % 100 != 1 && cards[i] % 100 != 13))
                            && runLengths[i] > runLengths[best]) {
                        best = i;
                    }
                }
            }
            if (best != -1 && runLengths[best] == 0) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[best] == scores[i]
                            && (allowSpecial || (!allowSpecial
                            && cards[i] % 100 != 1 && cards[i] % 100 != 13))
                            && primaryScores[i] < primaryScores[best]) {
                        best = i;
                    }
                }
            }
        } else {
            // Only 99 is excluded here, so cards left at -99 pass the cutoff but lose to any
            // higher score.
            for (int i = 0; i < cardCount; i++) {
                if (scores[i] <= cutoff
                        && exclude != i
                        && scores[i] != 99
                        && (allowSpecial
                        || (!allowSpecial && cards[i] % 100 != 1
                        && cards[i] % 100 != 13))
                        && (best < 0
                        || (scores[i] != 99 && scores[i] > scores[best]))) {
                    best = i;
                }
            }
            if (best != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[best] == scores[i]
                            && (allowSpecial || (!allowSpecial && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && runLengths[i] > runLengths[best]) {
                        best = i;
                    }
                }
            }
            if (best != -1 && runLengths[best] == 0) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[best] == scores[i]
                            && (allowSpecial || (!allowSpecial && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && cards[i] % 100 < cards[best] % 100) {
                        best = i;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Counterpart of findBestSlot for discards. Direction 0 takes the highest score at or below
     * cutoff and breaks ties by higher primary and then lower bonus. Direction non-zero takes the
     * lowest score at or above cutoff and breaks ties by lower bonus and then higher primary.
     * Returns -1 when nothing qualifies.
     */
    private int findWorstSlot(int exclude, int cutoff, boolean allowSpecial) {
        int worst = -1;
        if (direction == 0) {
            for (int i = 0; i < cardCount; i++) {
                if (scores[i] <= cutoff
                        && exclude != i
                        && scores[i] != 99
                        && (allowSpecial
                        || (!allowSpecial
                        && cards[i] % 100 != 1
                        && cards[i] % 100 != 13))
                        && (worst < 0
                        || (scores[i] > scores[worst]))) {
                    worst = i;
                }
            }
            if (worst != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[worst] == scores[i]
                            && (allowSpecial
                            || (!allowSpecial
                            && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && primaryScores[i] > primaryScores[worst]) {
                        worst = i;
                    }
                }
            }
            if (worst != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[worst] == scores[i]
                            && primaryScores[i] == primaryScores[worst]
                            && (allowSpecial
                            || (!allowSpecial
                            && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && secondaryScores[i] < secondaryScores[worst]) {
                        worst = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < cardCount; i++) {
                if (scores[i] >= cutoff
                        && exclude != i
                        && scores[i] != -99
                        && (allowSpecial
                        || (!allowSpecial
                        && cards[i] % 100 != 1
                        && cards[i] % 100 != 13))
                        && (worst < 0
                        || (scores[i] < scores[worst]))) {
                    worst = i;
                }
            }
            if (worst != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[worst] == scores[i]
                            && (allowSpecial
                            || (!allowSpecial
                            && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && secondaryScores[i] < secondaryScores[worst]) {
                        worst = i;
                    }
                }
            }
            if (worst != -1) {
                for (int i = 0; i < cardCount; i++) {
                    if (scores[worst] == scores[i]
                            && secondaryScores[i] == secondaryScores[worst]
                            && (allowSpecial
                            || (!allowSpecial
                            && cards[i] % 100 != 1
                            && cards[i] % 100 != 13))
                            && primaryScores[i] > primaryScores[worst]) {
                        worst = i;
                    }
                }
            }
        }
        return worst;
    }

    /**
     * RIGHT moves right and any other key moves left. There is no wrap, so -1 is returned past
     * either end. Mode 1 stops at playable cards. Other modes skip aces and kings while the hand
     * is active and not made only of them.
     */
    public int findNeighbor(int key, int start, int mode) {
        int found = -1;
        if (key == Canvas.RIGHT) {
            for (int i = start + 1; i < this.cardCount; i++) {
                if (mode == 1) {
                    // -99 means cardStatus left the card unplayable in the last evaluate.
                    if (this.scores[i] > -99) {
                        found = i;
                        break;
                    }
                } else {
                    if (this.isActive) {
                        if (this.allSpecial && this.scores[i] > -99) {
                            found = i;
                            break;
                        }

                        if (!this.allSpecial) {
                            if (this.cards[i] % 100 != 1
                                    && this.cards[i] % 100 != 13) {
                                found = i;
                                break;
                            }
                        }
                    } else if (this.scores[i] > -99) {
                        found = i;
                        break;
                    }
                }
            }
        } else {
            for (int i = start - 1; i >= 0; i--) {
                if (mode == 1) {
                    if (this.scores[i] > -99) {
                        found = i;
                        break;
                    }
                } else {
                    if (this.isActive) {
                        if (this.allSpecial && this.scores[i] > -99) {
                            found = i;
                            break;
                        }

                        if (!this.allSpecial) {
                            if (this.cards[i] % 100 != 1
                                    && this.cards[i] % 100 != 13) {
                                found = i;
                                break;
                            }
                        }
                    } else if (this.scores[i] > -99) {
                        found = i;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Removes the card at index and returns its code. In mode 2 the card goes onto the discard
     * pile and its rank into discardPoints. The rating arrays are not shifted, so they stay out of
     * step with the hand until the next evaluate.
     */
    public int discard(int index) {
        int selected = cards[index];
        // Sets a GameScreen2 flag when a rated card leaves no same-suit card behind it on its side
        // of 7: in play mode no bonus and no run, in discard mode a bonus equal to the card's own
        // rank, which is what computeBonus gives in mode 2 when no other card counts.
        if (scores[index] > 0
                && (selectMode == 1
                && secondaryScores[index] == 0 && runLengths[index] == 0
                || (selectMode == 2
                && secondaryScores[index] == selected % 100))) {
            if (selectMode == 1) {
                GameScreen2.pendingDeal = true;
            } else {
                GameScreen2.pendingRetry = true;
            }
        }

        // 0 marks the empty slot that compactHand squeezes out.
        cards[index] = 0;
        cardCount--;
        if (selectMode == 2) {
            discardPile[discardCount] = selected;
            discardPoints += selected % 100;
            discardCount++;
        }

        // A hand emptied without ever discarding earns 10 points and sets resultCode.
        if (cardCount > 0) {
            compactHand();
        } else if (discardCount == 0) {
            if (selected % 100 == 7) {
                this.resultCode = 2;
            } else {
                this.resultCode = 1;
            }
            totalScore += 10;
        }

        return selected;
    }

    /**
     * Example: totalScore 10 and discardPoints 23 give a roundScore of -13. When all 13 cards were
     * discarded, the discard points are dropped.
     */
    public int settleRound() {
        if (discardCount == 13) {
            discardPoints = 0;
        }
        roundScore = totalScore - discardPoints;
        totalRoundScore += roundScore;
        return roundScore;
    }

    public int getCardCount() {
        return cardCount;
    }

    /**
     * Draws the whole hand for seat 0; for other seats paintCard draws nothing.
     */
    public void paint(Graphics g) {
        paintCard(g, -1, -1);
    }

    /**
     * Draws the discard pile in a row starting at the seat's origin.
     */
    public void paintHand(Graphics g) {
        int cx = origin[0];
        int cy = origin[1];
        paintCards(g, 30, discardPile, 0, discardCount, cx, cy, cardSpacing[0], true);
    }

    /**
     * Same as paintHand but at a given position and with part 34 passed to drawCard.
     */
    public void paintAt(Graphics g, int x, int y) {
        paintCards(g, 34, discardPile, 0, discardCount, x, y, cardSpacing[0], true);
    }

    public void paintCard(Graphics g, int index, int slot) {
        int cx = origin[0];
        int cy = origin[1];
        // For seat 0 a non-negative index draws that one card at horizontal position slot; a
        // negative index draws the whole hand.
        if (seatIndex == 0) {
            if (index >= 0) {
                int dx = cx + cardSpacing[0] * slot;
                Game.player.drawCard(g, 30, cards[index], Game.offsetX + dx,
                        Game.offsetY + cy, false);
            } else {
                paintCards(g, 30, cards, 0, cardCount, cx, cy, cardSpacing[0], true);
            }
        } else if (index < 0) {
            int[] backs = new int[13];
        }
    }

    /**
     * Draws count entries from startIndex, offset by Game.offsetX and Game.offsetY. Zero entries
     * are skipped but still advance cx, so a removed card leaves a gap.
     */
    public void paintCards(Graphics g, int part, int[] cardList, int startIndex, int total,
                             int cx, int cy, int spacing, boolean debug) {
        for (int i = 0; i < total; i++) {
            if (cardList[startIndex + i] != 0) {
                Game.player.drawCard(g, part, cardList[startIndex + i], Game.offsetX + cx,
                        Game.offsetY + cy, false);
            }
            cx += spacing;
        }
    }

    /**
     * Draws the hand with the card at selected raised by rowOffset; a negative selected draws
     * nothing.
     */
    public void paintSelected(Graphics g, int selected) {
        int cx = origin[0];
        int cy = origin[1];
        if (selected < 0) return;
        for (int i = 0; i < cardCount; i++) {
            scratch[i] = 0;
        }
        scratch[selected] = 1;
        for (int i = 0; i < cardCount; i++) {
            // The last argument is true for cards left at -99 in play mode, and in discard mode
            // for aces and kings while the hand is active and not made only of them.
            Game.player.drawCard(g, 30, cards[i], Game.offsetX + cx,
                    Game.offsetY + (scratch[i] > 0 ? cy - rowOffset : cy),
                    (selectMode == 1 && scores[i] == -99)
                            || (selectMode == 2 && !allSpecial && isActive &&
                            (cards[i] % 100 == 1 || cards[i] % 100 == 13)));
            if (selectMode == 2 && cards[i] % 100 != 1 && cards[i] % 100 == 13) {
            }
            cx += cardSpacing[0];
        }
    }
}
