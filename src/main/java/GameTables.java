/*
 * Holds the shared state of a four-hand card table with eight seats, and draws the table,
 * selections and cards with Game.sprites. A card is a code of suit times 100 plus rank, such as
 * 213, and the drawing and play methods decode it with the same division and remainder.
 * getInstance builds the single instance and runs init, which allocates the arrays that reset,
 * scoring and seating then write into, so those methods depend on init having run first. A round
 * calls resetRound to shuffle the deck and mark it dealt, then prepareRound to give each CardHand
 * a 13-card slice, and sortPlayers and addBonus later read the hands' results.
 */
import javax.microedition.lcdui.Graphics;

public class GameTables {
    /**
     * drawCard adds this offset plus 1 to place the suit frame, so it sits 13 pixels below the
     * card's top edge and 1 pixel in from the left. The array is static and not final, so a change
     * here moves the suit frame on every card.
     */
    public static int[] shadowOffset = { 0, 12 };
    /**
     * drawCard adds this offset plus 1 to place the rank frame, so the rank sits 1 pixel in from
     * the card's corner.
     */
    public static int[] highlightOffset = { 0, 0 };
    /**
     * One row per player and three (x, y) pairs per row, in units of 6 pixels. drawSlots
     * multiplies each value by 6, so player 3's slot 2 lands at (174, 150) past the screen offset.
     */
    public static final int[][] slotPositions = { { 11, 15, 11, 20, 11, 25 }, { 17, 15, 17, 20, 17, 25 },
            { 23, 15, 23, 20, 23, 25 }, { 29, 15, 29, 20, 29, 25 } };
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
    /**
     * Seat origins. For seats 1 to 3, drawSelection adds (18, 66) to these to place sprite 18,
     * frame 32.
     */
    public static final int[][] positions = { { 0, 180 }, { 180, 12 }, { 90, 0 }, { 0, 12 } };
    /**
     * Indexed by seat 0 to 3 in drawSelection, together with positions.
     */
    public static final int[][] rowPositions = { { 42, 192 }, { 180, 12 }, { 96, 12 }, { 12, 12 } };
    public static final int[] handOffsets = { 12, 132, 120, 78, 66, 66, 12, 78 };
    public static final int[] bubbleOffsets = { 186, 174, 186, 102, 96, 90, 12, 102 };
    public CardHand[] players = new CardHand[4];
    /**
     * Set to -1 by reset and to the discarded card code by applyPlay.
     */
    public int pendingAction;
    /**
     * Six entries: 0 to 4 hold per-bonus values, and entry 5 is the running total that addBonus
     * adds to.
     */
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
    /**
     * Eight seats, where -1 is free and 0 is taken by fillRandomSeats. collectSeats treats state 1
     * as the seat to put first.
     */
    public int[] seatStates;
    public TextScreen textDisplay;
    public int[] bonusValues = { 2, 4, 2, 3, 16 };
    /**
     * Descending, so findSlot's scan stops at the highest threshold that count reaches.
     */
    private int[] thresholds = { 10, 8, 5, 3 };
    /**
     * Three groups of four, one group per type, indexed as type * 4 + column.
     */
    private int[] cardOffsets = { 0, 1, 2, 3, 0, -1, -2, -3, 0, -1, -2, -3 };
    private int[] baseIndex = { 0, 8, 12 };
    public int[] seatOrder = { 0, 1, 7, 2, 6, 3, 5, 4 };
    public static int[] identity = { 0, 1, 2, 3, 4, 5, 6, 7 };
    public String[] playerNames = { "咕哩酷力", "美拉公主", "諸太郎", "林伯", "大頭瑪莉", "珊芭姬", "男教頭", "黑幫辣妹" };
    /**
     * 52 codes, four suits times ranks 1 to 13. resetRound shuffles them in place, and
     * prepareRound reads them as four consecutive 13-card slices.
     */
    public int[] deck = { 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310,
            311, 312, 313, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413 };
    /**
     * Shuffled once in init, and not reshuffled by resetRound.
     */
    public int[] indexes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    /**
     * Set by resetRound and cleared by reset, and isReady reports it.
     */
    private boolean dealt;
    public boolean hasPending = true;

    /**
     * Lazily creates the instance and runs init only on that first call, so every later caller
     * shares the same arrays and deck.
     */
    public static final GameTables getInstance() {
        if (instance == null) {
            instance = new GameTables();
            instance.init();
        }
        return instance;
    }

