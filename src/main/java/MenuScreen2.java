/*
 * Runs a character-select screen in which eight pieces sit on a ring of slots and the piece at
 * ring position 7 is shown in the centre frame. nextScreen drives everything: it loops on 200 ms
 * ticks, passes pending key commands to handleInput, and for modes 12 and 14 handleInput hands
 * arrow and FIRE keys to updateState. updateState rotates Game.player.seatOrder and marks seat
 * states. paint reads the same fields (rotated, frameCounter, the static frameTable, seatOrder and
 * seatStates) to draw a three-frame slide between slots. Mode 12 marks one seat, mode 14 marks up
 * to three, and mode 15 asks for confirmation, with each finished stage returning a new instance
 * in the next mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends GameScreen {
    /**
     * Static and shared across instances; nextScreen sets both, and drawOverlayText draws them on
     * the bottom strip unless they hold the single-space value.
     */
    public static String topText = " ";
    public static String bottomText = " ";
    /**
     * 3 while the loop runs, 0 when confirmed, 1 when going back; handleInput writes it and the
     * nextScreen loop reads it.
     */
    private volatile int exitCode;
    private int scrollOffset = 0;
    /**
     * 0 means no move is pending, 1 means a LEFT move has already shifted seatOrder, and 2 means a
     * RIGHT shift is held until the animation ends.
     */
    private int phase = 0;
    private static int spareTotal = 0;
    private int mode;
    /**
     * Incremented once per 200 ms tick and reset to 0 by each move; modulo 3 it picks the
     * animation frame, and divided by 3 it drives the blinking prompt.
     */
    private int frameCounter = 0;
    /**
     * Counts seats set to state 0 in mode 14; reaching 3 sets complete.
     */
    private int penalty = 0;
    private int selectedOption = 0;
    /**
     * True while a move animates, so paint draws from frameTable instead of slotPositions.
     */
    private boolean rotated = false;
    private boolean complete = false;
    private boolean active = false;
    private boolean infoVisible = false;
    private short spareShort = 0;
    private int spareCount = 0;
    private String[] pageLines;
    public int lineHeight = GameScreen.getFontHeight(true);
    /**
     * Integer division over a 78-pixel text area, e.g. a 13-pixel font gives 6 lines per page.
     */
    public int linesPerPage = 78 / lineHeight;
    public int[] slotX = { 12, 90, 168 };
    public int[] slotDirections = { -1, 0, 1 };
    public static boolean exitRequested = false;
    /**
     * Resting x,y for each ring position; position i shows piece seatOrder[i], and position 7 at x
     * 90 sits inside the centre frame drawn at x 90.
     */
    private static final short[][] slotPositions = { { -234, 90 }, { -156, 90 }, { 324, 90 }, { -78, 90 },
            { 246, 90 }, { 12, 90 }, { 168, 90 }, { 90, 90 } };
    /**
     * Per ring position, three x,y animation steps in sixths of a pixel; updateState multiplies by
     * 6, so row 7 becomes x 102, 120, 144, moving from slot x 90 toward slot x 168.
     */
    private static final short[][] frameOffsets = { { -37, 15, -34, 15, -30, 15 }, { -24, 15, -21, 15, -17, 15 },
            { 56, 15, 59, 15, 63, 15 }, { -11, 15, -8, 15, -4, 15 }, { 43, 15, 46, 15, 50, 15 },
            { 4, 15, 7, 15, 11, 15 }, { 30, 15, 33, 15, 37, 15 }, { 17, 15, 20, 15, 24, 15 } };
    /**
     * Each row holds three x,y pairs.
     */
    private static short[][] frameTable = new short[8][frameOffsets[0].length];

    /**
     * Every mode takes the default branch and loads the sprites for the current seatOrder.
     */
    public MenuScreen2(int mode) throws Exception {
        this.mode = mode;
        switch (this.mode) {
            default:
                Game.loadSprites(Game.player.seatOrder);
                return;
        }
    }

    /**
     * Both labels sit 19 pixels above the bottom edge; the right label is placed at 18 pixels per
     * character, e.g. width 240 with 4 characters gives x = 240 - 1 - 72 = 167.
     */
    public void drawOverlayText(Graphics graphics, boolean show) {
        if (topText != " ") {
            Game.drawLabel(graphics, 1, GameScreen.getScreenHeight() - 20 + 1, topText, 0x10 | 4, 1);
        }
        if (bottomText != " ") {
            Game.drawLabel(graphics, GameScreen.getScreenWidth() - 1 - bottomText.length() * 18,
                    GameScreen.getScreenHeight() - 20 + 1, bottomText, 0x10 | 4, 1);
        }
    }

    /**
     * Draws nothing until nextScreen sets active; borders and labels come last so they stay on top
     * of the ring and the info panel.
     */
    public void paint(Graphics graphics) {
        if (this.active) {
            Game.fillRectColor(graphics, 0xf9f7d0, Game.offsetX, Game.offsetY, 264, 264);
            drawFrame(graphics);
            for (int i = 0; i < 8; ++i) {
                short x;
                short y;
                if (this.rotated) {
                    // Frame counts 0, 1 and 2 pick columns 0, 2 and 4, that is, the first, second
                    // and third x,y pair.
                    x = MenuScreen2.frameTable[i][this.frameCounter % 3 * 2];
                    y = MenuScreen2.frameTable[i][this.frameCounter % 3 * 2 + 1];
                }
                else {
                    x = MenuScreen2.slotPositions[i][0];
                    y = MenuScreen2.slotPositions[i][1];
                }
                Game.drawPiece(graphics, Game.player.seatOrder[i], 1, -1, Game.offsetX + x, Game.offsetY + y, true);
                // State 1 draws marker frame 0 and state 0 draws frame 1, both 12 pixels right of
                // and 30 above the piece; any other state draws no marker.
                if (Game.player.seatStates[Game.player.seatOrder[i]] == 1) {
                    Game.sprites[9].drawFrame(graphics, 0, Game.offsetX + x + 12, Game.offsetY + y - 30);
                }
                else if (Game.player.seatStates[Game.player.seatOrder[i]] == 0) {
                    Game.sprites[9].drawFrame(graphics, 1, Game.offsetX + x + 12, Game.offsetY + y - 30);
                }
            }
            Game.drawPanel(graphics, true, false);
            // frameCounter / 3 % 2 is 0 for counts 0-2, 6-8 and so on, so the prompt shows for 600
            // ms and hides for 600 ms.
            if ((this.mode == 12 || this.mode == 14) && this.frameCounter / 3 % 2 == 0) {
                Game.sprites[8].drawFrame(graphics, 15, Game.offsetX + 102, Game.offsetY + 192);
            }
            Game.sprites[26].drawFrame(graphics, Game.player.seatOrder[7], Game.offsetX + 84, Game.offsetY + 30);
            Game.sprites[28].drawFrame(graphics, 9, Game.offsetX + 72, Game.offsetY + 210);
            Game.sprites[28].drawFrame(graphics, 10, Game.offsetX + 144, Game.offsetY + 210);
            if (this.mode == 15) {
                // The cursor lands at x 78 for option 0 and x 150 for option 1, just right of the
                // two choice frames drawn at 72 and 144.
                Game.sprites[3].drawFrame(graphics, 0, Game.offsetX + 6 * ((this.selectedOption == 0) ? 12 : 24) + 6,
                        Game.offsetY + 210 - 30);
            }
            // Key 0 toggles this panel in modes 12 and 14; it shows the centre piece and one page
            // of pageLines starting at scrollOffset.
            if (this.infoVisible && this.mode != 13 && this.mode != 15) {
                GameScreen.drawFrame(graphics, Game.sprites[5], Game.offsetX + 48, Game.offsetY + 54, 162, 198);
                Game.sprites[28].drawFrame(graphics, 15, Game.offsetX + 84, Game.offsetY + 54);
                Game.drawPiece(graphics, Game.player.seatOrder[7], 0, -1, Game.offsetX + 90, Game.offsetY + 72, true);
                Game.sprites[28].drawFrame(graphics, 11, Game.offsetX + 60, Game.offsetY + 60);
                Game.sprites[28].drawFrame(graphics, 12, Game.offsetX + 180, Game.offsetY + 114);
                Game.sprites[28].drawFrame(graphics, 16, Game.offsetX + 120, Game.offsetY + 132);
                drawPage(graphics, this.pageLines, this.linesPerPage, Game.offsetX + 60, Game.offsetY + 162);
            }
            Game.drawBorders(graphics, 0);
            drawOverlayText(graphics, true);
        }
    }

    // draws the frame around the selected slot
    private void drawFrame(final Graphics graphics) {
        GameScreen.drawFrame(graphics, Game.sprites[28], Game.offsetX + 90, Game.offsetY + 54, 84, 156);
        Game.sprites[28].drawFrame(graphics, 13, Game.offsetX + 78, Game.offsetY + 162);
        Game.sprites[28].drawFrame(graphics, 14, Game.offsetX + 174, Game.offsetY + 162);
    }

    /**
     * Command code -6 is the confirm soft key and -7 the back soft key. In modes other than 12 and
     * 14, LEFT and RIGHT switch between the two options, and FIRE or -6 confirms.
     */
    private void handleInput() {
        if (this.mode != 12 && this.mode != 14) {
            if (GameScreen.commandCode == -6) {
                this.exitCode = 0;
            }
            else if (GameScreen.commandCode == -7) {
                this.exitCode = 1;
            }
            else {
                switch (GameScreen.commandArg) {
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        // Alternates the option, 0 to 1 and 1 to 0.
                        this.selectedOption = ++this.selectedOption % 2;
                        break;
                    case Canvas.FIRE:
                        this.exitCode = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        else {
            if (GameScreen.commandCode == -6) {
                // In modes 12 and 14 the confirm soft key is handled like FIRE, through
                // updateState.
                GameScreen.commandArg = Canvas.FIRE;
            }
            else if (GameScreen.commandCode == -7) {
                this.exitCode = 1;
            }
            else if (GameScreen.commandCode == Canvas.KEY_NUM0) {
                // Toggling the panel always starts it on its first page.
                this.infoVisible = (!this.infoVisible);
                this.scrollOffset = 0;
            }
            // Runs after the soft-key checks, so a -6 press has already been rewritten to FIRE.
            switch (GameScreen.commandArg) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    updateState();
                    break;
                default:
                    break;
            }
            clearCommand();
        }
        clearCommand();
    }

    /**
     * Applies one arrow or FIRE key; within this class only handleInput calls it, and only in
     * modes 12 and 14.
     */
    public void updateState() {
        // The table is rebuilt from frameOffsets on every call, so the pair swap for LEFT always
        // starts from the unswapped rows. Two presses in a row do not undo each other.
        short[] array = { 0, 0 };
        for (int i = 0; i < MenuScreen2.frameOffsets.length; ++i) {
            for (int j = 0; j < MenuScreen2.frameOffsets[0].length; ++j) {
                // E.g. an offset of 17 becomes 102 pixels.
                MenuScreen2.frameTable[i][j] = (short) (MenuScreen2.frameOffsets[i][j] * 6);
            }
        }
        switch (GameScreen.commandArg) {
            default:
                break;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                // Restarts the three-tick animation that nextScreen times, and returns the info
                // text to its first page because the centre piece changes.
                this.frameCounter = 0;
                this.scrollOffset = 0;
                if (GameScreen.commandArg == Canvas.LEFT) {
                    // A pending RIGHT move has not changed seatOrder yet. Skipping the
                    // increment here cancels it, and setting phase to 1 below keeps the end of the
                    // animation from applying it later.
                    if (this.rotated && this.phase == 2) {
                    }
                    else {
                        if (this.rotated && this.phase == 1) {
                            this.pageLines = GameScreen.wrapText(Game.strings[10 + Game.player.seatOrder[7]], 132);
                        }
                        for (int i = 0; i < 8; ++i) {
                            // LEFT shifts each entry up by one, wrapping 7 to 0, before the
                            // animation plays.
                            Game.player.seatOrder[i] = (Game.player.seatOrder[i] + 1) % 8;
                        }
                    }
                    // Swapping pairs 0 and 2 plays the three-frame animation in reverse order for
                    // LEFT.
                    for (int i = 0; i < MenuScreen2.frameOffsets.length; ++i) {
                        array[0] = MenuScreen2.frameTable[i][0];
                        array[1] = MenuScreen2.frameTable[i][1];
                        MenuScreen2.frameTable[i][0] = MenuScreen2.frameTable[i][4];
                        MenuScreen2.frameTable[i][1] = MenuScreen2.frameTable[i][5];
                        MenuScreen2.frameTable[i][4] = array[0];
                        MenuScreen2.frameTable[i][5] = array[1];
                    }
                    this.phase = 1;
                }
                else {
                    // A second RIGHT press while one is still pending applies the earlier step
                    // now, so each press moves seatOrder by exactly one.
                    if (this.rotated && this.phase == 2) {
                        for (int i = 0; i < 8; ++i) {
                            // Adding 8 before the modulo keeps the result non-negative: 0 becomes
                            // (0 + 7) % 8 = 7.
                            Game.player.seatOrder[i] = (Game.player.seatOrder[i] + 8 - 1) % 8;
                        }
                        this.pageLines = GameScreen.wrapText(Game.strings[10 + Game.player.seatOrder[7]], 132);
                    }
                    this.phase = 2;
                }
                this.rotated = true;
                break;
            case Canvas.DOWN:
                if (this.infoVisible) {
                    // Pages forward only while lines remain past the current page; with 14 lines
                    // and 6 per page the offset goes 0, 6, 12 and then stays at 12.
                    this.scrollOffset = ((this.scrollOffset + this.linesPerPage < this.pageLines.length) ? (this.scrollOffset + this.linesPerPage) : this.scrollOffset);
                    break;
                }
                break;
            case Canvas.UP:
                if (this.infoVisible) {
                    // Pages back and clamps at 0, e.g. 12, then 6, then 0.
                    this.scrollOffset = ((this.scrollOffset > this.linesPerPage) ? (this.scrollOffset - this.linesPerPage) : 0);
                    break;
                }
                break;
            case Canvas.FIRE:
                // Mode 12 keeps a single choice: it clears the first seat in ring order marked 1,
                // then sets the centre seat to 1 if it is now -1 and to -1 otherwise.
                if (this.mode == 12) {
                    for (int i = 0; i < 8; ++i) {
                        if (Game.player.seatStates[Game.player.seatOrder[i]] == 1) {
                            Game.player.seatStates[Game.player.seatOrder[i]] = -1;
                            break;
                        }
                    }
                    Game.player.seatStates[Game.player.seatOrder[7]] = ((Game.player.seatStates[Game.player.seatOrder[7]] == -1) ? 1
                            : -1);
                    for (int i = 0; i < 8; ++i) {
                        if (Game.player.seatStates[Game.player.seatOrder[i]] == 1) {
                            this.complete = true;
                        }
                        else {
                            this.complete = false;
                        }
                    }
                }
                else {
                    // Mode 14 leaves seats marked 1 alone; a -1 seat becomes 0 only while fewer
                    // than three are marked, and a 0 seat goes back to -1 and lowers the count.
                    if (Game.player.seatStates[Game.player.seatOrder[7]] != 1) {
                        if (Game.player.seatStates[Game.player.seatOrder[7]] == -1) {
                            if (this.penalty < 3) {
                                Game.player.seatStates[Game.player.seatOrder[7]] = 0;
                                ++this.penalty;
                            }
                        }
                        else {
                            Game.player.seatStates[Game.player.seatOrder[7]] = -1;
                            --this.penalty;
                        }
                    }
                    if (this.penalty < 3) {
                        this.complete = false;
                    }
                    else {
                        this.complete = true;
                    }
                }
                // Clears any pending RIGHT move, so the end of the animation will not shift
                // seatOrder.
                this.phase = 0;
                break;
        }
    }

    /**
     * Blocks in its own loop until a stage ends, then returns the screen to show next.
     */
    public GameScreen nextScreen() throws Exception {
        GameCanvasView.debugText = "LMenu perform";
        switch (this.mode) {
            case 12:
                // mode 12 resets the player, then sets up like 14 and 15
                Game.player.reset();
            case 14:
            case 15:
                this.complete = false;
                this.frameCounter = 0;
                // The framed character's text, ready before the first move ends.
                this.pageLines = GameScreen.wrapText(Game.strings[10 + Game.player.seatOrder[7]], 132);
                if (this.mode == 13) {
                    this.setLabels(Game.strings[44], " ");
                    topText = Game.strings[44];
                    bottomText = " ";
                }
                else {
                    this.setLabels(Game.strings[44], Game.strings[41]);
                    topText = Game.strings[44];
                    bottomText = Game.strings[41];
                }
                break;
            default:
                break;
        }
        // Applies the sound setting, shows the screen and starts with no command pending; exitCode
        // 3 keeps the loop running.
        SoundPlayer.setMuted(!Game.soundEnabled);
        this.active = true;
        this.clearCommand();
        Game.sounds[1].play(0);
        this.exitCode = 3;
        while (true) {
            // requestPause sets this flag when the state changes to 1.
            if (MenuScreen2.exitRequested) {
                GameScreen.changeScreen(new PauseScreen(false));
            }
            if (GameScreen.commandArg != 0 || GameScreen.commandCode != 0) { // если есть команда
                handleInput();
                if (this.exitCode == 0) {
                    if (this.selectedOption == 0) {
                        // Confirming option 0 when the player is not full opens a dialog; a value
                        // of 0 returns to mode 14, and any other value sets player phase 3 and
                        // starts the game screen.
                        if (!Game.player.isFull()) {
                            final OptionDialog dialog = new OptionDialog(13, 6, 0);
                            dialog.setParent(this);
                            this.clearCommand();
                            GameScreen.changeScreen(dialog);
                            if (dialog.getSelectedValue() == 0) {
                                return new MenuScreen2(14);
                            }
                            Game.player.setPhase(3);
                            SoundPlayer.stopCurrent();
                            Game.releaseResources(2, true);
                            Game.loadResources(3, true);
                            return new GameScreen2(false, true);
                        }
                        Game.releaseResources(2, true);
                        Game.loadResources(3, true);
                        return new GameScreen2(false, true);
                    }
                    else {
                        for (int i = 0; i < 8; ++i) {
                            // Going back clears the marks of the current stage (state 0 seats if
                            // the player is full, otherwise state 1 seats), then reopens mode 14
                            // or mode 12 to match.
                            if (Game.player.seatStates[i] == (Game.player.isFull() ? 0 : 1)) {
                                Game.player.seatStates[i] = -1;
                            }
                        }
                        if (Game.player.isFull()) {
                            return new MenuScreen2(14);
                        }
                        return new MenuScreen2(12);
                    }
                }
                else {
                    if (this.exitCode == 1) {
                        return new Menu(1);
                    }
                    // A finished mode 12 or 14 goes to the mode 15 confirmation; mode 12 first
                    // sets the centre seat to 1.
                    if (this.complete) {
                        this.infoVisible = false;
                        if (this.mode == 12) {
                            Game.player.seatStates[Game.player.seatOrder[7]] = 1;
                        }
                        return new MenuScreen2(15);
                    }
                }
            }
            // Each move animates for three 200 ms frames, counted from the frameCounter reset in
            // updateState. A RIGHT move (phase 2) changes seatOrder only here, once the animation
            // has finished.
            if ((this.mode == 12 || this.mode == 14) && !Game.loaded && this.frameCounter >= 3) {
                if (this.phase == 2) {
                    for (int j = 0; j < 8; ++j) {
                        Game.player.seatOrder[j] = (Game.player.seatOrder[j] + 8 - 1) % 8;
                    }
                }
                // The text is rewrapped only on the tick where the count equals 3, so it runs once
                // per move, while rotated and phase are cleared on every tick from then on.
                if (this.frameCounter == 3) {
                    this.pageLines = GameScreen.wrapText(Game.strings[10 + Game.player.seatOrder[7]], 132);
                }
                this.rotated = false;
                this.phase = 0;
            }
            // Each pass waits 200 ms before advancing the frame count.
            GameScreen.tick(200L);
            ++this.frameCounter;
        }
    }

    /**
     * State 2 stops the current sound, and state 1 raises the pause flag that the nextScreen loop
     * checks.
     */
    public void onStateChanged() {
        if (GameScreen.getState() == 2) {
            this.stopSound();
        }
        else if (GameScreen.getState() == 1) {
            this.requestPause();
        }
    }

    public void stopSound() {
        SoundPlayer.stopCurrent();
    }

    public void requestPause() {
        MenuScreen2.exitRequested = true;
    }

    public void onFrame() {
        Game.centerLayout();
    }

    /**
     * Draws up to length lines starting at scrollOffset, one lineHeight apart, then adds an up
     * arrow when scrolled down and a down arrow when pageLines runs past the page.
     */
    public void drawPage(Graphics graphics, String[] array, int length, int offsetX, int offsetY) {
        GameScreen.setClip(graphics);
        GameScreen.setColor(graphics, 0);
        for (int i = 0; i < length; ++i) {
            // Keeps the last page from reading past the array, e.g. 14 lines at offset 12 draw
            // only 2 lines.
            if (this.scrollOffset + i < array.length) {
                GameScreen.drawString(graphics, array[this.scrollOffset + i], offsetX, offsetY + i * this.lineHeight);
            }
        }
        if (this.scrollOffset != 0) {
            Game.sprites[2].drawFrame(graphics, 4, Game.offsetX + 192, Game.offsetY + 192);
        }
        if (this.scrollOffset + this.linesPerPage < this.pageLines.length) {
            Game.sprites[2].drawFrame(graphics, 5, Game.offsetX + 192, Game.offsetY + 210);
        }
    }
}
