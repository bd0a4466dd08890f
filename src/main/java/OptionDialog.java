/*
 * Shows a modal choice box on a 264-wide layout and blocks in nextScreen until the player
 * confirms. The constructor picks the options, message and box size from the dialog type and
 * derives positions from them; nextScreen then polls GameScreen.commandCode and commandArg every
 * 200 ms tick, letting handleKeys move the selection, page text or set finished. paint draws the
 * frame, the option row in mode 0 or QUERY_MODE, wrapped lines in TEXT_MODE or QUERY_MODE, and the
 * soft-key labels. After nextScreen returns, getSelectedValue reports the chosen option id.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionDialog extends GameScreen {
    /**
     * Mode 0 shows the option row with a title, TEXT_MODE only wrapped text, and QUERY_MODE both,
     * with UP and DOWN paging the text.
     */
    private static final int QUERY_MODE = 2;
    private static final int TEXT_MODE = 1;
    // " " marks an empty label and is compared by reference
    public static String topMessage = " ";
    public static String bottomMessage = " ";
    private int finished;
    private int mode;
    private byte[] optionIds;
    /**
     * Maps an option id to an icon number, which is both a frame of Game.sprites[6] and an index
     * into Game.strings.
     */
    private byte[] iconIds = {1, 2, 3, 4};
    private int dialogType;
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    /**
     * visibleCount slots show a window onto itemCount options that scrollOffset rotates; when the
     * two are equal the window never scrolls.
     */
    private int visibleCount;
    private int itemCount;
    private int slotCount = 4;
    private int pulseCounter = 0;
    private boolean drawEnabled = false;
    private boolean highlight = false;
    private boolean running = false;
    private boolean inputEnabled = true;
    private int counter = 0;
    private int firstOptionY;
    private int firstOptionX;
    private int dialogWidth;
    private int dialogHeight;
    private int dialogX;
    private int dialogY;
    private String message;
    private int iconIndex = -1;
    private int iconFrame = -1;
    public int scrollIndex;
    private String[] lines;
    private int lineHeight = GameScreen.getFontHeight(true);
    private int pageSize;
    private int elapsed = 0;
    private int idleCount;
    private int pendingAction = 0;

    public OptionDialog(int id, int iconIndex, int iconFrame) throws Exception {
        this.dialogType = id;
        this.iconIndex = iconIndex;
        this.iconFrame = iconFrame;
        this.highlight = true;
        this.mode = 0;
        switch (this.dialogType) {
            // Type 13 has two options, ids 1 and 0, in a 192x96 box titled with Game.strings[73].
            case 13:
                this.optionIds = new byte[]{1, 0};
                this.dialogWidth = 192;
                this.dialogHeight = 96;
                this.message = Game.strings[73];
                break;
        }
        // Centres the box in the 264-wide layout: for type 13, dialogX is 36 and dialogY is 84.
        this.dialogX = (264 - this.dialogWidth) / 2;
        this.dialogY = (264 - this.dialogHeight) / 2;
        if (this.mode == 0 || this.mode == QUERY_MODE) {
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.itemCount = this.optionIds.length;
            this.visibleCount = this.itemCount;
            this.firstOptionX = 72;
            // The option row sits 42 px above the box's bottom edge; for type 13 that is y 138,
            // with slots at x 72 and 144.
            this.firstOptionY = (this.dialogY + this.dialogHeight) - 42;
        }
        if (this.mode == TEXT_MODE || this.mode == QUERY_MODE) {
            // Text wraps 18 px narrower than the box, 174 px for a 192 px box.
            this.lines = GameScreen.wrapText(this.message, this.dialogWidth - 18);
        }
    }

    public void drawMessages(Graphics g, boolean draw) {
        if (topMessage != " ") {
            Game.drawLabel(g, 1, (GameScreen.getScreenHeight() - 20) + 1, topMessage, Graphics.TOP | Graphics.LEFT, 1);
        }
        if (bottomMessage != " ") {
            // The right label is right-aligned by assuming 18 px per character: a 2-character
            // label on a 176-wide screen starts at x 139.
            Game.drawLabel(g, (GameScreen.getScreenWidth() - 1) - (bottomMessage.length() * 18), (GameScreen.getScreenHeight() - 20) + 1, bottomMessage, Graphics.TOP | Graphics.LEFT, 1);
        }
    }

    public void paint(Graphics g) {
        // Nothing is drawn until nextScreen sets drawEnabled.
        if (!this.drawEnabled) {
            return;
        }
        GameScreen.fillBackground(g, 0);
        GameScreen.drawFrame(g, Game.sprites[4], Game.offsetX + this.dialogX, Game.offsetY + this.dialogY, this.dialogWidth, this.dialogHeight);
        if (this.mode == 0 || this.mode == QUERY_MODE) {
            drawOptions(g, this.mode == 0);
        }
        if (this.mode == TEXT_MODE || this.mode == QUERY_MODE) {
            // Text is centred on the real screen size, and QUERY_MODE moves it 18 px down.
            drawLines(g, this.lines, this.pageSize, (GameScreen.screenWidth - this.dialogWidth) / 2, ((GameScreen.screenHeight - this.dialogHeight) / 2) + (this.mode == QUERY_MODE ? 18 : 0));
        }
        drawMessages(g, true);
    }

    private void drawOptions(Graphics g, boolean drawTitle) {
        if (drawTitle) {
            if (this.iconIndex != -1 && this.iconFrame != -1) {
                Game.sprites[this.iconIndex].drawFrame(g, this.iconFrame, Game.offsetX + ((264 - Game.sprites[this.iconIndex].getWidth(this.iconFrame)) / 2), Game.offsetY + this.dialogY + 18);
            } else {
                Game.drawOutlinedString(g, this.message, Game.offsetX + ((264 - GameScreen.getStringWidth(GameScreen.getFont(), this.message)) / 2), Game.offsetY + this.dialogY + 18, 8065, 5477375);
            }
        }
        for (int i = 0; i < this.visibleCount; i++) {
            // Slot i shows option (i + scrollOffset) mod itemCount, 72 px apart. For type 13 with
            // no scroll, slot 0 shows id 1 (icon 2) and slot 1 shows id 0 (icon 1).
            drawOption(g, this.iconIds[this.optionIds[(i + this.scrollOffset) % this.itemCount]], Game.offsetX + this.firstOptionX + (i * 72), Game.offsetY + this.firstOptionY, this.highlight, i == this.selectedIndex);
        }
    }

    public void drawLines(Graphics g, String[] infoLines, int pageSize, int x, int y) {
        GameScreen.setClip(g);
        GameScreen.setColor(g, 0);
        for (int i = 0; i < pageSize; i++) {
            if (this.scrollIndex + i < infoLines.length) {
                GameScreen.drawString(g, infoLines[this.scrollIndex + i], x + 12, y + 12 + (i * this.lineHeight));
            }
        }
    }

    private void drawOption(Graphics g, int icon, int x, int y, boolean pressed, boolean selected) {
        // pressed, fed from highlight, chooses a sprite frame over an outlined text label.
        if (pressed) {
            Game.sprites[6].drawFrame(g, icon, x, y);
        } else {
            Game.drawOutlinedString(g, Game.strings[icon], x, y, 8065, 5477375);
        }
        if (selected) {
            Game.sprites[3].drawFrame(g, 1, x + 42, y + 6);
        }
    }

    public int getSelectedValue() {
        // Returns the option id, not the icon, using the same rotation as drawOptions; choosing
        // slot 1 of type 13 with no scroll gives 0.
        return this.optionIds[(this.scrollOffset + this.selectedIndex) % this.itemCount];
    }

    private void handleKeys() {
        // Soft key -6 closes the dialog. Otherwise commandArg is a MIDP game action.
        if (GameScreen.commandCode == -6) {
            this.finished = 1;
        } else {
            switch (GameScreen.commandArg) {
                case Canvas.UP:
                case Canvas.LEFT:
                    // In QUERY_MODE, UP pages the text back by pageSize, stopping at 0, while LEFT
                    // still moves the selection.
                    if (this.mode == QUERY_MODE && GameScreen.commandArg == Canvas.UP) {
                        this.scrollIndex = this.scrollIndex > this.pageSize ? this.scrollIndex - this.pageSize : 0;
                        break;
                    } else if (this.selectedIndex != 0 || this.visibleCount >= this.itemCount) {
                        this.selectedIndex = (this.selectedIndex - 1 + this.visibleCount) % this.visibleCount;
                        break;
                    } else {
                        this.scrollOffset = (this.scrollOffset - 1 + this.itemCount) % this.itemCount;
                        break;
                    }
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    if (this.mode == QUERY_MODE && GameScreen.commandArg == Canvas.DOWN) {
                        // DOWN pages forward only when the next page still starts inside lines.
                        this.scrollIndex = this.scrollIndex + this.pageSize < this.lines.length ? this.scrollIndex + this.pageSize : this.scrollIndex;
                        break;
                    } else if (this.selectedIndex != this.visibleCount - 1 || this.visibleCount >= this.itemCount) {
                        this.selectedIndex = (this.selectedIndex + 1) % this.visibleCount;
                        break;
                    } else {
                        this.scrollOffset = (this.scrollOffset + 1) % this.itemCount;
                        break;
                    }
                case Canvas.FIRE:
                    this.finished = 1;
                    break;
            }
        }
        // Clearing the command stops the same key from being handled again on the next pass.
        clearCommand();
    }

    public GameScreen nextScreen() throws Exception {
        this.inputEnabled = true;
        GameCanvasView.debugText = "LMsgBox perform";
        switch (this.dialogType) {
            case 13:
                // Return code -1 tells GameCanvasView not to flood the screen before painting.
                setReturnCode(-1);
                break;
        }
        setLabels(Game.strings[44], " ");
        // The right label is set to the blank marker, so only the left one is drawn.
        topMessage = Game.strings[44];
        bottomMessage = " ";
        // Sound stays muted unless Game.soundEnabled is true, which is the value the intro's OK soft
        // key sets.
        SoundPlayer.setMuted(!Game.soundEnabled);
        this.drawEnabled = true;
        clearCommand();
        if (this.dialogType == 1) {
            Game.sounds[0].play(0);
        }
        this.finished = 0;
        while (true) {
            if (this.finished == 1) {
                // keep the dialog up for a few ticks before closing
                if (this.idleCount > 2) {
                    this.running = false;
                    return null;
                }
            } else if (GameScreen.commandArg != 0 || GameScreen.commandCode != 0) {
                handleKeys();
            }
            // Each pass repaints and waits 200 ms.
            GameScreen.tick(200L);
            this.idleCount++;
            this.elapsed++;
        }
    }

    public void onFrame() {
        Game.centerLayout();
    }
}