    /**
     * Later draws cover earlier ones: first the sprite 19 tiling, then frames 1 and 2 edge to edge
     * at y + 72 (frame 2 starts where frame 1's width ends), then frame 8, then the borders on
     * top.
     */
    public void drawTable(Graphics graphics) {
        Game.drawTiled(graphics, 19, 0, Game.offsetX, Game.offsetY + 108, Game.offsetX + 264, Game.offsetY + 264);
        Game.sprites[19].drawFrame(graphics, 1, Game.offsetX, Game.offsetY + 72);
        Game.sprites[19].drawFrame(graphics, 2, Game.offsetX + Game.sprites[19].getWidth(1), Game.offsetY + 72);
        Game.sprites[19].drawFrame(graphics, 8, Game.offsetX + 84, Game.offsetY + 114);
        Game.drawBorders(graphics, 0);
    }

    public void drawSelection(Graphics graphics, int seat, int mode, int card) {
        Game.sprites[31].drawFrame(graphics, 0, Game.offsetX + rowPositions[seat][0], Game.offsetY + rowPositions[seat][1]);
        // Seat cards use their own frames: 15 + suit index for the suit, or frame 1 alone when mode
        // is 2.
        Game.sprites[31].drawFrame(graphics, mode == 2 ? 1 : 15 + (card / 100 - 1), Game.offsetX + rowPositions[seat][0] + 12, Game.offsetY + rowPositions[seat][1] + 0);
        if (mode != 2) {
            // The rank frame is the 0-based rank plus 2 for even suit digits and plus 19 for odd
            // ones: 213 gives 12 + 2 = 14, and 105 gives 4 + 19 = 23.
            Game.sprites[31].drawFrame(graphics, card % 100 - 1 + (card / 100 % 2 == 0 ? 2 : 19), Game.offsetX + rowPositions[seat][0] + 12 + 24, Game.offsetY + rowPositions[seat][1] + 0);
        }
        if (seat != 0) {
            Game.sprites[18].drawFrame(graphics, 32, Game.offsetX + positions[seat][0] + 18, Game.offsetY + positions[seat][1] + 66);
        }
    }

    public void drawSlots(Graphics graphics, int[][] cardSlots) {
        for (int i = 0; i < 4; i++) {
            for (int slot = 0; slot < 3; slot++) {
                // A player with flag 0 shows each slot that is not -1. A player with flag 1 shows
                // only slot 1, and that slot is drawn whatever it holds.
                if (GameScreen2.playerFlags[i] == 0 && cardSlots[i][slot] != -1 || GameScreen2.playerFlags[i] == 1 && slot == 1) {
                    drawCard(graphics, 34, cardSlots[i][slot], Game.offsetX + slotPositions[i][slot * 2 + 0] * 6, Game.offsetY + slotPositions[i][slot * 2 + 1] * 6, false);
                }
            }

            if (GameScreen2.playerFlags[i] == 1) {
                // slotPositions[i][2] is slot 1's x, so this frame lines up with the only card a
                // flag-1 player shows.
                Game.sprites[18].drawFrame(graphics, 36, Game.offsetX + slotPositions[i][2] * 6, Game.offsetY + 132);
            }
        }
    }

    public void drawCard(Graphics graphics, int frame, int card, int x, int y, boolean disabled) {
        // Splits the code into a 0-based suit and rank: 213 gives suit = 1 and rank = 12.
        int suit = card / 100 - 1;
        int rank = card % 100 - 1;
        // Base frame 30 is swapped for 33 when disabled is set.
        Game.sprites[18].drawFrame(graphics, frame == 30 && disabled ? 33 : frame, x, y);
        Game.sprites[18].drawFrame(graphics, suit + 26, x + shadowOffset[0] + 1, y + shadowOffset[1] + 1);
        // Suits 0 and 2 use rank frames 0 to 12, and suits 1 and 3 are shifted by 13 into 13 to
        // 25. Card 213 gives frame 12 + 13 = 25, and card 305 gives frame 4.
        Game.sprites[18].drawFrame(graphics, rank + (suit != 0 && suit != 2 ? 13 : 0), x + highlightOffset[0] + 1, y + highlightOffset[1] + 1);
    }

    public void init() {
        handCounts = new int[6];
        chips = new int[4];
        bets = new int[4];
        roundScores = new int[4];
        trickCounts = new int[4];
        order = new int[4];
        seatStates = new int[8];
        // textDisplay has to exist before showMessage on the next line, since showMessage forwards
        // straight to it.
        textDisplay = new TextScreen(4);
        showMessage("gameMessage", 16, 16, 1);
        GameScreen.shuffle(deck);
        GameScreen.shuffle(indexes);
    }

    public void reset() {
        // This must be set before resetChips(true, ...), which copies it into every seat.
        startingChips = 5000;
        // Passing null is allowed here because the clearing branch never reads cardHands. The same
        // holds for resetChips with reset set.
        setRoundScores(true, null);
        resetChips(true, null);
        dealt = false;
        pendingAction = getDefaultAction();
        turnState = 0;
    }

