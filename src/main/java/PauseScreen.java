import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen pause view. nextScreen holds control until FIRE arrives.
 */
public class PauseScreen extends GameScreen {
    public boolean running = true;
    public boolean fromMenu = false;
    public int lastKey = 1000;
    public int lastAction = 1000;
    public int frame = 0;

    public PauseScreen(boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    /**
     * Only FIRE is acted on. It ends the loop and clears both menu flags, and when
     * Game.soundEnabled is set it plays sound 0 or 1 depending on fromMenu.
     */
    public void postCommand(int command, int arg) {
        lastKey = command;
        lastAction = arg;
        switch (lastAction) {
        case Canvas.FIRE:
            running = false;
            Menu.paused = false;
            MenuScreen2.exitRequested = false;
            if (Game.soundEnabled) {
                if (fromMenu)
                    Game.sounds[0].play(0);
                else
                    Game.sounds[1].play(0);
            }
            break;
        }
    }

    public void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor) {
        graphics.setColor(outlineColor);
        // Four 1-pixel shifted copies form the outline before the centre colour is drawn.
        graphics.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    public void paint(Graphics graphics) {
        graphics.setColor(16048022);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        drawOutlinedText(graphics, "暂停", 120, 100, 16701465, 9260575);
        // The prompt shows only on every sixth frame, which makes it blink.
        if (frame % 6 == 0) {
            drawOutlinedText(graphics, "按中心键返回游戏", 120, 180, 16701465, 9260575);
        }
    }

    public GameScreen nextScreen() {
        while (running) {
            frame++;
            tick(100L);
        }
        // Returns null, so no follow-on screen is handed back.
        return null;
    }
}
