/*
 * Changes music and the title in one run, then starts a second JVM on the same record store and
 * reads what it loaded. Both JVMs share user.home, which is where the host keeps its file record
 * store.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 14: settings and titles written in one run are read back by the next start. */
public class SavedDataTest {
   @Test
   public void theNextStartReadsWhatThisOneWrote() throws Exception {
      Host.start("saved");
      Host.toMainMenu();
      Host.menuEntry(2);
      Host.waitForMenu(5);
      // The second options row toggles music. FIRE saves it before right soft goes back.
      Host.action(Canvas.DOWN);
      Host.action(Canvas.RIGHT);
      Host.action(Canvas.FIRE);
      Host.press(Host.RIGHT_SOFT);
      Host.waitForMenu(1);
      Game.slots[9] = 1;
      Host.menuEntry(3);
      Host.waitForScreen(SelectScreen.class, 5000);
      // From the default title 4, five steps up reach title 9, which slots[9] has just unlocked.
      for (int i = 0; i < 5; i++) {
         Host.action(Canvas.UP);
      }
      Host.action(Canvas.FIRE);
      Host.press(Host.RIGHT_SOFT);
      Host.waitForMenu(1);
      assertEquals("music false, title 9", nextStart());
   }

   /** Starts the game again in a new JVM on the same record store and reads what it loaded. */
   private static String nextStart() throws Exception {
      // The child runs this class's main with the same classpath and user.home.
      Process p = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
            "-Djava.awt.headless=true", "SavedDataTest"}).redirectErrorStream(true).start();
      BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
      String line;
      String loaded = null;
      // The whole output is read so the child is never blocked on a full pipe. The last "loaded: "
      // line wins, and substring(8) drops that 8-character prefix.
      while ((line = out.readLine()) != null) {
         if (line.startsWith("loaded: ")) {
            loaded = line.substring(8);
         }
      }
      p.waitFor();
      return loaded;
   }

   public static void main(String[] args) {
      try {
         // restart keeps the record store, and waiting for the title screen lets the saved state
         // load before it is printed.
         Host.restart();
         Host.toTitle();
         System.out.println("loaded: music " + Game.musicOn + ", title " + Game.slots[13]);
      } finally {
         // Exiting in finally ends the child whether or not the wait succeeded.
         System.exit(0);
      }
   }
}
