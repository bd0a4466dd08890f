/*
 * Runs one four-seat card game from the first deal to the result screens. nextScreen is a polling
 * loop: each pass advances a state machine keyed by scene, then by turnState, subState or
 * subPhase, ticks stepCount for animations, and returns the next screen when scene reaches 11 or
 * 12. paint reads the same fields (scene, turnState, stepCount, frameTick, seats) to choose what
 * to draw, so the loop and the painting share all of this state. handleInput runs once per pass
 * and turns the pending command into keyPressed, a selection move or the pause menu. Round data
 * flows from startGame and dealRound through seats and Game.player into scoreRound, which fills
 * the digit grids that the result scenes draw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends GameScreen {
    /**
     * Soft-key labels read by drawTitles. The single-space value that setState and nextScreen
     * assign hides the label.
     */
    public static String topText = " ";
    public static String bottomText = " ";
    /****** Frame counter for the current animation step ****/
    private int stepCount = 0;
    /**
     * Upper bound for stepCount in subState 2 of turnState 5. subState 0 sets it to 18 and
     * subState 3 sets it back to 0.
     */
    private int stepLimit = 0;
    /**
     * Counts loop passes in turnStates 11 to 13. isTimerExpired compares it with
     * timeLimitFor(actionType) and zeroes it on expiry, and beginTurn also zeroes it.
     */
    private int timer = 0;
    /**
     * Incremented once per pass of the nextScreen loop. paint derives its blink phases from it:
     * frameTick / 2 % 2 for the pending marker, frameTick / 3 for call bubbles, frameTick / 20 for
     * the result rows.
     */
    private int frameTick = 0;
    /**
     * turnState 7 waits until this is true, then clears it and finishes the turn.
     */
    private boolean actionPending2 = false;
    /**
     * turnState 14 waits in subState 1 until this is true, then clears it and returns to turnState
     * 2.
     */
    private boolean confirmed = false;
    /**
     * When true, paint passes row 0 to drawSlot instead of the row taken from pendingAction.
     */
    private boolean skipAnimation = false;
    /**
     * Latched by handleInput in the result, message and scoreboard scenes. Each waiting step
     * consumes it by clearing it before it moves on, so one press advances only one step.
     */
    private boolean keyPressed = false;
    /********** Tracks whether the game is paused ******/
    private boolean paused = false;
    /********* Set when a player's point total drops to zero *********/
    private boolean failed = false;
    /**
     * Vertical step in pixels between the lines drawn by drawLines.
     */
    private int lineHeight = GameScreen.getFontHeight(true);
    /**
     * Lines of the centred message box that scene 17 paints; paint draws all textLines.length
     * entries.
     */
    private String[] textLines;
    /******************* Text Box Dimensions *****/
    private int boxWidth = 144;
    /**
     * Together with boxWidth, centres the scene 17 box: its top is (screenHeight - boxHeight) / 2.
     */
    private int boxHeight;
    /**
     * Copied from the constructor's restore flag; when it is true the constructor runs loadState.
     */
    private boolean loadSaved = false;
    /**
     * dealRound sets this to a random entry of Game.player.deck. paint shows it in subPhase 1 of
     * the deal once stepCount reaches 3.
     */
    public static int cardId = 407;
    /**
     * Set by dealRound to the seat whose isSpecialDrawn is true. finishTurn checks the card count
     * of the seat before it, (currentPlayer + 3) % 4, to decide whether the round goes on.
     */
    private int currentPlayer = 0;
    /**
     * One hand per seat; paint and drawHand treat seat 0 as the local player. startGame replaces
     * the whole array with Game.player.restoreSeats.
     */
    public CardHand[] seats = new CardHand[4];
    /**
     * Set to 1 by setState(1) and to 2 by finishTurn. turnState 3 passes phase == 1 to evaluate.
     */
    public int phase = 0;
    /**
     * The step of the play scene (scene 8). Change it through setState, because that also resets
     * subPhase and cancelled.
     */
    public int turnState = 0;
    /**
     * activeSeat is the seat that acts now. advancePlayer moves turnIndex on by one modulo 4 and
     * copies it into activeSeat.
     */
    private int activeSeat;
    private int turnIndex;
    /**
     * Index into the active seat's cards. evaluate sets it in turnState 3, and LEFT/RIGHT move it
     * through findNeighbor.
     */
    public int selectedCard;
    /**
     * Four rows, one per value of pendingAction / 100, each with a low, middle and high slot. -1 marks
     * an empty slot, and startGame sets every entry back to -1.
     */
    public static int[][] cardSlots = { {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1},
                                           {-1, -1, -1}};
    /**
     * One flag per row of cardSlots. finishTurn sets the entry of the row played while pendingSave
     * is set; turnState 14 raises and lowers entry 0; startGame zeroes all four.
     */
    public static byte[] playerFlags = {0, 0, 0, 0};
    /**
     * Copy of Game.player.pendingAction, stored when finishTurn continues the round rather than
     * scoring it.
     */
    public int pendingResult = -1;
    /**
     * -1 means no call. beginTurn sets 0 to 5; the value indexes GameTables.tokenCodes and selects
     * the limit in timeLimitFor.
     */
    private short actionType = -1;
    /**
     * beginTurn sets this to 0 and gives exactly one seat lastPick 0, so only that seat matches it
     * in paint and gets a call bubble.
     */
    private int actionSlot = 0;
    /**
     * True while turnState 10 runs. drawHand then draws the selection pointer and hides the active
     * seat's piece slot.
     */
    private boolean selecting = false;
    /**
     * Checked in order after the turnState 10 animation: pendingSave leads to turnState 5,
     * pendingDeal to 11 and pendingRetry to 12; the last two only when Game.musicOn is set.
     * turnStates 11 to 13 clear pendingDeal and pendingRetry, and finishTurn clears pendingSave.
     */
    public static boolean pendingSave = false;
    public static boolean pendingDeal = false;
    public static boolean pendingRetry = false;
    /**
     * Top-level state of nextScreen. paint draws only the table while it is below 4.
     */
    private int scene;
    /**
     * Step counter inside the current scene, or inside turnStates 5 and 11 to 14. Every scene
     * starts it from 0.
     */
    private short subState = 0;
    /**
     * Avatar per seat; -1 marks an empty seat, which drawHand skips.
     */
    public static int[] avatarIds = {-1, -1, -1, -1};
    /**
     * Digit rows from Game.toDigits. The drawing loops read entry 0 as the digit count and entries
     * 1 onward as digit frames, placing entry 1 rightmost. scoreRound fills all five grids, so the
     * result scenes must run after it.
     */
    private byte[][] rankGrid;
    private byte[][] trickCounts;
    private byte[][] scoreGrid;
    private byte[][] bonusGrid;
    private byte[][] handGrid;
    /***** Score change of each player split into tens and units *********/
    private int[][] scoreDeltas = new int[4][2];
    /**
     * Achievement frames returned by findSlot in scene 16, where -1 means none. Scene 16 subState
     * 2 resets both to -1.
     */
    private int topBonus = -1;
    private int bottomBonus = -1;
    /**
     * Left offsets that centre the bonus strings in a 168-pixel box: (168 - string width) / 2.
     */
    private int topBonusX = 0;
    private int bottomBonusX = 0;
    /**
     * Sub-step of turnStates 1 and 2. In turnState 2, FIRE can set cancelled only once subPhase is
     * at least 1.
     */
    private int subPhase = 0;
    /**
     * Set by FIRE in handleSelectKey, which then ignores all further keys. turnState 2 turns it
     * into setState(9), and setState clears it.
     */
    private boolean cancelled = false;
    /**
     * Four x, y pairs in pixels for the turn indicator, read at stepCount * 2 for stepCount 0 to
     * 3. Step 2 reads the pair (120, 120), and the extra sprite is drawn 36 px right and 18 px
     * down of it.
     */
    private int[] slotCoords = { 26 * 6, 16 * 6, 20 * 6, 20 * 6, 14 * 6, 18 * 6, 10 * 6, 16 * 6 };

    /**
     * Banner height per drawBanner index, in 6-pixel units. Index 0 gives 300 px, taller than the
     * 264-pixel area; index 4 gives 0.
     */
    public int[] rowHeights = { 50, 37, 25, 13, 0, 12, 20, 32, 32 };
    /**
     * Stripe depth in 6-pixel units at the banner edges. drawBanner sets it to 0 once the index
     * passes 6.
     */
    public short scrollOffset = 5;
    /**
     * Offsets in 6-pixel units for the two rank markers, one row per marker. The first entry of
     * dealOffsetsB places that marker 12 px above offsetY.
     */
    private int[][] dealOffsetsA = { {0, 4, 8, 9, 8, 8 }, {40, 36, 32, 31, 32, 32 } };
    /**
     * Index 0 to 5 comes from stepCount - 7 while scene 9 or 10 counts up to stepCount 12.
     */
    private int[][] dealOffsetsB = { {-2, 4, 11, 17, 16, 17 }, {42, 35, 28, 21, 22, 21 } };
    /**
     * 18 entries per row in 6-pixel units, indexed by steps 1 to 17 of the slot animation. -8
     * places the piece 48 px left of, or above, the play area.
     */
    private int[][] slotOffsets = { {-8, 0, 7, 14, 14, 14, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8 }, {44, 36, 30, 23, 23, 23, 23, 23, 23,
            23, 23, 23, 23, 23, 23, 30, 37, 44 },
            {-8, -8, -8, -8, -8, -8, -8, -8, 2, 11, 21, 22, 21, 21, -8, -8, -8, -8, }};
    /**
     * Pixel width of Game.strings[99] in the current font, measured when the screen is built.
     */
    private int titleWidth = GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[99]);

    /**
     * Draws the soft-key labels along the bottom edge of the screen.
     */
    public void drawTitles(Graphics graphics, boolean update) {
        // Labels sit 19 px above the bottom. The right label is placed by assuming 18 px per
        // character: a 4-character label starts at screenWidth - 73.
        if (topText != " ") {
            Game.drawLabel(graphics, 1, GameScreen.getScreenHeight() - 20 + 1,
                           topText, Graphics.TOP | Graphics.LEFT, 1);
        }
        if (bottomText != " ") {
            Game.drawLabel(graphics, GameScreen.getScreenWidth() - 1 - bottomText.length() * 18,
                           GameScreen.getScreenHeight() - 20 + 1, bottomText,
                           Graphics.TOP | Graphics.LEFT, 1);
        }
    }

    /**
     * Paints in layers: the table, then the play overlays of scene 8, then the content of the
     * current scene, then the borders, and finally the soft-key labels outside the try block.
     */
    public void paint(Graphics graphics) {
        // The table is drawn under every scene except the full-screen scenes 9, 10, 15 and 16, and
        // not while paused.
        if (!paused && scene != 10 && scene != 9 && scene != 15 && scene != 16) {
            drawHand(graphics, frameTick);
        }
        if (scene < 4) {
            return;
        }
        // An exception thrown while drawing ends the scene part of this frame, but drawTitles
        // below still runs.
        try {
            // Overlays for play only; the deal intro, scoreboards, call list and results draw
            // their own content.
            if (!paused && scene != 7 && scene != 15 && scene != 10 && scene != 9 && scene != 14
                && scene != 16) {
                // turnState 1 is the deal animation that nextScreen runs through subPhase 1 to 3.
                if (turnState == 1) {
                    if (subPhase == 1) {
                        /************ Draw Turn Indicator **************/
                        if (stepCount <= 3) {
                            // stepCount 0 to 3 selects one of the four slotCoords positions,
                            // moving the indicator once per pass.
                            Game.sprites[3].drawFrame(graphics, 2,
                                    Game.offsetX + slotCoords[stepCount * 2 + 0],
                                    Game.offsetY + slotCoords[stepCount * 2 + 1]);
                            if (stepCount == 2) {
                                Game.sprites[18].drawFrame(graphics, 37,
                                        Game.offsetX + slotCoords[stepCount * 2 + 0] + 36,
                                        Game.offsetY + slotCoords[stepCount * 2 + 1] + 18);
                            }
                        }
                        // From step 3 to the end of subPhase 1 (step 14) the card chosen by
                        // dealRound stays visible.
                        if (stepCount >= 3) {
                            Game.player.drawCard(graphics, 34, cardId, Game.offsetX + 114,
                                                   Game.offsetY + 126, false);
                        }
                    }
                    // In subPhase 2 and 3, seat 0 draws positions 0 to stepCount, one more per
                    // pass, and stops there, while seats 1 to 3 draw all 13 positions.
                    if (subPhase > 1) {
                        for (int j = 0; j < 4; j++) {
                            if (subPhase <= 3) {
                                for (int i = 0; i < 13; i++) {
                                    int m = i;
                                    if (i <= stepCount) {
                                        if (subPhase == 1) {
                                            m = Game.player.indexes[i];
                                        }
                                    } else if (subPhase == 1 || j == 0) {
                                        break;
                                    }
                                    seats[j].paintCard(graphics, m, i);
                                }
                            } else {
                                seats[j].paint(graphics);
                            }
                        }
                    }
                } else {
                    // Blinks a marker over an opponent that is about to choose: with frameTick / 2
                    // % 2, ticks 0 and 1 show it and ticks 2 and 3 hide it.
                    if (turnState == 3 && activeSeat != 0 && Game.player.hasPending
                        && frameTick / 2 % 2 == 0) {
                        Game.sprites[3].drawFrame(graphics, 4,
                                Game.offsetX + GameTables.positions[activeSeat][0] + 24,
                                Game.offsetY + GameTables.positions[activeSeat][1] + 102);
                    }
                    /************************* Paint the Hands *****************************/
                    for (int i = 0; i < 4; i++) {
                        // The local player's hand is drawn with selectedCard highlighted only
                        // while it is choosing in turnState 2.
                        if (seats[i].isHuman() && turnState == 2 && i == activeSeat) {
                            seats[activeSeat].paintSelected(graphics, selectedCard);
                        } else {
                            seats[i].paint(graphics);
                        }
                    }
                    // The cards already placed in cardSlots are drawn over the hands.
                    Game.player.drawSlots(graphics, cardSlots);
                }
                // The slot animation is drawn from step 2 on, so drawSlot receives indices 1 to 17
                // of its 18-entry tables. The last argument is the row taken from the hundreds of
                // pendingAction, or 0 when the animation is skipped.
                if (turnState == 5 && subState == 2 && !paused && stepCount - 1 > 0) {
                    // Because stepCount reaches 18, drawSlot receives step 17 as its last index.
                    drawSlot(graphics, stepCount - 1,
                             skipAnimation ? 0 : Game.player.pendingAction / 100 - 1);
                }
                // During turnState 10 the chosen play is drawn with the active seat's selectMode.
                if (turnState == 10) {
                    Game.player.drawSelection(graphics, activeSeat, seats[activeSeat].selectMode,
                                              Game.player.pendingAction);
                }
                // beginTurn gives only one seat lastPick equal to actionSlot, so at most one
                // bubble shows. frameTick / 3 changes parity every 3 ticks, which toggles the
                // token frame inside drawCallBubble.
                for (int i = 0; i < 4; i++) {
                    if (seats[i].lastPick == actionSlot && !paused) {
                        drawCallBubble(graphics, i, seats[i].lastDiscard,
                                       Game.offsetX + GameTables.handOffsets[0 + 2 * i],
                                       Game.offsetY + GameTables.handOffsets[1 + 2 * i],
                                       frameTick / 3);
                    }
                }
            }
            switch (scene) {
            case 7: {
                switch (subState) {
                case 1: {
                    drawHand(graphics, 0);
                    int p;
                    // Slide offset of the intro pair: steps 0 to 4 give 0, 38, 76, 114 and 152;
                    // step 5 gives 192; later steps add 24 each, reaching 432 at step 16. At step
                    // 5 the first sprite sits at offsetX + 72.
                    if (stepCount < 5) {
                        p = 38 * stepCount;
                    } else if (stepCount == 5) {
                        p = 192;
                    } else {
                        p = 192 + 24 * (stepCount - 6);
                    }
                    Game.sprites[19].drawFrame(graphics, 3, Game.offsetX + 264 - p,
                                               Game.offsetY + 120);
                    // The second sprite trails 96 px to the right, and its frame follows
                    // Game.player.dealCount.
                    Game.sprites[19].drawFrame(graphics, 4 + Game.player.dealCount,
                                               Game.offsetX + 264 + 96 - p, Game.offsetY + 120);
                    break;
                }
                case 2:
                    drawHand(graphics, frameTick);
                    break;
                default:
                    break;
                }
                break;
            }
            case 8:
                // turnState 6 shows a 168 by 48 panel while nextScreen counts 10 steps before
                // returning to turnState 2.
                if (turnState == 6) {
                    GameScreen.drawFrame(graphics, Game.sprites[4], Game.offsetX + 48,
                                         Game.offsetY + 108, 168, 48);
                    Game.sprites[24].drawFrame(graphics, 11, Game.offsetX + 48,
                                               Game.offsetY + 108 + 12);
                }
                break;
            case 9:
            case 10:
                // The rows are repainted while the rug is shown and during the first four banner
                // frames (stepCount 1 to 4); later frames draw over what is already on screen.
                if (subState <= 2 || subState >= 3 && stepCount - 1 < 4) {
                    Game.fillRectColor(graphics, 0xF9F7D0, Game.offsetX, Game.offsetY, 264, 264);
                    Game.drawBackground(graphics);
                    drawResultRows(graphics, frameTick / 20);
                }
                /******************************* Paint the Player Scores Rug ******************************/
                if (subState <= 2) {
                    // The rug drops 19 px per step until stepCount reaches 5: step 2 draws it 57
                    // px above its resting y of offsetY + 99.
                    Game.drawTiled(graphics, 25, 2, Game.offsetX,
                                   Game.offsetY + 99 - (5 - stepCount > 0 ? (5 - stepCount) * 19 : 0),
                                   Game.offsetX + 264, 0);
                    for (int i = 0; i < 4; i++) {
                        if (Game.player.order[i] == 0) {
                            // Frame 0 is used in scene 10, which is chosen when seat 0 is in
                            // order[0]; frame 1 is used in scene 9.
                            Game.sprites[25].drawFrame(graphics, scene == 10 ? 0 : 1,
                                    Game.offsetX + 72,
                                    Game.offsetY + 111 - (5 - stepCount > 0 ? (5 - stepCount) * 22 : 0));
                        }
                    }
                    break;
                }
                // Banner sequence by stepCount: 1 to 4 draw banner frames 0 to 3, 5 blacks the
                // screen, and 6 onward draws the banner capped at index 7. From 7 to 12 the rank
                // markers use indices 0 to 5.
                if (subState >= 3) {
                    if (stepCount - 1 < 4) {
                        drawBanner(graphics, stepCount - 1);
                        break;
                    }
                    if (stepCount - 1 == 4) {
                        Game.fillScreen(graphics, 0);
                        break;
                    }
                    Game.sprites[27].drawFrame(graphics, 0, Game.offsetX + 0, Game.offsetY + 72);
                    drawBanner(graphics, stepCount - 1 >= 7 ? 7 : stepCount - 1);
                    if (stepCount >= 7) {
                        drawRankMarkers(graphics, scene, stepCount - 7);
                    }
                }
                break;
            case 14:
                // Scene 14 shows each seat's last call token, the strip with its label, and each
                // seat's discard count.
                for (int i = 0; i < 4; i++) {
                    if (actionType != -1 && seats[i].lastPick == actionSlot
                        && GameTables.tokenCodes[actionType][seats[i].lastDiscard][0] >= 0) {
                        Game.sprites[29].drawFrame(graphics,
                                GameTables.tokenCodes[actionType][seats[i].lastDiscard][0],
                                Game.offsetX + GameTables.positions[i][0]
                                + GameTables.offsets[GameTables.tokenCodes[actionType][seats[i].lastDiscard][0] / 2 * 2],
                                Game.offsetY + GameTables.positions[i][1]
                                + GameTables.offsets[GameTables.tokenCodes[actionType][seats[i].lastDiscard][0] / 2 * 2 + 1]);
                    }
                }
                Game.drawTiled(graphics, 4, 21, Game.offsetX + 0, Game.offsetY + 120,
                               Game.offsetX + 264, 0);
                Game.sprites[24].drawFrame(graphics, 12, Game.offsetX + 0 + 90, Game.offsetY + 120 + 18);
                for (int i = 0; i < 4; i++) {
                    Game.sprites[24].drawFrame(graphics, 13,
                            Game.offsetX + GameTables.bubbleOffsets[i * 2],
                            Game.offsetY + GameTables.bubbleOffsets[i * 2 + 1]);
                    // The tens digit appears only from 10 up: 7 draws just 7 at +18, while 23
                    // draws 2 at +6 and 3 at +18.
                    if (seats[i].discardCount >= 10) {
                        Game.sprites[24].drawFrame(graphics, seats[i].discardCount / 10,
                                Game.offsetX + GameTables.bubbleOffsets[i * 2] + 6,
                                Game.offsetY + GameTables.bubbleOffsets[i * 2 + 1] + 6);
                    }
                    Game.sprites[24].drawFrame(graphics, seats[i].discardCount % 10,
                            Game.offsetX + GameTables.bubbleOffsets[i * 2] + 6 + 12,
                            Game.offsetY + GameTables.bubbleOffsets[i * 2 + 1] + 6);
                }
                seats[0].paintHand(graphics);
                break;
            case 15:
                // Scene 15 steps through pages by subState: 0 to 2 players, 3 standings, 4
                // opponents, 5 the point totals being counted.
                Game.fillRectColor(graphics, 0xF9F7D0, Game.offsetX, Game.offsetY, 264, 264);
                if (subState <= 2) {
                    drawPlayers(graphics);
                } else if (subState == 3) {
                    Game.drawPanel(graphics, true, true);
                    drawStandings(graphics);
                } else if (subState == 4) {
                    drawOpponents(graphics);
                } else {
                    Game.drawBackground(graphics);
                    drawResultRows(graphics, frameTick / 20);
                }
                break;
            case 16:
                // The bonus box is drawn over the result rows. The bottom bonus sits 48 px and the
                // top bonus 78 px below the box top, each over frame 15.
                drawResultRows(graphics, frameTick / 20);
                if (subState == 1) {
                    GameScreen.fillBackground(graphics, 0);
                    GameScreen.drawFrame(graphics, Game.sprites[4], Game.offsetX + 48,
                                         Game.offsetY + 72, 168, 120);
                    Game.sprites[34].drawFrame(graphics, 17, Game.offsetX + 48 + 12,
                                               Game.offsetY + 72 + 18);
                    if (bottomBonus != -1) {
                        Game.sprites[34].drawFrame(graphics, 15, Game.offsetX + 48 + 24,
                                                   Game.offsetY + 72 + 48);
                        Game.sprites[34].drawFrame(graphics, bottomBonus, Game.offsetX + 48 + 24,
                                                   Game.offsetY + 72 + 48);
                    }
                    if (topBonus != -1) {
                        Game.sprites[34].drawFrame(graphics, 15, Game.offsetX + 48 + 24,
                                                   Game.offsetY + 72 + 78);
                        Game.sprites[34].drawFrame(graphics, topBonus, Game.offsetX + 48 + 24,
                                                   Game.offsetY + 72 + 78);
                    }
                }
                break;
            case 17:
                // The message box is centred on the screen: with the 144-pixel box width, x is
                // (screenWidth - 144) / 2.
                seats[0].paint(graphics);
                GameScreen.fillBackground(graphics, 0);
                GameScreen.drawFrame(graphics, Game.sprites[4],
                                     (GameScreen.screenWidth - boxWidth) / 2,
                                     (GameScreen.screenHeight - boxHeight) / 2, boxWidth,
                                     boxHeight);
                drawLines(graphics, textLines, textLines.length,
                          (GameScreen.screenWidth - boxWidth) / 2,
                          (GameScreen.screenHeight - boxHeight) / 2);
                break;
            default:
                break;
            }
            Game.drawBorders(graphics, 0);
        } catch (Exception e) { }
        drawTitles(graphics, true);
    }

    /**
     * Draws black bands above and below a banner of rowHeights[index] * 6 px that is centred in
     * the 264-pixel area. Index 3: 78 px, spare2 = 93, bands of 93 px at offsetY and at offsetY +
     * 171. Index 0: 300 px, spare2 = -18, so the banner starts 18 px above offsetY and its bands
     * have no height. Index 4: 0 px, so the two bands meet.
     */
    private void drawBanner(Graphics graphics, int index) {
        int bannerX = Game.offsetX;
        int bannerW = 264;
        if (index > 6) {
            this.scrollOffset = 0;
        }
        // spare2 is halved before it is clamped, so a banner taller than the area is shifted up by
        // half its overflow.
        int spare2 = (264 - rowHeights[index] * 6) / 2;
        int bannerY = spare2 < 0 ? Game.offsetY + spare2 : Game.offsetY;
        if (spare2 < 0) {
            spare2 = 0;
        }
        int bottomY = bannerY + spare2 + rowHeights[index] * 6;
        /*** Black band above the banner, with stripes fading into it ***/
        Game.fillRectColor(graphics, 0, bannerX, bannerY, bannerW, spare2);
        GameScreen.drawStripes(graphics, 0, bannerX, bannerY + spare2, bannerW,
                               this.scrollOffset * 6, 1, false);
        /*** Black band below the banner, with the same stripes ***/
        Game.fillRectColor(graphics, 0, bannerX, bottomY, bannerW, spare2);
        GameScreen.drawStripes(graphics, 0, bannerX, bottomY - this.scrollOffset * 6, bannerW,
                               this.scrollOffset * 6, 1, false);
        // In scene 9, banner indices 5 and above are then covered by a black fill.
        if (scene == 9 && index > 4) {
            GameScreen.fillBackground(graphics, 0);
        }
    }

    /**
     * Scene 10 uses frames 1 and 3 with dealOffsetsA, any other scene frames 2 and 4 with
     * dealOffsetsB. Index 3 in scene 10 puts the markers at y 54 and 186 from offsetY.
     */
    private void drawRankMarkers(Graphics graphics, int scene, int index) {
        Game.sprites[27].drawFrame(graphics, scene == 10 ? 1 : 2, Game.offsetX + 18,
                Game.offsetY + (scene == 10 ? dealOffsetsA[0][index] : dealOffsetsB[0][index]) * 6);
        Game.sprites[27].drawFrame(graphics, scene == 10 ? 3 : 4, Game.offsetX + 48,
                Game.offsetY + (scene == 10 ? dealOffsetsA[1][index] : dealOffsetsB[1][index]) * 6);
    }

    /**
     * Six rows, 24 px apart from offsetY + 60, each showing label frame i, a separator frame and
     * handCounts[i] right-aligned at x + 180.
     */
    private void drawStandings(Graphics graphics) {
        // Six rows for handCounts[0] to handCounts[5]; only the first five get a separator beneath them.
        for (int i = 0; i < 6; i++) {
            if (i < 5) {
                Game.drawTiled(graphics, 4, 22, Game.offsetX + 60 + 0,
                               Game.offsetY + 60 + 24 * i + 18, Game.offsetX + 60 + 144, 0);
            }
            Game.sprites[23].drawFrame(graphics, 0 + i, Game.offsetX + 60, Game.offsetY + 60 + 24 * i);
            Game.sprites[8].drawFrame(graphics, 10, Game.offsetX + 60 + 96,
                                      Game.offsetY + 60 + 24 * i + 6);
            drawNumber(graphics, Game.player.handCounts[i], Game.offsetX + 60 + 120,
                       Game.offsetY + 60 + 24 * i + 6);
        }
    }

    /** Draws a number right-aligned at x, one digit frame per 12 pixels. */
    private void drawNumber(Graphics graphics, int number, int x, int y) {
        // The do-while always draws at least one digit, so 0 shows as a single 0. 305 draws 5 at
        // x, 0 at x - 12 and 3 at x - 24.
        int rest = number;
        // digit counts the frames already drawn and sets how far left the next one goes.
        int digit = 0;
        do {
            Game.sprites[8].drawFrame(graphics, rest % 10, x - 12 * digit, y);
            digit++;
        } while ((rest /= 10) != 0);
    }

    /**
     * Four rows, 66 px apart, each with a tile, avatar, hand and the trickCounts digits
     * right-aligned at offsetX + 240.
     */
    public void drawPlayers(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            Game.drawTiled(graphics, 4, 23, Game.offsetX, Game.offsetY + 30 + 66 * i,
                           Game.offsetX + 264, 0);
            Game.drawPiece(graphics, avatarIds[i], 0, -1, Game.offsetX + 6,
                           Game.offsetY + 66 * i - 6, true);
            seats[i].paintAt(graphics, 84, 12 + 66 * i);
            /*** Blink the digits during the first steps ***/
            if (stepCount <= 6 && stepCount % 2 == 0 || stepCount > 6) {
                // stepCount 0, 2, 4 and 6 show the digits and 1, 3 and 5 hide them; from 7 on they
                // stay visible.
                for (int j = 0; j < trickCounts[i][0]; j++) {
                    Game.sprites[8].drawFrame(graphics, trickCounts[i][j + 1] + 0,
                                              Game.offsetX + 252 - 12 * (j + 1),
                                              Game.offsetY + 66 * i + 42);
                }
                // The seat in order[0] gets a marker 30 px left of its first digit.
                if (Game.player.order[0] == i) {
                    // With 3 digits the marker lands at offsetX + 186, 30 px left of the leftmost
                    // digit.
                    Game.sprites[4].drawFrame(graphics, 27,
                                              Game.offsetX + 252 - trickCounts[i][0] * 12 - 30,
                                              Game.offsetY + 66 * i + 36);
                }
            }
        }
    }

    /**
     * Lists seats order[1] to order[3] in rows 66 px apart from offsetY + 36. A seat whose
     * roundScores is -50 or less gets tile 24 and an extra marker instead of tile 23.
     */
    public void drawOpponents(Graphics graphics) {
        for (int i = 1; i < 4; i++) {
            Game.drawTiled(graphics, 4,
                           Game.player.roundScores[Game.player.order[i]] > -50 ? 23 : 24,
                           Game.offsetX, Game.offsetY + 36 + 66 * (i - 1), Game.offsetX + 264, 0);
            Game.drawPiece(graphics, avatarIds[Game.player.order[i]], 0, -1,
                           Game.offsetX + 30 - 12, Game.offsetY + 36 + 66 * (i - 1) - 18, true);
            Game.sprites[23].drawFrame(graphics, 7, Game.offsetX + 30 + 150,
                                       Game.offsetY + 36 + 66 * (i - 1) + 12);
            Game.sprites[2].drawFrame(graphics, 3, Game.offsetX + 30 + 72,
                                      Game.offsetY + 36 + 66 * (i - 1) + 30);
            // Only order[1] to order[3] get a row; the first-ranked seat is not listed.
            for (int j = 0; j < rankGrid[Game.player.order[i]][0]; j++) {
                // rankGrid digits end at x + 162, frame 14 follows at x + 174, and the bonusGrid
                // digits end at x + 234.
                Game.sprites[8].drawFrame(graphics, rankGrid[Game.player.order[i]][j + 1] + 0,
                                          Game.offsetX + 30 + 132 - 12 * (j + 1),
                                          Game.offsetY + 36 + 66 * (i - 1) + 36);
            }
            Game.sprites[8].drawFrame(graphics, 14, Game.offsetX + 30 + 144,
                                      Game.offsetY + 36 + 66 * (i - 1) + 36);
            for (int j = 0; j < bonusGrid[Game.player.order[i]][0]; j++) {
                Game.sprites[8].drawFrame(graphics, bonusGrid[Game.player.order[i]][j + 1] + 0,
                                          Game.offsetX + 30 + 204 - 12 * (j + 1),
                                          Game.offsetY + 36 + 66 * (i - 1) + 36);
            }
            if (Game.player.roundScores[Game.player.order[i]] <= -50) {
                Game.sprites[3].drawFrame(graphics, 3, Game.offsetX + 30 + 30,
                                          Game.offsetY + 36 + 66 * (i - 1) + 30);
            }
            Game.drawBackground(graphics);
        }
        // If the local seat is ranked second to fourth, its row gets a marker over the avatar.
        for (int i = 1; i < 4; i++) {
            if (Game.player.order[i] == 0) {
                Game.sprites[9].drawFrame(graphics, 0, Game.offsetX + 30 + 0,
                                          Game.offsetY + 36 + 66 * (i - 1) - 18);
            }
        }
    }

    /******** Draws the table with the players seated around it *******/
    public void drawHand(Graphics graphics, int tick) {
        // The background frame is left out while paused.
        if (!paused) {
            Game.sprites[30].drawFrame(graphics, 0, Game.offsetX, Game.offsetY);
        }
        // Opponents are drawn before the table overlay and the local seat after it, so seat 0 is
        // layered on top.
        for (int i = 1; i < 4; i++) {
            if (avatarIds[i] != -1) {
                boolean slotVisible;
                // A seat's piece slot is hidden while its call token shows, or while it is the
                // active seat during selection.
                if (seats[i].lastPick == actionSlot && actionType != -1
                    && GameTables.tokenCodes[actionType][seats[i].lastDiscard][0] >= 0) {
                    slotVisible = false;
                } else if (!selecting || i != activeSeat) {
                    slotVisible = true;
                } else {
                    slotVisible = false;
                }
                Game.drawPiece(graphics, avatarIds[i], 1, -1,
                               Game.offsetX + GameTables.positions[i][0],
                               Game.offsetY + GameTables.positions[i][1], slotVisible);
                /********* Selection Pointer **************************/
                if (selecting) {
                    // selectMode 2 uses frame 3 and offsets entries 4 and 5; any other mode uses
                    // frame 1 and entries 0 and 1.
                    Game.sprites[29].drawFrame(graphics,
                            (seats[activeSeat].selectMode == 2 ? 2 : 0) + 1,
                            Game.offsetX + GameTables.positions[activeSeat][0]
                            + GameTables.offsets[(seats[activeSeat].selectMode == 2 ? 2 : 0) * 2],
                            Game.offsetY + GameTables.positions[activeSeat][1]
                            + GameTables.offsets[(seats[activeSeat].selectMode == 2 ? 2 : 0) * 2 + 1]);
                }
            }
        }
        Game.player.drawTable(graphics);
        /******************* Paint Human Player ***********************/
        if (avatarIds[0] != -1) {
            boolean slotVisible;
            if (seats[0].lastPick == actionSlot && actionType != -1
                && GameTables.tokenCodes[actionType][seats[0].lastDiscard][0] >= 0) {
                slotVisible = false;
            } else if (!selecting || activeSeat != 0) {
                slotVisible = true;
            } else {
                slotVisible = false;
            }
            Game.drawPiece(graphics, avatarIds[0], 1, -1,
                           Game.offsetX + GameTables.positions[0][0],
                           Game.offsetY + GameTables.positions[0][1], slotVisible);
            if (selecting) {
                Game.sprites[29].drawFrame(graphics,
                        (seats[activeSeat].selectMode == 2 ? 2 : 0) + 1,
                        Game.offsetX + GameTables.positions[activeSeat][0]
                        + GameTables.offsets[(seats[activeSeat].selectMode == 2 ? 2 : 0) * 2],
                        Game.offsetY + GameTables.positions[activeSeat][1]
                        + GameTables.offsets[(seats[activeSeat].selectMode == 2 ? 2 : 0) * 2 + 1]);
            }
        }
        for (int i = 0; i < 4; i++) {
            /************* The human player at seat 0 is skipped *****/
            if (i != 0) {
                // Each of seats 1 to 3 gets frame 31 at 36 px right and 66 px down of its
                // position.
                Game.sprites[18].drawFrame(graphics, 31,
                                           Game.offsetX + GameTables.positions[i][0] + 36,
                                           Game.offsetY + GameTables.positions[i][1] + 66);
            }
        }
    }

    /**
     * Draws one step (1 to 17) of the slot animation by reading column step of the three
     * slotOffsets rows, times 6 px. Step 3: the first piece at x 84. Step 9: the last piece at y
     * 66. An entry of -8 puts a piece 48 px outside the area.
     */
    public void drawSlot(Graphics graphics, int step, int suit) {
        Game.drawTiled(graphics, 4, 21, Game.offsetX + 0, Game.offsetY + 120,
                       Game.offsetX + 264, 0);
        // An extra piece shows for steps 6 to 12 and is nudged 6 px left and down at step 7.
        if (step >= 6 && step <= 12) {
            Game.sprites[32].drawFrame(graphics, 1,
                                       Game.offsetX + 54 + (step == 7 ? -6 : 0),
                                       Game.offsetY + 102 + (step == 7 ? 6 : 0));
        }
        // Frame 3 at step 4, frame 4 at step 5, frame 2 otherwise.
        Game.sprites[32].drawFrame(graphics,
                                   step != 4 && step != 5 ? 2 : step == 4 ? 3 : 4,
                                   Game.offsetX + slotOffsets[0][step] * 6, Game.offsetY + 120);
        if (step == 5) {
            // At step 5 the row's symbol is overlaid: frame suit + 26, over frame 6 for rows 0 and
            // 2 or frame 19 for rows 1 and 3.
            Game.sprites[18].drawFrame(graphics, suit + 26,
                                       Game.offsetX + 6 + slotOffsets[0][step] * 6 + 1,
                                       Game.offsetY + 120 + 12 + 1);
            Game.sprites[18].drawFrame(graphics, 6 + (suit != 0 && suit != 2 ? 13 : 0),
                                       Game.offsetX + 6 + slotOffsets[0][step] * 6 + 1,
                                       Game.offsetY + 120 + 1);
        }
        Game.sprites[32].drawFrame(graphics, 0, Game.offsetX + slotOffsets[1][step] * 6,
                                   Game.offsetY + 78);
        Game.sprites[32].drawFrame(graphics, 5, Game.offsetX + 60,
                                   Game.offsetY + slotOffsets[2][step] * 6);
    }

    /**
     * Lists the seats in Game.player.order as four 54-pixel rows. Even rows put the avatar at x +
     * 15 and right-align the digits at x + 207. Odd rows put the avatar at x + 153 and start the
     * digits at x + 51 whatever their count: with 3 digits they land at 75, 63 and 51.
     */
    private void drawResultRows(Graphics graphics, int animFrame) {
        Game.fillRectColor(graphics, 0xF9F7D0, Game.offsetX, Game.offsetY, 264, 264);
        for (int i = 0; i < 4; i++) {
            GameScreen.drawFrame(graphics, Game.sprites[22], Game.offsetX + 33,
                                 Game.offsetY + 24 + 54 * i, 198, 54);
            Game.drawPiece(graphics, avatarIds[Game.player.order[i]], 0, -1,
                           Game.offsetX + 33 + (i % 2 != 0 ? 120 : -18),
                           Game.offsetY + 24 + 54 * i + (i % 2 != 0 ? -18 : -18), true);
            for (int j = 0; j < handGrid[Game.player.order[i]][0]; j++) {
                Game.sprites[8].drawFrame(graphics, handGrid[Game.player.order[i]][j + 1] + 0,
                        Game.offsetX + 33
                        + (i % 2 == 0 ? 174 : 18 + handGrid[Game.player.order[i]][0] * 12)
                        - 12 * (j + 1),
                        Game.offsetY + 24 + 54 * i + 24);
            }
        }
        Game.drawBackground(graphics);
        // Labels go on the right of even rows and the left of odd rows, frame 10 + i giving the
        // rank; the local seat gets a marker over its avatar.
        for (int i = 0; i < 4; i++) {
            Game.sprites[22].drawFrame(graphics, 9, Game.offsetX + 33 + (i % 2 == 0 ? 102 : 12),
                                       Game.offsetY + 24 + 54 * i + (i % 2 == 0 ? 0 : 0));
            Game.sprites[22].drawFrame(graphics, 10 + i,
                                       Game.offsetX + 33 + (i % 2 == 0 ? 102 : 12) + 24,
                                       Game.offsetY + 24 + 54 * i + (i % 2 == 0 ? 0 : 0));
            if (Game.player.order[i] == 0) {
                Game.sprites[9].drawFrame(graphics, 0,
                                          Game.offsetX + 33 + (i % 2 != 0 ? 120 : -18) + 12,
                                          Game.offsetY + 24 + 54 * i + (i % 2 != 0 ? -18 : -18) + 6);
            }
        }
    }

    /**
     * Draws a 132 by 60 bubble at tx, ty for player's call, using tokenCodes[actionType][slot]:
     * entry 0 is a token frame (negative for none), entry 1 the glyph count, and entries 2 onward
     * the glyph frames. With no current call it draws nothing.
     */
    private void drawCallBubble(Graphics graphics, int player, int slot,
                                int tx, int ty, int id) {
        int frameX = 0;
        int frameY = 0;
        int width = 132;
        int height = 60;
        int frame = 20;
        if (actionType < 0) {
            return;
        }
        GameScreen.drawFrameIndexed(graphics, Game.sprites[4], 9, tx, ty, width, height);
        /*** Position of the bubble's tail depends on the seat ***/
        switch (player) {
        // Seat 0's bubble has its tail (frame 19) below the box; the other seats use frame 20
        // above it, at different x.
        case 0:
            frame = 19;
            frameX = tx + 18;
            frameY = ty + 48;
            break;
        case 1:
            frameX = tx + 108;
            frameY = ty - 6;
            break;
        case 2:
            frameX = tx + 72;
            frameY = ty - 6;
            break;
        case 3:
            frameX = tx + 36;
            frameY = ty - 6;
            break;
        default:
            break;
        }
        Game.sprites[4].drawFrame(graphics, frame, frameX, frameY);
        if (GameTables.tokenCodes[actionType][slot][0] >= 0) {
            // id % 2 alternates between the token frame and the next one, so the token blinks as
            // frameTick / 3 changes.
            Game.sprites[29].drawFrame(graphics,
                    GameTables.tokenCodes[actionType][slot][0] + id % 2,
                    Game.offsetX + GameTables.positions[player][0]
                    + GameTables.offsets[GameTables.tokenCodes[actionType][slot][0] / 2 * 2],
                    Game.offsetY + GameTables.positions[player][1]
                    + GameTables.offsets[GameTables.tokenCodes[actionType][slot][0] / 2 * 2 + 1]);
        }
        int cx = 6;
        int cy = 0;
        int top;
        /*** Two text rows when more than five glyphs ***/
        if (GameTables.tokenCodes[actionType][slot][1] > 5) {
            // The text block is centred vertically: with two rows, top is (60 - 2 * glyph height)
            // / 2.
            top = (height - Game.sprites[33].getHeight(0) * 2) / 2;
        } else {
            top = (height - Game.sprites[33].getHeight(0)) / 2;
        }
        for (int c = 2; c < GameTables.tokenCodes[actionType][slot][1] + 2; c++) {
            Game.sprites[33].drawFrame(graphics, GameTables.tokenCodes[actionType][slot][c],
                                       tx + cx, ty + top + cy);
            cx += Game.sprites[33].getWidth(0);
            // c == 6 is the fifth glyph, so glyphs six and on wrap to a second row starting 6 px
            // in: a count of 7 puts two glyphs on the second row.
            if (c == 6) {
                cx = 6;
                cy += Game.sprites[33].getHeight(0);
            }
        }
    }

    /**
     * Draws linesCount strings from lines in black, 12 px in and 18 px down from x, y, one
     * lineHeight apart; linesCount must not exceed lines.length.
     */
    public void drawLines(Graphics graphics, String[] lines, int linesCount,
                          int x, int y) {
        GameScreen.setClip(graphics);
        GameScreen.setColor(graphics, 0);
        for (int i = 0; i < linesCount; i++) {
            GameScreen.drawString(graphics, lines[i], x + 12, y + 18 + i * lineHeight);
        }
    }

    /**
     * Every state change resets subPhase and cancelled, so step counters restart and a FIRE from
     * the previous state does not carry over. Case 3 also sets the play labels, case 5 restarts
     * stepCount, case 9 clears hasPending and plays sound 5, and case 10 turns on selecting.
     */
    private void setState(short newState) {
        turnState = newState;
        subPhase = 0;
        cancelled = false;
        switch (newState) {
        case 1:
            phase = 1;
            actionType = -1;
            break;
        case 2:
            this.selecting = false;
            break;
        case 3:
            setLabels(Game.strings[43], Game.strings[47]);
            topText = Game.strings[43];
            bottomText = Game.strings[47];
            break;
        case 5:
            this.stepCount = 0;
            break;
        case 9:
            if (Game.player.hasPending) {
                Game.player.hasPending = false;
            }
            Game.sounds[5].play(1);
            break;
        case 10:
            this.selecting = true;
            break;
        default:
            break;
        }
    }

    /**
     * Starts a call animation. Every seat's lastPick and lastDiscard are cleared, then exactly one
     * seat gets lastPick 0, which matches actionSlot. Even types mark targetPlayer. Odd types mark
     * a seat from randomInt(1, 4) when the target is 0, and seat 0 otherwise. state must be 0 to
     * 5, or dealerIndex stays -1 and seats[-1] throws.
     */
    public void beginTurn(short state, int targetPlayer) {
        timer = 0;
        selecting = false;
        int dealerIndex = -1;
        actionType = state;
        for (int i = 0; i < 4; i++) {
            seats[i].lastPick = -1;
            seats[i].lastDiscard = -1;
        }
        switch (actionType) {
        case 0:
        case 2:
        case 4:
            dealerIndex = targetPlayer;
            if (targetPlayer == 0) {
                // lastDiscard becomes the column of tokenCodes to show: Game.slots[13] when the
                // target is seat 0, 13 for any other target.
                seats[dealerIndex].lastDiscard = Game.slots[13];
            } else {
                seats[dealerIndex].lastDiscard = 13;
            }
            break;
        case 1:
        case 3:
        case 5:
            if (targetPlayer == 0) {
                dealerIndex = GameScreen.randomInt(1, 4);
                seats[dealerIndex].lastDiscard = Game.slots[13];
            } else {
                dealerIndex = 0;
                seats[dealerIndex].lastDiscard = 13;
            }
            break;
        default:
            break;
        }
        seats[dealerIndex].lastPick = 0;
        actionSlot = 0;
    }

    /**
     * Types 0 to 5 expire after 8 passes of turnStates 11 to 13; with actionType -1 the limit is
     * 0, so it expires at once. Expiry also zeroes timer.
     */
    public boolean isTimerExpired() {
        if (timer >= timeLimitFor(actionType)) {
            timer = 0;
            return true;
        }
        return false;
    }

    private int timeLimitFor(short state) {
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            return 8;
        default:
            return 0;
        }
    }

    /**
     * Wraps from seat 3 to seat 0 and clears the call and the selection for the new seat.
     */
    private void advancePlayer() {
        turnIndex++;
        if (turnIndex >= 4) {
            turnIndex = 0;
        }
        activeSeat = turnIndex;
        actionType = -1;
        this.selecting = false;
    }

    /**
     * Ends a turn. With pendingSave, the played row's playerFlags entry is set; pendingAction /
     * 100 must be 1 to 4. If the seat before currentPlayer (seat 3 when currentPlayer is 0) still
     * has cards, play moves to turnState 3 and the next seat; otherwise the hands are settled and
     * turnState 4 starts scoring.
     */
    private void finishTurn() {
        phase = 2;
        if (pendingSave) {
            playerFlags[Game.player.pendingAction / 100 - 1] = 1;
            pendingSave = false;
        }
        if (seats[(currentPlayer + 4 - 1) % 4].getCardCount() > 0) {
            pendingResult = Game.player.pendingAction;
            setState((short) 3);
        } else {
            storeHandValues();
            setState((short) 4);
        }
        if (turnState != 4) {
            advancePlayer();
        }
    }

    /**
     * Stores each seat's settleRound result in roundScores for the scoreboards.
     */
    private void storeHandValues() {
        for (int i = 0; i < 4; i++) {
            Game.player.roundScores[i] = seats[i].settleRound();
        }
    }

    /**
     * Scores the round after sortPlayers has put the leading seat in order[0]. Each other seat's
     * bet is its roundScore minus the leader's, and each one's penalty goes to the leader's
     * lastDelta. Every lastDelta is split into tens and units for the count-up in scene 15, seat
     * 0's result updates scoreB and scoreC, and then the digit grids are rebuilt.
     */
    private void scoreRound() {
        Game.player.sortPlayers(seats, false);
        Game.player.addBonus(seats, Game.player.order[0]);
        /************ Compute Score Differences *************/
        for (int i = 1; i < 4; i++) {
            // Example: a roundScore of 40 against a leader's 55 stores -15.
            Game.player.bets[Game.player.order[i]] =
                    seats[Game.player.order[i]].roundScore
                    - seats[Game.player.order[0]].roundScore;
        }
        for (int i = 1; i < 4; i++) {
            int penalty = seats[Game.player.order[i]].computePenalty(
                    seats[Game.player.order[0]].roundScore, Game.player.handCounts[5]);
            // Every penalty is added to the lastDelta of seat order[0].
            seats[Game.player.order[0]].lastDelta += penalty;
        }
        // Done after the penalty loop, so the leader's pair includes every penalty.
        for (int i = 0; i < 4; i++) {
            setScorePair(i, seats[i].lastDelta);
        }
        if (seats[0].resultCode != 0) {
            Game.scoreB++;
        }
        Game.scoreC += seats[0].lastEvent;
        // The digit rows are replaced by toDigits results; the widths of 5, 6 and 9 bound how many
        // digits each number can have.
        this.trickCounts = new byte[4][5];
        this.scoreGrid = new byte[4][5];
        this.rankGrid = new byte[4][5];
        this.bonusGrid = new byte[4][6];
        this.handGrid = new byte[4][9];
        // handGrid is rebuilt here with width 9; scene 15 later rebuilds it with width 6 as the
        // totals change.
        for (int i = 0; i < 4; i++) {
            trickCounts[i] = Game.toDigits(seats[i].discardPoints, 5, false);
            scoreGrid[i] = Game.toDigits(Game.player.roundScores[i], 5, true);
            rankGrid[i] = Game.toDigits(Game.player.bets[i], 5, true);
            bonusGrid[i] = Game.toDigits(seats[i].lastDelta, 6, false);
            handGrid[i] = Game.toDigits(Game.player.chips[i], 9, false);
        }
    }

    /**
     * Restores the seats and avatars from Game.player's saved seat data and resets the chips
     * before startGame uses them.
     */
    private void loadState() throws Exception {
        avatarIds = Game.player.collectSeats(true);
        Game.player.resetChips(true, null);
    }

    /**
     * Loads the avatars' sprites, rebuilds seats from them, and clears the slots, flags and the
     * six hand counters before resetRound. hasPending is left true for the first turn.
     */
    public void startGame() throws Exception {
        Game.loadSprites(avatarIds);
        seats = Game.player.restoreSeats(avatarIds);
        /**************** Reset Last Play ************************/
        for (int i = 0; i < cardSlots.length; i++) {
            for (int j = 0; j < cardSlots[0].length; j++) {
                cardSlots[i][j] = -1;
            }
        }
        for (int i = 0; i < playerFlags.length; i++) {
            playerFlags[i] = 0;
        }
        for (int i = 0; i < 6; i++) {
            Game.player.handCounts[i] = 0;
        }
        Game.player.resetRound();
        Game.player.hasPending = true;
    }

    /**
     * Starts a deal: counts a deal in scoreF while Game.loaded and scoreF <= lives, resets every
     * hand, draws cardId, deals through prepareRound, and sets the starting seat. When scoreF
     * later exceeds lives, the end of the deal animation goes to scene 17 instead of play.
     */
    private void dealRound() {
        if (Game.loaded && Game.scoreF <= Game.lives) {
            Game.scoreF++;
        }
        for (int i = 0; i < 4; i++) {
            seats[i].reset();
        }
        cardId = Game.player.deck[GameScreen.randomInt(0, 52)];
        /*************** Deal The Cards ************/
        Game.player.prepareRound(seats);
        // If more than one seat reports isSpecialDrawn the last one wins; if none does, the
        // previous starting seat is kept.
        for (int i = 0; i < 4; i++) {
            if (seats[i].isSpecialDrawn()) {
                currentPlayer = i;
                activeSeat = i;
                turnIndex = i;
            }
            seats[i].refresh();
        }
        setState((short) 1);
    }

    /**
     * Consumes one pending command per loop pass. Codes other than -6 and -7 act through
     * commandArg: in scene 8 they drive selection during turnState 2, and in scenes 9, 10, 16 and
     * 17 any arrow or FIRE sets keyPressed. Code -6 in scenes 7 and 8 opens the pause menu, code
     * -7 in scene 8 opens scene 14, and in the waiting scenes either code sets keyPressed.
     */
    private void handleInput() throws Exception {
        if (GameScreen.commandCode != -6 && GameScreen.commandCode != -7) {
            switch (scene) {
            case 8:
                if (turnState != 2) {
                    break;
                }
                switch (GameScreen.commandArg) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    handleSelectKey(GameScreen.commandArg);
                    break;
                default:
                    break;
                }
                break;
            case 9:
            case 10:
            case 16:
            case 17:
                switch (GameScreen.commandArg) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    keyPressed = true;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            clearCommand();
        } else {
            // -6 is ignored in scene 14 and -7 in scene 15, so those scenes advance only on the
            // other code.
            if (GameScreen.commandCode == -6 && scene == 14) {
                return;
            }
            if (GameScreen.commandCode == -7 && scene == 15) {
                return;
            }
            switch (scene) {
            case 7:
            case 8:
                if (GameScreen.commandCode == -6) {
                    SoundPlayer.stopCurrent();
                    this.paused = true;
                    topText = " ";
                    bottomText = " ";
                    // changeScreen runs the pause menu before returning here. Its returnCode 8
                    // sends the loop to scene 12, which exits to the main menu; anything else
                    // reloads resource set 3 and resumes.
                    Menu pause = new Menu(2);
                    pause.setParent(this);
                    clearCommand();
                    GameScreen.changeScreen(pause);
                    if (pause.returnCode == 8) {
                        paused = false;
                        scene = 12;
                        break;
                    }
                    paused = false;
                    pause = null;
                    Game.releaseResources(1, true);
                    GameScreen.stop();
                    Game.loadResources(3, true);
                    break;
                }
                // Only scene 8 with -7 gets past this test, so scene 7 ignores -7.
                if (scene != 8 && scene != 14 || GameScreen.commandCode != -7) {
                    break;
                }
                if (scene == 14) {
                    keyPressed = true;
                    break;
                }
                scene = 14;
                setLabels(" ", Game.strings[41]);
                bottomText = Game.strings[41];
                topText = " ";
                break;
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
                keyPressed = true;
                break;
            default:
                break;
            }
            clearCommand();
        }
    }

    /**
     * LEFT and RIGHT move selectedCard to the neighbour findNeighbor returns and keep it when the
     * result is negative. FIRE sets cancelled once subPhase is at least 1, which turnState 2
     * reaches one pass after it starts. UP and DOWN change nothing here.
     */
    public void handleSelectKey(int key) {
        if (cancelled) {
            return;
        }
        switch (key) {
        case Canvas.LEFT:
        case Canvas.RIGHT: {
            int neighbor = seats[activeSeat].findNeighbor(key, selectedCard,
                    seats[activeSeat].selectMode);
            if (neighbor >= 0) {
                selectedCard = neighbor;
            }
            break;
        }
        case Canvas.FIRE:
            if (subPhase >= 1) {
                cancelled = true;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs the game until it returns the next screen: a new GameScreen2 for the next deal (scene
     * 11) or the main menu (scene 12). Each pass handles one step of the current scene, then
     * increments frameTick and calls handleInput. Passes that set changed call GameScreen.tick;
     * the others call GameScreen.sleep. Both use delay, 100 ms unless a step sets more.
     */
    public GameScreen nextScreen() throws Exception {
        scene = 4;
        subState = 0;
        clearCommand();
        while (true) {
            boolean changed = false;
            int delay = 100;
            switch (scene) {
            /***************** Initialize Gameplay **********************/
            case 4:
            // Scenes 4 and 5 set up the game, then run the deal sequence in scene 7.
            case 5:
                startGame();
                stepCount = 0;
                scene = 7;
                SoundPlayer.stopCurrent();
                subState = 0;
                break;
            /***************** Deal Sequence ***********************************/
            case 7:
                // subState 0 waits for Game.player.isReady before dealing. subState 1 counts
                // stepCount to 16; the pass that moves it from 5 to 6 waits 500 ms, holding the
                // slide at offset 192. subState 2 counts six more passes, then play starts in
                // scene 8.
                switch (subState) {
                case 0:
                    if (Game.player.isReady()) {
                        dealRound();
                        subState++;
                    }
                    break;
                case 1:
                    if (stepCount < 16) {
                        if (stepCount == 5) {
                            delay = 500;
                        }
                        stepCount++;
                        changed = true;
                        break;
                    }
                    stepCount = 0;
                    subState++;
                    break;
                case 2:
                    if (stepCount <= 5) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    scene = 8;
                    subState = 0;
                    break;
                default:
                    break;
                }
                break;
            /*************** Play Sequence **************************************/
            case 8:
                // Every play pass is marked as changed.
                delay = 100;
                changed = true;
                switch (turnState) {
                case 1:
                    // The deal runs three counted phases: subPhase 1 to stepCount 14, then 2 and 3
                    // to 13 each, before the first turnState 3.
                    switch (subPhase) {
                    case 0:
                        stepCount = 0;
                        subPhase++;
                        break;
                    case 1:
                        if (stepCount < 14) {
                            stepCount++;
                            break;
                        }
                        subPhase++;
                        stepCount = 0;
                        break;
                    case 2:
                        if (stepCount < 13) {
                            stepCount++;
                            break;
                        }
                        subPhase++;
                        stepCount = 0;
                        break;
                    case 3:
                        if (stepCount < 13) {
                            stepCount++;
                            break;
                        }
                        subPhase = 0;
                        stepCount = 0;
                        if (Game.loaded && Game.scoreF > Game.lives) {
                            scene = 17;
                            break;
                        }
                        setState((short) 3);
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    // The one-pass wait in subPhase 0 lets cancelled be set only after this turn
                    // has started.
                    if (subPhase < 1) {
                        subPhase++;
                        break;
                    }
                    if (cancelled) {
                        setState((short) 9);
                    }
                    break;
                case 3:
                    // The active seat picks its card with evaluate. Seat 0 then chooses in
                    // turnState 2, after a 10-step turnState 6 panel when its selectMode is 2;
                    // other seats play it at once in turnState 9.
                    selectedCard = seats[activeSeat].evaluate(cardSlots, seats[activeSeat].cards,
                            seats[activeSeat].cardCount, phase == 1);
                    if (activeSeat == 0) {
                        if (seats[activeSeat].selectMode == 2) {
                            setState((short) 6);
                            break;
                        }
                        setState((short) 2);
                        break;
                    }
                    setState((short) 9);
                    break;
                case 4:
                    // Scoring happens once, when turnState 4 is reached, and the loop moves to the
                    // scoreboard scene 15.
                    scene = 15;
                    scoreRound();
                    Game.releaseResources(3, false);
                    Game.loadResources(4, true);
                    subState = 0;
                    stepCount = 0;
                    break;
                case 5:
                    // With Game.soundOn off, subState 0 jumps to subState 3 and the slot animation
                    // is skipped. Otherwise sound 6 starts with five passes, then stepCount counts
                    // to 18 with paint drawing drawSlot.
                    switch (subState) {
                    case 0:
                        stepCount = 0;
                        stepLimit = 18;
                        if (Game.soundOn) {
                            subState++;
                            break;
                        }
                        subState = 3;
                        break;
                    case 1:
                        if (stepCount < 5) {
                            if (stepCount == 0) {
                                Game.sounds[6].play(1);
                            }
                            stepCount++;
                            break;
                        }
                        stepCount = 0;
                        subState++;
                        break;
                    case 2:
                        if (stepCount < stepLimit) {
                            stepCount++;
                            // The pass reaching step 6 waits 700 ms and the one reaching step 12
                            // waits 1000 ms.
                            if (stepCount == 6) {
                                delay = 700;
                            } else if (stepCount == 12) {
                                delay = 1000;
                            }
                            changed = true;
                            break;
                        }
                        subState++;
                        break;
                    case 3:
                        stepLimit = 0;
                        stepCount = 0;
                        subState = 0;
                        // With Game.musicOn, a row of calls follows in turnState 13; otherwise the
                        // turn ends here.
                        if (Game.musicOn) {
                            setState((short) 13);
                            break;
                        }
                        seats[activeSeat].selectMode = 0;
                        finishTurn();
                        break;
                    default:
                        break;
                    }
                    break;
                case 6:
                    if (stepCount < 10) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    stepCount = 0;
                    setState((short) 2);
                    break;
                case 7:
                    if (actionPending2) {
                        actionPending2 = false;
                        finishTurn();
                        if (turnState != 4) {
                            setState((short) 3);
                        }
                    }
                    break;
                case 9:
                    Game.player.applyPlay(seats[activeSeat], selectedCard,
                                          seats[activeSeat].selectMode);
                    // selectMode 1 places the play in cardSlots; any other mode marks the seat
                    // inactive.
                    if (seats[activeSeat].selectMode == 1) {
                        // The hundreds of pendingAction pick the row, and the remainder against 7 picks
                        // the low, middle or high slot. 312 goes to cardSlots[2][2], 205 to
                        // cardSlots[1][0] and 407 to cardSlots[3][1]. The hundreds must be 1 to 4
                        // to stay inside the four rows.
                        int cardIndex = Game.player.pendingAction / 100 - 1;
                        /*** Place the play in the low, middle or high slot ***/
                        if (Game.player.pendingAction % 100 > 7) {
                            // 312 has remainder 12, above 7, so it goes to slot 2 of row 2.
                            cardSlots[cardIndex][2] = Game.player.pendingAction;
                        } else if (Game.player.pendingAction % 100 < 7) {
                            cardSlots[cardIndex][0] = Game.player.pendingAction;
                        } else {
                            cardSlots[cardIndex][1] = Game.player.pendingAction;
                        }
                    } else {
                        seats[activeSeat].isActive = false;
                    }
                    setState((short) 10);
                    changed = true;
                    break;
                case 10:
                    // After the 10-step play animation, turnStates 5, 11 and 12 are checked in
                    // that order, and only one runs; with none of them pending the turn ends.
                    if (stepCount < 10) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    selecting = false;
                    if (pendingSave) {
                        setState((short) 5);
                        break;
                    }
                    if (Game.musicOn && pendingDeal) {
                        setState((short) 11);
                        break;
                    }
                    if (Game.musicOn && pendingRetry) {
                        setState((short) 12);
                        break;
                    }
                    stepCount = 0;
                    seats[activeSeat].selectMode = 0;
                    finishTurn();
                    break;
                case 11:
                case 12:
                case 13:
                    // subState 0 starts the first call of the pair (type 4, 0 or 2). In subState 1
                    // each even type that expires starts its odd partner (0 to 1, 2 to 3, 4 to 5),
                    // and an expiring odd type moves on to subState 2. Each call therefore shows
                    // for 8 passes.
                    switch (subState) {
                    case 0:
                        if (turnState == 13) {
                            beginTurn((short) 4, activeSeat);
                        } else if (turnState == 11) {
                            beginTurn((short) 0, activeSeat);
                        } else if (turnState == 12) {
                            beginTurn((short) 2, activeSeat);
                        }
                        subState++;
                        break;
                    case 1:
                        if (isTimerExpired()) {
                            if (actionType == 0) {
                                beginTurn((short) 1, activeSeat);
                            } else if (actionType == 2) {
                                beginTurn((short) 3, activeSeat);
                            } else if (actionType == 4) {
                                beginTurn((short) 5, activeSeat);
                            } else {
                                subState++;
                            }
                        }
                        timer++;
                        changed = true;
                        break;
                    case 2:
                        // Clears the call state and the two pending flags so the next turn starts
                        // without a bubble.
                        stepCount = 0;
                        subState = 0;
                        actionType = -1;
                        seats[activeSeat].lastPick = -1;
                        pendingDeal = false;
                        pendingRetry = false;
                        seats[activeSeat].selectMode = 0;
                        finishTurn();
                        break;
                    default:
                        break;
                    }
                    break;
                case 14:
                    switch (subState) {
                    case 0:
                        // Entry 0 stays raised until confirmed is set, then turnState 2 resumes.
                        playerFlags[0] = 1;
                        subState++;
                        break;
                    case 1:
                        if (confirmed) {
                            confirmed = false;
                            playerFlags[0] = 0;
                            subState = 0;
                            setState((short) 2);
                            break;
                        }
                        changed = true;
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                break;
            /*********************** Results Screen *****************************************/
            case 9:
            case 10:
                // The results scene: labels and resource set 5, 10 steps for the rug, a key press,
                // a sound, 12 banner steps, then a key press exits to the menu.
                switch (subState) {
                case 0:
                    setLabels(Game.strings[46], " ");
                    topText = Game.strings[46];
                    bottomText = " ";
                    Game.loadResources(5, true);
                    stepCount = 0;
                    subState++;
                    break;
                case 1:
                    if (stepCount < 10) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    if (keyPressed) {
                        keyPressed = false;
                        stepCount = 0;
                        subState++;
                        break;
                    }
                    changed = true;
                    break;
                case 2: {
                    subState++;
                    SoundPlayer.stopCurrent();
                    int index = 3;
                    // Sound 4 plays when seat 0 is in order[0], sound 3 otherwise.
                    if (Game.player.order[0] == 0) {
                        // Sound 4 plays when seat 0 is in order[0], sound 3 otherwise.
                        index = 4;
                    }
                    Game.sounds[index].play(1);
                    break;
                }
                case 3:
                    if (stepCount < 12) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    subState++;
                    break;
                case 4:
                    if (keyPressed) {
                        keyPressed = false;
                        stepCount = 0;
                        scene = 12;
                        break;
                    }
                    changed = true;
                    break;
                default:
                    break;
                }
                break;
            case 11:
                Game.releaseResources(4, true);
                GameScreen.stop();
                Game.loadResources(3, true);
                return new GameScreen2(false, false);
            case 12:
                Game.loadSprites(new int[0]);
                Game.releaseResources(3, true);
                Game.releaseResources(4, true);
                Game.releaseResources(5, true);
                return new Menu(1);
            case 14:
                if (keyPressed) {
                    keyPressed = false;
                    scene = 8;
                    setLabels(Game.strings[43], Game.strings[47]);
                    topText = Game.strings[43];
                    bottomText = Game.strings[47];
                    break;
                }
                changed = true;
                break;
            // Scoreboard pages. subState 2 counts 6 blink steps and then waits for a key; each
            // later key press moves to the next page. Entering subState 5 re-sorts the seats with
            // sortPlayers(seats, true) before the totals are counted.
            case 15:
                switch (subState) {
                case 0:
                    setLabels(Game.strings[46], " ");
                    topText = Game.strings[46];
                    bottomText = " ";
                    failed = false;
                    stepCount = 0;
                    subState++;
                    break;
                case 1:
                    subState++;
                    SoundPlayer.stopCurrent();
                    Game.sounds[2].play(0);
                    break;
                case 2:
                    if (stepCount < 6) {
                        stepCount++;
                        changed = true;
                        break;
                    }
                    if (keyPressed) {
                        keyPressed = false;
                        subState++;
                        stepCount = 0;
                        break;
                    }
                    changed = true;
                    break;
                case 3:
                case 4:
                    if (keyPressed) {
                        keyPressed = false;
                        subState++;
                        if (subState == 5) {
                            Game.player.sortPlayers(seats, true);
                        }
                        break;
                    }
                    changed = true;
                    break;
                case 5:
                    /*** Count the score changes into the point totals ***/
                    if (stepCount < 10) {
                        // Ten steps add the tens part each time and the units on the last step: a
                        // delta of 37 adds 3 nine times, then 3 + 7, so 100 ends at 137. A total
                        // that reaches 0 or less is held at 0 and sets failed.
                        for (int i = 0; i < 4; i++) {
                            Game.player.chips[Game.player.order[i]] +=
                                    scoreDeltas[Game.player.order[i]][0]
                                    + (stepCount == 9 ? scoreDeltas[Game.player.order[i]][1] : 0);
                            if (Game.player.chips[Game.player.order[i]] <= 0) {
                                Game.player.chips[Game.player.order[i]] = 0;
                                failed = true;
                            }
                            handGrid[Game.player.order[i]] = Game.toDigits(
                                    Game.player.chips[Game.player.order[i]], 6, false);
                        }
                        stepCount++;
                        changed = true;
                        break;
                    }
                    if (keyPressed) {
                        keyPressed = false;
                        // dealCount is incremented on every pass through here. Fewer than 4 deals
                        // and no failure start the next deal through scene 11; otherwise the game
                        // ends, updating scoreD or scoreE and the best total in scoreA, and goes
                        // to scene 16. Both paths persist state.
                        if (++Game.player.dealCount < 4 && !failed) {
                            scene = 11;
                        } else {
                            if (Game.player.order[0] == 0) {
                                Game.scoreD++;
                            } else {
                                Game.scoreE++;
                            }
                            if (Game.player.chips[0] > Game.scoreA) {
                                Game.scoreA = Game.player.chips[0];
                            }
                            scene = 16;
                            Game.loadResources(6, true);
                        }
                        Game.persistState(true);
                        subState = 0;
                        break;
                    }
                    changed = true;
                    break;
                default:
                    break;
                }
                break;
            case 16:
                switch (subState) {
                case 0:
                    setLabels(Game.strings[46], " ");
                    topText = Game.strings[46];
                    bottomText = " ";
                    stepCount = 0;
                    topBonus = Game.player.findSlot(1, Game.scoreB);
                    // The lookup type and the counter both depend on whether seat 0 is in
                    // order[0].
                    bottomBonus = Game.player.findSlot(Game.player.order[0] == 0 ? 2 : 0,
                            Game.player.order[0] == 0 ? Game.scoreD : Game.scoreE);
                    // With neither bonus found, the box is skipped. Otherwise each found bonus
                    // sets its Game.slots entry to 1 and gets a centring offset for its string.
                    if (topBonus == -1 && bottomBonus == -1) {
                        subState = 2;
                    } else {
                        if (bottomBonus != -1) {
                            Game.slots[bottomBonus] = 1;
                            bottomBonusX = (168 - GameScreen.getStringWidth(GameScreen.getFont(),
                                    Game.strings[74 + bottomBonus])) / 2;
                        }
                        if (topBonus != -1) {
                            Game.slots[topBonus] = 1;
                            topBonusX = (168 - GameScreen.getStringWidth(GameScreen.getFont(),
                                    Game.strings[74 + topBonus])) / 2;
                        }
                        subState++;
                    }
                    Game.persistState(true);
                    break;
                case 1:
                    if (keyPressed) {
                        keyPressed = false;
                        subState++;
                        break;
                    }
                    changed = true;
                    break;
                case 2:
                    // Scene 10 is used when seat 0 is in order[0], scene 9 otherwise.
                    if (Game.player.order[0] == 0) {
                        // Scene 10 is used when seat 0 is in order[0], scene 9 otherwise.
                        scene = 10;
                    } else {
                        scene = 9;
                    }
                    topBonus = -1;
                    bottomBonus = -1;
                    subState = 0;
                    break;
                default:
                    break;
                }
                break;
            case 17:
                // A key press here only consumes the key and resets subState.
                if (keyPressed) {
                    keyPressed = false;
                    subState = 0;
                    break;
                }
                changed = true;
                break;
            default:
                break;
            }
            this.frameTick++;
            handleInput();
            if (scene == 12) {
                // Scene 12 returns on the next pass, so this pass only sleeps.
                changed = false;
            }
            if (changed) {
                GameScreen.tick(delay);
                continue;
            }
            GameScreen.sleep(delay);
        }
    }

    /**
     * Splits a score with Java's truncating division and remainder, so both parts share its sign:
     * 37 gives 3 and 7, -25 gives -2 and -5. Scene 15 adds the first part ten times and the second
     * once, which rebuilds the score.
     */
    private void setScorePair(int index, int score) {
        scoreDeltas[index][0] = score / 10;
        scoreDeltas[index][1] = score % 10;
    }

    /**
     * When GameScreen.getState() returns 2, sound stops and commandCode is set to -6, so the next
     * handleInput in scene 7 or 8 opens the pause menu.
     */
    public void onStateChanged() {
        if (GameScreen.getState() == 2) {
            SoundPlayer.stopCurrent();
            GameScreen.commandCode = -6;
        }
    }

    /**
     * Re-centres the layout through Game.centerLayout each time a frame is reported.
     */
    public void onFrame() {
        Game.centerLayout();
    }

    /**
     * Creates a new game screen, optionally loading a saved state.
     */
    public GameScreen2(boolean newGame, boolean restore) throws Exception {
        // A restored screen reloads seats and avatars here; startGame, run later from nextScreen,
        // builds the hands from them.
        System.gc();
        this.loadSaved = restore;
        if (this.loadSaved) {
            loadState();
        }
    }
}
