/*
 * Loads the game's resources, keeps the shared static state (settings flags, six scores, slots,
 * counters, sprite sheets, sounds) and draws into a 264 by 264 area centred on the screen.
 * nextScreen runs once at start-up: it shows a progress bar, opens the save store, reads strings,
 * sounds and all 36 sprite sheets, then loads the saved state and returns the first Menu.
 * persistState reads and writes a single fixed-order record, with resetState as its fallback. The
 * static draw helpers all place their frames relative to offsetX and offsetY, so centerLayout must
 * run before they draw. loadTable fills int tables from comma-separated resource files.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends GameScreen {

  /**
   * Six scores that persistState writes and reads in the order A to F and that resetState sets to
   * zero.
   */
  public static int scoreA = 0;
  public static int scoreB = 0;

  public static int scoreC = 0;
  public static int scoreD = 0;
  public static int scoreE = 0;
  public static int scoreF = 0;

  /**
   * resetState sets index 4 to 1 and indexes 0 to 12 otherwise to -1, then stores 4, the marked
   * index, in the last entry; all 14 entries are saved and loaded.
   */
  public static int[] slots = new int[14];
  public static int[] counters = new int[4];
  public static GameTables player;
  /**
   * Bit mask built in nextScreen from soundOn (1), musicOn (2) and soundEnabled (4); for example
   * soundOn and soundEnabled set with musicOn clear gives 5.
   */
  public static int activeCount;
  public static int frame = 0;
  public static int lives = 3;
  public int scroll = 0;
  public static String[] strings;
  public static SpriteSheet[] sprites;

  /**
   * Written after the four flags in the save record and overwritten by whatever the record holds
   * when it is read.
   */
  public static int saveVersion = 1;
  public int mask = 17;
  /**
   * Left edge of the 264-pixel play area: a 320-pixel-wide screen gives 28, and a screen narrower
   * than 264 gives a negative value, so the area overhangs both sides; centerLayout recomputes it.
   */
  public static int offsetX = (screenWidth - 264) / 2;
  public static int offsetY = (screenHeight - 264) / 2;
  /**
   * First boolean of the save record; the writer always stores true, and a false value read back
   * makes persistState fall back to resetState.
   */
  public static boolean ready;
  public static boolean soundOn;
  public static boolean musicOn;
  /**
   * Not part of the save record, so only toggleSound and the default value set it.
   */
  public static boolean soundEnabled;
  public static boolean vibrateOn;
  /**
   * Progress bar painted by paint while nextScreen loads; nextScreen sets it to null once the
   * sprites are in, after which paint draws nothing.
   */
  public ProgressBar screen;
  public static SoundPlayer[] sounds;
  public static boolean loaded;
  public static int BUTTON_HEIGHT = getFontHeight(true);
  /**
   * Font height with a floor of 24: a 20-pixel font gives 24, a 28-pixel font gives 28.
   */
  public static int UI_BUTTON_HEIGHT = (getFontHeight(true) > 24 ? getFontHeight(true) : 24);
  /**
   * Key-label image loaded by nextScreen; drawLabel cuts it into 18 by 18 cells.
   */
  public static Image image;
  public static boolean debugMode = false;

  // resource names of the sprite sheets, indexed by slot
  public static String[] spriteNames = {"tl", "ht", "pt", "h", "fm", "fs", "rm", "ci", "n", "sn", "r", "cd", "t", "bg", "fu",
          "rk", "me", "hi", "rt", "rn", "ge", "sr", "f", "gbg", "sc", "sp", "w", "dmu", "mu", "tl1"};
  /**
   * Frame order for drawArrows: ticks 0 to 2 show frame 0, 3 to 5 frame 1, 6 to 8 frame 3 and 9 to
   * 11 frame 2, then the cycle repeats.
   */
  public static final short[] rowIndex = {0, 1, 3, 2};
  // frame rectangles per sprite sheet: {width, height, x, y}
  public static final short[][][] GAME_SPRITE_FRAMES = {{{264, 264, 0, 0}}, {{84, 24, 0, 0}, {96, 24, 0, 24}, {72, 102, 0, 48}},
          {{24, 24, 0, 0}, {24, 24, 24, 0}, {24, 24, 48, 0}, {24, 24, 72, 0}, {12, 12, 96, 0}, {12, 12, 96, 12}},
          {{36, 36, 0, 0}, {36, 36, 36, 0}, {36, 36, 72, 0}, {36, 36, 108, 0}, {36, 18, 144, 0}, {36, 18, 144, 18}},
          {{24, 24, 0, 0}, {24, 24, 24, 0}, {24, 24, 48, 0}, {24, 24, 0, 24}, {24, 24, 24, 24}, {24, 24, 48, 24},
          {24, 24, 0, 48}, {24, 24, 24, 48}, {24, 24, 48, 48}, {12, 12, 72, 0}, {12, 12, 84, 0}, {12, 12, 96, 0},
          {12, 12, 72, 12}, {12, 12, 84, 12}, {12, 12, 96, 12}, {12, 12, 72, 24}, {12, 12, 84, 24}, {12, 12, 96, 24},
          {12, 18, 72, 36}, {12, 18, 84, 36}, {12, 18, 96, 36}, {24, 66, 108, 0}, {36, 6, 72, 60}, {24, 36, 132, 0},
          {24, 36, 132, 36}, {168, 24, 0, 72}, {168, 24, 0, 96}, {24, 24, 0, 72}},
          {{18, 18, 0, 0}, {18, 18, 18, 0}, {18, 18, 36, 0}, {18, 18, 0, 18}, {18, 18, 18, 18}, {18, 18, 36, 18},
          {18, 18, 0, 36}, {18, 18, 18, 36}, {18, 18, 36, 36}, {54, 6, 0, 54}},
          {{192, 24, 0, 0}, {48, 24, 0, 24}, {48, 24, 48, 24}, {48, 24, 96, 24}, {48, 24, 144, 24}},
          {{24, 24, 0, 0}, {24, 24, 24, 0}, {24, 24, 48, 0}, {48, 24, 72, 0}, {48, 24, 0, 24}, {48, 24, 48, 24},
          {48, 24, 0, 48}, {48, 24, 48, 48}},
          {{12, 18, 0, 0}, {12, 18, 12, 0}, {12, 18, 24, 0}, {12, 18, 36, 0}, {12, 18, 48, 0}, {12, 18, 60, 0},
          {12, 18, 72, 0}, {12, 18, 84, 0}, {12, 18, 96, 0}, {12, 18, 108, 0}, {12, 18, 0, 18}, {12, 18, 12, 18},
          {12, 18, 24, 18}, {12, 18, 36, 18}, {12, 18, 48, 18}, {60, 18, 60, 18}}, {{60, 30, 0, 0}, {60, 30, 60, 0}},
          {{84, 84, 0, 0}, {84, 114, 0, 0}, {84, 36, 0, 114}},
          {{12, 12, 0, 0}, {12, 12, 12, 0}, {12, 12, 24, 0}, {12, 12, 36, 0}, {12, 12, 48, 0}, {12, 12, 0, 12},
          {12, 12, 12, 12}, {12, 12, 24, 12}, {12, 12, 36, 12}, {12, 12, 48, 12}, {12, 12, 0, 24}, {12, 12, 12, 24},
          {12, 12, 24, 24}, {12, 12, 36, 24}, {12, 12, 48, 24}, {12, 12, 0, 36}, {12, 12, 12, 36}, {12, 12, 24, 36},
          {12, 12, 36, 36}, {12, 12, 48, 36}, {12, 12, 0, 48}, {12, 12, 12, 48}, {12, 12, 24, 48}, {12, 12, 36, 48},
          {12, 12, 48, 48}, {12, 12, 0, 60}, {12, 12, 12, 60}, {12, 12, 24, 60}, {12, 12, 36, 60}, {12, 12, 48, 60},
          {42, 54, 60, 0}, {30, 24, 102, 0}, {42, 48, 102, 24}, {42, 54, 0, 72}, {30, 42, 42, 72}, {30, 12, 42, 114},
          {42, 60, 72, 72}, {30, 54, 114, 72}},
          {{132, 24, 0, 0}, {132, 42, 0, 24}, {132, 42, 0, 66}, {96, 24, 0, 108}, {24, 24, 0, 132}, {24, 24, 24, 132},
          {24, 24, 48, 132}, {24, 24, 72, 132}, {108, 72, 0, 156}},
          {{66, 66, 0, 0}, {66, 66, 66, 0}, {66, 66, 132, 0}, {66, 66, 0, 66}, {66, 66, 66, 66}, {66, 66, 132, 66},
          {66, 66, 0, 132}, {66, 66, 66, 132}, {66, 66, 132, 132}},
          {{36, 102, 0, 0}, {36, 102, 36, 0}, {36, 102, 72, 0}, {36, 102, 108, 0}, {132, 30, 0, 102},
          {132, 30, 0, 132}, {96, 24, 0, 162}, {18, 30, 132, 102}, {18, 24, 132, 132}, {18, 30, 132, 156},
          {18, 12, 96, 162}},
          {{18, 18, 0, 0}, {18, 18, 18, 0}, {18, 18, 36, 0}, {18, 18, 0, 18}, {18, 18, 18, 18}, {18, 18, 36, 18},
          {18, 18, 0, 36}, {18, 18, 18, 36}, {18, 18, 36, 36}, {72, 24, 0, 54}, {24, 24, 54, 0}, {24, 24, 78, 0},
          {24, 24, 54, 24}, {24, 24, 78, 24}},
          {{48, 24, 0, 0}, {66, 24, 48, 0}, {48, 24, 114, 0}, {48, 24, 0, 24}, {48, 24, 48, 24}, {72, 24, 108, 24},
          {18, 24, 162, 0}, {48, 24, 0, 48}, {48, 24, 48, 48}, {48, 24, 96, 48}, {48, 24, 144, 48}},
          {{12, 24, 0, 0}, {12, 24, 12, 0}, {12, 24, 24, 0}, {12, 24, 36, 0}, {12, 24, 48, 0}, {12, 24, 60, 0},
          {12, 24, 72, 0}, {12, 24, 84, 0}, {12, 24, 96, 0}, {12, 24, 108, 0}, {24, 24, 120, 0}, {168, 24, 0, 24},
          {96, 30, 0, 48}, {66, 36, 96, 48}}, {{120, 42, 0, 0}, {120, 42, 0, 42}, {24, 66, 120, 0}},
          {{96, 24, 0, 0}, {96, 24, 0, 24}, {96, 24, 0, 48}, {96, 24, 0, 72}, {96, 24, 0, 96}, {96, 24, 0, 120},
          {96, 24, 0, 144}, {96, 24, 0, 168}, {96, 24, 0, 192}},
          {{264, 120, 0, 0}, {228, 24, 0, 120}, {228, 24, 0, 144}, {168, 30, 0, 168}, {168, 30, 0, 198}},
          {{12, 12, 0, 0}, {12, 12, 12, 0}, {12, 12, 24, 0}, {12, 12, 0, 12}, {12, 12, 12, 12}, {12, 12, 24, 12},
          {12, 12, 0, 24}, {12, 12, 12, 24}, {12, 12, 24, 24}, {48, 24, 0, 36}, {48, 24, 0, 60}, {24, 48, 0, 84},
          {12, 12, 0, 132}, {12, 36, 24, 84}, {12, 36, 36, 84}, {96, 114, 48, 0}, {78, 36, 48, 114}},
          {{42, 48, 0, 0}, {42, 48, 42, 0}, {42, 48, 84, 0}, {54, 48, 138, 0}, {42, 48, 0, 48}, {42, 48, 42, 48},
          {48, 48, 84, 48}, {48, 48, 132, 48}, {54, 54, 0, 96}, {54, 54, 54, 96}}, {{264, 108, 0, 0}},
          {{72, 30, 0, 0}, {48, 24, 72, 0}, {24, 24, 120, 0}, {24, 24, 0, 30}, {24, 24, 24, 30}, {24, 24, 48, 30},
          {24, 24, 72, 30}, {24, 24, 96, 30}, {24, 24, 120, 30}, {24, 24, 0, 54}, {24, 24, 24, 54}, {24, 24, 48, 54},
          {24, 24, 72, 54}, {24, 24, 96, 54}, {24, 24, 120, 54}, {24, 24, 0, 78}, {24, 24, 24, 78}, {24, 24, 48, 78},
          {24, 24, 72, 78}, {24, 24, 96, 78}, {24, 24, 0, 102}, {24, 24, 24, 102}, {24, 24, 48, 102},
          {24, 24, 72, 102}, {24, 24, 96, 102}, {24, 24, 120, 102}, {24, 24, 0, 126}, {24, 24, 24, 126},
          {24, 24, 48, 126}, {24, 24, 72, 126}, {24, 24, 96, 126}, {24, 24, 120, 126}},
          {{102, 132, 0, 0}, {108, 102, 102, 0}, {48, 54, 210, 0}, {48, 54, 210, 54}, {48, 54, 258, 0},
          {102, 48, 102, 108}, {102, 48, 204, 108}},
          {{24, 24, 0, 0}, {24, 24, 24, 0}, {24, 24, 48, 0}, {24, 24, 72, 0}, {24, 24, 96, 0}, {24, 24, 120, 0},
          {24, 24, 144, 0}, {24, 24, 168, 0}, {24, 24, 192, 0}, {24, 24, 216, 0}, {24, 24, 0, 24}, {24, 24, 24, 24},
          {24, 24, 48, 24}, {24, 24, 72, 24}, {24, 24, 96, 24}, {24, 24, 120, 24}, {24, 24, 144, 24},
          {24, 24, 168, 24}, {24, 24, 192, 24}, {24, 24, 216, 24}, {24, 24, 0, 48}, {24, 24, 24, 48},
          {24, 24, 48, 48}, {24, 24, 72, 48}, {24, 24, 96, 48}, {24, 24, 120, 48}, {24, 24, 144, 48},
          {24, 24, 168, 48}, {24, 24, 192, 48}, {24, 24, 216, 48}, {24, 24, 0, 72}, {24, 24, 24, 72},
          {24, 24, 48, 72}, {24, 24, 72, 72}, {24, 24, 96, 72}, {24, 24, 120, 72}, {24, 24, 144, 72},
          {24, 24, 168, 72}, {24, 24, 192, 72}, {24, 24, 216, 72}, {24, 24, 0, 96}, {24, 24, 24, 96},
          {24, 24, 48, 96}, {24, 24, 72, 96}, {24, 24, 96, 96}, {24, 24, 120, 96}, {24, 24, 144, 96},
          {24, 24, 168, 96}, {24, 24, 192, 96}, {24, 24, 216, 96}, {24, 24, 0, 120}, {24, 24, 24, 120},
          {24, 24, 48, 120}, {24, 24, 72, 120}, {24, 24, 96, 120}, {24, 24, 120, 120}, {24, 24, 144, 120},
          {24, 24, 168, 120}, {24, 24, 192, 120}, {24, 24, 216, 120}, {24, 24, 0, 144}, {24, 24, 24, 144},
          {24, 24, 48, 144}, {24, 24, 72, 144}, {24, 24, 96, 144}, {24, 24, 120, 144}, {24, 24, 144, 144},
          {24, 24, 168, 144}, {24, 24, 192, 144}, {24, 24, 216, 144}, {24, 24, 0, 168}, {24, 24, 24, 168},
          {24, 24, 48, 168}, {24, 24, 72, 168}, {24, 24, 96, 168}, {24, 24, 120, 168}, {24, 24, 144, 168},
          {24, 24, 168, 168}, {24, 24, 192, 168}, {24, 24, 216, 168}, {24, 24, 0, 192}, {24, 24, 24, 192},
          {24, 24, 48, 192}, {24, 24, 72, 192}, {24, 24, 96, 192}, {24, 24, 120, 192}, {24, 24, 144, 192},
          {24, 24, 168, 192}, {24, 24, 192, 192}, {24, 24, 216, 192}, {24, 24, 0, 216}, {24, 24, 24, 216},
          {24, 24, 48, 216}},
          {{120, 24, 0, 0}, {120, 24, 0, 24}, {120, 24, 0, 48}, {120, 24, 0, 72}, {120, 24, 0, 96}, {120, 24, 0, 120},
          {120, 24, 0, 144}, {120, 24, 0, 168}, {120, 24, 0, 192}, {120, 24, 120, 0}, {120, 24, 120, 24},
          {120, 24, 120, 48}, {120, 24, 120, 72}, {120, 24, 120, 96}, {120, 24, 120, 120}, {120, 24, 120, 144},
          {120, 24, 120, 168}, {144, 24, 0, 216}, {120, 18, 120, 192}, {12, 12, 144, 228}, {12, 12, 144, 216},
          {12, 12, 156, 216}, {12, 12, 168, 216}, {12, 12, 180, 216}, {12, 12, 192, 216}, {12, 12, 204, 216},
          {12, 12, 216, 216}, {12, 12, 228, 216}},
          {{96, 24, 0, 0}, {96, 24, 0, 24}, {96, 24, 0, 48}, {96, 24, 0, 72}, {96, 24, 0, 96}, {96, 24, 0, 120},
          {96, 24, 96, 0}, {96, 24, 96, 24}, {96, 24, 96, 48}, {48, 24, 96, 72}, {48, 24, 96, 96}, {48, 24, 96, 120},
          {48, 24, 144, 72}, {48, 24, 144, 96}, {96, 24, 0, 144}, {96, 24, 96, 144}, {96, 24, 0, 168},
          {96, 24, 96, 168}, {96, 24, 0, 192}}};

  /**
   * While nextScreen is loading, this draws the progress bar; once screen is null it paints
   * nothing.
   */
  public void paint(Graphics graphics) {
    if (this.screen != null) {
      this.screen.paint(graphics);
    }
  }

  // draws a soft key label, from the key image when style is 1 and the label is known
  public static void drawLabel(Graphics graphics, int x, int y, String label, int anchor, int style) {
    // Each of the seven known labels spans two 18-pixel cells; index counts pixels along one long
    // strip of cells and is later wrapped onto the image's rows, so the fifth label starts at cell
    // 8, that is 144 pixels.
    int width = 18;
    int height = 18;
    int index = -1;
    int top = 0;
    if (style == 1) {
      if (label.equals("返回")) {
        index = 0 * width;
        width *= 2;
      }
      if (label.equals("菜单")) {
        index = 2 * width;
        width *= 2;
      }
      if (label.equals("暂停")) {
        index = 4 * width;
        width *= 2;
      }
      if (label.equals("选择")) {
        index = 6 * width;
        width *= 2;
      }
      if (label.equals("确认")) {
        index = 8 * width;
        width *= 2;
      }
      if (label.equals("继续")) {
        index = 10 * width;
        width *= 2;
      }
      if (label.equals("信息")) {
        index = 12 * width;
        width *= 2;
      }
    }
    if (index != -1) {
      if (style == 1) {
        // Converts the strip offset into a row and a column; with a 72-pixel-wide image (four
        // cells per row), 144 becomes cell 8, row 8 / 4 = 2 so top is 36, and column 8 % 4 = 0 so
        // index is 0.
        top += index / height / (image.getWidth() / height) * height;
        index = index / height % (image.getWidth() / height) * height;
      }
      // The clip limits drawing to the 36 by 18 label, and the image is shifted left and up so the
      // chosen cell lands at x, y; the clip is then opened to the full screen again.
      graphics.setClip(x, y, width, height);
      if (style == 1) {
        graphics.drawImage(image, x - index, y - top, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
    } else {
      // Any other label, or any label when style is not 1, is drawn as plain text with the
      // caller's anchor.
      graphics.drawString(label, x, y, anchor);
    }
  }

  /**
   * Startup order matters: strings must be read before persistState can show its write-failure
   * message, and the sheets must be loaded before the menu draws with them.
   */
  public GameScreen nextScreen() throws Exception {
    setReturnCode(-1);
    changeScreen(new IntroScreen());
    this.screen = new ProgressBar(this, 40);
    SaveStore.open(600, "Battel_7_S60V3_N71_1", this.screen);
    image = Image.createImage("/stringsofekey.png");
    // If canRun reports false, loading stops here and null is returned instead of a menu.
    if (!canRun()) {
      return null;
    }
    strings = SaveStore.readStrings("str", this.screen);
    sounds = SaveStore.loadSounds("mid", this.screen);
    // Slots 0 to 35 are loaded one by one; loadSprite turns each slot into a resource name and a
    // frame table.
    sprites = new SpriteSheet[36];
    for (int j = 0; j < sprites.length; j++) {
      loadSprite(j, this.screen);
    }
    this.screen = null;
    player = GameTables.getInstance();
    // Reads the saved settings, or resets them if the record cannot be read, before the flag mask
    // is built from them.
    persistState(false);
    // One bit for each of the three flags, from 0 to 7.
    activeCount = (soundOn ? 1 : 0) + (musicOn ? 2 : 0) + (soundEnabled ? 4 : 0);
    return new Menu(0);
  }

  /**
   * Called every frame, so a change in screenWidth or screenHeight moves the play area on the next
   * draw.
   */
  public void onFrame() {
    centerLayout();
  }

  public static void centerLayout() {
    offsetX = ((screenWidth - 264) / 2);
    offsetY = ((screenHeight - 264) / 2);
  }

  // tries up to three times to load the sprite sheet of a slot
  public static void loadSprite(int slot, ProgressBar progressBar) throws Exception {
    // A slot that is already loaded is skipped, so later passes only retry a failed load; after
    // three failures the slot stays null.
    for (int i = 0; i < 3; i++) {
      if (sprites[slot] != null) {
        continue;
      }
      System.gc();
      String res;
      // Slots 10 to 17 use numbered names: slot 12 gives spriteNames[10] plus 3; from slot 18 on
      // the name is spriteNames[slot - 7], so slot 20 uses spriteNames[13].
      if (slot >= 10) {
        if (slot < 18) {
          res = new StringBuffer().append(spriteNames[10]).append((slot - 10) + 1).toString();
        } else {
          res = spriteNames[(slot - 8) + 1];
        }
      } else {
        res = spriteNames[slot];
      }
      try {
        // Any Throwable, including running out of memory, is swallowed so the next pass can try
        // again after another gc.
        sprites[slot] = SpriteSheet.loadSprite(res, slot >= 10 ? (slot < 18 ? GAME_SPRITE_FRAMES[10] : GAME_SPRITE_FRAMES[(slot - 8) + 1]) : GAME_SPRITE_FRAMES[slot], null);
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Only sets the debug text; no sprite or sound is freed here.
   */
  public static void releaseResources(int key, boolean flag) {
    GameCanvasView.debugText = "release";
  }

  /**
   * Only sets the debug text; nothing is loaded here.
   */
  public static void loadResources(int key, boolean flag) throws Exception {
    GameCanvasView.debugText = "load";
  }

  /**
   * Loads the sheets for the listed piece types into slots 10 to 17; duplicate types collapse into
   * one load, and slots already loaded are skipped by loadSprite.
   */
  public static final void loadSprites(int[] pieces) throws Exception {
    int[] wanted = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    for (int i = 0; i < pieces.length; i++) {
      // A type outside 0 to 7 throws ArrayIndexOutOfBoundsException before any sheet is loaded.
      wanted[pieces[i]] = 1;
    }
    for (int j = 0; j < wanted.length; j++) {
      if (wanted[j] == 1) {
        loadSprite(10 + j, null);
      }
    }
  }

  /**
   * Defaults used when no valid record exists; soundEnabled and saveVersion are left as they are.
   */
  public static void resetState() {
    ready = true;
    soundOn = true;
    musicOn = true;
    vibrateOn = true;
    scoreA = 0;
    scoreB = 0;
    scoreC = 0;
    scoreD = 0;
    scoreE = 0;
    scoreF = 0;
    // Stops one short of the end because the last entry is written only in the i == 4 branch.
    for (int i = 0; i < slots.length - 1; i++) {
      if (i == 4) {
        slots[i] = 1;
        slots[slots.length - 1] = i;
      } else {
        slots[i] = -1;
      }
    }
    for (int j = 0; j < counters.length; j++) {
      counters[j] = 0;
    }
  }

  // loads the saved state, or writes it when save is true
  public static void persistState(boolean save) {
    // Reading must follow exactly the order the writer below uses: four flags, saveVersion, six
    // scores, 14 slots, 4 counters.
    if (!save) {
      DataInputStream inputStream = null;
      try {
        inputStream = SaveStore.openReader(0);
        ready = inputStream.readBoolean();
        soundOn = inputStream.readBoolean();
        musicOn = inputStream.readBoolean();
        vibrateOn = inputStream.readBoolean();
        saveVersion = inputStream.readInt();
        scoreA = inputStream.readInt();
        scoreB = inputStream.readInt();
        scoreC = inputStream.readInt();
        scoreD = inputStream.readInt();
        scoreE = inputStream.readInt();
        scoreF = inputStream.readInt();
        for (int i = 0; i < slots.length; i++) {
          slots[i] = inputStream.readInt();
        }
        for (int j = 0; j < counters.length; j++) {
          counters[j] = inputStream.readInt();
        }
        // A record whose first flag is false is replaced by defaults, even though its values were
        // read.
        if (!ready) {
          resetState();
        }
      } catch (Exception e) {
        // A record shorter than the full layout ends in an EOFException from DataInputStream and
        // lands here, so all of it is replaced by defaults except saveVersion, if that was already
        // read.
        resetState();
      } finally {
        try {
          // If the reader could not be opened, inputStream is null and the resulting exception is
          // caught here.
          inputStream.close();
        } catch (Exception e1) {
        }
      }
    } else {
      DataOutputStream outputStream = null;
      try {
        outputStream = SaveStore.openWriter(0);
        // Always writes true as the first flag, so a record saved here reads back without a reset.
        outputStream.writeBoolean(true);
        outputStream.writeBoolean(soundOn);
        outputStream.writeBoolean(musicOn);
        outputStream.writeBoolean(vibrateOn);
        outputStream.writeInt(saveVersion);
        outputStream.writeInt(scoreA);
        outputStream.writeInt(scoreB);
        outputStream.writeInt(scoreC);
        outputStream.writeInt(scoreD);
        outputStream.writeInt(scoreE);
        outputStream.writeInt(scoreF);
        for (int k = 0; k < slots.length; k++) {
          outputStream.writeInt(slots[k]);
        }
        for (int l = 0; l < counters.length; l++) {
          outputStream.writeInt(counters[l]);
        }
      } catch (Exception e2) {
        // A failed write shows message strings[6], so this path needs the strings loaded by
        // nextScreen.
        GameScreen.showMessage(strings[6]);
      } finally {
        try {
          outputStream.close();
        } catch (Exception e3) {
        }
      }
    }
  }

  /**
   * sounds must be loaded before this is called with an index other than -1.
   */
  public static final void toggleSound(int soundIndex) {
    // soundEnabled and vibrateOn both flip on every call. Sound plays only when soundEnabled has
    // just become true and soundIndex is not -1.
    soundEnabled = !soundEnabled;
    SoundPlayer.setMuted(!soundEnabled);
    if (soundIndex != -1 && soundEnabled) {
      sounds[soundIndex].play(0);
    }
    vibrateOn = !vibrateOn;
    SoundPlayer.setEnabled(vibrateOn);
  }

  // splits a number into digits stored from index 1 on; index 0 holds the count,
  // with an optional sign marker (12 for plus, 13 for minus)
  public static final byte[] toDigits(int value, int length, boolean withSign) {
    // Digits are stored least significant first from index 1; for -405 with length 5 and a sign,
    // digits 1 to 3 hold 5, 0, 4, digit 4 holds 13, and index 0 holds the count 4.
    int rest = Math.abs(value);
    byte[] digits = new byte[length];
    int digitCount = 0;
    // The do-while makes zero produce one digit, 0; length must exceed the digit count, plus one
    // for the sign, or an ArrayIndexOutOfBoundsException is thrown.
    do {
      ++digitCount;
      digits[digitCount] = (byte) (rest % 10);
      rest /= 10;
    } while (rest != 0);
    if (withSign) {
      ++digitCount;
      if (value >= 0) {
        digits[digitCount] = 12;
      } else {
        digits[digitCount] = 13;
      }
    }
    digits[0] = (byte) digitCount;
    return digits;
  }

  public static void drawOutlinedString(Graphics graphics, String s, int x, int y,
                       int outlineColor, int fillColor) {
    setClip(graphics);
    setColor(graphics, outlineColor);            // outline
    // Indexes 0 to 8 map to offsets -1 to 1 through index % 3 and index / 3, and index 4 is the
    // centre (0, 0), so the outline is drawn in the eight surrounding positions.
    for (int index = 0; index < 9; index++) {
      if (index != 4) {
        drawString(graphics, s, x - 1 + index % 3,
                y - 1 + index / 3);
      }
    }
    for (int k1 = -1; k1 < 2; k1++) {
      for (int l1 = -1; l1 < 2; l1++) {
        if (k1 != 0 || l1 != 0) {
          drawString(graphics, s, x + k1, y + k1);
        }
      }
    }
    // The fill is drawn last so it covers the centre of the outline.
    setColor(graphics, fillColor);             // fill
    drawString(graphics, s, x, y);
  }

  public static void fillRectColor(Graphics graphics, int color, int x, int y,
                                   int width, int height) {
    setClip(graphics);
    setColor(graphics, color);
    graphics.fillRect(x, y, width, height);
  }

  public static void fillScreen(Graphics graphics, int color) {
    setClip(graphics);
    setColor(graphics, color);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * Fills the four bands around the 264 by 264 area; on a 320 by 320 screen the top band is 28
   * high, the bottom band starts at 292, and the side bands are 28 wide.
   */
  public static void drawBorders(Graphics graphics, int j) {
    fillRectColor(graphics, j, 0, 0, getScreenWidth(), offsetY);
    // The bottom band is offsetY + 6 high, so it reaches past the screen's lower edge.
    fillRectColor(graphics, j, 0, (offsetY) + 264, getScreenWidth(), (offsetY) + 6);
    fillRectColor(graphics, j, 0, 0, offsetX, getScreenHeight());
    fillRectColor(graphics, j, (offsetX) + 264, 0, offsetX, getScreenHeight());
  }

  public static void drawBottomKeys(Graphics graphics, int first, int second,
                       int third, int fourth) {
    // Draws one pair of frames from sheet 7 side by side at x 48 and 72, row 210 of the play area,
    // only when both frame indexes are set.
    if (first != -1 && second != -1) {
      sprites[7].drawFrame(graphics, first, (offsetX) + 48, (offsetY) + 210);
      sprites[7].drawFrame(graphics, second, (offsetX) + 72, (offsetY) + 210);
    }
  }

  public static void drawSoftKeys(Graphics graphics, int first, int second,
                       int third, int fourth) {
    // Two pairs of sheet-7 frames: a left pair at x 48 and 72 and a right pair at x 144 and 168;
    // each pair is drawn only if neither of its indexes is -1.
    if (first != -1 && second != -1) {
      sprites[7].drawFrame(graphics, first, (offsetX) + 48, (offsetY) + 210);
      sprites[7].drawFrame(graphics, second, (offsetX) + 72, (offsetY) + 210);
    }
    if (third != -1 && fourth != -1) {
      sprites[7].drawFrame(graphics, third, (offsetX) + 144, (offsetY) + 210);
      sprites[7].drawFrame(graphics, fourth, offsetX + 168, (offsetY) + 210);
    }
  }

  // repeats a frame over the area up to right/bottom (0 means a single tile)
  public static void drawTiled(Graphics graphics, int sheet, int frameIndex, int x,
                       int y, int right, int bottom) {
    // right and bottom are exclusive limits measured from the screen origin; with 24-pixel frames,
    // x 10 and right 60 draw columns at 10, 34 and 58, so the last tile runs past right.
    int k1 = 0;
    if (right == 0) {
      right = x + 1;
    }
    if (bottom == 0) {
      bottom = y + 1;
    }
    // The step is the frame's width and height, so a frame of zero size would never leave the
    // loop.
    for (; x + k1 < right; k1 += sprites[sheet].getWidth(frameIndex)) {
      for (int l1 = 0; y + l1 < bottom; l1 += sprites[sheet].getHeight(frameIndex)) {
        sprites[sheet].drawFrame(graphics, frameIndex, x + k1, y + l1);
      }
    }
  }

  public static void drawBackground(Graphics graphics) {
    drawPanel(graphics, false, false);
  }

  /**
   * The 264 by 264 frame comes from sheet 20, drawn through GameScreen.drawFrame; drawCorners adds
   * six sheet-21 pieces and drawTop one more at x 84.
   */
  public static void drawPanel(Graphics g, boolean drawCorners, boolean drawTop) {
    GameScreen.drawFrame(g, sprites[20], offsetX, offsetY, 264, 264);
    if (drawCorners) {
      sprites[21].drawFrame(g, 0, (offsetX) + 30, (offsetY) + 30);
      sprites[21].drawFrame(g, 4, (offsetX) + 66, (offsetY) + 30);
      sprites[21].drawFrame(g, 1, (offsetX) + 198, (offsetY) + 30);
      sprites[21].drawFrame(g, 2, (offsetX) + 30, (offsetY) + 132);
      sprites[21].drawFrame(g, 5, (offsetX) + 66, (offsetY) + 204);
      sprites[21].drawFrame(g, 3, (offsetX) + 198, (offsetY) + 132);
    }
    if (drawTop) {
      sprites[21].drawFrame(g, 6, offsetX + 84, (offsetY) + 30);
    }
  }

  public static void drawArrows(Graphics graphics, int x, int y,
                       boolean showFirst, boolean showSecond,
                       int gap, int tick) {

    // tick must not be negative: a negative remainder would give a negative index into rowIndex.
    final short rowOffset = rowIndex[(tick % 12) / 3];
    if (showFirst) {
      sprites[2].drawFrame(graphics, rowOffset, x, y);
    }

    if (showSecond) {
      // The second arrow is placed one frame-0 height plus gap to the right; the table given to
      // sheet 2 makes that frame 24 by 24, so height and width agree.
      sprites[2].drawFrame(graphics, rowOffset, (x + sprites[2].getHeight(0)) + gap, y);
    }
  }


  /**
   * type selects sheet 10 + type, the range loaded by loadSprites; the base is frame 2 of the same
   * sheet, 30 pixels lower.
   */
  public static void drawPiece(Graphics graphics, int type, int frameIndex,
                       int extra, int x, int y, boolean withBase) {
    sprites[10 + type].drawFrame(graphics, frameIndex, x, y);
    if (withBase) {
      sprites[10 + type].drawFrame(graphics, 2, x, y + 30);
    }
  }

  /**
   * Draws a fixed-size bar of a top cap, two 24-pixel track pieces and a bottom cap, then a thumb
   * whose position follows index within count.
   */
  public static void drawScrollbar(Graphics g, int index, int count, int xPos, int yPos, int length) {

    // Lengths under 6 draw nothing.
    if (length < 6) {
      return;
    }

    int mainWidth = 2;

    // With the table given to sheet 21 the caps are 30 high, so the bottom cap sits 30 + 48 below
    // yPos.
    sprites[21].drawFrame(g, 7, offsetX + xPos, offsetY + yPos);
    sprites[21].drawFrame(g, 9,
            offsetX + xPos, offsetY + yPos +
                    sprites[21].getHeight(7) + mainWidth * 24);

    for (int i = 0; i < mainWidth; i++) {
      sprites[21].drawFrame(g, 8,
              offsetX + xPos, offsetY + yPos +
                      sprites[21].getHeight(7) + 24 * i);
    }

    // The thumb moves in 6-pixel steps: index 2, count 5, length 10 gives 7 % 5 = 2, 2 * 10 / 5 =
    // 4, 4 * 6 = 24; adding count first makes index -1 wrap to count - 1, and count must not be
    // zero.
    sprites[21].drawFrame(g, 10,
            offsetX + xPos,
            offsetY + yPos +
                    sprites[21].getHeight(7) - 6 +
                    (index + count) % count * length / count * 6);
  }






  /**
   * Rows are filled in file order, one row per newline; the caller's table must have enough rows
   * and columns for the file, since any exception ends reading and keeps the rows parsed so far.
   */
  public static final void loadTable(String fileName, int[][] table) {
    InputStream inputStream = null;
    String cell[] = new String[16];
    int j = 0;
    int cellIdx = 0;
    byte lineBuf[] = new byte[256];
    try {
      inputStream = midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
    } catch (Exception e1) {}
    try {
      int readLen = 0;
      // If the resource is missing, inputStream is null and the first read throws, leaving table
      // unchanged.
      while ((readLen = inputStream.read()) != -1) {
        switch (readLen) {
          case '\r': {
            break;
          }
          // A line is turned into text, split at commas into at most 16 cells and parsed as ints;
          // a last line without a trailing newline is never stored.
          case '\n': {
            String lineData = new String(lineBuf, 0, cellIdx);
            int cellCount = splitString(lineData, ',', cell);
            cellIdx = 0;
            for (int i = 0; i < cellCount; i++) {
              // A non-numeric cell throws NumberFormatException, which stops reading at this row.
              table[j][i] = Integer.parseInt(cell[i]);
            }
            j++;
            break;
          }
          default: {
            // Only the first 256 bytes of a line are kept; the rest are dropped.
            if (cellIdx < lineBuf.length) {
              lineBuf[cellIdx++] = (byte) readLen;
            }
            break;
          }
        }
      }
    } catch (Exception debugErr) {}
    // Closed whether or not reading stopped early.
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Exception debugErr) {}
    }
    for (int i = 0; i < table.length; i++) {
      String debugStr = "";
      for (int j1 = 0; j1 < table[i].length; j1++) {
        if (debugStr.length() > 0) {
          debugStr = new StringBuffer().append(debugStr).append(",").toString();
        }
        debugStr = new StringBuffer().append(debugStr).append(table[i][j1]).toString();
      }
    }
  }

  /**
   * Fills target with the non-empty fields of line and returns how many were stored.
   */
  private static int splitString(String line, char split, String target[]) {
    int lastJ = 0;
    int len = line.length();
    int out = 0;
    for (int j = 0; j < len; j++) {
      if (line.charAt(j) == split) {
        int k = j;
        // Empty fields are skipped, so "1,,2" yields two cells and later values shift one column
        // left.
        if (k > lastJ) {
          try {
            // Once target is full, storing throws and out stays the same, so every further field
            // is dropped.
            target[out] = line.substring(lastJ, k);
            out++;
          } catch (Exception debugErr) {}
        }
        lastJ = k + 1;
      }
    }
    // The text after the last separator counts as a field when it is not empty.
    if (len > lastJ) {
      try {
        target[out] = line.substring(lastJ);
        out++;
      } catch (Exception e1) {}
    }
    return out;
  }
}
