import javax.microedition.lcdui.Graphics;

/**
 * Shared card-table state and layout tables for four hands, reached through getInstance so that
 * every caller sees one instance.
 */
public class GameTables {
    /**
     * Added, plus 1 pixel, to the suit frame position in drawCard; highlightOffset does the same
     * for the rank frame.
     */
    public static int[] shadowOffset = { 0, 12 };
    public static int[] highlightOffset = { 0, 0 };
    /**
     * Each row holds three x,y pairs, one per card slot, in 6-pixel units: {11, 15} lands at
     * offset (66, 90).
     */
    public static final int[][] slotPositions = { { 11, 15, 11, 20, 11, 25 }, { 17, 15, 17, 20, 17, 25 },
            { 23, 15, 23, 20, 23, 25 }, { 29, 15, 29, 20, 29, 25 } };
    /**
     * Six groups of 14 rows. In each row, index 1 counts the entries from index 2 through the
     * closing 90 inclusive ({2, 2, 0, 90} counts 0 and 90), and the rest is padded with -1.
     */
    public static final short[][][] tokenCodes = {
            { { 2, 9, 0, 91, 1, 2, 3, 4, 5, 6, 90, -1 }, { 2, 9, 0, 91, 1, 2, 3, 4, 5, 6, 90, -1 },
                    { 2, 9, 0, 91, 1, 2, 3, 4, 5, 6, 90, -1 }, { 2, 2, 0, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { -1, 2, 0, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 8, 2, 0, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 8, 8, 7, 8, 9, 10, 11, 12, 13, 90, -1, -1 }, { 8, 8, 7, 8, 9, 10, 11, 12, 13, 90, -1, -1 },
                    { 8, 8, 7, 8, 9, 10, 11, 12, 13, 90, -1, -1 }, { 6, 2, 0, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 6, 6, 14, 15, 16, 17, 18, 90, -1, -1, -2 }, { 6, 6, 14, 15, 16, 17, 18, 90, -1, -1, -2 },
                    { 6, 6, 14, 15, 16, 17, 18, 90, -1, -1, -2 }, { 6, 4, 19, 20, 21, 90, -1, -1, -1, -1, -1, -1 } },
            { { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 },
                    { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 }, { 0, 2, 92, 90, -1, -1, -1, -1, -1, -1, -1, -1 } },
            { { 0, 8, 48, 49, 5, 50, 51, 13, 42, 90, -1, -1 }, { 0, 6, 52, 23, 12, 13, 28, 90, -1, -1, -1, -1 },
                    { 0, 5, 53, 12, 13, 47, 90, -1, -1, -1, -1, -1 }, { 0, 3, 14, 30, 90, -1, -1, -1, -1, -1, -1, -1 },
                    { -1, 3, 14, 30, 90, -1, -1, -1, -1, -1, -1, -1 }, { 6, 3, 14, 30, 90, -1, -1, -1, -1, -1, -1, -1 },
                    { 6, 6, 3, 10, 91, 54, 55, 90, -1, -1, -1, -1 }, { 6, 9, 3, 10, 91, 34, 56, 22, 57, 8, 90, -1 },
                    { 6, 10, 3, 10, 91, 58, 59, 60, 61, 91, 55, 90 },
                    { 0, 3, 14, 30, 90, -1, -1, -1, -1, -1, -1, -1 }, { 0, 4, 14, 51, 18, 90, -1, -1, -1, -1, -1, -1 },
                    { 0, 8, 5, 22, 91, 54, 91, 62, 91, 90, -1, -1 },
                    { 0, 7, 63, 64, 14, 65, 66, 30, 90, -1, -1, -1 },
                    { 0, 7, 41, 4, 67, 50, 68, 30, 90, -1, -1, -1 } },
            { { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 },
                    { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 }, { 2, 6, 11, 69, 70, 71, 72, 90, -1, -1, -1, -1 } },
            { { 2, 9, 0, 91, 5, 73, 74, 75, 76, 18, 90, -1 }, { 2, 9, 0, 91, 5, 73, 74, 75, 76, 18, 90, -1 },
                    { 2, 9, 0, 91, 5, 73, 74, 75, 76, 18, 90, -1 }, { 2, 9, 0, 91, 5, 73, 74, 75, 76, 18, 90, -1 },
                    { 0, 9, 72, 76, 91, 5, 78, 75, 8, 28, 90, -1 }, { 0, 10, 10, 11, 91, 75, 76, 91, 5, 79, 13, 90 },
                    { 0, 10, 10, 11, 91, 75, 76, 91, 5, 79, 13, 90 }, { 0, 10, 10, 11, 91, 75, 76, 91, 5, 79, 13, 90 },
                    { 0, 10, 10, 11, 91, 75, 76, 91, 5, 79, 13, 90 }, { 8, 9, 80, 14, 28, 91, 81, 4, 82, 83, 90, -1 },
                    { 8, 9, 80, 14, 28, 91, 81, 4, 82, 83, 90, -1 }, { 8, 9, 80, 14, 28, 91, 81, 4, 82, 83, 90, -1 },
                    { 8, 9, 80, 14, 28, 91, 81, 4, 82, 83, 90, -1 }, { 0, 4, 75, 76, 28, 90, -1, -1, -1, -1, -1, -1 } },
            { { 4, 7, 84, 85, 78, 8, 13, 47, 90, -1, -1, -1 }, { 4, 7, 84, 85, 78, 8, 13, 47, 90, -1, -1, -1 },
                    { 4, 7, 84, 85, 78, 8, 13, 47, 90, -1, -1, -1 }, { 4, 7, 84, 85, 78, 8, 13, 47, 90, -1, -1, -1 },
                    { 8, 5, 86, 8, 6, 30, 90, -1, -1, -1, -1, -1 }, { 2, 9, 80, 10, 80, 75, 91, 87, 37, 72, 90, -1 },
                    { 2, 9, 80, 10, 80, 75, 91, 87, 37, 72, 90, -1 }, { 2, 9, 80, 10, 80, 75, 91, 87, 37, 72, 90, -1 },
                    { 2, 9, 80, 10, 80, 75, 91, 87, 37, 72, 90, -1 }, { 6, 8, 4, 53, 87, 53, 67, 88, 89, 90, -1, -1 },
                    { 6, 8, 4, 53, 87, 53, 67, 88, 89, 90, -1, -1 }, { 6, 8, 4, 53, 87, 53, 67, 88, 89, 90, -1, -1 },
                    { 6, 8, 4, 53, 87, 53, 67, 88, 89, 90, -1, -1 }, { 8, 5, 86, 8, 6, 30, 90, -1, -1, -1, -1, -1 } } };
    public static final int[] offsets = { 18, 24, 18, 36, 18, 30, 18, 24, 12, 18 };
    public static final int[][] positions = { { 0, 180 }, { 180, 12 }, { 90, 0 }, { 0, 12 } };
    /**
     * Indexed by seat 0 to 3 in drawSelection, together with positions.
     */
    public static final int[][] rowPositions = { { 42, 192 }, { 180, 12 }, { 96, 12 }, { 12, 12 } };
    public static final int[] handOffsets = { 12, 132, 120, 78, 66, 66, 12, 78 };
    public static final int[] bubbleOffsets = { 186, 174, 186, 102, 96, 90, 12, 102 };
    public CardHand[] players = new CardHand[4];
    public int pendingAction;
    public int[] handCounts;
    public int[] bets;
    public int[] roundScores;
    public int[] trickCounts;
    public int[] chips;
    public int[] order;
    public int startingChips;
    public static int turnState;
    public int dealCount = 0;
    public static GameTables instance;
    public int[] seatStates;
    public TextScreen textDisplay;
    public int[] bonusValues = { 2, 4, 2, 3, 16 };
    private int[] thresholds = { 10, 8, 5, 3 };
    private int[] cardOffsets = { 0, 1, 2, 3, 0, -1, -2, -3, 0, -1, -2, -3 };
    private int[] baseIndex = { 0, 8, 12 };
    public int[] seatOrder = { 0, 1, 7, 2, 6, 3, 5, 4 };
    public static int[] identity = { 0, 1, 2, 3, 4, 5, 6, 7 };
    public String[] playerNames = { "咕哩酷力", "美拉公主", "諸太郎", "林伯", "大頭瑪莉", "珊芭姬", "男教頭", "黑幫辣妹" };
    /**
     * Cards are coded as suit * 100 + rank, with suits 1 to 4 and ranks 1 to 13: 213 is suit 2,
     * rank 13.
     */
    public int[] deck = { 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310,
            311, 312, 313, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413 };
    public int[] indexes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    private boolean dealt;
    public boolean hasPending = true;

    /**
     * The first call creates the instance and runs init once; later calls return the same object.
     */
    public static final GameTables getInstance() {
        if (instance == null) {
            instance = new GameTables();
            instance.init();
        }
        return instance;
    }

    public void drawTable(Graphics graphics) {
        // The tiled background goes first and the borders last, so the borders sit on top.
        Game.drawTiled(graphics, 19, 0, Game.offsetX, Game.offsetY + 108, Game.offsetX + 264, Game.offsetY + 264);
        Game.sprites[19].drawFrame(graphics, 1, Game.offsetX, Game.offsetY + 72);
        Game.sprites[19].drawFrame(graphics, 2, Game.offsetX + Game.sprites[19].getWidth(1), Game.offsetY + 72);
        Game.sprites[19].drawFrame(graphics, 8, Game.offsetX + 84, Game.offsetY + 114);
        Game.drawBorders(graphics, 0);
    }

    public void drawSelection(Graphics graphics, int i, int i1, int i2) {
        Game.sprites[31].drawFrame(graphics, 0, Game.offsetX + rowPositions[i][0], Game.offsetY + rowPositions[i][1]);
        // Seat cards use their own frames: 15 + suit index for the suit, or frame 1 alone when i1
        // is 2.
        Game.sprites[31].drawFrame(graphics, i1 == 2 ? 1 : 15 + (i2 / 100 - 1), Game.offsetX + rowPositions[i][0] + 12, Game.offsetY + rowPositions[i][1] + 0);
        if (i1 != 2) {
            // Rank frames start at 2 for even suits and at 19 for odd ones: 213 gives 12 + 2 = 14,
            // and 101 gives 0 + 19 = 19.
            Game.sprites[31].drawFrame(graphics, i2 % 100 - 1 + (i2 / 100 % 2 == 0 ? 2 : 19), Game.offsetX + rowPositions[i][0] + 12 + 24, Game.offsetY + rowPositions[i][1] + 0);
        }
        // Seat 0 gets no frame 32 marker.
        if (i != 0) {
            Game.sprites[18].drawFrame(graphics, 32, Game.offsetX + positions[i][0] + 18, Game.offsetY + positions[i][1] + 66);
        }
    }

    public void drawSlots(Graphics graphics, int[][] ii) {
        for (int i = 0; i < 4; i++) {
            for (int i1 = 0; i1 < 3; i1++) {
                // With flag 0, every slot that is not -1 is drawn; with flag 1, only the middle
                // slot is drawn, whatever it holds.
                if (GameScreen2.playerFlags[i] == 0 && ii[i][i1] != -1 || GameScreen2.playerFlags[i] == 1 && i1 == 1) {
                    drawCard(graphics, 34, ii[i][i1], Game.offsetX + slotPositions[i][i1 * 2 + 0] * 6, Game.offsetY + slotPositions[i][i1 * 2 + 1] * 6, false);
                }
            }

            if (GameScreen2.playerFlags[i] == 1) {
                // The x comes from the middle slot's column; the y is a fixed 132 pixels.
                Game.sprites[18].drawFrame(graphics, 36, Game.offsetX + slotPositions[i][2] * 6, Game.offsetY + 132);
            }
        }
    }

    public void drawCard(Graphics graphics, int i, int i1, int i2, int i3, boolean flag) {
        // Splits the code into a 0-based suit and rank: 213 gives i4 = 1 and i5 = 12.
        int i4 = i1 / 100 - 1;
        int i5 = i1 % 100 - 1;
        // Base frame 30 is swapped for 33 when flag is set.
        Game.sprites[18].drawFrame(graphics, i == 30 && flag ? 33 : i, i2, i3);
        Game.sprites[18].drawFrame(graphics, i4 + 26, i2 + shadowOffset[0] + 1, i3 + shadowOffset[1] + 1);
        // Suits at index 1 and 3 use a second run of rank frames 13 higher: 213 draws frame 25.
        Game.sprites[18].drawFrame(graphics, i5 + (i4 != 0 && i4 != 2 ? 13 : 0), i2 + highlightOffset[0] + 1, i3 + highlightOffset[1] + 1);
    }

    public void init() {
        // Entries 0 to 4 pair with bonusValues, and entry 5 collects their sum in addBonus.
        handCounts = new int[6];
        chips = new int[4];
        bets = new int[4];
        roundScores = new int[4];
        trickCounts = new int[4];
        order = new int[4];
        seatStates = new int[8];
        textDisplay = new TextScreen(4);
        showMessage("gameMessage", 16, 16, 1);
        GameScreen.shuffle(deck);
        GameScreen.shuffle(indexes);
    }

    public void reset() {
        // Set before resetChips, which copies this value into every chip count.
        startingChips = 5000;
        setRoundScores(true, null);
        resetChips(true, null);
        dealt = false;
        pendingAction = getDefaultAction();
        turnState = 0;
    }

    /**
     * -1 marks a free seat; fillRandomSeats turns free seats into 0.
     */
    public void clearSeats() {
        for (int i = 0; i < 8; i++) {
            seatStates[i] = -1;
        }
    }

    public int getDefaultAction() {
        return -1;
    }

    /**
     * Thresholds are tried from 10 down to 3, and the first one i1 reaches picks the column. For i
     * = 1 and i1 = 6, the column is 2 and the slot is 8 + cardOffsets[6] = 6. Returns -1 when i1
     * is below 3 or when Game.slots already holds something there. i must be 0 to 2.
     */
    public int findSlot(int i, int i1) {
        int i2 = -1;
        int i3 = 0;
        while (i3 < thresholds.length) {
            if (i1 < thresholds[i3]) {
                i3++;
                continue;
            }

            i2 = baseIndex[i] + cardOffsets[i * 4 + i3];
            if (Game.slots[i2] != -1) {
                i2 = -1;
            }
            break;
        }
        return i2;
    }

    public boolean isFull() {
        for (int i = 0; i < 8; i++) {
            if (seatStates[i] == 0) {
                return true;
            }
        }
        return false;
    }

    public void setPhase(int i) {
        fillRandomSeats(i, seatStates);
    }

    /**
     * A draw that hits a seat not at -1 is retried, so at least i seats must be at -1 on entry.
     */
    public void fillRandomSeats(int i, int[] ii) {
        for (int i1 = 0; i1 < i; i1++) {
            int i2 = GameScreen.randomInt(0, 8);
            if (ii[i2] == -1) {
                ii[i2] = 0;
            } else {
                i1--;
            }
        }
    }

    public boolean isReady() {
        return dealt;
    }

    /**
     * In debug mode, the loaded 4x13 "card" table replaces the shuffle, with row i filling deck[i
     * * 13 .. i * 13 + 12].
     */
    public void resetRound() {
        GameScreen.shuffle(deck);
        if (Game.debugMode) {
            int[][] ii = new int[4][13];
            Game.loadTable("card", ii);
            for (int i = 0; i < 4; i++) {
                for (int i1 = 0; i1 < 13; i1++) {
                    deck[i * 13 + i1] = ii[i][i1];
                }
            }
        }
        dealt = true;
    }

    public void prepareRound(CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            // Each hand gets 13 consecutive cards starting at i * 13.
            cardHands[identitySeat(i)].loadCards(deck, i * 13, 13);
        }
    }

