/*
 * Shows a selection screen of 13 entries as a three-row wrapping wheel, with the middle row under
 * the cursor. UP and DOWN rotate the wheel. FIRE or command -6 marks the cursor entry in
 * Game.slots and stores its index in slot 13. nextScreen runs the input loop every 150 and returns
 * null after persisting state on command -7. paint draws the panel, the name of the cursor entry,
 * the visible rows and the soft-key labels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SelectScreen extends GameScreen {
  public static String leftLabel = " ";
  public static String rightLabel = " ";

  private int tick;
  private boolean ready = false;

  private int itemTop;
  private int itemX;
  /**
   * Maps values from order to the item index passed to drawItem; here it is the identity over 0 to
   * 12.
   */
  private static final byte[] sequence = {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,  };

  private int action;
  private byte[] order;
  private int cursor = 0;
  private int offset = 0;
  private int visibleCount;
  private int length;
  /**
   * The width of the chosen entry's name, whose index is held in slot 13, centered within the
   * 264-wide panel; it is recomputed whenever a new entry is picked.
   */
  public int titleWidth = getStringWidth(getFont(), Game.strings[74 + Game.slots[13]]);
  public int titleX = (264 - titleWidth) / 2;
  private boolean shown = false;
  private short[] labelIds = { 28, 29, 30, 31 ,32, 33, 34 , 35 ,36 ,37 ,38 ,39 ,40};

  public SelectScreen() {
    ready = true;
    tick = 0;

    order = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12} ;
    length = order.length;
    // Rows for entries 3, 4 and 5 are visible first, and entry 4 on the middle row is under the
    // cursor.
    cursor = 4 ;
    offset = 3 ;

    visibleCount = 3;
    itemX = Game.offsetX + 72;
    itemTop = Game.offsetY + 84;


  }

  public void paintLabels(Graphics g, boolean inGame) {
    // This is a reference comparison: the single-space literal marks an absent label.
    if (leftLabel != " ") {
      Game.drawLabel(g, 1, getScreenHeight() - 20 + 1, leftLabel, Graphics.TOP
          | Graphics.LEFT, 1);
    }
    if (rightLabel != " ") {
      // The right label is right-aligned on the assumption of 18 pixels per character.
      Game.drawLabel(g, getScreenWidth() - 1 - rightLabel.length() * 18, getScreenHeight() - 20 + 1, rightLabel, Graphics.TOP
          | Graphics.LEFT, 1);
    }

  }

  public void paint(Graphics g) {
    // Nothing is drawn until nextScreen has started.
    if (!shown) {
      return;
    }

    Game.fillRectColor(g, 0xf9f7d0, Game.offsetX, Game.offsetY, 264, 264);
    Game.drawPanel(g, true, true);
    Game.drawSoftKeys(g,0,5,2,7);

    Game.sprites[34].drawFrame(g, 15, Game.offsetX + 72, Game.offsetY + 60);
    Game.sprites[34].drawFrame(g, Game.slots[13], Game.offsetX + 72, Game.offsetY + 60);
    Game.sprites[4].drawFrame(g, 25, Game.offsetX + 48, Game.offsetY + 60);

    Game.sprites[34].drawFrame(g, 18, Game.offsetX + 72, Game.offsetY + 156);
    drawFrameIndexed(g, Game.sprites[34], 19, Game.offsetX + 60, Game.offsetY + 180, 144, 24);
    setClip(g);
    setColor(g, 0);
    // The name of the cursor entry is centered in the 144x24 button drawn just above.
    drawString(g,Game.strings[labelIds[cursor]],Game.offsetX + 60 + (144 - getStringWidth(getFont(), Game.strings[labelIds[cursor]])) / 2,Game.offsetY + 180 + (24 - Game.BUTTON_HEIGHT) / 2);
    for (int i = 0; i < visibleCount; i++) {
      // Rows wrap around the 13 entries; e.g. an offset of 12 shows entries 12, 0 and 1.
      int idx = (offset + i) % length;
      int k = order[idx];
      drawItem(g, sequence[k], itemX, itemTop + Game.sprites[34].getHeight(0) * i, ready);
    }

    Game.sprites[4].drawFrame(g, 26, Game.offsetX + 48, Game.offsetY + 108);

    paintLabels(g, true);
  }

  private void drawItem(Graphics g,int k, int x, int y, boolean icons) {
    if (icons) {
      // Frame 16 marks the cursor entry and frame 14 marks the others; an entry whose slot is not
      // 1 shows frame 13 instead of its own icon.
      Game.sprites[34].drawFrame(g, k == cursor ? 16 : 14, x , y );
      Game.sprites[34].drawFrame(g, Game.slots[k] == 1 ? k : 13, x , y );
    } else {
      int stringWidth = 0;
      // An entry with slot 1 shows its name, strings[74 + k], and any other entry shows
      // strings[87], centered within 264 pixels from x.
      stringWidth = (264 - (Game.slots[k] == 1 ? getStringWidth(getFont(), Game.strings[74 + k]) : getStringWidth(getFont(), Game.strings[87]))) / 2;
      Game.drawOutlinedString(g, Game.slots[k] == 1 ? Game.strings[74 + k] : Game.strings[87], x + stringWidth, y,  k == cursor ? 0x3b0098 : 0x434343, k == cursor ? 0xb65cff : 0xc9c9c9);
    }
  }

  private void handleInput() {
    // commandCode -6 selects, like FIRE, while -7 leaves the screen.
    if (commandCode == -6) {
      action = 1;
    } else if (commandCode == -7) {
      action = 2;
    } else {
      switch (commandArg) {
        case Canvas.UP:
          // UP keeps the cursor on the middle row; e.g. an offset of 3 becomes 4, with cursor 5.
          // DOWN from offset 0 gives an offset of 12 and cursor 0.
          offset = (offset + 1) % length;
          cursor = (offset + 1) % length;
          break;
        case Canvas.DOWN:
          offset = (offset - 1 + length) % length;
          cursor = (offset + 1 + length) % length;
          break;
        case Canvas.FIRE:
          action = 1;
          break;
      }
    }
    // The command is consumed so the next loop pass does not act on it again.
    clearCommand();
  }


  public GameScreen nextScreen() throws Exception {
    shown = true;
    tick = 0;
    setLabels(" ", Game.strings[41]);
    leftLabel = " ";
    rightLabel = Game.strings[41];

    clearCommand();

    action = 0;
    while (true) {
      handleInput();
      if (action == 1) {
        // An entry whose slot is -1 cannot be chosen; otherwise its slot becomes 1, its index goes
        // into slot 13, and the title width follows.
        if (Game.slots[cursor] != -1) {
          Game.slots[cursor] = 1;
          Game.slots[13] = cursor;
          titleWidth = getStringWidth(getFont(), Game.strings[74 + Game.slots[13]]);
          titleX = (264 - titleWidth) / 2;
            }
      } else if (action == 2) {
        // State is saved before the screen returns null.
        Game.persistState(true);
        return null;
      }
      action = 0;

      tick(150);
      tick = ++tick % 16;
    }

  }

  public void onFrame() {
    Game.centerLayout();
  }

}
