import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Battel_7 in MicroEmulator's headless host inside the test JVM, presses keys the way the
 * host does (the canvas's keyPressed and keyReleased) and waits for the game to answer. The
 * MIDlet's state is static, so each test class starts it once in a JVM of its own.
 */
public class Host {
   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;

   public interface Condition {
      boolean holds();
   }

   /** Starts the MIDlet with an empty file record store under target/. */
   public static void start(String name) {
      File home = new File("target/home-" + name);
      delete(home);
      System.setProperty("java.awt.headless", "true");
      System.setProperty("user.home", home.getAbsolutePath());
      restart();
   }

   /** Starts the MIDlet again in this JVM, keeping the record store. */
   public static void restart() {
      Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "Battel_7"});
   }

   /** From a new start: answers the sound question and waits for the title screen. */
   public static void toTitle() {
      waitFor(new Condition() {
         public boolean holds() {
            return GameScreen.current instanceof IntroScreen && IntroScreen.waitingInput && !IntroScreen.logoShowing;
         }
      }, 10000);
      press(LEFT_SOFT);
      waitForScreen(Menu.class, 30000);
   }

   /** From the title screen to the main menu. */
   public static void toMainMenu() {
      toTitle();
      action(Canvas.FIRE);
      waitForMenu(1);
   }

   public static void pauseApp() {
      MIDletBridge.getMIDletAccess(GameScreen.midlet).pauseApp();
   }

   public static void startApp() throws Exception {
      MIDletBridge.getMIDletAccess(GameScreen.midlet).startApp();
   }

   /** Waits until the host has destroyed the MIDlet. */
   public static void waitForEnd() {
      waitFor(new Condition() {
         public boolean holds() {
            return MIDletBridge.getMIDletContext(GameScreen.midlet) == null;
         }
      }, 10000);
   }

   public static void action(int gameAction) {
      press(GameScreen.canvas.getKeyCode(gameAction));
   }

   /** Presses and releases a key, then waits until the game has read it. */
   public static void press(int keyCode) {
      GameCanvasView canvas = (GameCanvasView) GameScreen.canvas;
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      long end = System.currentTimeMillis() + 3000;
      while (System.currentTimeMillis() < end && (GameScreen.commandCode != 0 || GameScreen.commandArg != 0)) {
         sleep(10);
      }
      sleep(50);
   }

   /** Moves a menu's cursor down to entry and confirms it. */
   public static void menuEntry(int entry) {
      menuCursor(entry);
      action(Canvas.FIRE);
   }

   public static void menuCursor(int entry) {
      Menu menu = (Menu) GameScreen.current;
      while (entry != ((Integer) field(menu, "scrollOffset") + (Integer) field(menu, "cursor")) % (Integer) field(menu, "slotCount")) {
         action(Canvas.DOWN);
      }
   }

   public static void waitForMenu(final int mode) {
      waitFor(new Condition() {
         public boolean holds() {
            return GameScreen.current instanceof Menu && mode == (Integer) field(GameScreen.current, "mode");
         }
      }, 10000);
   }

   /** Waits for character select (MenuScreen2) in the given mode to read keys. */
   public static void waitForSelect(final int mode) {
      waitFor(new Condition() {
         public boolean holds() {
            return GameScreen.current instanceof MenuScreen2 && mode == (Integer) field(GameScreen.current, "mode")
                    && (Integer) field(GameScreen.current, "frameCounter") > 0;
         }
      }, 10000);
   }

   public static void waitForScreen(final Class type, long millis) {
      waitFor(new Condition() {
         public boolean holds() {
            return type.isInstance(GameScreen.current);
         }
      }, millis);
   }

   public static void waitFor(Condition condition, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (!condition.holds()) {
         before(end);
         sleep(20);
      }
   }

   /** Fails once the time given to a wait is past. */
   public static void before(long end) {
      if (System.currentTimeMillis() > end) {
         throw new AssertionError("timed out on " + GameScreen.current);
      }
   }

   /** Reads a private field of the game's own screens. */
   public static Object field(Object owner, String name) {
      try {
         java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(owner);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   private static void delete(File f) {
      File[] children = f.listFiles();
      if (children != null) {
         for (int i = 0; i < children.length; i++) {
            delete(children[i]);
         }
      }
      f.delete();
   }
}