    public int indexOf(int[] ii, int i) {
        for (int i1 = 0; i1 < ii.length; i1++) {
            if (ii[i1] == i) {
                return i1;
            }
        }
        return -1;
    }

    public int identitySeat(int i) {
        return i;
    }

    /**
     * Rotates left so that i comes first: {3, 5, 1, 6} with i = 1 becomes {1, 6, 3, 5}. If i is
     * absent or already first, nothing changes.
     */
    public void rotateTo(int[] ii, int i) {
        int[] ii1 = new int[4];
        for (int i1 = 0; i1 < 4; i1++) {
            ii1[i1] = ii[i1];
        }

        int i2 = indexOf(ii, i);
        if (i2 > 0) {
            for (int i1 = 0; i1 < 4; i1++) {
                ii[i1] = ii1[(i1 + i2) % 4];
            }
        }
    }

    /**
     * Gathers up to four occupied seats (flag true) or free seats (flag false). Unfilled entries
     * stay 0. The seat in state 1 is moved to the front after the shuffle, and seat 0 is used when
     * no seat is in state 1.
     */
    public int[] collectSeats(boolean flag) {
        int i = 0;
        int[] ii = new int[4];
        int i1 = 0;
        for (int i2 = 0; i2 < 8; i2++) {
            if (flag && seatStates[i2] != -1 || !flag && seatStates[i2] == -1) {
                ii[i1] = i2;
                if (seatStates[i2] == 1) {
                    i = i2;
                }

                if (++i1 == 4) {
                    break;
                }
            }
        }

        GameScreen.shuffle(ii);
        if (flag) {
            rotateTo(ii, i);
        }

        return ii;
    }

