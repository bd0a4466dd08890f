/*
 * Draws a centered loading label with a two-pixel white bar under it, and advances the bar as
 * loaders report items through step. The constructor measures the label and centers it on screen.
 * Each step may raise shown by one and then pauses through GameScreen.tick(30). paint restores the
 * caller's color when it is done.
 */
import javax.microedition.lcdui.Graphics;

public class ProgressBar {
  public final int padding = 6;
  public GameScreen owner;
  public int left;
  public int top;
  public int alpha = 255;
  public int total;
  public int count;
  public int shown;
  public int textWidth;
  public int fillColor = 0xffffff;
  public int mode = 0;
  public boolean visible = true;

  public static boolean busy = false;

  public static void setBusy(boolean flag) {
    busy = flag;
  }

  public void paint(Graphics g) {
     
    if (left == 0)
      return;

    int percent = 100 * shown / total;
    // The caller's color is saved here so it can be restored at the end.
    int color = g.getColor();
    g.setColor(0xffffff);

    GameScreen.drawString(g, "加载中.......", left, top);
    // Two-pixel bar just below the text
    int barTop = top + GameScreen.getFontHeight(true) + 2;
    // The bar length is textWidth - 1 scaled by percent; e.g. a percent of 50 with a textWidth of
    // 101 ends at left + 50.
    g.drawLine(left, barTop, left + (percent * (textWidth - 1) / 100), barTop);
    g.drawLine(left, barTop + 1, left + (percent * (textWidth - 1) / 100), barTop + 1);

    g.setColor(color);
  }

  public void step(Object obj) {
    count++;
    // Calls past total are clamped and return at once, so count never exceeds total.
    if (count > total) {
      count = total;
      return;
    }

    int percent = 100 * count / total;
    // shown moves up by at most one per call; e.g. with a total of 4, each item adds 25 to
    // percent, but shown only climbs 1, 2, 3, 4.
    if (percent >= shown) {
      shown++;
      GameScreen.tick(30);
    }

  }

  public ProgressBar(GameScreen owner, int total) {
    this.owner = owner;
    this.total = total;
    owner.setReturnCode(0);
    textWidth = GameScreen.getStringWidth(GameScreen.getFont(), "加载中.......");
    left = (GameScreen.getScreenWidth() - textWidth) / 2;
    top = (GameScreen.getScreenHeight() - GameScreen.getFontHeight(true)) / 2;
  }
};