    public void clearSeats() {
        // Marks all eight seats free, which is the state fillRandomSeats needs before it places
        // count players.
        for (int i = 0; i < 8; i++) {
            seatStates[i] = -1;
        }
    }

    public int getDefaultAction() {
        return -1;
    }

    /**
     * Thresholds are tried from 10 down to 3, and the first one count reaches picks the column.
     * For type = 1 and count = 6, the column is 2 and the slot is 8 + cardOffsets[6] = 6. Returns
     * -1 when count is below 3 or when Game.slots already holds something there. type must be 0
     * to 2.
     */
    public int findSlot(int type, int count) {
        int slot = -1;
        int column = 0;
        while (column < thresholds.length) {
            if (count < thresholds[column]) {
                column++;
                continue;
            }

            // Another worked case: type 2 with count 3 falls through to column 3 and gives 12 +
            // cardOffsets[11] = 12 - 3 = 9. A count of 10 or more with type 0 gives slot 0.
            slot = baseIndex[type] + cardOffsets[type * 4 + column];
            if (Game.slots[slot] != -1) {
                slot = -1;
            }
            break;
        }
        return slot;
    }

    /**
     * Returns true as soon as any seat has state 0, and false when none does, including when every
     * seat is -1.
     */
    public boolean isFull() {
        for (int i = 0; i < 8; i++) {
            if (seatStates[i] == 0) {
                return true;
            }
        }
        return false;
    }

    public void setPhase(int count) {
        // When clearSeats ran just before, all eight seats are free, so count may be up to 8.
        fillRandomSeats(count, seatStates);
    }

    /**
     * A draw that hits a seat not at -1 is retried, so at least count seats must be at -1 on
     * entry.
     */
    public void fillRandomSeats(int count, int[] seats) {
        for (int i = 0; i < count; i++) {
            int seat = GameScreen.randomInt(0, 8);
            if (seats[seat] == -1) {
                seats[seat] = 0;
            } else {
                // Undoing the increment makes the loop repeat this placement until it hits a free
                // seat, so it ends only once count seats have been set to 0.
                i--;
            }
        }
    }

    public boolean isReady() {
        return dealt;
    }

