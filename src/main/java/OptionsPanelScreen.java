/*
 * Shows scoreA to scoreD as four rows. Each row has an icon from sprite 23, a tiled bar and its
 * digits from sprite 8. nextScreen turns each score into a digit array, then ticks until the right
 * softkey or FIRE is seen, and returns null. paint draws nothing until nextScreen has set active
 * and filled slotData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionsPanelScreen extends GameScreen {
    public static String leftSoftkey = " ";
    public static String rightSoftkey = " ";
    private byte[][] slotData;
    private int animPhase;
    private int stepCount;
    private boolean finished;
    private boolean active = false;
    /**
     * Sprite 23 frame for each of the four rows, in row order.
     */
    private short[] rowIcons = {6, 0, 8, 10};
    public int selectedIndex = 0;
    public int hoverIndex = -1;

    public OptionsPanelScreen() {
        animPhase = 0;
    }

    private void paintRow(Graphics g, int row, boolean arrows) {
        // Rows are 30 px apart, starting 66 px below offsetY. The 144-px tiled bar sits 18 px
        // under each row's icon.
        Game.drawTiled(g, 4, 22, Game.offsetX + 60, Game.offsetY + 66 + 30 * row + 18, Game.offsetX + 60 + 144, 0);
        Game.sprites[23].drawFrame(g, rowIcons[row], Game.offsetX + 60, Game.offsetY + 66 + 30 * row);
        // Element 0 holds the digit count. Digits are drawn leftwards in 12-px steps from x =
        // offsetX + 192, so the first stored digit is the rightmost.
        for (int i = 0; i < slotData[row][0]; i++) {
            Game.sprites[8].drawFrame(g, slotData[row][i + 1], Game.offsetX + 204 - 12 * (i + 1), Game.offsetY + 72 + 30 * row);
        }
    }

    public void paintLabels(Graphics g, boolean redraw) {
        if (leftSoftkey != " ") {
            Game.drawLabel(g, 1, (GameScreen.getScreenHeight() - 20) + 1, leftSoftkey, Graphics.TOP | Graphics.LEFT, 1);
        }
        if (rightSoftkey != " ") {
            Game.drawLabel(g, (GameScreen.getScreenWidth() - 1) - (rightSoftkey.length() * 18), (GameScreen.getScreenHeight() - 20) + 1, rightSoftkey, Graphics.TOP | Graphics.LEFT, 1);
        }
    }

    public void paint(Graphics g) {
        if (!active) {
            return;
        }
        Game.fillRectColor(g, 0xF9F7D0, Game.offsetX, Game.offsetY, 264, 264);
        Game.drawPanel(g, true, true);
        GameScreen.setClip(g);
        for (int i = 0; i < 4; i++) {
            // While finished is false, every row is painted; otherwise only rows below stepCount,
            // and only while stepCount is under 4.
            if (!finished || ((stepCount < 4) && (i < stepCount))) {
                paintRow(g, i, false);
            }
        }
        paintLabels(g, true);
    }

    private void prepareRows() {
    }

    public GameScreen nextScreen() throws Exception {
        setLabels(" ", Game.strings[41]);
        leftSoftkey = " ";
        rightSoftkey = Game.strings[41];
        active = true;
        animPhase = 0;
        prepareRows();
        slotData = new byte[4][9];
        slotData[0] = Game.toDigits(Game.scoreA, 9, false);
        slotData[1] = Game.toDigits(Game.scoreB, 9, false);
        slotData[2] = Game.toDigits(Game.scoreC, 9, false);
        slotData[3] = Game.toDigits(Game.scoreD, 9, false);
        clearCommand();
        // The loop ends on the right softkey (-7) or FIRE. A tick lasts 150 ms, or 100 ms while
        // finished, and animPhase cycles from 0 to 15.
        while (((GameScreen.commandCode != -7) && (GameScreen.commandArg != Canvas.FIRE))) {
            GameScreen.tick(finished ? 100 : 150);
            animPhase = ++animPhase % 16;

            if (finished && ++stepCount == 9) {
                finished = false;
            }
        }
        return null;
    }

    public void onFrame() {
        Game.centerLayout();
    }
}
