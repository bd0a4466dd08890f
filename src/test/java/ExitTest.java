/*
 * Opens exit from the main menu, backs out with right soft, and reopens it. Left soft then leads
 * to the more-games page, and right soft there must save the state before the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: exit asks first, then the more-games page saves and ends on right soft. */
public class ExitTest {
   @Test
   public void exitGoesBackOrSavesAndEnds() throws Exception {
      Host.start("exit");
      Host.toMainMenu();
      Host.menuEntry(7);
      Host.waitForScreen(MenuScreen.class, 5000);
      Host.press(Host.RIGHT_SOFT);
      Host.waitForMenu(1);
      Host.menuEntry(7);
      Host.waitForScreen(MenuScreen.class, 5000);
      Host.press(Host.LEFT_SOFT);
      assertEquals("more-games page", 10, ((MenuScreen) GameScreen.current).screenType);
      // A distinct value set just before the saving key proves that this press wrote it.
      Game.scoreC = 42;
      Host.press(Host.RIGHT_SOFT);
      Host.waitForEnd();
      // Clearing the value, reopening the store and reading it back shows that 42 came from the
      // record store.
      Game.scoreC = 0;
      SaveStore.open(600, null, null);
      Game.persistState(false);
      assertEquals("saved before ending", 42, Game.scoreC);
   }
}
