/*
 * Shows a paged block of wrapped text inside the game panel, or a fixed two-line confirmation in
 * mode 5. The constructor picks spacing, alignment and source string from the mode, and wraps the
 * text to 120 pixels; setTitle and setText rewrap other text. nextScreen sets the soft-key labels
 * and polls input every 150 until exit is requested. UP and DOWN page by linesPerPage, and in mode
 * 5 select switches to Menu(1). Mode, alignment, lines and paging are static, so drawLines uses
 * whatever the latest instance set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextScreen extends GameScreen {

  public static String leftLabel = " ";
  public static String rightLabel = " ";

  private volatile int exitFlag;
  public static int firstItem;
  public static int lineHeight;
  public static int linesPerPage;
  private static String[] lines;
  private boolean ready = false;
  private static int mode;
  private int selection = -1;
  private static int align;
  private int top;
  private int spacing;
  private int width;
  private int height;
  private short pressed = 0;
  private int delay = 0;
  public String[] confirmLines = { "确认返回" , "主菜单吗?" };

  public TextScreen(int mode) {
    lineHeight = getFontHeight(true);
    // The number of lines that fit a 144-pixel page; e.g. a 16-pixel font gives 9.
    linesPerPage = 144 / lineHeight;
    TextScreen.mode = mode;
    int stringIndex = -1;
    top = 16;

    // Modes 0 and 1 show strings 1 and 3 left-aligned; modes 2 and 3 show strings 4 and 5
    // centered. Mode 5 only sets the layout, and any other mode leaves lines and alignment as they
    // were.
    switch (TextScreen.mode) {
      case 0:
      case 1:
        spacing = 17;
        align = 1;

        switch (TextScreen.mode) {
          case 0:
            stringIndex = 1;
            break;

          case 1:
            stringIndex = 3;
            break;
        }

        break;

      case 2:
        spacing = 17;
        stringIndex = 4;
        align = 2;
        break;
      case 3:
        spacing = 17;
        stringIndex = 5;
        align = 2;
        break;
      case 5:
      spacing = 17;
      align = 2;
      break;
    }

    if (stringIndex != -1) {
      width = 120;
      height = 144;
      lines = wrapText(Game.strings[stringIndex], width);

    }
  }


  public void setTitle(String text, int cols, int row, int align) {

    TextScreen.align = align;
    // Sizes are given in 12-pixel cells; e.g. 10 columns wrap the text at 120 pixels.
    width = 12 * cols;
    height = 12 * row;
    setText(text);

  }

  public void setText(String text) {
    lines = wrapText(text, width);
  }

  public void paintLabels(Graphics g, boolean inGame) {
    // This is a reference comparison: the single-space literal marks an absent label.
    if (leftLabel != " ") {
      Game.drawLabel(g, 1, getScreenHeight() - 20 + 1, leftLabel, Graphics.TOP
          | Graphics.LEFT, 1);
    }
    if (rightLabel != " ") {
      Game.drawLabel(g, getScreenWidth() - 1 - rightLabel.length() * 18, getScreenHeight() - 20 + 1, rightLabel, Graphics.TOP
          | Graphics.LEFT, 1);
    }
  }

  public void paint(Graphics g) {
    if (!ready)
      return;

    Game.fillRectColor(g, 0xf9f7d0, Game.offsetX, Game.offsetY, 264, 264);
    Game.drawPanel(g, true, true);
    // Mode 5 ignores lines and draws the fixed confirmation text.
    if (mode == 5) {
      drawLines(g, confirmLines);
    } else {
      drawLines(g, lines);
    }
    paintLabels(g, true);
  }

  public static void drawLines(Graphics g, String[] lines) {

    setClip(g);
    setColor(g, 0);

    for (int i = 0; i < linesPerPage; i++) {
      // Rows past the end of lines stay blank on the last page.
      if (firstItem + i < lines.length) {
        // Align 1 starts each line at offsetX + 72; any other value centers the line across the
        // screen.
        drawString(g, lines[firstItem + i], align == 1 ? Game.offsetX + 72
                                              : (getScreenWidth() - getStringWidth(getFont(), lines[firstItem + i])) / 2,
            Game.offsetY + 60 + i * lineHeight);
      }
    }

    // Mode 3 shows no paging arrows; otherwise frame 4 marks earlier lines and frame 5 marks later
    // ones.
    if (mode != 3) {
      if (firstItem != 0) {
        Game.sprites[2].drawFrame(g, 4, Game.offsetX + 228, Game.offsetY + 54 );
      }

      if (firstItem + linesPerPage < lines.length) {
        Game.sprites[2].drawFrame(g, 5, Game.offsetX + 228, Game.offsetY + 198);
      }
    }

  }


  private void handleInput() {
    if (mode == 5) {
      if (commandCode == -7) {
        exitFlag = 1;
      } else if (commandCode == -6) {
        try {
          // Select in mode 5 switches straight to Menu(1) without setting exitFlag.
          changeScreen(new Menu(1));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      if (commandCode == -7) {
        exitFlag = 1;
      } else {
        switch (commandArg)
        {
        case Canvas.UP:
          // Paging up stops at 0; e.g. with 9 lines per page, 12 becomes 3, while 9 becomes 0.
          firstItem = firstItem > linesPerPage ? firstItem - linesPerPage : 0;
            break;
        case Canvas.DOWN:
          // Paging down happens only while another page exists; e.g. 20 lines at 9 per page go 0,
          // 9, 18 and then stay there.
          firstItem += (firstItem + linesPerPage) < lines.length ? linesPerPage : 0;
            break;
          case Canvas.FIRE:
            exitFlag = 1;
          break;
        }
      }
    }

    clearCommand();
  }


  public GameScreen nextScreen() throws Exception {

    if (mode == 5) {
      setLabels(Game.strings[45], Game.strings[41]);
      leftLabel = Game.strings[45];
      rightLabel = Game.strings[41];
    } else {
    setLabels(" ", Game.strings[41]);
      leftLabel = " ";
      rightLabel = Game.strings[41];
    }

    ready = true;
    // Each run starts on the first page.
    firstItem = 0;
    exitFlag = 0;
    // Polls every 150 until exitFlag becomes 1, which happens on -7, FIRE or select.
    while (exitFlag != 1) {
      tick(150);
      // A pass with no pending command skips input handling.
      if (commandArg == 0 && commandCode == 0) {
        continue;
      }
      handleInput();

    }
    return null;
  }

  public void onFrame() {
    Game.centerLayout();
  }
}