    public CardHand[] restoreSeats(int[] ii) {
        int[] ii1 = { 1, 0, 0, 0 };
        CardHand[] cardHands = new CardHand[4];
        for (int i = 0; i < 4; i++) {
            // Only hand 0 gets 1 as its first constructor argument; the others get 0.
            cardHands[i] = new CardHand(ii1[i], i, ii[i]);
        }
        return cardHands;
    }

    public void setRoundScores(boolean flag, CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            roundScores[i] = flag ? 0 : cardHands[i].roundScore;
        }
    }

    public void resetChips(boolean flag, CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            if (flag) {
                chips[i] = startingChips;
            }

            // Applies to every seat whether or not flag is set.
            if (chips[i] <= 0) {
                chips[i] = 0;
            }
        }
    }

    /**
     * Exchange sort into a fresh order array, highest first. With flag false it ranks by
     * roundScore, then discardPoints, then discardCount, and seat 0 moves ahead on a full tie.
     * With flag true it ranks by chips + lastDelta, so 100 chips with a delta of -150 (giving -50)
     * rank below 0 chips with +20.
     */
    public void sortPlayers(CardHand[] cardHands, boolean flag) {
        int i = 0;
        int i1 = 0;
        order = new int[] { 0, 1, 2, 3 };
        for (int i2 = 0; i2 < 4; i2++) {
            for (int i3 = i2 + 1; i3 < 4; i3++) {
                if (!flag) {
                    boolean flag1 = false;
                    if (cardHands[order[i2]].roundScore < cardHands[order[i3]].roundScore) {
                        flag1 = true;
                    } else if (cardHands[order[i2]].roundScore == cardHands[order[i3]].roundScore) {
                        if (cardHands[order[i2]].discardPoints < cardHands[order[i3]].discardPoints) {
                            flag1 = true;
                        } else if (cardHands[order[i2]].discardPoints == cardHands[order[i3]].discardPoints) {
                            if (cardHands[order[i2]].discardCount < cardHands[order[i3]].discardCount) {
                                flag1 = true;
                            } else if (cardHands[order[i2]].discardCount == cardHands[order[i3]].discardCount && order[i3] == 0) {
                                flag1 = true;
                            }
                        }
                    }

                    if (flag1) {
                        int i5 = order[i2];
                        order[i2] = order[i3];
                        order[i3] = i5;
                    }
                } else if (chips[order[i2]] + cardHands[order[i2]].lastDelta < chips[order[i3]] + cardHands[order[i3]].lastDelta) {
                    int i4 = order[i2];
                    order[i2] = order[i3];
                    order[i3] = i4;
                }
            }

        }

        // Clamping happens after ranking, so lastDelta is judged against the unclamped chips.
        for (int i6 = 0; i6 < 4; i6++) {
            if (chips[i6] < 0) {
                chips[i6] = 0;
            }
        }
    }

    public void addBonus(CardHand[] cardHands, int i) {
        if (cardHands[i].resultCode != 0) {
            // resultCode 1 to 5 maps to entry code - 1: code 2 stores bonusValues[1] = 4 in
            // handCounts[1].
            handCounts[cardHands[i].resultCode - 1] = bonusValues[cardHands[i].resultCode - 1];
        }

        // lastEvent indexes handCounts directly, without the -1, and must stay at 4 or below.
        if (cardHands[i].lastEvent > 1) {
            handCounts[cardHands[i].lastEvent] = bonusValues[cardHands[i].lastEvent];
        }

        // handCounts[5] is not cleared here, so each call adds the current positive entries on top
        // of its earlier total.
        for (int i1 = 0; i1 < 5; i1++) {
            if (handCounts[i1] > 0) {
                handCounts[5] += handCounts[i1];
            }
        }

    }

    public void applyPlay(CardHand cardHand, int i, int i1) {
        // Keeps the discarded card code, which the check below reads.
        pendingAction = cardHand.discard(i);
        // The row of cardSlots is chosen by suit: 301 checks cardSlots[2][2] for rank 13. Rank 1
        // is checked against slot 2 and rank 13 against slot 0.
        if (i1 == 1 && (pendingAction % 100 == 1 && GameScreen2.cardSlots[pendingAction / 100 - 1][2] % 100 == 13 || pendingAction % 100 == 13 && GameScreen2.cardSlots[pendingAction / 100 - 1][0] % 100 == 1)) {
            cardHand.lastEvent++;
            cardHand.totalScore += 5;
            GameScreen2.pendingSave = true;
        }
    }

    public void showMessage(String string, int i, int i1, int i2) {
        textDisplay.setTitle(string, i, i1, i2);
    }
}