    public void resetRound() {
        GameScreen.shuffle(deck);
        // In debug mode the shuffled deck is overwritten row by row from the "card" table, so
        // table row i becomes deck[i * 13 .. i * 13 + 12], and prepareRound deals that row to hand
        // i.
        if (Game.debugMode) {
            int[][] table = new int[4][13];
            Game.loadTable("card", table);
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 13; j++) {
                    deck[i * 13 + j] = table[i][j];
                }
            }
        }
        dealt = true;
    }

    public void prepareRound(CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            // identitySeat returns its argument, so hand i receives deck[i * 13] through deck[i *
            // 13 + 12]. Hand 2, for example, gets deck[26] to deck[38].
            cardHands[identitySeat(i)].loadCards(deck, i * 13, 13);
        }
    }

    /**
     * Returns the index of the first match, so with duplicates the earliest one wins, and -1 when
     * nothing matches.
     */
    public int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int identitySeat(int seat) {
        return seat;
    }

    /**
     * Rotates left so that first comes first: {3, 5, 1, 6} with first = 1 becomes {1, 6, 3, 5}.
     * If first is absent or already first, nothing changes.
     */
    public void rotateTo(int[] array, int first) {
        // The copy is needed because writing the rotation back into array would otherwise
        // overwrite entries that are still to be read. Only the first four entries are touched.
        int[] copy = new int[4];
        for (int i = 0; i < 4; i++) {
            copy[i] = array[i];
        }

        int start = indexOf(array, first);
        if (start > 0) {
            for (int i = 0; i < 4; i++) {
                array[i] = copy[(i + start) % 4];
            }
        }
    }

    /**
     * Gathers up to four occupied seats (occupied true) or free seats (occupied false). Unfilled
     * entries stay 0. The seat in state 1 is moved to the front after the shuffle, and seat 0 is
     * used when no seat is in state 1.
     */
    public int[] collectSeats(boolean occupied) {
        int playerSeat = 0;
        int[] seats = new int[4];
        int count = 0;
        for (int seat = 0; seat < 8; seat++) {
            if (occupied && seatStates[seat] != -1 || !occupied && seatStates[seat] == -1) {
                seats[count] = seat;
                if (seatStates[seat] == 1) {
                    playerSeat = seat;
                }

                // Stops at four because seats holds only four entries, so seats past the fourth
                // match are left out.
                if (++count == 4) {
                    break;
                }
            }
        }

        // Free seats keep this shuffled order. Occupied seats are then rotated so that playerSeat
        // leads.
        GameScreen.shuffle(seats);
        if (occupied) {
            rotateTo(seats, playerSeat);
        }

        return seats;
    }

    public CardHand[] restoreSeats(int[] avatarIds) {
        // Hand 0 gets owner id 1 and the other three get 0. avatarIds needs at least four entries.
        int[] ownerIds = { 1, 0, 0, 0 };
        CardHand[] cardHands = new CardHand[4];
        for (int i = 0; i < 4; i++) {
            cardHands[i] = new CardHand(ownerIds[i], i, avatarIds[i]);
        }
        return cardHands;
    }

    public void setRoundScores(boolean clear, CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            // cardHands is only read when clear is false, and then it must hold four hands.
            roundScores[i] = clear ? 0 : cardHands[i].roundScore;
        }
    }

    public void resetChips(boolean reset, CardHand[] cardHands) {
        for (int i = 0; i < 4; i++) {
            if (reset) {
                chips[i] = startingChips;
            }

            // Applies to every seat whether or not reset is set.
            if (chips[i] <= 0) {
                chips[i] = 0;
            }
        }
    }

    /**
     * Exchange sort into a fresh order array, highest first. With byChips false it ranks by
     * roundScore, then discardPoints, then discardCount, and seat 0 moves ahead on a full tie.
     * With byChips true it ranks by chips + lastDelta, so 100 chips with a delta of -150 (giving -50)
     * rank below 0 chips with +20.
     */
    public void sortPlayers(CardHand[] cardHands, boolean byChips) {
        // A new array is built on each call, so any earlier order reference keeps its old
        // contents.
        order = new int[] { 0, 1, 2, 3 };
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (!byChips) {
                    boolean swap = false;
                    if (cardHands[order[i]].roundScore < cardHands[order[j]].roundScore) {
                        swap = true;
                    } else if (cardHands[order[i]].roundScore == cardHands[order[j]].roundScore) {
                        if (cardHands[order[i]].discardPoints < cardHands[order[j]].discardPoints) {
                            swap = true;
                        } else if (cardHands[order[i]].discardPoints == cardHands[order[j]].discardPoints) {
                            if (cardHands[order[i]].discardCount < cardHands[order[j]].discardCount) {
                                swap = true;
                            } else if (cardHands[order[i]].discardCount == cardHands[order[j]].discardCount && order[j] == 0) {
                                swap = true;
                            }
                        }
                    }

                    if (swap) {
                        int held = order[i];
                        order[i] = order[j];
                        order[j] = held;
                    }
                } else if (chips[order[i]] + cardHands[order[i]].lastDelta < chips[order[j]] + cardHands[order[j]].lastDelta) {
                    int held = order[i];
                    order[i] = order[j];
                    order[j] = held;
                }
            }

        }

        // Clamping happens after ranking, so the chips + lastDelta comparison above used any
        // negative balances as they were.
        for (int i = 0; i < 4; i++) {
            if (chips[i] < 0) {
                chips[i] = 0;
            }
        }
    }

    public void addBonus(CardHand[] cardHands, int seat) {
        if (cardHands[seat].resultCode != 0) {
            // resultCode r from 1 to 5 fills slot r - 1. With r = 3 this copies bonusValues[2] = 2
            // into handCounts[2].
            handCounts[cardHands[seat].resultCode - 1] = bonusValues[cardHands[seat].resultCode - 1];
        }

        if (cardHands[seat].lastEvent > 1) {
            // Only lastEvent values 2 to 4 are used here. With lastEvent = 4, handCounts[4]
            // becomes 16.
            handCounts[cardHands[seat].lastEvent] = bonusValues[cardHands[seat].lastEvent];
        }

        // handCounts[5] is added to rather than reset, and entries left from earlier calls are
        // counted again. After the two examples above, on fresh counts the total grows by 2 + 16 =
        // 18.
        for (int i = 0; i < 5; i++) {
            if (handCounts[i] > 0) {
                handCounts[5] += handCounts[i];
            }
        }

    }

    public void applyPlay(CardHand cardHand, int index, int mode) {
        pendingAction = cardHand.discard(index);
        // In mode 1 a bonus applies when an ace is played while slot 2 of that suit's row holds a
        // 13, or a 13 is played while slot 0 holds an ace. Playing 301 with cardSlots[2][2] = 313
        // qualifies.
        if (mode == 1 && (pendingAction % 100 == 1 && GameScreen2.cardSlots[pendingAction / 100 - 1][2] % 100 == 13 || pendingAction % 100 == 13 && GameScreen2.cardSlots[pendingAction / 100 - 1][0] % 100 == 1)) {
            // Raising lastEvent here is what lets addBonus later count the event once it passes 1.
            cardHand.lastEvent++;
            cardHand.totalScore += 5;
            GameScreen2.pendingSave = true;
        }
    }

    public void showMessage(String text, int cols, int rows, int align) {
        textDisplay.setTitle(text, cols, rows, align);
    }
}
