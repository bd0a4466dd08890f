import javax.microedition.lcdui.Graphics;

/**
 * Full-screen pause view. nextScreen holds control until action 8 arrives.
 */
public class PauseScreen extends GameScreen {
    public boolean running4 = true;
    public boolean paused = false;
    public int lastKey = 1000;
    public int lastAction = 1000;
    public int frame = 0;

    public PauseScreen(boolean flag) {
        paused = flag;
    }

    /**
     * Only action 8 is acted on. It ends the loop and clears both menu flags, and when Game.paused
     * is set it plays sound 0 or 1 depending on the constructor flag.
     */
    public void postCommand(int i, int i1) {
        lastKey = i;
        lastAction = i1;
        switch (lastAction) {
        case 8:
            running4 = false;
            Menu.paused = false;
            MenuScreen2.exitRequested = false;
            if (Game.paused) {
                if (paused)
                    Game.sounds[0].play(0);
                else
                    Game.sounds[1].play(0);
            }
            break;
        }
    }

    public void drawOutlinedText(Graphics graphics, String string, int i, int i1, int i2, int i3) {
        graphics.setColor(i2);
        // Anchor is HCENTER | TOP; four 1-pixel shifted copies form the outline before the centre
        // colour is drawn.
        graphics.drawString(string, i - 1, i1, 1 | 0x10);
        graphics.drawString(string, i, i1 - 1, 1 | 0x10);
        graphics.drawString(string, i + 1, i1, 1 | 0x10);
        graphics.drawString(string, i, i1 + 1, 1 | 0x10);
        graphics.setColor(i3);
        graphics.drawString(string, i, i1, 1 | 0x10);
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
        while (running4) {
            frame++;
            tick(100L);
        }
        // Returns null, so no follow-on screen is handed back.
        return null;
    }
}
