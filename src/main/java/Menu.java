/*
 * Runs one menu screen chosen by a mode number: mode 0 is an animated title screen and the other
 * modes show a scrolling list of slot ids. The constructor loads and releases resource groups for
 * the mode, picks the slot list and places the list. nextScreen then loops on 200 ms ticks. Each
 * pending key goes to handleKeys, which sets actionState or exitRequested. Once a confirm is seen,
 * the selected slot either opens a sub-screen through GameScreen.changeScreen and restarts the
 * loop, or returns the next screen. paint reads the same cursor, scrollOffset and visibleCount
 * that handleKeys changes, and both classes' softkey labels live in static fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Menu extends GameScreen {
    /**
     * A label whose field holds the " " literal is not drawn, because paintLabels compares against
     * that literal by reference.
     */
    public static String leftSoftkey = " ";
    public static String rightSoftkey = " ";
    /**
     * Identity table for slot ids 0 to 18, so a slot id is passed to paintItem unchanged as the
     * frame or string index.
     */
    private static final byte[] slotIndexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    private static final short[][] buttonPositions = {
        {0x54, 12},
        {0x12, 0x18},
        {0x96, 0x18},
        {-6, 48},
        {0xAE, 0x30},
        {0x12, 0x48},
        {0x96, 0x48},
        {0x54, 0x54}
    };
    /**
     * 0 means nothing pending, 1 means confirm or back (left softkey or FIRE), and 2 means close
     * (right softkey in modes 5 and 16).
     */
    private int actionState;
    /**
     * Slot ids for this mode; mode 0 builds no list.
     */
    private byte[] slotList;
    private static int tickCounter = 0;
    private int mode;
    /**
     * cursor is the highlighted row inside the visible window, and scrollOffset is the list index
     * of the window's first row. The selection is slotList[(scrollOffset + cursor) % slotCount].
     */
    private int cursor = 0;
    private int scrollOffset = 0;
    private int visibleCount;
    private int slotCount;
    /**
     * Window height in rows. For example, the 8-slot mode 1 list shows 6 rows and a scrollbar,
     * while the 4-slot mode 2 list shows all 4 rows.
     */
    private int maxVisible = 6;
    private boolean active = false;
    /**
     * Passed to paintItem as useSprite; the constructor sets it to true, so items are drawn as
     * sprite frames rather than text.
     */
    private boolean visible = false;
    private boolean exitRequested = false;
    /**
     * labelEnabled and flagSet are handed straight to drawArrows; nextScreen clears labelEnabled
     * for mode 4.
     */
    private boolean labelEnabled;
    private boolean flagSet;
    /**
     * Width of frame 0 of sprite 35, set in nextScreen for list modes and passed to drawArrows.
     */
    private int itemWidth = 0;
    private int baseY;
    private int baseX;
    public int lineSpacing = GameScreen.getFontHeight(true);
    public int gridColumns = 2;
    private int panelWidth = 192;
    private short pressedKey = -1;
    private short pressCount = 0;
    private int idleTicks = 0;
    private int totalTicks = 0;
    /**
     * Counts 200 ms ticks in nextScreen. It drives the title animation and also delays a confirm,
     * because it is reset to 0 when one is seen.
     */
    private int animFrame;
    private int spare = 0;
    /**
     * Static, so only the first mode 1 menu of the run finds it true.
     */
    private static boolean introPending = true;
    private int auxCounter = 0;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * Static flag set by requestPause; nextScreen checks it on every tick and opens a PauseScreen.
     */
    public static boolean paused = false;

    public Menu(int mode) throws Exception {
        this.mode = mode;
        // Mode 0 only loads group 0. Every other mode releases groups 0 and 3 and loads group 1;
        // mode 2 is the only one that passes false as the second argument when releasing group 3.
        if (this.mode == 0) {
            Game.loadResources(0, true);
        } else {
            Game.releaseResources(0, true);
            Game.releaseResources(3, this.mode != 2);
            Game.loadResources(1, true);
        }
        visible = true;
        switch (this.mode) {
            case 1:
                slotList = new byte[]{0, 1, 2, 15, 14, 5, 18, 4};
                break;
            case 2:
                slotList = new byte[]{3, 1, 9, 8};
                break;
            case 4:
                slotList = new byte[]{9};
                break;
            case 5:
                slotList = new byte[]{9, 11, 10};
                break;
            case 16:
                slotList = new byte[]{6, 7};
                break;
        }
        // Mode 0 has no list, so its window is never set up.
        if (this.mode != 0) {
            resetWindow();
        }
        // baseX centres frame 0 of sprite 35 in the 264-px area; for example, a 120-px frame gives
        // offsetX + 72. Mode 4 starts 24 px lower than the other list modes, because its two text
        // lines are drawn below its single row.
        if (this.mode == 4) {
            baseX = Game.offsetX + ((264 - Game.sprites[35].getWidth(0)) / 2);
            baseY = Game.offsetY + 84;
        } else if (this.mode != 0) {
            baseX = Game.offsetX + ((264 - Game.sprites[35].getWidth(0)) / 2);
            baseY = Game.offsetY + 60;
        }
    }

    private void resetWindow() {
        // Sets the window to the top of the list. visibleCount is capped at maxVisible, so 8 slots
        // give 6 rows and 4 slots give 4 rows.
        slotCount = slotList != null ? slotList.length : 0;
        cursor = 0;
        scrollOffset = 0;
        visibleCount = slotCount > maxVisible ? maxVisible : slotCount;
    }

    public void paintLabels(Graphics g, boolean redraw) {
        if (leftSoftkey != " ") {
            // Labels sit in a 20-px strip at the bottom of the screen. The right label's x allows
            // 18 px per character, so a 4-character label starts 73 px left of the right edge.
            Game.drawLabel(g, 1, (GameScreen.getScreenHeight() - 20) + 1, leftSoftkey, Graphics.TOP | Graphics.LEFT, 1);
        }
        if (rightSoftkey != " ") {
            Game.drawLabel(g, (GameScreen.getScreenWidth() - 1) - (rightSoftkey.length() * 18), (GameScreen.getScreenHeight() - 20) + 1, rightSoftkey, Graphics.TOP | Graphics.LEFT, 1);
        }
    }

    public void paint(Graphics g) {
        // Nothing is drawn until nextScreen sets active.
        if (!active) {
            return;
        }
        switch (mode) {
            case 0:
                Game.sprites[0].drawFrame(g, 0, Game.offsetX, Game.offsetY);
                // Frame 1 blinks: it is drawn while (animFrame / 3) is even, so it shows for 3
                // ticks and hides for 3 ticks (600 ms each).
                if (((animFrame / 3) % 2) == 0) {
                    Game.sprites[1].drawFrame(g, 1, Game.offsetX + 84, Game.offsetY + 222);
                }
                // The piece and its frames are skipped on every tenth tick. The piece steps
                // through the 8 entries of GameTables.identity, changing every 10 ticks. The frame
                // 2 overlay shows only on remainders 1 and 9, the first and last drawn ticks of
                // each cycle.
                if ((animFrame % 10) != 0) {
                    Game.drawPiece(g, GameTables.identity[(animFrame / 10) % 8], 1, -1, Game.offsetX + 90, Game.offsetY + 42, true);
                    if (((animFrame % 10) == 1) || ((animFrame % 10) == 9)) {
                        Game.sprites[1].drawFrame(g, 2, Game.offsetX + 96, Game.offsetY + 48);
                    }
                    Game.sprites[1].drawFrame(g, 0, Game.offsetX + 90, Game.offsetY + 132);
                }
                    break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
                // List modes clear the 264 by 264 area before drawing the panel. Modes 5 and 16
                // draw their keys with drawSoftKeys, other list modes use drawBottomKeys, and mode
                // 4 draws no keys.
                Game.fillRectColor(g, 0xF9F7D0, Game.offsetX, Game.offsetY, 264, 264);
                Game.drawPanel(g, true, true);
                if (mode != 4) {
                    if ((mode == 5) || (mode == 16)) {
                        Game.drawSoftKeys(g, 0, 5, 2, 7);
                    } else {
                        Game.drawBottomKeys(g, 0, 5, 2, 7);
                    }
                }
                break;
        }
        if (mode == 4) {
            GameScreen.setClip(g);
            // Strings 48 and 49 are each centred in the 264-px width; the second line sits one
            // font height plus 6 px below the first.
            Game.drawOutlinedString(g, Game.strings[48], Game.offsetX + (((264 - GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[48])) / 2)), (baseY + 36), 8065, 5477375);
            Game.drawOutlinedString(g, Game.strings[49], Game.offsetX + (((264 - GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[49])) / 2)), (baseY + 36 + lineSpacing + 6), 8065, 5477375);
        }
        if (mode != 0) {
            for (int i = 0; i < visibleCount; i++) {
                // Row i shows list index (i + scrollOffset) % slotCount. For example, the 8-slot
                // mode 1 list with scrollOffset 2 shows indices 2 to 7.
                byte slot = slotList[(i + scrollOffset) % slotCount];
                // Rows step by getHeight(0), so every item frame is taken as being as tall as
                // frame 0.
                paintItem(g, 1, slotIndexMap[slot], baseX, baseY + (Game.sprites[35].getHeight(0) * i), visible, i == cursor);
            }
            // The scrollbar gets the absolute list index, not the row inside the window.
            if (visibleCount < slotCount) {
                Game.drawScrollbar(g, scrollOffset + cursor, slotCount, 198, 78, 10);
            }
        }
        paintLabels(g, true);
    }

    private void paintItem(Graphics g, int style, int slot, int x, int y, boolean useSprite, boolean showArrows) {
        if (showArrows) {
            // The arrows sit 24 px left of the item and are centred in a 24-px band, using the
            // height of frame 0 of sprite 2.
            Game.drawArrows(g, x - 24, y + ((24 - Game.sprites[2].getHeight(0)) / 2), labelEnabled, flagSet, itemWidth, animFrame);
        }
        if (useSprite) {
            Game.sprites[35].drawFrame(g, slot, x, y);
            // Slots 9, 10 and 11 draw frame 12 or 13 just right of the item. These show
            // soundEnabled, soundOn and musicOn.
            switch (slot) {
                case 9:
                    Game.sprites[35].drawFrame(g, Game.soundEnabled ? 12 : 13, x + Game.sprites[35].getWidth(9), y);
                    break;
                case 10:
                    Game.sprites[35].drawFrame(g, Game.soundOn ? 12 : 13, x + Game.sprites[35].getWidth(10), y);
                    break;
                case 11:
                    Game.sprites[35].drawFrame(g, Game.musicOn ? 12 : 13, x + Game.sprites[35].getWidth(11), y);
                    break;
            }
        } else {
            // In text mode, strings 63 to 65 get string 66 or 67 appended, chosen from the same
            // three flags.
            Game.drawOutlinedString(g, Game.strings[slot], x, y, 8065, 5477375);
            switch (slot) {
                case 63:
                    Game.drawOutlinedString(g, Game.soundEnabled ? Game.strings[66] : Game.strings[67], x + GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[63]), y, 8065, 5477375);
                    break;
                case 64:
                    Game.drawOutlinedString(g, Game.soundOn ? Game.strings[66] : Game.strings[67], x + GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[64]), y, 8065, 5477375);
                    break;
                case 65:
                    Game.drawOutlinedString(g, Game.musicOn ? Game.strings[66] : Game.strings[67], x + GameScreen.getStringWidth(GameScreen.getFont(), Game.strings[65]), y, 8065, 5477375);
                    break;
            }
        }
    }

    public int selectedSlot() {
        // For example, scrollOffset 2 and cursor 5 in mode 1 give index 7, which is slot 4.
        return slotList[(scrollOffset + cursor) % slotCount];
    }

    private void handleKeys() {
        // On the title screen, the left softkey (-6) or FIRE only requests an exit; nextScreen
        // turns that into a new mode 1 menu.
        if (mode == 0) {
            if (GameScreen.commandCode == -6) {
                exitRequested = true;
            } else {
                switch (GameScreen.commandArg) {
                    case Canvas.FIRE:
                        exitRequested = true;
                        break;
                }
            }
            clearCommand();
        } else {
            // The left softkey confirms in every list mode except 5 and 16. The right softkey (-7)
            // closes only those two modes.
            if (GameScreen.commandCode == -6) {
                if ((mode != 5) && (mode != 16)) {
                    actionState = 1;
                }
            } else if (GameScreen.commandCode == -7) {
                if (mode == 5) {
                    actionState = 2;
                } else if (mode == 16) {
                    actionState = 2;
                }
            } else {
                switch (GameScreen.commandArg) {
                    case Canvas.UP:
                        // At the top row with hidden slots, UP either wraps to the last window or
                        // scrolls up by one. For example, with 8 slots and 6 rows, scrollOffset 0
                        // and cursor 0 become scrollOffset 2 and cursor 5, which selects index 7.
                        // When the list fits in the window, the cursor just wraps inside it.
                        if ((cursor == 0) && (visibleCount < slotCount)) {
                            if (scrollOffset == 0) {
                                scrollOffset = slotCount - visibleCount;
                                cursor = visibleCount - 1;
                            } else {
                                // scrollOffset is above 0 on this branch, so this only subtracts
                                // one.
                                scrollOffset = (--scrollOffset + slotCount) % slotCount;
                            }
                        } else {
                            cursor = (--cursor + visibleCount) % visibleCount;
                        }
                        break;
                    case Canvas.LEFT:
                        // LEFT and RIGHT both call toggleOption, so either key flips the same
                        // option.
                        if ((mode == 4) || (mode == 5) || (mode == 3) || (mode == 2)) {
                            toggleOption();
                        }
                        break;
                    case Canvas.RIGHT:
                        if ((mode == 4) || (mode == 5) || (mode == 3) || (mode == 2)) {
                            toggleOption();
                        }
                        break;
                    case Canvas.DOWN:
                        // The mirror of UP: at the last row, a window that ends at the list's end
                        // resets to scrollOffset 0 and cursor 0; otherwise the window scrolls down
                        // by one.
                        if ((cursor == visibleCount - 1) && (visibleCount < slotCount)) {
                            if ((scrollOffset + visibleCount) == slotCount) {
                                scrollOffset = 0;
                                cursor = 0;
                            } else {
                                scrollOffset = ++scrollOffset % slotCount;
                            }
                        } else {
                            cursor = ++cursor % visibleCount;
                        }
                        break;
                    case Canvas.FIRE:
                        // Settings are saved only when the three flags differ from those in
                        // Game.activeCount. FIRE then also counts as a confirm.
                        int count = (Game.soundOn ? 1 : 0) + (Game.musicOn ? 2 : 0) + (Game.soundEnabled ? 4 : 0);
                        // count packs the flags as bits: soundOn 1, musicOn 2, soundEnabled 4. All
                        // on gives 7, and music alone gives 2.
                        if (count != Game.activeCount) {
                            Game.activeCount = count;
                            Game.persistState(true);
                        }
                        actionState = 1;
                        break;
                }
            }
            clearCommand();
        }
    }

    private void toggleOption() {
        // Slot 9 toggles two things: it calls toggleSound(-1) and flips vibrateOn, then hands
        // vibrateOn to SoundPlayer. Slots 10 and 11 flip soundOn and musicOn, and any other slot
        // does nothing.
        switch (selectedSlot()) {
            case 9:
                Game.toggleSound(-1);
                Game.vibrateOn = !Game.vibrateOn;
                SoundPlayer.setEnabled(Game.vibrateOn);
                break;
            case 10:
                Game.soundOn = !Game.soundOn;
                break;
            case 11:
                Game.musicOn = !Game.musicOn;
                break;
        }
    }

    public GameScreen nextScreen() throws Exception {
        labelEnabled = true;
        flagSet = false;
        // The title screen has no rows, so it needs no item width.
        if (mode != 0) {
            itemWidth = Game.sprites[35].getWidth(0);
        }
        GameCanvasView.debugText = "LMenu perform";
        switch (mode) {
            case 1:
                if (introPending) {
                    introPending = false;
                }
                break;
            case 2:
            case 4:
            case 5:
                // Modes 2, 4 and 5 stop any current sound before showing.
                SoundPlayer.stopCurrent();
                flagSet = false;
                switch (mode) {
                    case 4:
                        labelEnabled = false;
                        break;
                }
                break;
        }
        // Modes 5 and 16 show string 41 on the right, matching the -7 close in handleKeys. The
        // other modes show string 44 on the left, matching the -6 confirm. Both setLabels and the
        // static fields are updated.
        if ((mode == 16) || (mode == 5)) {
            setLabels(" ", Game.strings[41]);
            leftSoftkey = " ";
            rightSoftkey = Game.strings[41];
        } else {
            setLabels(Game.strings[44], " ");
            leftSoftkey = Game.strings[44];
            rightSoftkey = " ";
        }
        // Mutes the player whenever soundEnabled is false.
        SoundPlayer.setMuted(!Game.soundEnabled);
        active = true;
        clearCommand();
        // Each return from a sub-screen restarts the menu from here.
        menuLoop:
        while (true) {
            // Sound 0 restarts on each pass of the outer loop in modes 0 and 1, and so also after
            // every sub-screen.
            if ((mode == 0) || (mode == 1)) {
                Game.sounds[0].play(0);
            }
            // Cleared on each restart so a confirm already handled is not run again.
            actionState = 0;
            while (true) {
                if (paused) {
                    GameScreen.changeScreen(new PauseScreen(true));
                }
                if (actionState == 1) {
                    if (animFrame > 2) {
                        switch (selectedSlot()) {
                            case 0:
                                // A new game clears the deal count and all eight seats, then
                                // swaps groups 0 and 1 for group 2 before leaving the menu.
                                Game.player.dealCount = 0;
                                // seatOrder maps each of the 8 positions to its seat index.
                                for (int i = 0; i < 8; i++) {
                                    Game.player.seatStates[Game.player.seatOrder[i]] = -1;
                                }
                                Game.player.reset();
                                Game.releaseResources(0, true);
                                Game.releaseResources(1, true);
                                Game.loadResources(2, true);
                                return new MenuScreen2(12);
                            case 1:
                                GameScreen.changeScreen(new Menu(16));
                                continue menuLoop;
                            case 2:
                                // The options list gets this menu as its parent, and pending
                                // commands are cleared before it opens.
                                GameScreen menu = new Menu(5);
                                menu.setParent(this);
                                clearCommand();
                                GameScreen.changeScreen(menu);
                                continue menuLoop;
                            case 3:
                                return null;
                            case 4:
                                SoundPlayer.stopCurrent();
                                GameScreen.changeScreen(new MenuScreen(9));
                                continue menuLoop;
                            case 5:
                                GameScreen.changeScreen(new MenuScreen(8));
                                continue menuLoop;
                            case 6:
                                GameScreen.changeScreen(new TextScreen(0));
                                continue menuLoop;
                            case 7:
                                GameScreen.changeScreen(new TextScreen(1));
                                continue menuLoop;
                            case 8:
                                GameScreen.changeScreen(new TextScreen(5));
                                continue menuLoop;
                            case 9:
                                // Only the mode 4 screen turns slot 9 into a return to the title
                                // screen; elsewhere, confirming it just restarts the loop.
                                if (mode == 4) {
                                    return new Menu(0);
                                }
                                continue menuLoop;
                            case 14:
                                GameScreen.changeScreen(new OptionsPanelScreen());
                                continue menuLoop;
                            case 15:
                                // Group 6 is held only while SelectScreen is shown.
                                Game.loadResources(6, true);
                                GameScreen.changeScreen(new SelectScreen());
                                Game.releaseResources(6, true);
                                continue menuLoop;
                            case 18:
                                GameScreen.changeScreen(new TextScreen(2));
                                continue menuLoop;
                            default:
                                continue menuLoop;
                        }
                    }
                } else {
                    // Before closing, the string 44 left-softkey labels that the other modes use
                    // are put back.
                    if (actionState == 2) {
                        setLabels(Game.strings[44], " ");
                        leftSoftkey = Game.strings[44];
                        rightSoftkey = " ";
                        return null;
                    }
                    // Keys are handled only when a command code or argument is pending. On the
                    // title screen, an exit request returns the mode 1 list.
                    if ((GameScreen.commandArg != 0) || (GameScreen.commandCode != 0)) {
                        handleKeys();
                        if (actionState == 1) {
                            animFrame = 0;
                        } else if (exitRequested) {
                            return new Menu(1);
                        }
                    }
                }
                // One pass per 200 ms tick. Both counters advance on every pass, including passes
                // that wait on a confirm.
                GameScreen.tick(200L);
                animFrame++;
                totalTicks++;
            }
        }
    }

    public void onStateChanged() {
        // State 2 (paused) stops sound. State 1 sets paused, which nextScreen turns into a
        // PauseScreen on its next tick.
        if (GameScreen.getState() == 2) {
            stopSound();
        } else if (GameScreen.state == 1) {
            requestPause();
        }
    }

    public void requestPause() {
        paused = true;
    }

    public void stopSound() {
        SoundPlayer.stopCurrent();
    }

    public void onFrame() {
        Game.centerLayout();
    }
}
