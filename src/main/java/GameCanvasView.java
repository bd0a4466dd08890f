/*
 * Serves as the full-screen canvas that hands all drawing and input to the static
 * GameScreen.current. Each paint may flood the screen with a colour, then draws the current
 * screen's parent, the current screen, GameScreen.defaultScreen, and finally the command labels.
 * Key presses and releases are folded into bitmasks by game action before being forwarded, and
 * visibility changes are reported through GameScreen.setState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvasView extends GameCanvas {
    public static String statusText = "";
    public static String debugText = "";
    public int heldKeys;
    public int releasedKeys;

    public void paint(Graphics g) {
        try {
            // A returnCode of -1 skips the flood fill; any other value is the fill colour, over a
            // rectangle 2 px larger than the canvas on every side.
            if (GameScreen.current.returnCode != -1) {
                g.setClip(-2, -2, GameScreen.canvas.getWidth() + 4, GameScreen.canvas.getHeight() + 4);
                g.setColor(GameScreen.current.returnCode);
                g.fillRect(-2, -2, GameScreen.canvas.getWidth() + 4, GameScreen.canvas.getHeight() + 4);
            }
            g.setFont(GameScreen.font);
            if (GameScreen.current.parent != null) {
                GameScreen.current.parent.paint(g);
            }
            GameScreen.current.paint(g);
            if (GameScreen.defaultScreen != null) {
                GameScreen.defaultScreen.paint(g);
            }
        } catch (Exception e) {
        } finally {
            // command labels are drawn even when painting the screen failed
            try {
                GameScreen.current.paintCommands(g);
            } catch (Exception e) {
            }
        }
    }

    public void keyPressed(int keyCode) {
        int ga;
        try {
            ga = getGameAction(keyCode);
        } catch (Exception e) {
            ga = 0;
        }
        // Bit n marks game action n, so an unmapped key or a failed lookup sets bit 0; bits only
        // accumulate here.
        this.heldKeys |= 1 << ga;
        GameScreen.current.postCommand(keyCode, ga);
    }

    public void keyReleased(int key) {
        int gameAction;
        try {
            gameAction = getGameAction(key);
        } catch (Exception e) {
            gameAction = 0;
        }
        this.releasedKeys |= 1 << gameAction;
        GameScreen.current.onRelease(key, gameAction);
    }

    public void pointerPressed(int x, int y) {
        GameScreen.current.pressPointer(x, y);
    }

    public void hideNotify() {
        // Pausing is reported only when this canvas is the one the current screen uses.
        if (GameScreen.current.getCanvas() == this) {
            GameScreen.setState(2);
        }
    }

    public void showNotify() {
        GameScreen.setState(1);
    }

    public void sizeChanged(int w, int h) {
        GameScreen.current.setPendingSize(w, h);
    }

    public GameCanvasView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
    }
}
