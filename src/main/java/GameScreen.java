/*
 * Runs a MIDP game as a chain of screens that share static display, canvas, command and state
 * fields. init must come first. changeScreen then either starts rootScreen's thread, whose run
 * loop shows each screen and asks it for the next until one returns null or state becomes 0, or
 * nests a chain on the caller's thread. Screens drive frames through tick, which waits while state
 * is 2, turns pointer hits into commands, applies size changes, repaints and paces frames.
 * Commands reach screens through the shared commandCode and commandArg fields, and confirm and
 * showMessage block on Dialogs.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public class GameScreen implements Runnable, CommandListener, ItemStateListener {

   public static boolean canRun() throws Exception {
      return true;
   }

   // --------------------------------------------------
   // 坐标辅助信息
   // --------------------------------------------------

   private int[][] regions = null;
   private boolean pointerDown = false;
   private int pointerX;
   private int pointerY;
   private int hitIndex;

   public static int pendingKey = -1;
   public static boolean exiting = false;
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static boolean enabled = true;
   private static volatile long lastFrameTime;
   private static boolean running = true;

   // --------------------------------------------------
   // 显示与画布
   // --------------------------------------------------

   public static Display display;
   public static MIDlet midlet;
   public static Canvas canvas;
   public static int screenWidth;
   public static int screenHeight;
   public static int pendingWidth;
   public static int pendingHeight;
   public static boolean sizeChanged;

   // --------------------------------------------------
   // 屏幕管理器
   // --------------------------------------------------

   public static GameScreen current;
   public static GameScreen rootScreen;
   public static GameScreen defaultScreen;
   /**
    * 0 ends the screen loops and makes tick return false, run sets 1 when it starts, and while it
    * is 2 tick waits.
    */
   public static volatile int state;
   public static Command okCommand;
   public static Command cancelCommand;
   public String okLabel;
   public String cancelLabel;
   public static Object lock = new int[0];
   public GameScreen parent;
   public int returnCode;

   /**
    * Shared by all screens: commandAction and pointer hits write them, screen logic reads them,
    * and clearCommand zeroes them.
    */
   public static volatile int commandCode = 0,
           commandArg = 0;
   private volatile boolean actionPending;
   private static volatile boolean clearOnRelease;

   public void postCommand(int command, int arg) {
      actionPending = true;
      clearOnRelease = false;
      commandCode = command;
      commandArg = arg;
   }

   public void onRelease(int command, int arg) {
      actionPending = false;
      if (clearOnRelease) {
         clearCommand();
      }
   }

   public void clearCommand() {
      commandCode = 0;
      commandArg = 0;
   }

   public void pressPointer(int pointerX, int pointerY) {
      pointerDown = true;
      this.pointerX = pointerX;
      this.pointerY = pointerY;
   }

   /**
    * Copies the selection into Dialogs.choice, which confirm reads after the dialog closes.
    */
   public void itemStateChanged(Item item) {
      Dialogs.choice = Dialogs.choiceGroup.getSelectedIndex();
   }

   public void releasePointer() {
      pointerDown = false;
      pointerY = Integer.MIN_VALUE;
      pointerX = Integer.MIN_VALUE;
   }

   public int[][] getRegions() {
      return regions;
   }

   /**
    * Half-open test: left and top edges are inside, right and bottom are not. Example: a rect at x
    * 10 with width 20 contains x 29 but not x 30.
    */
   public boolean inRect(int pointX, int pointY, int rectX, int rectY, int width, int height) {
      return (pointX >= rectX && pointX < rectX + width)
              && (pointY >= rectY && pointY < rectY + height);
   }

   /**
    * Each row is {x, y, width, height, arg, code}; the first matching row wins and its last two
    * values are returned as {arg, code}.
    */
   public int[] hitTest(int px, int py, int[][] regions) {
      for (int i = 0; i < regions.length; ++i) {
         if (inRect(px, py, regions[i][0], regions[i][1], regions[i][2], regions[i][3])) {
            hitIndex = i;
            return new int[]{regions[i][4], regions[i][5]};
         }
      }
      return null;
   }

   public void onStateChanged() {
   }

   /**
    * Only stored; tick copies the size into screenWidth and screenHeight on its next call.
    */
   public void setPendingSize(int w, int h) {
      pendingWidth = w;
      pendingHeight = h;
      sizeChanged = true;
   }

   public void onFrame() {
   }

   public void paint(Graphics g) {
   }

   public GameScreen nextScreen() throws Exception {
      return null;
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public static void showDisplayable(Displayable d) {
      display.setCurrent(d);
      while (display.getCurrent() != d) {
         sleep(100);
      }
   }

   public static void showMessage(String message) {
      Dialogs.showDialog("讯息", message, "确定", null, display, rootScreen);
   }

   public static boolean confirm(String message, boolean yesDefault) {
      if (yesDefault) {
         ChoiceState.setConfirmValue(0);
         ChoiceState.setCancelValue(1);
         Dialogs.showChoiceDialog("讯息", //
                 message,
                 "确定", "取消", null, //
                 display, rootScreen);

      } else {
         ChoiceState.setCancelValue(0);
         ChoiceState.setConfirmValue(1);
         Dialogs.showChoiceDialog("讯息", //
                 message,
                 "取消", "确定", null, //
                 display, rootScreen);

      }

      // Whichever branch ran, the item labelled 确定 gives true and the other false. With
      // yesDefault, index 0 holds 取消 and equals confirmValue 0, so false; index 1 holds 确定 and
      // equals cancelValue 1, so true.
      if (Dialogs.getChoice() == ChoiceState.getConfirmValue()) {
         return false;
      } else if (Dialogs.getChoice() == ChoiceState.getCancelValue()) {
         return true;

      }
      return false;
   }

   /**
    * Must run before the rest: it sets display, midlet and canvas, reads the screen size from the
    * canvas and makes a fresh rootScreen current.
    */
   static public void init(MIDlet midlet) {
      display = Display.getDisplay(midlet);
      GameScreen.midlet = midlet;
      canvas = new GameCanvasView();

      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      current = rootScreen = new GameScreen();
   }

   public static int getState() {
      return state;
   }

   /**
    * current must already be set, since its onStateChanged is called after the store.
    */
   public static void setState(int state) {
      GameScreen.state = state;
      current.onStateChanged();
      if (state == 2) {
         ProgressBar.setBusy(true);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   public static void stop() {
      running = false;
   }

   static public boolean tick(long soughtFrameTime) {
      if (state == 0) {
         return false;
      }
      if (state == 2) {
         // Drops any pending command so no key press carries over the wait.
         current.onRelease(current.commandCode, current.commandArg);
         current.clearCommand();
         SoundPlayer player = SoundPlayer.current;
         // loopCount is read before stopCurrent; after the wait the player is restarted with
         // play(0) only if that count was 0.
         int repeat = player == null ? 1 : SoundPlayer.current.loopCount;
         SoundPlayer.stopCurrent();
         while (state == 2) {
            sleep(150);
         }
         if (player != null && repeat == 0) {
            try {
               player.play(0);
            } catch (Exception ex) {
            }
         }
      }

      // A pointer press is resolved once per frame into commandArg and commandCode, then released
      // so it does not fire again.
      if (current.regions != null && current.pointerDown) {
         int[] result = current.hitTest(current.pointerX, current.pointerY, current.getRegions());
         if (result != null) {
            current.commandArg = result[0];
            current.commandCode = result[1];
         }
         current.releasePointer();
      }

      if (sizeChanged) {
         screenWidth = pendingWidth;
         screenHeight = pendingHeight;
         sizeChanged = false;
         current.onFrame();
      }

      repaintNow();
      Thread.yield();
      long elapsed,
              sleepTime;
      // Sleeps off the rest of the frame. Example: with soughtFrameTime 100 and 30 ms elapsed
      // since the last frame ended, it sleeps 70 ms; at 100 ms or more it does not sleep.
      if ((sleepTime = soughtFrameTime - (elapsed = System.currentTimeMillis() - lastFrameTime)) > 0) {
         sleep(sleepTime);
      }

      // Taken after the sleep, so the next call measures from the end of this frame.
      lastFrameTime = System.currentTimeMillis();
      return true;
   }

   public static void setClip(Graphics g) {
      // Offsets by the negated translation so the clip starts at the screen origin, two pixels
      // wider and taller than the screen.
      g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
   }

   public static void repaintNow() {
      canvas.repaint();
      canvas.serviceRepaints();
   }

   public Displayable getCanvas() {
      return canvas;
   }

   /**
    * A null argument leaves that label unchanged and an empty string clears it to null; commands
    * are refreshed only for the current screen.
    */
   public void setLabels(String ok, String cancel) {
      if (ok != null) {
         this.okLabel = ok.length() == 0 ? null : ok;
      }
      if (cancel != null) {
         this.cancelLabel = cancel.length() == 0 ? null : cancel;
      }

      if (current == this) {
         updateCommands();
      }
   }

   public void paintLabels(Graphics g) {
   }

   public void paintCommands(Graphics graphics) {
      if (okLabel != null || cancelLabel != null) {
         paintLabels(graphics);
      }
   }

   /**
    * Zeroes the pending command and brings the canvas back if a dialog or other displayable is
    * showing.
    */
   public void updateCommands() {
      clearCommand();
      if ((okCommand == null ? okLabel == null : okCommand.getLabel().equals(okLabel))) {
         if (cancelCommand == null ? cancelLabel == null : cancelCommand.getLabel().equals(cancelLabel)) {
         }
      }

      if (display.getCurrent() != canvas) {
         showDisplayable(canvas);
      }
   }

   public static void changeScreen(GameScreen screen) throws Exception {
      // While a screen is running, the new chain runs on the caller's thread until a screen
      // returns null or state becomes 0, then the caller becomes current again with its commands
      // refreshed.
      if (GameScreen.current != rootScreen) {
         GameScreen stackCurrent = GameScreen.current;
         do {
            screen.updateCommands();
            GameScreen.current = screen;
            screen = screen.nextScreen();
         } while (state != 0 && screen != null);

         stackCurrent.updateCommands();
         GameScreen.current = stackCurrent;
         return;
      }

      // Before any screen runs, the given screen becomes the first one that run walks on the new
      // thread.
      GameScreen.current = screen;
      new Thread(rootScreen).start();
   }

   /**
    * Body of rootScreen's thread: walks the chain from current, resets current to rootScreen and
    * always ends with exit, also after an error, which is printed and reported in a message
    * dialog.
    */
   public void run() {
      state = 1;
      try {
         GameScreen screen = current;
         do {
            screen.updateCommands();
            current = screen;
            screen = screen.nextScreen();
         } while (state != 0 && screen != null);

         GameScreen.current = rootScreen;
      } catch (Throwable ex) {
         ex.printStackTrace();

         showMessage("记忆体不足, 无法继续执行程式");
      }
      exit();
   }

   /**
    * OK and cancel post -6 and -7 with arg 0; any command also sets dialogDone, ending a waiting
    * dialog.
    */
   public void commandAction(Command c, Displayable d) {
      if (c == okCommand) {
         postCommand(-6, 0);
      } else if (c == cancelCommand) {
         postCommand(-7, 0);
      }
      Dialogs.dialogDone = true;
   }

   public void setParent(GameScreen parent) {
      this.parent = parent;
   }

   public void setReturnCode(int rc) {
      this.returnCode = rc;
   }

   public static void setColor(Graphics g, int color) {
      g.setColor(color);
   }

   public static Font getFont() {
      return font;
   }

   /**
    * With a confirm message the URL opens only if confirm returns true; with null it opens
    * directly. Sounds are paused first, errors other than SecurityException show a message, and
    * the MIDlet exits in every case.
    */
   public static void openUrl(String url, String confirm) {
      boolean doit = false;

      if (confirm != null) {
         doit = GameScreen.confirm(confirm, true);
      }

      try {
         if (confirm != null ? doit : true) {
            SoundPlayer.pauseAll();
            midlet.platformRequest(url);
         }
      } catch (ConnectionNotFoundException e) {
         GameScreen.showMessage("无法开启浏览器,请检查您的网际网路连线设定或拨打客服电话:02-55501234\n服务时间:AM10:00~PM7:00");
      } catch (java.lang.SecurityException e) {
      } catch (Exception e) {
         GameScreen.showMessage("无法开启浏览器,请检查您的网际网路连线设定或拨打客服电话:02-55501234\n服务时间:AM10:00~PM7:00");
      }
      exiting = true;
      exit();
   }

   /**
    * State 0 makes tick return false and stops the screen loops before the MIDlet is destroyed.
    */
   public static void exit() {
      state = 0;
      SoundPlayer.stopCurrent();
      if (!exiting) {
      }
      midlet.notifyDestroyed();
   }

   public static void drawString(Graphics g, String text, int x, int y) {
      g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
   }

   /**
    * Tiles a nine-part border from frames 0 to 8 in a 3x3 grid: rows use base 0 for the top, 6 for
    * the bottom and 3 between, and columns add 0, 2 or 1. Example: width 40 with 8-pixel frames
    * gives 5 columns, drawn as 0,1,1,1,2 on the top row. Sizes are cut down to whole tiles.
    */
   public static void drawFrame(Graphics g, SpriteSheet frames, //
           int left, int top, int width, int height) {
      int fw = frames.regionWidth[0],
              fh = frames.regionHeight[0],
              cols = (width / fw),
              rows = (height / fh);

      for (int iy = 0; iy < rows; ++iy) {
         int baseFrame = 0;
         if (iy == 0) {
            baseFrame = 0;
         } else if (iy == rows - 1) {
            baseFrame = 6;
         } else {
            baseFrame = 3;
         }
         for (int ix = 0; ix < cols; ++ix) {
            int position = 0;
            if (ix == 0) {
               position = 0;
            } else if (ix == cols - 1) {
               position = 2;
            } else {
               position = 1;
            }

            frames.drawFrame(g, baseFrame + position, left + (ix * fw), top + (iy * fh));
         }
      }
   }

   /**
    * Same tiling as drawFrame, starting at frame offset and sized by that frame.
    */
   public static void drawFrameIndexed(Graphics g, SpriteSheet frames, //
           int offset, int left, int top, int width, int height) {
      int fw = frames.regionWidth[offset],
              fh = frames.regionHeight[offset],
              cols = (width / fw),
              rows = (height / fh);

      for (int iy = 0; iy < rows; ++iy) {
         int baseFrame = 0;
         if (iy == 0) {
            baseFrame = 0;
         } else if (iy == rows - 1) {
            baseFrame = 6;
         } else {
            baseFrame = 3;
         }
         for (int ix = 0; ix < cols; ++ix) {
            int position = 0;
            if (ix == 0) {
               position = 0;
            } else if (ix == cols - 1) {
               position = 2;
            } else {
               position = 1;
            }

            frames.drawFrame(g, offset + baseFrame + position, left + (ix * fw), top + (iy * fh));
         }
      }
   }

   private static Random random = new Random(System.currentTimeMillis());

   /**
    * Returns a value from min to max - 1. Example: randomInt(1, 5) with nextInt -13 gives 1 + 13 %
    * 4 = 2.
    */
   public static int randomInt(int min, int max) {
      int m = random.nextInt();

      if (m < 0) {
         m = -m;
      }
      return min + (m % (max - min));
   }

   /**
    * Swaps element 0 with a random element from index 1 on, a random number of times below 7 ×
    * length; the array needs at least two elements, since randomInt(1, length) divides by length -
    * 1.
    */
   public static void shuffle(int[] array) {
      int n = randomInt(0, array.length * 7);

      while (n-- > 0) {
         int ra = randomInt(1, array.length),
                 tmp = array[ra];

         array[ra] = array[0];
         array[0] = tmp;
      }
   }

   public static int getFontHeight(boolean staggeringBaseline) {
      return Dialogs.getLineHeight(staggeringBaseline, font);
   }

   public static int getStringWidth(Font f, String text) {
      return Dialogs.getStringWidth(f, text);
   }

   public static String[] wrapText(String text, int width) {
      return Dialogs.wrapText(text, width, font);
   }

   public static void fillBackground(Graphics g, int color) {
      drawStripes(g, color, 0, 0, screenWidth, screenHeight, 1, false);
   }

   public static void drawStripes(Graphics g, int color, int left, int top, int width, int height, int spacing, boolean vertical) {
      setClip(g);
      setColor(g, color);
      // Draws a line every spacing + 1 pixels; with spacing 1 from fillBackground, every second
      // row gets a line.
      for (int y = top; y < top + height; y += spacing + 1) {
         g.drawLine(left, y, left + width, y);
      }
      if (vertical) {
         for (int x = left; x < left + width; x += spacing + 1) {
            g.drawLine(x, top, x, top + height);
         }
      }
   }
}
